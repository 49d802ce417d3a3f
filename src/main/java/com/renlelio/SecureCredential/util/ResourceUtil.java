package com.renlelio.SecureCredential.util;

import android.content.Context;

/**
 * Looks resources up by name, so the SDK needs no R class of its own.
 */
public class ResourceUtil {

	public static int getLayoutId(Context context, String name) {
		return context.getResources().getIdentifier(name, "layout", context.getPackageName());
	}

	public static int getId(Context context, String name) {
		return context.getResources().getIdentifier(name, "id", context.getPackageName());
	}
}
