package com.dorlevo.utils;

import android.app.Service;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.support.v4.app.Fragment;

import java.util.Date;
import java.util.List;

/**
 * 类的获取
 */
public class ClassUtils {
	private static LogUtil logger = LogUtil.jLog(); // log系统

	/**
	 * 获取生成的service
	 * 
	 * @param cls
	 */
	public static Service getAAService(Class<?> cls) {
		// A missing generated class throws; the other failures below are logged and return null.
		Service mService = null;
		if (cls == null) {
			return mService;
		}
		//如果此时的类已是_结尾，则直接生成实例化类即是
		if (cls.getCanonicalName().endsWith("_")) {
			try {
				mService = (Service) cls.newInstance();
			} catch (InstantiationException e) {
				logger.e(e);// 实例化错误
			} catch (IllegalAccessException e) {
				logger.e(e);// 非法控制
			}
			return mService;
		}
		// Otherwise look up the generated sibling, e.g. com.x.Foo becomes com.x.Foo_.
		String cName = cls.getCanonicalName() + "_";
		try {
			mService = (Service) Class.forName(cName).newInstance();
		} catch (InstantiationException e) {
			logger.e(e);// 实例化错误
		} catch (IllegalAccessException e) {
			logger.e(e);// 非法控制
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Cannot find class for" + cName, e);// 找不到类
		}
		return mService;
	}

	/**
	 * 获取生成Acivity的类
	 * 
	 * @param cls
	 * @return 若没有生成类，则返回null
	 */
	public static Class<?> getAAClass(Class<?> cls) {
		// Returns the "_" class for cls, cls itself if already generated, or null if no such class
		// exists.
		if (cls == null) {
			return null;
		}
		// 源类已经为生成类
		if (cls.getCanonicalName().endsWith("_")) {
			return cls;
		}

		String cName = cls.getCanonicalName() + "_";
		try {
			Class<?> aClass = Class.forName(cName);
			return aClass;
		} catch (ClassNotFoundException e) {
			// 找不到类
			new RuntimeException("Cannot find class for" + cName, e);
		}

		return null;
	}

	/**
	 * 获取生成的fragment
	 * 
	 * @param cls
	 * @return
	 */
	public static Fragment getAAFragment(Class<?> cls) {
		// Same naming rule as getAAService; a missing generated class throws, other failures give null.
		Fragment fragment = null;
		if (cls == null) {
			return fragment;
		}
		//如果此时的类已是_结尾，则直接生成实例化类即是
		if (cls.getCanonicalName().endsWith("_")) {
			try {
				fragment = (Fragment) cls.newInstance();
			} catch (InstantiationException e) {
			} catch (IllegalAccessException e) {
			}
			return fragment;
		}
		String cName = cls.getCanonicalName() + "_";
		try {
			fragment = (Fragment) Class.forName(cName).newInstance();
		} catch (InstantiationException e) {
			logger.d(e);// 实例化错误
		} catch (IllegalAccessException e) {
			logger.d(e);// 非法控制
		} catch (ClassNotFoundException e) {
			throw new RuntimeException("Cannot find class for" + cName, e);// 找不到类
		}
		return fragment;
	}

	/**
	 * 获取唯一标识符
	 * 
	 * @param mClass
	 * @return
	 */
	public static long getSoleCode(Class<?> mClass) {
		long code = 0;
		Date date = new Date();
		// Milliseconds since the epoch plus the class hash; two calls in the same millisecond for
		// the same class give the same code.
		code = date.getTime() + mClass.hashCode();
		return code;
	}

	/**
	 * 是否安装flash播放包
	 */
	public static boolean isInstallFlash(Context mContext) {
		PackageInfo flashInfo = null;
		// 获取手机所安装的所有应用程序的信息
		List<PackageInfo> list = mContext.getPackageManager()
				.getInstalledPackages(PackageManager.GET_SERVICES);
		// 获取手机所安装的所有应用程序包名信息
		for (PackageInfo pn : list) {
			if ("com.adobe.flashplayer".equals(pn.packageName)) {
				flashInfo = pn;
			}
		}
		return (flashInfo != null);
	}
}
