/*
 * Stand-in for com.zhy:okhttputils (PostFormBuilder): a form POST, the fields in the order added.
 */
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.util.LinkedHashMap;
import java.util.Map;

public class PostFormBuilder {

	private String url;
	private final Map<String, String> params = new LinkedHashMap<>();

	public PostFormBuilder url(String url) {
		this.url = url;
		return this;
	}

	public PostFormBuilder addParams(String key, String val) {
		params.put(key, val);
		return this;
	}

	public RequestCall build() {
		return new RequestCall(url, params);
	}
}
