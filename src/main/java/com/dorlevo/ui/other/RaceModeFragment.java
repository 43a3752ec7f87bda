/*
 * Support-library fragment that shows the race-mode layout; its after-views hook is empty.
 */
package com.dorlevo.ui.other;

import android.support.v4.app.Fragment;

import com.dorlevo.ui.R;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.EFragment;

@EFragment(R.layout.fragment_race_mode_page)
public class RaceModeFragment extends Fragment {

	@AfterViews
	void initDate() {
	}

}
