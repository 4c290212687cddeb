/*
 * Forwards analytics calls to a tracker taken lazily from GoogleAnalyticsTracker.getInstance().
 * Events and page views are dispatched right after they are tracked, sendStart hands the ua id and
 * a Context to the tracker, and sendClose stops it.
 */
package com.mivinia.speedtracker.components;

import android.content.Context;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class Analitics 
{
	private GoogleAnalyticsTracker tracker = null;
	
	private String ua = "UA-00000000-0";
	
	
	public Analitics( )
	{
		getInitial();
	}
	
	public void sendEvent( String category, String action, String label, int value )
	{
		if( getInitial() )
		{
			tracker.trackEvent( category, action, label, value );
			send();
		}
	}
	
	public void sendViewPage( String namePage )
	{
		if( getInitial() )
		{
			tracker.trackPageView( "/" + namePage );
			send();
		}
	}
	
	public void sendStart( Context c )
	{
		if( getInitial() )
		{
			tracker.start( ua, c );
		}
	}
	
	public void sendClose()
	{
		if( getInitial() )
			tracker.stop();
	}
	
	/**
	 * Retries getInstance on each call while the tracker is still null; when this returns false,
	 * every public method does nothing.
	 */
	private boolean getInitial()
	{
		if( tracker == null )
			tracker = GoogleAnalyticsTracker.getInstance();
		
		return ( tracker != null );
	}
	
	private void send()
	{
		if( tracker != null )
			tracker.dispatch();
	}
	
}
