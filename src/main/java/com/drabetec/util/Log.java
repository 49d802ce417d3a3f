package com.drabetec.util;

/**
 * 调试日志
 */
public class Log {
	private static final String TAG = "drabetec";

	public static void i(String msg) {
		android.util.Log.i(TAG, String.valueOf(msg));
	}
}
