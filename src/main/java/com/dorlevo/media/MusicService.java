/*
 * Drives one MediaPlayer from start commands. It keeps the playing url in path, its list index in
 * current and a pause flag, so pause and resume act only on the song in hand. play resets and
 * prepares synchronously, reports the duration and restarts the once-a-second progress task on the
 * main looper; pause removes that task. The completion listener calls playByMode, which picks the
 * next index by mode and plays it. onDestroy removes the task before releasing and nulling the
 * player, because the task reads the player.
 */
package com.dorlevo.media;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import com.dorlevo.base.BaseApplication;
import com.dorlevo.model.Mp3Model;
import com.dorlevo.mp3.MusicPlayMode;
import com.dorlevo.mp3.MusicPlayState;
import com.dorlevo.ui.other.Mp3ListFragment;
import com.dorlevo.utils.LogUtil;

import java.io.IOException;
import java.util.Random;

/**
 * 音乐播放服务（action: com.dorlevo.media.MUSIC_SERVICE）
 * <p>
 * Each start carries "MSG" (a MusicPlayState code) with the song's "url", and for a seek the
 * "progress" in ms. It plays through MediaPlayer over BaseApplication.mp3Lists and tells
 * Mp3ListFragment the song's length (MUSIC_DURATION), the position every second while playing
 * (MUSIC_CURRENT) and, when it moves on by itself at a song's end, the new list index
 * (UPDATE_ACTION). The play mode comes from Mp3ListFragment.CTL_ACTION broadcasts ("control", a
 * MusicPlayMode code) and starts as list cycle. Stopping the service stops the music.
 */
public class MusicService extends Service {
	private LogUtil logger = LogUtil.jLog();

	private static final long CURRENT_INTERVAL = 1000;

	private MediaPlayer mediaPlayer;
	private String path;
	/** 当前歌曲在BaseApplication.mp3Lists中的位置 */
	private int current;
	private int playMode = MusicPlayMode.MPM_LIST_LOOP_PLAY;
	/**
	 * True only between a pause that stopped a playing song and the next resume or play, so a
	 * continue command with nothing paused does nothing.
	 */
	private boolean isPause;
	/**
	 * Main-looper handler, so the progress task and its reposts run on the UI thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());
	private Random random = new Random();

	/** 播放中每秒广播当前进度 */
	private Runnable currentTask = new Runnable() {
		@Override
		public void run() {
			// The task ends by not reposting once playback has stopped, for example at a song's
			// end. play and resume post it again.
			if (mediaPlayer != null && mediaPlayer.isPlaying()) {
				Intent intent = new Intent(Mp3ListFragment.MUSIC_CURRENT);
				intent.putExtra("currentTime", mediaPlayer.getCurrentPosition());
				sendBroadcast(intent);
				handler.postDelayed(this, CURRENT_INTERVAL);
			}
		}
	};

