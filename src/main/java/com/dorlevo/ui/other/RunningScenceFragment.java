/*
 * Lists scene videos from a server, lets the adapter download them and plays a chosen file on the
 * same screen. initDate either parses cached JSON or posts a Volley query, and both paths end in
 * setAdapterData. Its background thread reads saved downloads from the database or probes each
 * file's size over HTTP and stores new records, then posts codes to mHandler so grid updates run
 * on the handler's thread. A ViewFlipper shows the grid at child 0 and the video at child 1. play
 * and its view fields are static, and DownloadLengthMap is shared until onDestroy clears it.
 */
package com.dorlevo.ui.other;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ViewFlipper;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorlevo.adapter.DownloadListViewAdapter;
import com.dorlevo.database.DBFile;
import com.dorlevo.database.DBThread;
import com.dorlevo.dialog.DialogTool;
import com.dorlevo.model.RunningScenceModel;
import com.dorlevo.task.DownloadFile;
import com.dorlevo.task.DownloadThread;
import com.dorlevo.ui.R;
import com.dorlevo.ui.widget.FullScreenVideoView;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.DateTimeUtils;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.MultimediaUtile;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.RequestManager;
import com.dorlevo.utils.StringUtils;
import com.dorlevo.utils.ToastUtil;
import com.android.volley.AuthFailureError;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
@SuppressWarnings("unused")
public class RunningScenceFragment extends Fragment implements Handler.Callback {

