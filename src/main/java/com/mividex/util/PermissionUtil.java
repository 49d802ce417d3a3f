/*
 * Wraps Android runtime permissions so that a permission the user has permanently refused is
 * detected and not requested again. Before each request the permission names are recorded in a
 * private SharedPreferences file. checkPermission combines that record with the platform's grant
 * state and rationale flag to report granted, rejected or always rejected. On API levels below 23
 * every check reports granted and nothing is requested, since permissions are granted at install
 * there. Results arrive through the activity's permission-result callback with
 * REQUEST_CODE_ASK_PERMISSIONS.
 */
package com.mividex.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;

public class PermissionUtil {
    
    public static final int REQUEST_CODE_ASK_PERMISSIONS = 100;
    public static final int STATUS_PERMISSION_GRANTED = 1;
    public static final int STATUS_PERMISSION_REJECTED = 2;
    public static final int STATUS_PERMISSION_ALWAYS_REJECTED = 3;
    
    public static final String PERMISSION_ACCESS_FINE_LOCATION = "android.permission.ACCESS_FINE_LOCATION";
    public static final String PERMISSION_ACCESS_COARSE_LOCATION = "android.permission.ACCESS_COARSE_LOCATION";
    public static final String PERMISSION_RECORD_AUDIO = "android.permission.RECORD_AUDIO";
    public static final String PERMISSION_WRITE_EXTERNAL_STORAGE = "android.permission.WRITE_EXTERNAL_STORAGE";
    public static final String PERMISSION_CAMERA = "android.permission.CAMERA";

    /**
     * Preferences file holding a true flag per permission name once that permission has been
     * requested.
     */
    private static final String PREFS_REQUESTED = "permission_util_requested";

    private static boolean wasRequested(Activity activity, String permission) {
        return activity.getSharedPreferences(PREFS_REQUESTED, Context.MODE_PRIVATE).getBoolean(permission, false);
    }

    private static void markRequested(Activity activity, String[] permissions) {
        SharedPreferences.Editor editor = activity.getSharedPreferences(PREFS_REQUESTED, Context.MODE_PRIVATE).edit();
        for (String permission : permissions) {
            editor.putBoolean(permission, true);
        }
        // apply writes to disk asynchronously, but the in-memory preferences already hold the
        // flags for the next check.
        editor.apply();
    }
    
    public static int checkPermission(Activity activity, String permission) {
    	if(android.os.Build.VERSION.SDK_INT < 23) {
    		return STATUS_PERMISSION_GRANTED;
    	}
    	
        if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
            // Not granted with no rationale to show is reported as always rejected. Rationale is
            // also false for a permission never asked before, so that case is reported as rejected.
            if (!activity.shouldShowRequestPermissionRationale(permission) && wasRequested(activity, permission)) {
                return STATUS_PERMISSION_ALWAYS_REJECTED;
            }
            return STATUS_PERMISSION_REJECTED;
        }

        return STATUS_PERMISSION_GRANTED;
    }

    public static List<String> requestAllPermissions(Activity activity) {
        List<String> permissions = new ArrayList<>(2);
        permissions.add(PERMISSION_RECORD_AUDIO);
        permissions.add(PERMISSION_WRITE_EXTERNAL_STORAGE);
        permissions.add(PERMISSION_CAMERA);
        permissions.add(PERMISSION_ACCESS_COARSE_LOCATION);
        // Five permissions are asked for together; on API levels below 23 all five are returned
        // unchanged.
        permissions.add(PERMISSION_ACCESS_FINE_LOCATION);

        //6.0一下版本不会实现该方法
        if(android.os.Build.VERSION.SDK_INT < 23) {
            return permissions;
        }

        return requestPermissions(activity, permissions);
    }
    
    public static List<String> requestPermissions(Activity activity, List<String> permissions) {
    	if(android.os.Build.VERSION.SDK_INT < 23) {
    		return permissions;
    	}
    	
        List<String> canRequestPermissions = new ArrayList<>(2);
        for (String permission : permissions) {
            // Granted and plainly rejected permissions both pass this filter, so already granted
            // ones are requested again.
            if (checkPermission(activity, permission) != STATUS_PERMISSION_ALWAYS_REJECTED) {
            	canRequestPermissions.add(permission);
            }
        }
        
        String[] toRequest = canRequestPermissions.toArray(new String[canRequestPermissions.size()]);
        if (toRequest.length > 0) {
            // Flags are written before the request so that a later check can tell a permanently
            // refused permission from one never asked.
            markRequested(activity, toRequest);
            activity.requestPermissions(toRequest, REQUEST_CODE_ASK_PERMISSIONS);
        }
        // The returned list holds only the permissions actually requested; it is empty when every
        // one is always rejected.
        return canRequestPermissions;
    }

    public static boolean requestPermissions(Activity activity, String permission) {
    	if(android.os.Build.VERSION.SDK_INT < 23) {
    		return true;
    	}
    	
        int status = checkPermission(activity, permission);

        // false means the request was skipped because the permission is always rejected; true
        // means it was requested, or the API level is below 23.
        if (status == STATUS_PERMISSION_ALWAYS_REJECTED) {
           return false;
        }

        markRequested(activity, new String[]{permission});
        activity.requestPermissions(new String[]{permission}, REQUEST_CODE_ASK_PERMISSIONS);
        return true;
    }
}
