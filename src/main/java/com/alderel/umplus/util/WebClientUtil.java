/*
 * Sends HTTP and HTTPS requests through one private request method: the public helpers only choose
 * method, body, content type and token, and request returns the UTF-8 body of an HTTP 200 reply or
 * throws. Cookies from Set-Cookie headers go into a static map keyed by host and are sent back on
 * later requests to that host, so all callers in the process share one session per host.
 */
package com.alderel.umplus.util;

import net.sf.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

/**
 * HTTP client of the SDK. It keeps the cookies the servers set (the UMSP session) for the next
 * requests, and checks HTTPS servers against the CA chain in mCertChainList (MytmArray).
 */
public class WebClientUtil {
	//CA证书链（Base64），由CertChain.properties读入
	public static ArrayList<String> mCertChainList = new ArrayList<String>();
	//扫码后向业务系统提交
	public static boolean mBScanPost = false;
	//自动登录后的令牌
	public static String mAuthToken = "";

	/**
	 * Key is the lower-cased host, a space, then the cookie name, e.g. "h SID" for cookie SID from
	 * host h; every access synchronizes on the map itself.
	 */
	private static final Map<String, String> sCookies = new LinkedHashMap<String, String>();

	//表单POST
	public static String getHttpClientPost(String strUrl, String postParam, int timeOut) throws Exception {
		return request("POST", strUrl, postParam, "application/x-www-form-urlencoded", timeOut, "");
	}

	//GET，参数拼在URL后
	public static String getHttpClientJson(String strUrl, String params, int timeOut, String token) throws Exception {
		String url = strUrl;
		if (params != null && !"".equals(params)) {
			// Joins with ? or & by whether the URL already has a query: "a?x=1" plus "y=2" gives
			// "a?x=1&y=2".
			url += (strUrl.indexOf('?') < 0 ? "?" : "&") + params;
		}
		return request("GET", url, null, null, timeOut, token);
	}

	//表单POST，带令牌
	public static String postHttpClientJson(String strUrl, String postParam, int timeOut, String token) throws Exception {
		return request("POST", strUrl, postParam, "application/x-www-form-urlencoded", timeOut, token);
	}

	//JSON对象POST
	public static String postJson(String strUrl, Map<String, String> params, int timeOut) throws Exception {
		return request("POST", strUrl, JSONObject.fromObject(params).toString(), "application/json", timeOut, "");
	}

	//JSON文本POST，带令牌
	public static String postJsonArray(String strUrl, String json, int timeOut, String token) throws Exception {
		return request("POST", strUrl, json, "application/json", timeOut, token);
	}

	//UMSP返回码对应的提示
	public static String getUMSPRetMsg(String retCode, String retMsg) {
		// Code "0" yields ""; otherwise retCode "5" with retMsg "busy" gives "busy(5)", and an
		// empty retMsg gives the generic text with the code.
		if ("0".equals(retCode)) {
			return "";
		}
		if (retMsg != null && !"".equals(retMsg)) {
			return retMsg + "(" + retCode + ")";
		}
		return "服务返回错误(" + retCode + ")";
	}

	private static String request(String method, String strUrl, String body, String contentType, int timeOut,
			String token) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(strUrl).openConnection();
		if (conn instanceof HttpsURLConnection) {
			SSLContext sc = SSLContext.getInstance("TLS");
			// Each HTTPS connection gets a fresh TLS context whose only trust manager is
			// MytmArray.
			sc.init(null, new TrustManager[]{new MytmArray()}, null);
			((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
		}
		conn.setRequestMethod(method);
		conn.setConnectTimeout(timeOut);
		conn.setReadTimeout(timeOut);
		conn.setRequestProperty("Accept-Charset", "UTF-8");
		// The trailing space makes the prefix match exact per host: "a.b " does not match keys of
		// host "a.bc".
		String cookieHost = new URL(strUrl).getHost().toLowerCase(Locale.ENGLISH) + " ";
		synchronized (sCookies) {
			if (!sCookies.isEmpty()) {
				StringBuilder sb = new StringBuilder();
				for (Map.Entry<String, String> e : sCookies.entrySet()) {
					if (!e.getKey().startsWith(cookieHost)) {
						continue;
					}
					if (sb.length() > 0) {
						sb.append("; ");
					}
					sb.append(e.getKey().substring(cookieHost.length())).append('=').append(e.getValue());
				}
				if (sb.length() > 0) {
					conn.setRequestProperty("Cookie", sb.toString());
				}
			}
		}
		if (token != null && !"".equals(token)) {
			conn.setRequestProperty("token", token);
		}
		InputStream in = null;
		try {
			// GET passes a null body, so only requests with a body open the output stream and set
			// Content-Type.
			if (body != null) {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", contentType + "; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(body.getBytes("UTF-8"));
				} finally {
					out.close();
				}
			}
			int code = conn.getResponseCode();
			// Cookies are stored before the status check, so even a non-200 reply updates the
			// session.
			for (Map.Entry<String, List<String>> header : conn.getHeaderFields().entrySet()) {
				if (!"Set-Cookie".equalsIgnoreCase(header.getKey())) {
					continue;
				}
				synchronized (sCookies) {
					for (String c : header.getValue()) {
						// Only the name=value before the first ; is kept, dropping attributes like
						// Path; eq > 0 skips pairs with an empty name, and a repeated name
						// overwrites the earlier value.
						String pair = c.split(";")[0];
						int eq = pair.indexOf('=');
						if (eq > 0) {
							sCookies.put(cookieHost + pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
						}
					}
				}
			}
			// Any other status, other 2xx codes included, throws "HTTP " plus the code, e.g. "HTTP
			// 302".
			if (code != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + code);
			}
			in = conn.getInputStream();
			ByteArrayOutputStream buf = new ByteArrayOutputStream();
			byte[] b = new byte[4096];
			for (int n; (n = in.read(b)) > 0;) {
				buf.write(b, 0, n);
			}
			return new String(buf.toByteArray(), "UTF-8");
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (Exception ignored) {
				}
			}
			conn.disconnect();
		}
	}
}
