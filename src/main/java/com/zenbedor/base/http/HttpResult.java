/*
 * Holds one HTTP request's outcome (success flag, status code, body bytes, timings and addresses)
 * and turns the body into text or a transfer speed.
 */
package com.zenbedor.base.http;

import com.zenbedor.base.utils.StringCodec;

import java.io.UnsupportedEncodingException;

public class HttpResult {

	public boolean ok;
	public int code = 0;
	public byte[] data;
	public long requestTime;
	public long timeConnect;
	public long timeRead;
	/**
	 * Both fields get the construction time, and requestTime's earlier default of 0 is overwritten
	 * here.
	 */
	public long startTime = requestTime = System.currentTimeMillis();
	public long totalTime = 0;

	public String errorDescribe = "";
	public String targetIP = "";// 请求的服务器地址
	public String serverIP = "";// 服务器实际IP地址
	public String proxy = "";

	public String url = "";
	public String url302 = "";// 302跳转之后的页面地址

	public boolean isOk() {
		return ok;
	}

	public String dataToString() {
		return dataToString("UTF-8");
	}
	public String dataToString(String encode) {
		// A failed result or a missing body gives null, as does any decoding error.
		if (!isOk() || null == data) {
			return null;
		}
		StringCodec codec = new StringCodec();
		try {
			return codec.decode(data, encode);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		} catch (Throwable e) {
			return null;
		}
	}

	public long getSpeed() {
		long result = 0;
		if (null != data && totalTime > 0) {
			// Scales by 1000, so 5000 bytes with totalTime 250 gives 20000.
			result = data.length * 1000L / totalTime;
		} else if (null != data) {
			result = data.length;
		}
		return result;
	}
}
