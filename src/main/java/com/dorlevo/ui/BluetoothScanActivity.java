/*
 * Hosts two Bluetooth pages, a nearby-device scan list and a connected-device list, and swaps them
 * as fragments inside bluetoothFLat when either title button is clicked. Once the views are bound,
 * it checks for BLE hardware and a Bluetooth adapter, finishing if either is missing, and then
 * shows the scan page. Every resume brings up the system prompt to turn Bluetooth on while it is
 * off, and cancelling that prompt closes the screen.
 */
package com.dorlevo.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.dorlevo.utils.AppManager;
import com.dorlevo.utils.LogUtil;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@SuppressLint({ "ClickableViewAccessibility", "HandlerLeak" })
@EActivity(R.layout.activity_running_scan_bluetooth)
public class BluetoothScanActivity extends FragmentActivity {
	LogUtil logger = LogUtil.jLog();
	@ViewById
	FrameLayout bluetoothFLat;
	@ViewById
	Button scanBleBtn;
	@ViewById
	Button connectedBleBtn;

	// Request code that lets onActivityResult pick out the answer to the enable-Bluetooth prompt.
	private static final int REQUEST_ENABLE_BT = 1;

	private FragmentManager mFragmentManager;

	private BluetoothAdapter mBluetoothAdapter;

	// These hold the latest page instances; each page switch builds a new one and overwrites them.
	private ScanBleFragment mSFragment;
	private ConnectedBleFragment mCFragment;

	// initBle runs first because it may finish the activity before any page is shown.
	@AfterViews
	void initView() {
		initBle();
		initViewPager();
	}

	/**
	 * 显示第一页
	 */
	private void initViewPager() {
		updateBtnBg(0);

		mFragmentManager = getFragmentManager();
		turn2FragmentPage(0);
	}

	/**
	 * 更新tilte 按钮
	 * 
	 * @param number
	 */
	private void updateBtnBg(int number) {
		// Only 0 (scan) and 1 (connected) are recognised: the active tab gets the pressed colour
		// and the other gets the normal one, and any other number leaves both unchanged.
		switch (number) {
		case 0:
			scanBleBtn.setBackgroundResource(R.color.running_top_title_bg_pressed);
			connectedBleBtn.setBackgroundResource(R.color.running_top_title_bg_normal);
			break;
		case 1:
			scanBleBtn.setBackgroundResource(R.color.running_top_title_bg_normal);
			connectedBleBtn.setBackgroundResource(R.color.running_top_title_bg_pressed);
			break;
		default:
			break;
		}
	}

	/**
	 * 换页
	 * 
	 * @param num
	 */
	private void turn2FragmentPage(int num) {
		// A fresh fragment replaces whatever is in bluetoothFLat on every call, and the
		// transaction goes on the back stack so Back returns to the previous page; a num other
		// than 0 or 1 still commits and pushes an entry that changes nothing.
		FragmentTransaction mFTransaction = mFragmentManager.beginTransaction();
		switch (num) {
		case 0:
			mSFragment = new ScanBleFragment();
			mFTransaction.replace(R.id.bluetoothFLat, mSFragment);
			break;
		case 1:
			mCFragment = new ConnectedBleFragment();
			mFTransaction.replace(R.id.bluetoothFLat, mCFragment);
			break;
		default:
			break;
		}
		mFTransaction.addToBackStack(null);
		mFTransaction.commit();
	}

	/**
	 * 附近蓝牙设备
	 */
	@Click
	void scanBleBtn() {
		updateBtnBg(0);
		turn2FragmentPage(0);
	}

	/**
	 * 已连接设备
	 */
	@Click
	void connectedBleBtn() {
		updateBtnBg(1);
		turn2FragmentPage(1);
	}

	/**
	 * Check the BLE
	 */
	private void initBle() {
		// Shows a toast, then finishes and returns, so the adapter lookup is skipped on devices
		// without BLE.
		if (!getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE)) {
			Toast.makeText(this, getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		// Initializes a Bluetooth adapter.
		BluetoothManager bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = bluetoothManager.getAdapter();
		// Checks if Bluetooth is supported on the device.
		if (mBluetoothAdapter == null) {
			Toast.makeText(this, getString(R.string.ble_not_supported), Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked on every resume, so the prompt comes back each time the screen returns
		// with Bluetooth still off.
		if (!mBluetoothAdapter.isEnabled()) {// 如果没有开，就弹出系统设置开启选项
			Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
			startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a cancelled enable prompt closes the screen; every other result goes to the
		// superclass.
		if (requestCode == REQUEST_ENABLE_BT && resultCode == Activity.RESULT_CANCELED) {
			finish();
			return;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent only receives touches that no child view consumed, so a press on
		// an empty area closes this screen through AppManager and is reported as handled.
		boolean mbool = false;
		// 手指按住屏幕
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			AppManager.getAppManager().finishActivity(this);
			mbool = true;
		} else {
			mbool = super.onTouchEvent(event);
		}
		return mbool;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		AppManager.getAppManager().finishActivity(this);
	}
}
