/*
 * Stand-in: the business part of the CA's UMSP service platform (seals, organisations,
 * certificate applications, payments, business records), reached by the UniTrust SDK
 * (UniTrustFunc) under Servers.BASE + "/umsp/biz/<Method>". Same protocol as UmspServer (form POST,
 * reply {"returnCode","returnMsg","result"}); every call carries the UMSP tokenID, whose account it
 * works for. All state is kept in memory:
 *  - seals: made from the holder's certificate and a real picture (PNG/JPEG, its size read from it);
 *    the stand-in's seal issuer (an RSA key and self-signed certificate made at start) signs
 *    sealSN|sealName|id|certSN|SHA-256(picData)|notBefore|notAfter; status 1 valid, 2 frozen,
 *    3 revoked (final).
 *  - organisations: the register AddOrgInfo fills (keyed by paper number), which AuthOrg,
 *    VerifyOrg and GetOrgInfo check; when the adding account is the legal representative (its
 *    real name and paper number), his mobile is kept and AuthLRByMAC checks a GetMAC code sent to it.
 *  - certificate applications: the catalogue of applications (publishApp) and what each
 *    certificate has opened, with status 1 open / 3 revoked and a year's validity.
 *  - payments: WeChat/Alipay orders always stay unpaid (NOTPAY) unless a test's own call sets one
 *    paid (setPaid); organisation transfers (ApplyOrgPay) send a random amount of 0.01-0.99 that
 *    AuthOrgPay must name (transferAmount tells it to a test).
 *  - records: uploaded records and e-business-licence actions per account; QR codes and signing
 *    jobs put up by business systems (putQRCode, putSignBiz).
 *  - IsValidApplication: an application is valid with a licence, which is always refused: "false".
 * ./start: `call standin.UmspBizServer.qrCode "<content>"` puts up a QR code and prints its SN;
 * `call standin.UmspBizServer.signBiz "data=..&certSN=.."` puts up a signing job for a phone
 * certificate of the logged-in account and prints its number.
 */
package standin;

import android.app.Activity;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.model.Cert;
import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.Provider;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Serves the UMSP business calls from memory: register first makes the seal issuer's RSA key and
 * self-signed certificate, then sends every /umsp/biz/ path to handle. handle takes the lowercased
 * last path segment as the method name, requires tokenID, resolves its account through
 * UmspServer.byToken and lets call dispatch; each Failure becomes an error reply. Requests and
 * most of the static helpers lock UmspServer.class around the shared static maps. Seals, orders,
 * transfers and opened applications are tied to the caller's account name. Serial numbers come
 * from newSN: a counter padded to four digits, followed by the hex of eight random bytes.
 */
public final class UmspBizServer {

	static final int ERR_SEAL = 4001;
	static final int ERR_ORG = 4002;
	static final int ERR_APP = 4003;
	static final int ERR_PAY = 4004;
	static final int ERR_BIZ = 4005;

	static final String SEAL_VALID = "1";
	static final String SEAL_REVOKED = "3";
	static final String NOTPAY = "NOTPAY";
	static final String PAID = "SUCCESS";
	private static final String VID = "UMSP";
	/** the price of a personal / an organisation certificate (yuan) */
	private static final String FEE_PERSON = "50.00";
	private static final String FEE_ORG = "300.00";

	static final class Seal {
		String sealSN;
		String account;
		String userType;
		String userName;
		String userID;
		String sealName;
		String picData;
		String picType;
		int width;
		int height;
		String certSN;
		String cert;
		String notBefore;
		String notAfter;
		String signal;
		String status = SEAL_VALID;
	}

	static final class Org {
		String orgName;
		String paperType;
		String paperNO;
		String lrName;
		String lrPaperType;
		String lrPaperNO;
		String lrMobile = "";
		String orgType = "1";
		String account;
		boolean lrAuthenticated;
		boolean payVerified;
	}

	static final class Order {
		String orderID;
		String account;
		String channel;
		String orderUID;
		String amount;
		String status = NOTPAY;
	}

	static final class Transfer {
		String txSN;
		String account;
		String paperNO;
		String bankID;
		String bankName;
		String bankNO;
		String amount;
		String status = "1";
		String applyTime;
		int tries;
	}

