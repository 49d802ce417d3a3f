/*
 * Sends a URL-encoded form POST and returns the response body as one string, carrying a session
 * cookie from one request to the next. Call InitHttpUrl first, since setHttpEntity and
 * PostandResponse use the request it builds. The cookie sits in a static field, so all instances
 * share it.
 */
package com.drabetec.util.http;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.conn.HttpHostConnectException;

public class HttpConnection {

	/**
	 * Holds the name=value part of the last Set-Cookie header from a 200 response. It stays null
	 * until such a response arrives.
	 */
	private static String SESSIONID = null;
	private List<NameValuePair> mNameValuePairs = new ArrayList<NameValuePair>();
	private HttpPost mHttpPost = null;
	HttpClient mHttpClient;

	/**
	 * Without a client, PostandResponse takes the shared one.
	 */
	public HttpConnection() {
	}

	public HttpConnection(HttpClient mHttpClient) {
		this.mHttpClient = mHttpClient;
	}

	public void setNameValuePairs(List<NameValuePair> np) {
		this.mNameValuePairs = np;
	}

	public void InitHttpUrl(String httpURSTR) {
		mHttpPost = new HttpPost(httpURSTR);
		// 为JSESSIONID添加cookie
		if (SESSIONID != null) {
			// Only a request built after a cookie was saved carries it.
			mHttpPost.addHeader("Cookie", SESSIONID);
		}
	}

	public boolean setHttpEntity() {
		// With a null or empty list, no body is set and false is returned.
		if (mNameValuePairs != null && mNameValuePairs.size() > 0) {
			try {
				HttpEntity mHttpRequestEntity = new UrlEncodedFormEntity(
						mNameValuePairs, "UTF-8");
				mHttpPost.setEntity(mHttpRequestEntity);
				return true;
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * 强制中断连接
	 */
	public void breakOff() {
		if (mHttpPost != null)
			try {
				mHttpPost.abort();
			} catch (Exception e) {
				e.printStackTrace();
			}
	}

	/*
	 * 返回HTTP请求结果
	 */
	public String PostandResponse() {
		InputStream mInputStream = null;
		String result = "";
		try {
			if (mHttpClient == null) {
				// Falls back to the shared client only when the constructor was given none.
				mHttpClient = HttpConnectionManager.getHttpClient();
			}
			// Any exception from here on is caught and yields null. A non-200 status instead
			// yields an empty string.
			HttpResponse mHttpResponse = mHttpClient.execute(mHttpPost);
			if (mHttpResponse.getStatusLine().getStatusCode() == 200) {
				Header[] mHeader = mHttpResponse.getHeaders("set-cookie");
				// 保存服务器返回的会话cookie
				for (int i = 0; i < mHeader.length; i++) {
					String mSession = mHeader[i].getValue();
					int end = mSession.indexOf(";");
					// Keeps the text before the first semicolon, so "JSESSIONID=abc; Path=/"
					// becomes "JSESSIONID=abc". With several headers, the last one wins.
					SESSIONID = end >= 0 ? mSession.substring(0, end) : mSession;
				}
				HttpEntity mHttpResponseEntity = mHttpResponse.getEntity();
				mInputStream = mHttpResponseEntity.getContent();

				BufferedReader bufferreader = new BufferedReader(
						new InputStreamReader(mInputStream));
				String line;
				while ((line = bufferreader.readLine()) != null) {
					// Lines are joined without their line breaks.
					result += line;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (e instanceof HttpHostConnectException) {
			}
			if (e instanceof ConnectTimeoutException) {
			}
			if (e instanceof SocketTimeoutException) {
			}
			return null;
		} finally {
			if (mInputStream != null) {
				try {
					mInputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return result;
	}
}
