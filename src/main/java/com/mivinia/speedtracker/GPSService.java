/*
 * Keeps GPS fixes flowing into a trip Process while the service is alive, and runs a trip
 * lifecycle on top of that. Creating the service registers for GPS updates and makes a fresh
 * Process. Each fix with accuracy up to 40 is handed to that Process. setStarted opens a Route and
 * a one-second timer that stamps the current time and broadcasts an update. setRecording attaches
 * or detaches the Route from the Process, which is how pausing works. Route, last position and
 * accuracy live in static fields, shared across instances and readable without a binding.
 */
package com.mivinia.speedtracker;

import android.app.Service;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.util.Log;

import com.mivinia.speedtracker.components.GPSStatus;
import com.mivinia.speedtracker.news.PointPosition;
import com.mivinia.speedtracker.news.Route;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GPSService extends Service implements LocationListener
{
    
    /**
     * Accuracy of the last accepted fix, truncated to an int; stays -1 until a fix is accepted.
     */
    public static int Status = -1;
    public static Route route = null;
    /**
     * Set only on fixes that arrive while the Process reports state 1; getPosition returns it.
     */
    public static PointPosition point = null;
    private final IBinder binder = new ServiceBinder();
    
    /**
     * One Intent is reused for every broadcast, so each tick overwrites the same extra.
     */
    private Intent mes = new Intent("SERVICE_MES");
    private LocationManager manager = null;
    private boolean runService = false;
    private boolean started = false;
    private boolean recording  = false;

    private Timer timer = null;
    private com.mivinia.speedtracker.news.Process process = null;
    
    private int nnn = 0;
    @SuppressWarnings("unused")
	private emulatorGPS emul = new emulatorGPS();
    
    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        manager = (LocationManager)getSystemService(LOCATION_SERVICE);
        
        // Listening starts as soon as the service is created, before any client binds.
        runService(true);
    }
    
    @Override
    public void onDestroy()
    {
        runService(false);
    }
    
    /*
    Запуск/остановка сервиса (GPS трекинг включен, но поездка еще не начата)
     */
    public boolean runService()
    {
        return runService;
    }
    
    public void runService(boolean val)
    {
        if( val != runService )
        {
            runService = val;
            if( val )
            {
                Log.i("GPSService","Run Service");
                // A zero minimum time and zero minimum distance ask for every fix the provider
                // produces.
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this);
                process = new com.mivinia.speedtracker.news.Process();
            }
            else
            {
                Log.i("GPSService","Stop Service");
                manager.removeUpdates(this);
                // The trip is closed while process still exists, because ending it calls
                // setRecording, which detaches the route through process.
                setStarted(false);
                process = null;
            }
        }
    }
    
    /*
    Поездка начата/завершена
     */
    public boolean started()
    {
        return started;
    }
    
    public void setStarted(boolean val)
    {
        if( val != started )
        {
            started = val;
            if( val )
            {
                Log.i("GPSService","Srart Track");
                // The route must exist before setRecording(true), which hands it to the process.
                route = new Route();
                setRecording(true);
                timer = new Timer();
                // A tick already running when the service stops still has this process, which
                // runService(false) drops.
                final com.mivinia.speedtracker.news.Process tripProcess = process;
                TimerTask timerTask = new TimerTask() {
                    public void run() {
                    	tripProcess.setCurTime( System.currentTimeMillis() / 1000 );
                        sendUpdate();
                    }
                };
                // The first tick runs at once, then every 1000 ms; the time is passed in whole
                // seconds, e.g. 5999 ms becomes 5.
                timer.schedule(timerTask, 0, 1000);
            }
            else
            {
                Log.i("GPSService","Stop Track");
                // Steps run in order: stop the ticks, detach the route from the process, save it,
                // then clear the shared reference.
                timer.cancel();
                setRecording(false);
                route.saveRoute();
                route = null;
            }
        }
    }
    
    /*
    Поездка поставлена на паузу/продолжена (запись точек)
     */
    public boolean recording()
    {
        return recording;
    }
    
    public void setRecording(boolean val)
    {
        // Only a change of value acts, so repeating the same flag does nothing; pausing keeps the
        // route but stops the process from receiving it.
        if( val != recording )
        {
            recording = val;
            if( val )
            {
                Log.i("GPSService","recording Track");
                process.setRoute(route);
            }
            else
            {
                Log.i("GPSService","pause Track");
                process.setRoute(null);
            }
        }
    }
    
    /*
    Обработчик события onLocationChanged
     */
    @Override
    public void onLocationChanged(Location location)
    {
        // Written as not-greater so that exactly 40 passes: 40.0 is accepted and 40.5 dropped; a
        // NaN accuracy also passes, since no comparison with NaN is true.
        if( !(location.getAccuracy() > 40) )
        {
              if(process.getState() == 1)
              {
                  point = new PointPosition( location );
              }
              Log.d("GPSService","updateLocation");
              Status = (int)(location.getAccuracy());
              GPSStatus.updateStatus(System.currentTimeMillis());
              // This local shadows the static point, so every accepted fix reaches processPoint
              // even when the shared position is left unchanged.
              PointPosition point = new PointPosition( location );
              process.processPoint( point );
        }
    }
    
    @Override
    public void onProviderDisabled(String provider)
    {
    }
    
    @Override
    public void onProviderEnabled(String provider)
    {
    }
    
    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    
    /*
    Последняя свежая точка
     */
    public PointPosition getPosition()
    {
        return point;
    }

    /*
    Текущее значение скорости
     */
    public double getSpeed(){ return process.getSpeed(); }

    /*
    Точки лога
     */
    public List<PointPosition> getPoints()
    {
        List<PointPosition> list = null;
        
        // Returns null, not an empty list, when no trip is running.
        if( route == null )
        {
            list = null;
        }
        else
        {
            // Each call clears the route's last point before reading, so reading the list changes
            // the route's state.
            route.clearLastPoint();
            list = route.getPoints();
        }
        
        return list;
    }
    
    private void sendUpdate()
    {
        mes.putExtra("UPDATE", 1);
        sendBroadcast(mes);
    }
    
    
    /**
     * Handed out by onBind; getService is package-private, so only classes in this package reach
     * the service through it.
     */
    public class ServiceBinder extends Binder
    {
        GPSService getService()
        {
            return(GPSService.this);
        }
    }
    
}
