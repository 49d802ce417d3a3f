/*
 * Handles sign-in in three ways: phone number plus password, phone number plus SMS code, and a
 * fingerprint check that reuses a stored token when fingerprint login is on. Each path checks its
 * input on the UI thread, calls UniTrust on a new worker thread, and passes the raw JSON reply to
 * loginResult, which stores the username and token preferences and then finishes with RESULT_OK on
 * the UI thread. A fingerprint wait registers a broadcast receiver and keeps it in mFingerPrompt.
 * Whichever comes first, the end of the wait or onDestroy, unregisters it and clears the field, so
 * it is not unregistered twice.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.fingerui.FingerPrintAuthLoginActivity;
import com.alderel.gsyct.model.APPResponse;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.gsyct.util.SharePreferenceUtil;
import com.alderel.umplus.dao.UniTrust;

import net.sf.json.JSONObject;

/**
 * 登录：手机号 + 口令，或手机号 + 短信验证码（号码未注册时先注册）。
 * 成功后记下偏好 username、token（账户由 SDK 记入 account 表）并回到打开它的页面
 * （启动页随后打开主页）。
 */
public class LoginActivity extends Activity implements View.OnClickListener {

	/** 指纹传感器状态广播（指纹提示页据此更新） */
	public static class FingerprintBroadcastUtil {
		/**
		 * Receivers match on this action. The nested class in SettingFingerTypeActivity inherits
		 * it, so both screens listen for the same broadcast.
		 */
		public static final String ACTION_FINGERPRINTSENSOR_STATUS = "com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS";

		public static final String EXTRA_FINGERPRINTSENSOR_STATUS_VALUE = "com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS_VALUE";

		public static IntentFilter getIdentifyChangeBroadcastFilter() {
			return new IntentFilter(ACTION_FINGERPRINTSENSOR_STATUS);
		}

		/** 传感器等待指纹（状态 1）时由 host 打开指纹提示页 prompt；返回注册的接收器，用完注销 */
		public static BroadcastReceiver registerPrompt(final Activity host, final Class<? extends Activity> prompt) {
			BroadcastReceiver receiver = new BroadcastReceiver() {
				@Override
				public void onReceive(Context context, Intent intent) {
					// A missing extra reads as 0, so only an explicit status of 1 opens the prompt
					// page. Any other status is ignored, and the receiver stays registered.
					if (intent.getIntExtra(EXTRA_FINGERPRINTSENSOR_STATUS_VALUE, 0) == 1) {
						host.startActivity(new Intent(host, prompt));
					}
				}
			};
			// The receiver is registered on host, so the caller must unregister it on host. Both
			// callers keep it in a field and release it when the wait ends or in onDestroy.
			host.registerReceiver(receiver, getIdentifyChangeBroadcastFilter());
			return receiver;
		}
	}

	/** 登录短信验证码类型 */
	static final String MAC_TYPE_LOGIN = "1";

