package com.mivinia.speedtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.location.Location;
import android.util.Log;

import com.mivinia.advertise.util.Logger;
import com.mivinia.speedtracker.components.Analitics;
import com.mivinia.speedtracker.components.Convert;
import com.mivinia.speedtracker.components.Export;
import com.mivinia.speedtracker.components.Points;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** The helpers that no screen calls, through their own public calls. */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

	private static String read(String path) throws Exception {
		File file = new File(path);
		String text = new String(Files.readAllBytes(file.toPath()));
		file.delete();
		return text;
	}

	// Export writes a GPX, a KML (longitude first) and a CSV file of a point list, with a
	// decimal point under a decimal-comma locale; the CSV keeps its time in one quoted column and
	// the parts of a metre in its distance.
	@Test
	@Config(qualifiers = "de")
	public void exportWritesThreeFormats() throws Exception {
		FrameHome.K_Speed = 3.6;
		List<Points> points = new ArrayList<Points>();
		for (int i = 0; i < 3; i++)
			points.add(new Points(52.0 + i * 0.00001, 13.5, 1000000L + i * 1000));
		Export export = new Export();
		assertTrue(export.saveToGPX(points, "helpers"));
		String gpx = read("/sdcard/SpeedTrackersDocs/helpers.gpx");
		assertEquals(3, gpx.split("<rtept lat=").length - 1);
		assertTrue(gpx.contains("<rtept lat=\"52.000020\" lon=\"13.500000\"/>"));
		assertTrue(export.saveToKML(points, "helpers"));
		assertTrue(read("/sdcard/SpeedTrackersDocs/helpers.kml").contains("13.500000,52.000020,0.000000"));
		assertTrue(export.saveToCSV(points, "helpers"));
		assertEquals("file:///sdcard/SpeedTrackersDocs/helpers.csv", export.urlFile());
		String[] rows = read("/sdcard/SpeedTrackersDocs/helpers.csv").split("\n");
		assertEquals(3, rows.length);
		String[] columns = rows[2].split(",(?=([^\"]*\"[^\"]*\")*[^\"]*$)");
		assertEquals(rows[2], 7, columns.length);
		assertEquals(" 2000", columns[1]);
		assertEquals(" 4.0", columns[3]);
		assertEquals(" 52.000020 ", columns[4]);
	}

	// Convert's three formats of a duration in milliseconds.
	@Test
	public void convertFormatsDurations() {
		Convert convert = new Convert();
		assertEquals("01d 01h 01min", convert.getStringTime(90061000L, 0));
		assertEquals("01h 01min", convert.getStringTime(3660000L, 0));
		assertEquals("01min", convert.getStringTime(61000L, 0));
		assertEquals("25h 01min", convert.getStringTime(90061000L, 1));
		assertEquals("00d 00h 01min", convert.getStringTime(61000L, 2));
		assertEquals("", convert.getStringTime(61000L, 3));
	}

	// emulatorGPS replays the fixes of its file, one a call, then null.
	@Test
	public void emulatorReplaysFile() throws Exception {
		File file = new File("sdcard/test/testCar.info");
		file.getParentFile().mkdirs();
		try (FileWriter out = new FileWriter(file)) {
			out.write("N\tlat\tlon\talt\ttime\taccuracy\tspeed\tbearing\n");
			out.write("1\t52.5\t13.25\t30\t0\t8\t12.5\t90\n\n");
			out.write("2\t52.6\t13.35\t30\t1\t6\t14\t95\n");
		}
		try {
			emulatorGPS emulator = new emulatorGPS();
			Location first = emulator.getLocation();
			assertEquals(52.5, first.getLatitude(), 0);
			assertEquals(13.25, first.getLongitude(), 0);
			assertEquals(8, first.getAccuracy(), 0);
			assertEquals(12.5, first.getSpeed(), 0);
			assertEquals(90, first.getBearing(), 0);
			assertEquals(52.6, emulator.getLocation().getLatitude(), 0);
			assertNull(emulator.getLocation());
		} finally {
			file.delete();
			file.getParentFile().delete();
			file.getParentFile().getParentFile().delete();
		}
	}

	// Analitics hands events and page views to the tracker and dispatches them.
	@Test
	public void analyticsForwardsToTracker() {
		ShadowLog.clear();
		Analitics analytics = new Analitics();
		analytics.sendEvent("Clicks", "Button", "clicked", 5);
		analytics.sendViewPage("Home");
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("GoogleAnalyticsTracker"))
			logged.add(item.msg);
		assertEquals("[trackEvent Clicks, Button, clicked, 5, dispatch, trackPageView /Home, dispatch]",
				logged.toString());
	}

	// Logger logs exceptions and errors as errors, the rest as infos.
	@Test
	public void loggerPicksLevel() {
		ShadowLog.clear();
		Logger logger = new Logger();
		logger.print_log("LoggerTest", "Exception: broken");
		logger.print_log("LoggerTest", "Error reading");
		logger.print_log("LoggerTest", "loaded");
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("LoggerTest");
		assertEquals(Log.ERROR, items.get(0).type);
		assertEquals(Log.ERROR, items.get(1).type);
		assertEquals(Log.INFO, items.get(2).type);
	}
}
