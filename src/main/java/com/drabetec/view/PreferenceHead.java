package com.drabetec.view;

import android.content.Context;
import android.preference.Preference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

/**
 * 设置界面的标题行，带返回按钮
 */
public class PreferenceHead extends Preference {
	private View.OnClickListener mBackListener;

	public PreferenceHead(Context context) {
		super(context);
	}

	public void setOnBackButtonClickListener(View.OnClickListener listener) {
		mBackListener = listener;
	}

	@Override
	protected View onCreateView(ViewGroup parent) {
		LinearLayout row = new LinearLayout(getContext());
		Button back = new Button(getContext());
		back.setText("返回");
		back.setOnClickListener(mBackListener);
		row.addView(back);
		return row;
	}
}
