package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.db.RunningDB;
import com.dorlevo.db.UserDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.model.UserModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.FileUtil;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.annotation.experimental.LazyApplication.LazyLoad;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyLoad.ON)
public class ShareActivityTest {
	static {
		TestSupport.server();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		// the phone's storage is mounted before the app is created, as on the start's host
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		RuntimeEnvironment.getApplication();
	}

	private static RunningModel run(int day, String duration, String tDuration, String tDistance, String tCalorie) {
		RunningModel r = FitnessRecordsActivityTest.run(day, duration, "4.2", "300");
		r.total_duration = tDuration;
		r.total_distance = tDistance;
		r.total_calorie = tCalorie;
		return r;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void theShareKeySendsTheSignedInUsersRunAsAnImageToTheChooser() {
		AppConfig.isLogined = true;
		AppConfig.userAccount = "runner@example.com";
		AppConfig.userUID = 7;
		UserModel user = new UserModel();
		user.nickname = "Ann";
		UserDB.saveUserInfo(user);
		RunningDB.insertRunning(run(4, "25:10", "45:10", "7700.0", "550"), 1);
		File image = new File(FileUtil.PHOTO_FILE_PATH + FileUtil.SHARE_PHOTO_FILENAME);
		image.delete();

		Activity share = Robolectric.buildActivity(ShareActivity_.class).setup().get();
		assertEquals("Ann", text(share, R.id.userNameShareFragTxt));
		assertEquals("25:10", text(share, R.id.timeShareFragTxt));
		assertEquals("4.2", text(share, R.id.distanceShareFragTxt));
		assertEquals("12.5", text(share, R.id.speedShareFragTxt));
		assertEquals("300", text(share, R.id.calorieShareFragTxt));
		assertEquals("45:10", text(share, R.id.tTimeShareFragTxt));
		assertEquals("7.7", text(share, R.id.tDistanceShareFragTxt));
		assertEquals("550", text(share, R.id.tCalorieShareFragTxt));

		share.findViewById(R.id.shareFragBtn).performClick();
		assertTrue(image.length() > 0);
		Intent chooser = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(share.getString(R.string.app_name), send.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals(share.getString(R.string.please_input_share_content)
				+ " http://www.downloads.example/downcn_list.aspx", send.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals(Uri.fromFile(image), send.getParcelableExtra(Intent.EXTRA_STREAM));
	}

	@Test
	public void aGuestSharesTheGuestRun() {
		RunningDB.insertRunning(run(5, "10:30", "10", "1250.0", "90"), 0);
		Activity share = Robolectric.buildActivity(ShareActivity_.class).setup().get();
		assertEquals(share.getString(R.string.guest), text(share, R.id.userNameShareFragTxt));
		assertEquals("10:30", text(share, R.id.timeShareFragTxt));
		assertEquals("1.25", text(share, R.id.tDistanceShareFragTxt));
		share.findViewById(R.id.shareFragBtn).performClick();
		assertEquals(Intent.ACTION_CHOOSER, shadowOf(share).getNextStartedActivity().getAction());
	}
}
