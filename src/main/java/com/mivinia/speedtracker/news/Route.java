/*
 * Records a GPS track as a list of points plus route info, thinning near-duplicate points as they
 * arrive and again when saving. saveRoute writes the info and then the points to a log file under
 * the log folder. loadRoute and loadPoints read such a file back, named through setFileName, into
 * the route info and the point list. The saveTo methods write the current points into the export
 * folder as GPX, KML or CSV and remember the file name for getFileExport.
 */
package com.mivinia.speedtracker.news;

import android.util.Log;

import com.mivinia.speedtracker.FrameHome;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class Route {
	/**
	 * Log file name relative to path, set by setFileName and read by loadRoute and loadPoints; no
	 * extension is added there, so the name must carry its own.
	 */
	private String logFileName = "";
	public final static String path = "/sdcard/SpeedTrackerLog/";
	public final static String type = ".info";	
	public final static String export = "/sdcard/SpeedTrackerExport/";
	private RoutInfo _routeInfo = null;
	private List<PointPosition> points = new ArrayList<PointPosition>();
	/**
	 * Point last handed out by getLastPoint, compared by identity to spot a newly appended point.
	 */
	private PointPosition lastPoint = null;
	/**
	 * Last point written by saveRoute; each following point is compared with it.
	 */
	private PointPosition tmpPoint = null;	
	/**
	 * Name of the last export file; emptied when its write fails, so getFileExport then yields
	 * only the folder.
	 */
	private String _fileExport = "";
	
	public Route() {
		_routeInfo = new RoutInfo();
		// Start time in whole seconds, matching the end time that saveRoute sets.
		_routeInfo.setTimeStart(System.currentTimeMillis()/1000);
		points.clear();
	}
	
	public void addPoint(PointPosition p) {
		if (points.size()>0) {
			PointPosition tmp = points.get(points.size()-1);
			// A point heading within 45 degrees of the last kept one is kept only if it moved
			// further than that point's accuracy radius; a larger turn is always kept. E.g. last
			// bearing 90, accuracy 10: a point at bearing 100 and 8 away is dropped, at bearing
			// 150 it is kept. The difference is not wrapped, so 355 against 5 counts as a
			// 350-degree turn.
			if (Math.abs(p.getBearing()-tmp.getBearing())<45) {
				if (p.distanceTo(tmp)>tmp.getAccuracy())
					points.add(p);
			} else 
				points.add(p);			
		} else 
			points.add(p);
	}

	/**
	 * Returns the list's last point only when it differs from the one returned before; the first
	 * call after clearLastPoint just records it and returns null. The list must not be empty.
	 */
	public PointPosition getLastPoint() {
		if (lastPoint!=null) {
			if (lastPoint!=this.points.get(points.size()-1)) {
				lastPoint = this.points.get(points.size()-1);
				return lastPoint;
			}
		} else lastPoint = this.points.get(points.size()-1);
		return null;
	}
	
	public void clearLastPoint() {
		lastPoint = null;
	}
	
	public void removeLastPoint() {
		// Requires a non-empty list.
		points.remove(points.size()-1);
	}
	
	public void removePoint(PointPosition p) {
		// Removes the first entry equal to p; nothing changes if none is.
		points.remove(p);
	}
	
	public RoutInfo getRouteInfo() {
		return this._routeInfo;
	}
	
	/*
	 * Saving route into file, include route info
	 */
	public boolean saveRoute() {		
		if (this._routeInfo==null) return false;
		this._routeInfo.setTimeEnd(System.currentTimeMillis()/1000);
		// The filter starts afresh, so a second save writes the same points.
		this.tmpPoint = null;
		FileWriter out = null;
		try {
			// Overwrites any earlier log for this route; the info block comes first, and the
			// marker line below tells loadPoints where points begin.
			out = new FileWriter(new File(path+this._routeInfo.getNameLog() + type), false); //create new file
			out.write(this._routeInfo.convertData());
			
			out.write("route poitns\n");
			for (int i=0; i<points.size(); i++) {
				// The first point is always written and becomes the reference; the check below
				// then compares it with itself at distance zero, so it is not written twice unless
				// its accuracy is negative.
				if (this.tmpPoint==null) {
					this.tmpPoint = this.points.get(i);
					out.write(this.tmpPoint.convertData());
				}
				// Same thinning rule as addPoint, but measured against the last written point
				// rather than the last listed one.
				if (Math.abs(this.points.get(i).getBearing()-this.tmpPoint.getBearing())<45) {
					if (this.points.get(i).distanceTo(this.tmpPoint)>tmpPoint.getAccuracy()) {
						this.tmpPoint = this.points.get(i);
						out.write(this.tmpPoint.convertData());
					}
				} else {
					this.tmpPoint = this.points.get(i);
					out.write(this.tmpPoint.convertData());
				}
				out.flush();
			}
			return true;
		} catch (IOException e) {
			e.getStackTrace();
		} finally {
			if (out!=null)
				try {
					out.close();
				} catch (IOException e) {
					e.getStackTrace();
				}
		}
		// Reached only when writing failed.
		return false;
	}
	
	/*
	 * Loading route information only
	 */
	public boolean loadRoute() {										
		BufferedReader reader = null;
		String line;
		try {
			reader = new BufferedReader(new FileReader(path + logFileName));
			while (reader.ready()) {
				line = reader.readLine();
				// The first line that is neither empty nor the given marker is parsed as the route
				// info, and reading stops there.
				if (!line.equals("route points") && !line.equals("")) {
					this._routeInfo = new RoutInfo(line);
					System.out.println("load    "+this._routeInfo.getStartTime());
					break;
				}
			}
		} catch (IOException e) {
			// A missing file returns false and leaves the previous route info in place.
			Log.e("GPSRoute", ".readRouteInfo() Error. Failed to open log file:" + logFileName);
			return false;
		} finally {
			if (reader != null) 
				try { 
					reader.close();
				} catch (IOException e) {				
				}
		}
		return true;
	}
	
	public boolean deleteRoute() {				
		// Builds the name from the route info, not from logFileName; returns false when no file
		// was removed.
		File f = new File(path+this._routeInfo.getNameLog()+type);
		return f.delete();
	}
	
	/*
	 * Loading whole route points
	 * @return null
	 */
	public Route loadPoints() {			
		String file = this.logFileName;
		this.points.clear();
		BufferedReader reader = null;
		String line;
		boolean load = false;
		// Each line is parsed through the previously parsed point, starting from a fresh one.
		PointPosition p = new PointPosition();
		try {
			reader = new BufferedReader(new FileReader(path + file));
			while (reader.ready()) {
				line = reader.readLine();
				if (load) {
					PointPosition parsed = p.parserData(line);
					if (parsed != null) {
						p = parsed;
						this.points.add(p);
					}
				}
				// Checked after parsing, so the marker line itself is never parsed but every line
				// after it is.
				if (line.startsWith("route poitns")) load = true;
			}
		} catch (IOException e) {
			Log.e("GPSRoute", ".readRouteInfo() Error. Failed to open log file:" + file);
		} finally {
			if (reader != null)
				try { reader.close(); } catch (IOException e) {}
		}
		// Always null; the loaded points are read through getPoints.
		return null;
	}
	
	/*
	 * Saves route points as a GPX route into the export folder.
	 */
	public boolean saveToGPX() {
		// Writes a GPX route with one rtept per point into a file ending in .gpx.
		this._fileExport = this._routeInfo.getFileName() + ".gpx";
		FileWriter out = null;
		final File f = new File(export+this._fileExport);
		try {
			// createNewFile leaves an existing file alone and the writer then truncates it, so a
			// repeated export overwrites.
			f.createNewFile();
			out = new FileWriter(f);

			out.write("<?xml version=\"1.0\" encoding=\"UTF-8\" ?>\n");
			out.write("<gpx version=\"1.1\" creator=\"SpeedTracker\" xmlns=\"http://www.topografix.com/GPX/1/1\">\n");
			out.write("    <rte>\n");			

			for (int i = 0; i < this.points.size(); i++) {
				PointPosition point = this.points.get(i);
				// A decimal point, whatever the locale.
				out.write(String.format(Locale.US, "        <rtept lat=\"%f\" lon=\"%f\"/>\n",
						point.getLatitude(), point.getLongitude()));
			}

			out.write("    </rte>\n</gpx>");
			out.flush();
			return true;
		} catch (IOException e) {
			this._fileExport = "";
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					// A failing close returns false even after the body returned true, because a
					// return in finally overrides it.
					return false;
				}
		}
		return false;
	}

	/*
	 * Convert and save into external storage into SpeedTracker
	 * ready to use in Google Earth.
	 */
	public boolean saveToKML() {
		this._fileExport = this._routeInfo.getFileName() + ".kml";
		FileWriter out = null;
		final File f = new File(export+this._fileExport);
		try {
			f.createNewFile();
			out = new FileWriter(f);

			out.write("<?xml version='1.0' encoding='UTF-8'?>\t\n" +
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
					"\t\t\t\t<coordinates>");
			out.flush();
			// Points go out as space-separated longitude, latitude, altitude triples inside one
			// coordinates element.
			for (int i = 0; i < this.points.size(); i++) {
				final PointPosition point = this.points.get(i);
				// KML takes longitude first.
				out.write(String.format(Locale.US, "%f,%f,%f ",
						point.getLongitude(), point.getLatitude(),
						point.getAltitude()));
			}

			out.write("\n\t\t\t\t</coordinates>\n" +
					"\t\t\t</LineString>\n" +
					"\t\t</Placemark>\n" +
					"\t</Document>\n" +
					"</kml>");

			out.flush();
			return true;
		} catch (IOException e) {
			this._fileExport = "";
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					return false;
				}
		}
		return false;
	}

	/*
	 * Saves route points as a comma separated table into the export folder.
	 */
	public boolean saveToCSV() {
		// Writes comma separated rows into a file ending in .csv.
		this._fileExport = this._routeInfo.getFileName() + ".csv";
		FileWriter out = null;
		final File f = new File(export+this._fileExport);
		try {
			f.createNewFile();
			double timeStart = 0.0;
			// With no points, timeStart stays zero, no row is written and only the header is
			// saved.
			if (this.points.size()>0)
				timeStart = this.points.get(0).getTimePoint();
			double distance = 0.0;
			out = new FileWriter(f);
			
			out.write("Time, "+"Elapsed time, "+
					"Distance ("+FrameHome.K_Distance_Str+"), "+
					"Speed ("+FrameHome.K_Speed_Str+"), "+
					"Latitude, Longitute, "+"Accuracy (meters)\n");

			// Starts at the second point: the first serves only as start time and distance origin.
			// Distance is a running total, e.g. steps of 10 and 15 give 10 then 25 before scaling
			// by K_Distance.
			for (int i = 1; i < this.points.size(); i++) {
				final PointPosition point = this.points.get(i);
				distance += point.distanceTo(this.points.get(i-1));
				
				out.write(String.format("%s, ", point.getTimePoint()));
				
				// Elapsed time is relative to the first point, e.g. a time of 130 with a start of
				// 100 gives 30.
				out.write(String.format("%s, ", (point.getTimePoint()-timeStart)));				
				
				out.write(String.format(Locale.US, "%.2f, ", FrameHome.K_Distance*distance));
				
				out.write(String.format(Locale.US, "%.1f, ", point.getSpeed()*FrameHome.K_Speed));

				out.write(String.format(Locale.US, "%f ,%f," +
						" %f", point.getLatitude(), 
						point.getLongitude(), point.getAccuracy()));
				
				out.write("\n");
			}

			out.flush();
			return true;
		} catch (IOException e) {
			this._fileExport = "";
		} finally {
			if (out != null)
				try {
					out.close();
				} catch (IOException e) {
					return false;
				}
		}
		return false;
	}
		
	public String getFileExport() {
		// Yields just the export folder before any export or after a failed one.
		return export+this._fileExport;
	}
	
	public List<PointPosition> getPoints() {
		// Returns the live list, so changes made by the caller reach saves and exports.
		return this.points;
	}
	
	public void setFileName(String fName) {
		this.logFileName = fName;
	}
}
