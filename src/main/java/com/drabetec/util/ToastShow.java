package com.drabetec.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 只保留一个提示，新提示替换旧提示
 */
public class ToastShow {
	private final Context mContext;
	private Toast mToast;

	public ToastShow(Context context) {
		mContext = context;
	}

	public void show(String text) {
		cancel();
		mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
		mToast.show();
	}

	public void show(int resId) {
		show(mContext.getString(resId));
	}

	public void cancel() {
		if (mToast != null) {
			mToast.cancel();
			mToast = null;
		}
	}
}
