/*
 * Runs the app's main screen, which switches between a menu, a trip planner, a travel history
 * list, a watch pairing page, a stepped hand calibration flow and a product page by fading layouts
 * in and out. Three static integers drive the switching: ScreenDisplay names the page shown,
 * FadeInLayout tells the shared fade-in listener what to make visible when an animation starts,
 * and FadeOutLayout tells the fade-out listener what to hide when one ends, so every transition
 * sets them before it starts its animations. Watch actions go through the Core_Application object,
 * and its results come back as broadcasts that the receiver turns into numbered messages for
 * UIHandler. Timers post further messages: a 500 ms one while pairing, and 1 s and 5 s ones that
 * onResume starts and onPause, onStop and onDestroy cancel.
 */
package com.elvefen.core;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.elvefen.application.Core_Application;
import com.elvefen.ulity.CountryAdapter;
import com.elvefen.ulity.HistoryAdapter;
import com.elvefen.ulity.TZAdapter;
import com.elvefen.ulity.cs_Button_with_fonts;
import com.gardenia.bering.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class MainDisplay extends Activity {
	/**
	 * Application object through which every watch command, travel list and sync helper in this
	 * class is reached. InitComp assigns it, so nothing may use it before that call, including the
	 * static InitLocationList.
	 */
	private static Core_Application app;
	/**
	 * App preferences. Device_ID holds "---" when no watch is paired, Last_Sync_Time is in
	 * milliseconds and writing 0 makes the status count as not synced, and Last_Sync_Location
	 * holds "---" when the phone's own zone applies.
	 */
	private static SharedPreferences Prefs;
	private static BluetoothAdapter mBluetoothAdapter;
	/**
	 * Request code for the Bluetooth enable prompt started by CheckBLE and filtered in
	 * onActivityResult.
	 */
	private static final int REQUEST_ENABLE_BT = 1;
	/**
	 * Row on the planner page whose tap opens the add-trip dialog.
	 */
	private static RelativeLayout but_add_layer;
	/**
	 * Return-leg form and toggle of the add-trip dialog, kept in static fields rather than locals
	 * because the return-layout animation listener in InitAnimation updates them.
	 */
	private static LinearLayout ReturnLayout;
	private static TextView dialog_return;
	private static ListView Country_ListView;
	private static ListView History_ListView;

	/**
	 * Labels for every platform time zone id, index-aligned with LocationTimezone, whose maps hold
	 * the same label under "Location" and an offset string under "TimeZone". Built once in
	 * onCreate and also used to validate typed destinations.
	 */
	private static String[] LocationList;
	private static ArrayList<HashMap<String, String>> LocationTimezone;
	/**
	 * Location names taken, in order, from the maps returned by app.InitLandMark; LandmarkTimezone
	 * holds those maps.
	 */
	private static String[] LandmarkList;
	private static ArrayList<HashMap<String, String>> LandmarkTimezone;

	private static RelativeLayout Layout_Menu;
	private static RelativeLayout Layout_Setting;
	private static RelativeLayout Layout_planner;
	private static RelativeLayout Layout_History;
	private static RelativeLayout Layout_Pairing;
	private static RelativeLayout Layout_Cali;
	private static RelativeLayout Layout_Cali_Wait;
	private static RelativeLayout Layout_Cali_Clock;
	private static RelativeLayout Layout_Cali_Date;
	private static RelativeLayout Layout_Product;

	private static cs_Button_with_fonts but_back;
	private static cs_Button_with_fonts but_history;

	private static cs_Button_with_fonts but_mytrips;
	private static cs_Button_with_fonts but_device;
	private static cs_Button_with_fonts but_settime;

	private static cs_Button_with_fonts but_sethometime;
	private static cs_Button_with_fonts but_getlagguide;

	private static cs_Button_with_fonts but_product;
	private static cs_Button_with_fonts but_planner_info;
	private static cs_Button_with_fonts but_planner_info_inside;

	private static TextView Watch_Status;
	private static TextView Watch_Last_Location;

	private static TextView tv_device_status;
	private static cs_Button_with_fonts but_device_connect;

	private static cs_Button_with_fonts but_clock_continous;
	private static cs_Button_with_fonts but_clock_step;
	private static cs_Button_with_fonts but_date_continous;
	private static cs_Button_with_fonts but_date_step;
	private static cs_Button_with_fonts tv_clock_next;
	private static cs_Button_with_fonts tv_date_next;
	private static cs_Button_with_fonts tv_wait_next;

	private static cs_Button_with_fonts but_clear_history;
	private static cs_Button_with_fonts but_faq;

	/**
	 * Departure of the outbound leg; the next field holds the return leg. Both are reset each time
	 * the add-trip dialog opens and replaced when a picker's Select is pressed.
	 */
	private static Calendar TravelTime_Calendar;
	private static Calendar TravelTime_Return_Calendar;
	/**
	 * Pattern for times handed to addTravelPlan; it is 24-hour regardless of the device setting,
	 * while the dialog's own text may use a 12-hour pattern. A departure at 14:05 is stored ending
	 * in "14:05" but shown as "02:05 PM" on a 12-hour device.
	 */
	private static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
	/**
	 * True while a continuous clock move (for isDateCon, date move) runs on the watch. Taps on the
	 * continuous buttons toggle these, Calibration broadcasts overwrite them, and the next buttons
	 * and the back steps from the clock and date pages wait until both are false.
	 */
	private static boolean isClockCon = false;
	private static boolean isDateCon = false;
	/**
	 * plannerdialog is reused for the intro guide and for the add-trip dialog, and messages 1 and
	 * 2 close whichever one it holds.
	 */
	private static Dialog plannerdialog;
	private static Dialog JetLagdialog;
	private static Dialog Calidialog;
	private static Dialog Noticedialog;
	/**
	 * Filterable adapters for the add-trip city list, rebuilt each time that dialog opens; its tab
	 * handlers swap between them.
	 */
	private TZAdapter LandMarkList;
	private TZAdapter TimeZoneList;
	/**
	 * True while a pairing search should update the pairing page; message 1 clears it, after which
	 * message 0 ticks change nothing.
	 */
	private static boolean Pairing = true;
	/**
	 * Half-second ticks left in a pairing search. The connect button sets it to 121 and each 500
	 * ms tick subtracts one, so the search times out after about 60 s. The status-text fade-out
	 * listeners skip hiding their text when it is exactly 0.
	 */
	private static int ConnectTimer = 61;
	/**
	 * ConTimer drives pairing ticks; UIupdate and UpdateTimer are the repeating timers created in
	 * onResume.
	 */
	private static Timer ConTimer;
	private static Timer UIupdate;
	private static Timer UpdateTimer;
	/**
	 * True once the return-leg fields of the add-trip dialog are shown. It is set only when the
	 * slide-in animation ends, cleared when the user hides the fields, and reset to false each
	 * time the dialog opens; confirm uses it to decide whether one or two plans are saved.
	 */
	private static boolean haveReturn = false;
	/**
	 * Which list the add-trip dialog searches: true for the landmark list from InitLandMark, false
	 * for the list built from the platform time zone ids.
	 */
	private static boolean isAirport = true;
	private static Animation animationFadeIn;
	private static Animation animationFadeOut;
	private static Animation BackFadeIn;
	/**
	 * Slow fades used by message 7 to blink the sync status on the menu.
	 */
	private static Animation animationSearchingIn;
	private static Animation animationSearchingOut;
	private static Animation animationWordingIn;
	private static Animation animationWordingOut;
	private static Animation animtionReturnLayout;
	/**
	 * Code read when a fade-in starts to pick which layouts to make VISIBLE, using the same page
	 * numbers as ScreenDisplay; 0 also requests a status refresh. It must be set before
	 * startAnimation, because the listener reads it at that moment.
	 */
	private static int FadeInLayout = -1;
	/**
	 * Code read when a fade-out ends to pick which layouts to set GONE: 0 to 5, 8 and 9 name the
	 * page faded out, 6 hides only Layout_Cali and 7 only Layout_Cali_Date. Handlers also compare
	 * it with the value they are about to write and do nothing on a match, so the same transition
	 * twice in a row is ignored until another transition changes it.
	 */
	private static int FadeOutLayout = -1;
	/**
	 * Page now shown: 0 is Layout_Menu with Layout_Setting, 1 Layout_planner, 2 Layout_Pairing, 3
	 * Layout_Cali at its wait step, 4 the clock step, 5 the date step, 8 Layout_History and 9
	 * Layout_Product. Its initial -1 matches no branch of the back handlers.
	 */
	private static int ScreenDisplay = -1;
	/**
	 * Connection flag copied from the Paired_Connect extra of Watch_Status broadcasts.
	 */
	private static boolean WatchConnected = false;

	/**
	 * Steps back one page per key press with the same transitions as the on-screen back button; on
	 * the menu page, or before any page was opened, it falls through to the platform default,
	 * which finishes the activity.
	 */
	@Override
	public void onBackPressed() {
		if (ScreenDisplay == 1) {
			if (FadeOutLayout != 1) {
				FadeOutLayout = 1;
				FadeInLayout = 0;
				ScreenDisplay = 0;
				Layout_Menu.startAnimation(animationFadeIn);
				Layout_Setting.startAnimation(animationFadeIn);
				Layout_planner.startAnimation(animationFadeOut);
				but_history.startAnimation(animationFadeOut);
				but_back.setVisibility(View.GONE);
			}
		} else if (ScreenDisplay == 2) {
			if (FadeOutLayout != 2) {
				FadeOutLayout = 2;
				FadeInLayout = 0;
				ScreenDisplay = 0;
				Layout_Menu.startAnimation(animationFadeIn);
				Layout_Setting.startAnimation(animationFadeIn);
				Layout_Pairing.startAnimation(animationFadeOut);
				but_back.setVisibility(View.GONE);
			}
		} else if (ScreenDisplay == 3) {
			if (FadeOutLayout != 3) {
				// Code 6 hides only Layout_Cali when the fade ends; Layout_Pairing is the page
				// faded back in, and calibration mode is switched off on the watch.
				FadeOutLayout = 6;
				FadeInLayout = 0;
				ScreenDisplay = 0;
				Layout_Pairing.startAnimation(animationFadeIn);
				Layout_Cali.startAnimation(animationFadeOut);
				but_back.setVisibility(View.GONE);
				app.Watch_setCaliMode(false);
			}
		} else if (ScreenDisplay == 4) {
			// Going back from the clock step is ignored while either continuous move is running;
			// the user has to stop it first.
			if (!isClockCon && !isDateCon) {
				if (FadeOutLayout != 4) {
					FadeOutLayout = 4;
					FadeInLayout = 3;
					ScreenDisplay = 3;
					Layout_Cali_Wait.startAnimation(animationFadeIn);
					Layout_Cali_Clock.startAnimation(animationFadeOut);
				}
			}
		} else if (ScreenDisplay == 5) {
			if (!isClockCon && !isDateCon) {
				if (FadeOutLayout != 5) {
					Log.d("DebugMessage", "Right Path? ");
					// Code 7 hides only Layout_Cali_Date, leaving the calibration container
					// visible under the clock step that fades back in.
					FadeOutLayout = 7;
					FadeInLayout = 4;
					ScreenDisplay = 4;
					Layout_Cali_Clock.startAnimation(animationFadeIn);
					Layout_Cali_Date.startAnimation(animationFadeOut);
				}
			}
		} else if (ScreenDisplay == 8) {
			// From history, the planner and its history button fade back in, and code 8 hides
			// Layout_History when the fade ends.
			if (FadeOutLayout != 2) {
				FadeOutLayout = 8;
				FadeInLayout = 1;
				ScreenDisplay = 1;
				Layout_planner.startAnimation(animationFadeIn);
				but_history.startAnimation(animationFadeIn);
				Layout_History.startAnimation(animationFadeOut);
			}
		} else if (ScreenDisplay == 9) {
			if (FadeOutLayout != 9) {
				FadeOutLayout = 9;
				FadeInLayout = 0;
				ScreenDisplay = 0;
				Layout_Menu.startAnimation(animationFadeIn);
				Layout_Setting.startAnimation(animationFadeIn);
				// Besides the product layout, its seven icons fade out too; the fade-out listener
				// makes them VISIBLE again for the next visit.
				Layout_Product.startAnimation(animationFadeOut);
				((ImageView) findViewById(R.id.main_product_icon_1))
						.startAnimation(animationFadeOut);
				((ImageView) findViewById(R.id.main_product_icon_2))
						.startAnimation(animationFadeOut);
				((ImageView) findViewById(R.id.main_product_icon_3))
						.startAnimation(animationFadeOut);
				((ImageView) findViewById(R.id.main_product_icon_4))
						.startAnimation(animationFadeOut);
				((ImageView) findViewById(R.id.main_product_icon_5))
						.startAnimation(animationFadeOut);
				((ImageView) findViewById(R.id.main_product_icon_6))
						.startAnimation(animationFadeOut);
				((ImageView) findViewById(R.id.main_product_icon_7))
						.startAnimation(animationFadeOut);
				but_back.setVisibility(View.GONE);
			}
		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: InitComp assigns app, Prefs and the view fields that the later steps
		// dereference, and InitLocationList needs app for its DST check and the landmarks.
		setContentView(R.layout.start_screen);
		InitComp();
		InitAnimation();
		InitPageAction();
		registerReceiver(ComponentReceiver, ComponentFilter());
		InitLocationList();
		// CheckBLE may call finish(), but the rest of onCreate still runs.
		CheckBLE();
		// The intro guide is shown only while Showing_First_Guide is unset or true, and the flag
		// is stored as false right after, so it appears once.
		if (Prefs.getBoolean("Showing_First_Guide", true)) {
			FirstGuide();
			Prefs.edit().putBoolean("Showing_First_Guide", false).commit();
		}
		app.createBackgroundSync();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled Bluetooth enable request is ignored.
		if (requestCode != REQUEST_ENABLE_BT || resultCode != Activity.RESULT_CANCELED) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Ends the activity when the device lacks the Bluetooth LE feature or has no adapter; when
	 * Bluetooth is only switched off, it starts the system enable prompt, whose cancel result
	 * onActivityResult drops.
	 */
	private void CheckBLE() {
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			finish();
			return;
		}
		final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			finish();
		} else if (!mBluetoothAdapter.isEnabled()) {
			if (!mBluetoothAdapter.isEnabled()) {
				Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
				startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
			}
		}
	}

	/**
	 * Shows the intro as a full-screen plannerdialog that the back key cannot dismiss; the one
	 * listener set here, on its device link, closes it and opens the pairing page with the same
	 * transition as but_device.
	 */
	private void FirstGuide() {
		plannerdialog = new Dialog(MainDisplay.this, R.style.Theme_D1NoTitleDim);
		plannerdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		plannerdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		plannerdialog.setContentView(R.layout.intro_screen);
		plannerdialog.setCancelable(false);
		plannerdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		TextView but_device = (TextView) plannerdialog.findViewById(R.id.guide_device);
		but_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				plannerdialog.cancel();
				plannerdialog.dismiss();
				if (FadeOutLayout != 0) {
					FadeOutLayout = 0;
					FadeInLayout = 2;
					ScreenDisplay = 2;
					Layout_Menu.startAnimation(animationFadeOut);
					Layout_Setting.startAnimation(animationFadeOut);
					Layout_Pairing.startAnimation(animationFadeIn);
				}
			}
		});
		plannerdialog.show();
	}

	/**
	 * Builds the time zone search table and the landmark table that the planner adapters share.
	 * DST state is sampled once, when this runs, so the stored offsets and the five area flags are
	 * not refreshed later in the activity's life.
	 */
	private static void InitLocationList() {
		// Initialize
		LocationTimezone = new ArrayList<HashMap<String, String>>();
		Calendar CurrentTime = Calendar.getInstance();
		boolean CheckingCase[] = new boolean[5];

		String[] ids = TimeZone.getAvailableIDs();
		LocationList = new String[ids.length];
		for (int i = 0; i < ids.length; i++) {
			TimeZone LandZone = TimeZone.getTimeZone(ids[i]);

			// Combine the city and region name
			if (LandZone.getID().contains("/")) {
				// An id such as America/Argentina/Buenos_Aires becomes "Buenos Aires, America":
				// the part after the last slash with underscores turned to spaces, then the part
				// before the first slash. Ids without a slash, such as UTC, keep their name with
				// underscores replaced.
				LocationList[i] = LandZone.getID()
						.substring(LandZone.getID().lastIndexOf("/") + 1, LandZone.getID().length())
						.replace("_", " ") + ", "
						+ LandZone.getID().substring(0, LandZone.getID().indexOf("/"));
			} else {
				LocationList[i] = LandZone.getID().replace("_", " ");
			}

			HashMap<String, String> LocationData = new HashMap<String, String>();

			LocationData.put("Location", LocationList[i]);
			// The TimeZone value is "rawOffset|dst" in milliseconds, with dst a fixed 3600000 when
			// the zone is in daylight time now and 0 otherwise; Europe/Berlin in summer gives
			// "3600000|3600000".
			if (LandZone.inDaylightTime(CurrentTime.getTime())) {
				LocationData.put("TimeZone", "" + LandZone.getRawOffset() + "|"
						+ 3600000);
			} else {
				LocationData
						.put("TimeZone", "" + LandZone.getRawOffset() + "|" + 0);
			}

			// Five flags, in the order London, Toronto, Sao Paulo, Sydney, Auckland, record
			// whether a zone whose label contains that name is in daylight time now; if several
			// labels match, the last one wins, and a name that matches none stays false. The array
			// then goes to app.DST_AreaChecking.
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
			LocationTimezone.add(LocationData);
		}

		app.DST_AreaChecking(CheckingCase);

		// Landmark List
		LandmarkTimezone = app.InitLandMark();
		// LandmarkList mirrors LandmarkTimezone index for index, holding each map's "Location"
		// value.
		LandmarkList = new String[LandmarkTimezone.size()];
		int counter = 0;
		for (HashMap<String, String> onedata : LandmarkTimezone) {
			LandmarkList[counter++] = onedata.get("Location");
		}
	}

	private void InitComp() {
		// Looks up every view into the static fields and attaches most click handlers; the trip,
		// back and add-trip handlers come later from InitPageAction. Prefs and app are set first
		// because those handlers and the later init steps read them.
		Prefs = getSharedPreferences(getString(R.string.app_prefs_name), MODE_PRIVATE);
		app = (Core_Application) getApplicationContext();

		Layout_Menu = (RelativeLayout) findViewById(R.id.main_menu_layout);
		Layout_Setting = (RelativeLayout) findViewById(R.id.main_setting_layout);
		Layout_planner = (RelativeLayout) findViewById(R.id.main_planner_layout);
		Layout_History = (RelativeLayout) findViewById(R.id.main_history_layout);
		Layout_Pairing = (RelativeLayout) findViewById(R.id.main_pairing_layout);
		Layout_Product = (RelativeLayout) findViewById(R.id.main_product_layout);
		Layout_Cali = (RelativeLayout) findViewById(R.id.main_calibration_layout);
		Layout_Cali_Clock = (RelativeLayout) findViewById(R.id.main_cali_clock_layout);
		Layout_Cali_Date = (RelativeLayout) findViewById(R.id.main_cali_date_layout);
		Layout_Cali_Wait = (RelativeLayout) findViewById(R.id.main_cali_wait_layout);

		but_back = (cs_Button_with_fonts) findViewById(R.id.main_back);

		but_history = (cs_Button_with_fonts) findViewById(R.id.main_history);
		// The icon font is loaded from assets and the button's text set to a single character
		// drawn with it.
		Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome.otf");
		but_history.setTypeface(font);
		but_history.setText("\uf072");

		Watch_Status = (TextView) findViewById(R.id.main_menu_status);
		Watch_Last_Location = (TextView) findViewById(R.id.main_menu_status_last);

		but_mytrips = (cs_Button_with_fonts) findViewById(R.id.main_menu_planner);
		but_device = (cs_Button_with_fonts) findViewById(R.id.main_device);
		but_settime = (cs_Button_with_fonts) findViewById(R.id.main_settime);
		but_product = (cs_Button_with_fonts) findViewById(R.id.main_product);

		but_add_layer = (RelativeLayout) findViewById(R.id.main_planner_list_add_layer);
		Country_ListView = (ListView) findViewById(R.id.main_planner_list_adapter);
		History_ListView = (ListView) findViewById(R.id.main_history_list_adapter);
		but_clear_history = (cs_Button_with_fonts) findViewById(R.id.main_history_list_clear);

		// Info
		but_planner_info = (cs_Button_with_fonts) findViewById(R.id.main_menu_planner_info);
		// Both info buttons build a new full-screen Noticedialog on each tap, differing only in
		// the string shown; a tap anywhere on its info_layout closes it, and so does the back key
		// because it is cancelable.
		but_planner_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Noticedialog = new Dialog(MainDisplay.this,
						R.style.Theme_D1NoTitleDim);
				Noticedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Noticedialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				Noticedialog.setContentView(R.layout.info_screen);
				Noticedialog.setCancelable(true);
				Noticedialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				((TextView) Noticedialog.findViewById(R.id.info_content))
						.setText(getString(R.string.info_touch_display_main));
				((RelativeLayout) Noticedialog.findViewById(R.id.info_layout))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Noticedialog.dismiss();
							}
						});
				Noticedialog.show();
			}
		});

		but_planner_info_inside = (cs_Button_with_fonts) findViewById(R.id.main_planner_planner_info);
		but_planner_info_inside.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Noticedialog = new Dialog(MainDisplay.this,
						R.style.Theme_D1NoTitleDim);
				Noticedialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				Noticedialog.getWindow().setBackgroundDrawableResource(
						android.R.color.transparent);
				Noticedialog.setContentView(R.layout.info_screen);
				Noticedialog.setCancelable(true);
				Noticedialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT);
				((TextView) Noticedialog.findViewById(R.id.info_content))
						.setText(getString(R.string.info_touch_display_inside));
				((RelativeLayout) Noticedialog.findViewById(R.id.info_layout))
						.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								Noticedialog.dismiss();
							}
						});
				Noticedialog.show();
			}
		});

		// Set back to home time zone
		but_sethometime = (cs_Button_with_fonts) findViewById(R.id.main_planner_hometime);
		// Resets the watch to phone time. This needs a paired watch (Device_ID not "---");
		// otherwise the tap does nothing.
		but_sethometime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!Prefs.getString("Device_ID", "---").equals("---")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(
							MainDisplay.this);
					builder.setMessage(getString(R.string.main_set_home_time_tips));
					builder.setPositiveButton(
							getString(R.string.common_action_ok),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									// Without a live connection, Last_Sync_Time is zeroed so the
									// status reads not synced, the target is switched back to
									// phone time and a connection is opened; when connected,
									// Watch_setPhoneTime is called directly.
									if (!app.Direct_getWatchStatus()) {
										Prefs.edit()
												.putLong("Last_Sync_Time",
														0).commit();
										app.SetBackToPhoneTime();
										app.ConnectWatch();
									} else {
										app.SetBackToPhoneTime();
										app.Watch_setPhoneTime();
									}
									// Message 6 runs the periodic sync check now instead of
									// waiting up to 5 s for UpdateTimer.
									Message message = new Message();
									message.what = 6;
									UIHandler.sendMessage(message);
								}
							});
					builder.create().show();
				}
			}
		});

		but_getlagguide = (cs_Button_with_fonts) findViewById(R.id.main_planner_guide);
		but_getlagguide.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				// Opens a full-screen WebView dialog with a help page from the assets, chosen by
				// the language_code string; the back key does not close it, only the close view
				// does.
				JetLagdialog = new Dialog(MainDisplay.this, R.style.Theme_D1NoTitleDim);
				JetLagdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				JetLagdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				JetLagdialog.setContentView(R.layout.custom_webview_dialog);
				JetLagdialog.setCancelable(false);
				JetLagdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				WebView view = (WebView) JetLagdialog.findViewById(R.id.custome_webview_page);

				WebSettings webSettings = view.getSettings();
				// The setting holds the last value written before loadUrl, so these two calls are
				// overridden by the per-language branch below: big5 for zh, utf-8 for every other
				// code.
				webSettings.setDefaultTextEncodingName("big5");
				webSettings.setDefaultTextEncodingName("utf-8");

				String lang = getString(R.string.language_code);
				Log.d("test", lang);
				// Exact matches only: de, zh-rCN and zh have their own pages, while da and any
				// other code load the default page.
				if (lang.equals("de")) {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/Jet_Lag_Help_de.html");
				} else if (lang.equals("zh-rCN")) {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/Jet_Lag_Help_zh_Hans.html");
				} else if (lang.equals("zh")) {
					webSettings.setDefaultTextEncodingName("big5");
					view.loadUrl("file:///android_asset/Jet_Lag_Help_zh_Hant.html");
				} else if (lang.equals("da")) {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/Jet_Lag_Help.html");
				} else {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/Jet_Lag_Help.html");
				}
				// A fully transparent background lets the dialog's transparent window show through
				// around the page.
				view.setBackgroundColor(0x00000000);

				Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome.otf");

				TextView dialog_cancel = (TextView) JetLagdialog.findViewById(R.id.custome_webview_page_close);
				dialog_cancel.setTypeface(font);
				dialog_cancel.setText("\uf00d");
				dialog_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JetLagdialog.cancel();
					}
				});

				JetLagdialog.show();

			}
		});

		// Opens the pairing page from the menu; the guard on 0 ignores a repeat tap while that
		// transition is the last one made.
		but_device.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FadeOutLayout != 0) {
					FadeOutLayout = 0;
					FadeInLayout = 2;
					ScreenDisplay = 2;
					Layout_Menu.startAnimation(animationFadeOut);
					Layout_Setting.startAnimation(animationFadeOut);
					Layout_Pairing.startAnimation(animationFadeIn);
				}
			}
		});

		tv_device_status = (TextView) findViewById(R.id.main_pair_status);
		but_device_connect = (cs_Button_with_fonts) findViewById(R.id.main_pair_button);
		but_faq = (cs_Button_with_fonts) findViewById(R.id.main_faq);

		// Init Status
		if (Prefs.getString("Device_ID", "---").equals("---")) {
			// Both states use the same colour and differ only in text; when paired, the button is
			// labelled for disconnecting, which its click handler mirrors.
			tv_device_status.setTextColor(Color.rgb(250, 163, 57));
			tv_device_status.setText(getString(R.string.device_status_not_pair));
			but_device_connect.setText(getString(R.string.device_status_connect));
		} else {
			tv_device_status.setTextColor(Color.rgb(250, 163, 57));
			tv_device_status.setText(getString(R.string.device_status_pair));
			but_device_connect.setText(getString(R.string.device_status_disconnect));
		}

		// One button both pairs and unpairs, deciding from Device_ID on each tap.
		but_device_connect.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (Prefs.getString("Device_ID", "---").equals(
						"---")) {
					final BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
					BluetoothAdapter mBluetoothAdapter = bluetoothManager
							.getAdapter();
					// Pairing starts only when Bluetooth is on; otherwise a plain alert is shown
					// and nothing else changes.
					if (mBluetoothAdapter.isEnabled()) {
						// 121 ticks of 500 ms give about 60 s before message 0 times the search
						// out. The button stays disabled until that timeout or message 1
						// re-enables it.
						ConnectTimer = 121;
						but_device_connect.setEnabled(false);
						but_device_connect.setTextColor(Color.rgb(100, 100, 100));
						tv_device_status.setText(getString(R.string.device_status_finding));

						Pairing = true;
						app.PairingWatch();
						ConTimer = new Timer();
						// Ticks run on the timer's own thread, so they only decrement the counter
						// and hand the view work to UIHandler as message 0; the first tick fires
						// at once, taking ConnectTimer to 120.
						ConTimer.schedule(new TimerTask() {
							@Override
							public void run() {
								ConnectTimer--;
								Message message = new Message();
								message.what = 0;
								UIHandler.sendMessage(message);
							}
						}, 0, 500);
					} else {
						AlertDialog.Builder builder = new AlertDialog.Builder(
								MainDisplay.this);
						builder.setMessage(getString(R.string.device_status_bluetooth));
						builder.setPositiveButton(
								getString(R.string.common_action_ok),
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
									}
								});
						builder.create().show();
					}
				} else {
					// Unpairing writes the "---" sentinel back before disconnecting, so every
					// Device_ID check in this class treats the watch as unpaired from then on.
					Prefs.edit().putString("Device_ID", "---").commit();
					tv_device_status.setTextColor(Color.rgb(250, 163, 57));
					tv_device_status.setText(getString(R.string.device_status_not_pair));
					but_device_connect.setText(getString(R.string.device_status_connect));
					app.DisconnectWatch();
				}
			}
		});

		// Same dialog as the jet lag guide but with FAQ pages; here da has a page of its own.
		but_faq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				JetLagdialog = new Dialog(MainDisplay.this, R.style.Theme_D1NoTitleDim);
				JetLagdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				JetLagdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				JetLagdialog.setContentView(R.layout.custom_webview_dialog);
				JetLagdialog.setCancelable(false);
				JetLagdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				WebView view = (WebView) JetLagdialog.findViewById(R.id.custome_webview_page);

				WebSettings webSettings = view.getSettings();
				webSettings.setDefaultTextEncodingName("big5");
				webSettings.setDefaultTextEncodingName("utf-8");

				String lang = getString(R.string.language_code);
				Log.d("test", lang);
				// Exact matches only, so a code such as zh-rTW falls through to the default page.
				if (lang.equals("de")) {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/FAQ_de.html");
				} else if (lang.equals("zh")) {
					webSettings.setDefaultTextEncodingName("big5");
					view.loadUrl("file:///android_asset/FAQ_cht.html");
				} else if (lang.equals("zh-rCN")) {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/FAQ_chs.html");
				} else if (lang.equals("da")) {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/FAQ_da.html");
				} else {
					webSettings.setDefaultTextEncodingName("utf-8");
					view.loadUrl("file:///android_asset/FAQ.html");
				}
				view.setBackgroundColor(0x00000000);

				Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome.otf");

				TextView dialog_cancel = (TextView) JetLagdialog.findViewById(R.id.custome_webview_page_close);
				dialog_cancel.setTypeface(font);
				dialog_cancel.setText("\uf00d");
				dialog_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						JetLagdialog.cancel();
					}
				});

				JetLagdialog.show();
			}
		});

		but_clock_continous = (cs_Button_with_fonts) findViewById(R.id.main_cali_clock_continous);
		but_clock_step = (cs_Button_with_fonts) findViewById(R.id.main_cali_clock_step);
		but_date_continous = (cs_Button_with_fonts) findViewById(R.id.main_cali_date_continous);
		but_date_step = (cs_Button_with_fonts) findViewById(R.id.main_cali_date_step);
		tv_clock_next = (cs_Button_with_fonts) findViewById(R.id.main_cali_clock_done);
		tv_date_next = (cs_Button_with_fonts) findViewById(R.id.main_cali_date_done);

		// Starts or stops a continuous clock move. Starting disables the step and next buttons;
		// stopping re-enables them and restores their rounded background and white text. The same
		// Watch_setMove call is sent in both cases.
		but_clock_continous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClockCon) {
					but_clock_step.setEnabled(false);
					but_clock_continous.setText(getString(R.string.device_cali_hand_move_stop));
					tv_clock_next.setEnabled(false);
				} else {
					but_clock_continous.setText(getString(R.string.device_cali_hand_move_con));
					but_clock_step.setEnabled(true);
					but_clock_step.setBackgroundColor(Color.argb(0, 0, 0, 0));
					but_clock_step.setBackgroundResource(R.drawable.cs_button_roundcorner);
					but_clock_step.setTextColor(Color.rgb(255, 255, 255));
					tv_clock_next.setEnabled(true);
					tv_clock_next.setBackgroundColor(Color.argb(0, 0, 0, 0));
					tv_clock_next.setBackgroundResource(R.drawable.cs_button_roundcorner);
					tv_clock_next.setTextColor(Color.rgb(255, 255, 255));
				}
				isClockCon = !isClockCon;
				app.Watch_setMove(true, false, false, false);
			}
		});

		// Single clock steps are sent only while no continuous clock move runs.
		but_clock_step.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isClockCon) {
					app.Watch_setMove(false, true, false, false);
				}
			}
		});

		// Date counterpart of the clock toggle above, sending the third Watch_setMove flag instead
		// of the first.
		but_date_continous.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isDateCon) {
					but_date_continous.setText(getString(R.string.device_cali_hand_move_stop));
					but_date_step.setEnabled(false);
					tv_date_next.setEnabled(false);
				} else {
					but_date_continous.setText(getString(R.string.device_cali_hand_move_con));
					but_date_step.setEnabled(true);
					but_date_step.setBackgroundColor(Color.argb(0, 0, 0, 0));
					but_date_step.setBackgroundResource(R.drawable.cs_button_roundcorner);
					but_date_step.setTextColor(Color.rgb(255, 255, 255));
					tv_date_next.setEnabled(true);
					tv_date_next.setBackgroundColor(Color.argb(0, 0, 0, 0));
					tv_date_next.setBackgroundResource(R.drawable.cs_button_roundcorner);
					tv_date_next.setTextColor(Color.rgb(255, 255, 255));
				}
				isDateCon = !isDateCon;
				app.Watch_setMove(false, false, true, false);
			}
		});

		// Single date steps are sent only while no continuous date move runs.
		but_date_step.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isDateCon) {
					app.Watch_setMove(false, false, false, true);
				}
			}
		});

		// Moves from the clock step to the date step once neither continuous move is running.
		tv_clock_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClockCon) {
					if (!isDateCon) {
						if (FadeOutLayout != 4) {
							FadeOutLayout = 4;
							FadeInLayout = 5;
							ScreenDisplay = 5;
							Layout_Cali_Clock.startAnimation(animationFadeOut);
							Layout_Cali_Date.startAnimation(animationFadeIn);
						}
					}
				}
			}
		});

		// Finishes calibration: the menu returns, code 5 hides both Layout_Cali and
		// Layout_Cali_Date when the fade ends, and calibration mode is switched off on the watch.
		tv_date_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!isClockCon) {
					if (!isDateCon) {
						if (FadeOutLayout != 5) {
							FadeOutLayout = 5;
							FadeInLayout = 0;
							ScreenDisplay = 0;
							Layout_Menu.startAnimation(animationFadeIn);
							Layout_Setting.startAnimation(animationFadeIn);
							Layout_Cali.startAnimation(animationFadeOut);
							app.Watch_setCaliMode(false);
							but_back.setVisibility(View.GONE);
						}
					}
				}
			}
		});

		// Enters calibration after a yes/no confirmation, and only when a watch is paired.
		but_settime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!Prefs.getString("Device_ID", "---").equals("---")) {
					AlertDialog.Builder builder = new AlertDialog.Builder(MainDisplay.this);
					builder.setMessage(getString(R.string.main_set_time_enter_cali));
					builder.setPositiveButton(getString(R.string.common_action_yes),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Layout_Cali fades in at its wait step (FadeInLayout 3), and
									// ScreenDisplay 3 makes back leave calibration.
									if (FadeOutLayout != 2) {
										FadeOutLayout = 2;
										FadeInLayout = 3;
										ScreenDisplay = 3;
										Layout_Menu.startAnimation(animationFadeOut);
										Layout_Setting.startAnimation(animationFadeOut);
										Layout_Cali
												.startAnimation(animationFadeIn);
										// A non-cancelable loading dialog covers the screen until
										// message 3, raised by a Start_Calibration broadcast,
										// dismisses it, or its own back control abandons
										// calibration.
										Calidialog = new Dialog(MainDisplay.this,
												R.style.Theme_D1NoTitleDim);
										Calidialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
										Calidialog.getWindow().setBackgroundDrawableResource(
												android.R.color.transparent);
										Calidialog.setContentView(R.layout.loading_screen);
										Calidialog.setCancelable(false);
										Calidialog.getWindow().setLayout(
												LayoutParams.MATCH_PARENT,
												LayoutParams.MATCH_PARENT);
										Calidialog.show();

										cs_Button_with_fonts back = (cs_Button_with_fonts)
												Calidialog.findViewById(R.id.loading_back);
										// Abandoning returns to the menu with code 6, hiding only
										// Layout_Cali, and switches calibration mode off; dismiss
										// and cancel are each wrapped so a failure in one does not
										// skip the other.
										back.setOnClickListener(new View.OnClickListener() {
											public void onClick(View v) {
												app.Watch_setCaliMode(false);
												FadeOutLayout = 6;
												FadeInLayout = 0;
												ScreenDisplay = 0;
												Layout_Menu.startAnimation(animationFadeIn);
												Layout_Setting.startAnimation(animationFadeIn);
												Layout_Cali.startAnimation(animationFadeOut);
												try {
													Calidialog.dismiss();
												} catch (Exception e) {
												}
												try {
													Calidialog.cancel();
												} catch (Exception e) {
												}
											}
										});
										// Calibration mode is requested only after the loading
										// dialog and its back control are in place.
										app.Watch_setCaliMode(true);
										dialog.dismiss();
									}
								}
							});
					builder.setNegativeButton(getString(R.string.common_action_no),
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									dialog.dismiss();
								}
							});
					builder.create().show();
				}
			}
		});

		// From the wait step to the clock step; code 3 hides Layout_Cali_Wait when the fade ends.
		tv_wait_next = (cs_Button_with_fonts) findViewById(R.id.main_cali_wait_done);
		tv_wait_next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FadeOutLayout != 3) {
					FadeOutLayout = 3;
					FadeInLayout = 4;
					ScreenDisplay = 4;
					Layout_Cali_Wait.startAnimation(animationFadeOut);
					Layout_Cali_Clock.startAnimation(animationFadeIn);
				}
			}
		});

		// Swaps the planner for the history list; code 1 hides the planner and this button when
		// the fade ends, and ScreenDisplay 8 makes back return to the planner.
		but_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FadeOutLayout != 1) {
					FadeOutLayout = 1;
					FadeInLayout = 8;
					ScreenDisplay = 8;
					Layout_planner.startAnimation(animationFadeOut);
					but_history.startAnimation(animationFadeOut);
					Layout_History.startAnimation(animationFadeIn);
				}
			}
		});

		but_product.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Log.d("test", "but product: " + FadeOutLayout);
				// The seven icons fade in along with the product layout; the guard on 0 ignores a
				// repeat tap while this is the last transition made.
				if (FadeOutLayout != 0) {
					((ImageView) findViewById(R.id.main_product_icon_1))
							.startAnimation(animationFadeIn);
					((ImageView) findViewById(R.id.main_product_icon_2))
							.startAnimation(animationFadeIn);
					((ImageView) findViewById(R.id.main_product_icon_3))
							.startAnimation(animationFadeIn);
					((ImageView) findViewById(R.id.main_product_icon_4))
							.startAnimation(animationFadeIn);
					((ImageView) findViewById(R.id.main_product_icon_5))
							.startAnimation(animationFadeIn);
					((ImageView) findViewById(R.id.main_product_icon_6))
							.startAnimation(animationFadeIn);
					((ImageView) findViewById(R.id.main_product_icon_7))
							.startAnimation(animationFadeIn);

					FadeOutLayout = 0;
					FadeInLayout = 9;
					ScreenDisplay = 9;
					Layout_Menu.startAnimation(animationFadeOut);
					Layout_Setting.startAnimation(animationFadeOut);
					Layout_Product.startAnimation(animationFadeIn);
				}
			}
		});

		// Asks for confirmation, then clears the stored history and sets a new HistoryAdapter over
		// app.getTravelHistoryList() read again after clearing.
		but_clear_history.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				AlertDialog.Builder builder = new AlertDialog.Builder(MainDisplay.this);
				builder.setMessage(getString(R.string.main_history_clear_confirm));
				builder.setPositiveButton(getString(R.string.common_action_yes),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								app.clearTravelHistoryList();

								// Reload List
								HistoryAdapter HListAdapter = new HistoryAdapter(
										MainDisplay.this, 0,
										app.getTravelHistoryList());

								History_ListView.setAdapter(HListAdapter);
							}
						});
				builder.setNegativeButton(getString(R.string.common_action_no),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
							}
						});
				builder.create().show();
			}
		});
	}

	/**
	 * Rebuilds both list adapters from the application's current planner and history lists,
	 * passing the search tables from InitLocationList, which must have run first. It runs when the
	 * planner opens, when a plan is saved, on a reload broadcast, on message 4 and when message 6
	 * archives a trip.
	 */
	private void InitMyTrip() {
		// Reload country List
		CountryAdapter CListAdapter = new CountryAdapter(MainDisplay.this, 0, app.getTravelPlannerList(), LocationList, LocationTimezone, LandmarkList, LandmarkTimezone);
		Country_ListView.setAdapter(CListAdapter);

		HistoryAdapter HListAdapter = new HistoryAdapter(MainDisplay.this, 0, app.getTravelHistoryList());
		History_ListView.setAdapter(HListAdapter);

	}

	/**
	 * Attaches the handlers that open the planner, go back one page and add a trip; it runs after
	 * InitComp because it dereferences view fields set there.
	 */
	private void InitPageAction() {
		but_mytrips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (FadeOutLayout != 0) {
					FadeOutLayout = 0;
					FadeInLayout = 1;
					ScreenDisplay = 1;
					Layout_Menu.startAnimation(animationFadeOut);
					Layout_Setting.startAnimation(animationFadeOut);
					Layout_planner.startAnimation(animationFadeIn);
					but_history.startAnimation(animationFadeIn);
					// The lists are rebuilt on each opening, so plans added while the page was
					// hidden appear.
					InitMyTrip();
				}
			}
		});

		// Same transitions as onBackPressed, except that on the menu page the button does nothing
		// rather than leaving the activity.
		but_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (ScreenDisplay == 1) {
					if (FadeOutLayout != 1) {
						FadeOutLayout = 1;
						FadeInLayout = 0;
						ScreenDisplay = 0;
						Layout_Menu.startAnimation(animationFadeIn);
						Layout_Setting.startAnimation(animationFadeIn);
						Layout_planner.startAnimation(animationFadeOut);
						but_history.startAnimation(animationFadeOut);
						but_back.setVisibility(View.GONE);
					}
				} else if (ScreenDisplay == 2) {
					if (FadeOutLayout != 2) {
						FadeOutLayout = 2;
						FadeInLayout = 0;
						ScreenDisplay = 0;
						Layout_Menu.startAnimation(animationFadeIn);
						Layout_Setting.startAnimation(animationFadeIn);
						Layout_Pairing.startAnimation(animationFadeOut);
						but_back.setVisibility(View.GONE);
					}
				} else if (ScreenDisplay == 3) {
					if (FadeOutLayout != 3) {
						FadeOutLayout = 6;
						FadeInLayout = 0;
						ScreenDisplay = 0;
						Layout_Pairing.startAnimation(animationFadeIn);
						Layout_Cali.startAnimation(animationFadeOut);
						but_back.setVisibility(View.GONE);
						app.Watch_setCaliMode(false);
					}
				} else if (ScreenDisplay == 4) {
					if (!isClockCon && !isDateCon) {
						if (FadeOutLayout != 4) {
							FadeOutLayout = 4;
							FadeInLayout = 3;
							ScreenDisplay = 3;
							Layout_Cali_Wait.startAnimation(animationFadeIn);
							Layout_Cali_Clock.startAnimation(animationFadeOut);
						}
					}
				} else if (ScreenDisplay == 5) {
					if (!isClockCon && !isDateCon) {
						if (FadeOutLayout != 5) {
							Log.d("DebugMessage", "Right Path? ");
							FadeOutLayout = 7;
							FadeInLayout = 4;
							ScreenDisplay = 4;
							Layout_Cali_Clock.startAnimation(animationFadeIn);
							Layout_Cali_Date.startAnimation(animationFadeOut);
						}
					}
				} else if (ScreenDisplay == 8) {
					if (FadeOutLayout != 2) {
						FadeOutLayout = 8;
						FadeInLayout = 1;
						ScreenDisplay = 1;
						Layout_planner.startAnimation(animationFadeIn);
						but_history.startAnimation(animationFadeIn);
						Layout_History.startAnimation(animationFadeOut);
					}
				} else if (ScreenDisplay == 9) {
					if (FadeOutLayout != 9) {
						FadeOutLayout = 9;
						FadeInLayout = 0;
						ScreenDisplay = 0;
						Layout_Menu.startAnimation(animationFadeIn);
						Layout_Setting.startAnimation(animationFadeIn);
						Layout_Product.startAnimation(animationFadeOut);
						((ImageView) findViewById(R.id.main_product_icon_1))
								.startAnimation(animationFadeOut);
						((ImageView) findViewById(R.id.main_product_icon_2))
								.startAnimation(animationFadeOut);
						((ImageView) findViewById(R.id.main_product_icon_3))
								.startAnimation(animationFadeOut);
						((ImageView) findViewById(R.id.main_product_icon_4))
								.startAnimation(animationFadeOut);
						((ImageView) findViewById(R.id.main_product_icon_5))
								.startAnimation(animationFadeOut);
						((ImageView) findViewById(R.id.main_product_icon_6))
								.startAnimation(animationFadeOut);
						((ImageView) findViewById(R.id.main_product_icon_7))
								.startAnimation(animationFadeOut);
						but_back.setVisibility(View.GONE);
					}
				}
			}
		});

		but_add_layer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the add-trip dialog. Its state lives in fields and captured finals:
				// haveReturn for the optional return leg, isAirport for which adapter filters, and
				// the two departure calendars, each reset as the dialog is built.
				haveReturn = false;
				plannerdialog = new Dialog(MainDisplay.this, R.style.Theme_D1NoTitleDim);
				plannerdialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				plannerdialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				plannerdialog.setContentView(R.layout.country_addedit_return);
				plannerdialog.setCancelable(false);
				plannerdialog.getWindow().setLayout(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				Typeface font = Typeface.createFromAsset(getAssets(), "fontawesome.otf");

				final ListView CityList = (ListView) plannerdialog.findViewById(R.id.edit_country_listview);

				ReturnLayout = (LinearLayout) plannerdialog.findViewById(R.id.country_form_layout_return);
				dialog_return = (TextView) plannerdialog.findViewById(R.id.country_form_return);

				TextView dialog_confirm = (TextView) plannerdialog.findViewById(R.id.country_form_confirm);
				TextView dialog_cancel = (TextView) plannerdialog.findViewById(R.id.country_form_cancel);

				dialog_return.setTypeface(font);
				dialog_confirm.setTypeface(font);
				dialog_cancel.setTypeface(font);

				dialog_return.setText("\uf096");
				dialog_confirm.setText("\uf00c");
				dialog_cancel.setText("\uf00d");

				// Each opening starts on the landmark list, with the left tab drawn filled.
				isAirport = true;
				final TextView dialog_airport = (TextView) plannerdialog.findViewById(R.id.country_title_airport);
				final TextView dialog_timezone = (TextView) plannerdialog.findViewById(R.id.country_title_timezone);
				if (isAirport) {
					dialog_airport.setBackgroundResource(R.drawable.left_fill);
					dialog_timezone.setBackgroundResource(R.drawable.right_not_fill);
					dialog_airport.setTextColor(Color.rgb(0, 0, 0));
					dialog_timezone.setTextColor(Color.rgb(255, 255, 255));
				} else {
					dialog_airport.setBackgroundResource(R.drawable.left_not_fill);
					dialog_timezone.setBackgroundResource(R.drawable.right_fill);
					dialog_airport.setTextColor(Color.rgb(255, 255, 255));
					dialog_timezone.setTextColor(Color.rgb(0, 0, 0));
				}

				final EditText dialog_destination = (EditText) plannerdialog.findViewById(R.id.addedit_planner_destination);
				final TextView dialog_departure = (TextView) plannerdialog.findViewById(R.id.addedit_planner_departure);

				final EditText dialog_destination_return = (EditText) plannerdialog.findViewById(R.id.addedit_planner_destination_return);
				final TextView dialog_departure_return = (TextView) plannerdialog.findViewById(R.id.addedit_planner_departure_return);

				// Switching tabs swaps the adapter CityList shows and the one later typing
				// filters; the text already typed is applied to the new adapter on the next edit.
				dialog_airport.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isAirport = true;
						if (isAirport) {
							dialog_airport.setBackgroundResource(R.drawable.left_fill);
							dialog_timezone.setBackgroundResource(R.drawable.right_not_fill);
							dialog_airport.setTextColor(Color.rgb(0, 0, 0));
							dialog_timezone.setTextColor(Color.rgb(255, 255, 255));
						}
						CityList.setAdapter(LandMarkList);
					}
				});

				dialog_timezone.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						isAirport = false;
						if (!isAirport) {
							dialog_airport.setBackgroundResource(R.drawable.left_not_fill);
							dialog_timezone.setBackgroundResource(R.drawable.right_fill);
							dialog_airport.setTextColor(Color.rgb(255, 255, 255));
							dialog_timezone.setTextColor(Color.rgb(0, 0, 0));
						}
						CityList.setAdapter(TimeZoneList);
					}
				});

				// New adapters are made each time the dialog opens, over the tables built by
				// InitLocationList.
				TimeZoneList = new TZAdapter(MainDisplay.this, 0, LocationTimezone);
				LandMarkList = new TZAdapter(MainDisplay.this, 0, LandmarkTimezone);
				if (isAirport) {
					CityList.setAdapter(LandMarkList);
				} else {
					CityList.setAdapter(TimeZoneList);
				}

				CityList.setOnTouchListener(new View.OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {
						int action = event.getAction();
						switch (action) {
							case MotionEvent.ACTION_DOWN:
								// Disallow the parent to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(true);
								break;

							case MotionEvent.ACTION_UP:
								// Allow the parent to intercept touch events.
								v.getParent().requestDisallowInterceptTouchEvent(false);
								break;
						}

						// Handle ListView touch events.
						v.onTouchEvent(event);
						// The event was already passed to the list by hand, so returning true
						// stops it being delivered a second time.
						return true;
					}
				});

				// Shows or hides the return-leg fields. Showing only starts the slide-in, and
				// haveReturn flips when that animation ends, so a second tap during the slide
				// takes the show branch again; hiding happens at once. Either way focus and the
				// filter move to the field that stays active.
				dialog_return.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!haveReturn) {
							ReturnLayout.startAnimation(animtionReturnLayout);
							ReturnLayout.setVisibility(View.VISIBLE);
							dialog_destination_return.requestFocus();
							if (isAirport) {
								LandMarkList.getFilter().filter(dialog_destination_return.getText().toString());
							} else {
								TimeZoneList.getFilter().filter(dialog_destination_return.getText().toString());
							}
						} else {
							ReturnLayout.setVisibility(View.GONE);
							dialog_return.setText("\uf096");
							dialog_destination.requestFocus();
							if (isAirport) {
								LandMarkList.getFilter().filter(dialog_destination.getText().toString());
							} else {
								TimeZoneList.getFilter().filter(dialog_destination.getText().toString());
							}
							haveReturn = !haveReturn;
						}
					}
				});

				// Picking a row fills whichever destination field has focus and opens that leg's
				// date picker by clicking its departure view; with neither field focused, the tap
				// does nothing.
				CityList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
											int position, long id) {

						if (dialog_destination.isFocused()) {
							dialog_destination.setText(((HashMap<String, String>) parent.getItemAtPosition(position)).get("Location"));
							dialog_departure.performClick();
						} else if (dialog_destination_return.isFocused()) {
							dialog_destination_return.setText(((HashMap<String, String>) parent.getItemAtPosition(position)).get("Location"));
							dialog_departure_return.performClick();
						}
					}
				});

				// Each edit shows the list and filters the adapter for the active tab with the
				// whole current text; the return field's watcher below does the same.
				dialog_destination.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						CityList.setVisibility(View.VISIBLE);
						if (isAirport) {
							LandMarkList.getFilter().filter(s.toString());
						} else {
							TimeZoneList.getFilter().filter(s.toString());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				dialog_destination_return.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
											  int before, int count) {
						CityList.setVisibility(View.VISIBLE);
						if (isAirport) {
							LandMarkList.getFilter().filter(s.toString());
						} else {
							TimeZoneList.getFilter().filter(s.toString());
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
												  int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});

				// The list reappears when the outbound field gains focus; the return field brings
				// it back only when edited.
				dialog_destination.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					@Override
					public void onFocusChange(View v, boolean hasFocus) {
						if (hasFocus) {
							CityList.setVisibility(View.VISIBLE);
						}
					}
				});

				// A destination is accepted only if it equals, character for character, a landmark
				// or time zone label, as produced when a row is picked. Empty text shows the
				// noLocation toast and unknown text the not_in_list toast; with the return leg
				// shown, both legs must pass before either plan is saved. Saving rebuilds the
				// lists and closes the dialog.
				dialog_confirm.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						if (!haveReturn) {
							if (dialog_destination.getText().toString().length() > 0) {
								boolean Checking = false;
								for (String Location : LandmarkList) {
									if (dialog_destination.getText().toString().equals(Location)) {
										Checking = true;
									}
								}
								for (String Location : LocationList) {
									if (dialog_destination.getText().toString().equals(Location)) {
										Checking = true;
									}
								}
								if (Checking) {
									// The departure is stored with the 24-hour sdf pattern,
									// whatever format the dialog displays.
									app.addTravelPlan(dialog_destination.getText().toString(), sdf.format(TravelTime_Calendar.getTime()));
									InitMyTrip();
									plannerdialog.cancel();
									plannerdialog.dismiss();
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.main_travel_planner_dialog_not_in_list), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.main_travel_planner_dialog_noLocation), Toast.LENGTH_SHORT).show();
							}
						} else {
							if (dialog_destination.getText().toString().length() > 0) {
								boolean Checking = false;
								for (String Location : LandmarkList) {
									if (dialog_destination.getText().toString().equals(Location)) {
										Checking = true;
									}
								}
								for (String Location : LocationList) {
									if (dialog_destination.getText().toString().equals(Location)) {
										Checking = true;
									}
								}
								if (Checking) {
									if (dialog_destination_return.getText().toString().length() > 0) {
										boolean Checking_return = false;
										for (String Location : LandmarkList) {
											if (dialog_destination_return.getText().toString().equals(Location)) {
												Checking_return = true;
											}
										}
										for (String Location : LocationList) {
											if (dialog_destination_return.getText().toString().equals(Location)) {
												Checking_return = true;
											}
										}
										if (Checking_return) {
											app.addTravelPlan(dialog_destination.getText().toString(), sdf.format(TravelTime_Calendar.getTime()));
											// Each leg is saved with its own departure time,
											// outbound first.
											app.addTravelPlan(dialog_destination_return.getText().toString(), sdf.format(TravelTime_Return_Calendar.getTime()));
											InitMyTrip();
											plannerdialog.cancel();
											plannerdialog.dismiss();
										} else {
											Toast.makeText(getApplicationContext(), getString(R.string.main_travel_planner_dialog_not_in_list), Toast.LENGTH_SHORT).show();
										}
									} else {
										Toast.makeText(getApplicationContext(), getString(R.string.main_travel_planner_dialog_noLocation), Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(getApplicationContext(), getString(R.string.main_travel_planner_dialog_not_in_list), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getApplicationContext(), getString(R.string.main_travel_planner_dialog_noLocation), Toast.LENGTH_SHORT).show();
							}
						}
					}
				});

				dialog_cancel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						plannerdialog.cancel();
						plannerdialog.dismiss();
					}
				});

				// The outbound departure starts at the current time and is shown in the device's
				// 12- or 24-hour style.
				TravelTime_Calendar = Calendar.getInstance();
				boolean is24HourFormat = DateFormat.is24HourFormat(MainDisplay.this);
				SimpleDateFormat sdf_D;
				if (is24HourFormat) {
					sdf_D = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
				} else {
					sdf_D = new SimpleDateFormat("dd.MM.yyyy  hh:mm aa");
				}
				dialog_departure.setText(sdf_D.format(TravelTime_Calendar.getTime()));
				dialog_departure.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_departure.requestFocus();
						final View dialogView = View.inflate(MainDisplay.this, R.layout.custom_date_time_picker, null);
						final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
						final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

						// The earliest selectable date is the one containing now minus 86400000
						// ms, which is the previous day.
						datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 86400000L);
						datePicker.updateDate(TravelTime_Calendar.get(Calendar.YEAR), TravelTime_Calendar.get(Calendar.MONTH), TravelTime_Calendar.get(Calendar.DATE));

						timePicker.setCurrentHour(TravelTime_Calendar.get(Calendar.HOUR_OF_DAY));
						timePicker.setCurrentMinute(TravelTime_Calendar.get(Calendar.MINUTE));

						boolean is24HourFormat = DateFormat.is24HourFormat(MainDisplay.this);
						timePicker.setIs24HourView(is24HourFormat);

						final AlertDialog alertDialog = new AlertDialog.Builder(MainDisplay.this).create();

						dialogView.findViewById(R.id.Date_Time_Picker_Select).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
								final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
								// Select builds the calendar from the picker fields in the default
								// time zone and reformats the shown text; Cancel leaves the
								// earlier value and text unchanged.
								TravelTime_Calendar = new GregorianCalendar(datePicker.getYear(),
										datePicker.getMonth(),
										datePicker.getDayOfMonth(),
										timePicker.getCurrentHour(),
										timePicker.getCurrentMinute());
								TravelTime_Calendar.set(Calendar.SECOND, 0);

								boolean is24HourFormat = DateFormat.is24HourFormat(MainDisplay.this);
								SimpleDateFormat sdf_D;
								if (is24HourFormat) {
									sdf_D = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
								} else {
									sdf_D = new SimpleDateFormat("dd.MM.yyyy  hh:mm aa");
								}
								dialog_departure.setText(sdf_D.format(TravelTime_Calendar.getTime()));
								alertDialog.dismiss();
							}
						});

						dialogView.findViewById(R.id.Date_Time_Picker_Cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});

						alertDialog.setView(dialogView);
						alertDialog.show();
					}
				});

				// The return departure starts one minute after now, so by default it lies after
				// the outbound one.
				TravelTime_Return_Calendar = Calendar.getInstance();
				TravelTime_Return_Calendar.add(Calendar.MINUTE, 1);
				SimpleDateFormat sdf_D1;
				if (DateFormat.is24HourFormat(MainDisplay.this)) {
					sdf_D1 = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
				} else {
					sdf_D1 = new SimpleDateFormat("dd.MM.yyyy  hh:mm aa");
				}
				dialog_departure_return.setText(sdf_D1.format(TravelTime_Return_Calendar.getTime()));
				dialog_departure_return.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog_departure_return.requestFocus();
						final View dialogView = View.inflate(MainDisplay.this, R.layout.custom_date_time_picker, null);
						final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
						final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);

						// Same picker rules as the outbound leg, applied to
						// TravelTime_Return_Calendar.
						datePicker.setMinDate(Calendar.getInstance().getTimeInMillis() - 86400000L);
						datePicker.updateDate(TravelTime_Return_Calendar.get(Calendar.YEAR), TravelTime_Return_Calendar.get(Calendar.MONTH), TravelTime_Return_Calendar.get(Calendar.DATE));

						timePicker.setCurrentHour(TravelTime_Return_Calendar.get(Calendar.HOUR_OF_DAY));
						timePicker.setCurrentMinute(TravelTime_Return_Calendar.get(Calendar.MINUTE));

						boolean is24HourFormat = DateFormat.is24HourFormat(MainDisplay.this);
						timePicker.setIs24HourView(is24HourFormat);

						final AlertDialog alertDialog = new AlertDialog.Builder(MainDisplay.this).create();

						dialogView.findViewById(R.id.Date_Time_Picker_Select).setOnClickListener(new View.OnClickListener() {
							@SuppressWarnings("deprecation")
							@Override
							public void onClick(View view) {
								final DatePicker datePicker = (DatePicker) dialogView.findViewById(R.id.date_picker);
								final TimePicker timePicker = (TimePicker) dialogView.findViewById(R.id.time_picker);
								TravelTime_Return_Calendar = new GregorianCalendar(datePicker.getYear(),
										datePicker.getMonth(),
										datePicker.getDayOfMonth(),
										timePicker.getCurrentHour(),
										timePicker.getCurrentMinute());
								TravelTime_Return_Calendar.set(Calendar.SECOND, 0);

								boolean is24HourFormat = DateFormat.is24HourFormat(MainDisplay.this);
								SimpleDateFormat sdf_D;
								if (is24HourFormat) {
									sdf_D = new SimpleDateFormat("dd.MM.yyyy  HH:mm");
								} else {
									sdf_D = new SimpleDateFormat("dd.MM.yyyy  hh:mm aa");
								}
								dialog_departure_return.setText(sdf_D.format(TravelTime_Return_Calendar.getTime()));
								alertDialog.dismiss();
							}
						});

						dialogView.findViewById(R.id.Date_Time_Picker_Cancel).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								alertDialog.dismiss();
							}
						});

						alertDialog.setView(dialogView);
						alertDialog.show();
					}
				});
				// The dialog is shown only after every handler above is attached.
				plannerdialog.show();
			}
		});
	}

	private void InitAnimation() {
		// Loads the animations and wires the listeners that do the page switching: views become
		// VISIBLE when a fade-in starts and GONE when a fade-out ends, chosen by the FadeInLayout
		// and FadeOutLayout codes. animationFadeIn and animationFadeOut are shared objects started
		// on several views per transition, so their listeners key on those codes rather than on
		// the view animated.
		animtionReturnLayout = AnimationUtils.loadAnimation(this, R.anim.anim_rightin);
		animtionReturnLayout
				.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
						ReturnLayout.setVisibility(View.VISIBLE);
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Only when the slide-in ends does the return leg count as shown, and
						// dialog_return switches to a different glyph.
						haveReturn = true;
						dialog_return.setText("\uf046");
					}
				});

		animationFadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_fadein);
		animationFadeOut = AnimationUtils
				.loadAnimation(this, R.anim.alpha_fadeout);

		// A separate fade-in for the back button keeps showing it from running the page-switching
		// listener on animationFadeIn.
		BackFadeIn = AnimationUtils.loadAnimation(this, R.anim.alpha_fadein);
		BackFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				but_back.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		animationFadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				if (FadeInLayout == 0) {
					Layout_Menu.setVisibility(View.VISIBLE);
					Layout_Setting.setVisibility(View.VISIBLE);
					Layout_History.setVisibility(View.GONE);
					// Layout_History is also set GONE here, and returning to the menu refreshes
					// the sync status and location line through message 5.
					Message message = new Message();
					message.what = 5;
					UIHandler.sendMessage(message);
				} else if (FadeInLayout == 1) {
					Layout_planner.setVisibility(View.VISIBLE);
					but_history.setVisibility(View.VISIBLE);
				} else if (FadeInLayout == 2) {
					Layout_Pairing.setVisibility(View.VISIBLE);
				} else if (FadeInLayout == 3) {
					Layout_Cali.setVisibility(View.VISIBLE);
					Layout_Cali_Wait.setVisibility(View.VISIBLE);
				} else if (FadeInLayout == 4) {
					Layout_Cali_Clock.setVisibility(View.VISIBLE);
				} else if (FadeInLayout == 5) {
					Layout_Cali_Date.setVisibility(View.VISIBLE);
				} else if (FadeInLayout == 8) {
					Layout_History.setVisibility(View.VISIBLE);
				} else if (FadeInLayout == 9) {
					Layout_Product.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		animationFadeOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// Layout Listener
				if (FadeOutLayout == 0) {
					Layout_Menu.setVisibility(View.GONE);
					Layout_Setting.setVisibility(View.GONE);
				} else if (FadeOutLayout == 1) {
					Layout_planner.setVisibility(View.GONE);
					but_history.setVisibility(View.GONE);
				} else if (FadeOutLayout == 2) {
					Layout_Pairing.setVisibility(View.GONE);
				} else if (FadeOutLayout == 3) {
					Layout_Cali_Wait.setVisibility(View.GONE);
				} else if (FadeOutLayout == 4) {
					Layout_Cali_Clock.setVisibility(View.GONE);
				} else if (FadeOutLayout == 5) {
					Layout_Cali.setVisibility(View.GONE);
					Layout_Cali_Date.setVisibility(View.GONE);
				}

				// Codes 6 and 7 each hide a single part of calibration, used when backing out of
				// the wait step or the date step.
				if (FadeOutLayout == 6) {
					Layout_Cali.setVisibility(View.GONE);
				}

				if (FadeOutLayout == 7) {
					Layout_Cali_Date.setVisibility(View.GONE);
				} else if (FadeOutLayout == 8) {
					Layout_History.setVisibility(View.GONE);
				} else if (FadeOutLayout == 9) {
					// The product icons are made VISIBLE again here, ready for the next visit.
					Layout_Product.setVisibility(View.GONE);
					((ImageView) findViewById(R.id.main_product_icon_1)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.main_product_icon_2)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.main_product_icon_3)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.main_product_icon_4)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.main_product_icon_5)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.main_product_icon_6)).setVisibility(View.VISIBLE);
					((ImageView) findViewById(R.id.main_product_icon_7)).setVisibility(View.VISIBLE);
				}
				// Button Listener
				if (FadeOutLayout == 0) {
					// Only leaving the menu (code 0) brings the back button in; the paths back to
					// the menu hide it again.
					but_back.startAnimation(BackFadeIn);
				}
			}
		});

		animationSearchingIn = AnimationUtils.loadAnimation(this, R.anim.alpha_fadein_slow);
		animationSearchingOut = AnimationUtils.loadAnimation(this, R.anim.alpha_fadeout_slow);

		animationSearchingIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				Watch_Status.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		animationSearchingOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// At ConnectTimer 0 the status is not set INVISIBLE after fading out.
				if (ConnectTimer != 0) {
					Watch_Status.setVisibility(View.INVISIBLE);
				}
			}
		});

		animationWordingIn = AnimationUtils.loadAnimation(this, R.anim.alpha_fadein);
		animationWordingOut = AnimationUtils.loadAnimation(this, R.anim.alpha_fadeout);

		animationWordingIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				tv_device_status.setVisibility(View.VISIBLE);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			}
		});

		animationWordingOut.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// The device status is not hidden at ConnectTimer 0, and a paired watch puts it
				// back to VISIBLE, so the blinking stops with the text shown.
				if (ConnectTimer != 0) {
					tv_device_status.setVisibility(View.INVISIBLE);
				}

				if (!Prefs.getString("Device_ID", "---").equals("---")) {
					tv_device_status.setVisibility(View.VISIBLE);
				}
			}
		});
	}

	/**
	 * Actions for the two internal broadcasts this screen listens to: a list reload and watch
	 * command results.
	 */
	private IntentFilter ComponentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.elvefen.Reload.list");
		intentFilter.addAction("com.elvefen.watch.commands");
		return intentFilter;
	}

	/**
	 * Turns broadcasts into UIHandler messages. For watch commands only the first extra that is
	 * true is handled, checked in the order Paired, Calibration, Watch_Status, Sync_Status,
	 * Start_Calibration, Refresh_List.
	 */
	private final BroadcastReceiver ComponentReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.elvefen.Reload.list")) {
				Log.d("DebugMessage", "Reload?");
				InitMyTrip();
			} else if (action.equals("com.elvefen.watch.commands")) {
				if (intent.getBooleanExtra("Paired", false)) {
					Message message = new Message();
					message.what = 1;
					UIHandler.sendMessage(message);
					// The pairing timer stops once paired; if no search ever started the field is
					// still null and the exception is ignored.
					try {
						ConTimer.cancel();
					} catch (Exception e) {
					}
				} else if (intent.getBooleanExtra("Calibration", false)) {
					// Calibration broadcasts set both move flags from the watch's report, and
					// message 2 redraws the buttons to match.
					if (intent.getBooleanExtra("Clock_move", false)) {
						isClockCon = true;
					} else {
						isClockCon = false;
					}

					if (intent.getBooleanExtra("Date_move", false)) {
						isDateCon = true;
					} else {
						isDateCon = false;
					}

					Message message = new Message();
					message.what = 2;
					UIHandler.sendMessage(message);
				} else if (intent.getBooleanExtra("Watch_Status", false)) {
					WatchConnected = intent
							.getBooleanExtra("Paired_Connect", false);
				} else if (intent.getBooleanExtra("Sync_Status", false)) {
					Message message = new Message();
					message.what = 5;
					UIHandler.sendMessage(message);
				} else if (intent.getBooleanExtra("Start_Calibration", false)) {
					Message message = new Message();
					message.what = 3;
					UIHandler.sendMessage(message);
				} else if (intent.getBooleanExtra("Refresh_List", false)) {
					Message message = new Message();
					message.what = 4;
					UIHandler.sendMessage(message);
				}
			}
		}
	};

	/**
	 * Created while the activity is constructed on the main thread, so messages from Timer threads
	 * and the receiver are handled there and may touch views. Codes: 0 pairing tick, 1 paired, 2
	 * calibration state, 3 dismiss the loading dialog, 4 reload lists, 5 refresh status text, 6
	 * periodic sync check, 7 status blink.
	 */
	Handler UIHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Finding Device
					if (Pairing) {
						Log.d("DebugMessage", "Check ConnectTimer : " + ConnectTimer);
						if (ConnectTimer > 0) {
							// Even counts fade the pairing text in and odd counts fade it out, so
							// it blinks once per second: 120 in, 119 out, 118 in, and so on.
							if (ConnectTimer % 2 == 0) {
								tv_device_status.startAnimation(animationWordingIn);
							} else {
								tv_device_status.startAnimation(animationWordingOut);
							}
						} else if (ConnectTimer <= 0) {
							// At zero or below the search has timed out. The timer is stopped and
							// the button re-enabled. Last_Sync_Time is zeroed so the next periodic
							// check treats the watch as not synced.
							try {
								ConTimer.cancel();
							} catch (Exception e) {
							}
							but_device_connect.setEnabled(true);
							but_device_connect.setBackgroundResource(R.drawable.cs_button_roundcorner);
							but_device_connect.setTextColor(Color.rgb(255, 255, 255));
							but_device_connect.setPadding(
									getResources().getDimensionPixelSize(R.dimen.Button_padding_20dp),
									getResources().getDimensionPixelSize(R.dimen.Button_padding_7dp),
									getResources().getDimensionPixelSize(R.dimen.Button_padding_20dp),
									getResources().getDimensionPixelSize(R.dimen.Button_padding_7dp)
							);
							tv_device_status.setVisibility(View.VISIBLE);
							tv_device_status.setText(getString(R.string.device_status_not_pair));

							Prefs.edit().putLong("Last_Sync_Time", 0).commit();
						}

						// If a Device_ID was stored during the search, the paired state is applied
						// here as well, even without a Paired broadcast.
						if (!Prefs.getString("Device_ID", "---").equals("---")) {
							Message message = new Message();
							message.what = 1;
							UIHandler.sendMessage(message);
						}
					}
					break;

				case 1:
					// Paired
					Log.d("DebugMessage", "Paired!!!");
					// Clearing Pairing makes later message 0 ticks inert, including any from a
					// timer that was not cancelled.
					Pairing = false;
					// Closes whatever plannerdialog refers to, the intro guide or an add-trip
					// dialog; a null field throws and is ignored.
					try {
						plannerdialog.cancel();
						plannerdialog.dismiss();
					} catch (Exception e) {
					}
					but_device_connect.setEnabled(true);
					but_device_connect.setBackgroundResource(R.drawable.cs_button_roundcorner);
					but_device_connect.setTextColor(Color.rgb(255, 255, 255));
					but_device_connect.setPadding(
							getResources().getDimensionPixelSize(R.dimen.Button_padding_20dp),
							getResources().getDimensionPixelSize(R.dimen.Button_padding_7dp),
							getResources().getDimensionPixelSize(R.dimen.Button_padding_20dp),
							getResources().getDimensionPixelSize(R.dimen.Button_padding_7dp)
					);
					tv_device_status.setVisibility(View.VISIBLE);
					tv_device_status.setTextColor(Color.rgb(250, 163, 57));
					tv_device_status.setText(getString(R.string.device_status_pair));
					but_device_connect.setText(getString(R.string.device_status_disconnect));
					break;

				case 2:
					// Calibration
					try {
						plannerdialog.cancel();
						plannerdialog.dismiss();
					} catch (Exception e) {
					}
					// Redraws the calibration buttons from isClockCon and isDateCon, using the
					// same enabled and styled states as the continuous-move taps.
					if (isClockCon) {
						but_clock_step.setEnabled(false);
						but_clock_continous
								.setText(getString(R.string.device_cali_hand_move_stop));
						tv_clock_next.setEnabled(false);
					} else {
						but_clock_step.setEnabled(true);
						but_clock_step.setBackgroundColor(Color.argb(0, 0, 0, 0));
						but_clock_step
								.setBackgroundResource(R.drawable.cs_button_roundcorner);
						but_clock_step.setTextColor(Color.rgb(255, 255, 255));
						but_clock_continous
								.setText(getString(R.string.device_cali_hand_move_con));
						tv_clock_next.setEnabled(true);
						tv_clock_next.setBackgroundColor(Color.argb(0, 0, 0, 0));
						tv_clock_next
								.setBackgroundResource(R.drawable.cs_button_roundcorner);
						tv_clock_next.setTextColor(Color.rgb(255, 255, 255));
					}

					if (isDateCon) {
						but_date_step.setEnabled(false);
						but_date_continous
								.setText(getString(R.string.device_cali_hand_move_stop));
						tv_date_next.setEnabled(false);
					} else {
						but_date_step.setEnabled(true);
						but_date_step.setBackgroundColor(Color.argb(0, 0, 0, 0));
						but_date_step
								.setBackgroundResource(R.drawable.cs_button_roundcorner);
						but_date_step.setTextColor(Color.rgb(255, 255, 255));
						but_date_continous
								.setText(getString(R.string.device_cali_hand_move_con));
						tv_date_next.setEnabled(true);
						tv_date_next.setBackgroundColor(Color.argb(0, 0, 0, 0));
						tv_date_next
								.setBackgroundResource(R.drawable.cs_button_roundcorner);
						tv_date_next.setTextColor(Color.rgb(255, 255, 255));
					}
					break;

				case 3:
					Log.d("DebugMessage", "Dismiss black screen");
					// runOnUiThread runs its action at once when called on the main thread, as
					// here; each call is wrapped so a null Calidialog is ignored.
					MainDisplay.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Calidialog.dismiss();
							} catch (Exception e) {
							}
						}
					});
					MainDisplay.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							try {
								Calidialog.cancel();
							} catch (Exception e) {
							}
						}
					});
					break;

				case 4:
					InitMyTrip();
					break;

				case 5:
					// More than 900000 ms (15 minutes) since Last_Sync_Time counts as not synced,
					// so a stored 0 is stale.
					if (Calendar.getInstance().getTimeInMillis()
							- Prefs.getLong("Last_Sync_Time", 0) > 900000L) {
						// The text and its fade-in change only when the state changes, so repeated
						// messages do not restart the animation.
						if (!Watch_Status
								.getText()
								.toString()
								.equals(getString(R.string.main_status_not_synched))) {
							Watch_Status
									.setText(getString(R.string.main_status_not_synched));
							Watch_Status.startAnimation(animationWordingIn);
						}
					} else {
						if (!Watch_Status.getText().toString()
								.equals(getString(R.string.main_status_synced))) {
							Watch_Status.setText(getString(R.string.main_status_synced));
							Watch_Status.startAnimation(animationWordingIn);
						}
					}

					// Unpaired overrides the sync wording, without an animation.
					if (Prefs.getString("Device_ID", "---").equals("---")) {
						Watch_Status
								.setText(getString(R.string.device_status_not_pair));
					}

					// The offset shown is the zone's offset at the current time, converted to
					// seconds. For example, 7200000 ms gives 7200 s and "GMT + 2:00". Without a
					// stored sync location, the phone's own zone is used.
					String GMT_Display = "GMT ";
					if (Prefs.getString("Last_Sync_Location", "---").equals("---")) {
						Calendar currentTime = Calendar.getInstance();
						GMT_Display += SecondtoString(currentTime.getTimeZone()
								.getOffset(currentTime.getTimeInMillis()) / 1000);
						Watch_Last_Location.setText(getString(R.string.device_status_phone_time)
										+ " , " + GMT_Display
						);
					} else {
						TimeZone TZ = app.LocationToTimeZone(Prefs.getString("Last_Sync_Location", "---"));
						GMT_Display += SecondtoString(TZ.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000);
						Watch_Last_Location.setText(
								Prefs.getString("Last_Sync_Location", "---") + " , " + GMT_Display
						);
					}

					break;

				case 6:
					// Runs every 5 s from UpdateTimer and on demand from the home-time button. A
					// reached arrival moves the trip to history and zeroes Last_Sync_Time, so the
					// same pass counts as stale and resyncs the watch.
					if (app.Check_TimeArrival()) {
						app.StoreToHistoryList();
						Prefs.edit().putLong("Last_Sync_Time", 0).commit();
						InitMyTrip();
					}

					// When stale, a disconnected watch is connected and a connected one gets
					// Watch_setCustomTime; a fresh sync makes no watch call.
					if (Calendar.getInstance().getTimeInMillis() - Prefs.getLong("Last_Sync_Time", 0) > 900000L) {
						if (!app.Direct_getWatchStatus()) {
							app.ConnectWatch();
						} else {
							app.Watch_setCustomTime();
						}
					}

					// Same status logic as message 5, after the sync attempt above.
					if (Prefs.getString("Device_ID", "---").equals("---")) {
						Watch_Status.setText(getString(R.string.device_status_not_pair));
					} else {
						if (Calendar.getInstance().getTimeInMillis() - Prefs.getLong("Last_Sync_Time", 0) > 900000L) {
							if (!Watch_Status.getText().toString().equals(getString(R.string.main_status_not_synched))) {
								Watch_Status.setText(getString(R.string.main_status_not_synched));
								Watch_Status.startAnimation(animationWordingIn);
							}
						} else {
							if (!Watch_Status.getText().toString().equals(getString(R.string.main_status_synced))) {
								Watch_Status.setText(getString(R.string.main_status_synced));
								Watch_Status.startAnimation(animationWordingIn);
							}
						}
					}

					String GMT_Display_ = "GMT ";
					if (Prefs.getString("Last_Sync_Location", "---").equals("---")) {
						Calendar currentTime = Calendar.getInstance();
						GMT_Display_ += SecondtoString(currentTime.getTimeZone().getOffset(currentTime.getTimeInMillis()) / 1000);
						Watch_Last_Location.setText(getString(R.string.device_status_phone_time) + " , " + GMT_Display_);
					} else {
						TimeZone TZ = app.LocationToTimeZone(Prefs.getString("Last_Sync_Location", "---"));
						GMT_Display_ += SecondtoString(TZ.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000);
						Watch_Last_Location.setText(Prefs.getString("Last_Sync_Location", "---") + " , " + GMT_Display_);
					}
					break;

				case 7:
					// Runs every second from UIupdate. While the not-synced text is shown it fades
					// in on even and out on odd seconds of the clock; any other text is just kept
					// VISIBLE.
					Calendar CTime = Calendar.getInstance();
					if (Watch_Status.getText().equals(
							getString(R.string.main_status_not_synched))) {
						if (CTime.get(Calendar.SECOND) % 2 == 0) {
							Watch_Status.startAnimation(animationSearchingIn);
						} else {
							Watch_Status.startAnimation(animationSearchingOut);
						}
					} else {
						Watch_Status.setVisibility(View.VISIBLE);
					}
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	protected void onResume() {
		// Archives a reached trip, sets the status text, starts both repeating timers and fills in
		// the location line. The timers are new objects on each resume, matching the cancels in
		// onPause.
		if (app.Check_TimeArrival()) {
			app.StoreToHistoryList();
			Prefs.edit().putLong("Last_Sync_Time", 0).commit();
		}

		// Unlike message 5, the fade-in here runs on each resume even if the text is unchanged.
		if (Calendar.getInstance().getTimeInMillis()
				- Prefs.getLong("Last_Sync_Time", 0) > 900000L) {
			Watch_Status.setText(getString(R.string.main_status_not_synched));
			Watch_Status.startAnimation(animationWordingIn);
		} else {
			Watch_Status.setText(getString(R.string.main_status_synced));
			Watch_Status.startAnimation(animationWordingIn);
		}

		if (Prefs.getString("Device_ID", "---").equals("---")) {
			Watch_Status.setText(getString(R.string.device_status_not_pair));
		}

		// UpdateTimer posts message 6 every 5 s and UIupdate posts message 7 every second, both
		// first firing at once.
		UpdateTimer = new Timer();
		UpdateTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 6;
				UIHandler.sendMessage(message);
			}
		}, 0, 5000);

		UIupdate = new Timer();
		UIupdate.schedule(new TimerTask() {
			@Override
			public void run() {
				Message message = new Message();
				message.what = 7;
				UIHandler.sendMessage(message);
			}
		}, 0, 1000);

		// Same location line as message 5, filled in right away so it is not blank before the
		// first timer message.
		String GMT_Display = "GMT ";
		if (Prefs.getString("Last_Sync_Location", "---").equals("---")) {
			Calendar currentTime = Calendar.getInstance();
			GMT_Display += SecondtoString(currentTime.getTimeZone().getOffset(currentTime
					.getTimeInMillis()) / 1000);
			Watch_Last_Location.setText(getString(R.string.device_status_phone_time)
					+ " , " + GMT_Display);
		} else {
			TimeZone TZ = app.LocationToTimeZone(Prefs.getString("Last_Sync_Location", "---"));
			GMT_Display += SecondtoString(TZ.getOffset(Calendar.getInstance().getTimeInMillis()) / 1000);
			Watch_Last_Location.setText(Prefs.getString("Last_Sync_Location", "---") + " , " + GMT_Display);
		}
		super.onResume();
	}

	/**
	 * Formats a signed offset in seconds as "+ h:mm" or "- h:mm". For 19800 s, h = 19800 / 3600 =
	 * 5 and m = (19800 % 3600) / 60 = 30, giving "+ 5:30"; for -18000 s the sign is taken first,
	 * then abs gives h = 5 and m = 0.
	 */
	private String SecondtoString(int sec) {
		String Result = "";
		if (sec >= 0) {
			Result += "+ ";
		} else {
			Result += "- ";
		}
		sec = Math.abs(sec);

		int h = sec / 3600;
		int m = (sec % 3600) / 60;

		String hh = String.valueOf(h);
		String mm = String.valueOf(m);

		// A one-character minute string gets a 0 appended, which turns 0 into "00", so -18000 s
		// ends as "- 5:00".
		if (mm.length() == 1) {
			mm += "0";
		}

		Result += hh + ":" + mm;
		return Result;
	}

	/**
	 * Disconnects and cancels UpdateTimer again after onPause; each step is wrapped so a null
	 * timer or a failing disconnect is ignored.
	 */
	@Override
	protected void onStop() {
		Log.d("DebugMessage", "ON stop");
		try {
			app.DisconnectWatch();
		} catch (Exception e) {
		}
		try {
			UpdateTimer.cancel();
			UpdateTimer.purge();
		} catch (Exception e) {
		}
		super.onStop();
	}

	/**
	 * Stops scanning, disconnects and cancels both repeating timers so neither posts messages
	 * while paused; onResume creates new ones. Each step is wrapped so failures are ignored.
	 */
	@Override
	protected void onPause() {
		try {
			app.Watch_StopScanning();
		} catch (Exception e) {
		}
		try {
			app.DisconnectWatch();
		} catch (Exception e) {
		}
		try {
			UpdateTimer.cancel();
			UpdateTimer.purge();
		} catch (Exception e) {
		}
		try {
			UIupdate.cancel();
			UIupdate.purge();
		} catch (Exception e) {
		}
		super.onPause();
	}

	/**
	 * Repeats the pause cleanup and unregisters the receiver registered in onCreate.
	 */
	@Override
	protected void onDestroy() {
		try {
			app.Watch_StopScanning();
		} catch (Exception e) {
		}
		try {
			app.DisconnectWatch();
			unregisterReceiver(ComponentReceiver);
		} catch (Exception e) {
		}
		try {
			UpdateTimer.cancel();
			UpdateTimer.purge();
		} catch (Exception e) {
		}
		try {
			UIupdate.cancel();
			UIupdate.purge();
		} catch (Exception e) {
		}
		super.onDestroy();
	}
}
