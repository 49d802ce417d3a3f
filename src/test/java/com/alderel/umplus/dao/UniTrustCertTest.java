/*
 * Tests UniTrust's certificate calls with servers started once per class. Before each test, setUp
 * makes a new host activity, loads the licence, and registers and logs in a random mobile account
 * whose token every call then uses. Each call looks up a public UniTrust method by name through
 * reflection, runs it in SdkCall.run and parses the returned string as a JSON reply. RevokeCert
 * also passes a screen callback that fills in the activity the call opens.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import com.alderel.umplus.activity.SetCertPwdActivity;
import com.alderel.umplus.model.Cert;

import java.util.List;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.Servers;

/** The certificate calls: phone RSA and SM2 certificates from the UCM stand-in's CA. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustCertTest {
	/**
	 * The paper number sent with every application; GetCertExt must return it unchanged.
	 */
	private static final String ID_NO = "110101199003074514";
	private UniTrust uniTrust;
	private String token;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		uniTrust = new UniTrust(host, false);
		call("LoadLicense", "appID=APP1&authKeyID=K1&appPackageName=com.host&sigAlg=SHA256withRSA&signature=c2ln");
		// "139" plus eight random digits padded with zeros, e.g. 0.01234567 gives 1234567 and
		// "13901234567". A new number per test avoids reusing an account on servers that keep
		// running across the class.
		String mobile = "139" + String.format("%08d", (int) (Math.random() * 1e8));
		// Registration and login each get their own MAC from GetMAC, with MACType 2 for both.
		String mac = call("GetMAC", "mobile=" + mobile + "&MACType=2&appID=APP1").getJSONObject("result").getString("MAC");
		call("RegisterPersonalAccount", "accountName=" + mobile + "&MAC=" + mac + "&appID=APP1");
		mac = call("GetMAC", "mobile=" + mobile + "&MACType=2&appID=APP1").getJSONObject("result").getString("MAC");
		token = call("LoginByMAC", "accountName=" + mobile + "&MAC=" + mac + "&appID=APP1").getJSONObject("result")
				.getString("tokenID");
	}

	private JSONObject call(String method, String query) throws Exception {
		return call(method, query, null);
	}

	/**
	 * Finds the UniTrust method with one String parameter, so a misspelt name fails with
	 * NoSuchMethodException instead of an error reply. The optional screen is handed to
	 * SdkCall.run along with the call.
	 */
	private JSONObject call(String method, String query, SdkCall.Screen screen) throws Exception {
		return JSONObject.fromObject(SdkCall.run(
				() -> (String) UniTrust.class.getMethod(method, String.class).invoke(uniTrust, query), screen));
	}

	/**
	 * Applies with validity 2 and the URL-encoded common name that GetCertItem returns decoded,
	 * and returns the new certID. A nonzero return code fails the test and shows the whole reply.
	 */
	private String apply(String certType, String pwd) throws Exception {
		JSONObject jo = call("ApplyCert", "tokenID=" + token + "&commonName=%E5%BC%A0%E4%B8%89&paperType=1&paperNO="
				+ ID_NO + "&certType=" + certType + "&certPWD=" + pwd + "&validity=2");
		assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
		return jo.getJSONObject("result").getString("certID");
	}

	@Test
	public void appliesListsReadsAndVerifiesRsaAndSm2Certificates() throws Exception {
		String rsa = apply("1", "pwd-rsa1");
		String sm2 = apply("2", "pwd-sm21");
		// The account name is taken from the login account AccountDao holds after setUp's login.
		String mobile = new AccountDao(org.robolectric.RuntimeEnvironment.getApplication()).getLoginAccount().getName();
		// getAcountAllCerts returns a List directly rather than JSON text, so its result is used
		// unparsed.
		List<Cert> certs = SdkCall.run(() -> uniTrust.getAcountAllCerts("tokenID=" + token + "&accountName=" + mobile));
		assertEquals(2, certs.size());
		for (String id : new String[] {rsa, sm2}) {
			String cert = call("GetCertByID", "certID=" + id).getJSONObject("result").getString("cert");
			// The certificate text is URL-encoded so characters that mean something in a query
			// string reach GetCertItem intact.
			String encoded = java.net.URLEncoder.encode(cert, "UTF-8");
			// Item number 17 holds the common name given at application, for the RSA and the SM2
			// certificate alike.
			assertEquals("张三", call("GetCertItem", "cert=" + encoded + "&itemNo=17").getJSONObject("result").getString("certItem"));
			assertEquals(ID_NO, call("GetCertExt", "cert=" + encoded + "&oid=1.2.156.10260.4.1.1")
					.getJSONObject("result").getString("certExt"));
			assertEquals(0, call("VerifyCert", "certID=" + id).getInt("returnCode"));
		}
		assertEquals(2, call("EnumCerts", "tokenID=" + token).getJSONObject("result").getJSONArray("certs").size());
		// An unknown certID gives 10009.
		assertEquals(10009, call("VerifyCert", "certID=9999").getInt("returnCode"));
	}

	@Test
	public void passwordsRenewalRevocationAndDeletion() throws Exception {
		// The type is passed as the word "RSA" rather than "1", and the application still
		// succeeds.
		String id = apply("RSA", "first-pwd");
		// A wrong old password gives 10008 and leaves first-pwd in force, so the following change
		// from first-pwd succeeds.
		assertEquals(10008, call("ChangeCertPWD", "tokenID=" + token + "&certID=" + id
				+ "&oldCertPWD=wrong-pwd&newCertPWD=second-pwd").getInt("returnCode"));
		assertEquals(0, call("ChangeCertPWD", "tokenID=" + token + "&certID=" + id
				+ "&oldCertPWD=first-pwd&newCertPWD=second-pwd").getInt("returnCode"));
		// ResetCertPWD needs no old password; third-pwd is the password used from here on.
		assertEquals(0, call("ResetCertPWD", "tokenID=" + token + "&certID=" + id + "&newCertPWD=third-pwd")
				.getInt("returnCode"));
		// oldSN holds the cert field itself, and renewal must replace it.
		String oldSN = call("GetCertByID", "certID=" + id).getJSONObject("result").getString("cert");
		JSONObject renewed = call("RenewCert", "tokenID=" + token + "&certID=" + id + "&certPWD=third-pwd");
		assertEquals(renewed.toString(), 0, renewed.getInt("returnCode"));
		assertNotEquals(oldSN, call("GetCertByID", "certID=" + id).getJSONObject("result").getString("cert"));

		// RevokeCert without a certID: the revocable list, the password, the confirmation; a wrong
		// password is told as such
		assertEquals("撤销证书失败,证书密码错误", revoke(token, "wrong-pwd").getString("returnMsg"));
		JSONObject revoked = revoke(token, "third-pwd");
		assertEquals(revoked.toString(), 0, revoked.getInt("returnCode"));
		// After revocation VerifyCert returns 10022 instead of 0.
		assertEquals(10022, call("VerifyCert", "certID=" + id).getInt("returnCode"));

		// The long-replaced first password is refused with 10008, and the certificate stays until
		// the current one is given.
		assertEquals(10008, call("DeleteCert", "tokenID=" + token + "&certID=" + id + "&certPWD=first-pwd").getInt("returnCode"));
		assertEquals(0, call("DeleteCert", "tokenID=" + token + "&certID=" + id + "&certPWD=third-pwd").getInt("returnCode"));
		// A deleted certificate gives 10009, the same code as an unknown certID.
		assertEquals(10009, call("GetCertByID", "certID=" + id).getInt("returnCode"));
		// Called directly, without SdkCall.run; with only tokenID and commonName it returns 10001.
		assertEquals(10001, JSONObject.fromObject(uniTrust.ApplyCert("tokenID=" + token + "&commonName=x")).getInt("returnCode"));
		// The refused application started no activity for a result.
		assertTrue(shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getNextStartedActivityForResult() == null);
	}

	/**
	 * Calls RevokeCert with only the token, so the SDK runs its own screens. The callback acts
	 * only on SetCertPwdActivity: it types the password, clicks the set-password button, then
	 * clicks the negative button of the latest dialog. Any other activity passes untouched.
	 */
	private JSONObject revoke(String token, String pwd) throws Exception {
		return call("RevokeCert", "tokenID=" + token, activity -> {
			if (activity instanceof SetCertPwdActivity) {
				((EditText) activity.findViewById(MResource.getIdByName(activity, "id", "et_prikey_password"))).setText(pwd);
				activity.findViewById(MResource.getIdByName(activity, "id", "btn_set_password")).performClick();
				AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
				dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		});
	}
}
