package com.dalvavex.szt.util;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.WindowManager;

/**
 * 界面公共按键与锁屏处理
 */
public class App {
	/**
	 * Returns true when the key was consumed; only the menu key is, so no menu opens.
	 */
	public static boolean onKeyDown(Activity activity, int keyCode, KeyEvent event) {
		return keyCode == KeyEvent.KEYCODE_MENU;
	}

	public static boolean dispatchKeyEvent(Activity activity, KeyEvent event) {
		return event.getKeyCode() == KeyEvent.KEYCODE_MENU;
	}

	/**
	 * While bLock is set the window shows over the lock screen and keeps the screen on.
	 */
	public static void setLockScreenAndPattern(Activity activity, boolean bLock) {
		int flags = WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
				| WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
		if (bLock) {
			activity.getWindow().addFlags(flags);
		} else {
			activity.getWindow().clearFlags(flags);
		}
	}
}
