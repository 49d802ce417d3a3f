/*
 * Lets the user reset a stored certificate's password after confirming an SMS verification code.
 * The send button runs a worker thread that asks UniTrust for a code and keeps the returned MAC in
 * mMac, then starts a 60-second countdown. A Timer posts messages to the main-thread Handler, and
 * update() changes the button from there. The reset button checks the typed code against mMac and
 * checks the two passwords, then doRequestSetPwd sends a password hash through MyAsycnTaks. When
 * the server returns 0, it also updates the local record for certID.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.gsyct.dao.CertDao;
import com.alderel.gsyct.model.APPResponse;
import com.alderel.gsyct.util.CommUtil;
import com.alderel.gsyct.util.MyAsycnTaks;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.gsyct.util.SharePreferenceUtil;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Cert;

import java.util.Timer;
import java.util.TimerTask;

import net.sf.json.JSONObject;

public class CertMacCodeActivity extends Activity implements View.OnClickListener {

	private TextView mAccount;
	private EditText mEtCode, mEtPwd, mEtPwd2;
	private Button mSendConde;
	private Button mReset;
	private ImageButton btGoback;
	private CertDao certDao;
	private Cert mCert;

	/**
	 * Length of the countdown in seconds, since each timer tick is 1000 ms.
	 */
	private final int COUNT_DOWN_NUM = 60;
	private int count = COUNT_DOWN_NUM;
	/**
	 * Created with the activity on the main thread, so update() runs there and may touch the
	 * button; timer ticks arrive as what == 1.
	 */
	final Handler handler = new Handler() {
		// 重写消息处理函数
		public void handleMessage(Message msg) {
			// 处理消息
			if (msg.what == 1) {
				update();
			}

			super.handleMessage(msg);
		}
	};

	private Timer timer;
	private TimerTask task;

	/**
	 * mMac stays empty until a code request succeeds, so before that any non-empty typed code
	 * fails the match in resetPwd.
	 */
	private String mAccountName = "";
	private String mMac = "";
	/**
	 * preTask writes strInfo and doinBack reads it; doinBack writes responResult and postTask
	 * reads it, so the three phases must run in that order.
	 */
	private String strInfo;
	private String responResult;
	private int certID = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cert_mac);
		((TextView) findViewById(R.id.header_text)).setText("重置证书口令");
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/font.ttf");
		((TextView) findViewById(R.id.header_text)).setTypeface(typeFace);
		((TextView) findViewById(R.id.header_text)).getPaint()
				.setFakeBoldText(true); // 加粗
		initData();
		initView();
	}

	private void initData() {
		certDao = new CertDao(this);
		Bundle myBundle = getIntent().getExtras();
		if (myBundle != null) {
			if (!(myBundle.getString("CertId") == null)) {
				// CertId arrives as a string; a non-numeric value makes parseInt throw.
				certID = Integer.parseInt(myBundle.getString("CertId"));
				mCert = certDao.getCertByID(certID); // 列表点击传过来的证书
			}
		}
	}

	private void initView() {
		btGoback = (ImageButton) findViewById(R.id.btn_goback);
		mReset = (Button) findViewById(R.id.bt_reset);
		mSendConde = (Button) findViewById(R.id.btn_sms);
		mAccount = (TextView) findViewById(R.id.tv_account);
		mEtCode = (EditText) findViewById(R.id.et_sms_code);
		mEtPwd = (EditText) findViewById(R.id.et_new_pwd);
		mEtPwd2 = (EditText) findViewById(R.id.et_new_pwd2);

		// The stored username is shown as the phone number and is also the account the SMS code is
		// requested for.
		mAccountName = SharePreferenceUtil.getInstance(getApplicationContext())
				.getString("username");

		mAccount.setText("手机号码：" + mAccountName);

		mSendConde.setOnClickListener(this);
		btGoback.setOnClickListener(this);
		mReset.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_goback:
			finish();
			break;
		case R.id.btn_sms:
			sendMsgCode();
			break;

		case R.id.bt_reset:
			resetPwd();
			break;

		default:
			break;
		}

	}

	private void resetPwd() {
		// Only the code is trimmed; the passwords keep their spaces, and any space in the first
		// one is rejected below.
		String mMsgCode = mEtCode.getText().toString().trim();
		String mPwd1 = mEtPwd.getText().toString();
		String mPwd2 = mEtPwd2.getText().toString();

		// The checks run in order and only the first failure sets an error; for example, code
		// "123456" with no code sent yet stops at the mMac comparison.
		if (TextUtils.isEmpty(mMsgCode)) {
			mEtCode.setError(getString(R.string.error_invalid_code));
		} else if (!mMsgCode.equals(mMac)) {
			mEtCode.setError(getString(R.string.applet_seccode_fail_tip));
		} else if (TextUtils.isEmpty(mPwd1)
				|| !CommUtil.isPasswordValid(mPwd1)) {
			mEtPwd.setError(getString(R.string.password_rule));
			mEtPwd.requestFocus();
		} else if (mPwd1.contains(" ")) {
			mEtPwd.setError(getString(R.string.password_rule));
			mEtPwd.requestFocus();
		} else if (TextUtils.isEmpty(mPwd2)
				|| !CommUtil.isPasswordValid(mPwd2)) {
			mEtPwd2.setError(getString(R.string.password_rule));
			mEtPwd2.requestFocus();
		} else if (!mPwd1.equals(mPwd2)) {
			mEtPwd2.setError(getString(R.string.error_inconformity_password));
			mEtPwd2.requestFocus();
		} else if (mMsgCode.equals(mMac) && !TextUtils.isEmpty(mPwd1)
				&& !TextUtils.isEmpty(mPwd2) && CommUtil.isPasswordValid(mPwd1)
				&& CommUtil.isPasswordValid(mPwd2) && mPwd1.equals(mPwd2)) {
			doRequestSetPwd(mPwd1);
		}
	}

	private void doRequestSetPwd(final String mPwd1) {
		new MyAsycnTaks() {

			@Override
			public void preTask() {
				String mTokenId = SharePreferenceUtil.getInstance(
						getApplicationContext()).getString("token");
				// Only the hash is sent, and postTask stores the same hash locally.
				String mNewPwdHash = CommUtil.getPWDHash(mPwd1);

				strInfo = ParamGen.resetCertPassWord(mTokenId, ""
						+ certID, mNewPwdHash);

			}

			@Override
			public void doinBack() {
				UniTrust mUnitTrust = new UniTrust(CertMacCodeActivity.this,
						false);
				responResult = mUnitTrust.ResetCertPWD(strInfo);

			}

			@Override
			public void postTask() {
				APPResponse response = new APPResponse(responResult);
				int resultStr = response.getReturnCode();
				String retMsg = response.getReturnMsg();

				// A return code of 0 means success; the local record then gets the new hash
				// together with the certificate's existing hash.
				if (resultStr == 0) {
					certDao.fixCertPwd(certID,
							CommUtil.getPWDHash(mPwd1), mCert.getCerthash());
					CertMacCodeActivity.this.finish();
					Toast.makeText(CertMacCodeActivity.this, "证书重置密码成功",
							Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(CertMacCodeActivity.this,
							"证书重置密码失败:" + resultStr + "," + retMsg,
							Toast.LENGTH_SHORT).show();
				}

			}

		}.execute();

	}

	private void sendMsgCode() {

		// Built on the UI thread before the worker starts; this local strInfo hides the field of
		// the same name.
		String strInfo = ParamGen.getValidationCodeParams(mAccountName, "5");

		Thread mGetInfo = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					UniTrust dao = new UniTrust(CertMacCodeActivity.this,
							false);
					// The network call and JSON parsing run off the UI thread; any exception falls
					// to the catch and shows a failure toast.
					final String responseStr = dao.GetMAC(strInfo);

					final JSONObject jb = JSONObject.fromObject(responseStr);
					final String resultStr = jb.getString("returnCode");
					final String returnStr = jb.getString("returnMsg");

					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							if (resultStr.equals("0")) {
								// The "result" value is itself a JSON string and is parsed a
								// second time to read MAC.
								String returnResult = jb.getString("result");
								JSONObject jbResult = JSONObject
										.fromObject(returnResult);

								mMac = jbResult.getString("MAC");
								// The countdown starts only after a code was actually issued.
								showCountDown(COUNT_DOWN_NUM);
								Toast.makeText(CertMacCodeActivity.this,
										"短信验证码发送成功", Toast.LENGTH_SHORT).show();

							} else {
								Toast.makeText(CertMacCodeActivity.this,
										"短信验证码错误" + returnStr,
										Toast.LENGTH_SHORT).show();
								// No countdown is started here, so the button stays enabled for
								// another try.
								mSendConde.setText("获取验证码");
							}

						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(CertMacCodeActivity.this,
									"短信验证码发送失败", Toast.LENGTH_SHORT).show();
						}
					});
				}

			}
		});
		mGetInfo.start();

	}

	// 计时器功能实现
	private void showCountDown(int countDownNum) {
		// The button stays disabled until update() reaches zero, which blocks repeat requests.
		mSendConde.setEnabled(false);
		mSendConde.setText("等待60秒");
		// Cancelling any earlier timer keeps just one timer feeding the handler.
		if (timer != null) {
			timer.cancel();
		}
		count = COUNT_DOWN_NUM;
		timer = new Timer();
		task = new TimerTask() {
			public void run() {
				Message message = new Message();
				message.what = 1;
				handler.sendMessage(message);
			}
		};
		// The first tick fires immediately, so the label shows 59 at once; after 60 ticks count
		// reaches 0.
		timer.schedule(task, 0, 1000);

	}

	private void update() {
		// When count goes from 1 to 0, the else branch re-enables the button, cancels and clears
		// both timer objects, and resets count to 60.
		count--;
		if (count > 0) {
			mSendConde.setText("等待" + count + "秒");
		} else {
			mSendConde.setText("获取验证码");
			mSendConde.setEnabled(true);
			timer.cancel();
			timer = null;
			task.cancel();
			task = null;
			count = COUNT_DOWN_NUM;
		}
	}

}
