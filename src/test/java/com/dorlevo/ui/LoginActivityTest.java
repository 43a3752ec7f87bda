/*
 * Drives LoginActivity_ through its fields and button against the server. It checks the messages
 * for empty input and for a wrong password, and after a successful sign-in it checks what the app
 * keeps: preferences, AppConfig flags and the profile copied into UserDB. addRunner and signIn are
 * static and package-visible so other tests can reuse them; RetrievePasswordActivityTest calls
 * signIn. Server answers arrive asynchronously, so outcomes are polled with TestSupport.waitFor.
 */
package com.dorlevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.dorlevo.TestSupport;
import com.dorlevo.db.UserDB;
import com.dorlevo.model.UserModel;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.HttpUtile;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.StringUtils;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.server.TreadmillServer;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
	static {
		TestSupport.server();
	}

	/** An account on the server with a profile (height in mm, weight in g), as another phone left it. */
	static void addRunner(TreadmillServer server, String password) throws Exception {
		// The server is given the md5 of the password, the form in which it compares passwords.
		server.addAccount("runner@example.com", StringUtils.md5(password));
		JSONObject params = new JSONObject("{email:'runner@example.com',gender:1,nickname:'Runner',age:30,height:1750,weight:68500}");
		// The profile goes through the same HTTP call the app uses, action set_characters, so the
		// server holds it before anyone signs in.
		new HttpUtile().httpPostData(Constant.USER_URL, new JSONObject().put("action", "set_characters").put("params", params));
	}

	/** Signs in as a user would: types into the fields and presses the button. */
	static void signIn(LoginActivity activity, String account, String password) {
		activity.accountLoginEdt.setText(account);
		activity.passwordLoginEdt.setText(password);
		activity.loginLoginBtn.performClick();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	@Test
	public void refusesEmptyFieldsAndAWrongPassword() throws Exception {
		TreadmillServer server = TestSupport.server();
		addRunner(server, "secret1");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		signIn(activity, "", "");
		// The empty-field check runs before any request, so the toast is already there without
		// waiting.
		assertEquals(activity.getString(R.string.accountOrPasswordNotNull), TestSupport.toast());

		signIn(activity, "runner@example.com", "wrong12");
		String wrong = activity.getString(R.string.passError);
		TestSupport.waitFor(() -> wrong.equals(TestSupport.toast()));
		// A wrong password leaves the app signed out and the screen open.
		assertEquals(false, AppConfig.isLogined);
		assertEquals(false, activity.isFinishing());
	}

	@Test
	public void signsInStoresTheLoginAndTheProfileThenCloses() throws Exception {
		TreadmillServer server = TestSupport.server();
		addRunner(server, "secret1");
		LoginActivity activity = Robolectric.buildActivity(LoginActivity_.class).setup().get();
		signIn(activity, "runner@example.com", "secret1");
		TestSupport.waitFor(activity::isFinishing);

		Context app = activity.getApplicationContext();
		assertEquals("runner@example.com", PreferenceUtils.getPrefString(app, "account", ""));
		// The uid preference equals the id the server assigned to the account.
		assertEquals(server.accountId("runner@example.com"), PreferenceUtils.getPrefInt(app, "uid", 0));
		// a salted hash is kept, not the md5 that the server takes in place of the password
		String kept = PreferenceUtils.getPrefString(app, "password", "");
		assertTrue(kept.length() > 0 && !kept.contains(StringUtils.md5("secret1")));
		assertEquals(1, PreferenceUtils.getPrefInt(app, "isLogin", 0));
		assertTrue(AppConfig.isLogined);
		assertEquals("runner@example.com", AppConfig.userAccount);

		UserModel saved = UserDB.getUserInfo("runner@example.com");
		assertEquals("Runner", saved.nickname);
		assertEquals(30, saved.age);
		// The stored units are divided by 1000 on the way in: 1750 mm becomes 1.75 and 68500 g
		// becomes 68.5.
		assertEquals(1.75, saved.height, 1e-9);
		assertEquals(68.5, saved.weight, 1e-9);
	}
}
