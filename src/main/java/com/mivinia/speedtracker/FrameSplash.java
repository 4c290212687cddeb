package com.mivinia.speedtracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.mivinia.advertise.LoadData;

import java.util.Timer;
import java.util.TimerTask;

/**
 * The splash screen opens FrameHome after 3 seconds. Meanwhile, advertising data loads on a
 * background thread.
 */
public class FrameSplash extends Activity implements View.OnClickListener {

	public static boolean show = true;
	// true while the advertising data is being loaded
	public static boolean loading = false;
	private Timer timer = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_splash);
		LinearLayout splash = (LinearLayout) findViewById(R.id.splash);
		splash.setOnClickListener(this);

		load();
	}

	// on starting, also when coming back after onStop
	public void onStart() {
		super.onStart();
		// start timer
		timer = new Timer();
		// The task runs on the Timer's own thread, not the UI thread.
		TimerTask timerTask = new TimerTask() {
			public void run() {
				runProg();
			}
		};
		timer.schedule(timerTask, 3000);
	}

	// link on FrameHome
	private void runProg() {
		timer.cancel();
		Intent i = new Intent();
		i.setClass(this, FrameHome.class);
		startActivity(i);
		finish();
	}

	// on stoppings
	public void onStop() {
		// Cancelling here means FrameHome does not open while the splash is away; onStart starts
		// the 3 s again on return.
		if (timer != null)
			timer.cancel();
		super.onStop();
	}

	public void onClick(View v) {
	}

	private void load() {
		// loading
		LoadData.getInstance().getDeviceInfo(this);
		// This thread is not tied to the activity and keeps running after finish. show becomes
		// false once the URL data is loaded, before the pictures load.
		new Thread(new Runnable() {
			public void run() {
				loading = true;
				LoadData.getInstance().loadDataUrl(
						"http://ads.vendor.example/android/prod/speed_tracker/info.xml");
				show = false;
				LoadData.getInstance().loadingPic();
				loading = false;
			}
		}).start();

	}

}
