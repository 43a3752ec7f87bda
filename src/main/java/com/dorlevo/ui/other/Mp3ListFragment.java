/*
 * Drives a two-page music screen held in a ViewFlipper: page 0 lists the songs from
 * BaseApplication.mp3Lists and page 1 shows the player controls. User actions pick a song and a
 * list position, then start the music service with an intent carrying the url and an MSG code from
 * MusicPlayState; play adds the playlist id and a seek progress. Play-mode changes go out as
 * CTL_ACTION broadcasts instead. PlayerReceiver feeds back the current time, the duration and the
 * list position to the labels and seek bar. isPlaying, listPosition and mp3Model are shared by
 * every handler; the receiver is registered in onResume and dropped in onPause or stop.
 */
package com.dorlevo.ui.other;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorlevo.adapter.PlayListAdapter;
import com.dorlevo.base.BaseApplication;
import com.dorlevo.model.Mp3Model;
import com.dorlevo.mp3.MusicPlayMode;
import com.dorlevo.mp3.MusicPlayState;
import com.dorlevo.ui.R;
import com.dorlevo.utils.DateTimeUtils;
import com.dorlevo.utils.bitmap.ReadAssetsBitmap;

import java.util.ArrayList;

/**
 * Mp3列表页面
 */
public class Mp3ListFragment extends Fragment {
	/**
	 * 播放
	 */
	private ImageView playMp3Btn;
	/**
	 * 上一首
	 */
	private ImageView lastMp3Btn;
	/**
	 * 下一首
	 */
	private ImageView nextMp3Btn;
	/**
	 * 播放模式
	 */
	private ImageView playModeMp3Btn;
	/**
	 * 当前播放时间
	 */
	private TextView curcentTimeMp3Txt;
	/**
	 * 总共时间
	 */
	private TextView totalTimeMp3Txt;
	/**
	 * 歌名
	 */
	private TextView songNameMp3Txt;
	/**
	 * 歌手
	 */
	private TextView singerNameMp3Txt;
	/**
	 * 播放列表
	 */
	private ListView musicListMp3ListView;
	/**
	 * SeekBar
	 */
	private SeekBar currentTimeMp3SeekBar;
	/**
	 * PlayListAdapter
	 */
	private PlayListAdapter mPlayListAdapter = null;
	/**
	 * 列表数据
	 */
	public static final String UPDATE_ACTION = "com.dorlevo.action.UPDATE_ACTION";
	/**
	 * 播放
	 */
	private boolean isPlaying;
	/**
	 * 播放模式
	 */
	public static final String CTL_ACTION = "com.dorlevo.action.CTL_ACTION";
	/**
	 * 单曲循环
	 */
	public static final String REPEAT_ACTION = "com.dorlevo.action.REPEAT_ACTION";
	/**
	 * 随机播放
	 */
	public static final String SHUFFLE_ACTION = "com.dorlevo.action.SHUFFLE_ACTION";
	/**
	 * PlayerReceiver
	 */
	private PlayerReceiver mPlayerReceiver;
	/**
	 * LinearLayout背景图
	 */
	private LinearLayout mLayout;
	/**
	 * Decoded from assets each time initView runs.
	 */
	private Bitmap mBitmap;
	/**
	 * Song currently chosen; null until the user picks one, which the play button checks before
	 * sending anything. playState and stop read its url.
	 */
	private Mp3Model mp3Model;
	/**
	 * Actions PlayerReceiver registers for; onReceive acts only on MUSIC_CURRENT, MUSIC_DURATION
	 * and UPDATE_ACTION, so MUSIC_PLAYING arrives with no effect.
	 */
	public static final String MUSIC_CURRENT = "com.dorlevo.action.MUSIC_CURRENT";
	public static final String MUSIC_DURATION = "com.dorlevo.action.MUSIC_DURATION";
	public static final String MUSIC_PLAYING = "com.dorlevo.action.MUSIC_PLAYING";
	/**
	 * Last position reported by MUSIC_CURRENT, in the seek bar's units; -1 when the extra is
	 * missing.
	 */
	private int currentTime;
	/**
	 * True until the play-mode button is first pressed; it makes the first press start the mode
	 * cycle at random play.
	 */
	private boolean isFirstClickPlayModeBtn;
	/**
	 * mp3ListFragment flipper
	 */
	private ViewFlipper mp3FragmentFlipper;
	/**
	 * 播放列表按钮
	 */
	private ImageView menuMusicListButton;
	/**
	 * 返回Mp3播放页面
	 */
	private ImageButton backPlayFragImgBtn;
	// Mp3列表
	private ArrayList<Mp3Model> mp3Lists = new ArrayList<Mp3Model>();
	// 列表位置
	private int listPosition = 0;
	/**
	 * 播放模式: 0:单曲循环, 1：列表循环, 2：随机播放
	 */
	private int playMode;
	/**
	 * 播放标志位(MusicPlayState): 3：playStart(开始),4：playPause(暂停),5：playPre(自定义:上一首)6
	 * ：playNext(自定义:下一首),7：playByProgressChange拖动进度条，8：continue(继续)，9：stop(停止)
	 */
	private int playFlag;
	/**
	 * 播放
	 */
	private static final int PLAY_MSG = MusicPlayState.MUSIC_PLAY;

