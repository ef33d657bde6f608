package com.elvefen.bluetooth;

/**
 * The watch's GATT service and its one status/command characteristic, in the lower-case form
 * that UUID.toString() gives, since Core_Application compares them with that.
 */
public class SampleGattAttributes {
	public static final String WATCH_CHARACTERISTIC_SERVICE = "0000fff0-0000-1000-8000-00805f9b34fb";
	public static final String WATCH_CHARACTERISTIC = "0000fff1-0000-1000-8000-00805f9b34fb";
}
