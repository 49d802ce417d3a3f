/*
 * Immutable pair of a bitmap and an integer score, both set once in the constructor.
 */
package com.drabetec.bean;

import android.graphics.Bitmap;

/**
 * 一帧证件照及其评分
 */
public class BitmapInfo {
	private final Bitmap mBitmap;
	private final int mScore;

	public BitmapInfo(Bitmap bitmap, int score) {
		mBitmap = bitmap;
		mScore = score;
	}

	public Bitmap getBitmap() {
		return mBitmap;
	}

	public int getScore() {
		return mScore;
	}
}
