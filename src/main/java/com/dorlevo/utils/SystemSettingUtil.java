/*
 * Sets the volume of an AudioManager stream and writes one integer into Settings.System. When the
 * write is refused, it logs the error rather than throwing.
 */
package com.dorlevo.utils;

import android.content.ContentResolver;
import android.media.AudioManager;
import android.provider.Settings;

/**
 * 系统音量和屏幕亮度设置
 */
public class SystemSettingUtil {
	private static LogUtil logger = LogUtil.jLog();

	public static void turnVolume(AudioManager audioManager, int streamType, int volume, int flags) {
		// The volume is on the stream's own scale, from 0 to getStreamMaxVolume(streamType). Flags
		// such as FLAG_SHOW_UI are passed through unchanged.
		audioManager.setStreamVolume(streamType, volume, flags);
	}

	/**
	 * Writes the system setting (e.g. SCREEN_BRIGHTNESS, 0 to 255). Without the user's grant to
	 * modify system settings the write is refused and the setting keeps its value.
	 */
	public static void turnBrightNess(ContentResolver resolver, String name, int value) {
		try {
			Settings.System.putInt(resolver, name, value);
		} catch (SecurityException e) {
			logger.e(e);
		}
	}
}