	static final class SignBiz {
		String data;
		String cert;
		String status = "0";
		String signValue = "";
		String errMsg = "";
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Provider SC = new BouncyCastleProvider();
	private static final Map<String, Seal> seals = new LinkedHashMap<>();
	private static final Map<String, Org> orgs = new LinkedHashMap<>();
	private static final Map<String, String> apps = new LinkedHashMap<>();
	/** certSN -> appOID -> {status, notAfter, account} */
	private static final Map<String, Map<String, String[]>> opened = new HashMap<>();
	private static final Map<String, Order> orders = new LinkedHashMap<>();
	private static final Map<String, Transfer> transfers = new LinkedHashMap<>();
	private static final Map<String, String> banks = new LinkedHashMap<>();
	private static final Map<String, JSONArray> records = new HashMap<>();
	private static final Map<String, String> qrCodes = new HashMap<>();
	private static final Map<String, SignBiz> signBizs = new HashMap<>();
	private static KeyPair issuer;
	private static String issuerCert;
	private static int serial;

	static {
		publishApp("2.999.1.1", "网上办事大厅");
		publishApp("2.999.1.2", "电子招投标");
		banks.put("102", "中国工商银行");
		banks.put("103", "中国农业银行");
		banks.put("104", "中国银行");
		banks.put("105", "中国建设银行");
	}

	private final Activity activity;

	/** ./start makes one with the current activity. */
	public UmspBizServer(Activity activity) {
		this.activity = activity;
	}

