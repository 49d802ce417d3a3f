package com.alderel.umplus.activity;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.alderel.TestCerts;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Cert;

import net.sf.json.JSONObject;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import standin.Servers;

/** The UniTrust sign calls as a host app makes them, through MainActivity and UniTrustFunc. */
@RunWith(RobolectricTestRunner.class)
public class SignCallsTest {

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	private static String enc(String value) throws Exception {
		// Query values carry spaces, Chinese text and Base64 '+', '/' and '=', which would
		// otherwise break or change the query; for example "付款 100 元" has its spaces sent as '+'.
		return URLEncoder.encode(value, "UTF-8");
	}

	/**
	 * A fresh UniTrust and a fresh Phone are made for each call, so no screen stack carries over
	 * between calls; the method must be public, take one String and return a String, or the cast
	 * or lookup fails.
	 */
	private static JSONObject call(Activity host, String method, String query) throws Exception {
		UniTrust uniTrust = new UniTrust(host, false);
		return JSONObject.fromObject(new Phone().call(
				() -> (String) UniTrust.class.getMethod(method, String.class).invoke(uniTrust, query)));
	}

	@Test
	public void verifySignAcceptsTheSignedMessageOnlyAndDecryptUndoesEncrypt() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		Phone.login(host);
		// The same checks run for RSA and then SM2 on the one logged-in account, so the second
		// certificate is stored beside the first and each is picked by its own certID.
		for (boolean sm2 : new boolean[] {false, true}) {
			Cert cert = Phone.addCert(host, sm2, Cert.STATUS_DOWNLOAD_CERT);
			String alg = sm2 ? "SM3withSM2" : "SHA256withRSA";
			// Reads the Base64 PKCS#8 key that addCert stored with the certificate; the
			// BouncyCastle provider is needed to read the SM2 EC key.
			PrivateKey key = KeyFactory.getInstance(sm2 ? "EC" : "RSA", new BouncyCastleProvider())
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(cert.getPrivatekey())));
			byte[] data = "付款 100 元".getBytes("UTF-8");
			byte[] bSig;
			if (sm2) {
				// The SM2 signature comes from the TestCerts helper on the low-level key
				// parameters instead of a JCA Signature.
				bSig = TestCerts.sm2Sign((ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(key), data);
			} else {
				Signature s = Signature.getInstance(alg);
				s.initSign(key);
				s.update(data);
				bSig = s.sign();
			}
			// Base64 of the signature, then URL-encoded for the query.
			String sig = enc(new String(Base64.encode(bSig)));
			String certID = "&certID=" + cert.getId();

			assertEquals(0, call(host, "VerifySign", "message=" + enc("付款 100 元") + "&sigAlg=" + alg + "&signature=" + sig
					+ certID).getInt("returnCode"));
			// Same signature over a changed amount (100 to 900) must fail with 10023.
			assertEquals(10023, call(host, "VerifySign", "message=" + enc("付款 900 元") + "&sigAlg=" + alg + "&signature="
					+ sig + certID).getInt("returnCode"));

			JSONObject encrypted = call(host, "encrypt", "message=" + enc("机密 7") + certID);
			assertEquals(encrypted.toString(), 0, encrypted.getInt("returnCode"));
			// The envelope is re-encoded before it is placed in the next query.
			String envelope = enc(encrypted.getJSONObject("result").getString("encryptData"));
			JSONObject decrypted = call(host, "decrypt", "encryptData=" + envelope + certID + "&certPWD=" + Phone.PWD);
			assertEquals(decrypted.toString(), "机密 7", decrypted.getJSONObject("result").getString("message"));
			// The same envelope with a password other than Phone.PWD must fail with 10028.
			assertEquals(10028, call(host, "decrypt", "encryptData=" + envelope + certID + "&certPWD=wrong-pwd")
					.getInt("returnCode"));
		}
	}

	@Test
	public void certLoginSignAndBatchSignEndInTheLicenceErrorWhileTheLicenceIsRefused() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		// The call itself answers 0; the licence-dependent calls below still fail, as the expected
		// message says.
		assertEquals(0, call(host, "LoadLicense", "appID=APP1&authKeyID=K1&appPackageName=com.host&sigAlg=SHA256withRSA"
				+ "&signature=c2ln").getInt("returnCode"));
		String mobile = "13700000071";
		// A fresh MAC is requested before RegisterPersonalAccount and again before LoginByMAC,
		// instead of reusing the first one.
		String mac = call(host, "GetMAC", "mobile=" + mobile + "&MACType=2&appID=APP1").getJSONObject("result").getString("MAC");
		assertEquals(0, call(host, "RegisterPersonalAccount", "accountName=" + mobile + "&MAC=" + mac + "&appID=APP1")
				.getInt("returnCode"));
		mac = call(host, "GetMAC", "mobile=" + mobile + "&MACType=2&appID=APP1").getJSONObject("result").getString("MAC");
		String token = call(host, "LoginByMAC", "accountName=" + mobile + "&MAC=" + mac + "&appID=APP1")
				.getJSONObject("result").getString("tokenID");
		// addCert stores the certificate under Phone.ACCOUNT, not under the mobile just
		// registered; only its id is used in the queries.
		Cert cert = Phone.addCert(host, false, Cert.STATUS_DOWNLOAD_CERT);
		String common = "tokenID=" + enc(token) + "&appID=APP1&bizSN=B-9&certID=" + cert.getId() + "&certPWD=" + Phone.PWD;

		JSONObject login = call(host, "CertLogin", common + "&randomNumber=R-1");
		assertEquals(login.toString(), 10011, login.getInt("returnCode"));
		assertEquals("证书登录失败:应用授权许可码非法或已过期，请联系商务重新申请", login.getString("returnMsg"));
		// Sign and BatchSign each answer with their own code; the messages value is a JSON object
		// holding an array, URL-encoded.
		assertEquals(10012, call(host, "Sign", common + "&message=m").getInt("returnCode"));
		assertEquals(10058, call(host, "BatchSign", common + "&messages=" + enc("{\"messages\":[\"a\",\"b\"]}"))
				.getInt("returnCode"));
	}
}
