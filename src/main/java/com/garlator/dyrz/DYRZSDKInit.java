/*
 * Runs the server init handshake that every auth request passes through before the actual check
 * starts. It builds a client-info and transaction-ID parameter string, URL-encodes it, encrypts it
 * with the server certificate and signs it with the app key, then posts both Base64-encoded to the
 * init endpoint of the debug or release server. The asynchronous response is decoded, decrypted,
 * signature-checked and parsed in stages, and a failed stage reports a code through ResultCallBack
 * and stops. On success it stores merchant name, logo and trust flag in DYRZManager and starts the
 * auth class whose type id is in the returned auth_types list.
 */
package com.garlator.dyrz;

import android.app.Activity;
import android.content.Context;
import android.util.Base64;

import com.garlator.dyrz.api.AuthAlipay;
import com.garlator.dyrz.api.AuthBank;
import com.garlator.dyrz.api.AuthMobile;
import com.garlator.dyrz.api.AuthTencent;
import com.garlator.dyrz.api.AuthTencentWithAlipay;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ResultCallBack;
import com.garlator.dyrz.utils.SSLUtils;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import java.net.URLDecoder;
import java.net.URLEncoder;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class DYRZSDKInit {
    /**
     * authType selects the required auth_types id and whether activity or context is used; unused
     * arguments may be null. Results arrive only through ResultCallBack, since the method returns
     * before the response arrives.
     */
    public void dyrzSDKAppInit(final Activity activity, final Context context, final Integer authType, final String name, final String idNo, final String mobileNo, final String bankNo) {
        try {

            // Client info goes as JSON text inside the parameter string, serialising to a string
            // such as {"version":"1.0","phone":"Android"}.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("version", "1.0");
            jsonObject.put("phone", "Android");
            String jsonStr = jsonObject.toString();

            // The whole string, JSON included, is URL-encoded in one pass next, so '=' and '&'
            // become %3D and %26 too and the server must decode once to recover the pairs.
            String param = "client_info=" + jsonStr + "&transaction_id=" + DYRZManager.getInstance().getTransactionId();
            param = URLEncoder.encode(param, "UTF-8");

            // The chosen certificate is also captured by the response callback to verify the
            // server's signature, so request and response use the same environment.
            String serverCertStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                serverCertStr = Constants.server_cert_t;
            } else {
                serverCertStr = Constants.server_cert;
            }

            // The URL-encoded string is plain ASCII, so getBytes() yields the same bytes under any
            // ASCII-compatible default charset; encryption and signing both use these bytes.
            byte[] pubEncData = SSLUtils.publicKeyEnc(serverCertStr, param.getBytes());
            // The signature covers the plaintext, not the ciphertext, so the receiver has to
            // decrypt before it can verify.
            byte[] priSignData = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT inserts line breaks, which URLEncoder below turns into %0A along with
            // '+', '/' and '=' before they go into the form.
            String signData = Base64.encodeToString(priSignData, Base64.DEFAULT);
            String encData = Base64.encodeToString(pubEncData, Base64.DEFAULT);

            String urlStr;
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                urlStr = Config.server_url_t;
            } else {
                urlStr = Config.server_url;
            }

            // These connect, write and read timeouts apply to this request only, on top of the
            // client set up in DYRZSDK.
            OkHttpUtils
                    .post()
                    .url(urlStr + "/v1/app/init")
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", "UTF-8")
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(signData, "UTF-8"))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encData, "UTF-8"))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .connTimeOut(180000)// milliseconds
                    .writeTimeOut(18000)
                    .readTimeOut(180000)
                    .execute(new StringCallback() {
                        // Network failures, timeouts included, report 3001.
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            ResultCallBack.resultCallBack("3001", "网络异常", authType);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            // Any parsing, decryption or JSON error in this block falls to the
                            // catch below and reports 3002.
                            try {
                                // The body is URL-decoded before parsing; if it is a JSON array or
                                // plain value, the cast throws and the catch reports 3002.
                                String response1 = URLDecoder.decode(response, "UTF-8");
                                JSONTokener jsonTokener = new JSONTokener(response1);
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                // encrypted=true carries the business result; false carries a
                                // plaintext error object in biz_response.
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                if (encrypted) {
                                    String successResponse = jsonObject.getString("biz_response");
                                    String signResponse = jsonObject.getString("biz_response_sign");
                                    String strMsg;

                                    // Decrypts with the app key first, then verifies the server's
                                    // signature over the decrypted bytes, matching the request
                                    // where the signature also covers plaintext.
                                    byte[] byteResponse = SSLUtils.privateKeyDec(Base64.decode(successResponse, Base64.DEFAULT), DYRZSDK.getInstance().getAppKey());
                                    boolean bVerify = SSLUtils.verifySign(serverCertStr, Base64.decode(signResponse, Base64.DEFAULT), byteResponse);
                                    // A failed verification stops here with 2002 before any field
                                    // of the decrypted response is read.
                                    if (bVerify == false) {
                                        ResultCallBack.resultCallBack("2002", "初始化验签错误", authType);
                                        return;
                                    }

                                    // The decrypted bytes are URL-encoded JSON, so they are turned
                                    // into UTF-8 text and then URL-decoded.
                                    String responseStr = URLDecoder.decode(new String(byteResponse, "UTF-8"), "UTF-8");
                                    JSONTokener responseJsonTokener = new JSONTokener(responseStr);
                                    final JSONObject responseJsonObject = (JSONObject) responseJsonTokener.nextValue();
                                    // success=false ends with 2003; data is read only when it is
                                    // true.
                                    boolean bSuccess = responseJsonObject.getBoolean("success");
                                    if (bSuccess == false) {
                                        ResultCallBack.resultCallBack("2003", "初始化处理失败", authType);
                                        return;
                                    }

                                    // data holds JSON as a string inside the response, so it is
                                    // parsed a second time.
                                    String data = responseJsonObject.getString("data");
                                    JSONTokener dataJsonTokener = new JSONTokener(data);
                                    final JSONObject dataJsonObject = (JSONObject) dataJsonTokener.nextValue();

                                    // Status 1 continues; 2 reports 2005 with one message and
                                    // every other value reports 2005 with another.
                                    int iStatus = dataJsonObject.getInt("status");
                                    if (iStatus != 1) {
                                        if (iStatus == 2) {
                                            strMsg = "商户停用";
                                        } else {
                                            strMsg = "商户注销";
                                        }
                                        ResultCallBack.resultCallBack("2005", strMsg, authType);
                                        return;
                                    }

                                    // Name, logo and trust flag are stored in DYRZManager before
                                    // any auth step is started.
                                    String appName = dataJsonObject.getString("name");
                                    DYRZManager.getInstance().setAppName(appName);
                                    String appLogo = responseJsonObject.getString("logo");
                                    DYRZManager.getInstance().setAppLogo(appLogo);
                                    boolean trusted = dataJsonObject.getBoolean("trusted");
                                    DYRZManager.getInstance().setAppTrust(trusted);

                                    dataJsonObject.getString("auth_types");
                                    // auth_types is an array of objects with an integer id; each
                                    // case below scans it for its own id.
                                    JSONArray jsonArray = dataJsonObject.getJSONArray("auth_types");
                                    // authType to required id: 1 to 6 AuthMobile, 2 to 7 AuthBank,
                                    // 3 to 1 AuthTencent, 4 to 8 AuthAlipay, 8 to 34
                                    // AuthTencentWithAlipay; for example a bank request whose
                                    // auth_types holds ids 6 and 1 finds no 7 and reports 2006.
                                    switch (authType) {
                                        case 1: {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject appJsonObject = jsonArray.getJSONObject(i);
                                                int typeId = appJsonObject.getInt("id");
                                                // Returning right after starting the check means the
                                                // 2006 report after the loop runs only when no entry
                                                // matched.
                                                if (typeId == 6) {
                                                    AuthMobile authMobile = new AuthMobile();
                                                    authMobile.authMobile(context, name, idNo, mobileNo);
                                                    return;
                                                }
                                            }
                                            ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                        }
                                        break;

                                        case 2: {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject appJsonObject = jsonArray.getJSONObject(i);
                                                int typeId = appJsonObject.getInt("id");
                                                if (typeId == 7) {
                                                    AuthBank authBank = new AuthBank();
                                                    authBank.authBank(context, name, idNo, mobileNo, bankNo);
                                                    return;
                                                }
                                            }
                                            ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                        }
                                        break;

                                        case 3: {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject appJsonObject = jsonArray.getJSONObject(i);
                                                int typeId = appJsonObject.getInt("id");
                                                if (typeId == 1) {
                                                    // AuthTencent comes from getInstance instead of
                                                    // being constructed per call, and it receives the
                                                    // Activity.
                                                    AuthTencent authTencent = AuthTencent.getInstance();
                                                    authTencent.authFace(activity, name, idNo);
                                                    return;
                                                }
                                            }
                                            ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                        }
                                        break;

                                        case 4: {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject appJsonObject = jsonArray.getJSONObject(i);
                                                int typeId = appJsonObject.getInt("id");
                                                if (typeId == 8) {
                                                    AuthAlipay authAlipay = new AuthAlipay();
                                                    authAlipay.authAlipay(activity, name, idNo);
                                                    return;
                                                }
                                            }
                                            ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                        }
                                        break;

                                        case 8: {
                                            for (int i = 0; i < jsonArray.length(); i++) {
                                                JSONObject appJsonObject = jsonArray.getJSONObject(i);
                                                int typeId = appJsonObject.getInt("id");
                                                if (typeId == 34) {
                                                    AuthTencentWithAlipay authTencentWithAlipay = AuthTencentWithAlipay.getInstance();
                                                    authTencentWithAlipay.faceWithAlipayAuth(activity, name, idNo);
                                                    return;
                                                }
                                            }
                                            ResultCallBack.resultCallBack("2006", "无有效合约", authType);
                                        }
                                        break;

                                        // Any other authType ends here without any callback from
                                        // this method.
                                        default:
                                            break;
                                    }
                                } else {
                                    // On the plaintext error path, biz_response is itself JSON
                                    // text, and its error_message is passed on with code 1001.
                                    String errResponse = jsonObject.getString("biz_response");
                                    JSONTokener errJsonTokener = new JSONTokener(errResponse);
                                    final JSONObject errJsonObject = (JSONObject) errJsonTokener.nextValue();
                                    String errMsg = errJsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack("1001", errMsg, authType);
                                }
                            } catch (Exception e) {
                                // Catches everything from the response path, so a malformed or
                                // truncated reply still reaches the caller as 3002 instead of
                                // escaping the callback.
                                ResultCallBack.resultCallBack("3002", "系统异常", authType);
                            }
                        }
                    });
        } catch (JSONException e) {
            // JSON errors while building the request report 3003; other exceptions, such as an
            // unsupported encoding or an SSLUtils failure, fall to 3002 below.
            ResultCallBack.resultCallBack("3003", "数据异常", authType);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", authType);
        }
    }
}
