/*
 * A horizontal bar of buttons in a custom font, inflated from one of two layouts, with each button
 * wired to one shared click listener.
 */
package com.mivinia.speedtracker.components;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.mivinia.speedtracker.R;

public class button_bar extends LinearLayout {
  
  private Button btn1;
  private Button btn2;
  private Button btn3 = null;
  private Typeface arial;
  private LayoutInflater inflater;

  public button_bar(Context context) {
    super(context);
    
    setOrientation(HORIZONTAL);
    setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    // The Arial_Narrow.ttf asset is loaded on every construction; createFromAsset throws if the
    // asset is missing.
    arial = Typeface.createFromAsset(context.getAssets(), "Arial_Narrow.ttf");  
  }
  
  public button_bar(Context context, int type, View.OnClickListener listener) {
    // Calls the base constructor first, so the inflater and typeface exist before any layout is
    // inflated.
    this(context);
    
    // Type 0 inflates the trip bar with two buttons; any other value inflates the info bar, which
    // adds button3. Inflating with attachToRoot set to true makes the buttons children of this
    // view, so the findViewById calls can reach them.
    if (type == 0) {
      inflater.inflate(R.layout.buttons_bar_trip, this, true);
    } else {
      inflater.inflate(R.layout.buttons_bar_info, this, true);
      
      btn3 = (Button)findViewById(R.id.button3);
      btn3.setTypeface(arial);
      btn3.setOnClickListener(listener);
    }
    
    btn1 = (Button)findViewById(R.id.button1);
    btn2 = (Button)findViewById(R.id.button2);
    
    btn1.setTypeface(arial);
    btn2.setTypeface(arial);
    
    btn1.setOnClickListener(listener);
    btn2.setOnClickListener(listener);
  }
  
  /**
   * Acts only on the two-button trip bar, where btn3 is null: it relabels button2 with the resume
   * text and puts the resume icon on its left.
   */
  public void setResume() {
    if (btn3 == null) {
      String resume = getResources().getString(R.string.btn_rsm);
      btn2.setText(resume);
      Drawable icon = getResources().getDrawable(R.drawable.icon_resume);
      btn2.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);    
    }
  }
  
}
