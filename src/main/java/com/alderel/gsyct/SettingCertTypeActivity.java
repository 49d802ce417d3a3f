/*
 * Lets the user choose the certificate algorithm for the logged-in account. The incoming certType
 * extra preselects a button, and any change is written straight to the account record before the
 * screen closes.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.model.Account;

/**
 * 证书类型设置：账户申请证书的算法，1 为 RSA，其余为 SM2。
 */
public class SettingCertTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_type);
		((TextView) findViewById(R.id.header_text)).setText("证书类型");
		findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RadioButton) findViewById(R.id.rb_setting_first)).setText("RSA");
		((RadioButton) findViewById(R.id.rb_setting_second)).setText("SM2");
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_setting);
		// A missing extra defaults to 2, so the SM2 button is preselected unless the caller passes
		// 1.
		rg.check(getIntent().getIntExtra("certType", 2) == 1 ? R.id.rb_setting_first : R.id.rb_setting_second);
		// Attached after the initial check, so preselecting a button neither saves nor closes the
		// screen.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				AccountDao accountDao = new AccountDao(SettingCertTypeActivity.this);
				Account account = accountDao.getLoginAccount();
				// With no logged-in account the choice is dropped, but the screen still closes.
				if (account != null) {
					account.setCertType(checkedId == R.id.rb_setting_first ? 1 : 2);
					accountDao.update(account);
				}
				finish();
			}
		});
	}
}
