/*
 * Shows the fragment_default_setting_page layout and nothing else; it keeps no state and handles
 * no input. The layout is inflated without attaching it, because the fragment manager adds the
 * view to the container itself.
 */
package com.dorlevo.ui.other;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorlevo.ui.R;

/**
 * 跑步页默认页面（未选模式时显示）
 */
public class DefaultSettingFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_default_setting_page,
				container, false);
	}
}
