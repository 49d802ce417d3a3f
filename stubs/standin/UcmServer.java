/*
 * Stand-in: the CA's UCM co-signing server, which JShcaUcmStd reaches at the URL its host gives
 * doInitService, cannot be had. This keeps the server's key share d2 of each container and answers
 * /UCMInit, /UCMGenRandom, /UCMGenKeyPair and /UCMSignature (form bodies; JSON answers
 * {"returnCode", "returnMsg", "result"}), so that with the client's share (the shcaGmSecKit
 * shadow) the two halves make standard SM2 signatures under the joint public key
 * P = (d1*d2)^-1 * G - G.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;
import org.spongycastle.math.ec.ECPoint;

public final class UcmServer {

	private static final SecureRandom RANDOM = new SecureRandom();
	/** containerID -> the server's key share d2 */
	private static final Map<String, BigInteger> SHARES = new ConcurrentHashMap<>();
	/** appID -> the symmetric key the client sent at /UCMInit */
	private static final Map<String, String> APPS = new ConcurrentHashMap<>();

	private UcmServer() {
	}

	public static void register() {
		Servers.add("/UCMInit", exchange -> {
			Map<String, String> f = Servers.form(exchange);
			String appId = f.get("appID");
			if (appId == null || appId.isEmpty()) {
				answer(exchange, 1, "appID missing", null);
				return;
			}
			APPS.put(appId, String.valueOf(f.get("SM4Key")));
			answer(exchange, 0, "ok", null);
		});
		Servers.add("/UCMGenRandom", exchange -> {
			int len;
			try {
				len = Integer.parseInt(Servers.form(exchange).get("randomBytesLen"));
			} catch (NumberFormatException e) {
				len = -1;
			}
			if (len <= 0 || len > 1024) {
				answer(exchange, 1, "randomBytesLen must be 1..1024", null);
				return;
			}
			byte[] rnd = new byte[len];
			RANDOM.nextBytes(rnd);
			answer(exchange, 0, "ok", new JSONObject(Map.of("randomBytes", Base64.getEncoder().encodeToString(rnd))));
		});
		Servers.add("/UCMGenKeyPair", exchange -> {
			Map<String, String> f = Servers.form(exchange);
			String cid = f.get("containerID");
			ECPoint p1 = f.get("p1") == null ? null : UcmSm2.point(f.get("p1"));
			if (cid == null || cid.isEmpty() || p1 == null || p1.isInfinity()) {
				answer(exchange, 2, "containerID or p1 missing or wrong", null);
				return;
			}
			BigInteger d2 = UcmSm2.randomScalar(RANDOM);
			BigInteger d2Inv = d2.modInverse(UcmSm2.N);
			ECPoint pub = p1.multiply(d2Inv).subtract(UcmSm2.G);
			SHARES.put(cid, d2);
			answer(exchange, 0, "ok", new JSONObject(Map.of("pubKey", UcmSm2.b64(pub),
					"credential", UcmSm2.b64(UcmSm2.G.multiply(d2Inv)))));
		});
		Servers.add("/UCMSignature", exchange -> {
			Map<String, String> f = Servers.form(exchange);
			BigInteger d2 = f.get("containerID") == null ? null : SHARES.get(f.get("containerID"));
			if (d2 == null) {
				answer(exchange, 3, "no such container", null);
				return;
			}
			ECPoint q1 = f.get("q1") == null ? null : UcmSm2.point(f.get("q1"));
			byte[] e = f.get("digest") == null ? new byte[0] : Base64.getDecoder().decode(f.get("digest"));
			if (q1 == null || q1.isInfinity() || e.length != 32) {
				answer(exchange, 4, "digest or q1 missing or wrong", null);
				return;
			}
			BigInteger n = UcmSm2.N;
			BigInteger r;
			BigInteger k2;
			BigInteger k3;
			do {
				k2 = UcmSm2.randomScalar(RANDOM);
				k3 = UcmSm2.randomScalar(RANDOM);
				ECPoint x1y1 = q1.multiply(k3).add(UcmSm2.G.multiply(k2)).normalize();
				r = new BigInteger(1, e).add(x1y1.getAffineXCoord().toBigInteger()).mod(n);
			} while (r.signum() == 0);
			answer(exchange, 0, "ok", new JSONObject(Map.of("r", UcmSm2.hex(r),
					"s2", UcmSm2.hex(d2.multiply(k3).mod(n)),
					"s3", UcmSm2.hex(d2.multiply(r.add(k2)).mod(n)))));
		});
	}

	private static void answer(HttpExchange exchange, int code, String msg, JSONObject result) throws IOException {
		JSONObject o = new JSONObject();
		try {
			o.put("returnCode", code);
			o.put("returnMsg", msg);
			if (result != null) {
				o.put("result", result);
			}
		} catch (JSONException e) {
			throw new IOException(e);
		}
		Servers.reply(exchange, 200, "application/json", o.toString());
	}
}
