/*
 * Creates the shared fingerprint authenticator and reads the fingerprint-login setting in
 * onCreate. It then loads the license on a background thread, keeping the UniTrust call off the UI
 * thread. Back on the UI thread, it opens the login page or the main page depending on whether
 * AccountDao holds any account. onActivityResult moves a successful login on to the main page and
 * finishes on every other result, including any result from the main page, so the app closes with
 * it.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.UniTrust;
import com.zenletra.sdk.api.Authenticator;
import com.zenletra.sdk.api.AuthenticatorManager;

/**
 * 启动页：准备指纹状态，没有登录账户时打开登录页，否则打开主页。
 * 主页（设置页拒绝权限时 setResult(1)）关闭后应用退出。
 */
public class LaunchActivity extends Activity {
	/** 本机的指纹认证器，各指纹页共用 */
	public static Authenticator authenticator;
	/** 已开启指纹登录 */
	public static boolean isIFAAFingerUsed = false;

	static final int REQUEST_LOGIN = 1;
	static final int REQUEST_MAIN = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		authenticator = AuthenticatorManager.create(this, Authenticator.AUTH_TYPE_FINGERPRINT);
		isIFAAFingerUsed = getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getBoolean("SETTINGS_FINGER_ENABLED", false);
		// 加载本应用的授权许可（短信验证码登录使用其保存的应用标识），然后打开登录页或主页
		final String strInfo = ParamGen.loadLicense(getPackageName(), getString(R.string.licence_auth_key_id),
				getString(R.string.licence_sig_alg), getString(R.string.licence_signature));
		new Thread() {
			@Override
			public void run() {
				new UniTrust(LaunchActivity.this, false).LoadLicense(strInfo);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The account count is read only after LoadLicense returns, so either page
						// starts with the license already loaded.
						if (new AccountDao(LaunchActivity.this).count() == 0) {
							startActivityForResult(new Intent(LaunchActivity.this, LoginActivity.class), REQUEST_LOGIN);
						} else {
							startActivityForResult(new Intent(LaunchActivity.this, MainActivity.class), REQUEST_MAIN);
						}
					}
				});
			}
		}.start();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled or failed login also reaches the else branch and ends the app.
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			startActivityForResult(new Intent(this, MainActivity.class), REQUEST_MAIN);
		} else {
			finish();
		}
	}
}
