/*
 * Starts the app as a launcher would, with HTTP requests sent through the proxy settings to a
 * local config server, and records what first appears on screen. The launcher activity is resolved
 * from the manifest and set up. The main looper is then advanced in 500 ms steps, with a frame
 * drawn each step, for as long as a LockerLoadingView is shown, up to 60 steps. The visible texts
 * are then printed and the final frame written to target/screens/start.png; the server is stopped
 * in finally even if a step fails.
 */
package com.sytadex.go.launcherex.theme.classic;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import configserver.ConfigServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

/**
 * The host's part of a start (README: mvn test -Dtest=AppStart): the config stand-in server, the
 * manifest's launcher activity, the main looper until the loading screen is gone, then the texts
 * on screen and a screenshot in target/screens/. The default test run leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		ConfigServer server = ConfigServer.start(0);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
		try {
			Context context = RuntimeEnvironment.getApplication();
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
					.setPackage(context.getPackageName());
			// Resolves this package's MAIN/LAUNCHER activity, so the test follows the manifest
			// rather than a fixed class.
			ResolveInfo info = context.getPackageManager().resolveActivity(launch, 0);
			launch.setClassName(context, info.activityInfo.name);
			Class<? extends Activity> cls = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(cls, launch).setup().get();
			View decor = activity.getWindow().getDecorView();
			// The bitmap takes the decor's size after setup, so it matches the laid-out window.
			Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
			// The host draws a frame every turn, as a screen would: the loading view times itself by its frames.
			for (int i = 0; i < 60 && findLoading(decor) != null; i++) {
				// The 60 rounds give at most 30 s of looper time. The real 100 ms sleep gives
				// background threads time to answer between steps.
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
				decor.draw(new Canvas(bitmap));
				Thread.sleep(100);
			}
			// A final idle runs the tasks left after the loading view went away, before the screen
			// is read.
			shadowOf(Looper.getMainLooper()).idle();
			printTexts(decor);
			decor.draw(new Canvas(bitmap));
			File dir = new File("target/screens");
			dir.mkdirs();
			File file = new File(dir, "start.png");
			try (FileOutputStream out = new FileOutputStream(file)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screenshot: " + file.getAbsolutePath());
		} finally {
			server.stop();
		}
	}

	/**
	 * Depth-first search for the first LockerLoadingView that is shown, which requires the view
	 * and all its ancestors to be visible; returns null when there is none.
	 */
	private static View findLoading(View view) {
		if (view instanceof LockerLoadingView && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				View found = findLoading(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/**
	 * Prints each shown TextView with non-empty text, in tree order. A TextView is never descended
	 * into, and hidden or empty ones print nothing.
	 */
	private static void printTexts(View view) {
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().length() > 0) {
			System.out.println("text: " + ((TextView) view).getText());
		} else if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
