/*
 * Stand-in for the Tencent face-verification SDK (com.tencent.authsdk.AuthSDKApi), which no
 * registry serves. The real SDK films the user's face for the session named by the biz token and
 * hands the pictures to the verification service, which the host's server then asks for the
 * result. Here there is no face to film: the session counts as done when the host activity is
 * still there to run it, and the stand-in DYRZ server asks finished() for it.
 */
package com.tencent.authsdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.authsdk.callback.IdentityCallback;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AuthSDKApi {

	private static final Set<String> FINISHED = Collections.synchronizedSet(new HashSet<String>());

	private AuthSDKApi() {
	}

	public static void startMainPage(final Activity activity, final AuthConfig config,
			final IdentityCallback callback) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (config.bizToken != null && !config.bizToken.isEmpty() && !activity.isFinishing()) {
					FINISHED.add(config.bizToken);
				}
				callback.onIdentityResult(new Intent());
			}
		});
	}

	/** Whether the face session of this biz token was run (asked by the verification service). */
	public static boolean finished(String bizToken) {
		return FINISHED.contains(bizToken);
	}
}
