package com.drabetec.util;

import android.graphics.Bitmap;
import android.graphics.Color;

/**
 * 位图转 8 位灰度数据
 */
public class GrayBmpUtil {
	private byte[] mGray;
	private int mWidth;
	private int mHeight;

	public void PutImg(Bitmap bmp) {
		mWidth = bmp.getWidth();
		mHeight = bmp.getHeight();
		int[] pixels = new int[mWidth * mHeight];
		bmp.getPixels(pixels, 0, mWidth, 0, 0, mWidth, mHeight);
		mGray = new byte[pixels.length];
		for (int i = 0; i < pixels.length; i++) {
			int c = pixels[i];
			mGray[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
		}
	}

	public byte[] getGrayImg() {
		return mGray;
	}

	public int getGrayWidth() {
		return mWidth;
	}

	public int getGrayHeight() {
		return mHeight;
	}
}
