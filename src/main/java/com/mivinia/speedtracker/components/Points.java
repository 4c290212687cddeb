/*
 * Holds one recorded position with its time, and converts it to a Location for distance math.
 */
package com.mivinia.speedtracker.components;

import android.location.Location;

public class Points 
{
	private double lat;
	private double lon;
	private long time;

	
	public Points( double lat, double lon, long time )
	{
		this.lat = lat;
		this.lon = lon;
		this.time = time;
	}
	
	/**
	 * Micro-degrees truncated toward zero: 12.3456789 gives 12345678.
	 */
	public int getLat()
	{
		return (int) ( lat * 1E6 );
	}
	
	public int getLon()
	{
		return (int) ( lon * 1E6 );
	}
	
	public double getLatitude()
	{
		return lat;
	}
	
	public double getLongitute()
	{
		return lon;
	}
	
	public long getTime()
	{
		return time;
	}
	
	/**
	 * Builds a new Location on each call with only latitude, longitude and time set.
	 */
	public Location getLocation()
	{
		Location loc = new Location( "user" );
		loc.setLatitude( lat );
		loc.setLongitude( lon );
		loc.setTime( time );
		return  loc;
	}
}
