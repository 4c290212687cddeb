package com.mivinia.speedtracker;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class FrameHUD extends Activity{
	
	/**
	 * Static so that setSpeed works without an instance. setSpeed does nothing until onCreate sets
	 * the view, and again once onDestroy clears it.
	 */
	private static TextView sp = null;
    private ReadMes receiver;
    GoogleAnalyticsTracker tracker;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_hud);

        // Keeps the screen on while the speed readout is showing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
     
        Typeface obrfont=Typeface.createFromAsset(getAssets(), "SpeedTrackerFontTwo.ttf");
        
        sp = (TextView)findViewById(R.id.textView1);        
        sp.setTypeface(obrfont);        
        
        // Shows zero until the first update arrives.
        setSpeed(0.0d);
        
        // Регистрируем Receiver, выполнив его вручную.
        IntentFilter filter = new IntentFilter("SERVICE_MES");
        receiver = new ReadMes();
        registerReceiver(receiver, filter);        
        
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.trackPageView("/ActivityHUD");
	    tracker.dispatch();
       
    }
    
    public static void setSpeed(double value){
    	if (sp != null ){
    		// For example, a value of 10.0 with K_Speed 2 shows "20.0" followed by K_Speed_Str.
    		// The decimal separator follows the default locale.
    		double speed = value * FrameHome.K_Speed;
    		sp.setText(String.format("%.1f", speed) + FrameHome.K_Speed_Str);
    	}
    }
    
    @Override
    public void onDestroy() {    	
    	// Paired with registerReceiver in onCreate. It must run once per registration.
    	unregisterReceiver(receiver);
    	// Updates stop here, and the view of this closed screen is let go.
    	sp = null;
		super.onDestroy();
	}
    
    public class ReadMes extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {                
        	intent.getIntExtra("UPDATE", 0);
        }
    }

    
}
