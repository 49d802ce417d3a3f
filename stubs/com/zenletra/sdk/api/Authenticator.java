/*
 * Stand-in: the IFAA authenticator of the phone (the SDK's authenticator and the trusted
 * application behind it) cannot be had here. This one keeps its trusted store in the process:
 * one EC P-256 key per user and app, made at registration, each with the enrolment of the
 * fingerprint sensor it was made under.
 * process() works on its own thread and reports statuses to the callback and as the sensor
 * status broadcast (1 waiting for a finger, 2 reading it, 103 no match, 100 match, 113 timed out,
 * 102 cancelled, 0 done), then one result:
 * - 2 register: the server's request {"userid","appid","challenge"}; once a finger enrolled on
 *   the device is presented, a new key replaces the user's old one and the answer is
 *   {"keyId","userid","appid","challenge","publicKey","signature"}, signed with the new key over
 *   "register\n" + userid + "\n" + appid + "\n" + keyId + "\n" + challenge + "\n" + publicKey.
 * - 3 authenticate: the server's request {"keyId","challenge"}; once a finger enrolled on the
 *   device is presented, {"keyId","challenge","signature"} over "auth\n" + keyId + "\n" +
 *   challenge. A key made before the enrolment changed no longer signs.
 * - 4 deregister: the server's request {"keyId"}; the key is deleted, no finger needed.
 * A wrong finger is reported (103) and another one awaited; after 3 wrong fingers the result is
 * 103, after 10 s without a finger 113. The key id is what the IFAA server hands out as the
 * registration's token, so checkUserStatus(token) answers 2 (registered), 1 (the enrolment
 * changed since) or 0 (no such key).
 */
