/*
 * Starts DaoScanActivity by its class-name string and lets its QR jobs run against the business,
 * seal and digest servers. Each test then checks the result Intent, what each server recorded and
 * the local operation log. scan builds an implicit scan (ScanMode 0) with OperateState 3, the app
 * id, the QR fields and the certificate password, so no typing is needed. scanWithTheCamera
 * switches to ScanMode 1 and feeds the QR code to the capture screen. Each Phone keeps one run's
 * resultCode and resultData, so a test makes a new Phone before each further job.
 */
package com.alderel.umplus.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.DBHelper;
import com.alderel.umplus.model.Account;

import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.OperationLog;
import com.alderel.umplus.util.SealSignUtil;

import net.sf.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.spongycastle.util.encoders.Base64;

import standin.QrCamera;
import standin.QrServer;
import standin.SealDigestServer;
import standin.SealServer;
import standin.Servers;

/**
 * QR jobs of DaoScanActivity, started by name as another app does, signed on DaoActivity with the
 * phone certificates and posted to the business, seal and digest-seal stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class DaoScanActivityTest {
	private Context app;
	private Cert rsa;
	private Cert sm2;
	private Phone phone;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.login(app);
		rsa = Phone.addCert(app, false, Cert.STATUS_DOWNLOAD_CERT);
		sm2 = Phone.addCert(app, true, Cert.STATUS_DOWNLOAD_CERT);
		phone = new Phone();
	}

	private Intent scan(String scanType, String bizSN, String origin, String callbackURL) {
		// The class is named by a string, as an outside app would address it, so the intent
		// carries no class reference.
		return new Intent().setClassName(app, "com.alderel.umandroid.DaoScanActivity")
				.putExtra("OperateState", "3").putExtra("ScanMode", "0").putExtra("AppName", "YOUR_APP_ID")
				.putExtra("ScanType", scanType).putExtra("ServiecNo", bizSN).putExtra("OriginInfo", origin)
				.putExtra("CallbackURL", callbackURL).putExtra("CertPwd", Phone.PWD);
	}

	/** Starts a camera scan (ScanMode 1) with the camera showing that QR code. */
	private void scanWithTheCamera(String qr) throws Exception {
		phone.onScreen = activity -> {
			if (activity instanceof CaptureActivity) {
				// QrCamera.frame must report the code as taken; a false result fails the test
				// inside the hook.
				assertTrue(QrCamera.frame(activity, qr));
			}
		};
		// The QR code supplies the job, so the intent's job fields are left empty.
		phone.start(scan("", "", "", "").putExtra("ScanMode", "1"));
	}

	private void assertDone(String bizSN) {
		// errMsg is the assertion message, so a failed job shows why it failed.
		assertEquals(String.valueOf(phone.resultData.getStringExtra("errMsg")), Activity.RESULT_OK, phone.resultCode);
		assertEquals(0, phone.resultData.getIntExtra("Code", -1));
		assertEquals(bizSN, phone.resultData.getStringExtra("ServiecNo"));
	}

	private void assertFailed(String errMsg) {
		assertEquals(Activity.RESULT_CANCELED, phone.resultCode);
		assertEquals(1, phone.resultData.getIntExtra("Code", -1));
		assertEquals(errMsg, phone.resultData.getStringExtra("errMsg"));
	}

	@Test
	public void logsInSignsBatchSignsAndDecryptsForTheBusinessServer() throws Exception {
		// URL form: the callback names the action, posts go to the path above it
		String random = new String(Base64.encode("R-1234".getBytes("UTF-8")));
		// AlgType 1 picks the RSA certificate, as the log row below confirms.
		phone.start(scan("Login", "Q-LOGIN", random, Servers.BASE + "/qr/QRLogin").putExtra("AlgType", "1"));
		assertDone("Q-LOGIN");
		JSONObject got = QrServer.get("Q-LOGIN");
		assertEquals("login", got.getString("type"));
		assertEquals(random, got.getString("message"));
		assertTrue(got.getBoolean("verified"));
		DBHelper db = new DBHelper(app);
		// The first log row must record a login, the RSA serial and the calling app id.
		Cursor log = db.rawQuery("select type, certsn, invokerappid from log", null);
		assertTrue(log.moveToFirst());
		assertEquals(OperationLog.LOG_TYPE_LOGIN, log.getInt(0));
		assertEquals(rsa.getCertsn(), log.getString(1));
		assertEquals("YOUR_APP_ID", log.getString(2));
		log.close();
		db.close();

		phone = new Phone();
		String message = new String(Base64.encode("合同 42".getBytes("UTF-8")));
		// AlgType 2 picks SM2, and MsgWrapper 1 asks for the SignedData form.
		phone.start(scan("Sign", "Q-SIGN", message, Servers.BASE + "/qr/QRSign").putExtra("AlgType", "2")
				.putExtra("MsgWrapper", "1"));
		assertDone("Q-SIGN");
		assertEquals(sm2.getCertsn(), QrServer.get("Q-SIGN").getString("certSN"));
		// a SignedData holding the message, checked as the msgWrapper posted beside it says
		assertEquals("1", QrServer.get("Q-SIGN").getString("msgWrapper"));
		assertTrue(QrServer.get("Q-SIGN").getBoolean("verified"));

		phone = new Phone();
		String a = new String(Base64.encode("甲".getBytes("UTF-8")));
		String b = new String(Base64.encode("乙".getBytes("UTF-8")));
		// The trailing comma still yields two messages, posted as a JSON array of the Base64 items
		// as given.
		phone.start(scan("SignEx", "Q-BATCH", a + "," + b + ",", Servers.BASE + "/qr/QRSignEx").putExtra("AlgType", "1"));
		assertDone("Q-BATCH");
		got = QrServer.get("Q-BATCH");
		assertEquals("[\"" + a + "\",\"" + b + "\"]", got.getJSONArray("messages").toString());
		assertTrue(got.getBoolean("verified"));

		// JSON form: the callback is the service itself
		phone = new Phone();
		String envelope = new String(Base64.encode(DaoActivity.envelope(sm2.getCertificate(), "机密 7".getBytes("UTF-8"))));
		// IsJson selects the JSON form, and the server must receive the decrypted plaintext.
		phone.start(scan("EnvelopeDecrypt", "Q-DEC", envelope, Servers.BASE + "/qr").putExtra("IsJson", "IsJson")
				.putExtra("CertSN", sm2.getCertsn()));
		assertDone("Q-DEC");
		assertEquals("机密 7", QrServer.get("Q-DEC").getString("message"));
	}

	@Test
	public void aBatchSignOfOneMessageIsDoneAndLogged() throws Exception {
		String a = new String(Base64.encode("甲".getBytes("UTF-8")));
		// An origin with no comma is still handled as a batch of one.
		phone.start(scan("SignEx", "Q-ONE", a, Servers.BASE + "/qr/QRSignEx").putExtra("AlgType", "1"));
		assertDone("Q-ONE");
		DBHelper db = new DBHelper(app);
		Cursor log = db.rawQuery("select type, message from log", null);
		assertTrue(log.moveToFirst());
		assertEquals(OperationLog.LOG_TYPE_SIGNEX, log.getInt(0));
		// The log keeps the decoded text, not the Base64 that the scan carried.
		assertEquals("甲", log.getString(1));
		log.close();
		db.close();
	}

	@Test
	public void sealsEveryPlaceOfADocumentAndEveryDigestOfAJob() throws Exception {
		// The document has three places to seal, and every one must be signed before the server
		// marks it sealed.
		SealServer.addDoc("S-PDF", rsa.getSealsn(), rsa.getCertsn(), rsa.getCertificate(), 3);
		phone.start(scan("Seal", "S-PDF", "", Servers.BASE + "/seal").putExtra("CertSN", rsa.getCertsn())
				.putExtra("MsgWrapper", "0"));
		assertDone("S-PDF");
		assertEquals("signed 3 of 3, sealed", SealServer.stateOf("S-PDF"));
		// SealSignUtil keeps the last signed data and its signature in static fields, which are
		// checked against the RSA certificate.
		assertTrue(QrServer.verify(rsa.getCertificate(), SealSignUtil.strOrgDate, SealSignUtil.strSignDate));

		// The digest job has two items under the SM2 certificate, and MsgWrapper 1 is passed on to
		// the digest signing.
		SealDigestServer.addJob("T-DIGEST", sm2.getCertsn(), sm2.getCertificate(), 2);
		phone = new Phone();
		phone.start(scan("SealEx", "S-DIGEST", "T-DIGEST", Servers.BASE + "/sealex/info")
				.putExtra("CertSN", sm2.getCertsn()).putExtra("MsgWrapper", "1"));
		// Only the result code is checked here, not Code or ServiecNo.
		assertEquals(Activity.RESULT_OK, phone.resultCode);
		assertEquals("signed 2 of 2, complete", SealDigestServer.stateOf("T-DIGEST"));
		// the further digests are signed by SealSignUtil as the caller's flag says: with the original
		assertTrue(QrServer.verify(sm2.getCertificate(), SealSignUtil.strOrgDate, SealSignUtil.strSignDate, "1"));

		// the seal server's refusal ends the job with its message, and only with it
		phone = new Phone();
		List<Activity> shown = new ArrayList<>();
		phone.onScreen = shown::add;
		phone.start(scan("Seal", "S-NONE", "", Servers.BASE + "/seal").putExtra("CertSN", rsa.getCertsn()));
		assertFailed("提交印章数据错误,业务单号不存在");
		// Exactly one screen is reported, so no further screen opens after the refusal.
		assertEquals(1, shown.size());
	}

	@Test
	public void theCameraScannerReadsTheQrCode() throws Exception {
		SealDigestServer.addJob("T-CAM", rsa.getCertsn(), rsa.getCertificate(), 1);
		// A JSON QR code of type DIGEST names the info URL, the job token and the certificate
		// serial.
		String qr = "{\"type\":\"DIGEST\",\"infoUrl\":\"" + Servers.BASE + "/sealex/info\",\"zwdtAccessToken\":\"T-CAM\","
				+ "\"certSn\":\"" + rsa.getCertsn() + "\"}";
		scanWithTheCamera(qr);
		assertEquals(String.valueOf(phone.resultData), Activity.RESULT_OK, phone.resultCode);
		assertEquals("signed 1 of 1, complete", SealDigestServer.stateOf("T-CAM"));
	}

	@Test
	public void theCameraScannerReadsSealCodesInUrlForm() throws Exception {
		SealServer.addDoc("S-URL", rsa.getSealsn(), rsa.getCertsn(), rsa.getCertificate(), 1);
		// URL-form QR codes carry the job in the query string: bizSN and certSN for a seal, plus
		// message as the job token for a digest seal.
		String qr = Servers.BASE + "/seal/QRSeal?bizSN=S-URL&certSN=" + rsa.getCertsn();
		scanWithTheCamera(qr);
		assertDone("S-URL");
		assertEquals("signed 1 of 1, sealed", SealServer.stateOf("S-URL"));

		SealDigestServer.addJob("T-URL", rsa.getCertsn(), rsa.getCertificate(), 1);
		String qrEx = Servers.BASE + "/sealex/info/QRSealEx?bizSN=S-URLEX&message=T-URL&certSN=" + rsa.getCertsn();
		phone = new Phone();
		scanWithTheCamera(qrEx);
		assertDone("S-URLEX");
		assertEquals("signed 1 of 1, complete", SealDigestServer.stateOf("T-URL"));
	}

	@Test
	public void withNoAccountLoggedInItAsksForTheLoginFirst() throws Exception {
		AccountDao accounts = new AccountDao(app);
		Account act = accounts.getLoginAccount();
		// Status -1 on the logged-in account makes the scan ask for a login first.
		act.setStatus(-1);
		accounts.update(act);
		List<String> asked = new ArrayList<>();
		// Each dialog's message is recorded and its negative button pressed, so the scan must end
		// after the single prompt.
		phone.onStep = () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				asked.add(shadowOf((AlertDialog) dialog).getMessage().toString());
				((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			}
		};
		phone.start(scan("Login", "Q-NOACT", "r", Servers.BASE + "/qr/QRLogin"));
		assertEquals("[请先登录账户]", asked.toString());
		assertFailed("扫码操作异常");
	}

	@Test
	public void anAppOutsideTheWhitelistAndACancelledPasswordEntryEachFail() throws Exception {
		// An AppName outside the whitelist fails with the general scan error.
		phone.start(scan("Login", "Q-APP", "r", Servers.BASE + "/qr/QRLogin").putExtra("AppName", "OTHER_APP"));
		assertFailed("扫码操作异常");

		phone = new Phone();
		phone.onScreen = activity -> {
			if (activity instanceof DaoActivity) {
				activity.onBackPressed();
			}
		};
		// An empty CertPwd brings up the password screen, where back is pressed; the server must
		// have received nothing for that job.
		phone.start(scan("Login", "Q-CANCEL", "r", Servers.BASE + "/qr/QRLogin").putExtra("CertPwd", ""));
		assertFailed("扫码签章错误,操作取消");
		assertEquals("{}", QrServer.get("Q-CANCEL").toString());
	}
}
