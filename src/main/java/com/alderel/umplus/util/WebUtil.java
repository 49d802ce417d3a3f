/*
 * Splits URLs at their first ? and query strings at & and =, returning new HashMaps.
 */
package com.alderel.umplus.util;

import java.util.HashMap;
import java.util.Map;

public class WebUtil {

	/**
	 * Splits a request "k1=v1&k2=v2" into its keys and values. The values stay URL-encoded:
	 * the callers decode them.
	 */
	public static Map<String, String> getURLRequest(String strURLParam) {
		Map<String, String> mapRequest = new HashMap<String, String>();
		if (strURLParam == null) {
			return mapRequest;
		}
		String[] arrSplit = strURLParam.split("&");
		for (String strSplit : arrSplit) {
			int nIndex = strSplit.indexOf('=');
			// nIndex > 0 skips pieces like "=v" with an empty key; a repeated key keeps its last
			// value.
			if (nIndex > 0) {
				mapRequest.put(strSplit.substring(0, nIndex), strSplit.substring(nIndex + 1));
			} else if (strSplit.length() > 0 && nIndex < 0) {
				mapRequest.put(strSplit, "");
			}
		}
		return mapRequest;
	}

	//URL中?后面的参数
	public static Map<String, String> getParamURLRequest(String strURL) {
		int nIndex = strURL.indexOf('?');
		if (nIndex < 0) {
			return new HashMap<String, String>();
		}
		return getURLRequest(strURL.substring(nIndex + 1));
	}

	//URL中?前面的地址，没有?时返回""
	public static String getUrlPath(String strURL) {
		int nIndex = strURL.indexOf('?');
		if (nIndex < 0) {
			return "";
		}
		return strURL.substring(0, nIndex);
	}
}
