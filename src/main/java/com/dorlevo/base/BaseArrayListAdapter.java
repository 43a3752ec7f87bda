/*
 * Holds the items as an ArrayList and answers count, item and id from it, leaving only getView to
 * subclasses. The list starts empty. setList replaces it and refreshes the view. A list set to
 * null counts as zero items.
 */
package com.dorlevo.base;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.ArrayList;

/**
 * 列表适配器基类：数据为ArrayList，子类只写getView
 */
public abstract class BaseArrayListAdapter<T> extends BaseAdapter {

	protected Context mContext;

	protected ArrayList<T> mList = new ArrayList<T>();

	public BaseArrayListAdapter(Context context) {
		mContext = context;
	}

	/**
	 * Keeps the caller's list itself, so a caller that changes it and calls setList again shows
	 * the change.
	 */
	public void setList(ArrayList<T> list) {
		mList = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mList == null ? 0 : mList.size();
	}

	@Override
	public T getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
