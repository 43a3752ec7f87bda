/*
 * Holds process-wide mutable state in public static fields: run and connection flags, screen
 * metrics, the current user, and the URI the video player starts with. It also offers helpers for
 * the account name used in statistics and for the app's version code and name. Readers see
 * whatever was last written, and every field returns to its initializer when the process restarts.
 */
package com.dorlevo.utils;

import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Environment;

import com.dorlevo.base.BaseApplication;
import com.dorlevo.ui.R;

import java.io.File;

/**
 * 全局应用程序配置
 */
public class AppConfig {
	/**
	 * App全局配置
	 */
	public static boolean isDeBug = true; //全局测试还是服务器使用开关
	public static boolean isGPRS = false; // 是否是移动网络
	public static boolean isRunning = false;// 是否跑步中
	public static boolean isBleConnected = false; // ble 设备是否远接上
	public static int bleConnState = 1; // 设备连接状态
	public static boolean isLogined = false; // 用户是否登录
	public static boolean isShowMode = false; // 展示模式
	public static int phoneWidth = 0;
	public static int phoneHeight = 0;
	public static int statusBarHeight = 0; //状态栏高度
	public static float phoneDensity = 0;
	public static int phoneDPI = 0; //dpi
	public static boolean DIALOG_BLUETOOTH_IS_SHOWING = false; //蓝牙列表是否展示
	public static String deviceId;
	//用户信息
	public static long userUID;
	public static String userAccount;
	public static String userPassword;
	public static String userIconURL;
	/**
	 * Built once, when the class loads, from the external storage root plus a fixed file name.
	 */
	public static final String headImgSavePath = Environment
			.getExternalStorageDirectory() + File.separator + "HeadImage.jpg";

	public static Uri videoUri = null;

	/**
	 * log 日志标示
	 */
	public static final String R_LOG_TAG_ALL = "Running";
	public static final String R_LOG_TAG_NET = "NetWork";
	/**
	 * 获取未登录状态下统计所需的用户名
	 */
	public static String getStatUserAccount() {
		// An empty account falls back to the localized notLogin string, so statistics always get a
		// non-empty name when that resource has text.
		if(StringUtils.isNotEmpty(AppConfig.userAccount)){
			return AppConfig.userAccount;
		}
		return StringUtils.getStr(R.string.notLogin);
	}

	/**
	 * 获取App版本号
	 */
	public static int getVersionCode() {
		// Stays 0 if the package lookup throws NameNotFoundException. BaseApplication.baseApp must
		// already be set, or the call fails.
		int versionCode = 0;
		try {
			// 获取软件版本号，对应AndroidManifest.xml下android:versionCode
			versionCode = BaseApplication.baseApp.getPackageManager()
					.getPackageInfo(BaseApplication.baseApp.getPackageName(),
							PackageManager.GET_CONFIGURATIONS).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionCode;
	}

	/**
	 * 获取App版本名称
	 */
	public static String getVersionName() {
		// Stays the empty string on lookup failure, mirroring getVersionCode.
		String versionName = "";
		try {
			// 获取软件版本名称，对应AndroidManifest.xml下android:versionName
			versionName = BaseApplication.baseApp.getPackageManager()
					.getPackageInfo(BaseApplication.baseApp.getPackageName(),
							PackageManager.GET_CONFIGURATIONS).versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return versionName;
	}
}
