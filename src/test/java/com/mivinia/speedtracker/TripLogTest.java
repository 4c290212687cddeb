/*
 * Tests the trip log: the list of saved route files, the details screen, deleting a route, a saved
 * route on the map, export to CSV, KML and GPX, and sharing by email, Twitter and Facebook. setUp
 * starts home with the first run already done. saveRoutes writes three routes through the app's
 * own Route, and export adds each exported file to written so that tearDown deletes them all.
 * openLog taps home's log button, and openDetails saves the routes, opens the log and taps one
 * row. Dialogs raised by background threads are awaited by polling in nextDialog.
 */
package com.mivinia.speedtracker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.Location;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.maps.MapView;
import com.mivinia.speedtracker.news.PointPosition;
import com.mivinia.speedtracker.news.RoutInfo;
import com.mivinia.speedtracker.news.Route;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TripLogTest {
	/**
	 * Current time in seconds, taken once when the class loads, so every start below is relative
	 * to the same moment.
	 */
	private static final long NOW = System.currentTimeMillis() / 1000;
	// the newest start, one three days old and one 45 days old
	private static final long[] STARTS = { NOW - 7200, NOW - 3 * 86400, NOW - 45 * 86400 };
	/**
	 * Every file a test writes is collected here so that tearDown can delete it, even after a
	 * failed assert.
	 */
	private final List<File> written = new ArrayList<File>();
	private ActivityController<FrameHome> home;
	/**
	 * Set by openLog; the detail and delete tests go back to it.
	 */
	private ActivityController<FrameTripLog> log;

	@Before
	public void setUp() throws Exception {
		AppHost.newProcess();
		AppHost.notFirstRun();
		home = AppHost.start();
	}

	@After
	public void tearDown() {
		for (File file : written)
			file.delete();
	}

	/** Three routes saved by the app's own Route: 500 m with six points, 2.5 km and 8 km. */
	private void saveRoutes() {
		double[] distances = { 500, 2500, 8000 };
		for (int r = 0; r < 3; r++) {
			Route route = new Route();
			RoutInfo info = route.getRouteInfo();
			info.setTimeStart(STARTS[r]);
			// The move timestamp is 600 s after the start, so each route has 600 s of moving; the
			// list and details show this as 00h10m00s and 10m00s.
			info.setTimeMove(STARTS[r] + 600);
			info.setDistance(distances[r]);
			info.setMaxSpeed(20);
			// Only the first route gets points: six fixes 0.0009 degrees of latitude apart, about
			// 100 m each, and one second apart.
			for (int i = 0; r == 0 && i < 6; i++) {
				Location location = new Location("gps");
				location.setLatitude(52.0 + i * 0.0009);
				location.setLongitude(13.0);
				location.setAccuracy(5);
				location.setSpeed(10);
				route.addPoint(new PointPosition(0, location, STARTS[r] + i));
			}
			route.saveRoute();
			// Records the file name that saveRoute is expected to have used, built from the
			// route's log name and Route.type.
			written.add(new File(Route.path + info.getNameLog() + Route.type));
		}
	}

	private ListView openLog() {
		// On the home screen, button5 opens the trip log.
		home.get().findViewById(R.id.button5).performClick();
		log = AppHost.next(home, FrameTripLog.class);
		return (ListView) log.get().findViewById(R.id.list);
	}

	private ActivityController<FrameTripInfo> openDetails(int position) {
		saveRoutes();
		ListView list = openLog();
		// performItemClick needs a row view, so one is built from the adapter for the same
		// position.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		return AppHost.next(log, FrameTripInfo.class);
	}

	private static String text(android.app.Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Waits for the next dialog that a background thread of the app brings up. */
	private static AlertDialog nextDialog(AlertDialog previous) throws InterruptedException {
		// Tries 100 times, 30 ms apart, about 3 s in all, running the main looper each time so
		// that a post from the background thread can show its dialog. It skips the previous
		// dialog, hidden dialogs and ProgressDialog, which extends AlertDialog.
		for (int i = 0; i < 100; i++) {
			Thread.sleep(30);
			AppHost.idle();
			AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
			if (latest != previous && latest.isShowing() && !(latest instanceof ProgressDialog))
				return latest;
		}
		// Fails the test when no new dialog shows within the polling time.
		throw new AssertionError("no new dialog");
	}

	// The log lists the route files newest first; with none, its empty text shows.
	@Test
	public void tripLogListsRoutesNewestFirst() throws Exception {
		ListView list = openLog();
		// With no route files, the list is empty and the empty-list text is visible.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.VISIBLE, log.get().findViewById(R.id.textView2).getVisibility());
		// Going back and reopening the log after saving makes it read the new files.
		AppHost.back(log, home);

		saveRoutes();
		list = openLog();
		assertEquals(3, list.getAdapter().getCount());
		for (int i = 0; i < 3; i++) {
			Route route = (Route) list.getAdapter().getItem(i);
			// STARTS are in seconds and getStartTime returns milliseconds, hence × 1000; STARTS
			// run newest first, so this also checks the order.
			assertEquals(STARTS[i] * 1000, route.getRouteInfo().getStartTime());
		}
		View first = list.getAdapter().getView(0, null, list);
		assertEquals(((Route) list.getAdapter().getItem(0)).getRouteInfo().getTitle(),
				((TextView) first.findViewById(R.id.item_name)).getText().toString());
		// The first row is the newest route, of 500 m, shown as 0.5km.
		assertEquals("0.5km", ((TextView) first.findViewById(R.id.item_dst)).getText().toString());
		assertEquals("00h10m00s", ((TextView) first.findViewById(R.id.item_time)).getText().toString());
	}

	// Tapping a route shows its figures.
	@Test
	public void tripDetailsShowFigures() throws Exception {
		// Row 1 is the middle route, the one of 2.5 km.
		FrameTripInfo info = openDetails(1).get();
		assertEquals(FrameTripLog.routes.get(1).getRouteInfo().getTitle(), text(info, R.id.title));
		assertEquals("2.5km", text(info, R.id.textView2));
		assertEquals("00h10m00s", text(info, R.id.textView3));
		assertEquals("10m00s", text(info, R.id.textView4));
		assertEquals("00m00s", text(info, R.id.textView5));
		// 2500 m over 600 s of moving is about 4.17 m/s, and × 3.6 gives 15.0 km/h.
		assertEquals("15.0km/h", text(info, R.id.textView6));
		// The maximum speed was set to 20 m/s, and 20 × 3.6 gives 72.0 km/h.
		assertEquals("72.0km/h", text(info, R.id.textView7));
	}

	// Delete, then Yes, removes the file; the log reloads and says so.
	@Test
	public void deleteRemovesRouteFile() throws Exception {
		ActivityController<FrameTripInfo> info = openDetails(0);
		info.get().findViewById(R.id.but_delete).performClick();
		// The button that confirms the delete is the dialog's negative button.
		AppHost.click(AppHost.dialog(info.get().getString(R.string.alert_delete)), DialogInterface.BUTTON_NEGATIVE);
		assertFalse(written.get(0).exists());
		assertTrue(info.get().isFinishing());
		AppHost.back(info, log);
		// Back in the log, two of the three routes remain.
		assertEquals(2, ((ListView) log.get().findViewById(R.id.list)).getAdapter().getCount());
		// The log then shows a dialog with the deleted message.
		AppHost.dialog(log.get().getString(R.string.alert_deleted));
	}

	// Map in the details draws the saved track between start and finish markers.
	@Test
	public void savedRouteMapDrawsTrack() throws Exception {
		ActivityController<FrameTripInfo> info = openDetails(0);
		info.get().findViewById(R.id.button2).performClick();
		FrameMap map = AppHost.next(info, FrameMap.class).get();
		MapView view = (MapView) map.findViewById(R.id.maps);
		// Six points give a start cursor, five line segments and a finish cursor, seven overlays
		// in all.
		assertEquals(7, view.getOverlays().size());
		assertTrue(view.getOverlays().get(0) instanceof FrameMap.Cursor);
		for (int i = 1; i < 6; i++)
			assertTrue(view.getOverlays().get(i) instanceof FrameMap.Line);
		assertTrue(view.getOverlays().get(6) instanceof FrameMap.Cursor);
		// The map is centred on the first point, 52.0 degrees, written in millionths.
		assertEquals(52000000, view.getMapCenter().getLatitudeE6());
		// 500 m over 600 s is about 0.83 m/s, and × 3.6 gives 3.0 km/h.
		assertEquals("3.0km/h", text(map, R.id.textView3));
		assertEquals("10m00s", text(map, R.id.textView4));
		// The map of a saved route has no follow button.
		assertNull(map.findViewById(R.id.btn_zoom_place));
	}

	/**
	 * button1 opens a list of targets (0 for Email, 1 for Document) and then a list of formats,
	 * whose index also picks the file extension. The expected path is added to written.
	 */
	private String export(FrameTripInfo info, int target, int format) throws Exception {
		info.findViewById(R.id.button1).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(target);
		AppHost.idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(format);
		AppHost.idle();
		String name = Route.export + FrameTripLog.routes.get(0).getRouteInfo().getFileName()
				+ new String[] { ".csv", ".kml", ".gpx" }[format];
		written.add(new File(name));
		return name;
	}

	// Each format writes the route's points to the export folder, with a decimal point under
	// a decimal-comma locale; Email attaches the file, Document shows its path.
	@Test
	@Config(qualifiers = "de")
	public void exportWritesChosenFormat() throws Exception {
		// The "de" qualifier runs the test under a locale that writes numbers with a decimal
		// comma.
		FrameTripInfo info = openDetails(0).get();
		String csv = export(info, 0, 0);
		List<String> rows = Files.readAllLines(new File(csv).toPath());
		assertTrue(rows.get(0).startsWith("Time, Elapsed time, Distance (km), Speed (km/h)"));
		// The test expects six lines in all, headed by the column names.
		assertEquals(6, rows.size());
		// Seven comma-separated fields show that the numbers were written with decimal points;
		// decimal commas would split the row into more parts.
		assertEquals(rows.get(5), 7, rows.get(5).split(",").length);
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
		// Email attaches the exported file as a file URI to the Gmail compose intent.
		assertEquals("file://" + csv, mail.getParcelableExtra(Intent.EXTRA_STREAM).toString());

		String kml = export(info, 1, 1);
		assertEquals("File save to " + kml, ShadowToast.getTextOfLatestToast());
		// KML writes longitude before latitude, with six decimals; 52.0045 is the sixth point,
		// 52.0 + 5 × 0.0009.
		assertTrue(new String(Files.readAllBytes(new File(kml).toPath())).contains("13.000000,52.004500,"));

		String gpx = export(info, 1, 2);
		String content = new String(Files.readAllBytes(new File(gpx).toPath()));
		assertTrue(content.startsWith("<?xml") && content.endsWith("</gpx>"));
		// One rtept element per saved point, six in all.
		assertEquals(6, content.split("<rtept ").length - 1);
		assertTrue(content.contains("<rtept lat=\"52.004500\" lon=\"13.000000\"/>"));
	}

	// Share, then Email, starts the Gmail compose intent with the summary; without Gmail,
	// the chooser of the apps that send it.
	@Test
	public void shareByEmail() throws Exception {
		FrameTripInfo info = openDetails(0).get();
		info.findViewById(R.id.button3).performClick();
		// Item 0 of the share list is Email.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent mail = shadowOf(info).getNextStartedActivity();
		assertEquals("com.google.android.gm.ComposeActivityGmail", mail.getComponent().getClassName());
		String body = mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString();
		assertTrue(body.contains(FrameTripLog.routes.get(0).getRouteInfo().getTitle()));
		// The distance appears in the body as 0.5km, the same text the list shows.
		assertTrue(body.contains("Distance: 0.5km"));

		// With checkActivities on, Robolectric rejects intents that no registered activity
		// resolves, so Gmail compose is no longer there. The registered chooser then becomes the
		// only way to send.
		shadowOf(info.getApplication()).checkActivities(true);
		ComponentName chooser = new ComponentName("android", "com.android.internal.app.ChooserActivity");
		shadowOf(info.getPackageManager()).addActivityIfNotPresent(chooser);
		IntentFilter choose = new IntentFilter(Intent.ACTION_CHOOSER);
		choose.addCategory(Intent.CATEGORY_DEFAULT);
		shadowOf(info.getPackageManager()).addIntentFilterForActivity(chooser, choose);
		info.findViewById(R.id.button3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		Intent chosen = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chosen.getAction());
		// The chooser wraps the plain ACTION_SEND intent.
		assertEquals(Intent.ACTION_SEND, ((Intent) chosen.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
	}

	// Share, then Twitter, asks for the account, shows the tweet, posts it and reports it;
	// the keyboard's next action, an empty field and the same text again each get their own
	// answer.
	@Test
	public void shareToTwitter() throws Exception {
		FrameTripInfo info = openDetails(0).get();
		info.findViewById(R.id.button3).performClick();
		// Item 1 of the share list is Twitter, which first asks for the account.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		AlertDialog account = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) account.findViewById(R.id.user)).setText("driver");
		((EditText) account.findViewById(R.id.user)).onEditorAction(EditorInfo.IME_ACTION_NEXT);
		// With no password entered, confirming shows the wrong-user-data message.
		AppHost.click(account, DialogInterface.BUTTON_POSITIVE);
		AppHost.click(AppHost.dialog(info.getString(R.string.twit_wrong_user_data)), DialogInterface.BUTTON_POSITIVE);

		// After that message the account dialog is shown again.
		account = ShadowAlertDialog.getLatestAlertDialog();
		((EditText) account.findViewById(R.id.user)).setText("driver");
		((EditText) account.findViewById(R.id.password)).setText("secret");
		AppHost.click(account, DialogInterface.BUTTON_POSITIVE);
		// The tweet dialog comes up from a background thread, so it is awaited.
		AlertDialog tweet = nextDialog(account);
		String text = ((EditText) tweet.findViewById(R.id.text)).getText().toString();
		// The proposed tweet carries the route's distance.
		assertTrue(text.contains("0.5km"));
		AppHost.click(tweet, DialogInterface.BUTTON_POSITIVE);
		AlertDialog result = nextDialog(tweet);
		assertEquals(info.getString(R.string.post_twitter_compleate), shadowOf(result).getMessage().toString());

		info.findViewById(R.id.button3).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		// The second share goes straight to the tweet, without asking for the account again.
		tweet = nextDialog(result);
		AppHost.click(tweet, DialogInterface.BUTTON_POSITIVE);
		// Posting the same text a second time gives the duplicate-post message.
		assertEquals(info.getString(R.string.duplicate_post_error), shadowOf(nextDialog(tweet)).getMessage().toString());
	}

	// Share, then Facebook, authorizes and publishes the trip summary.
	@Test
	public void shareToFacebook() throws Exception {
		FrameTripInfo info = openDetails(0).get();
		info.findViewById(R.id.button3).performClick();
		// Item 2 of the share list is Facebook, whose work runs once the looper goes idle.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
		AppHost.idle();
		String published = null;
		// Keeps the last log line under the Facebook tag that records a stream.publish dialog.
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Facebook"))
			if (item.msg.startsWith("dialog stream.publish "))
				published = item.msg;
		RoutInfo route = FrameTripLog.routes.get(0).getRouteInfo();
		// The published description has to start with the trip's title and its distance.
		assertTrue(published, published != null
				&& published.contains("\"description\":\"Trip " + route.getTitle() + ": distance 0.5km"));
	}
}
