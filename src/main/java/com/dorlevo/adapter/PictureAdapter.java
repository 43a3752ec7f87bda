/*
 * Supplies gallery items that each show the Bitmap stored under "img" in one map of the list. The
 * selected position is drawn fully opaque and every other item at half alpha. setSelectItem stores
 * the position and redraws only when it actually changes. getView inflates gallery_item only when
 * no row is offered for reuse, and keeps the row's ImageView in its tag so a reused row skips the
 * lookup.
 */
package com.dorlevo.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.dorlevo.ui.R;

import java.util.List;
import java.util.Map;

/**
 * 程序模式图片画廊适配器：每项显示"img"图片，选中项不透明，其余半透明
 */
public class PictureAdapter extends BaseAdapter {

	private Context mContext;

	private List<Map<String, Object>> mList;

	/**
	 * Starts at 0, so the first item shows as selected until setSelectItem names another.
	 */
	private int selectItem;

	public PictureAdapter(Context context, List<Map<String, Object>> list) {
		mContext = context;
		mList = list;
	}

	public void setSelectItem(int selectItem) {
		if (this.selectItem != selectItem) {
			this.selectItem = selectItem;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		ImageView image;
		if (v == null) {
			v = LayoutInflater.from(mContext).inflate(R.layout.gallery_item, parent, false);
			image = (ImageView) v.findViewById(R.id.item_gallery_image);
			v.setTag(image);
		} else {
			image = (ImageView) v.getTag();
		}
		image.setImageBitmap((Bitmap) mList.get(position).get("img"));
		// Alpha is set on every bind, so a recycled row never keeps the opacity of its previous
		// position.
		image.setAlpha(position == selectItem ? 1f : 0.5f);
		return v;
	}
}
