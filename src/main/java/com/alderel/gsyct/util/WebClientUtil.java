package com.alderel.gsyct.util;

/**
 * 应用的 HTTP 请求交给 SDK 的 WebClientUtil（共用 UMSP 会话）。
 */
public class WebClientUtil {

	public static String getHttpClientPost(String strUrl, String postParam, int timeOut) throws Exception {
		return com.alderel.umplus.util.WebClientUtil.getHttpClientPost(strUrl, postParam, timeOut);
	}
}
