/*
 * Shows a map screen in one of two modes chosen by FrameTripInfo.Route_ID. A negative ID gives a
 * live view that follows the GPS service's position, draws the stored points as line segments and
 * refreshes on "SERVICE_MES" broadcasts. Any other ID shows a saved route from FrameTripLog.routes
 * with start and finish markers, its average speed and its total time. onCreate picks the layout,
 * onResume registers the receiver and attaches the status view and the shared banner (live mode)
 * or loads the route, and onPause detaches what live mode attached. The MapView's overlay list is
 * the shared state: showTrack rebuilds it from the service's points once, and move_animat appends
 * segments and swaps the single car cursor.
 */
package com.mivinia.speedtracker;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ZoomButtonsController;

import com.mivinia.speedtracker.components.GPSStatus;
import com.mivinia.speedtracker.news.PointPosition;
import com.mivinia.speedtracker.news.Route;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.google.android.apps.analytics.GoogleAnalyticsTracker;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.Projection;

import java.util.List;

public class FrameMap extends MapActivity implements  View.OnTouchListener, View.OnClickListener, ZoomButtonsController.OnZoomListener{

	private MapController mc;
	private MapView maps;
	private GPSStatus gpsStatus;
	private TextView title_name;
	private LinearLayout title, zoom_menu;
	/**
	 * Starts at 15. The buttons keep it within 1..20, and onTouch copies the map's own level after
	 * a touch ends, so later setZoom calls reapply the user's last zoom.
	 */
	private int zoom = 15;
	private Button z_pl;
	private GPSService gps_service;
	/**
	 * Static because setSpeed is static; the most recent onCreate to run binds it.
	 */
	private static TextView t_speed = null;
	private TextView t_time,name_speed,name_time;

	private ReadMes receiver = null;
	/**
	 * True while the map follows the current position. Dragging the map or pressing the place
	 * button turns it off, and move_animat then does nothing.
	 */
	private boolean tr_place = true;
	private LinearLayout layout = null;

	/**
	 * gp is where the car cursor was last put. oldgp is the end of the last drawn segment, where
	 * the next segment starts.
	 */
	private GeoPoint gp = null ,oldgp = null;
	/**
	 * Bearing and accuracy recorded at oldgp, used to decide whether a new fix adds a segment.
	 */
	private float heading = 0.0f, accuracy = 0.0f;
	List<Overlay> listOfOverlays = null;

	/**
	 * The one car cursor on the map; it is removed before a new one is added, so only one shows.
	 */
	Cursor cur = null;
	GoogleAnalyticsTracker tracker;

	/**
	 * Set once showTrack has run; only the place button clears it, so the full rebuild happens
	 * again only after that.
	 */
	private boolean trTrack = false;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        Typeface myfont = Typeface.createFromAsset(getAssets(),"SpeedTrackerFont.ttf");
        // A negative Route_ID selects the live map; any other value is used as an index into
        // FrameTripLog.routes in onResume.
        if(FrameTripInfo.Route_ID<0) {
            setContentView(R.layout.frame_map2);
            if(FrameHome.adView == null){
                Log.e("FrameMap", "adView  = null");
                FrameHome.adView = new AdView(this, AdSize.BANNER, "YOUR_AD_UNIT_ID");
            }
            layout = (LinearLayout)findViewById(R.id.topBar);
            FrameHome.adView.loadAd(new AdRequest());

            maps = (MapView) findViewById(R.id.maps);
            // listOfOverlays is bound only in live mode; the route branch works on
            // maps.getOverlays() directly.
            listOfOverlays = maps.getOverlays();

            tracker = GoogleAnalyticsTracker.getInstance(); // Get singleton instance.
            tracker.trackPageView("/ActivityMap");
            tracker.dispatch();
        }
        else {
            tracker = GoogleAnalyticsTracker.getInstance();
            tracker.trackPageView("/ActivityTripInfoMap");
            tracker.dispatch();

            setContentView(R.layout.frame_map);
            maps = (MapView) findViewById(R.id.maps);
        }


 		// Both layouts are read for these views by the same ids.
 		title = (LinearLayout)findViewById(R.id.title_bar);
 		zoom_menu = (LinearLayout)findViewById(R.id.zoom_bar);

 		title_name = (TextView)findViewById(R.id.title);
 		title_name.setText(getResources().getString(R.string.title_map));

