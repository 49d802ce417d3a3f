/*
 * Tests the licence and account calls of UniTrust, made by method name through SdkCall.run on a
 * worker thread while the test thread plays the platform. setUp gives each test a fresh host
 * activity and UniTrust, with the licence call answering 0 and hasLicense false. Helpers fetch a
 * MAC per mobile and register, log in by MAC and set a password. Some tests act on the screens
 * brought up through SdkCall's onScreen callback. The last two tests call UniTrust directly: one
 * with a host that answers at once, and one whose query lacks a key.
 */
package com.alderel.umplus.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.alderel.umplus.model.Account;
import com.zenletra.sdk.api.FingerprintSensor;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AppSigning;
import standin.Servers;

/** The licence and account calls, through MainActivity and UniTrustFunc to the UMSP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class UniTrustAccountTest {
	private UniTrust uniTrust;
	private Activity host;

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	@Before
	public void setUp() throws Exception {
		host = Robolectric.buildActivity(Activity.class).setup().get();
		uniTrust = new UniTrust(host, false);
		// The same licence query is used by every test.
		JSONObject licence = call("LoadLicense", "appID=APP1&authKeyID=K1&appPackageName=com.host&sigAlg=SHA256withRSA&signature=c2ln");
		assertEquals(licence.toString(), 0, licence.getInt("returnCode"));
		assertFalse(licence.getJSONObject("result").getBoolean("hasLicense"));
	}

	private static JSONObject json(String text) {
		return JSONObject.fromObject(text);
	}

	/**
	 * The reflective call must find a public method that takes one String and returns a String.
	 */
	private JSONObject call(String method, String query) throws Exception {
		return json(SdkCall.run(() -> (String) UniTrust.class.getMethod(method, String.class).invoke(uniTrust, query)));
	}

	private String mac(String mobile) throws Exception {
		JSONObject jo = call("GetMAC", "mobile=" + mobile + "&MACType=2&appID=APP1");
		assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
		return jo.getJSONObject("result").getString("MAC");
	}

	/** Registers by SMS code, logs in by code, sets a password, logs out and in by password. */
	private String registerAndLogin(String mobile, String pwd) throws Exception {
		JSONObject reg = call("RegisterPersonalAccount", "accountName=" + mobile + "&MAC=" + mac(mobile) + "&appID=APP1");
		assertEquals(reg.toString(), 0, reg.getInt("returnCode"));
		JSONObject login = call("LoginByMAC", "accountName=" + mobile + "&MAC=" + mac(mobile) + "&appID=APP1");
		assertEquals(login.toString(), 0, login.getInt("returnCode"));
		String token = login.getJSONObject("result").getString("tokenID");
		assertEquals(0, call("ResetAccountPassword", "tokenID=" + token + "&accountName=" + mobile + "&PWD=" + pwd
				+ "&appID=APP1").getInt("returnCode"));
		return token;
	}

	@Test
	public void accountsLogInAndOut() throws Exception {
		// After this, the local AccountDao holds 13800000001 as the logged-in account.
		String tokenA = registerAndLogin("13800000001", "secret-a1");
		AccountDao accounts = new AccountDao(host);
		assertEquals("13800000001", accounts.getLoginAccount().getName());
		// Logout also clears the local account store, so the count drops to zero.
		assertEquals(0, call("Logout", "tokenID=" + tokenA).getInt("returnCode"));
		assertEquals(0, accounts.count());

		registerAndLogin("13800000002", "secret-b2");
		// The password of the other account is refused for this one with 10005.
		JSONObject wrong = call("LoginByPWD", "accountName=13800000001&PWD=secret-b2&appID=APP1");
		assertEquals(10005, wrong.getInt("returnCode"));
		JSONObject ok = call("LoginByPWD", "accountName=13800000001&PWD=secret-a1&appID=APP1");
		assertEquals(0, ok.getInt("returnCode"));
		Account current = accounts.getLoginAccount();
		assertEquals("13800000001", current.getName());
		// After switching to 13800000001 by password, only one local account remains: the one now
		// logged in.
		assertEquals(1, accounts.count());
		// The answer's result is a plain boolean, and the call needs no tokenID.
		assertTrue(call("IsAccountExisted", "accountName=13800000002&appID=APP1").getBoolean("result"));
		assertFalse(call("IsAccountExisted", "accountName=13900000009&appID=APP1").getBoolean("result"));
	}

	@Test
	public void enrolledFingerRegistersAndAuthenticatesTheAccount() throws Exception {
		AppSigning.sign();
		// A touch is staged before each call that reads a finger; IFAACheckStatus is made without
		// one.
		String token = "tokenID=" + registerAndLogin("13800000005", "secret-e5");
		FingerprintSensor.touch("right-thumb");
		JSONObject register = call("IFAARegister", token);
		assertEquals(register.toString(), 0, register.getInt("returnCode"));
		assertEquals(0, call("IFAACheckStatus", token).getInt("returnCode"));
		FingerprintSensor.touch("right-thumb");
		assertEquals(0, call("IFAAAuth", token).getInt("returnCode"));
	}

	@Test
	public void realNameLevelFollowsTheCheckedIdNumber() throws Exception {
		String token = registerAndLogin("13800000003", "secret-c3");
		String level = "tokenID=" + token + "&accountName=13800000003&appID=APP1";
		assertEquals("0", call("GetAccountCertification", level).getJSONObject("result").getString("certification"));
		// This paperNO differs from the accepted one only in its last digit and is refused with
		// 10056; the level stays unchanged until the next call.
		JSONObject bad = call("SetAccountCertification", "tokenID=" + token
				+ "&commonName=%E5%BC%A0%E4%B8%89&paperType=1&paperNO=110101199003074515&certification=2");
		assertEquals(10056, bad.getInt("returnCode"));
		JSONObject good = call("SetAccountCertification", "tokenID=" + token
				+ "&commonName=%E5%BC%A0%E4%B8%89&paperType=1&paperNO=110101199003074514&certification=2");
		assertEquals(good.toString(), 0, good.getInt("returnCode"));
		assertEquals("2", call("GetAccountCertification", level).getJSONObject("result").getString("certification"));
		// The local account takes the identity name from the URL-encoded commonName.
		assertEquals("张三", new AccountDao(host).getLoginAccount().getIdentityName());
	}

	@Test
	public void registeredAccountKeepsItsPasswordAndMobile() throws Exception {
		// RegisterAccount sets the password at once, with no MAC, so LoginByPWD works right after
		// it.
		JSONObject reg = call("RegisterAccount", "accountName=zhangsan&commonName=%E5%BC%A0%E4%B8%89&paperType=1"
				+ "&paperNO=110101199003074514&appID=APP1&PWD=first-pwd1");
		assertEquals(reg.toString(), 0, reg.getInt("returnCode"));
		String token = call("LoginByPWD", "accountName=zhangsan&PWD=first-pwd1&appID=APP1").getJSONObject("result")
				.getString("tokenID");
		// A wrong old password is refused with 10036 and leaves the password unchanged.
		assertEquals(10036, call("ChangeUserPwd", "tokenID=" + token + "&oldPwd=wrong-pwd1&newPwd=second-pwd&appID=APP1")
				.getInt("returnCode"));
		assertEquals(0, call("ChangeUserPwd", "tokenID=" + token + "&oldPwd=first-pwd1&newPwd=second-pwd&appID=APP1")
				.getInt("returnCode"));
		// Once the password is changed, the first one no longer logs in.
		assertEquals(10005, call("LoginByPWD", "accountName=zhangsan&PWD=first-pwd1&appID=APP1").getInt("returnCode"));
		assertTrue(call("IsPwdSet", "accountName=zhangsan&appID=APP1").getBoolean("result"));
		// getAcount returns a model object, not JSON, but still runs through SdkCall.run.
		Account act = SdkCall.run(() -> uniTrust.getAcount("tokenID=" + token + "&accountName=zhangsan"));
		assertEquals("张三", act.getIdentityName());

		// GetMobile: the SMS screen sends a code to the number typed and checks it; the code it
		// checks against is not shown
		JSONObject mobile = json(SdkCall.run(() -> uniTrust.GetMobile("appID=APP1"), activity -> {
			// The callback runs on the test thread for each screen brought up; only the SMS screen
			// is filled in, and any other screen is left alone.
			if (activity instanceof com.alderel.umplus.activity.GetSMSCodeActivity) {
				((android.widget.EditText) activity.findViewById(MResource.getIdByName(activity, "id", "et_account")))
						.setText("13912345678");
				activity.findViewById(MResource.getIdByName(activity, "id", "btn_sms")).performClick();
				// the code is asked for on a thread of the screen, which posts the answer back
				for (int i = 0; i < 2000 && !org.robolectric.shadows.ShadowToast.showedToast("短信已发送，请等待"); i++) {
					org.robolectric.Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
					Thread.sleep(5);
				}
				// The view text_mac stays hidden on this screen.
				assertFalse(activity.findViewById(MResource.getIdByName(activity, "id", "text_mac")).isShown());
				((android.widget.EditText) activity.findViewById(MResource.getIdByName(activity, "id", "et_sms")))
						.setText(standin.UmspServer.sms("13912345678"));
				// the code holds only for the number it was sent to
				((android.widget.EditText) activity.findViewById(MResource.getIdByName(activity, "id", "et_account")))
						.setText("13912345679");
				// A valid code paired with a different number is refused with a toast, and the
				// screen stays open.
				activity.findViewById(MResource.getIdByName(activity, "id", "btn_set_password")).performClick();
				assertTrue(org.robolectric.shadows.ShadowToast.showedToast("短信验证码错误"));
				assertFalse(activity.isFinishing());
				((android.widget.EditText) activity.findViewById(MResource.getIdByName(activity, "id", "et_account")))
						.setText("13912345678");
				// With the number restored, the screen finishes and its result reaches the waiting
				// call.
				activity.findViewById(MResource.getIdByName(activity, "id", "btn_set_password")).performClick();
			}
		}));
		assertEquals("13912345678", mobile.getJSONObject("result").getString("mobile"));
	}

	@Test
	public void faceCheckIsHandedToTheFaceScreens() throws Exception {
		registerAndLogin("13800000004", "secret-d4");
		uniTrust.setFaceAuth(true);
		java.util.List<String> shown = new java.util.ArrayList<>();
		// Every screen's class name is recorded; backing out of AuthMainActivity ends the call
		// with 10030.
		JSONObject jo = json(SdkCall.run(() -> uniTrust.FaceAuth("OCRFlag=0&personName=%E5%BC%A0%E4%B8%89&personID=110101199003074514"),
				activity -> {
					shown.add(activity.getClass().getName());
					if (activity instanceof com.dalvavex.szt.activity.AuthMainActivity) {
						activity.onBackPressed();
					}
				}));
		assertTrue(shown.toString(), shown.contains("com.dalvavex.szt.activity.AuthMainActivity"));
		assertEquals(10030, jo.getInt("returnCode"));
	}

	/** A host whose started screen answers at once, before the caller has reached its wait. */
	public static class FastAnswerHost extends Activity {
		/**
		 * No screen is started; a thread takes UniTrust.sLock, sets the pay result and notifies,
		 * and startActivity waits up to 1 s for it, so the answer can be set before startActivity
		 * returns to the caller.
		 */
		@Override
		public void startActivity(android.content.Intent intent) {
			Thread answer = new Thread(() -> {
				synchronized (UniTrust.sLock) {
					Result.setPayResult("{\"returnCode\":0,\"returnMsg\":\"answered\"}");
					UniTrust.sLock.notify();
				}
			});
			answer.start();
			try {
				answer.join(1000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Test
	public void anAnswerGivenAtOnceReachesTheCaller() throws Exception {
		// A plain thread is enough here because no activity is started for SdkCall to play; get
		// times out after 10 s.
		UniTrust sdk = new UniTrust(Robolectric.buildActivity(FastAnswerHost.class).setup().get(), false);
		java.util.concurrent.FutureTask<String> call = new java.util.concurrent.FutureTask<>(() -> sdk.GetMobile("appID=APP1"));
		new Thread(call).start();
		assertEquals("answered", json(call.get(10, java.util.concurrent.TimeUnit.SECONDS)).getString("returnMsg"));
	}

	@Test
	public void missingKeyIsRefusedBeforeAnythingStarts() {
		// Called on the test thread without PWD; it answers 10001, and the host starts no
		// activity.
		JSONObject jo = json(uniTrust.LoginByPWD("accountName=13800000001&appID=APP1"));
		assertEquals(10001, jo.getInt("returnCode"));
		assertNull(org.robolectric.Shadows.shadowOf(host).getNextStartedActivityForResult());
	}
}
