/*
 * Extends a platform location fix with a type code and a timestamp in seconds, and turns it into
 * and out of a one-line, comma-separated text record. convertData writes seven fields in the order
 * parserData reads them, so a line written by one parses with the other.
 */
package com.mivinia.speedtracker.news;

import android.location.Location;
import android.location.LocationManager;

import com.google.android.maps.GeoPoint;

public class PointPosition extends Location {

    private int type_ = 0;
    private double time_ = 0;
    
	public PointPosition() {
		super("gps");
	}
	
	public PointPosition(int type, Location point, double time) {
		super(point);
		type_ = type;
		time_ = time;
	}
	
	public PointPosition(Location point) {
		
		// Stamps the fix with the current time in whole seconds, because the integer division
		// drops milliseconds.
		this(0, point, System.currentTimeMillis()/1000);
	}
	
	public int getType() {
		return type_;
	}
	
	public float distanceTo(GeoPoint geoPoint) {
		
		Location location = new Location(LocationManager.GPS_PROVIDER);
		// GeoPoint stores microdegrees, so 37500000 becomes 37.5 degrees.
		location.setLatitude(geoPoint.getLatitudeE6() / 1E6);
		location.setLongitude(geoPoint.getLongitudeE6() / 1E6);
		return this.distanceTo(location);
	}
	
	public void setType(int type) {
		type_ = type;
	}
	
	public double getTimePoint() {
		return time_;
	}

	  
	private void setTimePoint(double timePoint) {
		time_ = timePoint;
	}

	/**
	 * Returns a new point instead of filling this one; null, an empty string, fewer than seven
	 * fields or a non-numeric field all give null, the last two through the caught exception.
	 */
	public PointPosition parserData(String string) {
		
		PointPosition point = null;
		if(string==null||string.equals(""))
			return point; 
		String[] params = string.split(", ");
		if(params.length<=0)
			return null;
	
		try
		{
			point = new PointPosition();
			point.setLatitude(Double.valueOf(params[0]));
			point.setLongitude(Double.valueOf(params[1]));
			point.setAltitude(Double.valueOf(params[2]));
			point.setTimePoint(Double.valueOf(params[3]));
			point.setAccuracy(Float.valueOf(params[4]));
			point.setSpeed(Float.valueOf(params[5]));
			point.setBearing(Float.valueOf(params[6]));
		}
		catch(Exception ex)
		{
			point = null;
		}  			
		return point;
	}
	
	public String convertData(){
		
		String string =  getLatitude() + ", " + getLongitude() + ", " + getAltitude() + ", " 
				+ getTimePoint() + ", " + getAccuracy() + ", " + getSpeed() + ", " + getBearing() +"\n";
		return string;
	}
}
