/*
 * Inset bounds of a twentieth of each side, using integer division: for 640x480 they are left 32,
 * top 24, right 608 and bottom 456.
 */
package com.drabetec.bean;

/**
 * 证件照中人脸框允许的范围：图像四边各留 5%
 */
public class CheckOfRect {
	private final int mWidth;
	private final int mHeight;

	public CheckOfRect(int w, int h) {
		mWidth = w;
		mHeight = h;
	}

	public int getIdleft() {
		return mWidth / 20;
	}

	public int getIdTop() {
		return mHeight / 20;
	}

	public int getIdRight() {
		return mWidth - mWidth / 20;
	}

	public int getIdBottom() {
		return mHeight - mHeight / 20;
	}
}