	/** 接收播放模式 */
	private BroadcastReceiver controlReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// A broadcast without "control" keeps the mode already in force.
			playMode = intent.getIntExtra("control", playMode);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mediaPlayer = new MediaPlayer();
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				playByMode();
			}
		});
		IntentFilter filter = new IntentFilter(Mp3ListFragment.CTL_ACTION);
		// From Android 13 a runtime-registered receiver must say whether it is exported; not
		// exported limits CTL_ACTION to broadcasts from this app.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(controlReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(controlReceiver, filter);
		}
	}

	/**
	 * Play, previous and next (the list page picks the song) start the given url from the
	 * beginning; pause and continue act on the song in hand; a progress change seeks in the given
	 * song, starting it first when another one is in hand.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Nothing is done for a null intent, and the service is not asked to be restarted.
		if (intent == null) {
			return START_NOT_STICKY;
		}
		String url = intent.getStringExtra("url");
		int msg = intent.getIntExtra("MSG", 0);
		switch (msg) {
		case MusicPlayState.MUSIC_PLAY:
		case MusicPlayState.MUSIC_LAST_POEM:
		case MusicPlayState.MUSIC_NEXT_MSG:
			// The url decides the index. For example, a url found at list index 3 sets current to
			// 3 whatever listPosition says.
			current = indexOf(url, intent.getIntExtra("listPosition", 0));
			play(url, 0);
			break;
		case MusicPlayState.MUSIC_PAUSE:
			pause();
			break;
		case MusicPlayState.MUSIC_CONTINUE_MSG:
			resume();
			break;
		case MusicPlayState.MUSIC_PROGRESS_CHANGE:
			int progress = intent.getIntExtra("progress", 0);
			// Same song: it seeks, and resume restarts playback only if it was paused. For
			// example, progress 30000 jumps to 30 s and a playing song simply keeps playing.
			if (url != null && url.equals(path)) {
				mediaPlayer.seekTo(progress);
				resume();
			} else {
				current = indexOf(url, intent.getIntExtra("listPosition", 0));
				play(url, progress);
			}
			break;
		}
		return START_NOT_STICKY;
	}

	/**
	 * The song's place in the list by its url; listPosition when the list doesn't hold it.
	 */
	private int indexOf(String url, int listPosition) {
		// Linear scan in which the first match wins, so a url listed twice maps to its first
		// index.
		for (int i = 0; i < BaseApplication.mp3Lists.size(); i++) {
			Mp3Model model = BaseApplication.mp3Lists.get(i);
			if (model.url != null && model.url.equals(url)) {
				return i;
			}
		}
		return listPosition;
	}

	private void play(String url, int position) {
		try {
			// reset returns the player to idle, so setDataSource is allowed whatever state the
			// previous song left it in.
			mediaPlayer.reset();
			mediaPlayer.setDataSource(url);
			// Blocks until the source is ready. On an IOException the player stays reset, path
			// keeps the previous url, and no duration is broadcast.
			mediaPlayer.prepare();
			path = url;
			// A position of 0 skips the seek and starts from the beginning.
			if (position > 0) {
				mediaPlayer.seekTo(position);
			}
			mediaPlayer.start();
			isPause = false;
			Intent intent = new Intent(Mp3ListFragment.MUSIC_DURATION);
			intent.putExtra("duration", mediaPlayer.getDuration());
			sendBroadcast(intent);
			startCurrentTask();
		} catch (IOException e) {
			logger.e(e);
		}
	}

	private void pause() {
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.pause();
			isPause = true;
			handler.removeCallbacks(currentTask);
		}
	}

	private void resume() {
		if (isPause) {
			mediaPlayer.start();
			isPause = false;
			startCurrentTask();
		}
	}

	private void startCurrentTask() {
		handler.removeCallbacks(currentTask);
		handler.post(currentTask);
	}

	/**
	 * At a song's end: single cycle plays it again, list cycle the next one (after the last, the
	 * first), random any one; a move to another song is told with UPDATE_ACTION.
	 */
	private void playByMode() {
		int size = BaseApplication.mp3Lists.size();
		// With an empty list the modulo and nextInt(size) below cannot run, so the song in path is
		// replayed as in single cycle.
		if (playMode == MusicPlayMode.MPM_SINGLE_LOOP_PLAY || size == 0) {
			play(path, 0);
			return;
		}
		if (playMode == MusicPlayMode.MPM_RANDOM_PLAY) {
			// Any index may come up, including the song that just ended.
			current = random.nextInt(size);
		} else {
			// Example: with 5 songs and current 4, (4 + 1) % 5 = 0, back to the first song.
			current = (current + 1) % size;
		}
		// Sent before play, so the list page learns the new index before that song's
		// MUSIC_DURATION broadcast.
		Intent intent = new Intent(Mp3ListFragment.UPDATE_ACTION);
		intent.putExtra("current", current);
		sendBroadcast(intent);
		play(BaseApplication.mp3Lists.get(current).url, 0);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The progress task goes before the player is released, because the task calls isPlaying
		// and getCurrentPosition on it.
		handler.removeCallbacks(currentTask);
		unregisterReceiver(controlReceiver);
		mediaPlayer.release();
		mediaPlayer = null;
	}
}
