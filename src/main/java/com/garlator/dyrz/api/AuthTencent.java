/*
 * Runs a three-step identity check through the Tencent face SDK and reports every outcome through
 * ResultCallBack with auth type 3. authFace checks the camera permission and stores the activity,
 * then getBizToken posts the name and ID number to the server. A good reply yields a biz token,
 * which is kept in a field and used to open the face SDK. When the SDK calls back, getDetectInfo
 * posts that token and gets a code, which goes either to AuthorityActivity or to authToken, whose
 * reply carries the access token. Every request encrypts and signs a URL-encoded digest, and every
 * encrypted reply is decrypted and its signature checked before its JSON fields are read.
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

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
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
 * Kept as one process-wide instance, so the fields below hold the state of the latest flow, and a
 * second authFace call overwrites them.
 */
public class AuthTencent {

    /**
     * Created lazily in getInstance; volatile lets the double-checked lock publish a fully built
     * object to other threads.
     */
    private static volatile AuthTencent mAuthFace = null;
    /**
     * Passed as the type argument of every ResultCallBack call here; the literal 3 put into the
     * AuthorityActivity bundle must stay equal to it.
     */
    private Integer auth_type = 3;
    /**
     * Set by authFace; startAuthFace and the AuthorityActivity intent in getDetectInfo both use
     * it, so it must be set before the flow reaches them.
     */
    private Activity mActivity;
    private String mName;
    private String mIdNo;
    /**
     * Written when getBizToken's reply succeeds and read by mListener once the face SDK returns,
     * which links the first two requests.
     */
    private String bizToken;

    /**
     * Private so that getInstance is the only way to obtain an object.
     */
    private AuthTencent() {
    }

    public static AuthTencent getInstance() {
        // The first unlocked check skips the lock once the instance exists; the second check
        // inside the lock stops two threads that both saw null from each creating one.
        if (mAuthFace == null) {
            synchronized (AuthTencent.class) {
                if (mAuthFace == null) {
                    mAuthFace = new AuthTencent();
                }
            }
        }
        return mAuthFace;
    }

    /**
     * Fails at once with code 4000 when the camera permission is missing, or else stores the
     * inputs and starts the token request; results arrive later, only through ResultCallBack.
     */
    public void authFace(Activity activity, String name, String idNo) {
        //Android 6.0以上要注意动态权限问题
        if (Build.VERSION.SDK_INT > 22 && ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Runtime permissions apply from API 23, so the SDK_INT > 22 test means an API 22
            // device skips the check and goes straight to the request; nothing here requests the
            // permission.
            ResultCallBack.resultCallBack("4000", "摄像头权限未开启", auth_type);
        } else {
            // Stored on the shared instance before the request is sent, so the later callbacks can
            // reach the activity.
            this.mActivity = activity;
            this.mName = name;
            this.mIdNo = idNo;
            getBizToken(name, idNo);
        }
    }

    /**
     * Builds the encrypted, signed request for a biz token and handles the reply asynchronously;
     * failures before the request is queued are caught at the end, while failures in the reply are
     * caught inside the callback.
     */
    private void getBizToken(String name, String idNo) {
        try {
            // Key=value pairs joined with &, for example
            // name=A&id_card=B&transaction_id=T&client_type=android; the whole string is then
            // URL-encoded, so = and & become %3D and %26 before encryption and signing.
            String digest = "name=" + name + "&id_card=" + idNo + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            digest = URLEncoder.encode(digest, "UTF-8");

            // Both this certificate and the base URL below follow getBuild(), so a debug build
            // uses the test certificate and the test server together; the reply signature is later
            // checked against this certificate.
            String sServerCert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                sServerCert = Constants.server_cert_t;
            } else {
                sServerCert = Constants.server_cert;
            }

            // The same digest bytes are passed to publicKeyEnc with the server certificate and
            // also signed with the app key; the first result goes into params and the second into
            // sign.
            byte[] byteEnc = SSLUtils.publicKeyEnc(sServerCert, digest.getBytes());
            byte[] signDigest = SSLUtils.sign(digest.getBytes(), DYRZSDK.getInstance().getAppKey());

            // Base64.DEFAULT adds line breaks and may end with = padding; the URLEncoder calls in
            // the form below turn these characters, as well as + and /, into percent escapes.
            final String sSign = Base64.encodeToString(signDigest, Base64.DEFAULT);
            final String sParams = Base64.encodeToString(byteEnc, Base64.DEFAULT);

            String base_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                base_url = Config.server_url_t;
            } else {
                base_url = Config.server_url;
            }

