/*
 * Passes each block from the AudioDataThread listener to the driver's handler as message 1, with
 * the length in arg1 and the sample array as obj, and drops blocks while no handler exists.
 */
package com.mividex.driver.audio;

import android.os.Message;

final class AudioDataForwarder implements AudioDataThread.DataListener
{
    final AudioDriver driver;

    AudioDataForwarder(AudioDriver driver) {
        this.driver = driver;
    }

    @Override
    public final void onAudioData(short[] source, int length) {
        if(driver.handler == null)
        {
            return;
        }
        Message message = driver.handler.obtainMessage(1, length, 0, source);
        driver.handler.sendMessage(message);
    }
}
