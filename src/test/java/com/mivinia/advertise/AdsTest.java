/*
 * Runs the advertising code through the real app start under Robolectric. Before each test, setUp
 * resets the app's static state and serves the ad files through the JVM's HTTP proxy. startAndLoad
 * then launches splash and home and waits for the load. The tests check what LoadData kept, which
 * pictures sit in the cache directory, home's alert, InfoActivity's paging and network dialog, and
 * loadService. Pointing http.proxyPort at a closed port makes requests fail, and the failure tests
 * rely on this.
 */
package com.mivinia.advertise;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivinia.advertise.util.Info;
import com.mivinia.speedtracker.AppHost;
import com.mivinia.speedtracker.FrameHome;
import com.mivinia.speedtracker.FrameSplash;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;
import java.util.List;

/**
 * Native graphics gives Bitmap real pixel data rather than Robolectric's legacy shadows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AdsTest {
	private ActivityController<FrameHome> home;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		AppHost.notFirstRun();
	}

	/** Starts the app and waits until the splash's load and home's alert poll are done. */
	private void startAndLoad() throws Exception {
		home = AppHost.start();
		// Polls at most 100 times 50 ms, about 5 s, and goes on even if loading is still set; idle
		// then runs the main looper's queued tasks.
		for (int i = 0; i < 100 && FrameSplash.loading; i++)
			Thread.sleep(50);
		Thread.sleep(400);
		AppHost.idle();
	}

	/**
	 * Looks the file up by its bare name directly in the app's cache directory.
	 */
	private static boolean cached(String name) {
		return new File(RuntimeEnvironment.getApplication().getCacheDir(), name).isFile();
	}

	// The splash's load keeps the ads in the device's language, text split by an entity
	// whole, and caches their pictures.
	@Test
	@Config(qualifiers = "de")
	public void splashLoadsAdsInDeviceLanguageAndCachesPictures() throws Exception {
		startAndLoad();
		List<Info> infos = LoadData.getInstance().getInfos();
		assertEquals(2, infos.size());
		assertEquals("Speed Tracker Pro", infos.get(0).getTitle());
		assertEquals("Tankbuch", infos.get(1).getTitle());
		assertEquals("Beliebig viele Fahrten aufzeichnen & exportieren, ohne Werbung.", infos.get(0).getDesc());
		assertEquals(22, infos.get(0).title_font_size);
		for (String name : new String[] { "pro_portrait.png", "pro_icon.png", "pro_buy.png",
				"fuel_portrait.png", "fuel_icon.png", "fuel_buy.png" })
			assertTrue(name, cached(name));
	}

	// A changed info.xml clears the cached pictures and they load again; a picture that
	// fails to load is not kept as cached.
	@Test
	public void changedOrFailedPicturesLoadAgain() throws Exception {
		startAndLoad();
		File xml = new File(RuntimeEnvironment.getApplication().getCacheDir(), "info.xml");
		LoadData data = LoadData.getInstance();
		String url = "http://ads.vendor.example/android/prod/speed_tracker/info.xml";
		// Appending a newline changes the stored info.xml's bytes yet keeps it parsable;
		// getDeviceInfo runs first because it creates the Cache that loadDataUrl and loadingPic
		// use.
		Files.write(xml.toPath(), "\n".getBytes(), StandardOpenOption.APPEND);
		data.getDeviceInfo(RuntimeEnvironment.getApplication());
		data.loadDataUrl(url);
		data.loadingPic();
		assertTrue(cached("pro_icon.png"));

		Files.write(xml.toPath(), "\n".getBytes(), StandardOpenOption.APPEND);
		data.getDeviceInfo(RuntimeEnvironment.getApplication());
		data.loadDataUrl(url);
		// Kept so the real proxy port can be put back after the failing picture load.
		String port = System.getProperty("http.proxyPort");
		// Binding port 0 gets a free port, and closing the socket right away leaves nothing
		// listening there, so requests through the proxy are refused.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		data.loadingPic();
		System.setProperty("http.proxyPort", port);
		// The picture whose load failed must not be left behind as a file.
		assertFalse(cached("pro_icon.png"));
	}

	// Home shows the loaded alert; its button opens the alert's url.
	@Test
	public void homeShowsLoadedAlert() throws Exception {
		startAndLoad();
		AlertDialog alert = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertNotNull(alert);
		assertEquals("New version", shadowOf(alert).getTitle().toString());
		assertEquals("Speed Tracker Pro is out now.", shadowOf(alert).getMessage().toString());
		assertEquals("Cancel", alert.getButton(DialogInterface.BUTTON_NEGATIVE).getText().toString());
		assertEquals("Have a look", alert.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		// The click runs the dialog's handler; idle lets queued work finish before the started
		// intent is read.
		alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppHost.idle();
		Intent open = shadowOf(home.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals("https://market.android.com/details?id=com.mivinia.speedtracker.pro", open.getDataString());
	}

	// Menu Info shows one ad at a time; the arrows step, the buy picture opens the ad.
	@Test
	public void infoScreenStepsThroughAds() throws Exception {
		startAndLoad();
		shadowOf(home.get()).clickMenuItem(com.mivinia.speedtracker.R.id.menu_info);
		// AppHost.next builds the activity from the intent that the menu click started.
		InfoActivity info = AppHost.next(home, InfoActivity.class).get();
		TextView header = (TextView) info.findViewById(R.id.header);
		assertEquals("Speed Tracker Pro", header.getText().toString());
		// The ad's 22 is set in sp and read back in px; the two are equal here because this run's
		// screen scales sp by 1.
		assertEquals(22f, header.getTextSize(), 0.01);
		assertEquals("Record any number of trips with no ads.",
				((TextView) info.findViewById(R.id.text)).getText().toString());
		for (int id : new int[] { R.id.icon, R.id.main_image, R.id.buy_image })
			assertNotNull(((ImageView) info.findViewById(id)).getDrawable());

		// With two ads the right arrow moves the index from 0 to 1, and the left arrow wraps it
		// back to 0.
		info.findViewById(R.id.right_arrow).performClick();
		assertEquals("Fuel Log", header.getText().toString());
		info.findViewById(R.id.buy_image).performClick();
		assertEquals("https://market.android.com/details?id=com.mivinia.fuellog",
				shadowOf(info).getNextStartedActivity().getDataString());
		info.findViewById(R.id.left_arrow).performClick();
		assertEquals("Speed Tracker Pro", header.getText().toString());
	}

	// Without the ad server: home opens with no alert and Info tells that the network is needed.
	@Test
	public void withoutAdServerInfoShowsNetworkDialog() throws Exception {
		// The proxy port is set before start, so the splash's load fails.
		try (ServerSocket closed = new ServerSocket(0)) {
			System.setProperty("http.proxyPort", String.valueOf(closed.getLocalPort()));
		}
		startAndLoad();
		assertTrue(LoadData.getInstance().getInfos().isEmpty());
		// An empty alert list makes showDialog return without showing a dialog.
		assertNull(ShadowAlertDialog.getLatestDialog());

		shadowOf(home.get()).clickMenuItem(com.mivinia.speedtracker.R.id.menu_info);
		InfoActivity info = AppHost.next(home, InfoActivity.class).get();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(info.getString(R.string.com_mivinia_advertise_network_title), shadowOf(dialog).getTitle().toString());
		// The dialog's only button finishes InfoActivity.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		AppHost.idle();
		assertTrue(info.isFinishing());
	}

	// loadService, started by an intent, loads the QA file and its pictures, then stops.
	@Test
	public void loadServiceLoadsQaFileThenStops() throws Exception {
		startAndLoad();
		Intent intent = new Intent(home.get(), loadService.class);
		// Under Robolectric, startService only records the intent; the test builds and creates the
		// service from that recorded intent itself.
		home.get().startService(intent);
		ServiceController<loadService> service = Robolectric.buildService(loadService.class,
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create();
		// Waits up to about 5 s for the service to call stopSelf.
		for (int i = 0; i < 100 && !shadowOf(service.get()).isStoppedBySelf(); i++)
			Thread.sleep(50);
		assertTrue(shadowOf(service.get()).isStoppedBySelf());
		assertEquals("QA ad", LoadData.getInstance().getInfos().get(0).getTitle());
		assertTrue(cached("qa_portrait.png") && cached("qa_icon.png") && cached("qa_buy.png"));
	}
}
