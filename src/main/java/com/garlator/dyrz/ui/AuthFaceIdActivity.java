/*
 * Takes a name and ID number, validates them and starts face verification through AuthTencent.
 * onClick hides the keyboard and delegates to faceAuth. The screen is registered with
 * ActivityManager in initializeData, and onPause undoes that under the same local class name key
 * when the screen finishes.
 */
package com.garlator.dyrz.ui;

import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;

import com.garlator.dyrz.api.AuthTencent;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;
import com.garlator.dyrz.utils.ValidateUtils;

public class AuthFaceIdActivity extends BaseActivity implements android.view.View.OnClickListener, ActivityCompat.OnRequestPermissionsResultCallback {

    private EditText mNameET;
    private EditText mIdET;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_id"));
    }

    @Override
    protected void initializeViews() {
        showTitle("身份认证");

        mNameET = (EditText) findViewById(MResource.getIdByName(AuthFaceIdActivity.this, "id", "auth_id_name_et"));
        mIdET = (EditText) findViewById(MResource.getIdByName(AuthFaceIdActivity.this, "id", "auth_id_id_et"));
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    @Override
    public void onClick(View v) {
        hideKeyBoard();
        faceAuth();
    }

    /**
     * 活体检测
     */
    private void faceAuth(){

        // Both fields must be non-empty before the ID format check runs. The first failing check
        // shows its toast and returns without calling AuthTencent.
        String nameStr = mNameET.getText().toString();
        String idStr = mIdET.getText().toString();

        if (nameStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入真实姓名!");
            return;
        }

        if (idStr.length() == 0) {
            T.showShort(getApplicationContext(), "请输入身份证号!");
            return;
        }

        if (ValidateUtils.validateIdentityCard(idStr) == false) {
            T.showShort(getApplicationContext(), "身份证号有误!");
            return;
        }

        // Obtained through getInstance, unlike the bank and mobile screens, which create a new API
        // object on each click.
        AuthTencent authTencent = AuthTencent.getInstance();
        authTencent.authFace(AuthFaceIdActivity.this, nameStr, idStr);

    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
