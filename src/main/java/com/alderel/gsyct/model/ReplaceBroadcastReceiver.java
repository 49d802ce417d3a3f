/*
 * Deletes a fixed-name APK file from the root of external storage whenever a broadcast this
 * receiver is registered for arrives.
 */
package com.alderel.gsyct.model;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import java.io.File;

public class ReplaceBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        File apkfile = new File(Environment.getExternalStorageDirectory(), "UniTrust.apk");
        // When the file is absent nothing happens, so repeated broadcasts are harmless.
        if (apkfile.exists()) {
            apkfile.delete();
        }
    }
}
