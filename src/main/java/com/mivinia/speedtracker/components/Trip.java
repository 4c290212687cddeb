/*
 * Plain data holder for one recorded trip: title, file name, distance, times and speeds. Each
 * field except id has a getter and a setter, and only the full constructor assigns id.
 */
package com.mivinia.speedtracker.components;

import java.util.Random;

public class Trip {
  private long id;
  private String title;
  private String filename;
  private long distance;
  private long totaltime;
  private long traveltime;
  private long stoppedtime;
  private float speed;
  private float maxspeed;
  
  /**
   * Leaves every field at its default, so id is 0 and title and filename are null.
   */
  public Trip() {
  }
  
  public Trip(String title, String file, long dis, long time, long trtime, long sttime, float speed, float mspeed) {
	// The id is a random 64-bit value from a new Random, not derived from the trip's data. It has
	// no setter, so it stays fixed for the object.
	id = new Random().nextLong();
	this.title = title;
	this.filename = file;
	this.distance = dis;
	this.totaltime = time;
	this.traveltime = trtime;
	this.stoppedtime = sttime;
	this.speed = speed;
	this.maxspeed = mspeed;
	
  }
  
  
  public long getId() {
    return id;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public String getTitle() {
    return this.title;
  }
  
  public void setFile(String file) {
	this.filename = file;
  }
  
  public String getFile() {
	return this.filename;  
  }
 
  public void setDistance (long dis) {
	this.distance = dis;    
  }
  
  public long getDistance() {
	return this.distance;  
  }
  
  public void setTotalTime (long time) {
	this.totaltime = time;    
  }
  
  public long getTotalTime() {
	return this.totaltime;  
  }
  
  public void setTravelTime (long time) {
	this.traveltime = time;    
  }
  
  public long getTravelTime() {
	return this.traveltime;  
  }
  
  public void setStoppedTime (long time) {
	this.stoppedtime = time;    
  }
  
  public long getStoppedTime() {
	return this.stoppedtime;  
  }
  
  public void setSpeed (float speed) {
	this.speed = speed;    
  }
  
  public float getSpeed() {
	return this.speed;  
  }
  
  public void setMaxSpeed (float speed) {
	this.maxspeed = speed;    
  }
  
  public float getMaxSpeed() {
	return this.maxspeed;  
  }

  
  /**
   * Includes only title, distance and total time, e.g. Item[Morning, distance:1200,
   * totaltime:3600].
   */
  @Override
  public String toString() {
	String str = "Item["+title+", distance:"+distance+", totaltime:"+totaltime+"]";
    return str;
  }
}
