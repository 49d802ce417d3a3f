package com.mividex.slotapi.ext;

/**
 * Stores a key's pairing data as text (hex) and reads it back.
 */
public class AuthDataUtil {

    /**
     * Null gives null; "" gives an empty array.
     */
    public static byte[] dataByAuthString(String text) {
        if (text == null) {
            return null;
        }
        int length = text.length() / 2;
        byte[] data = new byte[length];
        for (int i = 0; i < length; i++) {
            data[i] = (byte) Integer.parseInt(text.substring(2 * i, 2 * i + 2), 16);
        }
        return data;
    }

    public static String stringByAuthData(byte[] data) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
