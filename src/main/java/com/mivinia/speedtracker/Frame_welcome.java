/*
 * Shows a welcome screen that closes on its OK button. It creates the log and export directories
 * under /sdcard, and when destroyed it stores running=1 in the default shared preferences.
 */
package com.mivinia.speedtracker;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;

public class Frame_welcome extends Activity implements View.OnClickListener{
	
	GoogleAnalyticsTracker tracker;
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
       
		// Must run before setContentView, which updateLayout calls next.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		//LayoutInflater
		updateLayout();
		//createDirectory
		createDirectory();
	}
	       
    private void updateLayout() {
        LayoutInflater layoutInflater = LayoutInflater.from(this);        
        View view = inflateView(layoutInflater);
        setContentView(view);
        //Click ok
        Button button = (Button)findViewById(R.id.button_ok);
        button.setOnClickListener(this);
               
        tracker = GoogleAnalyticsTracker.getInstance();
        tracker.trackPageView("/ActivityWelcome");
        tracker.dispatch();
    }
    
    private View inflateView(LayoutInflater inflater) {        
        // Inflated without a parent, so layout attributes on the root view are not applied.
        return inflater.inflate(R.layout.frame_welcom, null);
    }
	  
	@Override
	public void onClick(View v) {
		finish();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
           
		//save
		SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	    SharedPreferences.Editor save = settings.edit();
	    save.putInt("running", 1);
	    save.commit();
	}
	   
	private void createDirectory(){
		
		File log_directory = new File("/sdcard/SpeedTrackerLog/");
		// mkdirs also creates missing parent folders and returns false when the folder already
		// exists, which is the usual case after the first run.
		log_directory.mkdirs();
		
		File export_directory = new File("/sdcard/SpeedTrackerExport/");
		export_directory.mkdirs();
	}

}
