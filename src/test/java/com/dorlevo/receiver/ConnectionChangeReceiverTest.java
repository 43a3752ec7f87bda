/*
 * Checks that a connectivity receiver, active from app start without this test registering it,
 * answers each CONNECTIVITY_ACTION broadcast with a toast. The toast depends on the network type,
 * the SIM subscriber id and the traffic-control setting, and AppConfig.isGPRS follows whether the
 * network is mobile. Every case goes through change: it sets the active network, sends the
 * broadcast, drains the main looper and returns the toast shown, or null.
 */
package com.dorlevo.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.AppSaveConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ConnectionChangeReceiverTest {

	private Application app;
	/**
	 * Shadow of the connectivity service, through which change decides what getActiveNetworkInfo
	 * returns to the receiver.
	 */
	private ShadowConnectivityManager connectivity;

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
		app = RuntimeEnvironment.getApplication();
		// Granted so that the receiver may read the subscriber id, which picks the mobile-network
		// message.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		connectivity = shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE));
	}

	@After
	public void tearDown() {
		// isTrafficControl is a static that the first test sets to true; clearing it here keeps it
		// from leaking into later tests when an assertion fails before that test clears it itself.
		AppSaveConfig.isTrafficControl = false;
	}

	/** The network changes to the given one (null: none) and the system says so. */
	private String change(Integer type) {
		// A null type clears the active network, which is the no-network case; any other type
		// becomes a connected network of that type.
		connectivity.setActiveNetworkInfo(type == null ? null
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED));
		// Cleared first so the returned toast can only come from this broadcast; null then means
		// the receiver showed nothing.
		ShadowToast.reset();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		// Broadcast delivery runs on the main looper, so without idling the receiver would not
		// have run yet.
		shadowOf(Looper.getMainLooper()).idle();
		return TestSupport.toast();
	}

	@Test
	public void theReceiverRegisteredAtStartTellsOfEachNetworkChange() {
		TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);

		assertEquals(app.getString(R.string.phoneNoNet), change(null));

		shadowOf(phone).setSubscriberId("460001234567890"); // China Mobile
		assertEquals(app.getString(R.string.cmccNetCanNotToCL), change(ConnectivityManager.TYPE_MOBILE));
		assertTrue(AppConfig.isGPRS);

		// A subscriber id with another prefix gets the traffic-control hint instead of the
		// operator message.
		shadowOf(phone).setSubscriberId("310260000000000");
		assertEquals(app.getString(R.string.noWifiOpneTrafficControl), change(ConnectivityManager.TYPE_MOBILE));
		AppSaveConfig.isTrafficControl = true;
		// Once traffic control is on, a change to mobile data shows no toast.
		assertNull(change(ConnectivityManager.TYPE_MOBILE));

		assertEquals(app.getString(R.string.netChangeToWifi), change(ConnectivityManager.TYPE_WIFI));
		assertFalse(AppConfig.isGPRS);
		AppSaveConfig.isTrafficControl = false;
		// With traffic control off, a change to Wi-Fi shows nothing; the Wi-Fi message above
		// appeared only because it was on.
		assertNull(change(ConnectivityManager.TYPE_WIFI));
	}

	@Test
	public void mobileDataWithoutASimGetsTheShortHint() {
		// A missing subscriber id takes the same branch as a non-matching one.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSubscriberId(null);
		assertEquals(app.getString(R.string.noWifiOpneTrafficControl), change(ConnectivityManager.TYPE_MOBILE));
		assertTrue(AppConfig.isGPRS);
	}
}
