/*
 * Shows a three-page image tour the first time the app runs, and otherwise goes straight to
 * WelcomeActivity. A stored ISFIRST flag decides which; on first run the flag is set to 1 right
 * after the pages are built, so the tour appears only once even if the user leaves early. Three
 * asset images become the pages of a ViewPager, a row of dot views tracks the current page, and
 * the start button appears only on the last page. Both routes end by starting WelcomeActivity and
 * finishing. The decoded bitmaps are kept in fields so onDestroy can recycle them.
 */
package com.dorlevo.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.bitmap.ReadAssetsBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GuideActivity extends Activity {
	private List<Map<String, Object>> mList;
	private ArrayList<View> viewList;
	ViewPager guideViewpager;
	LinearLayout guideDots;
	ImageButton guideBtn;
	private Bitmap mBitmapOne;
	private Bitmap mBitmapTwo;
	private Bitmap mBitmapThree;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guide);
		guideDots = (LinearLayout) findViewById(R.id.guideDots);
		guideBtn = (ImageButton) findViewById(R.id.guideBtn);
		guideViewpager = (ViewPager) findViewById(R.id.guideViewpager);
		guideViewpager.setOnPageChangeListener(new viewpageListener());
		guideBtn.setOnClickListener(new btnClick());
		initData();
	}

	public void initData() {
		// A missing flag reads as 0, which means first run.
		int isFirst = PreferenceUtils.getPrefInt(getApplicationContext(), Constant.ISFIRST, 0);
		if (isFirst == 0) {
			getImageData();
			PreferenceUtils.setPrefInt(getApplicationContext(), Constant.ISFIRST, 1);
		} else {
			// 跳转到WelcomeActivity
			Intent intent = new Intent(GuideActivity.this, ClassUtils.getAAClass(WelcomeActivity.class));
			startActivity(intent);
			GuideActivity.this.finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each bitmap is null when the tour was skipped, hence the null checks before recycling.
		if (mBitmapOne != null && !mBitmapOne.isRecycled()) {
			mBitmapOne.recycle();
		}
		if (mBitmapTwo != null && !mBitmapTwo.isRecycled()) {
			mBitmapTwo.recycle();
		}
		if (mBitmapThree != null && !mBitmapThree.isRecycled()) {
			mBitmapThree.recycle();
		}
	}

	private void getImageData() {
		mList = new ArrayList<Map<String, Object>>();
		viewList = new ArrayList<View>();
		mBitmapOne = ReadAssetsBitmap.getAssetsImage(getApplicationContext(), "activity_guide_one.png");
		BitmapDrawable mOne = new BitmapDrawable(getResources(), mBitmapOne);
		mBitmapTwo = ReadAssetsBitmap.getAssetsImage(getApplicationContext(), "activity_guide_two.png");
		BitmapDrawable mTwo = new BitmapDrawable(getResources(), mBitmapTwo);
		mBitmapThree = ReadAssetsBitmap.getAssetsImage(getApplicationContext(), "activity_guide_three.png");
		BitmapDrawable mThree = new BitmapDrawable(getResources(), mBitmapThree);
		Map<String, Object> mOneMap = new HashMap<String, Object>();
		Map<String, Object> mTwoMap = new HashMap<String, Object>();
		Map<String, Object> mThreeMap = new HashMap<String, Object>();
		mOneMap.put("image", mOne);
		mTwoMap.put("image", mTwo);
		mThreeMap.put("image", mThree);
		mList.add(mOneMap);
		mList.add(mTwoMap);
		mList.add(mThreeMap);
		// Each image drawable is wrapped in its own inflated item_guide view, and the list order
		// sets the page order.
		for (int i = 0; i < mList.size(); i++) {
			BitmapDrawable mBitmap = (BitmapDrawable) mList.get(i).get("image");
			viewList.add(initView(mBitmap));
		}
		guideViewpager.setAdapter(new ViewPagerAdapter(viewList));
		// Needs guideDots to have at least one child; the first dot is selected here because
		// nothing else marks page 0 before the user swipes.
		guideDots.getChildAt(0).setSelected(true);
	}

	private View initView(BitmapDrawable res) {
		View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.item_guide, null);
		ImageView imageView = (ImageView) view.findViewById(R.id.iguide_img);
		imageView.setImageDrawable(res);
		return view;
	}

	/**
	 * Serves a fixed list of prebuilt views, and the View itself is the page key. That is why
	 * isViewFromObject compares by identity and destroyItem only detaches the view from the
	 * container.
	 */
	public static class ViewPagerAdapter extends PagerAdapter {
		private List<View> data;

		public ViewPagerAdapter(List<View> data) {
			super();
			this.data = data;
		}

		@Override
		public int getCount() {
			return data.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(data.get(position));
			return data.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(data.get(position));
		}

	}

	class btnClick implements android.view.View.OnClickListener {
		@Override
		public void onClick(View arg0) {
			Intent intent = new Intent(GuideActivity.this, ClassUtils.getAAClass(WelcomeActivity.class));
			startActivity(intent);
			GuideActivity.this.finish();
		}

	}

	class viewpageListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
			// The dot at the selected index is selected and all others are cleared; any dots
			// beyond the page count simply stay unselected.
			for (int i = 0; i < guideDots.getChildCount(); i++) {
				if (i == arg0) {
					guideDots.getChildAt(i).setSelected(true);
				} else {
					guideDots.getChildAt(i).setSelected(false);
				}
			}
			// With three pages, index 2 shows the start button, and index 0 or 1 hides it again.
			if (arg0 == viewList.size() - 1) {
				guideBtn.setVisibility(View.VISIBLE);
			} else {
				guideBtn.setVisibility(View.GONE);
			}
		}

	}
}