	/**各下载地址已下载的长度*/
	public  static   Map<String, Integer> DownloadLengthMap=new HashMap<String, Integer>();
	private GridView videoListVideoFragGridView;
	/**
	 * Last path given to play; the completion listener replays it, so a finished video starts
	 * over.
	 */
	private static String mPlayPath;
	/**
	 * Static so the static play method can reach the views; each initView overwrites them with the
	 * current instance's views.
	 */
	private static ViewFlipper videListVideoFragViewFlipper;
	private static FullScreenVideoView videoSurfaceView;
	private ImageView playListsVideoFragTxt;
	private List<RunningScenceModel> mList;// 下载资源对象
	private List<DownloadFile> mDownloadFiles;//从数据库获取的下载资产信息结合
	private DownloadListViewAdapter adapter;
	/**
	 * Bound to the looper of the thread that constructs the fragment, normally the main thread, so
	 * messages posted from the download thread are handled there.
	 */
	private Handler mHandler = new Handler(this);

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_list_page,
				container, false);
		initView(view);
		setListener();
		// The scene folder is created before initDate, since download paths and isInsideDir
		// resolve names under it.
		File dir = new File(FileUtil.SCENCE_FILENAME);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		initDate();
		initVideoUi();
		return view;
	}

	private void setListener() {
		playListsVideoFragTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Pausing before flipping back keeps the video from playing behind the grid.
				videoSurfaceView.pause();
				videListVideoFragViewFlipper.setDisplayedChild(0);
			}
		});
	}

	private void initView(View view) {
		videoListVideoFragGridView = (GridView) view
				.findViewById(R.id.videoListVideoFragGridView);
		videoSurfaceView = (FullScreenVideoView) view
				.findViewById(R.id.videoSurfaceView);
		videListVideoFragViewFlipper = (ViewFlipper) view
				.findViewById(R.id.videListVideoFragViewFlipper);
		playListsVideoFragTxt = (ImageView) view
				.findViewById(R.id.playListsVideoFragTxt);
	}

	private void initVideoUi() {
		MediaController mc = new MediaController(getActivity());
		videoSurfaceView.setMediaController(mc);
		// Starts from AppConfig.videoUri; play later swaps in a chosen file.
		videoSurfaceView.setVideoURI(AppConfig.videoUri);
		videoSurfaceView.requestFocus();
		videoSurfaceView
				.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						play(mPlayPath);
					}
				});
	}

	/**
	 * On first run, with no TIME_DATE, it fetches and records the time. Cached JSON is reused when
	 * FileUtil.judgmentDate returns true for the stored and current times; otherwise it refetches.
	 * TIME_DATE is written when the request is sent, not when it succeeds, so an empty cache refetches.
	 */
	public void initDate() {
		String time = PreferenceUtils.getPrefString(getActivity(),
				Constant.TIME_DATE, "");
		String mTime = DateTimeUtils.getLongToString(
				System.currentTimeMillis(),
				"yyyy-MM-dd HH:mm:ss");
		if (StringUtils.isEmpty(time)) {
			getVideoInfo();
			PreferenceUtils.setPrefString(getActivity(), Constant.TIME_DATE,
					mTime);
		} else {
			try {
				boolean is24 = FileUtil.judgmentDate(time, mTime);
				if (is24) {
					String data = PreferenceUtils.getPrefString(getActivity(),
							Constant.RUNNING_SCENCE_VIEW_DATA, "");
					// Only non-empty cached JSON is parsed; an empty cache (a failed fetch) fetches again.
					if (data != "" && !data.equals("")) {
						setData(data);
					} else {
						getVideoInfo();
					}
				} else {
					getVideoInfo();
					PreferenceUtils.setPrefString(getActivity(),
							Constant.TIME_DATE, mTime);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void setAdapterData(final List<RunningScenceModel> mList) {
			// No list has been loaded yet, e.g. the first reply had empty params.
			if (mList == null) {
				return;
			}
			// The database reads and the blocking HTTP size probes in getDownloadFiles run on this
			// thread, since Android rejects network calls on the main thread; results reach the
			// grid only through mHandler.
			new Thread(new Runnable() {
				@Override
				public void run() {
					mDownloadFiles = DBFile.getFiles(getActivity(), mHandler);
					// When the saved record count differs from the server list, the list is
					// rebuilt from the network; equal counts reuse the saved records and just
					// signal that the list is ready.
					if (mDownloadFiles.size() != mList.size()) {
						getDownloadFiles(mList);
					}else{
						mHandler.sendEmptyMessage(Constant.MSG_FILELENGTH);
					}
					// By now mDownloadFiles holds either the saved records or the rebuilt list;
					// for each URL the bytes of its download threads are summed, so threads at 300
					// and 200 give 500.
					for(DownloadFile mDownloadFile : mDownloadFiles){
						String mDownloadFileUrl=mDownloadFile.getUrl();
						List<DownloadThread> downloadThreads = DBThread.getThreads(getActivity(), mDownloadFileUrl, mHandler);
						int len=0;
						for (DownloadThread thread : downloadThreads) {
							len += thread.getDownloadLength();
						}
						DownloadLengthMap.put(mDownloadFileUrl, len);
					}
				}
			}).start();
	}

	
	private void getDownloadFiles(List<RunningScenceModel> mList) {
		// Starts empty and gains one entry per successful probe, so the grid grows as each size
		// arrives.
		mDownloadFiles= new ArrayList<DownloadFile>();
		for (int i = 0; i < mList.size(); i++) {
			// Addresses that are empty or resolve outside the scene folder are skipped without any
			// message, but later entries keep their own index i.
			if (!isInsideDir(FileUtil.SCENCE_FILENAME, mList.get(i).getAddress())) {
				continue;
			}
			String url = Constant.SCENCE_PIC_URL+mList.get(i).getAddress();
			String fileName = mList.get(i).getAddress();
			String path = Constant.getFilePath(mList.get(i).getAddress());
			String tempPath = Constant.getTempPath(mList.get(i).getAddress());
			String picPath = Constant.SCENCE_PIC_URL+mList.get(i).getPreview();
			String name = mList.get(i).getName();
			// One blocking HTTP request per item; a size of -1 marks a failed probe.
			int fileLength = getFileLength(url);
			if (fileLength < 0) {// 如果获取到的视频文件大小小于0，发送信息通知
				Message msg = Message.obtain();
				msg.what = Constant.ERROR_FILELENGTH;
				// arg1 is the index into mList; case ERROR_FILELENGTH in handleMessage uses it to index
				// Constant.URL_LIST.
				msg.arg1 = i;
				mHandler.sendMessage(msg);

			} else {
				DownloadFile downloadFile = new DownloadFile(url, path,
						fileName, tempPath, fileLength, mHandler, picPath, name);
				// The list already handed to the adapter stays as it is; the next message gets a copy.
				mDownloadFiles = new ArrayList<DownloadFile>(mDownloadFiles);
				mDownloadFiles.add(downloadFile);
				// Registers the url and file name of every entry so far through Constant.saveData
				// before the record is stored and the grid is told to refresh.
				setMapData(mDownloadFiles);
				DBFile.insert(getActivity(), downloadFile);
				mHandler.sendEmptyMessage(Constant.MSG_FILELENGTH);
			}
		}
	}

	private static boolean isInsideDir(String dir, String name) {
		if (name == null || name.length() == 0) {
			return false;
		}
		try {
			File base = new File(dir).getCanonicalFile();
			File target = new File(base, name).getCanonicalFile();
			// Both paths are canonical, so with base /s the name a.mp4 gives /s/a.mp4 and passes,
			// while ../a.mp4 gives /a.mp4 and fails; the added separator also rejects a name that
			// resolves to the folder itself.
			return target.getPath().startsWith(base.getPath() + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	public void setMapData(List<DownloadFile> data) {
		for (int i = 0; i < data.size(); i++) {
			String url = data.get(i).getUrl();
			String fileName = data.get(i).getFilename();
			Constant.saveData(url, fileName);
		}
	}

	// 获取文件大小的方法
	private int getFileLength(String urlStr) {
		// Stays -1 unless the server answers 200; getContentLength also returns -1 when no length
		// header is sent, so both cases reach the caller's error branch.
		int fileLength = -1;
		HttpURLConnection connection = null;
		try {
			URL url = new URL(urlStr);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5 * 1000);
			connection.setRequestMethod("GET");
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				fileLength = connection.getContentLength();
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != connection)
				connection.disconnect();
		}
		return fileLength;
	}

	/**
	 * Message codes: 1 list ready, 2 size lookup failed, 3 progress for one item, 4 refresh, 5
	 * temp file failed, 6 download of one item failed. Cases 3, 4 and 6 expect the adapter to exist
	 * already.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case Constant.MSG_FILELENGTH:
			// The first list message registers the URLs and creates the adapter; later ones hand
			// it the current list, which getDownloadFiles replaces with a new copy before each
			// addition.
			if (null == adapter) {
				setMapData(mDownloadFiles);
				adapter = new DownloadListViewAdapter(getActivity(),
						mDownloadFiles, videoListVideoFragGridView);
				videoListVideoFragGridView.setAdapter(adapter);
			} else {
				adapter.setData(mDownloadFiles);
				adapter.notifyDataSetChanged();
			}
			break;
		case Constant.ERROR_FILELENGTH:
			int i = msg.arg1;
			String url = Constant.URL_LIST.get(i);
			// A toast appears only when both a URL for the index and a file name for that URL are
			// found.
			if (!TextUtils.isEmpty(url)) {
				String filename = Constant.URL_MAP.get(url);
				if (!TextUtils.isEmpty(filename)) {
					DialogTool.makeShortToast(getActivity(), filename
							+ "获取资源失败...");
				}
			}
			break;
		case Constant.MSG_UPDATE:
			// obj carries the item's URL and arg1 the progress value that updateView applies to
			// it.
			String url2 = (String) msg.obj;
			int current = msg.arg1;
			adapter.updateView(current, url2);
			break;
		case Constant.MSG_FINISH:
			adapter.notifyDataSetChanged();
			break;
		case Constant.ERROR_TEMP:
			Log.d("debug", "临时文件创建失败...");
			break;
		case 6:
			adapter.downloadFailed((String) msg.obj);
			break;
		default:
			break;
		}
		// Returning true tells the Handler the message was consumed.
		return true;
	}

	public void setData(final String data) {
		Gson gson = new Gson();
		// Parses the cached string with the same list type as the network reply, then continues
		// through the same adapter path.
		mList = gson.fromJson(data,
				new TypeToken<ArrayList<RunningScenceModel>>() {
				}.getType());
		setAdapterData(mList);
	}

	/******************** Volley *************************/
	public void getVideoInfo() {
		try {
			String url = Constant.SCENCE_URL;
			// The body is an object with action set to query and an empty params object, posted to
			// Constant.SCENCE_URL.
			JSONObject jsonRequest = new JSONObject();
			jsonRequest.put("action", "query");
			JSONObject params = new JSONObject();
			jsonRequest.put("params", params);

			// executeRequest passes this fragment to RequestManager, and onStop passes the same
			// object to cancelAll.
			executeRequest(new JsonObjectRequest(Request.Method.POST, url, jsonRequest,
					getScenceInfoResponseListener(), errorListener()));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private Response.Listener<JSONObject> getScenceInfoResponseListener() {
		return new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// optInt returns 0 when the key is missing, so a reply without error is handled
				// like a success.
				int code = response.optInt("error");
				switch (code) {
				case 0:
					String params = response
							.optString("params");
					PreferenceUtils.setPrefString(getActivity(),
							Constant.RUNNING_SCENCE_VIEW_DATA, params);
					// With empty params, mList keeps its earlier value and that earlier list goes
					// to the adapter again.
					if (StringUtils.isNotEmpty(params)) {
						Gson gson = new Gson();
						mList = gson
								.fromJson(
										params,
										new TypeToken<ArrayList<RunningScenceModel>>() {
										}.getType());
					}
					setAdapterData(mList);
					break;
				case -1:// 数据库错误
					ToastUtil.showShort(getString(R.string.databaseError));
					break;
				default:
					break;
				}
			}
		};

	}

	public void executeRequest(Request<?> request) {
		RequestManager.addRequest(request, this);

	}

	public void doVolleyError() {
	}

	// 错误处理
	public Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Each Volley error class maps to its own string resource, and the first matching
				// branch wins; the empty doVolleyError hook runs after the toast.
				if (error instanceof NetworkError) {
					ToastUtil.showShort(getString(R.string.volleyNetworkError));
				} else if (error instanceof ServerError) {
					ToastUtil.showShort(getString(R.string.volleyServerError));
				} else if (error instanceof AuthFailureError) {
					ToastUtil.showShort(getString(R.string.volleyAuthFailureError));
				} else if (error instanceof ParseError) {
					ToastUtil.showShort(getString(R.string.volleyParseError));
				} else if (error instanceof NoConnectionError) {
					ToastUtil.showShort(getString(R.string.volleyNoConnectionError));
				} else if (error instanceof TimeoutError) {
					ToastUtil.showShort(getString(R.string.volleyTimeoutError));
				} else {
					ToastUtil.showShort(getString(R.string.volleyUnknownError));
				}
				doVolleyError();
			}
		};
	}

	// 对比本地资源中的视频名称是否存在
	public boolean selectName(String fileName) {
		boolean isH = false;
		File mFile = new File(FileUtil.SCENCE_FILENAME);
		// Matches fileName against the values of the scanned map, not its keys, and stops at the
		// first equal one; a null scan result yields false.
		Map<String, String> map = MultimediaUtile.simpleScanning(mFile);
		if (map != null) {
			Set<String> set = map.keySet();
			for (String key : set) {
				String value = map.get(key);
				if (fileName == value || fileName.equals(value)) {
					isH = true;
					break;
				}
			}
		}
		return isH;
	}

	public static void play(String playPath) {
		Uri videoUri = Uri.parse(playPath);
		mPlayPath = playPath;
		// Child 1 holds the player; the play-list image returns to child 0.
		videListVideoFragViewFlipper.setDisplayedChild(1);
		videoSurfaceView.setVideoURI(videoUri);
		videoSurfaceView.requestFocus();
		videoSurfaceView.start();
	}

	
	/** True while a scene video downloads; the adapter then asks before the screen exits. */
	public boolean checkDownloadState() {
		return adapter != null && adapter.checkDownloadState();
	}

	@Override
	public void onStop() {
		super.onStop();
		// Pending scene queries registered under this fragment are cancelled when it stops.
		RequestManager.cancelAll(this);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		videoSurfaceView.stopPlayback();
		// The shared length map is emptied so a later instance starts from new sums.
		DownloadLengthMap.clear();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
	}
}
