package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.alderel.bluetoothscan.JShcaBluetoothScanner;
import com.alderel.umplus.activity.Phone;
import com.alderel.umplus.model.Cert;
import com.renlelio.SecureCredential.TestSdk;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.time.Duration;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;
import org.simalliance.openmobileapi.SimCardApplet;

import standin.HardwareKeys;
import standin.Servers;

/**
 * Certificates whose key lives on a Bluetooth key (devType 2) or the SIM (devType 4): applied for,
 * used in DaoActivity, envelopes opened, the PIN changed.
 */
@RunWith(RobolectricTestRunner.class)
public class UniTrustKeyCertTest {
	private static final String PIN = "123456";
	private Context app;
	private UniTrust uniTrust;
	private String token;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// the phone supports Bluetooth LE
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		uniTrust = new UniTrust(Robolectric.buildActivity(Activity.class).setup().get(), false);
		call("LoadLicense", "appID=APP1&authKeyID=K1&appPackageName=com.host&sigAlg=SHA256withRSA&signature=c2ln");
		String mobile = "137" + String.format("%08d", (int) (Math.random() * 1e8));
		call("RegisterAccount", "accountName=" + mobile + "&commonName=%E5%BC%A0%E4%B8%89&paperType=1"
				+ "&paperNO=110101199003074514&appID=APP1&PWD=secret-a1");
		token = call("LoginByPWD", "accountName=" + mobile + "&PWD=secret-a1&appID=APP1").getJSONObject("result")
				.getString("tokenID");
	}

	private JSONObject call(String method, String query) throws Exception {
		return JSONObject.fromObject(SdkCall.run(
				() -> (String) UniTrust.class.getMethod(method, String.class).invoke(uniTrust, query)));
	}

	/** Signs in DaoActivity with the certificate and the password given. */
	private Phone sign(String id, String pwd) throws Exception {
		Phone phone = new Phone();
		phone.start(new Intent().setClassName(app, "com.alderel.umandroid.DaoActivity").putExtra("OperateState", "2")
				.putExtra("OriginInfo", "合同 42").putExtra("CertID", id).putExtra("CertPwd", pwd));
		return phone;
	}

	/** Applies for an SM2 certificate with the PIN on devType, signs with it in DaoActivity; the row kept. */
	private Cert applyAndSign(String devType) throws Exception {
		JSONObject jo = call("ApplyCert", "tokenID=" + token + "&commonName=%E5%BC%A0%E4%B8%89&paperType=1"
				+ "&paperNO=110101199003074514&certType=2&certPWD=" + PIN + "&devType=" + devType);
		assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
		String id = jo.getJSONObject("result").getString("certID");
		Phone phone = sign(id, PIN);
		assertEquals(phone.resultData.getStringExtra("errMsg"), Activity.RESULT_OK, phone.resultCode);
		assertEquals(devType, phone.resultData.getStringExtra("SaveType"));
		Cert cert = new CertDao(app).getCertByID(Integer.parseInt(id));
		assertTrue(Phone.verify(cert.getCertificate(), "合同 42", phone.resultData.getStringExtra("Sign")));
		assertEquals("", cert.getPrivatekey());
		return cert;
	}

	/** ChangeCertPWD changes the PIN of the key or SIM: a wrong old PIN is refused, then the new one signs and the old not. */
	private void changesThePin(Cert cert) throws Exception {
		String id = String.valueOf(cert.getId());
		assertEquals(10008, call("ChangeCertPWD", "tokenID=" + token + "&certID=" + id
				+ "&oldCertPWD=654321&newCertPWD=246802").getInt("returnCode"));
		assertEquals(0, call("ChangeCertPWD", "tokenID=" + token + "&certID=" + id
				+ "&oldCertPWD=" + PIN + "&newCertPWD=246802").getInt("returnCode"));
		assertEquals(Activity.RESULT_OK, sign(id, "246802").resultCode);
		assertEquals(Activity.RESULT_CANCELED, sign(id, PIN).resultCode);
	}

	@Test
	public void appliesWithABluetoothKeyAndSignsOnIt() throws Exception {
		HardwareKeys.switchOn();
		// the Bluetooth link waits on delayed tasks of the main looper: its clock follows real time meanwhile
		Thread clock = new Thread(() -> {
			try {
				while (true) {
					Thread.sleep(10);
					ShadowSystemClock.advanceBy(Duration.ofMillis(10));
				}
			} catch (InterruptedException e) {
				// the test is over
			}
		});
		clock.start();
		try {
			Cert cert = applyAndSign("2");
			assertEquals(HardwareKeys.BLE_SERIAL, cert.getDevicesn());
			// an envelope for the SM2 certificate is made for its encryption certificate and opened on the key
			String id = String.valueOf(cert.getId());
			String envelope = call("encrypt", "message=hello&certID=" + id).getJSONObject("result").getString("encryptData");
			JSONObject opened = call("decrypt", "encryptData=" + URLEncoder.encode(envelope, "UTF-8") + "&certID=" + id
					+ "&certPWD=" + PIN);
			assertEquals(opened.toString(), "hello", opened.getJSONObject("result").getString("message"));
			changesThePin(cert);
		} finally {
			clock.interrupt();
			// the scanner keeps the callback of its first caller: the next test starts its own
			Field scanner = JShcaBluetoothScanner.class.getDeclaredField("sdk");
			scanner.setAccessible(true);
			scanner.set(null, null);
		}
	}

	@Test
	public void appliesWithTheSimAndSignsOnIt() throws Exception {
		TestSdk.reset();
		SimCardApplet.insertNewCard();
		Cert cert = applyAndSign("4");
		assertNotEquals("", cert.getContainerid());
		changesThePin(cert);
	}
}
