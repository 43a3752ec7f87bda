/*
 * Drives RunningActivity through RunningScreen, which feeds treadmill frames in through the BLE
 * callback and records the commands the screen writes back as hex strings. The tests cover the
 * start and stop commands, the rate of polling and how it behaves across pause and destroy, the
 * countdown and the running readings, the save of a stopped run for a guest and for a signed-in
 * user with summed totals, the upload on mobile data, the fault dialog, and the speed and incline
 * keys that send only while running.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.db.RunningDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.ByteUtils;
import com.dorlevo.utils.DateTimeUtils;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

import stubs.server.TreadmillServer;

/** RunningActivity with the treadmill played through the BLE stand-in's callback. */
@RunWith(RobolectricTestRunner.class)
public class RunningActivityTest {
	/**
	 * One stub server is shared by every test in the class.
	 */
	static final TreadmillServer SERVER = TestSupport.server();

	private String text(RunningScreen s, int id) {
		return ((TextView) s.run.findViewById(id)).getText().toString();
	}

	private int background(RunningScreen s, int id) {
		// Gives the resource id of the view's background drawable, which tells start apart from
		// stop.
		return shadowOf(s.run.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void startAndStopSendTheirCommandsAndTheScreenPolls() throws Exception {
		RunningScreen s = new RunningScreen();
		s.touchStartStop();
		// Touching start or stop before any frame arrives sends nothing.
		assertTrue("nothing before the treadmill reports", s.sent().isEmpty());
		s.data(0x58, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertEquals(R.drawable.start, background(s, R.id.staOrStpRunningBtn));
		s.touchStartStop();
		// Once the 0x58 frame has come in, the first touch sends a single command and the button
		// turns to stop; the next touch sends a second command and turns it back to start.
		assertEquals(Arrays.asList("2458532a2a2a2a2a0d0a"), s.sent());
		assertEquals(R.drawable.stop, background(s, R.id.staOrStpRunningBtn));
		s.touchStartStop();
		assertEquals("24594e2a2a2a2a2a0d0a", s.sent().get(1));
		assertEquals(R.drawable.start, background(s, R.id.staOrStpRunningBtn));
		int polls = s.ble.sentCommands.size();
		RunningScreen.later(1000);
		// Ten new commands in 1000 ms means a poll goes out every 100 ms.
		assertEquals(10, s.ble.sentCommands.size() - polls);
	}

	@Test
	public void returningToTheScreenKeepsOnePollAndClosingItStopsPolling() throws Exception {
		RunningScreen s = new RunningScreen();
		s.screen.pause().resume().pause().resume();
		int polls = s.ble.sentCommands.size();
		RunningScreen.later(1000);
		// Still ten per second after two pause and resume rounds, so resuming does not start a
		// second poll.
		assertEquals(10, s.ble.sentCommands.size() - polls);
		s.screen.pause().stop().destroy();
		polls = s.ble.sentCommands.size();
		RunningScreen.later(1000);
		// After destroy, no more commands are written.
		assertEquals(polls, s.ble.sentCommands.size());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real width
	public void countdownThenRunningFramesShowTheReadingsAndPopups() throws Exception {
		RunningScreen s = new RunningScreen();
		// Indexed by the countdown value; index 0 is never used.
		int[] timers = { 0, R.drawable.timer_one, R.drawable.timer_two, R.drawable.timer_three };
		for (int n = 3; n >= 1; n--) {
			s.frame(0x51, n);
			assertTrue(s.shown(R.id.timerDefaultFragImg));
			assertEquals(timers[n], background(s, R.id.timerDefaultFragImg));
		}
		// The start time is stored in prefs during the countdown, within 5 s of the clock.
		String start = PreferenceUtils.getPrefString(s.run, "RUNNING_START_TIME", "");
		long at = DateTimeUtils.getStrToLong(start, "yyyy-MM-dd HH:mm:ss");
		assertTrue(start, Math.abs(System.currentTimeMillis() - at) < 5000);

		// Traced through the asserts: 85 shows "8.5km/h", 12 and 30 show "12:30m", 3 and 42 show
		// "342c", 4 shows "4%", 120 is the heart rate, and 1 and 25 show "1.25km".
		s.data(0x59, 85, 12, 30, 3, 42, 4, 120, 1, 25);
		assertEquals(R.drawable.timer_go, background(s, R.id.timerDefaultFragImg));
		assertEquals(R.drawable.stop, background(s, R.id.staOrStpRunningBtn));
		assertEquals("8.5km/h", text(s, R.id.speedNumRunningTxt));
		assertEquals("12:30m", text(s, R.id.timeNumRunningTxt));
		assertEquals("342c", text(s, R.id.calorieNumRunningTxt));
		assertEquals("4%", text(s, R.id.inclineNumRunningTxt));
		assertEquals("120", text(s, R.id.hearRateRunningTxt));
		assertEquals("1.25km", text(s, R.id.distanceNumRunningTxt));
		// the readings and the keys' words each show on one line on the phone's screen
		for (int id : new int[] { R.id.speedNumRunningTxt, R.id.distanceNumRunningTxt, R.id.inclineShortCutsRunningBtn,
				R.id.speedShortCutsRunningBtn }) {
			// Needs NATIVE graphics so that line counts come from the real text width.
			assertEquals(1, ((TextView) s.run.findViewById(id)).getLineCount());
		}
		assertTrue(s.shown(R.id.showCenterRunningNum));
		assertEquals(s.run.getString(R.string.incline), text(s, R.id.showCenterRunningMode));
		// The first running frame puts the incline, 4, in the centre popup.
		assertEquals("4", text(s, R.id.showCenterRunningNumber));
		RunningScreen.later(600);
		// 600 ms later the go image is hidden.
		assertFalse("go is hidden", s.shown(R.id.timerDefaultFragImg));

		s.data(0x59, 90, 12, 31, 3, 43, 4, 121, 1, 26);
		assertEquals(s.run.getString(R.string.speed), text(s, R.id.showCenterRunningMode));
		// Only the speed changed, from 85 to 90, so the popup switches to speed and shows "9.0".
		assertEquals("9.0", text(s, R.id.showCenterRunningNumber));
	}

	@Test
	public void aStopFrameSavesTheRunOnceForAGuestAndASignedInUser() throws Exception {
		RunningScreen s = new RunningScreen();
		s.frame(0x51, 1);
		s.data(0x59, 85, 12, 30, 3, 42, 4, 120, 1, 25);
		// After this frame the guest run with uid 0 is in RunningDB. Its totals are "342"
		// calories, "1250.0" metres (1.25 km) and a duration total of "12".
		s.data(0x54, 0, 12, 30, 3, 42, 4, 120, 1, 25);
		RunningModel guest = RunningDB.getRunningModelByAccount(0, 0);
		assertEquals("12:30", guest.duration);
		assertEquals("1.25", guest.distance);
		assertEquals("342", guest.total_calorie);
		assertEquals("1250.0", guest.total_distance);
		assertEquals("12", guest.total_duration);

		AppConfig.userAccount = "runner@example.com";
		AppConfig.userUID = 7;
		AppConfig.isLogined = true;
		RunningModel before = new RunningModel();
		before.inserTime = "2020-01-01 10:00:00";
		before.duration = "10:20";
		before.distance = "2.0";
		before.calorie = "100";
		before.total_duration = "10:20";
		before.total_distance = "2000.0";
		before.total_calorie = "100";
		// An earlier run with totals of 10:20, 2000.0 and 100, which the next save adds to.
		RunningDB.insertRunning(before, 1);
		s.data(0x59, 85, 12, 30, 3, 42, 4, 120, 1, 25);
		s.data(0x54, 0, 12, 40, 3, 42, 4, 120, 1, 25);
		// More frames after the stop; the two rows below show that the run was saved only once.
		s.data(0x59, 0, 12, 40, 3, 42, 4, 120, 1, 25);
		List<RunningModel> runs = RunningDB.getRunningModelsList(1);
		assertEquals(2, runs.size());
		RunningModel saved = runs.get(0);
		// The totals are summed: 100 + 342 = 442 and 2000 + 1250 = 3250.0; 10:20 plus 12:40 makes
		// "23:0", with the seconds not padded.
		assertEquals("442", saved.total_calorie);
		assertEquals("3250.0", saved.total_distance);
		assertEquals("23:0", saved.total_duration);
		// Saved without an upload, this run has 1 here, while the uploaded run in the next test
		// has 0.
		assertEquals(1, saved.isCommiteCurrentRecords);
	}

	@Test
	public void onMobileDataASignedInRunIsUploadedThenSavedWithTheServersTotals() throws Exception {
		RunningScreen s = new RunningScreen();
		long id = SERVER.addAccount("runner@example.com", StringUtils.md5("secret1"));
		AppConfig.userAccount = "runner@example.com";
		AppConfig.userUID = id;
		AppConfig.isLogined = true;
		// Mobile data together with a signed-in user sends the run to the server before it is
		// saved.
		AppConfig.isGPRS = true;
		s.frame(0x51, 1);
		s.data(0x59, 85, 12, 30, 3, 42, 4, 120, 1, 25);
		s.data(0x54, 0, 12, 30, 3, 42, 4, 120, 1, 25);
		s.data(0x58, 0, 12, 30, 3, 42, 4, 120, 1, 25); // the polls go on before the server answers
		// The upload finishes after the frames are handled, so the test waits for the saved row.
		TestSupport.waitFor(() -> RunningDB.getRunningModelsList(1) != null);
		assertEquals(1, SERVER.uploads().size());
		Map<String, Object> up = SERVER.uploads().get(0);
		assertEquals("12:30", up.get("duration"));
		assertEquals("1.25", String.valueOf(up.get("distance")));
		assertEquals("342", String.valueOf(up.get("calorie")));
		long start = DateTimeUtils.getStrToLong(PreferenceUtils.getPrefString(s.run, "RUNNING_START_TIME", ""), "yyyy-MM-dd HH:mm:ss");
		// The start time is uploaded as the epoch milliseconds of the start string stored in
		// prefs.
		assertEquals(start, ((Number) up.get("starttime")).longValue());
		RunningModel saved = RunningDB.getRunningModelsList(1).get(0);
		// The saved totals are the ones the server sent back: "12:30" here, where the local sum in
		// the previous test gave "12".
		assertEquals("12:30", saved.total_duration);
		assertEquals("342", saved.total_calorie);
		assertEquals(0, saved.isCommiteCurrentRecords);
	}

	@Test
	public void textIsEncodedAsTwoHexDigitsAByte() {
		// Each character becomes two upper-case hex digits: tab, '*', CR and LF give "092A0D0A".
		assertEquals("092A0D0A", ByteUtils.stringToAscii("\t*\r\n"));
	}

	@Test
	public void aFaultFrameShowsItsDialog() throws Exception {
		RunningScreen s = new RunningScreen();
		// A 0x46 frame with 5 brings up the dialog with the motor_over_current_protection text.
		s.frame(0x46, 5);
		Dialog d = ShadowDialog.getLatestDialog();
		assertTrue(d.isShowing());
		assertEquals(s.run.getString(R.string.motor_over_current_protection),
				((TextView) d.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void speedAndInclineKeysSendOnlyWhileRunning() throws Exception {
		RunningScreen s = new RunningScreen();
		// While idle, the speed and incline keys and the shortcut keys send nothing, although the
		// speed shortcut panel still opens with its sixteen key.
		s.data(0x58, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		s.click(R.id.plusSpeedRunningBtn);
		s.click(R.id.minusInclineRunningBtn);
		s.click(R.id.speedShortCutsRunningBtn);
		assertTrue(s.shown(R.id.leftBtnShortCutsRunningLat) && s.shown(R.id.sixTeenShrotCutsRunningBtn));
		s.click(R.id.sixTeenShrotCutsRunningBtn);
		assertTrue(s.sent().isEmpty());
		s.click(R.id.speedShortCutsRunningBtn);
		// Pressing the speed shortcut key a second time hides both shortcut panels.
		assertFalse(s.shown(R.id.leftBtnShortCutsRunningLat) || s.shown(R.id.rightBtnShortCutsRunningLat));

		// After this running frame, each key press sends one command.
		s.data(0x59, 30, 0, 5, 0, 1, 0, 0, 0, 1);
		s.click(R.id.plusSpeedRunningBtn);
		s.click(R.id.minusSpeedRunningBtn);
		s.click(R.id.plusInclineRunningBtn);
		s.click(R.id.minusInclineRunningBtn);
		s.click(R.id.inclineShortCutsRunningBtn);
		assertTrue(s.shown(R.id.rightBtnShortCutsRunningLat));
		// The incline shortcuts show the right panel without the sixteen key, and picking six
		// closes it.
		assertFalse(s.shown(R.id.sixTeenShrotCutsRunningBtn));
		s.click(R.id.sixShrotCutsRunningBtn);
		assertFalse(s.shown(R.id.rightBtnShortCutsRunningLat));
		s.click(R.id.speedShortCutsRunningBtn);
		s.click(R.id.sixTeenShrotCutsRunningBtn);
		// Six commands in click order: speed plus, speed minus, incline plus, incline minus,
		// incline six and speed sixteen.
		assertEquals(Arrays.asList("2459562a2b2a2a2a0d0a", "2459562a2d2a2a2a0d0a", "2459492a2b2a2a2a0d0a",
				"2459492a2d2a2a2a0d0a", "2459492a362a2a2a0d0a", "2459562a462a2a2a0d0a"), s.sent());
	}
}
