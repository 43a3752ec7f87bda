/*
 * Gathers the app's constants: server endpoints built from SERVER_ROOT, preference keys, crop
 * sizes and message codes. It also has small helpers for a download list, scene video paths and
 * asset bitmaps. Endpoint strings are concatenated once at class load, so changing the root later
 * has no effect on them.
 */
package com.dorlevo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 常量定义
 */
public class Constant {
	/**
	 * 服务器根地址: the one setting for the web server. It comes from the system property
	 * "treadmill.server" (a root ending in "/", e.g. http://127.0.0.1:8080/daemon/treadmill/) and
	 * defaults to the original address. These fields are static final and are read once, when this
	 * class loads, so a run or test must set the property before anything touches Constant.
	 */
	public static final String SERVER_ROOT = System.getProperty("treadmill.server", "http://203.0.113.10/daemon/treadmill/");
	/**
	 * 服务器路由接口
	 * 
	 */
	public static final String SERVER_URL = SERVER_ROOT + "api/"; // 服务器测试地址
	public static final String INTERNET_WEB_URL = "http://www.vendor-site.example";
	public static final String FITNESS_WEB_URL = "http://www.fitness.com";
	/**
	 * Endpoints append a script name to SERVER_URL, so USER_URL is SERVER_ROOT followed by
	 * "api/account.php".
	 */
	public static final String USER_URL = SERVER_URL + "account.php"; // 登录账号
	// 服务器版本接口
	public static final String VERSION_URL = SERVER_URL + "revision.php";
	public static final String APP_DOWNLOAD_URL = "http://www.vendor-site.example/downcn_list.aspx"; // APP下载页
	// 服务器运动,场景地址
	public static final String EXERCISE_URL = SERVER_URL + "exercise.php";
	public static final String SCENCE_URL = SERVER_URL + "video.php";
	/**
	 * Cover images use SERVER_ROOT directly, so their path has no "api/" segment.
	 */
	public static final String SCENCE_PIC_URL = SERVER_ROOT + "video/"; // 视频封面图片路径
	

	
	/**
	 * 请求参数Json数据解析
	 */
	public static final String action = "action";
	public static final String params = "params";
	/**
	 * 账号密码保存Key
	 */
	public static final String PREFERENCE_USER_ACCOUNT = "account"; // 账号
	public static final String PREFERENCE_USER_PASS = "password"; // 密码
	public static final String PERFERENCE_USER_ID = "uid";
	public static final String PREFERENCE_USER_LONGIN = "isLogin";
	/**
	 * 程序数据永久Key
	 */
	public static final String ISFIRST = "ISFIRST";
	public static final String CUSTOM_DIALOG_IS_SHOWING = "CUSTOM_DIALOG_IS_SHOWING";
	public static final String BLUETOOTH_NAME = "BLUETOOTH_NAME";
	public static final String BLUETOOTH_MAC = "BLUETOOTH_MAC";
	public static final String BLUETOOTH_ITEM_POSITION = "BLUETOOTH_ITEM_POSITION";
	public static final String BLUETOOTH_MAKE_DISCONNECT = "BLUETOOTH_MAKE_DISCONNECT";
	public static final String CONNECTED_BLUE_TOOTH = "CONNECTED_BLUE_TOOTH";
	public static final String PROGRAM_MODE_ITEM_POSITION = "PROGRAM_MODE_ITEM_POSITION"; //程序运行模式列位置
	public static final String GOAL_PROGRAM_MANUAL_MODE = "GOAL_PROGRAM_MANUAL_MODE";//手动运动模式
	public static final String GOAL_PROGRAM_MODE_TARGET_TIME = "GOAL_PROGRAM_MODE_TARGET_TIME"; //目标程序模式时间选择
	public static final String RUNNING_SCENCE_VIEW_DATA = "RUNNING_SCENCE_VIEW_DATA";//场景视频数据
	public static final String RUNNING_START_TIME = "RUNNING_START_TIME"; //跑步开始时间
	public static final String TIME_DATE = "TIME_DATE"; //跑步记录开始时间
	public static final String loginCount = "loginCount";
	public static final String loginSuccCount = "loginSuccCount";
	/**
	 * 裁切头像输出尺寸及xy高宽比例
	 */
	public static final int REG_HEAD_IMG_OUTPUT_X = 300;
	/**
	 * Tying Y to X makes the cropped head image 300 by 300, with a 1:1 aspect ratio.
	 */
	public static final int REG_HEAD_IMG_OUTPUT_Y = REG_HEAD_IMG_OUTPUT_X;
	public static final int REG_HEAD_IMG_ASPECT_X = 1;
	public static final int REG_HEAD_IMG_ASPECT_Y = REG_HEAD_IMG_ASPECT_X;

	/**
	 * 隐私条款路径
	 */
	public static final String PRIVACY_CH_PATH = SERVER_ROOT + "static/privacy_cn.php";
    public static final String PRIVACY_EN_PATH = SERVER_ROOT + "static/privacy_en.php";
    
	/**
	 * 更新列表存储地址
	 */
	public static final List<String> URL_LIST = new ArrayList<String>();
	/** 下载的url和名称映射 */
	public static final Map<String, String> URL_MAP = new HashMap<String, String>();

	/**
	 * A repeated key is appended to URL_LIST again, while URL_MAP keeps only its latest value.
	 * Neither collection is synchronized.
	 */
	public static void saveData(String key, String value) {
		URL_LIST.add(key);
		URL_MAP.put(key, value);
	}

	/**
	 * 获取场景视频FilePath
	 * 
	 * @param filename
	 * @return
	 */
	public static String getFilePath(String filename) {
		// The name is appended with no separator added, so SCENCE_FILENAME must end with one.
		String filePath = FileUtil.SCENCE_FILENAME + filename;
		return filePath;
	}

	/**
	 * 获取场景视频临时路径
	 * 
	 * @param filename
	 * @return
	 */
	public static String getTempPath(String filename) {
		// The temporary file sits beside the final one, e.g. "a.mp4" becomes the prefix plus
		// "a.mp4.temp".
		filename = filename + ".temp";
		String pic = FileUtil.SCENCE_FILENAME + filename;
		return pic;
	}

	/**
	 * 文件读取
	 */
	public static final int ERROR_FILELENGTH = 2;
	public static final int MSG_FILELENGTH = 1;
	public static final int MSG_UPDATE = 3;
	public static final int MSG_FINISH = 4;
	public static final int ERROR_TEMP = 5;
	
	
	/**
	 * 读取Assets资源文件
	 */
	public static Bitmap getImageFromAssetsFile(Context mContext, String filename) {
		Bitmap image = null;
		AssetManager am = mContext.getResources().getAssets();
		InputStream is;
		// Returns null when the asset can't be opened, and BitmapFactory also yields null for data
		// it can't decode.
		try {
			is = am.open(filename);
			image = BitmapFactory.decodeStream(is);
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return image;
	}
	
}
