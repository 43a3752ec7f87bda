/*
 * Checks the pages that the running screen's float menu opens into its content area: what each
 * page shows, the command it sends to the treadmill and what it stores. Each test builds a fresh
 * RunningScreen and opens a page through the menu. It then presses views on whichever fragment
 * fills the content area, idling the main looper so posted work has run before each assertion.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Fragment;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.R;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.PreferenceUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The running screen's menu and its goal, program and website pages. */
@RunWith(RobolectricTestRunner.class)
public class RunningPagesTest {
	static {
		TestSupport.server();
	}

	/**
	 * Looked up on every call, because confirming a page swaps another fragment into the content
	 * area.
	 */
	private Fragment page(RunningScreen s) {
		return s.run.getFragmentManager().findFragmentById(R.id.runningRunContentFaLat);
	}

	/**
	 * The menu must be open before its page button can be pressed. While the treadmill runs, the
	 * fragment returned is still the default page.
	 */
	private Fragment open(RunningScreen s, int button) {
		s.click(R.id.menuRunningTxt);
		s.click(button);
		return page(s);
	}

	/** Presses keys on the current page, each a view id. */
	private void keys(RunningScreen s, int... ids) {
		// Each key finds the page anew, so presses that follow one that swaps the page reach the
		// new page.
		for (int id : ids) {
			page(s).getView().findViewById(id).performClick();
		}
		RunningScreen.idle();
	}

	private String text(RunningScreen s, int id) {
		return ((TextView) page(s).getView().findViewById(id)).getText().toString();
	}

	private String mode(RunningScreen s) {
		return ((TextView) s.run.findViewById(R.id.showControlRunningBtn)).getText().toString();
	}

