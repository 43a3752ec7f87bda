/*
 * Sets up process-wide state when the app starts and ends the whole process on exit. onCreate
 * stores the instance in a static field that getInstance and isDebugMode read, registers a
 * connectivity receiver and fills the static media lists. exitApp needs two calls within one
 * second before onTerminate unregisters that receiver, closes all activities and ends the process.
 */
package com.dorlevo.base;

import android.app.ActivityManager;
import android.app.Application;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.net.ConnectivityManager;

import com.dorlevo.media.VideoUtil;
import com.dorlevo.model.Mp3Model;
import com.dorlevo.model.VideoModel;
import com.dorlevo.mp3.MusicUtils;
import com.dorlevo.receiver.ConnectionChangeReceiver;
import com.dorlevo.ui.R;
import com.dorlevo.utils.ACache;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.RequestManager;
import com.dorlevo.utils.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BaseApplication extends Application {
	private ConnectionChangeReceiver mConnectionChangeReceiver;
	private long firstTime;
	public static ArrayList<Mp3Model> mp3Lists=new ArrayList<Mp3Model>();
	public static List<VideoModel> videoLists=new ArrayList<VideoModel>();
	public static List<Map<String,String>> allDevicesMapsLists=new ArrayList<Map<String,String>>();
	public static BaseApplication baseApp;
	
	/**
	 * Returns null until onCreate has run.
	 */
	public static BaseApplication getInstance(){
		return baseApp;
	}
	
	@Override
	public void onCreate() {
		baseApp=this;
		//网络连接的广播接收器
		mConnectionChangeReceiver = new ConnectionChangeReceiver();
		IntentFilter mIntentFilter = new IntentFilter();
		mIntentFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
		registerReceiver(mConnectionChangeReceiver, mIntentFilter);
		
		RequestManager.init(this);
		// These assignments replace the empty lists that the static fields start with.
		mp3Lists=MusicUtils.getmp3Lists(baseApp);
		videoLists=VideoUtil.getVideoList(baseApp);
		FileUtil.creatScenceCard();
	}
	
	public  void exitApp() {
		long secondTime = System.currentTimeMillis();
		// Example: firstTime starts at 0, so a first call shows the toast and stores the time. A
		// second call 600 ms later finds 600 <= 1000 and terminates, while a call 1500 ms later
		// shows the toast again and resets the time.
		if (secondTime - firstTime > 1000) { 
			ToastUtil.showShort(getString(R.string.clickQuitAgain));
			firstTime = secondTime;
		} else {
			onTerminate();
		}
	}

	@Override
	public void onLowMemory() {
		super.onLowMemory();
	}
	@Override
	public void onTerminate() {

		// 程序终止的时候执行
		unregisterReceiver(mConnectionChangeReceiver);
		AppManager.getAppManager().finishAllActivity();
		ACache.get(this).put("conn_bluetooth","");
		ActivityManager activityMgr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		activityMgr.killBackgroundProcesses(getPackageName());
		System.exit(0);
		super.onTerminate();
	}

	public static boolean isDebugMode() {
		ApplicationInfo info = baseApp.getApplicationInfo();
		return (info.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
	}

}
