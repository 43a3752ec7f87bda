/*
 * Scans for Bluetooth LE devices for a fixed five-second window and lists only those whose name
 * contains "C2-". Tapping a listed device hands it to the shared service in RunningMainActivity,
 * caches it and swaps in ConnectedBleFragment. A scan starts on resume and on tapping the search
 * layout, and stops on pause or when the timeout runnable fires. The mScanning flag keeps scans
 * from overlapping, and scan results are moved to the UI thread before they touch the list.
 */
package com.dorlevo.ui;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dorlevo.adapter.ScanBleAdapter;
import com.dorlevo.dialog.LoadingDialog;
import com.dorlevo.model.BluetoothModel;
import com.dorlevo.utils.ACache;
import com.dorlevo.utils.AppConfig;
import com.dorlevo.utils.Constant;
import com.dorlevo.utils.LogUtil;

import java.util.ArrayList;

public class ScanBleFragment extends Fragment {
	LogUtil logger = LogUtil.jLog();
	private LoadingDialog mLoadingDialog;
	
	/**
	 * 设备列表
	 */
	private ListView deviceNameScanFragListView; 
	private ScanBleAdapter mScanBleAdapter;
	/**
	 * 搜索按钮布局
	 */
	private LinearLayout searchScanFragLLat;
	/**
	 * 是否正在扫描
	 */
	private boolean mScanning;
	/**
	 * 蓝牙对象
	 */
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothDevice mDevice;
	/**
	 * 蓝牙扫描结果列表
	 */
	private ArrayList<BluetoothDevice> scanBleMapsLists = new ArrayList<BluetoothDevice>();
	/**
	 * FragmentManager对象
	 */
	private FragmentManager mFrManager;
	/**
	 * 扫描的超时时间
	 */
	private static final long SCAN_PERIOD = 5000;
	/**
	 * Created in getBle on the thread that runs onCreateView, and used only to post and cancel the
	 * scan timeout.
	 */
	private Handler mHandler;
	
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.scan_bluetooth_fragment, container, false);
        // getBle must run before onResume calls scanLeDevice(true), because that call needs both
        // mHandler and mBluetoothAdapter.
        getBle();
        initView(view);
		setListener();
        return view;
    }
    
    private void setListener(){
    	searchScanFragLLat.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// A fresh adapter drops the rows of the previous scan; the shared result list is
				// then cleared and passed to it again by each scan callback.
				setScanAdapter();
				scanBleMapsLists.clear();
				// If a scan is still running this call does nothing, but the new adapter keeps
				// filling from that scan's callbacks.
				scanLeDevice(true);
			}
		});
    	
    	deviceNameScanFragListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mDevice = mScanBleAdapter.getItem(position);
				if (RunningMainActivity.mLeService != null) {
					// The previously cached device is released before its cache entry is
					// overwritten below; swapping these steps would disconnect the newly chosen
					// device instead.
					disConnectedDevice();
					RunningMainActivity.mLeService.connect(mDevice.getAddress(), false);
					// The state is read right after connect, so it may still show disconnected;
					// that case leads to the retry with the flag set to true.
					int state = RunningMainActivity.mLeService.getConnectionState(mDevice.getAddress());
                    // 将所选蓝牙信息写入缓存
					BluetoothModel bModel = new BluetoothModel(mDevice.getName().trim(),
							mDevice.getAddress());
                    ACache.get(getActivity()).put(Constant.CONNECTED_BLUE_TOOTH, bModel);
                    // 判断连接状态，如果是已断开或断开中的状态则尝试重新连接。
					if (state == BluetoothAdapter.STATE_DISCONNECTED || BluetoothProfile.STATE_DISCONNECTING == state) {
                        // 重新连接
						RunningMainActivity.mLeService.connect(mDevice.getAddress(), true);
						state = RunningMainActivity.mLeService.getConnectionState(mDevice.getAddress());
					}
					// A device that is still connecting already counts as connected for
					// AppConfig.isBleConnected.
					if (BluetoothProfile.STATE_CONNECTED == state || BluetoothProfile.STATE_CONNECTING == state) {
						AppConfig.isBleConnected = true;
					} else {
						AppConfig.isBleConnected = false;
					}
					// The view switches whatever the final state is; nothing at all happens if the
					// service is null.
					turn2ConnectedBleFrg();
				}
			}
		});
    }
	
	private void initView(View view){
    	deviceNameScanFragListView = (ListView) view.findViewById(R.id.deviceNameScanFragListView);
    	searchScanFragLLat = (LinearLayout) view.findViewById(R.id.searchScanFragLLat);
    	mFrManager = getActivity().getFragmentManager();

        // Both tab buttons belong to the activity layout, so they are looked up there; the scan
        // tab shows the pressed colour.
        Button scanBleBtn = (Button) getActivity().findViewById(R.id.scanBleBtn);
        Button connectedBleBtn = (Button) getActivity().findViewById(R.id.connectedBleBtn);
			scanBleBtn.setBackgroundResource(R.color.running_top_title_bg_pressed);
        connectedBleBtn.setBackgroundResource(R.color.running_top_title_bg_normal);
	}
	
    /**
     * 获取蓝牙对象
     */
	private void getBle(){
		mHandler = new Handler();
        final BluetoothManager bluetoothManager =  (BluetoothManager) getActivity().getSystemService(Context.BLUETOOTH_SERVICE);
        mBluetoothAdapter = bluetoothManager.getAdapter();
	}
	
	/**
	 * stopLeScan must get this same instance or the scan it started will not stop.
	 */
	private BluetoothAdapter.LeScanCallback mLeScanCallback = new BluetoothAdapter.LeScanCallback() {
        
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (device != null) {
						//蓝牙的名字包含 "C2-" 的才显示
						if(device.getName() != null && device.getName().contains("C2-") ){
							// Duplicate reports of the same device during one scan are dropped, so
							// each device appears once.
							if (!scanBleMapsLists.contains(device)) {
								scanBleMapsLists.add(device);
							}
						}
					}
					//更新列表
					mScanBleAdapter.setList(scanBleMapsLists);
				}
			});
		}
	};
	
    public void scanLeDevice(final boolean enable) {
		if (enable) {
			// With Bluetooth off, nothing starts and no dialog is shown.
			if(mBluetoothAdapter.isEnabled()){
				Log.d("debug", "mScanning:"+mScanning);
				if(!mScanning){
					// The timeout is posted before the scan starts, so every scan ends by itself
					// after SCAN_PERIOD (5000 ms).
					mHandler.postDelayed(mScanRunnable, SCAN_PERIOD);
					mLoadingDialog = new LoadingDialog(getActivity(), getString(R.string.ble_scaning_txt));
					mLoadingDialog.setCanceledOnTouchOutside(false);
					mLoadingDialog.show();
					//开始扫描
					mScanning = true;
					mBluetoothAdapter.startLeScan(mLeScanCallback);
				}
			}
		} else {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
    		// The pending timeout is removed so it cannot fire after the fragment has paused.
    		mHandler.removeCallbacks(mScanRunnable);
			if (mLoadingDialog != null) {
				mLoadingDialog.dismiss();
			}
		}
    }
    
	/**
	 * Ends the scan when SCAN_PERIOD runs out; it does the same work as scanLeDevice(false), apart
	 * from cancelling itself.
	 */
	private final Runnable mScanRunnable = new Runnable() {
		@Override
		public void run() {
			mScanning = false;
			mBluetoothAdapter.stopLeScan(mLeScanCallback);
			mLoadingDialog.dismiss();
		}
	};
	
	private void setScanAdapter(){
		mScanBleAdapter = new ScanBleAdapter(getActivity());
		deviceNameScanFragListView.setAdapter(mScanBleAdapter);
	}
	
	private void turn2ConnectedBleFrg(){
    	FragmentTransaction fTransaction = mFrManager.beginTransaction();
    	ConnectedBleFragment cFragment = new ConnectedBleFragment();
    	// Replaces whatever is in bluetoothFLat, including this fragment.
    	fTransaction.replace(R.id.bluetoothFLat,cFragment);
    	fTransaction.commit();
	}

    /**
     * Uses the cached address to disconnect the device, turn off its auto-connect and close its
     * GATT; with nothing cached, it does nothing.
     */
    private void disConnectedDevice() {
        final BluetoothModel bluetoothModel = (BluetoothModel)ACache.get(getActivity())
                .getAsObject(Constant.CONNECTED_BLUE_TOOTH);
        if (bluetoothModel != null) {
            logger.d("缓存中蓝牙对象：------->"+bluetoothModel.deviceName +"///////"+ bluetoothModel.macAddress);
            RunningMainActivity.mLeService.disconnect(bluetoothModel.macAddress);
            RunningMainActivity.mLeService.setAutoConnect(bluetoothModel.macAddress,false);
            RunningMainActivity.mLeService.closeBluetoothGatt(bluetoothModel.macAddress);
        }
    }
    
	@Override
	public void onResume() {
		super.onResume();
		// Each return to the fragment starts a new scan with an empty list, the same as tapping
		// search.
		setScanAdapter();
		scanBleMapsLists.clear();
		scanLeDevice(true);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		scanLeDevice(false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
