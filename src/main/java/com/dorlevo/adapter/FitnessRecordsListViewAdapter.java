/*
 * Lists running records, one row per RunningModel, showing duration, date, distance and calories
 * as the model's own strings. The list is held by reference, and rows are reused through a holder
 * stored in each view's tag.
 */
package com.dorlevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevo.model.RunningModel;
import com.dorlevo.ui.R;

import java.util.List;

public class FitnessRecordsListViewAdapter extends BaseAdapter {
	
	private Context mContext;
	
	private List<RunningModel> rLists;
	
	public List<RunningModel> getListItems() {
		return rLists;
	}

	/**
	 * Replaces the list without notifying, so the caller must call notifyDataSetChanged for the
	 * view to change.
	 */
	public void setListItems(List<RunningModel> list) {
		rLists = list;
	}


	
	public FitnessRecordsListViewAdapter(Context context, List<RunningModel> list) {
		mContext = context;
		rLists = list;
	}
	
	
	@Override
	public int getCount() {
		return rLists.size();
	}

	@Override
	public Object getItem(int position) {
		return rLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder ;
		// A recycled view is reused only if it carries a holder. Otherwise a row is inflated
		// against parent, without attaching, so it gets the list's layout parameters.
		if( v != null && v.getTag() != null){
			holder = (ViewHolder) v.getTag();
		}else{					
			holder = new ViewHolder();		
			v = LayoutInflater.from(mContext).inflate(
					R.layout.item4athletic_records_activity, parent, false);
			// runTime shows the duration and time shows rmModel.date.
			holder.runTime = (TextView)v.findViewById(R.id.timeRecordsListsItemTxt);
			holder.time = (TextView)v.findViewById(R.id.videoNameVideoListsItemTxt);
			holder.distance = (TextView)v.findViewById(R.id.distanceRecordsListsItemTxt);
			holder.calories= (TextView)v.findViewById(R.id.caloriesRecordsListsItemTxt);
			v.setTag(holder);
		}
		final RunningModel rmModel = rLists.get(position);
		holder.runTime.setText(rmModel.duration);
		holder.time.setText(rmModel.date);
		holder.distance.setText(rmModel.distance);
		holder.calories.setText(rmModel.calorie);
		return v;
	}

	static class ViewHolder {
		TextView calories;
		TextView distance;
		TextView runTime;
		TextView time;
	}
}
