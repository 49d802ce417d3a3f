/*
 * Entry point for a set of identity checks. A caller sets the app ID, app key and build mode
 * through getInstance, then calls one auth method with a DYRZResult. Each auth method first stores
 * that callback in DYRZManager, so even an empty-parameter failure is reported through
 * ResultCallBack instead of by return value. It then stores the transaction ID and hands off to
 * DYRZSDKInit.dyrzSDKAppInit with a numeric auth type: 1 mobile, 2 bank, 3 face, 4 for both
 * alipayAuth overloads, 8 face with Alipay. The app ID and key are static, so getInstance must
 * have received them before any auth call, or every auth call fails with code 2.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;

import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ResultCallBack;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

public class DYRZSDK {

    /**
     * Build modes passed to getInstance; DYRZSDKInit compares the stored build to BUILD_DEBUG to
     * choose the test certificate and test server URL, and any other value selects the release
     * ones.
     */
    public static final Integer BUILD_DEBUG = 1;
    public static final Integer BUILD_RELEASE = 2;

    /**
     * Static, so every caller sees the value from the most recent getInstance call that passed a
     * non-null argument.
     */
    private static String mAppID;
    private static String mAppKey;

    /**
     * Lazily created singleton; volatile so the double-checked locking in getInstance hands other
     * threads a fully constructed object.
     */
    private static volatile DYRZSDK dyrzSDK = null;

    /**
     * Each construction configures OkHttpUtils with a client using a 30 s connect and 60 s read
     * timeout; getInstance constructs only once, but the constructor is public, so a direct call
     * configures it again.
     */
    public DYRZSDK() {
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .connectTimeout(30L, TimeUnit.SECONDS)
                .readTimeout(60L, TimeUnit.SECONDS)
                .build();
        OkHttpUtils.initClient(okHttpClient);
    }

    /**
     * Returns the singleton without touching app ID, key or build, because null arguments are
     * skipped below.
     */
    public static DYRZSDK getInstance() {
        return DYRZSDK.getInstance(null, null, null);
    }

    /**
     * Creates the singleton on first use, then overwrites only the settings passed as non-null;
     * for example getInstance(id, key, BUILD_DEBUG) followed by getInstance() keeps id, key and
     * the debug build.
     */
    public static DYRZSDK getInstance(String appID, String appKey, Integer build) {
        if (DYRZSDK.dyrzSDK == null) {
            synchronized (DYRZSDK.class) {
                if (DYRZSDK.dyrzSDK == null) {
                    DYRZSDK.dyrzSDK = new DYRZSDK();
                }
            }
        }
        if (appID != null) {
            DYRZSDK.mAppID = appID;
        }
        if (appKey != null) {
            DYRZSDK.mAppKey = appKey;
        }
        // The build mode is kept in DYRZManager, which is where DYRZSDKInit reads it.
        if (build != null) {
            DYRZManager.getInstance().setBuild(build);
        }
        return DYRZSDK.dyrzSDK;
    }

    /**
     * Mobile check, auth type 1: app ID, key, name, ID number, mobile number and transaction ID
     * must all be non-empty; a null result makes the call a silent no-op since there is nowhere to
     * report.
     */
    public void mobileAuth(Context context, String name, String idNo, String mobileNo, String transactionID, DYRZResult result) {

        if (result == null) {
            return;
        }

        // Stored before validation so the failure report below has a callback to reach.
        DYRZManager.getInstance().setDyrzResult(result);

        if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 ||
                name == null || name.length() == 0 ||
                idNo == null || idNo.length() == 0 ||
                mobileNo == null || mobileNo.length() == 0 ||
                transactionID == null || transactionID.length() == 0) {
            // The third argument is the auth type, so the caller can tell which check failed.
            ResultCallBack.resultCallBack("2", "参数不能为空", 1);
            return;
        }
        // Must be stored before dyrzSDKAppInit, which reads the transaction ID from DYRZManager to
        // build its request.
        DYRZManager.getInstance().setTransactionId(transactionID);

        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        // This check uses a Context only, so the activity argument is null.
        dyrzsdkInit.dyrzSDKAppInit(null, context, 1, name, idNo, mobileNo, null);
    }

    /**
     * Bank check, auth type 2: validates name, ID number, bank number and transaction ID; mobileNo
     * is passed through as given.
     */
    public void bankAuth(Context context, String name, String idNo, String mobileNo, String bankNo, String transactionID, DYRZResult result) {

        if (result == null) {
            return;
        }

        DYRZManager.getInstance().setDyrzResult(result);

        if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 ||
                name == null || name.length() == 0 ||
                idNo == null || idNo.length() == 0 ||
                bankNo == null || bankNo.length() == 0 ||
                transactionID == null || transactionID.length() == 0) {
            ResultCallBack.resultCallBack("2", "参数不能为空", 2);
            return;
        }

        DYRZManager.getInstance().setTransactionId(transactionID);

        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        dyrzsdkInit.dyrzSDKAppInit(null, context, 2, name, idNo, mobileNo, bankNo);
    }

    /**
     * Face check, auth type 3: takes an Activity instead of a Context and needs no mobile or bank
     * number.
     */
    public void faceAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result) {

        if (result == null) {
            return;
        }

        DYRZManager.getInstance().setDyrzResult(result);

        if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 ||
                name == null || name.length() == 0 ||
                idNo == null || idNo.length() == 0 ||
                transactionID == null || transactionID.length() == 0) {
            ResultCallBack.resultCallBack("2", "参数不能为空", 3);
            return;
        }

        DYRZManager.getInstance().setTransactionId(transactionID);

        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        dyrzsdkInit.dyrzSDKAppInit(activity, null, 3, name, idNo, null, null);
    }

    /**
     * Auth type 4 requiring only the transaction ID; name and ID number reach dyrzSDKAppInit as
     * null.
     */
    public void alipayAuth(Activity activity, String transactionID, DYRZResult result) {

        if (result == null) {
            return;
        }

        DYRZManager.getInstance().setDyrzResult(result);

        if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 ||
                transactionID == null || transactionID.length() == 0) {
            ResultCallBack.resultCallBack("2", "参数不能为空", 4);
            return;
        }

        DYRZManager.getInstance().setTransactionId(transactionID);

        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        dyrzsdkInit.dyrzSDKAppInit(activity, null, 4, null, null, null, null);
    }

    /**
     * Same auth type 4 as the overload above, but name and ID number are required and forwarded.
     */
    public void alipayAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result) {

        if (result == null) {
            return;
        }

        DYRZManager.getInstance().setDyrzResult(result);

        if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 ||
                name == null || name.length() == 0 ||
                idNo == null || idNo.length() == 0 ||
                transactionID == null || transactionID.length() == 0) {
            ResultCallBack.resultCallBack("2", "参数不能为空", 4);
            return;
        }

        DYRZManager.getInstance().setTransactionId(transactionID);

        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        dyrzsdkInit.dyrzSDKAppInit(activity, null, 4, name, idNo, null, null);
    }

    /**
     * Combined check, auth type 8; DYRZSDKInit matches it against auth_types id 34.
     */
    public void faceWithAlipayAuth(Activity activity, String name, String idNo, String transactionID, DYRZResult result) {

        if (result == null) {
            return;
        }

        DYRZManager.getInstance().setDyrzResult(result);

        if (mAppID == null || mAppID.length() == 0 || mAppKey == null || mAppKey.length() == 0 ||
                name == null || name.length() == 0 ||
                idNo == null || idNo.length() == 0 ||
                transactionID == null || transactionID.length() == 0) {
            ResultCallBack.resultCallBack("2", "参数不能为空", 8);
            return;
        }

        DYRZManager.getInstance().setTransactionId(transactionID);

        DYRZSDKInit dyrzsdkInit = new DYRZSDKInit();
        dyrzsdkInit.dyrzSDKAppInit(activity, null, 8, name, idNo, null, null);
    }

    /**
     * Read by DYRZSDKInit for the app_id parameter; null until getInstance receives an app ID.
     */
    public String getAppID() {
        return mAppID;
    }

    /**
     * Passed by DYRZSDKInit to SSLUtils.sign for the request and to SSLUtils.privateKeyDec for the
     * response.
     */
    public String getAppKey() {
        return mAppKey;
    }

}
