/*
 * Keeps the app's shared state for one paired watch: a travel plan of destinations and times, the
 * time zone that applies now, and a Bluetooth LE link that syncs the watch clock and runs its
 * calibration. Travel edits go through the database handler, which then reschedules one wake-up
 * alarm for the nearest planned arrival. Location names come from two sources: the platform zone
 * IDs rewritten as "City, Region", and an asset list of landmarks with fixed hour offsets plus DST
 * flags for five areas. The watch link moves from scan to bind to GATT connect to service
 * discovery to a status read. The broadcast receiver then chooses pairing, calibration or a plain
 * time sync, using the Pairing, Calibration, Connected and TimeIsUp flags shared with the public
 * commands.
 */
package com.elvefen.application;

import android.app.AlarmManager;
import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

import com.elvefen.bluetooth.BluetoothLEService;
import com.elvefen.bluetooth.SampleGattAttributes;
import com.elvefen.ulity.WatchStatus;
import com.gardenia.bering.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

/**
 * This is the core application of this app. It's initialize when the app start
 * and keep live during the app is running. For more details please see
 * {@link http://d.android.com/reference/android/app/Application.html}
 * 
 * 
 */
public class Core_Application extends Application {

	// Watch services variable
	public final String Reload_Trip_List = "com.elvefen.Reload.list";
	/**
	 * Action of the broadcasts that report connection, pairing, sync and calibration state to the
	 * screens; the extras tell the events apart.
	 */
	public final String BLE_Watch_Commands = "com.elvefen.watch.commands";
	private DatabaseHandler db;
	/**
	 * One DST flag per landmark area, indexed E, A, S, O, Z. ReInitialLandmark fills them in the
	 * same order from London, Toronto, Sao Paulo, Sydney and Auckland.
	 */
	private boolean[] DST_Area = new boolean[5];
	private Handler mHandler;
	private Calendar TimeCalendar;
	/**
	 * Stays null until InitLandMark or ReInitialLandmark runs. LocationToTimeZone builds it on its
	 * first fallback lookup.
	 */
	private ArrayList<HashMap<String, String>> LandmarkTimeZone;
	private SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
	private ArrayList<HashMap<String, Object>> dataset = new ArrayList<HashMap<String, Object>>();
	private SharedPreferences Prefs;
	/**
	 * Last status parsed from the watch. It is null until the first data.received broadcast, so
	 * callers that read it are wrapped in try blocks.
	 */
	private WatchStatus CurrentStatus;
	/**
	 * Replaced on every wakeDevice call, so at most one lock created here is held at a time.
	 */
	private PowerManager.WakeLock wakeLock;
	// Watch connection state
	private BluetoothAdapter mBluetoothAdapter = null;
	/**
	 * True while a calibration session runs. It makes the receiver use the calibration branch and
	 * restart scanning after a drop.
	 */
	private boolean Calibration = false;
	private boolean Connected = false;
	/**
	 * True from PairingWatch or Enter_calibrationMode until the first status reply is handled.
	 * While it is set, a scan accepts any device whose name matches, not only ConAdd.
	 */
	private boolean Pairing = false;
	/**
	 * Set when the 50 s pairing window ends without calibration. From then on, status replies no
	 * longer save or announce a pairing.
	 */
	private boolean TimeIsUp = false;
	private boolean isWatchConnect = false;
	/**
	 * Address the scan callback looks for and the service connects to once bound. It comes from
	 * the stored Device_ID, or from the first matching device found while pairing.
	 */
	private String ConAdd = "";

	// Bluetooth LE service variables
	private static final long SCAN_PERIOD_PAIRING = 50000;
	/**
	 * Static so it outlives the binding callbacks. It is set on service connect and cleared on
	 * disconnect, so every use either checks for null or sits inside a try.
	 */
	public static BluetoothLEService mBluetoothLeService = null;
	/**
	 * Guards ConnectWatch from starting a second scan while one is already running.
	 */
	public static boolean StartingScan = false;

