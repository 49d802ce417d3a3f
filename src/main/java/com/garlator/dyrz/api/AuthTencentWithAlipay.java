/*
 * Runs real-name verification by face recognition, with an offer to switch to Alipay verification,
 * and reports every outcome through ResultCallBack tagged with auth_type. Control moves in a fixed
 * order: faceWithAlipayAuth checks camera permission and stores the caller's activity, name and ID
 * number, then getBizToken posts them to the server. With the returned biz_token, startAuthFace
 * opens the Tencent auth SDK, whose callback triggers getDetectInfo. On success, the resulting
 * code is either handed to AuthorityActivity or exchanged by authToken for an access token. Each
 * request is built the same way: URL-encode the plaintext, encrypt it to the server certificate,
 * sign it with the app key, then Base64-encode both. Each encrypted response is decrypted and its
 * signature checked before its JSON is parsed.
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

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.widget.DYAlertDialog;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.tencent.authsdk.AuthConfig;
import com.tencent.authsdk.AuthSDKApi;
import com.tencent.authsdk.callback.IdentityCallback;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * 腾讯互联网+实名认证（人脸识别）调支付宝认证
 */

public class AuthTencentWithAlipay {

    /**
     * Lazily created single instance; volatile so the double-checked locking in getInstance
     * publishes a fully constructed object to other threads.
     */
    private static volatile AuthTencentWithAlipay mAuthFA = null;

    /**
     * Activity, name and ID number from the latest faceWithAlipayAuth call, kept because later
     * asynchronous steps (SDK launch, dialog, Alipay fallback) need them; since the object is a
     * singleton, a new call overwrites them.
     */
    private Activity mActivity;
    private String mName;
    private String mIdNo;
    /**
     * Set from the first server response and read back by mListener, so getDetectInfo uses the
     * token of the most recent getBizToken success.
     */
    private String bizToken;
    /**
     * Tag passed with every ResultCallBack result from this class, so the receiver can tell which
     * flow produced it.
     */
    private Integer auth_type = 8;

    private AuthTencentWithAlipay() {
    }

    /**
     * 获取人脸识别对象
     */
    public static AuthTencentWithAlipay getInstance() {
        // The outer check skips locking once the instance exists; the inner check stops two
        // threads that both saw null from creating two instances.
        if (mAuthFA == null) {
            synchronized (AuthTencentWithAlipay.class) {
                if (mAuthFA == null) {
                    mAuthFA = new AuthTencentWithAlipay();
                }
            }
        }
        return mAuthFA;
    }

    /**
     * Called by the Tencent SDK when its face page finishes; it ignores the returned Intent and
     * queries the server for the outcome using the stored bizToken.
     */
    private IdentityCallback mListener = new IdentityCallback() {
        @Override
        public void onIdentityResult(Intent data) {
            getDetectInfo(bizToken);
        }
    };


