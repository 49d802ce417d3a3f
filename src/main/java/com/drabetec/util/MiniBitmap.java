package com.drabetec.util;

import android.graphics.Bitmap;

/**
 * 按宽或按高等比缩放位图
 */
public class MiniBitmap {
	public Bitmap resizeBitmap(Bitmap bmp, int iWidth) {
		return BmpUtil.getScaleBitmap(bmp, iWidth, false);
	}

	public Bitmap resizeBitmapY(Bitmap bmp, int iHeight) {
		return BmpUtil.getScaleBitmap(bmp, bmp.getWidth() * iHeight / bmp.getHeight(), false);
	}
}
