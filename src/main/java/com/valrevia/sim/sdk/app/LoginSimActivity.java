/*
 * Gets a Bluetooth name and PIN for the calling app in one of two ways, chosen at launch. If the
 * package com.valrevia.vc is installed, it starts one of that package's exported activities for a
 * result. Otherwise it shows a web page in a WebView that can call back through a JavaScript
 * bridge. Both paths end in receiveInfo, which stores the pair, passes it to
 * ValreviaSim.onGetParams and finishes. The alternative ending is receiveNoInfo, which calls
 * ValreviaSim.onGetNoParams and finishes. The intent extras appKey and tag supply the key and the
 * case code used by either path.
 */
package com.valrevia.sim.sdk.app;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.Toast;

import com.valrevia.sim.sdk.ValreviaSim;

import java.util.ArrayList;
import java.util.List;

public class LoginSimActivity extends Activity {

    /**
     * Set once in onCreate from the installed-package scan; true selects loadVeriCard, false
     * selects loadH5.
     */
    private boolean veriCardInstalled;
    private WebView webView;

    /**
     * Builds the page address from the case code. Code 0 asks for the index page with the caller
     * package and app key as query parameters, while 1 and 2 both ask for the same connect-fail
     * page. A key that is null or shorter than 10 characters ends the activity through
     * receiveNoInfo before any WebView is created.
     */
    public void loadH5(Integer code, String pac, String appKey) {
        if (null == appKey || appKey.length() < 10) {
            Toast.makeText(LoginSimActivity.this, "appkey is null", Toast.LENGTH_SHORT).show();
            receiveNoInfo();
            return;
        }
        webView = new WebView(this);
        webView.setWebViewClient(new WebClient());
        webView.getSettings().setJavaScriptEnabled(true);

        StringBuilder uri = null;
        switch (code) {
            case 0:
                uri = new StringBuilder();
                uri.append("http://auth.example:6624");
                uri.append("/app-admin/app/authBluetooth/index.do?appPackage=");
                uri.append(pac);
                uri.append("&");
                uri.append("appKey=");
                uri.append(appKey);
                break;
            case 1:
                uri = new StringBuilder();
                uri.append("http://auth.example:6624");
                uri.append("/app-admin/app/authBluetooth/connectFail.do");
                break;
            case 2:
                uri = new StringBuilder();
                uri.append("http://auth.example:6624");
                uri.append("/app-admin/app/authBluetooth/connectFail.do");
                break;
        }
        webView.loadUrl(uri.toString());
        // Registers this activity under the name bluetoothShare, so page script can call
        // receiveInfo, the only method here marked @JavascriptInterface.
        webView.addJavascriptInterface(this, "bluetoothShare");

        // The WebView becomes the whole content of the activity, which has no layout of its own.
        setContentView(webView);
    }


