/*
 * Runs a three-step biometric registration for one user. regInit checks the device and builds a
 * request/register JSON message for the caller to send to the server. register takes the server's
 * reply, decodes its Base64 payload and passes it to the authenticator's process call with this
 * object as listener. The authenticator answers through onStatus and onResult, which map its
 * numeric codes to this SDK's status and error enums and, on success, build the response/register
 * JSON. regFinish reads the server's final reply and stores the returned token. The caller's
 * listener is a field set by register, so register must run before the authenticator calls back.
 */
package com.valmeza.etas.biz;

import android.Manifest;
import android.os.Build;
import android.util.Base64;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.implememt.Common;
import com.valmeza.etas.model.json.Attestation;
import com.valmeza.etas.model.json.IfaaRequest;
import com.valmeza.etas.model.json.IfaaResponse;
import com.valmeza.etas.model.json.IfaaServerRequest;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.model.json.Tbs;
import com.valmeza.etas.model.json.Transaction;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.util.CommonUtils;

/**
 * 用户注册
 */
public class EtasRegister implements AuthenticatorCallback {

	/**
	 * Set only when the constructor gets a non-null argument; the methods below read it without
	 * checking for null.
	 */
	private IfaaBaseInfo ifaaBaseInfo = null;
	/**
	 * Caller's listener, stored by register and read by onStatus, onResult and
	 * sendAuthStatusCodeComplete; only the last of these checks it for null, so it can run before
	 * register has stored one.
	 */
	private EtasAuthenticatorCallback ifaaAuthenticatorCallback = null;
	/**
	 * Handed to the authenticator's process call as the AuthenticatorCallback that later receives
	 * onStatus and onResult.
	 */
	private EtasRegister self = null;

	/**
	 * 注册构造函数.
	 */
	public EtasRegister(IfaaBaseInfo ifaaBaseInfo) {
		// On null input the constructor logs and returns early, leaving both fields null instead
		// of throwing.
		if (IfaaCommonUtils.isNull(ifaaBaseInfo)) {
			String errorMsg = "传入参数错误, ifaaBaseInfo == null";
			MyLog.error(errorMsg);
			return;
		}
		this.ifaaBaseInfo = ifaaBaseInfo;
		this.self = this;
	}

	/**
	 * <p>
	 * 此接口用于注册指纹(IFAA协议注册)
	 * 1、检查指纹软硬件支持情况
	 * 2、检查是否录入指纹或者人脸信息
	 * 3、获取TEE安全信息
	 * 4、封装请求request/register数据结构，并返回给调用者。
	 * </p>
	 *
	 * @return ETAS错误码描述
	 */
	public EtasResult regInit() {
		// Checks run in the order support, enrollment, camera permission, then device id, and the
		// first failure returns with its own error code; the request JSON is returned only when
		// all of them pass.
		EtasResult errorMsgInfo;

		MyLog.debug("开始检查是否支持IFAA");
		if (!ifaaBaseInfo.getAuthenticator().isSupported()) {
			String errMsg = "当前系统不支持IFAA";
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_SUPPORT, errMsg);
			return errorMsgInfo;
		}