	/**
	 * Keys are clamped per goal kind. In the starting kind, 1 shows 5, and 2, 0 after it cap at
	 * 99. In calories, 1, 5 shows 20. Distance keeps one decimal, so 1 shows 0.5, then 2, 3 make
	 * 12.3, and 999 after clearing caps at 50.0.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // text takes its real width
	public void goalKeypadClampsAndConfirmSetsTheGoal() throws Exception {
		RunningScreen s = new RunningScreen();
		// A stop frame comes first; the last test shows that the goal page stays closed while a
		// running frame holds.
		s.data(0x58, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		assertTrue(open(s, R.id.goalFragRunningBtn) instanceof GoalModeFragment);
		// the goal kinds each show on one line on the phone's screen
		for (int id : new int[] { R.id.tarDistanceSetFragRBtn, R.id.tarCaloriesSetFragRBtn }) {
			assertEquals(1, ((TextView) page(s).getView().findViewById(id)).getLineCount());
		}
		keys(s, R.id.oneBtn);
		assertEquals("5", text(s, R.id.numTargetTxt));
		keys(s, R.id.twoBtn, R.id.zeroBtn);
		assertEquals("99", text(s, R.id.numTargetTxt));
		keys(s, R.id.tarCaloriesSetFragRBtn, R.id.oneBtn, R.id.fiveBtn);
		assertEquals("20", text(s, R.id.numTargetTxt));
		keys(s, R.id.tarDistanceSetFragRBtn, R.id.oneBtn);
		assertEquals("0.5", text(s, R.id.numTargetTxt));
		keys(s, R.id.twoBtn, R.id.threeBtn);
		assertEquals("12.3", text(s, R.id.numTargetTxt));
		keys(s, R.id.deleteBtn, R.id.deleteBtn, R.id.deleteBtn, R.id.nineBtn, R.id.nineBtn, R.id.nineBtn);
		assertEquals("50.0", text(s, R.id.numTargetTxt));
		// Confirming sends one command, stores the kind and value as 2X50.0 along with a mode
		// number, and brings the default page back.
		keys(s, R.id.okTargetFragBtn);
		assertEquals(Arrays.asList("24584d3232002a2a0d0a"), s.sent());
		assertEquals("2X50.0", PreferenceUtils.getPrefString(s.run, "GOAL_PROGRAM_MODE_TARGET_TIME", ""));
		assertEquals(10010, PreferenceUtils.getPrefInt(s.run, "GOAL_PROGRAM_MANUAL_MODE", 0));
		assertTrue(page(s) instanceof DefaultSettingFragment);
		// The mode banner then reads the stored goal back.
		s.touchStartStop();
		assertTrue(s.shown(R.id.showModeRunningLat));
		assertEquals("Goal mode--Distance:50.0km", mode(s));
	}

	@Test
	public void pulseKeypadClampsTheAgeShowsItsPulseAndConfirmSends() throws Exception {
		RunningScreen s = new RunningScreen();
		open(s, R.id.goalFragRunningBtn);
		keys(s, R.id.tarPulseSetFragRBtn);
		// Choosing pulse swaps the keypad: the view with id two shows and the one with id one
		// hides.
		assertTrue(page(s).getView().findViewById(R.id.two).isShown());
		assertFalse(page(s).getView().findViewById(R.id.one).isShown());
		String[] ages = s.run.getResources().getStringArray(R.array.targetAgeKeyArray);
		String[] hrc2 = s.run.getResources().getStringArray(R.array.targetHrc2ValueArray);
		// Age clamps like the goal does: 1 shows 15, 99 shows 80, and 40 stays.
		keys(s, R.id.tarHrc2SetFragRBtn, R.id.ageOneBtn);
		assertEquals("15", text(s, R.id.pulseAgeTargetTxt));
		keys(s, R.id.ageDeleteBtn, R.id.ageNineBtn, R.id.ageNineBtn);
		assertEquals("80", text(s, R.id.pulseAgeTargetTxt));
		keys(s, R.id.ageDeleteBtn, R.id.ageDeleteBtn, R.id.ageFourBtn, R.id.ageZeroBtn);
		assertEquals("40", text(s, R.id.pulseAgeTargetTxt));
		// The expected pulse sits at the index of 40 in the age key array, so the two arrays must
		// stay parallel.
		String pulse = hrc2[Arrays.asList(ages).indexOf("40")];
		assertEquals(pulse, text(s, R.id.pulseTargetTxt));
		// After typing 3, 0, 5, the time part of the stored string is 30.
		keys(s, R.id.timeThreeBtn, R.id.timeZeroBtn, R.id.timeFiveBtn, R.id.okPulseTargetFragBtn);
		assertEquals(Arrays.asList("24584d341e28622a0d0a"), s.sent());
		assertEquals("4X30Y2Z" + pulse, PreferenceUtils.getPrefString(s.run, "GOAL_PROGRAM_MODE_TARGET_TIME", ""));
		assertTrue(page(s) instanceof DefaultSettingFragment);
	}

	@Test
	public void programGalleryTapSendsTheProgramAndStoresIt() throws Exception {
		RunningScreen s = new RunningScreen();
		s.data(0x58, 0, 0, 0, 0, 0, 0, 0, 0, 0);
		Gallery gallery = (Gallery) open(s, R.id.programFragRunningBtn).getView().findViewById(R.id.cityGallery);
		assertEquals(12, gallery.getAdapter().getCount());
		// Position 11, the last of twelve, is stored as P12, so stored names count from 1.
		gallery.performItemClick(null, 11, 11);
		RunningScreen.idle();
		assertEquals(Arrays.asList("2458500c2a2a2a2a0d0a"), s.sent());
		assertEquals("P12", PreferenceUtils.getPrefString(s.run, "PROGRAM_MODE_ITEM_POSITION", ""));
		assertEquals(10011, PreferenceUtils.getPrefInt(s.run, "GOAL_PROGRAM_MANUAL_MODE", 0));
		assertTrue(page(s) instanceof DefaultSettingFragment);
		s.touchStartStop();
		assertEquals("Program mode--Program No.P12", mode(s));
	}

	@Test
	public void websitePageOpensTheSiteAddsHttpAndGoesBack() throws Exception {
		RunningScreen s = new RunningScreen();
		open(s, R.id.webFragRunningBtn);
		WebView web = (WebView) page(s).getView().findViewById(R.id.siteIEFragWebView);
		assertEquals(Constant.INTERNET_WEB_URL, shadowOf(web).getLastLoadedUrl());
		// History is pushed by hand so the back arrow has a page to return to. Going back also
		// puts that page's address into the edit box.
		shadowOf(web).pushEntryToHistory(Constant.INTERNET_WEB_URL);
		((EditText) page(s).getView().findViewById(R.id.internetEdit)).setText("example.org/run");
		keys(s, R.id.internetEditSearch);
		assertEquals("http://example.org/run", shadowOf(web).getLastLoadedUrl());
		shadowOf(web).pushEntryToHistory("http://example.org/run");
		keys(s, R.id.backTopNaviImg);
		assertEquals(1, shadowOf(web).getGoBackInvocations());
		assertEquals(Constant.INTERNET_WEB_URL, text(s, R.id.internetEdit));
		((EditText) page(s).getView().findViewById(R.id.internetEdit)).setText("https://example.org/run");
		keys(s, R.id.internetEditSearch);
		assertEquals("https://example.org/run", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void menuTogglesResetsToTheDefaultPageAndGoalAndProgramWaitWhileRunning() throws Exception {
		RunningScreen s = new RunningScreen();
		s.click(R.id.menuRunningTxt);
		assertTrue(s.shown(R.id.floatMenuRunningLat));
		s.click(R.id.menuRunningTxt);
		assertFalse(s.shown(R.id.floatMenuRunningLat));
		assertTrue(open(s, R.id.webFragRunningBtn) instanceof WebsiteFragment);
		assertFalse(s.shown(R.id.floatMenuRunningLat));
		// Pressing the menu button while another page is open brings the default page back.
		s.click(R.id.menuRunningTxt);
		assertTrue(page(s) instanceof DefaultSettingFragment);
		s.click(R.id.menuRunningTxt);

		// This is a running frame. While it holds, the goal and program buttons leave the default
		// page in place and close the menu.
		s.data(0x59, 30, 0, 5, 0, 1, 0, 0, 0, 1);
		assertTrue(open(s, R.id.goalFragRunningBtn) instanceof DefaultSettingFragment);
		assertTrue(open(s, R.id.programFragRunningBtn) instanceof DefaultSettingFragment);
		assertFalse(s.shown(R.id.floatMenuRunningLat));
	}
}
