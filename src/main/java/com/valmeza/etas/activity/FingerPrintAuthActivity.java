/*
 * Shows the fingerprint prompt and updates it from status broadcasts. The static onStatus launches
 * the activity when input is awaited, pauses briefly on a lock-out, and always broadcasts the
 * status ordinal within the app's package. The receiver registered in onCreate acts only on
 * no-match, success and completed. Cancel and fallback clicks cancel the fingerprint
 * authentication and finish, and a static flag records that fallback was chosen. Any pause also
 * finishes the screen, and onDestroy cancels the authentication.
 */
package com.valmeza.etas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.etas.ETASManager;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.R;
import com.valmeza.etas.utils.MyLog;

import java.lang.ref.WeakReference;

public class FingerPrintAuthActivity extends Activity  implements View.OnClickListener
{
	public static final String BROADCAST_FINGERPRINTSENSOR_STATUS_ACTION = "com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_ACTION";
	public static final String FINGERPRINTSENSOR_STATUS_VALUE = "com.valmeza.etas.activity.FINGERPRINTSENSOR_STATUS_VALUE";
	private BroadcastReceiver statusReciver;
	private View parentView;
	private String  title;
	//是否在结束
	private boolean isExiting = false;
	private TextView  dialog_title;
	private TextView tv_fpCancel= null;
	private TextView tv_fallback = null;
	private LinearLayout lo_fallback;
	private ImageView fingerprintImage;
	private TextView tvPoweredByIfaa;
	/**
	 * Passed in by onStatus; when true, a mismatch neither reveals the fallback button nor changes
	 * the background.
	 */
	Boolean registerStatus = false;
	/**
	 * Being static, it outlives this activity. It is set true only by a fallback click and is
	 * never reset by this class, so callers read and clear it through the static accessors.
	 */
	private static Boolean isfailback=false;

	public static Boolean getIsfailback() {
		return isfailback;
	}

	public static void setIsfailback(Boolean isfailback) {
		FingerPrintAuthActivity.isfailback = isfailback;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Debug.stopMethodTracing();
		IntentFilter filter = new IntentFilter();
		filter.addAction(FingerPrintAuthActivity.BROADCAST_FINGERPRINTSENSOR_STATUS_ACTION);
		// Unregistered in onDestroy; the receiver holds only a weak reference to this activity.
		statusReciver = new FingerPrintAuthActivity.MyBroadcastReceiver(this);
		this.registerReceiver(statusReciver, filter);

		isExiting = false;
		initUI();
	}

	public static void sendIdentifyStatusChangeMessage(Context context ,
			int resultCode)
	{
		Intent broadcastIntent = new Intent(BROADCAST_FINGERPRINTSENSOR_STATUS_ACTION);
		broadcastIntent.putExtra(FINGERPRINTSENSOR_STATUS_VALUE, resultCode);
		// 设置广播接收包名
		broadcastIntent.setPackage(context.getPackageName());
		context.sendBroadcast(broadcastIntent);
	}

	public static void onStatus(IfaaBaseInfo mIfaaBaseInfo, IfaaCommon.AuthStatusCode status,Boolean isRegisterStatus)
	{
		Context context = mIfaaBaseInfo.getContext().getApplicationContext();
		if(status == IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT)
		{
			Intent intent = new Intent();
			intent.setClass(context, FingerPrintAuthActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("reasionTitle", mIfaaBaseInfo.getReasionTitle());
			intent.putExtra("fallbackTitle", mIfaaBaseInfo.getFallbackTitle());
			intent.putExtra("registerStatus",isRegisterStatus);
			context.startActivity(intent);
		} else if (status==IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK){
			// A lock-out delays the broadcast by 100 ms on the caller's thread. On interruption
			// the interrupt flag is restored and the error logged, and the broadcast still goes
			// out.
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				MyLog.error("FingerPrintAuthActivity onStatus error:"+e.getMessage());
			}
		}

		sendIdentifyStatusChangeMessage(context, status.ordinal());
	}

