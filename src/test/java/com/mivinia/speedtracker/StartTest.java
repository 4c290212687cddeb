/*
 * Checks app start-up under Robolectric through AppHost: the splash handing over to the home
 * screen, the home screen starting and binding GPSService, and the first-run welcome screen. Each
 * test begins with AppHost.newProcess(). The tests that expect no welcome call
 * AppHost.notFirstRun() before they start anything.
 */
package com.mivinia.speedtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() throws Exception {
		// Every test starts from a fresh AppHost.newProcess(); the first-run test calls it again
		// partway through to start the app a second time.
		AppHost.newProcess();
	}

	// The splash opens home after its timer; home starts and binds GPSService.
	@Test
	public void splashOpensHomeWhichStartsAndBindsGpsService() throws Exception {
		AppHost.notFirstRun();
		ActivityController<FrameHome> home = AppHost.start();
		// Starting home must start GPSService, which is the next service the application shadow
		// saw started.
		assertEquals(GPSService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
		assertNotNull(FrameHome.gps_service);
		// runService() must already be true once start() returns, so the bound service is running.
		assertTrue(FrameHome.gps_service.runService());
		// Because the first run is marked done, home opens no further activity, such as the
		// welcome screen.
		assertNull(shadowOf(home.get()).getNextStartedActivity());
	}

	// Leaving the splash for a moment and coming back still opens home.
	@Test
	public void splashOpensHomeAfterComingBack() throws Exception {
		AppHost.notFirstRun();
		ActivityController<FrameSplash> splash = Robolectric.buildActivity(FrameSplash.class).setup();
		// Pausing, stopping, restarting and resuming the splash mimics the user leaving and coming
		// back before the timer fires.
		splash.pause().stop();
		splash.restart().resume();
		Intent home = null;
		// Polls up to 100 times, 50 ms apart, about 5 s in all, because home is started from the
		// splash's timer and not during resume; if home never comes, it stays null and the assert
		// below fails.
		for (int i = 0; i < 100 && home == null; i++) {
			Thread.sleep(50);
			home = shadowOf(splash.get()).getNextStartedActivity();
		}
		assertEquals(FrameHome.class.getName(), home.getComponent().getClassName());
	}

	// The first run shows the welcome screen, makes the app's folders and remembers it.
	@Test
	public void firstRunShowsWelcomeOnce() throws Exception {
		// File.delete removes only empty folders, so this clears the folders when they are empty.
		// Their existence afterwards then shows that this start created them.
		new File("/sdcard/SpeedTrackerLog/").delete();
		new File("/sdcard/SpeedTrackerExport/").delete();
		// With no notFirstRun(), the home screen opens the welcome screen.
		ActivityController<FrameHome> home = AppHost.start();
		ActivityController<Frame_welcome> welcome = AppHost.next(home, Frame_welcome.class);
		assertTrue(new File("/sdcard/SpeedTrackerLog/").isDirectory());
		assertTrue(new File("/sdcard/SpeedTrackerExport/").isDirectory());

		welcome.get().findViewById(R.id.button_ok).performClick();
		assertTrue(welcome.get().isFinishing());
		// Only after the welcome finishes and home resumes does the stored "running" preference
		// equal 1.
		AppHost.back(welcome, home);
		assertEquals(1, PreferenceManager.getDefaultSharedPreferences(home.get()).getInt("running", 0));

		AppHost.newProcess();
		// Starting again after a new process opens no activity, so the welcome is not shown a
		// second time.
		ActivityController<FrameHome> again = AppHost.start();
		assertNull(shadowOf(again.get()).getNextStartedActivity());
	}
}
