/*
 * Checks whether the current user's fingerprint registration is usable, using a locally stored
 * token when there is one and otherwise asking the server first, and reports the outcome through
 * an IfaaStatusCallback. check() picks the path. With a stored token it goes straight to
 * checkLocalStatus. Without one, checkServerStatus builds a JSON request and hands it to the
 * IfaaClient with this object as the callback, so the reply arrives in onCompeleted, which
 * validates it and, when it holds a token, also ends in checkLocalStatus. The parsed server reply
 * is kept in a field so the local check can pass it to onOK, and the stored token is saved or
 * cleared according to the local result.
 */
package com.valmeza.etas.implememt;

import android.util.Base64;

import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.IfaaCommon.IFAAProcess;
import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.callback.IfaaHttpCallback;
import com.valmeza.etas.callback.IfaaStatusCallback;
import com.valmeza.etas.model.json.IfaaRequest;
import com.valmeza.etas.model.json.IfaaResponse;
import com.valmeza.etas.model.json.IfaaServerRequest;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.model.json.Transaction;
import com.valmeza.etas.utils.IfaaClient;
import com.valmeza.etas.utils.IfaaClientImpl;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.valmeza.etas.utils.KPI;
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.util.CommonUtils;

public class IfaaStatus implements IfaaHttpCallback {
    private IfaaBaseInfo ifaaBaseInfo = null;
    private IfaaStatusCallback ifaaStatusCallback = null;
    private IfaaRequestBaseInfo ifaaRequestBaseInfo = null;
    /**
     * Filled from the server reply in onCompeleted and read by checkLocalStatus. It stays null
     * when check() went straight to the local path, and a success response is then built there
     * instead.
     */
    private IfaaServerResponse ifaaServerResponse = null;
    /**
     * Tags every request this class sends, and onCompeleted rejects replies whose process tag
     * differs. The onCompeleted parameter with the same name shadows this field.
     */
    private static final IfaaCommon.IFAAProcess ifaaProcess = IFAAProcess.CHECK_REG_STATUS;
    private IfaaClient ifaaClient = null;
    private IfaaSharedPreferences ifaaSharedPreferences = null;
    /**
     * Started just before the server request and ended at the top of onCompeleted, so its end()
     * reading covers the network round trip.
     */
    private KPI kpiBizServer = new KPI("kpiBizServer");

    public IfaaStatus(IfaaBaseInfo ifaaBaseInfo, IfaaStatusCallback ifaaStatusCallback, IfaaClient ifaaClient) {
        // When either required argument is null the constructor logs and returns, leaving every
        // field at its null default.
        if (IfaaCommonUtils.isNull(ifaaBaseInfo)) {
            MyLog.error("传入参数错误, ifaaBaseInfo == null");
            return;
        }
        if (IfaaCommonUtils.isNull(ifaaStatusCallback)) {
            MyLog.error("传入参数错误, ifaaStatusCallback == null");
            return;
        }
        this.ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
        this.ifaaBaseInfo = ifaaBaseInfo;
        this.ifaaStatusCallback = ifaaStatusCallback;
        // A null client falls back to the built-in IfaaClientImpl, so callers may pass null to use
        // the default transport.
        if (ifaaClient == null) {
            MyLog.debug("用 sdk 自带的 IfaaClientImpl");
            this.ifaaClient = new IfaaClientImpl();
        } else {
            MyLog.debug("用自定义的 IfaaClientImpl");
            this.ifaaClient = ifaaClient;
        }
    }

    /**
     * 查询用户指纹录入的是否存在
     */
    public void check() {
        // The token persisted by an earlier successful local check decides the path. Null means
        // nothing is stored yet, so the server is asked first.
        String ifaaToken = ifaaSharedPreferences.getIfaaToken();
        MyLog.info("ifaaToken = " + ifaaToken);
        if (ifaaToken == null) {
            this.checkServerStatus();
        } else {
            this.checkLocalStatus(ifaaToken);
		}
	}
	
