/*
 * File helpers: the mounted external storage root, recursive delete, and writing a byte array to a
 * path.
 */
package com.drabetec.util;

import android.os.Environment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 文件操作
 */
public class FileUtil {
	/**
	 * The external storage root, or null when none is mounted.
	 */
	public static String getSDCardRootPath() {
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			return null;
		}
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	// 删除文件或目录（含子目录）
	public static void del(String path) {
		File file = new File(path);
		// listFiles gives null for a plain file or a missing path, so the recursion stops there.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				del(child.getAbsolutePath());
			}
		}
		// Children are deleted first because a directory deletes only when empty; failures are
		// ignored.
		file.delete();
	}

	public static void byteArrayToFile(byte[] bytes, String path) throws IOException {
		// Overwrites any existing file at the path.
		FileOutputStream out = new FileOutputStream(path);
		try {
			out.write(bytes);
		} finally {
			out.close();
		}
	}
}