	public static void register() {
		try {
			makeIssuer();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Servers.add("/umsp/biz/", UmspBizServer::handle);
	}

	/** Adds an application to the catalogue QueryAllCertApp answers. */
	public static synchronized void publishApp(String oid, String name) {
		apps.put(oid, name);
	}

	/**
	 * Sets a WeChat/Alipay order paid (by its order number or the caller's order UID); a test's own
	 * call, by reflection: not public, so ./start's call can't reach it.
	 */
	static void setPaid(String order) {
		synchronized (UmspServer.class) {
			for (Order o : orders.values()) {
				if (o.orderID.equals(order) || order.equals(o.orderUID)) {
					o.status = PAID;
				}
			}
		}
	}

	/** The amount an organisation transfer sent, as the bank statement shows it; a test's own call. */
	public static String transferAmount(String txSN) {
		synchronized (UmspServer.class) {
			Transfer t = transfers.get(txSN);
			return t == null ? null : t.amount;
		}
	}

	/** The records an account uploaded and its e-business-licence actions. */
	public static JSONArray recordsOf(String account) {
		synchronized (UmspServer.class) {
			JSONArray list = records.get(account);
			return list == null ? new JSONArray() : JSONArray.fromObject(list);
		}
	}

	/** Puts up a QR code for content (a business system's call); returns its SN. */
	public static String putQRCode(String content) {
		synchronized (UmspServer.class) {
			String sn = newSN();
			qrCodes.put(sn, content);
			return sn;
		}
	}

	/** Puts up data for the holder of cert (Base64) to sign (a business system's call); returns its number. */
	public static String putSignBiz(String data, String cert) {
		synchronized (UmspServer.class) {
			SignBiz biz = new SignBiz();
			biz.data = data;
			biz.cert = cert;
			String no = newSN();
			signBizs.put(no, biz);
			return no;
		}
	}

	public String qrCode(String content) {
		return putQRCode(content);
	}

	public String signBiz(String query) {
		Map<String, String> f = new HashMap<>();
		Servers.parse(query, f);
		Cert cert = new CertDao(activity).getCertByCertsn(f.get("certSN"),
				new AccountDao(activity).getLoginAccount().getName());
		if (cert == null) {
			return "no certificate " + f.get("certSN");
		}
		return putSignBiz(f.get("data"), cert.getCertificate());
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = path.substring(path.lastIndexOf('/') + 1).toLowerCase();
		Map<String, String> f = Servers.form(ex);
		synchronized (UmspServer.class) {
			try {
				UmspServer.need(f, "tokenID");
				UmspServer.ok(ex, call(method, UmspServer.byToken(f.get("tokenID")), f));
			} catch (UmspServer.Failure e) {
				UmspServer.fail(ex, e.code, e.getMessage());
			}
		}
	}

	private static Object call(String method, UmspServer.Account act, Map<String, String> f)
			throws UmspServer.Failure {
		switch (method) {
		// 印章
		case "makeseal":
			UmspServer.need(f, "userType", "userName", "id", "sealName", "picData", "picType", "certSN", "cert");
			return sealJson(makeSeal(act, f));
		case "querysealstatus":
			UmspServer.need(f, "sealType", "sealSN");
			return sealOf(act, f).status;
		case "getseal":
			UmspServer.need(f, "sealType", "sealSN");
			return sealJson(sealOf(act, f));
		case "setsealstatus": {
			UmspServer.need(f, "sealType", "sealSN", "sealStatus", "certSN");
			Seal s = sealOf(act, f);
			if (!s.certSN.equalsIgnoreCase(f.get("certSN"))) {
				throw new UmspServer.Failure(ERR_SEAL, "印章与证书不符");
			}
			if (SEAL_REVOKED.equals(s.status)) {
				throw new UmspServer.Failure(ERR_SEAL, "印章已撤销");
			}
			if (!f.get("sealStatus").matches("[123]")) {
				throw new UmspServer.Failure(ERR_SEAL, "印章状态错误");
			}
			s.status = f.get("sealStatus");
			return null;
		}
		case "verifyseal":
			UmspServer.need(f, "sealSN");
			return verifySeal(f);
		case "getsealpics": {
			UmspServer.need(f, "paperType", "paperNO");
			JSONArray list = new JSONArray();
			for (Seal s : seals.values()) {
				if (s.userID.equals(f.get("paperNO")) && SEAL_VALID.equals(s.status)) {
					JSONObject jo = new JSONObject();
					jo.put("sealSN", s.sealSN);
					jo.put("sealName", s.sealName);
					jo.put("picType", s.picType);
					jo.put("picData", s.picData);
					list.add(jo);
				}
			}
			return list;
		}
		// 单位
		case "addorginfo": {
			UmspServer.need(f, "orgName", "paperType", "paperNO", "LRName", "LRPaperType", "LRPaperNO");
			Org org = orgs.get(f.get("paperNO"));
			if (org != null && !org.account.equals(act.name)) {
				throw new UmspServer.Failure(ERR_ORG, "单位信息已由其他账户登记");
			}
			org = new Org();
			org.orgName = f.get("orgName");
			org.paperType = f.get("paperType");
			org.paperNO = f.get("paperNO");
			org.lrName = f.get("LRName");
			org.lrPaperType = f.get("LRPaperType");
			org.lrPaperNO = f.get("LRPaperNO");
			org.account = act.name;
			if (act.commonName.equals(org.lrName) && act.paperNO.equalsIgnoreCase(org.lrPaperNO)) {
				org.lrMobile = "".equals(act.mobile) ? act.name : act.mobile;
			}
			orgs.put(org.paperNO, org);
			return orgJson(org);
		}
		case "authorg": {
			UmspServer.need(f, "orgName", "paperType", "paperNO", "LRName", "LRPaperType", "LRPaperNO");
			Org org = orgs.get(f.get("paperNO"));
			return String.valueOf(org != null && org.orgName.equals(f.get("orgName"))
					&& org.paperType.equals(f.get("paperType")) && org.lrName.equals(f.get("LRName"))
					&& org.lrPaperType.equals(f.get("LRPaperType")) && org.lrPaperNO.equalsIgnoreCase(f.get("LRPaperNO")));
		}
		case "verifyorg": {
			UmspServer.need(f, "orgName", "paperType", "paperNO");
			Org org = orgs.get(f.get("paperNO"));
			if (org == null || !org.orgName.equals(f.get("orgName"))
					|| !"".equals(UmspServer.opt(f, "LRName", "")) && !org.lrName.equals(f.get("LRName"))
					|| !"".equals(UmspServer.opt(f, "LRPaperNO", "")) && !org.lrPaperNO.equalsIgnoreCase(f.get("LRPaperNO"))) {
				throw new UmspServer.Failure(ERR_ORG, "单位信息核验不通过");
			}
			JSONObject jo = orgJson(org);
			jo.remove("orgName");
			return jo;
		}
		case "getorginfo":
			UmspServer.need(f, "paperType", "paperNO");
			return orgJson(orgOf(f));
		case "authlrbymac": {
			UmspServer.need(f, "paperType", "paperNO", "MAC");
			Org org = orgOf(f);
			if ("".equals(org.lrMobile)) {
				throw new UmspServer.Failure(ERR_ORG, "法定代表人手机号未登记");
			}
			UmspServer.useMac(org.lrMobile, f.get("MAC"));
			org.lrAuthenticated = true;
			return "true";
		}
		case "sendsmsnotify": {
			UmspServer.need(f, "mobile", "notifyType");
			if (!f.get("mobile").matches("1\\d{10}")) {
				throw new UmspServer.Failure(UmspServer.ERR_PARAM, "手机号码格式错误");
			}
			JSONObject jo = new JSONObject();
			jo.put("smsID", newSN());
			jo.put("mobile", f.get("mobile"));
			jo.put("notifyType", f.get("notifyType"));
			jo.put("sendTime", now());
			return jo;
		}
		// 证书应用
		case "queryallcertapp": {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> e : apps.entrySet()) {
				JSONObject jo = new JSONObject();
				jo.put("appOID", e.getKey());
				jo.put("appName", e.getValue());
				list.add(jo);
			}
			return list;
		}
		case "querycertapp": {
			UmspServer.need(f, "certSN");
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String[]> e : certApps(act, f.get("certSN")).entrySet()) {
				JSONObject jo = new JSONObject();
				jo.put("appOID", e.getKey());
				jo.put("appName", apps.get(e.getKey()));
				jo.put("status", e.getValue()[0]);
				jo.put("notAfter", e.getValue()[1]);
				list.add(jo);
			}
			return list;
		}
		case "applycertapp":
		case "renewcertapp":
		case "revokecertapp":
			UmspServer.need(f, "certSN", "appOIDs");
			changeCertApps(method, act, f.get("certSN"), f.get("appOIDs"));
			return null;
		case "isvalidapplication":
			// an application is valid with a licence, and the licence server refuses every one
			UmspServer.need(f, "appID");
			return "false";
		// 支付
		case "wechatpayunifiedorder": {
			UmspServer.need(f, "requestNumber");
			JSONObject apply = null;
			for (Object o : UmspCertServer.appliesOf(act.name)) {
				if (f.get("requestNumber").equals(((JSONObject) o).getString("requestNumber"))) {
					apply = (JSONObject) o;
				}
			}
			if (apply == null) {
				throw new UmspServer.Failure(ERR_PAY, "证书申请不存在");
			}
			Order o = order(act, "WECHAT", f.get("requestNumber"),
					UmspCertServer.isOrg(apply.getString("certType")) ? FEE_ORG : FEE_PERSON);
			JSONObject jo = new JSONObject();
			jo.put("out_trade_no", o.orderID);
			jo.put("prepay_id", "wx" + o.orderID);
			jo.put("total_fee", new BigDecimal(o.amount).movePointRight(2).intValue());
			jo.put("body", "数字证书 " + apply.getString("certType"));
			jo.put("trade_type", "APP");
			return jo;
		}
		case "wechatpayqueryorder": {
			UmspServer.need(f, "out_trade_no");
			Order o = orders.get(f.get("out_trade_no"));
			if (o == null || !o.account.equals(act.name)) {
				throw new UmspServer.Failure(ERR_PAY, "订单不存在");
			}
			JSONObject jo = new JSONObject();
			jo.put("out_trade_no", o.orderID);
			jo.put("trade_state", o.status);
			jo.put("total_fee", new BigDecimal(o.amount).movePointRight(2).intValue());
			return jo;
		}
		case "alipay":
		case "wxpay": {
			UmspServer.need(f, "orderUID", "amount");
			if (!f.get("amount").matches("\\d{1,9}(\\.\\d{1,2})?") || new BigDecimal(f.get("amount")).signum() <= 0) {
				throw new UmspServer.Failure(ERR_PAY, "支付金额错误");
			}
			return orderJson(order(act, "alipay".equals(method) ? "ALIPAY" : "WECHAT", f.get("orderUID"),
					new BigDecimal(f.get("amount")).setScale(2).toPlainString()));
		}
		case "querypay":
			UmspServer.need(f, "orderUID");
			for (Order o : orders.values()) {
				if (f.get("orderUID").equals(o.orderUID) && o.account.equals(act.name)) {
					return orderJson(o);
				}
			}
			throw new UmspServer.Failure(ERR_PAY, "订单不存在");
		case "getbanklist": {
			JSONArray list = new JSONArray();
			for (Map.Entry<String, String> e : banks.entrySet()) {
				JSONObject jo = new JSONObject();
				jo.put("bankID", e.getKey());
				jo.put("bankName", e.getValue());
				list.add(jo);
			}
			return list;
		}
		case "applyorgpay": {
			UmspServer.need(f, "paperType", "paperNO", "orgBankName", "orgBankNO", "bankID");
			Org org = orgOf(f);
			if (!banks.containsKey(f.get("bankID"))) {
				throw new UmspServer.Failure(ERR_PAY, "不支持的银行");
			}
			if (!f.get("orgBankNO").matches("\\d{8,30}")) {
				throw new UmspServer.Failure(ERR_PAY, "银行账号格式错误");
			}
			Transfer t = new Transfer();
			t.txSN = newSN();
			t.account = act.name;
			t.paperNO = org.paperNO;
			t.bankID = f.get("bankID");
			t.bankName = f.get("orgBankName");
			t.bankNO = f.get("orgBankNO");
			t.amount = BigDecimal.valueOf(1 + RANDOM.nextInt(99), 2).toPlainString();
			t.applyTime = now();
			transfers.put(t.txSN, t);
			return transferJson(t);
		}
		case "authorgpay": {
			UmspServer.need(f, "txSN", "amount");
			Transfer t = transfers.get(f.get("txSN"));
			if (t == null || !t.account.equals(act.name)) {
				throw new UmspServer.Failure(ERR_PAY, "打款记录不存在");
			}
			if (!"1".equals(t.status)) {
				throw new UmspServer.Failure(ERR_PAY, "2".equals(t.status) ? "打款已验证" : "打款验证次数已用完");
			}
			BigDecimal amount;
			try {
				amount = new BigDecimal(f.get("amount"));
			} catch (NumberFormatException e) {
				throw new UmspServer.Failure(ERR_PAY, "打款金额格式错误");
			}
			if (amount.compareTo(new BigDecimal(t.amount)) != 0) {
				if (++t.tries >= 3) {
					t.status = "3";
				}
				throw new UmspServer.Failure(ERR_PAY, "打款金额不符");
			}
			t.status = "2";
			orgs.get(t.paperNO).payVerified = true;
			return "true";
		}
		case "queryorgpay": {
			UmspServer.need(f, "paperType", "paperNO");
			Transfer last = null;
			for (Transfer t : transfers.values()) {
				if (t.paperNO.equals(f.get("paperNO")) && t.account.equals(act.name)) {
					last = t;
				}
			}
			if (last == null) {
				throw new UmspServer.Failure(ERR_PAY, "没有对公打款记录");
			}
			return transferJson(last);
		}
		// 业务记录
		case "uploadrecord": {
			UmspServer.need(f, "bizType", "bizTime");
			parseTime(f.get("bizTime"));
			JSONObject jo = new JSONObject();
			jo.put("bizType", f.get("bizType"));
			jo.put("bizTime", f.get("bizTime"));
			jo.put("message", UmspServer.opt(f, "message", ""));
			jo.put("appID", UmspServer.opt(f, "appID", ""));
			record(act, jo);
			return null;
		}
		case "getqrcodeinfo": {
			UmspServer.need(f, "qrCodeSN");
			String content = qrCodes.get(f.get("qrCodeSN"));
			if (content == null) {
				throw new UmspServer.Failure(ERR_BIZ, "二维码不存在或已失效");
			}
			return content;
		}
		case "getsignbizdata": {
			UmspServer.need(f, "signBizNO");
			SignBiz biz = signBizOf(f);
			JSONObject jo = new JSONObject();
			jo.put("signBizNO", f.get("signBizNO"));
			jo.put("data", biz.data);
			jo.put("status", biz.status);
			return jo;
		}
		case "uploadsignvalue": {
			UmspServer.need(f, "signBizNO");
			SignBiz biz = signBizOf(f);
			if (!"0".equals(biz.status)) {
				throw new UmspServer.Failure(ERR_BIZ, "签名业务已完成");
			}
			String value = UmspServer.opt(f, "signValue", "");
			if (!"".equals(value)) {
				if (!QrServer.verify(biz.cert, biz.data, value)) {
					throw new UmspServer.Failure(ERR_BIZ, "签名验证失败");
				}
				biz.status = "1";
				biz.signValue = value;
			} else if (!"".equals(UmspServer.opt(f, "errMsg", ""))) {
				biz.status = "2";
				biz.errMsg = f.get("errMsg");
			} else {
				throw new UmspServer.Failure(UmspServer.ERR_PARAM, "缺少签名值");
			}
			JSONObject jo = new JSONObject();
			jo.put("signBizNO", f.get("signBizNO"));
			jo.put("status", biz.status);
			return jo;
		}
		case "eblmanage":
			UmspServer.need(f, "bizType");
			eblManage(act, f);
			return null;
		default:
			throw new UmspServer.Failure(404, "没有此服务: " + method);
		}
	}

