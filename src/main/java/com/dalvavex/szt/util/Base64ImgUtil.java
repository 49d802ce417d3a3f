/*
 * Turns image bytes into one Base64 line with no line breaks; null input gives null.
 */
package com.dalvavex.szt.util;

import android.util.Base64;

/**
 * 图片数据 Base64 编码
 */
public class Base64ImgUtil {
	public static String GetImageStr(byte[] data) {
		if (data == null) {
			return null;
		}
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}
}
