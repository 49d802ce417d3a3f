/*
 * Supplies a monotonic millisecond tick that keeps counting during deep sleep.
 */
package com.mividex.driver.util;

import android.os.SystemClock;

public class TimeUtil {

    /**
     * Milliseconds since boot.
     */
    public static long GetTickCount() {
        return SystemClock.elapsedRealtime();
    }
}
