/*
 * Stand-in: the IFAA server that the ETAS SDK (com.valmeza.etas) talks to cannot be had here.
 * This one, under Servers.BASE + "/ifaa" (the app's string IFAA_Server_Url), keeps the
 * registrations (user, app, authentication type, device, public key, token) and the open
 * challenges in memory.
 * Protocol: a POST of the SDK's JSON {"action","version","transaction","ifaa":{...}}; the reply is
 * {"version","transaction","ifaa":{"code","message","token"}}, code one of
 * Common.IFAA_RESPONSE_CODES (the numbers the SDK reads). ifaa.message carries Base64 of the JSON
 * exchanged with the authenticator (the stand-in com.zenletra.sdk.api.Authenticator):
 * - request/register: a new challenge {"userid","appid","challenge"};
 * - response/register: the authenticator's new key, signed with it over the challenge; a good
 *   signature makes the registration (replacing the user's earlier one on that device), whose
 *   token is the key id;
 * - request/auth (token): a new challenge {"keyId","challenge"}; response/auth: the signature,
 *   checked with the registered key;
 * - request/unregister (token): the registration is deleted, the message {"keyId"} tells the
 *   authenticator to delete its key;
 * - request/cap: the token of the user's registration on that device, if any.
 * An unknown token answers TOKEN_NOT_FOUND, a signature that does not verify (or an unknown or
 * used challenge) SIGNATURE_FAIL; a request that is not of this form answers HTTP 400.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.valmeza.etas.implememt.Common.IFAA_RESPONSE_CODES;

import net.sf.json.JSONObject;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public final class IfaaServer {

	private static final long CHALLENGE_MS = 5 * 60 * 1000;
	private static final SecureRandom RANDOM = new SecureRandom();

	/** One registration; its token is the authenticator's key id. */
	private static final class Registration {
		String token;
		String userid;
		String appid;
		int authType;
		String deviceId;
		String publicKey;
	}

	/** One challenge handed out and not yet answered. */
	private static final class Challenge {
		String op;
		String userid;
		String appid;
		int authType;
		String deviceId;
		String keyId;
		long expires;
	}

	private static final Map<String, Registration> registrations = new HashMap<>();
	private static final Map<String, Challenge> challenges = new HashMap<>();

	private IfaaServer() {
	}

	static void register() {
		Servers.add("/ifaa", IfaaServer::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		JSONObject request;
		JSONObject ifaa;
		try {
			request = JSONObject.fromObject(new String(Servers.body(ex), StandardCharsets.UTF_8));
			ifaa = request.getJSONObject("ifaa");
		} catch (RuntimeException e) {
			Servers.reply(ex, 400, "text/plain", "not an IFAA request: " + e.getMessage());
			return;
		}
		JSONObject answer;
		synchronized (IfaaServer.class) {
			answer = answer(request.optString("action"), ifaa);
		}
		if (answer == null) {
			Servers.reply(ex, 400, "text/plain", "unknown action " + request.optString("action"));
			return;
		}
		JSONObject reply = new JSONObject();
		reply.put("version", request.optString("version", ""));
		if (request.has("transaction")) {
			reply.put("transaction", request.getJSONObject("transaction"));
		}
		reply.put("ifaa", answer);
		Servers.reply(ex, 200, "application/json", reply.toString());
	}

	private static JSONObject answer(String action, JSONObject ifaa) {
		String userid = ifaa.optString("userid", "");
		String appid = ifaa.optString("appid", "");
		int authType = ifaa.optInt("authType", 0);
		switch (action) {
		case "request/register": {
			JSONObject authData = decode(ifaa.optString("message", ""));
			if ("".equals(userid) || "".equals(appid) || authData == null) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED, "注册请求缺少用户、应用或设备信息");
			}
			JSONObject msg = new JSONObject();
			msg.put("userid", userid);
			msg.put("appid", appid);
			msg.put("challenge", challenge("register", userid, appid, authType, authData.optString("deviceId", ""), null));
			return ok().element("message", encode(msg));
		}
		case "response/register": {
			JSONObject tee = decode(ifaa.optString("message", ""));
			Challenge c = tee == null ? null : take(tee.optString("challenge"), "register");
			if (c == null || !c.userid.equals(userid) || !c.userid.equals(tee.optString("userid"))
					|| !c.appid.equals(tee.optString("appid"))) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL, "注册应答与挑战不符");
			}
			String keyId = tee.optString("keyId");
			String publicKey = tee.optString("publicKey");
			if (registrations.containsKey(keyId) || !verify(publicKey, "register\n" + c.userid + "\n" + c.appid + "\n"
					+ keyId + "\n" + tee.optString("challenge") + "\n" + publicKey, tee.optString("signature"))) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL, "注册签名验证失败");
			}
			for (Iterator<Registration> it = registrations.values().iterator(); it.hasNext();) {
				Registration old = it.next();
				if (old.userid.equals(c.userid) && old.appid.equals(c.appid) && old.authType == c.authType
						&& old.deviceId.equals(c.deviceId)) {
					it.remove();
				}
			}
			Registration r = new Registration();
			r.token = keyId;
			r.userid = c.userid;
			r.appid = c.appid;
			r.authType = c.authType;
			r.deviceId = c.deviceId;
			r.publicKey = publicKey;
			registrations.put(r.token, r);
			return ok().element("token", r.token);
		}
		case "request/auth": {
			Registration r = registration(ifaa);
			if (r == null) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND, "未注册");
			}
			JSONObject msg = new JSONObject();
			msg.put("keyId", r.token);
			msg.put("challenge", challenge("auth", r.userid, r.appid, r.authType, r.deviceId, r.token));
			return ok().element("message", encode(msg));
		}
		case "response/auth": {
			JSONObject tee = decode(ifaa.optString("message", ""));
			Challenge c = tee == null ? null : take(tee.optString("challenge"), "auth");
			if (c == null || !c.keyId.equals(tee.optString("keyId")) || !c.userid.equals(userid)) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL, "认证应答与挑战不符");
			}
			Registration r = registrations.get(c.keyId);
			if (r == null) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND, "未注册");
			}
			if (!verify(r.publicKey, "auth\n" + c.keyId + "\n" + tee.optString("challenge"), tee.optString("signature"))) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL, "认证签名验证失败");
			}
			return ok();
		}
		case "request/unregister": {
			Registration r = registration(ifaa);
			if (r == null) {
				return fail(IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND, "未注册");
			}
			registrations.remove(r.token);
			JSONObject msg = new JSONObject();
			msg.put("keyId", r.token);
			return ok().element("message", encode(msg));
		}
		case "request/cap":
			for (Registration r : registrations.values()) {
				if (r.userid.equals(userid) && r.appid.equals(appid) && r.authType == authType
						&& r.deviceId.equals(ifaa.optString("deviceid", ""))) {
					return ok().element("token", r.token);
				}
			}
			return fail(IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND, "未注册");
		default:
			return null;
		}
	}

	/** The registration of the request's token, if it is this user's of this app. */
	private static Registration registration(JSONObject ifaa) {
		Registration r = registrations.get(ifaa.optString("token", ""));
		if (r == null || !r.userid.equals(ifaa.optString("userid", "")) || !r.appid.equals(ifaa.optString("appid", ""))) {
			return null;
		}
		return r;
	}

	/** A new challenge for the operation; its text. */
	private static String challenge(String op, String userid, String appid, int authType, String deviceId,
			String keyId) {
		long now = System.currentTimeMillis();
		challenges.values().removeIf(c -> c.expires < now);
		Challenge c = new Challenge();
		c.op = op;
		c.userid = userid;
		c.appid = appid;
		c.authType = authType;
		c.deviceId = deviceId;
		c.keyId = keyId;
		c.expires = now + CHALLENGE_MS;
		byte[] value = new byte[32];
		RANDOM.nextBytes(value);
		String text = Base64.getEncoder().encodeToString(value);
		challenges.put(text, c);
		return text;
	}

	/** The open challenge of that text and operation, used up; null if there is none. */
	private static Challenge take(String text, String op) {
		Challenge c = challenges.remove(text);
		if (c == null || !c.op.equals(op) || c.expires < System.currentTimeMillis()) {
			return null;
		}
		return c;
	}

	private static boolean verify(String publicKey, String text, String signature) {
		try {
			PublicKey key = KeyFactory.getInstance("EC").generatePublic(new X509EncodedKeySpec(Base64.getDecoder().decode(publicKey)));
			Signature sig = Signature.getInstance("SHA256withECDSA");
			sig.initVerify(key);
			sig.update(text.getBytes(StandardCharsets.UTF_8));
			return sig.verify(Base64.getDecoder().decode(signature));
		} catch (Exception e) {
			return false;
		}
	}

	private static JSONObject ok() {
		JSONObject jo = new JSONObject();
		jo.put("code", IFAA_RESPONSE_CODES.IFAA_ERR_SUCCESS.getValue());
		return jo;
	}

	private static JSONObject fail(IFAA_RESPONSE_CODES code, String message) {
		JSONObject jo = new JSONObject();
		jo.put("code", code.getValue());
		jo.put("message", message);
		return jo;
	}

	/** The JSON inside a message: Base64 (wrapped lines allowed), null if it is none. */
	private static JSONObject decode(String message) {
		try {
			return JSONObject.fromObject(new String(Base64.getMimeDecoder().decode(message), StandardCharsets.UTF_8));
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static String encode(JSONObject jo) {
		return Base64.getEncoder().encodeToString(jo.toString().getBytes(StandardCharsets.UTF_8));
	}
}
