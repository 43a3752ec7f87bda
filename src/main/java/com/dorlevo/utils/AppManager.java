/*
 * Keeps one process-wide stack of live activities. BaseActivity pushes each screen in onCreate and
 * removes it in onDestroy. finishAllActivity pops and finishes screens from the newest down until
 * the stack is empty. When a finished screen later runs its onDestroy, its removal finds nothing
 * left to remove. The stack is static, so it exists before getAppManager first creates the
 * instance.
 */
package com.dorlevo.utils;

import android.app.Activity;

import java.util.Stack;

/**
 * 界面栈管理：登记打开的界面，按需结束
 */
public class AppManager {
	private static Stack<Activity> activityStack = new Stack<Activity>();
	private static AppManager instance;

	private AppManager() {
	}

	public static AppManager getAppManager() {
		if (instance == null) {
			instance = new AppManager();
		}
		return instance;
	}

	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/** 界面销毁时移出栈，不再结束它 */
	public void removeActivity(Activity activity) {
		activityStack.remove(activity);
	}

	/** 结束最后登记的界面 */
	public void finishActivity() {
		if (!activityStack.isEmpty()) {
			finishActivity(activityStack.lastElement());
		}
	}

	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			activity.finish();
		}
	}

	public void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			activityStack.pop().finish();
		}
	}
}