    /**
     * 人脸识别调支付宝认证
     *
     * @param name       姓名
     * @param idcardCode 身份证号码
     */
    public void faceWithAlipayAuth(Activity activity, String name, String idcardCode) {

        // Runtime permissions exist only from API 23, so the camera check runs only above 22; on
        // older versions the manifest grant is assumed.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager
                    .PERMISSION_GRANTED) {
                // Stops before any field is stored or request is sent, so a denied permission
                // yields only result 4000.
                ResultCallBack.resultCallBack("4000", "摄像头权限未开启", auth_type);
                return;
            }
        }
        // These must be stored before getBizToken, because startAuthFace and the dialog callbacks
        // read them later, after the network round-trip.
        mActivity = activity;
        mName = name;
        mIdNo = idcardCode;

        getBizToken(name, idcardCode);
    }

    /**
     * 获取bizToken
     */
    private void getBizToken(String name, String idCode) {
        try {
            // 明文信息
            StringBuilder params = new StringBuilder();
            // Field values are appended raw; the whole string is URL-encoded afterwards, so
            // separators are escaped too, e.g. "name=A&id_card=1" becomes
            // "name%3DA%26id_card%3D1".
            params.append("name=");
            params.append(name);
            params.append("&id_card=");
            params.append(idCode);
            params.append("&transaction_id=");
            params.append(DYRZManager.getInstance().getTransactionId());
            params.append("&client_type=");
            params.append("android");
            // The encoded result is pure ASCII, so the later getBytes() calls give the same bytes
            // under any default charset.
            String formatPlainText = URLEncoder.encode(params.toString(), "UTF-8");

            // The debug build swaps both the server certificate and the base URL, so requests are
            // encrypted to, and responses verified against, the same environment they are sent to.
            String serverCertStr = Constants.server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            }
            // 公钥加密
            byte[] bizData = SSLUtils.publicKeyEnc(serverCertStr, formatPlainText.getBytes());
            // 私钥签名
            byte[] signData = SSLUtils.sign(formatPlainText.getBytes(), DYRZSDK.getInstance().getAppKey());

            // base64 encode
            String sign = Base64.encodeToString(signData, Base64.DEFAULT);
            // Base64.DEFAULT inserts line breaks and may emit '+', '/' and '=', which is why both
            // values are URL-encoded again when added as parameters.
            String biz_data = Base64.encodeToString(bizData, Base64.DEFAULT);

            String url = Config.server_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t;
            }
            // Copied to a final local so the anonymous callback can verify the response signature
            // with the same certificate chosen here.
            final String finalServerCertStr = serverCertStr;
            // Connect and read timeouts are 180 000 ms (180 s); the write timeout evaluates to 18
            // 000 ms.
            OkHttpUtils.post()
                    .url(url + "/v1" + Config.auth_tencent)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(biz_data, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180 * 1000)
                    .writeTimeOut(1800 * 10)
                    .readTimeOut(180 * 1000)
                    .execute(new StringCallback() {
                        // Transport failures end the flow with 3001; nothing is retried.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {

                                // The whole response body is URL-decoded first; a body that is not
                                // a JSON object makes nextValue or the cast throw, which the catch
                                // below reports as 3002.
                                String resp = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(resp);
                                JSONObject respData = (JSONObject) jsonParser.nextValue();
                                // The server marks whether biz_response holds an encrypted, signed
                                // payload (success path) or a plain JSON error object (else
                                // branch).
                                boolean encrypted = respData.getBoolean("encrypted");
                                if (encrypted) {
                                    String biz_response = respData.getString("biz_response");
                                    String biz_response_sign = respData.getString("biz_response_sign");

                                    // base64 decode
                                    byte[] biz_response_byte_decrypted = Base64.decode(biz_response,
                                            Base64.DEFAULT);
                                    // Decrypted with the app's private key; the signature is then
                                    // checked over this plaintext, so decryption must come first.
                                    byte[] plaintext = SSLUtils.privateKeyDec(biz_response_byte_decrypted,
                                            DYRZSDK.getInstance().getAppKey());
                                    // 验签
                                    byte[] signature = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    boolean bVerify = SSLUtils.verifySign(finalServerCertStr, signature, plaintext);
                                    if (!bVerify) {
                                        // 验签失败
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    // The decrypted bytes are themselves URL-encoded JSON,
                                    // mirroring how the request was built, so they are decoded
                                    // once more before parsing.
                                    String vResp = URLDecoder.decode(new String(plaintext, "UTF-8"),
                                            "UTF-8");
                                    // biz_token
                                    JSONTokener bizParser = new JSONTokener(vResp);
                                    JSONObject bizData = (JSONObject) bizParser.nextValue();

                                    // Two separate gates: verify must equal 1 (otherwise 2004 with
                                    // text from Utils.getVerifyErrInfo), then success must be true
                                    // (otherwise 2003).
                                    int verify = bizData.getInt("verify");
                                    // 判断verify是否成功
                                    if (verify != 1) {
                                        // 判断verify不成功
                                        String code = Utils.getVerifyErrInfo(verify);
                                        ResultCallBack.resultCallBack("2004", code, auth_type);
                                        return;
                                    }
                                    boolean success = bizData.getBoolean("success");
                                    if (!success) {
                                        // 认证失败
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }
                                    // Saved in the field as well as passed on, because mListener
                                    // later reads the field rather than any SDK output.
                                    bizToken = bizData.getString("biz_token");
                                    startAuthFace(bizToken);
                                } else {
                                    // 认证失败
                                    String biz_response = respData.getString("biz_response");
                                    // In the unencrypted case biz_response is a JSON string; its
                                    // error_code is mapped through Utils.getServerErrCode before
                                    // being reported with the server's error_message.
                                    JSONTokener bizParser = new JSONTokener(biz_response);
                                    JSONObject respParser = (JSONObject) bizParser.nextValue();
                                    // 获取错误码
                                    String error = respParser.getString("error_code");
                                    error = Utils.getServerErrCode(error);
                                    // 获取错误信息
                                    String msg = respParser.getString("error_message");
                                    ResultCallBack.resultCallBack(error, msg, auth_type);
                                }
                            } catch (Exception e) {
                                // Catches parse, decode, crypto and missing-key failures inside
                                // the callback; note that a JSONException here also reports 3002,
                                // not 3003.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            // The outer handlers cover only failures while building and sending the request;
            // response failures are handled inside the callback.
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     * 启动腾讯互联认证SDK
     */
    private void startAuthFace(String bizToken) {
        // Requires a bizToken from a successful getBizToken; the SDK result arrives through
        // mListener.
        AuthConfig.Builder builder = new AuthConfig.Builder(bizToken, "com.tencent.authsdk");
        // Uses the stored mActivity, so it must run after faceWithAlipayAuth has set it.
        AuthSDKApi.startMainPage(mActivity, builder.build(), mListener);
    }

    /**
     * 获取认证信息
     */
    private void getDetectInfo(String bizToken) {
        try {
            // 明文信息
            StringBuilder params = new StringBuilder();
            // Same request scheme as getBizToken, but the plaintext carries the biz_token from the
            // face step instead of name and ID number.
            params.append("biz_token=");
            params.append(bizToken);
            params.append("&transaction_id=");
            params.append(DYRZManager.getInstance().getTransactionId());
            params.append("&client_type=");
            params.append("android");
            String formatPlainText = URLEncoder.encode(params.toString(), "UTF-8");

            String serverCertStr = Constants.server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            }
            // 公钥加密
            byte[] bizData = SSLUtils.publicKeyEnc(serverCertStr, formatPlainText.getBytes());
            // 私钥签名
            byte[] signData = SSLUtils.sign(formatPlainText.getBytes(), DYRZSDK.getInstance().getAppKey());

            String sign = Base64.encodeToString(signData, Base64.DEFAULT);
            String biz_data = Base64.encodeToString(bizData, Base64.DEFAULT);

            String url = Config.server_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t;
            }

            final String finalServerCertStr = serverCertStr;
            // Posted to the detect-info endpoint with the same parameters and timeouts as the
            // biz-token request.
            OkHttpUtils.post()
                    .url(url + "/v1" + Config.auth_detect_info)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(biz_data, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180 * 1000)
                    .writeTimeOut(1800 * 10)
                    .readTimeOut(180 * 1000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // Response handling matches getBizToken up to the verify check,
                                // where a failed face match can offer the Alipay path.
                                String resp = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(resp);
                                JSONObject respData = (JSONObject) jsonParser.nextValue();
                                boolean encrypted = respData.getBoolean("encrypted");
                                if (encrypted) {
                                    String biz_response = respData.getString("biz_response");
                                    String biz_response_sign = respData.getString("biz_response_sign");

                                    // base64 decode
                                    byte[] biz_response_byte_decrypted = Base64.decode(biz_response,
                                            Base64.DEFAULT);
                                    byte[] plaintext = SSLUtils.privateKeyDec(biz_response_byte_decrypted,
                                            DYRZSDK.getInstance().getAppKey());
                                    // 验签
                                    byte[] signature = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    boolean bVerify = SSLUtils.verifySign(finalServerCertStr, signature, plaintext);
                                    if (!bVerify) {
                                        // 验签失败
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    String vResp = URLDecoder.decode(new String(plaintext, "UTF-8"),
                                            "UTF-8");
                                    JSONTokener bizParser = new JSONTokener(vResp);
                                    JSONObject bizData = (JSONObject) bizParser.nextValue();

                                    int verify = bizData.getInt("verify");
                                    // 判断verify是否成功
                                    if (verify != 1) {
                                        // 判断verify不成功
                                        String msg = bizData.getString("msg");       //人脸识别提示信息
                                        // Similarity arrives as a string and is parsed with
                                        // Integer.valueOf; a non-numeric value throws and ends as
                                        // 3002 in the catch below.
                                        String similarity = bizData.getString("similarity");       //人脸识别相似度
                                        int simSim = Integer.valueOf(similarity);
                                        // The threshold picks the path: for example, similarity
                                        // "450" gives 450 >= 400 and opens the Alipay offer, while
                                        // "399" reports the failure straight away.
                                        if (simSim >= 400) {
                                            // The dialog is asynchronous; the method returns right
                                            // after show(), and the outcome is reported only when
                                            // the user taps a button.
                                            new DYAlertDialog(mActivity).builder().setTitle(null).setMessage("您的人脸识别认证未通过，是否通过支付宝认证").
                                                    setNegativeButton("否", new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Declining reports the same mapped code and message
                                                            // as the below-threshold branch, so both refusal
                                                            // paths end identically.
                                                            String code = Utils.getVerifyErrCode(verify);
                                                            ResultCallBack.resultCallBack(code, msg, auth_type);
                                                        }
                                                    }).setPositiveButton("是", new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                    // Accepting starts a fresh AuthAlipay flow with the
                                                    // stored name and ID number, so this class sends no
                                                    // further result for this attempt.
                                                    AuthAlipay auth = new AuthAlipay();
                                                    auth.authAlipay(mActivity, mName, mIdNo);
                                                }
                                            }).show();
                                        } else {
                                            String code = Utils.getVerifyErrCode(verify);
                                            ResultCallBack.resultCallBack(code, msg, auth_type);
                                        }
                                        // Returns for both branches so the success checks below
                                        // run only when verify is 1.
                                        return;
                                    }
                                    boolean success = bizData.getBoolean("success");
                                    if (!success) {
                                        // 认证失败
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }
                                    // 获取认证码
                                    String code = bizData.getString("code");

                                    // When the app is trusted, the code is passed to
                                    // AuthorityActivity (with auth_type 3 and api_auth false)
                                    // rather than being exchanged here.
                                    if (DYRZManager.getInstance().getAppTrust()) {
                                        Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("code", code);
                                        bundle.putInt("auth_type", 3);
                                        bundle.putBoolean("api_auth", false);
                                        intent.putExtras(bundle);
                                        mActivity.startActivity(intent);
                                    } else {
                                        // Otherwise the code is exchanged directly; the qualified
                                        // this reaches the outer instance from inside the
                                        // anonymous callback.
                                        AuthTencentWithAlipay.this.authToken(code);
                                    }


                                } else {
                                    // 认证失败
                                    String biz_response = respData.getString("biz_response");
                                    // Server error path identical to getBizToken: the nested JSON
                                    // error is mapped and reported.
                                    JSONTokener bizParser = new JSONTokener(biz_response);
                                    JSONObject respParser = (JSONObject) bizParser.nextValue();
                                    // 获取错误码
                                    String error = respParser.getString("error_code");
                                    error = Utils.getServerErrCode(error);
                                    // 获取错误信息
                                    String msg = respParser.getString("error_message");
                                    ResultCallBack.resultCallBack(error, msg, auth_type);
                                }
                            } catch (Exception e) {
                                // Any failure in this callback, including the similarity parse and
                                // dialog setup, is reported as 3002.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                                e.printStackTrace();
                            }
                        }
                    });
        } catch (JSONException e) {
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     * Last step of the direct path: exchanges the verification code for an access token, reporting
     * "0" with the token on success. It sets no per-request timeouts, so the client's defaults
     * apply.
     */
    private void authToken(String code) {
        try {
            // 明文信息
            StringBuilder params = new StringBuilder();
            // The plaintext holds only the code, without the transaction_id and client_type sent
            // in the earlier steps.
            params.append("code=");
            params.append(code);
            // Encoded, encrypted, signed and Base64-encoded exactly as in the other two requests.
            String formatPlainText = URLEncoder.encode(params.toString(), "UTF-8");

            String serverCertStr = Constants.server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            }
            // 公钥加密
            byte[] bizData = SSLUtils.publicKeyEnc(serverCertStr, formatPlainText.getBytes());
            // 私钥签名
            byte[] signData = SSLUtils.sign(formatPlainText.getBytes(), DYRZSDK.getInstance().getAppKey());

            String sign = Base64.encodeToString(signData, Base64.DEFAULT);
            String biz_data = Base64.encodeToString(bizData, Base64.DEFAULT);

            String url = Config.server_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t;
            }

            final String finalServerCertStr = serverCertStr;
            OkHttpUtils.post()
                    .url(url + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(biz_data, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String resp = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonParser = new JSONTokener(resp);
                                JSONObject respData = (JSONObject) jsonParser.nextValue();
                                boolean encrypted = respData.getBoolean("encrypted");
                                if (encrypted) {
                                    String biz_response = respData.getString("biz_response");
                                    String biz_response_sign = respData.getString("biz_response_sign");

                                    // base64 decode
                                    byte[] biz_response_byte_decrypted = Base64.decode(biz_response,
                                            Base64.DEFAULT);
                                    byte[] plaintext = SSLUtils.privateKeyDec(biz_response_byte_decrypted,
                                            DYRZSDK.getInstance().getAppKey());
                                    // 验签
                                    byte[] signature = Base64.decode(biz_response_sign, Base64.DEFAULT);
                                    boolean bVerify = SSLUtils.verifySign(finalServerCertStr, signature, plaintext);
                                    if (!bVerify) {
                                        // 验签失败
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    String vResp = URLDecoder.decode(new String(plaintext, "UTF-8"),
                                            "UTF-8");
                                    JSONTokener bizParser = new JSONTokener(vResp);
                                    JSONObject bizData = (JSONObject) bizParser.nextValue();

                                    // Unlike the earlier responses there is no verify field here;
                                    // only success decides between 2003 and the token.
                                    boolean success = bizData.getBoolean("success");
                                    if (!success) {
                                        // 认证失败
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }

                                    // A missing access_token throws and is reported as 3002
                                    // instead of a success.
                                    String token = bizData.getString("access_token");
                                    // The only success result in this class; it uses the
                                    // four-argument overload that carries the token.
                                    ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);

                                } else {
                                    // 认证失败
                                    String biz_response = respData.getString("biz_response");
                                    // Server error path identical to the other two requests.
                                    JSONTokener bizParser = new JSONTokener(biz_response);
                                    JSONObject respParser = (JSONObject) bizParser.nextValue();
                                    // 获取错误码
                                    String error = respParser.getString("error_code");
                                    error = Utils.getServerErrCode(error);
                                    // 获取错误信息
                                    String msg = respParser.getString("error_message");
                                    ResultCallBack.resultCallBack(error, msg, auth_type);
                                }
                            } catch (Exception e) {
                                // Unlike the other callbacks, this catch does not print the stack
                                // trace; it only reports 3002.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });
        } catch (JSONException e) {
            // Build-time failures are mapped the same way as in getBizToken and getDetectInfo.
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

}
