/*
 * Builds a fixed-size scrolling box that shows a red digit: a vertical column of three digit
 * images inside a scroll view whose viewport is one image tall. The images start as digits 0, 1
 * and 2, and nothing here changes or scrolls them, so which digit shows depends on the scroll
 * offset, which starts at the top.
 */
package com.mivinia.speedtracker.distance;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Scroller;

import com.mivinia.speedtracker.R;

	public class NumberElement extends ScrollView {
		private ImageView topNumber;
		private ImageView currentNumber;
		private ImageView bottomNumber;
		/**
		 * Index i holds the drawable for digit i, so pic[d] shows digit d.
		 */
		private int[] pic = {
				R.drawable.num_red_0, R.drawable.num_red_1, R.drawable.num_red_2,
				R.drawable.num_red_3, R.drawable.num_red_4, R.drawable.num_red_5,
				R.drawable.num_red_6, R.drawable.num_red_7, R.drawable.num_red_8,
				R.drawable.num_red_9, 
		};
		
		public NumberElement(Context context){
			super(context);
			// Sizes are in pixels; each digit is 29 by 42, so the 126-tall column sits behind a
			// 42-tall viewport.
			this.setLayoutParams(new FrameLayout.LayoutParams(29, 42));
			this.setVerticalScrollBarEnabled(false);
			LinearLayout layout = new LinearLayout(context);
			this.addView(layout);
			layout.setOrientation(LinearLayout.VERTICAL);
			topNumber = new ImageView(context);
			topNumber.setImageResource(pic[0]);
			topNumber.setLayoutParams(new FrameLayout.LayoutParams(29, 42));
			layout.addView(topNumber);
			
			currentNumber = new ImageView(context);
			currentNumber.setImageResource(pic[1]);
			currentNumber.setLayoutParams(new FrameLayout.LayoutParams(29, 42));
			layout.addView(currentNumber);
			
			bottomNumber = new ImageView(context);
			bottomNumber.setImageResource(pic[2]);
			bottomNumber.setLayoutParams(new FrameLayout.LayoutParams(29, 42));
			layout.addView(bottomNumber);
			
			new Scroller(context);
		}
	}
