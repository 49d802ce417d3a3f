/*
 * Screen for reading an identity card over NFC. It sets its title and checks the device's NFC
 * adapter. It then registers itself with ActivityManager under its class name and removes itself
 * from the registry once it is finishing.
 */
package com.garlator.dyrz.ui;

import android.nfc.NfcAdapter;

import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.T;

/**
 * eID（NFC 读身份证）认证页：提示用户把身份证贴近手机；设备没有 NFC 时提示并关闭。
 */
public class NFCActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_nfc"));
    }

    @Override
    protected void initializeViews() {
        showTitle("eID认证");
    }

    @Override
    protected void initializeData() {
        NfcAdapter adapter = NfcAdapter.getDefaultAdapter(this);
        // A null adapter means the device has no NFC, so the screen finishes and returns before it
        // is ever registered.
        if (adapter == null) {
            T.showShort(getApplicationContext(), "设备不支持NFC");
            finish();
            return;
        }
        // Disabled NFC only shows a notice, and the screen stays open.
        if (!adapter.isEnabled()) {
            T.showShort(getApplicationContext(), "请先开启NFC");
        }
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // onPause also runs when the screen is only left for a while, so only a finishing screen
        // is removed from the registry.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
