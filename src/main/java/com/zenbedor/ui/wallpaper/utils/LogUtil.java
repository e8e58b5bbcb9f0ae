/*
 * Sends debug, info and error messages to the Android log under a "wallpaper - " prefixed tag, but
 * only while isDebug is set; getDebugConfig returns false, so no call writes anything.
 */
package com.zenbedor.ui.wallpaper.utils;

import android.util.Log;

public class LogUtil {
	
	private static final String TAG = "wallpaper";
	
	private static boolean getDebugConfig() {
		return false;
	}
	
	private static boolean isDebug = getDebugConfig();

	private LogUtil(){}
	
	public static void d(String tag, String msg) {
		if(isDebug) {
			Log.d(TAG + " - " + tag, msg);
		}
	}
	
	public static void i(String tag, String msg) {
		if(isDebug) {
			Log.i(TAG + " - " + tag, msg);
		}
	}
	
	public static void e(String tag, String msg) {
		if(isDebug) {
			Log.e(TAG + " - " + tag, msg);
		}
	}
}