 		gpsStatus = new GPSStatus(this);
 		gpsStatus.editFon();
 		
 		name_speed = (TextView)findViewById(R.id.textView1);
 		name_time = (TextView)findViewById(R.id.textView2);

 		maps.setOnTouchListener(this);
 		mc = maps.getController();
 		mc.setZoom(zoom);
 		
 		t_speed = (TextView)findViewById(R.id.textView3);
 		t_time = (TextView)findViewById(R.id.textView4);
 		
 		t_speed.setTypeface(myfont);
 		t_time.setTypeface(myfont);

 		Button z_in = (Button)findViewById(R.id.btn_zoom_in);
 		Button z_ot = (Button)findViewById(R.id.btn_zoom_out);
 		// z_pl gets its click listener only in onResume's live branch; the route branch removes it
 		// from the zoom bar.
 		z_pl = (Button)findViewById(R.id.btn_zoom_place);
 		
 		z_in.setOnClickListener(this);
 		z_ot.setOnClickListener(this);
 		
 	}

    @Override
    protected boolean isRouteDisplayed() {
            // Required method of MapActivity
            return false;
    }
    
    public void onResume() {
 		super.onResume();

        if(FrameTripInfo.Route_ID<0){
            IntentFilter filter = new IntentFilter("SERVICE_MES");
            receiver = new ReadMes();
            registerReceiver(receiver, filter);

            title.addView(gpsStatus); // add gps status
            gpsStatus.start();

            z_pl.setOnClickListener(this);
            z_pl.setBackgroundResource(R.drawable.place_red);

            // The shared banner shows on this screen's top bar while it is in front; onPause
            // takes it off again, as a view can have only one parent.
            if(layout!=null)
                layout.addView(FrameHome.adView);

            // Read again on each resume and may be null; move_animat and showTrack check for that.
            gps_service = FrameHome.gps_service;

             move_animat();
             setSpeed(0);
		     setTime(0);
        }
        else{
            Route route = FrameTripLog.routes.get(FrameTripInfo.Route_ID);
            title_name.setText(route.getRouteInfo().getTitle());
            // Route mode has no live position to follow, so the place button is taken off.
            zoom_menu.removeView(z_pl);

            name_speed.setText(getResources().getString(R.string.map_info_speed_log));
		    name_time.setText(getResources().getString(R.string.map_info_time_log));

		    setSpeed(route.getRouteInfo().getAvgSpeed());
		    setTime(route.getRouteInfo().getTotalTime());
		    showTrack(route);
        }
 	}
 	
 	public void onPause() {
 		// Stopped only if running, which is the case only after live mode started it in onResume.
 		if ((gpsStatus != null)&&(gpsStatus.getRunning())) {
 			gpsStatus.stop();
 			title.removeView(gpsStatus);
 		}
 		
 		if(receiver!=null)
 			unregisterReceiver(receiver);
 		// Cleared so a second onPause does not unregister the same receiver twice.
 		receiver = null;
 		
 		if(layout!=null)
 			layout.removeView(FrameHome.adView);
 		
 		super.onPause();
 	}
 	
 	public void onDestroy() {
 		// setSpeed stops here, and the view of this closed screen is let go.
 		t_speed = null;
 		super.onDestroy();
 	}
 	
 	/**
 	 * This is static so it can be called with no instance. It does nothing until onCreate has
 	 * bound t_speed, nor after onDestroy. The value is scaled by K_Speed and shown with one
 	 * decimal; with a factor of 2, an input of 10 shows "20.0" followed by the unit string.
 	 */
 	public static void setSpeed(double speed){
 		if(t_speed!=null){
 			speed = speed*FrameHome.K_Speed;
 		    t_speed.setText(String.format("%.1f", speed)+FrameHome.K_Speed_Str);
 		}
	}
	
	/**
	 * Splits seconds into days, hours, minutes and seconds, folding days into hours. For 90061 s:
	 * d=1, h=3661/3600=1, work=61, m=1, s=1, so DH=25 and the result is "25h01m". For 125 s: DH=0,
	 * and the result is "02m05s". Seconds are dropped once there is at least an hour, and
	 * fractions are truncated by the casts.
	 */
	private void setTime(double time){
		String result="";
		double work=time;
		
		//get time
		int d = (int)(work/86400);
		int h = (int)((work%86400)/3600);
		work= work%3600;
		int m = (int)(work/60);
		work= work%60;
		
		int s = (int)(work);
		
		int DH = d*24+h;
		if(DH!=0){
			result+=String.format("%02d", (d*24+h))+"h";
			result+=String.format("%02d", m)+"m";
		}
		else{
			result+=String.format("%02d", m)+"m";
			result+=String.format("%02d", s)+"s";
		}

		t_time.setText(result);
	}

	// catch touch event 
	public boolean onTouch(View v, MotionEvent event) {
		// Keeps the field in step with zoom changes made by touch gestures on the map.
		if (event.getAction() == MotionEvent.ACTION_UP)
			zoom = ((MapView) v).getZoomLevel();
		// Any drag stops following the position and greys the place button.
		if (event.getAction() == MotionEvent.ACTION_MOVE){
			z_pl.setBackgroundResource(R.drawable.place);
			tr_place = false;
		}
		// Returning false lets the MapView still handle the gesture.
		return false;
	}

	// on click event
	public void onClick(View v) {
		
		if (v.equals(findViewById(R.id.btn_zoom_in))) {
			zoom++;
			// At the limit the field is clamped and setZoom is skipped, so pressing again at 20
			// changes nothing.
			if(zoom>20) zoom = 20;
			else mc.setZoom(zoom);
		}
		else if(v.equals(findViewById(R.id.btn_zoom_out))) {
			zoom--;
			if(zoom<1) zoom = 1;
			else mc.setZoom(zoom);
		}
		else if (v.equals(findViewById(R.id.btn_zoom_place))) {
			// Turning follow off only greys the button. Turning it on resets trTrack and oldgp so
			// showTrack rebuilds the whole track, with the first stored point starting no segment.
			if(tr_place){
				((Button)v).setBackgroundResource(R.drawable.place);
				tr_place = false;
			}
			else{
				((Button)v).setBackgroundResource(R.drawable.place_red);
				tr_place = true;
				trTrack = false;
				oldgp = null;
				showTrack();
			}
			// Does nothing when follow has just been turned off.
			move_animat();
		}
	}
	
	// move map on cursor
	private void move_animat(){
		if(tr_place){
			showTrack();
			PointPosition p = null;
			if(gps_service!=null)
				p = gps_service.getPosition();
			System.out.println("getPosition "+p);

			// Converts degrees to the microdegree integers GeoPoint uses; a latitude of 48.1234567
			// becomes 48123456 after the truncating cast.
			if(p!=null)
				gp = new GeoPoint((int)(p.getLatitude() * 1E6),(int)(p.getLongitude() * 1E6));
			else if(gp == null)	gp = maps.getMapCenter();

			mc.animateTo(gp);
			mc.setZoom(zoom);
				
			if((gps_service!=null)&&(gps_service.getPosition()!=null)){
				// The first fix only seeds oldgp, heading and accuracy; a segment needs two
				// points.
				if(oldgp!=null) {
					// check bearing
					if(Math.abs(p.getBearing() - heading)<45){
							// same heading: add a segment only once moved past half the accuracy
							if(p.distanceTo(oldgp)>accuracy/2){
								Line line = new Line(gp, oldgp);
								listOfOverlays.add(line);
								oldgp = gp;
								heading = p.getBearing();
								accuracy = p.getAccuracy();
							}
					}
					else{
						Line line = new Line(gp, oldgp);
						listOfOverlays.add(line);
						oldgp = gp;
						heading = p.getBearing();
						accuracy = p.getAccuracy();
					}
				}
				else{
					oldgp = gp;
					heading = p.getBearing();
					accuracy = p.getAccuracy();
				}
			}
			
			// create and show curors
			if(cur!=null)
				listOfOverlays.remove(cur);
			
			cur = new Cursor(gp, "cursor");
			listOfOverlays.add(cur);
			
			// Forces the map to redraw with the changed overlays.
			maps.invalidate();
		}
	}
	
	private void showTrack(){
		if(!trTrack){
			
			if((gps_service!=null)&&(gps_service.getPoints()!=null)){
				// Clearing also drops the cursor; the later remove(cur) on a missing element just
				// returns false.
				listOfOverlays.clear();
				List<PointPosition> list = gps_service.getPoints();
				// Joins consecutive points, so n points give n−1 segments when oldgp starts null,
				// and oldgp ends at the last point for move_animat to continue from.
				for(int i=0; i<list.size(); i++){
					GeoPoint gpp = new GeoPoint((int)(list.get(i).getLatitude()* 1E6),(int)(list.get(i).getLongitude() * 1E6));
					if(oldgp!=null){
						Line line = new Line(gpp, oldgp);
						listOfOverlays.add(line);
					}
					oldgp = gpp;
				}
			}
			// Set even when there was nothing to draw.
			trTrack = true;
		}
	}
	
	private void showTrack(Route route){
		GeoPoint gp1, gp2;
		// Points are loaded before they are read.
		route.loadPoints();
		List<PointPosition> list = route.getPoints();
		// Each resume draws the track anew, so the one drawn before goes first.
		maps.getOverlays().clear();
		
		if(list.size()>0){
			// Walks from the last point to the first: the finish marker goes on the last point and
			// the start marker on the first. With a single point the loop does not run, and both
			// markers share one spot.
			gp2 = new GeoPoint((int)(list.get(list.size()-1).getLatitude()* 1E6),(int)(list.get(list.size()-1).getLongitude() * 1E6));
			gp1 = gp2;
			
			maps.getOverlays().add(new Cursor(gp2, "finish"));
			
			for(int i=list.size()-2; i>=0; i--){
				gp1 = new GeoPoint((int)(list.get(i).getLatitude()* 1E6),(int)(list.get(i).getLongitude() * 1E6));
				maps.getOverlays().add(new Line(gp1, gp2));
				gp2 = gp1;
			}
			
			maps.getOverlays().add(new Cursor(gp1, "start"));
			
			mc.setZoom(zoom);
			// Centres on the route's starting point.
			maps.getController().animateTo(gp1);
		}
	}
	
	@Override
	public void onVisibilityChanged(boolean visible) {}

	@Override
	public void onZoom(boolean zoomIn) {}
	
	/**
	 * Draws a straight segment between two positions. Pixels are projected again on every draw, so
	 * the segment follows panning and zoom; the shadow pass draws nothing.
	 */
	public class Line extends Overlay{
		private GeoPoint gp1, gp2;
	
		public Line(GeoPoint gp1, GeoPoint gp2){
			this.gp1 = gp1;
			this.gp2 = gp2;
		}
		
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			Projection projection = mapView.getProjection();
		    Paint paint = new Paint();
		    paint.setAntiAlias(true);
		    if (!shadow) {
		    	paint.setColor(Color.parseColor("#007eff"));
		    	paint.setStrokeWidth(2);
		        Point point1 = new Point();
		        projection.toPixels(gp1, point1);
		        Point point2 = new Point();
		        projection.toPixels(gp2, point2);
		        canvas.drawLine(point1.x, point1.y, point2.x, point2.y, paint);
		    }
		    return true;
		}
	}
	
	/**
	 * The type string picks the bitmap, and any other type draws nothing. The offsets place start
	 * and finish icons 2 px left and 16 px up of the point, and the car 12 px left and 20 px up.
	 */
	public class Cursor extends Overlay{
		private GeoPoint gp1;
		private String type="";
		
		public Cursor(GeoPoint gp1, String type){
			this.gp1 = gp1;
			this.type = type;
		}
		
		public boolean draw(Canvas canvas, MapView mapView, boolean shadow, long when) {
			Paint paint = new Paint();
		    paint.setAntiAlias(true);
		    
			if(type.equals("start")){
			    Point p1 = new Point();
				mapView.getProjection().toPixels(gp1, p1);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_start);
				canvas.drawBitmap(bmp, p1.x-2, p1.y-16, paint);
			}
			else if(type.equals("finish")){
				Point p1 = new Point();
				mapView.getProjection().toPixels(gp1, p1);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.icon_finish);
				canvas.drawBitmap(bmp, p1.x-2, p1.y-16, paint);
			}
			else if(type.equals("cursor")){
				Point p1 = new Point();
				mapView.getProjection().toPixels(gp1, p1);
				Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.drawable.car);
				canvas.drawBitmap(bmp, p1.x-12, p1.y-20, paint);
			}
			return true;
		}
	}
	
	/**
	 * A non-zero "UPDATE" extra refreshes the time from GPSService.route and moves the map; a
	 * missing extra counts as 0 and is ignored.
	 */
	public class ReadMes extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			int update = intent.getIntExtra("UPDATE", 0);
			if(update!=0){
                setTime(GPSService.route.getRouteInfo().getTotalTime());
                move_animat();
            }
		}
	}
	
}