	// ---------------------------------------------------------------- seals

	private static Seal makeSeal(UmspServer.Account act, Map<String, String> f) throws UmspServer.Failure {
		X509Certificate cert;
		try {
			cert = (X509Certificate) CertificateFactory.getInstance("X.509", SC)
					.generateCertificate(new ByteArrayInputStream(Base64.decode(f.get("cert"))));
		} catch (Exception e) {
			throw new UmspServer.Failure(ERR_SEAL, "证书格式错误");
		}
		if (!cert.getSerialNumber().toString(16).equalsIgnoreCase(f.get("certSN"))) {
			throw new UmspServer.Failure(ERR_SEAL, "证书序列号不符");
		}
		if (cert.getNotAfter().before(new Date())) {
			throw new UmspServer.Failure(ERR_SEAL, "证书已过期");
		}
		BufferedImage picture;
		try {
			picture = ImageIO.read(new ByteArrayInputStream(Base64.decode(f.get("picData"))));
		} catch (Exception e) {
			picture = null;
		}
		if (picture == null) {
			throw new UmspServer.Failure(ERR_SEAL, "印章图片格式错误");
		}
		Seal s = new Seal();
		s.sealSN = newSN();
		s.account = act.name;
		s.userType = f.get("userType");
		s.userName = f.get("userName");
		s.userID = f.get("id");
		s.sealName = f.get("sealName");
		s.picData = f.get("picData");
		s.picType = f.get("picType");
		s.width = picture.getWidth();
		s.height = picture.getHeight();
		s.certSN = f.get("certSN").toLowerCase();
		s.cert = f.get("cert");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		s.notBefore = sdf.format(cert.getNotBefore());
		s.notAfter = sdf.format(cert.getNotAfter());
		try {
			Signature sig = Signature.getInstance("SHA256withRSA", SC);
			sig.initSign(issuer.getPrivate());
			sig.update(sealContent(s.sealSN, s.sealName, s.userID, s.certSN, s.picData, s.notBefore, s.notAfter));
			s.signal = new String(Base64.encode(sig.sign()), StandardCharsets.US_ASCII);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		seals.put(s.sealSN, s);
		return s;
	}

	private static byte[] sealContent(String sealSN, String sealName, String userID, String certSN, String picData,
			String notBefore, String notAfter) throws Exception {
		String picHash = Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(picData.getBytes(StandardCharsets.US_ASCII)));
		return String.join("|", sealSN, sealName, userID, certSN.toLowerCase(), picHash, notBefore, notAfter)
				.getBytes(StandardCharsets.UTF_8);
	}

