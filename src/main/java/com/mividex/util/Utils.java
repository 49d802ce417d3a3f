/*
 * Turns byte arrays into hex text.
 */
package com.mividex.util;

public class Utils {

    /**
     * Upper-case hex, two digits a byte; null gives "".
     */
    public static String bytesToHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder(data.length * 2);
        for (byte b : data) {
            // The mask makes the byte unsigned, so -1 gives "FF" rather than "FFFFFFFF".
            builder.append(String.format("%02X", b & 0xFF));
        }
        return builder.toString();
    }
}