    /**
     * 查询服务器是否有本账号的注册信息
     */
    private void checkServerStatus() {

        IfaaServerRequest ifaawsRequest = new IfaaServerRequest();
        ifaawsRequest.setAction("request/cap");
        ifaawsRequest.setVersion(ifaaBaseInfo.getRequestVersion());

        IfaaRequest ifaa = new IfaaRequest();
        ifaa.setVersion(ifaaBaseInfo.getIfaaVersion());
        ifaa.setAuthType(ifaaBaseInfo.getAuthType().getValue());
        ifaa.setDeviceid(ifaaBaseInfo.getAuthenticator().getDeviceId());
        ifaa.setUserid(ifaaBaseInfo.getUserID());
        ifaa.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext()));

        // The authenticator's auth data is sent Base64-encoded as the message. Base64.DEFAULT
        // inserts line breaks, and getBytes uses the platform default charset.
        String authData = AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null);
        String authDataBase64 = Base64.encodeToString(authData.getBytes(), Base64.DEFAULT);
        ifaa.setMessage(authDataBase64);

        ifaawsRequest.setIfaa(ifaa);

        Transaction transaction = new Transaction();
        transaction.setId(ifaaBaseInfo.getTransactionID());
        transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
        transaction.setType(ifaaBaseInfo.getTransactionType());
        ifaawsRequest.setTransaction(transaction);


        String ifaaRequestData = ifaawsRequest.toJson();
        MyLog.debug("查询状态 ifaaRequestData is : \n" + ifaaRequestData);

        // The request carries the CHECK_REG_STATUS tag so that the reply routed back to
        // onCompeleted can be matched to this process.
        ifaaRequestBaseInfo = new IfaaRequestBaseInfo(ifaaRequestData, ifaaProcess);
        ifaaRequestBaseInfo.setUrl(ifaaBaseInfo.getUrl());

        kpiBizServer.start("注册状态查询请求 ");
        // Runs the request through the client with this object as the IfaaHttpCallback. The result
        // is delivered to onCompeleted, not returned here.
        IfaaCommonUtils.ifaaClientExcute(ifaaClient, ifaaRequestBaseInfo, this);

    }

    @Override
    public void onCompeleted(int status, String info, IFAAProcess ifaaProcess) {
        MyLog.info(kpiBizServer.end());

        MyLog.debug(ifaaProcess + " 服务器返回数据 ： " + info);
        MyLog.debug(ifaaProcess + " 服务器返回status ： " + status);

        if (ifaaProcess == IFAAProcess.CHECK_REG_STATUS) {
            // Any non-200 status is reported as NETWORK_ERROR with the raw info as the message, so
            // a 500 reply, for example, passes its body text through unchanged.
            if (status == 200) {

                // A 200 reply is checked in layers: a non-null body, parseable JSON, then a
                // non-null ifaa block. Each failure ends in SERVER_ERROR before any code is looked
                // at.
                if (info == null) {
                    String errMsg = "返回数据 info 为空";
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
                    return;
                }

                ifaaServerResponse = IfaaServerResponse.fromJson(info);
                if (ifaaServerResponse == null) {
                    String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
                    return;
                }

                IfaaResponse ifaaResponse = ifaaServerResponse.getIfaa();
                if (ifaaResponse == null) {
                    String errMsg = "ifaaServerResponse.ifaa == null ";
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
                    return;
                }

                MyLog.debug("ifaa.code = " + ifaaResponse.getCode());

                // Five specific rejection codes map one to one onto error enums and pass the
                // server's message through. They are tested before the general success check.
                if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
                    String errMsg = ifaaResponse.getMessage();
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.POLICY_REJECTED, errMsg);
                    return;
                } else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
                    String errMsg = ifaaResponse.getMessage();
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.USER_REJECTED, errMsg);
                    return;
                } else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
                    String errMsg = ifaaResponse.getMessage();
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errMsg);
                    return;
                } else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
                    String errMsg = ifaaResponse.getMessage();
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errMsg);
                    return;
                } else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
                    String errMsg = ifaaResponse.getMessage();
                    MyLog.error(errMsg);
                    ifaaStatusCallback.onError(IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errMsg);
                    return;
                }

                // Codes accepted by Common.checkIfaaResponseCode still need a non-blank token,
                // which is then checked against the local authenticator before any success is
                // reported.
                if (Common.checkIfaaResponseCode(ifaaResponse.getCode())) {

                    String token = ifaaResponse.getToken();
                    if (CommonUtils.isBlank(token)) {
                        String errMsg = "token 字段为空，参数异常";
                        MyLog.error(errMsg);
                        ifaaStatusCallback.onError(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);

                    } else {
                        MyLog.debug("账号服务器已经注册，注册的 TOKEN 为 ： " + token);
                        checkLocalStatus(token);
                    }
                } else {
                    String ifaaErrorMessage = ifaaResponse.getMessage();
                    MyLog.error("错误，错误信息为 ： " + ifaaErrorMessage);

                    // Only TOKEN_NOT_FOUND clears the stored token. Other failure codes report
                    // STATUS_NOT_REGISTERED with the server's message and leave storage untouched.
                    if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
                        ifaaStatusCallback.onError(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "您的设备尚未注册 :(");
                        ifaaSharedPreferences.saveIfaaToken(null);
                    } else {
                        ifaaStatusCallback.onError(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, ifaaErrorMessage);
                    }

                }
            } else {
                MyLog.error(ifaaProcess + " 错误，错误信息如下 ： \n" + info);
                ifaaStatusCallback.onError(IFAAErrorCodeEnum.NETWORK_ERROR, info);
            }
        } else {
            ifaaStatusCallback.onError(IFAAErrorCodeEnum.CLIENT_ERROR, "错误 ： ifaaProcess != IFAAProcess.CHECK_REG_STATUS");
        }
    }

    /**
     * 查询本地指纹是否注册
     */
    private void checkLocalStatus(String token) {
        MyLog.debug("开始检查本地注册状态：token = " + token);
        // The authenticator returns an int status for the token. 2 is treated as registered and 0
        // as not registered, 1 and -1 are both reported as STATUS_DELETED, and any other value is
        // reported as CLIENT_ERROR.
        int localStatus = ifaaBaseInfo.getAuthenticator().checkUserStatus(token);

        MyLog.debug("本地注册状态： status = " + localStatus);

        switch (localStatus) {
            case -1:
                //fall through
            case 1: {
                String statusMsg = "本地指纹已经注册，但是注册的指纹模组数据已经被删除";
                MyLog.info(statusMsg);
                ifaaStatusCallback.onError(IFAAErrorCodeEnum.STATUS_DELETED, statusMsg);
            }
            break;
            case 0: {
                String statusMsg = "本地指纹尚未注册";
                MyLog.info(statusMsg);
                ifaaStatusCallback.onError(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, statusMsg);
            }
            break;
            case 2: {
                // Persisting the token here lets the next check() skip the server and go straight
                // to this local check.
                ifaaSharedPreferences.saveIfaaToken(token);
                MyLog.info("账号本地已经注册，注册的 TOKEN 为 ： " + token);
                // When this is reached from check() with a stored token there is no server reply,
                // so a minimal success response carrying the token is built for onOK.
                if (ifaaServerResponse == null) {
                    ifaaServerResponse = new IfaaServerResponse();
                    IfaaResponse ifaaResponse = new IfaaResponse();
                    ifaaResponse.setCode(Common.IFAA_RESPONSE_CODES.IFAA_ERR_SUCCESS.getValue());
                    ifaaResponse.setToken(token);
                    ifaaServerResponse.setIfaa(ifaaResponse);
                }
                ifaaStatusCallback.onOK(ifaaServerResponse);
            }
            break;
            default: {
                ifaaStatusCallback.onError(IFAAErrorCodeEnum.CLIENT_ERROR, "错误 ： 本地注册状态异常");
            }
            break;
        }


        // The token is cleared for status 0 and for unknown values, while 2 has just saved it and
        // 1 or -1 keep it. For example, status 0 removes a token saved earlier, so the next
        // check() asks the server again.
        if (localStatus != 2
                && localStatus != 1
                && localStatus != -1) {
            MyLog.info("清除本地保存的 token 信息, token = " + token);
            ifaaSharedPreferences.saveIfaaToken(null);
        }
    }
}
