/*
 * Copies each plugged or unplugged event from HeadsetPlug into the static
 * AudioDriver.headsetPlugged flag. The name and microphone values are ignored.
 */
package com.mividex.driver.audio;

/**
 * Keeps AudioDriver.headsetPlugged up to date.
 */
final class HeadsetChangeHandler implements HeadsetPlug.OnHeadsetChangeListener {
    final AudioDriver driver;

    HeadsetChangeHandler(AudioDriver driver) {
        this.driver = driver;
    }

    @Override
    public void onHeadsetChange(String name, boolean plugged, boolean hasMicrophone) {
        AudioDriver.headsetPlugged = plugged;
    }
}
