/*
 * Lists songs as rows showing each Mp3Model's name, with its playlistId as the index text. Rows
 * are reused through a holder kept in the view tag.
 */
package com.dorlevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevo.base.BaseArrayListAdapter;
import com.dorlevo.model.Mp3Model;
import com.dorlevo.ui.R;

public class PlayListAdapter extends BaseArrayListAdapter<Mp3Model> {

	private Context mContext;

	private class ViewHolder {

		TextView index;

		TextView songName;
	}

	public PlayListAdapter(Context context) {
		super(context);
		mContext = context;
	}

	@Override
	public View getView(final int pos, View v, ViewGroup p) {
		ViewHolder holder;
		if (v == null) {
			// Inflated against p without attaching, so the row takes the list's layout parameters
			// but is not added to it.
			v = LayoutInflater.from(mContext).inflate(
					R.layout.item4playlist_song_activity, p, false);
			holder = new ViewHolder();
			holder.index = (TextView) v.findViewById(R.id.indexMp3FragItemTxt);
			holder.songName = (TextView) v
					.findViewById(R.id.songNameMp3FragItemTxt);
			v.setTag(holder);
		} else {
			holder = (ViewHolder) v.getTag();
		}

		Mp3Model mp3Model = getItem(pos);
		holder.songName.setText(mp3Model.name);
		// Concatenating with "" turns playlistId into text for setText.
		holder.index.setText(mp3Model.playlistId + "");

		return v;
	}
}
