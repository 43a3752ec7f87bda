/*
 * Shows a grid of videos from the application-wide list and plays the tapped one in a full-screen
 * video view on another page of a view flipper. onCreateView binds the views, attaches the click
 * listeners, fills the grid and then prepares the player with a media controller and the start URI
 * from AppConfig. A grid tap flips to child 1 and plays the item's url. The playlist image flips
 * back to child 0 and pauses, and finished playback also returns to child 0, so the flipper index
 * is the state these callbacks share.
 */
package com.dorlevo.ui.other;

import android.app.Fragment;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.MediaController;
import android.widget.ViewFlipper;

import com.dorlevo.adapter.VideoGridViewAdapter;
import com.dorlevo.base.BaseApplication;
import com.dorlevo.model.VideoModel;
import com.dorlevo.ui.R;
import com.dorlevo.ui.widget.FullScreenVideoView;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.LogUtil;

import java.util.List;

/**
 * 视频播放列表Fragment
 */
public class VideoListFragment extends Fragment {

	private GridView videoListVideoFragGridView;// 视频列表项
	private FullScreenVideoView videoSurfaceView;
	private ViewFlipper videListVideoFragViewFlipper;
	private ImageView playListsVideoFragTxt;

	private List<VideoModel> vModelLists = null;
	private VideoGridViewAdapter mGridViewAdapter = null;
	private String playPath;

	
	LogUtil logger = LogUtil.jLog();
	private VideoModel   mVideoModel = null ;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_video_list_page,container, false);
		// initView must run first, because the three calls after it dereference the view fields it
		// assigns and would throw on null without it.
		initView(view);
		setListener();
		initVideoLists();
		initVideoUi();
		return view;
	}


	/**
	 * 监听
	 */
	private void setListener() {
		videoListVideoFragGridView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						logger.d(position);
						// The position indexes vModelLists directly, which works because the
						// adapter was built over this same list object, so grid positions and list
						// indexes match.
						mVideoModel = vModelLists.get(position);
						videListVideoFragViewFlipper.setDisplayedChild(1);
						playPath = mVideoModel.url;
						play(playPath);
					}
				});

		playListsVideoFragTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View clickedView) {
				videListVideoFragViewFlipper.setDisplayedChild(0);
				// Playback is paused rather than released, and a later grid tap replaces the URI
				// through play.
				videoSurfaceView.pause();
			}
		});
	}

	public static void videoStop() {

	}

	/**
	 * 单独ui初始化
	 */
	private void initView(View mView) {
		videoListVideoFragGridView = (GridView) mView
				.findViewById(R.id.videoListVideoFragGridView);
		videoSurfaceView = (FullScreenVideoView) mView
				.findViewById(R.id.videoSurfaceView);
		videListVideoFragViewFlipper = (ViewFlipper) mView
				.findViewById(R.id.videListVideoFragViewFlipper);
		playListsVideoFragTxt = (ImageView) mView
				.findViewById(R.id.playListsVideoFragTxt);
	}
	
	/**
	 * 视频列表初始化
	 */
	private void initVideoLists() {
		// This field refers to the same list object as BaseApplication.videoLists.
		vModelLists = BaseApplication.videoLists;
		// A null or empty shared list leaves the grid with no adapter, so no items show and no
		// item clicks can reach vModelLists.
		if(vModelLists != null){
			if (mGridViewAdapter == null && !vModelLists.isEmpty()) {
				mGridViewAdapter = new VideoGridViewAdapter(getActivity(),
						vModelLists);
				videoListVideoFragGridView.setAdapter(mGridViewAdapter);
			}
		}
	}

	/**
	 * 视频UI基本控件初始化
	 */
	private void initVideoUi() {
		// 添加媒体控制器(可隐藏)
		MediaController mc = new MediaController(getActivity());
		videoSurfaceView.setMediaController(mc);
		// 加载视频文件
		videoSurfaceView.setVideoURI(AppConfig.videoUri);
		videoSurfaceView.requestFocus();
		videoSurfaceView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {
				videListVideoFragViewFlipper.setDisplayedChild(0);
			}
		});
	}

	/**
	 * 播放fun
	 * 
	 * @param url
	 */
	public void play(String url) {
		// play sets the new URI, then starts at once; the view's own preparation decides when
		// frames actually appear.
		Uri uri = Uri.parse(url);
		videoSurfaceView.setVideoURI(uri);
		videoSurfaceView.requestFocus();
		videoSurfaceView.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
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
