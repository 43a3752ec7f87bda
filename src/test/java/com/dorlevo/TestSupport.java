/*
 * Helpers the Robolectric tests call. resetApp, run from @Before, clears the app's static
 * singletons and AppConfig flags and empties the shared server. Tests then drive activities with
 * startNext and waitFor, both of which work through the main looper, and read the latest toast
 * with toast(). All calls run on the test thread, which Robolectric treats as the main thread.
 */
package com.dorlevo;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.dorlevo.db.DatabaseHelper;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import stubs.server.TreadmillServer;

/** Shared test plumbing: the app's static state between tests, the server stand-in, the main looper. */
public class TestSupport {

	/** The server stand-in on loopback (Constant reads its root), emptied for this test. */
	public static TreadmillServer server() {
		// The same server instance serves every test; reset empties whatever earlier tests left on
		// it.
		TreadmillServer server = TreadmillServer.shared();
		server.reset();
		return server;
	}

	/**
	 * Static state the app keeps across activities outlives Robolectric's per-test application. Starts the
	 * server stand-in first, so that Constant, loaded once for all tests, reads its address.
	 */
	public static void resetApp() throws Exception {
		server();
		// Sets DatabaseHelper's static mInstance to null, so a helper created in an earlier test's
		// application is not reused.
		Field helper = DatabaseHelper.class.getDeclaredField("mInstance");
		helper.setAccessible(true);
		helper.set(null, null);
		// LocalBroadcastManager is a static singleton too: drop it with the receivers of earlier tests
		Field broadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
		broadcasts.setAccessible(true);
		broadcasts.set(null, null);
		// Finishes any activities AppManager still holds from earlier tests.
		AppManager.getAppManager().finishAllActivity();
		// Returns the app to signed out, not running, not connected to Bluetooth, with isGPRS off.
		AppConfig.isLogined = false;
		AppConfig.userAccount = null;
		AppConfig.userPassword = null;
		AppConfig.userUID = 0;
		AppConfig.isRunning = false;
		AppConfig.isBleConnected = false;
		AppConfig.isGPRS = false;
	}

	/** Runs the main looper until the condition holds (network replies, background work), or fails. */
	public static void waitFor(BooleanSupplier condition) {
		// A wall-clock limit of 10000 ms. Background threads keep running while the looper idles.
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// idle runs posted main-thread work, and the 10 ms sleep gives other threads time to
			// post their replies.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// One more idle after the condition holds runs any work posted in that same pass.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the activity that the given one asked for, as Android would. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T startNext(Activity from) {
		// An activity started through the application context is recorded on the application's
		// shadow rather than the activity's, so both are checked.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null) {
			intent = shadowOf(from.getApplication()).getNextStartedActivity();
		}
		try {
			// When nothing was started, intent is null and this line throws.
			Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
			// The intent is passed on, so the new activity sees its extras. setup() takes it
			// through to resumed and visible.
			return Robolectric.buildActivity(cls, intent).setup().get();
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/**
	 * Returns null when no toast has been shown in this test.
	 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}
}
