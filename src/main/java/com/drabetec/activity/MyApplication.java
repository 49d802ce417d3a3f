/*
 * Keeps a count of started but not yet stopped activities through a lifecycle callback registered
 * in onCreate, and uses it to tell when the app leaves the foreground. When the count falls to
 * zero, the helper thread held by CollectInfoInstance is ended, unless the last stopped screen is
 * ResultActivity while a helper thread still exists. Starting any of five listed screens also ends
 * that thread, whatever the count. The remaining callbacks only log.
 */
package com.drabetec.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.drabetec.bean.CollectInfoInstance;
import com.renlelio.base.se.a.b;

/**
 * 应用主类，判断界面是或否退到后台，业务完成后调释放资源的线程。
 * It is also the SE Application the SIM component casts the app's Application to.
 */
public class MyApplication extends b {
    /**
     * Raised at the end of onActivityStarted and lowered at the start of onActivityStopped. For
     * example, when A starts the count is 1, when B starts it is 2, and when A stops it is 1, so
     * nothing is released. It reaches 0 only when B stops as well.
     */
    public int count = 0;
    private String TAG = "wsl";
    @SuppressLint("NewApi")
    @Override
    public void onCreate() {
        super.onCreate();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {

            @Override
            public void onActivityStopped(Activity activity) {
                Log.v(TAG, activity+"onActivityStopped");
                count--;
                if (count == 0) {
                    // Skips the release only when both hold: the stopping screen is ResultActivity
                    // and a helper thread exists. Any other screen stopping last, or
                    // ResultActivity with no thread, ends the thread.
                    if (!(activity.getLocalClassName().equals("ResultActivity") && CollectInfoInstance.getInstance().getmHelperThread() != null)) {
                        if (CollectInfoInstance.getInstance() != null) {
                            CollectInfoInstance.getInstance().endHelperThread();
                        }
                    }
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.v(TAG, activity+"onActivityStarted");
                // A count of zero here means the first screen is coming to the foreground, because
                // the count is only raised at the end of this method.
                if (count == 0) {
                    System.out.println("Application \ufffd\u0435\ufffd\u01f0\u0328  =================");
                }
                String className = activity.getLocalClassName().trim();
                // The comparison uses the name relative to the package, trimmed. Entering any of
                // these screens ends the helper thread, even while other activities are still
                // started.
                if (className.equals("MainActivity") || className.equals("PictureUploadActivity")
                        || className.equals("PictureActivity") || className.equals("SettingActivity") || className.equals("DetailActivity")) {
                    CollectInfoInstance.getInstance().endHelperThread();
                }
                count++;
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity,
                                                    Bundle outState) {
                Log.v(TAG, activity+"onActivitySaveInstanceState");

            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.v(TAG, activity+"onActivityResumed");

            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.v(TAG, activity+"onActivityPaused");

            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.v(TAG, activity+"onActivityDestroyed");
            }

            @Override
            public void onActivityCreated(Activity activity,
                                          Bundle savedInstanceState) {
                Log.v(TAG, activity+"onActivityCreated");
            }
        });
    }
}
