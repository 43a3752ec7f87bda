/*
 * Checks the profile editor against the stub server. setUp leaves a signed-in user whose profile
 * sits both on the server and in UserDB. The tests then cover the round trip of an edit, the
 * refusal of an empty field, the sign-in prompt for a signed-out user, and the head picture taken
 * through album pick and crop. The results are read back from what the server received, from
 * UserDB and from the saved photo file.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import com.dorlevo.TestSupport;
import com.dorlevo.db.UserDB;
import com.dorlevo.model.UserModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.FileUtil;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;

import stubs.server.TreadmillServer;

@RunWith(RobolectricTestRunner.class)
public class EditUserInfoActivityTest {
	static {
		// Touches the stub server once when the class loads, before any setUp or test runs.
		TestSupport.server();
	}

	private static final String EMAIL = "runner@example.com";
	/**
	 * Filled in again by each setUp; the tests read from it the requests and values the screen
	 * sent.
	 */
	private TreadmillServer server;

	/** Signed in as LoginActivity leaves it: prefs, AppConfig and the profile in UserDB (m and kg). */
	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		server = TestSupport.server();
		// The account is stored with the MD5 of its password, which is the form addAccount is
		// given here.
		server.addAccount(EMAIL, StringUtils.md5("secret1"));
		PreferenceUtils.setPrefString(RuntimeEnvironment.getApplication(), "account", EMAIL);
		AppConfig.userAccount = EMAIL;
		AppConfig.isLogined = true;
		UserModel profile = new UserModel();
		profile.nickname = "Runner";
		profile.age = 30;
		// Local values are in metres and kilograms, which the form shows as "1.75" and "68.5".
		profile.height = 1.75;
		profile.weight = 68.5;
		UserDB.saveUserInfo(profile);
	}

	@Test
	public void showsTheProfileAndCommitsAnEditThenReloadsIt() {
		EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity_.class).setup().get();
		assertEquals(EMAIL, activity.userNameEditUInfoEdt.getText().toString());
		assertEquals("Runner", activity.nickNameEditUInfoEdt.getText().toString());
		assertEquals("30", activity.ageEditUInfoEdt.getText().toString());
		assertEquals("1.75", activity.heightEditUInfoEdt.getText().toString());
		assertEquals("68.5", activity.weightEditUInfoEdt.getText().toString());

		// The edit key is pressed before any field is typed into, the same order a user follows.
		activity.editUserInfoUInfoBtn.performClick();
		activity.nickNameEditUInfoEdt.setText("Sprinter");
		activity.femaleEditUInfoRaBtn.setChecked(true);
		activity.ageEditUInfoEdt.setText("31");
		activity.heightEditUInfoEdt.setText("1.8");
		activity.weightEditUInfoEdt.setText("70.25");
		activity.commitEditUInfoBtn.performClick();
		// Commit ends by finishing the screen, so waiting for that lets the upload and the reload
		// complete first.
		TestSupport.waitFor(activity::isFinishing);

		Map<String, Object> stored = server.profile(EMAIL);
		assertEquals("Sprinter", stored.get("nickname"));
		// Checking the female button is stored on the server as gender 0.
		assertEquals(0, stored.get("gender"));
		assertEquals(31, stored.get("age"));
		// The server holds height and weight scaled by 1000: 1.8 becomes 1800.0 and 70.25 becomes
		// 70250.0.
		assertEquals(1800.0, (Double) stored.get("height"), 1e-9);
		assertEquals(70250.0, (Double) stored.get("weight"), 1e-9);
		// The profile must be fetched again after it is set. If get_characters were never sent,
		// indexOf gives -1 and the comparison fails.
		assertTrue(server.received().indexOf("account.php get_characters") > server.received().indexOf("account.php set_characters"));
		// The local copy is back in metres and kilograms after the reload.
		UserModel saved = UserDB.getUserInfo(EMAIL);
		assertEquals("Sprinter", saved.nickname);
		assertEquals(1.8, saved.height, 1e-9);
		assertEquals(70.25, saved.weight, 1e-9);
	}

	@Test
	public void refusesAnEmptyFieldAndAsksASignedOutUserToSignIn() {
		EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity_.class).setup().get();
		activity.editUserInfoUInfoBtn.performClick();
		activity.weightEditUInfoEdt.setText("");
		activity.commitEditUInfoBtn.performClick();
		// An empty weight is refused on the spot with a toast, and no request is made.
		assertEquals(activity.getString(R.string.weightNotNull), TestSupport.toast());
		// the refused form sends nothing: only the filled one reaches the server
		activity.weightEditUInfoEdt.setText("70");
		activity.commitEditUInfoBtn.performClick();
		TestSupport.waitFor(activity::isFinishing);
		// Only one set_characters arrives across both commits, so the refused first commit sent
		// nothing.
		assertEquals(1, server.received().stream().filter(r -> r.equals("account.php set_characters")).count());

		// Clears the sign-in so that the next instance starts with no user.
		AppConfig.userAccount = null;
		AppConfig.isLogined = false;
		Robolectric.buildActivity(EditUserInfoActivity_.class).setup();
		// The newest dialog is the one the second instance opened; its message asks the user to
		// sign in.
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(activity.getString(R.string.pleaseLogin), ((TextView) dialog.findViewById(R.id.message)).getText().toString());
	}

	@Test
	public void aCroppedPictureIsUploadedAndShown() throws Exception {
		EditUserInfoActivity activity = Robolectric.buildActivity(EditUserInfoActivity_.class).setup().get();
		// Tapping the head picture shows the layer with the picture source keys.
		activity.uHeadUInfoImg.performClick();
		assertEquals(View.VISIBLE, activity.headImgUInfoLat.getVisibility());
		activity.selectlocalUInfoBtn.performClick();
		// the host answers the album pick, then the crop with the cropped picture's Bitmap
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The picked image's content URI comes back as the result of the PICK request, and that
		// leads the screen to ask for a crop.
		shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/internal/images/media/7")));
		Intent crop = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals("com.android.camera.action.CROP", crop.getAction());
		// A 30×30 red bitmap stands for the cropped picture, passed back in the "data" extra the
		// screen reads.
		Bitmap picture = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.RED);
		shadowOf(activity).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture));

		File photo = new File(FileUtil.PHOTO_FILE_PATH + FileUtil.PHOTO_FILENAME);
		// The upload, the file write and the closing of the progress dialog finish after the
		// result is handled, so the test waits for all three.
		TestSupport.waitFor(() -> !server.avatar(EMAIL).isEmpty() && photo.exists() && !ShadowDialog.getLatestDialog().isShowing());
		// The Base64 avatar on the server must decode to exactly the bytes that were written to
		// the photo file.
		assertArrayEquals(Base64.decode(server.avatar(EMAIL), Base64.DEFAULT), Files.readAllBytes(photo.toPath()));
		Bitmap shown = ((BitmapDrawable) activity.uHeadUInfoImg.getDrawable()).getBitmap();
		// The head picture shown on screen is decoded from the saved file's path.
		assertEquals(photo.getPath(), shadowOf(shown).getCreatedFromPath());
	}
}
