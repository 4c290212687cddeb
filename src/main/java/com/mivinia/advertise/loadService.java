/*
 * Starts when created, loads info and pictures through the LoadData singleton from a fixed address
 * on a background thread, then stops itself.
 */
package com.mivinia.advertise;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public class loadService extends Service{

	/**
	 * Set true in onCreate and false in onDestroy, so it shows whether the service is alive.
	 */
	public static boolean runService = false;
	private LoadData info = null;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Null means the service can only be started, not bound.
		return null;
	}
	
	@Override
	public void onCreate() {	
		super.onCreate();
				
		runService = true;
		load();
	}
	
	private void load(){
				
		// Runs the network work off the main thread.
		new Thread (new Runnable() {

	    	public void run() 
	    	{
	    		Log.e("Service ", "start load info");
	    		info = LoadData.getInstance();
	    		info.loadDataUrl("http://ad.example/android/qa/15s/info.xml");
	    		Log.e("Service ", "stop  load info");
	    		
	    		Log.e("Service ", "info.showDialog();");
	    		
	    		Log.e("Service ", "info.loadingPic();");
	    		info.loadingPic();
	    		
	    		// Stopping here triggers onDestroy, which clears runService.
	    		stop();
	    	}
	    	
			}).start();		
		
	}

	private void stop(){
				
		this.stopSelf();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();		
		
		runService = false;
		
		Log.e("Service ", "onDestroy");
	}	
}
