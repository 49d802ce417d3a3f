/*
 * Shows a fingerprint prompt screen and turns each sensor status broadcast into a prompt text
 * change, a toast, or closing the screen. The receiver is registered in onCreate and unregistered
 * in onDestroy, which also cancels the shared LaunchActivity.authenticator. Because onPause calls
 * finish, leaving the foreground leads to that teardown.
 */
package com.alderel.fingerui;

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
import com.alderel.gsyct.LoginActivity;
import com.alderel.gsyct.R;

public class FingerPrintAuthActivity extends Activity {
	private boolean isExiting = false;
	public static boolean isAuthencicateActivity = false;
	public static int CLOSE = 0;
	public static int RESUME = 1;
	private TextView textView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Debug.stopMethodTracing();
		// Registered before initUI, but onReceive runs on the main thread only after onCreate
		// returns, so textView is already set when a status arrives.
		this.registerReceiver(statusReciver, LoginActivity.FingerprintBroadcastUtil.getIdentifyChangeBroadcastFilter());
		isExiting = false;
		// This flag is static, so resetting it here affects every instance of this class.
		isAuthencicateActivity = false;
		initUI();
	}
	
	private void initUI(){
		setContentView(R.layout.ifaafingerprintauth);
		textView = (TextView) findViewById(R.id.fptext);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Each return to the foreground resets the prompt, replacing any waiting or retry text the
		// receiver left.
		textView.setText(R.string.input);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onCreate; unregistering a receiver that was never
		// registered throws IllegalArgumentException.
		this.unregisterReceiver(statusReciver);
		LaunchActivity.authenticator.cancel();
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true consumes every touch that the activity's views leave unhandled.
		return true;
	}
	
	@Override
	protected void onStop() {
		super.onStop();
	}
	
	@Override
	public void finish() {
		if(isExiting == false){
			isExiting = true;
		}
		super.finish();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The screen cannot stay open once it is covered or sent to the background.
		finish();
	}
	
	// Reacts to fingerprint sensor status broadcasts from the IFAA authenticator service
	private BroadcastReceiver  statusReciver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A missing extra reads as 0, which the switch below treats as a close request, so an
            // intent without the value finishes the screen.
            int fingerprintSensorStatus = intent.getIntExtra("com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS_VALUE", 0);
            Log.i("FingerPrintAuthActivity", String.valueOf(fingerprintSensorStatus));
            // Codes 100, 102, 103 and 113 show a toast built from the code, and -1 dismisses it; 3
            // and unlisted codes change nothing.
            switch (fingerprintSensorStatus) {
                case 1:
                	textView.setText(R.string.input);
                    break;
                case 3:
                    break;
                case 103:
                	textView.setText("请再试一次");
                	FingerPrintToast partialToast = new FingerPrintToast(FingerPrintAuthActivity.this,fingerprintSensorStatus);
                	partialToast.show("");
                    break;
                case 0:
                    finish();
                    break;
                case 100:
                case 113:
                	FingerPrintToast toast = new FingerPrintToast(FingerPrintAuthActivity.this,fingerprintSensorStatus);
            		toast.show("");
                    break;
                case 2:
                	textView.setText(R.string.waiting);
                    break;
                case 102:
                	FingerPrintToast t = new FingerPrintToast(FingerPrintAuthActivity.this,fingerprintSensorStatus);
            		t.show("");
            		break;
                case -1:
                	FingerPrintToast.cancelToast();
                    break;
                default:
                    break;
            }
        }
    };
    
    public void fpExit(View v) {
		finish();
	}
}
