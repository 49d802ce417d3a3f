/*
 * Stand-in: the IFAA authenticator SDK (com.zenletra.sdk) cannot be had here. Its entry: the
 * device's authenticator for an authentication type (1 fingerprint, 2 face; this device has a
 * fingerprint sensor only), and the device data a request to the IFAA server carries.
 */
package com.zenletra.sdk.api;

import android.content.Context;
import android.os.Build;

import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1;

import org.json.JSONException;
import org.json.JSONObject;

public final class AuthenticatorManager {

	private AuthenticatorManager() {
	}

	public static Authenticator create(Context context, int authType) {
		return new Authenticator(context.getApplicationContext(), authType);
	}

	public static boolean isSupportIFAA(Context context, int authType) {
		return create(context, authType).isSupported();
	}

	/** The device data for the server: its device id and model (the callers pass no second value). */
	public static String getAuthData(Context context, String param) {
		try {
			JSONObject jo = new JSONObject();
			jo.put("deviceId", TAInterationV1.deviceIdText());
			jo.put("model", Build.MODEL);
			return jo.toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
