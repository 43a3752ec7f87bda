/*
 * A shared logger that tags each line with the simple name of the first class on the call stack
 * that is not LogUtil or a thread or dalvik frame. As a result, each caller's class names its own
 * log lines.
 */
package com.dorlevo.utils;

import android.util.Log;

/**
 * 日志输出，标记为调用者的类名
 */
public class LogUtil {
	private static final LogUtil logger = new LogUtil();

	public static LogUtil jLog() {
		return logger;
	}

	private String tag() {
		// The stack is captured and walked again on every log call.
		StackTraceElement[] trace = Thread.currentThread().getStackTrace();
		for (StackTraceElement e : trace) {
			if (!e.getClassName().equals(LogUtil.class.getName()) && !e.getClassName().startsWith("java.lang.Thread")
					&& !e.getClassName().startsWith("dalvik.")) {
				// For com.x.Foo the tag is Foo. An inner class keeps its suffix, for example
				// Outer$1.
				return e.getClassName().substring(e.getClassName().lastIndexOf('.') + 1);
			}
		}
		return "dorlevo";
	}

	public void d(Object msg) {
		Log.d(tag(), String.valueOf(msg));
	}

	public void e(Object msg) {
		if (msg instanceof Throwable) {
			// A Throwable is logged together with its stack trace.
			Log.e(tag(), ((Throwable) msg).getMessage(), (Throwable) msg);
		} else {
			Log.e(tag(), String.valueOf(msg));
		}
	}
}