	// Private method of bluetooth initial
	public void InitBLE() {
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// The Handler is bound to the thread calling InitBLE, which is the main thread when called
		// from onCreate. The pairing timeout runs there.
		mHandler = new Handler();
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The Bluetooth adapter and the receiver are ready before any code can start a scan. Prefs
		// must be loaded before the zone lookup below reads Last_Location.
		wakeDevice();
		InitBLE();
		BroadcastRegister();
		db = new DatabaseHandler(this);
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name),
				MODE_PRIVATE);
		TimeCalendar = Calendar.getInstance();
		String Loc = Prefs.getString("Last_Location", "---");
		if (!Loc.equals("---")) {
			TimeCalendar.setTimeZone(LocationToTimeZone(Loc));
		}
	}

	/**
	 * Gives a fresh Calendar at the current instant. It is put in the zone of the last stored
	 * location, or left in the phone's default zone when that location is "---".
	 */
	private void setTimeCalendar() {
		TimeCalendar = Calendar.getInstance();
		String Loc = Prefs.getString("Last_Location", "---");
		if (!Loc.equals("---")) {
			TimeCalendar.setTimeZone(LocationToTimeZone(Loc));
		}
	}

	// Regist the broadcast receiver
	private void BroadcastRegister() {
		// From API 33 on, a runtime receiver must declare whether it is exported. The GATT
		// broadcasts come from this app's own service, so the receiver is not exported.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(ComponentReceiver, ComponentFilter(),
					Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(ComponentReceiver, ComponentFilter());
		}
	}

	// DST day checking
	public void DST_AreaChecking(boolean[] CKarea) {
		// Keeps the caller's array itself, not a copy. Parsing reads it during the next
		// InitLandMark or ReInitialLandmark.
		DST_Area = CKarea;
	}

	// Initialize landmark timezone
	@SuppressWarnings("unused")
	public ArrayList<HashMap<String, String>> InitLandMark() {
		// Rebuilds the list on every call, so DST flags changed through DST_AreaChecking take
		// effect.
		LandmarkTimeZone = new ArrayList<HashMap<String, String>>();
		BufferedReader LandData = null;
		try {
			LandData = new BufferedReader(new InputStreamReader(getResources()
					.getAssets().open("airports.txt")));

			String line = "";
			while ((line = LandData.readLine()) != null) {
				// A line must hold exactly three commas. Everything before the second comma is the
				// location name. The text between the second and last comma is an hour offset, and
				// the text after the last comma is an area letter. For "a,b,5.5,E" this gives
				// location "a,b", offset "5.5" and area "E". A line with other comma counts, or a
				// non-numeric offset, throws an unchecked exception that the catches below do not
				// handle.
				String Landmark = line.substring(0,
						line.indexOf(",", line.indexOf(",", line.indexOf(",") + 1)));
				String Timezone = line
						.substring(
								line.indexOf(",",
										line.indexOf(",",
												line.indexOf(",") + 1)) + 1,
								line.lastIndexOf(","));
				String Area = line.substring(line.lastIndexOf(",") + 1,
						line.length());
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("Location", Landmark);
				// The offset is in hours and may be fractional. "5.5" gives 5.5 × 3 600 000 = 19
				// 800 000 ms, and "-3" gives -10 800 000 ms.
				int CTimezone = (int) (Double.valueOf(Timezone) * 60
						* 60 * 1000);
				boolean DST = false;

				// Any letter not in the chain, and the N and U letters, leaves DST false, so only
				// the base offset is used.
				if (Area.equals("E"))
					DST = DST_Area[0];
				else if (Area.equals("A"))
					DST = DST_Area[1];
				else if (Area.equals("S"))
					DST = DST_Area[2];
				else if (Area.equals("O"))
					DST = DST_Area[3];
				else if (Area.equals("Z"))
					DST = DST_Area[4];
				else if (Area.equals("N"))
					DST = false;
				else if (Area.equals("U"))
					DST = false;

				// Stored as "base|dst" in milliseconds. For "5.5" in an area with DST on this
				// gives "19800000|3600000", which LocationToTimeZone adds up to 23 400 000 ms (6.5
				// h).
				if (DST) {
					data.put("TimeZone", CTimezone + "|" + 1 * 60 * 60 * 1000);
				} else {
					data.put("TimeZone", CTimezone + "|" + 0 * 60 * 60 * 1000);
				}
				LandmarkTimeZone.add(data);

			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (LandData != null) {
				try {
					LandData.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// If the asset can't be opened, the list comes back empty rather than null.
		return LandmarkTimeZone;
	}

	// Check whether a planned departure time has passed
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public boolean Check_TimeArrival() {
		// Reloads the calendar so the departure check uses the current instant in the last stored
		// location's zone.
		setTimeCalendar();
		return db.CheckDeparturePass(TimeCalendar);
	}

	// Reinitialize the landmark Array List
	@SuppressWarnings("unused")
	private void ReInitialLandmark() {
		// Derives the five area DST flags from the platform rules at this moment, then parses the
		// landmark asset the same way InitLandMark does.
		Calendar CurrentTime = Calendar.getInstance();
		boolean[] CheckingCase = new boolean[5];
		String[] ids = TimeZone.getAvailableIDs();
		String[] LocationList = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			TimeZone LandZone = TimeZone.getTimeZone(ids[i]);
			// "America/Sao_Paulo" becomes "Sao Paulo, America". With several slashes, only the
			// last and first parts are kept, so "America/Argentina/Buenos_Aires" becomes "Buenos
			// Aires, America".
			if (LandZone.getID().contains("/")) {
				LocationList[i] = LandZone
						.getID()
						.substring(LandZone.getID().lastIndexOf("/") + 1,
								LandZone.getID().length()).replace("_", " ")
						+ ", "
						+ LandZone.getID().substring(0,
								LandZone.getID().indexOf("/"));
			} else {
				LocationList[i] = LandZone.getID().replace("_", " ");
			}
			HashMap<String, String> LocationData = new HashMap<String, String>();
			LocationData.put("Location", LocationList[i]);

			if (LandZone.inDaylightTime(CurrentTime.getTime())) {
				LocationData.put("TimeZone", LandZone.getRawOffset() + "|"
						+ 1 * 60 * 60 * 1000);
			} else {
				LocationData.put("TimeZone", LandZone.getRawOffset() + "|"
						+ 0 * 60 * 60 * 1000);
			}

			// Matching is by substring, and the array is overwritten for every matching ID. A flag
			// no zone matches stays false.
			if (LocationList[i].contains("London")) {
				if (LandZone.inDaylightTime(CurrentTime.getTime())) {
					CheckingCase[0] = true;
				} else {
					CheckingCase[0] = false;
				}
			} else if (LocationList[i].contains("Toronto")) {
				if (LandZone.inDaylightTime(CurrentTime.getTime())) {
					CheckingCase[1] = true;
				} else {
					CheckingCase[1] = false;
				}
			} else if (LocationList[i].contains("Sao Paulo")) {
				if (LandZone.inDaylightTime(CurrentTime.getTime())) {
					CheckingCase[2] = true;
				} else {
					CheckingCase[2] = false;
				}
			} else if (LocationList[i].contains("Sydney")) {
				if (LandZone.inDaylightTime(CurrentTime.getTime())) {
					CheckingCase[3] = true;
				} else {
					CheckingCase[3] = false;
				}
				Log.d("DebugMessage", "Check case: " + CheckingCase[3]);
			} else if (LocationList[i].contains("Auckland")) {
				if (LandZone.inDaylightTime(CurrentTime.getTime())) {
					CheckingCase[4] = true;
				} else {
					CheckingCase[4] = false;
				}
			}

		}
		// Must run before the parse below, which reads DST_Area for each line's area letter.
		DST_AreaChecking(CheckingCase);
		LandmarkTimeZone = new ArrayList<HashMap<String, String>>();
		BufferedReader LandData = null;
		try {
			LandData = new BufferedReader(new InputStreamReader(getResources()
					.getAssets().open("airports.txt")));

			String line = "";
			while ((line = LandData.readLine()) != null) {
				String Landmark = line.substring(0,
						line.indexOf(",", line.indexOf(",", line.indexOf(",") + 1)));
				String Timezone = line
						.substring(
								line.indexOf(",",
										line.indexOf(",",
												line.indexOf(",") + 1)) + 1,
								line.lastIndexOf(","));
				String Area = line.substring(line.lastIndexOf(",") + 1,
						line.length());
				HashMap<String, String> data = new HashMap<String, String>();
				data.put("Location", Landmark);
				int CTimezone = (int) (Double.valueOf(Timezone) * 60
						* 60 * 1000);
				boolean DST = false;

				if (Area.equals("E"))
					DST = DST_Area[0];
				else if (Area.equals("A"))
					DST = DST_Area[1];
				else if (Area.equals("S"))
					DST = DST_Area[2];
				else if (Area.equals("O"))
					DST = DST_Area[3];
				else if (Area.equals("Z"))
					DST = DST_Area[4];
				else if (Area.equals("N"))
					DST = false;
				else if (Area.equals("U"))
					DST = false;

				if (DST) {
					data.put("TimeZone", CTimezone + "|" + 1 * 60 * 60 * 1000);
				} else {
					data.put("TimeZone", CTimezone + "|" + 0 * 60 * 60 * 1000);
				}
				LandmarkTimeZone.add(data);

			}
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		} finally {
			if (LandData != null) {
				try {
					LandData.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	// Location timezone converting function
	public TimeZone LocationToTimeZone(String Loc) {
		// Lookup order: a platform zone whose rewritten name equals Loc exactly, then a landmark
		// from the asset, then the phone's default zone.
		String[] ids = TimeZone.getAvailableIDs();
		String[] LocationList = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			TimeZone LandZone = TimeZone.getTimeZone(ids[i]);
			// Uses the same name rewriting as ReInitialLandmark, so names stored from either list
			// match here.
			if (LandZone.getID().contains("/")) {
				LocationList[i] = LandZone
						.getID()
						.substring(LandZone.getID().lastIndexOf("/") + 1,
								LandZone.getID().length()).replace("_", " ")
						+ ", "
						+ LandZone.getID().substring(0,
								LandZone.getID().indexOf("/"));
			} else {
				LocationList[i] = LandZone.getID().replace("_", " ");
			}
			if (LocationList[i].equals(Loc)) {
				return LandZone;
			}
		}
		// The first fallback lookup fills the landmark list, with fresh DST flags, before it is
		// searched.
		if (LandmarkTimeZone == null) {
			ReInitialLandmark();
		}

		for (HashMap<String, String> data : LandmarkTimeZone) {
			if (data.get("Location").equals(Loc)) {
				// A zone without rules, so only the landmark's own offset counts, not the phone's DST.
				TimeZone LandZone = TimeZone.getTimeZone("GMT");
				LandZone.setRawOffset(Integer.valueOf(data.get("TimeZone")
						.substring(0, data.get("TimeZone").indexOf("|")))
						+ Integer.valueOf(data.get("TimeZone").substring(
								data.get("TimeZone").indexOf("|") + 1)));
				return LandZone;
			}
		}
		// A location found in neither list gives the default zone, so time falls back to phone
		// time.
		return Calendar.getInstance().getTimeZone();
	}

	// ///////////////////////////////////////
	// /////
	// ///// Content Provider History List add/Delete/Read function
	// /////
	// ///////////////////////////////////////

	public void StoreToHistoryList() {
		// One minute is added so trips due within the next minute also count as reached.
		setTimeCalendar();
		TimeCalendar.add(Calendar.MINUTE, 1);
		String checking = "H";
		// SendToHistory returns a location each time it moves a reached trip, and "" when none is
		// left. Each returned location becomes the calendar's zone for the next check, so
		// consecutive trips are judged in the zone of the one before. The last one is persisted as
		// Last_Location.
		while (!checking.equals("")) {
			checking = db.SendToHistory(TimeCalendar);
			if (checking.equals("")) {
				break;
			}
			// Changing the zone keeps the instant. Only the wall-clock fields the database reads
			// change.
			TimeCalendar.setTimeZone(LocationToTimeZone(checking));
			Prefs.edit()
					.putString("Last_Location",checking)
					.commit();
		}

	}

	public void createAlarmManager(Calendar STime) {
		// get a Calendar object with current time
		Calendar currentTime = Calendar.getInstance();
		// An alarm is set only for a time not yet passed; a past time leaves any earlier alarm as
		// it was.
		if (currentTime.getTimeInMillis() <= STime.getTimeInMillis()) {
			Intent intentAlarm = new Intent(this, NotificationReceiver.class);
			intentAlarm.addCategory("Trip_Schedule");
			intentAlarm.putExtra("msg", "Trip_Schedule");
			// Request code 1 and the same intent each time, so FLAG_UPDATE_CURRENT reuses one
			// PendingIntent. Setting it again replaces the earlier trip alarm instead of adding
			// one.
			PendingIntent pi = PendingIntent.getBroadcast(this, 1, intentAlarm,
					PendingIntent.FLAG_UPDATE_CURRENT);

			// get the Alarm Manager object
			AlarmManager am = (AlarmManager) this
					.getSystemService(Context.ALARM_SERVICE);

			// RTC_WAKEUP fires at wall-clock time even when the device is asleep.
			am.set(AlarmManager.RTC_WAKEUP, STime.getTimeInMillis(), pi);
		}
	}
	
	public void createBackgroundSync() {
		Calendar currentTime = Calendar.getInstance();
		// Fires 15 minutes from now, the same age after which a status reply triggers a time sync.
		currentTime.add(Calendar.MINUTE, 15);
		Intent intentAlarm = new Intent(this, NotificationReceiver.class);
		intentAlarm.addCategory("Sync_Background");
		intentAlarm.putExtra("msg", "Sync_Background");
		// Request code 2 keeps this alarm apart from the trip alarm, so neither replaces the
		// other.
		PendingIntent pi = PendingIntent.getBroadcast(this, 2, intentAlarm,
				PendingIntent.FLAG_UPDATE_CURRENT);

		// get the Alarm Manager object
		AlarmManager am = (AlarmManager) this
				.getSystemService(Context.ALARM_SERVICE);

		am.set(AlarmManager.RTC_WAKEUP, currentTime.getTimeInMillis(), pi);
	}

	private void ScheduleNearestTime() {
		setTimeCalendar();
		// Only the first arrival the database returns is scheduled. With no trips left, the
		// current alarm is left in place.
		HashMap<String, Object> data = db.GetFirstArrival();
		if (data != null) {
			Calendar ScheduleTime = Calendar.getInstance();
			try {
				SimpleDateFormat sdf_c = new SimpleDateFormat(
						"dd.MM.yyyy  HH:mm");
				// Stored trip times are wall-clock text in the current location's zone, so they
				// are parsed in that zone to get the right instant.
				sdf_c.setTimeZone(TimeCalendar.getTimeZone());
				ScheduleTime.setTime(sdf_c.parse((String) data.get("TIME")));
			} catch (Exception e) {
			}
			createAlarmManager(ScheduleTime);
		}
	}

	public void deleteTravelPlan(int id) {
		db.CountryList_DeleteData(id);
		// Screens listening for Reload_Trip_List reload the plan; the alarm is then moved to the
		// new nearest trip.
		Broadcast_Action(Reload_Trip_List);
		ScheduleNearestTime();
	}

	public void editTravelPlan(int id, String country, String time) {
		db.CountryList_UpdateData(id, country, time);
		Broadcast_Action(Reload_Trip_List);
		ScheduleNearestTime();

	}

	public void addTravelPlan(String country, String time) {
		db.CountryList_CreateData(country, time);
		ScheduleNearestTime();

	}

	public ArrayList<HashMap<String, Object>> getTravelPlannerList() {
		// Each call builds a fresh list and also stores it in the shared dataset field.
		dataset = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> Raw = db.CountryList_ReadData();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
		Calendar currentTime = Calendar.getInstance();
		for (HashMap<String, Object> oneRaw : Raw) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("Destination", oneRaw.get("COUNTRY"));

			SimpleDateFormat sdf_D;
			if (android.text.format.DateFormat.is24HourFormat(this)) {
				sdf_D = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			} else {
				sdf_D = new SimpleDateFormat("dd.MM.yyyy  hh:mm aa");
			}
			try {
				// One Calendar is reused for all rows. If a row's time fails to parse, it shows
				// the previous row's time, or now for the first row.
				currentTime.setTime(sdf.parse((String) oneRaw.get("TIME")));
			} catch (Exception e) {
			}
			// Parsing and formatting both use the default zone, so only the layout changes. For
			// example "05.03.2024  17:30" becomes "05.03.2024  05:30 PM" on a 12-hour device. The
			// "Depature" key is read as written.
			item.put("Depature", sdf_D.format(currentTime.getTime()));
			item.put("ID", oneRaw.get("ID"));
			dataset.add(item);
		}
		return dataset;
	}

	public void clearTravelHistoryList() {
		db.HistoryList_ClearData();
	}

	public ArrayList<HashMap<String, Object>> getTravelHistoryList() {
		dataset = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> Raw = db.HistoryList_ReadData();
		SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
		Calendar currentTime = Calendar.getInstance();
		for (HashMap<String, Object> oneRaw : Raw) {
			HashMap<String, Object> item = new HashMap<String, Object>();
			item.put("Destination", oneRaw.get("COUNTRY"));

			SimpleDateFormat sdf_D;
			if (android.text.format.DateFormat.is24HourFormat(this)) {
				sdf_D = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
			} else {
				sdf_D = new SimpleDateFormat("dd.MM.yyyy  hh:mm aa");
			}
			try {
				currentTime.setTime(sdf.parse((String) oneRaw.get("TIME")));
			} catch (Exception e) {
			}
			item.put("Depature", sdf_D.format(currentTime.getTime()));
			dataset.add(item);
		}
		return dataset;
	}

	// ///////////////////////////////////////
	// /////
	// ///// Bluetooth LE related function
	// /////
	// ///////////////////////////////////////
	private final ServiceConnection mServiceConnection = new ServiceConnection() {

		@Override
		public void onServiceConnected(ComponentName componentName,
				IBinder service) {
			// The local binder hands over the service instance directly, so calls on it run in
			// this process.
			mBluetoothLeService = ((BluetoothLEService.LocalBinder) service)
					.getService();
			// Automatically connects to the device upon successful start-up
			// initialization.
			if (mBluetoothLeService.initialize()) {
				// The service is bound only once a scan has found the device, so ConAdd already
				// holds its address here.
				mBluetoothLeService.connect(ConAdd);
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName componentName) {
			// Ends the wake lock together with the link, so the CPU is not kept awake with no
			// watch attached.
			mBluetoothLeService.close();
			mBluetoothLeService = null;
			try {
				wakeLock.release();
			} catch (Exception e) {

			}
		}
	};
	/**
	 * A cancelled Timer can't take new tasks, so the receiver creates a new one before each
	 * schedule.
	 */
	private Timer RequestService = new Timer();
	private Timer CheckService = new Timer();

	// Device scan callback.
	private BluetoothAdapter.LeScanCallback BLE_mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

		@Override
		public void onLeScan(final BluetoothDevice device, int rssi,
				byte[] scanRecord) {
			// Callbacks with an empty advertisement are ignored.
			if (scanRecord.length > 0) {
				try {
					if (Pairing) {
						WriteDownBLELog("Device Find - Connecting: "
								+ device.getAddress() + "|" + device.getName()
								+ "|" + rssi);
						// The name is matched without case. The first match found while pairing is
						// taken, and the scan stops so no other watch replaces it.
						if (device.getName() != null
								&& device.getName().toLowerCase()
										.contains("bsw")) {
							ConAdd = device.getAddress();
							Log.d("DebugMessage", "Check Device Find");
							WriteDownBLELog("Device Find - Pairing: "
									+ device.getAddress() + "|"
									+ device.getName() + "|" + rssi);
							Intent gattServiceIntent = new Intent(
									getApplicationContext(),
									BluetoothLEService.class);
							// Binding starts the service. onServiceConnected then connects to
							// ConAdd, and the GATT broadcasts drive the rest.
							bindService(gattServiceIntent, mServiceConnection,
									BIND_AUTO_CREATE);
							mBluetoothAdapter.stopLeScan(BLE_mLeScanCallback);
							StartingScan = false;
						}
					} else {
						// Outside pairing, only the stored watch's address is accepted.
						if (device.getAddress().equals(ConAdd)) {
							WriteDownBLELog("Device Find - Connecting: "
									+ device.getAddress() + "|"
									+ device.getName() + "|" + rssi);
							Intent gattServiceIntent = new Intent(
									getApplicationContext(),
									BluetoothLEService.class);
							bindService(gattServiceIntent, mServiceConnection,
									BIND_AUTO_CREATE);
							mBluetoothAdapter.stopLeScan(BLE_mLeScanCallback);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	};

	// Handles various events fired by the Service.
	// ACTION_GATT_CONNECTED: connected to a GATT server.
	// ACTION_GATT_DISCONNECTED: disconnected from a GATT server.
	// ACTION_GATT_SERVICES_DISCOVERED: discovered GATT services.
	// data.received: received data from the device. This can be a
	// result of read
	// or notification operations.
	private final BroadcastReceiver ComponentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			// These four actions are exactly the ones ComponentFilter registers. Being registered
			// without a Handler, onReceive runs on the main thread, so the Handlers created here
			// post to it.
			if (action
					.equals("com.elvefen.bluetooth.le.bsw.ACTION_GATT_CONNECTED")) {
				WriteDownBLELog("BroadcastReceiver - Connected");
				Log.d("DebugMessage", "Connected!");
				isWatchConnect = true;
				// Watchdog: if service discovery doesn't follow within 30 s, the link is dropped
				// and unbound. The SERVICES_DISCOVERED branch cancels it.
				CheckService = new Timer();
				CheckService.schedule(new TimerTask() {
					@Override
					public void run() {
						WriteDownBLELog("BroadcastReceiver - No Service Find in 30s , disconnect");
						try {
							mBluetoothLeService.disconnect();
							WriteDownBLELog("1");
							unbindService(mServiceConnection);
						} catch (Exception e) {
						}
					}
				}, 30000);

			} else if (action
					.equals("com.elvefen.bluetooth.le.bsw.ACTION_GATT_DISCONNECTED")) {
				Log.d("DebugMessage", "Disconnect!");
				// The service unbind, the nulling and the timer cancels all run on each drop. The
				// rescan below needs a stored Device_ID.
				isWatchConnect = false;
				StartingScan = false;
				WriteDownBLELog("BroadcastReceiver - Disconnected");
				try {
					unbindService(mServiceConnection);
					WriteDownBLELog("2");
					mBluetoothLeService = null;
				} catch (Exception e) {
				}
				try {
					CheckService.purge();
					CheckService.cancel();
				} catch (Exception e) {
				}
				try {
					RequestService.purge();
					RequestService.cancel();
				} catch (Exception e) {
				}
				// The scan restarts only while pairing has not yet received a reply, or while
				// calibrating. A plain sync is left disconnected until the next ConnectWatch.
				if (!Prefs.getString("Device_ID", "---").equals("---")) {
					if (Pairing) {
						if (!Connected) {
							WriteDownBLELog("Start Scanning 3");
							mBluetoothAdapter.startLeScan(BLE_mLeScanCallback);
							StartingScan = true;
						}
					} else if (Calibration) {
						WriteDownBLELog("Start Scanning 4");
						StartingScan = true;
						mBluetoothAdapter.startLeScan(BLE_mLeScanCallback);
					}
					Broadcast_WatchConnect(false);
				}
				Connected = false;
			} else if (action
					.equals("com.elvefen.bluetooth.le.bsw.ACTION_GATT_SERVICES_DISCOVERED")) {
				WriteDownBLELog("BroadcastReceiver - Services Discovered");
				try {
					CheckService.purge();
					CheckService.cancel();
				} catch (Exception e) {
				}
				// After a 1 s delay, the status read is sent. Its reply arrives as data.received.
				RequestService = new Timer();
				RequestService.schedule(new TimerTask() {

					@Override
					public void run() {
						// The main thread nulls the service when the link drops meanwhile.
						try {
							RequestWatchStatus(mBluetoothLeService
									.getSupportGattServices());
						} catch (Exception e) {
						}
					}
				}, 1000);
			} else if (action
					.equals("com.elvefen.bluetooth.le.bsw.data.received")) {
				// Connected becomes true only once a status reply arrives, not on the GATT
				// connect.
				Connected = true;
				String data = intent.getStringExtra("DATA_RECEIVED");
				CurrentStatus = new WatchStatus(data);
				WriteDownBLELog("BroadcastReceiver - Data received : " + data);
				Log.d("DebugMessage",
						"Show using Latency is short F: "
								+ CurrentStatus.getisShortLatency());

				// At most one automatic time write per 15 minutes of Last_Sync_Time. Watch_setTime
				// refreshes that value, so reconnecting within the window writes nothing.
				if (!Pairing) {
					if (Calendar.getInstance().getTimeInMillis()
							- Prefs.getLong(
									"Last_Sync_Time",
									0) > 15 * 60 * 1000) {
						WriteWatchStatus(mBluetoothLeService
								.getSupportGattServices(), Watch_setTime());
					}
					Broadcast_WatchConnect(true);
				}
				// The device is saved only when ConAdd differs from the stored Device_ID. The same
				// watch is paired again without being saved again. Once the 50 s pairing window has
				// ended (TimeIsUp), replies go to the calibration branch instead.
				if (Pairing && !TimeIsUp) {
					if (!ConAdd.equals(Prefs.getString(
							"Device_ID", "---"))) {
						Prefs.edit()
								.putString(
										"Device_ID",
										ConAdd).commit();
						Prefs.edit()
								.putString(
										"Watch_Version",
										CurrentStatus
												.getSoftwareVersion())
								.commit();
					}
					Log.d("DebugMessage", "Paired upper level");
					Broadcast_Paired();
					WriteWatchStatus(mBluetoothLeService
							.getSupportGattServices(), Watch_setTime());
					Pairing = false;
				} else if (Calibration) {
					Pairing = false;
					if (!CurrentStatus.getisShortLatency()) {
						Log.d("DebugMessage", "Path A");
						WriteWatchStatus(mBluetoothLeService
								.getSupportGattServices(), Watch_setLatency(true));
						// The 5 s delay gives the latency write time to finish before the link is
						// dropped and scanned for again.
						Handler delay = new Handler();
						delay.postDelayed(new Runnable() {

							@Override
							public void run() {
								try {
									mBluetoothLeService.disconnect();
									WriteDownBLELog("3");
									unbindService(mServiceConnection);
								} catch (Exception e) {
								}
								ConnectWatch();
							}
						}, 5000);
					} else {
						Log.d("DebugMessage", "Path B");
						if (CurrentStatus.getisNormalMode()) {
							Log.d("DebugMessage", "Path C");
							Watch_setCaliMode(true);
						} else {
							Log.d("DebugMessage", "Path D");
							Broadcast_Start_Calibration();
							// The second-hand flag is checked first, so if both report movement,
							// only clock movement is broadcast.
							if (CurrentStatus.getis2Moving()) {
								Broadcast_Cali(true, false);
							} else if (CurrentStatus.getis1Moving()) {
								Broadcast_Cali(false, true);
							} else {
								Broadcast_Cali(false, false);
							}
						}
					}
				} else {
					// Turn back to normal
					if (!CurrentStatus.getisNormalMode()) {
						// A reply outside pairing and calibration that shows the watch still in
						// calibration mode switches it back.
						Watch_setCaliMode(false);
					}
				}
			}
		}
	};

	public void DisconnectWatch() {
		try {
			mBluetoothLeService.disconnect();
			WriteDownBLELog("6");
			unbindService(mServiceConnection);
		} catch (Exception e) {

		}
	}

	/**
	 * Resets the state to an unpaired attempt. The 50 s timeout is posted before the scan starts.
	 * If Bluetooth is off, Pairing stays true but no scan or timeout begins.
	 */
	public void PairingWatch() {
		wakeDevice();
		TimeIsUp = false;
		ConAdd = "";
		Connected = false;
		Pairing = true;
		if (mBluetoothAdapter.isEnabled()) {
			// At timeout, the scan stops unless calibration began meanwhile. A bound link that
			// never sent a status reply is dropped.
			mHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					if (!Calibration) {
						mBluetoothAdapter
								.stopLeScan(BLE_mLeScanCallback);
						StartingScan = false;
						TimeIsUp = true;
					}
					if (!Connected) {
						try {
							mBluetoothLeService.disconnect();
							WriteDownBLELog("7");
							unbindService(mServiceConnection);

						} catch (Exception e) {

						}
					}
				}
			}, SCAN_PERIOD_PAIRING);
			StartingScan = true;
			WriteDownBLELog("Start Scanning");
			mBluetoothAdapter.startLeScan(BLE_mLeScanCallback);
		}
	}

	// BLE debug logging is disabled
	private void WriteDownBLELog(String Log) {
	}

	public void Watch_StopScanning() {
		try {
			StartingScan = false;
			mBluetoothAdapter.stopLeScan(BLE_mLeScanCallback);
		} catch (Exception e) {
		}
	}

	public void SetBackToPhoneTime() {
		TimeCalendar = Calendar.getInstance();
		Prefs.edit()
				.putString("Last_Location","---")
				.commit();
	}

	public void ConnectWatch() {
		wakeDevice();
		// Already linked: only the clock is synced. Otherwise the scan for the stored watch
		// starts, and the receiver finishes the sync.
		if (Connected && mBluetoothLeService != null) {
			WriteWatchStatus(mBluetoothLeService.getSupportGattServices(),
					Watch_setTime());
			Broadcast_WatchConnect(true);
		} else {
			wakeDevice();
			if (!Prefs.getString("Device_ID", "---").equals(
					"---")) {
				ConAdd = Prefs.getString("Device_ID", "---");
				// Skips starting a scan when Bluetooth is off or a scan is already running.
				if (mBluetoothAdapter.isEnabled() && !StartingScan) {
					StartingScan = true;
					WriteDownBLELog("Start Scanning 2");
					mBluetoothAdapter.startLeScan(BLE_mLeScanCallback);
				}
			}
		}
	}

	public void wakeDevice() {
		// The held lock is released before the field is replaced. Each lock lapses after 90 s,
		// the background sync's scan window, unless onServiceDisconnected releases it first.
		try {
			// On the first call wakeLock is still null, so this throws; the catch covers that and
			// any other release failure.
			wakeLock.release();
		} catch (Exception e) {
		}
		wakeLock = ((PowerManager) getSystemService(POWER_SERVICE))
				.newWakeLock((PowerManager.PARTIAL_WAKE_LOCK), "Bering_Wake");
		wakeLock.acquire(90000);
	}

	// ///////////////////////////////////////
	// /////
	// ///// Bluetooth LE command related function
	// /////
	// ///////////////////////////////////////

	public void Watch_setCaliMode(boolean setOn) {
		// Set before the on/off branch so that the scan callbacks and receiver treat everything
		// that follows as calibration. The off branch clears it again.
		Calibration = true;
		WriteDownBLELog("Watch Calibration Mode :" + setOn);
		if (setOn) {
			Prefs.edit()
					.putBoolean("Cali_Mode_Start", true).commit();
			Log.d("DebugMessage",
					"Connect to Watch: "
							+ (mBluetoothLeService == null));
			// The reconnect is asynchronous. If no status or service exists yet, the block below
			// throws, and the catch calls ConnectWatch again; the status reply then re-enters this
			// flow from the receiver.
			if (mBluetoothLeService == null || !isWatchConnect) {
				Log.d("DebugMessage", "Connect A");
				ConnectWatch();
			} else {
				Log.d("DebugMessage", "Connect B");
			}
			try {
				// In short latency, calibration mode is switched on and the status is read back
				// after 500 ms. Otherwise short latency is set first, and the link restarts after
				// 5 s.
				if (CurrentStatus.getisShortLatency()) {
					WriteWatchStatus(mBluetoothLeService
							.getSupportGattServices(), Watch_setCalibrationMode(true));
					Handler delay = new Handler();
					delay.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								RequestWatchStatus(mBluetoothLeService
										.getSupportGattServices());
							} catch (Exception e) {
							}
						}
					}, 500);

				} else {
					WriteWatchStatus(mBluetoothLeService
							.getSupportGattServices(), Watch_setLatency(true));
					Handler delay = new Handler();
					delay.postDelayed(new Runnable() {

						@Override
						public void run() {
							try {
								mBluetoothLeService.disconnect();
								WriteDownBLELog("8");
								unbindService(mServiceConnection);
							} catch (Exception e) {
							}
							ConnectWatch();
						}
					}, 5000);
				}
			} catch (Exception e1) {
				ConnectWatch();
			}
		} else {
			try {

				// Leaving calibration goes through timed writes: calibration off now, a time sync
				// at 500 ms, normal latency at 1 s, and disconnect at 3 s. Each write has its own
				// delay so they don't overlap on the characteristic.
				Calibration = false;
				Prefs.edit()
						.putBoolean("Cali_Mode_Start", false)
						.commit();
				WriteWatchStatus(mBluetoothLeService.getSupportGattServices(),
						Watch_setCalibrationMode(false));
				Handler timedelay = new Handler();
				timedelay.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							WriteWatchStatus(mBluetoothLeService
									.getSupportGattServices(), Watch_setTime());
						} catch (Exception e) {
						}
					}
				}, 500);
				Handler delay = new Handler();
				delay.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							WriteWatchStatus(mBluetoothLeService
									.getSupportGattServices(), Watch_setLatency(false));
						} catch (Exception e) {
						}
					}
				}, 1000);

				Handler disconnect = new Handler();
				disconnect.postDelayed(new Runnable() {

					@Override
					public void run() {
						DisconnectWatch();
					}
				}, 3000);
			} catch (Exception e1) {
				ConnectWatch();
			}

		}
	}

	public void Watch_setPhoneTime() {
		WriteWatchStatus(mBluetoothLeService.getSupportGattServices(),
				Watch_setTime());
	}

	public void Watch_setCustomTime() {
		WriteWatchStatus(mBluetoothLeService.getSupportGattServices(),
				Watch_setTime());
	}

	public void Enter_calibrationMode() {
		// Setting Pairing makes the next status reply take the pairing branch, while TimeIsUp is
		// false, instead of the calibration one.
		Pairing = true;
		RequestWatchStatus(mBluetoothLeService.getSupportGattServices());
	}

	public void Watch_setMove(boolean Ccon, boolean Cstep, boolean Dcon,
			boolean Dstep) {
		try {
			WriteWatchStatus(
					mBluetoothLeService.getSupportGattServices(),
					Watch_setHandsMovement(Ccon, Cstep, Dcon,
							Dstep));
			// After a movement command with the first or third flag set, the status is read back
			// after 250 ms so the screen learns the new hand movement.
			if (Ccon || Dcon) {
				Handler delay = new Handler();
				delay.postDelayed(new Runnable() {

					@Override
					public void run() {
						try {
							RequestWatchStatus(mBluetoothLeService
									.getSupportGattServices());
						} catch (Exception e) {
						}
					}
				}, 250);
			}
		} catch (Exception e1) {

		}
	}

	// ///////////////////////////////////////
	// /////
	// ///// Bluetooth LE command related function
	// /////
	// ///////////////////////////////////////
	private void RequestWatchStatus(List<BluetoothGattService> gattServices) {
		// Finds the watch characteristic inside the watch service and asks the service to read it.
		// If the characteristic appears more than once, the last match is used; if it is absent,
		// nothing is read.
		BluetoothGattCharacteristic receivedcharacteristic = null;
		if (gattServices == null) {
			// A null service list means discovery gave nothing, so the link is dropped and
			// unbound.
			try {
				mBluetoothLeService.disconnect();
				WriteDownBLELog("4");
				unbindService(mServiceConnection);
			} catch (Exception e) {
			}
			return;
		}
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WATCH_CHARACTERISTIC_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WATCH_CHARACTERISTIC)) {
						receivedcharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (receivedcharacteristic != null) {
			mBluetoothLeService.readCharacteristic(receivedcharacteristic);
		}

	}

	/**
	 * Same lookup as RequestWatchStatus, but writes the given command bytes. The command is built
	 * by the caller before this runs, so Watch_setTime's side effects happen even when no
	 * characteristic is found.
	 */
	private void WriteWatchStatus(List<BluetoothGattService> gattServices,
			byte[] data) {
		BluetoothGattCharacteristic writecharacteristic = null;
		if (gattServices == null) {
			try {
				mBluetoothLeService.disconnect();
				WriteDownBLELog("5");
				unbindService(mServiceConnection);
			} catch (Exception e) {
			}
			return;
		}
		for (BluetoothGattService gattService : gattServices) {
			String uuid = gattService.getUuid().toString();
			if (uuid.equals(SampleGattAttributes.WATCH_CHARACTERISTIC_SERVICE)) {
				List<BluetoothGattCharacteristic> gattCharacteristics = gattService
						.getCharacteristics();
				for (BluetoothGattCharacteristic gattCharacteristic : gattCharacteristics) {
					uuid = gattCharacteristic.getUuid().toString();
					if (uuid.equals(SampleGattAttributes.WATCH_CHARACTERISTIC)) {
						writecharacteristic = gattCharacteristic;
					}
				}
			}
		}
		if (writecharacteristic != null) {
			mBluetoothLeService.writeCharacteristic(writecharacteristic, data);
		}
	}

	/**
	 * Every command is two bytes or more. The first byte selects the command and the following
	 * ones carry its arguments.
	 */
	private byte[] Watch_setLatency(boolean shortLatency) {
		byte[] data = new byte[2];
		data[0] = 0x01;
		data[1] = (shortLatency ? (byte) 0x01 : (byte) 0x00);
		return data;
	}

	private byte[] Watch_setCalibrationMode(boolean isON) {
		byte[] data = new byte[2];
		data[0] = 0x02;
		data[1] = (isON ? (byte) 0x01 : (byte) 0x00);
		return data;
	}

	/**
	 * The first true flag in the order shown sets the argument. With all four false, the byte
	 * stays at its default 0, which is the same value as the first flag.
	 */
	private byte[] Watch_setHandsMovement(boolean clockC, boolean clockS,
			boolean dateC, boolean dateS) {
		byte[] data = new byte[2];
		data[0] = 0x03;
		if (clockC) {
			data[1] = 0x00;
		} else if (clockS) {
			data[1] = 0x01;
		} else if (dateC) {
			data[1] = 0x02;
		} else if (dateS) {
			data[1] = 0x03;
		}
		return data;
	}

	private byte[] Watch_setTime() {
		setTimeCalendar();
		WriteDownBLELog("Watch Set Time Call");
		// Layout: command byte, then second, minute, hour, a zero byte, day of month, month, year,
		// and a change flag.
		byte[] data = new byte[9];

		data[0] = 0x05;
		data[1] = (byte) TimeCalendar.get(Calendar.SECOND);
		data[2] = (byte) TimeCalendar.get(Calendar.MINUTE);
		data[3] = (byte) TimeCalendar.get(Calendar.HOUR_OF_DAY);
		data[4] = 0x00;
		data[5] = (byte) TimeCalendar.get(Calendar.DATE);
		// Calendar months count from 0, so March (2) is sent as 3.
		data[6] = (byte) (TimeCalendar.get(Calendar.MONTH) + 1);
		// The year is sent as an offset from 2000, so 2031 becomes 31; the value stays positive in
		// a byte up to 2127.
		data[7] = (byte) (TimeCalendar.get(Calendar.YEAR) - 2000);
		Log.d("DebugMessage", "Check Data " + data[7] + "  " + data[6] + "  "
				+ data[5] + "  " + data[3] + "  " + data[2] + "  " + data[1]);
		// Compares the zone's offset now with its offset 24 h later. For a zone at +1 h today and
		// +2 h tomorrow, COffset is larger and byte 8 becomes 1. Landmark zones built on GMT have
		// a fixed offset, so they always give 0.
		Calendar Comparator = Calendar.getInstance();
		int Offset = TimeCalendar.getTimeZone().getOffset(TimeCalendar.getTimeInMillis());
		Comparator.setTimeZone(TimeCalendar.getTimeZone());
		Comparator.add(Calendar.DAY_OF_YEAR, 1);
		int COffset = Comparator.getTimeZone().getOffset(Comparator.getTimeInMillis());
		boolean needAdvance = false;
		boolean needBackward = false;
		// Byte 8 is 1 when the zone's offset a day later is larger (clocks advance), 2 when it is
		// smaller (clocks go back), and 0 when they are equal.
		if (COffset > Offset) {
			needAdvance = true;
		} else if (COffset < Offset) {
			needBackward = true;
		}

		if (needAdvance) {
			data[8] = 1;
		} else if (needBackward) {
			data[8] = 2;
		} else {
			data[8] = 0;
		}

		// Building the time command counts as a sync. It stores when and where the sync happened,
		// clears history through the database, reschedules the trip alarm and tells the screens to
		// refresh.
		Prefs.edit().putString("Last_Sync_Location",Prefs.getString("Last_Location", "---")).commit();
		Prefs.edit().putLong("Last_Sync_Time",Calendar.getInstance().getTimeInMillis()).commit();
		db.DeleteToHistory();
		Broadcast_RefreshList();
		ScheduleNearestTime();
		Broadcast_SyncStatus();
		return data;
	}

	/**
	 * Static because it only builds the filter from the fixed action strings the receiver compares
	 * against.
	 */
	private static IntentFilter ComponentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter
				.addAction("com.elvefen.bluetooth.le.bsw.ACTION_GATT_CONNECTED");
		intentFilter
				.addAction("com.elvefen.bluetooth.le.bsw.ACTION_GATT_DISCONNECTED");
		intentFilter
				.addAction("com.elvefen.bluetooth.le.bsw.ACTION_GATT_SERVICES_DISCOVERED");
		intentFilter
				.addAction("com.elvefen.bluetooth.le.bsw.data.received");
		return intentFilter;
	}

	private void Broadcast_Action(String data) {
		final Intent intent = new Intent(data);
		sendBroadcast(intent);
	}

	public boolean Direct_getWatchStatus() {
		return Connected;
	}

	/**
	 * Watch_Status is always true; Paired_Connect carries the state, so true means connected and
	 * false means disconnected.
	 */
	private void Broadcast_WatchConnect(boolean sel) {
		final Intent intent = new Intent(BLE_Watch_Commands);
		intent.putExtra("Watch_Status", true);
		intent.putExtra("Paired_Connect", sel);
		sendBroadcast(intent);
	}

	private void Broadcast_RefreshList() {
		final Intent intent = new Intent(BLE_Watch_Commands);
		intent.putExtra("Refresh_List", true);
		sendBroadcast(intent);
	}

	private void Broadcast_Paired() {
		final Intent intent = new Intent(BLE_Watch_Commands);
		intent.putExtra("Paired", true);
		sendBroadcast(intent);
	}

	private void Broadcast_SyncStatus() {
		final Intent intent = new Intent(BLE_Watch_Commands);
		intent.putExtra("Sync_Status", true);
		sendBroadcast(intent);
	}

	private void Broadcast_Start_Calibration() {
		WriteDownBLELog("Close the Waiting Black Screen");
		final Intent intent = new Intent(BLE_Watch_Commands);
		intent.putExtra("Start_Calibration", true);
		sendBroadcast(intent);
	}

	private void Broadcast_Cali(boolean clock, boolean date) {
		final Intent intent = new Intent(BLE_Watch_Commands);
		intent.putExtra("Calibration", true);
		intent.putExtra("Clock_move", clock);
		intent.putExtra("Date_move", date);
		sendBroadcast(intent);
	}

}