	/**
	 * Order matters: initView finds the views that setListener attaches to, and initData needs the
	 * list view to set the adapter.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mp3_list_page,
				container, false);
		initView(view);
		setListener();
		initData();
		return view;
	}

	/**
	 * 事件监听
	 */
	private void setListener() {
		// 菜单列表
		menuMusicListButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Child 0 of the flipper is the song list; child 1, the player page, is shown by a
				// list item click and by backPlayFragImgBtn.
				mp3FragmentFlipper.setDisplayedChild(0);
			}
		});

		// 播放,暂停
		playMp3Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Does nothing until a song has been chosen. It sends MUSIC_PAUSE as MSG while playing and
				// MUSIC_CONTINUE_MSG otherwise, after flipping isPlaying and the icon.
				if (mp3Model != null) {
					if (isPlaying) {
						playFlag = MusicPlayState.MUSIC_PAUSE;
						isPlaying = false;
					} else {
						playFlag = MusicPlayState.MUSIC_CONTINUE_MSG;
						isPlaying = true;
					}
					updatePlayBtnBg();
					playState(playFlag);
				}
			}
		});

		musicListMp3ListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The adapter item is taken as the song, and its position becomes
						// listPosition so previous and next step from it.
						Mp3Model mModel = (Mp3Model) musicListMp3ListView
								.getItemAtPosition(position);
						listPosition = position;
						singerNameMp3Txt.setText(mModel.singerName);
						songNameMp3Txt.setText(mModel.name);
						totalTimeMp3Txt
								.setText(DateTimeUtils.formatTime(mModel.Duration));
						mp3Model = mModel;
						// Starts the picked song (PLAY_MSG) whatever the last button sent, then
						// switches to the player page.
						playFlag = PLAY_MSG;
						play(mp3Model, playFlag, 0);
						mp3FragmentFlipper.setDisplayedChild(1);
						isPlaying=true;
						updatePlayBtnBg(); 
					}
				});

		// 上一首
		lastMp3Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Steps back and wraps to the last song when it leaves the range, e.g. with 5
				// songs position 0 goes to -1 and then to 4; the service gets MUSIC_LAST_POEM.
				if (!mp3Lists.isEmpty() && mp3Lists.size() > 0) {
					listPosition--;
					Mp3Model mp3Info = null;
					if (listPosition >= 0 && listPosition < mp3Lists.size()) {
						mp3Info = mp3Lists.get(listPosition);
					} else {
						listPosition = (mp3Lists.size() - 1);
						mp3Info = mp3Lists.get(listPosition);
					}
					playFlag = MusicPlayState.MUSIC_LAST_POEM;
					mp3Model = mp3Info;
					play(mp3Model, playFlag, 0);
					isPlaying = true;
					updatePlayBtnBg();
				}
			}
		});

		// 下一首
		nextMp3Btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!mp3Lists.isEmpty() && mp3Lists.size() > 0) {
					// Steps forward and wraps to the first song, e.g. with 5 songs position 4 goes
					// to 5 and then to 0; a listPosition of -1 from UPDATE_ACTION also lands on 0.
					listPosition++;
					Mp3Model mp3Info = null;
					if (listPosition < mp3Lists.size()) {
						mp3Info = mp3Lists.get(listPosition);
					} else {
						listPosition = 0;
						mp3Info = mp3Lists.get(listPosition);
					}
					mp3Model = mp3Info;
					playFlag = MusicPlayState.MUSIC_NEXT_MSG;
					play(mp3Model, playFlag, 0);
					isPlaying = true;
					updatePlayBtnBg();
				}
			}
		});

		// 播放模式
		playModeMp3Btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The field is passed by value; judgePlayModeImg clears it itself on the first
				// press.
				judgePlayModeImg(isFirstClickPlayModeBtn);
			}
		});

		currentTimeMp3SeekBar
				.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

					@Override
					public void onStopTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onStartTrackingTouch(SeekBar seekBar) {
					}

					@Override
					public void onProgressChanged(SeekBar seekBar,
							int progress, boolean fromUser) {
						// Only drags by the user seek; progress set from the MUSIC_CURRENT
						// broadcast also fires this callback and must not send a seek back to the
						// service.
						if (fromUser) {
							audioTrackChange(progress);
						}
					}
				});

		backPlayFragImgBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mp3FragmentFlipper.setDisplayedChild(1);
			}
		});
	}

	/**
	 * 初始化View
	 * 
	 * @param view
	 */
	private void initView(View view) {
		playMp3Btn = (ImageView) view.findViewById(R.id.playMp3Btn);
		lastMp3Btn = (ImageView) view.findViewById(R.id.lastMp3Btn);
		nextMp3Btn = (ImageView) view.findViewById(R.id.nextMp3Btn);
		playModeMp3Btn = (ImageView) view.findViewById(R.id.playModeMp3Btn);
		mLayout = (LinearLayout) view.findViewById(R.id.mp3Bg);
		curcentTimeMp3Txt = (TextView) view
				.findViewById(R.id.curcentTimeMp3Txt);
		totalTimeMp3Txt = (TextView) view.findViewById(R.id.totalTimeMp3Txt);
		songNameMp3Txt = (TextView) view.findViewById(R.id.songNameMp3Txt);
		singerNameMp3Txt = (TextView) view.findViewById(R.id.singerNameMp3Txt);
		currentTimeMp3SeekBar = (SeekBar) view
				.findViewById(R.id.currentTimeMp3SeekBar);
		musicListMp3ListView = (ListView) view
				.findViewById(R.id.musicListMp3ListView);
		menuMusicListButton = (ImageView) view
				.findViewById(R.id.menuMusicListButton);
		mp3FragmentFlipper = (ViewFlipper) view
				.findViewById(R.id.mp3FragmentFlipper);
		backPlayFragImgBtn = (ImageButton) view
				.findViewById(R.id.backPlayFragImgBtn);
		mBitmap = ReadAssetsBitmap.getAssetsImage(getActivity(),
				"mp3_bg.jpg");
		BitmapDrawable bd = new BitmapDrawable(getActivity().getResources(),
				mBitmap);
		mLayout.setBackground(bd);
	}

	private void initData() {
		// Takes the application's list object itself rather than a copy, so changes to that object
		// show here; the adapter only receives it when it has songs.
		mp3Lists = BaseApplication.mp3Lists;

		if (mPlayListAdapter == null) {
			mPlayListAdapter = new PlayListAdapter(getActivity());
			musicListMp3ListView.setAdapter(mPlayListAdapter);
		}

		if (!mp3Lists.isEmpty() && mp3Lists.size() > 0) {
			mPlayListAdapter.setList(mp3Lists);
		}

		// 初始化播放标志为start
		playFlag = PLAY_MSG;
		// 尚未点击过播放模式按钮
		isFirstClickPlayModeBtn = true;
	}

	/**
	 * Sends only url and MSG, with the code taken from the playFlag field, which the play button
	 * sets just before calling; no listPosition or progress extra is sent.
	 */
	private void playState(int playFlay) {
		Intent intent = new Intent();
		intent.setAction("com.dorlevo.media.MUSIC_SERVICE");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("url", mp3Model.url);
		intent.putExtra("MSG", playFlag);
		getActivity().startService(intent);
	}

	/**
	 * 判断播放模式,更新播放模式图片
	 * 
	 * @param isFirstClickPlayModeBtn
	 */
	private void judgePlayModeImg(boolean isFirstClickPlayModeBtn) {
		// 第一次点击时,从模式2开始
		if (isFirstClickPlayModeBtn == true) {
			playMode = MusicPlayMode.MPM_RANDOM_PLAY;
		}
		// The first press forces random play, so presses run random, single loop, list loop, then
		// random again; each case broadcasts the mode it shows and stores the next one.
		switch (playMode) {
		case MusicPlayMode.MPM_SINGLE_LOOP_PLAY:
			this.isFirstClickPlayModeBtn = false;
			playModeMp3Btn
					.setImageResource(R.drawable.mp3_mode_single_cycle_icon_normal);
			singleCyclePlay();
			playMode = MusicPlayMode.MPM_LIST_LOOP_PLAY;
			break;
		case MusicPlayMode.MPM_LIST_LOOP_PLAY:
			this.isFirstClickPlayModeBtn = false;
			playModeMp3Btn
					.setImageResource(R.drawable.mp3_mode_list_cycle_icon_normal);
			// listCyclePlay, like shufflePlay below, also writes playMode, to the same value this
			// case then assigns.
			listCyclePlay();
			playMode = MusicPlayMode.MPM_RANDOM_PLAY;
			break;
		case MusicPlayMode.MPM_RANDOM_PLAY:
			this.isFirstClickPlayModeBtn = false;
			playModeMp3Btn
					.setImageResource(R.drawable.mp3_mode_random_play_icon_normal);
			shufflePlay();
			playMode = MusicPlayMode.MPM_SINGLE_LOOP_PLAY;
			break;
		}
	}

	/**
	 * SeekBar改变播放进度
	 * 
	 * @param progress
	 */
	public void audioTrackChange(int progress) {
		// With an empty list it does nothing. It replays the song at listPosition with MUSIC_PROGRESS_CHANGE,
		// using the progress as the target in the units the seek bar max got from MUSIC_DURATION.
		if (!mp3Lists.isEmpty()) {
			playFlag = MusicPlayState.MUSIC_PROGRESS_CHANGE;
			mp3Model = mp3Lists.get(listPosition);
			play(mp3Model, playFlag, progress);
		}
		updatePlayBtnBg();
	}

	/**
	 * 列表循环
	 */
	private void listCyclePlay() {
		// The mode travels in the control extra of a CTL_ACTION broadcast, an action
		// PlayerReceiver does not register for.
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", MusicPlayMode.MPM_LIST_LOOP_PLAY);
		getActivity().sendBroadcast(intent);
		playMode = MusicPlayMode.MPM_RANDOM_PLAY;
	}

	/**
	 * 随机播放
	 */
	private void shufflePlay() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", MusicPlayMode.MPM_RANDOM_PLAY);
		getActivity().sendBroadcast(intent);
		playMode = MusicPlayMode.MPM_SINGLE_LOOP_PLAY;
	}

	/**
	 * 单曲循环
	 */
	public void singleCyclePlay() {
		Intent intent = new Intent(CTL_ACTION);
		intent.putExtra("control", MusicPlayMode.MPM_SINGLE_LOOP_PLAY);
		getActivity().sendBroadcast(intent);
	}

	/**
	 * 播放音乐
	 * 
	 * @param model
	 *            歌曲
	 * @param playMsg
	 *            播放触发的事件：开始、暂停、恢复
	 * @param progress
	 *            进度
	 */
	private void play(Mp3Model model, int playMsg, int progress) {
		// Labels are filled from the model before the service is told, so they show the song
		// before any broadcast arrives.
		songNameMp3Txt.setText(model.name);
		singerNameMp3Txt.setText(model.singerName);
		totalTimeMp3Txt.setText(DateTimeUtils.formatTime(model.Duration));
		Intent intent = new Intent();
		intent.setAction("com.dorlevo.media.MUSIC_SERVICE");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("url", model.url);
		// The listPosition extra carries the model's playlistId, not this fragment's listPosition
		// index.
		intent.putExtra("listPosition", model.playlistId);
		intent.putExtra("MSG", playMsg);
		intent.putExtra("progress", progress);
		getActivity().startService(intent);
		// Set for every message sent through play, a seek included.
		isPlaying = true;
	}

	/**
	 * 注册Receiver
	 */
	private void registerReceiver() {
		mPlayerReceiver = new PlayerReceiver();
		// Listens for the feedback actions; CTL_ACTION, which this fragment sends, is not among
		// them.
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_ACTION);
		filter.addAction(MUSIC_CURRENT);
		filter.addAction(MUSIC_DURATION);
		filter.addAction(MUSIC_PLAYING);
		filter.addAction(REPEAT_ACTION);
		filter.addAction(SHUFFLE_ACTION);
		getActivity().registerReceiver(mPlayerReceiver, filter);
	}

	/**
	 * 定义一个广播接收器
	 * 
	 * 
	 */
	public class PlayerReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// 接收得到当前时间
			if (action.equals(MUSIC_CURRENT)) {
				// Text and progress take the same value, so it must be in the units MUSIC_DURATION
				// set as the seek bar's max.
				currentTime = intent.getIntExtra("currentTime", -1);
				curcentTimeMp3Txt.setText(DateTimeUtils
						.formatTime(currentTime));
				currentTimeMp3SeekBar.setProgress(currentTime);
			}
			// 接收得到总时间
			else if (action.equals(MUSIC_DURATION)) {
				int duration = intent.getIntExtra("duration", -1);
				Log.d("debug", "duration:" + duration);
				// Sets the seek bar range, so later MUSIC_CURRENT values and user drags are read
				// in the duration's units.
				currentTimeMp3SeekBar.setMax(duration);
				totalTimeMp3Txt.setText(DateTimeUtils.formatTime(duration));
			} else if (action.equals(UPDATE_ACTION)) {
				// Any position updates the song and singer names and the total time. A value of -1
				// (the default when the extra is missing) updates neither.
				listPosition = intent.getIntExtra("current", -1);
				if (listPosition >= 0) {
					songNameMp3Txt.setText(mp3Lists.get(listPosition).name);
					singerNameMp3Txt.setText(mp3Lists.get(listPosition).singerName);
					totalTimeMp3Txt.setText(DateTimeUtils
							.formatTime(mp3Lists.get(listPosition).Duration));
				}
				updatePlayBtnBg();
			}
		}
	}

	/**
	 * 更新播放暂停背景
	 */
	private void updatePlayBtnBg() {
		// Picks the icon from isPlaying alone; callers set isPlaying before calling.
		if (isPlaying) {
			playMp3Btn.setImageResource(R.drawable.mp3_play_icon_normal);
		} else {
			playMp3Btn.setImageResource(R.drawable.mp3_pause_icon_normal);
		}
	}

	/**
	 * onPause
	 */
	public void onPause() {
		super.onPause();
		// Only a playing track is stopped, and stop also unregisters the receiver. When nothing is
		// playing, the receiver is unregistered here; onResume registers it again.
		if (isPlaying) {
			stop();
		} else if (mPlayerReceiver != null) {
			getActivity().unregisterReceiver(mPlayerReceiver);
			mPlayerReceiver = null;
		}
	}

	/**
	 * onResume
	 */
	@Override
	public void onResume() {
		super.onResume();
		// 注销播放时对各个事件的监听
				if (mPlayerReceiver != null) {
					getActivity().unregisterReceiver(mPlayerReceiver);
				}
		registerReceiver();
	}

	/**
	 * onDestroyView
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// The bitmap belongs to the view: it is recycled with it here and loaded again when the
		// view is recreated, so a stop and start keep drawing it.
		if (mBitmap != null && !mBitmap.isRecycled()) {
			mBitmap.recycle();
		}
	}
	
	/**
	 * ondestroy
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 停止播放
	 */
	public void stop() {
		Intent intent = new Intent();
		intent.setAction("com.dorlevo.media.MUSIC_SERVICE");
		intent.setPackage(getActivity().getPackageName());
		intent.putExtra("url", mp3Model.url);
		intent.putExtra("MSG", MusicPlayState.MUSIC_STOP);
		// Unlike play and playState, this uses stopService, which stops the service rather than
		// handing it the extras as a command.
		getActivity().stopService(intent);
		currentTimeMp3SeekBar.setProgress(0);
		singerNameMp3Txt.setText("");
		songNameMp3Txt.setText("");
		// Labels reset to empty names and 00:00 so the page shows nothing playing.
		totalTimeMp3Txt.setText("00" + ":" + "00");
		curcentTimeMp3Txt.setText("00" + ":" + "00");
		isPlaying = false;
		updatePlayBtnBg();
		// 注销后置空,避免onResume中重复注销
		if (mPlayerReceiver != null) {
			getActivity().unregisterReceiver(mPlayerReceiver);
			mPlayerReceiver = null;
		}
	}
}
