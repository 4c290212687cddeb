package com.mivinia.speedtracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

import adserver.AdServer;

/**
 * The host's part of a run, which Android does on a device: it serves the ad-server stand-in,
 * hands GPSService's binder to bindService, launches FrameSplash and then each screen that the app
 * starts.
 */
public class AppHost {
	private static HttpServer adServer;

	/** Starts the ad-server stand-in once and points the JVM's HTTP proxy at it. */
	public static void serveAds() throws Exception {
		if (adServer == null)
			adServer = AdServer.start(new File("stubs/adserver"));
		AdServer.useAsProxy(adServer);
	}

	/** Clears what the app keeps in static fields, as a new process would. */
	public static void newProcess() {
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

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
