package com.drabetec.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 位图工具：JPEG 编解码、缩放、旋转
 */
public class BmpUtil {
	public static byte[] Bitmap2Bytes(Bitmap bmp) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	public static Bitmap Bytes2Bitmap(byte[] data) {
		if (data == null || data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/**
	 * Scales so that the width becomes iWidth, keeping the aspect ratio.
	 */
	public static Bitmap getScaleBitmap(Bitmap bmp, int iWidth, boolean bRecycle) {
		if (bmp == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		float scale = (float) iWidth / bmp.getWidth();
		matrix.postScale(scale, scale);
		return getBitmap(bmp, matrix, bRecycle);
	}

	public static Bitmap getRotateBitmap(Bitmap bmp, int iDegrees, boolean bRecycle) {
		if (bmp == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(iDegrees);
		return getBitmap(bmp, matrix, bRecycle);
	}

	/**
	 * Applies the matrix; with bRecycle the source is recycled when a new bitmap was made.
	 */
	public static Bitmap getBitmap(Bitmap bmp, Matrix matrix, boolean bRecycle) {
		Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		if (bRecycle && result != bmp) {
			bmp.recycle();
		}
		return result;
	}

	/**
	 * An NV21 camera frame as a bitmap of the same size.
	 */
	public static Bitmap NV21ToBitmap(byte[] nv21, int w, int h) {
		int[] argb = new int[w * h];
		for (int j = 0; j < h; j++) {
			int uv = w * h + (j >> 1) * w;
			for (int i = 0; i < w; i++) {
				int y = nv21[j * w + i] & 0xff;
				int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
				int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
				int r = clamp(y + (int) (1.402f * v));
				int g = clamp(y - (int) (0.344f * u + 0.714f * v));
				int b = clamp(y + (int) (1.772f * u));
				argb[j * w + i] = 0xff000000 | (r << 16) | (g << 8) | b;
			}
		}
		return Bitmap.createBitmap(argb, w, h, Bitmap.Config.ARGB_8888);
	}

	private static int clamp(int c) {
		return c < 0 ? 0 : (c > 255 ? 255 : c);
	}

	public static boolean saveBmpFile(Bitmap bmp, String path) {
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				return bmp.compress(Bitmap.CompressFormat.JPEG, 90, out);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}
}
