/*
 * Buffers trace lines for APDU exchanges in one shared StringBuilder guarded by its own lock.
 * flush writes everything gathered so far as a single debug log entry and empties the buffer.
 */
package com.mividex.driver.apdu;

import com.mividex.driver.util.BytesUtil;
import com.mividex.driver.util.LogUtil;

/**
 * Collects the trace of one APDU exchange and writes it to the log at flush.
 */
final class ApduTrace {
    private static final String TAG = "ApduTrace";
    private static final StringBuilder trace = new StringBuilder();

    private ApduTrace() {
    }

    /**
     * Each text is trimmed and ends with one newline, so lines stay separate in the flushed entry.
     */
    static void log(String text) {
        synchronized (trace) {
            trace.append(text.trim()).append('\n');
        }
    }

    static void log(String text, byte[] data, int len) {
        log(text + BytesUtil.bytesToHexString(data, 0, len));
    }

    static void flush() {
        String text;
        synchronized (trace) {
            text = trace.toString();
            // The buffer is emptied inside the lock, so a line appended while logging runs goes
            // into the next flush.
            trace.setLength(0);
        }
        if (!text.isEmpty()) {
            LogUtil.d(TAG, text);
        }
    }
}
