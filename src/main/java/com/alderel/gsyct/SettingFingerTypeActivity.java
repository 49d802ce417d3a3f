/*
 * Turns fingerprint login on or off. Choosing a button registers the fingerprint prompt receiver,
 * disables the group, and calls IFAARegister or IFAADeRegister on a worker thread. Back on the UI
 * thread, the result releases the receiver and, on success, saves the settings preference and
 * LaunchActivity.isIFAAFingerUsed; the screen closes either way. The receiver field is released by
 * the result handler or by onDestroy, whichever runs first, and never by both.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.gsyct.model.APPResponse;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.UniTrust;
import com.zenletra.clientsample.FingerPrintAuthSettingFingerTypeActivity;

/**
 * 指纹登录设置：开启时注册指纹（UniTrust IFAARegister），关闭时注销（IFAADeRegister），
 * 成功后写偏好 settings/SETTINGS_FINGER_ENABLED。
 */
public class SettingFingerTypeActivity extends Activity {

	/** 指纹传感器状态广播（与登录页相同） */
	public static class FingerprintBroadcastUtil extends LoginActivity.FingerprintBroadcastUtil {
	}

	/**
	 * Kept as a field so setFinger can disable it while a request is in progress.
	 */
	private RadioGroup rg;
	/** 指纹等待中注册的指纹提示接收器，未注销时非空 */
	private BroadcastReceiver mFingerPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_type);
		((TextView) findViewById(R.id.header_text)).setText("指纹登录");
		findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RadioButton) findViewById(R.id.rb_setting_first)).setText("开启");
		((RadioButton) findViewById(R.id.rb_setting_second)).setText("关闭");
		rg = (RadioGroup) findViewById(R.id.rg_setting);
		// A missing extra reads as off.
		rg.check(getIntent().getBooleanExtra("fingerType", false) ? R.id.rb_setting_first : R.id.rb_setting_second);
		// Attached after the initial check, so presetting the button does not start a
		// registration.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				setFinger(checkedId == R.id.rb_setting_first);
			}
		});
	}

	private void setFinger(final boolean enable) {
		rg.setEnabled(false);
		// Registering and deregistering take the same token parameters.
		final String strInfo = ParamGen.getTokenParams(AccountHelper.getToken(this));
		// Registered before the worker starts, so it can catch the broadcast that asks for a
		// finger.
		final BroadcastReceiver prompt = FingerprintBroadcastUtil.registerPrompt(this, FingerPrintAuthSettingFingerTypeActivity.class);
		mFingerPrompt = prompt;
		new Thread() {
			@Override
			public void run() {
				UniTrust uniTrust = new UniTrust(SettingFingerTypeActivity.this, false);
				final APPResponse response = new APPResponse(
						enable ? uniTrust.IFAARegister(strInfo) : uniTrust.IFAADeRegister(strInfo));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Released only if it is still the current receiver. onDestroy clears the
						// field when it releases the receiver first.
						if (mFingerPrompt == prompt) {
							unregisterReceiver(prompt);
							mFingerPrompt = null;
						}
						if (response.getReturnCode() == 0) {
							// commit writes synchronously, so the setting is saved before the
							// screen finishes.
							getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
									.putBoolean("SETTINGS_FINGER_ENABLED", enable).commit();
							// The static flag is updated as well, so loginByFinger sees the change
							// without reading the preference.
							LaunchActivity.isIFAAFingerUsed = enable;
							Toast.makeText(SettingFingerTypeActivity.this, enable ? "指纹登录已开启" : "指纹登录已关闭",
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(SettingFingerTypeActivity.this, "设置失败:" + response.getReturnMsg(),
									Toast.LENGTH_SHORT).show();
						}
						finish();
					}
				});
			}
		}.start();
	}

	@Override
	protected void onDestroy() {
		if (mFingerPrompt != null) {
			unregisterReceiver(mFingerPrompt);
			mFingerPrompt = null;
		}
		super.onDestroy();
	}
}
