/*
 * Presents twelve program patterns as a Gallery of asset images. When one is tapped, it sends a
 * matching fixed command through RunningMainActivity.mainActivity, records the choice in
 * preferences and swaps the running content area to DefaultSettingFragment. onCreateView must
 * build the image list before initView, because the adapter is created from mList, and initView
 * must run before setListener, which needs cityGallery. Scrolling only moves the adapter's
 * highlight; only a tap sends a command and navigates. The list position ties the image order in
 * initImage to the command chosen in selectItem.
 */
package com.dorlevo.ui.other;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Gallery;

import com.dorlevo.adapter.PictureAdapter;
import com.dorlevo.ui.R;
import com.dorlevo.ui.RunningMainActivity;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.PreferenceUtils;
import com.dorlevo.utils.bitmap.ReadAssetsBitmap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ProgramModeFragment extends Fragment {

	private PictureAdapter mPictureAdapter;// 适配器
	/**
	 * One map per gallery item, holding its asset image under the key img; entry i is gallery
	 * position i.
	 */
	private List<Map<String, Object>> mList;
	/**
	 * The activity's fragment manager, used after a choice to replace the shared content
	 * container.
	 */
	private FragmentManager mFrManager;
	private Gallery cityGallery;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_program_mode_page,
				container, false);
		initImage();
		initView(view);
		setListener();
		return view;
	}

	private void setListener() {
		cityGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position,
					long arg3) {
				selectItem(position);
			}
		});

		cityGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// Keeps the adapter's highlighted item in step with the centred item while the
				// user scrolls, without sending anything.
				mPictureAdapter.setSelectItem(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	public void initView(View view) {
		cityGallery = (Gallery) view.findViewById(R.id.cityGallery);
		// 实例化适配器
		mPictureAdapter = new PictureAdapter(getActivity(), mList);
		cityGallery.setAdapter(mPictureAdapter);
		mFrManager = getActivity().getFragmentManager();
	}

	public void initImage() {
		mList = new ArrayList<Map<String, Object>>();
		Map<String, Object> map1 = new HashMap<String, Object>();
		Map<String, Object> map2 = new HashMap<String, Object>();
		Map<String, Object> map3 = new HashMap<String, Object>();
		Map<String, Object> map4 = new HashMap<String, Object>();
		Map<String, Object> map5 = new HashMap<String, Object>();
		Map<String, Object> map6 = new HashMap<String, Object>();
		Map<String, Object> map7 = new HashMap<String, Object>();
		Map<String, Object> map8 = new HashMap<String, Object>();
		Map<String, Object> map9 = new HashMap<String, Object>();
		Map<String, Object> map10 = new HashMap<String, Object>();
		Map<String, Object> map11 = new HashMap<String, Object>();
		Map<String, Object> map12 = new HashMap<String, Object>();
		map1.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(), "pattern_one_large.png"));
		map2.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_two_large.png"));
		map3.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_thr_large.png"));
		map4.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_four_large.png"));
		map5.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_five_large.png"));
		map6.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_six_large.png"));
		map7.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(), "pattern_seven_large.png"));
		map8.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_eight_large.png"));
		map9.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_nine_large.png"));
		map10.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_ten_large.png"));
		map11.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_ele_large.png"));
		map12.put("img", ReadAssetsBitmap.getAssetsImage(getActivity(),"pattern_twl_large.png"));
		
		// The twelve entries are added in order, so pattern one is position 0 and the twelfth
		// pattern is position 11, matching the cases in selectItem.
		mList.add(map1);
		mList.add(map2);
		mList.add(map3);
		mList.add(map4);
		mList.add(map5);
		mList.add(map6);
		mList.add(map7);
		mList.add(map8);
		mList.add(map9);
		mList.add(map10);
		mList.add(map11);
		mList.add(map12);

	}

	public void selectItem(int item) {

		// Each position from 0 to 11 sends its own fixed command string; a position outside that
		// range sends nothing but still saves the preferences and navigates below.
		switch (item) {
		case 0:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850012a2a2a2a0d0a");
			break;
		case 1:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850022a2a2a2a0d0a");
			break;
		case 2:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850032a2a2a2a0d0a");
			break;
		case 3:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850042a2a2a2a0d0a");
			break;
		case 4:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850052a2a2a2a0d0a");
			break;
		case 5:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850062a2a2a2a0d0a");
			break;
		case 6:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850072a2a2a2a0d0a");
			break;
		case 7:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850082a2a2a2a0d0a");
			break;
		case 8:
			RunningMainActivity.mainActivity.sendOrderDataForBT("245850092a2a2a2a0d0a");
			break;
		case 9:
			RunningMainActivity.mainActivity.sendOrderDataForBT("2458500a2a2a2a2a0d0a");
			break;
		case 10:
			RunningMainActivity.mainActivity.sendOrderDataForBT("2458500b2a2a2a2a0d0a");
			break;
		case 11:
			RunningMainActivity.mainActivity.sendOrderDataForBT("2458500c2a2a2a2a0d0a");
			break;
		}
		// After any tap, the stored goal mode is set to the fixed value 10011 and the position is
		// saved as a one-based label; for example, position 4 becomes P5.
		PreferenceUtils.setPrefInt(getActivity(), Constant.GOAL_PROGRAM_MANUAL_MODE,
				10011);
		PreferenceUtils.setPrefString(getActivity(), Constant.PROGRAM_MODE_ITEM_POSITION, "P"+(item+1));
		turn2DefaultFragment();
	}

	private void turn2DefaultFragment() {
		// Replaces whatever sits in runningRunContentFaLat, so that container must be in the
		// hosting activity's layout; commit applies the swap asynchronously.
		FragmentTransaction fTransaction = mFrManager.beginTransaction();
		DefaultSettingFragment dFragment = new DefaultSettingFragment();
		fTransaction.replace(R.id.runningRunContentFaLat, dFragment);
		fTransaction.commit();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The size check just skips clearing an already empty list.
		if (mList.size() > 0)
			mList.clear();
	}
}