	private void initUI()
	{
		Intent intent = getIntent();
		String reasionTitle = intent.getStringExtra("reasionTitle");
		String fallbackTitle = intent.getStringExtra("fallbackTitle");
		// Defaults to false when the launcher passed no such extra.
		registerStatus = intent.getBooleanExtra("registerStatus",false);
		setContentView(R.layout.fingerprintauth);

		dialog_title = (TextView)findViewById(R.id.textDialog_title);
		tv_fpCancel = (TextView) findViewById(R.id.tv_fpCancel);
		tv_fpCancel.setOnClickListener(this);
		tv_fallback = (TextView) findViewById(R.id.tv_fallback);
		lo_fallback = (LinearLayout) findViewById(R.id.lo_fallback);
		fingerprintImage = (ImageView) findViewById(R.id.dialog_title_image);
		// Without a non-empty fallback title, the fallback view gets no listener or text, so
		// tapping it does nothing.
		if (fallbackTitle != null && fallbackTitle.length() != 0) {
			tv_fallback.setOnClickListener(this);
			tv_fallback.setText(fallbackTitle);
		}
		parentView = (View) findViewById(R.id.fpdialog);
		
		title = reasionTitle;
		dialog_title.setText(title);


		tvPoweredByIfaa = (TextView) findViewById(R.id.tvPoweredByIfaa);
		if (IfaaBaseInfo.showPowerByIfaaTv) {
			tvPoweredByIfaa.setVisibility(View.VISIBLE);
		} else {
			tvPoweredByIfaa.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onResume()
	{
		super.onResume();
	}


	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		ETASManager.ifaaCancel(this, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);

		// 解注册广播接收器
		unregisterReceiver(statusReciver);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch that reaches the activity itself, so such touches have no other
		// effect.
		return true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();

	}

	@Override
	public void finish()
	{
		if(isExiting == false)
		{
			isExiting = true;
		}
		super.finish();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Any pause finishes the prompt, and onDestroy then cancels the fingerprint
		// authentication.
		dialog_title.clearAnimation();
		this.finish();
	}

	@Override
	public void onClick(View view) {
		// The flag is set before the cancel, so it is already true for anything the cancellation
		// triggers; the cancel button only cancels and finishes.
		if (view.getId() == tv_fallback.getId()){
			FingerPrintAuthActivity.setIsfailback(true);
		}
		ETASManager.ifaaCancel(this, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT);
		this.finish();
	}

	/**
	 * A static nested class holding only a weak reference, so the receiver does not keep the
	 * activity alive; it logs and returns if the activity is gone.
	 */
	public static class MyBroadcastReceiver extends BroadcastReceiver
	{

		WeakReference<FingerPrintAuthActivity> weakrFingerPrintAuthActivity = null;

		public MyBroadcastReceiver(FingerPrintAuthActivity fingerPrintAuthActivity) {
			weakrFingerPrintAuthActivity = new WeakReference<FingerPrintAuthActivity>(fingerPrintAuthActivity);
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			FingerPrintAuthActivity fingerPrintAuthActivity = weakrFingerPrintAuthActivity.get();
			if (fingerPrintAuthActivity == null) {
				MyLog.error("fingerPrintAuthActivity reference object has been cleared");
				return;
			}
			// A missing extra defaults to RESULT_COMPLETED, which closes the screen.
			int status = intent.getIntExtra(FINGERPRINTSENSOR_STATUS_VALUE,
					IfaaCommon.AuthStatusCode.RESULT_COMPLETED.ordinal());
				// Input, timeout, lock-out, fail and canceled statuses fall into empty branches
				// and change nothing.
				if(status == IfaaCommon.AuthStatusCode.STATUS_INPUTTING.ordinal()
						|| status == IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT.ordinal())
			{
				
			}
			else if(status == IfaaCommon.AuthStatusCode.STATUS_NO_MATCH.ordinal())
			{
				// A mismatch resets the icon and shakes the retry message. Unless registerStatus
				// is set, it also reveals the fallback row and the failure background.
				fingerPrintAuthActivity.fingerprintImage.setBackgroundResource(R.mipmap.etas_fingerprint);
				//显示备用按钮
				if (fingerPrintAuthActivity.registerStatus  == false){
					fingerPrintAuthActivity.tv_fallback.setVisibility(View.VISIBLE);
					fingerPrintAuthActivity.lo_fallback.setVisibility(View.VISIBLE);
					// 设置 fail 背景色
					fingerPrintAuthActivity.parentView.setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);
				}

				// 未匹配，请重试
				fingerPrintAuthActivity.dialog_title.setText("请再试一次");
				Animation failShakeAnim = AnimationUtils.loadAnimation(fingerPrintAuthActivity, R.anim.shake);
				fingerPrintAuthActivity.dialog_title.startAnimation(failShakeAnim);
			}
			else if(status == IfaaCommon.AuthStatusCode.RESULT_TIMEOUT.ordinal())
			{

			} else if (status == IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK.ordinal()) {

			} else if(status == IfaaCommon.AuthStatusCode.RESULT_FAIL.ordinal())
			{
				
			} else if(status == IfaaCommon.AuthStatusCode.RESULT_SUCCESS.ordinal())
			{
				//指纹认证成功后  显示绿色
				fingerPrintAuthActivity.fingerprintImage.setBackgroundResource(R.mipmap.etas_fingerprint3);
			    // Success swaps in the success icon and restores the original reason title, which
			    // a mismatch may have replaced.
			    fingerPrintAuthActivity.dialog_title.setText(fingerPrintAuthActivity.title);
			} else if(status == IfaaCommon.AuthStatusCode.RESULT_CANCELED.ordinal())
			{
				
			} else if(status == IfaaCommon.AuthStatusCode.RESULT_COMPLETED.ordinal())
			{
				// 流程走完，直接是通知关闭
				fingerPrintAuthActivity.finish();
			}
		}
	}



}
