package com.drabetec.util.http;

import org.apache.http.client.HttpClient;

/**
 * 心跳线程用的 HTTP 客户端，与上传的分开
 */
public class HttpConnectionHelpManager {
	private static HttpClient sHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			sHttpClient = HttpConnectionManager.newClient(5000);
		}
		return sHttpClient;
	}
}
