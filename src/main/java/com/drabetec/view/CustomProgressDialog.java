package com.drabetec.view;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 等待对话框
 */
public class CustomProgressDialog extends ProgressDialog {
	public CustomProgressDialog(Context context, boolean bCancelable) {
		super(context);
		setCancelable(bCancelable);
	}

	public void setMessage(int resId) {
		setMessage(getContext().getString(resId));
	}

	public void showDialog() {
		show();
	}

	public void dismissDialog() {
		if (isShowing()) {
			dismiss();
		}
	}
}
