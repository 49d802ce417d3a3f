/*
 * Gives the screen size in pixels from the display metrics, and the activity's content frame,
 * which is the parent of the setContentView layout.
 */
package com.drabetec.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.util.DisplayMetrics;
import android.view.View;

/**
 * 屏幕尺寸
 */
public class DisplayUtil {
	public static Point getScreenMetrics(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}

	public static View getRootView(Activity context) {
		return context.getWindow().getDecorView().findViewById(android.R.id.content);
	}
}
