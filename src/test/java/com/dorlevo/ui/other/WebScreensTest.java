package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.EditText;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowWebView;

/** InternetActivity and FitnessWebActivity: start page, typed addresses, links kept in the page. */
@RunWith(RobolectricTestRunner.class)
public class WebScreensTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	private static void browse(Class<? extends Activity> screen, String startPage) {
		Activity activity = Robolectric.buildActivity(screen).setup().get();
		WebView web = activity.findViewById(R.id.siteIERunningWebView);
		EditText address = activity.findViewById(R.id.addressSurfNetEdt);
		ShadowWebView shadow = shadowOf(web);
		assertEquals(startPage, shadow.getLastLoadedUrl());
		assertEquals(startPage, address.getText().toString());
		assertTrue(web.getSettings().getJavaScriptEnabled());

		address.setText("treadmill.example/plans");
		activity.findViewById(R.id.internetEditSearch).performClick();
		assertEquals("http://treadmill.example/plans", shadow.getLastLoadedUrl());
		assertEquals("http://treadmill.example/plans", address.getText().toString());
		address.setText("https://treadmill.example/plans");
		activity.findViewById(R.id.internetEditSearch).performClick();
		assertEquals("https://treadmill.example/plans", shadow.getLastLoadedUrl());

		assertTrue(shadow.getWebViewClient().shouldOverrideUrlLoading(web, "http://treadmill.example/plans/5k"));
		assertEquals("http://treadmill.example/plans/5k", shadow.getLastLoadedUrl());
		assertEquals("http://treadmill.example/plans/5k", address.getText().toString());
	}

	@Test
	public void bothScreensOpenTheirStartPageCompleteHttpAndKeepHttpsAddressesAndKeepLinksInside() {
		browse(InternetActivity_.class, "http://www.sportsite.example");
		browse(FitnessWebActivity_.class, "http://www.fitness.com");
	}
}
