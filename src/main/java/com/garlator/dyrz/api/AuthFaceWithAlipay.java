/*
 * Runs a face-liveness identity check and reports its outcome through the SDK's result callback.
 * faceWithAlipayAuth checks the camera permission, stores the activity, name and ID number in this
 * singleton, posts a first request and opens the capture screen. authFace must run after that
 * capture has filled CollectInfoInstance: it sends the photo and, on a verified match, either
 * opens AuthorityActivity or exchanges the returned code for a token in authToken. Every request
 * URL-encodes its parameters, encrypts them with the server certificate and signs them with the
 * app key. Every encrypted response is decrypted with the app key and its signature checked
 * against the same certificate.
 */
package com.garlator.dyrz.api;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.view.View;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
import com.garlator.dyrz.ui.widget.DYAlertDialog;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.drabetec.server.in.CollectInfoInstance;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <pre>
 *     desc   : 活体识别支付宝认证
 * </pre>
 */
public class AuthFaceWithAlipay {

    /**
     * Context for the capture screen, the dialog and AuthorityActivity. It is set in
     * faceWithAlipayAuth and reset to null by resultCallBack, so authFace relies on
     * faceWithAlipayAuth having run first in the same flow.
     */
    private Activity mActivity;
    /**
     * Kept between the two calls so that authFace and the dialog's positive button can reuse the
     * name given to faceWithAlipayAuth.
     */
    private String mName;
    /**
     * ID number stored alongside mName for the same reason; both are sent as plain text inside the
     * encrypted parameter string.
     */
    private String mIdNo;

    /**
     * Volatile so that the double-checked locking in getInstance hands other threads a fully
     * constructed object.
     */
    private static volatile AuthFaceWithAlipay mAuthFA = null;

    /**
     * Creates the shared instance lazily. The outer null check skips the lock once the instance
     * exists. The inner check, taken under the class lock, stops two threads that both saw null
     * from each creating an instance.
     */
    public static AuthFaceWithAlipay getInstance() {
        if (mAuthFA == null) {
            synchronized (AuthFaceWithAlipay.class) {
                if (mAuthFA == null) {
                   mAuthFA = new AuthFaceWithAlipay();
                }
            }
        }
        return mAuthFA;
    }

    /**
     * Private, so instances come only from getInstance.
     */
    private AuthFaceWithAlipay() {

    }