		MyLog.debug("开始检查当前系统是否有录入指纹或人脸");
		if (!ifaaBaseInfo.getAuthenticator().hasEnrolled()) {
			// Stays null if the auth type is neither fingerprint nor face, and the result then
			// carries a null message.
			String errMsg = null;
			// 判断错误码
			if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
				errMsg = "此设备没有录入指纹，请录入指纹后继续，可引导用户跳转到指纹录入界面";
			} else if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE) {
				errMsg = "此设备没有录入人脸，请录入人脸后继续，可引导用户跳转到人脸录入界面";
			}
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, errMsg);
			return errorMsgInfo;
		}

		// 检查摄像头权限
		if (IFAAAuthTypeEnum.AUTHTYPE_FACE == this.ifaaBaseInfo.getAuthType()
				&& !IfaaCommonUtils.checkPermission(this.ifaaBaseInfo.getContext().getApplicationContext(),
				Manifest.permission.CAMERA)) {
			// Camera permission is required only for face authentication; fingerprint registration
			// skips this check.
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.PERMISSION_DENIED,
					"尚未获得 android.permission.CAMERA 权限");
		}

		// 获取手机TEE认证信息
		String authData = AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null);
		MyLog.debug("authData = " + authData);
		// Base64.DEFAULT wraps the output with line breaks, so the message field carries wrapped
		// Base64 of the auth data's bytes in the platform charset.
		String authDataBase64 = Base64.encodeToString(authData.getBytes(), Base64.DEFAULT);

		// A blank device id stops registration with a TEE error before any request is built.
		if (CommonUtils.isBlank(ifaaBaseInfo.getAuthenticator().getDeviceId())) {
			String errMsg = "TEE 错误:deviceId == null";
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, errMsg);
			return errorMsgInfo;
		}

		// 组织注册请求参数
		IfaaServerRequest ifaawsRequest = new IfaaServerRequest();
		// The outer envelope carries the action, version and transaction; the ifaa part below
		// carries version, auth type, user, app id and the TEE data; onResult builds the same
		// shape with action response/register.
		ifaawsRequest.setAction("request/register");
		ifaawsRequest.setVersion(ifaaBaseInfo.getRequestVersion());

		Transaction transaction = new Transaction();
		transaction.setId(ifaaBaseInfo.getTransactionID());
		transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
		transaction.setType(ifaaBaseInfo.getTransactionType());
		ifaawsRequest.setTransaction(transaction);

		IfaaRequest ifaaRequest = new IfaaRequest();
		ifaaRequest.setVersion(ifaaBaseInfo.getIfaaVersion());
		ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
		ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
		ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext()));
		ifaaRequest.setMessage(authDataBase64); // TEE认证数据
		ifaawsRequest.setIfaa(ifaaRequest);

		String ifaawsRequestStr = ifaawsRequest.toJson();
		MyLog.debug("注册请求 ifaawsRequestStr is : \n" + ifaawsRequestStr);

		// On success the result's message is the JSON request itself, not readable text; the
		// caller sends it to the server and passes the reply to register.
		return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaawsRequestStr);
	}

	/**
	 * <p>
	 * 此函数用于解析服务器端返回的ifaa-response数据，对其中的安全payload数据进行解析，然后调用FingerPrint等. Authenticator<br>
	 * 的process方法，发送给TEE进行安全处理，在接收相关的监听事件之后，返回给服务器端，完成指纹的注册。
	 * </p>
	 * <p>
	 * 服务器端必须要保证返回的数据符合IFAA协议的相关规范。
	 * </p>
	 *
	 * @param ifaaMsg                  请求服务器返回结果
	 * @param ifaAuthenticatorCallback EtasAuthenticatorCallback 对象
	 * @see com.valmeza.etas.EtasResult
	 */
	public void register(String ifaaMsg, EtasAuthenticatorCallback ifaAuthenticatorCallback) {
		EtasResult errorMsgInfo = null;
		// Stored before any check, so each outcome in this method, including the early errors,
		// goes to the same listener, and so onStatus and onResult can reach it later.
		ifaaAuthenticatorCallback = ifaAuthenticatorCallback;
		MyLog.debug("服务器返回数据 ： " + ifaaMsg);
		if (ifaaMsg == null) {
			String errMsg = "返回数据 ifaaMsg 为空";
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}
		// A null from fromJson is taken as an unparseable reply and reported as a server error
		// with the raw text attached.
		IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(ifaaMsg);
		if (ifaaServerResponse == null) {
			String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + ifaaMsg;
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}

		// A reply without an ifaa object is a server error; regFinish opens with the same three
		// null checks.
		IfaaResponse ifaaResponse = ifaaServerResponse.getIfaa();
		if (ifaaResponse == null) {
			String errMsg = "ifaaServerResponse.ifaa == null ";
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}

		// The specific rejection codes are tested before checkIfaaResponseCode, so each maps to
		// its own error enum; a code matched by none of them and refused by that check reaches the
		// final server-error branch.
		MyLog.debug("ifaa.code = " + ifaaResponse.getCode());

		// policy reject，停止后续流程
		if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.POLICY_REJECTED, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}
		// 用户拒绝
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.USER_REJECTED, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}
		// 找不到APPID
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND
				.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}
		// 找不到设备型号
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}
		// 签名失败
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errMsg);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;

		} else if (Common.checkIfaaResponseCode(ifaaResponse.getCode())) {
			// For an accepted code the message field holds Base64 of the data the authenticator
			// has to process.
			String ifaaMessageBase64 = ifaaResponse.getMessage();
			MyLog.debug("ifaaMessageBase64 = " + ifaaMessageBase64);
			if (ifaaMessageBase64 == null) {
				String errMsg = "ifaaMessageBase64 == null ";
				MyLog.error(errMsg);
				errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				ifaaAuthenticatorCallback.onResult(errorMsgInfo);
				return;
			}
			// Decoding uses the platform charset; an empty message string decodes to an empty
			// string, which the next check turns into a server error.
			String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));
			MyLog.debug("ifaaMessage : " + ifaaMessage);

			if ("".equals(ifaaMessage)) {
				String errMsg = "ifaaMessage == null ";
				MyLog.error(errMsg);
				errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				ifaaAuthenticatorCallback.onResult(errorMsgInfo);
				return;
			}

			// 发送相应数据给TEE进行验证
			AuthenticatorMessage authenticatorMessage = new AuthenticatorMessage(2, 2);
			// The decoded text, not its Base64 form, goes to the authenticator; its answers arrive
			// through onStatus and onResult on this object, so in this path register itself
			// reports nothing to the listener.
			authenticatorMessage.setData(ifaaMessage);
			ifaaBaseInfo.getAuthenticator().process(authenticatorMessage, self);

			// 其它情况，如服务器错误，请求消息错误
		} else {
			// The server's own message becomes the error text passed to the listener.
			MyLog.error("服务器错误 ： " + ifaaResponse.getMessage());
			errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR,
					ifaaServerResponse.getIfaa().getMessage());
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);
			return;
		}

		return;
	}

	/**
	 * <p>
	 * 解析服务器返回的注册结果，成功时保存并返回 ifaaToken。
	 * </p>
	 *
	 * @param ifaaMsg 服务器返回的注册结果数据
	 */
	public EtasResult regFinish(String ifaaMsg) {
		MyLog.debug("服务器返回数据 ： " + ifaaMsg);
		// Sent before parsing, so the listener and the default UI get the completed status
		// whatever the reply contains.
		sendAuthStatusCodeComplete();
		if (ifaaMsg == null) {
			String errMsg = "返回数据 ifaaMsg 为空";
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
		}
		IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(ifaaMsg);
		if (ifaaServerResponse == null) {
			String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + ifaaMsg;
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
		}

		IfaaResponse ifaaResponse = ifaaServerResponse.getIfaa();
		if (ifaaResponse == null) {
			String errMsg = "ifaaServerResponse.ifaa == null ";
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
		}

		MyLog.debug("code = " + ifaaResponse.getCode());
		// policy reject，停止后续流程
		if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.POLICY_REJECTED, errMsg);
		}
		// 用户拒绝，停止后续流程
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.USER_REJECTED, errMsg);
		}
		// 找不到APPID
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND
				.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errMsg);
		}
		// 找不到设备型号
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errMsg);
		}
		// 签名失败
		else if (ifaaResponse.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
			String errMsg = ifaaResponse.getMessage();
			MyLog.error(errMsg);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errMsg);

			// 正常结束
		} else if (Common.checkIfaaResponseCode(ifaaResponse.getCode())) {
			// The token comes from ifaa.token or, if that is blank, from the attestation:
			// attestation.tbs is Base64 of a JSON object whose ifaa.token is used.
			IfaaSharedPreferences ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
			String ifaaToken = ifaaResponse.getToken();
			if (CommonUtils.isBlank(ifaaToken)) {
				MyLog.debug("从 attestation 中获取 token");
				Attestation attestation = ifaaResponse.getAttestation();
				if (attestation == null) {
					String errMsg = "ifaa.attestation == null ";
					MyLog.error(errMsg);
					return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				}
				String tbsJsonBase64 = attestation.getTbs();
				if (CommonUtils.isBlank(tbsJsonBase64)) {
					String errMsg = "tbs 字段内容为空";
					MyLog.error(errMsg);
					return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				}
				// Example: a tbs whose Base64 decodes to a JSON object with an ifaa object holding
				// token T yields T; a missing attestation, blank tbs or JSON that Tbs.fromJson
				// cannot read each end as a server error.
				String tbsJsonStr = new String(Base64.decode(tbsJsonBase64.getBytes(), Base64.DEFAULT));
				Tbs tbs = Tbs.fromJson(tbsJsonStr);
				if (tbs == null) {
					String errMsg = "反序列化 tbs 失败";
					MyLog.error(errMsg);
					return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				}
				// Only null is rejected here, unlike the isBlank test on the direct token, so an
				// empty token read from tbs is saved as it is.
				ifaaToken = tbs.getIfaa().getToken();
				if (ifaaToken == null) {
					String errMsg = "tbs.ifaa.token 字段内容为空";
					MyLog.error(errMsg);
					return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				}
			}
			MyLog.debug("ifaaToken 已获取");
			// Persisted through an IfaaSharedPreferences built from the same base info, then
			// returned as the SUCCESS result's message.
			ifaaSharedPreferences.saveIfaaToken(ifaaToken);
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaaToken);

			// 其它情况，如服务器错误，请求消息错误
		} else {
			MyLog.error("服务器错误 ： " + ifaaResponse.getMessage());
			return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SERVER_ERROR,
					ifaaServerResponse.getIfaa().getMessage());
		}
	}

	@Override
	/**
	 * 回调函数状态码 onStatus
	 */
	public void onStatus(int status) {
		// Called by the authenticator while process runs: 1, 2, 103 and 100 map to waiting,
		// inputting, no match and success; any other code is logged and dropped without telling
		// the listener.
		IfaaCommon.AuthStatusCode ifaaStatusCode;
		MyLog.debug("注册 status : " + status);
		if (status == 1) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT;
		} else if (status == 2) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.STATUS_INPUTTING;
		} else if (status == 103) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.STATUS_NO_MATCH;
		} else if (status == 100) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.RESULT_SUCCESS;
		} else {
			MyLog.error("未知状态码 ： " + status);
			return;
		}
		// The listener gets every mapped status; the default UI gets it only when
		// getUsingDefaultAuthUI is true.
		ifaaAuthenticatorCallback.onStatus(ifaaStatusCode);

		if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
			FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatusCode, true);// 弹窗使用Tip

		}
	}

	@Override
	public void onResult(AuthenticatorResponse authenticatorResponse) {
		// The first if-chain picks an error code and message and sends status updates for the
		// failure cases; the result is then tested again for 100. Example: 129 sends
		// RESULT_SYSTEMBLOCK, then RESULT_COMPLETED, then an onResult with
		// STATUS_RESULT_SYSTEM_BLOCK.
		MyLog.debug("注册 AUTH Result : " + authenticatorResponse.getResult());
		// Stays null for 405 and for the two last branches, which send no intermediate status.
		IfaaCommon.AuthStatusCode ifaaStatusCode = null;
		IfaaCommon.IFAAErrorCodeEnum ifaaErrorCode;
		String errorMsg;
		// A result of 100 matches none of the numbered branches and lands in a later one, but the
		// values chosen there are only read in the failure path below.
		if (authenticatorResponse.getResult() == 103) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.RESULT_FAIL;
			ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL;
			ifaaAuthenticatorCallback.onStatus(ifaaStatusCode);
			if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
				FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatusCode, true);// 弹窗使用Tip
			}
			errorMsg = "系统指纹验证失败";
		} else if (authenticatorResponse.getResult() == 102) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.RESULT_CANCELED;
			ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_CANCELED;
			errorMsg = "认证操作已被取消";
			if (ifaaBaseInfo.getUsingDefaultAuthUI() && FingerPrintAuthActivity.getIsfailback()) {
				// When the default UI has its static fallback flag set, the cancel is reported as
				// a fallback and the flag is cleared, so the next cancel is reported as a plain
				// cancel.
				ifaaStatusCode = IfaaCommon.AuthStatusCode.RESULT_FALLBACK;
				ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK;
				FingerPrintAuthActivity.setIsfailback(false);
				errorMsg = "认证操作已被取消并跳转到其他操作";
			}
			ifaaAuthenticatorCallback.onStatus(ifaaStatusCode);
		} else if (authenticatorResponse.getResult() == 129) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK;
			ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_BLOCK;
			ifaaAuthenticatorCallback.onStatus(ifaaStatusCode);
			if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
				FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatusCode, true);// 弹窗使用Tip
			}
			errorMsg = "连续多次校验失败，指纹校验被暂时锁定";
		}

		else if (authenticatorResponse.getResult() == 113) {
			ifaaStatusCode = IfaaCommon.AuthStatusCode.RESULT_TIMEOUT;
			ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TIMEOUT;
			ifaaAuthenticatorCallback.onStatus(ifaaStatusCode);
			if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
				FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatusCode, true);// 弹窗使用Tip
			}
			errorMsg = "认证超时";
		} else if (authenticatorResponse.getResult() == 405) {
			// No intermediate status is sent for this code, only the TEE error in the final
			// result.
			MyLog.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
			errorMsg = "TEE调用返回空";
			ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
		} else if (authenticatorResponse.getErrorMessage() != null
				&& authenticatorResponse.getErrorMessage().contains("NOT_SUPPORT_ERROR_TYPE")
				&& "Xiaomi".equalsIgnoreCase(Build.BRAND)) {
			// Only for one device brand whose error text contains NOT_SUPPORT_ERROR_TYPE is this a
			// system error asking for an OS update; other devices with that text fall to the
			// generic TEE error.
			errorMsg = "错误 : 手机系统问题, 请升级系统版本";
			ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_ERROR;
		} else {
			// The authenticator's own error message is appended so the caller can tell the TEE
			// failures apart.
			errorMsg = "错误 : TEE 认证失败. 错误信息为 " + authenticatorResponse.getErrorMessage();
			ifaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
		}

		if (authenticatorResponse.getResult() == 100) {
			// 系统指纹表示成功，处理后续流程
			String responseData = authenticatorResponse.getData();
			MyLog.debug("responseData : " + responseData);
			// Flag 0 is Base64.DEFAULT, the same wrapped encoding regInit uses for its message.
			String responseDataBase64 = Base64.encodeToString(responseData.getBytes(), 0);
			// 传递报文
			IfaaServerRequest ifaawsRequest = new IfaaServerRequest();
			// Same envelope as in regInit but with action response/register and the TEE output as
			// message; the caller gets it as the SUCCESS result's message, sends it to the server
			// and passes the reply to regFinish.
			ifaawsRequest.setAction("response/register");
			ifaawsRequest.setVersion(ifaaBaseInfo.getRequestVersion());

			Transaction transaction = new Transaction();
			transaction.setId(ifaaBaseInfo.getTransactionID());
			transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
			transaction.setType(ifaaBaseInfo.getTransactionType());
			ifaawsRequest.setTransaction(transaction);

			IfaaRequest ifaaRequest = new IfaaRequest();
			ifaaRequest.setVersion(ifaaBaseInfo.getIfaaVersion());
			ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
			ifaaRequest.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext()));
			ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
			ifaaRequest.setMessage(responseDataBase64);
			ifaawsRequest.setIfaa(ifaaRequest);

			String ifaaRequestData = ifaawsRequest.toJson();
			MyLog.info("注册响应 ifaaRequestData is : \n" + ifaaRequestData);
			EtasResult errorMsgInfo = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
			ifaaAuthenticatorCallback.onResult(errorMsgInfo);

		} else {// 其它情况，异常、重试等
			// 指纹模块返回错误，发送认证错误回调报文
			sendAuthStatusCodeComplete();

			// Sent after the completed status, so the listener sees the end of the prompt before
			// the error result.
			EtasResult etasResult = new EtasResult(ifaaErrorCode, errorMsg);
			ifaaAuthenticatorCallback.onResult(etasResult);
		}
		return;
	}

	/**
	 * 发送认证结束状态码
	 */
	public void sendAuthStatusCodeComplete() {
		// Called from regFinish and from failures in onResult; the default UI gets the completed
		// status whenever getUsingDefaultAuthUI is true, even if no listener is stored.
		MyLog.debug("sendAuthStatusCodeComplete");
		IfaaCommon.AuthStatusCode ifaaStatusCode = IfaaCommon.AuthStatusCode.RESULT_COMPLETED;
		if (ifaaAuthenticatorCallback != null) {
			ifaaAuthenticatorCallback.onStatus(ifaaStatusCode);
		}
		if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
			FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatusCode, true);// 弹窗使用Tip
		}
	}
}
