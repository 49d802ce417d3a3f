/*
 * Its only method forwards unchanged to getHttpClientPost of the same-named class in
 * com.alderel.umplus.util.
 */
package com.alderel.umplus.util.umsp;

/**
 * UMSP 免登录接口的 HTTP 客户端：与 com.alderel.umplus.util.WebClientUtil 共用会话
 */
public class WebClientUtil {
	public static String getHttpClientPost(String strUrl, String postParam, int timeOut) throws Exception {
		return com.alderel.umplus.util.WebClientUtil.getHttpClientPost(strUrl, postParam, timeOut);
	}
}
