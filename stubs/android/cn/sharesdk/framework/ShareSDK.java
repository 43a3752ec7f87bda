package cn.sharesdk.framework;

import android.content.Context;

/**
 * Stand-in for ShareSDK's framework entry point (the share service's SDK is not available here).
 * OnekeyShare hands everything to Android's own share chooser, so there is nothing to set up.
 */
public class ShareSDK {

	public static void initSDK(Context context) {
	}
}
