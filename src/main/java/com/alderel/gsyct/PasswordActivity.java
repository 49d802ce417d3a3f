/*
 * Sets a new account password. Both fields are checked against the password rule and against each
 * other. ResetAccountPassword is then sent with the stored token, and on success the local account
 * record gets the new password before the screen closes. The server reply passes from doinBack to
 * postTask through the responResult field.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.gsyct.model.APPResponse;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.CommUtil;
import com.alderel.gsyct.util.MyAsycnTaks;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;

/**
 * 设置账户密码（UniTrust ResetAccountPassword），账户名由 extra "Account" 给出。
 */
public class PasswordActivity extends Activity implements View.OnClickListener {
	private EditText mEtPwd, mEtPwd2;
	/**
	 * Overwritten in onCreate by the Account extra, which is null if the extra is absent.
	 */
	private String mAccountName = "";
	/**
	 * Written in doinBack and read in postTask, so postTask must run after doinBack has finished.
	 */
	private String responResult;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password);
		((TextView) findViewById(R.id.header_text)).setText("设置账户密码");
		mAccountName = getIntent().getStringExtra("Account");
		((TextView) findViewById(R.id.tv_account)).setText("账户：" + mAccountName);
		mEtPwd = (EditText) findViewById(R.id.et_new_pwd);
		mEtPwd2 = (EditText) findViewById(R.id.et_new_pwd2);
		findViewById(R.id.btn_goback).setOnClickListener(this);
		findViewById(R.id.bt_reset).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goback:
			finish();
			break;
		case R.id.bt_reset:
			setPwd();
			break;
		default:
			break;
		}
	}

	private void setPwd() {
		final String pwd = mEtPwd.getText().toString();
		String pwd2 = mEtPwd2.getText().toString();
		// An empty password fails before the rule check. Both cases show the same rule message.
		if (TextUtils.isEmpty(pwd) || !CommUtil.isPasswordValid(pwd)) {
			mEtPwd.setError(getString(R.string.password_rule));
		} else if (!pwd.equals(pwd2)) {
			mEtPwd2.setError(getString(R.string.error_inconformity_password));
		} else {
			// The parameters are built on the UI thread before the task starts, so the token is
			// the one stored at tap time.
			final String strInfo = ParamGen.resetAccountPassword(AccountHelper.getToken(this), mAccountName, pwd);
			new MyAsycnTaks() {
				@Override
				public void preTask() {
				}

				@Override
				public void doinBack() {
					responResult = new UniTrust(PasswordActivity.this, false).ResetAccountPassword(strInfo);
				}

				@Override
				public void postTask() {
					APPResponse response = new APPResponse(responResult);
					if (response.getReturnCode() == 0) {
						// The server accepted the change, so the local copy of the account is
						// updated to match. If no local record has this name, the screen only
						// shows the toast and finishes.
						AccountDao accountDao = new AccountDao(PasswordActivity.this);
						Account account = accountDao.getAccountByName(mAccountName);
						if (account != null) {
							account.setPassword(pwd);
							accountDao.update(account);
						}
						Toast.makeText(PasswordActivity.this, "账户密码设置成功", Toast.LENGTH_SHORT).show();
						finish();
					} else {
						Toast.makeText(PasswordActivity.this, "账户密码设置失败:" + response.getReturnMsg(),
								Toast.LENGTH_SHORT).show();
					}
				}
			}.execute();
		}
	}
}
