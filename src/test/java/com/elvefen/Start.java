/*
 * Launches the app the way the launcher would and dumps what the user sees. The launcher activity
 * named by the manifest's launch intent is built and resumed, and two seconds of looper time pass.
 * Then the visible texts are printed and the window is drawn to target/start-screen.png. When the
 * latest dialog is still showing, its window gets the same treatment into target/start-dialog.png.
 * Native graphics mode makes the bitmap hold rendered pixels.
 */
package com.elvefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.FileOutputStream;
import java.time.Duration;

import standin.StandInWatch;

/**
 * The start command (README): Robolectric creates the application from the manifest, the phone
 * has Bluetooth LE on and the stand-in watch in range, and the launcher activity is brought to
 * resumed. Prints the visible texts and writes target/start-screen.png (and
 * target/start-dialog.png while a dialog is up).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {
	@Test
	public void start() throws Exception {
		Application app = org.robolectric.RuntimeEnvironment.getApplication();
		StandInWatch.phoneHost(app);
		new StandInWatch(app);
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		@SuppressWarnings("unchecked")
		Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		System.out.println("== " + app.getClass().getName() + " / " + activity.getClass().getName() + " ==");
		show(activity.getWindow().getDecorView(), "target/start-screen.png");
		Dialog dialog = ShadowDialog.getLatestDialog();
		// A dialog draws in its own window, so it needs its own capture.
		if (dialog != null && dialog.isShowing()) {
			System.out.println("== dialog ==");
			show(dialog.getWindow().getDecorView(), "target/start-dialog.png");
		}
	}

	private static void show(View root, String png) throws Exception {
		print(root);
		// createBitmap rejects a zero width or height, so a view that was never laid out gives a
		// 1x1 image instead.
		Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality argument is ignored.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("(screenshot: " + png + ")");
	}

	private static void print(View view) {
		// A hidden view hides its whole subtree, so the walk stops here; texts print in
		// depth-first order.
		if (!view.isShown()) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
