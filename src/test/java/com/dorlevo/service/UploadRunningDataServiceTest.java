/*
 * Exercises the service that uploads runs stored in RunningDB with isCommiteCurrentRecords set to
 * 1, talking to the server from TestSupport.server(). Runs are written with saveRun, and the
 * service is started once with startService. Uploads finish asynchronously, so results are polled
 * with TestSupport.waitFor and then read from server.uploads() and from
 * RunningDB.getIsNotCommiteResult, which returns null when no row has the given flag.
 */
package com.dorlevo.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.dorlevo.TestSupport;
import com.dorlevo.db.RunningDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Map;

import stubs.server.TreadmillServer;

@RunWith(RobolectricTestRunner.class)
public class UploadRunningDataServiceTest {
	static {
		// Runs once when the class loads, so the server exists before any test's setUp.
		TestSupport.server();
	}

	private TreadmillServer server;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		server = TestSupport.server();
	}

	/** Saves a run for the signed-in user as RunningActivity does (1 = not yet uploaded). */
	private static void saveRun(String start, String duration, String distance, int pending) {
		RunningModel run = new RunningModel();
		// The date is the first ten characters of the start text, its day part.
		run.date = start.substring(0, 10);
		run.inserTime = start;
		run.starttime = start;
		run.duration = duration;
		run.distance = distance;
		run.maxSpeed = "10.5";
		run.calorie = "120";
		run.isCommiteCurrentRecords = pending;
		RunningDB.insertRunning(run, 1);
	}

	private static void startService() {
		// Creates the service, then delivers one start command with flags 0 and start id 1.
		Robolectric.buildService(UploadRunningDataService.class).create().startCommand(0, 1);
	}

	@Test
	public void sendsEachPendingRunAndMarksItUploaded() {
		AppConfig.userUID = server.addAccount("runner@example.com", StringUtils.md5("secret1"));
		AppConfig.userAccount = "runner@example.com";
		AppConfig.isLogined = true;
		saveRun("2026-03-01 07:00:00", "20:30", "3.5", 1);
		saveRun("2026-03-02 07:00:00", "31:05", "5.25", 1);
		saveRun("2026-02-27 07:00:00", "10:00", "1.0", 0); // uploaded already

		startService();
		// Done only when both pending runs have reached the server and no row is left flagged 1.
		TestSupport.waitFor(() -> server.uploads().size() == 2 && RunningDB.getIsNotCommiteResult(1) == null);
		List<Map<String, Object>> uploads = server.uploads();
		// Sorted by start time because the assertions below pick uploads by position.
		uploads.sort((a, b) -> String.valueOf(a.get("starttime")).compareTo(String.valueOf(b.get("starttime"))));
		// The account field carries the numeric uid as text, not the account name.
		assertEquals(String.valueOf(AppConfig.userUID), uploads.get(0).get("account"));
		assertEquals("2026-03-01 07:00:00", uploads.get(0).get("starttime"));
		assertEquals("20:30", uploads.get(0).get("duration"));
		assertEquals("5.25", uploads.get(1).get("distance"));
		// All three rows, including the one saved as already uploaded, now carry flag 0.
		assertEquals(3, RunningDB.getIsNotCommiteResult(0).size());
	}

	@Test
	public void markingAStoredRunUploadedReportsSuccess() {
		AppConfig.userUID = 5;
		saveRun("2026-03-01 07:00:00", "20:30", "3.5", 1);
		RunningModel run = RunningDB.getIsNotCommiteResult(1).get(0);
		run.isCommiteCurrentRecords = 0;
		// updateRunningData locates the row by run.ID and returns true once the new flag is
		// stored.
		assertTrue(RunningDB.updateRunningData(run.ID, run, 1));
		assertNull(RunningDB.getIsNotCommiteResult(1));
	}

	@Test
	public void aRefusedRunStaysPendingWithTheServersReason() {
		AppConfig.userUID = 77; // no such account on the server: -2
		AppConfig.userAccount = "gone@example.com";
		AppConfig.isLogined = true;
		saveRun("2026-03-01 07:00:00", "20:30", "3.5", 1);

		startService();
		String reason = RuntimeEnvironment.getApplication().getString(R.string.accountNotExist);
		// The service shows the server's refusal as the accountNotExist toast, so the test waits
		// for that text.
		TestSupport.waitFor(() -> reason.equals(TestSupport.toast()));
		assertEquals(0, server.uploads().size());
		// The refused run keeps flag 1, and no row holds 0, hence the null below.
		assertEquals(1, RunningDB.getIsNotCommiteResult(1).size());
		assertNull(RunningDB.getIsNotCommiteResult(0));
	}
}
