/*
 * Immutable description of one download: the constructor fixes all eight values and only getters
 * read them. Nothing checks the values, so null strings or a zero fileLength are kept exactly as
 * given. The Handler is shared by reference, so whoever built the object receives the progress
 * messages that the download code sends through it.
 */
package com.dorlevo.task;

import android.os.Handler;

/**
 * 一个下载资源：地址、保存位置、临时文件、大小，以及接收进度的Handler
 */
public class DownloadFile {

	/** 下载地址 */
	private String url;
	/** 下载完成后的文件位置 */
	private String path;
	/** 文件名 */
	private String filename;
	/** 下载中的临时文件位置 */
	private String tempPath;
	/** 文件大小 */
	private int fileLength;
	/** 接收下载进度的Handler */
	private Handler handler;
	/** 预览图地址 */
	private String picPath;
	/** 显示的名称 */
	private String name;

	public DownloadFile(String url, String path, String filename, String tempPath, int fileLength,
			Handler handler, String picPath, String name) {
		this.url = url;
		this.path = path;
		this.filename = filename;
		this.tempPath = tempPath;
		this.fileLength = fileLength;
		this.handler = handler;
		this.picPath = picPath;
		this.name = name;
	}

	public String getUrl() {
		return url;
	}

	public String getPath() {
		return path;
	}

	public String getFilename() {
		return filename;
	}

	public String getTempPath() {
		return tempPath;
	}

	public int getFileLength() {
		return fileLength;
	}

	public Handler getHandler() {
		return handler;
	}

	public String getPicPath() {
		return picPath;
	}

	public String getName() {
		return name;
	}
}
