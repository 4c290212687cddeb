/*
 * Records a live trip through the home screen's Trip button, and checks the live screen, pause and
 * resume, reset with saving, the HUD and the live map. setUp opens the trip screen from home.
 * drive feeds fixes through AppHost.fix, and tick waits for GPSService's timer in real time, then
 * runs the main looper forward so the screens update. Fixes are 0.0009 degrees of latitude apart,
 * about 100 m, at 10 m/s, so the distances and speeds below follow from the number of fixes.
 */
package com.mivinia.speedtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.mivinia.speedtracker.news.Route;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class TripTest {
	private ActivityController<FrameHome> home;
	private ActivityController<FrameTripInfo> trip;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		AppHost.notFirstRun();
		home = AppHost.start();
		// On the home screen, button3 is the Trip button, which starts recording and opens the
		// live trip screen.
		home.get().findViewById(R.id.button3).performClick();
		trip = AppHost.next(home, FrameTripInfo.class);
	}

	/** Fixes at 10 m/s, 100 m apart going north, from the n-th on. */
	private static void drive(int from, int to) {
		for (int i = from; i < to; i++)
			AppHost.fix(52.0 + i * 0.0009, 13.0, 10f, 5f);
	}

	/** Lets GPSService's timer tick and its updates reach the screens. */
	private static void tick() throws InterruptedException {
		// The service's timer runs in real time, so the thread sleeps past one tick. The main
		// looper's clock then moves 6 s ahead so that the posted screen updates run.
		Thread.sleep(1100);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
	}

	private String text(int id) {
		return ((TextView) trip.get().findViewById(id)).getText().toString();
	}

	// The Trip button starts recording and the live screen shows the trip's figures.
	@Test
	public void liveTripShowsFigures() throws Exception {
		assertTrue(FrameHome.gps_service.started() && FrameHome.gps_service.recording());
		drive(0, 6);
		// One more real second makes the elapsed time at least a second when the screen is read.
		Thread.sleep(1000);
		tick();
		// A segment counts only once a newer point follows it, and the first one counts at the
		// third fix. Six fixes therefore give four 100 m segments, 0.4 km.
		assertEquals("0.4km", text(R.id.textView2));
		assertTrue(text(R.id.textView3).matches("00h00m0[1-4]s"));
		assertTrue(text(R.id.textView4).matches("00m0[1-4]s"));
		assertTrue(text(R.id.textView5).matches("00m0[0-3]s"));
		assertTrue(text(R.id.textView6).matches("\\d+(\\.\\d)?km/h"));
		assertNotEquals("0.0km/h", text(R.id.textView6));
		// The maximum speed is the fixes' 10 m/s, and × 3.6 gives 36.0 km/h.
		assertEquals("36.0km/h", text(R.id.textView7));
	}

	// Pause stops counting the distance and turns into Resume; Resume counts again.
	@Test
	public void pauseStopsDistanceUntilResume() throws Exception {
		drive(0, 4);
		tick();
		// Four fixes count two segments, 0.2 km.
		assertEquals("0.2km", text(R.id.textView2));
		Button pause = (Button) trip.get().findViewById(R.id.button2);
		pause.performClick();
		assertEquals(trip.get().getString(R.string.btn_rsm), pause.getText().toString());
		assertFalse(FrameHome.gps_service.recording());
		// Fixes that arrive during the pause add neither distance nor points.
		drive(4, 8);
		tick();
		assertEquals("0.2km", text(R.id.textView2));
		assertEquals(4, GPSService.route.getPoints().size());
		pause.performClick();
		assertEquals(trip.get().getString(R.string.btn_pau), pause.getText().toString());
		assertTrue(FrameHome.gps_service.recording());
		drive(8, 11);
		tick();
		assertNotEquals("0.2km", text(R.id.textView2));
		// After resuming, three more fixes are kept, 4 + 3 = 7 points.
		assertEquals(7, GPSService.route.getPoints().size());
	}

	// Reset, then OK, ends the trip and saves the route file, which Route reads back.
	@Test
	public void resetSavesRouteFile() throws Exception {
		drive(0, 6);
		tick();
		// The name is read before the reset, because the reset ends the trip.
		String name = GPSService.route.getRouteInfo().getNameLog() + Route.type;
		trip.get().findViewById(R.id.button1).performClick();
		// The button that confirms the reset is the dialog's negative button.
		AppHost.click(AppHost.dialog(trip.get().getString(R.string.alert_reset)), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(FrameHome.gps_service.started());
		assertTrue(trip.get().isFinishing());
		File file = new File(Route.path + name);
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			// The saved file opens directly with the seven-field info line, with the marker on the
			// next line.
			assertEquals(7, in.readLine().split(", ").length);
			assertEquals("route poitns", in.readLine());
		}
		Route route = new Route();
		route.setFileName(name);
		route.loadRoute();
		route.loadPoints();
		// The reloaded route keeps the four counted segments, 400 m.
		assertEquals(400, route.getRouteInfo().getTotalDistance(), 1);
		assertEquals(6, route.getPoints().size());
		// The last of the six points is at 52.0 + 5 × 0.0009 = 52.0045.
		assertEquals(52.0045, route.getPoints().get(5).getLatitude(), 1e-9);
		assertTrue(file.delete());
	}

	// The HUD shows the current speed and unit in its big font.
	@Test
	public void hudShowsCurrentSpeed() throws Exception {
		// The test goes back to home first, because the HUD is opened from there.
		AppHost.back(trip, home);
		drive(0, 6);
		tick();
		home.get().findViewById(R.id.button4).performClick();
		FrameHUD hud = AppHost.next(home, FrameHUD.class).get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TextView speed = (TextView) hud.findViewById(R.id.textView1);
		// The current speed is the last fix's 10 m/s, shown as 36.0 km/h.
		assertEquals("36.0km/h", speed.getText().toString());
		assertNotEquals(Typeface.DEFAULT, speed.getTypeface());
	}

	// The live map draws the trip's segments, the car and the banner, zooms and toggles
	// following.
	@Test
	public void liveMapFollowsTrip() throws Exception {
		AppHost.back(trip, home);
		drive(0, 6);
		tick();
		home.get().findViewById(R.id.button2).performClick();
		FrameMap map = AppHost.next(home, FrameMap.class).get();
		MapView view = (MapView) map.findViewById(R.id.maps);
		int lines = 0, cursors = 0;
		for (Overlay overlay : view.getOverlays()) {
			lines += overlay instanceof FrameMap.Line ? 1 : 0;
			cursors += overlay instanceof FrameMap.Cursor ? 1 : 0;
		}
		// The live map draws five segments between the six fixes and a single cursor for the car.
		assertEquals(5, lines);
		assertEquals(1, cursors);
		// Following is on at first, so the map is centred on the last fix, 52.0045.
		assertEquals(52004500, view.getMapCenter().getLatitudeE6());
		assertTrue(((TextView) map.findViewById(R.id.textView3)).getText().toString().endsWith("km/h"));
		// The home screen's shared ad view is moved into the map's top bar.
		assertSame(map.findViewById(R.id.topBar), FrameHome.adView.getParent());

		map.findViewById(R.id.btn_zoom_in).performClick();
		// One zoom in gives 16, and two zooms out then leave 14.
		assertEquals(16, view.getZoomLevel());
		map.findViewById(R.id.btn_zoom_out).performClick();
		map.findViewById(R.id.btn_zoom_out).performClick();
		assertEquals(14, view.getZoomLevel());

		Button place = (Button) map.findViewById(R.id.btn_zoom_place);
		// The first click turns following off, and the button shows the place drawable.
		place.performClick();
		assertEquals(R.drawable.place, shadowOf(place.getBackground()).getCreatedFromResId());
		drive(6, 8);
		tick();
		// The map stays where it was although two more fixes arrive.
		assertEquals(52004500, view.getMapCenter().getLatitudeE6());
		place.performClick();
		assertEquals(R.drawable.place_red, shadowOf(place.getBackground()).getCreatedFromResId());
		// Turning following back on jumps to the last fix, 52.0 + 7 × 0.0009 = 52.0063.
		assertEquals(52006300, view.getMapCenter().getLatitudeE6());
	}
}
