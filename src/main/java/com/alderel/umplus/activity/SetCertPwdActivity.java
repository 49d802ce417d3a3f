/*
 * Collects a certificate password on screen and hands it back to the calling activity through
 * setResult. onCreate reads the integer code in the type extra; for codes 4 and 46 it shows a
 * second field and changes the header. The submit button runs checkCertPwd, which checks the
 * length and, for those two codes, that both fields match. Code 35 goes through a confirmation
 * dialog first, and every other code returns at once. The header back button and the hardware back
 * key both go through cancelInputPwd, so every exit returns the type extra, and pwd is added only
 * on success.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.umplus.dao.MResource;

public class SetCertPwdActivity extends Activity {
	/**
	 * Every branch parses this with Integer.parseInt, so it must hold a decimal integer by the
	 * time onCreate reaches the visibility check.
	 */
	private String strType = "";

    /**
     * Set only by checkCertPwd and read later by the dialog's confirm handler, so the dialog
     * returns the value that passed validation.
     */
    private String prikeyPassword = ""; // 私钥密码
	private EditText mNewPasswordView = null;
	private EditText mNewPassword2View = null;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // The custom title feature must be requested before setContentView; the title layout is
        // then installed with setFeatureInt.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(MResource.getIdByName(this,"layout","set_prikey_pwd"));
        
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(this, "layout", "alderel_pwd_title"));
		((TextView) this.findViewById(MResource.getIdByName(this,"id", "header_text"))).setText("输入证书密码");
        ImageButton cancel_button = (ImageButton)this.findViewById(MResource.getIdByName(this,"id", "btn_goback")); 
        cancel_button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
	        	cancelInputPwd();
			}
		});
        
        Intent intent = getIntent();
		// getExtras must be non-null here, and a missing type key leaves strType empty, which
		// makes the later parseInt throw.
		if (intent.getExtras().getString("type") != null) {
			strType = intent.getExtras().getString("type");
		}

        mNewPasswordView = (EditText) findViewById(MResource.getIdByName(this,"id", "et_prikey_password"));
        mNewPassword2View = (EditText) findViewById(MResource.getIdByName(this,"id", "et_prikey_password2"));
        
        mNewPasswordView.setText("");
        mNewPassword2View.setText("");
        
        SpannableString ss = new SpannableString("请输入CA证书密码(6-16位数字或字母)"); 
        // A size of 15 with dip set to true renders the hint at 15 density-independent pixels,
        // across the whole hint string.
        AbsoluteSizeSpan ass = new AbsoluteSizeSpan(15,true); 
        ss.setSpan(ass, 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNewPasswordView.setHint(new SpannedString(ss));
        
        ss = new SpannableString("再次输入CA证书密码(6-16位数字或字母)"); 
        ass = new AbsoluteSizeSpan(15,true); 
        ss.setSpan(ass, 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mNewPassword2View.setHint(new SpannedString(ss));
        
        mNewPasswordView.requestFocus();
		mNewPasswordView.setFocusable(true);
		mNewPasswordView.setFocusableInTouchMode(true);
        
        // The confirmation field starts hidden and is shown only for codes 4 and 46, the same
        // codes for which checkCertPwd compares the two fields.
        mNewPassword2View.setVisibility(View.GONE);
        if(Integer.parseInt(strType) == 4) {
        	mNewPassword2View.setVisibility(View.VISIBLE);
        	((TextView) this.findViewById(MResource.getIdByName(this,"id", "header_text"))).setText("设置证书密码");
        } else if(Integer.parseInt(strType) == 46) {
        	mNewPassword2View.setVisibility(View.VISIBLE);
        	((TextView) this.findViewById(MResource.getIdByName(this,"id", "header_text"))).setText("重置证书密码");
        }
        
        ImageView mBottonButton = (ImageView) findViewById(MResource.getIdByName(this, "id", "btn_set_password"));
        mBottonButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	checkCertPwd();
            }
        });
        
    }
    /**
     * Checks run in the order empty, shorter than 6, longer than 16, then mismatch, and stop at
     * the first failure with a toast. The text is trimmed first, so "  abc12  " counts as 5
     * characters and is rejected; 16 characters pass and 17 fail.
     */
    private void checkCertPwd() {
    	// 取出第一次输入的私钥密码
        prikeyPassword = mNewPasswordView.getText().toString().trim();

        if (TextUtils.isEmpty(prikeyPassword)) {
            // 不能为空
        	Toast.makeText(this, "证书密码不能为空", Toast.LENGTH_SHORT).show();
            return;
        }
        if (prikeyPassword.length() < 6) {
        	// 不能小于6位
        	Toast.makeText(this, "证书密码不能小于6位", Toast.LENGTH_SHORT).show();
            return;
        }
        if (prikeyPassword.length() > 16) {
        	// 不能大于16位
        	Toast.makeText(this, "证书密码不能大于16位", Toast.LENGTH_SHORT).show();
            return;
        }
        
        if(Integer.parseInt(strType) == 4 || Integer.parseInt(strType) == 46) {
        	// 取出第二次输入的私钥密码
            String prikeyPassword2 = mNewPassword2View.getText().toString().trim();
            
            if (!prikeyPassword.equals(prikeyPassword2)) {
            	// 2次输入的密码不一致
            	Toast.makeText(this, "2次输入的证书密码不一致", Toast.LENGTH_SHORT).show();
            	return;
            }
        }
        
    	// Code 35 defers the result to the dialog, so the activity stays open until the user
    	// confirms.
    	if(Integer.parseInt(strType) == 35) {
    		// 拉起二次确认是否确定要撤销证书窗体
    		showDeleteCert();
    	} else {
    		// 把获取到的数据返回
    		Intent resultIntent = new Intent();
			Bundle bundle = new Bundle();
			bundle.putString("type", strType);
			bundle.putString("pwd", prikeyPassword + "");
			resultIntent.putExtras(bundle);
			setResult(Activity.RESULT_OK, resultIntent);
			finish();
    	}
    }
    
	/**
	 * The negative button carries the confirm action, which returns RESULT_OK with type and pwd.
	 * The positive button only dismisses the dialog and leaves the activity open for another try.
	 */
	private void showDeleteCert() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定撤销证书？");
		builder.setIcon(MResource.getIdByName(this, "drawable", "alert"));
		builder.setTitle("提示");
		builder.setNegativeButton("确定",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						try {
							// 把获取到的数据返回
				    		Intent resultIntent = new Intent();
							Bundle bundle = new Bundle();
							bundle.putString("type", strType);
							bundle.putString("pwd", prikeyPassword + "");
							resultIntent.putExtras(bundle);
							setResult(Activity.RESULT_OK, resultIntent);
							finish();
						} catch (Exception e) {
							Toast.makeText(SetCertPwdActivity.this,
									e.getMessage(), Toast.LENGTH_SHORT).show();
						}
					}
				});

		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}

    @Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back press so the default handling does not run;
		// cancelInputPwd finishes instead, with the type extra attached.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			cancelInputPwd();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Returns RESULT_CANCELED with the type extra but no pwd key, so the caller can tell which
	 * request was abandoned.
	 */
	private void cancelInputPwd() {
		// 返回取消结果
		Intent resultIntent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", strType);
		resultIntent.putExtras(bundle);
		setResult(Activity.RESULT_CANCELED, resultIntent);
		finish();
	}
}
