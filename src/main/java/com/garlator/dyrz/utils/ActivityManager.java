/*
 * Lazily created registry for the whole process that maps names to open activities in insertion
 * order. Screens register themselves. closeActivity and closeAllActivity remove entries and finish
 * any activity that is not already finishing. All access to the map is synchronized on the
 * instance.
 */
package com.garlator.dyrz.utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK 页面登记：按名字记下打开的页面，结束认证时一并关闭。
 */
public class ActivityManager {

    /**
     * volatile so that the double-checked locking in getInstance hands other threads a fully built
     * instance.
     */
    private static volatile ActivityManager instance;

    private final Map<String, Activity> activities = new LinkedHashMap<>();

    private ActivityManager() {
    }

    public static ActivityManager getInstance() {
        if (instance == null) {
            synchronized (ActivityManager.class) {
                if (instance == null) {
                    instance = new ActivityManager();
                }
            }
        }
        return instance;
    }

    public synchronized void putActivity(String key, Activity activity) {
        // A duplicate key replaces the earlier activity, which can then no longer be closed
        // through the registry.
        activities.put(key, activity);
    }

    public synchronized void closeActivity(String key) {
        Activity activity = activities.remove(key);
        if (activity != null && !activity.isFinishing()) {
            activity.finish();
        }
    }

    public void closeAllActivity() {
        List<Activity> open;
        // Takes a copy and clears the map under the lock, then calls finish outside it, so later
        // closeActivity calls find nothing and the map is never iterated while being changed.
        synchronized (this) {
            open = new ArrayList<>(activities.values());
            activities.clear();
        }
        for (Activity activity : open) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
