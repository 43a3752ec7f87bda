package com.tuner168.ble;

/**
 * Stand-in for the tuner168 BLE SDK's BleCallBack (the treadmill's Bluetooth LE SDK is not
 * available here). The events BleService reports for each device address; the app overrides all
 * nine.
 */
public interface BleCallBack {

	/** A notification arrived: data holds the bytes the treadmill sent. */
	void onCharacteristicChanged(String mac, byte[] data);

	void onCharacteristicRead(String mac, byte[] data, int status);

	void onConnectTimeout(String mac);

	void onConnected(String mac);

	void onDisconnected(String mac);

	void onServicesDiscovered(String mac);

	void onServicesUndiscovered(String mac, int status);

	void onReadRemoteRssi(String mac, int rssi, int status);

	void onRegRead(String mac, String regData, int regFlag, int status);
}
