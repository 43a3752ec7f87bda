/*
 * Built through AndroidAnnotations. The generated subclass sets the activity_running_help layout,
 * applies full screen, binds the two @ViewById fields by their names and then calls initData.
 * initData decodes the three guide pictures from assets and wraps each one in a page for
 * GuideActivity's shared ViewPagerAdapter. It also keeps the bitmaps in mBitmaps so onDestroy can
 * recycle them. Tapping backTopNaviImg finishes the screen through AppManager, which also takes it
 * off the stack.
 */
package com.dorlevo.ui.other;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlevo.base.BaseActivity;
import com.dorlevo.ui.GuideActivity;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.bitmap.ReadAssetsBitmap;

import java.util.ArrayList;
import java.util.List;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Fullscreen;
import org.androidannotations.annotations.ViewById;

/**
 * 帮助页：使用指南的图片分页显示，圆点标出当前页
 */
@EActivity(R.layout.activity_running_help)
@Fullscreen
public class HelpActivity extends BaseActivity {
	@ViewById
	ViewPager guidePagesHelpVP;
	@ViewById
	LinearLayout guide_dots;

	private static final String[] PAGES = { "activity_guide_one.png", "activity_guide_two.png",
			"activity_guide_three.png" };
	/**
	 * Holds every decoded picture, not only the shown one, so all of them can be freed when the
	 * screen closes.
	 */
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	/**
	 * The pages are the app's guide pictures, each shown through item_guide. The child of
	 * guide_dots at the page's index is selected, the others not.
	 */
	@AfterViews
	void initData() {
		ArrayList<View> viewList = new ArrayList<View>();
		for (String page : PAGES) {
			Bitmap bitmap = ReadAssetsBitmap.getAssetsImage(getApplicationContext(), page);
			mBitmaps.add(bitmap);
			View view = LayoutInflater.from(this).inflate(R.layout.item_guide, null);
			ImageView imageView = (ImageView) view.findViewById(R.id.iguide_img);
			imageView.setImageDrawable(new BitmapDrawable(getResources(), bitmap));
			viewList.add(view);
		}
		guidePagesHelpVP.setAdapter(new GuideActivity.ViewPagerAdapter(viewList));
		guidePagesHelpVP.setOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				selectDot(position);
			}
		});
		// The listener fires only when the page changes, so the dot for the opening page is set by
		// hand.
		selectDot(0);
	}

	private void selectDot(int position) {
		// Dots are matched to pages by child index. If guide_dots has fewer children than there
		// are pages, later pages leave every dot unselected.
		for (int i = 0; i < guide_dots.getChildCount(); i++) {
			guide_dots.getChildAt(i).setSelected(i == position);
		}
	}

	@Click
	void backTopNaviImg() {
		AppManager.getAppManager().finishActivity(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// recycle frees each bitmap's pixel memory at once. Null entries are skipped, and the
		// isRecycled check keeps a bitmap from being recycled twice.
		for (Bitmap bitmap : mBitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
	}
}
