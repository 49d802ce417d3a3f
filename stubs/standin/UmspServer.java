/*
 * Stand-in: the CA's UMSP service platform, reached by the UniTrust SDK (UniTrustFunc) under
 * Servers.BASE + "/umsp/<Method>". It keeps accounts, password hashes, SMS/MAC codes (given back in
 * the reply, as the SDK expects), login tokens and sessions, real-name levels and client releases
 * in memory. App licence requests are always refused.
 * Protocol (ours): a form POST with the call's fields; the reply is
 * {"returnCode":0,"returnMsg":"...","result":...}, a returnCode other than 0 on failure. The
 * session calls of the app and of DaoScanActivity (LoginEx, LogoutEx, logout) work on the session
 * cookie UMSPSESSION; LoginEx/LogoutEx answer {"Result":"0","Return":""}.
 * Token: Base64 of "appID&accountUID&serial".
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Under one class-wide lock, handle takes the call name from the path after "/umsp/", reads the
 * form and the session cookie, and answers LoginEx, LogoutEx, GetCertApplyListExEx1 and
 * cookie-based logout itself; other names go to call, which returns a result for ok or throws
 * Failure for fail, both sent with HTTP status 200. The login calls store token to account name
 * and session to token, and byToken accepts a token only while both that entry and the account
 * exist. A MAC is kept per mobile number until useMac matches and removes it.
 */
public final class UmspServer {

	/** One UMSP account. */
	static final class Account {
		String name;
		String uid;
		String appID = "";
		String pwdHash = "";
		String mobile = "";
		String email = "";
		String commonName = "";
		String paperType = "1";
		String paperNO = "";
		String orgName = "";
		int accountType = 1;
		int certification;
		String registerTime;

		JSONObject toJson() {
			JSONObject jo = new JSONObject();
			jo.put("accountName", name);
			jo.put("accountUID", uid);
			jo.put("appID", appID);
			jo.put("mobile", mobile);
			jo.put("email", email);
			jo.put("commonName", commonName);
			jo.put("paperType", paperType);
			jo.put("paperNO", paperNO);
			jo.put("orgName", orgName);
			jo.put("accountType", accountType);
			jo.put("certification", certification);
			jo.put("registerTime", registerTime);
			return jo;
		}
	}

	/** A failed call: its returnCode and returnMsg. */
	static final class Failure extends Exception {
		final int code;

		Failure(int code, String msg) {
			super(msg);
			this.code = code;
		}
	}

	static final int ERR_PARAM = 1001;
	static final int ERR_NO_ACCOUNT = 1002;
	static final int ERR_PWD = 1003;
	static final int ERR_MAC = 1004;
	static final int ERR_EXISTS = 1005;
	static final int ERR_ID = 1006;
	static final int ERR_APP = 1007;
	static final int ERR_LICENCE = 2001;
	static final int ERR_TOKEN = 10012;

	static final String SESSION_COOKIE = "UMSPSESSION";

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Map<String, Account> accounts = new LinkedHashMap<>();
	private static final Map<String, String> tokens = new HashMap<>();
	private static final Map<String, String> sessions = new HashMap<>();
	private static final Map<String, String> macs = new HashMap<>();
	private static final Map<String, String> loginRequests = new HashMap<>();
	private static final Map<String, PublicKey> apps = new HashMap<>();
	private static final Map<String, String[]> releases = new HashMap<>();
	private static int serial;

	static {
		publishRelease("UniTrust", "2.0.1", Servers.BASE + "/umsp/download/UniTrust.apk", "修复已知问题");
	}

	private UmspServer() {
	}

	public static void register() {
		Servers.add("/umsp/", UmspServer::handle);
	}

