package com.mividex.driver.nativeHelper;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;

/**
 * Passive Bluetooth link: the native library "slotapi" listens for a key that connects to this
 * phone and exchanges APDUs with it. Events: 2 a key connected, 3 it disconnected, 4 an error.
 */
public class BluetoothComm {

    public interface EventListener {
        void onEvent(int event);
    }

    private static BluetoothComm sInstance = null;
    private final Context context;
    private volatile EventListener listener;

    private BluetoothComm(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized BluetoothComm getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new BluetoothComm(context);
        }
        return sInstance;
    }

    public void setEventListener(EventListener listener) {
        this.listener = listener;
    }

    /**
     * Asks the user to make the phone discoverable for this many seconds, so a key can find it.
     */
    public void makeDiscoverable(int seconds) {
        Intent intent = new Intent(BluetoothAdapter.ACTION_REQUEST_DISCOVERABLE);
        intent.putExtra(BluetoothAdapter.EXTRA_DISCOVERABLE_DURATION, seconds);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Called by the native library.
     */
    void onEvent(int event) {
        EventListener l = listener;
        if (l != null) {
            l.onEvent(event);
        }
    }

    public native void start();

    public native void stop();

    public native int sendApdu(byte[] cmd, int cmdLen, byte[] resp, int[] respLen);
}
