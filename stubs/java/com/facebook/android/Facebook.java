// Stand-in for the Facebook SDK (com.facebook.android), a sign-in service that is not rebuilt here:
// authorize completes with an empty Bundle, and dialog logs what it was given and completes with a
// Bundle holding a post_id; each completes on the main thread once the caller has returned, as the
// user's answer would.
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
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
		complete(listener, new Bundle());
	}

	public void dialog(Context context, String action, Bundle parameters, DialogListener listener) {
		Log.i(TAG, "dialog " + action + " " + parameters.getString("attachment"));
		Bundle values = new Bundle();
		values.putString("post_id", appId + "_" + (++posts));
		complete(listener, values);
	}

	private static void complete(final DialogListener listener, final Bundle values) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete(values);
			}
		});
	}

	public static interface DialogListener {
		void onComplete(Bundle values);

		void onFacebookError(FacebookError e);

		void onError(DialogError e);

		void onCancel();
	}
}
