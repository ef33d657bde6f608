/*
 * Holds one GATT connection to the watch and turns its callbacks into app-wide broadcasts. A
 * client binds, calls initialize() and then connect(address). The callback flags the link,
 * broadcasts a connect action and starts service discovery, whose success is broadcast in turn.
 * Reads asked for through readCharacteristic come back as a data broadcast that carries the value
 * as hex text, while writes go out with no result reported. mConnected is the state shared by the
 * callback and close(), and close() ends the link when clients unbind.
 */
package com.elvefen.bluetooth;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.util.List;

/**
 * Bound service that holds the GATT link to the watch. Its callback broadcasts the actions that
 * Core_Application's receiver filters for.
 */
public class BluetoothLEService extends Service {
	private static final String ACTION_GATT_CONNECTED = "com.elvefen.bluetooth.le.bsw.ACTION_GATT_CONNECTED";
	private static final String ACTION_GATT_DISCONNECTED = "com.elvefen.bluetooth.le.bsw.ACTION_GATT_DISCONNECTED";
	private static final String ACTION_GATT_SERVICES_DISCOVERED = "com.elvefen.bluetooth.le.bsw.ACTION_GATT_SERVICES_DISCOVERED";
	private static final String ACTION_DATA_AVAILABLE = "com.elvefen.bluetooth.le.bsw.data.received";
	/**
	 * Extra key under which the hex text of a read value travels.
	 */
	private static final String EXTRA_DATA = "DATA_RECEIVED";

	private final IBinder mBinder = new LocalBinder();
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothGatt mBluetoothGatt;
	/**
	 * Set only by the connection callback and close(); getSupportGattServices gives nothing while
	 * it is false.
	 */
	private boolean mConnected = false;

	/**
	 * Returns the service object itself, for clients bound from the same process.
	 */
	public class LocalBinder extends Binder {
		public BluetoothLEService getService() {
			return BluetoothLEService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Unbinding tears down the GATT link, so a client that binds again must reconnect.
		close();
		return super.onUnbind(intent);
	}

	private final BluetoothGattCallback mGattCallback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			// Only the fully connected and fully disconnected states are acted on; states in
			// between broadcast nothing.
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				mConnected = true;
				broadcastUpdate(ACTION_GATT_CONNECTED);
				// Discovery is asynchronous, and its outcome lands in onServicesDiscovered.
				gatt.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				mConnected = false;
				broadcastUpdate(ACTION_GATT_DISCONNECTED);
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) {
				broadcastUpdate(ACTION_GATT_SERVICES_DISCOVERED);
			}
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt gatt,
				BluetoothGattCharacteristic characteristic, int status) {
			// A failed read is dropped, so listeners get no broadcast at all. For example, value
			// bytes 0x05 and 0xFF give "05 FF ", because %X prints a negative byte unsigned.
			if (status == BluetoothGatt.GATT_SUCCESS) {
				// Each byte as two upper-case hex digits and a space, so byte i stands at
				// characters 3i..3i+1, where WatchStatus reads it.
				StringBuilder hex = new StringBuilder();
				for (byte b : characteristic.getValue()) {
					hex.append(String.format("%02X ", b));
				}
				final Intent intent = new Intent(ACTION_DATA_AVAILABLE);
				intent.putExtra(EXTRA_DATA, hex.toString());
				sendBroadcast(intent);
			}
		}
	};

	private void broadcastUpdate(String action) {
		sendBroadcast(new Intent(action));
	}

	public boolean initialize() {
		BluetoothManager manager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		if (manager == null) {
			return false;
		}
		mBluetoothAdapter = manager.getAdapter();
		return mBluetoothAdapter != null;
	}

	public boolean connect(String address) {
		// Fails at once when initialize() was not called or returned false, or when the address is
		// null or empty.
		if (mBluetoothAdapter == null || address == null || address.length() == 0) {
			return false;
		}
		// autoConnect false asks for a direct connection now; getRemoteDevice throws
		// IllegalArgumentException on a malformed address.
		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(address).connectGatt(this, false, mGattCallback);
		// True means the attempt started, not that the link is up; that is reported later through
		// ACTION_GATT_CONNECTED.
		return mBluetoothGatt != null;
	}

	public void disconnect() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
		}
	}

	public void close() {
		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		// close() unregisters the callback, so a link still up reports its end here.
		if (mConnected) {
			mConnected = false;
			broadcastUpdate(ACTION_GATT_DISCONNECTED);
		}
	}

	public List<BluetoothGattService> getSupportGattServices() {
		// Null before connect() and after a disconnect; the list is only complete once
		// ACTION_GATT_SERVICES_DISCOVERED has been sent.
		if (mBluetoothGatt == null || !mConnected) {
			return null;
		}
		return mBluetoothGatt.getServices();
	}

	public void readCharacteristic(BluetoothGattCharacteristic characteristic) {
		if (mBluetoothGatt != null) {
			// The value arrives later as an ACTION_DATA_AVAILABLE broadcast, not as a return
			// value.
			mBluetoothGatt.readCharacteristic(characteristic);
		}
	}

	public void writeCharacteristic(BluetoothGattCharacteristic characteristic, byte[] data) {
		if (mBluetoothGatt != null) {
			// The value is set on the characteristic object before the write is queued; no write
			// callback is handled, so the outcome is never reported.
			characteristic.setValue(data);
			mBluetoothGatt.writeCharacteristic(characteristic);
		}
	}
}
