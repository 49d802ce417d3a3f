/*
 * Drives the UniTrust entry points from a plain host activity, with the app's certificate screen
 * answered through Phone hooks. Login, sign and QR scan must return URL-style result strings whose
 * signatures verify. When the app package is missing, the download and install dialogs must behave
 * as the tests expect. Servers.start runs once per class, while each test gets a fresh host, a new
 * UniTrust bound to it and a logged-in account from Phone.login. Phone.call runs a request and
 * returns its string, and onScreen and onStep are the hooks through which the tests type, click
 * and cancel.
 */
package com.alderel.um.dao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.alderel.um.util.WebUtil;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.activity.Phone;
import com.alderel.umplus.model.Cert;

import java.io.File;
import java.nio.file.Files;
import java.util.Map;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.spongycastle.util.encoders.Base64;

import standin.QrServer;
import standin.Servers;
import standin.UpdateServer;

/** The older SDK as a host app calls it: through the app's DaoActivity / DaoScanActivity by name. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustTest {
	private Activity host;
	private UniTrust uniTrust;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		uniTrust = new UniTrust(host);
		Phone.login(host);
	}

	/** Runs the call; on the certificate screen the user types the password and confirms. */
	private static String call(Callable<String> call) throws Exception {
		// Only a DaoActivity that is still open is answered, so a screen already finishing is not
		// typed into again.
		Phone phone = new Phone();
		phone.onScreen = activity -> {
			if (activity instanceof DaoActivity && !activity.isFinishing()) {
				// View ids are looked up by name at run time rather than through generated
				// resource constants.
				EditText pwd = activity.findViewById(activity.getResources().getIdentifier("et_dao_pwd", "id",
						activity.getPackageName()));
				pwd.setText(Phone.PWD);
				activity.findViewById(activity.getResources().getIdentifier("btn_dao_ok", "id",
						activity.getPackageName())).performClick();
			}
		};
		return phone.call(call);
	}

	private boolean verifies(String message, Map<String, String> signed, String cert) {
		// The signed result is rebuilt into a VerifySign query. Message and cert are passed
		// separately because the login result names its certificate "Cert" and the sign result
		// "cert".
		return uniTrust.VerifySign("message=" + message + "&signatureValue=" + signed.get("signatureValue") + "&cert="
				+ cert + "&signatureAlgorithm=" + signed.get("signatureAlgorithm"));
	}

	@Test
	public void loginSignAndScanRunThroughTheAppAndReturnTheSignedResult() throws Exception {
		// With no certificate yet, the call answers with resultStatus 1 and the no-certificate
		// message.
		assertEquals("resultStatus=1&result=数字证书登录失败,无证书,请先下载证书",
				call(() -> uniTrust.Login("bizSN=U-0&randomNumber=R-76&appID=YOUR_APP_ID")));

		Cert sm2 = Phone.addCert(host, true, Cert.STATUS_DOWNLOAD_CERT);
		Cert rsa = Phone.addCert(host, false, Cert.STATUS_DOWNLOAD_CERT);

		// With both an SM2 and an RSA certificate present, a login without certsn is expected to
		// use the RSA one and sign the random number with SHA256withRSA.
		Map<String, String> login = WebUtil.getURLRequest(call(
				() -> uniTrust.Login("bizSN=U-1&randomNumber=R-77&appID=YOUR_APP_ID")));
		assertEquals("0", login.get("resultStatus"));
		assertEquals("U-1", login.get("bizSN"));
		assertEquals(rsa.getCertificate(), login.get("Cert"));
		assertEquals("SHA256withRSA", login.get("signatureAlgorithm"));
		assertTrue(verifies("R-77", login, login.get("Cert")));
		// Verifying against a different random number must fail, which shows the signature covers
		// the message.
		assertFalse(verifies("R-78", login, login.get("Cert")));

		// certsn picks the SM2 certificate for signing.
		Map<String, String> sign = WebUtil.getURLRequest(call(
				() -> uniTrust.Sign("bizSN=U-2&message=contract-9&appID=YOUR_APP_ID&certsn=" + sm2.getCertsn())));
		assertEquals("0", sign.get("resultStatus"));
		assertEquals("SM3withSM2", sign.get("signatureAlgorithm"));
		assertTrue(verifies("contract-9", sign, sign.get("cert")));
		assertFalse(verifies("contract-8", sign, sign.get("cert")));

		// The scan message is the Base64 of the UTF-8 random number, and the callback server
		// records whether the posted login verified.
		String random = new String(Base64.encode("R-3".getBytes("UTF-8")));
		assertEquals("resultStatus=0&result=扫码登录成功&bizSN=U-3", call(() -> uniTrust.Scan("appID=YOUR_APP_ID&bizSN=U-3"
				+ "&scanMode=implicit&scanType=login&message=" + random + "&callbackURL=" + Servers.BASE + "/qr/QRLogin")));
		assertTrue(QrServer.get("U-3").getBoolean("verified"));

		// Without randomNumber the call fails at once with a parameter error, before any screen,
		// so it needs no call() wrapper.
		assertEquals("resultStatus=1&result=参数错误", uniTrust.Login("bizSN=U-4&appID=YOUR_APP_ID"));
	}

	@Test
	public void theAppClosedWithoutAResultGivesTheCancelResult() throws Exception {
		Phone.addCert(host, false, Cert.STATUS_DOWNLOAD_CERT);
		Phone phone = new Phone();
		// Finishing the certificate screen without a result must give the cancel result string.
		phone.onScreen = activity -> {
			if (activity instanceof DaoActivity) {
				activity.finish();
			}
		};
		assertEquals("resultStatus=1&result=操作取消",
				phone.call(() -> uniTrust.Login("bizSN=U-6&randomNumber=R-79&appID=YOUR_APP_ID")));
	}

	@Test
	public void withoutTheAppClosingTheDownloadDialogReturns() throws Exception {
		// With the app package removed, UniTrust offers a download dialog instead of opening the
		// app.
		shadowOf(host.getPackageManager()).removePackage(UniTrust.APP_PACK_NAME);
		Phone phone = new Phone();
		// A one-element array lets the lambda keep state across rounds: the first round only marks
		// the dialog as seen, and the second cancels it.
		final boolean[] seen = {false};
		// the back key, a round after the dialog shows
		phone.onStep = () -> {
			Dialog dialog = ShadowDialog.getLatestDialog();
			if (dialog instanceof AlertDialog && dialog.isShowing()) {
				if (seen[0]) {
					dialog.cancel();
				}
				seen[0] = true;
			}
		};
		// A cancelled download returns an empty string.
		assertEquals("", phone.call(() -> uniTrust.Login("bizSN=U-7&randomNumber=R&appID=YOUR_APP_ID")));
	}

	@Test
	public void withoutTheAppTheInstallerIsDownloadedFromTheUpdateHost() throws Exception {
		shadowOf(host.getPackageManager()).removePackage(UniTrust.APP_PACK_NAME);
		Phone phone = new Phone();
		// 下载, then 确定 (install)
		phone.onStep = UniTrustTest::clickNegativeButton;
		assertEquals("", phone.call(() -> uniTrust.Login("bizSN=U-5&randomNumber=R&appID=YOUR_APP_ID")));
		// The first intent started outside the app must be the package installer pointing at the
		// saved file, whose bytes must equal what UpdateServer serves.
		Intent install = phone.outsideStarts.get(0);
		assertEquals("application/vnd.android.package-archive", install.getType());
		File apk = new File(Environment.getExternalStorageDirectory(), "UniTrust.apk");
		assertEquals(apk.getPath(), install.getData().getPath());
		assertArrayEquals(UpdateServer.APK, Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aDownloadThatCannotBeSavedClosesItsDialogAndEndsTheCall() throws Exception {
		shadowOf(host.getPackageManager()).removePackage(UniTrust.APP_PACK_NAME);
		// no storage card: the installer cannot be saved
		ShadowEnvironment.setExternalStorageDirectory(new File(host.getCacheDir(), "no-card/sdcard").toPath());
		Phone phone = new Phone();
		// 下载
		phone.onStep = UniTrustTest::clickNegativeButton;
		assertEquals("", phone.call(() -> uniTrust.Login("bizSN=U-6&randomNumber=R&appID=YOUR_APP_ID")));
		// Pending main-thread work is run first, so that the dialog's dismissal has taken effect
		// before it is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(phone.outsideStarts.isEmpty());
	}

	/** Clicks the negative button of the dialog on screen: 下载, then 确定 on the install prompt. */
	private static void clickNegativeButton() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog instanceof AlertDialog && dialog.isShowing()) {
			View button = ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_NEGATIVE);
			// getButton returns null when the dialog has no negative button, and a hidden button
			// is skipped, so only a button the user could press is clicked.
			if (button != null && button.getVisibility() == View.VISIBLE) {
				button.performClick();
			}
		}
	}
}
