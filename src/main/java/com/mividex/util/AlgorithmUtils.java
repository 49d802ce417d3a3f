package com.mividex.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class AlgorithmUtils {

    /**
     * SHA-1 of len bytes from off. Returns null when data is null or shorter than off + len.
     */
    public static byte[] SHA1Hash(byte[] data, int off, int len) {
        if (data == null || off < 0 || len < 0 || data.length < off + len) {
            return null;
        }
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-1");
            digest.update(data, off, len);
            return digest.digest();
        } catch (NoSuchAlgorithmException e) {
            return null;
        }
    }
}
