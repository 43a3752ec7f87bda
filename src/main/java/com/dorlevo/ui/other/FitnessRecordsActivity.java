/*
 * Lists running records full screen and opens the detail screen for a tapped record. onCreate only
 * sets up the list view and its click handler. The data is loaded in onResume, so coming back from
 * the detail screen or any other screen reloads the records from RunningDB. The first resume
 * creates the adapter, and each later resume hands it the new list and refreshes it.
 */
package com.dorlevo.ui.other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import com.dorlevo.adapter.FitnessRecordsListViewAdapter;
import com.dorlevo.base.BaseActivity;
import com.dorlevo.db.RunningDB;
import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.ClassUtils;
import com.dorlevo.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 健身记录列表（首页直接以本类启动）
 */
public class FitnessRecordsActivity extends BaseActivity {
	private ListView recordsListARecordsListView;
	private FitnessRecordsListViewAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_fitness_records);
		recordsListARecordsListView = (ListView) findViewById(R.id.recordsListARecordsListView);
		recordsListARecordsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The list view returns the adapter's item at that position, a RunningModel.
				RunningModel rModel = (RunningModel) parent.getItemAtPosition(position);
				Intent intent = new Intent(FitnessRecordsActivity.this,
						ClassUtils.getAAClass(FitnessRecordsDetailActivity.class));
				// The whole model travels as an extra under the key "RunningModel", which requires
				// RunningModel to be Serializable or Parcelable.
				intent.putExtra("RunningModel", rModel);
				startActivity(intent);
			}
		});
	}

	/**
	 * The signed-in user's records, or the guest's when no one is signed in, newest first;
	 * RunningDB gives null for none, which shows an empty list.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// 1 when userAccount is non-empty and 0 otherwise; this flag decides whose records
		// RunningDB returns.
		int isLogin = StringUtils.isNotEmpty(AppConfig.userAccount) ? 1 : 0;
		List<RunningModel> rList = RunningDB.getRunningModelsList(isLogin);
		if (rList == null) {
			rList = new ArrayList<RunningModel>();
		}
		// The same adapter object stays attached across resumes; only its items are swapped.
		if (mAdapter == null) {
			mAdapter = new FitnessRecordsListViewAdapter(this, rList);
			recordsListARecordsListView.setAdapter(mAdapter);
		} else {
			mAdapter.setListItems(rList);
			mAdapter.notifyDataSetChanged();
		}
	}
}
