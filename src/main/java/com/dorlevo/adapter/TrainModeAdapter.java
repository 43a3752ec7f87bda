/*
 * Fills list rows with the name of each TrainModeModel and reuses recycled row views through a
 * ViewHolder kept in the view tag, so the view lookups run once per inflated row.
 */
package com.dorlevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevo.base.BaseArrayListAdapter;
import com.dorlevo.model.TrainModeModel;
import com.dorlevo.ui.R;

public class TrainModeAdapter extends BaseArrayListAdapter<TrainModeModel> {
	private Context mContext;

	public TrainModeAdapter(Context context) {
		super(context);
		this.mContext=context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mHolder = null;
		// A null view means no row is free for reuse, so a new one is inflated and its text views
		// are found and cached.
		if (view == null) {
			view = LayoutInflater.from(mContext)
					.inflate(R.layout.item4train_fragment, null);
			mHolder = new ViewHolder();
			
			mHolder.itemName = (TextView) view.findViewById(R.id.trainNameTrFragTxt);
			mHolder.bgTxt = (TextView) view.findViewById(R.id.itemBgTrFragTxt);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		TrainModeModel tModel = getItem(position);
		mHolder.itemName.setText(tModel.name);
		
		return view;
	}

	class ViewHolder {
		TextView itemName,bgTxt;

	}

}
