/*
 * Singleton that registers an NzBleReceiver for the ASK and ANSWER actions and sends ASK
 * broadcasts carrying this app's package name. The context and callback passed on the first
 * getInstance call stay for the life of the process; arguments to later calls are ignored.
 */
package com.valrevia.sim.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.valrevia.sim.util.SimUtils;

public class SdkCommunicateManager {


    private NzBleReceiver receiver;

    private Context context;
    private static SdkCommunicateManager instance;

    private SdkCommunicateManager(Context context, ValreviaSimCallback callback) {
        this.context = context;
        this.callback = callback;
        receiver = new NzBleReceiver(this.callback);
        IntentFilter intentFilter = new IntentFilter(
                "com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ASK");
        intentFilter.addAction("com.valrevia" +
                ".ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER");
        // Priority only orders delivery of ordered broadcasts; both actions here are sent with
        // plain sendBroadcast.
        intentFilter.setPriority(Integer.MAX_VALUE);
        this.context.registerReceiver(receiver, intentFilter);
    }

    public static SdkCommunicateManager getInstance(Context context, ValreviaSimCallback callback) {
        // Lazy creation with no locking; it is reached from connect(...).
        if (instance == null) {
            instance = new SdkCommunicateManager(context, callback);
        }
        return instance;
    }

    private String packageName;

    private ValreviaSimCallback callback;

    public void ask() {
        packageName = context.getPackageName();
        SimUtils.getAppName(context);
        final Intent intent1 = new Intent("com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ASK");
        intent1.putExtra("PACKAGENAME_ASK", packageName);
        // This app's own receiver also gets the ASK but does not answer it, because the asking
        // package matches its own.
        context.sendBroadcast(intent1);
    }
}
