/*
 * Exits the app by killing its own process at once, so no lifecycle callbacks run.
 */
package com.drabetec.util;

/**
 * 应用退出
 */
public class App {
	public static void ExitApp() {
		android.os.Process.killProcess(android.os.Process.myPid());
	}
}
