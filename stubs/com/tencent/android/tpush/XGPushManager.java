/*
 * Stand-in for Tencent XG push's XGPushManager (the push SDK cannot be had here). Only the member
 * the app calls: unregisterPush(Context), on logout. Nothing in the app registers for push, so
 * there is no registration to end; the call is logged.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.util.Log;

public class XGPushManager {

	public static void unregisterPush(Context context) {
		Log.i("XGPushManager", "unregisterPush " + context.getPackageName());
	}
}
