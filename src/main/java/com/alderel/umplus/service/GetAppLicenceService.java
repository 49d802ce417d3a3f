/*
 * A background Android service that holds licence request parameters in static fields, which
 * callers fill before starting it. onCreate builds a UniTrustFunc from the static Activity and the
 * application context. onStart shows those parameters in a toast. onDestroy clears the Activity
 * and immediately starts a new instance of the service.
 */
package com.alderel.umplus.service;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.widget.Toast;

import com.alderel.umplus.func.UniTrustFunc;

public class GetAppLicenceService extends Service {
    /**
     * Static so the caller can set it before the service starts; onCreate reads it, so it must be
     * assigned first or UniTrustFunc gets null.
     */
    public static Activity mActivity = null;

    /**
     * The five static strings are shared by every instance and read on each run of doPeriodicTask
     * and onStart, so a change by the caller shows up on the next read.
     */
    public static String strAppName = "";
    public static String strAuthKeyID = "";
    public static String strPackageName = "";
    public static String strSignAlg = "";
    public static String strSignature = "";

    private Handler mPeriodicEventHandler;
    private UniTrustFunc uniTrustFunc = null;

    public GetAppLicenceService() {
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        uniTrustFunc = new UniTrustFunc(mActivity, getApplicationContext());
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, 1, startId);
    }

    @Override
    public void onDestroy() {
        // The static Activity is cleared before the restart, so the restarted instance's onCreate
        // passes null to UniTrustFunc unless a caller sets mActivity again.
        mActivity = null;
        Intent Intentservice = new Intent(this, GetAppLicenceService.class);
        startService(Intentservice);
        super.onDestroy();
    }

    /**
     * Passes the current static values and an empty last argument to getAppLicence; any exception
     * is printed and the run ends without a retry.
     */
    private Runnable doPeriodicTask = new Runnable() {
        @Override
        public void run() {
            try {
                uniTrustFunc.getAppLicence(strAppName, strAuthKeyID, strPackageName, strSignAlg, strSignature, "");

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    @Override
    public void onStart(Intent intent, int startid) {
        try {
            // The toast is built inside try so that an exception from makeText or show is printed
            // instead of escaping onStart.
            Toast.makeText(getApplicationContext(), "strAppName:" + strAppName + "\nstrAuthKeyID:" + strAuthKeyID + "\nstrPackageName=" + strPackageName + "\nstrSignAlg=" + strSignAlg + "\nstrSignature=" + strSignature, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
