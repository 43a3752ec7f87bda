/*
 * Covers the home screen RunningMainActivity_ and the treadmill link: guest and signed-in profile
 * display, the clock and rotating title, which entries need a treadmill, the BLE scan screen,
 * notifications forwarded as local broadcasts, and the ending of the title thread. setUp creates a
 * BleService with Robolectric and registers its onBind binder for that component, so when the
 * activity binds to BleService it gets this same instance, and tests can call its connect,
 * disconnect and callback methods directly. home builds the activity and runs the main looper
 * forward before returning it. Many results are read back through AppConfig statics and the ACache
 * key CONNECTED_BLUE_TOOTH.
 */
package com.dorlevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.db.RunningDB;
import com.dorlevo.db.UserDB;
import com.dorlevo.dialog.LoadingDialog;
import com.dorlevo.model.BluetoothModel;
import com.dorlevo.model.RunningModel;
import com.dorlevo.model.UserModel;
import com.dorlevo.ui.other.FitnessRecordsActivity;
import com.dorlevo.utils.ACache;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.FileUtil;
import com.tuner168.ble.BleService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.TimeZone;

import javax.imageio.ImageIO;

import stubs.server.TreadmillServer;

/** The home screen and the treadmill connection, with the BLE stand-in bound as the host would. */
@RunWith(RobolectricTestRunner.class)
public class RunningMainActivityTest {
	/**
	 * Address of the device the tests connect to as the treadmill.
	 */
	private static final String MAC = "C0:FF:EE:00:00:01";
	private TreadmillServer server;
	private Application app;
	private BleService ble;
	/**
	 * Kept so tests can move the home screen through later lifecycle steps after home() returns.
	 */
	private ActivityController<RunningMainActivity_> controller;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		// the host: the BLE service answers bindService with its LocalBinder
		ble = Robolectric.setupService(BleService.class);
		// Any bindService call for this component now receives the binder of the ble instance
		// above.
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BleService.class), ble.onBind(null));
	}

	private RunningMainActivity home() {
		controller = Robolectric.buildActivity(RunningMainActivity_.class).setup();
		// idleFor advances the looper clock by 200 ms and runs the posts that fall due in that
		// span, which plain idle would leave queued.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200)); // bind, first clock tick
		return controller.get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static int backgroundRes(Activity a, int id) {
		// Gives the resource id the view's background was created from, so backgrounds can be
		// compared by id.
		return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
	}

	@Test
	public void guestHomeShowsGuestClockAndRotatingTitle() {
		// The current time is taken before and after the build so that a minute changing in
		// between still matches one of them.
		long before = System.currentTimeMillis();
		RunningMainActivity home = home();
		long after = System.currentTimeMillis();

		assertEquals(app.getString(R.string.guest), text(home, R.id.userNameMainUInfoTxt));
		assertEquals(app.getString(R.string.userInfo_male), text(home, R.id.sexMainUInfoTxt));
		for (int id : new int[] { R.id.ageMainUInfoTxt, R.id.heightMainUInfoTxt, R.id.weightMainUInfoTxt,
				R.id.timeMainUInfoTxt, R.id.distanceMainUInfoTxt, R.id.speedMainUInfoTxt }) {
			assertEquals("", text(home, id));
		}
		// A guest start shows the pleaseLogin toast.
		assertEquals(app.getString(R.string.pleaseLogin), TestSupport.toast());
		assertEquals("--", text(home, R.id.blueToothNameMainTxt));
		assertEquals(R.drawable.home_page_bluetooth_normal, backgroundRes(home, R.id.blueToothMainLats));

		String time = text(home, R.id.timeMainTxt);
		assertTrue(time, time.equals(String.format("%tH:%<tM", new Date(before)))
				|| time.equals(String.format("%tH:%<tM", new Date(after))));
		// Weekday and date are computed in GMT+8, the zone the screen is checked against; MONTH
		// counts from 0, so the third month and fifth day give "03/5", with only the month padded.
		Calendar c = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
		int[] days = { R.string.sun, R.string.mon, R.string.tue, R.string.wed, R.string.thu, R.string.fri, R.string.sat };
		assertEquals(app.getString(days[c.get(Calendar.DAY_OF_WEEK) - 1]), text(home, R.id.weekMainTxt));
		assertEquals(String.format("%02d/%d", c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)),
				text(home, R.id.monthYearMainTxt));

		// every three seconds the title takes the next of homeAutoText
		TextView title = (TextView) home.findViewById(R.id.runningTitleView);
		assertEquals(app.getString(R.string.home_normal_title_text), title.getText().toString());
		// Cleared so the wait sees the next rotation; any entry of homeAutoText passes.
		title.setText("");
		TestSupport.waitFor(() -> title.getText().length() > 0);
		assertTrue(Arrays.asList(app.getResources().getStringArray(R.array.homeAutoText)).contains(title.getText().toString()));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // as the start runs: the saved avatar is decoded from its file
	public void signedInHomeShowsProfileLastRunAndServerAvatar() throws Exception {
		String email = "runner@example.com";
		// The uid the server returns becomes AppConfig.userUID, making this the signed-in account.
		AppConfig.userUID = server.addAccount(email, "5f4dcc3b5aa765d61d8327deb882cf99");
		AppConfig.userAccount = email;
		AppConfig.isLogined = true;
		// A 20 by 30 image, so width and height can be told apart after decoding.
		BufferedImage img = new BufferedImage(20, 30, BufferedImage.TYPE_INT_RGB);
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(img, "png", png);
		// The avatar is stored on the server as base64 of the PNG bytes through a raw set_avatar
		// call.
		post("{\"action\":\"set_avatar\",\"params\":{\"email\":\"" + email + "\",\"avatar\":\""
				+ java.util.Base64.getEncoder().encodeToString(png.toByteArray()) + "\"}}");
		UserModel user = new UserModel();
		user.nickname = "Runner";
		user.gender = 0;
		user.age = 31;
		// Height 175 appears as "175" followed by the foot string, and weight 68.5 as is.
		user.height = 175;
		user.weight = 68.5;
		assertTrue(UserDB.saveUserInfo(user));
		RunningModel run = new RunningModel();
		run.duration = "25:10";
		run.distance = "4.2";
		run.maxSpeed = "12.5";
		assertTrue(RunningDB.insertRunning(run, 1));
		File photo = new File(FileUtil.PHOTO_FILE_PATH + FileUtil.PHOTO_FILENAME);
		// Deleted so the avatar can only come from the server's get_avatar and must be written
		// again.
		photo.delete();

		RunningMainActivity home = home();
		assertEquals("Runner", text(home, R.id.userNameMainUInfoTxt));
		assertEquals("31", text(home, R.id.ageMainUInfoTxt));
		assertEquals("175" + app.getString(R.string.foot), text(home, R.id.heightMainUInfoTxt));
		assertEquals("68.5", text(home, R.id.weightMainUInfoTxt));
		// the profile shows whole beside the keys, each value on one line
		assertEquals(1, ((TextView) home.findViewById(R.id.heightMainUInfoTxt)).getLineCount());
		assertEquals(1, ((TextView) home.findViewById(R.id.weightMainUInfoTxt)).getLineCount());
		assertEquals(app.getString(R.string.userInfo_female), text(home, R.id.sexMainUInfoTxt));
		assertEquals("25:10", text(home, R.id.timeMainUInfoTxt));
		assertEquals("4.2", text(home, R.id.distanceMainUInfoTxt));
		assertEquals("12.5", text(home, R.id.speedMainUInfoTxt));
		// Once signed in, the login button stops taking clicks and shows its pressed background.
		assertFalse(home.findViewById(R.id.loginMainBtn).isClickable());
		assertEquals(R.drawable.home_setting_pressed, backgroundRes(home, R.id.loginMainBtn));

		ImageView head = (ImageView) home.findViewById(R.id.uHeadMainUInfoImg);
		// Polled until a bitmap of height 30 is set, since the download and decode finish later.
		TestSupport.waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) head.getDrawable()).getBitmap().getHeight() == 30);
		assertTrue(server.received().contains("account.php get_avatar"));
		// The saved file holds exactly the uploaded PNG bytes.
		assertTrue(Arrays.equals(png.toByteArray(), Files.readAllBytes(photo.toPath())));
		assertEquals(20, ((BitmapDrawable) head.getDrawable()).getBitmap().getWidth());
	}

	private void post(String body) throws Exception {
		// A direct POST to api/account.php; it passes only when the JSON answer has error 0.
		HttpURLConnection http = (HttpURLConnection) new URL(server.root() + "api/account.php").openConnection();
		http.setDoOutput(true);
		// Closing the stream finishes the body before the response is read.
		try (OutputStream out = http.getOutputStream()) {
			out.write(body.getBytes("UTF-8"));
		}
		assertEquals(0, new JSONObject(new String(http.getInputStream().readAllBytes(), "UTF-8")).getInt("error"));
	}

	@Test
	public void entriesAskForTreadmillUntilConnectedThenOpenTheirScreens() {
		RunningMainActivity home = home();
		// These four entries need a treadmill; without one each shows a dialog and starts nothing.
		int[] needTreadmill = { R.id.runningMainLat, R.id.athleticRecordsInfoMainLat, R.id.helpMainLat, R.id.shareMainLat };
		for (int id : needTreadmill) {
			home.findViewById(id).performClick();
			TextView message = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message);
			assertEquals(app.getString(R.string.please_connect_the_treadmill), message.getText().toString());
			// The negative button closes the dialog without opening a screen.
			ShadowDialog.getLatestDialog().findViewById(R.id.negativeButton).performClick();
			assertFalse(ShadowDialog.getLatestDialog().isShowing());
			assertNull(shadowOf(home).getNextStartedActivity());
		}

		// Only the flag is set, with no real connection, which is enough to open the entries.
		AppConfig.isBleConnected = true;
		Object[][] opens = {
				{ R.id.runningMainLat, "com.dorlevo.ui.other.RunningActivity_" },
				{ R.id.athleticRecordsInfoMainLat, FitnessRecordsActivity.class.getName() },
				{ R.id.helpMainLat, "com.dorlevo.ui.other.HelpActivity_" },
				{ R.id.shareMainLat, "com.dorlevo.ui.other.ShareActivity_" },
				{ R.id.loginMainBtn, LoginActivity_.class.getName() },
				{ R.id.registerMainBtn, RegisterActivity_.class.getName() },
				{ R.id.settingMainLat, "com.dorlevo.ui.other.SettingActivity_" },
				{ R.id.internetMainLat, "com.dorlevo.ui.other.InternetActivity_" },
				{ R.id.fitnessWebMainLat, "com.dorlevo.ui.other.FitnessWebActivity_" },
				{ R.id.connectTreadmillMainLat, BluetoothScanActivity_.class.getName() },
				{ R.id.uHeadMainUInfoImg, LoginActivity_.class.getName() } };
		// Each click is checked against the next started intent; the loop relies on every click
		// starting exactly one screen.
		for (Object[] o : opens) {
			home.findViewById((Integer) o[0]).performClick();
			assertEquals(o[1], shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
		// Once signed in, the avatar leads to profile editing instead of sign-in.
		AppConfig.isLogined = true;
		home.findViewById(R.id.uHeadMainUInfoImg).performClick();
		assertEquals("com.dorlevo.ui.other.EditUserInfoActivity_",
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	private static BluetoothDevice device(String mac, String name) {
		// A shadow device with the given address and name, as a scan result would carry.
		BluetoothDevice d = ShadowBluetoothDevice.newInstance(mac);
		shadowOf(d).setName(name);
		return d;
	}

	private static BluetoothAdapter adapter() {
		return BluetoothAdapter.getDefaultAdapter();
	}

	@Test
	public void scanListsTreadmillsConnectsCachesAndDisconnects() {
		// Permissions, the BLE feature and an enabled adapter are all set; with the adapter off,
		// the scan screen asks to enable it instead.
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(true);
		RunningMainActivity home = home();
		home.findViewById(R.id.connectTreadmillMainLat).performClick();
		Activity scan = TestSupport.startNext(home);
		shadowOf(Looper.getMainLooper()).idle();
		LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertEquals(app.getString(R.string.ble_scaning_txt), ((TextView) loading.findViewById(R.id.tv)).getText().toString());

		// The scan screen's registered LE callback; results are fed to it by hand.
		BluetoothAdapter.LeScanCallback radio = shadowOf(adapter()).getSingleLeScanCallback();
		// Of these three results only the one named "C2-1234" is listed, so the other two are left
		// out.
		radio.onLeScan(device("C0:FF:EE:00:00:02", "Speaker"), -60, new byte[0]);
		radio.onLeScan(device(MAC, "C2-1234"), -50, new byte[0]);
		radio.onLeScan(device("C0:FF:EE:00:00:03", null), -70, new byte[0]);
		shadowOf(Looper.getMainLooper()).idle();
		ListView found = (ListView) scan.findViewById(R.id.deviceNameScanFragListView);
		assertEquals(1, found.getAdapter().getCount());
		TextView row = (TextView) found.getAdapter().getView(0, null, found).findViewById(R.id.deviceNameBTSearchItemTxt);
		assertEquals("C2-1234", row.getText().toString());

		// Picking the row connects through the bound BleService.
		found.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BluetoothProfile.STATE_CONNECTED, ble.getConnectionState(MAC));
		assertTrue(AppConfig.isBleConnected);
		// The connected device is cached as a BluetoothModel.
		BluetoothModel cached = (BluetoothModel) ACache.get(app).getAsObject("CONNECTED_BLUE_TOOTH");
		assertEquals(MAC, cached.macAddress);
		ListView connected = (ListView) scan.findViewById(R.id.deviceNameConnFragListView);
		assertEquals("C2-1234", ((TextView) connected.getAdapter().getView(0, null, connected)
				.findViewById(R.id.deviceNameBTSearchItemTxt)).getText().toString());

		// The home screen goes through a full stop and restart so that on coming back it shows the
		// connected device's name and icon.
		controller.pause().stop().restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("C2-1234", text(home, R.id.blueToothNameMainTxt));
		assertEquals(R.drawable.home_page_bluetooth_pressed, backgroundRes(home, R.id.blueToothMainLats));

		// Picking the connected row disconnects, clears the flag and the cache, and resets the
		// name to "--".
		connected.performItemClick(null, 0, 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(BluetoothProfile.STATE_DISCONNECTED, ble.getConnectionState(MAC));
		assertFalse(AppConfig.isBleConnected);
		assertNull(ACache.get(app).getAsObject("CONNECTED_BLUE_TOOTH"));
		assertEquals("--", text(home, R.id.blueToothNameMainTxt));
	}

	@Test
	public void treadmillNotificationIsBroadcastAndDisconnectReconnects() {
		home();
		// The cache entry is put before connecting, as a scan connect would leave it.
		ACache.get(app).put("CONNECTED_BLUE_TOOTH", new BluetoothModel("C2-1234", MAC));
		ble.connect(MAC, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(AppConfig.isBleConnected);
		final Intent[] got = new Intent[1];
		LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				got[0] = intent;
			}
		}, new IntentFilter("com.tuner168.api.test.ACTION_NOTIFY_DATA"));

		// Any bytes serve here; the check is that they arrive unchanged.
		byte[] frame = { 0x09, 0x01, 0x0D, 0x0A };
		// The service callback hands the bytes to the app as the treadmill would.
		ble.getCallBack().onCharacteristicChanged(MAC, frame);
		shadowOf(Looper.getMainLooper()).idle();
		// The local broadcast carries the device address and the raw bytes as extras.
		assertEquals(MAC, got[0].getStringExtra(RunningMainActivity.EXTRA_DEVIE_MAC));
		assertTrue(Arrays.equals(frame, got[0].getByteArrayExtra(RunningMainActivity.EXTRA_DATA)));

		ble.disconnect(MAC); // the treadmill drops the link
		shadowOf(Looper.getMainLooper()).idle();
		// After the drop the link is connected again and the flag is still set.
		assertEquals(BluetoothProfile.STATE_CONNECTED, ble.getConnectionState(MAC));
		assertTrue(AppConfig.isBleConnected);
	}

	@Test
	public void leavingTheScanWhileItRunsClosesItsDialog() {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(true);
		// The scan screen is built on its own, without the home screen.
		ActivityController<BluetoothScanActivity_> scan = Robolectric.buildActivity(BluetoothScanActivity_.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		LoadingDialog loading = (LoadingDialog) ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		// Pausing dismisses the scanning dialog, and resuming shows a new one.
		scan.pause();
		assertFalse(loading.isShowing());
		scan.resume();
		assertTrue(ShadowDialog.getLatestDialog() != loading && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void bluetoothOffAsksToTurnItOnAndRefusalCloses() {
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		shadowOf(adapter()).setEnabled(false);
		Activity scan = Robolectric.buildActivity(BluetoothScanActivity_.class).setup().get();
		// The enable request is started for a result; refusing it finishes the screen.
		Intent ask = shadowOf(scan).getNextStartedActivityForResult().intent;
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, ask.getAction());
		assertFalse(scan.isFinishing());
		shadowOf(scan).receiveResult(ask, Activity.RESULT_CANCELED, null);
		assertTrue(scan.isFinishing());
	}

	@Test
	public void closingTheHomeScreenEndsItsTitleThread() {
		Set<Thread> titles = new HashSet<Thread>();
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		home();
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			// Title threads are the new ones whose stack mentions MyThread.
			if (!before.contains(t) && Arrays.toString(t.getStackTrace()).contains("MyThread")) {
				titles.add(t);
			}
		}
		// Exactly one title thread runs per home screen.
		assertEquals(1, titles.size());
		controller.pause().stop().destroy();
		// The thread ends some time after destroy, so its state is polled.
		TestSupport.waitFor(() -> !titles.iterator().next().isAlive());
	}

	@Test
	public void backShowsPressAgainToastFirst() {
		RunningMainActivity home = home();
		// The first back press only shows the press-again toast and leaves the screen open.
		home.onBackPressed();
		assertEquals(app.getString(R.string.clickQuitAgain), TestSupport.toast());
		assertFalse(home.isFinishing());
	}
}
