/*
 * Checks the settings screen: its seek bars set the music volume and screen brightness, its rows
 * open system or app screens, and sign-out clears the saved login and goes to sign-in. Each test
 * starts from a reset app and builds SettingActivity_ through its full lifecycle. The sign-out
 * test seeds preferences and a photo file first so their removal can be seen.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.media.AudioManager;
import android.provider.Settings;
import android.widget.SeekBar;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.LoginActivity_;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppSaveConfig;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private Context app;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
	}

	/**
	 * setProgress alone doesn't report a user change, so the listener is called with fromUser
	 * true, as a drag would call it.
	 */
	private static void drag(SeekBar bar, int progress) {
		bar.setProgress(progress);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
	}

	private String nextAction(SettingActivity activity) {
		// Takes the next started intent off the queue, so each call checks one row's launch.
		return shadowOf(activity).getNextStartedActivity().getAction();
	}

	@Test
	public void barsSetVolumeAndBrightnessAndRowsOpenTheirScreens() {
		SettingActivity activity = Robolectric.buildActivity(SettingActivity_.class).setup().get();
		AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);

		drag(activity.volumeSettingSeekBar, 7);
		assertEquals(7, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(7, activity.volumeSettingSeekBar.getProgress());
		drag(activity.volumeSettingSeekBar, 0);
		assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
		assertEquals(0, activity.volumeSettingSeekBar.getProgress());

		// A value of 102 out of 255 goes to the system setting as is, and to the window as 102 /
		// 255 = 0.4.
		drag(activity.brightnessSettingSeekBar, 102);
		assertEquals(102, Settings.System.getInt(app.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1));
		assertEquals(102 / 255.0f, activity.getWindow().getAttributes().screenBrightness, 0.001f);

		activity.blueToothSettingLat.performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextAction(activity));
		// The audio row opens the same Bluetooth settings as the Bluetooth row.
		activity.findViewById(com.dorlevo.ui.R.id.audioToothSettingLat).performClick();
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextAction(activity));
		activity.wifiSettingLat.performClick();
		assertEquals(Settings.ACTION_WIRELESS_SETTINGS, nextAction(activity));
		activity.versionInfoSettingLat.performClick();
		Intent version = shadowOf(activity).getNextStartedActivity();
		assertEquals(VersionInfoActivity_.class.getName(), version.getComponent().getClassName());
		assertTrue((version.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
	}

	@Test
	public void signOutClearsTheLoginOpensSignInAndDeletesThePhoto() throws Exception {
		PreferenceUtils.setPrefString(app, "account", "runner@example.com");
		PreferenceUtils.setPrefString(app, "password", "0123456789abcdef0123456789abcdef");
		PreferenceUtils.setPrefInt(app, "uid", 5);
		PreferenceUtils.setPrefInt(app, "isLogin", 1);
		// Loads the seeded preferences into AppConfig so the screen starts signed in.
		AppSaveConfig.readAppConfig(app);
		File photo = new File(FileUtil.PHOTO_FILE_PATH + FileUtil.PHOTO_FILENAME);
		photo.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(photo)) {
			out.write(new byte[] { 1, 2, 3 });
		}

		SettingActivity activity = Robolectric.buildActivity(SettingActivity_.class).setup().get();
		assertTrue(activity.exitSettingBtn.isClickable());
		// the button shows whole on the phone's screen, so it can be pressed
		Rect shown = new Rect();
		assertTrue(activity.exitSettingBtn.getGlobalVisibleRect(shown));
		// A visible height equal to the full height means no part of the button is clipped off the
		// screen.
		assertEquals(activity.exitSettingBtn.getHeight(), shown.height());
		activity.exitSettingBtn.performClick();

		// Cleared values come back as empty strings and zeros, not the defaults passed in, so they
		// were written rather than removed.
		assertEquals("", PreferenceUtils.getPrefString(app, "account", "x"));
		assertEquals("", PreferenceUtils.getPrefString(app, "password", "x"));
		assertEquals(0, PreferenceUtils.getPrefInt(app, "uid", -1));
		assertEquals(0, PreferenceUtils.getPrefInt(app, "isLogin", -1));
		assertFalse(AppConfig.isLogined);
		assertEquals(0, AppConfig.userUID);
		assertEquals(LoginActivity_.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertFalse(photo.exists());
		// After sign-out the button is no longer clickable, which matches a screen opened while
		// signed out.
		assertFalse(activity.exitSettingBtn.isClickable());

		// signed out, the button can't be pressed from the start
		SettingActivity again = Robolectric.buildActivity(SettingActivity_.class).setup().get();
		assertFalse(again.exitSettingBtn.isClickable());
	}
}