package com.zenletra.sdk.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.authenticatorservice.fingerprint.ta.TAInterationV1;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public class Authenticator {

	public static final int AUTH_TYPE_FINGERPRINT = 1;

	static final long FINGER_TIMEOUT_MS = 10000;
	static final int MAX_NO_MATCH = 3;

	/** One registered key of the trusted store. */
	private static final class Key {
		String userid;
		String appid;
		KeyPair pair;
		int enrolment;
	}

	/** One running operation; cancel() ends its wait for a finger. */
	static final class Operation {
		final int authType;
		volatile boolean cancelled;

		Operation(int authType) {
			this.authType = authType;
		}
	}

	private static final Map<String, Key> store = new HashMap<>();
	private static Operation current;

	private final Context context;
	private final int authType;

	Authenticator(Context context, int authType) {
		this.context = context;
		this.authType = authType;
	}

	public boolean isSupported() {
		return authType == AUTH_TYPE_FINGERPRINT;
	}

	public boolean hasEnrolled() {
		return isSupported() && FingerprintSensor.hasEnrolled();
	}

	public String getDeviceId() {
		return TAInterationV1.deviceIdText();
	}

	public int checkUserStatus(String token) {
		synchronized (store) {
			Key key = token == null ? null : store.get(token);
			if (key == null) {
				return 0;
			}
			return key.enrolment == FingerprintSensor.enrolment() ? 2 : 1;
		}
	}

	/** Cancels the running operation of this authentication type, if any. */
	public void cancel() {
		synchronized (Authenticator.class) {
			if (current != null && current.authType == authType) {
				current.cancelled = true;
			}
		}
		FingerprintSensor.wake();
	}

	public void process(final AuthenticatorMessage message, final AuthenticatorCallback callback) {
		final Operation op = new Operation(authType);
		synchronized (Authenticator.class) {
			if (current != null) {
				current.cancelled = true;
			}
			current = op;
		}
		FingerprintSensor.wake();
		new Thread(new Runnable() {
			@Override
			public void run() {
				AuthenticatorResponse response;
				boolean finger = message.getType() != AuthenticatorMessage.TYPE_DEREGISTER;
				try {
					response = work(op, message, callback);
				} catch (Exception e) {
					response = new AuthenticatorResponse(AuthenticatorResponse.RESULT_ERROR, null, String.valueOf(e));
				}
				synchronized (Authenticator.class) {
					if (current == op) {
						current = null;
					}
				}
				callback.onResult(response);
				if (finger) {
					FingerprintSensor.broadcast(context, 0);
				}
			}
		}, "ifaa-authenticator").start();
	}

	private AuthenticatorResponse work(Operation op, AuthenticatorMessage message, AuthenticatorCallback callback)
			throws Exception {
		if (!isSupported()) {
			return error("NOT_SUPPORT: authType " + authType);
		}
		JSONObject request = new JSONObject(message.getData());
		JSONObject answer = new JSONObject();
		switch (message.getType()) {
		case AuthenticatorMessage.TYPE_REGISTER: {
			String userid = request.getString("userid");
			String appid = request.getString("appid");
			String challenge = request.getString("challenge");
			AuthenticatorResponse failed = readFinger(op, callback);
			if (failed != null) {
				return failed;
			}
			KeyPairGenerator gen = KeyPairGenerator.getInstance("EC");
			gen.initialize(new ECGenParameterSpec("secp256r1"));
			Key key = new Key();
			key.userid = userid;
			key.appid = appid;
			key.pair = gen.generateKeyPair();
			key.enrolment = FingerprintSensor.enrolment();
			byte[] id = new byte[16];
			new SecureRandom().nextBytes(id);
			String keyId = hex(id);
			String publicKey = Base64.getEncoder().encodeToString(key.pair.getPublic().getEncoded());
			synchronized (store) {
				for (Iterator<Key> it = store.values().iterator(); it.hasNext();) {
					Key old = it.next();
					if (old.userid.equals(userid) && old.appid.equals(appid)) {
						it.remove();
					}
				}
				store.put(keyId, key);
			}
			answer.put("keyId", keyId);
			answer.put("userid", userid);
			answer.put("appid", appid);
			answer.put("challenge", challenge);
			answer.put("publicKey", publicKey);
			answer.put("signature", sign(key.pair.getPrivate(),
					"register\n" + userid + "\n" + appid + "\n" + keyId + "\n" + challenge + "\n" + publicKey));
			break;
		}
		case AuthenticatorMessage.TYPE_AUTHENTICATE: {
			String keyId = request.getString("keyId");
			String challenge = request.getString("challenge");
			Key key;
			synchronized (store) {
				key = store.get(keyId);
			}
			if (key == null) {
				return error("KEY_NOT_FOUND");
			}
			if (key.enrolment != FingerprintSensor.enrolment()) {
				return error("KEY_INVALIDATED: the enrolled fingers changed");
			}
			AuthenticatorResponse failed = readFinger(op, callback);
			if (failed != null) {
				return failed;
			}
			answer.put("keyId", keyId);
			answer.put("challenge", challenge);
			answer.put("signature", sign(key.pair.getPrivate(), "auth\n" + keyId + "\n" + challenge));
			break;
		}
		case AuthenticatorMessage.TYPE_DEREGISTER: {
			String keyId = request.getString("keyId");
			synchronized (store) {
				if (store.remove(keyId) == null) {
					return error("KEY_NOT_FOUND");
				}
			}
			answer.put("keyId", keyId);
			break;
		}
		default:
			return error("UNKNOWN_MESSAGE_TYPE " + message.getType());
		}
		return new AuthenticatorResponse(AuthenticatorResponse.RESULT_SUCCESS, answer.toString(), null);
	}

	/** Waits for a finger enrolled on the device: null once one is presented, else the failure. */
	private AuthenticatorResponse readFinger(Operation op, AuthenticatorCallback callback) throws InterruptedException {
		status(callback, 1);
		// the host's screens hear of the wait and may open a prompt, which is to show before a
		// finger already on the sensor is read
		CountDownLatch heard = new CountDownLatch(1);
		new Handler(Looper.getMainLooper()).post(() -> {
			FingerprintSensor.promptOf(context);
			heard.countDown();
		});
		heard.await(5, TimeUnit.SECONDS);
		int misses = 0;
		while (true) {
			String finger = FingerprintSensor.read(op, System.currentTimeMillis() + FINGER_TIMEOUT_MS);
			if (op.cancelled) {
				status(callback, 102);
				return new AuthenticatorResponse(AuthenticatorResponse.RESULT_CANCELED, null, "CANCELED");
			}
			if (finger == null) {
				status(callback, 113);
				return new AuthenticatorResponse(AuthenticatorResponse.RESULT_TIMEOUT, null, "TIMEOUT");
			}
			status(callback, 2);
			if (FingerprintSensor.isEnrolled(finger)) {
				status(callback, 100);
				return null;
			}
			status(callback, 103);
			if (++misses >= MAX_NO_MATCH) {
				return new AuthenticatorResponse(AuthenticatorResponse.RESULT_FAIL, null, "NO_MATCH");
			}
		}
	}

	private void status(AuthenticatorCallback callback, int status) {
		callback.onStatus(status);
		FingerprintSensor.broadcast(context, status);
	}

	private static AuthenticatorResponse error(String message) {
		return new AuthenticatorResponse(AuthenticatorResponse.RESULT_ERROR, null, message);
	}

	private static String sign(PrivateKey key, String text) throws Exception {
		Signature sig = Signature.getInstance("SHA256withECDSA");
		sig.initSign(key);
		sig.update(text.getBytes(StandardCharsets.UTF_8));
		return Base64.getEncoder().encodeToString(sig.sign());
	}

	private static String hex(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (byte b : data) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
