/*
 * Lists the one device remembered in ACache under CONNECTED_BLUE_TOOTH and lets the user tap it to
 * disconnect. Each resume builds a new adapter and reloads that cached entry, so the list holds
 * zero or one item. A tap tears the link down through RunningMainActivity.mLeService, clears the
 * cache entry and swaps this page for a new ScanBleFragment in the host's bluetoothFLat.
 */
package com.dorlevo.ui;

import android.annotation.SuppressLint;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.dorlevo.adapter.ConnectedBleAdapter;
import com.dorlevo.model.BluetoothModel;
import com.dorlevo.utils.ACache;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.LogUtil;

import java.util.ArrayList;

@SuppressLint("HandlerLeak")
public class ConnectedBleFragment extends Fragment {
	LogUtil logger = LogUtil.jLog();
	private ListView deviceNameConnFragListView;
	private ArrayList<BluetoothModel> connectedMapsLists = new ArrayList<BluetoothModel>();
	private ConnectedBleAdapter mConnectedBleAdapter;
	private FragmentManager mFrManager;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.connected_bluetooth_fragment, container, false);
		initView(view);
		return view;
	}

	void initView(View view) {
		// Reads the host's fragment manager and title buttons, so this fragment only works inside
		// an activity whose layout has bluetoothFLat, scanBleBtn and connectedBleBtn.
		mFrManager = getActivity().getFragmentManager();
		deviceNameConnFragListView = (ListView) view.findViewById(R.id.deviceNameConnFragListView);
		Button scanBleBtn = (Button) getActivity().findViewById(R.id.scanBleBtn);
		Button connectedBleBtn = (Button) getActivity().findViewById(R.id.connectedBleBtn);
		// Marks the connected tab as active even when this page is reached some other way than a
		// tab click.
		scanBleBtn.setBackgroundResource(R.color.running_top_title_bg_normal);
		connectedBleBtn.setBackgroundResource(R.color.running_top_title_bg_pressed);
		setListener();
	}

	private void setListener() {
		// 已连接的设备的监听
		deviceNameConnFragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				BluetoothModel bModel = mConnectedBleAdapter.getItem(position);
				// With no service, the tap does nothing at all, not even clearing the list.
				if (RunningMainActivity.mLeService != null) {
					// 断开连接
					RunningMainActivity.mLeService.disconnect(bModel.macAddress);
					AppConfig.isBleConnected = false;
					RunningMainActivity.mLeService.setAutoConnect(bModel.macAddress, false);
					RunningMainActivity.mLeService.closeBluetoothGatt(bModel.macAddress);// 关闭蓝牙连接服务
					// Storing null removes the remembered device, so the next getConnectedBles
					// finds nothing and leaves the list empty.
					ACache.get(getActivity()).put(Constant.CONNECTED_BLUE_TOOTH, (BluetoothModel) null);
					connectedMapsLists.clear();
					mConnectedBleAdapter.setList(connectedMapsLists);
					turn2ScanBleFrg();
				}
			}
		});
	}

	private void turn2ScanBleFrg() {
		// Unlike the host's own tab switch, this transaction is not put on the back stack, and the
		// tab colours are left for the new page to set.
		FragmentTransaction fTransaction = mFrManager.beginTransaction();
		ScanBleFragment sFragment = new ScanBleFragment();
		fTransaction.replace(R.id.bluetoothFLat, sFragment);
		fTransaction.commit();
	}

	/**
	 * 获取已连接的设备
	 */
	private void getConnectedBles() {
		connectedMapsLists.clear();
		BluetoothModel bluetoothModel = (BluetoothModel) ACache.get(getActivity()).getAsObject(Constant.CONNECTED_BLUE_TOOTH);
		if (bluetoothModel != null) {
			connectedMapsLists.add(bluetoothModel);
		}
		mConnectedBleAdapter.setList(connectedMapsLists);
	}

	/**
	 * 设置已连接设备的adapter
	 */
	private void setConnectedAdapter() {
		mConnectedBleAdapter = new ConnectedBleAdapter(getActivity());
		deviceNameConnFragListView.setAdapter(mConnectedBleAdapter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Order matters: getConnectedBles writes into mConnectedBleAdapter, which
		// setConnectedAdapter creates.
		setConnectedAdapter();
		getConnectedBles();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
