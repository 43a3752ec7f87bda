/*
 * Runs the settings screen. Once the views are bound, the volume seek bar shows the current
 * music-stream volume and the brightness seek bar shows the system brightness. The logout button
 * is clickable only while AppConfig.isLogined is true. Both seek bar callbacks act only on user
 * drags: they write the new value to the system, then read it back, so the bar and the window show
 * what the system accepted. Row clicks open the system Bluetooth or wireless settings or the
 * version screen. Logout clears the stored credentials, opens the login screen and deletes the
 * cached photo file.
 */
package com.dorlevo.ui.other;

import android.content.Intent;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.ui.LoginActivity;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.AppSaveConfig;
import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.SystemSettingUtil;

import java.io.File;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.SeekBarProgressChange;
import org.androidannotations.annotations.ViewById;

/**
 * 设置界面
 */
@Fullscreen
@EActivity(R.layout.activity_running_setting)
public class SettingActivity extends BaseActivity {

	LogUtil logger = LogUtil.jLog();
	/********** 控件引用 ****************************************************************/

	@ViewById
	ImageView backTopNaviImg;// 返回按钮

	@ViewById
	RelativeLayout blueToothSettingLat, wifiSettingLat, versionInfoSettingLat;

	@ViewById
	Button exitSettingBtn;

	@ViewById
	SeekBar volumeSettingSeekBar, brightnessSettingSeekBar;

	/********** 数据引用 ***************************************************************/
	private AudioManager mAudioManager;// 获得声音管理者

	/**
	 * 当视图加载完成后进行初始化操作
	 */
	@AfterViews
	void loadView() {
		// This must be set before updateUi and before any seek bar callback, because all of them
		// use mAudioManager.
		mAudioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
		updateUi();
		isClickAbleExitLoginBtn();
	}

	/**
	 * 初始化UI控件数据
	 */
	private void updateUi() {

		// 设置音量参数信息
		int currVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Progress is in raw music-stream volume steps, the same units that turnVolume receives in
		// the volume callback.
		volumeSettingSeekBar.setProgress(currVolum);

		// 设置背光参数信息
		int currBright = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
		// If the setting can't be read, 255 is used, so the bar shows full brightness; the value
		// is on the system 0–255 scale.
		brightnessSettingSeekBar.setProgress(currBright);
	}

	/**
	 * 蓝牙设置
	 */
	@Click
	void blueToothSettingLat() {
		// Opens the system Bluetooth settings screen in place of a screen of this app.
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}

	/**
	 * 音频线设置
	 */
	@Click
	void audioToothSettingLat() {
		// Opens the same system Bluetooth settings screen as blueToothSettingLat.
		Intent intent = new Intent(Settings.ACTION_BLUETOOTH_SETTINGS);
		startActivity(intent);
	}

	/**
	 * 退出登录
	 */
	@Click
	void exitSettingBtn() {
		// Syncs clickability with AppConfig.isLogined, then logs out; exitLogin disables the
		// button again at its end.
		isClickAbleExitLoginBtn();
		exitLogin();
	}

	// 退出登录按钮是否可点击
	private void isClickAbleExitLoginBtn() {
		// Reads the static login flag at call time; a button that isn't clickable gets no clicks,
		// so exitSettingBtn can't fire while logged out.
		if (AppConfig.isLogined) {
			exitSettingBtn.setClickable(true);
		} else {
			exitSettingBtn.setClickable(false);
		}
	}

	/**
	 * 无线设置
	 */
	@Click
	void wifiSettingLat() {
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		startActivity(intent);
	}

