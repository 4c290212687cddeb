/*
 * Shows the help screen: it records a page view with the analytics tracker, sets the title view's
 * text, and loads a localized HTML help page from the app's assets into a WebView that it adds to
 * the layout.
 */
package com.mivinia.speedtracker;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.apps.analytics.GoogleAnalyticsTracker;

public class FrameHelp extends Activity {
	GoogleAnalyticsTracker tracker; 
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.frame_help);
                
		tracker = GoogleAnalyticsTracker.getInstance();
		tracker.trackPageView("/ActivityHelp");
	    tracker.dispatch();
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setText(getResources().getString(R.string.menu_but_help));
        
        // The view with id scrollView1 is cast to LinearLayout and holds the WebView.
        LinearLayout s = (LinearLayout)findViewById(R.id.scrollView1);
        
        WebView web = new WebView(this);
        web.setBackgroundColor(Color.parseColor("#181b1d"));
        s.addView(web);
                
        // The locale text starts with the language code, e.g. "de_DE" picks help_de.html, while a
        // language with no page of its own, such as "en_US", falls to help.html.
        String local = getResources().getConfiguration().locale.toString();        
        
        if (local.startsWith("ru")){
        	web.loadUrl("file:///android_asset/help/help_ru.html");
        }else if (local.startsWith("de")){
        	web.loadUrl("file:///android_asset/help/help_de.html");
        }else if (local.startsWith("it")){
        	web.loadUrl("file:///android_asset/help/help_it.html");
        }else if (local.startsWith("fr")){
        	web.loadUrl("file:///android_asset/help/help_fr.html");
        }else if (local.startsWith("es")){
        	web.loadUrl("file:///android_asset/help/help_es.html");
        }
        else{
        	web.loadUrl("file:///android_asset/help/help.html");
        }
    }
}
