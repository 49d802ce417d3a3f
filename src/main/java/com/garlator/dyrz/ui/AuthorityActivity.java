/*
 * Shows an authorization screen and, when the user confirms, returns the authentication result
 * through ResultCallBack. onCreate reads auth_type and, for type 10, stored file contents that
 * every callback carries as data. authBtnClick either reports a token handed in through the intent
 * or calls authToken to exchange a code. authToken encrypts and signs the request, posts it with
 * OkHttpUtils, then decodes, decrypts and verifies the reply, mapping each failure to its own
 * result code.
 */
package com.garlator.dyrz.ui;

import android.os.Bundle;
import android.util.Base64;
import android.view.View;
import android.widget.ImageView;

import com.garlator.dyrz.DYRZSDK;
import com.garlator.dyrz.config.Config;
import com.garlator.dyrz.config.Constants;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.DYFileUtil;
import com.garlator.dyrz.utils.MResource;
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

public class AuthorityActivity extends BaseActivity {

    private Integer auth_type;
    private String data = "";
    private ImageView mLogoIV;
    private boolean mIsClick;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // auth_type is an Integer that is unboxed for the comparison below. Any other type leaves
        // data as the empty string.
        auth_type = getIntent().getExtras().getInt("auth_type");
        if(auth_type == 10){
            data = DYFileUtil.read(AuthorityActivity.this, "dyfacePhoto.data");
        }
    }

    @Override
    protected void setContentView() {
        setContentView(MResource.getIdByName(this, "layout", "activity_authority"));
    }

    @Override
    protected void initializeViews() {
        mLogoIV = (ImageView) findViewById(MResource.getIdByName(this, "id", "auth_app_logo_iv"));
        showTitle("认证授权");

        // authBtnClick clears this flag and nothing shown sets it back, so only the first tap
        // reaches the server, even if that request fails.
        mIsClick = true;

        //判断是否是独立接入
        if (getIntent().getExtras().getBoolean("api_auth") == true) {
            //设置左标题栏可用
            left_back_btn.setVisibility(View.VISIBLE);
            // In standalone access the back button reports code "1" as a cancellation, carrying
            // the same auth_type and data as every other outcome.
            left_back_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ResultCallBack.resultCallBack("1", "授权取消", auth_type, data);
                }
            });
        }
    }

    @Override
    protected void initializeData() {
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
    }
    
    public void authBtnClick(View view) {
    	if(mIsClick == false) {
    		return;
    	}
    	
    	mIsClick = false;

        // A non-empty code is exchanged for an access token on the server. Otherwise the token
        // extra is reported as a success directly, even when that extra is absent and getString
        // returns null.
        String code = getIntent().getExtras().getString("code");
        if (code != null && !"".equals(code)) {
            authToken(code);
        } else {
            String token = getIntent().getExtras().getString("token");
            ResultCallBack.resultCallBack("0", "认证成功", token, auth_type, data);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(this.getLocalClassName());
        }
    }

    /**
     * 使用 code 获取 token
     */
    private void authToken(String code) {
        // These outer handlers cover only failures while building and sending the request; errors
        // inside onResponse are caught by that method's own handler.
        try {
            // The whole "code=..." string is URL-encoded, so '=' becomes %3D. These encoded bytes
            // are both encrypted for the server and signed with the app key.
            String param = "code=" + code;
            param = URLEncoder.encode(param, Config.UTF_8);

            String server_cert_str = "";
            // The certificate and the base URL below are chosen by the same build check, so a
            // debug build posts to server_url_t and verifies against server_cert_t.
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                server_cert_str = Constants.server_cert_t;
            } else {
                server_cert_str = Constants.server_cert;
            }

            //公钥加密
            byte[] byte_enc_param = SSLUtils.publicKeyEnc(server_cert_str, param.getBytes());

            //签名
            byte[] byte_sign_param = SSLUtils.sign(param.getBytes(), DYRZSDK.getInstance().getAppKey());
            // Base64.DEFAULT wraps output with newlines, and both values are URL-encoded again
            // when they are added as parameters.
            String sign = Base64.encodeToString(byte_sign_param, Base64.DEFAULT);
            String encryptParam = Base64.encodeToString(byte_enc_param, Base64.DEFAULT);

            String url = "";
            if (DYRZManager.getInstance().getBuild() == DYRZSDK.BUILD_DEBUG) {
                url = Config.server_url_t;
            } else {
                url = Config.server_url;
            }
            // Copied into a final local so the anonymous callback can use it for signature
            // verification.
            final String server_cert = server_cert_str;
            OkHttpUtils
                    .post()
                    .url(url + Config.server_version + Config.auth_token)
                    .addParams("app_id", DYRZSDK.getInstance().getAppID())
                    .addParams("charset", Config.UTF_8)
                    .addParams("channel", "app")
                    .addParams("sign", URLEncoder.encode(sign, Config.UTF_8))
                    .addParams("sign_alg", "SHA256withRSA")
                    .addParams("params", URLEncoder.encode(encryptParam, Config.UTF_8))
                    .addParams("enc_alg", "RSA")
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int id) {
                            // Transport failures report 3001 without any response to inspect.
                            ResultCallBack.resultCallBack("3001", "网络异常", auth_type, data);
                        }

                        @Override
                        public void onResponse(String response, int id) {
                            try {
                                // The whole body is URL-decoded before parsing. A body that is not
                                // a JSON object makes the cast fail and ends in 3002 through the
                                // catch below.
                                String response_str = URLDecoder.decode(response, Config.UTF_8);

                                JSONTokener jsonTokener = new JSONTokener(response_str);

                                //此时还未读取任何JSON数据
                                JSONObject jsonObject = (JSONObject) jsonTokener.nextValue();
                                boolean encrypted = jsonObject.getBoolean("encrypted");
                                // When encrypted is true, biz_response is Base64 ciphertext for
                                // the app key and biz_response_sign is the server's signature over
                                // the decrypted bytes. Otherwise biz_response holds a plain JSON
                                // error object.
                                if (encrypted) {
                                    String biz_response = jsonObject.getString("biz_response");
                                    String biz_response_sign = jsonObject.getString("biz_response_sign");

                                    byte[] byte_biz_response = Base64.decode(biz_response, Base64.DEFAULT);
                                    byte[] decry_byte = SSLUtils.privateKeyDec(byte_biz_response, DYRZSDK.getInstance().getAppKey());

                                    // Verification runs on the decrypted bytes before they are
                                    // parsed, so a mismatch reports 2002 and nothing from the
                                    // payload is used.
                                    boolean bVerify = SSLUtils.verifySign(server_cert, Base64.decode(biz_response_sign, Base64.DEFAULT), decry_byte);
                                    if (!bVerify) {
                                        ResultCallBack.resultCallBack("2002", "验签错误", auth_type, data);
                                        return;
                                    }

                                    String decry_str = new String(decry_byte, Config.UTF_8);
                                    // The plaintext is itself URL-encoded, so it is decoded once
                                    // more before parsing.
                                    decry_str = URLDecoder.decode(decry_str, Config.UTF_8);
                                    //此时还未读取任何JSON数据
                                    JSONTokener biz_jsonTokener = new JSONTokener(decry_str);
                                    JSONObject biz_jsonObject = (JSONObject) biz_jsonTokener.nextValue();

                                    boolean success = biz_jsonObject.getBoolean("success");
                                    if (!success) {
                                        ResultCallBack.resultCallBack("2003", "实名认证处理失败", auth_type, data);
                                        return;
                                    }

                                    // A success payload must carry access_token; if it is missing,
                                    // getString throws and the catch reports 3002.
                                    String access_token = biz_jsonObject.getString("access_token");
                                    ResultCallBack.resultCallBack("0", "认证成功", access_token, auth_type, data);

                                } else {
                                    String errMsg = jsonObject.getString("biz_response");

                                    //此时还未读取任何JSON数据
                                    JSONTokener biz_jsonTokener = new JSONTokener(errMsg);

                                    JSONObject biz_jsonObject = (JSONObject) biz_jsonTokener.nextValue();
                                    String error_code = biz_jsonObject.getString("error_code");
                                    // The server's code is mapped through Utils.getServerErrCode
                                    // before it is reported, while the message is passed on
                                    // unchanged.
                                    error_code = Utils.getServerErrCode(error_code);
                                    String error_message = biz_jsonObject.getString("error_message");
                                    ResultCallBack.resultCallBack(error_code, error_message, auth_type, data);
                                }
                            } catch (Exception ex) {
                                ResultCallBack.resultCallBack("3002", "系统异常", auth_type, data);
                            }
                        }
                    });
        } catch (JSONException e) {
            ResultCallBack.resultCallBack("3003", "数据异常", auth_type, data);
        } catch (Exception e) {
            ResultCallBack.resultCallBack("3002", "系统异常", auth_type, data);
        }
    }
}
