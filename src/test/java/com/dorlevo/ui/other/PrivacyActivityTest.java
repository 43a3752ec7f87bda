/*
 * Checks that the privacy screen loads its page from the stub server root and picks the file by
 * locale: zh-rCN gets privacy_cn.php and any other locale gets privacy_en.php.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.dorlevo.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {
	static {
		// Touches the stub server once when the class loads, before any test runs.
		TestSupport.server();
	}

	private static String shownPage() {
		PrivacyActivity activity = Robolectric.buildActivity(PrivacyActivity_.class).setup().get();
		// Reads the URL that the screen's web view last loaded during setup.
		return shadowOf(activity.siteIEFragWebView).getLastLoadedUrl();
	}

	@Test
	@Config(qualifiers = "zh-rCN")
	public void aChineseLocaleGetsTheChinesePage() {
		assertEquals(TestSupport.server().root() + "static/privacy_cn.php", shownPage());
	}

	@Test
	@Config(qualifiers = "de")
	public void otherLocalesGetTheEnglishPage() {
		assertEquals(TestSupport.server().root() + "static/privacy_en.php", shownPage());
	}
}
