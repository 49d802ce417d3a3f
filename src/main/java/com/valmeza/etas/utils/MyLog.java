package com.valmeza.etas.utils;

import android.util.Log;

/**
 * The SDK's log, under the tag "ETAS". A null message is logged as "null".
 */
public class MyLog {
    private static final String TAG = "ETAS";

    public static void debug(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void error(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }
}
