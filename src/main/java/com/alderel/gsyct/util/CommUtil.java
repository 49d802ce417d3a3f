package com.alderel.gsyct.util;

import java.security.MessageDigest;

import org.spongycastle.util.encoders.Base64;

public class CommUtil {

	/**
	 * 口令为6-16位数字或字母
	 */
	public static boolean isPasswordValid(String password) {
		return password != null && password.matches("^[A-Za-z0-9]{6,16}$");
	}

	/**
	 * 口令的SHA-1摘要，Base64编码
	 */
	public static String getPWDHash(String strPWD) {
		try {
			byte[] bDigest = MessageDigest.getInstance("SHA-1").digest(strPWD.getBytes());
			return new String(Base64.encode(bDigest));
		} catch (Exception e) {
			return "";
		}
	}
}
