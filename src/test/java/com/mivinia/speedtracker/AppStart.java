/*
 * Launches the app from the splash and saves the home screen's pixels as a PNG. Unlike the other
 * tests it leaves the welcome flag unset, so home may start Frame_welcome. In that case the
 * welcome screen's OK button is clicked before the test goes back home.
 */
package com.mivinia.speedtracker;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;

import java.io.FileOutputStream;

/**
 * The app's start under Robolectric (README: mvn test -Dtest=AppStart): launches FrameSplash as
 * Android would, prints each screen that comes up and saves the home screen as target/home.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		AppHost.newProcess();
		System.out.println("screen up: FrameSplash");
		ActivityController<FrameHome> home = AppHost.start();
		// peek leaves the intent queued, so AppHost.next can still take it.
		Intent next = shadowOf(home.get()).peekNextStartedActivity();
		if (next != null && next.getComponent().getClassName().equals(Frame_welcome.class.getName())) {
			ActivityController<Frame_welcome> welcome = AppHost.next(home, Frame_welcome.class);
			System.out.println("screen up: Frame_welcome");
			welcome.get().findViewById(R.id.button_ok).performClick();
			AppHost.back(welcome, home);
		}
		System.out.println("screen up: FrameHome");
		save(home.get(), "target/home.png");
		System.out.println("home screen saved to target/home.png");
	}

	static void save(Activity activity, String file) throws Exception {
		View view = activity.getWindow().getDecorView();
		// A view that has not been laid out has 0 width or height, which createBitmap rejects, so
		// each side is at least 1.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()),
				Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality value 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
