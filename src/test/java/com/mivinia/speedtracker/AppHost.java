package com.mivinia.speedtracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.mivinia.speedtracker.components.GPSStatus;
import com.mivinia.speedtracker.news.Route;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import adserver.AdServer;

/**
 * The host's part of a run, which Android does on a device: it serves the ad-server stand-in,
 * hands GPSService's binder to bindService, launches FrameSplash and then each screen that the app
 * starts.
 */
public class AppHost {
	private static HttpServer adServer;

	/**
	 * Serves the ad-server stand-in (started once, reached through the JVM's HTTP proxy), ends a
	 * trip left running, removing its route file, and clears what the app keeps in static fields,
	 * as a new process would.
	 */
	public static void newProcess() throws Exception {
		if (adServer == null)
			adServer = AdServer.start(new File("stubs/adserver"));
		AdServer.useAsProxy(adServer);
		if (FrameHome.gps_service != null && FrameHome.gps_service.started()) {
			File saved = new File(Route.path + GPSService.route.getRouteInfo().getNameLog() + Route.type);
			FrameHome.gps_service.setStarted(false);
			saved.delete();
		}
		Field oldTime = GPSStatus.class.getDeclaredField("oldTime");
		oldTime.setAccessible(true);
		oldTime.setLong(null, 0);
		GPSService.Status = -1;
		FrameSplash.show = true;
		FrameHome.gps_service = null;
		FrameHome.adView = null;
		FrameTripInfo.Route_ID = -1;
		FrameTripInfo.ROUTE_ID_DEL = -1;
		GPSService.route = null;
		GPSService.point = null;
	}

	/** Marks the welcome screen as seen, so the start goes straight home. */
	public static void notFirstRun() {
		android.preference.PreferenceManager
				.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.edit().putInt("running", 1).commit();
	}

	/** Creates GPSService as Android would and hands its binder to FrameHome's bindService. */
	public static GPSService bindGpsService() {
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(app, GPSService.class);
		GPSService service = Robolectric.buildService(GPSService.class, intent).create().get();
		shadowOf(app).setComponentNameAndServiceForBindService(
				new ComponentName(app, GPSService.class), service.onBind(intent));
		return service;
	}

	/** Launches FrameSplash and, once its timer has started the next screen, FrameHome. */
	public static ActivityController<FrameHome> start() throws Exception {
		bindGpsService();
		ActivityController<FrameSplash> splash = Robolectric.buildActivity(FrameSplash.class).setup();
		if (splash.get().findViewById(R.id.splash) == null)
			throw new AssertionError("the splash does not show frame_splash");
		Intent home = null;
		for (int i = 0; i < 100 && home == null; i++) {
			Thread.sleep(50);
			home = shadowOf(splash.get()).getNextStartedActivity();
		}
		if (home == null)
			throw new AssertionError("the splash did not open the home screen");
		splash.pause().stop().destroy();
		ActivityController<FrameHome> controller = Robolectric.buildActivity(FrameHome.class, home).setup();
		idle();
		return controller;
	}

	/** Launches the screen that the activity started last over it, as Android would. */
	public static <T extends Activity> ActivityController<T> next(ActivityController<?> from, Class<T> type) {
		Intent intent = shadowOf(from.get()).getNextStartedActivity();
		if (intent == null || !type.getName().equals(intent.getComponent().getClassName()))
			throw new AssertionError("expected " + type.getSimpleName() + ", got " + intent);
		from.pause().stop();
		ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
		idle();
		return controller;
	}

	/** Closes the top screen and brings back the one under it, as Android would. */
	public static void back(ActivityController<?> top, ActivityController<?> under) {
		top.pause().stop().destroy();
		under.restart().resume();
		idle();
	}

	/** A GPS fix, delivered to the listeners as the GPS device reports it. */
	public static void fix(double latitude, double longitude, float speed, float accuracy) {
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(latitude);
		location.setLongitude(longitude);
		location.setSpeed(speed);
		location.setAccuracy(accuracy);
		location.setTime(System.currentTimeMillis());
		location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).simulateLocation(location);
		idle();
	}

	/** The shown AlertDialog with this message. */
	public static AlertDialog dialog(String message) {
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog instanceof AlertDialog && dialog.isShowing()
					&& message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()).trim()))
				return (AlertDialog) dialog;
		throw new AssertionError("no dialog says " + message);
	}

	/** Clicks a dialog's button and lets its handler run. */
	public static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		idle();
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
