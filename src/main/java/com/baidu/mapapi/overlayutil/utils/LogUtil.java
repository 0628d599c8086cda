/*
 * Writes info-level log lines under one fixed tag shared by the whole app.
 */
package com.baidu.mapapi.overlayutil.utils;

import android.util.Log;

/**
 * 日志工具
 */
public class LogUtil {

	private static final String TAG = "tlogistics";

	/**
	 * Logs msg at info level under the app's tag; null logs as "null".
	 */
	public static void i(String msg) {
		Log.i(TAG, String.valueOf(msg));
	}

}
