package com.tuner168.api;

/**
 * Stand-in for the tuner168 BLE SDK's DataUtil (the SDK is not available here): turns the bytes a
 * device sent into text.
 */
public class DataUtil {

	/** Upper-case hex, two digits a byte, the bytes joined by single spaces: "24 09 0D 0A". */
	public static String byteArrayToHex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length; i++) {
			if (i > 0) {
				sb.append(' ');
			}
			sb.append(String.format("%02X", data[i] & 0xFF));
		}
		return sb.toString();
	}
}