	private static Seal sealOf(UmspServer.Account act, Map<String, String> f) throws UmspServer.Failure {
		Seal s = seals.get(f.get("sealSN"));
		if (s == null || !s.account.equals(act.name)) {
			throw new UmspServer.Failure(ERR_SEAL, "印章不存在");
		}
		if (!s.userType.equals(f.get("sealType"))) {
			throw new UmspServer.Failure(ERR_SEAL, "印章类型不符");
		}
		return s;
	}

	private static JSONObject sealJson(Seal s) {
		JSONObject jo = new JSONObject();
		jo.put("sealSN", s.sealSN);
		jo.put("vid", VID);
		jo.put("sealName", s.sealName);
		jo.put("sealType", s.userType);
		jo.put("userName", s.userName);
		jo.put("picData", s.picData);
		jo.put("picType", s.picType);
		jo.put("picWidth", String.valueOf(s.width));
		jo.put("picHeight", String.valueOf(s.height));
		jo.put("certSN", s.certSN);
		jo.put("cert", s.cert);
		jo.put("issuerCert", issuerCert);
		jo.put("notBefore", s.notBefore);
		jo.put("notAfter", s.notAfter);
		jo.put("signal", s.signal);
		jo.put("sealStatus", s.status);
		return jo;
	}

	/** Checks the seal sent: the issuer's signature of its content, its status and its validity. */
	private static JSONObject verifySeal(Map<String, String> f) {
		Seal s = seals.get(f.get("sealSN"));
		String reason = "";
		try {
			Signature sig = Signature.getInstance("SHA256withRSA", SC);
			sig.initVerify(issuer.getPublic());
			sig.update(sealContent(f.get("sealSN"), UmspServer.opt(f, "sealName", ""), s == null ? "" : s.userID,
					UmspServer.opt(f, "certSN", ""), UmspServer.opt(f, "picData", ""), UmspServer.opt(f, "notBefore", ""),
					UmspServer.opt(f, "notAfter", "")));
			if (s == null || !sig.verify(Base64.decode(UmspServer.opt(f, "signal", "")))) {
				reason = "印章签名验证失败";
			} else if (!SEAL_VALID.equals(s.status)) {
				reason = SEAL_REVOKED.equals(s.status) ? "印章已撤销" : "印章已冻结";
			} else if (new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(s.notAfter).before(new Date())) {
				reason = "印章已过期";
			}
		} catch (Exception e) {
			reason = "印章签名验证失败";
		}
		JSONObject jo = new JSONObject();
		jo.put("sealSN", f.get("sealSN"));
		jo.put("valid", "".equals(reason));
		jo.put("reason", reason);
		return jo;
	}