	/** Registers an app's public key (Base64 X.509) under its authKeyID; a test's own call. */
	public static synchronized void registerApp(String authKeyID, String publicKeyB64) throws Exception {
		apps.put(authKeyID, KeyFactory.getInstance("RSA")
				.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKeyB64))));
	}

	/** The phone's SMS inbox: the code last sent to the number and not yet used, else null. */
	public static synchronized String sms(String mobile) {
		return macs.get(mobile);
	}

	/** Publishes a client release answered by GetClientLatestInfo. */
	public static synchronized void publishRelease(String clientName, String version, String url, String desc) {
		releases.put(clientName, new String[] {version, url, desc});
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = path.substring(path.indexOf("/umsp/") + 6);
		Map<String, String> f = Servers.form(ex);
		String session = cookie(ex);
		synchronized (UmspServer.class) {
			try {
				switch (method.toLowerCase()) {
				case "loginex":
					sessionReply(ex, loginEx(f, ex));
					return;
				case "getcertapplylistexex1": {
					JSONObject jo = new JSONObject();
					String token = session == null ? null : sessions.get(session);
					if (token == null || !tokens.containsKey(token)) {
						jo.put("Result", "1016");
						jo.put("Return", "用户未登录");
					} else {
						jo.put("Result", "0");
						jo.put("Return", "");
						jo.put("CertApplyInfoList", UmspCertServer.appliesOf(tokens.get(token)));
					}
					Servers.reply(ex, 200, "application/json", jo.toString());
					return;
				}
				case "logoutex":
					sessions.remove(session);
					sessionReply(ex, "0", "");
					return;
				case "logout":
					if (f.containsKey("tokenID")) {
						ok(ex, call("logout", f, session, ex));
						return;
					}
					// the app's logout: the session cookie's account
					if (session == null || sessions.remove(session) == null) {
						throw new Failure(ERR_TOKEN, "用户未登录");
					}
					ok(ex, null);
					return;
				default:
					Object result = call(method.toLowerCase(), f, session, ex);
					ok(ex, result);
				}
			} catch (Failure e) {
				fail(ex, e.code, e.getMessage());
			}
		}
	}

	private static Object call(String method, Map<String, String> f, String session, HttpExchange ex)
			throws Failure {
		Account act;
		switch (method) {
		case "getapplicence":
			need(f, "appID", "authKeyID", "appPackageName");
			throw new Failure(ERR_LICENCE, "应用授权许可申请被拒绝");
		case "getmac": {
			need(f, "mobile", "MACType");
			String code = String.format("%06d", RANDOM.nextInt(1000000));
			macs.put(f.get("mobile"), code);
			return code;
		}
		case "registerpersonalaccount": {
			need(f, "accountName", "MAC", "appID");
			String mobile = opt(f, "mobile", f.get("accountName"));
			if (accounts.containsKey(f.get("accountName"))) {
				throw new Failure(ERR_EXISTS, "账户已存在");
			}
			useMac(mobile, f.get("MAC"));
			act = newAccount(f.get("accountName"), f.get("appID"));
			act.mobile = mobile;
			return act.uid;
		}
		case "registeraccount": {
			need(f, "accountName", "commonName", "paperType", "paperNO", "appID");
			if (accounts.containsKey(f.get("accountName"))) {
				throw new Failure(ERR_EXISTS, "账户已存在");
			}
			if (!"".equals(opt(f, "licence", ""))) {
				throw new Failure(ERR_LICENCE, "应用授权许可码无效");
			}
			if (!"".equals(opt(f, "authKeyID", ""))) {
				checkAppSignature(f.get("authKeyID"), opt(f, "sigAlg", ""), opt(f, "signature", ""),
						f.get("accountName"));
			}
			checkPaper(f.get("paperType"), f.get("paperNO"));
			act = newAccount(f.get("accountName"), f.get("appID"));
			act.accountType = Integer.parseInt(opt(f, "accountType", "1"));
			act.commonName = f.get("commonName");
			act.paperType = f.get("paperType");
			act.paperNO = f.get("paperNO");
			act.pwdHash = opt(f, "PwdHash", "");
			act.mobile = opt(f, "mobile", "");
			act.email = opt(f, "email", "");
			act.orgName = opt(f, "orgName", "");
			return act.uid;
		}
		case "getloginrequest": {
			need(f, "accountUID");
			byUid(f.get("accountUID"));
			byte[] challenge = new byte[24];
			RANDOM.nextBytes(challenge);
			String req = new String(Base64.encode(challenge), StandardCharsets.US_ASCII);
			loginRequests.put(f.get("accountUID"), req);
			return req;
		}
		case "loginfromtpa": {
			need(f, "accountUID", "loginRequest", "sigAlg", "signature", "authKeyID");
			act = byUid(f.get("accountUID"));
			if (!f.get("loginRequest").equals(loginRequests.get(act.uid))) {
				throw new Failure(ERR_PARAM, "登录请求无效");
			}
			checkAppSignature(f.get("authKeyID"), f.get("sigAlg"), f.get("signature"), f.get("loginRequest"));
			loginRequests.remove(act.uid);
			return login(act, act.appID, ex);
		}
		case "loginbymac": {
			need(f, "accountName", "MAC", "appID");
			act = byName(f.get("accountName"));
			useMac("".equals(act.mobile) ? act.name : act.mobile, f.get("MAC"));
			return login(act, f.get("appID"), ex);
		}
		case "loginbypwd": {
			need(f, "accountName", "PwdHash", "appID");
			act = byName(f.get("accountName"));
			if ("".equals(act.pwdHash)) {
				throw new Failure(ERR_PWD, "账户未设置口令");
			}
			if (!act.pwdHash.equals(f.get("PwdHash"))) {
				throw new Failure(ERR_PWD, "账户口令错误");
			}
			return login(act, f.get("appID"), ex);
		}
		case "logout": {
			need(f, "tokenID");
			byToken(f.get("tokenID"));
			tokens.remove(f.get("tokenID"));
			sessions.values().remove(f.get("tokenID"));
			return null;
		}
		case "autologin": {
			need(f, "tokenID");
			byToken(f.get("tokenID"));
			byte[] auth = new byte[16];
			RANDOM.nextBytes(auth);
			return new String(org.spongycastle.util.encoders.Hex.encode(auth), StandardCharsets.US_ASCII);
		}
		case "resetpassword": {
			need(f, "tokenID", "accountName", "PwdHash");
			act = byToken(f.get("tokenID"));
			if (!act.name.equals(f.get("accountName"))) {
				throw new Failure(ERR_TOKEN, "令牌与账户不符");
			}
			act.pwdHash = f.get("PwdHash");
			return null;
		}
		case "changepassword": {
			need(f, "tokenID", "oldPwdHash", "PwdHash");
			act = byToken(f.get("tokenID"));
			if (!act.pwdHash.equals(f.get("oldPwdHash"))) {
				throw new Failure(ERR_PWD, "原口令错误");
			}
			act.pwdHash = f.get("PwdHash");
			return act.name;
		}
		case "isaccountexisted":
			need(f, "accountName");
			return String.valueOf(accounts.containsKey(f.get("accountName")));
		case "ispwdset":
			need(f, "accountName");
			return String.valueOf(!"".equals(byName(f.get("accountName")).pwdHash));
		case "setmobile":
			need(f, "tokenID", "mobile");
			act = byToken(f.get("tokenID"));
			act.mobile = f.get("mobile");
			return act.name;
		case "getaccountcertification":
			need(f, "tokenID", "accountName");
			byToken(f.get("tokenID"));
			return String.valueOf(byName(f.get("accountName")).certification);
		case "setaccountcertification": {
			need(f, "tokenID", "commonName", "paperType", "paperNO", "certification");
			act = byToken(f.get("tokenID"));
			checkPaper(f.get("paperType"), f.get("paperNO"));
			int level;
			try {
				level = Integer.parseInt(f.get("certification"));
			} catch (NumberFormatException e) {
				throw new Failure(ERR_PARAM, "认证等级错误");
			}
			if (level < 0 || level > 4) {
				throw new Failure(ERR_PARAM, "认证等级错误");
			}
			act.commonName = f.get("commonName");
			act.paperType = f.get("paperType");
			act.paperNO = f.get("paperNO");
			act.certification = level;
			return act.toJson();
		}
		case "getpersonalinfo":
			need(f, "tokenID");
			return byToken(f.get("tokenID")).toJson();
		case "getaccountinfo":
			need(f, "accountName");
			if (!"".equals(opt(f, "tokenID", ""))) {
				byToken(f.get("tokenID"));
			}
			return byName(f.get("accountName")).toJson();
		case "getclientlatestinfo": {
			need(f, "clientName", "currentVersion");
			String[] rel = releases.get(f.get("clientName"));
			if (rel == null) {
				throw new Failure(ERR_PARAM, "客户端不存在");
			}
			JSONObject jo = new JSONObject();
			jo.put("clientName", f.get("clientName"));
			jo.put("latestVersion", rel[0]);
			jo.put("needUpdate", compareVersion(f.get("currentVersion"), rel[0]) < 0);
			jo.put("downloadUrl", rel[1]);
			jo.put("description", rel[2]);
			return jo;
		}
		default:
			throw new Failure(404, "没有此服务: " + method);
		}
	}

	/** The account of the session cookie, or of the token given. */
	static synchronized String accountNameOf(String tokenID) throws Failure {
		return byToken(tokenID).name;
	}

	static Account byToken(String tokenID) throws Failure {
		String name = tokens.get(tokenID);
		if (name == null || !accounts.containsKey(name)) {
			throw new Failure(ERR_TOKEN, "用户令牌无效或已过期");
		}
		return accounts.get(name);
	}

	static Account byName(String name) throws Failure {
		Account act = accounts.get(name);
		if (act == null) {
			throw new Failure(ERR_NO_ACCOUNT, "账户不存在");
		}
		return act;
	}

	private static Account byUid(String uid) throws Failure {
		for (Account act : accounts.values()) {
			if (act.uid.equals(uid)) {
				return act;
			}
		}
		throw new Failure(ERR_NO_ACCOUNT, "账户不存在");
	}

	private static Account newAccount(String name, String appID) {
		Account act = new Account();
		act.name = name;
		act.uid = UUID.randomUUID().toString();
		act.appID = appID;
		act.registerTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		accounts.put(name, act);
		return act;
	}

	/** A new token and session for the account; the reply carries the token and the account. */
	private static JSONObject login(Account act, String appID, HttpExchange ex) {
		String token = new String(Base64.encode((appID + "&" + act.uid + "&" + (++serial)).getBytes(StandardCharsets.UTF_8)),
				StandardCharsets.US_ASCII);
		tokens.put(token, act.name);
		String session = UUID.randomUUID().toString().replace("-", "");
		sessions.put(session, token);
		ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + session + "; Path=/");
		JSONObject jo = new JSONObject();
		jo.put("tokenID", token);
		jo.put("accountName", act.name);
		jo.put("account", act.toJson());
		return jo;
	}

	private static String[] loginEx(Map<String, String> f, HttpExchange ex) {
		Account act = accounts.get(f.get("AccountName"));
		if (act == null) {
			return new String[] {"1002", "账户不存在"};
		}
		if (!act.pwdHash.equals(f.get("PwdHash"))) {
			return new String[] {"1003", "账户口令错误"};
		}
		login(act, act.appID, ex);
		return new String[] {"0", ""};
	}

	/** The token of the request's session cookie, or null. */
	static String sessionToken(HttpExchange ex) {
		String s = cookie(ex);
		return s == null ? null : sessions.get(s);
	}

	private static String cookie(HttpExchange ex) {
		String header = ex.getRequestHeaders().getFirst("Cookie");
		if (header == null) {
			return null;
		}
		for (String part : header.split(";")) {
			String[] kv = part.trim().split("=", 2);
			if (kv.length == 2 && SESSION_COOKIE.equals(kv[0])) {
				return kv[1];
			}
		}
		return null;
	}

	static void useMac(String mobile, String mac) throws Failure {
		String code = macs.get(mobile);
		if (code == null || !code.equals(mac)) {
			throw new Failure(ERR_MAC, "短信验证码错误或已失效");
		}
		macs.remove(mobile);
	}

	private static void checkAppSignature(String authKeyID, String sigAlg, String signature, String data)
			throws Failure {
		PublicKey key = apps.get(authKeyID);
		if (key == null) {
			throw new Failure(ERR_APP, "应用未注册");
		}
		try {
			Signature sig = Signature.getInstance(sigAlg);
			sig.initVerify(key);
			sig.update(data.getBytes(StandardCharsets.UTF_8));
			if (sig.verify(Base64.decode(signature))) {
				return;
			}
		} catch (Exception e) {
			// falls through to the refusal
		}
		throw new Failure(ERR_APP, "应用签名验证失败");
	}

	/** paperType 1 (resident ID card): 18 characters whose last one is the ISO 7064 check. */
	static void checkPaper(String paperType, String paperNO) throws Failure {
		if (!"1".equals(paperType)) {
			return;
		}
		if (!paperNO.matches("\\d{17}[\\dXx]")) {
			throw new Failure(ERR_ID, "证件号码格式错误");
		}
		int[] weight = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (paperNO.charAt(i) - '0') * weight[i];
		}
		char check = "10X98765432".charAt(sum % 11);
		if (Character.toUpperCase(paperNO.charAt(17)) != check) {
			throw new Failure(ERR_ID, "证件号码校验错误");
		}
	}

	private static int compareVersion(String a, String b) {
		String[] pa = a.split("\\.");
		String[] pb = b.split("\\.");
		for (int i = 0; i < Math.max(pa.length, pb.length); i++) {
			int va = i < pa.length ? parseInt(pa[i]) : 0;
			int vb = i < pb.length ? parseInt(pb[i]) : 0;
			if (va != vb) {
				return va < vb ? -1 : 1;
			}
		}
		return 0;
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	static void need(Map<String, String> f, String... keys) throws Failure {
		for (String k : keys) {
			if (f.get(k) == null || "".equals(f.get(k))) {
				throw new Failure(ERR_PARAM, "缺少参数" + k);
			}
		}
	}

	static String opt(Map<String, String> f, String key, String def) {
		String v = f.get(key);
		return v == null ? def : v;
	}

	static void ok(HttpExchange ex, Object result) throws IOException {
		JSONObject jo = new JSONObject();
		jo.put("returnCode", 0);
		jo.put("returnMsg", "成功");
		if (result != null) {
			jo.put("result", result);
		}
		Servers.reply(ex, 200, "application/json", jo.toString());
	}

	static void fail(HttpExchange ex, int code, String msg) throws IOException {
		JSONObject jo = new JSONObject();
		jo.put("returnCode", code);
		jo.put("returnMsg", msg);
		Servers.reply(ex, 200, "application/json", jo.toString());
	}

	private static void sessionReply(HttpExchange ex, String... resultAndReturn) throws IOException {
		JSONObject jo = new JSONObject();
		jo.put("Result", resultAndReturn[0]);
		jo.put("Return", resultAndReturn[1]);
		Servers.reply(ex, 200, "application/json", jo.toString());
	}
}
