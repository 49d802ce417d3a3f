/*
 * Static bitmap helpers: JPEG encode and decode, nearest-pixel scaling, quarter-turn rotation,
 * matrix transforms, NV21 conversion and saving to a file. Scaling and rotation work on an int
 * pixel array and share result(), which can recycle the source and builds an ARGB_8888 output.
 */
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
	 * Scales so that the width becomes iWidth, keeping the aspect ratio (nearest pixel).
	 */
	public static Bitmap getScaleBitmap(Bitmap bmp, int iWidth, boolean bRecycle) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int nw = Math.max(1, iWidth);
		// The height follows the aspect ratio in integer math: 640x480 scaled to width 320 gives
		// 320x240; both sides are at least 1.
		int nh = Math.max(1, h * nw / w);
		int[] src = new int[w * h];
		bmp.getPixels(src, 0, w, 0, 0, w, h);
		int[] dst = new int[nw * nh];
		for (int y = 0; y < nh; y++) {
			for (int x = 0; x < nw; x++) {
				// Each target pixel takes the source pixel at the proportional position, with no
				// blending.
				dst[y * nw + x] = src[(y * h / nh) * w + x * w / nw];
			}
		}
		return result(bmp, dst, nw, nh, bRecycle);
	}

	/**
	 * Turns by a multiple of 90 degrees, clockwise for positive degrees.
	 */
	public static Bitmap getRotateBitmap(Bitmap bmp, int iDegrees, boolean bRecycle) {
		if (bmp == null) {
			return null;
		}
		// Normalises the degrees to 0 to 3 clockwise turns, negatives included: -90 gives 3 and
		// 450 gives 1; any remainder under 90 is dropped.
		int turns = ((iDegrees / 90) % 4 + 4) % 4;
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		int[] src = new int[w * h];
		bmp.getPixels(src, 0, w, 0, 0, w, h);
		for (int t = 0; t < turns; t++) {
			int[] dst = new int[w * h];
			for (int y = 0; y < h; y++) {
				for (int x = 0; x < w; x++) {
					// Source row y becomes target column h-1-y and source column x becomes row x,
					// which is a clockwise turn; w and h then swap.
					dst[x * h + (h - 1 - y)] = src[y * w + x];
				}
			}
			src = dst;
			int tmp = w;
			w = h;
			h = tmp;
		}
		return result(bmp, src, w, h, bRecycle);
	}

	private static Bitmap result(Bitmap bmp, int[] pixels, int w, int h, boolean bRecycle) {
		if (bRecycle) {
			// The source can be recycled here because its pixels were already copied into the
			// array.
			bmp.recycle();
		}
		return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
	}

	/**
	 * Applies the matrix; with bRecycle the source is recycled when a new bitmap was made.
	 */
	public static Bitmap getBitmap(Bitmap bmp, Matrix matrix, boolean bRecycle) {
		Bitmap result = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(), bmp.getHeight(), matrix, true);
		// createBitmap can return the source itself, which then must not be recycled.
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
			// The Y plane fills w*h bytes, followed by interleaved V,U pairs at half height, with
			// each pair shared by two columns.
			int uv = w * h + (j >> 1) * w;
			for (int i = 0; i < w; i++) {
				int y = nv21[j * w + i] & 0xff;
				int v = (nv21[uv + (i & ~1)] & 0xff) - 128;
				int u = (nv21[uv + (i & ~1) + 1] & 0xff) - 128;
				// Standard YUV-to-RGB weights, each channel clamped to 0 to 255.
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
				// Writes JPEG at quality 90 whatever the path's extension; the stream closes in
				// finally, and an IO error returns false.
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
