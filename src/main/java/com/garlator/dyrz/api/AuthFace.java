/*
 * Runs a face-based real-name check against a remote service. authFace(Activity, name, idNo)
 * checks the camera permission, stores the caller and identity, posts a preliminary request to
 * /v1/auth/facefs and opens FacePictureActivity. The no-argument authFace() reads those stored
 * fields, so it relies on the three-argument call having run first; it sends name, ID and the
 * captured photo to /v1/auth/facess, and on a verified success either hands the returned code to
 * AuthorityActivity or exchanges it through authToken. Each request encrypts a URL-encoded query
 * with the server certificate, signs it with the app key, then decrypts and signature-checks the
 * reply. Outcomes reach the host through resultCallBack.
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

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.ui.dyrzface.FacePictureActivity;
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
 * Process-wide singleton: one instance holds the caller and identity of the current session, so a
 * second three-argument authFace call overwrites what the first stored.
 */
public class  AuthFace {

    /**
     * Volatile so that the double-checked locking in getInstance never hands another thread a
     * reference to a partly constructed instance.
     */
    private static volatile AuthFace mAuthFace = null;
    /**
     * Caller activity kept for the network callback in authFace(), which uses it as the context
     * for starting AuthorityActivity.
     */
    private Activity mActivity;
    /**
     * Name and ID number from the three-argument call, reused by authFace() when it sends the
     * photo request.
     */
    private String mName;
    private String mIdNo;

    /**
     * Lazy double-checked creation: the lock is taken only while mAuthFace is still null, and the
     * second null test inside the lock stops two racing threads from each creating an instance.
     */
    public static AuthFace getInstance() {
        if (mAuthFace == null) {
            // The lock object is the AuthFaceWithAlipay class object, so this creation step
            // serializes with any other code synchronizing on that same class.
            synchronized (AuthFaceWithAlipay.class) {
                if (mAuthFace == null) {
                    mAuthFace = new AuthFace();
                }
            }
        }
        return mAuthFace;
    }

    /**
     * Private so that getInstance is the only way to obtain an instance.
     */
    private AuthFace() {
    }

