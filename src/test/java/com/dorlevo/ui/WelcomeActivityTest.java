/*
 * Checks what the welcome screen does at start: it copies the saved sign-in from preferences into
 * AppConfig, shows a toast that depends on the active network, and then finishes and opens
 * RunningMainActivity_. Each test builds the prefs and network state first, because the screen
 * reads them during setup.
 */
package com.dorlevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.dorlevo.TestSupport;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

	@Before
	public void setUp() throws Exception {
		// Runs before every test, so each test starts from the state TestSupport.resetApp sets up
		// and not from AppConfig values or prefs left by the test before.
		TestSupport.resetApp();
	}

	@Test
	public void readsTheSavedSignInWarnsWithoutNetworkAndGoesHome() {
		Application app = RuntimeEnvironment.getApplication();
		// Granted before the activity is built, because setup runs the whole start-up in one go
		// and a grant made later would come too late.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		PreferenceUtils.setPrefString(app, "account", "runner@example.com");
		PreferenceUtils.setPrefInt(app, "uid", 12);
		PreferenceUtils.setPrefInt(app, "isLogin", 1);
		// No active network is the case that should bring up the phoneNoNet toast checked below.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		// setup() runs create, start and resume, so the AppConfig fields and the toast are already
		// set when it returns.
		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		assertEquals("runner@example.com", AppConfig.userAccount);
		assertEquals(12, AppConfig.userUID);
		assertTrue(AppConfig.isLogined);
		assertEquals(app.getString(R.string.phoneNoNet), TestSupport.toast());

		// The screen finishes after setup has returned, not during it, so the test polls until
		// isFinishing is true before it reads the started intent.
		TestSupport.waitFor(() -> welcome.isFinishing());
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(RunningMainActivity_.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void mobileDataWithoutASimStartsWithTheShortHint() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// A connected TYPE_MOBILE network with subtype 0; the asserts expect the
		// noWifiOpneTrafficControl toast and AppConfig.isGPRS set to true.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
				NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));

		final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity_.class).setup().get();
		assertEquals(app.getString(R.string.noWifiOpneTrafficControl), TestSupport.toast());
		assertTrue(AppConfig.isGPRS);
		TestSupport.waitFor(() -> welcome.isFinishing());
	}
}
