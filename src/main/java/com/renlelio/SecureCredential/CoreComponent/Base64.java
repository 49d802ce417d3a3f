package com.renlelio.SecureCredential.CoreComponent;

/**
 * Base64 of the SDK, with the flags of android.util.Base64 (0 = DEFAULT: line breaks every 76
 * characters and at the end).
 */
public class Base64 {

    public static String encodeToString(byte[] input, int flags) {
        return android.util.Base64.encodeToString(input, flags);
    }

    public static byte[] decode(byte[] input, int flags) {
        return android.util.Base64.decode(input, flags);
    }
}
