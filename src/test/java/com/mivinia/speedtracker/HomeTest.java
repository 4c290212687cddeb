/*
 * Checks FrameHome's screens and controls by driving the whole app under Robolectric. Before each
 * test, setUp clears the app's static state and marks the welcome screen as seen. Each test then
 * starts splash and home through AppHost, and clicks, feeds GPS fixes or picks menu items. Results
 * are read from views' drawable resource ids, FrameHome's static unit fields, recorded intents and
 * shown dialogs.
 */
package com.mivinia.speedtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.location.LocationManager;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;

import java.lang.reflect.Field;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		AppHost.notFirstRun();
	}

	/**
	 * Compares pictures by the resource id Robolectric recorded when the drawable was created, not
	 * by pixels.
	 */
	private static int resId(ImageView view) {
		return shadowOf(view.getDrawable()).getCreatedFromResId();
	}

	// With GPS off, home asks to turn it on; the button opens the location settings.
	@Test
	public void gpsOffAsksToOpenLocationSettings() throws Exception {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		// Turned off before start, so home already sees GPS disabled when it opens.
		shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		ActivityController<FrameHome> home = AppHost.start();
		AlertDialog dialog = AppHost.dialog(home.get().getString(R.string.alert_gps_set));
		assertEquals("Cancel", dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		AppHost.click(dialog, DialogInterface.BUTTON_POSITIVE);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS,
				shadowOf(home.get()).getNextStartedActivity().getAction());
	}

	// While a trip records, the needle, the digital speed and the odometer follow the fixes,
	// and the GPS status turns from searching to bars.
	@Test
	public void speedometerFollowsFixes() throws Exception {
		ActivityController<FrameHome> home = AppHost.start();
		FrameHome screen = home.get();
		ViewGroup gps = (ViewGroup) screen.findViewById(R.id.ButtonGPS);
		ImageView status = (ImageView) gps.findViewById(R.id.gps_status);
		// Advances the main looper by 400 ms of virtual time; the range check relies on searchgps1
		// to searchgps5 having consecutive ids, and the failure message prints the id in hex.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		assertTrue(Integer.toHexString(resId(status)), resId(status) >= R.drawable.searchgps1 && resId(status) <= R.drawable.searchgps5);

		screen.findViewById(R.id.button3).performClick();
		ActivityController<FrameTripInfo> trip = AppHost.next(home, FrameTripInfo.class);
		// Six fixes 0.0009 degrees of latitude apart, about 100 m each, at 10 m/s with 5 m
		// accuracy.
		for (int i = 0; i < 6; i++)
			AppHost.fix(52.0 + i * 0.0009, 13.0, 10f, 5f);
		AppHost.back(trip, home);
		Thread.sleep(1100); // one tick of GPSService's timer
		// Runs the main looper's tasks that fall due within the next 8 s of virtual time.
		shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

		Field angle = FrameHome.class.getDeclaredField("angle");
		angle.setAccessible(true);
		// 10 m/s times K_Speed 3.6 is 36 km/h, so the expected angle is -19 + 16 * 36 / 18 + 36 /
		// 60 = -19 + 32 + 0.6 = 13.6.
		assertEquals(-19 + 16 * 36.0 / 18 + 36.0 / 60, angle.getDouble(screen), 0.01);
		// 36 km/h appears in num_1 to num_4 as the digits 0, 3, 6, 0.
		int[] speed = { R.drawable.num_e_0, R.drawable.num_e_3, R.drawable.num_e_6, R.drawable.num_e_0 };
		int[] digits = { R.id.num_1, R.id.num_2, R.id.num_3, R.id.num_4 };
		for (int i = 0; i < 4; i++)
			assertEquals(speed[i], resId((ImageView) screen.findViewById(digits[i])));
		// four segments of 100 m counted: 0.4 km in tenths
		assertEquals(R.drawable.num_red_4, resId((ImageView) screen.findViewById(R.id.slot_7)));
		assertEquals(R.drawable.num_grey_0, resId((ImageView) screen.findViewById(R.id.slot_6)));
		assertEquals(R.drawable.gps_5, resId(status));
	}

	// Settings switches between km/h and mph, with the factors, strings, background and title.
	@Test
	public void settingsTogglesUnits() throws Exception {
		// A RoboMenu filled through onCreateOptionsMenu lets the test read and select items
		// without a menu on screen.
		FrameHome home = AppHost.start().get();
		RoboMenu menu = new RoboMenu(home);
		home.onCreateOptionsMenu(menu);
		assertEquals(home.getString(R.string.menu_but_setting1), menu.findItem(R.id.menu_settings).getTitle());

		home.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		assertEquals("mph", PreferenceManager.getDefaultSharedPreferences(home).getString("SETTINGS", ""));
		// 3.6 / 1.609344, about 2.237, turns m/s into mph, so 10 m/s reads as about 22.4.
		assertEquals(3.6 / 1.609344, FrameHome.K_Speed, 1e-9);
		assertEquals("mi", FrameHome.K_Distance_Str);
		assertEquals(R.drawable.fon_main_mph, shadowOf(home.findViewById(R.id.home_fon).getBackground()).getCreatedFromResId());
		assertEquals(home.getString(R.string.menu_but_setting2), menu.findItem(R.id.menu_settings).getTitle());

		// A second selection switches back to km/h, with K_Distance back at 0.001.
		home.onOptionsItemSelected(menu.findItem(R.id.menu_settings));
		assertEquals("km/h", FrameHome.K_Speed_Str);
		assertEquals(0.001, FrameHome.K_Distance, 0);
		assertEquals(R.drawable.fon_main_kmh, shadowOf(home.findViewById(R.id.home_fon).getBackground()).getCreatedFromResId());
	}

	// Menu Help opens the help page.
	@Test
	public void helpOpensHelpPage() throws Exception {
		ActivityController<FrameHome> home = AppHost.start();
		shadowOf(home.get()).clickMenuItem(R.id.menu_help);
		FrameHelp help = AppHost.next(home, FrameHelp.class).get();
		WebView web = (WebView) ((ViewGroup) help.findViewById(R.id.scrollView1)).getChildAt(0);
		assertEquals("file:///android_asset/help/help.html", shadowOf(web).getLastLoadedUrl());
	}

	// FrameHelp picks the page of the locale's language; each page ships.
	@Test
	public void helpPageFollowsLanguage() throws Exception {
		// setQualifiers changes the locale for activities built after it; opening the asset throws
		// if that language's page is not packaged.
		for (String language : new String[] { "ru", "de", "it", "fr", "es" }) {
			RuntimeEnvironment.setQualifiers(language);
			FrameHelp help = Robolectric.buildActivity(FrameHelp.class).setup().get();
			WebView web = (WebView) ((ViewGroup) help.findViewById(R.id.scrollView1)).getChildAt(0);
			String page = "help/help_" + language + ".html";
			assertEquals("file:///android_asset/" + page, shadowOf(web).getLastLoadedUrl());
			help.getAssets().open(page).close();
		}
	}

	// Back asks before closing; No stays, Yes finishes.
	@Test
	public void backAsksBeforeClosing() throws Exception {
		FrameHome home = AppHost.start().get();
		// AppHost.dialog compares against the shown message trimmed, so the padded question is
		// trimmed before the lookup.
		String question = "   " + home.getString(R.string.alert_closeApp) + "   ";
		home.onBackPressed();
		AppHost.click(AppHost.dialog(question.trim()), DialogInterface.BUTTON_NEGATIVE);
		// The negative button leaves home running, and the positive one finishes it.
		assertFalse(home.isFinishing());
		home.onBackPressed();
		AppHost.click(AppHost.dialog(question.trim()), DialogInterface.BUTTON_POSITIVE);
		assertTrue(home.isFinishing());
	}
}
