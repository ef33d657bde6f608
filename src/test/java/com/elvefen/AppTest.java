/*
 * Base for the app tests. Each test gets the application Robolectric built from the manifest, its
 * preferences and a StandInWatch, with the static fields of MainDisplay and Core_Application set
 * back to their first-seen values. Helpers seed preferences, launch the launcher activity, advance
 * the main looper's virtual clock, tap views and answer alerts. Most helpers idle after acting, so
 * posted work has run before the test reads the screen. start() stores the controller and activity
 * that leave() later tears down.
 */
package com.elvefen;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.elvefen.application.Core_Application;
import com.elvefen.core.MainDisplay;
import com.gardenia.bering.R;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import standin.StandInWatch;

/** Starts the app as Android would, on a phone with Bluetooth LE on and the stand-in watch near. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The form trips are stored in. */
	protected static final SimpleDateFormat STORED = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
	/**
	 * Values of the non-final statics as first read, reused by every later test.
	 */
	private static Map<Field, Object> freshStatics;
	protected Core_Application app;
	protected SharedPreferences prefs;
	protected StandInWatch watch;
	protected ActivityController<MainDisplay> controller;
	protected MainDisplay activity;

	@Before
	public void phone() throws Exception {
		// Statics are reset before anything reads the application, so leftovers from an earlier
		// test cannot reach this one.
		newProcess();
		app = (Core_Application) RuntimeEnvironment.getApplication();
		prefs = app.getSharedPreferences(app.getString(R.string.app_prefs_name), 0);
		// phoneHost is called before the StandInWatch is built, the same order Start uses.
		StandInWatch.phoneHost(app);
		watch = new StandInWatch(app);
	}

	/** The app's classes keep statics across tests in one sandbox; a new process starts them anew. */
	private static void newProcess() throws Exception {
		if (freshStatics == null) {
			freshStatics = new HashMap<>();
			for (Class<?> c : new Class<?>[] { MainDisplay.class, Core_Application.class }) {
				for (Field f : c.getDeclaredFields()) {
					// Final fields are skipped, since reflection cannot set them back.
					if (Modifier.isStatic(f.getModifiers()) && !Modifier.isFinal(f.getModifiers())) {
						f.setAccessible(true);
						freshStatics.put(f, f.get(null));
					}
				}
			}
		}
		for (Map.Entry<Field, Object> e : freshStatics.entrySet()) {
			e.getKey().set(null, e.getValue());
		}
	}

	@After
	public void leave() {
		if (controller != null) {
			// Runs the rest of the lifecycle so the activity lets go of what it holds before the
			// next test, then lets queued work drain.
			controller.pause().stop().destroy();
		}
		idle(100);
	}

	protected void skipGuide() {
		prefs.edit().putBoolean("Showing_First_Guide", false).commit();
	}

	/**
	 * Seeds a pairing with StandInWatch.ADDRESS and the given sync time in milliseconds.
	 */
	protected void paired(long lastSync) {
		prefs.edit().putString("Device_ID", StandInWatch.ADDRESS).putLong("Last_Sync_Time", lastSync).commit();
	}

	protected MainDisplay start() {
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// setup() runs create, start, postCreate, resume and visible, so the screen is ready to
		// tap.
		controller = Robolectric.buildActivity(MainDisplay.class, launch).setup();
		activity = controller.get();
		idle(500);
		return activity;
	}

	/** Whether the stand-in watch shows the time of this zone, within a minute. */
	protected boolean watchShows(ZoneId zone) {
		// The difference is taken as an absolute value, so a watch 30 s ahead or behind passes and
		// one 90 s off fails.
		return Math.abs(Duration.between(watch.watchTime(), LocalDateTime.now(zone)).getSeconds()) < 60;
	}

	protected void idle(long ms) {
		// Advances the virtual clock and runs each main-looper task that falls due, without
		// waiting in real time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	/** Runs the main looper while real time passes (the app's Timers are real), until done. */
	protected boolean await(BooleanSupplier done, long realMs) {
		// Each round runs 100 ms of looper time and sleeps 20 ms of real time. It returns false
		// once realMs has passed or the thread is interrupted.
		long end = System.currentTimeMillis() + realMs;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				return false;
			}
			idle(100);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				return false;
			}
		}
		return true;
	}

	protected void tap(int id) {
		tap(activity.findViewById(id));
	}

	protected void tap(View view) {
		view.performClick();
		// 600 ms of looper time lets click handlers and the steps they post finish.
		idle(600);
	}

	protected String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected boolean shown(int id) {
		// False when the view or any of its ancestors is not visible.
		return activity.findViewById(id).isShown();
	}

	protected String string(int id) {
		return app.getString(id);
	}

	/** Answers the latest alert with its positive (Yes/OK) or negative (No) button. */
	protected void answer(boolean yes) {
		// Throws a NullPointerException when no alert has been shown.
		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		tap(alert.getButton(yes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE));
	}
}
