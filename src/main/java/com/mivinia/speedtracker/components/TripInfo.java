/*
 * Keeps the current trip's figures in static fields, so all TripInfo instances read and write one
 * shared set.
 */
package com.mivinia.speedtracker.components;

public class TripInfo {
  
  public static long startDate;
  public static double Distance;
  public static long totalTime;
  public static long travelTime;
  public static long stopedTime;
  public static long pauseTime;
  public static double avgSpeed;
  public static double maxSpeed;
  public static long endTime;
  public static String filePoints = "";
  public static double Speed;
  public static double Acceleration;
  
  /**
   * Each construction stamps a new startDate on the shared fields.
   */
  public TripInfo() {
    startDate = System.currentTimeMillis();    
  }
  
  /**
   * Resets all fields except Speed and Acceleration.
   */
  public void clearInfo() {
	startDate = 0;
	Distance = 0;
	totalTime = 0;
	travelTime = 0;
	stopedTime = 0;
	pauseTime = 0;
	avgSpeed = 0;
	maxSpeed = 0;
	endTime = 0;
	filePoints = "";
  }
  
  public void addTime(long t) {
  }
  
  /**
   * Caps Speed at 100 and Acceleration at 20 and returns false if either was capped; Speed 120
   * becomes 100 and the result is false.
   */
  private boolean validate() {
	
	final double upSpeed = 100;
	final double upAcceleration = 20;
	boolean rv = true;
	
	if (Speed > upSpeed) {
	  Speed = upSpeed;
	  rv = false;
	}
	
	if (Acceleration > upAcceleration) {
	  Acceleration = upAcceleration;
	  rv = false;
	}
	
	return rv;
  }
  
  public void readInfoTrip(String filename) {
    
  }
  
  /**
   * clearInfo runs after endTime is set, so endTime is back at 0 when this returns true.
   */
  public boolean saveInfoTrip() {
	endTime = System.currentTimeMillis();
	clearInfo();
	return true;
  }
    
}
