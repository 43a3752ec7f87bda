package me.dreamheart.autoscalinglayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.dorlevo.ui.R;

/**
 * Stand-in for the autoscalinglayout library's ASRelativeLayout (not available here): a
 * RelativeLayout that accepts the AutoScalingLayout attributes (designWidth, designHeight,
 * autoScaleEnable) and lays out its children as a plain RelativeLayout does.
 */
public class ASRelativeLayout extends RelativeLayout {

	private int designWidth;
	private int designHeight;
	private boolean autoScaleEnable;

	public ASRelativeLayout(Context context) {
		super(context);
	}

	public ASRelativeLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ASRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.AutoScalingLayout);
		designWidth = a.getInt(R.styleable.AutoScalingLayout_designWidth, 0);
		designHeight = a.getInt(R.styleable.AutoScalingLayout_designHeight, 0);
		autoScaleEnable = a.getBoolean(R.styleable.AutoScalingLayout_autoScaleEnable, true);
		a.recycle();
	}
}
