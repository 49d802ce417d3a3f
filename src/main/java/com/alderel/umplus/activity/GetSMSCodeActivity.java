/*
 * Verifies a phone number by SMS and hands it back: RESULT_OK with the number in "mobile" on a
 * match, or RESULT_CANCELED with an empty type when the user backs out. Requesting a code first
 * checks the number, then calls UniTrustFunc.getMobileMac on a worker thread. Back on the UI
 * thread, it stores the returned value in txtMac and the number in strMacMobile, then starts a
 * countdown. A Timer sends what=1 messages to the handler field, and each one calls update() to
 * tick the button label. Because strMacMobile starts empty and an empty number is rejected, no
 * code can pass before a request succeeds.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.func.UniTrustFunc;

import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class GetSMSCodeActivity extends Activity {

	private EditText etAccount; //账号输入框  
	private ImageView okBtn; //提交按钮 
	private EditText etSMSCode;
	private TextView txtMac;
	private String strMacMobile = ""; //验证码发往的手机号码
	private Button btnCode;
	
	private String strAppID = "";
	
	private UniTrustFunc uniTrustFunc = null;
	private final int COUNT_DOWN_NUM = 60;
	/**
	 * Seconds left on the resend countdown; update() lowers it and resets it to 60 when it reaches
	 * zero.
	 */
	private int count = COUNT_DOWN_NUM;
	
	private Timer timer = new Timer();  
    private TimerTask task = null;  
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(MResource.getIdByName(this, "layout", "alderel_smslogin_activity"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(this, "layout", "alderel_pwd_title"));
        
        TextView mTopTxt = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
        mTopTxt.setText("短信验证码验证");
        
        ImageButton btnReturn = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_goback"));
        btnReturn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
				cancelInputSMSCode();
			}
		});
        
        Intent intent = getIntent();
        // The appid extra is optional; it is passed to getMobileMac and stays empty when absent.
        if (intent.getExtras().getString("appid") != null) {
        	strAppID = intent.getExtras().getString("appid");
        }
        
        uniTrustFunc = new UniTrustFunc(this, this);
		
		etAccount = (EditText) findViewById(MResource.getIdByName(this, "id", "et_account"));
		etSMSCode = (EditText) findViewById(MResource.getIdByName(this, "id", "et_sms"));
		txtMac = (TextView) findViewById(MResource.getIdByName(this, "id", "text_mac"));
		
		etAccount.setText("");
		etSMSCode.setText("");
		
		SpannableString ss = new SpannableString("手机号码");//定义hint的值  
		@SuppressWarnings("deprecation")
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true);//设置字体大小 true表示单位是dp  
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);  
		etAccount.setHint(new SpannedString(ss));//一定要进行转换,否则属性会消失  
		
		ss = new SpannableString("短信验证码");//定义hint的值  
		ass = new AbsoluteSizeSpan(15,true);//设置字体大小 true表示单位是dp  
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);   
		etSMSCode.setHint(new SpannedString(ss));//一定要进行转换,否则属性会消失 
		
		etAccount.requestFocus();  
		etAccount.setFocusable(true);  
		etAccount.setFocusableInTouchMode(true);  
		
		btnCode = (Button) findViewById(MResource.getIdByName(this, "id", "btn_sms"));
		btnCode.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The label changes before any checks run; each failure path in getMsgCode sets it
				// back to the request text.
				btnCode.setText("正在发送...");
				getMsgCode();
			}
		});
    	
    	okBtn = (ImageView) findViewById(MResource.getIdByName(this, "id", "btn_set_password"));
    	okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				checkSMSCode();
			}
		});
	}
	
	private void checkSMSCode() {
        final String strMobile = etAccount.getText().toString().trim();
        String strSMSCode = etSMSCode.getText().toString().trim();
        
        if (TextUtils.isEmpty(strMobile)) {
        	Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        if (TextUtils.isEmpty(strSMSCode)) {
        	Toast.makeText(this, "短信验证码不能为空", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        String strMobileMac = txtMac.getText().toString().trim();
        // The check is done locally: the code must equal the value getMobileMac returned, and the
        // number must be the one the code was sent to. Editing the number after a request
        // therefore rejects even a correct code.
        if (!strMobileMac.equals(strSMSCode) || !strMobile.equals(strMacMobile)) {
        	Toast.makeText(this, "短信验证码错误", Toast.LENGTH_SHORT).show();
        	return;
        }
        
        
        Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// CertBizsListActivity reads a RESULT_OK from here as the go-ahead to revoke by serial.
		bundle.putString("type", "");
		bundle.putString("mobile", strMobile+"");
		intent.putExtras(bundle);
		this.setResult(RESULT_OK, intent);
		
		finish();
	}
	
	/**
	 * 获取手机短信验证码
	 */
	private void getMsgCode(){
        final Handler handler = new Handler(this.getMainLooper());
        // This value is not trimmed, so a number with surrounding spaces fails the 11-character
        // check in isAccountValid.
        final String account = etAccount.getText().toString();
        
        if (TextUtils.isEmpty(account)) {
        	btnCode.setText("获取验证码");
			Toast.makeText(this, "手机号码不能为空", Toast.LENGTH_SHORT).show();
			return;
		}
		
		//判断手机号码是否合法
		if (!isAccountValid(account)) {
			btnCode.setText("获取验证码");
			Toast.makeText(this, "请输入有效手机号码", Toast.LENGTH_SHORT).show();
			return;
		}
		
		new Thread() {
			public void run() {
				try {
					// The network call runs off the UI thread; the handler used inside is the
					// main-looper local above, not the handler field.
					final String strMobileMac = uniTrustFunc.getMobileMac(account, "2", strAppID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							txtMac.setText(strMobileMac);
							// Trimmed and stored so that checkSMSCode compares against the number
							// the code went to.
							strMacMobile = account.trim();
							Toast.makeText(GetSMSCodeActivity.this, "短信已发送，请等待", Toast.LENGTH_SHORT).show();
							showCountDown(COUNT_DOWN_NUM);
						}
					});
				} catch (final Exception e) {
					// On failure the button is restored and no countdown starts, so the user can
					// retry at once.
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							btnCode.setText("获取验证码");
							Toast.makeText(GetSMSCodeActivity.this, e.getMessage(),Toast.LENGTH_SHORT).show();
						}
					});
				}
			};
		}.start();
	}
	
	/**
	 * Created on the thread that builds the activity, so update() runs there even though the Timer
	 * fires on its own thread.
	 */
	final Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
        	if(msg.what == 1){
        		//更新 倒计时
        		update();
        	}
            super.handleMessage(msg);
        }

    };
    
    private void showCountDown(int countDownNum) {
		// The label starts at 60, and the first tick, which runs immediately, lowers it to 59.
		btnCode.setEnabled(false);
		btnCode.setText("等待60秒");
		
		timer = new Timer();  
		task = new TimerTask() {  
		    @Override  
		    public void run() {  
		        Message message = new Message();  
		        message.what = 1;  
		        handler.sendMessage(message);  
		    }  
		};  
		//立即执行，之后每隔1秒执行1次task
		timer.schedule(task, 0, 1000);  
    }
    
    /**
     * With count at 60, ticks take it to 59, 58 and so on; the sixtieth tick reaches 0, re-enables
     * the button, stops the timer and restores count to 60 for the next request.
     */
    private void update() {  
    	count--;  
	    if (count > 0) {  
	        btnCode.setText("等待"+count+"秒");  
	    } else {  
	        btnCode.setText("获取验证码");  
	        btnCode.setEnabled(true);  
	        timer.cancel();  
	        timer = null;  
	        task.cancel();  
	        task = null;  
	        count = COUNT_DOWN_NUM;  
	    }  
    }
	
	/**
	 * 验证手机号码是否有效
	 * 
	 * @param account
	 * @return
	 */
	private boolean isAccountValid(String account) {
		// 手机号
		String MOBILE = "^((1[3,5,8][0-9])|(14[5,7])|(17[0,6,7,8]))\\d{8}$";
		Pattern mobilepattern = Pattern.compile(MOBILE);
		Matcher mobileMatcher = mobilepattern.matcher(account);

		// 邮箱：字母开头，用户名3-16个字符，允许字母数字下划线
		String EMAIL = "\\p{Alpha}\\w{2,15}[@][a-z0-9]{3,}[.]\\p{Lower}{2,}";
		Pattern emailpattern = Pattern.compile(EMAIL);
		Matcher emailMatcher = emailpattern.matcher(account);

		if (!mobileMatcher.matches() && emailMatcher.matches()) {
		}
		
		// Only this pattern and the length check decide the result: 11 characters starting with a
		// listed prefix such as 139 or 166, followed by eight digits; a number starting 120 fails.
		String regex = "^((13[0-9])|(14[5,7,9])|(15([0-3]|[5-9]))|(166)|(17[0,1,3,5,6,7,8])|(18[0-9])|(19[8|9]))\\d{8}$";   
		if (account.length() != 11) {
			return false;
		} else {
			Pattern p = Pattern.compile(regex);   
			Matcher m = p.matcher(account);   
			return m.matches(); 
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through cancelInputSMSCode, so the caller always gets
		// RESULT_CANCELED with a type extra.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			cancelInputSMSCode();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void cancelInputSMSCode() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "");
		intent.putExtras(bundle);
		this.setResult(RESULT_CANCELED, intent);
		
		finish();
	}

}
