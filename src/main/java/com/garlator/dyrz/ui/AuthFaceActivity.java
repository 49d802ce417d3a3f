/*
 * Runs a face-photo identity check. On start it takes the captured photo from CollectInfoInstance
 * and posts it to the server with the name, ID number and transaction id. On success it either
 * hands the returned code to AuthorityActivity or exchanges the code for an access token itself.
 * Both requests URL-encode the form text, encrypt it with the server certificate's public key,
 * sign it with the app key, and send both Base64 encoded; encrypted replies are decrypted with the
 * app key and checked against the same certificate before use. Every other outcome ends in
 * resultCallBack, which reports a DYRZResultBean with auth type 3 and closes all registered
 * activities.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.drabetec.bean.CollectInfoInstance;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * <p>人脸识别实名认证</p>
 */

public class AuthFaceActivity extends BaseActivity {
    /**
     * Spinner shown while the requests run; every path that reports a result or opens
     * AuthorityActivity clears its animation first.
     */
    private ImageView mLoadingIv;
    /**
     * Base64 face photo taken from CollectInfoInstance in initializeData; authFace sends it as the
     * face_photo value.
     */
    private String mStrFacePhoto;

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_face"));
    }

    @Override
    protected void initializeViews() {
        showTitle("人脸识别");
    }

    @Override
    protected void initializeData() {
        // Registered under its local class name, so closeAllActivity in resultCallBack can close
        // it, and onPause can remove it once it is finishing.
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
        mLoadingIv = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_face_loading"));
        Animation loadingAnim = AnimationUtils.loadAnimation(this, MResource.getIdByName(this, "anim", "loading_rotate"));
        mLoadingIv.startAnimation(loadingAnim);

        // With no collected data there is nothing to send, so code 1004 is reported at once and no
        // request is made.
        if (CollectInfoInstance.getInstance() != null) {
            mStrFacePhoto = CollectInfoInstance.getInstance().getStrPhotoBase64();
            // The launching intent must carry extras with "name" and "idCard"; getExtras() is
            // dereferenced directly.
            authFace(this.getIntent().getExtras().getString("name"),
                    this.getIntent().getExtras().getString("idCard"),
                    DYRZManager.getInstance().getTransactionId());
        } else {
            mLoadingIv.clearAnimation();
            resultCallBack("1004", "活体数据异常", "");
        }

    }

    /**
     * Sends the first request and, in its callback, picks the outcome: a verify error, a
     * processing failure, a server error, hand-off to AuthorityActivity, or authToken with the
     * returned code.
     */
    private void authFace(String name, String identify, String transactionID) {
        try {
            // The joined string, for example
            // name=A&id_card=B&face_photo=...&transaction_id=T&client_type=android, is
            // percent-encoded as one value, so & and = become %26 and %3D before encryption.
            String param = URLEncoder.encode("name=" + name +
                    "&id_card=" + identify + "&face_photo=" + mStrFacePhoto +
                    "&transaction_id=" + transactionID +
                    "&client_type=android", "UTF-8");
            // The debug build picks the test certificate here and the test URL below; the same
            // certificate later checks the response signature, so the request and the check use
            // one environment.
            String serverCertStr = DYRZSDK.BUILD_DEBUG == DYRZManager.getInstance().getBuild() ?
                    Constants.server_cert_t : Constants.server_cert;
            // param is percent-encoded ASCII, so getBytes yields the same bytes whatever the
            // platform's default charset is.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            // The signature covers the same plaintext bytes that are encrypted, so the signed data
            // matches the encrypted content.
            final String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String url = DYRZSDK.BUILD_DEBUG == DYRZManager.getInstance().getBuild() ?
                    Config.server_url_t : Config.server_url;
            // Final copy so the anonymous callback can pass it to verifySign.
            final String serverCert = serverCertStr;
            // sign and params are percent-encoded again because Base64.DEFAULT output can hold +,
            // / and line breaks. Connect and read timeouts are 180000 ms (three minutes);
            // authToken sets no timeouts.
            OkHttpUtils.post()
                    .url(url + "/v1/auth/facess")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Any transport failure becomes net_err with an empty token.
                            mLoadingIv.clearAnimation();
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // The body is URL-decoded and then parsed. If it is not a JSON object,
                            // the cast throws, and so does a missing field; both end in the catch
                            // below as sys_err.
                            try {
                                String httpResponseStr = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(httpResponseStr);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");

                                    // Decrypts biz_response with the app key, then verifies
                                    // biz_response_sign over the decrypted plaintext; a failed
                                    // check stops before the payload is read.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify) {
                                        mLoadingIv.clearAnimation();
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    } else {
                                        // The decrypted bytes are UTF-8 text that is itself
                                        // percent-encoded, so it is decoded a second time before
                                        // parsing.
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");

                                        JSONTokener responseTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseTokener.nextValue();
                                        // Only verify == 1 goes on. Any other value is turned into
                                        // a message by Utils.getVerifyErrInfo and reported as
                                        // input_info_err.
                                        int iVerify = responseJsonObject.getInt("verify");
                                        if (iVerify != 1) {
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            String strPhoto = "";
                                            // A non-empty selected buffer is sent as Base64 with
                                            // NO_WRAP (no line breaks) in the bean's data field;
                                            // otherwise data stays "".
                                            byte[] selBuf = CollectInfoInstance.getInstance().getSelBuffer();
                                            if (selBuf != null && selBuf.length > 0){
                                                strPhoto = Base64.encodeToString(selBuf, Base64.NO_WRAP);
                                            }
                                            mLoadingIv.clearAnimation();
                                            resultCallBack(Constants.input_info_err, msgStr, "", strPhoto);
                                        } else {
                                            // Even after verify passes, success must be true
                                            // before the code is used.
                                            boolean success = responseJsonObject.getBoolean("success");
                                            if (!success) {
                                                mLoadingIv.clearAnimation();
                                                resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                            } else {
                                                String code = responseJsonObject.getString("code");
                                                //判断是否是需要授权
                                                if (DYRZManager.getInstance().getAppTrust()) {
                                                    mLoadingIv.clearAnimation();
                                                    Intent intent = new Intent(AuthFaceActivity.this, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 3);
                                                    bundle.putBoolean("api_auth", false);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                } else {
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // An unencrypted envelope carries a plain JSON error; the
                                    // server's error_code is passed to the caller unchanged as the
                                    // result code.
                                    mLoadingIv.clearAnimation();
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                // Any exception while reading the response, including decrypt or
                                // charset failures, is reported as sys_err.
                                mLoadingIv.clearAnimation();
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            // Exceptions thrown while the request is built or encrypted are reported at once,
            // before anything is sent; failures after sending go through the callback.
            mLoadingIv.clearAnimation();
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            mLoadingIv.clearAnimation();
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }


    /**
     * Exchanges the code from authFace for an access token at Config.auth_token, using the same
     * encrypt, sign, decrypt and verify steps as authFace.
     */
    private void authToken(String code) {
        try {
            // The only field is code, percent-encoded before encryption as in authFace.
            String param = URLEncoder.encode("code=" + code, "UTF-8");
            String serverCertStr = DYRZSDK.BUILD_DEBUG == DYRZManager.getInstance().getBuild() ?
                    Constants.server_cert_t : Constants.server_cert;
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            final String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);
            String url = DYRZSDK.BUILD_DEBUG == DYRZManager.getInstance().getBuild() ?
                    Config.server_url_t : Config.server_url;
            final String serverCert = serverCertStr;
            // No timeouts are set on this call, so the client's own settings apply.
            OkHttpUtils.post()
                    .url(url + "/v1" + Config.auth_token)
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
                            mLoadingIv.clearAnimation();
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Cleared up front because every branch below ends in resultCallBack.
                            mLoadingIv.clearAnimation();
                            try {
                                String httpResponseStr = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(httpResponseStr);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");

                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCert, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    if (!bVerify) {
                                        // A signature mismatch on the token response is reported
                                        // the same way as in authFace.
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    } else {
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");

                                        JSONTokener responseTokener = new JSONTokener(responseStr);
                                        JSONObject responseJsonObject = (JSONObject) responseTokener.nextValue();
                                        boolean success = responseJsonObject.getBoolean("success");
                                        if (!success) {
                                            // The success flag is checked here as well, even
                                            // though authFace already checked success for the
                                            // code.
                                            resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                        } else {
                                            // Code "0" with a non-empty token is the only success
                                            // result this activity reports.
                                            String token = responseJsonObject.getString("access_token");
                                            resultCallBack("0", "认证成功", token);
                                        }
                                    }
                                } else {
                                    // Same plain error envelope as in authFace; the server's code
                                    // and message pass through.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errTokener = new JSONTokener(errResponse);
                                    JSONObject errJsonObject = (JSONObject) errTokener.nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                // The spinner was already cleared at the top of onResponse, so
                                // this branch only reports the result.
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            mLoadingIv.clearAnimation();
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            mLoadingIv.clearAnimation();
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }

    /**
     * Short form for results with no photo data; data is "".
     */
    private void resultCallBack(String code, String msg, String token) {
        resultCallBack(code,msg,token,"");
    }

    /**
     * Fills the bean with auth type 3 and hands it to the result listener held by DYRZManager;
     * that listener must be set before this flow starts. It then closes every activity registered
     * in ActivityManager, this one included.
     */
    private void resultCallBack(String code, String msg, String token,String data) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(3);
        bean.setToken(token);
        bean.setData(data);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
        ActivityManager.getInstance().closeAllActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Only when finishing, so a short pause keeps the entry and closeAllActivity can still
        // reach this activity.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
