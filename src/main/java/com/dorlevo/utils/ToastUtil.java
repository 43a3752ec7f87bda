/*
 * Shows a short or long toast with the application as its context, so it still works after the
 * calling activity is gone. It must be called on a thread that has a Looper.
 */
package com.dorlevo.utils;

import android.widget.Toast;

import com.dorlevo.base.BaseApplication;

/**
 * 应用级的提示
 */
public class ToastUtil {

	public static void showShort(String msg) {
		Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_SHORT).show();
	}

	public static void showLong(String msg) {
		Toast.makeText(BaseApplication.getInstance(), msg, Toast.LENGTH_LONG).show();
	}
}
