/*
 * A bare View with only the two standard constructors; it adds no drawing or state of its own.
 */
package com.dorlevo.ui.wheel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * 滚轮控件；只作为OnWheelChangedListener、OnWheelScrollListener回调参数的类型
 */
public class WheelView extends View {

	public WheelView(Context context) {
		super(context);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
