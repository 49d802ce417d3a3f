package com.renlelio.base.se;

import android.util.Log;

/**
 * Log output of the SE layer.
 */
public class LogHelper {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Logs msg with the throwable, if any; as an error when isError is set.
     */
    public static void recordLog(String tag, Throwable throwable, String msg, boolean isError) {
        if (isError) {
            Log.e(tag, String.valueOf(msg), throwable);
        } else {
            Log.d(tag, String.valueOf(msg), throwable);
        }
    }
}
