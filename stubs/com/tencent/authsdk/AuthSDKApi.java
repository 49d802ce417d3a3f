/*
 * Stand-in for the Tencent face-verification SDK (com.tencent.authsdk.AuthSDKApi), which no
 * registry serves. The real SDK films the user's face for the session named by the biz token and
 * hands the picture to the verification service, which the host's server then asks for the
 * result. Here the camera films what standin.FaceCamera shows (one frame, as a JPEG) when the host
 * activity is still there to run the session, and the stand-in DYRZ server asks filmed() for it.
 */
package com.tencent.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.authsdk.callback.IdentityCallback;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import standin.FaceCamera;

public class AuthSDKApi {

	private static final Map<String, byte[]> FILMED = new ConcurrentHashMap<String, byte[]>();

	private AuthSDKApi() {
	}

	public static void startMainPage(final Activity activity, final AuthConfig config,
			final IdentityCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (config.bizToken != null && !config.bizToken.isEmpty() && !activity.isFinishing()) {
					FILMED.put(config.bizToken, FaceCamera.jpeg(FaceCamera.film()));
				}
				callback.onIdentityResult(new Intent());
			}
		});
	}

	/** The picture filmed in the face session of this biz token, or null (asked by the verification service). */
	public static byte[] filmed(String bizToken) {
		return bizToken == null ? null : FILMED.get(bizToken);
	}
}
