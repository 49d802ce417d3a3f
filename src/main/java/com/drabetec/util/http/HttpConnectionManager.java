package com.drabetec.util.http;

import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.params.HttpConnectionParams;

/**
 * 上传照片用的 HTTP 客户端（进程内共用）
 */
public class HttpConnectionManager {
	private static HttpClient sHttpClient;

	public static synchronized HttpClient getHttpClient() {
		if (sHttpClient == null) {
			sHttpClient = newClient(30000);
		}
		return sHttpClient;
	}

	static HttpClient newClient(int iTimeout) {
		DefaultHttpClient client = new DefaultHttpClient(new PoolingClientConnectionManager());
		HttpConnectionParams.setConnectionTimeout(client.getParams(), iTimeout);
		HttpConnectionParams.setSoTimeout(client.getParams(), iTimeout);
		return client;
	}
}
