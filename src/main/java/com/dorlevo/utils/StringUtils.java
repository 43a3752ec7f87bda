/*
 * Small string helpers: emptiness tests, resource lookup through BaseApplication, an MD5 hex
 * digest, a salted PBKDF2 hash, and wrapping a Bitmap as a Drawable.
 */
package com.dorlevo.utils;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.Base64;

import com.dorlevo.base.BaseApplication;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;

/**
 * 字符串工具
 */
public class StringUtils {

	public static boolean isEmpty(String str) {
		// Only null or length zero counts as empty; a string of spaces is not empty.
		return str == null || str.length() == 0;
	}

	public static boolean isNotEmpty(String str) {
		return !isEmpty(str);
	}

	public static String getStr(int resId) {
		return BaseApplication.getInstance().getString(resId);
	}

	/** 32位小写十六进制md5 */
	public static String md5(String str) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				// b & 0xff turns the signed byte into a value from 0 to 255, and %02x pads it to
				// two digits: byte -1 prints ff and 10 prints 0a. The 16 digest bytes give 32
				// characters.
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			// MD5 and UTF-8 exist on every Java platform, so these handlers only rethrow as
			// unchecked exceptions.
			throw new RuntimeException(e);
		} catch (java.io.UnsupportedEncodingException e) {
			throw new RuntimeException(e);
		}
	}

	/** 密码的加盐PBKDF2散列（"盐:散列"，Base64），本地保存用，不能代替密码登录 */
	public static String saltedHash(String str) {
		try {
			// A fresh 16-byte salt on every call means the same password gives a different result
			// each time. To check a password, rehash it with the stored salt rather than comparing
			// strings.
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			// 10000 iterations and a 256-bit key give 32 hash bytes. The colon cannot appear in
			// Base64, so splitting the result on it separates salt and hash.
			byte[] hash = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1")
					.generateSecret(new PBEKeySpec(str.toCharArray(), salt, 10000, 256)).getEncoded();
			return Base64.encodeToString(salt, Base64.NO_WRAP) + ":" + Base64.encodeToString(hash, Base64.NO_WRAP);
		} catch (GeneralSecurityException e) {
			throw new RuntimeException(e);
		}
	}

	public static Drawable bitmap2Drawable(Bitmap bitmap) {
		// The drawable uses the application's resources, so it is scaled for the display density.
		return new BitmapDrawable(BaseApplication.getInstance().getResources(), bitmap);
	}
}
