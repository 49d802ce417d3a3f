/*
 * Tests the settings tab and the screens it opens, against the servers started once per class.
 * Some tests put a logged-in account straight into the database with loggedIn; the certificate
 * count test instead registers, logs in and applies for two certificates through UniTrust, each
 * call made by sdk on a worker thread while SdkScreens drives the main looper. The remaining tests
 * check that each choice screen stores its choice and finishes, the user agreement screen, and
 * AccountHelper recording a real-name identity on the logged-in account.
 */
package com.alderel.gsyct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.SharePreferenceUtil;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;

import java.util.concurrent.atomic.AtomicReference;

import net.sf.json.JSONObject;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * Writes the account straight into the database with status 1 and certificate type 2, without
	 * any SDK call; the tests then find it through getLoginAccount.
	 */
	private static AccountDao loggedIn(String name) {
		AccountDao dao = new AccountDao(app());
		Account account = new Account();
		account.setName(name);
		account.setStatus(1);
		account.setCertType(2);
		dao.addAccount(account);
		return dao;
	}

	/** A UniTrust call as the app makes it, on a worker thread; its reply. */
	private static JSONObject sdk(String method, String query) throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		AtomicReference<String> result = new AtomicReference<String>();
		new Thread(() -> {
			try {
				result.set((String) UniTrust.class.getMethod(method, String.class).invoke(new UniTrust(host, false), query));
			} catch (Exception e) {
				result.set(String.valueOf(e));
			}
		}).start();
		new SdkScreens().settle(() -> result.get() != null);
		return JSONObject.fromObject(result.get());
	}

	/** "可用证书" counts the account's phone certificates for this device (Build.SERIAL), RSA and SM2 alike. */
	@Test
	public void myInfoCountsRsaAndSm2PhoneCertificatesOfThisDevice() throws Exception {
		// Eleven digits: 138 plus Math.random times 1e8 zero-padded to eight, e.g. 0.5 gives
		// 13850000000.
		String mobile = "138" + String.format("%08d", (int) (Math.random() * 1e8));
		sdk("RegisterAccount", "accountName=" + mobile + "&commonName=%E5%BC%A0%E4%B8%89&paperType=1"
				+ "&paperNO=110101199003074514&appID=YOUR_APP_ID&PWD=secret-a1");
		String token = sdk("LoginByPWD", "accountName=" + mobile + "&PWD=secret-a1&appID=YOUR_APP_ID")
				.getJSONObject("result").getString("tokenID");
		// One certificate of type 1 and one of type 2; each application must answer returnCode 0
		// before the tab is checked.
		for (String certType : new String[] {"1", "2"}) {
			JSONObject jo = sdk("ApplyCert", "tokenID=" + token + "&commonName=%E5%BC%A0%E4%B8%89&paperType=1"
					+ "&paperNO=110101199003074514&certType=" + certType + "&certPWD=pwd-1234"
					+ "&extInfos=%7B%221.2.156.112570.12.102%22%3A%22unknown%22%7D");
			assertEquals(jo.toString(), 0, jo.getInt("returnCode"));
		}
		// The tab host is built directly, with no login screen; the settings fragment is put in by
		// the looper turn below.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.rb_settings).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2", ((TextView) main.findViewById(R.id.textCertNum)).getText().toString());
	}

	@Test
	public void certTypeScreenStoresTheChoiceOnTheLoggedInAccount() {
		AccountDao dao = loggedIn("13800000000");
		SettingCertTypeActivity activity = Robolectric.buildActivity(SettingCertTypeActivity.class,
				new Intent(app(), SettingCertTypeActivity.class).putExtra("certType", 2)).setup().get();
		// The certType extra of 2 preselects the second option.
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_setting_second)).isChecked());

		((RadioGroup) activity.findViewById(R.id.rg_setting)).check(R.id.rb_setting_first);
		// Checking the first option writes type 1 to the logged-in account and closes the screen.
		assertEquals(1, dao.getLoginAccount().getCertType());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logUploadScreenWritesTheSettingsPreference() {
		SettingLogUploadTypeActivity activity = Robolectric.buildActivity(SettingLogUploadTypeActivity.class,
				new Intent(app(), SettingLogUploadTypeActivity.class).putExtra("logType", true)).setup().get();
		// logType true preselects the first option.
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_setting_first)).isChecked());

		((RadioGroup) activity.findViewById(R.id.rg_setting)).check(R.id.rb_setting_second);
		// The read defaults to true, so only a false written by the screen passes.
		assertFalse(app().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getBoolean("SETTINGS_NOTIFICATION_ENABLED", true));
	}

	@Test
	public void userProtocolShowsTheAgreementUnderItsTitleAndGoesBack() {
		UserProtocolActivity activity = Robolectric.setupActivity(UserProtocolActivity.class);
		assertEquals("用户协议", ((TextView) activity.findViewById(R.id.header_text)).getText().toString());
		String text = ((TextView) activity.findViewById(R.id.text_about)).getText().toString();
		assertTrue(text.startsWith("欢迎使用"));
		// full-width punctuation is shown half-width
		assertFalse(text.contains("，"));

		activity.findViewById(R.id.btn_goback).performClick();
		// The back button finishes the screen.
		assertTrue(activity.isFinishing());
	}

	@Test
	public void realNameCheckRecordsTheIdentityOnTheLoggedInAccount() {
		AccountDao dao = loggedIn("13800000001");
		SharePreferenceUtil.getInstance(app()).setString("username", "13800000001");
		// The real name and ID number are held by AccountHelper until setAccountStatus writes them
		// to the account.
		AccountHelper.setRealName("张三");
		AccountHelper.setIdcardno("11010119900307001X");
		assertEquals("13800000001", AccountHelper.getUsername(app()));

		AccountHelper.setAccountStatus();
		Account account = dao.getLoginAccount();
		assertEquals("张三", account.getIdentityName());
		assertEquals("11010119900307001X", account.getIdentityCode());
		// The identity is copied onto the logged-in account and its status moves from 1 to 2.
		assertEquals(2, account.getStatus());
	}
}
