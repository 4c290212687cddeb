/*
 * Main screen of a GPS speedometer. It starts and binds GPSService, shows speed on a rotating
 * needle image and on the digital ElSpeed and Distance views, and opens the map, HUD, trip and
 * trip-log screens. The chosen unit, stored under SETTINGS, sets the static factors K_Speed and
 * K_Distance that every shown value is multiplied by. While the service is started, onResume
 * registers ReadMes for SERVICE_MES broadcasts and runs task every 200 ms on arrowAnim to ease the
 * needle toward the service speed. onPause unregisters the receiver, and onDestroy stops the
 * service and ends the process.
 */
package com.mivinia.speedtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mivinia.advertise.InfoActivity;
import com.mivinia.advertise.LoadData;
import com.mivinia.speedtracker.components.Distance;
import com.mivinia.speedtracker.components.ElSpeed;
import com.mivinia.speedtracker.components.GPSStatus;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class FrameHome extends Activity implements View.OnClickListener {
	
	/**
	 * True only while ReadMes is registered, so onPause unregisters only a receiver that onResume
	 * actually registered.
	 */
	private boolean trReceiver = false;	
	/**
	 * Current unit: "mph", or anything else treated as km/h. getSettings sets it, and setSpeed,
	 * the menu and editSettings read it.
	 */
	public static String Settings_Value = "";
	private SharedPreferences settings;
	private Button btnMap, btnTrip, btnHUD, btnTripLog;
	/**
	 * Static, so it outlives this activity instance. onServiceConnected sets it and
	 * onServiceDisconnected clears it, and every use here checks it for null.
	 */
	protected static GPSService gps_service;
	/**
	 * Multipliers from raw service units to the shown unit. The 3.6 and 0.001 factors imply speed
	 * arrives in metres per second and distance in metres.
	 */
	public static double K_Speed = 0, K_Distance = 0;
	public static String K_Speed_Str = "", K_Distance_Str = "";
	private RelativeLayout fon;
	public static AdView adView = null;
	private ImageView arrow = null;
	private Bitmap bmp = null;
	private ElSpeed es;
	private Distance ds;
	private LinearLayout layout = null;
	private GPSStatus gpsStatus;
	GoogleAnalyticsTracker tracker;
	IntentFilter filter;
	ReadMes receiver;
	/**
	 * Set at the end of onCreate so that handler shows the dialog on this activity.
	 */
	public static Activity act = null;

	/**
	 * Only message 3, sent by show(), is acted on; other messages just reach the superclass.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 3) {
				LoadData.getInstance().showDialog(act);
			}
		}
	};	
		
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_home);
		
        tracker = GoogleAnalyticsTracker.getInstance();
		tracker.start("UA-00000000-0", this);
		
		// Keeps the display on while the speedometer screen is in front.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
        settings = PreferenceManager.getDefaultSharedPreferences(this);		
		fon=(RelativeLayout)findViewById(R.id.home_fon);
		RelativeLayout gpsButtonLayout=(RelativeLayout)findViewById(R.id.ButtonGPS);

		gpsStatus = new GPSStatus(this);
		gpsButtonLayout.addView(gpsStatus);
		
		arrow = (ImageView) findViewById(R.id.arrow);
		bmp = BitmapFactory.decodeResource(getResources(), R.drawable.arrow);
		
		LinearLayout DigitalSpeed = (LinearLayout) findViewById(R.id.elspeed);
		es = new ElSpeed(this);
		DigitalSpeed.addView(es);
		LinearLayout Distance = (LinearLayout) findViewById(R.id.distance);		
		ds = new Distance(this);
		Distance.addView(ds);
		
		btnMap = (Button) findViewById(R.id.button2);
		btnTrip = (Button) findViewById(R.id.button3);
		btnHUD = (Button) findViewById(R.id.button4);
		btnTripLog = (Button) findViewById(R.id.button5);

		btnMap.setOnClickListener(this);
		btnTrip.setOnClickListener(this);
		btnHUD.setOnClickListener(this);
		btnTripLog.setOnClickListener(this);

		// Service broadcasts with this action reach ReadMes, but only while onResume has it
		// registered.
		filter = new IntentFilter("SERVICE_MES");
		receiver = new ReadMes();
		
		adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
		layout = (LinearLayout) findViewById(R.id.topBar);
		
		// Starting the service as well as binding keeps it running until stopService, rather than
		// only while this activity is bound.
		startService(new Intent(FrameHome.this, GPSService.class));
		getRunWlc();// Welcome WIndow RUN?
		getSetingsGPSEnabled();
		bindService(new Intent(this, GPSService.class), mConnection, Context.BIND_AUTO_CREATE);
		// gps_service is static, so it is non-null here only if an earlier binding left it set;
		// bindService delivers the service later through onServiceConnected.
		if (gps_service != null ){
			System.out.println ("(gps_service != null)");
			gps_service.runService(true); // run service
		} else {
			System.out.println ("(gps_service = null)");
		}		
		
		// Check for Update in build
		String	VersionSaved=	settings.getString("AppVersionName", "null");
		String currentVersionName = getVersion();
		// The string "null" marks a first run with nothing stored. In both branches the stored
		// name ends up equal to the current one; a change is only logged.
		if (VersionSaved.equals("null")) {
			SharedPreferences.Editor save = settings.edit();
			save.putString("AppVersionName", currentVersionName );
			save.commit();
		}
		
		else {
			if (!VersionSaved.equals(currentVersionName)) {
				Log.v("UpdateVersion", "Vertion "+ VersionSaved +"Cur Version "+currentVersionName);
				SharedPreferences.Editor save = settings.edit();
				save.putString("AppVersionName", currentVersionName);
				save.commit();
			}
		}
		
		act = this;
		show();
	}	
	
	/**
	 * A plain thread polls FrameSplash.show every 300 ms. Once the flag is false, it sends message
	 * 3, so the dialog is raised through handler rather than from the background thread.
	 */
	public void show() {
		new Thread(new Runnable() {
			public void run() {
				while (FrameSplash.show) {
			 		try {
						Thread.sleep(300);
					} catch (Exception ex) {
						ex.getStackTrace();
					}
				}
				handler.sendEmptyMessage(3);
			}
		}).start();
	}

	/**
	 * Returns the package version name. If the lookup fails it returns the string "null", the same
	 * marker the update check uses for nothing stored.
	 */
	private String getVersion() {
	String version = "null";
	try {
		PackageInfo pinfo = getPackageManager().getPackageInfo(getPackageName(),0);
		Log.e("Version APP ","Version "+pinfo.versionName);		
		version =	pinfo.versionName;		
	} catch (PackageManager.NameNotFoundException e) {
	}
		return version;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu, menu);
		String menu_title;
		MenuItem settings = menu.findItem(R.id.menu_settings);
		// The title depends on the current unit; setSettings applies the same choice after each
		// switch so the item stays in step.
		if (Settings_Value.equals("mph")) {
			menu_title = getResources().getString(R.string.menu_but_setting2);
		} else {
			menu_title = getResources().getString(R.string.menu_but_setting1);
		}
		settings.setTitle(menu_title);// set Name of menu from Settings
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// Stays false for items not handled here, leaving them to the framework.
		boolean rez = false;
		Intent intent = new Intent();

		switch (item.getItemId()) {
		case R.id.menu_settings:
			// Toggles the unit. Any stored value other than mph counts as km/h, so the toggle from
			// it goes to mph.
			if (Settings_Value.equals("mph")) {
				setSettings("kmh", item);
			} else {
				setSettings("mph", item);
			}
			rez = true;
			break;

		case R.id.menu_help:
			intent.setClass(this, FrameHelp.class);
			startActivity(intent);
			rez = true;
			break;

		case R.id.menu_info:
			intent.setClass(this, InfoActivity.class);
			startActivity(intent);
			rez = true;
			break;
			
		}

		return rez;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The banner is added on each resume and removed again in onPause.
		if (layout!=null){
			layout.addView(adView);
			AdRequest adRequest = new AdRequest();
			adRequest.setTesting(true);
			adView.loadAd(adRequest);
		}
		tracker.trackPageView("/ActivityHome");
		tracker.dispatch();	
		
		getSettings();
		// The receiver and the needle task run only once a trip has been started in the service;
		// otherwise the displays are zeroed below.
		if (gps_service !=null && gps_service.started()) {
			registerReceiver(receiver, filter);
			btnTrip.setText(getResources().getText(R.string.but_trip_name2));
			trReceiver = true;
		} else {
			btnTrip.setText(getResources().getText(R.string.but_trip_name));
			trReceiver = false;
		}	
		
		if (gpsStatus!=null && !gpsStatus.getRunning())
			gpsStatus.start();
		
		if (trReceiver) {
			// Removing first keeps at most one pending task, because task reposts itself every 200
			// ms.
			arrowAnim.removeCallbacks(task);
			arrowAnim.postDelayed(task, 100);
		} else {
			arrowAnim.removeCallbacks(task);
			setDistance(0);
			// Resets both the target and the eased speed, so a later task run starts from rest.
			setSpeed(0);speed = 0;cur_speed = 0;
		}
		
	}

	@Override
	public void onPause() {

		if (layout!=null)layout.removeView(adView);
				
		if (gpsStatus!=null && gpsStatus.getRunning())
			gpsStatus.stop();
		// trReceiver stops this from unregistering a receiver that was never registered, which
		// would throw.
		if (gps_service !=null && gps_service.started() && trReceiver) {
			unregisterReceiver(receiver);
		}	
				
		// While the service is recording, the needle task keeps running in the background; it is
		// removed only when not recording.
		if (gps_service !=null && !gps_service.recording()){
			arrowAnim.removeCallbacks(task);
		}
				
		super.onPause();
	}

	@Override
	public void onDestroy() {
		
		if (gpsStatus!=null){
			gpsStatus.stop();
		}
		
		// Tells the service to stop, drops the binding and stops the started service, ending all
		// three holds on it before the process is killed.
		if (gps_service != null) {
			gps_service.runService(false);
		}
		unbindService(mConnection);
		
		stopService(new Intent(FrameHome.this, GPSService.class));
		
		if (arrowAnim!=null){
			arrowAnim.removeCallbacks(task);
			arrowAnim.removeCallbacks(editSettings);
		}
		
		tracker.trackEvent("Clicks", "Close App", "clicked", 12);// Close App
		tracker.stop();
		
		super.onDestroy();
		// Ends the whole app process after cleanup, so static fields such as gps_service do not
		// carry over to the next launch.
		android.os.Process.killProcess(android.os.Process.myPid()); 
	}

	/**
	 * Forwards the raw speed unchanged to the HUD and map screens, then converts it for the dial.
	 * In km/h, 10 m/s becomes 36 and the angle is -19 + 16*36/18 + 36/60 = 13.6 degrees. In mph,
	 * 10 m/s is about 22.37 and the angle is about -30 + 30*22.37/20 = 3.55.
	 */
	public void setSpeed(double v) {
		FrameHUD.setSpeed(v); FrameMap.setSpeed(v);
		v = v * K_Speed;
		es.setSpeed(v);
		
		double needleAngle = 0;
		
		if (Settings_Value.equals("mph")) {
			needleAngle = -30 + (30 * v / 20);
		} else {
			needleAngle = -19 + (16 * v / 18) + v/60;
		}
		
		moveArrow(needleAngle);
	}
	
	/**
	 * Stores the requested angle for editSettings, then rotates a copy of the arrow. The shown
	 * angle is capped at 218 degrees; the stored one is not.
	 */
	private void moveArrow(double needleAngle) {
		angle = needleAngle;
		int width = bmp.getWidth();
		int height = bmp.getHeight();
		double shownAngle = needleAngle;
		if (needleAngle > 218)
			shownAngle = 218; // Arrow vs Clock
		Matrix matrix = new Matrix();
		matrix.postRotate((float) shownAngle);

		// Each call rotates the unrotated original bmp, so rotations never add up.
		Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, width, height, matrix,
				true);
		BitmapDrawable drawable = new BitmapDrawable(rotatedBMP);
		arrow.setImageDrawable(drawable);
	}
	
	private void setDistance(double v) {
		long dist = 0;
		// The value handed on is in tenths of the unit. For example, 12345 m in km/h mode gives
		// round(12345 * 10 * 0.001) = 123.
		dist = Math.round(v * 10 * K_Distance);		
		ds.setDistance(dist);
	}

	/**
	 * A missing or zero "running" preference opens the welcome screen on top of this one.
	 */
	private void getRunWlc() {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(this);
		int running = prefs.getInt("running", 0);
		if (running == 0) {
			Intent intent = new Intent();
			intent.setClass(this, Frame_welcome.class);
			startActivity(intent);
		}
	}

	// TODO: NOT USED EVER
	private void showDialogSaved() {

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.alert_save))
				.setCancelable(false)
				.setPositiveButton(getResources().getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * A nonzero UPDATE extra refreshes the distance from the service route total. A missing extra
	 * reads as 0 and is ignored.
	 */
	public class ReadMes extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			int update = intent.getIntExtra("UPDATE", 0);
			if (update!=0){
				setDistance(GPSService.route.getRouteInfo().getTotalDistance());
			}			
		}
	}

	/**
	 * Eased speed shown on the dial, in raw service units; task moves it toward speed a little on
	 * each tick.
	 */
	public static double cur_speed = 0;

	// Moves the displayed speed smoothly towards the measured speed
	private Runnable task = new Runnable() {
		// Runs every 200 ms on arrowAnim. The target comes from the service only while recording
		// and is 0 otherwise. idleTime is reset on each recording tick and otherwise grows by 0.1
		// per tick.
		public void run() {

			if (gps_service!=null){
				if (gps_service.recording()) {
					if (speed != gps_service.getSpeed()) {
						speed = gps_service.getSpeed();
					} 
					idleTime = 0;
				} else {
					speed = 0;
				}
				
			} else {
				speed = 0;
			}
			
			// Once idleTime passes 4, the target is forced to 0.
			if (idleTime > 4) {
				speed = 0;
			}
			idleTime += 0.1;

			// The step grows with the gap, and each tick moves 0.2 times the step. For example,
			// target 50 with shown 0 gives a gap of 50 and a step of +10, so the dial moves 2 per
			// tick. A gap of 100 or more, or exactly 0, keeps the previous step.
			double v = speed - cur_speed;

			if (v > 0) {
				if (v < 20)
					speedStep = +2;
				else if (v < 60)
					speedStep = +10;
				else if (v < 100)
					speedStep = +20;
			} else if (v < 0) {
				if (v > -20)
					speedStep = -2;
				else if (v > -60)
					speedStep = -10;
				else if (v > -100)
					speedStep = -20;
			}
			cur_speed = cur_speed + speedStep * 0.2;

			// Clamps at zero from below, then stops at the target instead of overshooting it in
			// the step's direction.
			if (cur_speed <= 0)
				cur_speed = 0;

			if (speedStep > 0) {
				if (cur_speed > speed)
					cur_speed = speed;
			} else {
				if (cur_speed < speed)
					cur_speed = speed; 
			}
			setSpeed(cur_speed);

			arrowAnim.postDelayed(task, 200);
		}
	};

	
	/**
	 * Counts the ticks of one editSettings swing and is reset to 0 when the swing ends.
	 */
	private int editStep = 0;
	// Swings the needle to the rest position of the selected unit scale
	private Runnable editSettings = new Runnable() {
		// Moves the stored angle 1.8 degrees per 120 ms tick toward the rest angle, -30 for mph or
		// -19 for km/h, snapping once past it. Seven ticks run (editStep 0 to 6), so the needle
		// moves at most 12.6 degrees.
		public void run() {			
			if (editStep<=6){
				if (Settings_Value.equals("mph")) {
					if (angle>-30){
						angle -=1.8;
					} else {
						angle = -30;
					}
					moveArrow(angle);
				} else {
					if (angle<-19){
						angle +=1.8;
					} else {
						angle = -19;
					}
					moveArrow(angle);
				}				
				editStep++;
				arrowAnim.postDelayed(editSettings, 120);
			} else {
				editStep = 0;
				arrowAnim.removeCallbacks(editSettings);
			}
		}
	};
	
	/**
	 * Last angle passed to moveArrow; editSettings starts from it.
	 */
	private double angle = 0;	
	private Handler arrowAnim = new Handler();
	private ServiceConnection mConnection = new ServiceConnection() {// bind
		public void onServiceConnected(ComponentName className,
				IBinder binder) {
			// The binder is cast to GPSService.ServiceBinder, so the bound service must return
			// that type.
			gps_service = ((GPSService.ServiceBinder) binder).getService();
			System.out.println("Bind service");
		}

		public void onServiceDisconnected(ComponentName className) {
			gps_service = null;
		}
	};

	private double speed = 0;
	private double speedStep = 0;
	private double idleTime = 0;

	/**
	 * Only the four screen buttons use this listener, and each branch sets the target screen
	 * before startActivity.
	 */
	public void onClick(View v) {
		Button button = (Button) v;
		Intent otkr = new Intent();

		if (btnMap.equals(button)) {
			tracker.trackEvent("Clicks", "Button Map", "clicked", 1);
			tracker.dispatch();
		    otkr.setClass(this, FrameMap.class);
		} else if (btnHUD.equals(button)) {
			tracker.trackEvent("Clicks", "Button HUD", "clicked", 2);
			tracker.dispatch();
			otkr.setClass(this, FrameHUD.class);
		} else if (btnTrip.equals(button)) {
			tracker.trackEvent("Clicks", "Button Start-Trip", "clicked", 3);
			tracker.dispatch();			
			// Marks the trip as started in the service, so onResume on returning here registers
			// the receiver and starts the needle task.
			if (gps_service != null)
				gps_service.setStarted(true);			
			otkr.setClass(this, FrameTripInfo.class);
		} else if (btnTripLog.equals(button)) {
			tracker.trackEvent("Clicks", "Button Trip_Log", "clicked", 4);
			tracker.dispatch();
		    otkr.setClass(this, FrameTripLog.class);
		}

		startActivity(otkr);
	}

	private void getSettings() { // get settings

		// Defaults to kmh when nothing is stored.
		Settings_Value = settings.getString("SETTINGS", "kmh");

		if (Settings_Value.equals("mph")) {
			fon.setBackgroundResource(R.drawable.fon_main_mph);
			// 3.6 turns metres per second into km/h, and dividing by 1.609344 gives mph, about
			// 2.237 overall. 1/1609.344 turns metres into miles.
			K_Speed = (3.6 / 1.609344);
			K_Distance = (1 / 1609.344);
			K_Speed_Str = "mph";
			K_Distance_Str = "mi";
		} else {
			fon.setBackgroundResource(R.drawable.fon_main_kmh);
			K_Speed = 3.6;
			K_Distance = 0.001;
			K_Speed_Str = "km/h";
			K_Distance_Str = "km";
		}
		
		// When no trip is recording, the needle swings to the rest mark of the new scale.
		if (gps_service==null || !gps_service.recording())arrowAnim.postDelayed(editSettings, 100);
	}

	/**
	 * Stores the unit, applies it at once through getSettings and retitles the menu item.
	 */
	private void setSettings(String str, MenuItem item) { // set settings
		SharedPreferences.Editor save = settings.edit();
		save.putString("SETTINGS", str);
		save.commit();
		getSettings();
		String menu_title;
		if (str.equals("mph")) {
			menu_title = getResources().getString(R.string.menu_but_setting2);
		} else {
			menu_title = getResources().getString(R.string.menu_but_setting1);
		}
		item.setTitle(menu_title);
	}

	/**
	 * If the GPS provider is off, shows a non-cancelable dialog whose positive button opens the
	 * system location settings. Returns false in that case and true otherwise.
	 */
	private boolean getSetingsGPSEnabled() { // get settings
		boolean rez = true;

		LocationManager locationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);
		boolean statusOfGPS = locationManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!statusOfGPS) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(
					getResources().getString(R.string.alert_gps_set)).setCancelable(false)
					.setPositiveButton(
							getResources().getString(R.string.alert_gps_set_but),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										final int id) {										
									// open the location settings to
									// enable GPS
									Intent myIntent = new Intent(
											Settings.ACTION_LOCATION_SOURCE_SETTINGS);
									startActivityForResult(myIntent, 1);

								}
							}).setNegativeButton(getResources().getString(R.string.cancel),
							new DialogInterface.OnClickListener() {
								public void onClick(final DialogInterface dialog,
										final int id) {									
								}
							});
			final AlertDialog alert = builder.create();
			alert.show();
			rez = false;
		}
		return rez;
	}
	
	/**
	 * Asks for confirmation before leaving; Yes calls finish, which leads to onDestroy ending the
	 * process. Always returns true.
	 */
	private boolean getClose() { // get info alert

		boolean rez = true;
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(
				"   " + getResources().getString(R.string.alert_closeApp) + "   ")
				.setCancelable(false)
				.setPositiveButton(
						getResources().getString(R.string.yes),// yes
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									final int id) {								
								finish();								
							}
						})
				.setNegativeButton(getResources().getString(R.string.no),
						new DialogInterface.OnClickListener() {// No
							public void onClick(
									final DialogInterface dialog,
									final int id) {
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
		return rez;
	}

	
	/**
	 * Back no longer closes the screen directly; it shows the close confirmation from getClose.
	 */
	@Override
	public void onBackPressed() {
		getClose();
	}	

}
