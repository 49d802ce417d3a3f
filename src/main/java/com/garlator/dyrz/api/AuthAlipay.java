/*
 * Runs an Alipay account authorisation and turns it into a real-name result, reported through
 * ResultCallBack with auth type 4. alipay() signs an authorisation string and runs the blocking
 * AuthTask on a worker thread, and the reply comes back through mHandler. An approved auth code
 * then goes through chained POSTs: auth code to code, code to access token, and, when a name and
 * ID number were given, token to user info, which is compared with them. Each request sends its
 * parameters encrypted with the server certificate and signed with the app key. The activity, name
 * and ID sit in fields that every step reads and nothing clears.
 */
package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;

import com.alipay.sdk.app.AuthTask;
import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.AuthResult;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.garlator.dyrz.utils.Utils;
import com.garlator.dyrzssl.DYRZSecurity;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * @Description: 支付宝实名认证
 */

public class AuthAlipay {

    /**
     * Activity from the last public call; AuthTask runs against it and AuthorityActivity is
     * started from it.
     */
    private Activity mActivity;
    /**
     * Passed as the last argument of every ResultCallBack call in this class; the
     * AuthorityActivity bundles put the same value 4 as a literal.
     */
    private Integer auth_type = 4;
    /**
     * Name and ID number from the three-argument entry point. When both are non-empty the flow
     * goes on to fetch user info and compare it with them; otherwise it stops at the access token
     * or hands off to AuthorityActivity.
     */
    private String mUserName;
    private String mUserId;

    /**
     *
     * 支付宝授权认证
     */
    public void authAlipay(Activity activity) {
        // Name and ID fields are left as they are, so on a fresh instance they stay null and the
        // later steps skip the user-info comparison.
        mActivity = activity;
        alipay();
    }

    /**
     *
     * 比对实名信息
     * @param userName 实名用户姓名
     * @param userId 实名用户身份证号
     */
    public void authAlipay(Activity activity, String userName, String userId) {

        // These must be stored before alipay() runs, because the response callbacks read them
        // later, both to decide whether to call getUserInfo and to compare the returned name and
        // id_card with exact String.equals.
        mActivity = activity;
        mUserName = userName;
        mUserId = userId;
        alipay();
    }

    /**
     * Builds and signs the authorisation string on the caller's thread, then moves only the
     * blocking AuthTask call to a new thread. Any exception while building, key decoding or
     * signing is reported as 3002; exceptions thrown inside the worker thread are not caught here.
     */
    private void alipay() {

        try {
            // The map always has eleven fixed entries, so both joiners below get a non-empty key
            // list.
            Map<String, String> authInfoMap = buildAuthInfoMap(Constants.ALIPAY_PID, Constants.ALIPAY_APPID , "dyrz_sdk_v1");

            // 拼接url加密参数，得到拼接好的字符
            String info = getAuthInfo(authInfoMap);
            // The private key used by getSign is decoded from Constants.RSA_PRIVATE2 on every call
            // and kept only in this local, not in a field.
            String strPri = SSLUtils.des3decode("com.garlator.dyrz", Constants.RSA_PRIVATE2);
            // 进行签名
            String sign = getSign(authInfoMap, strPri);
            // The result is the URL-encoded sorted pairs followed by &sign=<URL-encoded
            // signature>, for example
            // apiname=com.alipay.account.auth&app_id=...&target_id=dyrz_sdk_v1&sign=...; the sign
            // pair is appended last and is not part of the text it signs.
            final String authInfo = info + "&" + sign;
            Runnable authRunnable = new Runnable() {

                // AuthTask.auth blocks until the Alipay flow ends, so it must stay off the main
                // thread. Its raw result string is posted as what = 1, the only case mHandler
                // handles.
                @Override
                public void run() {
                    // 构造AuthTask 对象
                    AuthTask authTask = new AuthTask(mActivity);
                    // 调用授权接口，获取授权结果
                    String result = authTask.auth(authInfo, true);

                    Message msg = new Message();
                    msg.what = 1;
                    msg.obj = result;
                    mHandler.sendMessage(msg);
                }
            };

            // 在子线程中调用授权接口
            Thread authThread = new Thread(authRunnable);
            authThread.start();
        } catch (Exception e1) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     * 拼接授权信息串，参数值经URL编码
     */
    private String getAuthInfo(Map<String, String> map) {

        // Sorting fixes the pair order so this string lists the same pairs in the same order as
        // the text getSign signs. For the eleven keys here the order is apiname, app_id, app_name,
        // auth_type, biz_type, method, pid, product_id, scope, sign_type, target_id.
        final List<String> keys = new ArrayList<String>(map.keySet());
        // key排序
        Collections.sort(keys);
        StringBuilder sb = new StringBuilder();
        // 拼接拼串，带编码

        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            // Values are URL-encoded here, unlike in getSign. Fixed values such as
            // alipay.open.auth.sdk.code.get contain only characters URLEncoder keeps, so they read
            // the same in both strings.
            sb.append(getPair(key, value, true)).append("&");
        }
        // The loop writes the first size-1 pairs, each followed by '&', and the last pair is added
        // alone, so no trailing '&' appears; with eleven keys that is ten joined pairs plus
        // target_id. An empty map would make keys.get(-1) throw, but buildAuthInfoMap never
        // returns one.
        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        sb.append(getPair(tailKey, tailValue, true));

        return sb.toString();
    }

