package com.alderel.gsyct;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.alderel.umplus.dao.AccountDao;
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
		if (new AccountDao(this).count() == 0) {
			startActivityForResult(new Intent(this, LoginActivity.class), REQUEST_LOGIN);
		} else {
			startActivityForResult(new Intent(this, MainActivity.class), REQUEST_MAIN);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_LOGIN && resultCode == RESULT_OK) {
			startActivityForResult(new Intent(this, MainActivity.class), REQUEST_MAIN);
		} else {
			finish();
		}
	}
}
