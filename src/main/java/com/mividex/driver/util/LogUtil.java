package com.mividex.driver.util;

import android.content.Context;
import android.util.Log;

import com.mividex.util.LibUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Log front end of the drivers. Serial-command logging (the bytes sent to and received from a
 * key) is on when the tag "EsSerial" is loggable at VERBOSE (adb shell setprop log.tag.EsSerial V).
 */
public class LogUtil {
    private static final String SERIAL_TAG = "EsSerial";
    private static final String SERIAL_LOG = "es_serial.log";

    public static void d(String tag, String msg) {
        com.mividex.util.LogUtil.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        com.mividex.util.LogUtil.i(tag, msg);
    }

    public static void w(String tag, String msg) {
        com.mividex.util.LogUtil.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        com.mividex.util.LogUtil.e(tag, msg);
    }

    public static void e(String tag, String msg, Throwable tr) {
        com.mividex.util.LogUtil.e(tag, msg, tr);
    }

    /**
     * One log line for len bytes from off, "S " for sent and "R " for received, or null while
     * serial logging is off.
     */
    public static byte[] getSerialCommand(boolean isSend, byte[] data, int off, int len) {
        if (data == null || !Log.isLoggable(SERIAL_TAG, Log.VERBOSE)) {
            return null;
        }
        String line = (isSend ? "S " : "R ") + BytesUtil.bytesToHexString(data, off, len) + "\n";
        return line.getBytes();
    }

    public static synchronized void saveSerialCommand(byte[] line, int off, int len) {
        Context context = LibUtil.getApplicationContext();
        if (context == null) {
            return;
        }
        try (FileOutputStream out = new FileOutputStream(new File(context.getFilesDir(), SERIAL_LOG), true)) {
            out.write(line, off, len);
        } catch (IOException e) {
            w(SERIAL_TAG, "saveSerialCommand: " + e);
        }
    }
}
