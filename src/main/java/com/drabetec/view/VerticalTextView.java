package com.drabetec.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 竖排文字：拍证件时横持手机，提示转 90 度显示
 */
public class VerticalTextView extends TextView {
	public VerticalTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setRotation(90);
	}
}
