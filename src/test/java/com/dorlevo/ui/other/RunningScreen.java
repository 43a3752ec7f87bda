/*
 * Brings the app to the running screen the way a user does, and holds the bound BleService, the
 * activity controller and the RunningActivity for tests to drive. Frames are fed into the
 * service's callback as if they came from the treadmill at MAC, and sent commands are read back
 * from the service. Every action idles the main looper so the screen has reacted before the test
 * looks.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.dorlevo.TestSupport;
import com.dorlevo.model.BluetoothModel;
import com.dorlevo.ui.R;
import com.dorlevo.ui.RunningMainActivity_;
import com.dorlevo.utils.ACache;
import com.dorlevo.utils.AppConfig;
import com.tuner168.ble.BleService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The running screen as the app reaches it: the home screen bound to the treadmill, then "Run". */
class RunningScreen {
	static final String MAC = "00:11:22:33:44:55";
	/**
	 * sent() leaves this out, so tests compare only the commands their actions cause.
	 */
	static final String POLL = "242a616b2a2a2a2a0d0a";
	final BleService ble;
	final ActivityController<RunningActivity_> screen;
	final RunningActivity run;

	RunningScreen() throws Exception {
		TestSupport.resetApp();
		// This static state would otherwise carry over from an earlier test, so it is reset first.
		RunningActivity.treadMillState = -1;
		Application app = RuntimeEnvironment.getApplication();
		ble = Robolectric.setupService(BleService.class);
		// Binding to BleService hands back this instance's own binder, so the app talks to the
		// service the test holds.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
		ACache.get(app).put("CONNECTED_BLUE_TOOTH", new BluetoothModel("Treadmill", MAC));
		ActivityController<RunningMainActivity_> homeScreen = Robolectric.buildActivity(RunningMainActivity_.class).setup();
		idle();
		// the link to the saved treadmill comes up when the home screen resumes with the service bound
		homeScreen.pause().resume();
		idle();
		RunningMainActivity_ home = homeScreen.get();
		assertTrue(AppConfig.isBleConnected);
		home.findViewById(R.id.runningMainLat).performClick();
		// The running screen is built from the intent the home screen fired, extras included.
		screen = Robolectric.buildActivity(RunningActivity_.class, shadowOf(home).getNextStartedActivity()).setup();
		run = screen.get();
	}

	/** The treadmill sends a frame: 09, the values, 0D 0A. */
	void frame(int... values) {
		// Ten values give a 13-byte frame, and each value is cut to its low byte.
		byte[] b = new byte[values.length + 3];
		b[0] = 0x09;
		for (int i = 0; i < values.length; i++) {
			b[i + 1] = (byte) values[i];
		}
		b[b.length - 2] = 0x0D;
		b[b.length - 1] = 0x0A;
		ble.getCallBack().onCharacteristicChanged(MAC, b);
		idle();
	}

	/** A running (0x59) or stop (0x54, 0x58, 0x45) frame: speed in tenths, time, calories, incline, pulse, distance. */
	void data(int kind, int speed, int min, int sec, int calHigh, int calLow, int incline, int pulse, int kmHigh, int kmLow) {
		frame(kind, speed, min, sec, calHigh, calLow, incline, pulse, kmHigh, kmLow);
	}

	/** Commands sent to the treadmill, polls left out. */
	List<String> sent() {
		List<String> out = new ArrayList<String>();
		for (String c : ble.sentCommands) {
			if (!POLL.equals(c)) {
				out.add(c);
			}
		}
		return out;
	}

	void touchStartStop() {
		// Only a down event at 0, 0 is sent; the tests rely on the button acting on it.
		run.findViewById(R.id.staOrStpRunningBtn).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		idle();
	}

	void click(int id) {
		run.findViewById(id).performClick();
		idle();
	}

	boolean shown(int id) {
		return run.findViewById(id).getVisibility() == View.VISIBLE;
	}

	/**
	 * Runs what is queued now. later() also moves the clock on, so delayed messages due within ms
	 * run too.
	 */
	static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	static void later(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}
}