	// ---------------------------------------------------------------- organisations, apps, orders

	private static Org orgOf(Map<String, String> f) throws UmspServer.Failure {
		Org org = orgs.get(f.get("paperNO"));
		if (org == null || !org.paperType.equals(f.get("paperType"))) {
			throw new UmspServer.Failure(ERR_ORG, "单位信息不存在");
		}
		return org;
	}

	private static JSONObject orgJson(Org org) {
		JSONObject jo = new JSONObject();
		jo.put("orgName", org.orgName);
		jo.put("LRName", org.lrName);
		jo.put("LRPaperType", org.lrPaperType);
		jo.put("LRPaperNO", org.lrPaperNO);
		jo.put("LRMobile", org.lrMobile);
		jo.put("orgType", org.orgType);
		return jo;
	}

	/** The applications a certificate of the account opened (none yet: an empty map). */
	private static Map<String, String[]> certApps(UmspServer.Account act, String certSN) throws UmspServer.Failure {
		Map<String, String[]> m = opened.computeIfAbsent(certSN.toLowerCase(), k -> new LinkedHashMap<>());
		for (String[] v : m.values()) {
			if (!v[2].equals(act.name)) {
				throw new UmspServer.Failure(ERR_APP, "证书不属于本账户");
			}
		}
		return m;
	}

