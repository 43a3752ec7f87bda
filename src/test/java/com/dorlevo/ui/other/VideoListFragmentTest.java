package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Fragment;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.dorlevo.TestSupport;
import com.dorlevo.base.BaseApplication;
import com.dorlevo.media.DeviceMedia;
import com.dorlevo.media.VideoUtil;
import com.dorlevo.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

/** The video page on the run screen, over the device's videos. */
@RunWith(RobolectricTestRunner.class)
public class VideoListFragmentTest {
	private static final String DIR = "/storage/emulated/0/Movies/";

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		DeviceMedia.install();
		DeviceMedia.video("beach.mp4", 60000, DIR + "beach.mp4");
		DeviceMedia.video("hills.mp4", 90000, DIR + "hills.mp4");
		// what BaseApplication.onCreate loads at app start, now that the device holds videos
		BaseApplication.videoLists = VideoUtil.getVideoList(RuntimeEnvironment.getApplication());
	}

	@Test
	public void tapPlaysTheVideoListKeyPausesAndTheEndReturnsToTheGrid() {
		Activity run = Robolectric.buildActivity(RunningActivity_.class).setup().get();
		run.findViewById(R.id.videoFragRunningBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Fragment page = run.getFragmentManager().findFragmentById(R.id.runningRunContentFaLat);
		GridView grid = (GridView) page.getView().findViewById(R.id.videoListVideoFragGridView);
		ViewFlipper flipper = (ViewFlipper) page.getView().findViewById(R.id.videListVideoFragViewFlipper);
		ShadowVideoView video = shadowOf((VideoView) page.getView().findViewById(R.id.videoSurfaceView));
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals("hills.mp4",
				((TextView) grid.getChildAt(1).findViewById(R.id.videoNameVideoListItemTxt)).getText().toString());

		grid.performItemClick(grid.getChildAt(1), 1, 1);
		assertEquals(1, flipper.getDisplayedChild());
		assertEquals(DIR + "hills.mp4", video.getVideoURIString());
		assertEquals(ShadowVideoView.START, video.getCurrentVideoState());

		page.getView().findViewById(R.id.playListsVideoFragTxt).performClick();
		assertEquals(0, flipper.getDisplayedChild());
		assertEquals(ShadowVideoView.PAUSE, video.getCurrentVideoState());

		grid.performItemClick(grid.getChildAt(0), 0, 0);
		assertEquals(DIR + "beach.mp4", video.getVideoURIString());
		assertEquals(1, flipper.getDisplayedChild());
		// the host's player reaches the end
		video.getOnCompletionListener().onCompletion(null);
		assertEquals(0, flipper.getDisplayedChild());
	}
}
