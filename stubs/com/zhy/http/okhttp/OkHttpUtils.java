/*
 * Stand-in for com.zhy:okhttputils (OkHttpUtils), which no registry here serves: the members the
 * identity SDK calls, handing every request on to okhttp3 and its answers back on the main thread.
 */
package com.zhy.http.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.zhy.http.okhttp.builder.PostFormBuilder;

import okhttp3.OkHttpClient;

public class OkHttpUtils {

	private static volatile OkHttpUtils instance;

	private final OkHttpClient client;
	private final Handler delivery = new Handler(Looper.getMainLooper());

	private OkHttpUtils(OkHttpClient client) {
		this.client = client == null ? new OkHttpClient() : client;
	}

	/** Makes the shared instance on the given client (the first call wins, as later calls find it). */
	public static OkHttpUtils initClient(OkHttpClient client) {
		if (instance == null) {
			synchronized (OkHttpUtils.class) {
				if (instance == null) {
					instance = new OkHttpUtils(client);
				}
			}
		}
		return instance;
	}

	public static OkHttpUtils getInstance() {
		return initClient(null);
	}

	public static PostFormBuilder post() {
		return new PostFormBuilder();
	}

	public OkHttpClient getOkHttpClient() {
		return client;
	}

	/** Runs a callback step on the main thread. */
	public void deliver(Runnable step) {
		delivery.post(step);
	}
}
