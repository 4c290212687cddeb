/*
 * Checks how Route and RoutInfo read a route file, and how RoutInfo formats trip titles, file
 * names and durations. The first test writes a file under Route.path by hand and reads it back:
 * the info line comes first, then the points, and the file is deleted in finally. The second test
 * sets the default time zone to UTC for the title and file-name checks, then restores it. It then
 * checks durations through two helpers that fill a bare RoutInfo.
 */
package com.mivinia.speedtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.mivinia.speedtracker.news.PointPosition;
import com.mivinia.speedtracker.news.RoutInfo;
import com.mivinia.speedtracker.news.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileWriter;
import java.util.TimeZone;

/** The route file's reading and the time formats of the trip log. */
@RunWith(RobolectricTestRunner.class)
public class RouteFileRulesTest {

	// The info line needs its seven fields; points start after the marker and bad lines are
	// skipped.
	@Test
	public void routeFileReadsInfoLineAndPoints() throws Exception {
		// An info line with four of its seven fields yields no times, so the total time stays 0.
		assertEquals(0, new RoutInfo("100.0, 200.0, 60.0, 30.0").getTotalTime(), 0);
		// A point line needs seven fields as well, so a three-field line parses to null, just as
		// an empty line does.
		assertNull(new PointPosition().parserData("52.0, 13.0, 0.0"));
		assertNull(new PointPosition().parserData(""));

		new File(Route.path).mkdirs();
		File file = new File(Route.path + "rules" + Route.type);
		try (FileWriter out = new FileWriter(file)) {
			// The file opens with a blank line before the info line, and the asserts below show
			// the loader still finds the info line.
			out.write("\n100.0, 200.0, 60.0, 30.0, 10.0, 1500.0, 20.0\n");
			// This point-shaped line comes before the marker, so it must not be counted as a
			// point.
			out.write("52.0, 13.0, 0.0, 100.0, 5.0, 10.0, 90.0\n");
			// The marker text is matched exactly as spelled here; the file that the app itself
			// saves uses the same text.
			out.write("route poitns\n");
			out.write("52.1, 13.1, 30.0, 101.0, 4.0, 11.0, 91.0\n");
			// A line that does not parse is skipped rather than ending the read, so the point
			// after it still loads.
			out.write("broken line\n");
			out.write("52.2, 13.2, 31.0, 102.0, 3.0, 12.0, 92.0\n");
		}
		try {
			Route route = new Route();
			route.setFileName("rules" + Route.type);
			route.loadRoute();
			RoutInfo info = route.getRouteInfo();
			// The start field is in seconds and getStartTime returns milliseconds: 100 × 1000 =
			// 100000.
			assertEquals(100000, info.getStartTime());
			// The asserted figures fit these sums: 90 is 60 plus 30, and the average 25 is 1500
			// divided by 60.
			assertEquals(90, info.getTotalTime(), 0);
			assertEquals(1500, info.getTotalDistance(), 0);
			assertEquals(25, info.getAvgSpeed(), 0);
			// loadRoute reads only the info line, so the points are loaded in a separate call.
			route.loadPoints();
			// Only the two point lines after the marker count; the line before the marker and the
			// broken line are not kept.
			assertEquals(2, route.getPoints().size());
			PointPosition last = route.getPoints().get(1);
			assertEquals(52.2, last.getLatitude(), 0);
			assertEquals(102.0, last.getTimePoint(), 0);
			assertEquals(92.0, last.getBearing(), 0);
			// convertData writes the seven fields back in the same form and adds a trailing
			// newline.
			assertEquals("52.2, 13.2, 31.0, 102.0, 3.0, 12.0, 92.0\n", last.convertData());
		} finally {
			file.delete();
		}
	}

	// Titles write a range's shared month or year once; durations drop leading zero units.
	@Test
	public void timeFormats() {
		TimeZone zone = TimeZone.getDefault();
		// Titles are built from epoch seconds in the default zone, so the zone is pinned to get
		// the same text on any machine.
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		try {
			// The end is 34200 s after the start, on the same day, so only the start's date and
			// time appear.
			assertEquals("01.05.2026 08:30", title(1767601800L, 1767636000L));
			// With the end 174600 s later, the shared month and year are written once after the
			// range of days.
			assertEquals("01.05—07.2026 08:30", title(1767601800L, 1767776400L));
			// With the end 4840200 s later the month differs, so only the year is shared.
			assertEquals("01.05—03.02.2026 08:30", title(1767601800L, 1772442000L));
			// With the end 33870600 s later the year differs as well, so both full dates are
			// written.
			assertEquals("01.05.2026—02.01.2027 08:30", title(1767601800L, 1801472400L));
			RoutInfo info = new RoutInfo("1767601800, 1767636000, 60, 30, 0, 0, 0");
			// The file name repeats the title's date, but uses a dot between hour and minute.
			assertEquals("01.05.2026 08.30", info.getFileName());
		} finally {
			TimeZone.setDefault(zone);
		}
		// 86400 + 3661 = 90061 s, which splits into 1 day, 1 hour, 1 minute and 1 second.
		assertEquals("01d01h01m01s", duration(86400 + 3661));
		// Once hours are shown, the lower units are shown too, even when they are zero.
		assertEquals("01h00m00s", duration(3600));
		assertEquals("01m05s", duration(65));
		// Zero seconds leaves no unit to show, so the result is an empty string.
		assertEquals("", duration(0));
	}

	/**
	 * Builds a RoutInfo with only a start and an end, and returns the title made from that range.
	 */
	private static String title(long start, long end) {
		RoutInfo info = new RoutInfo();
		info.setTimeStart(start);
		info.setTimeEnd(end);
		return info.getTitle();
	}

	/**
	 * The move time is the move timestamp minus the start, so with the start at 0 the given
	 * seconds become the moved time.
	 */
	private static String duration(double seconds) {
		RoutInfo info = new RoutInfo();
		info.setTimeStart(0);
		info.setTimeMove(seconds);
		return info.getTimeString();
	}
}
