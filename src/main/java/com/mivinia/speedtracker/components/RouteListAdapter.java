/*
 * Feeds a list of Route objects to a list view, one row per route, showing its title, its total
 * distance in the display unit and its total time. Each getView inflates a new row from item_list
 * and fills its three text views; the item id is simply the position.
 */
package com.mivinia.speedtracker.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.mivinia.speedtracker.FrameHome;
import com.mivinia.speedtracker.R;
import com.mivinia.speedtracker.news.Route;

import java.util.List;

public class RouteListAdapter  extends BaseAdapter
{
	private List<Route> routeList;
	private Context context;

    public RouteListAdapter( List<Route> routeList, Context context )
	{
		this.routeList = routeList;
		this.context = context;
	}
    
    public int getCount()
    {
        return routeList.size();
   	}
    
	public Route getItem( int i )
    {
        return routeList.get(i);
    }
    
    public long getItemId( int i )
    { 
        return i;
    }
    
    public View getView( int position, View convertView, ViewGroup parent ) 
    {
        Route route = routeList.get( position );
        
        LinearLayout itemLayout = (LinearLayout) LayoutInflater.from(context).inflate( R.layout.item_list, parent, false );

        TextView itName = (TextView) itemLayout.findViewById ( R.id.item_name );
        itName.setText( route.getRouteInfo().getTitle() );
        
        TextView itDis = (TextView) itemLayout.findViewById ( R.id.item_dst );
        TextView itTime = (TextView) itemLayout.findViewById ( R.id.item_time );
        
        
        
        // Distance is scaled by K_Distance and printed with one decimal in the default locale, so
        // the separator may be a comma.
        double d = route.getRouteInfo().getTotalDistance() * FrameHome.K_Distance;
        itDis.setText( String.format( "%.1f", d ) + FrameHome.K_Distance_Str );
        
        itTime.setText( getStringTime( route.getRouteInfo().getTotalTime() ) );

        
        return itemLayout;
    }

    
    
    
    
    /**
     * Takes seconds, unlike Convert, which takes milliseconds. Days show only when nonzero and
     * seconds only when days are zero: 3725 gives "01h02m05s" and 90061 gives "01d01h01m".
     */
    private String getStringTime( double time )
	{
		String str = "";
		String format_time = "%02d";
		
		int d = (int)(time/(24*3600));
		int h = (int)((time%(24*3600))/3600);
		int m = (int)((time%3600)/60);
		int s = (int)(time%60);
		if( d!=0 ) str += String.format( format_time, d ) + "d";
		str += String.format( format_time, h ) + "h";
		str += String.format( format_time, m ) + "m";
		if( d==0 ) str += String.format( format_time, s ) + "s";

		return str;
	}
}
