/*
 * Shows a distance on seven digit images built from the distance layout. The constructor inflates
 * that layout into this horizontal row and keeps its seven ImageViews in slotId's order.
 * setDistance then sets each one's drawable from the grey or red digit arrays.
 */
package com.mivinia.speedtracker.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivinia.speedtracker.R;

/**
 * Odometer of seven digit images: six grey whole units, then the tenths in red.
 */
public class Distance extends LinearLayout 
{
	private LayoutInflater inflater;
	
	private ImageView[] slots = new ImageView[7];
	
	private int[] slotId = new int[]{
		R.id.slot_1, R.id.slot_2, R.id.slot_3, R.id.slot_4, R.id.slot_5, R.id.slot_6, R.id.slot_7 };
	
	/**
	 * Both digit arrays are indexed by the digit's value, 0 to 9.
	 */
	private int[] imageGrey = new int[]{
		R.drawable.num_grey_0, R.drawable.num_grey_1, R.drawable.num_grey_2, R.drawable.num_grey_3,
		R.drawable.num_grey_4, R.drawable.num_grey_5, R.drawable.num_grey_6, R.drawable.num_grey_7,
		R.drawable.num_grey_8, R.drawable.num_grey_9 };
	
	private int[] imageRed = new int[]{
		R.drawable.num_red_0, R.drawable.num_red_1, R.drawable.num_red_2, R.drawable.num_red_3,
		R.drawable.num_red_4, R.drawable.num_red_5, R.drawable.num_red_6, R.drawable.num_red_7,
		R.drawable.num_red_8, R.drawable.num_red_9 };
	
	public Distance( Context context ) 
	{
		super( context );
		setOrientation( LinearLayout.HORIZONTAL );
		setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.distance, this, true );
		
		for( int i=0; i<slots.length; i++ )
			slots[i] = (ImageView)findViewById( slotId[i] );
	}
	
	/**
	 * dist is in tenths of the unit; only its last seven digits show.
	 */
	public void setDistance( long dist )
	{
		// A negative value shows its magnitude, and digits above the seventh are dropped, so
		// 12345678 shows 2345678 with the 8 in red.
		long rest = Math.abs( dist );
		// Works from the last slot back, taking the lowest remaining digit on each pass, so short
		// values get leading zeros: 42 shows 0000042.
		for( int i=slots.length-1; i>=0; i-- )
		{
			int n = (int)( rest % 10 );
			rest /= 10;
			slots[i].setImageResource( ( i == slots.length-1 ) ? imageRed[n] : imageGrey[n] );
		}
	}
}