    /**
     * Starts the flow. The response to the preliminary request is not awaited, and the capture
     * screen is launched right away.
     */
    public void authFace(final Activity activity, String name, String idNo) {
        // Runtime permission checks exist only from API 23 onward; on API 22 and below the
        // manifest grant applies, so the check is skipped there.
        if (Build.VERSION.SDK_INT > 22) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                // Reports the failure through resultCallBack, which also closes all tracked
                // activities; nothing is stored and no request is sent.
                resultCallBack(Constants.camera_permission_err, "摄像头权限未开启", "");
                return;
            }
        }

        // Stored before the request and the screen start, because authFace() and its callbacks
        // read these fields later.
        mActivity = activity;
        mName = name;
        mIdNo = idNo;

        // Asynchronous; its callbacks never call resultCallBack, so its outcome does not reach the
        // host's result listener.
        authFaceID(name, idNo);

        Intent intent = new Intent(mActivity, FacePictureActivity.class);
        Bundle bundle = new Bundle();
        // Auth type 3 matches the authType that resultCallBack puts in every result bean.
        bundle.putInt("auth_type", 3);
        intent.putExtras(bundle);
        mActivity.startActivity(intent);
    }

    /**
     * Posts name and ID to /v1/auth/facefs using the same encrypt-sign-post scheme as the other
     * two requests.
     */
    private void authFaceID(String name, String identify) {
        try {
            // Values are joined without per-value encoding; the whole string is then encoded at
            // once, so "name=A&id_card=1" becomes "name%3DA%26id_card%3D1".
            String params = "name=" + name + "&id_card=" + identify + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            params = java.net.URLEncoder.encode(params, "UTF-8");
            final String server_cert;
            // A debug build selects the test certificate here and the test URL below, keeping key
            // and host consistent.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
                server_cert = Constants.server_cert_t;
            else
                server_cert = Constants.server_cert;
            // After URL encoding the string is plain ASCII, so getBytes() gives the same bytes
            // whatever the default charset is.
            byte[] encStr = SSLUtils.publicKeyEnc(server_cert, params.getBytes());
            byte[] signStr = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT output contains line breaks, which the second URLEncoder.encode in
            // addParams turns into %0A.
            String sign = Base64.encodeToString(signStr, Base64.DEFAULT);
            String enc = Base64.encodeToString(encStr, Base64.DEFAULT);
            String route = ((DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)?Config.server_url_t:Config.server_url);


            // Connect and read timeouts are 180000 ms (three minutes); the write timeout is 18000
            // ms (eighteen seconds).
            OkHttpUtils.post().url("" + route + "" + "/v1/auth/facefs")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", java.net.URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", java.net.URLEncoder.encode(enc, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {

                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The whole body is URL-decoded before it is parsed as JSON.
                                String strRet = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(strRet);
                                // If the top-level value is not an object, the cast throws
                                // ClassCastException, which the catch below absorbs.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                boolean encryp = jsonObject.getBoolean("encrypted");
                                if (encryp) {
                                    /**
                                     * 服务端公钥验签
                                     */
                                    String successResponse = jsonObject.getString("biz_response");
                                    String success_response_sign = jsonObject.getString("biz_response_sign");

                                    byte[] bytessuccess_response = Base64.decode(successResponse, Base64.DEFAULT);
                                    // The payload is decrypted with the app key, and the server
                                    // signature is then checked over the decrypted bytes, not over
                                    // the ciphertext.
                                    byte[] valudSuccBuf = SSLUtils.privateKeyDec(bytessuccess_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] succ_response_sign = Base64.decode(success_response_sign, Base64.DEFAULT);
                                    boolean verify = SSLUtils.verifySign(server_cert, succ_response_sign, valudSuccBuf);

                                    if (verify) {
                                        String str_ret = new String(valudSuccBuf, "UTF-8");
                                        str_ret = URLDecoder.decode(str_ret, "UTF-8");

                                        JSONTokener token = new JSONTokener(str_ret);
                                        JSONObject ret = (JSONObject) token.nextValue();

                                        int verifys = ret.getInt("verify");
                                        if (verifys == 1) {
                                            ret.getBoolean("success");
                                        } else {
                                            Utils.getVerifyErrInfo(verifys);
                                        }
                                    }
                                } else {
                                    String errorResponse = jsonObject.getString("biz_response");
                                    JSONObject errObj = (JSONObject) new JSONTokener(errorResponse).nextValue();
                                    String strErrCode = errObj.getString("error_code");
                                    String strErrMsg = errObj.getString("error_message");
                                }

                            } catch (Exception e) {
                            }
                        }

                    });
        } catch (JSONException jsonE) {
        } catch (Exception e) {
        }
    }

    /**
     * 个人实名验证+登录
     */
    public void authFace() {

        // Without a collector instance there is no photo to send, so the request is never built.
        if(CollectInfoInstance.getInstance() == null){
            resultCallBack("1004", "活体数据异常", "");
            return;
        }

        try {
            // The Base64 photo is appended raw; the whole-string encoding on the next line turns
            // its '+', '/' and '=' into %2B, %2F and %3D, so they reach the server as literal
            // characters rather than as separators.
            String params = "name=" + mName + "&id_card=" + mIdNo + "&face_photo="
                    + CollectInfoInstance.getInstance().getStrPhotoBase64() + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            params = java.net.URLEncoder.encode(params, "UTF-8");

            final String server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
                server_cert = Constants.server_cert_t;
            else
                server_cert = Constants.server_cert;
            byte[] encStr = SSLUtils.publicKeyEnc(server_cert, params.getBytes());
            byte[] signStr = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());
            String sign = Base64.encodeToString(signStr, Base64.DEFAULT);
            String enc = Base64.encodeToString(encStr, Base64.DEFAULT);
            String route = ((DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)?Config.server_url_t:Config.server_url);

            // Same envelope as authFaceID, but this endpoint's reply decides the outcome reported
            // to the host.
            OkHttpUtils.post().url("" + route + "" + "/v1/auth/facess")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", java.net.URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", java.net.URLEncoder.encode(enc, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport failures are reported as a network error with an empty
                            // token.
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String strRet = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(strRet);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                // The encrypted flag selects between a signed, encrypted business
                                // payload and a plain error object.
                                boolean encryp = jsonObject.getBoolean("encrypted");
                                if (encryp) {
                                    /**
                                     * 服务端公钥验签
                                     */
                                    String successResponse = jsonObject.getString("biz_response");
                                    String success_response_sign = jsonObject.getString("biz_response_sign");

                                    byte[] bytessuccess_response = Base64.decode(successResponse, Base64.DEFAULT);
                                    // Decryption uses the app key and verification uses the server
                                    // certificate, mirroring how the request was encrypted and
                                    // signed.
                                    byte[] valudSuccBuf = SSLUtils.privateKeyDec(bytessuccess_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] succ_response_sign = Base64.decode(success_response_sign, Base64.DEFAULT);
                                    boolean verify = SSLUtils.verifySign(server_cert, succ_response_sign, valudSuccBuf);

                                    if (verify) {
                                        String str_ret = new String(valudSuccBuf, "UTF-8");
                                        str_ret = URLDecoder.decode(str_ret, "UTF-8");

                                        JSONTokener token = new JSONTokener(str_ret);
                                        JSONObject ret = (JSONObject) token.nextValue();

                                        int verifys = ret.getInt("verify");
                                        // Only verify == 1 together with success == true yields a
                                        // code; verify == 1 with success == false is reported as a
                                        // processing error.
                                        if (verifys == 1) {
                                            boolean success = ret.getBoolean("success");
                                            if (success) {
                                                String code = ret.getString("code");
                                                // When getAppTrust is true, the code goes to
                                                // AuthorityActivity with api_auth false; otherwise
                                                // it is exchanged for a token right here through
                                                // authToken.
                                                if(DYRZManager.getInstance().getAppTrust()) {
                                                    Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 3);
                                                    bundle.putBoolean("api_auth", false);
                                                    intent.putExtras(bundle);
                                                    mActivity.startActivity(intent);
                                                } else {
                                                    authToken(code);
                                                }
                                            } else {
                                                resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                            }
                                        } else {
                                            // For any verify value other than 1, the message comes
                                            // from Utils.getVerifyErrInfo, and the self photo goes
                                            // in the data field as single-line NO_WRAP Base64, or
                                            // as an empty string when the buffer is null or empty.
                                            String strMsg = Utils.getVerifyErrInfo(verifys);
                                            String SelfPhotoStr = "";
                                            byte[] SelfBuffer = CollectInfoInstance.getInstance().getSelBuffer();
                                            if (SelfBuffer != null && SelfBuffer.length > 0) {
                                                SelfPhotoStr = Base64.encodeToString(SelfBuffer, Base64.NO_WRAP);
                                            }
                                            resultCallBack(Constants.input_info_err, strMsg, "", SelfPhotoStr);
                                        }
                                    } else {
                                        // The decrypted payload is discarded when the signature
                                        // does not match.
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    }
                                } else {
                                    // On an unencrypted reply, biz_response is itself a JSON
                                    // string whose error_code and error_message are passed on
                                    // unchanged as the result code and message.
                                    String errorResponse = jsonObject.getString("biz_response");
                                    JSONObject errObj = (JSONObject) new JSONTokener(errorResponse).nextValue();
                                    String strErrCode = errObj.getString("error_code");
                                    String strErrMsg = errObj.getString("error_message");
                                    resultCallBack(strErrCode, strErrMsg, "");
                                }

                            } catch (Exception e) {
                                // A missing key, a failed decryption, a failed cast or a bad
                                // decode inside the callback all end up here.
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }

                    });
        } catch (JSONException jsonE) {
            // These catches cover only the work before the request is queued: encoding,
            // encryption, signing and building the request.
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }

    /**
     * Exchanges the one-time code for an access token through the Config.auth_token route; no
     * timeouts are set here, so the library defaults apply.
     */
    private void authToken(String code) {
        try {
            // "code=X" is encoded whole, exactly like the other requests' parameter strings.
            String params = "code=" + code;
            params = java.net.URLEncoder.encode(params, "UTF-8");

            final String server_cert;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)
                server_cert = Constants.server_cert_t;
            else
                server_cert = Constants.server_cert;
            byte[] encStr = SSLUtils.publicKeyEnc(server_cert, params.getBytes());
            byte[] signStr = SSLUtils.sign(params.getBytes(), DYRZSDK.getInstance().getAppKey());
            String sign = Base64.encodeToString(signStr, Base64.DEFAULT);
            String enc = Base64.encodeToString(encStr, Base64.DEFAULT);
            String route = ((DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG)?Config.server_url_t:Config.server_url);

            OkHttpUtils.post().url("" + route + "" + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", java.net.URLEncoder.encode(sign, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", java.net.URLEncoder.encode(enc, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String strRet = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(strRet);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                boolean encryp = jsonObject.getBoolean("encrypted");
                                if (encryp) {
                                    /**
                                     * 服务端公钥验签
                                     */
                                    String successResponse = jsonObject.getString("biz_response");
                                    String success_response_sign = jsonObject.getString("biz_response_sign");

                                    byte[] bytessuccess_response = Base64.decode(successResponse, Base64.DEFAULT);
                                    byte[] valudSuccBuf = SSLUtils.privateKeyDec(bytessuccess_response, DYRZSDK.getInstance().getAppKey());
                                    byte[] succ_response_sign = Base64.decode(success_response_sign, Base64.DEFAULT);
                                    // The same decrypt-then-verify order as in the other two
                                    // requests.
                                    boolean verify = SSLUtils.verifySign(server_cert, succ_response_sign, valudSuccBuf);

                                    if (verify) {
                                        String str_ret = new String(valudSuccBuf, "UTF-8");
                                        str_ret = URLDecoder.decode(str_ret, "UTF-8");

                                        JSONTokener token = new JSONTokener(str_ret);
                                        JSONObject ret = (JSONObject) token.nextValue();

                                        // This is the only path that reports code "0" together
                                        // with a non-empty token.
                                        boolean success = ret.getBoolean("success");
                                        if (success) {
                                            String accessToken = ret.getString("access_token");
                                            resultCallBack("0", "认证成功", accessToken);
                                        } else {
                                            resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                        }
                                    } else {
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    }
                                } else {
                                    String errorResponse = jsonObject.getString("biz_response");
                                    JSONObject errObj = (JSONObject) new JSONTokener(errorResponse).nextValue();
                                    String strErrCode = errObj.getString("error_code");
                                    String strErrMsg = errObj.getString("error_message");
                                    // The server's own error code and message are passed through
                                    // to the host as they are.
                                    resultCallBack(strErrCode, strErrMsg, "");
                                }

                            } catch (Exception e) {
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }

                    });
        } catch (JSONException jsonE) {
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }

    /**
     * Shorthand for results that carry no extra data; the data field is set to an empty string.
     */
    private void resultCallBack(String code, String msg, String token) {
        resultCallBack(code, msg, token, "");
    }

    /**
     * Every outcome ends here, so each result carries authType 3 and finishes the flow's screens.
     */
    private void resultCallBack(String code, String msg, String token, String data) {
        //resultcode  0：认证成功  其他值：认证失败
        //msg         错误信息
        //AuthType    认证类型
        //token       认证成功时为access_token
        DYRZResultBean resultBean = new DYRZResultBean();
        resultBean.setCode(code);
        resultBean.setMsg(msg);
        resultBean.setAuthType(3);
        resultBean.setToken(token);
        resultBean.setData(data);
        // The listener is notified first, and only then are all tracked activities closed, on
        // success and on failure alike.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(resultBean);
        ActivityManager.getInstance().closeAllActivity();
    }
}
