/*
 * Checks the form of a password and hashes it the same way UniTrustFunc.getPWDHash does for stored
 * certificate passwords.
 */
package com.alderel.gsyct.util;

import com.alderel.umplus.func.UniTrustFunc;

public class CommUtil {

	/**
	 * 口令为6-16位数字或字母
	 */
	public static boolean isPasswordValid(String password) {
		// The whole string must match: "abc123" passes, while "abc12" (5 characters) and "abc_123"
		// fail; null gives false.
		return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
	}

	/**
	 * 口令的摘要，与 SDK 记下的证书口令摘要相同（UniTrustFunc.getPWDHash）
	 */
	public static String getPWDHash(String strPWD) {
		try {
			return UniTrustFunc.getPWDHash(strPWD);
		} catch (Exception e) {
			return "";
		}
	}
}
