/*
 * Looks up string resources through the application instance, and trims whitespace from a password
 * while passing null through.
 */
package com.dorlevo.utils;

import com.dorlevo.base.BaseApplication;

/**
 * 文本工具
 */
public class TextUtil {

	public static String getString(int resId) {
		return BaseApplication.getInstance().getString(resId);
	}

	/** 去掉密码两端的空白 */
	public static String cleanPassword(String password) {
		return password == null ? null : password.trim();
	}
}
