/*
 * Stand-in for the credential server of the SIM credential SDK (com.renlelio, NetRequest), which
 * cannot be had here. It answers the PDF token request: it keeps one random password for each
 * PDF (by its FileHash), made on the first request for it, and returns it encrypted to the
 * requester's certificate (Cert: SM2 gives 04||x||y||C3||C2, RSA PKCS#1), Base64, valid for
 * VALIDITY minutes. A request without a usable certificate is refused (BusinessCode 4).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.security.KeyFactory;
import java.security.SecureRandom;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.Cipher;

import org.kxml2.io.KXmlParser;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.xmlpull.v1.XmlPullParser;

public final class CredentialServer {

	public static final String PATH = "/credential";
	static final String VALIDITY = "30";

	private static final SecureRandom RANDOM = new SecureRandom();
	/** The password of each PDF, by the Base64 SHA-256 of the file. */
	private static final Map<String, String> PASSWORDS = new ConcurrentHashMap<>();

	private CredentialServer() {
	}

	public static void register() {
		Servers.add(PATH, CredentialServer::handle);
	}

	private static void handle(HttpExchange exchange) throws IOException {
		Map<String, String> fields = leaves(new String(Servers.body(exchange), StandardCharsets.UTF_8));
		String transaction = fields.get("TransactionID");
		if (!"GetPdfDecryptTokenRequest".equals(fields.get("MessageName")) || fields.get("FileHash") == null) {
			Servers.reply(exchange, 200, "text/xml", response(transaction, "1", "unknown request", null, null));
			return;
		}
		String token;
		try {
			String password = PASSWORDS.computeIfAbsent(fields.get("FileHash"), hash -> newPassword());
			token = Base64.getEncoder().encodeToString(encrypt(Base64.getMimeDecoder().decode(fields.get("Cert")),
					password.getBytes(StandardCharsets.UTF_8)));
		} catch (Exception e) {
			Servers.reply(exchange, 200, "text/xml", response(transaction, "0", "no usable certificate", "4", null));
			return;
		}
		Servers.reply(exchange, 200, "text/xml", response(transaction, "0", "ok", "0", token));
	}

	private static String newPassword() {
		byte[] bytes = new byte[12];
		RANDOM.nextBytes(bytes);
		return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
	}

	private static byte[] encrypt(byte[] cert, byte[] data) throws Exception {
		SubjectPublicKeyInfo spki = Certificate.getInstance(cert).getSubjectPublicKeyInfo();
		if (!X9ObjectIdentifiers.id_ecPublicKey.equals(spki.getAlgorithm().getAlgorithm())) {
			Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			rsa.init(Cipher.ENCRYPT_MODE, KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(spki.getEncoded())));
			return rsa.doFinal(data);
		}
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN(), curve.getH());
		SM2Engine engine = new SM2Engine();
		engine.init(true, new ParametersWithRandom(new ECPublicKeyParameters(
				domain.getCurve().decodePoint(spki.getPublicKeyData().getBytes()), domain), RANDOM));
		byte[] c1c2c3 = engine.processBlock(data, 0, data.length);
		byte[] out = Arrays.copyOf(c1c2c3, c1c2c3.length);
		System.arraycopy(c1c2c3, c1c2c3.length - 32, out, 65, 32);
		System.arraycopy(c1c2c3, 65, out, 97, c1c2c3.length - 97);
		return out;
	}

	/** The text of every element that holds text, by element name. */
	private static Map<String, String> leaves(String xml) {
		Map<String, String> fields = new HashMap<>();
		try {
			KXmlParser parser = new KXmlParser();
			parser.setInput(new StringReader(xml));
			String name = null;
			for (int event = parser.next(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG) {
					name = parser.getName();
				} else if (event == XmlPullParser.TEXT && name != null) {
					fields.put(name, parser.getText());
				} else {
					name = null;
				}
			}
		} catch (Exception e) {
			fields.clear();
		}
		return fields;
	}

	private static String response(String transaction, String resultCode, String desc, String businessCode, String token) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\" ?><Response><Head>")
				.append("<ActionCode>1</ActionCode><TransactionID>").append(transaction == null ? "" : transaction)
				.append("</TransactionID><MessageName>GetPdfDecryptTokenResponse</MessageName><ResultCode>")
				.append(resultCode).append("</ResultCode><ResultDesc>").append(desc).append("</ResultDesc></Head><Body>");
		if (businessCode != null) {
			xml.append("<BusinessCode>").append(businessCode).append("</BusinessCode>");
		}
		if (token != null) {
			xml.append("<Token>").append(token).append("</Token><Validity>").append(VALIDITY).append("</Validity>");
		}
		return xml.append("</Body><Signature></Signature></Response>").toString();
	}
}
