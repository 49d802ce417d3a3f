/*
 * Opens a named asset as a stream, trying the context's AssetManager first and, when the context
 * is null or that open fails, the classpath resource "/assets/<fileName>"; an IOException is
 * thrown if neither exists.
 */
package com.mividex.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil
{
	private static final String TAG = FileUtil.class.getSimpleName();
	
	/**
	 * 加载asset文件
	 * @param context 上下文
	 * @param fileName 文件名
	 * @throws IOException
     */
	public static InputStream openAssetsFile(Context context, String fileName) throws IOException
	{
		if (context != null)
		{
			try
			{
				return context.getAssets().open(fileName);
			}
			catch (IOException ex)
			{
				LogUtil.w(FileUtil.TAG, ex.toString());
			}
		}

		String resUrl = File.separator + "assets" + File.separator + fileName;
		InputStream inputStream = LibUtil.class.getResourceAsStream(resUrl);

		if (inputStream == null)
		{
			throw new IOException();
		}

		return inputStream;
	}
}
