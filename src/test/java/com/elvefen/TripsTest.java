/*
 * Drives the travel planner through the main activity: adding trips from the landmark list or the
 * time-zone list with an optional return leg, refusing empty or unknown destinations, editing,
 * deleting with confirmation, and the history list. Trips are compared twice. stored() gives them
 * as saved in the database in 24-hour form, and rows() gives them as listed on screen, where the
 * system 12/24-hour setting decides the form. Further tests apply a trip whose departure has
 * passed to the paired StandInWatch and cover the FAQ and guide pages, info dialogs, the products
 * page and back navigation.
 */
package com.elvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.provider.Settings;
import android.view.View;
import android.webkit.WebView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.elvefen.application.DatabaseHandler;
import com.gardenia.bering.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class TripsTest extends AppTest {
	/**
	 * Turning the guide off lets the first tap land on the menu rather than on the guide dialog.
	 */
	private void openPlanner() {
		skipGuide();
		start();
		tap(R.id.main_menu_planner);
	}

	private Dialog addDialog() {
		tap(R.id.main_planner_list_add_layer);
		// After the tap has idled, the add dialog is the latest dialog.
		return ShadowDialog.getLatestDialog();
	}

	/** Types into a destination field and picks the only entry the active list still shows. */
	private void choose(Dialog dialog, int field, String typed, String expected) {
		// The field is focused before typing; the same listview serves both destination fields.
		EditText destination = dialog.findViewById(field);
		destination.requestFocus();
		destination.setText(typed);
		ListView list = dialog.findViewById(R.id.edit_country_listview);
		// The list filters asynchronously, so it is polled until the typed text leaves one entry,
		// which is then clicked.
		assertTrue(await(() -> list.getAdapter().getCount() == 1, 5000));
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		idle(300);
		assertEquals(expected, destination.getText().toString());
	}

	/** Sets the date/time picker that the departure field opened and taps Select. */
	private void pickTime(int year, int month, int day, int hour, int minute) {
		AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(picker.isShowing());
		((DatePicker) picker.findViewById(R.id.date_picker)).updateDate(year, month - 1, day);
		TimePicker time = picker.findViewById(R.id.time_picker);
		time.setHour(hour);
		time.setMinute(minute);
		tap(picker.findViewById(R.id.Date_Time_Picker_Select));
		assertFalse(picker.isShowing());
	}

	private List<String> rows(int listId) {
		// Rows are built through the adapter's getView as "destination | departure", in the form
		// shown on screen.
		ListView list = activity.findViewById(listId);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			rows.add(((TextView) row.findViewById(R.id.list_destination)).getText() + " | "
					+ ((TextView) row.findViewById(R.id.list_departure)).getText());
		}
		return rows;
	}

	private List<String> stored() {
		List<String> trips = new ArrayList<>();
		// Read straight from the database, in stored order and 24-hour form.
		for (HashMap<String, Object> trip : new DatabaseHandler(app).CountryList_ReadData()) {
			trips.add(trip.get("COUNTRY") + " | " + trip.get("TIME"));
		}
		return trips;
	}

	private Dialog editRow(int position) {
		ListView list = activity.findViewById(R.id.main_planner_list_adapter);
		// Taps the edit button inside the row view built for that position.
		tap(list.getAdapter().getView(position, null, list).findViewById(R.id.list_edit));
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void plansTripsFromBothListsWithAReturnLeg() {
		openPlanner();
		Dialog dialog = addDialog();
		choose(dialog, R.id.addedit_planner_destination, "heathrow", "Heathrow (LHR),London");
		pickTime(2027, 1, 10, 8, 15);
		assertEquals("10.01.2027  08:15 AM", ((TextView) dialog.findViewById(R.id.addedit_planner_departure)).getText().toString());
		tap(dialog.findViewById(R.id.country_form_confirm));
		assertFalse(dialog.isShowing());

		dialog = addDialog();
		// Switches the destination list to system time zones, whose entries read "City, Region".
		tap(dialog.findViewById(R.id.country_title_timezone));
		choose(dialog, R.id.addedit_planner_destination, "tokyo", "Tokyo, Asia");
		pickTime(2027, 1, 5, 22, 0);
		// The return leg opens a second destination field and a second departure time, and it is
		// saved as a trip of its own.
		tap(dialog.findViewById(R.id.country_form_return));
		assertTrue(dialog.findViewById(R.id.country_form_layout_return).isShown());
		choose(dialog, R.id.addedit_planner_destination_return, "london", "London, Europe");
		pickTime(2027, 1, 20, 9, 0);
		tap(dialog.findViewById(R.id.country_form_confirm));
		assertFalse(dialog.isShowing());

		// Stored trips come back ordered by departure, not by the order they were entered.
		assertEquals(List.of("Tokyo, Asia | 05.01.2027  22:00", "Heathrow (LHR),London | 10.01.2027  08:15",
				"London, Europe | 20.01.2027  09:00"), stored());
		// The same trips on screen, with 12-hour AM/PM times; 22:00 shows as 10:00 PM.
		assertEquals(List.of("Tokyo, Asia | 05.01.2027  10:00 PM", "Heathrow (LHR),London | 10.01.2027  08:15 AM",
				"London, Europe | 20.01.2027  09:00 AM"), rows(R.id.main_planner_list_adapter));
	}

	@Test
	public void refusesAnEmptyOrUnknownDestination() {
		openPlanner();
		Dialog dialog = addDialog();
		tap(dialog.findViewById(R.id.country_form_confirm));
		// Nothing typed gives the no-location toast.
		assertEquals(string(R.string.main_travel_planner_dialog_noLocation), ShadowToast.getTextOfLatestToast());
		((EditText) dialog.findViewById(R.id.addedit_planner_destination)).setText("Atlantis");
		tap(dialog.findViewById(R.id.country_form_confirm));
		// Text that matches no list entry gives a different toast, the dialog stays open and
		// nothing is stored.
		assertEquals(string(R.string.main_travel_planner_dialog_not_in_list), ShadowToast.getTextOfLatestToast());
		assertTrue(dialog.isShowing());
		assertTrue(stored().isEmpty());
	}

	@Test
	public void editsATripsDestinationAndTime() {
		app.addTravelPlan("Haneda (HND),Tokyo", "10.01.2027  15:30");
		app.addTravelPlan("Dubai (DXB),Dubai", "12.01.2027  09:00");
		openPlanner();
		// Row 1 is the later trip.
		Dialog edit = editRow(1);
		assertEquals("Dubai (DXB),Dubai", ((TextView) edit.findViewById(R.id.addedit_planner_destination)).getText().toString());
		assertEquals("12.01.2027  09:00 AM", ((TextView) edit.findViewById(R.id.addedit_planner_departure)).getText().toString());
		choose(edit, R.id.addedit_planner_destination, "pearson", "Pearson (YYZ),Toronto");
		pickTime(2027, 1, 3, 16, 45);
		tap(edit.findViewById(R.id.country_form_confirm));
		assertFalse(edit.isShowing());
		// The new, earlier departure moves the edited trip to the top.
		assertEquals(List.of("Pearson (YYZ),Toronto | 03.01.2027  16:45", "Haneda (HND),Tokyo | 10.01.2027  15:30"), stored());
		assertEquals(List.of("Pearson (YYZ),Toronto | 03.01.2027  04:45 PM", "Haneda (HND),Tokyo | 10.01.2027  03:30 PM"),
				rows(R.id.main_planner_list_adapter));
	}

	@Test
	public void editingKeepsTheTripsOwnTimeInTwelveAndTwentyFourHourForm() {
		app.addTravelPlan("Santiago, America", "10.01.2027  15:30");
		skipGuide();
		start();
		for (String form : new String[] { "12", "24" }) {
			// The system 12/24 setting changes before each pass, and the dialog is opened fresh
			// under it.
			Settings.System.putString(app.getContentResolver(), Settings.System.TIME_12_24, form);
			tap(R.id.main_menu_planner);
			Dialog edit = editRow(0);
			assertEquals(form.equals("12") ? "10.01.2027  03:30 PM" : "10.01.2027  15:30",
					((TextView) edit.findViewById(R.id.addedit_planner_departure)).getText().toString());
			// Confirming without changes leaves the stored 24-hour time as it was, in either form.
			tap(edit.findViewById(R.id.country_form_confirm));
			assertFalse(edit.isShowing());
			assertEquals(List.of("Santiago, America | 10.01.2027  15:30"), stored());
			// Back returns to the menu, so the next pass can open the planner again.
			back();
		}
	}

	@Test
	public void deletesATripOnlyWhenConfirmed() {
		app.addTravelPlan("Haneda (HND),Tokyo", "10.01.2027  15:30");
		app.addTravelPlan("Dubai (DXB),Dubai", "12.01.2027  09:00");
		openPlanner();
		Dialog edit = editRow(0);
		tap(edit.findViewById(R.id.country_form_delete));
		assertEquals(string(R.string.Delete_Trip_Confirmation), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		// No leaves both trips in place.
		answer(false);
		assertEquals(2, stored().size());
		tap(edit.findViewById(R.id.country_form_delete));
		answer(true);
		// Yes removes the trip and also closes the edit dialog.
		assertFalse(edit.isShowing());
		assertEquals(List.of("Dubai (DXB),Dubai | 12.01.2027  09:00"), stored());
		assertEquals(List.of("Dubai (DXB),Dubai | 12.01.2027  09:00 AM"), rows(R.id.main_planner_list_adapter));
	}

	@Test
	public void passedTripBecomesTheWatchsZoneAndMovesToHistory() {
		Calendar passed = Calendar.getInstance();
		// Two minutes in the past, so this trip has passed when the app starts, while the second
		// trip lies far ahead.
		passed.add(Calendar.MINUTE, -2);
		app.addTravelPlan("Haneda (HND),Tokyo", STORED.format(passed.getTime()));
		app.addTravelPlan("Dubai (DXB),Dubai", "12.01.2099  09:00");
		skipGuide();
		// Seeds a pairing with the StandInWatch address and a last sync of now.
		paired(System.currentTimeMillis());
		start();
		// By the time start() returns, the passed trip's name is stored as the last location.
		assertEquals("Haneda (HND),Tokyo", prefs.getString("Last_Location", "---"));
		// The status line changes only after the sync, which runs on real timers, hence up to 15 s
		// of real time.
		assertTrue(await(() -> "Haneda (HND),Tokyo , GMT + 9:00".equals(text(R.id.main_menu_status_last)), 15000));
		// The watch now keeps Tokyo time, within a minute.
		assertTrue(watchShows(ZoneId.of("Asia/Tokyo")));
		// Only the future trip stays in the trip list, and the passed one is in history.
		assertEquals(List.of("Dubai (DXB),Dubai | 12.01.2099  09:00"), stored());
		assertEquals("Haneda (HND),Tokyo", new DatabaseHandler(app).HistoryList_ReadData().get(0).get("COUNTRY"));
	}

	@Test
	public void historyListsNewestFirstAndClearsOnlyWhenConfirmed() {
		DatabaseHandler db = new DatabaseHandler(app);
		db.HistoryList_CreateData("Haneda (HND),Tokyo", "10.01.2026  15:30");
		db.HistoryList_CreateData("Dubai (DXB),Dubai", "12.01.2026  09:00");
		openPlanner();
		tap(R.id.main_history);
		assertTrue(shown(R.id.main_history_layout));
		// History lists the later departure first.
		assertEquals(List.of("Dubai (DXB),Dubai | 12.01.2026  09:00 AM", "Haneda (HND),Tokyo | 10.01.2026  03:30 PM"),
				rows(R.id.main_history_list_adapter));
		tap(R.id.main_history_list_clear);
		// No keeps both entries, and Yes then empties the list.
		answer(false);
		assertEquals(2, rows(R.id.main_history_list_adapter).size());
		tap(R.id.main_history_list_clear);
		answer(true);
		assertTrue(rows(R.id.main_history_list_adapter).isEmpty());
	}

	private void webPage(int button, String url) {
		tap(button);
		Dialog page = ShadowDialog.getLatestDialog();
		// Pages come from the app's assets, checked by the URL the WebView last loaded.
		assertEquals(url, shadowOf((WebView) page.findViewById(R.id.custome_webview_page)).getLastLoadedUrl());
		tap(page.findViewById(R.id.custome_webview_page_close));
		assertFalse(page.isShowing());
	}

	@Test
	public void opensTheFaqAndJetLagGuidePages() {
		skipGuide();
		start();
		webPage(R.id.main_faq, "file:///android_asset/FAQ.html");
		tap(R.id.main_menu_planner);
		webPage(R.id.main_planner_guide, "file:///android_asset/Jet_Lag_Help.html");
	}

	private void info(int button, int text) {
		tap(button);
		Dialog info = ShadowDialog.getLatestDialog();
		assertEquals(string(text), ((TextView) info.findViewById(R.id.info_content)).getText().toString());
		// The dialog closes on a tap on its outer layout.
		tap(info.findViewById(R.id.info_layout));
		assertFalse(info.isShowing());
	}

	@Test
	public void infoDialogsShowTheirTextsAndCloseOnATap() {
		skipGuide();
		start();
		info(R.id.main_menu_planner_info, R.string.info_touch_display_main);
		tap(R.id.main_menu_planner);
		info(R.id.main_planner_planner_info, R.string.info_touch_display_inside);
	}

	@Test
	public void productsPageShowsItsIconsAndGoesBack() {
		skipGuide();
		start();
		tap(R.id.main_product);
		assertTrue(shown(R.id.main_product_layout));
		// All seven product icons must be visible.
		for (int icon : new int[] { R.id.main_product_icon_1, R.id.main_product_icon_2, R.id.main_product_icon_3,
				R.id.main_product_icon_4, R.id.main_product_icon_5, R.id.main_product_icon_6, R.id.main_product_icon_7 }) {
			assertTrue(shown(icon));
		}
		tap(R.id.main_back);
		assertTrue(shown(R.id.main_menu_layout));
		assertFalse(shown(R.id.main_product_layout));
	}

	private void back() {
		// Goes through the activity's own back handling, then idles like a tap.
		activity.onBackPressed();
		idle(600);
	}

	@Test
	public void backWalksTheScreensBack() {
		skipGuide();
		start();
		tap(R.id.main_menu_planner);
		tap(R.id.main_history);
		// Each back steps up one screen: history to planner, planner to menu, and pairing and
		// products to menu.
		back();
		assertTrue(shown(R.id.main_planner_layout));
		assertFalse(shown(R.id.main_history_layout));
		back();
		assertTrue(shown(R.id.main_menu_layout));
		assertFalse(shown(R.id.main_planner_layout));
		tap(R.id.main_device);
		back();
		assertTrue(shown(R.id.main_menu_layout));
		assertFalse(shown(R.id.main_pairing_layout));
		tap(R.id.main_product);
		back();
		assertTrue(shown(R.id.main_menu_layout));
		assertFalse(shown(R.id.main_product_layout));
		tap(R.id.main_menu_planner);
		// main_back also returns to the menu.
		tap(R.id.main_back);
		assertTrue(shown(R.id.main_menu_layout));
		// Back on the menu itself finishes the activity.
		back();
		assertTrue(activity.isFinishing());
	}
}
