/*
 * Collects name, ID number, mobile and bank card number for bank card verification, checks them
 * locally, then hands them to AuthBank. The layout and view hooks load the form by resource name
 * through MResource. initializeData registers the screen with ActivityManager under its local
 * class name, and onPause removes that same entry once the screen is finishing.
 */
package com.garlator.dyrz.ui;

import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.api.AuthBank;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;

public class AuthBankActivity extends BaseActivity {

    private EditText mNameET;
    private EditText mIdET;
    private EditText mMobileET;
    private EditText mBankET;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_bank"));
    }

    @Override
    protected void initializeViews() {
        showTitle("银行卡认证");

        mNameET = (EditText)findViewById(MResource.getIdByName(AuthBankActivity.this, "id", "auth_id_name_et"));
        mIdET = (EditText)findViewById(MResource.getIdByName(AuthBankActivity.this, "id", "auth_id_id_et"));
        mMobileET = (EditText)findViewById(MResource.getIdByName(AuthBankActivity.this, "id", "auth_id_mobile_et"));
        mBankET = (EditText)findViewById(MResource.getIdByName(AuthBankActivity.this, "id", "auth_id_bank_et"));
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    /**
     * Checks run in order and stop at the first failure with a short toast, so an empty ID field
     * shows the enter-ID prompt rather than the invalid-ID one. The mobile field has no emptiness
     * check and may reach authBank as an empty string.
     */
    public void onClick(View v) {
        hideKeyBoard();

        String nameStr = mNameET.getText().toString();
        String idStr = mIdET.getText().toString();
        String mobileStr = mMobileET.getText().toString();
        String bankStr = mBankET.getText().toString();

        if (nameStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
            return;
        }

        if (idStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
            return;
        }

        if (bankStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入银行卡号!");
            return;
        }

        if (ValidateUtils.validateIdentityCard(idStr) == false) {
            T.showShort(getApplicationContext(), "身份证号有误!");
            return;
        }

        AuthBank authBank = new AuthBank();
        authBank.authBank(AuthBankActivity.this, nameStr, idStr, mobileStr, bankStr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removal happens only when the screen is finishing, so a screen that is merely covered by
        // another stays registered.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
