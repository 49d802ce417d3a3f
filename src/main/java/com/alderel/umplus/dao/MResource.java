package com.alderel.umplus.dao;

import android.content.Context;

/**
 * Looks resources up by type and name, so the SDK's code holds no generated R class.
 */
public class MResource {
	//资源所在包名，未设置时取应用包名
	private static String sPackageName = null;

	public static void setPackageNamet(String packageName) {
		sPackageName = packageName;
	}

	public static int getIdByName(Context context, String className, String name) {
		String packageName = (sPackageName == null || "".equals(sPackageName)) ? context.getPackageName() : sPackageName;
		return context.getResources().getIdentifier(name, className, packageName);
	}
}
