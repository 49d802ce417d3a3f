package com.renlelio.SecureCredential.util;

import android.util.Log;

/**
 * Log output of the SDK. level is one of "V", "D", "I", "W", "E" (case does not matter).
 */
public class GetLog {

	public static void ShowLog(String tag, String msg, String level) {
		String text = String.valueOf(msg);
		switch (level == null ? "D" : level.toUpperCase()) {
			case "V":
				Log.v(tag, text);
				break;
			case "I":
				Log.i(tag, text);
				break;
			case "W":
				Log.w(tag, text);
				break;
			case "E":
				Log.e(tag, text);
				break;
			default:
				Log.d(tag, text);
		}
	}
}
