/*
 * Runs the fingerprint check on a background thread, since IFAAAuth returns only when the check
 * ends. It then goes back to the UI thread to drop the prompt receiver, open CertMacCodeActivity
 * on return code 0 or show the failure message, and finish in either case. The receiver is held in
 * mFingerPrompt, so whichever runs first, the callback or onDestroy, unregisters it, and the other
 * skips it.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.fingerui.FingerPrintAuthForgetPasswordActivity;
import com.alderel.gsyct.model.APPResponse;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.UniTrust;

/**
 * 忘记证书口令（证书绑定了指纹）：先验证指纹（UniTrust IFAAAuth），通过后进入短信验证码重置口令，
 * extra "CertId" 原样交给 CertMacCodeActivity。
 */
public class ForgetPasswordCertActivity extends Activity {

	/** 指纹传感器状态广播（与登录页相同） */
	public static class FingerprintBroadcastUtil extends LoginActivity.FingerprintBroadcastUtil {
	}

	/** 指纹等待中注册的指纹提示接收器，未注销时非空 */
	private BroadcastReceiver mFingerPrompt;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_launch);
		((TextView) findViewById(R.id.tv_launch)).setText("请验证指纹");
		final String certId = getIntent().getStringExtra("CertId");
		final String strInfo = ParamGen.getTokenParams(AccountHelper.getToken(this));
		final BroadcastReceiver prompt = FingerprintBroadcastUtil.registerPrompt(this, FingerPrintAuthForgetPasswordActivity.class);
		mFingerPrompt = prompt;
		new Thread() {
			@Override
			public void run() {
				final APPResponse response = new APPResponse(
						new UniTrust(ForgetPasswordCertActivity.this, false).IFAAAuth(strInfo));
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Comparing with the captured receiver, not just testing for non-null,
						// skips the unregister when onDestroy has already cleared the field,
						// because Android throws if a receiver is unregistered twice.
						if (mFingerPrompt == prompt) {
							unregisterReceiver(prompt);
							mFingerPrompt = null;
						}
						if (response.getReturnCode() == 0) {
							Intent intent = new Intent(ForgetPasswordCertActivity.this, CertMacCodeActivity.class);
							intent.putExtra("CertId", certId);
							startActivity(intent);
						} else {
							Toast.makeText(ForgetPasswordCertActivity.this, "指纹验证失败:" + response.getReturnMsg(),
									Toast.LENGTH_SHORT).show();
						}
						// Finishing on success as well means going back from CertMacCodeActivity
						// does not return to this waiting screen.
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
