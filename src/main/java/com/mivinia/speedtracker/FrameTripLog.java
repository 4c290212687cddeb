/*
 * Lists saved routes, newest first, and opens FrameTripInfo for the one tapped. The route list is
 * static and shared, because FrameTripInfo reads a route by its position in it, so the list order
 * and the index sent in the intent must match. Each .info file in the log directory becomes one
 * loaded Route. After a delete confirmed in FrameTripInfo, the next resume reloads the list and
 * shows a notice.
 */
package com.mivinia.speedtracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.mivinia.speedtracker.components.RouteListAdapter;
import com.mivinia.speedtracker.news.Route;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FrameTripLog extends Activity implements AdapterView.OnItemClickListener, Comparator<Route>{
	protected static List<Route> routes= new ArrayList<Route>();	
	
	private String _path = "/sdcard/SpeedTrackerLog/";
	private String _fileName = "";
	private ListView list;
	
	GoogleAnalyticsTracker tracker;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.frame_triplog);
		//report
		tracker = GoogleAnalyticsTracker.getInstance();
        tracker.trackPageView("/ActivityTripLog");
        tracker.dispatch();
		//loadRoutes
		list = (ListView) findViewById(R.id.list);
		list.setEmptyView(findViewById(R.id.textView2));
		list.setVerticalScrollBarEnabled(false);
		list.setOnItemClickListener(this);
		getList();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
		
		// Only a non-negative value, meaning a successful delete, passes; -2 from a failed delete
		// does not. The value is reset to -1 first, so the notice shows once.
		if(FrameTripInfo.ROUTE_ID_DEL>-2 && FrameTripInfo.ROUTE_ID_DEL>-1){
			FrameTripInfo.ROUTE_ID_DEL = -1;
			getList();
			showDialogDeleted();
		}
		
		// A new adapter is set on each resume, so a reloaded list is shown.
		ListAdapter adapter = new RouteListAdapter(routes, this);
		list.setAdapter(adapter);	
	}
	
	@Override
	public void onDestroy() {		
		// Lets a FrameTripInfo opened later without extras fall back to the live trip.
		FrameTripInfo.Route_ID = -1;
		super.onDestroy();
	}
	   
    private void getList() {
    	// Cleared first so that a reload does not add each route twice.
    	routes.clear();	
    	File file = new File(_path);
    	String[] list = file.list();	
    	// missing or unreadable log directory: no routes
    	if (list == null) {
    		return;
    	}
    	for (int i = 0; i < list.length; i++){
    		if(list[i].endsWith(".info")){
        		_fileName = list[i];
        		Route _route = new Route();
        		_route.setFileName(_fileName);
        		_route.loadRoute();
        		routes.add(_route);
    		}   
    	}
    	// This activity is its own comparator.
    	Collections.sort(routes, this);
    }
    
	@Override
	public int compare(Route r1, Route r2) {
		// Descending start time: the route started later sorts first, and Long.compare avoids the
		// overflow that subtracting two longs could cause.
		return Long.compare(r2.getRouteInfo().getStartTime(), r1.getRouteInfo().getStartTime());
		
	}
	
	@Override
    public void onItemClick(AdapterView<?> parent, View view, int num, long id) {
    	Intent nextFrame = new Intent();	
    	nextFrame.putExtra(FrameTripInfo.TYPE, 1); //0-currentActivity, 1-listActivity
    	// num is the row position, which FrameTripInfo uses as the index into routes.
    	nextFrame.putExtra(FrameTripInfo.ROUTE, num);
		nextFrame.setClass(this, FrameTripInfo.class);
		startActivity(nextFrame);
    }
	
	private void showDialogDeleted(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getResources().getString(R.string.alert_deleted))
		       .setCancelable(false)
		       .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
		           public void onClick(DialogInterface dialog, int id) {}
		       });
		AlertDialog alert = builder.create();
		alert.show();
	}
}
