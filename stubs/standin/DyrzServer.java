/*
 * Stand-in for the DYRZ identity-verification server that com.garlator.dyrz talks to (Config's
 * server_url and server_url_t both name it, under /dyrz). It keeps merchants (app id, the app's
 * RSA public key, status, trust, contracts), the identities it can confirm (name, ID number,
 * mobile, bank card, e市民 token, the photo on file: standin.FaceCamera's picture of that person),
 * and the codes, tokens and face sessions it issues. Every request is a form: params is the
 * RSA-encrypted, URL-encoded field string under this server's key (its certificate is
 * Constants.server_cert), sign the app's SHA256withRSA signature over it. Answers are URL-encoded
 * JSON: {encrypted:true, biz_response: RSA-encrypted to the app's key (user/info: a digital
 * envelope), biz_response_sign: this server's signature} or {encrypted:false,
 * biz_response:{error_code, error_message}}.
 * Served: /v1/app/init, /v1/auth/mobile, /v1/auth/bankcard, /v1/auth/detectauth,
 * /v1/auth/detectinfo (takes the face the face SDK stand-in filmed for the session and compares
 * it with the photo on file as FaceUmsp compares faces; similarity 0..1000, the same person above
 * 600), /v1/auth/eshimin (an e市民 user, the mobile, and its token), /v1/auth/token, /v1/user/info.
 */
package standin;

import android.util.Base64;

