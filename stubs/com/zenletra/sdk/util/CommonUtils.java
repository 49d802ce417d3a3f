/*
 * Stand-in: the IFAA authenticator SDK (com.zenletra.sdk) cannot be had here. This is its text
 * helper, the member the ETAS SDK calls.
 */
package com.zenletra.sdk.util;

public final class CommonUtils {

	private CommonUtils() {
	}

	/** True for null, "" and text of white space only. */
	public static boolean isBlank(String str) {
		return str == null || str.trim().isEmpty();
	}
}