	private static void changeCertApps(String method, UmspServer.Account act, String certSN, String appOIDs)
			throws UmspServer.Failure {
		Map<String, String[]> m = certApps(act, certSN);
		List<String> oids = new ArrayList<>();
		for (String oid : appOIDs.split(",")) {
			oid = oid.trim();
			if (!apps.containsKey(oid)) {
				throw new UmspServer.Failure(ERR_APP, "应用不存在: " + oid);
			}
			boolean open = m.containsKey(oid) && "1".equals(m.get(oid)[0]);
			if ("applycertapp".equals(method) == open) {
				throw new UmspServer.Failure(ERR_APP, (open ? "应用已开通: " : "应用未开通: ") + oid);
			}
			oids.add(oid);
		}
		for (String oid : oids) {
			Calendar end = Calendar.getInstance();
			if ("renewcertapp".equals(method)) {
				end.setTime(parseTimeUnchecked(m.get(oid)[1]));
			}
			end.add(Calendar.YEAR, 1);
			String status = "revokecertapp".equals(method) ? "3" : "1";
			String notAfter = "revokecertapp".equals(method) ? m.get(oid)[1]
					: new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(end.getTime());
			m.put(oid, new String[] {status, notAfter, act.name});
		}
	}

	/** The account's unpaid order for orderUID on the channel (the same amount), or a new one. */
	private static Order order(UmspServer.Account act, String channel, String orderUID, String amount)
			throws UmspServer.Failure {
		for (Order o : orders.values()) {
			if (o.account.equals(act.name) && o.channel.equals(channel) && o.orderUID.equals(orderUID)) {
				if (!o.amount.equals(amount)) {
					throw new UmspServer.Failure(ERR_PAY, "订单金额不符");
				}
				if (PAID.equals(o.status)) {
					throw new UmspServer.Failure(ERR_PAY, "订单已支付");
				}
				return o;
			}
		}
		Order o = new Order();
		o.orderID = newSN();
		o.account = act.name;
		o.channel = channel;
		o.orderUID = orderUID;
		o.amount = amount;
		orders.put(o.orderID, o);
		return o;
	}

	private static JSONObject orderJson(Order o) {
		JSONObject jo = new JSONObject();
		jo.put("orderUID", o.orderUID);
		jo.put("tradeNo", o.orderID);
		jo.put("payChannel", o.channel);
		jo.put("amount", o.amount);
		jo.put("status", o.status);
		return jo;
	}

