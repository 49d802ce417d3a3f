/*
 * Reads a whole file from the app's private storage into a UTF-8 string, copying it in 4 KB
 * chunks. Any exception, including a missing file, gives an empty string.
 */
package com.garlator.dyrz.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;

/**
 * 应用私有文件读取。
 */
public class DYFileUtil {

    /** 读出文件全文（UTF-8）；文件不存在或读取失败时返回 ""。 */
    public static String read(Context context, String fileName) {
        try (FileInputStream in = context.openFileInput(fileName)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            // read returns -1 at end of stream, which ends the loop.
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            return out.toString("UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
