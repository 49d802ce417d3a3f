/*
 * Starts DaoActivity directly with Intent extras and checks its result Intent. It covers login,
 * signing, batch signing and envelope decryption with RSA and SM2 certificates, the MsgWrapper
 * SignedData form and the face check. It also covers the failures for a missing certificate, a
 * wrong password, and certificates of the wrong status or algorithm. dao builds the common extras,
 * run takes the activity through its lifecycle, and ok asserts a successful finish and returns the
 * result. setUp logs an account in, and each test adds the certificates it needs through
 * Phone.addCert.
 */
package com.alderel.umplus.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.util.WebClientUtil;
import com.drabetec.activity.AuthActivity;
import com.drabetec.util.CheckPermServer;

import net.sf.json.JSONObject;

import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.SignedData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.spongycastle.util.encoders.Base64;
import org.spongycastle.util.encoders.Hex;

import standin.FaceCamera;
import standin.Servers;

/** Certificate login, signing, batch signing and envelope decryption on the DaoActivity screen. */
@RunWith(RobolectricTestRunner.class)
public class DaoActivityTest {
	private Context app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		Phone.login(app);
	}

	private static Intent dao(String operateState, String origin) {
		// The key spelled ServiecNo is used as written; the activity echoes it back, as the login
		// check below expects.
		return new Intent(RuntimeEnvironment.getApplication(), DaoActivity.class)
				.putExtra("OperateState", operateState).putExtra("OriginInfo", origin)
				.putExtra("ServiecNo", "BIZ-1").putExtra("AppName", "YOUR_APP_ID");
	}

	private static Activity run(Intent intent) {
		// setup() runs the lifecycle through resume and makes the activity visible, so an activity
		// that can finish with the given extras has done so when run returns.
		return Robolectric.buildActivity(DaoActivity.class, intent).setup().get();
	}

	private static Intent ok(Activity activity) {
		assertTrue(activity.isFinishing());
		Intent data = shadowOf(activity).getResultIntent();
		// errMsg is the assertion message, so a failing result shows the activity's own error
		// text.
		assertEquals(String.valueOf(data.getStringExtra("errMsg")), Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals(0, data.getIntExtra("Code", -1));
		return data;
	}

	@Test
	public void signsBatchSignsAndDecryptsWithPhoneRsaAndSm2Certificates() throws Exception {
		// The same steps run for RSA and then SM2. The second round adds a second certificate, so
		// CertSN is what picks each one.
		for (boolean sm2 : new boolean[] {false, true}) {
			Cert cert = Phone.addCert(app, sm2, Cert.STATUS_DOWNLOAD_CERT);
			String sn = cert.getCertsn();

			// OperateState 1 is login here: the result must carry the serial, the Base64
			// certificate, the ServiecNo and a signature over OriginInfo.
			Intent login = ok(run(dao("1", "R-8841").putExtra("CertSN", sn).putExtra("CertPwd", Phone.PWD)));
			assertEquals(sn, login.getStringExtra("CertSN"));
			assertEquals(cert.getCertificate(), login.getStringExtra("Cert"));
			assertEquals("BIZ-1", login.getStringExtra("ServiecNo"));
			assertTrue(Phone.verify(cert.getCertificate(), "R-8841", login.getStringExtra("Sign")));

			Intent sign = ok(run(dao("2", "合同 42").putExtra("CertSN", sn).putExtra("CertPwd", Phone.PWD)));
			assertTrue(Phone.verify(cert.getCertificate(), "合同 42", sign.getStringExtra("Sign")));
			assertEquals(cert.getCerttype(), sign.getStringExtra("CertType"));

			// OperateState 3 with IsSignEx treats OriginInfo as comma-separated messages. The
			// trailing comma must not add a third message, and the assertions check order as well
			// as count.
			Intent batch = ok(run(dao("3", "甲,乙,").putExtra("IsSignEx", "isSignEx").putExtra("CertSN", sn)
					.putExtra("CertPwd", Phone.PWD)));
			// String.split drops trailing empty strings, so a trailing comma in the joined output
			// would not change the count.
			String[] sigs = batch.getStringExtra("Sign").split(",");
			assertEquals(2, sigs.length);
			assertTrue(Phone.verify(cert.getCertificate(), "甲", sigs[0]));
			assertTrue(Phone.verify(cert.getCertificate(), "乙", sigs[1]));
			assertFalse(Phone.verify(cert.getCertificate(), "乙", sigs[0]));

			// The envelope is made for the certificate and Base64-encoded, and OperateState 4 must
			// return its plaintext in the Sign extra.
			String envelope = new String(Base64.encode(DaoActivity.envelope(cert.getCertificate(), "机密 7".getBytes("UTF-8"))));
			Intent decrypt = ok(run(dao("4", envelope).putExtra("CertSN", sn).putExtra("CertPwd", Phone.PWD)));
			assertEquals("机密 7", decrypt.getStringExtra("Sign"));
		}
	}

	@Test
	public void msgWrapperOneGivesASignedDataOfTheOriginalThatVerifiesOnlyUnchanged() throws Exception {
		for (boolean sm2 : new boolean[] {false, true}) {
			Cert cert = Phone.addCert(app, sm2, Cert.STATUS_DOWNLOAD_CERT);
			String alg = sm2 ? "SM3withSM2" : "SHA256withRSA";
			// MsgWrapper 1 makes Sign a Base64 CMS ContentInfo holding SignedData with the
			// original inside, instead of a bare signature.
			Intent sign = ok(run(dao("2", "合同 42").putExtra("CertSN", cert.getCertsn()).putExtra("CertPwd", Phone.PWD)
					.putExtra("MsgWrapper", "1")));
			assertEquals("1", sign.getStringExtra("MsgWrapper"));
			byte[] p7 = Base64.decode(sign.getStringExtra("Sign"));
			SignedData sd = SignedData.getInstance(ContentInfo.getInstance(p7).getContent());
			byte[] origin = "合同 42".getBytes("UTF-8");
			assertArrayEquals(origin, ASN1OctetString.getInstance(sd.getEncapContentInfo().getContent()).getOctets());
			// The first certificate in the SignedData must be the signer's, byte for byte.
			assertArrayEquals(Base64.decode(cert.getCertificate()), sd.getCertificates().getObjectAt(0).toASN1Primitive().getEncoded());
			assertTrue(DaoActivity.verify(cert.getCertificate(), alg, origin, p7, "1"));
			// verify with flag 0 must reject a wrapped signature, so the flag has to match the
			// form.
			assertFalse(DaoActivity.verify(cert.getCertificate(), alg, origin, p7, "0"));
			byte[] other = "合同 43".getBytes("UTF-8");
			assertFalse(DaoActivity.verify(cert.getCertificate(), alg, other, p7, "1"));
			// the original inside changed
			byte[] changed = Hex.decode(Hex.toHexString(p7).replace(Hex.toHexString(origin), Hex.toHexString(other)));
			assertFalse(DaoActivity.verify(cert.getCertificate(), alg, other, changed, "1"));
		}
	}

	@Test
	public void withNeedFaceAuthItSignsOnlyAfterTheFaceCheckPasses() throws Exception {
		// The face screens need the launch permission, and the media player reports a 100 ms clip
		// that is ready at once, so playback does not hold the screens up.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(CheckPermServer.PERMISSION_LAUNCH);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Servers.start();
		// nanoTime makes the account name unique, so registration does not collide with an account
		// made earlier on the same server.
		String name = "dao" + System.nanoTime();
		WebClientUtil.getHttpClientPost(Servers.BASE + "/umsp/registerAccount", "accountName=" + name
				+ "&commonName=Zhang&paperType=1&paperNO=11010519491231002X&appID=app&PwdHash=h", 10000);
		WebClientUtil.getHttpClientPost(Servers.BASE + "/umsp/loginByPWD", "accountName=" + name + "&PwdHash=h&appID=app", 10000);
		// the holder's ID number: the test certificate has none, so the account's
		AccountDao accounts = new AccountDao(app);
		Account act = accounts.getLoginAccount();
		act.setIdentityCode("11010519491231002X");
		accounts.update(act);
		Cert cert = Phone.addCert(app, false, Cert.STATUS_DOWNLOAD_CERT);

		Phone phone = faceCheck("actions");
		// After a passing face check, the one certificate added here must sign and the result must
		// be RESULT_OK.
		phone.start(dao("2", "合同 42").putExtra("CertPwd", Phone.PWD).putExtra("NeedFaceAuth", true));
		assertEquals(Activity.RESULT_OK, phone.resultCode);
		assertTrue(Phone.verify(cert.getCertificate(), "合同 42", phone.resultData.getStringExtra("Sign")));

		// no face during the liveness actions
		phone = faceCheck("none");
		phone.start(dao("2", "合同 42").putExtra("CertPwd", Phone.PWD).putExtra("NeedFaceAuth", true));
		// A failed liveness check cancels with Code 1, an errMsg ending in (10029) and no
		// signature, and leaves the static bFaceAuth flag false.
		assertEquals(Activity.RESULT_CANCELED, phone.resultCode);
		assertEquals(1, phone.resultData.getIntExtra("Code", -1));
		assertTrue(phone.resultData.getStringExtra("errMsg"), phone.resultData.getStringExtra("errMsg").endsWith("(10029)"));
		assertEquals(null, phone.resultData.getStringExtra("Sign"));
		assertFalse(DaoActivity.bFaceAuth);
	}

	/** The face screens as the platform runs them, the camera seeing a face, then liveScene during the actions. */
	private static Phone faceCheck(String liveScene) {
		Phone phone = new Phone();
		// shown holds the latest screen so that the step hook can send it camera frames.
		Activity[] shown = new Activity[1];
		// The camera starts in the actions scene so the first face screens see a face; it switches
		// to liveScene only once AuthActivity appears.
		FaceCamera.use("actions");
		phone.onScreen = activity -> {
			shown[0] = activity;
			if (activity instanceof AuthActivity) {
				FaceCamera.use(liveScene);
			}
		};
		phone.onStep = () -> FaceCamera.frame(shown[0]);
		return phone;
	}

	@Test
	public void withoutCertificateTheOlderSdkGetsCode3AndTheSdksOwnCallersAFailure() throws Exception {
		// A caller with no certificate at all gets RESULT_OK with Code 3, not a cancellation.
		Activity older = run(dao("1", "r"));
		assertEquals(Activity.RESULT_OK, shadowOf(older).getResultCode());
		assertEquals(3, shadowOf(older).getResultIntent().getIntExtra("Code", -1));

		Phone.addCert(app, false, Cert.STATUS_DOWNLOAD_CERT);
		// a certificate ID that is not a number names no certificate
		Activity notANumber = run(dao("2", "m").putExtra("CertID", "abc").putExtra("CertPwd", Phone.PWD));
		assertEquals(3, shadowOf(notANumber).getResultIntent().getIntExtra("Code", -1));
		// With either NeedFaceAuth or ScanDao present, the same case becomes a cancellation with
		// Code 1 and the no-certificate message.
		for (String caller : new String[] {"NeedFaceAuth", "ScanDao"}) {
			Activity own = run(dao("2", "m").putExtra("CertID", "abc").putExtra(caller, "scan"));
			assertEquals(Activity.RESULT_CANCELED, shadowOf(own).getResultCode());
			assertEquals(1, shadowOf(own).getResultIntent().getIntExtra("Code", -1));
			assertEquals("没有可用的证书,请先下载证书", shadowOf(own).getResultIntent().getStringExtra("errMsg"));
		}
	}

	@Test
	public void aWrongPasswordGivenFailsAndATypedOneMayBeRetried() throws Exception {
		Cert cert = Phone.addCert(app, false, Cert.STATUS_DOWNLOAD_CERT);

		// A wrong CertPwd in the extras ends the activity at once with ERR_CERT_PWD.
		Activity given = run(dao("2", "m").putExtra("CertPwd", "wrong-pwd"));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(given).getResultCode());
		assertEquals(1, shadowOf(given).getResultIntent().getIntExtra("Code", -1));
		assertEquals(DaoActivity.ERR_CERT_PWD, shadowOf(given).getResultIntent().getStringExtra("errMsg"));

		Activity typed = run(dao("2", "m"));
		EditText pwd = typed.findViewById(typed.getResources().getIdentifier("et_dao_pwd", "id", typed.getPackageName()));
		pwd.setText("wrong-pwd");
		typed.findViewById(typed.getResources().getIdentifier("btn_dao_ok", "id", typed.getPackageName())).performClick();
		// A wrong typed password keeps the screen open and shows ERR_CERT_PWD as a toast, so the
		// user can type again.
		assertFalse(typed.isFinishing());
		assertEquals(DaoActivity.ERR_CERT_PWD, ShadowToast.getTextOfLatestToast());
		pwd.setText(Phone.PWD);
		typed.findViewById(typed.getResources().getIdentifier("btn_dao_ok", "id", typed.getPackageName())).performClick();
		assertTrue(Phone.verify(cert.getCertificate(), "m", ok(typed).getStringExtra("Sign")));

		Activity cancelled = run(dao("2", "m"));
		// Pressing back on the password screen cancels with Code 1.
		cancelled.onBackPressed();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
		assertEquals(1, shadowOf(cancelled).getResultIntent().getIntExtra("Code", -1));
	}

	@Test
	public void offersOnlyDownloadedCertificatesOfTheAlgorithmAsked() throws Exception {
		// A certificate that was only applied for, not downloaded, is not offered: login gives
		// RESULT_OK with Code 2 and sets the static bManualChecked flag.
		Phone.addCert(app, true, Cert.STATUS_APPLY_CERT);
		Activity none = run(dao("1", "r"));
		assertEquals(Activity.RESULT_OK, shadowOf(none).getResultCode());
		assertEquals(2, shadowOf(none).getResultIntent().getIntExtra("Code", -1));
		assertTrue(DaoActivity.bManualChecked);

		Phone.addCert(app, false, Cert.STATUS_DOWNLOAD_CERT);
		Cert sm2 = Phone.addCert(app, true, Cert.STATUS_DOWNLOAD_CERT);
		// With one RSA and one SM2 downloaded certificate, AlgType 2 lists a single choice.
		// Because the flag is static, this run must clear it again.
		Activity screen = run(dao("1", "r").putExtra("AlgType", "2"));
		RadioGroup certs = screen.findViewById(screen.getResources().getIdentifier("rg_dao_certs", "id", screen.getPackageName()));
		assertEquals(1, certs.getChildCount());
		assertFalse(DaoActivity.bManualChecked);

		// With the password given, the one matching certificate is used at once, and it must be
		// the SM2 one.
		Intent data = ok(run(dao("1", "r").putExtra("AlgType", "2").putExtra("CertPwd", Phone.PWD)));
		assertEquals(sm2.getCertsn(), data.getStringExtra("CertSN"));
	}
}
