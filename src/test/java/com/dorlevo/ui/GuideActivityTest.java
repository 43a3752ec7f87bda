/*
 * Tests the first-run guide. On a first start it shows a three-page ViewPager with a row of dots
 * marking the current page and a button that appears only on the last page, and it records ISFIRST
 * as 1. The button opens WelcomeActivity_ and finishes the guide. Once ISFIRST is 1, the guide
 * forwards to WelcomeActivity_ at once.
 */
package com.dorlevo.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.dorlevo.TestSupport;
import com.dorlevo.utils.PreferenceUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GuideActivityTest {

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	@Test
	public void firstStartPagesThroughTheGuideThenGoesOnToWelcome() {
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		ViewPager pager = (ViewPager) guide.findViewById(R.id.guideViewpager);
		LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guideDots);
		View button = guide.findViewById(R.id.guideBtn);
		assertEquals(3, pager.getAdapter().getCount());
		// The flag is written during setup, before any page is turned, so the next start skips the
		// guide.
		assertEquals(1, PreferenceUtils.getPrefInt(guide, "ISFIRST", 0));
		assertTrue(dots.getChildAt(0).isSelected());

		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		// The button stays hidden on every page but the last, index 2 of the three.
		assertEquals(View.GONE, button.getVisibility());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(2).isSelected());
		assertEquals(View.VISIBLE, button.getVisibility());

		button.performClick();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(WelcomeActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}

	@Test
	public void laterStartsGoStraightToWelcome() {
		// Set before the activity is built so that its creation already sees the flag.
		PreferenceUtils.setPrefInt(org.robolectric.RuntimeEnvironment.getApplication(), "ISFIRST", 1);
		GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
		Intent next = shadowOf(guide).getNextStartedActivity();
		assertEquals(WelcomeActivity_.class.getName(), next.getComponent().getClassName());
		assertTrue(guide.isFinishing());
	}
}
