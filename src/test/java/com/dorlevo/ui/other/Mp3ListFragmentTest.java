/*
 * Drives the music page inside RunningActivity_ with MusicService run by hand, since Robolectric
 * does not start services on its own. setUp puts songs on the device, opens the page and captures
 * each MediaPlayer as it is created. After every key, host() runs the main looper and delivers the
 * page's start and stop requests to one ServiceController. The tests then check the tapped song,
 * the play, next, last, seek and mode keys, what happens at the end of a song, the release on
 * leaving, an empty list, and drawing after a stop and restart.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.dorlevo.TestSupport;
import com.dorlevo.base.BaseApplication;
import com.dorlevo.media.DeviceMedia;
import com.dorlevo.media.MusicService;
import com.dorlevo.mp3.MusicUtils;
import com.dorlevo.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;

/** The music page on the run screen, with the music service run as the host runs it. */
@RunWith(RobolectricTestRunner.class)
public class Mp3ListFragmentTest {
	/**
	 * Every test song lives under this folder, and assertPlaying builds its expected source from
	 * it.
	 */
	private static final String DIR = "/storage/emulated/0/Music/";
	private Application app;
	private ActivityController<RunningActivity_> screen;
	private Activity run;
	private Mp3ListFragment page;
	private ServiceController<MusicService> service;
	/**
	 * The newest player created, set by the create listener, so the asserts follow whatever player
	 * the service made last.
	 */
	private MediaPlayer player;
	/**
	 * Goes up on every start command, so each delivery has its own id.
	 */
	private int startId;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		DeviceMedia.install();
		// Four songs go on the device but only the three flagged true are expected in the list, in
		// the order Alpha, Beta, Gamma.
		DeviceMedia.song("Alpha", "Ann", 5000, DIR + "alpha.mp3", true);
		DeviceMedia.song("Ring", "Phone", 2000, DIR + "ring.ogg", false);
		DeviceMedia.song("Beta", "Bob", 7000, DIR + "beta.mp3", true);
		DeviceMedia.song("Gamma", "Gus", 9000, DIR + "gamma.mp3", true);
		// what BaseApplication.onCreate loads at app start, now that the device holds songs
		BaseApplication.mp3Lists = MusicUtils.getmp3Lists(app);
		// Registered before the screen is built, so no player is missed.
		ShadowMediaPlayer.setCreateListener((p, shadow) -> player = p);
		screen = Robolectric.buildActivity(RunningActivity_.class).setup();
		run = screen.get();
		// The music key puts Mp3ListFragment into the run screen's content area, and host() then
		// delivers the service start it asks for.
		run.findViewById(R.id.mp3FragRunningBtn).performClick();
		host();
		page = (Mp3ListFragment) run.getFragmentManager().findFragmentById(R.id.runningRunContentFaLat);
	}

	@Test
	public void playsTheTappedSongWithItsKeysAndStopsOnLeaving() {
		ListView list = (ListView) find(R.id.musicListMp3ListView);
		assertEquals(3, list.getAdapter().getCount());
		assertEquals("Beta", text(list.getChildAt(1), R.id.songNameMp3FragItemTxt));
		// Row 1 shows "Beta" with index text "1".
		assertEquals("1", text(list.getChildAt(1), R.id.indexMp3FragItemTxt));

		tap(1);
		assertEquals(1, ((ViewFlipper) find(R.id.mp3FragmentFlipper)).getDisplayedChild());
		assertPlaying("beta.mp3");
		assertEquals("Beta", text(R.id.songNameMp3Txt));
		assertEquals("Bob", text(R.id.singerNameMp3Txt));
		SeekBar bar = (SeekBar) find(R.id.currentTimeMp3SeekBar);
		// The bar's maximum is the duration in milliseconds: 7000 shows as a total of "00:07".
		assertEquals(7000, bar.getMax());
		assertEquals("00:07", text(R.id.totalTimeMp3Txt));
		// After 2100 ms of looper time, the current label reads "00:02" and the progress lies
		// between 2000 and 2100.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
		assertEquals("00:02", text(R.id.curcentTimeMp3Txt));
		assertTrue(bar.getProgress() >= 2000 && bar.getProgress() < 2100);

		click(R.id.playMp3Btn);
		assertFalse(player.isPlaying());
		// While paused the key shows the pause icon, and while playing it shows the play icon.
		assertEquals(R.drawable.mp3_pause_icon_normal, icon(R.id.playMp3Btn));
		click(R.id.playMp3Btn);
		assertTrue(player.isPlaying());
		assertEquals(R.drawable.mp3_play_icon_normal, icon(R.id.playMp3Btn));

		// Next goes from Beta to Gamma and then wraps to Alpha; last from Alpha wraps back to
		// Gamma.
		click(R.id.nextMp3Btn);
		assertPlaying("gamma.mp3");
		assertEquals("Gamma", text(R.id.songNameMp3Txt));
		click(R.id.nextMp3Btn);
		assertPlaying("alpha.mp3");
		click(R.id.lastMp3Btn);
		assertPlaying("gamma.mp3");

		// a drag on the bar
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 6000, true);
		host();
		assertPlaying("gamma.mp3");
		assertEquals(6000, player.getCurrentPosition());
		// a song picked after a pause starts
		click(R.id.playMp3Btn);
		// After the pause, tapping row 0 starts Alpha playing.
		tap(0);
		assertPlaying("alpha.mp3");

		// the run screen's video key replaces the music page
		run.findViewById(R.id.videoFragRunningBtn).performClick();
		host();
		// Leaving the page requests a stop, so host() destroys the service; the player ends up in
		// END, which means it was released.
		assertNull(service);
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void modeKeyCyclesAndTheServiceFollowsItAtSongEnd() {
		tap(0);
		assertPlaying("alpha.mp3");
		// The mode key cycles through three modes: random, then single cycle, then list cycle,
		// then back to random.
		click(R.id.playModeMp3Btn);
		assertEquals(R.drawable.mp3_mode_random_play_icon_normal, icon(R.id.playModeMp3Btn));
		click(R.id.playModeMp3Btn);
		assertEquals(R.drawable.mp3_mode_single_cycle_icon_normal, icon(R.id.playModeMp3Btn));
		// In single-cycle mode, the end of Alpha starts Alpha again from under 1000 ms.
		playToTheEnd();
		assertPlaying("alpha.mp3");
		assertTrue(player.getCurrentPosition() < 1000);

		click(R.id.playModeMp3Btn);
		assertEquals(R.drawable.mp3_mode_list_cycle_icon_normal, icon(R.id.playModeMp3Btn));
		playToTheEnd();
		// In list-cycle mode, the end of Alpha moves on to Beta, and the page shows Beta's name
		// and singer.
		assertPlaying("beta.mp3");
		assertEquals("Beta", text(R.id.songNameMp3Txt));
		assertEquals("Bob", text(R.id.singerNameMp3Txt));

		click(R.id.playModeMp3Btn);
		assertEquals(R.drawable.mp3_mode_random_play_icon_normal, icon(R.id.playModeMp3Btn));
		playToTheEnd();
		// In random mode the next song can't be predicted, so the test only checks that something
		// is playing.
		assertTrue(player.isPlaying());
	}

	@Test
	public void leavingWithNothingPlayingReleasesTheReceiverAndAnEmptyListIgnoresTheKeys() {
		run.findViewById(R.id.videoFragRunningBtn).performClick();
		host();
		// Leaving before anything played still unregisters the page's receiver.
		assertEquals(0, receivers());

		// An empty list: next, last and a seek must all pass without starting anything or
		// throwing.
		BaseApplication.mp3Lists = new ArrayList<>();
		run.findViewById(R.id.mp3FragRunningBtn).performClick();
		host();
		page = (Mp3ListFragment) run.getFragmentManager().findFragmentById(R.id.runningRunContentFaLat);
		click(R.id.nextMp3Btn);
		click(R.id.lastMp3Btn);
		SeekBar bar = (SeekBar) find(R.id.currentTimeMp3SeekBar);
		shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, 50, true);
		run.findViewById(R.id.videoFragRunningBtn).performClick();
		host();
		assertEquals(0, receivers());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // a recycled picture can't be drawn
	public void theBackgroundStillDrawsWhenTheUserLeavesAndReturns() {
		// A full stop and restart of the run screen. The draw below would throw in native mode if
		// the page still drew a recycled background picture.
		screen.pause().stop().restart().start().resume();
		host();
		View view = page.getView();
		view.draw(new Canvas(Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	private long receivers() {
		// Counts only the page's PlayerReceiver instances among the application's registered
		// receivers.
		return shadowOf(app).getRegisteredReceivers().stream()
				.filter(r -> r.broadcastReceiver instanceof Mp3ListFragment.PlayerReceiver).count();
	}

	/** Runs the main looper, handing the music service (as the manifest names it) what the page asks. */
	private void host() {
		// Runs what is already posted, so the page's start requests are queued before they are
		// read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent intent;
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			// Each intent must resolve through the manifest to MusicService.
			assertEquals(MusicService.class.getName(),
					app.getPackageManager().resolveService(intent, 0).serviceInfo.name);
			if (service == null) {
				// Only one service is created, and it is reused until a stop destroys it.
				service = Robolectric.buildService(MusicService.class, intent).create();
			}
			service.withIntent(intent).startCommand(0, ++startId);
		}
		// A stop destroys the service and clears the field; the tests check that null to see that
		// the page was left.
		if (shadowOf(app).getNextStoppedService() != null && service != null) {
			service.destroy();
			service = null;
		}
		// Runs what the service posted back, such as the page updates, before the asserts read
		// them.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void playToTheEnd() {
		// Idles for the time left in the song plus 50 ms so that completion fires; Alpha played
		// from 0 gives 5000 − 0 + 50 = 5050 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(player.getDuration() - player.getCurrentPosition() + 50));
		host();
	}

	private void tap(int position) {
		ListView list = (ListView) find(R.id.musicListMp3ListView);
		// The item id passed is the position itself.
		list.performItemClick(list.getChildAt(position), position, position);
		host();
	}

	private void click(int id) {
		find(id).performClick();
		host();
	}

	private void assertPlaying(String file) {
		// The data source is built from the same path the song was added with.
		assertEquals(DataSource.toDataSource(DIR + file), shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
	}

	private View find(int id) {
		return page.getView().findViewById(id);
	}

	private String text(int id) {
		return text(page.getView(), id);
	}

	private static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	private int icon(int id) {
		// Gives the resource id the key's drawable was loaded from.
		return shadowOf(((ImageView) find(id)).getDrawable()).getCreatedFromResId();
	}
}
