/*
 * Shows one short fingerprint-status toast at a time by keeping it in a static field shared by
 * every instance, so a new show or a cancelToast call dismisses the toast that any instance put
 * up.
 */
package com.alderel.fingerui;

import android.content.Context;
import android.widget.Toast;

/**
 * 指纹状态提示：按传感器状态显示一条短提示（100 成功、103 不匹配、113 超时、102 取消），
 * 同一时间只留一条，cancelToast 收起它。
 */
public class FingerPrintToast {
	private static Toast current;

	private final Context context;
	private final int status;

	public FingerPrintToast(Context context, int status) {
		this.context = context;
		this.status = status;
	}

	/** 显示 msg；msg 为空时显示该状态的提示 */
	public void show(String msg) {
		// Cancelling first keeps the single-toast rule, so a new status replaces the old one
		// instead of queueing behind it.
		cancelToast();
		current = Toast.makeText(context, msg == null || msg.length() == 0 ? text(status) : msg, Toast.LENGTH_SHORT);
		current.show();
	}

	public static void cancelToast() {
		if (current != null) {
			current.cancel();
			current = null;
		}
	}

	private static String text(int status) {
		switch (status) {
		case 100:
			return "指纹验证成功";
		case 103:
			return "指纹不匹配，请再试一次";
		case 113:
			return "指纹验证超时";
		case 102:
			return "指纹验证已取消";
		default:
			return "指纹状态:" + status;
		}
	}
}
