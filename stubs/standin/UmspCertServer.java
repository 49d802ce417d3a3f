/*
 * Stand-in: the CA's UCM certificate service, reached by the UniTrust SDK (UniTrustFunc) under
 * Servers.BASE + "/ucm/<Method>" (same protocol as UmspServer: form POST, reply
 * {"returnCode","returnMsg","result"}; calls carry the UMSP tokenID). It makes an RSA and an SM2
 * CA (key and self-signed certificate) at start and issues real X.509 certificates from real
 * PKCS#10 requests (the request's signature is checked): an application (requestNumber) is kept
 * per account and certificate type, and issued, renewed, revoked and reissued certificates are
 * kept with their status. Subject: CN=commonName (O=orgName for organisation types), C=CN; the
 * holder's paper number goes in extension 1.2.156.10260.4.1.1 (PrintableString), extInfos
 * ({"oid":"text"}) in further extensions ([1] UTF8String). An SM2 certificate comes as a double
 * certificate: with it the CA makes an encryption key pair, issues its certificate ("encCert") and
 * gives its private key enveloped to the signing key of the request ("encPrivateKey", a GM/T 0009
 * SM2EnvelopedKey: the SM4 key SM2-encrypted, the private key under SM4-ECB), as a key imports it.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Encoding;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.pkcs.ContentInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.pkcs.SignedData;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.BasicConstraints;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.ExtensionsGenerator;
import org.spongycastle.asn1.x509.KeyUsage;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import java.io.IOException;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Provider;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.ECPrivateKey;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.X509EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UmspCertServer {

	static final String OID_SM3_SM2 = "1.2.156.10197.1.501";
	static final String OID_SHA256_RSA = "1.2.840.113549.1.1.11";
	static final String OID_SHA1_RSA = "1.2.840.113549.1.1.5";
	/** the holder's paper (ID) number */
	static final String OID_PAPER_NO = "1.2.156.10260.4.1.1";
	/** SM2 signatures use the standard user ID */
	static final byte[] SM2_ID = "1234567812345678".getBytes();

	static final int ERR_P10 = 3001;
	static final int ERR_NO_APPLY = 3002;
	static final int ERR_NO_CERT = 3003;
	static final int ERR_CERT_STATE = 3004;
	static final int ERR_TYPE = 3005;

	static final String STATUS_APPLIED = "1";
	static final String STATUS_ISSUED = "2";
	static final String STATUS_REVOKED = "3";

	/** One certificate application. */
	static final class Apply {
		String requestNumber;
		String account;
		String commonName;
		String paperType;
		String paperNO;
		String certType;
		String orgName = "";
		int validity;
		String certLevel;
		String extInfos = "";
		String applyTime;
		String status = STATUS_APPLIED;
		String certSN = "";
		/** for a delegated application: who applies for the holder */
		String delegateeName = "";
		String authorizedBy = "";
		/** for a renewal: the certificate it replaces */
		String renewOf = "";
	}

	/** One issued certificate. */
	static final class Issued {
		String certSN;
		String account;
		String cert;
		String certType;
		String commonName;
		String paperNO;
		String orgName;
		String requestNumber;
		String status = STATUS_ISSUED;
		Date notAfter;
	}

	private static final SecureRandom RANDOM = new SecureRandom();
	private static final Provider SC = new BouncyCastleProvider();
	private static final Map<String, Apply> applies = new LinkedHashMap<>();
	private static final Map<String, Issued> certs = new LinkedHashMap<>();
	private static KeyPair rsaCa;
	private static byte[] rsaCaCert;
	private static KeyPair sm2Ca;
	private static byte[] sm2CaCert;
	private static int applySerial;

	private UmspCertServer() {
	}

	public static void register() {
		try {
			// The two CA key pairs and their self-signed certificates are made anew on each call
			// and kept only in memory, like all applications and issued certificates here, so
			// nothing survives a restart and certificates from an earlier run chain to no CA this
			// stub knows, unlike a real CA service, whose CA keys and records persist.
			makeCas();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		Servers.add("/ucm/", UmspCertServer::handle);
	}

	private static void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String method = path.substring(path.indexOf("/ucm/") + 5).toLowerCase();
		Map<String, String> f = Servers.form(ex);
		synchronized (UmspServer.class) {
			try {
				UmspServer.ok(ex, call(method, f));
			} catch (UmspServer.Failure e) {
				UmspServer.fail(ex, e.code, e.getMessage());
			}
		}
	}

	private static Object call(String method, Map<String, String> f) throws UmspServer.Failure {
		if ("getcertchain".equals(method)) {
			UmspServer.need(f, "issuerName");
			return chainOf(f.get("issuerName"));
		}
		UmspServer.need(f, "tokenID");
		String account = UmspServer.byToken(f.get("tokenID")).name;
		switch (method) {
		case "applycert": {
			UmspServer.need(f, "commonName", "paperType", "paperNO", "certType");
			Apply a = newApply(account, f);
			if ("".equals(UmspServer.opt(f, "p10", ""))) {
				return applyJson(a);
			}
			return issue(a, f.get("p10"));
		}
		case "downloadcert": {
			UmspServer.need(f, "requestNumber", "p10");
			Apply a = applyOf(account, f.get("requestNumber"));
			if (!STATUS_APPLIED.equals(a.status)) {
				throw new UmspServer.Failure(ERR_CERT_STATE, "该申请已下载证书");
			}
			return issue(a, f.get("p10"));
		}
		case "getcertinfolist": {
			JSONArray list = new JSONArray();
			for (Apply a : applies.values()) {
				if (a.account.equals(account)) {
					list.add(applyJson(a));
				}
			}
			JSONObject jo = new JSONObject();
			jo.put("certs", list);
			return jo;
		}
		case "getcertbizs": {
			JSONArray list = new JSONArray();
			for (Issued c : certs.values()) {
				if (c.account.equals(account) && STATUS_ISSUED.equals(c.status)) {
					Apply a = applies.get(c.requestNumber);
					JSONObject jo = new JSONObject();
					jo.put("requestNumber", c.requestNumber);
					jo.put("certSN", c.certSN);
					jo.put("commonName", c.commonName);
					jo.put("certType", c.certType);
					jo.put("applyTime", a.applyTime);
					jo.put("applyStatus", a.status);
					list.add(jo);
				}
			}
			return list;
		}
		case "renewcert": {
			UmspServer.need(f, "certSN", "p10");
			Issued old = liveCert(account, f.get("certSN"));
			Apply a = renewal(old, UmspServer.opt(f, "validity", ""));
			JSONObject jo = issue(a, f.get("p10"));
			old.status = STATUS_REVOKED;
			return jo;
		}
		case "renewcertapply": {
			UmspServer.need(f, "certSN");
			Issued old = liveCert(account, f.get("certSN"));
			return applyJson(renewal(old, UmspServer.opt(f, "validity", "")));
		}
		case "renewcertdownload": {
			UmspServer.need(f, "requestNumber", "certSN", "p10");
			Apply a = applyOf(account, f.get("requestNumber"));
			if (!f.get("certSN").equalsIgnoreCase(a.renewOf)) {
				throw new UmspServer.Failure(ERR_NO_APPLY, "该申请不是此证书的更新申请");
			}
			Issued old = liveCert(account, a.renewOf);
			JSONObject jo = issue(a, f.get("p10"));
			old.status = STATUS_REVOKED;
			return jo;
		}
		case "modifycert": {
			UmspServer.need(f, "certSN", "p10");
			Issued old = liveCert(account, f.get("certSN"));
			Apply a = renewal(old, "");
			a.extInfos = UmspServer.opt(f, "extensions", "");
			JSONObject jo = issue(a, f.get("p10"));
			old.status = STATUS_REVOKED;
			return jo;
		}
		case "reissuecert": {
			UmspServer.need(f, "certSN", "commonName", "paperType", "paperNO", "certType", "p10");
			Issued old = liveCert(account, f.get("certSN"));
			if (!old.paperNO.equals(f.get("paperNO"))) {
				throw new UmspServer.Failure(ERR_CERT_STATE, "证件号码与原证书不符");
			}
			old.status = STATUS_REVOKED;
			return issue(newApply(account, f), f.get("p10"));
		}
		case "revokecert": {
			UmspServer.need(f, "certSN");
			liveCert(account, f.get("certSN")).status = STATUS_REVOKED;
			return null;
		}
		case "authorizecertapplication": {
			UmspServer.need(f, "certSN", "delegateeName", "delegateePaperType", "delegateePaperNO",
					"delegateeMobile", "commonName", "paperType", "paperNO", "certType", "certLevel");
			Issued by = liveCert(account, f.get("certSN"));
			Apply a = newApply(account, f);
			a.delegateeName = f.get("delegateeName");
			a.authorizedBy = by.certSN;
			return applyJson(a);
		}
		case "getauthorizations": {
			UmspServer.need(f, "certSN");
			liveCert(account, f.get("certSN"));
			JSONArray list = new JSONArray();
			for (Apply a : applies.values()) {
				if (a.authorizedBy.equalsIgnoreCase(f.get("certSN"))) {
					JSONObject jo = applyJson(a);
					jo.put("delegateeName", a.delegateeName);
					list.add(jo);
				}
			}
			return list;
		}
		case "isorgcertfree": {
			UmspServer.need(f, "paperType", "paperNO");
			for (Issued c : certs.values()) {
				if (c.paperNO.equals(f.get("paperNO")) && STATUS_ISSUED.equals(c.status) && !"".equals(c.orgName)) {
					return "false";
				}
			}
			return "true";
		}
		case "isorgcertfreeupdate": {
			UmspServer.need(f, "certSN");
			Issued c = liveCert(account, f.get("certSN"));
			return String.valueOf(c.notAfter.after(new Date()));
		}
		default:
			throw new UmspServer.Failure(404, "没有此服务: " + method);
		}
	}

	private static Apply newApply(String account, Map<String, String> f) throws UmspServer.Failure {
		Apply a = new Apply();
		a.account = account;
		a.commonName = f.get("commonName");
		a.paperType = f.get("paperType");
		a.paperNO = f.get("paperNO");
		a.certType = f.get("certType");
		if (!isSm2(a.certType) && !a.certType.contains("ALDEREL")) {
			throw new UmspServer.Failure(ERR_TYPE, "证书类型错误");
		}
		UmspServer.checkPaper(isOrg(a.certType) ? "" : a.paperType, a.paperNO);
		a.orgName = isOrg(a.certType) ? a.commonName : "";
		a.validity = parseValidity(UmspServer.opt(f, "validity", ""));
		a.certLevel = UmspServer.opt(f, "certLevel", "3");
		a.extInfos = UmspServer.opt(f, "extInfos", "");
		a.applyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		a.requestNumber = String.format("REQ%s%04d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
				++applySerial);
		applies.put(a.requestNumber, a);
		return a;
	}

	private static Apply renewal(Issued old, String validity) throws UmspServer.Failure {
		Apply prev = applies.get(old.requestNumber);
		Apply a = new Apply();
		a.account = prev.account;
		a.commonName = prev.commonName;
		a.paperType = prev.paperType;
		a.paperNO = prev.paperNO;
		a.certType = prev.certType;
		a.orgName = prev.orgName;
		a.validity = "".equals(validity) ? prev.validity : parseValidity(validity);
		a.certLevel = prev.certLevel;
		a.extInfos = prev.extInfos;
		a.renewOf = old.certSN;
		a.applyTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
		a.requestNumber = String.format("REQ%s%04d", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()),
				++applySerial);
		applies.put(a.requestNumber, a);
		return a;
	}

	private static int parseValidity(String validity) throws UmspServer.Failure {
		if ("".equals(validity)) {
			return 1;
		}
		try {
			int years = Integer.parseInt(validity);
			if (years > 0 && years <= 10) {
				return years;
			}
		} catch (NumberFormatException e) {
			// falls through
		}
		throw new UmspServer.Failure(UmspServer.ERR_PARAM, "证书有效期错误");
	}

	private static Apply applyOf(String account, String requestNumber) throws UmspServer.Failure {
		Apply a = applies.get(requestNumber);
		if (a == null || !a.account.equals(account)) {
			throw new UmspServer.Failure(ERR_NO_APPLY, "证书申请不存在");
		}
		return a;
	}

	private static Issued liveCert(String account, String certSN) throws UmspServer.Failure {
		Issued c = certs.get(certSN.toLowerCase());
		if (c == null || !c.account.equals(account)) {
			throw new UmspServer.Failure(ERR_NO_CERT, "证书不存在");
		}
		if (!STATUS_ISSUED.equals(c.status)) {
			throw new UmspServer.Failure(ERR_CERT_STATE, "证书已撤销");
		}
		return c;
	}

	private static JSONObject applyJson(Apply a) {
		JSONObject jo = new JSONObject();
		jo.put("requestNumber", a.requestNumber);
		jo.put("commonName", a.commonName);
		jo.put("certType", a.certType);
		jo.put("applyTime", a.applyTime);
		jo.put("applyStatus", a.status);
		jo.put("certSN", a.certSN);
		return jo;
	}

	static boolean isSm2(String certType) {
		return certType.toUpperCase().contains("SM2");
	}

	static boolean isOrg(String certType) {
		return certType.startsWith("单位");
	}

	/** Issues the application's certificate for the key of the PKCS#10 request (Base64 DER). */
	private static JSONObject issue(Apply a, String p10) throws UmspServer.Failure {
		boolean sm2 = isSm2(a.certType);
		SubjectPublicKeyInfo spki;
		PublicKey key;
		try {
			CertificationRequest req = CertificationRequest.getInstance(Base64.decode(p10));
			CertificationRequestInfo info = req.getCertificationRequestInfo();
			spki = info.getSubjectPublicKeyInfo();
			String alg = req.getSignatureAlgorithm().getAlgorithm().getId();
			if (sm2 != OID_SM3_SM2.equals(alg)) {
				throw new UmspServer.Failure(ERR_P10, "证书请求的算法与证书类型不符");
			}
			key = KeyFactory.getInstance(sm2 ? "EC" : "RSA", SC)
					.generatePublic(new X509EncodedKeySpec(spki.getEncoded(ASN1Encoding.DER)));
			byte[] data = info.getEncoded(ASN1Encoding.DER);
			boolean good;
			if (sm2) {
				ASN1Sequence rs = ASN1Sequence.getInstance(req.getSignature().getBytes());
				SM2Signer verifier = new SM2Signer();
				verifier.init(false, new ParametersWithID(ECUtil.generatePublicKeyParameter(key), SM2_ID));
				good = verifier.verifySignature(data, ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(),
						ASN1Integer.getInstance(rs.getObjectAt(1)).getValue());
			} else {
				Signature sig = Signature.getInstance(jcaName(alg), SC);
				sig.initVerify(key);
				sig.update(data);
				good = sig.verify(req.getSignature().getBytes());
			}
			if (!good) {
				throw new UmspServer.Failure(ERR_P10, "证书请求签名验证失败");
			}
		} catch (UmspServer.Failure e) {
			throw e;
		} catch (Exception e) {
			throw new UmspServer.Failure(ERR_P10, "证书请求格式错误");
		}
		try {
			BigInteger serial = new BigInteger(64, RANDOM);
			Date notBefore = new Date();
			Calendar end = Calendar.getInstance();
			end.add(Calendar.YEAR, a.validity);
			String dn = "CN=" + a.commonName + ("".equals(a.orgName) ? "" : ",O=" + a.orgName) + ",C=CN";
			byte[] der = sign(sm2, serial, new X500Name(dn), notBefore, end.getTime(), spki, extensions(a, KeyUsage.digitalSignature
					| KeyUsage.nonRepudiation | KeyUsage.keyEncipherment | KeyUsage.dataEncipherment));
			Issued c = new Issued();
			c.certSN = serial.toString(16);
			c.account = a.account;
			c.cert = new String(Base64.encode(der));
			c.certType = a.certType;
			c.commonName = a.commonName;
			c.paperNO = a.paperNO;
			c.orgName = a.orgName;
			c.requestNumber = a.requestNumber;
			c.notAfter = end.getTime();
			certs.put(c.certSN, c);
			a.status = STATUS_ISSUED;
			a.certSN = c.certSN;
			JSONObject jo = applyJson(a);
			jo.put("cert", c.cert);
			jo.put("certChain", chain(sm2 ? sm2CaCert : rsaCaCert));
			jo.put("certLevel", a.certLevel);
			if (sm2) {
				KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", SC);
				ec.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
				KeyPair enc = ec.generateKeyPair();
				jo.put("encCert", new String(Base64.encode(sign(true, new BigInteger(64, RANDOM), new X500Name(dn), notBefore,
						end.getTime(), SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()),
						extensions(a, KeyUsage.keyEncipherment | KeyUsage.dataEncipherment | KeyUsage.keyAgreement)))));
				jo.put("encPrivateKey", new String(Base64.encode(envelope((ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(key),
						((ECPrivateKey) enc.getPrivate()).getS(),
						SubjectPublicKeyInfo.getInstance(enc.getPublic().getEncoded()).getPublicKeyData().getBytes()))));
			}
			return jo;
		} catch (Exception e) {
			throw new UmspServer.Failure(ERR_P10, "证书签发失败:" + e.getMessage());
		}
	}

	/** The extensions of a holder's certificate with this key usage. */
	private static Extensions extensions(Apply a, int keyUsage) throws IOException {
		ExtensionsGenerator ext = new ExtensionsGenerator();
		ext.addExtension(Extension.basicConstraints, true, new BasicConstraints(false));
		ext.addExtension(Extension.keyUsage, true, new KeyUsage(keyUsage));
		ext.addExtension(new ASN1ObjectIdentifier(OID_PAPER_NO), false, new DERPrintableString(a.paperNO));
		if (!"".equals(a.extInfos)) {
			JSONObject infos = JSONObject.fromObject(a.extInfos);
			for (Iterator<?> it = infos.keys(); it.hasNext();) {
				String oid = (String) it.next();
				ext.addExtension(new ASN1ObjectIdentifier(oid), false, new DERTaggedObject(true, 1, new DERUTF8String(infos.getString(oid))));
			}
		}
		return ext.generate();
	}

	/**
	 * GM/T 0009 SM2EnvelopedKey of the encryption key pair to the signing key: SEQUENCE { SM4,
	 * SM2Cipher { x, y, hash, cipher } of a new SM4 key, the public key (04 x y), the private key
	 * (32 bytes) under the SM4 key in ECB }. q is the encryption public key (04 x y), d its private key.
	 */
	public static byte[] envelope(ECPublicKeyParameters signKey, BigInteger d, byte[] q) throws Exception {
		byte[] sm4Key = new byte[16];
		RANDOM.nextBytes(sm4Key);
		SM2Engine sm2 = new SM2Engine();
		sm2.init(true, new ParametersWithRandom(signKey, RANDOM));
		byte[] c = sm2.processBlock(sm4Key, 0, sm4Key.length); // 04 x y, C2, C3
		ASN1EncodableVector cipher = new ASN1EncodableVector();
		cipher.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 1, 33))));
		cipher.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(c, 33, 65))));
		cipher.add(new DEROctetString(Arrays.copyOfRange(c, c.length - 32, c.length)));
		cipher.add(new DEROctetString(Arrays.copyOfRange(c, 65, c.length - 32)));
		byte[] db = d.toByteArray();
		byte[] plain = new byte[32];
		System.arraycopy(db, Math.max(0, db.length - 32), plain, Math.max(0, 32 - db.length), Math.min(32, db.length));
		SM4Engine sm4 = new SM4Engine();
		sm4.init(true, new KeyParameter(sm4Key));
		byte[] encrypted = new byte[32];
		sm4.processBlock(plain, 0, encrypted, 0);
		sm4.processBlock(plain, 16, encrypted, 16);
		ASN1EncodableVector env = new ASN1EncodableVector();
		env.add(new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104")));
		env.add(new DERSequence(cipher));
		env.add(new DERBitString(q));
		env.add(new DERBitString(encrypted));
		return new DERSequence(env).getEncoded(ASN1Encoding.DER);
	}

	private static String jcaName(String oid) throws UmspServer.Failure {
		switch (oid) {
		case OID_SM3_SM2:
			return "SM3withSM2";
		case OID_SHA256_RSA:
			return "SHA256withRSA";
		case OID_SHA1_RSA:
			return "SHA1withRSA";
		default:
			throw new UmspServer.Failure(ERR_P10, "不支持的签名算法");
		}
	}

	/** A certificate (DER) signed by the RSA or SM2 CA (or self-signed by it when spki is null). */
	private static byte[] sign(boolean sm2, BigInteger serial, X500Name subject, Date from, Date to,
			SubjectPublicKeyInfo spki, Extensions extensions) throws Exception {
		KeyPair ca = sm2 ? sm2Ca : rsaCa;
		AlgorithmIdentifier alg = sm2 ? new AlgorithmIdentifier(new ASN1ObjectIdentifier(OID_SM3_SM2))
				: new AlgorithmIdentifier(new ASN1ObjectIdentifier(OID_SHA256_RSA), DERNull.INSTANCE);
		V3TBSCertificateGenerator tbs = new V3TBSCertificateGenerator();
		tbs.setSerialNumber(new ASN1Integer(serial));
		tbs.setSignature(alg);
		tbs.setIssuer(caName(sm2));
		tbs.setStartDate(new Time(from));
		tbs.setEndDate(new Time(to));
		tbs.setSubject(subject);
		tbs.setSubjectPublicKeyInfo(spki != null ? spki : SubjectPublicKeyInfo.getInstance(ca.getPublic().getEncoded()));
		tbs.setExtensions(extensions);
		byte[] tbsDer = tbs.generateTBSCertificate().getEncoded(ASN1Encoding.DER);
		byte[] signature;
		if (sm2) {
			SM2Signer signer = new SM2Signer();
			signer.init(true, new ParametersWithID(new ParametersWithRandom(ECUtil.generatePrivateKeyParameter(ca.getPrivate()),
					RANDOM), SM2_ID));
			BigInteger[] rs = signer.generateSignature(tbsDer);
			signature = new DERSequence(new ASN1Integer[] {new ASN1Integer(rs[0]), new ASN1Integer(rs[1])})
					.getEncoded(ASN1Encoding.DER);
		} else {
			Signature sig = Signature.getInstance("SHA256withRSA", SC);
			sig.initSign(ca.getPrivate());
			sig.update(tbsDer);
			signature = sig.sign();
		}
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(org.spongycastle.asn1.ASN1Primitive.fromByteArray(tbsDer));
		v.add(alg);
		v.add(new DERBitString(signature));
		return Certificate.getInstance(new DERSequence(v)).getEncoded(ASN1Encoding.DER);
	}

	private static X500Name caName(boolean sm2) {
		return new X500Name(sm2 ? "CN=Stand-in SM2 CA,O=Stand-in CA,C=CN" : "CN=Stand-in RSA CA,O=Stand-in CA,C=CN");
	}

	private static void makeCas() throws Exception {
		KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA", SC);
		rsa.initialize(2048, RANDOM);
		rsaCa = rsa.generateKeyPair();
		KeyPairGenerator ec = KeyPairGenerator.getInstance("EC", SC);
		ec.initialize(new ECGenParameterSpec("sm2p256v1"), RANDOM);
		sm2Ca = ec.generateKeyPair();
		Calendar end = Calendar.getInstance();
		end.add(Calendar.YEAR, 20);
		ExtensionsGenerator ext = new ExtensionsGenerator();
		ext.addExtension(Extension.basicConstraints, true, new BasicConstraints(true));
		ext.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign));
		Extensions caExt = ext.generate();
		rsaCaCert = sign(false, BigInteger.ONE, caName(false), new Date(), end.getTime(), null, caExt);
		sm2CaCert = sign(true, BigInteger.valueOf(2), caName(true), new Date(), end.getTime(), null, caExt);
	}

	/** A certs-only PKCS#7 (Base64) holding the CA certificate. */
	static String chain(byte[] caCert) {
		try {
			SignedData sd = new SignedData(new ASN1Integer(1), new DERSet(), new ContentInfo(PKCSObjectIdentifiers.data, null),
					new DERSet(Certificate.getInstance(caCert)), null, new DERSet());
			return new String(Base64.encode(new ContentInfo(PKCSObjectIdentifiers.signedData, sd).getEncoded(ASN1Encoding.DER)));
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The chain of the CA whose name (CN) is given: an RSA or SM2 one. */
	private static String chainOf(String issuerName) throws UmspServer.Failure {
		for (boolean sm2 : new boolean[] {false, true}) {
			if (caName(sm2).toString().contains("CN=" + issuerName) || caName(sm2).toString().equals(issuerName)) {
				return chain(sm2 ? sm2CaCert : rsaCaCert);
			}
		}
		throw new UmspServer.Failure(ERR_NO_CERT, "颁发者不存在");
	}

	/** The account's certificate applications, for GetCertApplyListExEx1. */
	static JSONArray appliesOf(String account) {
		JSONArray list = new JSONArray();
		for (Apply a : applies.values()) {
			if (a.account.equals(account)) {
				list.add(applyJson(a));
			}
		}
		return list;
	}
}
