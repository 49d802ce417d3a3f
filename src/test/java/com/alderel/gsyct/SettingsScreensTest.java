package com.alderel.gsyct;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.SharePreferenceUtil;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.model.Account;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static AccountDao loggedIn(String name) {
		AccountDao dao = new AccountDao(app());
		Account account = new Account();
		account.setName(name);
		account.setStatus(1);
		account.setCertType(2);
		dao.addAccount(account);
		return dao;
	}

	@Test
	public void certTypeScreenStoresTheChoiceOnTheLoggedInAccount() {
		AccountDao dao = loggedIn("13800000000");
		SettingCertTypeActivity activity = Robolectric.buildActivity(SettingCertTypeActivity.class,
				new Intent(app(), SettingCertTypeActivity.class).putExtra("certType", 2)).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_setting_second)).isChecked());

		((RadioGroup) activity.findViewById(R.id.rg_setting)).check(R.id.rb_setting_first);
		assertEquals(1, dao.getLoginAccount().getCertType());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void logUploadScreenWritesTheSettingsPreference() {
		SettingLogUploadTypeActivity activity = Robolectric.buildActivity(SettingLogUploadTypeActivity.class,
				new Intent(app(), SettingLogUploadTypeActivity.class).putExtra("logType", true)).setup().get();
		assertTrue(((RadioButton) activity.findViewById(R.id.rb_setting_first)).isChecked());

		((RadioGroup) activity.findViewById(R.id.rg_setting)).check(R.id.rb_setting_second);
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
		assertTrue(activity.isFinishing());
	}

	@Test
	public void realNameCheckRecordsTheIdentityOnTheLoggedInAccount() {
		AccountDao dao = loggedIn("13800000001");
		SharePreferenceUtil.getInstance(app()).setString("username", "13800000001");
		AccountHelper.setRealName("张三");
		AccountHelper.setIdcardno("11010119900307001X");
		assertEquals("13800000001", AccountHelper.getUsername(app()));

		AccountHelper.setAccountStatus();
		Account account = dao.getLoginAccount();
		assertEquals("张三", account.getIdentityName());
		assertEquals("11010119900307001X", account.getIdentityCode());
		assertEquals(2, account.getStatus());
	}
}
