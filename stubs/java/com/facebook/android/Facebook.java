// Stand-in for the Facebook SDK (com.facebook.android), a sign-in service that is not rebuilt here:
// authorize completes at once with an empty Bundle, and dialog logs what it was given and
// completes with a Bundle holding a post_id.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

public class Facebook {
	private static final String TAG = "Facebook";
	private final String appId;
	private int posts = 0;

	public Facebook(String appId) {
		this.appId = appId;
	}

	public void authorize(Activity activity, DialogListener listener) {
		Log.i(TAG, "authorize " + appId);
		listener.onComplete(new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i(TAG, "dialog " + action + " " + parameters.getString("attachment"));
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + (++posts));
		listener.onComplete(values);
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
