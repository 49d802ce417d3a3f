/*
 * Counts started activities to tell whether the app is in the foreground. When the count reaches 1
 * it sets foreground and posts an auto-connect unless the link is in state 16. When the count
 * drops to zero it clears foreground and takes a partial wake lock. If auto close is enabled it
 * also schedules WHAT_AUTO_CLOSE, whose closeBle() call releases that wake lock.
 */
package com.valrevia.sim.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.PowerManager;

class LifecycleCallbacks implements android.app.Application.ActivityLifecycleCallbacks {
    private final Application application;

    LifecycleCallbacks(Application application) {
        this.application = application;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {

    }

    @Override
    public void onActivityStarted(Activity activity) {
        ValreviaSim.activityCount++;
        new StringBuilder("onActivityStarted:").append(activity.toString()).append(" ").append(ValreviaSim.activityCount);
        // Every activity start cancels a pending auto close, even when other activities were
        // already visible.
        ValreviaSim.handler.removeMessages(ValreviaSim.WHAT_AUTO_CLOSE);

        if (ValreviaSim.activityCount == 1) {
            ValreviaSim.foreground = true;
            if (ValreviaSim.mConnectionState != 16) {
                ValreviaSim.handler.sendEmptyMessageDelayed(ValreviaSim.WHAT_AUTO_CONNECT, 50);
            }
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {

    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {
        ValreviaSim.activityCount--;
        new StringBuilder("onActivityStopped:").append(activity.toString()).append(" ").append(ValreviaSim.activityCount);
        if (ValreviaSim.activityCount <= 0) {
            ValreviaSim.foreground = false;
            PowerManager pm = (PowerManager) application.getSystemService(Context.POWER_SERVICE);
            // A lock that is still held is released before it is replaced, so repeated trips to
            // the background keep at most one lock held.
            if (ValreviaSim.wakeLock != null && ValreviaSim.wakeLock.isHeld()) {
                ValreviaSim.wakeLock.release();
            }
            ValreviaSim.wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "mywakelock");
            // The lock is acquired with no timeout; it is held until closeBle() or the next time
            // the app goes to the background.
            ValreviaSim.wakeLock.acquire();

            if (ValreviaSim.autoCloseEnabled) {
                // autoCloseDelay is in seconds: the default 300 gives 300000 ms, and setSdkParams
                // never lets it go below 180.
                ValreviaSim.handler.sendEmptyMessageDelayed(ValreviaSim.WHAT_AUTO_CLOSE, ValreviaSim.autoCloseDelay * 1000);
            }
        }
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {

    }
}
