/*
 * Runs a bank-card identity check against a remote service and turns the outcome into either a
 * ResultCallBack report or an AuthorityActivity launch. The public authBank records the caller's
 * Context and a transaction id. The private overload then URL-encodes the query string, encrypts
 * it with the server certificate, signs it with the app key and posts both in Base64. The reply is
 * decrypted with the app key, and its signature is checked against the same certificate before any
 * field is read. A passed check yields a code that either goes to AuthorityActivity or is
 * exchanged for an access token through authToken.
 */
package com.garlator.dyrz.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.ui.AuthorityActivity;
import com.garlator.dyrz.utils.ResultCallBack;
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

public class AuthBank {

    /**
     * Set by the public authBank and read only inside the asynchronous response handler to start
     * AuthorityActivity. It is state shared between the call and its later callback, and a second
     * call made before the first reply arrives overwrites it.
     */
    private Context mContext;

    /**
     * Passed as the last argument of every ResultCallBack report from this class, marking those
     * results as bank-card checks; AuthorityActivity receives the literal 2 instead of this field.
     */
    private Integer auth_type = 2;

    public AuthBank() {}

    /**
     * 银行卡四要素认证接口
     *
     * @param context
     * @param name     姓名
     * @param idNo     身份证号
     * @param mobileNo 手机号
     * @param bankNo   银行卡号
     */
    public void authBank(Context context, String name, String idNo, String mobileNo, String bankNo) {
        // Stored before the request starts because the callback runs later and has no other way to
        // reach the caller's Context.
        this.mContext = context;
        // Read from the shared DYRZManager singleton and sent inside the encrypted parameters as
        // transaction_id.
        String transactionID = DYRZManager.getInstance().getTransactionId();
        authBank(name, idNo, mobileNo, bankNo, transactionID);
    }

    /**
     * Builds, encrypts, signs and posts the request, then returns at once; the outcome arrives
     * later through the StringCallback. Failures while preparing the request are reported here, as
     * 3003 for a JSONException and 3002 for any other exception.
     */
    private void authBank(String name, String idNo, String mobileNo, String bankNo, String transactionID) {
        try {
            /**
             * 姓名：name=取值 身份证：id_card=取值 手机号：mobile_num=取值
             * 银行卡：bank_card=取值 合作标识：transaction_id=取值
             */
            String param;
            // A null or empty mobile number leaves the mobile_num pair out entirely, as in
            // name=A&id_card=B&bank_card=C&transaction_id=T, so a card can be checked with three
            // factors instead of four.
            if (mobileNo == null || mobileNo.length() == 0) {
                param = "name=" + name + "&id_card=" + idNo + "&bank_card=" + bankNo + "&transaction_id=" + transactionID;
            } else {
                param = "name=" + name + "&id_card=" + idNo + "&mobile_num=" + mobileNo + "&bank_card=" + bankNo + "&transaction_id=" + transactionID;
            }

            // The whole query string is URL-encoded as one value, so the separators are encoded
            // too: name=A&id_card=B becomes name%3DA%26id_card%3DB. These encoded bytes are what
            // gets both encrypted and signed.
            param = URLEncoder.encode(param, "UTF-8");

            /**
             * 服务端公钥证书
             */
            String server_cert_str;
            // The same build flag picks the test certificate here and the test URL below, so a
            // debug build pairs both test values and any other build pairs both production values.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert_str = Constants.server_cert_t;
            } else {
                server_cert_str = Constants.server_cert;
            }

            /**
             * 加密参数
             */
            byte[] encData = SSLUtils.publicKeyEnc(server_cert_str, param.getBytes());

            /**
             * 获取签名
             */
            byte[] reqSign = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());

            // Base64.DEFAULT output can contain line breaks, and each string is URL-encoded again
            // when it is added as a form parameter.
            String signData = Base64.encodeToString(reqSign, Base64.DEFAULT);
            String paramData = Base64.encodeToString(encData, Base64.DEFAULT);

