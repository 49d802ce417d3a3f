/*
 * Listens for headset jack broadcasts and passes each one to a single listener as name, plugged
 * and has-microphone. registerReceiver and unregisterReceiver pair up through the stored context,
 * which is null while unregistered.
 */
package com.mividex.driver.audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mividex.driver.util.LogUtil;

/**
 * Watches the headset jack (ACTION_HEADSET_PLUG) and tells its listener when something is plugged
 * in or out.
 */
public class HeadsetPlug extends BroadcastReceiver {
    private static final String TAG = HeadsetPlug.class.getSimpleName();

    public interface OnHeadsetChangeListener {
        void onHeadsetChange(String name, boolean plugged, boolean hasMicrophone);
    }

    private OnHeadsetChangeListener listener;
    private Context context;

    public HeadsetPlug() {
    }

    public void setOnHeadsetChangeListener(OnHeadsetChangeListener listener) {
        this.listener = listener;
    }

    public synchronized void registerReceiver(Context context) {
        // A second register call while registered is skipped, so the receiver is never registered
        // twice.
        if (this.context != null) {
            return;
        }
        // The application context is kept, so no activity is held and registration does not depend
        // on an activity's lifetime.
        this.context = context.getApplicationContext();
        this.context.registerReceiver(this, new IntentFilter(Intent.ACTION_HEADSET_PLUG));
    }

    public synchronized void unregisterReceiver() {
        if (context == null) {
            return;
        }
        try {
            context.unregisterReceiver(this);
        } catch (IllegalArgumentException e) {
            LogUtil.w(TAG, e.toString());
        }
        context = null;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Headset plug is a sticky broadcast, so registering delivers the current state at once if
        // a listener is set.
        if (!Intent.ACTION_HEADSET_PLUG.equals(intent.getAction()) || listener == null) {
            return;
        }
        // A state of 1 means plugged and a microphone value of 1 means it has one. Missing extras
        // count as 0, that is unplugged with no microphone.
        boolean plugged = intent.getIntExtra("state", 0) == 1;
        boolean hasMicrophone = intent.getIntExtra("microphone", 0) == 1;
        String name = intent.getStringExtra("name");
        LogUtil.i(TAG, "headset " + name + (plugged ? " in" : " out") + ", microphone " + hasMicrophone);
        listener.onHeadsetChange(name, plugged, hasMicrophone);
    }
}
