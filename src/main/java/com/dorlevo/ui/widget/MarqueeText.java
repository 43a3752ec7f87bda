/*
 * Each constructor calls init, which sets up a single line with a marquee that repeats forever (a
 * limit of -1). The overridden isFocused only changes what the view reports about itself; actual
 * input focus is untouched, so other views can still take it.
 */
package com.dorlevo.ui.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 跑马灯文字：单行，过长时一直滚动，不需要获得焦点
 */
public class MarqueeText extends TextView {

	public MarqueeText(Context context) {
		super(context);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MarqueeText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		setSingleLine(true);
		setEllipsize(TextUtils.TruncateAt.MARQUEE);
		setMarqueeRepeatLimit(-1);
	}

	/**
	 * A TextView only runs its marquee while focused; reporting focus keeps it scrolling.
	 */
	@Override
	public boolean isFocused() {
		return true;
	}
}
