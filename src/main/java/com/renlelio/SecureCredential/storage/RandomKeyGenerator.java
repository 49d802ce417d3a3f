/*
 * Builds random strings of letters and digits, drawing each character on its own from a 62-symbol
 * alphabet with one shared SecureRandom.
 */
package com.renlelio.SecureCredential.storage;

import java.security.SecureRandom;

public class RandomKeyGenerator {

    private static final String CHARACTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    /**
     * A random key of length letters and digits.
     */
    public static String generateKey(int length) {
        StringBuilder key = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            // nextInt(62) picks an index from 0 to 61, so every symbol is equally likely; a length
            // of 0 gives an empty string.
            key.append(CHARACTERS.charAt(RANDOM.nextInt(CHARACTERS.length())));
        }
        return key.toString();
    }
}