	private EditText mEtAccount, mEtPwd, mEtMac;
	private Button mBtSms;
	/** 指纹登录等待中注册的指纹提示接收器，未注销时非空 */
	private BroadcastReceiver mFingerPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		((TextView) findViewById(R.id.header_text)).setText("登录");
		mEtAccount = (EditText) findViewById(R.id.et_account);
		mEtPwd = (EditText) findViewById(R.id.et_password);
		mEtMac = (EditText) findViewById(R.id.et_sms_code);
		mBtSms = (Button) findViewById(R.id.btn_sms);
		mBtSms.setOnClickListener(this);
		findViewById(R.id.btn_goback).setOnClickListener(this);
		findViewById(R.id.bt_login_pwd).setOnClickListener(this);
		findViewById(R.id.bt_login_sms).setOnClickListener(this);
		findViewById(R.id.tv_protocol).setOnClickListener(this);
		// Runs right after the views are wired, so a returning user with fingerprint login enabled
		// is prompted at once. Otherwise it returns without doing anything.
		loginByFinger();
	}

	@Override
	protected void onDestroy() {
		if (mFingerPrompt != null) {
			unregisterReceiver(mFingerPrompt);
			mFingerPrompt = null;
		}
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goback:
			finish();
			break;
		case R.id.btn_sms:
			getMac();
			break;
		case R.id.bt_login_pwd:
			loginByPwd();
			break;
		case R.id.bt_login_sms:
			loginByMac();
			break;
		case R.id.tv_protocol:
			startActivity(new Intent(this, UserProtocolActivity.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Trimmed so that stray spaces around a phone number count neither as input nor as part of the
	 * account name sent to the server.
	 */
	private String account() {
		return mEtAccount.getText().toString().trim();
	}

	private void loginByPwd() {
		final String name = account();
		// Unlike the account, the password is not trimmed, so leading or trailing spaces are part
		// of it.
		final String pwd = mEtPwd.getText().toString();
		if (TextUtils.isEmpty(name)) {
			mEtAccount.setError("请输入手机号");
		} else if (TextUtils.isEmpty(pwd)) {
			mEtPwd.setError("请输入密码");
		} else {
			// The UniTrust call blocks, so it runs on a plain worker thread. loginResult switches
			// back to the UI thread itself for the toast and finish.
			new Thread() {
				@Override
				public void run() {
					loginResult(name, new UniTrust(LoginActivity.this, false).LoginByPWD(ParamGen.loginByPwd(name, pwd)));
				}
			}.start();
		}
	}

	private void getMac() {
		final String name = account();
		if (TextUtils.isEmpty(name)) {
			mEtAccount.setError("请输入手机号");
			return;
		}
		// Disabled until the reply arrives, so repeated taps cannot start overlapping code
		// requests. It is re-enabled on both success and failure.
		mBtSms.setEnabled(false);
		new Thread() {
			@Override
			public void run() {
				final APPResponse response = new APPResponse(new UniTrust(LoginActivity.this, false)
						.GetMAC(ParamGen.getValidationCodeParams(name, MAC_TYPE_LOGIN)));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						mBtSms.setEnabled(true);
						// A return code of 0 means the code was sent. Any other code shows the
						// server's message.
						if (response.getReturnCode() == 0) {
							Toast.makeText(LoginActivity.this, "短信验证码发送成功", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(LoginActivity.this, "短信验证码发送失败:" + response.getReturnMsg(),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		}.start();
	}

	private void loginByMac() {
		final String name = account();
		final String mac = mEtMac.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			mEtAccount.setError("请输入手机号");
		} else if (TextUtils.isEmpty(mac)) {
			mEtMac.setError(getString(R.string.error_invalid_code));
		} else {
			new Thread() {
				@Override
				public void run() {
					UniTrust uniTrust = new UniTrust(LoginActivity.this, false);
					// The account check comes first because the same code entry serves both
					// registration and login.
					APPResponse existed = new APPResponse(uniTrust.IsAccountExisted(ParamGen.isAccountExisted(name)));
					// 号码未注册：用这个验证码注册，再用新的验证码登录
					if (existed.getReturnCode() == 0 && !Boolean.parseBoolean(existed.getResult())) {
						APPResponse registered = new APPResponse(
								uniTrust.RegisterPersonalAccount(ParamGen.registerPersonalAccount(name, mac)));
						showMessage(registered.getReturnCode() == 0 ? "账户注册成功，请重新获取验证码登录"
								: "注册账户失败:" + registered.getReturnMsg());
						return;
					}
					loginResult(name, uniTrust.LoginByMAC(ParamGen.loginByMac(name, mac)));
				}
			}.start();
		}
	}

	/**
	 * 已开启指纹登录且记有上次登录的令牌：验证指纹（UniTrust IFAAAuth，等待指纹时打开指纹提示页），
	 * 通过后用该令牌自动登录。
	 */
	private void loginByFinger() {
		// The username and token come from preferences that loginResult wrote on an earlier
		// sign-in.
		final String name = AccountHelper.getUsername(this);
		final String token = AccountHelper.getToken(this);
		// Returns silently when the global fingerprint flag is off or no token is stored, which
		// leaves the manual login form in use.
		if (!LaunchActivity.isIFAAFingerUsed || TextUtils.isEmpty(token)) {
			return;
		}
		// Registered before IFAAAuth starts, so the status broadcast asking for a finger arrives
		// while the receiver is listening.
		final BroadcastReceiver prompt = FingerprintBroadcastUtil.registerPrompt(this, FingerPrintAuthLoginActivity.class);
		mFingerPrompt = prompt;
		new Thread() {
			@Override
			public void run() {
				UniTrust uniTrust = new UniTrust(LoginActivity.this, false);
				APPResponse response = new APPResponse(uniTrust.IFAAAuth(ParamGen.getTokenParams(token)));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The identity check releases the receiver only if onDestroy has not
						// already done so. Both run on the UI thread, so they cannot overlap.
						if (mFingerPrompt == prompt) {
							unregisterReceiver(prompt);
							mFingerPrompt = null;
						}
					}
				});
				// Auto-login with the token runs only after the fingerprint check succeeds. A
				// failure in either step reaches the single error branch below.
				if (response.getReturnCode() == 0) {
					response = new APPResponse(uniTrust.userAutoLogin(ParamGen.getTokenParams(token)));
				}
				if (response.getReturnCode() != 0) {
					showMessage("指纹登录失败:" + response.getReturnMsg());
					return;
				}
				// 退出时本地账户记为已退出：按服务的账户信息更新，重为登录账户
				uniTrust.getAcount(ParamGen.getTokenParams(token) + "&accountName=" + name);
				// loginResult takes a JSON reply string, and the auto-login reply is not passed
				// on. A success reply is built instead, with returnCode 0 and result.tokenID set
				// to the token just used, so loginResult stores that same token.
				JSONObject result = new JSONObject();
				result.put("returnCode", 0);
				result.put("result", new JSONObject().element("tokenID", token));
				loginResult(name, result.toString());
			}
		}.start();
	}

	/**
	 * 工作线程里处理登录结果。SDK 已把登录账户记入 account 表；这里记下偏好 username、token，
	 * 回到主线程结束登录页。
	 */
	private void loginResult(String name, String strResult) {
		APPResponse response = new APPResponse(strResult);
		// Still on the caller's worker thread. Only the toast and finish are posted to the UI
		// thread.
		if (response.getReturnCode() != 0) {
			showMessage("登录失败:" + response.getReturnMsg());
			return;
		}
		SharePreferenceUtil prefs = SharePreferenceUtil.getInstance(this);
		prefs.setString("username", name);
		// If the result has no tokenID, an empty token is stored, and loginByFinger then returns
		// early on the next visit.
		prefs.setString("token", JSONObject.fromObject(response.getResult()).optString("tokenID", ""));
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
				// RESULT_OK tells the opening screen that sign-in succeeded.
				setResult(RESULT_OK);
				finish();
			}
		});
	}

	/**
	 * Posts the toast to the UI thread, so worker threads can call it directly.
	 */
	private void showMessage(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(LoginActivity.this, msg, Toast.LENGTH_SHORT).show();
			}
		});
	}
}
