/*
 * Runs a background loop that reads 10 ms frames from AudioDevice and passes each non-empty frame
 * to the current listener, sleeping 10 ms when nothing was read. A caller starts the thread, can
 * wait until run has begun, then stops it by clearing the running flag and joining for up to 5 s.
 */
package com.mividex.driver.audio;

/**
 * Pumps recorded frames of the audio-jack link to its listener while the protocol runs.
 */
class AudioDataThread extends Thread {

    interface DataListener {
        void onAudioData(short[] samples, int length);
    }

    private final int frameSize;
    private volatile DataListener listener;
    private volatile boolean running = true;
    private volatile boolean started = false;

    /**
     * Frames of 10 ms at this rate.
     */
    AudioDataThread(int sampleRate) {
        super("audio_data_thread");
        // For example, 44100 Hz gives 441 samples per frame, and a rate below 100 still gets one
        // sample.
        frameSize = Math.max(sampleRate / 100, 1);
    }

    void setDataListener(DataListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        started = true;
        try {
            while (running) {
                // A new array is made each round because the listener may keep the frame after the
                // call returns.
                short[] frame = new short[frameSize];
                int length = AudioDevice.read(frame);
                // The listener is read once, so a concurrent setDataListener cannot null it
                // between the check and the call.
                DataListener l = listener;
                // Without a listener, frames that were read are dropped and the loop reads again
                // with no pause.
                if (length > 0 && l != null) {
                    l.onAudioData(frame, length);
                } else if (length <= 0) {
                    Thread.sleep(10);
                }
            }
        } catch (InterruptedException ignored) {
        }
    }

    void waitStarted() {
        while (!started && isAlive()) {
            Thread.yield();
        }
    }

    void stopThread() {
        running = false;
    }

    void waitStopped() {
        try {
            // The loop notices the cleared flag only after its current read or sleep returns, so
            // the wait is capped at 5 s.
            join(5000);
        } catch (InterruptedException ignored) {
        }
    }
}
