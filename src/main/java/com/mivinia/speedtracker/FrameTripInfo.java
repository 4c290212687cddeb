/*
 * Shows the figures of one trip, either the live trip being recorded or a saved route picked in
 * the trip log, and offers the actions for it. A negative static Route_ID selects live mode. In
 * live mode the screen reads GPSService.route and refreshes on each update broadcast while it is
 * in front. Its button bar pauses, resumes or resets recording through the service held by
 * FrameHome. A non-negative Route_ID is an index into FrameTripLog.routes: that route is shown on
 * resume and can be deleted, exported through a chain of list dialogs, shared or mailed. Distances
 * and speeds are multiplied by FrameHome's unit factors before formatting.
 */
package com.mivinia.speedtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mivinia.speedtracker.components.GPSStatus;
import com.mivinia.speedtracker.components.Share;
import com.mivinia.speedtracker.components.button_bar;
import com.mivinia.speedtracker.distance.ItemListAdapter;
import com.mivinia.speedtracker.news.RoutInfo;
import com.mivinia.speedtracker.news.Route;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class FrameTripInfo extends Activity implements View.OnClickListener{
	public static final String TYPE = "TYPE_FRAME";
	public static final String ROUTE = "ID_ROUTE";
	/**
	 * Result of the last delete, for FrameTripLog to read on resume: the deleted index on success,
	 * -2 on failure, and -1 once the log has handled it.
	 */
	public static int ROUTE_ID_DEL = -1;
	/**
	 * Static, so it outlives each screen: when the intent has no extras the previous value stays,
	 * and FrameTripLog.onDestroy sets it back to -1.
	 */
	public static int Route_ID = -1;
	
	protected LayoutInflater mInflater;
	private TextView dis;
	private TextView time;
	private TextView trt;
	private TextView stt;
	private TextView as;
	private TextView ms;
	private TextView title;
	private Route route;
	private LinearLayout nav_bar;
	private LinearLayout title_bar;
	private LinearLayout layout = null;
	private button_bar bb = null;
	private Button btn_del;
	private GPSService gps_service;
	private GPSStatus gpsStatus;
	private ReadMes receiver;
	
	/**
	 * Row picked in the export target dialog (id 0), kept until a row is picked in the format
	 * dialog (id 2) and then passed to exportFile.
	 */
	private int export_id = -1;
	GoogleAnalyticsTracker tracker;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);		
		//Get id Route info
		Bundle extras = getIntent().getExtras();
		if(extras!=null){
			// getInt returns 0 when the key is absent, so extras without ROUTE open the first
			// saved route.
			Route_ID = extras.getInt(ROUTE);
		}
		
		// Live trip: this layout has the top bar that hosts the shared banner, which is created
		// once and kept in FrameHome.
		if(Route_ID < 0){
			setContentView(R.layout.frame_tripinfo2);
			if(FrameHome.adView==null){
    			FrameHome.adView = new AdView(this, AdSize.BANNER, "YOUR_ADMOB_PUBLISHER_ID");
    			FrameHome.adView.loadAd(new AdRequest());
    	    }
			layout = (LinearLayout) findViewById(R.id.topBar);
			tracker = GoogleAnalyticsTracker.getInstance();
	        tracker.trackPageView("/ActivityCurrTrip");
	        tracker.dispatch();
		}else{
			setContentView(R.layout.frame_tripinfo);		
			tracker = GoogleAnalyticsTracker.getInstance();
	        tracker.trackPageView("/ActivityTripInfo");
	        tracker.dispatch();
		}
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		Typeface myfont = Typeface.createFromAsset(getAssets(), "SpeedTrackerFont.ttf");
		
		title_bar = (LinearLayout) findViewById(R.id.title_bar);
		title = (TextView) findViewById(R.id.title);
		
		btn_del = (Button) findViewById(R.id.but_delete);
		
		dis = (TextView) findViewById(R.id.textView2);
		dis.setTypeface(myfont);
		dis.setTextSize(60);
		
		time = (TextView) findViewById(R.id.textView3);
		time.setTypeface(myfont);
		time.setTextSize(60);
		
		trt = (TextView) findViewById(R.id.textView4);
		trt.setTypeface(myfont);
		trt.setTextSize(45);
		
		stt = (TextView) findViewById(R.id.textView5);
		stt.setTypeface(myfont);
		stt.setTextSize(45);
		
		as = (TextView) findViewById(R.id.textView6);	
		as.setTypeface(myfont);
		as.setTextSize(45);
		
		ms = (TextView) findViewById(R.id.textView7);
		ms.setTypeface(myfont);
		ms.setTextSize(45);
		
		// With no extras the live bar (type 0) is built; otherwise TYPE picks the bar, and a type
		// other than 0 or 1 adds none.
		nav_bar = (LinearLayout) findViewById(R.id.linearLayout2);
		if(extras==null){
			navigationBar(0);
		}else{
			int type = extras.getInt(TYPE);
			navigationBar(type);
		}
	}
	@Override
	public void onResume() { 
		if(Route_ID < 0){
			// Registered here and unregistered in onPause, so update broadcasts reach the screen
			// only while it is in front.
			IntentFilter filter = new IntentFilter("SERVICE_MES");
			receiver = new ReadMes();
			registerReceiver(receiver, filter);
			gps_service = FrameHome.gps_service;
			
			// Shows the shared banner while this screen is in front; onPause detaches it so another
			// layout can add it, as addView throws if the view still has a parent.
			if(layout!=null) layout.addView(FrameHome.adView);
			// A service that is not recording when the screen returns gets setResume called on the
			// bar, so the bar matches a paused service.
			if(gps_service!=null && !gps_service.recording()) bb.setResume();
			updateInfo();
		}else{
			// A saved route is read again from the shared list on every resume.
			setDateTrip(Route_ID);
		}
		super.onResume();
	}
	
	@Override
	public void onPause() { 
		// receiver is set only in live mode, so a saved-route screen skips the unregister.
		if(receiver!=null) unregisterReceiver(receiver);
		if(layout!=null) layout.removeView(FrameHome.adView);
		super.onPause();
	}
	   
	@Override
	public void onDestroy() {
		if(gpsStatus!=null){
			// The status widget exists only when the live bar was built.
			if(gpsStatus.getRunning()) gpsStatus.stop();
		}
		super.onDestroy();
	}
	   
	/**
	 * Multiplies by the unit factor and keeps one decimal; String.format uses the default locale,
	 * so the decimal mark may be a comma.
	 */
	private void setDistance(double dis_){
		double dd = (FrameHome.K_Distance*dis_);
		String stringValue = String.format("%.1f", dd);
		dis.setText(stringValue+FrameHome.K_Distance_Str);
	}
	private void setTotalTime(double time_){
		time.setText(getStringTime(time_,1));
	}
	private void setTripTime(double time_){
		trt.setText(getStringTime(time_,2));
	}
	private void setStopTime(double time_){
		stt.setText(getStringTime(time_,2));
	}
	/**
	 * Values of 100 and above drop the decimal: 123.45 shows as 123, while 42.37 shows as 42.4.
	 */
	private void setAvgSpeed(double speed_){
		double dd = (FrameHome.K_Speed*speed_);
		if(dd>=100){
			String stringValue = String.format("%.0f", dd);
			as.setText(stringValue+FrameHome.K_Speed_Str);
		}else{
			String stringValue = String.format("%.1f", dd);
			as.setText(stringValue+FrameHome.K_Speed_Str);
		}
	}
	/**
	 * Same rounding rule as setAvgSpeed, applied to the maximum speed field.
	 */
	private void setMaxSpeed(double speed_){
		double dd = (FrameHome.K_Speed*speed_);
		if(dd>=100){
			String stringValue = String.format("%.0f", dd);
			ms.setText(stringValue+FrameHome.K_Speed_Str);
		}else{
			String stringValue = String.format("%.1f", dd);
			ms.setText(stringValue+FrameHome.K_Speed_Str);
		}
	}
	
	/**
	 * id_ is a position in FrameTripLog.routes, which is sorted newest first, so it must come from
	 * the same list the log displayed.
	 */
	private void setDateTrip(int id_) {
		route = FrameTripLog.routes.get(id_);
		RoutInfo routeInfo = route.getRouteInfo();
		
		title.setText(routeInfo.getTitle());
		
		float dis_ = (float) (routeInfo.getTotalDistance() * FrameHome.K_Distance);
		dis.setText(String.format("%.1f",dis_) + FrameHome.K_Distance_Str);
		
		double speed_ = (routeInfo.getAvgSpeed() * FrameHome.K_Speed);
		as.setText(setSpeedValue(speed_));
		
		double speed_max = (routeInfo.getMaxSpeed() * FrameHome.K_Speed);		
		ms.setText(setSpeedValue(speed_max));
		
		time.setText(getStringTime(routeInfo.getTotalTime(),1));
		trt.setText(getStringTime(routeInfo.getMoveTime(),2));
		stt.setText(getStringTime(routeInfo.getStopTime(),2));
	}
	
	/**
	 * Used for saved routes; it takes a speed already multiplied by the unit factor, unlike
	 * setAvgSpeed and setMaxSpeed, which do the multiplying themselves.
	 */
	private String setSpeedValue(Double avg) {
		if(avg>=100){
			return (String.format("%.0f", avg)+FrameHome.K_Speed_Str);
		}else{
			return (String.format("%.1f", avg)+FrameHome.K_Speed_Str);
		}
	}
	
	/**
	 * Type 0 is the live trip: the delete button leaves the title bar and a started GPS status
	 * widget takes its place. Type 1 is a saved route: delete is wired to this listener. Both
	 * types add a button_bar built with the type and with this class as click listener.
	 */
	private void navigationBar(int type){
		if(type==0){
			title.setText(getResources().getString(R.string.title_trip));
			title_bar.removeView(btn_del);
			
			gpsStatus = new GPSStatus(this);
			gpsStatus.editFon();
			title_bar.addView(gpsStatus);
			gpsStatus.start();
			
			bb = new button_bar(this, 0, this);
			nav_bar.addView(bb);
		}else if(type==1){
			btn_del.setOnClickListener(this);
			bb = new button_bar(this, 1, this);
			nav_bar.addView(bb);
		}
	}

	@Override
	public void onClick(View v) {
		// Every view routed here is cast to Button. Apart from delete, the action is chosen by
		// matching the button label against string resources, so the label change made in getEvent
		// decides what the next click does.
		Button b = (Button) v;
		String event = ""+b.getText();	
				
		if(v.equals(btn_del)){
			this.showDialogDelete();
		}else if(event.equals(getResources().getString(R.string.btn_rst))){
			tracker.trackEvent("Clicks", "Button Reset", "clicked", 9);
	        tracker.dispatch();
			this.showDialogReset();
		}else if(event.equals(getResources().getString(R.string.btn_pau))){
			tracker.trackEvent("Clicks", "Button Pause", "clicked", 10);
	        tracker.dispatch();
			// Flips the label to Resume before recording stops, so the next click on the same
			// button takes the resume branch.
			getEvent(b);
			gps_service.setRecording(false);
		}else if(event.equals(getResources().getString(R.string.btn_rsm))){
			tracker.trackEvent("Clicks", "Button Resume", "clicked", 11);
	        tracker.dispatch();
			getEvent(b);
			gps_service.setRecording(true);
		}else if(event.equals(getResources().getString(R.string.btn_exp))){
			// Dialog ids: 0 is the export target list, 1 the share list and 2 the format list, all
			// built in onCreateDialog.
			this.showDialog(0);
		}else if(event.equals(getResources().getString(R.string.btn_map))){
			Intent nextFrame = new Intent();
			nextFrame.setClass(this, FrameMap.class);
			startActivity(nextFrame);
		}else if(event.equals(getResources().getString(R.string.btn_shr))){
			this.showDialog(1);
		}
	}
	
	/**
	 * Splits seconds into days, hours, minutes and seconds with modulo. Type 1 shows days only
	 * when there are some, and then drops seconds: 90061 gives 01d01h01m and 59 gives 00h00m59s.
	 * Type 2 folds days into hours and shows seconds only below one hour: 90061 gives 25h01m and
	 * 59 gives 00m59s. Any other type returns an empty string.
	 */
	private String getStringTime(double time_, int type){
		String stringValue = "";	
		
		double rTime = time_;
		
		int tDy = (int) ((rTime) / (60*60*24));
		int tHr = (int) ((rTime%(60*60*24)) / (60*60));
		int tMn = (int) ((rTime%(60*60)) / 60);
		int tSc = (int) ((rTime%(60)));
		
		if(type==1){
			if(tDy>0){
				stringValue+= String.format("%02d", tDy)+"d";
			}
			stringValue+= String.format("%02d", tHr)+"h";
			stringValue+= String.format("%02d", tMn)+"m";
			
			if(tDy==0){
				stringValue+= String.format("%02d", tSc)+"s";
			}
		}else if(type==2){
			int tHr_ = 0;
			tHr_ += tDy*24;
			tHr_ += tHr;
			if(tHr_>0){
				stringValue+= String.format("%02d", tHr_)+"h";
			}
			stringValue+= String.format("%02d", tMn)+"m";
			
			if(tHr_==0){
				stringValue+= String.format("%02d", tSc)+"s";
			}
		}	
		return stringValue;
	}
	
	/**
	 * Swaps the label between pause and resume and sets the matching icon; a label that is neither
	 * leaves icon null, which clears the icon.
	 */
	private void getEvent(Button b){
		String name = b.getText().toString();
		
		String pause = getResources().getString(R.string.btn_pau);
		String resume = getResources().getString(R.string.btn_rsm);
		
		Drawable icon = null;
		
		if(name.equals(pause)){
			b.setText(resume);
			 icon = getResources().getDrawable(R.drawable.icon_resume);
		}
		if(name.equals(resume)){
			b.setText(pause);
			icon = getResources().getDrawable(R.drawable.icon_pause);
		}
		b.setCompoundDrawablesWithIntrinsicBounds(
				icon, null, null, null);
	}
	
	/**
	 * Reads the live route held statically by GPSService; runs on resume and again for each update
	 * broadcast.
	 */
	private void updateInfo(){
		RoutInfo routeInfo = GPSService.route.getRouteInfo();
		setDistance(routeInfo.getTotalDistance());
		setTotalTime(routeInfo.getTotalTime());
		setTripTime(routeInfo.getMoveTime());
		setStopTime(routeInfo.getStopTime());
		setAvgSpeed(routeInfo.getAvgSpeed());
		setMaxSpeed(routeInfo.getMaxSpeed());
	}

	/**
	 * Cancel sits on the positive button and yes on the negative one; only yes deletes. The screen
	 * closes after either outcome of the delete, and FrameTripLog reports a success through
	 * ROUTE_ID_DEL.
	 */
	private void showDialogDelete(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.alert_delete))
		       .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	   
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	   
		        	   if(route.deleteRoute()){
		        		   ROUTE_ID_DEL = Route_ID;
		        	   }else{
		        		   ROUTE_ID_DEL = -2;
		        	   }
		        	   finish();		  
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	/**
	 * Confirming marks the service as not started and closes the screen; cancel only dismisses the
	 * dialog.
	 */
	private void showDialogReset(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.alert_reset))
		       .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	   
		           }
		       })
		       .setNegativeButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {		        	   
		        	   gps_service.setStarted(false);
		        	   finish();	
		           }
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
	
    /**
     * Managed dialogs: showDialog builds each id here once and reuses it afterwards, so the
     * adapter and the listeners are fixed at first use. The shared cancel button only dismisses
     * the dialog.
     */
    protected Dialog onCreateDialog(int id) {
    	ItemListAdapter mAdapter = new ItemListAdapter(this, id);
    	
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(getResources().getDrawable(R.drawable.null_image));
		builder.setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
              
              }
        });
		
    	switch (id) {
    		case 0:
            	builder.setTitle(getResources().getString(R.string.export_title));
            	builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
                  		// The format dialog reads this value when one of its rows is picked.
                  		export_id = item;
                  		showDialog(2);
                  	}
            	});
            	return builder.create();
    		case 1:
            	builder.setTitle(getResources().getString(R.string.share_title));
            	builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
                  		// Shares the figures of the route that was loaded from the log list.
                  		new Share(FrameTripInfo.this, item, route.getRouteInfo());
                  	}
            	});
            	return builder.create();
    		case 2:
            	builder.setTitle(getResources().getString(R.string.format_title));
            	builder.setAdapter(mAdapter, new DialogInterface.OnClickListener() {
            		public void onClick(DialogInterface dialog, int item) {
                  		exportFile(export_id,item);
                  	}
            	});
            	return builder.create();
    	}
    	return null;
    }
    
    /**
     * Points are loaded before the save in the chosen format: 0 is CSV, 1 KML and 2 GPX, and the
     * MIME array below follows the same order.
     */
    private void exportFile(int id_, int format_){
    	boolean tr = false;
    	// FrameTripLog loads only the info line of a saved route.
    	route.loadPoints();
    	switch (format_) {
			case 0:tr = route.saveToCSV();break;
			case 1:tr = route.saveToKML();break;
			case 2:tr = route.saveToGPX();break;
		}
    	// Only target 0 with a successful save sends by email; anything else shows the export path,
    	// and a failed save says that nothing was saved there.
    	if(id_ == 0 && tr){
    		sendFile("file://"+route.getFileExport(), new String[] { "text/csv",
    				"application/vnd.google-earth.kml+xml", "application/gpx+xml" }[format_]);
    		tracker.trackEvent("Clicks", "Button Export SendFile", "clicked", 13);
    		tracker.dispatch();
    	}else{
    		Toast.makeText(this, (tr ? "File save to " : "File not saved to ")+route.getFileExport(),
    				Toast.LENGTH_LONG).show();
    		tracker.trackEvent("Clicks", "Button Export File", "clicked", 14);
    		tracker.dispatch();
    	}
    }
    
    /**
     * Builds an ACTION_SEND with the file attached. The body is filled from the mes_email format
     * with title, distance, total time, average speed and maximum speed. Here both speeds keep one
     * decimal even at 100 or more.
     */
    private void sendFile(String url, String type){
    	Log.d("EXPORT FILE ", "EXPORT FILE "+url);
    	Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	//open the Gmail compose screen directly
    	emailIntent.setComponent(new ComponentName("com.google.android.gm",
            "com.google.android.gm.ComposeActivityGmail"));
    	emailIntent.setType(type);
    	emailIntent.putExtra(Intent.EXTRA_SUBJECT, getResources().getString(R.string.mes_email_title_export));
    	emailIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(url));
    	String format = getResources().getString(R.string.mes_email);
    	emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(String.format(format, 
    			route.getRouteInfo().getTitle(),
    			String.format("%.1f", (route.getRouteInfo().getTotalDistance()*FrameHome.K_Distance))+
    			FrameHome.K_Distance_Str,
    			getStringTime(route.getRouteInfo().getTotalTime(),1),
    			String.format("%.1f", (route.getRouteInfo().getAvgSpeed()*FrameHome.K_Speed))+
    			FrameHome.K_Speed_Str,
    			String.format("%.1f", (route.getRouteInfo().getMaxSpeed()*FrameHome.K_Speed))+
    			FrameHome.K_Speed_Str)
    			));

    	try {
    		startActivity(emailIntent);
    	} catch (ActivityNotFoundException e) {
    		// Without Gmail, the user picks another app that sends it.
    		startActivity(Intent.createChooser(emailIntent.setComponent(null), null));
    	}
    }

	
	public class ReadMes extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without a nonzero UPDATE extra is ignored.
			final int update = intent.getIntExtra("UPDATE", 0);
			if(update!=0){
				updateInfo();
			}
		}
	}
}
