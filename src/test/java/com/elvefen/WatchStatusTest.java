/*
 * Checks that WatchStatus decodes the watch's time, its mode and motion flags, and its software
 * version from a status read. Two status strings are used, with the flags set in opposite ways.
 */
package com.elvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.elvefen.ulity.WatchStatus;

import org.junit.Test;

import java.util.Calendar;

public class WatchStatusTest {
	@Test
	public void decodesTimeFlagsAndVersionFromTheHexStatus() {
		// Status text in the form BluetoothLEService broadcasts: each byte as two hex digits
		// followed by a space.
		WatchStatus moving = new WatchStatus("05 05 1E 0C 00 11 0C 1A 02 17 00 00 0C 01 ");
		Calendar t = moving.getTimeOfWatch();
		assertEquals(2026, t.get(Calendar.YEAR));
		assertEquals(Calendar.DECEMBER, t.get(Calendar.MONTH));
		assertEquals(17, t.get(Calendar.DATE));
		assertEquals(12, t.get(Calendar.HOUR_OF_DAY));
		assertEquals(30, t.get(Calendar.MINUTE));
		assertEquals(5, t.get(Calendar.SECOND));
		assertEquals("v1.12", moving.getSoftwareVersion());
		assertTrue(moving.getisShortLatency() && moving.getis2Moving() && moving.getis1Moving() && moving.getWillBackward());
		assertFalse(moving.getisNormalMode() || moving.getWillAdvance());

		WatchStatus idle = new WatchStatus("00 00 00 00 00 01 01 14 01 00 00 00 00 02 ");
		assertTrue(idle.getisNormalMode() && idle.getWillAdvance());
		assertFalse(idle.getisShortLatency() || idle.getis2Moving() || idle.getis1Moving() || idle.getWillBackward());
		assertEquals("v2.0", idle.getSoftwareVersion());
	}
}
