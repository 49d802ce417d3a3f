/*
 * Reads and writes strings in the app's private preference file gsyct_prefs. Each getInstance
 * builds a new wrapper over the same file, and a missing key reads as an empty string.
 */
package com.alderel.gsyct.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 应用自身的偏好（username、token、faceAuth、realname、idcard）。
 */
public class SharePreferenceUtil {
	private static final String PREFS_NAME = "gsyct_prefs";
	private final SharedPreferences prefs;

	private SharePreferenceUtil(Context context) {
		// Uses the application context, so a wrapper never holds on to an activity.
		prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static SharePreferenceUtil getInstance(Context context) {
		return new SharePreferenceUtil(context);
	}

	public String getString(String key) {
		return prefs.getString(key, "");
	}

	public void setString(String key, String value) {
		// commit writes to disk before returning, so it blocks the calling thread.
		prefs.edit().putString(key, value).commit();
	}
}
