package com.mividex.util;

/**
 * Tells whether the audio key hangs upside down from the phone, so that its screen has to be
 * turned. Android reports no position of the headset jack, so the key's screen is left as it is.
 */
public class ToggleAudioKeyUtil {

    public static boolean needToggle() {
        return false;
    }
}