	/**
	 * 版本信息设置
	 */
	@Click
	void versionInfoSettingLat() {
		Intent intent = new Intent(this, ClassUtils.getAAClass(VersionInfoActivity.class));
		// If the version screen is already in the task, the activities above it are cleared and it
		// is brought forward instead of being stacked a second time.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * 音量设置
	 * 
	 * @param progress
	 * @param fromUser
	 */
	@SeekBarProgressChange
	void volumeSettingSeekBar(final int progress, final boolean fromUser) {
		// Calls to setProgress from updateUi and from the read-back at the end of this method
		// arrive with fromUser false and return here, so the read-back doesn't loop.
		if (!fromUser) {
			return;
		}
		int maxVolum = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		int currProgress = volumeSettingSeekBar.getProgress();
		// Only progress in 0..max is applied. For example, with max 15 a progress of 20 skips the
		// write, and the read-back below snaps the bar to the real volume.
		if (currProgress >= 0 && currProgress <= maxVolum) {
			SystemSettingUtil.turnVolume(mAudioManager, AudioManager.STREAM_MUSIC, currProgress, 0);
		}
		// 更新SeekBar音量信息
		int currVolum = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		// Shows the volume the system actually kept, which can differ from the dragged value.
		volumeSettingSeekBar.setProgress(currVolum);
	}

	/**
	 * 背光设置
	 * 
	 * @param progress
	 * @param fromUser
	 */
	@SeekBarProgressChange
	void brightnessSettingSeekBar(final int progress, final boolean fromUser) {
		// Programmatic progress changes are ignored, as in the volume callback.
		if (!fromUser) {
			return;
		}
		Integer tmpInt = brightnessSettingSeekBar.getProgress();
		// 在系统中设置屏幕亮度值SCREEN_BRIGHTNESS (0--255)
		SystemSettingUtil.turnBrightNess(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, tmpInt);
		// 获得当前屏幕亮度值
		tmpInt = Settings.System.getInt(getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, -1);
		// 取得Window属性
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// 将系统亮度值(0--255)转化为窗口亮度(0--1)
		if (tmpInt >= 0 && tmpInt <= 255) {
			// Maps the system scale to the window's 0–1 scale: 128 gives 128/255 ≈ 0.502. When the
			// read fails (-1), screenBrightness keeps its old value, but the attributes are still
			// reapplied.
			lp.screenBrightness = tmpInt / 255.0f;
		}
		// 设置lp亮度值给getWindow亮度,改变当前屏幕亮度
		getWindow().setAttributes(lp);
	}

	/**
	 * Clears the account, password, user id and login flag in preferences. readAppConfig is called
	 * only after all four are cleared, so whatever it reads sees the logged-out state before the
	 * login screen starts.
	 */
	private void exitLogin() {
		// 清楚登录信息,退出登录
		PreferenceUtils.setPrefString(this.getApplicationContext(), Constant.PREFERENCE_USER_ACCOUNT, "");
		PreferenceUtils.setPrefString(this.getApplicationContext(), Constant.PREFERENCE_USER_PASS, "");
		PreferenceUtils.setPrefInt(this.getApplicationContext(), Constant.PERFERENCE_USER_ID, 0);
		PreferenceUtils.setPrefInt(this.getApplicationContext(), Constant.PREFERENCE_USER_LONGIN, 0);
		AppSaveConfig.readAppConfig(getApplicationContext());
		startActivity(new Intent(this, ClassUtils.getAAClass(LoginActivity.class)));
		AppManager.getAppManager().finishActivity();
		// Removes the photo at FileUtil.PHOTO_FILE_PATH + PHOTO_FILENAME if it exists; the result
		// of delete is not checked.
		File mFile = new File(FileUtil.PHOTO_FILE_PATH + FileUtil.PHOTO_FILENAME);
		if (mFile.exists()) {
			mFile.delete();
		}
		exitSettingBtn.setClickable(false);
	}

	/**
	 * 返回
	 */
	@Click
	void backTopNaviImg() {
		AppManager.getAppManager().finishActivity(this);
	}

	/*
	 * 销毁类即finish()结束该类时调用,防止内存泄漏
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The same finishActivity call is made here and from the back icon, so AppManager is told
		// about this activity whichever way it closes.
		AppManager.getAppManager().finishActivity(this);
	}
}
