/*
 * Serializable pair of a device name and a MAC address; the two-argument constructor takes the
 * name first.
 */
package com.dorlevo.model;

import java.io.Serializable;

public class BluetoothModel implements Serializable{
	
	public BluetoothModel() {
		super();
	}

	public BluetoothModel(String deviceName, String macAddress) {
		super();
		this.deviceName = deviceName;
		this.macAddress = macAddress;
	}


	public String macAddress;
	public String deviceName;

}
