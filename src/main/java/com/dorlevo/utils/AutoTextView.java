/*
 * Animates each text change: the new text starts one full view height below its place and fully
 * transparent. It then moves up and fades in over 500 ms. The old text is compared before
 * super.setText replaces it, otherwise every call would look unchanged.
 */
package com.dorlevo.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.TextView;

/**
 * 首页滚动标题：每次换文字时新文字从下方滑入
 */
public class AutoTextView extends TextView {

	private static final long DURATION = 500;

	public AutoTextView(Context context) {
		super(context);
	}

	public AutoTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * setText(CharSequence) ends here. Only a changed text on a shown view slides in, so the
	 * text set while the view is built does not animate.
	 */
	@Override
	public void setText(CharSequence text, BufferType type) {
		// TextUtils.equals compares content, so setting an equal string again does not replay the
		// animation.
		boolean changed = !TextUtils.equals(text, getText());
		super.setText(text, type);
		if (changed && isShown()) {
			AnimationSet in = new AnimationSet(true);
			// RELATIVE_TO_SELF with 1f makes the starting y offset equal to the view's own height.
			in.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
					Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
			in.addAnimation(new AlphaAnimation(0f, 1f));
			in.setDuration(DURATION);
			startAnimation(in);
		}
	}
}
