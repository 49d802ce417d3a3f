package com.mividex.driver.audio;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mividex.driver.Native;

/**
 * Feeds the recorded frames (message 1: obj short[], arg1 length) to the native demodulator on
 * the processing thread.
 */
final class AudioDataHandler extends Handler {
    final AudioDriver driver;

    AudioDataHandler(AudioDriver driver, Looper looper) {
        super(looper);
        this.driver = driver;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1) {
            Native.AudioInputData((short[]) msg.obj, msg.arg1);
        }
    }
}
