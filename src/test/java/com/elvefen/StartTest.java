/*
 * Checks what a first launch does: the menu status reads unpaired and shows the phone's own GMT
 * offset, a background sync alarm is set about fifteen minutes out, and the guide dialog appears
 * only on the first start. It also checks the two Bluetooth gates: a phone without Bluetooth LE
 * closes the activity, and one with Bluetooth off is asked to turn it on.
 */
package com.elvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.pm.PackageManager;

import com.gardenia.bering.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.TimeZone;

import standin.StandInWatch;

public class StartTest extends AppTest {
	@Test
	public void startShowsMenuGuideOnceAndSetsTheSyncAlarm() {
		// Taken before start(), so the alarm delay is measured from a time no later than the app's
		// own.
		long before = System.currentTimeMillis();
		start();
		assertEquals(string(R.string.device_status_not_pair), text(R.id.main_menu_status));
		// Offset in minutes from GMT; an offset of -12600000 ms gives -210, which is formatted as
		// "GMT - 3:30".
		int offset = TimeZone.getDefault().getOffset(before) / 60000;
		String gmt = String.format("GMT %s %d:%02d", offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60);
		assertEquals(string(R.string.device_status_phone_time) + " , " + gmt, text(R.id.main_menu_status_last));

		ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
		assertEquals("Sync_Background", shadowOf(alarm.operation).getSavedIntent().getStringExtra("msg"));
		long inMinutes = (alarm.triggerAtTime - before) / 60000;
		// Whole minutes truncate, so a delay just under 15 min counts as 14.
		assertTrue(inMinutes >= 14 && inMinutes <= 15);

		Dialog guide = ShadowDialog.getLatestDialog();
		assertTrue(guide.isShowing());
		tap(guide.findViewById(R.id.guide_device));
		assertFalse(guide.isShowing());
		assertTrue(shown(R.id.main_pairing_layout));
		assertFalse(shown(R.id.main_menu_layout));

		controller.pause().stop().destroy();
		// The dialog record is cleared, so a null below proves the second start showed no dialog.
		ShadowDialog.reset();
		start();
		assertEquals(null, ShadowDialog.getLatestDialog());
	}

	@Test
	public void closesWithoutBluetoothLeAndAsksToTurnBluetoothOn() {
		skipGuide();
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, false);
		start();
		assertTrue(activity.isFinishing());
		controller.pause().stop().destroy();

		StandInWatch.phoneHost(app);
		// Bluetooth LE is present again, but the adapter is off.
		shadowOf(StandInWatch.adapter(app)).setEnabled(false);
		start();
		assertFalse(activity.isFinishing());
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
	}
}
