/*
 * Stand-in for com.zhy:okhttputils (RequestCall): sends the form through okhttp3 with the timeouts
 * set here (milliseconds; 0 keeps the client's own), and reports to the callback on the main
 * thread: onResponse for a 2xx answer, onError for any other answer or a failed exchange.
 */
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

	private final String url;
	private final Map<String, String> params;
	private long connTimeOut;
	private long writeTimeOut;
	private long readTimeOut;

	public RequestCall(String url, Map<String, String> params) {
		this.url = url;
		this.params = params;
	}

	public RequestCall connTimeOut(long connTimeOut) {
		this.connTimeOut = connTimeOut;
		return this;
	}

	public RequestCall writeTimeOut(long writeTimeOut) {
		this.writeTimeOut = writeTimeOut;
		return this;
	}

	public RequestCall readTimeOut(long readTimeOut) {
		this.readTimeOut = readTimeOut;
		return this;
	}

	public <T> void execute(final Callback<T> callback) {
		final OkHttpUtils utils = OkHttpUtils.getInstance();
		OkHttpClient client = utils.getOkHttpClient();
		if (connTimeOut > 0 || writeTimeOut > 0 || readTimeOut > 0) {
			OkHttpClient.Builder builder = client.newBuilder();
			if (connTimeOut > 0) {
				builder.connectTimeout(connTimeOut, TimeUnit.MILLISECONDS);
			}
			if (writeTimeOut > 0) {
				builder.writeTimeout(writeTimeOut, TimeUnit.MILLISECONDS);
			}
			if (readTimeOut > 0) {
				builder.readTimeout(readTimeOut, TimeUnit.MILLISECONDS);
			}
			client = builder.build();
		}
		FormBody.Builder form = new FormBody.Builder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			form.add(e.getKey(), e.getValue() == null ? "" : e.getValue());
		}
		// The id is always 0 here and the callback gets no onBefore or onAfter call; okhttputils
		// passes the id set on the request builder and calls both around each request.
		final int id = 0;
		client.newCall(new Request.Builder().url(url).post(form.build()).build())
				.enqueue(new okhttp3.Callback() {
					@Override
					public void onFailure(final Call call, final IOException e) {
						utils.deliver(() -> callback.onError(call, e, id));
					}

					@Override
					public void onResponse(final Call call, Response response) {
						try {
							// This stub hard-codes the success check, whereas okhttputils asks the
							// callback's validateReponse, which a subclass can override.
							if (!response.isSuccessful()) {
								throw new IOException("request failed, response code " + response.code());
							}
							final T result = callback.parseNetworkResponse(response, id);
							utils.deliver(() -> callback.onResponse(result, id));
						} catch (final Exception e) {
							utils.deliver(() -> callback.onError(call, e, id));
						} finally {
							response.close();
						}
					}
				});
	}
}
