/*
 * Defines the app's folders under the external storage root and moves the user's photo between a
 * PNG file, a Drawable and Base64 text. It also tests whether two timestamps lie within a day of
 * each other. The path constants are computed once, when the class loads, from the storage path at
 * that moment. Every folder constant ends in a slash, so callers append a file name directly.
 * creatScenceCard creates the folders ahead of use, and getToImgFile creates its own folder again
 * before it writes.
 */
package com.dorlevo.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;

/**
 * 文件路径与文件读写（目录以分隔符结尾，调用者直接拼接文件名）
 */
public class FileUtil {
	public static final String ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/dorlevo/";
	public static final String PHOTO_FILE_PATH = ROOT_PATH + "photo/";
	public static final String PHOTO_FILENAME = "head.png";
	public static final String SHARE_PHOTO_FILENAME = "share.png";
	public static final String SCENCE_FILENAME = ROOT_PATH + "scence/";
	public static final String SCENCE_LOGO_PATH = ROOT_PATH + "scencelogo/";

	public static boolean ExistSDCard() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/** 创建场景视频、封面和头像的目录 */
	public static void creatScenceCard() {
		// Does nothing when storage is not mounted. mkdirs returns false quietly when a folder
		// already exists.
		if (ExistSDCard()) {
			new File(SCENCE_FILENAME).mkdirs();
			new File(SCENCE_LOGO_PATH).mkdirs();
			new File(PHOTO_FILE_PATH).mkdirs();
		}
	}

	/** 把服务器返回的base64头像写成头像文件 */
	public static void getToImgFile(String base64) {
		// Null or empty input leaves any existing photo file untouched.
		if (StringUtils.isEmpty(base64)) {
			return;
		}
		try {
			// Text that is not valid Base64 makes decode throw IllegalArgumentException, which is
			// caught below, so no file is written.
			byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
			new File(PHOTO_FILE_PATH).mkdirs();
			// Overwrites head.png on every call.
			FileOutputStream out = new FileOutputStream(PHOTO_FILE_PATH + PHOTO_FILENAME);
			out.write(bytes);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}

	/** 头像转成base64以便上传 */
	public static String sendPhoto(Drawable drawable) {
		// Only a BitmapDrawable is accepted. PNG is lossless, so the quality of 100 has no effect,
		// and NO_WRAP keeps the Base64 text on one line.
		Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}

	/** 两个"yyyy-MM-dd HH:mm:ss"时间相差不到24小时返回true */
	public static boolean judgmentDate(String date1, String date2) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// The order of the two dates does not matter because of abs. The limit is 86400000 ms, so
		// two times exactly 24 hours apart give false.
		long diff = format.parse(date2).getTime() - format.parse(date1).getTime();
		return Math.abs(diff) < 24 * 60 * 60 * 1000L;
	}
}
