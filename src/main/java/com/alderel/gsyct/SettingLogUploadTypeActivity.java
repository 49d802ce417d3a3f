/*
 * Toggles the log-upload setting. The logType extra preselects upload or no upload, and any change
 * writes settings/SETTINGS_NOTIFICATION_ENABLED and closes the screen.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

/**
 * 日志上传设置（偏好 settings/SETTINGS_NOTIFICATION_ENABLED）。
 */
public class SettingLogUploadTypeActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_type);
		((TextView) findViewById(R.id.header_text)).setText("日志上传");
		findViewById(R.id.btn_goback).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		((RadioButton) findViewById(R.id.rb_setting_first)).setText("上传");
		((RadioButton) findViewById(R.id.rb_setting_second)).setText("不上传");
		RadioGroup rg = (RadioGroup) findViewById(R.id.rg_setting);
		// A missing extra defaults to upload.
		rg.check(getIntent().getBooleanExtra("logType", true) ? R.id.rb_setting_first : R.id.rb_setting_second);
		// Attached after the initial check, so preselecting does not write the preference. The
		// first button stores true.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// commit writes synchronously, so the value is saved before finish runs.
				getSharedPreferences("settings", Context.MODE_PRIVATE).edit()
						.putBoolean("SETTINGS_NOTIFICATION_ENABLED", checkedId == R.id.rb_setting_first).commit();
				finish();
			}
		});
	}
}
