/*
 * Sends one JSON object by HTTP POST and reads the whole reply back as a JSON object. The caller
 * is blocked until the reply arrives or a timeout ends the call, and failures are logged through
 * LogUtil rather than thrown.
 */
package com.dorlevo.utils;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 同步的JSON POST请求（在子线程中调用）
 */
public class HttpUtile {
	private LogUtil logger = LogUtil.jLog();

	/**
	 * Posts the JSON body and returns the reply parsed as JSON. When the server can't be reached or
	 * its reply is not JSON, the result is an empty object.
	 */
	public JSONObject httpPostData(String url, JSONObject json) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			// The call allows up to 10 s to connect and up to 30 s of waiting on each read; past
			// either limit an IOException ends it.
			connection.setConnectTimeout(10 * 1000);
			connection.setReadTimeout(30 * 1000);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The body bytes are built first so their exact length can be declared. Fixed-length
			// streaming then sends a Content-Length header and does not buffer the body.
			byte[] body = json.toString().getBytes("UTF-8");
			connection.setFixedLengthStreamingMode(body.length);
			OutputStream out = connection.getOutputStream();
			out.write(body);
			out.close();
			// A status of 400 or above makes getInputStream throw, so an error reply also yields
			// the empty object.
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream reply = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			// The reply is collected whole before it is decoded, so a multibyte UTF-8 character
			// split across two reads still decodes intact.
			while ((len = in.read(buffer)) != -1) {
				reply.write(buffer, 0, len);
			}
			in.close();
			return new JSONObject(reply.toString("UTF-8"));
		} catch (IOException e) {
			logger.e(e);
		} catch (JSONException e) {
			logger.e(e);
		} finally {
			// disconnect runs on every path, including the successful return.
			if (connection != null) {
				connection.disconnect();
			}
		}
		return new JSONObject();
	}
}