            String urlStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                urlStr = Config.server_url_t;
            } else {
                urlStr = Config.server_url;
            }

            // A final copy lets the anonymous callback verify the reply with the same certificate
            // that encrypted the request.
            final String certFinal = server_cert_str;
            /**
             * 请求网络接口
             */
            OkHttpUtils.post().url(urlStr + "/v1/auth/bankcard")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(paramData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(120000)
                    .writeTimeOut(12 * 1000)
                    .readTimeOut(120000)
                    .execute(new StringCallback() {

                        // Any transport failure is reported as 3001, including going past the
                        // 120-second connect or read limit or the 12-second write limit set above.
                        @Override
                        public void onError(Call call, Exception e, int i) {
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                // The body is URL-decoded before parsing, so the outer JSON is
                                // expected in percent-encoded form.
                                String results = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(results);
                                /**
                                 * 解析response
                                 */
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // A missing encrypted field makes getBoolean throw, which the
                                // catch below reports as 3002. True means biz_response holds an
                                // encrypted payload with a signature; false means it holds a plain
                                // JSON error object.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    //请求成功
                                    //返回内容为base64字符串
                                    String biz_response = jsonObject.getString("biz_response");
                                    //返回签名为base64字符串
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");
                                    //先做base64解码,再用私钥解密
                                    byte[] publicKeyDecBytes = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    //签名做base64解码后,用服务端证书验签
                                    boolean bVerify = SSLUtils.verifySign(certFinal, Base64.decode(biz_response_sign, Base64.DEFAULT), publicKeyDecBytes);
                                    // No field of the decrypted payload is read until the
                                    // signature over the decrypted bytes checks out against the
                                    // server certificate; a mismatch is reported as 2002.
                                    if (bVerify) {
                                        // The decrypted bytes are read as UTF-8 text and
                                        // URL-decoded once more before they are parsed as JSON.
                                        String str = URLDecoder.decode(new String(publicKeyDecBytes, "UTF-8"), "UTF-8");
                                        JSONTokener jsonTokener2 = new JSONTokener(str);
                                        JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();
                                        // Any verify value other than 1 is turned into a code and
                                        // message by Utils and reported, and success is never read
                                        // in that case.
                                        int verify = jsonObject2.getInt("verify");
                                        if (verify != 1) {
                                            //认证失败
                                            String code = Utils.getVerifyErrCode(verify);
                                            String msg = Utils.getVerifyErrInfo(verify);
                                            ResultCallBack.resultCallBack(code, msg, auth_type);
                                            return;
                                        }
                                        // Reached only when verify is 1; a false success is
                                        // reported as 2003, while true yields the code used below.
                                        boolean success = jsonObject2.getBoolean("success");
                                        //server端处理结果
                                        if (success) {
                                            String code = jsonObject2.getString("code");
                                            // With the app-trust flag set, the code is handed to
                                            // AuthorityActivity and no ResultCallBack is made
                                            // here. Without the flag, a second request trades the
                                            // code for an access token.
                                            if (DYRZManager.getInstance().getAppTrust()) {
                                                Intent intent = new Intent(mContext, AuthorityActivity.class);
                                                Bundle bundle = new Bundle();
                                                bundle.putString("code", code);
                                                // The literal 2 matches auth_type, and api_auth is
                                                // true for every launch from this class.
                                                bundle.putInt("auth_type", 2);
                                                bundle.putBoolean("api_auth", true);
                                                intent.putExtras(bundle);
                                                mContext.startActivity(intent);
                                            } else {
                                                //不在appTrust内，用code换取access_token
                                                authToken(code);
                                            }
                                        } else {
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        }
                                    } else {
                                        //请求验签失败
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                } else {
                                    //请求错误
                                    String results_error = jsonObject.getString("biz_response");
                                    // In the unencrypted branch, biz_response is itself a JSON
                                    // string. error_code passes through Utils.getServerErrCode,
                                    // error_message is reported unchanged, and missing keys throw
                                    // into the 3002 catch.
                                    JSONTokener jsonTokener_error = new JSONTokener(results_error);
                                    JSONObject jsonObject_error = (JSONObject) jsonTokener_error.nextValue();
                                    String code = jsonObject_error.getString("error_code");
                                    code = Utils.getServerErrCode(code);
                                    String msg = jsonObject_error.getString("error_message");
                                    ResultCallBack.resultCallBack(code, msg, auth_type);
                                    return;
                                }
                            } catch (Exception e) {
                                //系统异常
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                                return;
                            }
                        }
                    });
        } catch (JSONException e) {
            //数据异常
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            //系统异常
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }

    /**
     * Second step for apps without the trust flag. It sends only code=value through the same
     * encrypt, sign and verify scheme to the Config.auth_token path and, on success, reports code
     * 0 with the access token. No timeouts are set on this request, so the HTTP library's defaults
     * apply.
     */
    private void authToken(final String code) {

        try {

            // For a code xyz, the plain parameter is code=xyz, and after encoding it is
            // code%3Dxyz.
            String param = "code=" + code;

            param = URLEncoder.encode(param, "UTF-8");

            /**
             * 服务端公钥证书
             */
            String server_cert_str;
            // Chosen again from the build flag rather than passed in, so it matches the
            // certificate of the first request only while that flag is unchanged.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert_str = Constants.server_cert_t;
            } else {
                server_cert_str = Constants.server_cert;
            }

            /**
             * 加密参数
             */
            byte[] encData = SSLUtils.publicKeyEnc(server_cert_str, param.getBytes());

            /**
             * 获取签名
             */
            byte[] reqSign = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());

            String signData = Base64.encodeToString(reqSign, Base64.DEFAULT);
            String paramData = Base64.encodeToString(encData, Base64.DEFAULT);

            String urlStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                urlStr = Config.server_url_t;
            } else {
                urlStr = Config.server_url;
            }

            final String certFinal = server_cert_str;
            /**
             * 请求网络接口
             */
            OkHttpUtils.post().url(urlStr + "/v1" + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(paramData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {

                        @Override
                        public void onError(Call call, Exception e, int i) {
                            // Reported as 3001 with the same auth_type as a failure of the first
                            // request, so the code alone does not show which step failed.
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type);
                        }

                        @Override
                        public void onResponse(String response, int i) {
                            try {
                                String results = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(results);
                                /**
                                 * 解析response
                                 */
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // Same envelope as the first request: encrypted true carries a
                                // signed payload, and false carries a plain JSON error in
                                // biz_response.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    //请求成功
                                    //返回内容为base64字符串
                                    String biz_response = jsonObject.getString("biz_response");
                                    //返回签名为base64字符串
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");
                                    //先做base64解码,再用私钥解密
                                    byte[] publicKeyDecBytes = SSLUtils.privateKeyDec(Base64.decode(biz_response, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    //签名做base64解码后,用服务端证书验签
                                    boolean bVerify = SSLUtils.verifySign(certFinal, Base64.decode(biz_response_sign, Base64.DEFAULT), publicKeyDecBytes);
                                    // The signature is checked against the certificate captured in
                                    // certFinal before the payload is parsed.
                                    if (bVerify) {
                                        String str = URLDecoder.decode(new String(publicKeyDecBytes, "UTF-8"), "UTF-8");
                                        JSONTokener jsonTokener2 = new JSONTokener(str);
                                        JSONObject jsonObject2 = (JSONObject) jsonTokener2.nextValue();

                                        //server端处理结果
                                        boolean success = jsonObject2.getBoolean("success");
                                        // This reply has no verify field, so only success decides
                                        // between the token and 2003.
                                        if (success) {
                                            String accessToken = jsonObject2.getString("access_token");
                                            // The four-argument overload carries the token. This
                                            // is the only ResultCallBack success report in the
                                            // class, since the trusted path launches an activity
                                            // instead.
                                            ResultCallBack.resultCallBack("0", "认证成功", accessToken, auth_type);
                                        } else {
                                            ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type);
                                        }
                                    } else {
                                        //请求验签失败
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type);
                                        return;
                                    }

                                } else {
                                    //请求错误
                                    String results_error = jsonObject.getString("biz_response");
                                    JSONTokener jsonTokener_error = new JSONTokener(results_error);
                                    JSONObject jsonObject_error = (JSONObject) jsonTokener_error.nextValue();
                                    // Same error mapping as the first request: the server code is
                                    // translated and the message is passed through.
                                    String code = jsonObject_error.getString("error_code");
                                    code = Utils.getServerErrCode(code);
                                    String msg = jsonObject_error.getString("error_message");
                                    ResultCallBack.resultCallBack(code, msg, auth_type);
                                    return;
                                }
                            } catch (Exception e) {
                                //系统异常
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
                                return;
                            }
                        }
                    });
        } catch (JSONException e) {
            //数据异常
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type);
        } catch (Exception e) {
            //系统异常
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type);
        }
    }
}
