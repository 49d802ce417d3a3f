package com.renlelio.base.se;

/**
 * Hex text of APDUs and SE replies.
 */
public class HexUtil {

    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /**
     * Upper-case hex of data from offset on; null for null data.
     */
    public static String bytesToHex(byte[] data, int offset) {
        if (data == null) {
            return null;
        }
        StringBuilder builder = new StringBuilder();
        for (int i = offset; i < data.length; i++) {
            builder.append(DIGITS[(data[i] >> 4) & 0x0f]).append(DIGITS[data[i] & 0x0f]);
        }
        return builder.toString();
    }

    /**
     * The bytes of hex text; null if the text is null or not an even number of hex digits.
     */
    public static byte[] hexToBytes(String hex) {
        if (hex == null || hex.length() % 2 != 0) {
            return null;
        }
        byte[] data = new byte[hex.length() / 2];
        for (int i = 0; i < data.length; i++) {
            int high = Character.digit(hex.charAt(2 * i), 16);
            int low = Character.digit(hex.charAt(2 * i + 1), 16);
            if (high < 0 || low < 0) {
                return null;
            }
            data[i] = (byte) ((high << 4) | low);
        }
        return data;
    }

    /**
     * The status word at the end of an SE reply: 0 for 9000, else the word itself (0x63C2 for a
     * wrong PIN with two tries left); -1 if the reply has no status word.
     */
    public static int getStatusCode(String reply) {
        if (reply == null || reply.length() < 4) {
            return -1;
        }
        String sw = reply.substring(reply.length() - 4);
        if ("9000".equals(sw)) {
            return 0;
        }
        try {
            return Integer.parseInt(sw, 16);
        } catch (NumberFormatException e) {
            return -1;
        }
    }
}
