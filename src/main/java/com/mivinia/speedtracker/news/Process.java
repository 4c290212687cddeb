/*
 * Turns a stream of location points and clock ticks into route statistics. processPoint keeps the
 * last three points, decides between moving and stopped from the newest point's speed, and while
 * moving adds the distance between the two older points, and the oldest one's speed, to the route
 * info. setCurTime sorts elapsed time into move, stop or pause, and falls back to stopped when the
 * last point is over five seconds old. Points count only after setRoute is given a route.
 */
package com.mivinia.speedtracker.news;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Process {

	private List<PointPosition> historyPoint = new ArrayList<PointPosition>();
	private Route _route = null;
	private RoutInfo _routeInfo = null;
	// -1 unknown, 0 stopped, 1 moving
	private int _state = -1;

	private double _curTime = 0;
	private double _lastTimePoint = -1;

	private double sp = 0 ;
	
	public Process() {
	}
	
	public void setRoute(Route activeRoute) {

		// Passing null keeps the previous route info, so later ticks go to its pause time.
		_route = activeRoute;
		if(_route!=null)
			_routeInfo = _route.getRouteInfo();
	}
	
	public void setCurTime(double time) {

		// Ticks less than a second after the last accepted one are ignored; with _curTime at 10, a
		// call at 10.5 does nothing.
		if (time - _curTime < 1)
			return;
		
		if (_lastTimePoint != -1 && Math.abs(time - _lastTimePoint) > 5)
			setState(0);
		
		_curTime = time;
		
		// Elapsed time goes to move or stop while recording; with no route it counts as pause, and
		// before any route it counts nowhere.
		if (_route != null) {
			if (_state == 1) {
				_routeInfo.setTimeMove(time);
			} else {
				_routeInfo.setTimeStop(time);
			}
		} else if (_routeInfo != null) {
			_routeInfo.setTimePause(time);
		}
	}
	
	public void processPoint(PointPosition point) {

		if (_route == null)
			return;

		Log.d("Process", "processPoint() " + point.getSpeed());
				
		addPoint(point);
		if (!filterPoint()) {

			Log.d("Process", "processPoint()  filterPoint() -- fasle");
			return;
		}
		
		// With three points held, these are the oldest and the middle one; the newest only sets
		// the state.
		PointPosition point1 = historyPoint.get(historyPoint.size() - 3);
		PointPosition point2 = historyPoint.get(historyPoint.size() - 2);
		
		double dist = point1.distanceTo(point2);
		
		double secs = Math.abs(point1.getTimePoint() - point2.getTimePoint());
		if (_state == 1) {
			_routeInfo.setDistance(dist);
			sp = point1.getSpeed();
			_routeInfo.setMaxSpeed(sp);
		}
	}
	
	public double getSpeed(){
	
		double s = 0;
		// Outside the moving state this also resets the stored speed to 0, so the getter has a
		// side effect.
		if (_state == 1) {
			 s = sp;
		}
		else
			 sp = 0;
		return s;
	}
	
	
	private boolean filterPoint() {

		if (countHistory() < 3)
			return false;
		
		PointPosition point = historyPoint.get(historyPoint.size() - 1);

		if(point.getSpeed()<=0){
			setState(0);
		}
		else{
			setState(1);
		}
		
		return true;
	}
	
	private int countHistory() {
		return historyPoint.size();
	}
	
	private void setState(int state) {
		_state = state;
	}

	public int getState(){
		return _state;
	}
	
	@SuppressWarnings("unused")
	private void removeLastPoint() {
		
		if (countHistory() < 3)
			return;
		
		if (_route != null) {
			_route.removePoint(historyPoint.get(countHistory() - 1));
		}
	
	}
	
	private void addPoint(PointPosition point) {
		
		if (_route != null) {
			
			_route.addPoint(point);
			historyPoint.add(point);
			_lastTimePoint = point.getTimePoint();
		}
		
	    // Keeps only the three newest points, the most that filterPoint and processPoint read.
	    while (historyPoint.size()>3) 
	    	historyPoint.remove(0);
	}
	
}
