/*
 * Shows Bluetooth device models as list rows, each inflated from a layout and filled with the
 * device's name. Rows are reused through a ViewHolder kept in the view's tag, so child views are
 * looked up only when a row is first inflated.
 */
package com.dorlevo.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorlevo.base.BaseArrayListAdapter;
import com.dorlevo.model.BluetoothModel;
import com.dorlevo.ui.R;
import com.dorlevo.utils.LogUtil;

/**
 * Connected Ble Adapter Class
 *
 */
public class ConnectedBleAdapter extends BaseArrayListAdapter<BluetoothModel>{

	/**
	 * Log
	 */
	LogUtil logger = LogUtil.jLog();
	
	/**
	 * Context
	 */
	private Context mContext;
	
	class ViewHolder{

		TextView deviceName;
		
		TextView connBtn;
	}
	
	public ConnectedBleAdapter(Context context) {
		super(context);
		mContext = context;
	}
	
	@Override
	public View getView(final int pos, View v, ViewGroup p) {
		ViewHolder holder;
		// A null v means no recycled row was offered, so one is inflated and its holder is stored
		// as the tag. A recycled row already carries its holder.
		if(v == null){
			v = LayoutInflater.from(mContext).inflate(R.layout.item4bluetooth_search_activity, null);
			
			holder = new ViewHolder();
			
			holder.deviceName = (TextView)v.findViewById(R.id.deviceNameBTSearchItemTxt);
			holder.connBtn = (TextView)v.findViewById(R.id.connectItemBtn);
			v.setTag(holder);
		}else{
			holder = (ViewHolder)v.getTag();
		}
		
		// getItem comes from BaseArrayListAdapter; only the name is bound to the row.
		final BluetoothModel bModel = getItem(pos);
		holder.deviceName.setText(bModel.deviceName);
		
		return v;
	}
}