import com.sun.net.httpserver.HttpExchange;
import com.tencent.authsdk.AuthSDKApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.Key;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class DyrzServer {

	/** This server's private key; Constants.server_cert holds its certificate. */
	private static final String SERVER_KEY =
			"MIIEvAIBADANBgkqhkiG9w0BAQEFAASCBKYwggSiAgEAAoIBAQDXDdOYyrErhtMQ3MJrWUckFvWh" +
			"D4EH6oTI+L3Bayy7T25yfcGDhXk5+TQVbvFpBRtG0uudCSHFd1PA+Io7TGVF8j0oxnDzn9EDTj2F" +
			"Uq8Mv5zLSKkteRam9cQrRzessHjTAlRwhy9QVLZec19p6O8bOwWpVTnK5jkKE1HqMV3Dg0ixboG8" +
			"dI7LaBpc24ajGsHv7/rKLNeJz8tdRBb+/4UJlpUkavEeBdbPqGN0vwPPhfQFgVC04jXRU6i7VYB/" +
			"BBnE0bxAgtw3QQ6xMjU3AR0Z8s01KjvnrmxlXRU3jOQ/Pg5EF2Q8/3UL/LDp4sKp70bRZK+IEayY" +
			"MOA8onq/JMs1AgMBAAECggEAIamR5hhQPEp57mlH64rJhn4ri78ECQuuJlE9TrHqihVoafaCXIZ/" +
			"j9IQ04wOsMwyVVc9t1KPHTxM+WdOJ/MQ5S6CYUgStSfejUBpg92J9hpmPjHM/Ye3QoI05ztaHSdw" +
			"ekMimYynnNDtzQINPORPzTjjbXqgNcDsy8VzbI+2qBwyxOOCQG8oQRZ3t41ifgYcIlYrjcHpIJCh" +
			"I9IB6hm3dt7rJQBVUo6wVGj0a+cRA5miILu/8jZI0F2MKoRcojfUZthIcGbB1NqdRUoi1nPsv7NB" +
			"Mo1dBHPAlXxEsCEG0XBqCriMpRoZszzeVxJYC80k+X3uLRDRfx3jvPb0fvW5wQKBgQDumPBgNpW1" +
			"nLIrUq7LeKSrT8blmc3cfXi4OX/jLZ/O1dr0belilSH3xurlVCMNKpf43iP9Jpf4SBXHQWG1Vb5u" +
			"F/eezzRIYgmRJ4InfUnpRBU7wk37uVBLpQ4faEhbE1mFWZ5ZvgowxzIiUBQU+ezH/bYkLcwr2uHf" +
			"0lVsxLMD1QKBgQDmvUm8DsNRgkqoTfZUCr20fePJJAG6HbowyZNfTJKxaJchfqhUIWbcxfQpHzys" +
			"2TGqY/h6pg3GIrSXK+e2L0Miey/nJgm7yG3AccIeJ/KKTRM2F/K1WVu4CNGR5IlTS24P1M9Gq8It" +
			"KhzbPSUoIz8ty3yLANuxR0ZSKKCXmCQ54QKBgAqaARRFWKGZNNF3+wxPcAGsqcnJ67vAV3zYETam" +
			"8FLgbbouqBAZUEkSLZ3C/0u2eMo2FKNK87W0fkM8RHsqNCvwJLCJxGjy8jng54eZqY8T112wZIaq" +
			"1UaHLvl2SMDDO1cRhFe4eftw3mln5XyJHlxEibNR1aCdOSwYzHLoyouBAoGAVSDS+lnr/791MeEJ" +
			"l3obAWNMzeHF7VeYYPWNtKQ4ntF6qLXk/p0QKTWzXhSTOyYqp7WYcA+hl08ol3lwVIvdVfRi+QHU" +
			"p35L16tgteWBGztSciultPiR2TUPtKa/b4atxZN7IZSu4CDgYpaNheBzJ78iZNpdM2ubayZoEWXl" +
			"P6ECgYAZGTvGoQW7/hjycfL58IXBtHpBrEHCU1Op9a0j6NCMKXSlGH0gkY+8lq+wLbfyYF/0q/kR" +
			"3NvTnnNBVRLP8M9YGxkqtV2zoCzQiq1T/yISckR3Rd7eMsuF6HKXsimsSzOgAWU/BVQYIl3rysaE" +
			"U1KjvknFdk4waaeqkDJGYBHwzQ==";

	/** The public key of the app registered as merchant "gsyct" (DYRZConfigure holds its private key). */
	private static final String GSYCT_APP_KEY =
			"MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAscZh266mujHW+uEdeAFeD+scc/qxU4CY" +
			"JpEojVtFpts0tlTXBrF5cf7mspsIKK+16lqUMG0eE07GFW7+M+elXuLFL4pxBK8RbB4i8ReXkAR5" +
			"78xMcSp1n889if5LwXZDSWQlMaFmbncvcsAg5z1X6GvB2v8sR/inH3RBbD4aRM7PqjPviuUPbOEu" +
			"oLF8mIC4NJKiPbVHjjjQ3i7Xv3Jm36ecrWPYgYa2iqIuSV35sdPBzsvfqC5BBUm+896o4uGB+B2J" +
			"QldEWxqsfRyio94DQdbfwZXt4J3zyxD93tSQl63cuA+wf70rtHZL2k6QTIs3255TO8x/22Tb2wvV" +
			"fEKjoQIDAQAB";

	/** Contract ids and their names: 1 face, 6 mobile, 7 bank card, 8 Alipay, 15 e市民, 34 face with Alipay. */
	private static final Map<Integer, String> AUTH_TYPES = new LinkedHashMap<>();

	private static final Map<String, Merchant> MERCHANTS = new HashMap<>();
	private static final List<Person> PERSONS = new ArrayList<>();
	private static final Map<String, Grant> CODES = new HashMap<>();
	private static final Map<String, Grant> TOKENS = new HashMap<>();
	private static final Map<String, Grant> SESSIONS = new HashMap<>();
	private static final SecureRandom RANDOM = new SecureRandom();

	static {
		AUTH_TYPES.put(1, "人脸识别");
		AUTH_TYPES.put(6, "手机号认证");
		AUTH_TYPES.put(7, "银行卡认证");
		AUTH_TYPES.put(8, "支付宝认证");
		AUTH_TYPES.put(15, "e市民认证");
		AUTH_TYPES.put(34, "人脸识别+支付宝");
		Merchant gsyct = new Merchant(GSYCT_APP_KEY, "gsyct");
		gsyct.contracts.addAll(AUTH_TYPES.keySet());
		MERCHANTS.put("gsyct", gsyct);
		PERSONS.add(new Person("张三", "110101199003074477", "13800000001", "6222020000000000011", "esm-7c21a9", "face"));
		PERSONS.add(new Person("李四", "310104198507153023", "13900000002", "6222020000000000022", "esm-4b8d30", "other"));
		PERSONS.add(new Person("王五", "440106197212250018", "13700000003", "6222020000000000033", "esm-e15f62", null));
	}

	/** A merchant: status 1 in service, 2 stopped, other closed; trusted apps show the consent page. */
	public static final class Merchant {
		final PublicKey key;
		public int status = 1;
		public boolean trusted = true;
		public final String name;
		public final List<Integer> contracts = new ArrayList<>();

		Merchant(String publicKey, String name) {
			try {
				key = KeyFactory.getInstance("RSA").generatePublic(
						new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			this.name = name;
		}
	}

	private static final class Person {
		final String name;
		final String idCard;
		final String mobile;
		final String bankCard;
		final String eshiminToken;
		/** The FaceCamera scene of this person's photo on file, or null: no photo. */
		final String photo;

		Person(String name, String idCard, String mobile, String bankCard, String eshiminToken, String photo) {
			this.name = name;
			this.idCard = idCard;
			this.mobile = mobile;
			this.bankCard = bankCard;
			this.eshiminToken = eshiminToken;
			this.photo = photo;
		}
	}

	/** What a code, token or face session stands for. */
	private static final class Grant {
		final Merchant merchant;
		final Person person;
		final String name;
		final String idCard;

		Grant(Merchant merchant, Person person, String name, String idCard) {
			this.merchant = merchant;
			this.person = person;
			this.name = name;
			this.idCard = idCard;
		}
	}

	/** A refusal answered as {encrypted:false, biz_response:{error_code, error_message}}. */
	private static final class Refusal extends Exception {
		final String code;

		Refusal(String code, String message) {
			super(message);
			this.code = code;
		}
	}

	private DyrzServer() {
	}

	static void register() {
		Servers.add("/dyrz", DyrzServer::handle);
	}

	/** The merchant registered under this app id (a test may change its status, trust or contracts). */
	public static synchronized Merchant merchant(String appId) {
		return MERCHANTS.get(appId);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		String path = exchange.getRequestURI().getPath();
		int v1 = path.indexOf("/v1/");
		Map<String, String> form = Servers.form(exchange);
		String answer;
		try {
			if (v1 < 0) {
				throw new Refusal("SHOP.missing_interfaceconfig", "接口不存在");
			}
			synchronized (DyrzServer.class) {
				answer = serve(path.substring(v1 + 3), form);
			}
		} catch (Refusal r) {
			answer = refusal(r);
		} catch (JSONException e) {
			answer = refusal(new Refusal("ALDEREL.system_error", String.valueOf(e)));
		}
		Servers.reply(exchange, 200, "text/plain", URLEncoder.encode(answer, "UTF-8"));
	}

	private static String serve(String endpoint, Map<String, String> form) throws Refusal, JSONException {
		String appId = form.get("app_id");
		if (appId == null || appId.isEmpty()) {
			throw new Refusal("SHOP.missing_appid_param", "缺少app_id");
		}
		Merchant merchant = MERCHANTS.get(appId);
		if (merchant == null) {
			throw new Refusal("SHOP.invalid_appid_param", "app_id无效");
		}
		if (!"UTF-8".equals(form.get("charset"))) {
			throw new Refusal("SHOP.invalid_charset_param", "charset无效");
		}
		if (!"app".equals(form.get("channel"))) {
			throw new Refusal("SHOP.invalid_channel_param", "channel无效");
		}
		Map<String, String> p = fields(merchant, form);
		if ("/app/init".equals(endpoint)) {
			return init(merchant);
		}
		if (merchant.status != 1) {
			throw new Refusal("SHOP.invalid_app_status", "商户状态无效");
		}
		switch (endpoint) {
		case "/auth/token":
			return token(merchant, p);
		case "/user/info":
			return userInfo(merchant, p);
		case "/auth/mobile":
			return mobile(merchant, transaction(p));
		case "/auth/bankcard":
			return bankCard(merchant, transaction(p));
		case "/auth/detectauth":
			return detectAuth(merchant, transaction(p));
		case "/auth/detectinfo":
			return detectInfo(merchant, transaction(p));
		case "/auth/eshimin":
			return eshimin(merchant, transaction(p));
		default:
			throw new Refusal("SHOP.missing_interfaceconfig", "接口不存在");
		}
	}

	/** Decrypts params and checks the app's signature over them; the fields, split once on & and =. */
	private static Map<String, String> fields(Merchant merchant, Map<String, String> form) throws Refusal {
		String sign = form.get("sign");
		String params = form.get("params");
		if (sign == null || sign.isEmpty()) {
			throw new Refusal("SHOP.missing_sign_param", "缺少sign");
		}
		if (params == null || params.isEmpty()) {
			throw new Refusal("SHOP.missing_params_param", "缺少params");
		}
		byte[] plain;
		try {
			plain = rsa(Cipher.DECRYPT_MODE, serverKey(),
					Base64.decode(URLDecoder.decode(params, "UTF-8"), Base64.DEFAULT));
		} catch (Exception e) {
			throw new Refusal("SHOP.decode_private_key_error", "参数解密失败");
		}
		try {
			Signature verifier = Signature.getInstance("SHA256withRSA");
			verifier.initVerify(merchant.key);
			verifier.update(plain);
			if (!verifier.verify(Base64.decode(URLDecoder.decode(sign, "UTF-8"), Base64.DEFAULT))) {
				throw new Refusal("SHOP.verify_sign_app_public_key_error", "验签失败");
			}
		} catch (Refusal r) {
			throw r;
		} catch (Exception e) {
			throw new Refusal("SHOP.sign_system_param_error", "签名无效");
		}
		Map<String, String> p = new HashMap<>();
		String text = URLDecoder.decode(new String(plain, StandardCharsets.UTF_8), StandardCharsets.UTF_8);
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				p.put(pair.substring(0, eq), pair.substring(eq + 1));
			}
		}
		return p;
	}

	/** The fields of a check, which names its transaction. */
	private static Map<String, String> transaction(Map<String, String> p) throws Refusal {
		String id = p.get("transaction_id");
		if (id == null || id.isEmpty() || "null".equals(id)) {
			throw new Refusal("ALDEREL.invalid_transaction_id", "交易号无效");
		}
		return p;
	}

	private static String init(Merchant merchant) throws JSONException {
		JSONArray types = new JSONArray();
		for (int id : merchant.contracts) {
			types.put(new JSONObject().put("id", id).put("name", AUTH_TYPES.get(id)));
		}
		JSONObject data = new JSONObject().put("status", merchant.status).put("name", merchant.name)
				.put("trusted", merchant.trusted).put("auth_types", types);
		return encrypted(merchant, new JSONObject().put("success", true).put("logo", "").put("data", data));
	}

	private static String mobile(Merchant merchant, Map<String, String> p) throws Refusal, JSONException {
		contract(merchant, 6);
		Person person = null;
		for (Person each : PERSONS) {
			if (each.mobile.equals(p.get("mobile_num"))) {
				person = each;
			}
		}
		int verify = person == null ? 4 : !same(person, p) ? 2 : 1;
		return verified(merchant, verify, person, 0);
	}

	private static String bankCard(Merchant merchant, Map<String, String> p) throws Refusal, JSONException {
		contract(merchant, 7);
		Person person = null;
		for (Person each : PERSONS) {
			if (each.bankCard.equals(p.get("bank_card"))) {
				person = each;
			}
		}
		String mobile = p.get("mobile_num");
		int verify = person == null ? 7 : !same(person, p) ? 2
				: mobile != null && !mobile.equals(person.mobile) ? 6 : 1;
		return verified(merchant, verify, person, 0);
	}

	private static String detectAuth(Merchant merchant, Map<String, String> p) throws Refusal, JSONException {
		contract(merchant, 1, 34);
		String idCard = p.get("id_card");
		if (idCard == null || !idCard.matches("\\d{17}[\\dXx]|\\d{15}")) {
			return encrypted(merchant, new JSONObject().put("verify", 13).put("success", true));
		}
		String bizToken = UUID.randomUUID().toString();
		SESSIONS.put(bizToken, new Grant(merchant, null, p.get("name"), idCard));
		return encrypted(merchant, new JSONObject().put("verify", 1).put("success", true).put("biz_token", bizToken));
	}

	/**
	 * The face session's result: a face filmed, the identity held, its name, a photo on file, and
	 * the filmed face against that photo (the similarity answered with a mismatch).
	 */
	private static String detectInfo(Merchant merchant, Map<String, String> p) throws Refusal, JSONException {
		contract(merchant, 1, 34);
		String bizToken = p.get("biz_token");
		Grant session = SESSIONS.get(bizToken);
		if (session == null || session.merchant != merchant) {
			throw new Refusal("ALDEREL.parameter_invalid", "biz_token无效");
		}
		SESSIONS.remove(bizToken);
		Person person = null;
		for (Person each : PERSONS) {
			if (each.idCard.equalsIgnoreCase(session.idCard)) {
				person = each;
			}
		}
		int[] face = FaceUmsp.skinOrNull(AuthSDKApi.filmed(bizToken));
		int verify = face == null ? 17 : person == null ? 4
				: !person.name.equals(session.name) ? 3 : person.photo == null ? 5 : 1;
		int similarity = 0;
		if (verify == 1) {
			int[] photo = FaceUmsp.skinOrNull(photo(person.photo));
			similarity = similarity(face, photo);
			verify = FaceUmsp.samePerson(face, photo) ? 1 : 9;
		}
		return verified(merchant, verify, person, similarity);
	}

	/** An e市民 login handed on: the user (its mobile) and the token e市民 issued to it. */
	private static String eshimin(Merchant merchant, Map<String, String> p) throws Refusal, JSONException {
		contract(merchant, 15);
		for (Person each : PERSONS) {
			if (each.eshiminToken.equals(p.get("token")) && each.mobile.equals(p.get("username"))) {
				return verified(merchant, 1, each, 0);
			}
		}
		throw new Refusal("SHOP.token_invalid", "e市民令牌无效");
	}

	/** A photo on file: FaceCamera's picture of the person, as a JPEG. */
	private static byte[] photo(String scene) {
		return FaceCamera.jpeg(FaceCamera.render(scene, 0, FaceCamera.WIDTH, FaceCamera.HEIGHT));
	}

	/** 0..1000 from two skin colours: 10 less for each unit of RGB distance. */
	private static int similarity(int[] a, int[] b) {
		return (int) Math.max(0, Math.round(1000 - 10 * FaceUmsp.distance(a, b)));
	}

	private static String token(Merchant merchant, Map<String, String> p) throws Refusal, JSONException {
		Grant grant = CODES.remove(p.get("code"));
		if (grant == null || grant.merchant != merchant) {
			throw new Refusal("ALDEREL.authentication_fail", "code无效");
		}
		String accessToken = random();
		TOKENS.put(accessToken, grant);
		return encrypted(merchant, new JSONObject().put("success", true).put("access_token", accessToken));
	}

	private static String userInfo(Merchant merchant, Map<String, String> p) throws Refusal, JSONException {
		Grant grant = TOKENS.get(p.get("access_token"));
		if (grant == null || grant.merchant != merchant) {
			throw new Refusal("SHOP.token_invalid", "access_token无效");
		}
		JSONObject user = new JSONObject().put("name", grant.person.name).put("id_card", grant.person.idCard);
		JSONObject inner = new JSONObject().put("success", true).put("user", user);
		try {
			String text = URLEncoder.encode(inner.toString(), "UTF-8");
			return new JSONObject().put("encrypted", true).put("biz_response", envelope(merchant.key, text))
					.put("biz_response_sign", sign(text.getBytes(StandardCharsets.UTF_8))).toString();
		} catch (Exception e) {
			throw new Refusal("ALDEREL.system_error", String.valueOf(e));
		}
	}

	private static void contract(Merchant merchant, int... ids) throws Refusal {
		for (int id : ids) {
			if (merchant.contracts.contains(id)) {
				return;
			}
		}
		throw new Refusal("ALDEREL.no_valid_arrangement", "无有效合约");
	}

	private static boolean same(Person person, Map<String, String> p) {
		return person.name.equals(p.get("name")) && person.idCard.equalsIgnoreCase(p.get("id_card"));
	}

	/** A check's answer: verify, and on 1 a one-time code for the token; else msg and similarity. */
	private static String verified(Merchant merchant, int verify, Person person, int similarity) throws JSONException {
		JSONObject inner = new JSONObject().put("verify", verify).put("success", true);
		if (verify == 1) {
			String code = random();
			CODES.put(code, new Grant(merchant, person, person.name, person.idCard));
			inner.put("code", code);
		} else {
			inner.put("msg", MESSAGES.getOrDefault(verify, "认证失败")).put("similarity", String.valueOf(similarity));
		}
		return encrypted(merchant, inner);
	}

	private static final Map<Integer, String> MESSAGES = new HashMap<>();

	static {
		MESSAGES.put(2, "比对不一致");
		MESSAGES.put(3, "身份证号姓名不一致");
		MESSAGES.put(4, "未查询到数据");
		MESSAGES.put(5, "身份比对一致，库中无照片");
		MESSAGES.put(6, "银行卡号一致，手机号不一致");
		MESSAGES.put(7, "无效银行卡");
		MESSAGES.put(9, "人脸识别比对不一致");
		MESSAGES.put(17, "检测人脸失败");
	}

	private static String encrypted(Merchant merchant, JSONObject inner) throws JSONException {
		try {
			byte[] text = URLEncoder.encode(inner.toString(), "UTF-8").getBytes(StandardCharsets.UTF_8);
			return new JSONObject().put("encrypted", true)
					.put("biz_response", Base64.encodeToString(rsa(Cipher.ENCRYPT_MODE, merchant.key, text), Base64.NO_WRAP))
					.put("biz_response_sign", sign(text)).toString();
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
			throw new JSONException(String.valueOf(e));
		}
	}

	private static String refusal(Refusal r) {
		try {
			JSONObject error = new JSONObject().put("error_code", r.code).put("error_message", r.getMessage());
			return new JSONObject().put("encrypted", false).put("biz_response", error.toString()).toString();
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Base64 of: 2-byte length n, n bytes RSA-wrapped AES key, 16-byte IV, AES/CBC/PKCS5 text. */
	private static String envelope(PublicKey key, String text) throws Exception {
		byte[] aesKey = new byte[16];
		byte[] iv = new byte[16];
		RANDOM.nextBytes(aesKey);
		RANDOM.nextBytes(iv);
		Cipher wrap = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		wrap.init(Cipher.ENCRYPT_MODE, key);
		byte[] wrapped = wrap.doFinal(aesKey);
		Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
		aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"), new IvParameterSpec(iv));
		byte[] body = aes.doFinal(text.getBytes(StandardCharsets.UTF_8));
		ByteBuffer out = ByteBuffer.allocate(2 + wrapped.length + iv.length + body.length);
		out.putShort((short) wrapped.length).put(wrapped).put(iv).put(body);
		return Base64.encodeToString(out.array(), Base64.NO_WRAP);
	}

	private static String sign(byte[] data) throws Exception {
		Signature signer = Signature.getInstance("SHA256withRSA");
		signer.initSign(serverKey());
		signer.update(data);
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}

	private static PrivateKey serverKey() throws Exception {
		return KeyFactory.getInstance("RSA").generatePrivate(
				new PKCS8EncodedKeySpec(Base64.decode(SERVER_KEY, Base64.DEFAULT)));
	}

	/** RSA/PKCS#1 v1.5 in blocks of the key's size (less 11 bytes when encrypting). */
	private static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		int size = (((RSAKey) key).getModulus().bitLength() + 7) / 8;
		int block = mode == Cipher.ENCRYPT_MODE ? size - 11 : size;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int off = 0; off < data.length; off += block) {
			out.write(cipher.doFinal(data, off, Math.min(block, data.length - off)));
		}
		return out.toByteArray();
	}

	private static String random() {
		byte[] bytes = new byte[16];
		RANDOM.nextBytes(bytes);
		StringBuilder text = new StringBuilder();
		for (byte b : bytes) {
			text.append(String.format("%02x", b & 0xff));
		}
		return text.toString();
	}
}
