package com.tuner168.ble;

import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the tuner168 BLE SDK's BleService (the treadmill's Bluetooth LE link; the SDK is
 * not available here). A plain device: it keeps each address's connection state, reports connect
 * and disconnect to the callback on the main thread as a BLE stack would, records every command
 * sent, and keeps the callback it was given so that a test can play the treadmill's side (for
 * example getCallBack().onCharacteristicChanged(mac, frame)).
 */
public class BleService extends Service {

	private final IBinder mBinder = new LocalBinder();

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	/** BluetoothProfile.STATE_* by address. */
	private final Map<String, Integer> mStates = new HashMap<String, Integer>();

	private final Map<String, Boolean> mAutoConnect = new HashMap<String, Boolean>();

	/** RSSI read interval in ms by address; the stand-in has no radio, so no readings follow. */
	private final Map<String, Integer> mRssiIntervals = new HashMap<String, Integer>();

	private BleCallBack mCallBack;

	/** Every hex command passed to send, in order. */
	public final List<String> sentCommands = new ArrayList<String>();

	public class LocalBinder extends Binder {
		/** Hands back the service and keeps the callback for the events that follow. */
		public BleService getService(BleCallBack callBack) {
			mCallBack = callBack;
			return BleService.this;
		}
	}

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	public boolean initialize() {
		return true;
	}

	/**
	 * Connects the address at once and reports onConnected on the main thread. An address that is
	 * already connected stays so and is not reported again.
	 */
	public boolean connect(final String mac, boolean autoConnect) {
		mAutoConnect.put(mac, autoConnect);
		if (getConnectionState(mac) == BluetoothProfile.STATE_CONNECTED) {
			return true;
		}
		mStates.put(mac, BluetoothProfile.STATE_CONNECTED);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallBack != null) {
					mCallBack.onConnected(mac);
				}
			}
		});
		return true;
	}

	public int getConnectionState(String mac) {
		Integer state = mStates.get(mac);
		return state == null ? BluetoothProfile.STATE_DISCONNECTED : state;
	}

	/** Disconnects a connected address and reports onDisconnected on the main thread. */
	public void disconnect(final String mac) {
		if (getConnectionState(mac) == BluetoothProfile.STATE_DISCONNECTED) {
			return;
		}
		mStates.put(mac, BluetoothProfile.STATE_DISCONNECTED);
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (mCallBack != null) {
					mCallBack.onDisconnected(mac);
				}
			}
		});
	}

	public void setAutoConnect(String mac, boolean autoConnect) {
		mAutoConnect.put(mac, autoConnect);
	}

	/** Drops the address's link without a callback, as closing a GATT client does. */
	public void closeBluetoothGatt(String mac) {
		mStates.remove(mac);
		mRssiIntervals.remove(mac);
	}

	public void startReadRssi(String mac, int interval) {
		mRssiIntervals.put(mac, interval);
	}

	/** Records the command; returns whether the address is connected to receive it. */
	public boolean send(String mac, String hexCommand) {
		sentCommands.add(hexCommand);
		return getConnectionState(mac) == BluetoothProfile.STATE_CONNECTED;
	}

	/** The callback the app gave, through which a test plays the treadmill's side. */
	public BleCallBack getCallBack() {
		return mCallBack;
	}
}
