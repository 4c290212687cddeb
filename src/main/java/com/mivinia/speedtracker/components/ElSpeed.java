/*
 * Shows a speed as four digit images in a horizontal row inflated from a layout: three digits
 * before the decimal point and one after it. setSpeed splits the absolute value into digits and
 * maps each one to a drawable by its value.
 */
package com.mivinia.speedtracker.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.mivinia.speedtracker.R;

public class ElSpeed extends LinearLayout 
{
	private LayoutInflater inflater;
	
	private ImageView num1, num2, num3,num4;

	/**
	 * Indexed by digit value; setSpeed only picks entries 0 to 9, since every index comes from
	 * parsing a single digit character.
	 */
	private int[] imageNum = new int[]{
		R.drawable.num_e_0, R.drawable.num_e_1, R.drawable.num_e_2, R.drawable.num_e_3,
		R.drawable.num_e_4, R.drawable.num_e_5, R.drawable.num_e_6, R.drawable.num_e_7,
		R.drawable.num_e_8, R.drawable.num_e_9, R.drawable.num_e_dot };
	
	public ElSpeed( Context context ) 
	{
		super( context );
		setOrientation( LinearLayout.HORIZONTAL );
		setLayoutParams( new LinearLayout.LayoutParams( LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT ) );
		
		inflater = (LayoutInflater)context.getSystemService( Context.LAYOUT_INFLATER_SERVICE );
		inflater.inflate( R.layout.elspeed, this, true );
		
		num1 = (ImageView)findViewById( R.id.num_1 );
		num2 = (ImageView)findViewById( R.id.num_2 );
		num3 = (ImageView)findViewById( R.id.num_3 );
		num4 = (ImageView)findViewById( R.id.num_4 );
	}
	
	public void setSpeed( double speed )
	{
		// Example: 12.5 gives n = -1. charAt(-1) throws and becomes 0, so the digits shown are 0,
		// 1, 2, 5.
		// Plain digits, as a speed near zero would be "1.0E-4" in scientific notation.
		String el = java.math.BigDecimal.valueOf( Math.abs( speed ) ).toPlainString();
		// three digits before the decimal point and one after it
		int n = el.indexOf( "." ) - 3;
		int[] nn = new int[4];
		for( int i=0; i<nn.length; i++ )
		{
			try
			{
				// The fourth read adds 1 to skip the point and take the first decimal. At 1000 or
				// more the leading digits are lost: 1234.5 gives n = 1 and shows 2, 3, 4, 5.
				if( i<3 ) nn[i] = Integer.parseInt( "" + el.charAt( n + i ) );
				else nn[i] = Integer.parseInt( "" + el.charAt( n + i + 1 ) );
			}
			catch( StringIndexOutOfBoundsException e )
			{
				// Positions before the start of the string pad with zero, which covers speeds
				// under 100.
				nn[i] = 0;
			}
		}
		
		
		num1.setImageResource( imageNum[ nn[0] ] );
		num2.setImageResource( imageNum[ nn[1] ] );
		num3.setImageResource( imageNum[ nn[2] ] );
		num4.setImageResource( imageNum[ nn[3] ] );
	}
	
	
	
}
