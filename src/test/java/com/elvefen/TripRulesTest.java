/*
 * Checks the rules beneath trips. Landmark airports carry a raw offset and a daylight-saving
 * amount in milliseconds as "raw|dst". Location names resolve to a TimeZone, with the phone's zone
 * as the fallback. The database hands back passed trips one per call and then moves them to
 * history. The zone list adapter shows GMT offsets and filters by name.
 */
package com.elvefen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.elvefen.application.DatabaseHandler;
import com.elvefen.ulity.TZAdapter;
import com.gardenia.bering.R;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.TimeZone;

public class TripRulesTest extends AppTest {
	@Test
	public void landmarksReadOffsetsAndTheirAreasDaylightSaving() {
		// With these five flags, the expected strings below give a 3600000 ms daylight-saving part
		// to London, Sao Paulo and Auckland and none to the others.
		app.DST_AreaChecking(new boolean[] { true, false, true, false, true });
		HashMap<String, String> zones = new HashMap<>();
		for (HashMap<String, String> landmark : app.InitLandMark()) {
			zones.put(landmark.get("Location"), landmark.get("TimeZone"));
		}
		// Counted by Location, so this also proves that the 48 names differ.
		assertEquals(48, zones.size());
		assertEquals("0|3600000", zones.get("Heathrow (LHR),London"));
		assertEquals("-18000000|0", zones.get("Pearson (YYZ),Toronto"));
		assertEquals("-10800000|3600000", zones.get("Guarulhos (GRU),Sao Paulo"));
		assertEquals("34200000|0", zones.get("Adelaide (ADL),Adelaide"));
		assertEquals("43200000|3600000", zones.get("Auckland (AKL),Auckland"));
		// 20700000 ms is 5 h 45 min, an offset that is neither a whole nor a half hour.
		assertEquals("20700000|0", zones.get("Tribhuvan (KTM),Kathmandu"));
		assertEquals("-36000000|0", zones.get("Daniel K. Inouye (HNL),Honolulu"));
	}

	@Test
	public void locationsResolveToSystemZonesLandmarksOrThePhonesZone() {
		assertEquals("Asia/Tokyo", app.LocationToTimeZone("Tokyo, Asia").getID());
		assertEquals("America/Argentina/Buenos_Aires", app.LocationToTimeZone("Buenos Aires, America").getID());
		// A landmark name yields a zone carrying the landmark's raw offset.
		TimeZone kathmandu = app.LocationToTimeZone("Tribhuvan (KTM),Kathmandu");
		assertEquals(20700000, kathmandu.getRawOffset());
		// An unknown name falls back to the phone's default zone, for both ID and offset.
		assertEquals(TimeZone.getDefault().getID(), app.LocationToTimeZone("Atlantis").getID());
		assertEquals(TimeZone.getDefault().getRawOffset(), app.LocationToTimeZone("Atlantis").getRawOffset());
	}

	@Test
	public void passedTripsAreMarkedOneAtATimeThenMovedToHistory() {
		DatabaseHandler db = new DatabaseHandler(app);
		Calendar now = Calendar.getInstance();
		// An empty table has nothing passed, and a lone future trip still leaves this false.
		assertFalse(db.CheckDeparturePass(now));
		assertEquals(0, db.CheckMaximunHolding());
		db.CountryList_CreateData("Dubai (DXB),Dubai", "01.01.2099  10:00");
		assertFalse(db.CheckDeparturePass(now));
		db.CountryList_CreateData("Haneda (HND),Tokyo", "02.01.2020  10:00");
		db.CountryList_CreateData("Changi (SIN),Singapore", "01.01.2020  10:00");
		// Two trips behind now make it true.
		assertTrue(db.CheckDeparturePass(now));
		assertEquals(1, db.CheckMaximunHolding());

		// Each call returns one passed trip, earliest departure first, and an empty string once
		// none is left; the future trip is never returned.
		assertEquals("Changi (SIN),Singapore", db.SendToHistory(now));
		assertEquals(2, db.CheckMaximunHolding());
		assertEquals("Haneda (HND),Tokyo", db.SendToHistory(now));
		assertEquals("", db.SendToHistory(now));

		// Only now do the returned trips leave the trip list, and history reads the later
		// departure first.
		db.DeleteToHistory();
		assertEquals(1, db.CountryList_ReadData().size());
		assertEquals("Dubai (DXB),Dubai", db.CountryList_ReadData().get(0).get("COUNTRY"));
		assertEquals("Haneda (HND),Tokyo", db.HistoryList_ReadData().get(0).get("COUNTRY"));
		assertEquals("Changi (SIN),Singapore", db.HistoryList_ReadData().get(1).get("COUNTRY"));
		assertEquals("02.01.2020  10:00", db.HistoryList_ReadData().get(0).get("TIME"));
	}

	private static HashMap<String, String> zone(String location, String timeZone) {
		// Same keys as the maps InitLandMark returns.
		HashMap<String, String> zone = new HashMap<>();
		zone.put("Location", location);
		zone.put("TimeZone", timeZone);
		return zone;
	}

	@Test
	public void zoneListFiltersByNameAndShowsGmtOffsets() {
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		ArrayList<HashMap<String, String>> zones = new ArrayList<>();
		zones.add(zone("St Johns, America", "-12600000|0"));
		zones.add(zone("Tokyo, Asia", "32400000|0"));
		zones.add(zone("Indira Gandhi (DEL),New Delhi", "19800000|3600000"));
		TZAdapter adapter = new TZAdapter(screen, 0, zones);
		View row = adapter.getView(0, null, null);
		// -12600000 ms is -3 h 30 min.
		assertEquals("GMT - 3:30", ((TextView) row.findViewById(R.id.list_timezone)).getText().toString());
		row = adapter.getView(2, null, null);
		// A raw 19800000 ms (5 h 30 min) plus 3600000 ms of daylight saving gives 6 h 30 min.
		assertEquals("GMT + 6:30", ((TextView) row.findViewById(R.id.list_timezone)).getText().toString());

		adapter.getFilter().filter("TOK");
		// The filter publishes its result asynchronously, so the count is polled; "TOK" in upper
		// case still matches Tokyo.
		assertTrue(await(() -> adapter.getCount() == 1, 5000));
		assertEquals("Tokyo, Asia", adapter.getItem(0).get("Location"));
		// An empty filter brings back all three entries.
		adapter.getFilter().filter("");
		assertTrue(await(() -> adapter.getCount() == 3, 5000));
	}
}
