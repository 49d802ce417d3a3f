/*
 * Builds an AlertDialog with a title, a message and two labelled buttons but does not show it, so
 * the caller calls show(); a null listener makes its button only dismiss the dialog.
 */
package com.drabetec.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * 对话框
 */
public class DialogUtil {
	public static Dialog createNormalDialog(Context context, String title, String msg,
			String positive, DialogInterface.OnClickListener positiveListener,
			String negative, DialogInterface.OnClickListener negativeListener) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(msg)
				.setPositiveButton(positive, positiveListener)
				.setNegativeButton(negative, negativeListener).create();
	}
}
