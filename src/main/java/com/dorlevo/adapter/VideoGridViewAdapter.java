/*
 * Lists local videos by showing each VideoModel's videoName in an item4playlist_video_activity
 * row. Rows are inflated only when the list offers none to reuse. The ViewHolder kept as the row's
 * tag carries the TextView, so a reused row only has its text replaced. getItem returns the typed
 * model so callers need no cast, and item ids are simply positions.
 */
package com.dorlevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dorlevo.model.VideoModel;
import com.dorlevo.ui.R;

import java.util.List;

/**
 * 本地视频列表适配器：每项显示视频名称
 */
public class VideoGridViewAdapter extends BaseAdapter {

	private Context mContext;

	private List<VideoModel> vList;

	public VideoGridViewAdapter(Context context, List<VideoModel> list) {
		mContext = context;
		vList = list;
	}

	@Override
	public int getCount() {
		return vList.size();
	}

	@Override
	public VideoModel getItem(int position) {
		return vList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ViewHolder holder;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.item4playlist_video_activity, parent, false);
			holder = new ViewHolder();
			holder.videoName = (TextView) v.findViewById(R.id.videoNameVideoListItemTxt);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}
		holder.videoName.setText(getItem(position).videoName);
		return v;
	}

	static class ViewHolder {
		TextView videoName;
	}
}
