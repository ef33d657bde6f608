/*
 * Drives the app against StandInWatch, a Bluetooth LE watch built on Robolectric's shadows. The
 * tests cover pairing, time sync, the home-time reset, hand calibration and the alarm-started
 * Background_Sync service. Each test sets up state through AppTest helpers such as skipGuide,
 * paired and start, then acts by tapping views or calling app methods directly. Results arrive on
 * the main looper, so the tests poll with await. Watch-side effects are read back from
 * watch.written(), a copy of every packet the app wrote, and from the watch's flags. Tests that
 * change the default TimeZone restore the phone's zone in a finally block.
 */
package com.elvefen;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.view.View;

import com.elvefen.application.Background_Sync;
import com.gardenia.bering.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;

import java.lang.reflect.Field;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

import standin.StandInWatch;

public class WatchTest extends AppTest {
	/**
	 * Opens the pairing screen by passing the guide, starting the activity and tapping the device
	 * entry. Both pairing tests begin here.
	 */
	private void openPairing() {
		skipGuide();
		start();
		tap(R.id.main_device);
	}

	/**
	 * Pairing completes asynchronously, so this check is polled through await rather than asserted
	 * once.
	 */
	private boolean pairedOnScreen() {
		return string(R.string.device_status_pair).equals(text(R.id.main_pair_status));
	}

	/**
	 * The expected version "v1.3" matches StandInWatch status bytes 12 and 13, which hold minor 3
	 * and major 1.
	 */
	@Test
	public void pairsWithTheWatchInRangeAndSetsItsTime() {
		openPairing();
		tap(R.id.main_pair_button);
		assertEquals(string(R.string.device_status_finding), text(R.id.main_pair_status));
		assertFalse(activity.findViewById(R.id.main_pair_button).isEnabled());
		assertTrue(await(this::pairedOnScreen, 15000));
		assertEquals(StandInWatch.ADDRESS, prefs.getString("Device_ID", "---"));
		assertEquals("v1.3", prefs.getString("Watch_Version", "---"));
		assertEquals(string(R.string.device_status_disconnect), text(R.id.main_pair_button));
		assertTrue(activity.findViewById(R.id.main_pair_button).isEnabled());
		assertTrue(watchShows(ZoneId.systemDefault()));

		// Pairing the saved watch again pairs it again: its time is set once more.
		app.DisconnectWatch();
		assertTrue(await(() -> !watch.isLinked(), 3000));
		// The write count is taken before pairing again, so the await below can only pass on a
		// packet written after this point.
		int writes = watch.written().size();
		app.PairingWatch();
		assertTrue(await(() -> watch.written().size() > writes, 15000));

		// The button now reads disconnect, so tapping it unpairs. The saved ID falls back to the
		// default, and the GATT link drops.
		tap(R.id.main_pair_button);
		assertEquals("---", prefs.getString("Device_ID", "x"));
		assertEquals(string(R.string.device_status_not_pair), text(R.id.main_pair_status));
		assertEquals(string(R.string.device_status_connect), text(R.id.main_pair_button));
		assertTrue(await(() -> !watch.isLinked(), 3000));
		assertFalse(app.Direct_getWatchStatus());
	}

