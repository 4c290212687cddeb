/*
 * Formats a millisecond duration as days, hours and minutes text, in one of three layouts chosen
 * by format.
 */
package com.mivinia.speedtracker.components;

public class Convert 
{
	private double k_kmh = 3;
	private double k_mlh = 3600/1609.344;
	
	private double k_km = 0;
	private double k_ml = 0.0006213711922373339;
	
	
	/**
	 * Seconds are dropped by integer division. Example: 90061000 ms gives d=1, h=1, m=1, so format
	 * 0 yields "01d 01h 01min" and format 1 yields "25h 01min"; any format other than 0 to 2
	 * yields an empty string.
	 */
	public String getStringTime( long time, int format )
	{
		String str = "";
		String format_time = "%02d";
		time = time/1000;
		int d = (int)(time/(24*3600));
		int h = (int)((time%(24*3600))/3600);
		int m = (int)((time%3600)/60);
		if( format == 0 )
		{
			if( d>0 ) str += String.format( format_time, d ) + "d ";
			if( d!=0 ) str += String.format( format_time, h ) + "h ";
			else if( h>0 ) str += String.format( format_time, h ) + "h ";
			str += String.format( format_time, m ) + "min";
		}
		else if( format == 1 )
		{
			str += String.format( format_time, 24*d + h ) + "h ";
			str += String.format( format_time, m ) + "min";
		}
		else if( format == 2 )
		{
			str += String.format( format_time, d ) + "d ";
			str += String.format( format_time, h ) + "h ";
			str += String.format( format_time, m ) + "min";
		}
		return str;
	}

	
	
}
