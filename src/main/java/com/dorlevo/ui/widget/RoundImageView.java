/*
 * Clips the ImageView's normal drawing to a rounded rectangle that covers the whole view.
 * roundWidth and roundHeight are the x and y corner radii. Both radii are read once from the
 * RoundAngleImageView attributes. The path and rectangle are reused on every draw, so onDraw
 * allocates nothing.
 */
package com.dorlevo.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorlevo.ui.R;

/**
 * 圆角图片：按roundWidth、roundHeight的圆角裁剪
 */
public class RoundImageView extends ImageView {

	private int roundWidth;
	private int roundHeight;
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundImageView(Context context) {
		this(context, null);
	}

	public RoundImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * Without the attributes the corners round by 5dp.
	 */
	public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Example: 5dp at density 3 is 15 px. The cast truncates, so at density 1.5 the result is
		// 7 px, not 7.5.
		int defRound = (int) (5 * context.getResources().getDisplayMetrics().density);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundAngleImageView, defStyle, 0);
		roundWidth = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundWidth, defRound);
		roundHeight = a.getDimensionPixelSize(R.styleable.RoundAngleImageView_roundHeight, defRound);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, roundWidth, roundHeight, Path.Direction.CW);
		// save and restore keep the clip from reaching anything drawn on the canvas after this
		// view's content.
		canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
