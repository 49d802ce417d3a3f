/*
 * Stand-in: the seal platform of QR seal signing (QRSeal), which DaoScanActivity reaches at the
 * QR's serviceUrl, Servers.BASE + "/seal". It holds the documents to seal: each has a business
 * number, the seal (SealSN) and certificate of the signer, and a number of signature places.
 * Protocol (form POSTs, JSON answers, as DaoScanActivity speaks it; AppCode YOUR_APP_CODE, salt
 * YOUR_SIGN_SALT, SignatureValue = hex SHA-256 of the fields joined by "&" with the salt):
 *  /seal       AppCode, BizSN, SealSN, SignatureValue -> {RetCode "1", RetMsg, BizSN, PdfHash (the
 *              hash of the first place), CertSN, SignUrl, SignCount}
 *  /seal/sign  AppCode, BizSN, HashSign (signature of the PdfHash text), CertSN, SignatureValue ->
 *              the same keys with the next place's PdfHash, "" once every place is signed.
 * Any error answers RetCode "0" and RetMsg. A signature is checked against the signer's
 * certificate (QrServer.verify): nothing beside it says whether it holds the original, so a
 * PKCS#7 SignedData holding the PdfHash text or a bare signature of it.
 * ./start: `call standin.SealServer.job "bizSN=..&certSN=..&count=2"` puts up a document for the
 * phone certificate certSN of the logged-in account (the platform's copy of the signer's
 * certificate is read from this phone for the demo); `call standin.SealServer.state "<bizSN>"`.
 */
package standin;

import android.app.Activity;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.model.Cert;
import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Hex;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class SealServer {

	static final String APP_CODE = "YOUR_APP_CODE";
	static final String SALT = "YOUR_SIGN_SALT";
	private static final SecureRandom RANDOM = new SecureRandom();

	/** A document with signature places. */
	static final class Doc {
		String bizSN;
		String sealSN;
		String certSN;
		String cert;
		final List<String> hashes = new ArrayList<>();
		final List<String> signatures = new ArrayList<>();

		String next() {
			return signatures.size() < hashes.size() ? hashes.get(signatures.size()) : "";
		}
	}

	private static final Map<String, Doc> docs = new HashMap<>();

	private final Activity activity;

	public SealServer(Activity activity) {
		this.activity = activity;
	}

	public static void register() {
		Servers.add("/seal", SealServer::handle);
	}

	/** Puts up a document of count signature places for the signer's seal and certificate. */
	public static synchronized void addDoc(String bizSN, String sealSN, String certSN, String cert, int count) {
		Doc doc = new Doc();
		doc.bizSN = bizSN;
		doc.sealSN = sealSN == null ? "" : sealSN;
		doc.certSN = certSN;
		doc.cert = cert;
		for (int i = 0; i < count; i++) {
			doc.hashes.add(randomHash());
		}
		docs.put(bizSN, doc);
	}

	/** The signatures the document got so far, and whether it is sealed. */
	public static synchronized String stateOf(String bizSN) {
		Doc doc = docs.get(bizSN);
		if (doc == null) {
			return "no document " + bizSN;
		}
		return "signed " + doc.signatures.size() + " of " + doc.hashes.size()
				+ (doc.next().isEmpty() ? ", sealed" : "");
	}

	public String job(String query) {
		Map<String, String> f = new HashMap<>();
		Servers.parse(query, f);
		Cert cert = phoneCert(activity, f.get("certSN"));
		if (cert == null) {
			return "no certificate " + f.get("certSN");
		}
		addDoc(f.get("bizSN"), cert.getSealsn(), cert.getCertsn(), cert.getCertificate(),
				Integer.parseInt(f.getOrDefault("count", "1")));
		return "document " + f.get("bizSN") + " put up";
	}

	/** The phone certificate certSN of the logged-in account (the demo's copy of the signer's). */
	static Cert phoneCert(Activity activity, String certSN) {
		return new CertDao(activity).getCertByCertsn(certSN, new AccountDao(activity).getLoginAccount().getName());
	}

	public String state(String bizSN) {
		return stateOf(bizSN);
	}

	static String randomHash() {
		byte[] b = new byte[32];
		RANDOM.nextBytes(b);
		return sha256(Hex.toHexString(b));
	}

	static String sha256(String text) {
		try {
			return Hex.toHexString(MessageDigest.getInstance("SHA-256").digest(text.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> f = Servers.form(exchange);
		JSONObject out = new JSONObject();
		synchronized (SealServer.class) {
			Doc doc = docs.get(f.getOrDefault("BizSN", ""));
			String why = null;
			boolean sign = exchange.getRequestURI().getPath().endsWith("/sign");
			if (!APP_CODE.equals(f.get("AppCode"))) {
				why = "应用代码错误";
			} else if (doc == null) {
				why = "业务单号不存在";
			} else if (!sign) {
				if (!sha256(APP_CODE + "&" + doc.bizSN + "&" + f.get("SealSN") + "&" + SALT).equals(f.get("SignatureValue"))) {
					why = "请求签名值错误";
				} else if (!doc.sealSN.equals(f.get("SealSN"))) {
					why = "印章不符";
				}
			} else {
				String hashSign = f.getOrDefault("HashSign", "");
				if (!sha256(APP_CODE + "&" + doc.bizSN + "&" + hashSign + "&" + f.get("CertSN") + "&" + SALT)
						.equals(f.get("SignatureValue"))) {
					why = "请求签名值错误";
				} else if (doc.next().isEmpty()) {
					why = "文档已签章";
				} else if (!QrServer.verify(doc.cert, doc.next(), hashSign, "1") && !QrServer.verify(doc.cert, doc.next(), hashSign)) {
					why = "签章签名验证失败";
				} else {
					doc.signatures.add(hashSign);
				}
			}
			if (why != null) {
				out.put("RetCode", "0");
				out.put("RetMsg", why);
			} else {
				out.put("RetCode", "1");
				out.put("RetMsg", "成功");
				out.put("BizSN", doc.bizSN);
				out.put("PdfHash", doc.next());
				out.put("CertSN", doc.certSN);
				out.put("SignUrl", Servers.BASE + "/seal/sign");
				out.put("SignCount", doc.hashes.size());
			}
		}
		Servers.reply(exchange, 200, "application/json", out.toString());
	}
}
