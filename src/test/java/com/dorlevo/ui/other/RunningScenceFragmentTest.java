/*
 * Exercises the scene videos page of the run screen against TreadmillServer. It covers fetching
 * and caching the video list, three-part ranged downloads whose progress is saved per thread,
 * resuming from that progress, stopping on exit, and failing without a crash when ranges are
 * ignored. Every test opens the page through open(), which waits on the adapter and on the static
 * RunningScenceFragment.DownloadLengthMap. Downloads run on background threads, so tests wait or
 * poll for results and idle the main looper to let the page react. setUp empties the scene and
 * preview folders so each test starts with nothing downloaded.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.Application;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;
import android.widget.ViewFlipper;

import com.dorlevo.TestSupport;
import com.dorlevo.adapter.DownloadListViewAdapter;
import com.dorlevo.database.DBFile;
import com.dorlevo.database.DBThread;
import com.dorlevo.task.DownloadFile;
import com.dorlevo.task.DownloadThread;
import com.dorlevo.ui.R;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.DateTimeUtils;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.PreferenceUtils;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import stubs.server.TreadmillServer;

/** The scene videos page on the run screen, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class RunningScenceFragmentTest {
	static {
		TestSupport.server();
	}

	/**
	 * Records each request it gets, so tests can count list fetches and check the byte ranges
	 * asked for.
	 */
	private TreadmillServer server;
	private Application app;
	private Activity run;
	/**
	 * The fragment in the content area after the last open(); find() searches its views.
	 */
	private Fragment page;

	@Before
	public void setUp() throws Exception {
		server = TestSupport.server();
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Leftover files would make a video count as downloaded or a preview appear early.
		// listFiles gives null for a missing folder, which the loop condition allows.
		for (String dir : new String[] { FileUtil.SCENCE_FILENAME, FileUtil.SCENCE_LOGO_PATH }) {
			File[] files = new File(dir).listFiles();
			for (int i = 0; files != null && i < files.length; i++) {
				files[i].delete();
			}
		}
		run = Robolectric.buildActivity(RunningActivity_.class).setup().get();
	}

	@Test
	public void fetchesTheListOnceCachesItForADayAndShowsEachItem() throws Exception {
		GridView grid = open();
		assertEquals(Arrays.asList("video.php query"), server.received());
		// The fetch time and the list go into preferences, and the cached second entry's address
		// must match the server's.
		String saved = PreferenceUtils.getPrefString(app, "TIME_DATE", "");
		assertTrue(FileUtil.judgmentDate(saved, now(0)));
		JSONArray cached = new JSONArray(PreferenceUtils.getPrefString(app, "RUNNING_SCENCE_VIEW_DATA", ""));
		assertEquals(server.videoAddresses().get(1), cached.getJSONObject(1).getString("address"));

		// Cell 1 is forest.mp4. Its progress bar's maximum is the file's byte count, and its
		// background becomes the 64-pixel-wide preview once that loads.
		View item = grid.getChildAt(1);
		assertEquals("Forest trail", text(item, R.id.item_tv_filename));
		assertEquals("/0.01MB", text(item, R.id.item_tv_total));
		assertEquals(server.videoBytes("forest.mp4").length, ((ProgressBar) item.findViewById(R.id.videoDownSeekBar)).getMax());
		TestSupport.waitFor(() -> width(grid.getChildAt(1).findViewById(R.id.item_bg).getBackground()) == 64);

		// within a day the cached list is used; an address leaving the scene folder is skipped
		cached.put(new JSONObject().put("address", "../../escape.mp4").put("preview", "x.png").put("name", "Escape"));
		PreferenceUtils.setPrefString(app, "RUNNING_SCENCE_VIEW_DATA", cached.toString());
		// There is still only one request, and the skipped entry raises no toast.
		open();
		assertEquals(1, server.received().size());
		assertNull(TestSupport.toast());

		// Twenty-five hours back is more than a day, so opening the page fetches again.
		PreferenceUtils.setPrefString(app, "TIME_DATE", now(-25 * 3600 * 1000L));
		open();
		assertEquals(2, server.received().size());

		// a fetch that failed left the time of the day but no list: the next start fetches again
		PreferenceUtils.setPrefString(app, "RUNNING_SCENCE_VIEW_DATA", "");
		open();
		assertEquals(3, server.received().size());
	}

	@Test
	public void downloadsInThreeRangesSavesProgressAndPlaysTheFile() throws Exception {
		GridView grid = open();
		String url = Constant.SCENCE_PIC_URL + "lakeside.mp4";
		byte[] bytes = server.videoBytes("lakeside.mp4");
		// the grid lays out again, as when a preview arrives; it measures with a throwaway cell 0
		grid.requestLayout();
		shadowOf(Looper.getMainLooper()).idle();
		View cell = grid.getChildAt(0);
		cell.findViewById(R.id.videoDownload).performClick();
		assertEquals(View.GONE, cell.findViewById(R.id.videoDownload).getVisibility());
		assertEquals(View.VISIBLE, cell.findViewById(R.id.videoDownSeekBar).getVisibility());
		// the threads save their progress while they download, before the page hears of it
		long end = System.currentTimeMillis() + 10000;
		// The saved lengths are summed from the thread rows until they reach the file's size or
		// ten seconds pass; the assert that follows reports a timeout.
		while (savedLength(url) < bytes.length && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		assertEquals(bytes.length, savedLength(url));
		// The 4000 bytes are split in three at 4000 / 3 = 1333 per part, giving 0-1332 and
		// 1333-2665, with the last part taking the rest up to 3999 (1334 bytes). A set is compared
		// because the threads ask in any order.
		assertEquals(new HashSet<>(Arrays.asList("lakeside.mp4 bytes=0-1332", "lakeside.mp4 bytes=1333-2665",
				"lakeside.mp4 bytes=2666-3999")), new HashSet<>(server.ranges()));

		File file = new File(FileUtil.SCENCE_FILENAME + "lakeside.mp4");
		// The finished file appears in the scene folder. By then the temp file and thread rows are
		// gone, and the cell offers play.
		TestSupport.waitFor(() -> file.exists());
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
		assertFalse(new File(Constant.getTempPath("lakeside.mp4")).exists());
		assertEquals(0, DBThread.getThreads(app, url, null).size());
		View play = grid.getChildAt(0).findViewById(R.id.videoPlay);
		assertEquals(View.VISIBLE, play.getVisibility());
		// Play flips to the video child and points the VideoView at the file.
		play.performClick();
		assertEquals(1, ((ViewFlipper) find(R.id.videListVideoFragViewFlipper)).getDisplayedChild());
		assertEquals(file.getPath(), shadowOf((VideoView) find(R.id.videoSurfaceView)).getVideoURIString());
	}

	@Test
	public void startAgainResumesFromTheSavedProgress() throws Exception {
		open();
		// the app stopped midway through forest.mp4: each thread's saved length, its bytes in the temp file
		String url = Constant.SCENCE_PIC_URL + "forest.mp4";
		byte[] bytes = server.videoBytes("forest.mp4");
		// forest.mp4 is 5001 bytes, split into 0-1666, 1667-3333 and 3334-5000. The first part is
		// complete, and the others hold 500 and 200 bytes.
		int[] done = { 1667, 500, 200 };
		RandomAccessFile temp = new RandomAccessFile(Constant.getTempPath("forest.mp4"), "rw");
		// The temp file holds each part's saved bytes at that part's start, so a resumed download
		// must append after them for the final file to match.
		temp.setLength(bytes.length);
		for (int i = 0; i < 3; i++) {
			int begin = 1667 * i;
			DBThread.insert(app, new DownloadThread(app, null, i + 1, url, begin, i == 2 ? bytes.length - 1 : begin + 1666, done[i]));
			temp.seek(begin);
			temp.write(bytes, begin, done[i]);
		}
		temp.close();

		GridView grid = open();
		View item = grid.getChildAt(1);
		// Progress starts from the saved rows: 1667 + 500 + 200 = 2367.
		assertEquals(2367, ((ProgressBar) item.findViewById(R.id.videoDownSeekBar)).getProgress());
		Handler handler = ((DownloadListViewAdapter) grid.getAdapter()).getItem(1).getHandler();
		// the first part is done: asking for its empty rest is no failure that stops the other parts
		synchronized (handler) {
			item.findViewById(R.id.videoDownload).performClick();
			TestSupport.waitFor(() -> server.ranges().size() == 3);
			Thread.sleep(300);
			shadowOf(Looper.getMainLooper()).idle();
		}
		File file = new File(FileUtil.SCENCE_FILENAME + "forest.mp4");
		TestSupport.waitFor(() -> file.exists());
		// Each part resumes at its begin plus its saved bytes: 0 + 1667 gives the empty 1667-1666,
		// 1667 + 500 = 2167, and 3334 + 200 = 3534.
		assertEquals(new HashSet<>(Arrays.asList("forest.mp4 bytes=1667-1666", "forest.mp4 bytes=2167-3333",
				"forest.mp4 bytes=3534-5000")), new HashSet<>(server.ranges()));
		assertArrayEquals(bytes, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void backWhileDownloadingAsksBeforeItStopsTheDownloadAndExits() throws Exception {
		GridView grid = open();
		Handler handler = ((DownloadListViewAdapter) grid.getAdapter()).getItem(2).getHandler();
		// holding the page's handler keeps the threads from writing: nothing is saved yet
		synchronized (handler) {
			grid.getChildAt(2).findViewById(R.id.videoDownload).performClick();
			// the list is handed over again and the grid binds anew: the cell still shows the download
			handler.sendEmptyMessage(Constant.MSG_FILELENGTH);
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(View.GONE, grid.getChildAt(2).findViewById(R.id.videoDownload).getVisibility());
			// Back asks first instead of finishing; the positive button stops the download and
			// finishes the screen.
			run.findViewById(R.id.backRunningTxt).performClick();
			assertFalse(run.isFinishing());
			AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
			ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(run.isFinishing());
		// the stopped threads end without reporting their part done
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			// Every download thread is joined so none can post after the check below.
			if (thread instanceof DownloadThread) {
				thread.join();
			}
		}
		assertFalse(handler.hasMessages(Constant.MSG_FINISH));
	}

	@Test
	public void aServerThatSendsTheWholeFileForARangeFailsTheDownloadAndOffersItAgain() throws Exception {
		open();
		// the first video now lives where the server answers every request whole, ignoring the range;
		// its preview is gone
		String url = server.root() + "static/privacy_en.php";
		String picPath = Constant.SCENCE_PIC_URL + "gone.png";
		// The lakeside row is swapped for one pointing at that address, with a 4000-byte size.
		DBFile.delete(app, new DownloadFile(Constant.SCENCE_PIC_URL + "lakeside.mp4", null, null, null, 0, null, null, null));
		DBFile.insert(app, new DownloadFile(url, Constant.getFilePath("page.mp4"), "page.mp4",
				Constant.getTempPath("page.mp4"), 4000, null, picPath, "Page"));
		Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
		List<Throwable> crashes = new ArrayList<>();
		// Uncaught exceptions on any thread are collected so a crashing download thread fails the
		// test; the old handler is restored in finally.
		Thread.setDefaultUncaughtExceptionHandler((t, e) -> crashes.add(e));
		try {
			GridView grid = open();
			View start = grid.getChildAt(2).findViewById(R.id.videoDownload);
			start.performClick();
			// The start button coming back marks the failure, and no thread row has kept any
			// length.
			TestSupport.waitFor(() -> start.getVisibility() == View.VISIBLE);
			assertEquals(0, savedLength(url));
			for (Thread thread : Thread.getAllStackTraces().keySet()) {
				// The adapter's own threads are joined before the crash list is read.
				if (thread.getClass().getEnclosingClass() == DownloadListViewAdapter.class) {
					thread.join();
				}
			}
			assertEquals(Arrays.asList(), crashes);
		} finally {
			Thread.setDefaultUncaughtExceptionHandler(before);
		}
	}

	/** Opens the page afresh with the run screen's scene key and waits until its three items are ready. */
	private GridView open() {
		// The map is static and outlives a page, so it is cleared so that the wait sees only this
		// opening's three entries.
		RunningScenceFragment.DownloadLengthMap.clear();
		run.findViewById(R.id.scenceFragRunningBtn).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		page = run.getFragmentManager().findFragmentById(R.id.runningRunContentFaLat);
		GridView grid = (GridView) find(R.id.videoListVideoFragGridView);
		TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() == 3
				&& RunningScenceFragment.DownloadLengthMap.size() == 3);
		return grid;
	}

	private int savedLength(String url) {
		int sum = 0;
		// Returns zero once the rows are removed, which a finished download does.
		for (DownloadThread thread : DBThread.getThreads(app, url, null)) {
			sum += thread.getDownloadLength();
		}
		return sum;
	}

	private View find(int id) {
		return page.getView().findViewById(id);
	}

	private static String text(View item, int id) {
		return ((TextView) item.findViewById(id)).getText().toString();
	}

	private static int width(Drawable d) {
		// Returns -1 for anything but a bitmap, so a wait on the width keeps going until the
		// preview is set.
		return d instanceof BitmapDrawable ? ((BitmapDrawable) d).getBitmap().getWidth() : -1;
	}

	private static String now(long offset) {
		// Uses the format stored under TIME_DATE, offset from now in milliseconds.
		return DateTimeUtils.getLongToString(System.currentTimeMillis() + offset, "yyyy-MM-dd HH:mm:ss");
	}
}
