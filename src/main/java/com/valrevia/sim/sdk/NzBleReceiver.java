/*
 * Shares connection status between apps that use this SDK, through two broadcast actions. On ASK
 * from another package, it replies with ANSWER carrying its package name, app name and state, but
 * only if its state is nonzero. On ANSWER from another package with a nonzero status, it reports
 * 28 and passes the answering package and app name to onMsgBack. The ASK comes from
 * SdkCommunicateManager.ask(), which connect(...) calls.
 */
package com.valrevia.sim.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.valrevia.sim.util.SimUtils;

public class NzBleReceiver extends BroadcastReceiver {

    private ValreviaSimCallback callback;

    public NzBleReceiver(ValreviaSimCallback callback) {
        this.callback = callback;
    }


    private String packageName;
    private String appName;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The package name is read again on each broadcast, and comparing against it is what stops
        // an app from answering, or reacting to, its own broadcasts.
        packageName = context.getPackageName();
        appName = SimUtils.getAppName(context);

        String action = intent.getAction();
        if (action.equals("com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ASK")) {
            String packageNameAsk =
                    intent.getStringExtra("PACKAGENAME_ASK");
            // An instance in state 0 (never connected, or closed) sends no answer.
            if (ValreviaSim.getConnectionState() != 0 && !packageName
                    .equals(packageNameAsk)) {
                Intent intent1 = new Intent
                        ("com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER");
                intent1.putExtra("PACKAGENAME_ASK", packageNameAsk);
                intent1.putExtra("PACKAGENAME_ANSWER", packageName);
                intent1.putExtra("APPNAME", appName);
                intent1.putExtra("CONNECTION_STATUS",
                        ValreviaSim.getConnectionState());
                context.sendBroadcast(intent1);
            }
        } else if (action.equals("com.valrevia" +
                ".ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER")) {
            String packageNameAsk =
                    intent.getStringExtra("PACKAGENAME_ASK");
            String packageNameAnswer =
                    intent.getStringExtra("PACKAGENAME_ANSWER");

            String connectName =
                    intent.getStringExtra("APPNAME");

            int connectStatus =
                    intent.getIntExtra("CONNECTION_STATUS", 0);

            // Example: app A asks and app B, in state 16, answers; A sees status 16 from another
            // package, so its callback gets 28 plus B's names. B also receives the ANSWER but
            // skips it, because the answering package is its own.
            if (connectStatus != 0 && !packageName.equals(packageNameAnswer)) {
                if (this.callback!=null) {
                    this.callback.onConnectionStateChange(28);
                    callback.onMsgBack(packageNameAnswer,connectName);
                }
            }
        }
    }

}
