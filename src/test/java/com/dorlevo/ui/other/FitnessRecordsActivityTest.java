/*
 * Checks the run history list and its detail screen. Runs are put straight into RunningDB under
 * chosen AppConfig.userUID values, then FitnessRecordsActivity is built and its ListView rows are
 * laid out and read. The tests cover the limit of thirty rows with the newest first, filtering by
 * user, the guest case, the empty case, and the detail screen a tap opens with its units and
 * totals.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.db.RunningDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FitnessRecordsActivityTest {
	static {
		// Touches the stub server once when the class loads, before any test runs.
		TestSupport.server();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	/** A stopped run as RunningActivity stores it (its totals already summed). */
	static RunningModel run(int day, String duration, String distance, String calorie) {
		// Only the date, duration, distance and calorie change from call to call; the times,
		// speeds and totals are the same for every run.
		RunningModel r = new RunningModel();
		// %02d pads the day: 4 gives "2024-05-04", so string order matches date order.
		r.date = String.format("2024-05-%02d", day);
		r.starttime = "07:30:00";
		r.inserTime = r.date + " 08:00:00";
		r.isCommiteCurrentRecords = 1;
		r.duration = duration;
		r.maxSpeed = "12.5";
		r.averageSpeed = "10.02";
		r.incline = "2";
		r.distance = distance;
		r.calorie = calorie;
		r.total_duration = "55:20";
		// The total distance is in metres: "10250.0" shows as "10.25" kilometres on the detail
		// screen.
		r.total_distance = "10250.0";
		r.total_calorie = "800";
		return r;
	}

	private static ListView list(Activity a) {
		ListView list = (ListView) a.findViewById(R.id.recordsListARecordsListView);
		// populateItems lays out the adapter's rows so that getChildAt returns real row views.
		shadowOf(list).populateItems();
		return list;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void listsTheNewestThirtyRunsOfTheSignedInUserAndATapOpensOne() {
		AppConfig.userAccount = "runner@example.com";
		AppConfig.userUID = 7;
		for (int day = 1; day <= 31; day++) {
			// Day 31, for example, stores duration "31:05", distance "2.31" and calorie "131".
			RunningDB.insertRunning(run(day, day + ":05", "2." + day, "1" + day), 1);
		}
		// This run is stored under another uid, on a day that uid 7 also has, and must not show in
		// uid 7's list.
		AppConfig.userUID = 8; // someone else's run on this phone
		RunningDB.insertRunning(run(28, "9:00", "9.9", "999"), 1);
		AppConfig.userUID = 7;

		Activity records = Robolectric.buildActivity(FitnessRecordsActivity.class).setup().get();
		ListView list = list(records);
		// Of 31 runs, 30 show with the newest first: row 0 is day 31, row 29 is day 2, and day 1
		// is left out.
		assertEquals(30, list.getAdapter().getCount());
		View first = list.getChildAt(0);
		assertEquals("2024-05-31", text(first, R.id.videoNameVideoListsItemTxt));
		assertEquals("31:05", text(first, R.id.timeRecordsListsItemTxt));
		assertEquals("2.31", text(first, R.id.distanceRecordsListsItemTxt));
		assertEquals("131", text(first, R.id.caloriesRecordsListsItemTxt));
		assertEquals("2024-05-02", ((RunningModel) list.getAdapter().getItem(29)).date);

		// Row 1 is day 30. The tap starts the detail screen with that model as the Serializable
		// extra "RunningModel".
		list.performItemClick(list.getChildAt(1), 1, 0);
		Intent next = shadowOf(records).getNextStartedActivity();
		assertEquals(FitnessRecordsDetailActivity_.class.getName(), next.getComponent().getClassName());
		assertEquals("2024-05-30", ((RunningModel) next.getSerializableExtra("RunningModel")).date);
	}

	@Test
	public void aGuestSeesOnlyTheGuestRunAndNoneLeavesTheListEmpty() {
		Activity empty = Robolectric.buildActivity(FitnessRecordsActivity.class).setup().get();
		// With nothing stored, the adapter is there but holds no rows.
		assertEquals(0, list(empty).getAdapter().getCount());

		AppConfig.userUID = 7;
		RunningDB.insertRunning(run(3, "20:00", "3.5", "250"), 1);
		AppConfig.userUID = 0;
		// Stored under uid 0 with 0 as the second argument; after this, the list for uid 0 must
		// show only this run and not uid 7's.
		RunningDB.insertRunning(run(4, "10:30", "1.25", "90"), 0);
		ListView list = list(Robolectric.buildActivity(FitnessRecordsActivity.class).setup().get());
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("1.25", text(list.getChildAt(0), R.id.distanceRecordsListsItemTxt));
	}

	@Test
	public void theDetailScreenShowsTheTappedRecordWithItsTotals() {
		RunningDB.insertRunning(run(4, "25:10", "4.2", "300"), 0);
		Activity records = Robolectric.buildActivity(FitnessRecordsActivity.class).setup().get();
		ListView list = list(records);
		list.performItemClick(list.getChildAt(0), 0, 0);
		// startNext builds the activity that the tap just started.
		Activity detail = TestSupport.startNext(records);

		View d = detail.getWindow().getDecorView();
		assertEquals("2024-05-04", text(d, R.id.dateRecordsTxt));
		assertEquals("07:30:00", text(d, R.id.startTimeRecordsTxt));
		// The unit words come from string resources and are appended straight after each number.
		String min = detail.getString(R.string.minutes), kmh = detail.getString(R.string.kilometrePerHour);
		String km = detail.getString(R.string.kilometre), cal = detail.getString(R.string.calorie);
		assertEquals("25:10" + min, text(d, R.id.runTimeRecordsTxt));
		assertEquals("12.5" + kmh, text(d, R.id.maxSpeedRecordsTxt));
		assertEquals("10.02" + kmh, text(d, R.id.averageSpeedRecordsTxt));
		assertEquals("4.2" + km, text(d, R.id.runDistanceRecordsTxt));
		assertEquals("300" + cal, text(d, R.id.burnCalorieRecordsTxt));
		assertEquals("55:20" + min, text(d, R.id.totalTimeRecordsTxt));
		assertEquals("10.25" + km, text(d, R.id.totalDisRecordsTxt));
		assertEquals("800" + cal, text(d, R.id.totalCalRecordsTxt));
		// The background must hold a real bitmap once the screen is shown.
		assertNotNull(((BitmapDrawable) d.findViewById(R.id.fitnessDetialBg).getBackground()).getBitmap());

		d.findViewById(R.id.backTopNaviImg).performClick();
		// The back key finishes the detail screen.
		assertTrue(detail.isFinishing());
	}
}
