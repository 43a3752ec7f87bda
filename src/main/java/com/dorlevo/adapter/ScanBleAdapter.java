/*
 * Binds a list of BluetoothDevice items to rows that show each device's name beside a connect
 * label. getView inflates a row only when the list passes in no recycled view. It caches the row's
 * two text views in a ViewHolder stored as the view's tag, so recycled rows skip the lookups.
 */
package com.dorlevo.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevo.base.BaseArrayListAdapter;
import com.dorlevo.ui.R;
import com.dorlevo.utils.LogUtil;
import com.dorlevo.utils.TextUtil;

public class ScanBleAdapter extends BaseArrayListAdapter<BluetoothDevice> {
	LogUtil logger = LogUtil.jLog();
	private Context mContext;

	public ScanBleAdapter(Context context) {
		super(context);
		this.mContext=context;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		ViewHolder mHolder = null;
		if (view == null) {
			view = LayoutInflater.from(mContext)
					.inflate(R.layout.item4bluetooth_search_activity, null);
			mHolder = new ViewHolder();
			mHolder.deviceName = (TextView) view
					.findViewById(R.id.deviceNameBTSearchItemTxt);
			mHolder.connBtn = (TextView) view
					.findViewById(R.id.connectItemBtn);
			view.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) view.getTag();
		}
		// The label text is fixed, so only the device name changes with the position.
		BluetoothDevice bDevice = getItem(position);
		mHolder.deviceName.setText(bDevice.getName());
		mHolder.connBtn.setText(TextUtil.getString(R.string.ble_connect));
		
		return view;
	}

	class ViewHolder {
		TextView deviceName;
		TextView connBtn;

	}

}
