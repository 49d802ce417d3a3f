/*
 * Gathers name, ID number and mobile number for mobile number verification and passes them to a
 * new AuthMobile on each valid submission. Views are found by resource name through MResource. The
 * activity is registered with ActivityManager in initializeData and unregistered in onPause once
 * it is finishing.
 */
package com.garlator.dyrz.ui;

import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;

public class AuthMobileActivity extends BaseActivity {
	
	private EditText mNameET;
	private EditText mIdET;
	private EditText mMobileET;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_mobile"));
    }

    @Override
    protected void initializeViews() {
        showTitle("手机号认证");

        mNameET = (EditText)findViewById(MResource.getIdByName(AuthMobileActivity.this, "id", "auth_id_name_et"));
	    mIdET = (EditText)findViewById(MResource.getIdByName(AuthMobileActivity.this, "id", "auth_id_id_et"));
	    mMobileET = (EditText)findViewById(MResource.getIdByName(AuthMobileActivity.this, "id", "auth_id_mobile_et"));
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }
    
    /**
     * Unlike the bank screen, all three fields are required here. Checks run in the order name,
     * ID, mobile, then ID format. Each failure shows a toast and returns, so only one message
     * appears per tap and AuthMobile is reached only when every check passes.
     */
    public void onClick(View v)  {
        hideKeyBoard();

        String nameStr = mNameET.getText().toString();
        String idStr = mIdET.getText().toString();
        String mobileStr = mMobileET.getText().toString();

        if (nameStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
            return;
        }

        if (idStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
            return;
        }

        if (mobileStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入手机号!");
            return;
        }

        if (ValidateUtils.validateIdentityCard(idStr) == false) {
            T.showShort(getApplicationContext(), "身份证号有误!");
            return;
        }

        AuthMobile authMobile = new AuthMobile();
        authMobile.authMobile(AuthMobileActivity.this, nameStr, idStr, mobileStr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Keyed by getLocalClassName, matching the key used when the screen was registered in
        // initializeData.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
