/*
 * Lists the plain files directly inside one folder, keyed by full path with the file name as the
 * value. Subfolders are neither listed nor entered.
 */
package com.dorlevo.utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 本地多媒体文件扫描
 */
public class MultimediaUtile {

	/**
	 * The files directly inside dir, as path to file name; empty when dir does not exist.
	 */
	public static Map<String, String> simpleScanning(File dir) {
		Map<String, String> map = new HashMap<String, String>();
		// listFiles returns null for a missing path, a path that is not a folder, or an I/O error;
		// all of these give an empty map.
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				if (file.isFile()) {
					map.put(file.getPath(), file.getName());
				}
			}
		}
		return map;
	}
}
