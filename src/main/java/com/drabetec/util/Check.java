/*
 * Static string checks: blank test, name and ID-number patterns, and a lenient int parse.
 */
package com.drabetec.util;

import java.util.regex.Pattern;

/**
 * 字符串校验
 */
public class Check {
	public static boolean IsStringNULL(String str) {
		return str == null || str.trim().length() == 0;
	}

	public static boolean isNotNullOrEmpty(String str) {
		return !IsStringNULL(str);
	}

	// 中文、字母和数字
	public static boolean isPersonName(String str) {
		// \w also allows underscore, and the * lets an empty string pass.
		return str != null && Pattern.matches("^(\\w|[\\u4E00-\\u9FA5])*$", str);
	}

	// 15位或18位身份证号，最后一位可以为X
	public static boolean isPersonNO(String str) {
		return str != null && Pattern.matches("^(\\d{14}|\\d{17})(X|x|\\d)$", str);
	}

	/**
	 * The number the string holds, or 0 when it holds none.
	 */
	public static int IsNum(String str) {
		try {
			// Null, blank, non-numeric and out-of-int-range input all give 0, the same as "0".
			return Integer.parseInt(str.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