    public void faceWithAlipayAuth(Activity activity, String name, String idNo) {
        // SDK_INT > 22 means API 23 (Android 6.0) or later, where camera access is granted at
        // runtime. Older versions skip the check.
        if (Build.VERSION.SDK_INT > 22) { // 6.0以上 动态权限申请
            int cameraPermission = ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA);
            // The permission is not requested here. The method reports camera_permission_err and
            // returns before any field is stored, so no request is sent and no screen is opened.
            if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
                resultCallBack(Constants.camera_permission_err, "摄像头权限未开启", "");
                return;
            }
        }
        // Stored before the request and the capture screen, because authFace, called later, reads
        // these fields instead of taking arguments.
        mActivity = activity;
        mName = name;
        mIdNo = idNo;

        // authFaceID only queues an asynchronous POST, so the capture screen below starts without
        // waiting for that reply.
        authFaceID(name, idNo);
        Intent intent = new Intent(mActivity, FacePictureActivity.class);
        Bundle bundle = new Bundle();
        // Type 8 is the same value that resultCallBack writes into every result bean.
        bundle.putInt("auth_type", 8);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * Sends name, ID number and transaction id to /v1/auth/facefs in the same encrypt-and-sign
     * envelope as authFace. Its callbacks parse the reply but never call resultCallBack, so this
     * step does not end the flow.
     */
    private void authFaceID(String name, String identify) {
        try {
            // The whole query string is URL-encoded as one value, so '=' becomes %3D and '&'
            // becomes %26. For example "name=A&id_card=1" turns into "name%3DA%26id_card%3D1"
            // before it is encrypted.
            String param = URLEncoder.encode("name=" + name + "&id_card=" + identify
                    + "&transaction_id=" + DYRZManager.getInstance().getTransactionId()
                    + "&client_type=android", "UTF-8");
            String serverCertStr;
            // The same BUILD_DEBUG test chooses both the certificate here and the base URL below,
            // so a test certificate is always paired with the test server.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;   // 测试
            } else {
                serverCertStr = Constants.server_cert;   // 正式
            }
            // A final copy so the anonymous callback can capture it and check the response
            // signature with the same certificate used for encryption.
            final String certForVerify = serverCertStr;
            // On Android, getBytes() with no charset uses UTF-8. These bytes are the payload that
            // the server decrypts.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            // The signature covers exactly the plaintext bytes that were encrypted, so the server
            // can check it after decrypting.
            byte[] sign = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Both Base64 strings are URL-encoded again when added as form parameters below, which
            // escapes the line breaks and the '+', '/' and '=' characters that Base64.DEFAULT can
            // produce.
            String signData = Base64.encodeToString(sign, Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = Config.server_url_t;
            } else {
                baseUrl = Config.server_url;
            }
            String url = baseUrl + "/v1/auth/facefs";
            // Connect and read timeouts are 180000 ms, which is three minutes.
            OkHttpUtils.post().url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build().connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            try {
                                // The raw body is URL-decoded first, so the JSON arrives
                                // percent-encoded.
                                String strResponse = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(strResponse);
                                // If the body is not a JSON object, the cast throws and the catch
                                // blocks below handle it.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // The flag selects between a signed, encrypted payload and a plain
                                // error object. If the key is missing, getBoolean throws.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String biz_response = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");
                                    byte[] bytes_biz_response = Base64.decode(biz_response, Base64.DEFAULT);
                                    // Decrypted with the app key, the counterpart of the
                                    // server-certificate encryption used on the request.
                                    byte[] decByte = SSLUtils.privateKeyDec(bytes_biz_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] bytes_biz_response_sign = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    // The signature is checked over the decrypted bytes, not over
                                    // the Base64 text.
                                    boolean bVerify = SSLUtils.verifySign(certForVerify, bytes_biz_response_sign, decByte);
                                    if (bVerify) {
                                        String strResponse2 = new String(decByte, "UTF-8");
                                        strResponse2 = URLDecoder.decode(strResponse2, "UTF-8");
                                        JSONTokener jsonTokener2 = new JSONTokener(strResponse2);
                                        JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
                                        int iVerify = jsonObject2.getInt("verify");
                                        if (iVerify == 1) {
                                            jsonObject2.getBoolean("success");
                                        }
                                    }
                                } else {
                                    // In the plain branch, biz_response holds a JSON object
                                    // serialised as a string, which is why it is tokenised a
                                    // second time.
                                    String biz_response = jsonObject.getString("biz_response");

                                    // biz_response解析
                                    JSONTokener jsonTokener2 = new JSONTokener(biz_response);
                                    JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
                                    jsonObject2.getString("error_code");
                                    jsonObject2.getString("error_message");
                                }

                            } catch (JSONException e) {

                            } catch (Exception e) {

                            }
                        }
                    });
        } catch (JSONException e) {

        } catch (Exception e) {

        }
    }

    /**
     * Second step, called after capture. It posts the photo to /v1/auth/facess and ends either in
     * resultCallBack, in AuthorityActivity, in authToken or in the choice dialog.
     */
    public void authFace()  {
        // Without captured data there is no photo to send, so the method reports 1004 and closes
        // the flow before building any request.
        if (CollectInfoInstance.getInstance() == null) {
            resultCallBack("1004", "活体数据异常", "");
            return;
        }
        try {
            // Same envelope as authFaceID with face_photo added. The photo's Base64 '+', '/' and
            // '=' characters are percent-escaped along with the separators.
            String param = URLEncoder.encode("name=" + mName + "&id_card=" + mIdNo
                    + "&face_photo=" + CollectInfoInstance.getInstance().getStrPhotoBase64()
                    + "&transaction_id=" + DYRZManager.getInstance().getTransactionId()
                    + "&client_type=android", "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;   // 测试
            } else {
                serverCertStr = Constants.server_cert;   // 正式
            }
            // Captured by the callback so the response is checked against the certificate that
            // matches this build.
            final String certForVerify = serverCertStr;
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            byte[] sign = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());
            String signData = Base64.encodeToString(sign, Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = Config.server_url_t;
            } else {
                baseUrl = Config.server_url;
            }
            // A different path from the facefs request sent in authFaceID.
            String url = baseUrl + "/v1/auth/facess";
            OkHttpUtils.post().url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build().connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure reports net_err, and resultCallBack then closes
                            // all tracked activities.
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            try {
                                // The reply is parsed the same way as in authFaceID, but here
                                // every branch reports or moves the flow on.
                                String strResponse = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(strResponse);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String biz_response = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");
                                    byte[] bytes_biz_response = Base64.decode(biz_response, Base64.DEFAULT);
                                    byte[] decByte = SSLUtils.privateKeyDec(bytes_biz_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] bytes_biz_response_sign = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    boolean bVerify = SSLUtils.verifySign(certForVerify, bytes_biz_response_sign, decByte);
                                    // A failed signature check rejects the decrypted payload
                                    // without parsing it.
                                    if (!bVerify) {
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    } else {
                                        String strResponse2 = new String(decByte, "UTF-8");
                                        strResponse2 = URLDecoder.decode(strResponse2, "UTF-8");
                                        JSONTokener jsonTokener2 = new JSONTokener(strResponse2);
                                        JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
                                        // verify == 1 selects the path where the server's
                                        // comparison passed. Any other value falls to the
                                        // similarity check below.
                                        int iVerify = jsonObject2.getInt("verify");
                                        if (iVerify == 1) {
                                            boolean bSuccess = jsonObject2.getBoolean("success");
                                            if (bSuccess) {
                                                // The code returned here is the authorisation code
                                                // that authToken exchanges for a token.
                                                String code = jsonObject2.getString("code");
                                                // When the app is trusted, the code goes to
                                                // AuthorityActivity with auth_type 3 and api_auth
                                                // false. This branch makes no resultCallBack call,
                                                // so the activities are not closed here.
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 3);
                                                    bundle.putBoolean("api_auth", false);
                                                    intent.putExtras(bundle);
                                                    mActivity.startActivity(intent);
                                                } else {
                                                    // Untrusted apps exchange the code directly for an
                                                    // access token in this class.
                                                    authToken(code);
                                                }
                                            } else {
                                                // The server verified but reported no success, so
                                                // the method reports process_err.
                                                resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                            }
                                        } else {
                                            // 相似度不低于400时弹窗询问是否改用支付宝认证
                                            // 相似度低于400时为错误 例如："similarity": "393"
                                            String similarity = jsonObject2.getString("similarity");
                                            // Integer.valueOf throws on text that is not a number,
                                            // and the catch below turns that into sys_err. For
                                            // example, "393" gives 393, which is below 400 and
                                            // takes the error branch; "400" opens the dialog.
                                            int iSimilarity = Integer.valueOf(similarity);
                                            if (iSimilarity >= 400) {
                                                // The dialog uses mActivity, so faceWithAlipayAuth
                                                // must have set it. Nothing is reported until the
                                                // user presses a button.
                                                new DYAlertDialog(mActivity).builder()
                                                        .setTitle(null)
                                                        .setMessage("您的人脸识别认证未通过，是否通过支付宝认证")
                                                        .setNegativeButton("否", new View.OnClickListener() {
                                                            @Override
                                                            public void onClick(View v) {
                                                                // iVerify is effectively final, which lets the
                                                                // listener read it. The message comes from the
                                                                // verify value that is not 1, and the code reported
                                                                // is 1010.
                                                                String strMsg = Utils.getVerifyErrInfo(iVerify);
                                                                resultCallBack("1010", strMsg, "");
                                                            }
                                                        }).setPositiveButton("是", new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // Hands the stored name and ID number to a new
                                                                        // AuthAlipay. No resultCallBack runs here, so this
                                                                        // class leaves closing the screens and reporting to
                                                                        // that flow.
                                                                        AuthAlipay authAlipay = new AuthAlipay();
                                                                        authAlipay.authAlipay(mActivity, mName, mIdNo);
                                                                    }
                                                }).show();
                                            } else {
                                                String strMsg = Utils.getVerifyErrInfo(iVerify);
                                                String strData = "";
                                                // The captured image buffer. If it is null or empty,
                                                // data stays "" in the result.
                                                byte[] selData = CollectInfoInstance.getInstance().getSelBuffer();
                                                if (selData != null && selData.length > 0) {
                                                    // NO_WRAP keeps the image as one line with no
                                                    // breaks, unlike the DEFAULT encoding used for the
                                                    // request fields.
                                                    strData = Base64.encodeToString(selData, Base64.NO_WRAP);    // base64编码人脸图像
                                                }
                                                // The four-argument overload is the only call that
                                                // fills the data field.
                                                resultCallBack(Constants.input_info_err, strMsg, "", strData);
                                            }
                                        }
                                    }
                                } else {
                                    String biz_response = jsonObject.getString("biz_response");

                                    // biz_response解析
                                    JSONTokener jsonTokener2 = new JSONTokener(biz_response);
                                    JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
                                    // The server's error code and message are passed to the caller
                                    // unchanged.
                                    String errCode = jsonObject2.getString("error_code");
                                    String errMsg = jsonObject2.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }

                            } catch (Exception e) {
                                // Any failure in decoding, decryption, verification or JSON access
                                // inside the callback is reported as sys_err.
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            // Failures while building the request, such as encoding, encryption or signing, report
            // sys_err before any network call is made.
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }

    /**
     * 用授权码换取access_token
     * @param serverKey 授权码
     */
    private void authToken(String serverKey) {
        // Called only from authFace's untrusted branch, and uses the same encrypt-and-sign
        // envelope with code as the only parameter.
        try {
            // "code=" plus the code is URL-encoded as one value, so '=' becomes %3D.
            String param = URLEncoder.encode("code=" + serverKey, "UTF-8");
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;   // 测试
            } else {
                serverCertStr = Constants.server_cert;   // 正式
            }
            // Captured so the token response is checked against the same certificate.
            final String certForVerify = serverCertStr;
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            byte[] sign = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());
            String signData = Base64.encodeToString(sign, Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String baseUrl;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                baseUrl = Config.server_url_t;
            } else {
                baseUrl = Config.server_url;
            }
            // The path comes from Config.auth_token placed under /v1.
            String url = baseUrl + "/v1" + Config.auth_token;
            // No timeouts are set on this request, unlike the two face requests, so the library's
            // own timeouts apply.
            OkHttpUtils.post().url(url)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // A network failure here also closes the flow with net_err.
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {

                            try {
                                String strResponse = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(strResponse);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // The encrypted flag decides the parsing, exactly as in authFace.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String biz_response = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");
                                    byte[] bytes_biz_response = Base64.decode(biz_response, Base64.DEFAULT);
                                    byte[] decByte = SSLUtils.privateKeyDec(bytes_biz_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] bytes_biz_response_sign = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    boolean bVerify = SSLUtils.verifySign(certForVerify, bytes_biz_response_sign, decByte);
                                    // A bad signature is reported as verify_sign_err without
                                    // reading the payload.
                                    if (!bVerify) {
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    } else {
                                        String strResponse2 = new String(decByte, "UTF-8");
                                        strResponse2 = URLDecoder.decode(strResponse2, "UTF-8");
                                        JSONTokener jsonTokener2 = new JSONTokener(strResponse2);
                                        JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
                                        // success true returns access_token with code "0". This is
                                        // the only place in this class that reports success.
                                        boolean bSuccess = jsonObject2.getBoolean("success");
                                        if (bSuccess) {
                                            String token = jsonObject2.getString("access_token");
                                            resultCallBack("0", "认证成功", token);
                                        } else {
                                            // A verified reply without success is reported as
                                            // process_err.
                                            resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                        }
                                    }
                                } else {
                                    // Plain replies carry the server's error object as a JSON
                                    // string.
                                    String biz_response = jsonObject.getString("biz_response");

                                    // biz_response解析
                                    JSONTokener jsonTokener2 = new JSONTokener(biz_response);
                                    JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
                                    String errCode = jsonObject2.getString("error_code");
                                    String errMsg = jsonObject2.getString("error_message");
                                    // The server's code and message go straight to the caller.
                                    resultCallBack(errCode, errMsg, "");
                                }

                            } catch (Exception e) {
                                // Any exception while handling the token reply becomes sys_err.
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            // Encoding, encryption or signing failures before sending report sys_err.
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }


    /**
     * Passes "" as data, so only the low-similarity error path sends image data.
     */
    private void resultCallBack(String error_code, String error_msg, String auth_token) {
        resultCallBack(error_code, error_msg, auth_token, "");
    }

    /**
     * 返回结果接口
     *
     * @param error_code 错误码
     * @param error_msg  错误信息
     * @param data       人脸图像数据
     */
    private void resultCallBack(String error_code, String error_msg, String auth_token, String data) {
        // Each call builds a new bean. The auth type is fixed at 8 whichever path produced the
        // result.
        DYRZResultBean dyrzResultBean = new DYRZResultBean();
        dyrzResultBean.setCode(error_code);
        dyrzResultBean.setMsg(error_msg);
        dyrzResultBean.setAuthType(8);
        dyrzResultBean.setToken(auth_token);
        dyrzResultBean.setData(data);
        // Delivers the result to the callback held by DYRZManager before the screens are closed.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(dyrzResultBean);
        // 单例模式中获取唯一的ActivityManager实例
        ActivityManager.getInstance().closeAllActivity();
        // Releases the singleton's hold on the activity. faceWithAlipayAuth must run again before
        // authFace or the dialog can use a context.
        mActivity = null;
    }
}
