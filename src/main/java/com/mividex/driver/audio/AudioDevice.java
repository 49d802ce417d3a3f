/*
 * Holds the single recorder and player of the audio link in static fields guarded by the class
 * lock. open always tears down any earlier pair, builds a mono 16-bit recorder and a mono or
 * stereo 16-bit player at one sample rate, and starts both. Any failure releases everything and
 * returns false. read can run on another thread because it holds the lock only long enough to
 * fetch the current recorder.
 */
package com.mividex.driver.audio;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioRecord;
import android.media.AudioTrack;
import android.media.MediaRecorder;

import com.mividex.driver.util.LogUtil;

/**
 * The recorder and the player of the audio-jack link. Mode 3 plays stereo, mode 2 mono; flag 4
 * selects the second output mode of the protocol (voice-call stream), else music.
 */
final class AudioDevice {
    private static final String TAG = AudioDevice.class.getSimpleName();

    /**
     * How many minimum-size buffers the recorder and the player each get.
     */
    static int bufferCount = 4;

    private static AudioRecord recorder = null;
    private static AudioTrack player = null;

    static synchronized boolean open(int flags, int sampleRate, int mode) {
        // Because an earlier pair is released first, calling open again switches mode or rate
        // cleanly.
        close();
        int outChannels = mode == 3 ? AudioFormat.CHANNEL_OUT_STEREO : AudioFormat.CHANNEL_OUT_MONO;
        // Bit 4 of flags picks the voice-call stream; otherwise music is used.
        int stream = (flags & 4) != 0 ? AudioManager.STREAM_VOICE_CALL : AudioManager.STREAM_MUSIC;
        try {
            int recordSize = AudioRecord.getMinBufferSize(sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT);
            int playSize = AudioTrack.getMinBufferSize(sampleRate, outChannels, AudioFormat.ENCODING_PCM_16BIT);
            // Each buffer is bufferCount times the minimum, for example 3528 becomes 14112 bytes.
            // The max with 1 keeps the size positive when getMinBufferSize returns a negative
            // error code.
            recorder = new AudioRecord(MediaRecorder.AudioSource.MIC, sampleRate, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, Math.max(recordSize, 1) * bufferCount);
            player = new AudioTrack(stream, sampleRate, outChannels, AudioFormat.ENCODING_PCM_16BIT,
                    Math.max(playSize, 1) * bufferCount, AudioTrack.MODE_STREAM);
            // A constructor can return an object that is not initialised, so state is checked
            // before starting. Both are then closed, leaving neither open.
            if (recorder.getState() != AudioRecord.STATE_INITIALIZED
                    || player.getState() != AudioTrack.STATE_INITIALIZED) {
                LogUtil.w(TAG, "open mode " + mode + " failed");
                close();
                return false;
            }
            recorder.startRecording();
            player.play();
            return true;
        } catch (Exception e) {
            LogUtil.w(TAG, "open mode " + mode + ": " + e);
            close();
            return false;
        }
    }

    static synchronized void close() {
        if (recorder != null) {
            try {
                // stop can throw IllegalStateException on an object that never started. It is
                // ignored so that release still runs.
                recorder.stop();
            } catch (IllegalStateException ignored) {
            }
            recorder.release();
            recorder = null;
        }
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
            }
            player.release();
            player = null;
        }
    }

    /**
     * Reads recorded samples; 0 when nothing is open.
     */
    static int read(short[] buffer) {
        AudioRecord r;
        // Only the reference is taken under the lock. The read itself runs outside it, so a
        // waiting read does not hold up open or close.
        synchronized (AudioDevice.class) {
            r = recorder;
        }
        return r == null ? 0 : r.read(buffer, 0, buffer.length);
    }
}
