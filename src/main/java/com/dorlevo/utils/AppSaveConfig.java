/*
 * Copies the saved account, password, user id and login flag from preferences into AppConfig's
 * static fields. The other fields here are plain static settings.
 */
package com.dorlevo.utils;

import android.content.Context;

/**
 * AppSaveConfig
 */
public class AppSaveConfig {
	public static String encoding = "UTF-8";
	public static boolean isTrafficControl; // 是否是流量控制状态
	public static boolean isIgnoreForcedUpdate;//是否忽略强制更新
	public static boolean isProgramAlive; // 是否只运行一个程序
	public static String websiteUrl; // 父网站

	/**
	 * APP配置文件读取方法
	 */
	public static void readAppConfig(Context context) {
		AppConfig.userAccount = PreferenceUtils.getPrefString(context,Constant.PREFERENCE_USER_ACCOUNT, "");
		AppConfig.userPassword = PreferenceUtils.getPrefString(context,Constant.PREFERENCE_USER_PASS, "");
		AppConfig.userUID = PreferenceUtils.getPrefInt(context,Constant.PERFERENCE_USER_ID, 0);
		
		int loginIsTrue = PreferenceUtils.getPrefInt(context,
				Constant.PREFERENCE_USER_LONGIN, 0);
		// A missing key reads as the default 0, meaning logged out; any nonzero stored value
		// counts as logged in.
		if (loginIsTrue == 0) {
			AppConfig.isLogined = false;
		} else {
			AppConfig.isLogined = true;
		}
	}
}
