// Stand-in for the Google Analytics tracker (com.google.android.apps.analytics), an analytics
// service that is not rebuilt here: one shared instance that only logs what it is given.
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {
	private static final String TAG = "GoogleAnalyticsTracker";
	private static final GoogleAnalyticsTracker instance = new GoogleAnalyticsTracker();

	private GoogleAnalyticsTracker() {
	}

	public static GoogleAnalyticsTracker getInstance() {
		return instance;
	}

	public void start(String accountId, Context context) {
		Log.i(TAG, "start " + accountId);
	}

	public void trackPageView(String page) {
		Log.i(TAG, "trackPageView " + page);
	}

	public void trackEvent(String category, String action, String label, int value) {
		Log.i(TAG, "trackEvent " + category + ", " + action + ", " + label + ", " + value);
	}

	public boolean dispatch() {
		Log.i(TAG, "dispatch");
		return true;
	}

	public void stop() {
		Log.i(TAG, "stop");
	}
}
