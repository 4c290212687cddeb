package com.mivinia.speedtracker.components;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mivinia.speedtracker.GPSService;
import com.mivinia.speedtracker.R;

public class GPSStatus extends RelativeLayout 
{
	/**
	 * Static and shared by every instance. 0 means searching; otherwise it holds the time of the
	 * latest update.
	 */
	private static long oldTime = 0;
	private LayoutInflater inflater;
	
	private int[] status_image = new int[]{
		R.drawable.gps_0, R.drawable.gps_1, R.drawable.gps_2, R.drawable.gps_3,
		R.drawable.gps_4, R.drawable.gps_5 };
	
	private int[] search_image = new int[]{
		R.drawable.searchgps1, R.drawable.searchgps2, R.drawable.searchgps3,
		R.drawable.searchgps4, R.drawable.searchgps5 };	
	private ImageView status;
	private TextView fon;
	private boolean running = false;
	private int index = 0;
	private boolean increasing = true;

	
	Handler handler = new Handler();
	/**
	 * Polls every 200 ms while searching and every second once a fix is in. The 15 s window counts
	 * from oldTime, the latest update.
	 */
	private Runnable task = new Runnable() 
	{
		
		@Override
		public void run() 
		{
			if( oldTime == 0 )
			{
				setSearchImage();
				handler.postDelayed( task, 200 );
			}
			else if( System.currentTimeMillis() - oldTime <= 15*1000 )
			{
				setStatus();
				handler.postDelayed( task, 1*1000 );
			}
			else 
			{
				// no fix for too long: back to searching
				oldTime = 0;
				// Resets the shared status so the next cycle starts from searching.
				GPSService.Status = -1;
				handler.postDelayed( task, 200 );
			}
		}
	};

	
	public GPSStatus( Context context ) 
	{
		super( context );
		setLayoutParams( new LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.gps_status, this, true );
		
		fon = (TextView)findViewById( R.id.gps_status_fon );
		status = (ImageView)findViewById( R.id.gps_status );
		
		start();
	}
	
	/**
	 * Every update is recorded, so the indicator searches again only after 15 s with none.
	 */
	public static synchronized void updateStatus( long time )
	{
		oldTime = time;
	}
	
	public void start()
	{
		if( !running )
		{
			// The running flag stops the task from being posted twice, which would double the
			// polling rate.
			handler.postDelayed( task, 150 );
			running = true;
		}
	}
	
	public void stop()
	{
		running = false;
		handler.removeCallbacks( task );
	}
	
	public boolean getRunning()
	{
		return running;
	}
	
	private synchronized void setStatus()
	{
		// Lower Status means more bars: 5 or less gives image 5, and above 200 leaves image 0.
		int rang = 0;
		if( GPSService.Status <= 5 )
			rang = 5;
		else if( GPSService.Status <= 10 )
			rang = 4;
		else if( GPSService.Status <= 65 )
			rang = 3;
		else if( GPSService.Status <= 100 )
			rang = 2;
		else if( GPSService.Status <= 200  )
			rang = 1;
		this.status.setImageResource( status_image[rang] );
	}
	
	// searching animation: index swings between 0 and 4
	private void setSearchImage()
	{
		if( increasing )
		{
			index++;
			if( index >= 4 ) { increasing = false; index = 4; }; 
		}
		else
		{
			index -= 1;
			if( index <= 0 ) { increasing = true; index = 0; }; 
		}
		status.setImageResource( search_image[index] );
	}
	
	public void editFon()
	{
		fon.setBackgroundResource( R.drawable.gps_fon2 );
	}
}
