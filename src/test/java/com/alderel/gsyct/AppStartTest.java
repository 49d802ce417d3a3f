/*
 * Tests the app's start and login screens with UniTrust calls running against the servers started
 * once per class. Accounts are registered on a worker thread while SdkScreens.settle idles the
 * main looper, brings up SDK screens and records the intents of the app's own screens. open builds
 * a screen from the last recorded intent for its class, and launchAndLogin hands the login result
 * to the launcher by hand, so the tab host comes up as it would after a real login. The other
 * tests cover SMS login, a wrong password and the settings tab's password screen and logout.
 */
package com.alderel.gsyct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import com.alderel.gsyct.util.SharePreferenceUtil;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.UniTrust;

import net.sf.json.JSONObject;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import standin.Servers;
import standin.UmspServer;

/** The app's start: launcher, login through the UniTrust SDK, the tabs and the settings tab. */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
	/**
	 * JUnit makes a new instance for each test, so every test starts with an empty started list.
	 */
	private final SdkScreens sdk = new SdkScreens();

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	/** An account with a password on the UMSP stand-in, made through the SDK as a host app would. */
	private void registered(String mobile, String pwd) throws Exception {
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final String query = "accountName=" + mobile + "&commonName=%E6%9D%8E%E5%9B%9B&paperType=1"
				+ "&paperNO=310104198507153023&appID=YOUR_APP_ID&PWD=" + pwd;
		final AtomicReference<String> result = new AtomicReference<String>();
		new Thread() {
			@Override
			public void run() {
				result.set(new UniTrust(host, false).RegisterAccount(query));
			}
		}.start();
		sdk.settle(() -> result.get() != null);
		assertEquals(result.get(), 0, JSONObject.fromObject(result.get()).getInt("returnCode"));
	}

	/**
	 * Builds the screen from the intent the app recorded, so extras the app put in reach it; fails
	 * with the class name if that screen was never started.
	 */
	private <T extends Activity> T open(Class<T> cls) {
		Intent intent = sdk.last(cls);
		assertNotNull("not started: " + cls.getSimpleName(), intent);
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/**
	 * The wait ends on either a finishing screen or any toast, so one helper serves both success
	 * and failure; callers assert which it was.
	 */
	private LoginActivity loginByPwd(LoginActivity login, String mobile, String pwd) throws Exception {
		((EditText) login.findViewById(R.id.et_account)).setText(mobile);
		((EditText) login.findViewById(R.id.et_password)).setText(pwd);
		login.findViewById(R.id.bt_login_pwd).performClick();
		sdk.settle(() -> login.isFinishing() || ShadowToast.getLatestToast() != null);
		return login;
	}

	/** Launcher, then login, then the tab host, as the platform would deliver the results. */
	private MainActivity launchAndLogin(String mobile, String pwd) throws Exception {
		// The launcher's first job is to start the login screen, which settle records before open
		// builds it.
		LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
		sdk.settle(() -> sdk.last(LoginActivity.class) != null);
		LoginActivity login = loginByPwd(open(LoginActivity.class), mobile, pwd);
		assertTrue(ShadowToast.getTextOfLatestToast(), login.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		// The login result is handed to the launcher by hand, with the login intent, RESULT_OK and
		// no data, as the platform would return it.
		shadowOf(launch).receiveResult(sdk.last(LoginActivity.class), Activity.RESULT_OK, null);
		sdk.settle(() -> sdk.last(MainActivity.class) != null);
		return open(MainActivity.class);
	}

	/** Taps a tab; the fragment is put in by the next turn of the main looper. */
	private static void tab(MainActivity main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	@Before
	public void clearToasts() {
		ShadowToast.reset();
	}

	@Test
	public void launcherLogsInThroughTheSdkAndShowsEveryTab() throws Exception {
		registered("13900000002", "secret-b2");
		MainActivity main = launchAndLogin("13900000002", "secret-b2");
		assertEquals(1, new AccountDao(main).count());
		// A token and the username are left in the shared preferences by the login.
		assertFalse(SharePreferenceUtil.getInstance(main).getString("token").isEmpty());
		assertEquals("13900000002", SharePreferenceUtil.getInstance(main).getString("username"));
		assertEquals("账户：13900000002", text(main, R.id.tv_home_account));

		tab(main, R.id.rb_service);
		assertEquals("扫码", text(main, R.id.tv_title));
		tab(main, R.id.rb_cert);
		// The certificate and seal tabs fill their empty-state text only after a load, so the test
		// waits for text before checking it.
		sdk.settle(() -> !text(main, R.id.tv_cert_empty).isEmpty());
		assertEquals("没有证书", text(main, R.id.tv_cert_empty));
		tab(main, R.id.rb_seal);
		sdk.settle(() -> !text(main, R.id.tv_seal_empty).isEmpty());
		assertEquals("没有印章", text(main, R.id.tv_seal_empty));
		tab(main, R.id.rb_settings);
		assertEquals("13900000002", text(main, R.id.textAct));
		// The holder's name shown comes from the commonName sent at registration.
		assertEquals("李四", text(main, R.id.textActName));
	}

	/** Types the code last sent to the number and taps SMS login; returns the toast it ends in. */
	private String loginBySms(LoginActivity login, String code) throws Exception {
		ShadowToast.reset();
		((EditText) login.findViewById(R.id.et_sms_code)).setText(code);
		login.findViewById(R.id.bt_login_sms).performClick();
		sdk.settle(() -> ShadowToast.getLatestToast() != null);
		return ShadowToast.getTextOfLatestToast();
	}

	/**
	 * Taps send, requires the sent-code toast, and returns the code UmspServer last recorded for
	 * that number.
	 */
	private String sendSms(LoginActivity login, String mobile) throws Exception {
		ShadowToast.reset();
		login.findViewById(R.id.btn_sms).performClick();
		sdk.settle(() -> ShadowToast.getLatestToast() != null);
		assertEquals("短信验证码发送成功", ShadowToast.getTextOfLatestToast());
		return UmspServer.sms(mobile);
	}

	@Test
	public void numberRegisteredBySmsLogsInBySmsWithTheLicencesAppId() throws Exception {
		// The number is not registered beforehand; the first SMS login registers it and asks for a
		// new code.
		Robolectric.buildActivity(LaunchActivity.class).setup();
		sdk.settle(() -> sdk.last(LoginActivity.class) != null);
		LoginActivity login = open(LoginActivity.class);
		((EditText) login.findViewById(R.id.et_account)).setText("13700000101");
		assertEquals("账户注册成功，请重新获取验证码登录", loginBySms(login, sendSms(login, "13700000101")));
		String code = sendSms(login, "13700000101");
		// A wrong code picked to differ from the real one, 111111 if the code is 000000 and 000000
		// otherwise; the failure toast ends in (1004) and the screen stays open.
		assertTrue(loginBySms(login, "000000".equals(code) ? "111111" : "000000").endsWith("(1004)"));
		assertFalse(login.isFinishing());
		assertEquals("登录成功", loginBySms(login, code));
		assertTrue(login.isFinishing());
	}

	@Test
	public void wrongPasswordKeepsTheLoginScreenWithTheSdkFailure() throws Exception {
		registered("13900000003", "secret-c3");
		// The login screen is built directly, without the launcher, since only its failure toast
		// and the account table are checked.
		LoginActivity login = loginByPwd(Robolectric.setupActivity(LoginActivity.class), "13900000003", "wrong-c3");
		assertFalse(login.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("登录失败"));
		// No account row is stored after a failed login.
		assertEquals(0, new AccountDao(login).count());
	}

	@Test
	public void settingsTabOpensItsScreensAndLogsOut() throws Exception {
		registered("13900000004", "secret-d4");
		MainActivity main = launchAndLogin("13900000004", "secret-d4");
		tab(main, R.id.rb_settings);

		main.findViewById(R.id.relativeLayoutPwd).performClick();
		sdk.settle(() -> sdk.last(PasswordActivity.class) != null);
		// The password screen is started with the logged-in account under the Account extra.
		assertEquals("13900000004", sdk.last(PasswordActivity.class).getStringExtra("Account"));

		main.findViewById(R.id.logout_text).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// The dialog's negative button is the one that confirms logout here.
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The size before the logout marks where the next started intent lands, so only screens
		// started afterwards are looked at.
		int before = sdk.started.size();
		sdk.settle(() -> sdk.started.size() > before);
		assertEquals(MainActivity.class.getName(), sdk.started.get(before).getComponent().getClassName());
		assertEquals(0, new AccountDao(main).count());
		assertEquals("账户退出成功", ShadowToast.getTextOfLatestToast());
	}
}
