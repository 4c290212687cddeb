package com.mivinia.speedtracker.components.scroll;

import android.content.Context;
import android.view.View;

/**
 * The wheel view that OnWheelScrollListener reports on.
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}
}
