package com.mividex.driver.nativeHelper;

/**
 * JNI side of the audio-jack APDU protocol in the native library "slotapi": the stored output
 * configuration (output mode 2) and the APDU exchange itself.
 */
public class esAudioProtocol {
    /**
     * Where the configuration file is kept.
     */
    public static native void setConfigDir(String dir);

    public static native void AudioLoadConfig();

    public static native void AudioSaveConfig();

    public static native void AudioResetFactoryConfig();

    public static native boolean GetEnableAudioOutPutMode2Flag();

    public static native boolean GetUseAudioOutPutMode2Flag();

    public static native void EnableAudioOutPutMode2(boolean enable);

    public static native void StartAudioConfigSaveThread();

    public static native void StopAudioConfigSaveThread();

    public static native void WaitAudioConfigSaveThreadStop();

    /**
     * respLen holds the capacity of resp on entry and the response length on return; 0 or an
     * error code.
     */
    public static native int SendApdu(byte[] cmd, int cmdLen, byte[] resp, int[] respLen);
}
