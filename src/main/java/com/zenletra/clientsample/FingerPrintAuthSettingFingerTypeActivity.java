/*
 * Displays the fingerprint prompt for the finger-type setting flow and drives it from sensor
 * status broadcasts. onCreate registers statusReciver using
 * SettingFingerTypeActivity.FingerprintBroadcastUtil's filter. onDestroy unregisters it and
 * cancels LaunchActivity.authenticator. Each status value in a broadcast updates the prompt text,
 * shows or cancels a FingerPrintToast, or finishes the activity. onPause calls finish, so the
 * prompt never survives leaving the foreground.
 */
package com.zenletra.clientsample;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Debug;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.alderel.gsyct.LaunchActivity;
import com.alderel.gsyct.R;
import com.alderel.gsyct.SettingFingerTypeActivity;

public class FingerPrintAuthSettingFingerTypeActivity extends Activity {
	/**
	 * Static, shared by all instances, and set back to false in each onCreate.
	 */
	public static boolean isAuthencicateActivity = false;
	public static int CLOSE = 0, RESUME = 1;
	private boolean isExiting = false;
	private TextView textView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ends any method trace begun with Debug.startMethodTracing in this process.
		Debug.stopMethodTracing();
		registerReceiver(statusReciver,
				SettingFingerTypeActivity.FingerprintBroadcastUtil
						.getIdentifyChangeBroadcastFilter());
		isExiting = false;
		isAuthencicateActivity = false;
		initUI();
	}
	
	private void initUI() {
		setContentView(R.layout.ifaafingerprintauth);
		textView = (TextView) findViewById(R.id.fptext);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		textView.setText(R.string.input);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(statusReciver);
		LaunchActivity.authenticator.cancel();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Treats every touch that reaches the activity as handled.
		return true;
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	public void finish() {
		if (!isExiting) {
			isExiting = true;
		}
		super.finish();
	
	}

	private BroadcastReceiver statusReciver = new BroadcastReceiver() {
		public void onReceive(Context context,
				Intent intent) {
			// When the extra is absent, the value is 0, which finishes the activity.
			int curStatus = intent.getIntExtra(
					"com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS_VALUE",
					0);
			Log.i("FingerPrintAuthActivity", String.valueOf(curStatus));
			switch (curStatus) {
			case -1:
				FingerPrintToast.cancelToast();
				break;
			case 0:
				finish();
				break;
			case 2:
				textView.setText(R.string.waiting);
				break;
			// 103 shows its text and then continues into the 100 and 113 branch, so it also gets a
			// toast built from curStatus.
			case 103:
				textView.setText("请再试一次");
				// 继续显示提示
			case 100:
			case 113:
				FingerPrintToast fingerPrintToast = new FingerPrintToast(FingerPrintAuthSettingFingerTypeActivity.this, curStatus);
				fingerPrintToast.show("");
				break;
			case 1:
				textView.setText(R.string.input);
				break;
			}
		}
	};

	@Override
	protected void onPause() {
		super.onPause();
		// Finishing here on every pause ensures onDestroy later unregisters the receiver and
		// cancels the authenticator.
		finish();
	}

	/**
	 * Accepts a View so that it can be wired as a click handler; it only finishes.
	 */
	public void fpExit(View view) {
		finish();
	}

}
