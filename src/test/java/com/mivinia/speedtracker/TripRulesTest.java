package com.mivinia.speedtracker;

import static org.junit.Assert.assertEquals;

import android.location.Location;

import com.mivinia.speedtracker.news.PointPosition;
import com.mivinia.speedtracker.news.Process;
import com.mivinia.speedtracker.news.RoutInfo;
import com.mivinia.speedtracker.news.Route;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The rules that the speedometer and the trip recorder rest on. */
@RunWith(RobolectricTestRunner.class)
public class TripRulesTest {

	private static PointPosition point(double latitude, float speed, float bearing, float accuracy, double time) {
		Location location = new Location("gps");
		location.setLatitude(latitude);
		location.setLongitude(13.0);
		location.setSpeed(speed);
		location.setBearing(bearing);
		location.setAccuracy(accuracy);
		return new PointPosition(0, location, time);
	}

	// Process: a tick before any route counts nothing; three points before a state; moving counts
	// the older segment and the speed, stopped counts nothing; a five-second gap without points
	// means stopped.
	@Test
	public void processFiltersThreePointsAndTracksState() {
		new Process().setCurTime(1000);
		Route route = new Route();
		RoutInfo info = route.getRouteInfo();
		info.setTimeStart(1000);
		Process process = new Process();
		process.setRoute(route);

		process.processPoint(point(52.0, 10, 0, 5, 1001));
		process.processPoint(point(52.0009, 10, 0, 5, 1002));
		assertEquals(-1, process.getState());
		assertEquals(0, info.getTotalDistance(), 0);

		process.processPoint(point(52.0018, 12, 0, 5, 1003));
		assertEquals(1, process.getState());
		assertEquals(100, info.getTotalDistance(), 1);
		assertEquals(10, process.getSpeed(), 0);
		assertEquals(10, info.getMaxSpeed(), 0);

		process.setCurTime(1004);
		assertEquals(4, info.getMoveTime(), 0);

		process.processPoint(point(52.0027, 0, 0, 5, 1005));
		assertEquals(0, process.getState());
		assertEquals(100, info.getTotalDistance(), 1);
		assertEquals(0, process.getSpeed(), 0);

		process.processPoint(point(52.0036, 10, 0, 5, 1006));
		assertEquals(1, process.getState());
		process.setCurTime(1012);
		assertEquals(0, process.getState());
		assertEquals(4, info.getMoveTime(), 0);
		assertEquals(8, info.getStopTime(), 0);

		process.setRoute(null);
		process.processPoint(point(52.0045, 10, 0, 5, 1013));
		process.setCurTime(1015);
		assertEquals(5, route.getPoints().size());
		assertEquals(12, info.getTotalTime(), 0);
	}

	// Route.addPoint keeps a point that turns 45 degrees or more, or lies beyond the last kept
	// point's accuracy.
	@Test
	public void routeKeepsTurnsAndPointsBeyondAccuracy() {
		Route route = new Route();
		route.addPoint(point(52.0, 10, 90, 10, 1));
		route.addPoint(point(52.00007, 10, 100, 10, 2)); // about 8 m, same heading: dropped
		assertEquals(1, route.getPoints().size());
		route.addPoint(point(52.00011, 10, 100, 10, 3)); // about 12 m: kept
		assertEquals(2, route.getPoints().size());
		route.addPoint(point(52.00012, 10, 150, 10, 4)); // a turn, 1 m away: kept
		assertEquals(3, route.getPoints().size());
	}

	// RoutInfo: stop, move and pause time are what remains of the elapsed time.
	@Test
	public void routeInfoSplitsElapsedTime() {
		RoutInfo info = new RoutInfo();
		info.setTimeStart(100);
		info.setTimeMove(140);
		assertEquals(40, info.getMoveTime(), 0);
		info.setTimeStop(160);
		assertEquals(20, info.getStopTime(), 0);
		info.setTimePause(170);
		info.setTimeMove(200);
		assertEquals(70, info.getMoveTime(), 0);
		assertEquals(90, info.getTotalTime(), 0);
		info.setDistance(700);
		assertEquals(10, info.getAvgSpeed(), 0);
	}

	// GPSService drops a fix less accurate than 40 m.
	@Test
	public void gpsServiceDropsInaccurateFixes() {
		GPSService.Status = -1;
		GPSService service = Robolectric.buildService(GPSService.class).create().get();
		Location location = new Location("gps");
		location.setAccuracy(40.5f);
		service.onLocationChanged(location);
		assertEquals(-1, GPSService.Status);
		location.setAccuracy(40f);
		service.onLocationChanged(location);
		assertEquals(40, GPSService.Status);
	}
}
