/*
 * Stand-in: the business system behind a QR code (QR login, sign, batch sign, envelope decrypt),
 * which DaoScanActivity posts to at Servers.BASE + "/qr" (the QR's serviceUrl, or its URL minus
 * the action). It checks each signature it gets against the certificate sent with it (SHA256withRSA,
 * or SM3withSM2 with the default user ID, Spongy Castle): with msgWrapper "1" posted beside it a
 * signature is a PKCS#7 SignedData that must hold the signed text, else the bare signature. It
 * keeps what it got under the bizSN and answers 200 {"returnCode":0,...}, or 400
 * {"returnCode":1,"returnMsg":why} when a signature does not verify.
 * Bodies (JSON, as DaoScanActivity sends them): login {bizSN, randomNumber, cert, signature, ...},
 * sign {bizSN, message, cert, signature, msgWrapper, ...}, batch sign {bizSN, messages[], cert,
 * signature[], msgWrapper, ...} with every value URL-encoded, decrypt {bizSN, message (the plain text),
 * encryptData, certSN}.
 * ./start: `call standin.QrServer.record "<bizSN>"` prints what the server got for it.
 */
package standin;

import android.app.Activity;

import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.SignedData;
import org.spongycastle.asn1.cms.SignerInfo;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.Provider;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPublicKey;
import java.util.LinkedHashMap;
import java.util.Map;

public final class QrServer {

	private static final Provider SC = new BouncyCastleProvider();
	/** bizSN -> what the server got for it */
	private static final Map<String, JSONObject> records = new LinkedHashMap<>();

	/** ./start makes one with the current activity. */
	public QrServer(Activity activity) {
	}

	public static void register() {
		Servers.add("/qr", QrServer::handle);
	}

	/** What the server got for bizSN ({} when nothing came), with "verified" true or false. */
	public static synchronized JSONObject get(String bizSN) {
		JSONObject jo = records.get(bizSN);
		return jo == null ? new JSONObject() : jo;
	}

	public String record(String bizSN) {
		return get(bizSN).toString();
	}

	private static void handle(HttpExchange exchange) throws IOException {
		JSONObject in = JSONObject.fromObject(new String(Servers.body(exchange), StandardCharsets.UTF_8));
		JSONObject rec = new JSONObject();
		String why = null;
		try {
			if (in.containsKey("messages")) {
				// 批量签名：各值经URL编码
				JSONArray messages = in.getJSONArray("messages");
				JSONArray signatures = in.getJSONArray("signature");
				String cert = decode(in.getString("cert"));
				String wrapper = decode(in.optString("msgWrapper"));
				rec.put("type", "signEx");
				rec.put("msgWrapper", wrapper);
				JSONArray plain = new JSONArray();
				for (int i = 0; i < messages.size(); i++) {
					plain.add(decode(messages.getString(i)));
					if (i >= signatures.size() || !verify(cert, plain.getString(i), decode(signatures.getString(i)), wrapper)) {
						why = "第" + (i + 1) + "个签名验证失败";
					}
				}
				rec.put("messages", plain);
				rec.put("bizSN", decode(in.getString("bizSN")));
				rec.put("certSN", decode(in.optString("certSN")));
			} else if (in.containsKey("encryptData")) {
				rec.put("type", "decrypt");
				rec.put("message", in.getString("message"));
				rec.put("bizSN", in.getString("bizSN"));
				rec.put("certSN", in.optString("certSN"));
			} else {
				boolean login = in.containsKey("randomNumber");
				String data = login ? in.getString("randomNumber") : in.getString("message");
				rec.put("type", login ? "login" : "sign");
				rec.put("message", data);
				rec.put("bizSN", in.getString("bizSN"));
				rec.put("certSN", in.optString("certSN"));
				rec.put("idNumber", in.optString("idNumber"));
				rec.put("msgWrapper", in.optString("msgWrapper"));
				if (!verify(in.getString("cert"), data, in.getString("signature"), in.optString("msgWrapper"))) {
					why = "签名验证失败";
				}
			}
		} catch (RuntimeException e) {
			why = "请求数据格式错误: " + e.getMessage();
		}
		rec.put("verified", why == null);
		synchronized (QrServer.class) {
			records.put(rec.optString("bizSN"), rec);
		}
		JSONObject out = new JSONObject();
		out.put("returnCode", why == null ? 0 : 1);
		out.put("returnMsg", why == null ? "成功" : why);
		Servers.reply(exchange, why == null ? 200 : 400, "application/json", out.toString());
	}

	private static String decode(String value) {
		return URLDecoder.decode(value, StandardCharsets.UTF_8);
	}

	/**
	 * As verify(certB64, data, signatureB64), the signature taken out of a PKCS#7 SignedData that
	 * holds data when msgWrapper is "1".
	 */
	public static boolean verify(String certB64, String data, String signatureB64, String msgWrapper) {
		if (!"1".equals(msgWrapper)) {
			return verify(certB64, data, signatureB64);
		}
		try {
			SignedData sd = SignedData.getInstance(ContentInfo.getInstance(Base64.decode(signatureB64)).getContent());
			byte[] origin = ASN1OctetString.getInstance(sd.getEncapContentInfo().getContent()).getOctets();
			SignerInfo signer = SignerInfo.getInstance(sd.getSignerInfos().getObjectAt(0));
			return data.equals(new String(origin, StandardCharsets.UTF_8))
					&& verify(certB64, data, Base64.toBase64String(signer.getEncryptedDigest().getOctets()));
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Whether signature (Base64) is the signature of data (UTF-8) by the key of the certificate
	 * (Base64 DER): SM3withSM2 (user ID 1234567812345678, DER r and s) for an SM2 key, else
	 * SHA256withRSA.
	 */
	public static boolean verify(String certB64, String data, String signatureB64) {
		try {
			X509Certificate cert = (X509Certificate) CertificateFactory.getInstance("X.509", SC)
					.generateCertificate(new ByteArrayInputStream(Base64.decode(certB64)));
			byte[] bData = data.getBytes(StandardCharsets.UTF_8);
			if (cert.getPublicKey() instanceof RSAPublicKey) {
				Signature s = Signature.getInstance("SHA256withRSA", SC);
				s.initVerify(cert.getPublicKey());
				s.update(bData);
				return s.verify(Base64.decode(signatureB64));
			}
			SM2Signer s = new SM2Signer();
			s.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(cert.getPublicKey()),
					"1234567812345678".getBytes(StandardCharsets.US_ASCII)));
			ASN1Sequence rs = ASN1Sequence.getInstance(Base64.decode(signatureB64));
			return s.verifySignature(bData, ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(),
					ASN1Integer.getInstance(rs.getObjectAt(1)).getValue());
		} catch (Exception e) {
			return false;
		}
	}
}
