/*
 * Converts between epoch milliseconds and formatted text, and shows a duration as minutes and
 * seconds.
 */
package com.dorlevo.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 时间格式转换
 */
public class DateTimeUtils {

	public static String getLongToString(long time, String pattern) {
		// Each call creates its own formatter in the default time zone and locale, so calls on
		// different threads share no formatter.
		return new SimpleDateFormat(pattern).format(new Date(time));
	}

	/** 解析失败返回0 */
	public static long getStrToLong(String time, String pattern) {
		try {
			return new SimpleDateFormat(pattern).parse(time).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}

	/** 毫秒转成 mm:ss */
	public static String formatTime(long ms) {
		// Minutes are not capped at 59: 3723000 ms gives 3723 secs, which prints as 62:03.
		long secs = ms / 1000;
		return String.format("%02d:%02d", secs / 60, secs % 60);
	}
}
