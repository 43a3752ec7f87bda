/*
 * Shows a grid of downloadable video files, each cell with a name, progress, start and play
 * buttons and a background picture. Per-position state lives in sparse arrays: a running flag, the
 * DownloadThread workers and the holder on screen, while mUrls maps a URL back to a position for
 * the updateView and downloadFailed callbacks. Each getView registers the holder, wires the
 * listeners, reloads the saved thread records through DBThread and derives the button state from
 * downloaded bytes against file length. When the downloaded bytes reach the full length, the temp
 * file is renamed to the final path and the records are deleted. Pictures come from a
 * soft-reference cache, then a local logo folder, then a network fetch on a worker thread that
 * also saves a PNG copy.
 */
package com.dorlevo.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.util.SparseArray;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorlevo.database.DBThread;
import com.dorlevo.dialog.DialogTool;
import com.dorlevo.task.DownloadFile;
import com.dorlevo.task.DownloadThread;
import com.dorlevo.ui.R;
import com.dorlevo.ui.other.RunningScenceFragment;
import com.dorlevo.utils.CheckNetwork;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.ref.SoftReference;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DownloadListViewAdapter extends BaseAdapter {
	/**
	 * Start labels chosen in initButtonState: COTINUE when some bytes are already saved, START
	 * otherwise.
	 */
	private static final String COTINUE = "继续";
	private static final String START = "开始";
	private List<DownloadFile> mDownloadFiles;
	private Context mContext;
	/**
	 * Keyed by image URL. Soft references let the VM reclaim bitmaps under memory pressure. The
	 * map is synchronized because loadBitmap's worker thread writes to it while the UI thread
	 * reads it.
	 */
	private Map<String, SoftReference<Bitmap>> imageCache = Collections.synchronizedMap(new HashMap<String, SoftReference<Bitmap>>());
	/**
	 * True while a position's download runs. The start button sets it, and completion or
	 * downloadFailed clears it.
	 */
	private SparseBooleanArray mStartFlagArray;
	private List<String> mUrls;
	private GridView mGridView;
	/**
	 * Worker threads per position: loaded from saved records, or created when a download starts
	 * fresh.
	 */
	private SparseArray<List<DownloadThread>> mThreadArray;
	/**
	 * Holder of the cell currently shown for each position. Every per-position UI update goes
	 * through it, so getView must have bound that position first.
	 */
	private SparseArray<ViewHolder> mViewHolderArray;

	public DownloadListViewAdapter(Context context,
			List<DownloadFile> downloadFiles, GridView gridView) {
		mContext = context;
		mDownloadFiles = downloadFiles;
		mGridView = gridView;
		mUrls = new ArrayList<String>();
		mThreadArray = new SparseArray<List<DownloadThread>>();
		mViewHolderArray = new SparseArray<DownloadListViewAdapter.ViewHolder>();
		mStartFlagArray = new SparseBooleanArray();
		// Called last, since it fills mStartFlagArray and mUrls, which must already exist.
		initData(downloadFiles);
	}

	/**
	 * Every new position starts as not downloading; a position keeps its flag when the list is set
	 * again. mUrls keeps each URL once, in first-seen order.
	 * updateView maps a URL back to a position through it, so it matches positions only when every
	 * URL is distinct.
	 */
	private void initData(List<DownloadFile> downloadFiles) {
		for (int i = 0; i < mDownloadFiles.size(); i++) {
			if (mStartFlagArray.indexOfKey(i) < 0) {
				mStartFlagArray.put(i, false);
			}
			String url = mDownloadFiles.get(i).getUrl();
			if (!mUrls.contains(url)) {
				mUrls.add(url);
			}
		}
	}

	@Override
	public int getCount() {
		return mDownloadFiles.size();
	}

	@Override
	public DownloadFile getItem(int position) {
		return mDownloadFiles.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder mViewHolder;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.adapter_item,
					null);
			mViewHolder = new ViewHolder(v);
			v.setTag(mViewHolder);
			AbsListView.LayoutParams param = new AbsListView.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, mGridView.getHeight()/3);
			v.setLayoutParams(param);
		} else {
			mViewHolder = (ViewHolder) v.getTag();
		}
		
		// This must run before initListener, initButtonState and setView, because they all look up
		// the holder by position. Each time GridView measures itself it builds a throwaway cell 0;
		// the holder of the cell on screen stays.
		ViewHolder shown = mViewHolderArray.get(position);
		if (shown == null || shown.item_bg.getParent() != parent) {
			mViewHolderArray.put(position, mViewHolder);
		}
		
		initListener(position);
		final DownloadFile downloadFile = getItem(position);
		// Must precede initButtonState, because a finished download reaches deleteThread, which
		// reads mThreadArray.
		initThreadArray(position);
		String picPath = downloadFile.getPicPath();
		String name = downloadFile.getName();
		mViewHolder.tv_filename.setText(name);
		// Downloaded bytes are the sum over the saved thread records, queried again here rather
		// than taken from mThreadArray.
		int curLength = getDownloadLength(downloadFile);
		int fileLength = downloadFile.getFileLength();
		initButtonState(position, curLength, fileLength);
		// Returns a bitmap at once when it is cached or saved locally. Otherwise it returns null,
		// and the callback later sets the background and refreshes the grid.
		Bitmap mBitmap = loadBitmap(mViewHolder.item_bg, picPath, new ImageCallBack() {
			@Override
			public void imageLoad(Bitmap bitmap, RelativeLayout bg) {
				bg.setBackground(StringUtils.bitmap2Drawable(bitmap));
			}
		});

		// Placeholder while the picture loads, or if none is found.
		if (mBitmap == null) {
			mViewHolder.item_bg.setBackgroundResource(R.drawable.running_video_normal);
		}else {
			mViewHolder.item_bg.setBackground(StringUtils.bitmap2Drawable(mBitmap));
		}
		return v;
	}

	private void initListener(final int position) {
		ViewHolder mViewHolder = mViewHolderArray.get(position);
		mViewHolder.btn_start.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean isNetwork = CheckNetwork.isNetworkAvailable(mContext);
				if (isNetwork) {
					Log.d("debug", "开始下载...");
					// The flag is set before the download starts, so a rebind during the download
					// keeps the running threads (initThreadArray returns early) and keeps the
					// progress views shown.
					mStartFlagArray.put(position, true);
					setButtonEnable(position, View.GONE, View.GONE, View.VISIBLE,
							View.VISIBLE);
					startDownload(position);
				}else {
					ToastUtil.showShort(mContext.getString(R.string.phoneNoNet));
				}
			}
		});
		
		mViewHolder.btn_play.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DownloadFile downloadFile = getItem(position);
				String filename = downloadFile.getFilename();
				String playPath = FileUtil.SCENCE_FILENAME + filename;
				RunningScenceFragment.play(playPath);
			}
		});
	}

	/**
	 * Loads the saved thread records for this URL so startDownload can resume them and
	 * deleteThread can remove them. A running download keeps the threads it started, so that
	 * stopDownload reaches them.
	 */
	private void initThreadArray(int position) {
		if (mStartFlagArray.get(position)) {
			return;
		}
		DownloadFile downloadFile =  getItem(position);
		String url =  downloadFile.getUrl();
		Handler handler = downloadFile.getHandler();
		List<DownloadThread> mDownloadThreads = DBThread.getThreads(mContext, url, handler);
		mThreadArray.put(position, mDownloadThreads);
	}

	/**
	 * Called with a byte count and a URL. It sets only the progress and the current-size text; the
	 * bar's max was set by setView. The URL's position must already have a holder, since none is
	 * checked for.
	 */
	public void updateView(int current, String url) {
		int position = mUrls.indexOf(url);
		ViewHolder mViewHolder = mViewHolderArray.get(position);
		
		mViewHolder.pb_progress.setProgress(current);
		mViewHolder.tv_current.setText(bytes2mb(current));
	}

	/**
	 * Sums each saved record's downloaded length for the file's URL. An empty record list gives 0.
	 */
	private int getDownloadLength(DownloadFile downloadFile) {
		int downloadLength = 0;
		String url = downloadFile.getUrl();
		Handler handler = downloadFile.getHandler();
		List<DownloadThread> mDownloadThreads = DBThread.getThreads(mContext, url, handler);
		for (DownloadThread mDownloadThread : mDownloadThreads) {
			downloadLength += mDownloadThread.getDownloadLength();
		}
		return downloadLength;
	}

	/**
	 * mUrls is rebuilt from the new list, while flags and thread lists stay keyed by position. It
	 * does not call notifyDataSetChanged, so the caller refreshes.
	 */
	public void setData(List<DownloadFile> downloadFiles) {
		mDownloadFiles = downloadFiles;
		mUrls.clear();
		initData(downloadFiles);
	}

	/**
	 * Arguments to setButtonEnable are start, play, progress and size-text visibility. Cases: with
	 * no known length, only start shows. With nothing saved, play shows if the final file exists,
	 * otherwise start or progress shows depending on the flag. A partial download shows continue
	 * or progress, and a full one shows play. A count above the length shows start.
	 */
	private void initButtonState(int position, int curLength, int fileLength) {
		String startState = START;
		if (fileLength <= 0) {
			Log.d("debug", "未获取到文件大小...");
			setButtonEnable(position, View.VISIBLE, View.GONE, View.GONE,
					View.GONE);
		} else if (curLength == 0) {
			File file = new File(Constant.getFilePath(getItem(position).getFilename()));
			if (file.exists()) {
				// Treated as complete so setView fills the bar. This is also the path after
				// downloadFinish, whose deleted records make the next sum 0 while the renamed file
				// exists.
				curLength = fileLength;
				Log.d("debug", "文件已下载好...");
				setButtonEnable(position, View.GONE, View.VISIBLE, View.GONE,
						View.GONE);
			} else if (mStartFlagArray.get(position)) {
				// Just started, with nothing saved yet.
				setButtonEnable(position, View.GONE, View.GONE, View.VISIBLE,
						View.VISIBLE);
			}else {
				setButtonEnable(position, View.VISIBLE, View.GONE, View.GONE,
						View.GONE);
			}
		} else if (curLength < fileLength) {
			startState = COTINUE;
			boolean isStart = mStartFlagArray.get(position);
			Log.d("debug", "下载过但是没有下载完成...");
			if (isStart) {
				Log.d("debug", "isStart:" + isStart);
				setButtonEnable(position, View.GONE, View.GONE, View.VISIBLE,
						View.VISIBLE);
			} else {
				Log.d("debug", "isStart:");
				setButtonEnable(position, View.VISIBLE, View.GONE, View.GONE,
						View.GONE);
				}
		} else if (curLength == fileLength) {
			Log.d("debug", "下载完成...");
			setButtonEnable(position, View.GONE, View.VISIBLE, View.GONE,
					View.GONE);
			// Cleared so checkDownloadState no longer counts this position and initThreadArray
			// reloads on the next bind.
			mStartFlagArray.put(position, false);
			downloadFinish(position);
			// Stores the finished length in a map shared by URL; delete writes 0 there.
			RunningScenceFragment.DownloadLengthMap.put(getItem(position).getUrl(), fileLength);
		} else {
			Log.d("debug", "下载错误...");
			setButtonEnable(position, View.VISIBLE, View.GONE, View.GONE,
					View.GONE);
		}
		setView(position, curLength, fileLength, startState);
	}

	/**
	 * The temp file is moved to the final path before the records are removed, so later binds find
	 * the file and show play.
	 */
	private void downloadFinish(int position) {
		DownloadFile downloadFile = getItem(position);
		String filename = downloadFile.getFilename();
		
		
		File temp = new File(Constant.getTempPath(filename));
		File file = new File(Constant.getFilePath(filename));
		if (temp.exists()) {
			temp.renameTo(file);
		}
		deleteThread(position);
	}

	private void deleteThread(int position) {
		List<DownloadThread> mDownloadThreads = mThreadArray.get(position);
		if (mDownloadThreads != null) {
			for (DownloadThread mDownloadThread : mDownloadThreads) {
				DBThread.delete(mContext, mDownloadThread);
			}
		}
	}

	/**
	 * The total argument sets both the current and the total size texts.
	 */
	private void setButtonEnable(int position, int start, int play,
			int progress, int total) {
		ViewHolder mViewHolder = mViewHolderArray.get(position);
		mViewHolder.btn_start.setVisibility(start);
		mViewHolder.btn_play.setVisibility(play);
		mViewHolder.pb_progress.setVisibility(progress);
		mViewHolder.tv_current.setVisibility(total);
		mViewHolder.tv_total.setVisibility(total);
	}

	private void setView(int position, int curLength, int fileLength,
			String state) {
		
		ViewHolder mViewHolder = mViewHolderArray.get(position);
		//修改视频当前长度为M格式
		mViewHolder.tv_current.setText(bytes2mb(curLength));
		mViewHolder.tv_total.setText("/"+bytes2mb(fileLength));
		// Max is set before progress because ProgressBar clamps progress to the current max.
		mViewHolder.pb_progress.setMax(fileLength);
		mViewHolder.pb_progress.setProgress(curLength);
	}

	/**
	 * Divides by 1048576 to two decimals, rounding away from zero. For example, 1572864 gives
	 * 1.50, printed as "1.5MB", and a single byte gives "0.01MB".
	 */
	public static String bytes2mb(int bytes) {
		BigDecimal filesize = new BigDecimal(bytes);
		BigDecimal megabyte = new BigDecimal(1024 * 1024);
		float returnValue = filesize.divide(megabyte, 2, BigDecimal.ROUND_UP)
				.floatValue();
		return (returnValue + "MB");
	}

	/**
	 * The temp file is preallocated to the full length before any thread runs. An empty thread
	 * list gets three new workers; otherwise each saved worker continues.
	 */
	private void startDownload(int position) {
		DownloadFile downloadFile = getItem(position);

		String filename = downloadFile.getFilename();
		String tempPath = Constant.getTempPath(filename);
		int fileLength = downloadFile.getFileLength();
		createTempFile(tempPath, fileLength);

		List<DownloadThread> mDownloadThreads = mThreadArray.get(position);
		if (mDownloadThreads == null) {
			mDownloadThreads = new ArrayList<DownloadThread>();
			mThreadArray.put(position, mDownloadThreads);
		}

		if (mDownloadThreads.size() == 0) {
			mDownloadThreads.addAll(createDownloadThread(tempPath, fileLength, downloadFile.getUrl(),
					downloadFile.getHandler()));
		} else {
			for (DownloadThread mDownloadThread : mDownloadThreads) {
				mDownloadThread.continueDownload();
			}
		}
	}

	private void createTempFile(String tempPath, long fileLength) {
		try {
			// Mode "rws" writes content and metadata synchronously. Failures are only printed, and
			// the download still proceeds.
			RandomAccessFile raf = new RandomAccessFile(tempPath, "rws");
			raf.setLength(fileLength);
			raf.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Thread ids run 1 to 3, and each record is inserted into DBThread before its thread starts.
	 * For a length below 3, block is 0, so the first two ranges are 0 to -1 and the last covers
	 * the whole file.
	 */
	private List<DownloadThread> createDownloadThread(String tempPath,
			int fileLength, String url, Handler handler) {
		List<DownloadThread> mDownloadThreads = new ArrayList<DownloadThread>();
		// The last thread takes the remainder. For fileLength 10, block is 3 and the ranges are
		// 0–2, 3–5 and 6–9. The i == 2 check must change along with threadCount.
		int threadCount = 3;
		int block = fileLength / threadCount;
		for (int i = 0; i < threadCount; i++) {
			int begin = block * i;
			int end = begin + block - 1;
			if (i == 2) {
				end = fileLength - 1;
			}

			int threadId = i + 1;
			DownloadThread mDownloadThread = new DownloadThread(mContext,
					handler, threadId, url, begin, end, 0);
			DBThread.insert(mContext, mDownloadThread);

			mDownloadThreads.add(mDownloadThread);
			mDownloadThread.start();
		}
		return mDownloadThreads;
	}

	/**
	 * Stops each worker and saves its state through DBThread.update, so a later start can resume
	 * it. With no list for the position, nothing happens.
	 */
	private void stopDownload(int position) {
		List<DownloadThread> mDownloadThreads = mThreadArray.get(position);
		if (mDownloadThreads != null) {
			for (DownloadThread mDownloadThread : mDownloadThreads) {
				mDownloadThread.stopDownload();
				DBThread.update(mContext, mDownloadThread);
			}
		}
	}

	/**
	 * A thread of this URL failed: the download stops with its progress saved, and the cell offers
	 * to continue.
	 */
	public void downloadFailed(String url) {
		int position = mUrls.indexOf(url);
		stopDownload(position);
		mStartFlagArray.put(position, false);
		notifyDataSetChanged();
	}

	/**
	 * Removes both files and the thread records, zeroes the shared length and refreshes, so the
	 * cell returns to its start state.
	 */
	private void delete(int position) {
		deleteTempAndFile(position);
		deleteThread(position);
		RunningScenceFragment.DownloadLengthMap.put(getItem(position).getUrl(), 0);
		notifyDataSetChanged();
	}

	private void deleteTempAndFile(int position) {
		DownloadFile downloadFile = getItem(position);
		String filename = downloadFile.getFilename();
		
		File temp = new File(Constant.getTempPath(filename));
		if (temp.exists()) {
			temp.delete();
		}
		File file = new File(Constant.getFilePath(filename));
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Child views of one cell, found once when it is inflated and stored in its tag.
	 */
	private class ViewHolder {
		public RelativeLayout item_bg;
		public TextView tv_filename;
		public ProgressBar pb_progress;
		public TextView tv_total;
		public TextView tv_current;
		public Button btn_start;
		public Button btn_play;

		public ViewHolder(View v) {
			item_bg = (RelativeLayout) v.findViewById(R.id.item_bg);
			tv_filename = (TextView) v.findViewById(R.id.item_tv_filename);
			pb_progress = (ProgressBar) v.findViewById(R.id.videoDownSeekBar);
			tv_total = (TextView) v.findViewById(R.id.item_tv_total);
			tv_current = (TextView) v.findViewById(R.id.item_tv_current);
			btn_start = (Button) v.findViewById(R.id.videoDownload);
			btn_play = (Button) v.findViewById(R.id.videoPlay);
		}
	}

	/**
	 * Returns true if any position is downloading, and in that case shows a confirm dialog;
	 * confirming stops the running downloads and finishes the activity. The loop passes index i to
	 * get as a key, which matches because initData puts keys 0 to n-1. mContext must be an
	 * Activity for the cast.
	 */
	public boolean checkDownloadState() {
		boolean isDownload = false;
		for (int i = 0; i < mStartFlagArray.size(); i++) {
			isDownload = mStartFlagArray.get(i);
			if (isDownload) {
				break;
			}
		}

		if (isDownload) {
			DialogTool.customPositive(mContext, "正在下载中，确定退出？",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							for (int i = 0; i < mStartFlagArray.size(); i++) {
								if (mStartFlagArray.get(i)) {
									stopDownload(i);
								}
							}
							((Activity)mContext).finish();
							dialog.dismiss();
						}
					});
		}
		return isDownload;
	}

	public Bitmap loadBitmap(final RelativeLayout bg, final String imageURL, final ImageCallBack imageCallBack) {
		
		// A cached entry whose bitmap was reclaimed skips the local folder and goes straight to
		// the network fetch.
		if (imageCache.containsKey(imageURL)) {
			SoftReference<Bitmap> reference = imageCache.get(imageURL);
			Bitmap bitmap = reference.get();
			if (bitmap != null) {
				return bitmap;
			}
		}else {
			// Local copies are named by the text after the last '/', so ".../logo.png" looks for
			// "logo.png". A decoded local copy is not added to the cache.
			String bmpName = imageURL.substring(imageURL.lastIndexOf("/")+1);
			File logoIcon = new File(FileUtil.SCENCE_LOGO_PATH);
			File[] listFiles = logoIcon.listFiles();
			int i = 0;
			if (listFiles != null) {
				for (i = 0; i < listFiles.length; i++) {
					if (bmpName.equals(listFiles[i].getName())) {
						break;
					}
				}
				if (i < listFiles.length) {
					return BitmapFactory.decodeFile(FileUtil.SCENCE_LOGO_PATH+bmpName);
				}
			}
		}
		
		// The no-argument Handler binds to the calling thread's Looper, so the callback and
		// notifyDataSetChanged run on the UI thread.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				imageCallBack.imageLoad((Bitmap)msg.obj, bg);
				notifyDataSetChanged();
			};
		};
		new Thread(){
			@Override
			public void run() {
				InputStream bitmapIs = getStreamFromURL(imageURL);
				// Nothing was fetched: the placeholder stays and nothing is cached or saved.
				if (bitmapIs == null) {
					return;
				}
		        Bitmap bitmap=BitmapFactory.decodeStream(bitmapIs);
				try {
					bitmapIs.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (bitmap == null) {
					return;
				}
		        // The bitmap is cached before the UI message is posted, then saved as a PNG so the
		        // next lookup finds it in the local folder.
		        imageCache.put(imageURL, new SoftReference<Bitmap>(bitmap));
		        Message msg = handler.obtainMessage(0,bitmap);
		        handler.sendMessage(msg);
		        File dirs = new File(FileUtil.SCENCE_LOGO_PATH);
				// The folder and file are created only when the SD card check passes.
				if(!dirs.exists()&&FileUtil.ExistSDCard()){
					dirs.mkdirs();
				}
				File imgFile = new File(FileUtil.SCENCE_LOGO_PATH+
						imageURL.substring(imageURL.lastIndexOf("/")+1));
				if (!imgFile.exists()) {
					try {
						if(FileUtil.ExistSDCard()){
							imgFile.createNewFile();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				try {
					FileOutputStream fos = new FileOutputStream(imgFile);
					bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
		}.start();
		return null;
	}
	
	/**
	 * Returns the connection's input stream, or null if any exception occurs. The caller closes
	 * it.
	 */
	public static InputStream getStreamFromURL(String imageURL) {
		InputStream in = null;
		try {
			URL url = new URL(imageURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			in = connection.getInputStream();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return in;
	}
	
	/**
	 * Receives the fetched bitmap and the background it was requested for, on the thread of the
	 * Handler in loadBitmap.
	 */
	public interface ImageCallBack{
		public void imageLoad(Bitmap bitmap,RelativeLayout bg);
	}
}
