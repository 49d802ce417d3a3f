/*
 * Passes context and status to the parent unchanged, so the same toast can be named from this
 * package.
 */
package com.zenletra.clientsample;

import android.content.Context;

/**
 * 指纹状态提示（与 com.alderel.fingerui.FingerPrintToast 相同）。
 */
public class FingerPrintToast extends com.alderel.fingerui.FingerPrintToast {

	public FingerPrintToast(Context context, int status) {
		super(context, status);
	}
}
