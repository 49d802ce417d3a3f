package com.mividex.util;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Log front end of the SDK. A null message is logged as "null". saveSd appends one line of the
 * operation log (PIN, sign, certificate and id operations) to a file in the app's external files
 * directory, or in its files directory when there is no external storage.
 */
public class LogUtil {
    private static final String DEFAULT_TAG = "mividex";
    private static final String OPERATION_LOG = "es_operation.log";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, String.valueOf(msg), tr);
    }

    public static void i(String msg) {
        i(DEFAULT_TAG, msg);
    }

    public static void e(String msg) {
        e(DEFAULT_TAG, msg);
    }

    public static synchronized void saveSd(String msg) {
        Context context = LibUtil.getApplicationContext();
        if (context == null) {
            return;
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        try (FileWriter out = new FileWriter(new File(dir, OPERATION_LOG), true)) {
            out.write(time + " " + msg + "\n");
        } catch (IOException e) {
            w(DEFAULT_TAG, "saveSd: " + e);
        }
    }
}