	@Test
	public void pairingNeedsBluetoothOnAndGivesUpWithoutAWatch() throws Exception {
		openPairing();
		// With the adapter off, tapping pair shows the Bluetooth alert and registers no LE scan
		// callback.
		shadowOf(StandInWatch.adapter(app)).setEnabled(false);
		tap(R.id.main_pair_button);
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(string(R.string.device_status_bluetooth), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertTrue(shadowOf(StandInWatch.adapter(app)).getLeScanCallbacks().isEmpty());

		// phoneHost turns the adapter back on. setInRange(false) stops the watch from advertising,
		// so the scan finds nothing and runs until it times out.
		StandInWatch.phoneHost(app);
		watch.setInRange(false);
		tap(R.id.main_pair_button);
		// The search window is 121 half-second ticks; skip to its last ones.
		Field ticks = activity.getClass().getDeclaredField("ConnectTimer");
		ticks.setAccessible(true);
		ticks.set(null, 3);
		View button = activity.findViewById(R.id.main_pair_button);
		assertTrue(await(button::isEnabled, 5000));
		assertEquals(string(R.string.device_status_not_pair), text(R.id.main_pair_status));
		assertEquals("---", prefs.getString("Device_ID", "---"));
	}

	/** A phone zone at GMT with an hour of summer time between two days, taken in UTC. */
	private static TimeZone summer(String id, LocalDate from, LocalDate to) {
		// SimpleTimeZone months are zero-based, hence getMonthValue() - 1. A day-of-week of 0 with
		// time 0 means summer time starts and ends at midnight on the exact dates. The raw offset
		// of 0 keeps standard time at GMT, and the default saving is one hour.
		return new SimpleTimeZone(0, id, from.getMonthValue() - 1, from.getDayOfMonth(), 0, 0, to.getMonthValue() - 1, to.getDayOfMonth(), 0, 0);
	}

	/**
	 * The phone zone entered summer time yesterday, yet the saved Seoul location decides what the
	 * watch shows and the GMT + 9:00 label.
	 */
	@Test
	public void staleSyncResyncsInTheLastLocationsZone() {
		TimeZone phone = TimeZone.getDefault();
		LocalDate today = LocalDate.now(ZoneOffset.UTC);
		try {
			TimeZone.setDefault(summer("Summer", today.minusDays(1), today.plusMonths(5)));
			skipGuide();
			paired(0);
			prefs.edit().putString("Last_Location", "Incheon (ICN),Seoul").commit();
			start();
			assertTrue(await(() -> string(R.string.main_status_synced).equals(text(R.id.main_menu_status)), 15000));
			assertTrue(watchShows(ZoneId.of("Asia/Seoul")));
			assertEquals("Incheon (ICN),Seoul , GMT + 9:00", text(R.id.main_menu_status_last));
			// Byte 8 of the first write is the field StandInWatch stores as dst. It is 0 here, so
			// the phone's summer time does not reach the Seoul sync.
			assertEquals((byte) 0, watch.written().get(0)[8]);
		} finally {
			TimeZone.setDefault(phone);
		}
	}

	/**
	 * Fourteen minutes after the last sync still counts as fresh. The label reads synced at once,
	 * and a new connection writes no packet.
	 */
	@Test
	public void freshSyncIsNotResent() {
		skipGuide();
		paired(System.currentTimeMillis() - 14 * 60 * 1000);
		start();
		assertEquals(string(R.string.main_status_synced), text(R.id.main_menu_status));
		app.ConnectWatch();
		assertTrue(await(app::Direct_getWatchStatus, 10000));
		assertTrue(watch.written().isEmpty());
	}

	/**
	 * Tokyo in Last_Location makes the first sync set Tokyo time. Confirming home time in the
	 * planner clears the location to "---", and the watch goes back to phone time.
	 */
	@Test
	public void homeTimeGoesBackToThePhonesTime() {
		skipGuide();
		paired(0);
		prefs.edit().putString("Last_Location", "Tokyo, Asia").commit();
		start();
		assertTrue(await(() -> watchShows(ZoneId.of("Asia/Tokyo")), 15000));
		tap(R.id.main_menu_planner);
		tap(R.id.main_planner_hometime);
		answer(true);
		assertEquals("---", prefs.getString("Last_Location", "x"));
		assertTrue(await(() -> watchShows(ZoneId.systemDefault()), 15000));
	}

	@Test
	public void timePacketTellsTheWatchOfTomorrowsClockChange() {
		TimeZone phone = TimeZone.getDefault();
		LocalDate tomorrow = LocalDate.now(ZoneOffset.UTC).plusDays(1), later = tomorrow.plusMonths(5);
		try {
			TimeZone.setDefault(summer("Advance", tomorrow, later));
			skipGuide();
			paired(0);
			start();
			assertTrue(await(() -> !watch.written().isEmpty(), 15000));
			assertEquals(string(R.string.device_status_phone_time) + " , GMT + 0:00", text(R.id.main_menu_status_last));
			byte[] packet = watch.written().get(0);
			Calendar now = Calendar.getInstance();
			// The packet layout is: byte 0 is command 5, bytes 2 and 3 are minute and hour, byte 5
			// is the day, byte 6 is the 1-based month, byte 7 is the year minus 2000 and byte 8 is
			// the DST flag. The minute may differ by 1 in case the clock rolls over between the
			// write and this check.
			assertEquals(9, packet.length);
			assertEquals(5, packet[0]);
			assertEquals(now.get(Calendar.MINUTE), packet[2], 1);
			assertEquals(now.get(Calendar.HOUR_OF_DAY), packet[3]);
			assertEquals(0, packet[4]);
			assertEquals(now.get(Calendar.DATE), packet[5]);
			assertEquals(now.get(Calendar.MONTH) + 1, packet[6]);
			assertEquals(now.get(Calendar.YEAR) - 2000, packet[7]);
			assertEquals(1, packet[8]);

			// Swapping the dates puts the zone in summer time now, ending tomorrow.
			// Watch_setPhoneTime then sends 2, which StandInWatch keeps from byte 8 of a 0x05
			// packet.
			TimeZone.setDefault(summer("Backward", later, tomorrow));
			app.Watch_setPhoneTime();
			assertEquals(2, watch.dst());
		} finally {
			TimeZone.setDefault(phone);
		}
	}

	/** Starts with a paired, freshly synced watch and confirms hand calibration: the loading screen. */
	private Dialog enterCalibration() {
		// A null activity means nothing is set up yet. A second call reuses the running activity
		// and only repeats the tap and the confirmation.
		if (activity == null) {
			skipGuide();
			paired(System.currentTimeMillis());
			start();
		}
		tap(R.id.main_settime);
		answer(true);
		// The latest dialog after confirming is the loading screen that the caller watches close.
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * By the time loading closes, the watch is in short latency and calibration. The first two
	 * writes are {1,1} and then {2,1}, the order the test name requires.
	 */
	@Test
	public void calibratesTheHandsAfterSwitchingToShortLatencyFirst() {
		Dialog loading = enterCalibration();
		assertTrue(loading.isShowing());
		assertTrue(await(() -> !loading.isShowing(), 20000));
		assertTrue(watch.isShortLatency() && watch.isCalibrating());
		assertArrayEquals(new byte[] { 1, 1 }, watch.written().get(0));
		assertArrayEquals(new byte[] { 2, 1 }, watch.written().get(1));

		tap(R.id.main_cali_wait_done);
		assertTrue(shown(R.id.main_cali_clock_layout));
		// In the clock stage, command 0 toggles continuous motion and 0x03/1 steps one minute. In
		// the date stage, command 2 toggles motion and 0x03/3 steps one day.
		moveAndStep(R.id.main_cali_clock_continous, R.id.main_cali_clock_step, R.id.main_cali_clock_done, 0, watch::isClockMoving);
		tap(R.id.main_cali_clock_done);
		assertTrue(shown(R.id.main_cali_date_layout));
		moveAndStep(R.id.main_cali_date_continous, R.id.main_cali_date_step, R.id.main_cali_date_done, 2, watch::isDateMoving);
		tap(R.id.main_cali_date_done);
		assertTrue(shown(R.id.main_menu_layout));
		assertFalse(shown(R.id.main_calibration_layout));
		// After the date stage, the app must clear calibration and short latency on the watch and
		// drop the link. The watch must still show phone time.
		assertTrue(await(() -> !watch.isCalibrating() && !watch.isShortLatency() && !watch.isLinked(), 10000));
		assertTrue(watchShows(ZoneId.systemDefault()));
	}

	private void moveAndStep(int move, int step, int next, int command, BooleanSupplier moving) {
		// The first tap starts continuous motion. The watch flag rises, step is disabled and the
		// label reads stop, while the button for the next stage stays disabled.
		tap(move);
		assertTrue(await(() -> moving.getAsBoolean() && !activity.findViewById(step).isEnabled()
				&& string(R.string.device_cali_hand_move_stop).equals(text(move)), 10000));
		assertFalse(activity.findViewById(next).isEnabled());
		// The second tap stops the motion, re-enables step and restores the continue label.
		tap(move);
		assertTrue(await(() -> !moving.getAsBoolean() && activity.findViewById(step).isEnabled()
				&& string(R.string.device_cali_hand_move_con).equals(text(move)), 10000));
		tap(step);
		// The last packet is {3, command + 1}. For example, command 2 gives {3, 3}, which
		// StandInWatch applies as a one-day step.
		assertArrayEquals(new byte[] { 3, (byte) (command + 1) }, watch.written().get(watch.written().size() - 1));
	}

	@Test
	public void loadingBackAndBackKeyLeaveCalibration() {
		Dialog loading = enterCalibration();
		// Back on the loading dialog closes it and returns to the menu before the wait screen
		// appears.
		tap(loading.findViewById(R.id.loading_back));
		assertFalse(loading.isShowing());
		assertTrue(shown(R.id.main_menu_layout));
		assertFalse(shown(R.id.main_calibration_layout));

		Dialog again = enterCalibration();
		assertTrue(await(() -> !again.isShowing(), 20000));
		assertTrue(shown(R.id.main_cali_wait_layout));
		// The back key on the wait screen also returns to the menu after 600 ms of idle time, and
		// the watch leaves calibration.
		activity.onBackPressed();
		idle(600);
		assertTrue(shown(R.id.main_menu_layout));
		assertFalse(shown(R.id.main_calibration_layout));
		assertTrue(await(() -> !watch.isCalibrating(), 10000));
	}

	private Intent fire(String msg) throws Exception {
		// Finds the scheduled alarm whose saved intent has the given msg extra, sends its
		// PendingIntent and compares the started services before and after.
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		for (ShadowAlarmManager.ScheduledAlarm alarm : alarms.getScheduledAlarms()) {
			if (msg.equals(shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"))) {
				int before = shadowOf(app).getAllStartedServices().size();
				alarm.operation.send();
				idle(100);
				List<Intent> started = shadowOf(app).getAllStartedServices();
				// Returns null when the alarm starts no service. Otherwise returns the newest
				// started intent, which must target Background_Sync. If no alarm carries the msg,
				// an AssertionError is thrown.
				if (started.size() == before) {
					return null;
				}
				Intent last = started.get(started.size() - 1);
				assertEquals(Background_Sync.class.getName(), last.getComponent().getClassName());
				return last;
			}
		}
		throw new AssertionError("no alarm " + msg);
	}

	@Test
	public void backgroundSyncAlarmSyncsAndSetsTheNextOne() throws Exception {
		skipGuide();
		paired(System.currentTimeMillis());
		start();
		// The activity is destroyed so that only the alarm-started service can sync the watch.
		controller.pause().stop().destroy();
		controller = null;
		Intent run = fire("Sync_Background");
		assertTrue(run.getBooleanExtra("Bering_Watch_Sync", false));
		Robolectric.buildService(Background_Sync.class, run).create().startCommand(0, 1);
		// A sync counts as done once Last_Sync_Time is within 60 s of now. The rescheduled alarm
		// must then lie more than 14 minutes ahead.
		assertTrue(await(() -> System.currentTimeMillis() - prefs.getLong("Last_Sync_Time", 0) < 60000, 15000));
		assertTrue(watchShows(ZoneId.systemDefault()));
		ShadowAlarmManager.ScheduledAlarm next = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals("Sync_Background", shadowOf(next.operation).getSavedIntent().getStringExtra("msg"));
		assertTrue(next.triggerAtTime - System.currentTimeMillis() > 14 * 60 * 1000);
	}

	@Test
	public void arrivalRunReportsSuccessOrFailure() throws Exception {
		skipGuide();
		paired(System.currentTimeMillis());
		start();
		Calendar soon = Calendar.getInstance();
		soon.add(Calendar.MINUTE, 5);
		app.addTravelPlan("Seoul, Asia", STORED.format(soon.getTime()));
		controller.pause().stop().destroy();
		controller = null;
		NotificationManager notes = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The last wake lock seen before the alarms fire must be released once the arrival run
		// ends.
		PowerManager.WakeLock earlier = ShadowPowerManager.getLatestWakeLock();
		// A plan five minutes ahead makes the Trip_Schedule alarm start no service.
		assertNull(fire("Trip_Schedule"));

		// A plan dated 2020 is already past, so the alarm starts an arrival run. That run posts
		// notification 203016 with the success text.
		app.addTravelPlan("Tokyo, Asia", "01.01.2020  00:00");
		Intent run = fire("Trip_Schedule");
		assertTrue(run.getBooleanExtra("Bering_Watch_Arrival", false));
		Robolectric.buildService(Background_Sync.class, run).create().startCommand(0, 1);
		assertTrue(await(() -> shadowOf(notes).getNotification(203016) != null, 20000));
		assertEquals(string(R.string.Notification_Content_Succes), shadowOf(shadowOf(notes).getNotification(203016)).getContentText());
		assertFalse(earlier.isHeld());

		notes.cancelAll();
		app.DisconnectWatch();
		idle(100);
		// With the watch disconnected and out of range, a third plan's run fails. After 91 s of
		// idle time, the same notification id carries the failure text and the newest wake lock is
		// released.
		watch.setInRange(false);
		app.addTravelPlan("Tokyo, Asia", "01.01.2020  00:00");
		Robolectric.buildService(Background_Sync.class, fire("Trip_Schedule")).create().startCommand(0, 2);
		idle(91000);
		assertEquals(string(R.string.Notification_Content), shadowOf(shadowOf(notes).getNotification(203016)).getContentText());
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
