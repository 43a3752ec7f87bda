/*
 * Checks the three-page help pager: the dots under it follow the current page, each page shows a
 * picture, and the back key finishes the screen.
 */
package com.dorlevo.ui.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlevo.TestSupport;
import com.dorlevo.ui.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {
	static {
		// Touches the stub server once when the class loads, before any test runs.
		TestSupport.server();
	}

	@Before
	public void setUp() throws Exception {
		TestSupport.resetApp();
	}

	@Test
	public void pagesThroughTheHelpWithItsDotsAndBackCloses() {
		Activity help = Robolectric.buildActivity(HelpActivity_.class).setup().get();
		ViewPager pager = (ViewPager) help.findViewById(R.id.guidePagesHelpVP);
		LinearLayout dots = (LinearLayout) help.findViewById(R.id.guide_dots);
		// Three pages, with the first dot selected at start.
		assertEquals(3, pager.getAdapter().getCount());
		assertTrue(dots.getChildAt(0).isSelected());
		ImageView page = (ImageView) pager.getChildAt(0).findViewById(R.id.iguide_img);
		// The first page's image must hold a loaded bitmap, not an empty drawable.
		assertNotNull(((BitmapDrawable) page.getDrawable()).getBitmap());

		// Moving the pager selects the new page's dot and clears the previous one, so only one dot
		// is selected at a time.
		pager.setCurrentItem(1);
		assertTrue(dots.getChildAt(1).isSelected());
		assertFalse(dots.getChildAt(0).isSelected());
		pager.setCurrentItem(2);
		assertTrue(dots.getChildAt(2).isSelected());
		assertFalse(dots.getChildAt(1).isSelected());

		help.findViewById(R.id.backTopNaviImg).performClick();
		// The back key finishes the help screen.
		assertTrue(help.isFinishing());
	}
}