	private static JSONObject transferJson(Transfer t) {
		JSONObject jo = new JSONObject();
		jo.put("txSN", t.txSN);
		jo.put("paperNO", t.paperNO);
		jo.put("bankName", t.bankName);
		jo.put("bankNO", t.bankNO);
		jo.put("status", t.status);
		jo.put("applyTime", t.applyTime);
		return jo;
	}

	// ---------------------------------------------------------------- records

	private static SignBiz signBizOf(Map<String, String> f) throws UmspServer.Failure {
		SignBiz biz = signBizs.get(f.get("signBizNO"));
		if (biz == null) {
			throw new UmspServer.Failure(ERR_BIZ, "签名业务不存在");
		}
		return biz;
	}

	/** e-business licence: 1 shows the organisation's licence as a QR code, 2 checks a scanned one. */
	private static void eblManage(UmspServer.Account act, Map<String, String> f) throws UmspServer.Failure {
		JSONObject jo = new JSONObject();
		jo.put("bizType", "EBL" + f.get("bizType"));
		jo.put("bizTime", now());
		if ("1".equals(f.get("bizType"))) {
			UmspServer.need(f, "creditNumber");
			Org org = orgs.get(f.get("creditNumber"));
			if (org == null || !org.account.equals(act.name)) {
				throw new UmspServer.Failure(ERR_ORG, "单位信息不存在");
			}
			JSONObject licence = orgJson(org);
			licence.put("creditNumber", org.paperNO);
			String sn = newSN();
			qrCodes.put(sn, licence.toString());
			jo.put("message", sn);
			jo.put("isBar", UmspServer.opt(f, "isBar", "0"));
		} else if ("2".equals(f.get("bizType"))) {
			UmspServer.need(f, "QRContent");
			if (!qrCodes.containsKey(f.get("QRContent"))) {
				throw new UmspServer.Failure(ERR_BIZ, "营业执照二维码无效");
			}
			jo.put("message", f.get("QRContent"));
		} else {
			throw new UmspServer.Failure(UmspServer.ERR_PARAM, "业务类型错误");
		}
		record(act, jo);
	}

	private static void record(UmspServer.Account act, JSONObject jo) {
		records.computeIfAbsent(act.name, k -> new JSONArray()).add(jo);
	}

	private static Date parseTime(String time) throws UmspServer.Failure {
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			sdf.setLenient(false);
			return sdf.parse(time);
		} catch (ParseException e) {
			throw new UmspServer.Failure(UmspServer.ERR_PARAM, "时间格式错误");
		}
	}

	private static Date parseTimeUnchecked(String time) {
		try {
			return parseTime(time);
		} catch (UmspServer.Failure e) {
			throw new IllegalStateException(e);
		}
	}

	private static String now() {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	private static String newSN() {
		byte[] b = new byte[8];
		RANDOM.nextBytes(b);
		return String.format("%04d", ++serial) + Hex.toHexString(b);
	}

	/** The seal issuer: an RSA key and its self-signed certificate. */
	private static void makeIssuer() throws Exception {
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA", SC);
		kpg.initialize(2048, RANDOM);
		issuer = kpg.generateKeyPair();
		AlgorithmIdentifier alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier(UmspCertServer.OID_SHA256_RSA), DERNull.INSTANCE);
		X500Name name = new X500Name("CN=Stand-in Seal Issuer,O=Stand-in CA,C=CN");
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 20);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(BigInteger.ONE));
		tbs.setSignature(alg);
		tbs.setIssuer(name);
		tbs.setSubject(name);
		tbs.setStartDate(new Time(new Date()));
		tbs.setEndDate(new Time(end.getTime()));
		tbs.setSubjectPublicKeyInfo(SubjectPublicKeyInfo.getInstance(issuer.getPublic().getEncoded()));
		byte[] tbsDer = tbs.generateTBSCertificate().getEncoded(ASN1Encoding.DER);
		Signature sig = Signature.getInstance("SHA256withRSA", SC);
		sig.initSign(issuer.getPrivate());
		sig.update(tbsDer);
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(org.spongycastle.asn1.ASN1Primitive.fromByteArray(tbsDer));
		v.add(alg);
		v.add(new DERBitString(sig.sign()));
		issuerCert = new String(Base64.encode(new DERSequence(v).getEncoded(ASN1Encoding.DER)), StandardCharsets.US_ASCII);
	}
}
