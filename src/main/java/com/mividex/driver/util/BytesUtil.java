package com.mividex.driver.util;

public class BytesUtil {

    public static String bytesToHexString(byte[] data) {
        return data == null ? "" : bytesToHexString(data, 0, data.length);
    }

    /**
     * Upper-case hex of len bytes from off, cut to the end of the array.
     */
    public static String bytesToHexString(byte[] data, int off, int len) {
        if (data == null) {
            return "";
        }
        int end = Math.min(data.length, off + len);
        StringBuilder builder = new StringBuilder();
        for (int i = off; i < end; i++) {
            builder.append(String.format("%02X", data[i] & 0xFF));
        }
        return builder.toString();
    }

    /**
     * The first four bytes (fewer if the array is shorter) as a big-endian int; null gives 0.
     */
    public static int byteArrayToInt(byte[] data) {
        int value = 0;
        if (data != null) {
            for (int i = 0; i < data.length && i < 4; i++) {
                value = (value << 8) | (data[i] & 0xFF);
            }
        }
        return value;
    }
}