            // A final copy of the certificate, so the anonymous callback can check the reply
            // signature with it.
            final String s = sServerCert;
            // Posts to the base URL + /v1 + the auth_tencent path; the connect and read timeouts
            // are 180000 ms (three minutes), and the write timeout is 18000 ms.
            OkHttpUtils.post()
                    .url(base_url + "/v1" + Config.auth_tencent)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sSign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(sParams, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Any request failure that OkHttpUtils reports through onError maps to
                            // 3001.
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {

                                // The body is URL-decoded before parsing, so a + becomes a space,
                                // and a malformed % sequence throws and is reported as 3002 by the
                                // catch below.
                                response = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(response);
                                // The cast throws if the top-level value is not an object, for
                                // example an array, and the catch below reports that as 3002.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                // A missing or non-boolean encrypted field throws a JSONException,
                                // which the inner catch reports as 3002, not 3003.
                                boolean encrypted = jsonObject.getBoolean("encrypted");

                                if (encrypted) {
                                    String biz_response = jsonObject.getString("biz_response");
                                    String sign = jsonObject.getString("biz_response_sign");

                                    // biz_response is Base64-decoded and decrypted with the app
                                    // key, and the signature is then checked over the decrypted
                                    // bytes with the server certificate; fields are read only
                                    // after both steps pass.
                                    byte[] biz_response_byte = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(s, Base64.decode(sign, Base64.DEFAULT), biz_response_byte);

                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    // The decrypted bytes are read as UTF-8 and URL-decoded a
                                    // second time before being parsed as JSON.
                                    String responseStr = URLDecoder.decode(new String(biz_response_byte, "UTF-8"), "UTF-8");
                                    JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                    JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();

                                    // The checks run in order: verify must be 1, or else 2004 is
                                    // sent with a message from Utils.getVerifyErrInfo; then
                                    // success must be true, or else 2003 is sent; only then is
                                    // biz_token read.
                                    int verify = responseJsonObject.getInt("verify");
                                    if (verify != 1) {
                                        String msg = Utils.getVerifyErrInfo(verify);
                                        ResultCallBack.resultCallBack("2004", msg, auth_type);
                                        return;
                                    }

                                    boolean bSuccess = responseJsonObject.getBoolean("success");
                                    if (!bSuccess) {
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }

                                    // Stored in the field, not only passed on, because mListener
                                    // reads it when the face SDK returns.
                                    bizToken = responseJsonObject.getString("biz_token");

                                    //拉起刷脸SDK
                                    startAuthFace(bizToken);

                                } else {
                                    // This branch only reports an error: biz_response is a JSON
                                    // string holding error_code and error_message, and the code is
                                    // mapped through Utils.getServerErrCode before being reported.
                                    String biz_response = jsonObject.getString("biz_response");

                                    JSONTokener bizResponseTokener = new JSONTokener(biz_response);
                                    JSONObject bizResponseObject = (JSONObject) bizResponseTokener.nextValue();

                                    String error_code = bizResponseObject.getString("error_code");
                                    error_code = Utils.getServerErrCode(error_code);
                                    String error_message = bizResponseObject.getString("error_message");
                                    ResultCallBack.resultCallBack(error_code, error_message, auth_type);
                                }

                            } catch (Exception e1) {
                                // Decoding, decryption or a missing field at any point in the
                                // reply handling ends here as 3002.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                                e1.printStackTrace();
                            }

                        }
                    });
        } catch (JSONException e) {
            // Only failures while building the request reach these catches, before anything is
            // sent.
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }

    }

    /**
     * 拉起腾讯刷脸SDK
     */
    private void startAuthFace(String mBizToken) {
        // The biz token and the package name string form the SDK config; the activity stored by
        // authFace hosts the SDK page, and mListener receives its result.
        AuthConfig.Builder builder = new AuthConfig.Builder(mBizToken, "com.tencent.authsdk");
        AuthConfig conf = builder.build();
        AuthSDKApi.startMainPage(mActivity, conf, mListener);
    }

    /**
     * 跳转刷脸SDK结果回调监听
     */
    private IdentityCallback mListener = new IdentityCallback() {
        // The Intent from the SDK is ignored, and the outcome is fetched from the server by
        // getDetectInfo using the stored bizToken.
        @Override
        public void onIdentityResult(Intent data) {
            getDetectInfo(bizToken);
        }
    };

    /**
     * Uses the same request and reply scheme as getBizToken, sent to the auth_detect_info path
     * with the biz token; a good reply yields a code for the last step.
     */
    private void getDetectInfo(String mBizToken) {
        try {
            // For example biz_token=K&transaction_id=T&client_type=android, which is URL-encoded
            // as a whole before encryption and signing.
            String digest = "biz_token=" + mBizToken + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            digest = URLEncoder.encode(digest, "UTF-8");

            String sServerCert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                sServerCert = Constants.server_cert_t;
            } else {
                sServerCert = Constants.server_cert;
            }

            byte[] byteEnc = SSLUtils.publicKeyEnc(sServerCert, digest.getBytes());
            byte[] signDigest = SSLUtils.sign(digest.getBytes(), DYRZSDK.getInstance().getAppKey());

            final String sSign = Base64.encodeToString(signDigest, Base64.DEFAULT);
            final String sParams = Base64.encodeToString(byteEnc, Base64.DEFAULT);

            String base_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                base_url = Config.server_url_t;
            } else {
                base_url = Config.server_url;
            }

            final String s = sServerCert;
            // Uses the same timeouts as the biz token request: three minutes to connect and read,
            // 18000 ms to write.
            OkHttpUtils.post()
                    .url(base_url + "/v1" + Config.auth_detect_info)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sSign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(sParams, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {

                                response = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                boolean encrypted = jsonObject.getBoolean("encrypted");

                                if (encrypted) {
                                    String biz_response = jsonObject.getString("biz_response");
                                    String sign = jsonObject.getString("biz_response_sign");

                                    byte[] biz_response_byte = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    // Decrypted and its signature checked as in getBizToken; a
                                    // failed check stops with 2002.
                                    boolean bVerify = SSLUtils.verifySign(s, Base64.decode(sign, Base64.DEFAULT), biz_response_byte);

                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    String responseStr = URLDecoder.decode(new String(biz_response_byte, "UTF-8"), "UTF-8");
                                    JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                    JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();

                                    // Unlike in getBizToken, a verify value other than 1 is
                                    // reported as 5000 with the server's own msg field instead of
                                    // a mapped message.
                                    int verify = responseJsonObject.getInt("verify");
                                    if (verify != 1) {
                                        String msg = responseJsonObject.getString("msg");
                                        ResultCallBack.resultCallBack("5000", msg, auth_type);
                                        return;
                                    }

                                    boolean bSuccess = responseJsonObject.getBoolean("success");
                                    if (!bSuccess) {
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }

                                    // code is the input to the last step, whichever route is taken
                                    // below.
                                    String code = responseJsonObject.getString("code");

                                    //判断是否委托第三方验证
                                    boolean isAppTrust = DYRZManager.getInstance().getAppTrust();
                                    // With app trust on, the code goes to AuthorityActivity with
                                    // api_auth false, and no ResultCallBack is made here;
                                    // otherwise authToken exchanges the code directly for the
                                    // access token.
                                    if (isAppTrust) {
                                        //跳转鉴权验证
                                        Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("code", code);
                                        bundle.putInt("auth_type", 3); //腾讯刷脸
                                        bundle.putBoolean("api_auth", false);
                                        intent.putExtras(bundle);
                                        // Started from the stored activity, so this works only
                                        // after authFace has set mActivity.
                                        mActivity.startActivity(intent);

                                    } else {
                                        //直接获取token
                                        authToken(code);
                                    }

                                } else {
                                    // As in getBizToken, this branch only reports the mapped
                                    // error_code and error_message.
                                    String biz_response = jsonObject.getString("biz_response");

                                    JSONTokener bizResponseTokener = new JSONTokener(biz_response);
                                    JSONObject bizResponseObject = (JSONObject) bizResponseTokener.nextValue();

                                    String error_code = bizResponseObject.getString("error_code");
                                    error_code = Utils.getServerErrCode(error_code);
                                    String error_message = bizResponseObject.getString("error_message");
                                    ResultCallBack.resultCallBack(error_code, error_message, auth_type);
                                }

                            } catch (Exception e1) {
                                // Any exception while handling this reply, including a missing
                                // code field, ends as 3002.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                                e1.printStackTrace();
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
     * 获取token
     */
    private void authToken(String code) {
        // Exchanges the code for an access token; the digest holds only code=..., so a code of ab
        // is encrypted and signed as code%3Dab.
        try {
            String digest = "code=" + code;
            digest = URLEncoder.encode(digest, "UTF-8");

            String sServerCert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                sServerCert = Constants.server_cert_t;
            } else {
                sServerCert = Constants.server_cert;
            }

            byte[] byteEnc = SSLUtils.publicKeyEnc(sServerCert, digest.getBytes());
            byte[] signDigest = SSLUtils.sign(digest.getBytes(), DYRZSDK.getInstance().getAppKey());

            final String sSign = Base64.encodeToString(signDigest, Base64.DEFAULT);
            final String sParams = Base64.encodeToString(byteEnc, Base64.DEFAULT);

            String base_url;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                base_url = Config.server_url_t;
            } else {
                base_url = Config.server_url;
            }

            final String s = sServerCert;
            // Unlike the other two requests, no per-call timeouts are set here.
            OkHttpUtils.post()
                    .url(base_url + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sSign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(sParams, "UTF-8"))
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

                                // The body is decoded, parsed and, when encrypted, decrypted and
                                // its signature checked in the same order as in the earlier steps.
                                response = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                boolean encrypted = jsonObject.getBoolean("encrypted");

                                if (encrypted) {
                                    String biz_response = jsonObject.getString("biz_response");
                                    String sign = jsonObject.getString("biz_response_sign");

                                    byte[] biz_response_byte = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(s, Base64.decode(sign, Base64.DEFAULT), biz_response_byte);

                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    String responseStr = URLDecoder.decode(new String(biz_response_byte, "UTF-8"), "UTF-8");
                                    JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                    JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();

                                    // This reply has no verify check; success must be true, and
                                    // then access_token is read.
                                    boolean bSuccess = responseJsonObject.getBoolean("success");
                                    if (!bSuccess) {
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }

                                    String token = responseJsonObject.getString("access_token");
                                    // The only success report in the flow: code 0, with the access
                                    // token as the extra argument.
                                    ResultCallBack.resultCallBack("0", "认证成功", token, auth_type);

                                } else {
                                    // An error-only branch, reported the same way as in the
                                    // earlier steps.
                                    String biz_response = jsonObject.getString("biz_response");

                                    JSONTokener bizResponseTokener = new JSONTokener(biz_response);
                                    JSONObject bizResponseObject = (JSONObject) bizResponseTokener.nextValue();

                                    String error_code = bizResponseObject.getString("error_code");
                                    error_code = Utils.getServerErrCode(error_code);
                                    String error_message = bizResponseObject.getString("error_message");
                                    ResultCallBack.resultCallBack(error_code, error_message, auth_type);
                                }

                            } catch (Exception e1) {
                                // Failures while handling this reply also end as 3002.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }

                        }
                    });
        } catch (JSONException e) {
            // As in the earlier steps, only failures while building the request reach these
            // catches.
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

}