    /**
     *
     * 构造授权参数列表
     */
    private Map<String, String> buildAuthInfoMap(String pid, String app_id, String target_id) {

        // A HashMap keeps no order, so both joiners sort the keys themselves. Only pid, app_id and
        // target_id vary; the rest are fixed strings for the SDK auth call, and sign_type is
        // itself one of the signed pairs.
        Map<String, String> keyValues = new HashMap<String, String>();
        keyValues.put("apiname", "com.alipay.account.auth");
        keyValues.put("method", "alipay.open.auth.sdk.code.get");
        // 商户签约拿到的app_id
        keyValues.put("app_id", app_id);
        keyValues.put("app_name", "mc");
        keyValues.put("biz_type", "openservice");
        // 商户签约拿到的pid
        keyValues.put("pid", pid);
        // 服务接口名称， 固定值
        keyValues.put("product_id", "APP_FAST_LOGIN");
        // 授权范围，固定值
        keyValues.put("scope", "kuaijie");
        // 商户唯一标识
        keyValues.put("target_id", target_id);
        // 授权类型，固定值
        keyValues.put("auth_type", "AUTHACCOUNT");
        // 签名类型
        keyValues.put("sign_type", "RSA2");

        return keyValues;
    }

    /**
     * 将所有参数按key进行字典排序，然后将参数值（未经url处理）拼接成字符串并签名
     *
     * @param map
     *            授权参数列表
     * @param rsaKey
     *            商户RSA私钥
     * @return
     */
    private String getSign(Map<String, String> map, String rsaKey) {

        // Same sort and join as getAuthInfo but with raw values, so the signature covers unencoded
        // text; only the signature itself is URL-encoded afterwards.
        List<String> keys = new ArrayList<String>(map.keySet());
        // key排序
        Collections.sort(keys);

        StringBuilder authInfo = new StringBuilder();
        for (int i = 0; i < keys.size() - 1; i++) {
            String key = keys.get(i);
            String value = map.get(key);
            authInfo.append(getPair(key, value, false)).append("&");
        }

        String tailKey = keys.get(keys.size() - 1);
        String tailValue = map.get(tailKey);
        authInfo.append(getPair(tailKey, tailValue, false));

        // 此处的rsaKey为商户RSA私钥
        String oriSign = SSLUtils.sign(authInfo.toString(), rsaKey, true);
        String encodedSign = "";

        try {
            // Every Java platform must support UTF-8, so this catch is not expected to run; if it
            // did, the method would return the bare "sign=".
            encodedSign = URLEncoder.encode(oriSign, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return "sign=" + encodedSign;
    }

    /**
     * Builds key=value. With isEncode the value goes through URLEncoder, so a space becomes '+'
     * and '&' becomes %26; if encoding throws, the raw value is appended instead, so the pair
     * never lacks a value.
     */
    private String getPair(String key, String value, boolean isEncode) {

        StringBuilder sb = new StringBuilder();
        sb.append(key);
        sb.append("=");

        if (isEncode) {
            try {
                sb.append(URLEncoder.encode(value, "UTF-8"));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                sb.append(value);
            }
        } else {
            sb.append(value);
        }
        return sb.toString();
    }

    /**
     * Created by the no-argument Handler constructor in a field initializer, so it is bound to the
     * Looper of the thread that constructs AuthAlipay. That thread must have a Looper, and the
     * whole server chain starts from there.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    // AuthResult splits the raw AuthTask string into status, result code and auth
                    // code. Success needs both status 9000 and code 200; status 9000 with code 202
                    // falls through to the last branch and reports the 202 message.
                    AuthResult authResult = new AuthResult((String) msg.obj, true);
                    String resultStatus = authResult.getResultStatus();

                    // 判断resultStatus 为“9000”且result_code
                    // 为“200”则代表授权成功
                    if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
                        // Hands the auth code to the server; on this path no callback fires until
                        // that request chain finishes.
                        authAlipay(authResult.getAuthCode());
                    } else {
                        // 其他状态值则为授权失败
                        if (TextUtils.equals(resultStatus, "4000")) {
                            ResultCallBack.resultCallBack("2000", "请确认支付宝是否安装", auth_type);
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ResultCallBack.resultCallBack("2001", "用户中途取消", auth_type);
                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ResultCallBack.resultCallBack("2001", "网络连接出错", auth_type);
                        } else {
                            if (TextUtils.equals(authResult.getResultCode(), "1005")) {
                                ResultCallBack.resultCallBack("2001", "账户已冻结，如有疑问，请联系支付宝技术支持", auth_type);
                            } else if (TextUtils.equals(authResult.getResultCode(), "202")) {
                                ResultCallBack.resultCallBack("2001", "系统异常，请稍后再试或联系支付宝技术支持", auth_type);
                            } else {
                                ResultCallBack.resultCallBack("2001", resultStatus, auth_type);
                            }
                        }
                    }
                    break;
            }
        };
    };

    /**
     *
     * 提交支付宝授权码进行认证
     */
    private void authAlipay(String authCode) {
        // First server step: joins the auth code, the manager's transaction id and the client type
        // and posts them to /v1/auth/alipay. The returned code goes on to authToken or to
        // AuthorityActivity.
        try {
            // authCode and the transaction id are inserted as they are, and the whole string is
            // then URL-encoded in one pass, so '=' and '&' become %3D and %26; for example,
            // code=ab&biz_type=token becomes code%3Dab%26biz_type%3Dtoken.
            String param = "code=" + authCode + "&biz_type=token&transaction_id=" + DYRZManager.getInstance().getTransactionId() + "&client_type=android";
            param = URLEncoder.encode(param, "UTF-8");

            String server_cert = "";
            // A debug build selects the _t certificate and, below, the _t server URL. Both switch
            // together because the same certificate later verifies the response signature.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }

            // After URL-encoding the text is pure ASCII, so getBytes gives the same bytes under
            // any default charset. The same bytes are encrypted with the server certificate and
            // signed with the app key, so the server can check the signature after decrypting.
            final byte[] pubEncData = SSLUtils.publicKeyEnc(server_cert, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            // Base64.DEFAULT output can contain '+', '/', '=' and line breaks, which is why sign
            // and params are URL-encoded again when added.
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String server_url = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            // Copy of the certificate that the anonymous callback can capture, to verify the
            // response signature.
            final String s = server_cert;

            // Only this request sets timeouts: 120 s to connect and read, 12 s to write. The other
            // two requests use the client defaults.
            OkHttpUtils.post()
                    .url(server_url + "/v1/auth/alipay")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport failures, such as no connection or a timeout, report 3001
                            // and end the flow.
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The whole body is URL-decoded before parsing. It must be a JSON
                                // object with an encrypted flag; a body that is not an object
                                // fails the cast and ends in 3002.
                                String biz_response = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(biz_response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // Encrypted replies carry a Base64 ciphertext and signature; plain
                                // replies carry an error object as JSON text in biz_response.
                                if (encrypted) {//加密
                                    String biz_response_enc = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");

                                    // The reply is decrypted with the app key, and the signature
                                    // is checked over the decrypted bytes with the certificate
                                    // that encrypted the request. A mismatch stops with 2002
                                    // before any field is read.
                                    final byte[] response_enc = SSLUtils.privateKeyDec(Base64.decode(biz_response_enc, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(s, Base64.decode(biz_response_sign, Base64.DEFAULT), response_enc);
                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    // The plaintext is UTF-8 bytes of URL-encoded JSON, so it is
                                    // turned into text first and then URL-decoded.
                                    String response_enc_str = URLDecoder.decode(new String(response_enc, "UTF-8"), "UTF-8");

                                    JSONTokener responseJsonTokener = new JSONTokener(response_enc_str);
                                    JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                    //比对结果 1成功，其他失败
                                    int iVerify = responseJsonObject.getInt("verify");
                                    if (iVerify != 1) {
                                        String errStr = Utils.getVerifyErrCode(iVerify);
                                        String msgStr = Utils.getVerifyErrInfo(iVerify);
                                        ResultCallBack.resultCallBack(errStr, msgStr, auth_type);
                                        return;
                                    }
                                    boolean bSuccess = responseJsonObject.getBoolean("success");
                                    if (!bSuccess) {
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }

                                    String code = responseJsonObject.getString("code");

                                    // With both name and ID non-empty, the code always goes to
                                    // authToken and then to the user-info comparison. Without
                                    // them, the app-trust flag decides whether AuthorityActivity
                                    // receives the code or the token is fetched here.
                                    if (mUserName != null && mUserName.length() != 0 && mUserId != null && mUserId.length() != 0) {

                                        authToken(code);
                                    } else if (DYRZManager.getInstance().getAppTrust()) {

                                        // The bundle carries the code, auth type 4 and api_auth
                                        // true; this class fires no ResultCallBack on this path.
                                        Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                        Bundle bundle = new Bundle();
                                        bundle.putString("code", code);
                                        bundle.putInt("auth_type", 4);
                                        bundle.putBoolean("api_auth", true);
                                        intent.putExtras(bundle);
                                        mActivity.startActivity(intent);
                                    } else {
                                        authToken(code);
                                    }
                                } else {

                                    // The error branch parses biz_response as a second JSON object
                                    // and maps its error_code through Utils.getServerErrCode;
                                    // error_message is passed on unchanged.
                                    String errResponse = jsonObject.getString("biz_response");

                                    JSONTokener jsonErrTokener = new JSONTokener(errResponse);
                                    JSONObject jsonErrObject = (JSONObject) jsonErrTokener.nextValue();

                                    String errorCode = jsonErrObject.getString("error_code");
                                    errorCode = Utils.getServerErrCode(errorCode);
                                    String errorMsg = jsonErrObject.getString("error_message");

                                    ResultCallBack.resultCallBack(errorCode, errorMsg, auth_type);
                                }

                            } catch(Exception e){
                                // Every exception in response handling, including JSON parse
                                // errors and missing keys, reports 3002; the 3003 catch below only
                                // wraps the request-building code.
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });

        }catch(JSONException e1){
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        }catch (Exception e){
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     *
     * 获取token
     * @Description: app_id、charset、channel 通过参数方式提交
     */
    private void authToken(String code) {

        // Second step: sends only code=<code>, encoded, encrypted and signed as in the first
        // request, to /v1 plus Config.auth_token. Its reply has no verify field: success true
        // yields an access_token that either goes on to getUserInfo or ends the flow with result
        // 0.
        try {
            String param = "code=" + code;
            param = URLEncoder.encode(param, "UTF-8");

            String server_cert = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }

            final byte[] pubEncData = SSLUtils.publicKeyEnc(server_cert, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String server_url = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            final String s = server_cert;

            OkHttpUtils.post()
                    .url(server_url + "/v1" + Config.auth_token)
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
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String biz_response = URLDecoder.decode(response, "UTF-8");

                                JSONTokener jsonTokener = new JSONTokener(biz_response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {//加密
                                    String biz_response_enc = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");

                                    // Decryption and signature checking match the first response,
                                    // using the certificate chosen by build type.
                                    final byte[] response_enc = SSLUtils.privateKeyDec(Base64.decode(biz_response_enc, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(s, Base64.decode(biz_response_sign, Base64.DEFAULT), response_enc);
                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    String response_enc_str = URLDecoder.decode(new String(response_enc, "UTF-8"), "UTF-8");

                                    JSONTokener responseJsonTokener = new JSONTokener(response_enc_str);
                                    JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();

                                    boolean bSuccess = responseJsonObject.getBoolean("success");
                                    if (!bSuccess) {
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }

                                    String access_token = responseJsonObject.getString("access_token");

                                    // Same identity test as in the first response; without a name
                                    // and ID, the token itself is the success payload, sent
                                    // through the four-argument callback.
                                    if (mUserName != null && mUserName.length() != 0 && mUserId != null && mUserId.length() != 0) {

                                        getUserInfo(access_token);
                                    } else {

                                        ResultCallBack.resultCallBack("0", "认证成功", access_token, auth_type);
                                    }
                                } else {

                                    String errResponse = jsonObject.getString("biz_response");

                                    JSONTokener jsonErrTokener = new JSONTokener(errResponse);
                                    JSONObject jsonErrObject = (JSONObject) jsonErrTokener.nextValue();

                                    String errorCode = jsonErrObject.getString("error_code");
                                    errorCode = Utils.getServerErrCode(errorCode);
                                    String errorMsg = jsonErrObject.getString("error_message");

                                    ResultCallBack.resultCallBack(errorCode, errorMsg, auth_type);
                                }

                            } catch(Exception e){
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });

        }catch(JSONException e1){
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        }catch (Exception e){
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     *
     * 获取用户信息
     * @Description: app_id、charset、channel 通过参数方式提交
     */
    private void getUserInfo(String access_token) {

        // Last step, reached only when both name and ID are non-empty. It sends the access token
        // and transaction id to /v1 plus Config.user_info and compares the returned name and
        // id_card with the stored fields.
        try {
            // access_token is inserted raw before the single URL-encoding pass, as in the other
            // requests.
            String param = "access_token=" + access_token + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            param = URLEncoder.encode(param, "UTF-8");

            String server_cert = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert = Constants.server_cert_t;
            } else {
                server_cert = Constants.server_cert;
            }

            final byte[] pubEncData = SSLUtils.publicKeyEnc(server_cert, param.getBytes());
            String signData = Base64.encodeToString(SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey()), Base64.DEFAULT);
            final String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String server_url = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_url = Config.server_url_t;
            } else {
                server_url = Config.server_url;
            }
            final String s = server_cert;

            OkHttpUtils.post()
                    .url(server_url + "/v1" + Config.user_info)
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
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                String biz_response = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(biz_response);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();

                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {//加密
                                    String biz_response_enc = jsonObject.getString("biz_response");

                                    // Unlike the two earlier replies, this one is opened as a
                                    // digital envelope by DYRZSecurity with the app key; a null or
                                    // empty result fails with 2007 before the signature is
                                    // checked.
                                    String json_result = DYRZSecurity.openEnvelop(biz_response_enc, DYRZSDK.getInstance().getAppKey());
                                    if (json_result == null || json_result.length() == 0) {
                                        ResultCallBack.resultCallBack("2007", "解数字信封失败", auth_type);
                                        return;
                                    }

                                    String biz_response_sign = jsonObject.getString("biz_response_sign");

                                    // The signature is checked over the opened text's bytes in the
                                    // default charset, before URL-decoding.
                                    boolean bVerify = SSLUtils.verifySign(s, Base64.decode(biz_response_sign, Base64.DEFAULT), json_result.getBytes());
                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                    String response_enc_str = URLDecoder.decode(json_result, "UTF-8");

                                    JSONTokener responseJsonTokener = new JSONTokener(response_enc_str);
                                    JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();

                                    boolean bSuccess = responseJsonObject.getBoolean("success");
                                    if (!bSuccess) {
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        return;
                                    }

                                    // user is read with getString and parsed again; Android's
                                    // getString turns a nested object into its JSON text, so this
                                    // works whether the value is an object or a string.
                                    String user_json = responseJsonObject.getString("user");

                                    JSONTokener userTokener = new JSONTokener(user_json);
                                    JSONObject userObject = (JSONObject) userTokener.nextValue();

                                    String userNmae = userObject.getString("name");
                                    String userId = userObject.getString("id_card");

                                    // mUserName and mUserId are non-empty here because getUserInfo
                                    // is only called after that check. The comparison is exact, so
                                    // an ID ending in lower-case x fails against one ending in
                                    // upper-case X and reports 2008.
                                    if (mUserName.equals(userNmae) && mUserId.equals(userId)) {

                                        // On a match, the trust flag decides between handing the
                                        // token to AuthorityActivity and reporting 0 directly; a
                                        // mismatch still returns the token, with code 2008.
                                        if (DYRZManager.getInstance().getAppTrust()) {

                                            Intent intent = new Intent(mActivity, AuthorityActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("token", access_token);
                                            bundle.putInt("auth_type", 4);
                                            bundle.putBoolean("api_auth", true);
                                            intent.putExtras(bundle);
                                            mActivity.startActivity(intent);
                                        } else {

                                            ResultCallBack.resultCallBack("0", "认证成功", access_token, auth_type);
                                        }
                                    } else {

                                        ResultCallBack.resultCallBack("2008", "身份信息比对失败", access_token, auth_type);
                                    }
                                } else {

                                    String errResponse = jsonObject.getString("biz_response");

                                    JSONTokener jsonErrTokener = new JSONTokener(errResponse);
                                    JSONObject jsonErrObject = (JSONObject) jsonErrTokener.nextValue();

                                    String errorCode = jsonErrObject.getString("error_code");
                                    errorCode = Utils.getServerErrCode(errorCode);
                                    String errorMsg = jsonErrObject.getString("error_message");

                                    // Server errors in this step follow the same mapping as the
                                    // two earlier requests, so callers see one code space across
                                    // all three steps.
                                    ResultCallBack.resultCallBack(errorCode, errorMsg, auth_type);
                                }

                            } catch(Exception e){
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                            }
                        }
                    });

        }catch(JSONException e1){
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        }catch (Exception e){
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

}