    /**
     * Starts a different exported activity of the companion package for each case code, each with
     * its own request code: 0 with 100, 1 with 101, 2 with 102. Each intent carries pacName and
     * appKey, and cases 1 and 2 add a boolean flag. Codes outside 0 to 2 start nothing.
     */
    public void loadVeriCard(Integer code, String pac, String appKey) {
        Intent intent;
        // Same key rule as loadH5: a null key or one under 10 characters reports no result and
        // finishes.
        if (null == appKey || appKey.length() < 10) {
            Toast.makeText(LoginSimActivity.this, "appkey is null", Toast.LENGTH_SHORT).show();
            receiveNoInfo();
            return;
        }

        switch (code) {
            case 0:
                intent = new Intent();
                try {
                    intent.setComponent(new ComponentName("com.valrevia.vc", "com.valrevia.vc.ui.export.AppLoginActivity"));
                    Log.e("LoginVeriCardActivity", "appKey:toGet");
                    intent.putExtra("pacName", pac);
                    intent.putExtra("appKey", appKey);
                    startActivityForResult(intent, 100);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Only case 0 reports failure when the target can't be started; in cases 1 and
                    // 2 the exception just prints its trace and the activity stays open with no
                    // content view.
                    receiveNoInfo();
                }
                break;
            case 1:
                intent = new Intent();
                try {
                    intent.setComponent(new ComponentName("com.valrevia.vc", "com.valrevia.vc.ui.export.SetBleActivity"));
                    Log.e("LoginVeriCardActivity", "appKey:toSet");
                    intent.putExtra("pacName", pac);
                    intent.putExtra("appKey", appKey);
                    intent.putExtra("toSet", true);
                    startActivityForResult(intent, 101);
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
                break;
            case 2:
                intent = new Intent();
                try {
                    intent.setComponent(new ComponentName("com.valrevia.vc", "com.valrevia.vc.ui.export.ErrorActivity"));
                    Log.e("LoginVeriCardActivity", "appKey:toContact");
                    intent.putExtra("pacName", pac);
                    intent.putExtra("appKey", appKey);
                    intent.putExtra("toContact", true);
                    startActivityForResult(intent, 102);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            default:
                break;
        }

    }

    /**
     * Only RESULT_OK with request code 100, 101 or 102 delivers credentials, read from the extras
     * name and pwd. RESULT_CANCELED reports no result, and any other result code leaves the
     * activity open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e("LoginVeriCardActivity", "onActivityResult requestCode:" + requestCode);
        Log.e("LoginVeriCardActivity", "onActivityResult resultCode:" + resultCode);
        switch (resultCode) {
            case Activity.RESULT_OK:
                switch (requestCode) {
                    //认证成功
                    case 100:
                    case 101:
                    case 102:
                        String name = data.getStringExtra("name");
                        String password = data.getStringExtra("pwd");
                        receiveInfo(name, password);
                        break;
                }
                break;
            case Activity.RESULT_CANCELED:
                receiveNoInfo();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Collects every installed package name so the presence of the companion package can be
        // tested; this must run before the path is chosen below.
        List<PackageInfo> packageInfos = getPackageManager().getInstalledPackages(0);
        List<String> pacList = new ArrayList<String>();
        if (packageInfos != null) {
            for (int i = 0; i < packageInfos.size(); i++) {
                pacList.add(packageInfos.get(i).packageName);
            }
        }

        veriCardInstalled = pacList.contains("com.valrevia.vc");

        /**
         * App key passed by the caller
         */
        Intent intent = getIntent();
        // Taken as given here; its length is checked later, inside whichever load method runs.
        String appKey = intent.getStringExtra("appKey");

        //获取当前应用的包名
        String pacName = getPackageName();

        /**
         * Case code
         */
        Integer code = intent.getIntExtra("tag", 0);
        // The tag extra defaults to 0 when absent, so a launch without it takes the first case on
        // either path.
        if (veriCardInstalled) {
            loadVeriCard(code, pacName, appKey);
        } else {
            loadH5(code, pacName, appKey);
        }
    }

    /**
     * Reached from onActivityResult and, through the bridge, from page script. It writes the
     * values under BleName and BlePin in a private preferences file; each commit persists the
     * edits made so far. Then it hands the pair to ValreviaSim.onGetParams and closes the
     * activity.
     */
    @JavascriptInterface
    public void receiveInfo(String name, String pwd) {
        Log.e("LoginVeriCardActivity", "receiveInfo:" + name);
        SharedPreferences sp = getSharedPreferences("com.valrevia.sp.vericard", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putString("BleName", name).commit();
        editor.putString("BlePin", pwd).commit();
        ValreviaSim.onGetParams(name, pwd);
        finish();
    }

    /**
     * Shared failure ending for a short or missing key, a failed start in case 0, and a cancelled
     * result; ValreviaSim is notified before the activity finishes.
     */
    public void receiveNoInfo() {
        ValreviaSim.onGetNoParams();
        Log.e("LoginVeriCardActivity", "receiveNoInfo:" + getPackageName());
        finish();
    }

}
