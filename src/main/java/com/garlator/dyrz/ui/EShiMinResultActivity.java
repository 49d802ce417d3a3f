/*
 * Completes a login from the e-citizen app: it takes that app's returned user name and token and
 * turns them into a final SDK result. The launching Intent's "data" extra is parsed, then
 * authEShiMin posts the credentials to /v1/auth/eshimin, encrypted with the server certificate and
 * signed with the app key. It decrypts the reply and checks its signature before reading it. A
 * returned code goes either to AuthorityActivity when app trust is on, or through authToken to be
 * exchanged for an access token. Every other outcome ends in resultCallBack, which reports auth
 * type 7 and closes all activities registered with ActivityManager.
 */
package com.garlator.dyrz.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.MResource;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class EShiMinResultActivity extends BaseActivity {

    @Override
    protected void setContentView() {
        // The layout id is looked up at runtime by its name "activity_eshi_min_result" through
        // MResource, not through a compiled R constant.
        this.setContentView(MResource.getIdByName(this, "layout", "activity_eshi_min_result"));
    }

    @Override
    protected void initializeViews() {

        // Registered under its local class name, so that resultCallBack's closeAllActivity can
        // finish it and onPause can remove the same key.
        ActivityManager.getInstance().putActivity(this.getLocalClassName(), this);
    }

    @Override
    protected void initializeData() {
        // Starts the whole flow; nothing else in this activity sends a request.
        this.getEShiMinAppResult();
    }

    /**
     * Expects the "data" extra to be a JSON object with fields "user" and "access_token", e.g.
     * {"user":"u1","access_token":"t1"}. A missing extra reports code "1009". Text that is not
     * JSON, or a missing field, makes the parser throw JSONException, which is reported as
     * Constants.json_err.
     */
    private void getEShiMinAppResult() {
        String data = this.getIntent().getStringExtra("data");
        if (data == null) {
            resultCallBack("1009", "返回数据为空", "");
        } else {
            try {
                JSONObject jsonData = new JSONObject(data);
                String user = jsonData.getString("user");
                String access_token = jsonData.getString("access_token");
                this.authEShiMin(user, access_token);
            } catch (JSONException e) {
                resultCallBack(Constants.json_err, "json数据为空", "");
            }
        }
    }

    /**
     * The whole query string is URL-encoded as one value before it is encrypted and signed. For
     * example, username=u1&token=t1&... becomes username%3Du1%26token%3Dt1%26..., so those encoded
     * bytes are what the server receives.
     */
    private void authEShiMin(String username, String token) {
        try {
            //1.请求原文
            String param = URLEncoder.encode("username=" + username + "&token=" + token + "&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android", "UTF-8");

            // Debug builds use the test certificate and, below, the test base URL. Both are chosen
            // from getBuild(), so the certificate always matches the server being called.
            String serverCertStr;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;
            }else{
                serverCertStr = Constants.server_cert;
            }

            //2.公钥加密
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());

            //3.私钥签名
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);

            //4.base64编码
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl =Config.server_url_t;
            }else{
                baseUrl =Config.server_url;
            }

            // The reply callback verifies the server's signature against this same certificate
            // string. The connect and read timeouts set below are two minutes (120000 ms); the
            // write timeout is 12000 ms.
            String serverCert = serverCertStr;
            //5.请求e市民认证接口
            OkHttpUtils.post().url(baseUrl + "/v1/auth/eshimin")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000L)
                    .writeTimeOut(12000L)
                    .readTimeOut(120000L)
                    .execute(new StringCallback() {
                        // Any transport failure is reported as net_err with an empty token. The
                        // request is not retried.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        // The reply is URL-encoded JSON with a boolean "encrypted". When it is
                        // true, "biz_response" holds Base64 ciphertext and "biz_response_sign"
                        // holds its signature. When it is false, "biz_response" is a JSON string
                        // with error_code and error_message.
                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                //6.URL解码
                                String decodedResponse = URLDecoder.decode(response, "UTF-8");

                                //7.获取返回参数
                                JSONObject jsonObject = (JSONObject) new JSONTokener(decodedResponse).nextValue();

                                //8.获取返回对象
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // The reply is decrypted with the app's private key first. The
                                // server signature is then checked over the decrypted plaintext
                                // bytes, not over the ciphertext.
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    //9.base64解码
                                    //10.私钥解密
                                    byte[] byteResponse = SSLUtils.privateKeyDec(
                                            Base64.decode(successResponse, Base64.DEFAULT),
                                            DYRZSDK.getInstance().getAppKey());

                                    //11.公钥验签
                                    boolean bVerify = SSLUtils.verifySign(serverCert,
                                            Base64.decode(signResponse, Base64.DEFAULT),
                                            byteResponse);

                                    // On a signature mismatch the flow stops here, and the
                                    // decrypted plaintext is never parsed.
                                    if (!bVerify) {
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    } else {
                                        //12.URL解码
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        // The decrypted plaintext is itself URL-encoded JSON, so
                                        // it is decoded once more after the UTF-8 conversion.
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        //13.构建对象
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();

                                        //14.返回数据解析
                                        int iVerify = responseJsonObject.getInt("verify");
                                        // Only verify == 1 continues. Any other value is turned
                                        // into a message by Utils.getVerifyErrInfo and reported as
                                        // input_info_err; for example, verify 3 gives the message
                                        // for 3 with that code.
                                        if (iVerify != 1) {
                                            String msgStr = Utils.getVerifyErrInfo(iVerify);
                                            resultCallBack(Constants.input_info_err, msgStr, "");
                                        } else {
                                            // Even after verify passes, a false "success" flag is
                                            // reported as process_err.
                                            boolean success = responseJsonObject.getBoolean("success");
                                            if(!success){
                                                resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                            }else{
                                                String code = responseJsonObject.getString("code");
                                                // With app trust on, the code goes to
                                                // AuthorityActivity as auth_type 7 with api_auth
                                                // true. This path does not call resultCallBack, so
                                                // this activity reports nothing and stays
                                                // registered.
                                                if(DYRZManager.getInstance().getAppTrust()){
                                                    Intent intent = new Intent(EShiMinResultActivity.this, AuthorityActivity.class);
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("code", code);
                                                    bundle.putInt("auth_type", 7);
                                                    bundle.putBoolean("api_auth", true);
                                                    intent.putExtras(bundle);
                                                    startActivity(intent);
                                                }else{
                                                    // Without app trust, the code is exchanged for an
                                                    // access token by a second signed request.
                                                    authToken(code);
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    // The error body is a JSON string nested inside the outer
                                    // JSON. Its error_code and error_message are forwarded to the
                                    // caller unchanged.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                // Catches every failure in reply handling, including
                                // JSONException, decryption errors and a ClassCastException when
                                // the reply is not a JSON object. All of them become sys_err, not
                                // json_err.
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            // These catches only see failures raised while the request is built and queued.
            // Failures inside the callbacks are handled there and never reach here.
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }

    /**
     * Uses the same envelope as authEShiMin, with plaintext code=<code> URL-encoded (e.g. code=abc
     * becomes code%3Dabc). It posts to baseUrl + "/v1" + Config.auth_token and sets no timeouts of
     * its own. Its reply has the same shape, but carries access_token instead of a verify field.
     */
    private void authToken(String code) {
        try {
            //1.请求原文
            String param = URLEncoder.encode("code=" + code, "UTF-8");

            // Chosen from getBuild() as in authEShiMin, so the certificate and the base URL always
            // refer to the same environment.
            String serverCertStr;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                serverCertStr = Constants.server_cert_t;
            }else{
                serverCertStr = Constants.server_cert;
            }

            //2.公钥加密
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());

            //3.私钥签名
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);

            //4.base64编码
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String baseUrl;
            if(DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG){
                baseUrl =Config.server_url_t;
            }else{
                baseUrl =Config.server_url;
            }

            // The callback verifies the reply signature with this same certificate.
            String serverCert = serverCertStr;
            OkHttpUtils.post().url(baseUrl + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        // A transport failure here also ends the flow with net_err, even though
                        // the first request already succeeded.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            resultCallBack(Constants.net_err, "网络异常", "");
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                //6.URL解码
                                String decodedResponse = URLDecoder.decode(response, "UTF-8");

                                //7.获取返回参数
                                JSONTokener jsonTokener = new JSONTokener(decodedResponse);
                                // nextValue may return a non-object value. The cast then throws
                                // ClassCastException, which the catch below reports as sys_err.
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                //8.获取返回对象
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // Same handling as the first request: decrypt with the app key,
                                // then verify the server signature over the plaintext.
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    //9.base64解码
                                    //10.私钥解密

                                    byte[] byteResponse = SSLUtils.privateKeyDec(
                                            Base64.decode(successResponse, Base64.DEFAULT),
                                            DYRZSDK.getInstance().getAppKey());

                                    //11.公钥验签
                                    boolean bVerify = SSLUtils.verifySign(serverCert,
                                            Base64.decode(signResponse, Base64.DEFAULT),
                                            byteResponse);

                                    // A signature mismatch stops the flow before the plaintext is
                                    // decoded or parsed.
                                    if (!bVerify) {
                                        resultCallBack(Constants.verify_sign_err, "验签错误", "");
                                    } else {
                                        //12.URL解码
                                        String responseStr = new String(byteResponse, "UTF-8");
                                        responseStr = URLDecoder.decode(responseStr, "UTF-8");
                                        //13.构建对象
                                        JSONObject responseJsonObject = (JSONObject) new JSONTokener(responseStr).nextValue();

                                        //14.返回数据解析
                                        boolean success = responseJsonObject.getBoolean("success");
                                        // Unlike the first step, there is no verify field here;
                                        // only the success flag decides the outcome.
                                        if(!success){
                                            resultCallBack(Constants.process_err, "实名认证处理失败", "");
                                        }else{
                                            String token = responseJsonObject.getString("access_token");
                                            // The only place that reports code "0". The token is
                                            // the access_token from the decrypted,
                                            // signature-checked reply.
                                            resultCallBack("0", "认证成功", token);
                                        }
                                    }
                                } else {
                                    // Unencrypted replies carry their error inside a nested JSON
                                    // string, read the same way as in authEShiMin.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONObject errJsonObject = (JSONObject) new JSONTokener(errResponse).nextValue();
                                    String errCode = errJsonObject.getString("error_code");
                                    String errMsg = errJsonObject.getString("error_message");
                                    resultCallBack(errCode, errMsg, "");
                                }
                            } catch (Exception e) {
                                // Any parsing, decoding or decryption failure in this reply
                                // becomes sys_err.
                                resultCallBack(Constants.sys_err, "系统异常", "");
                            }
                        }
                    });
        } catch (JSONException e) {
            resultCallBack(Constants.json_err, "数据异常", "");
        } catch (Exception e) {
            resultCallBack(Constants.sys_err, "系统异常", "");
        }
    }

    /**
     * Builds the one result object for every reporting path. Auth type is always 7, and the token
     * is empty on every failure, e.g. code net_err with token "".
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(7);
        bean.setToken(token);
        // The registered listener on DYRZManager gets the result before any activity is closed.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);

        // Closes every activity registered with ActivityManager, including this one, so each path
        // that reports a result also ends the flow's screens.
        ActivityManager.getInstance().closeAllActivity();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Unregisters only when the activity is actually finishing, not when it is merely paused,
        // so a backgrounded screen stays reachable by closeAllActivity.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }
}
