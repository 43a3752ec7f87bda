/*
 * Drives one run through the app's first screens under Robolectric. start() sets up the simulated
 * phone, then walks in order through GuideActivity, the welcome screen and the home screen, while
 * show() lays out, prints and saves each screen. Each next screen is built by
 * TestSupport.startNext from the intent the previous activity started, so the steps must run in
 * this order. The shared TreadmillServer is used as it is and not reset, and the shot counter
 * numbers the saved pictures.
 */
package com.dorlevo;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorlevo.base.BaseApplication;
import com.dorlevo.ui.GuideActivity;
import com.dorlevo.ui.R;

import com.tuner168.ble.BleService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import stubs.server.TreadmillServer;

/**
 * The app's start on its host here: `mvn test -Dtest=AppStart` (README). Robolectric plays a phone with
 * its storage mounted and Bluetooth LE: it creates the manifest's BaseApplication, then GuideActivity
 * starts as the launcher would, a user pages through it and presses its button, and the app goes on by
 * itself. Each screen's texts are printed and
 * its picture saved under target/screens/. When Robolectric ends the app, BaseApplication.onTerminate ends
 * the process, so the command runs it in Maven's own process (-DforkCount=0). Not part of the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(application = BaseApplication.class)
@LazyApplication(LazyLoad.ON)
public class AppStart {
	/**
	 * A relative path, resolved against the process's working directory.
	 */
	private final File screens = new File("target/screens");
	/**
	 * Numbers the pictures from 01 in the order they are shown, so the file names sort in screen
	 * order.
	 */
	private int shot;

	@Test
	public void start() throws Exception {
		// With LazyApplication ON, the app is created only at RuntimeEnvironment.getApplication(),
		// after the server and the storage state are already in place.
		TreadmillServer server = TreadmillServer.shared();
		System.out.println("Server stand-in at " + server.root());
		// the phone's storage is mounted before the app is created (BaseApplication makes its folders there)
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		Application app = RuntimeEnvironment.getApplication();
		// the phone has Bluetooth LE, as the manifest requires
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		// the phone's user grants the phone-state permission, and the phone has a SIM
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId("310260000000001");
		// the phone's Bluetooth is on, and the treadmill SDK's service binds as Android binds a service
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// setupService creates the BleService. Binding to its component then hands the app that
		// instance's own binder.
		BleService ble = Robolectric.setupService(BleService.class);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
		// The folder must exist before the first show(), which writes into it.
		screens.mkdirs();

		// setup() takes the activity through create, start and resume and makes it visible.
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewpager);
		for (int page = 0; page < pager.getAdapter().getCount(); page++) {
			// Each page is set without animation, so the page that is drawn has settled. The page
			// count comes from the pager's adapter.
			pager.setCurrentItem(page, false);
			show(guide, "guide page " + (page + 1));
		}
		// The click makes the guide start its next activity, which startNext then builds.
		guide.findViewById(R.id.guideBtn).performClick();

		Activity welcome = TestSupport.startNext(guide);
		show(welcome, "welcome");
		// The welcome screen moves on by itself; waitFor runs the main looper until the screen is
		// finishing, within a 10 s limit.
		TestSupport.waitFor(welcome::isFinishing);

		Activity home = TestSupport.startNext(welcome);
		// Advancing the main looper by 200 ms lets the home screen's delayed posts run before it
		// is drawn.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		show(home, "home");
	}

	private void show(Activity activity, String name) throws Exception {
		// Runs pending main-thread work first, so the screen reflects it.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		// The decor view is measured exactly at its current size and laid out at the origin, so
		// the drawing matches the window.
		root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
		root.layout(0, 0, root.getWidth(), root.getHeight());
		System.out.println("== " + name + " (" + activity.getClass().getSimpleName() + ")");
		print(root);
		// createBitmap throws when the decor view has a width or height of 0. With native graphics
		// mode, the picture is actually rendered.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Spaces become dashes, so the third shot, named guide page 3, is saved as
		// 03-guide-page-3.png.
		File file = new File(screens, String.format("%02d-%s.png", ++shot, name.replace(' ', '-')));
		FileOutputStream out = new FileOutputStream(file);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("   saved " + file);
	}

	private void print(View view) {
		// A hidden or gone view skips its whole subtree.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			// An empty EditText prints its hint instead, as a user would see it. Other empty texts
			// print nothing.
			CharSequence shown = text.getText().length() == 0 && view instanceof EditText ? text.getHint() : text.getText();
			if (shown != null && shown.length() > 0) {
				System.out.println("   " + shown);
			}
		}
		// The walk is depth-first in child order; buttons and edit fields are TextViews and are
		// printed along the way.
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				print(group.getChildAt(i));
			}
		}
	}
}
