package com.valrevia.sim.sdk;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

/**
 * Looper thread that hands the card's responses over to the waiting wirteSync (HeartThreadHandler).
 */
class MyHeartThread extends HandlerThread {
    private Handler handler;

    MyHeartThread(ValreviaSim valreviaSim, String name) {
        super(name);
    }

    // Waits until the looper runs; null once the thread has ended without one.
    synchronized Handler getHandler() {
        if (handler == null) {
            Looper looper = getLooper();
            if (looper != null) {
                handler = new HeartThreadHandler(this, looper);
            }
        }
        return handler;
    }
}
