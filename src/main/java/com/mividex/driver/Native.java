package com.mividex.driver;

/**
 * JNI side of the audio-jack modem in the native library "slotapi" (loaded by LibUtil). JNI binds
 * these by class, name and signature.
 */
public class Native {
    public static native void SetPhoneStateInterrupted();

    public static native void CleanPhoneStateInterrupted();

    /**
     * 1 once the Java audio driver is open, 0 when it closes.
     */
    public static native void AUDIOSetDrvReady(int ready);

    public static native void esAudioDriverInitProvider();

    public static native void InitAudioProtocol(int protocolMode, int playRate, int recordRate);

    /**
     * 1 while player and recorder run for the protocol, 0 when they are released.
     */
    public static native void AudioSetAvailable(int available);

    /**
     * Waits for the key's answer to the protocol start: 0 when a key answered, with its busy
     * status and client id in the first byte of each array.
     */
    public static native int AudioWaitStatus(boolean block, byte[] status, byte[] clientId);

    /**
     * Hands recorded samples to the demodulator.
     */
    public static native void AudioInputData(short[] samples, int length);
}
