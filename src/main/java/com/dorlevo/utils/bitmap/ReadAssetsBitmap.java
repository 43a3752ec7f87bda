/*
 * Reads an image from the app's assets by name, handing the work entirely to
 * Constant.getImageFromAssetsFile.
 */
package com.dorlevo.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;

import com.dorlevo.utils.Constant;

/**
 * 读取Assets中的图片
 */
public class ReadAssetsBitmap {

	public static Bitmap getAssetsImage(Context context, String fileName) {
		return Constant.getImageFromAssetsFile(context, fileName);
	}
}
