/*
 * Replaces Robolectric's ShadowActivity for every Activity. getCurrentFocus first returns any view
 * set through the shadow; otherwise it searches the window's decor view for the focused view.
 */
package com.dorlevo;

import android.app.Activity;
import android.view.View;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;

/**
 * The host's activity as a phone has it: getCurrentFocus() is the view that has the focus in the
 * activity's window. Robolectric's own shadow answers only a view that a test set with
 * setCurrentFocus; that one still comes first. Registered in robolectric.properties.
 */
@Implements(Activity.class)
public class FocusedActivityShadow extends ShadowActivity {
	@RealObject
	private Activity activity;

	@Implementation
	@Override
	protected View getCurrentFocus() {
		View set = super.getCurrentFocus();
		// findFocus returns null when nothing in the window has focus, so the result can still be
		// null.
		return set != null ? set : activity.getWindow().getDecorView().findFocus();
	}
}
