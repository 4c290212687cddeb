/*
 * Writes a list of Points as a GPX route, a KML path or a CSV table into a fixed folder that the
 * constructor creates. Each save points the file field at its own output, so urlFile gives a file
 * URI for the latest save and needs one to have run first. Every save overwrites a file of the
 * same name and returns true on success or false after an IOException.
 */
package com.mivinia.speedtracker.components;

import com.mivinia.speedtracker.FrameHome;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Export 
{
	/**
	 * Absolute path; urlFile joins it directly to the file name, so it keeps the trailing slash.
	 */
	private String dir = "/sdcard/SpeedTrackersDocs/";
	private File file = null;
	
	public Export()
	{
		this.createForder();
	}
	
	private void createForder()
	{
		File folder = new File( dir );
		folder.mkdirs();
	}
	
	public String urlFile()
	{
		return "file://" + dir + file.getName();
	}
	
	public boolean saveToGPX( List<Points> points, String fileName )
	{
		file = new File( dir, fileName+".gpx" );
		
		// The writer is closed also when a write fails.
		try( FileWriter writer = new FileWriter( file ) )
		{
			file.createNewFile();
			
			
			writer.append(	"<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n" +
							"<gpx version=\"1.1\" creator=\"SpeedTracker\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n" +
							"    <rte>\n" );
			
			// Points go out in list order as one route; an empty list leaves the rte element
			// empty.
			for( int i=0; i<points.size(); i++ )
			{
				// Coordinates are written with six decimal places and a decimal point, whatever
				// the locale.
				writer.append( String.format( Locale.US, "        <rtept lat=\"%f\" lon=\"%f\"/>\n",  points.get(i).getLatitude(),  points.get(i).getLongitute() ) );
			}
			
			writer.append(	"    </rte>\n" +
							"</gpx>" );
			
			writer.flush();
			writer.close();
			
			return true;
		} 
		catch( IOException e ) 
		{
			e.printStackTrace();
		}
		
		return false;
	} 
	
	public boolean saveToKML( List<Points> points, String fileName )
	{
		file = new File( dir, fileName+".kml" );
		
		// The writer is closed also when a write fails.
		try( FileWriter writer = new FileWriter( file ) )
		{
			file.createNewFile();
			
			
			// The style and the placemark wrap one LineString whose coordinates block is filled by
			// the loop below.
			writer.append(	"<?xml version='1.0' encoding='UTF-8'?>\n" + 
							"<kml xmlns='http://www.opengis.net/kml/2.2'>\t\t\t\n" +
							"\t<Document>\t\t\t\t\t\t\t\t\t\t\t\n" +
							"\t\t<name>Paths</name>\t\t\t\t\t\t\t\t\n" +
							"\t\t<description></description>\t\t\t\t\t\t\n" +
							"\t\t<Style id='yellowLineGreenPoly'>\t\t\t\t\n" +
							"\t\t\t<LineStyle>\t\t\t\t\t\t\t\t\t\n" +
							"\t\t\t\t<color>7f00ffff</color>\t\t\t\t\t\n" +
							"\t\t\t\t<width>4</width>\t\t\t\t\t\t\n" +
							"\t\t\t</LineStyle>\t\t\t\t\t\t\t\t\n" +
							"\t\t\t<PolyStyle>\t\t\t\t\t\t\t\t\t\n" +
							"\t\t\t\t<color>7f00ff00</color>\t\t\t\t\t\n" +
							"\t\t\t</PolyStyle>\t\t\t\t\t\t\t\t\n" +
							"\t\t</Style>\t\t\t\t\t\t\t\t\t\t\n" +
							"\t\t<Placemark>\t\t\t\t\t\t\t\t\t\t\n" +
							"\t\t\t<name>Saved Route</name>\t\t\t\t\t\n" +
							"\t\t\t<description>Saved Route from Speed Tracker</description> \n" +
							"\t\t\t<styleUrl>#yellowLineGreenPoly</styleUrl>\t\n" +
							"\t\t\t<LineString>\t\t\t\t\t\t\t\t\n" +
							"\t\t\t\t<altitudeMode>clampToGround</altitudeMode>\n" +
							"\t\t\t\t<coordinates>\n" );
			
			for( int i=0; i<points.size(); i++ )
			{
				// KML takes longitude first. Altitude is always written as 0.
				writer.append( String.format( Locale.US, "%f,%f,%f \n", points.get(i).getLongitute(), points.get(i).getLatitude(), 0.0 ) );
			}
				
			writer.append(	"</coordinates>\n" +
							"           </LineString>\n" +
							"       </Placemark>\n" +
							"   </Document>\n" +
							"</kml>" );
			
			writer.flush();
			writer.close();
			
			return true;
		} 
		catch( IOException e ) 
		{
			e.printStackTrace();
		}
		
		return false;
	} 
	
	public boolean saveToCSV( List<Points> points, String fileName )
	{
		file = new File( dir, fileName+".csv" );
		String head = "Time, Elapsed time, Distance (%s), Speed (%s), Latitude, Longitute, Accuracy (meters)\n";
		// Needs at least one point: an empty list throws here, outside the try, after file is
		// already set. The first point serves only as the time origin, so rows start with the
		// second point.
		long start_time = points.get(0).getTime();
		long time = 0;
		double dis = 0;
		double speed;
		
		// The writer is closed also when a write fails.
		try( FileWriter writer = new FileWriter( file ) )
		{
			file.createNewFile();
			
			
			// The two placeholders in head take the distance and speed unit names from FrameHome.
			writer.append( String.format( head, FrameHome.K_Distance_Str, FrameHome.K_Speed_Str ) );
			int j;
			for( int i=1; i<points.size(); i++ )
			{
				j = i-1;
				Points point = points.get(i);
				// The local date text may hold commas, so it is quoted as one column.
				writer.append( String.format( "\"%s\", ", new Date( point.getTime() ).toLocaleString() ) );
				time = points.get(i).getTime() - start_time;
				// Elapsed milliseconds since the first point, written as a plain integer.
				writer.append( String.format( "%s, ", time ) );
				// Running total, in metres, of the straight-line gaps between consecutive points.
				dis += point.getLocation().distanceTo( points.get(j).getLocation() );
				writer.append( String.format( Locale.US, "%.2f, ", (dis*FrameHome.K_Distance) ) );
				// Average speed since the start: time is in milliseconds, so 1000 * dis / time is
				// metres per second before scaling. Example: 500 m over 100000 ms gives 5 m/s
				// times K_Speed. An elapsed time of 0 gives Infinity, or NaN when dis is also 0.
				speed = 1000.0 *  FrameHome.K_Speed * dis / time;
				writer.append( String.format( Locale.US, "%.1f, ", speed ) );
				writer.append( String.format( Locale.US, "%f ,%f, %.0f", point.getLatitude(), point.getLongitute(), point.getLocation().getAccuracy() ) );
				writer.append( "\n" );
				writer.flush();
			}
			
			writer.close();
			
			return true;
		} 
		catch( IOException e ) 
		{
			e.printStackTrace();
		}
		
		return false;
	} 
}
