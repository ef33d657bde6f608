package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.elvefen.bluetooth.SampleGattAttributes;

import java.time.Duration;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * STAND-IN, not product code: plays the analog Bluetooth LE watch (a device) and the phone's
 * Bluetooth host facts on top of Robolectric's Bluetooth shadows. Written from the app's own
 * protocol (Core_Application and WatchStatus). While in range it advertises as "BSW" to every
 * registered LE scan callback; a GATT connection is reported a moment after connectGatt; its one
 * characteristic answers reads with 14 status bytes computed from its state and changes that
 * state on the app's writes. Its clock runs from the last time it was set.
 */
public class StandInWatch {
	public static final String ADDRESS = "C0:FF:EE:00:B5:01";
	public static final String NAME = "BSW Watch";
	private static final byte[] ADVERTISEMENT = { 2, 1, 6 };
	private static final int MAJOR = 1, MINOR = 3;

	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<byte[]> written = new ArrayList<>();
	private boolean inRange = true;
	private LocalDateTime clockSetTo = LocalDateTime.of(2020, 1, 1, 10, 10, 0);
	private long clockSetAt = System.currentTimeMillis();
	private int lastCommand, dst;
	private boolean shortLatency, calibration, clockMoving, dateMoving;

	/**
	 * The phone's host facts that Robolectric leaves off: Bluetooth LE present and on, and, as on
	 * Android, no onServiceDisconnected for an unbind.
	 */
	public static void phoneHost(Context context) {
		shadowOf((Application) context.getApplicationContext()).setUnbindServiceCallsOnServiceDisconnected(false);
		shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter(context)).setEnabled(true);
	}

	public static BluetoothAdapter adapter(Context context) {
		return ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	public StandInWatch(Context context) {
		adapter = adapter(context);
		device = adapter.getRemoteDevice(ADDRESS);
		shadowOf(device).setName(NAME);
		shadowOf(device).setGattConnectionInterceptor(this::connected);
		handler.post(new Runnable() {
			@Override
			public void run() {
				advertise();
				handler.postDelayed(this, 1000);
			}
		});
	}

	private void advertise() {
		if (!inRange || !adapter.isEnabled()) {
			return;
		}
		for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			callback.onLeScan(device, -60, ADVERTISEMENT);
		}
	}

	private void connected(BluetoothGatt gatt) {
		if (!inRange) {
			return;
		}
		BluetoothGattService service = new BluetoothGattService(
				UUID.fromString(SampleGattAttributes.WATCH_CHARACTERISTIC_SERVICE),
				BluetoothGattService.SERVICE_TYPE_PRIMARY);
		service.addCharacteristic(new Characteristic());
		shadowOf(gatt).addDiscoverableService(service);
		// The service holds its gatt only once connectGatt returns, so the link comes up later.
		handler.post(() -> shadowOf(gatt).notifyConnection(ADDRESS));
	}

	/** The watch's one characteristic: reads give its status, writes are its commands. */
	private class Characteristic extends BluetoothGattCharacteristic {
		Characteristic() {
			super(UUID.fromString(SampleGattAttributes.WATCH_CHARACTERISTIC),
					PROPERTY_READ | PROPERTY_WRITE, PERMISSION_READ | PERMISSION_WRITE);
		}

		@Override
		public byte[] getValue() {
			return status();
		}

		@Override
		public boolean setValue(byte[] value) {
			receive(value);
			return true;
		}
	}

	private synchronized byte[] status() {
		LocalDateTime now = watchTime();
		byte[] s = new byte[14];
		s[0] = (byte) lastCommand;
		s[1] = (byte) now.getSecond();
		s[2] = (byte) now.getMinute();
		s[3] = (byte) now.getHour();
		s[5] = (byte) now.getDayOfMonth();
		s[6] = (byte) now.getMonthValue();
		s[7] = (byte) (now.getYear() - 2000);
		s[8] = (byte) dst;
		s[9] = (byte) ((shortLatency ? 1 : 0) | (calibration ? 2 : 0) | (clockMoving ? 4 : 0) | (dateMoving ? 16 : 0));
		s[12] = MINOR;
		s[13] = MAJOR;
		return s;
	}

	private synchronized void receive(byte[] v) {
		written.add(v.clone());
		lastCommand = v[0];
		switch (v[0]) {
			case 0x01:
				shortLatency = v[1] == 1;
				break;
			case 0x02:
				calibration = v[1] == 1;
				clockMoving &= calibration;
				dateMoving &= calibration;
				break;
			case 0x03:
				if (v[1] == 0) clockMoving = !clockMoving;
				else if (v[1] == 1) setClock(watchTime().plusMinutes(1));
				else if (v[1] == 2) dateMoving = !dateMoving;
				else if (v[1] == 3) setClock(watchTime().plusDays(1));
				break;
			case 0x05:
				setClock(LocalDateTime.of(2000 + v[7], v[6], v[5], v[3], v[2], v[1]));
				dst = v[8];
				break;
			default:
				break;
		}
	}

	private void setClock(LocalDateTime time) {
		clockSetTo = time;
		clockSetAt = System.currentTimeMillis();
	}

	public synchronized LocalDateTime watchTime() {
		return clockSetTo.plus(Duration.ofMillis(System.currentTimeMillis() - clockSetAt));
	}

	public synchronized List<byte[]> written() {
		return new ArrayList<>(written);
	}

	public synchronized boolean isCalibrating() {
		return calibration;
	}

	public synchronized boolean isShortLatency() {
		return shortLatency;
	}

	public synchronized boolean isClockMoving() {
		return clockMoving;
	}

	public synchronized boolean isDateMoving() {
		return dateMoving;
	}

	public synchronized int dst() {
		return dst;
	}

	/** Whether a GATT link to the watch is up. */
	public boolean isLinked() {
		for (BluetoothGatt gatt : shadowOf(device).getBluetoothGatts()) {
			if (shadowOf(gatt).isConnected()) {
				return true;
			}
		}
		return false;
	}

	public void setInRange(boolean inRange) {
		this.inRange = inRange;
	}
}
