/*
 * Offers an app update and carries it out. isUpdate compares version codes and, when the new code
 * is higher, shows a CustomDialog. Accepting opens a progress dialog and starts downloading the
 * package on a background thread, which reports to mHandler on the main looper. The handler moves
 * the progress bar, and it dismisses the dialog when the download finishes or fails; on success it
 * also starts the system installer. The download thread and the main thread share progress,
 * cancelUpdate and mApkFile, and cancelUpdate is volatile so that a Cancel press reaches the copy
 * loop.
 */
package com.dorlevo.utils;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;

import com.dorlevo.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 软件更新：提示有新版本，下载安装包（显示进度）后交给系统安装
 */
public class UpdateManager {
	private LogUtil logger = LogUtil.jLog();
	/** 下载中 */
	private static final int DOWNLOAD = 1;
	/** 下载结束 */
	private static final int DOWNLOAD_FINISH = 2;
	/** 下载失败 */
	private static final int DOWNLOAD_FAIL = 3;
	/** 安装包保存目录 */
	private static final String SAVE_PATH = FileUtil.ROOT_PATH + "download/";

	private Context mContext;
	private String mApkUrl;
	private File mApkFile;
	/**
	 * The latest percentage, 0 to 100. The download thread writes it before each DOWNLOAD message,
	 * and the handler reads it.
	 */
	private int progress;
	/**
	 * Set by the Cancel button and never reset, so this instance will not download again after a
	 * cancel.
	 */
	private volatile boolean cancelUpdate = false;
	private ProgressBar mProgress;
	private Dialog mDownloadDialog;

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWNLOAD:
				mProgress.setProgress(progress);
				break;
			case DOWNLOAD_FINISH:
				// installApk runs only after the dialog is gone. It uses mApkFile, which was set
				// before the download thread started.
				mDownloadDialog.dismiss();
				installApk();
				break;
			case DOWNLOAD_FAIL:
				mDownloadDialog.dismiss();
				break;
			}
		}
	};

	public UpdateManager(Context context) {
		this.mContext = context;
	}

	/**
	 * Returns 1 when newCode is not newer than oldCode. Otherwise it offers the update with the
	 * log as the message and returns 0.
	 */
	public int isUpdate(String apkUrl, int oldCode, int newCode, String log) {
		if (newCode <= oldCode) {
			return 1;
		}
		// Kept for downloadApk, since the download starts only if the user accepts.
		mApkUrl = apkUrl;
		showNoticeDialog(log);
		return 0;
	}

	private void showNoticeDialog(String log) {
		CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.update));
		builder.setMessage(log);
		builder.setPositiveButton(mContext.getString(R.string.update), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The notice dialog closes before the progress dialog opens.
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		builder.setNegativeButton(mContext.getString(R.string.commonCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	private void showDownloadDialog() {
		View v = LayoutInflater.from(mContext).inflate(R.layout.common_softupdate_progress, null);
		// mProgress must be set before downloadApk runs, because the handler updates it on every
		// DOWNLOAD message.
		mProgress = (ProgressBar) v.findViewById(R.id.update_progress);
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(mContext.getString(R.string.update));
		builder.setView(v);
		builder.setNegativeButton(mContext.getString(R.string.commonCancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// The thread checks the flag before each read. It then stops and deletes the
				// partial file, although a read already waiting on the network finishes first.
				cancelUpdate = true;
			}
		});
		mDownloadDialog = builder.create();
		// Touching outside the dialog does not close it.
		mDownloadDialog.setCanceledOnTouchOutside(false);
		mDownloadDialog.show();
		downloadApk();
	}

	/**
	 * Downloads on its own thread into SAVE_PATH, under the last segment of the URL, reporting
	 * the percentage; cancelling stops it and leaves nothing to install.
	 */
	private void downloadApk() {
		// A URL ending in .../pkg.apk saves the file as SAVE_PATH/pkg.apk. Everything after the
		// last slash is used, including any query string.
		String name = mApkUrl.substring(mApkUrl.lastIndexOf('/') + 1);
		mApkFile = new File(SAVE_PATH, name);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					// The folder is created on the worker thread just before the file is written.
					new File(SAVE_PATH).mkdirs();
					conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
					conn.setConnectTimeout(10 * 1000);
					// This is -1 when the server sends no length. In that case no progress is
					// reported, but the copy still completes.
					int length = conn.getContentLength();
					InputStream is = conn.getInputStream();
					FileOutputStream fos = new FileOutputStream(mApkFile);
					int count = 0;
					byte[] buf = new byte[4096];
					int numread;
					while (!cancelUpdate && (numread = is.read(buf)) != -1) {
						fos.write(buf, 0, numread);
						count += numread;
						if (length > 0) {
							// Multiplying by 100L avoids int overflow on large files: 30000000
							// bytes of 60000000 gives 50, where 30000000 * 100 would overflow an
							// int.
							progress = (int) (count * 100L / length);
							// One message is sent per buffer of up to 4096 bytes, and each shows
							// whatever progress holds when it is handled.
							mHandler.sendEmptyMessage(DOWNLOAD);
						}
					}
					fos.close();
					is.close();
					// A Cancel that arrives after the last read still counts, so even a complete
					// file is deleted.
					if (!cancelUpdate) {
						mHandler.sendEmptyMessage(DOWNLOAD_FINISH);
					} else {
						mApkFile.delete();
					}
				} catch (IOException e) {
					logger.e(e);
					// On failure the dialog is dismissed and any partly written file stays on
					// disk.
					mHandler.sendEmptyMessage(DOWNLOAD_FAIL);
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/**
	 * 交给系统安装程序
	 */
	private void installApk() {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(mApkFile), "application/vnd.android.package-archive");
		// NEW_TASK lets the start succeed even when mContext is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
