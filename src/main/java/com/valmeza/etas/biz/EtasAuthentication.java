/*
 * Drives one biometric authentication round trip between the local authenticator and an
 * application server that the caller talks to. authInit checks device support, enrolment, camera
 * permission for face, the stored token and the device id, then returns the "request/auth" JSON
 * for the caller to send. auth parses the server's reply, keeps its decoded challenge and hands it
 * to the authenticator with this object as callback. onStatus and onResult then relay progress to
 * the caller's callback and, on a match, build the "response/auth" JSON. authFinish interprets the
 * server's final verdict, and authAgain replays the kept challenge.
 */
package com.valmeza.etas.biz;

import android.Manifest;
import android.os.Build;
import android.util.Base64;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaBaseInfo.IFAAAuthTypeEnum;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.activity.FaceAuthActivity;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.implememt.Common;
import com.valmeza.etas.implememt.Common.IFAA_RESPONSE_CODES;
import com.valmeza.etas.model.json.IfaaRequest;
import com.valmeza.etas.model.json.IfaaResponse;
import com.valmeza.etas.model.json.IfaaServerRequest;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.model.json.Transaction;
import com.valmeza.etas.utils.IfaaCommonUtils;
import com.valmeza.etas.utils.IfaaSharedPreferences;
import com.valmeza.etas.utils.KPI;
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.auth.AuthenticatorCallback;
import com.zenletra.sdk.auth.message.AuthenticatorMessage;
import com.zenletra.sdk.auth.message.AuthenticatorResponse;
import com.zenletra.sdk.util.CommonUtils;

/**
 * Acts as the authenticator's callback, so onStatus and onResult arrive only after auth or
 * authAgain has called process with this instance.
 */
public class EtasAuthentication implements AuthenticatorCallback {
	/**
	 * Stays null if the constructor was given null, in which case every other method dereferences
	 * it.
	 */
	private IfaaBaseInfo ifaaBaseInfo = null;
	/**
	 * Base64 of the last successful authenticator response data; authFinish hands it back when the
	 * server reports WRONG_AUTHDATAINDEX.
	 */
	public String ifaaTemplateUdMessage = null;
	private IfaaSharedPreferences ifaaSharedPreferences = null;

	private EtasAuthenticatorCallback ifaaAuthenticatorCallback = null;

	/**
	 * Loaded by authInit and returned as the success message of authFinish, so authInit must run
	 * first in each round.
	 */
	private String ifaaToken = null;
	/**
	 * Decoded server challenge kept by auth so that authAgain can resubmit the same data to the
	 * authenticator.
	 */
	private String ifaaAuthMessage;
	/**
	 * Counts no-match statuses (103); onResult compares it against 3 when the result is 101.
	 */
	private int verifyCount = 0;

	private KPI kpiBizServer = new KPI("kpiBizServer");

	/**
	 * A null info is only logged, so no exception is thrown here; the preferences store is tied to
	 * the given info.
	 */
	public EtasAuthentication(IfaaBaseInfo ifaaBaseInfo) {
		if (IfaaCommonUtils.isNull(ifaaBaseInfo)) {
			MyLog.error("传入参数错误, ifaaBaseInfo == null");
			return;
		}
		this.ifaaBaseInfo = ifaaBaseInfo;
		ifaaSharedPreferences = new IfaaSharedPreferences(this.ifaaBaseInfo);
	}

	/**
	 * Each check returns early with its own error code, in the order support, enrolment, camera
	 * permission for face, stored token and device id; the token is cleared first so a failed call
	 * leaves no stale token.
	 */
	public EtasResult authInit() {
		ifaaToken = null;

		MyLog.debug("开始检查是否支持IFAA");
		// Fails with STATUS_NOT_SUPPORT before any enrolment or token check.
		if (!ifaaBaseInfo.getAuthenticator().isSupported()) {
			String msg = "当前系统不支持IFAA";
			MyLog.error(msg);
			return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_SUPPORT, msg);
		}
		MyLog.debug("当前系统支持 IFAA :)");

		MyLog.debug("开始检查当前系统是否有录入指纹或人脸");
		// For an auth type that is neither fingerprint nor face the logged and returned message is
		// null.
		if (!ifaaBaseInfo.getAuthenticator().hasEnrolled()) {
			String msg = null;
			if (IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT == ifaaBaseInfo.getAuthType()) {
				msg = "此设备没有录入指纹，请录入指纹后继续，可引导用户跳转到指纹录入界面";
			} else if (IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType()) {
				msg = "此设备没有录入人脸，请录入人脸后继续，可引导用户跳转到人脸录入界面";
			}
			MyLog.error(msg);
			return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_ENROLLED, msg);
		}

		// 检查权限
		if (IFAAAuthTypeEnum.AUTHTYPE_FACE == ifaaBaseInfo.getAuthType() && !IfaaCommonUtils.checkPermission(ifaaBaseInfo.getContext().getApplicationContext(), Manifest.permission.CAMERA)) {
			return new EtasResult(IFAAErrorCodeEnum.PERMISSION_DENIED, "尚未获得 android.permission.CAMERA 权限");
		}

		// 读取 token
		ifaaToken = ifaaSharedPreferences.getIfaaToken();
		// A blank token means no registration was stored locally, or it was cleared by auth after
		// a token-not-found reply.
		if (CommonUtils.isBlank(ifaaToken)) {
			String msg = "本地为未注册状态";
			MyLog.error(msg);
			return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, msg);
		}
		
		// 检查 TEE 返回数据
        if (CommonUtils.isBlank(ifaaBaseInfo.getAuthenticator().getDeviceId())) {
        	// The device id is only checked for blankness here; it is not copied into the request
        	// built below.
        	String msg = "TEE 错误:deviceId == null";
            MyLog.error(msg);
            return new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, msg);
        }

		// Wraps the transaction fields and the inner request into one JSON document that the
		// caller sends to the server.
		IfaaServerRequest ifaawsRequest = new IfaaServerRequest();

		ifaawsRequest.setAction("request/auth");

		ifaawsRequest.setVersion(ifaaBaseInfo.getRequestVersion());

		Transaction transaction = new Transaction();
		transaction.setId(ifaaBaseInfo.getTransactionID());
		transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
		transaction.setType(ifaaBaseInfo.getTransactionType());

		ifaawsRequest.setTransaction(transaction);

		IfaaRequest ifaaRequest = new IfaaRequest();
		ifaaRequest.setVersion(ifaaBaseInfo.getIfaaVersion());
		ifaaRequest.setToken(ifaaToken);
		ifaaRequest.setUserid(ifaaBaseInfo.getUserID());
		ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());
		String appid = IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext().getApplicationContext());
		ifaaRequest.setAppid(appid);

		// Authenticator data for this context is Base64-encoded before being placed in the message
		// field; Base64.DEFAULT inserts line breaks, which become part of the JSON string.
		String ifaaMessage = AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null);

		String ifaaMessageBase64 = Base64.encodeToString(ifaaMessage.getBytes(), Base64.DEFAULT);
		ifaaRequest.setMessage(ifaaMessageBase64);
		ifaaRequest.setAuthType(ifaaBaseInfo.getAuthType().getValue());

		ifaawsRequest.setIfaa(ifaaRequest);

		String ifaaRequestData = ifaawsRequest.toJson();
		MyLog.debug("认证请求 ifaaRequestData is : \n" + ifaaRequestData);
	
		// On success the message slot of the result carries the request JSON rather than a
		// description.
		return new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
	}

	/**
	 * The callback is stored first because the authenticator later reports through onStatus and
	 * onResult, which use it. Error results are delivered straight to it, while a successful
	 * challenge produces no result here and the outcome arrives later from onResult.
	 */
	public void auth(String info, EtasAuthenticatorCallback ifaaAuthenticatorCallback) {
		EtasResult ifaaResult = null;

		this.ifaaAuthenticatorCallback = ifaaAuthenticatorCallback;
		// Logs the KPI end mark for the server round trip.
		MyLog.info(kpiBizServer.end());

		MyLog.debug(" 服务器返回数据 ： " + info);
		if (info == null) {
			String msg = "返回数据 ifaaMsg 为空";
			MyLog.error(msg);
			ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
		} else {
			IfaaServerResponse ifaawsResponse = IfaaServerResponse.fromJson(info);
			if (ifaawsResponse == null) {
				String msg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
				MyLog.error(msg);
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
			} else {
				IfaaResponse ifaa = ifaawsResponse.getIfaa();
				if (ifaa == null) {
					String msg = "ifaaServerResponse.ifaa == null ";
					MyLog.error(msg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
				} else {
					MyLog.debug("ifaa.code = " + ifaa.getCode());
					// The five specific rejection codes are tested before the generic
					// checkIfaaResponseCode test, so each maps to its own error enum instead of
					// SERVER_ERROR.
					if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.POLICY_REJECTED, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.USER_REJECTED, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, msg);
					} else if (!Common.checkIfaaResponseCode(ifaa.getCode())) {
						String msg = null;
						// Saving a null token makes the next authInit return STATUS_NOT_REGISTERED
						// until registration stores a new one.
						if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
							msg = "服务器端尚未注册，请注册后再发起认证操作 (清空token)";
							MyLog.error(msg);
							IfaaSharedPreferences ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
							ifaaSharedPreferences.saveIfaaToken(null);
						} else {
							msg = ifaa.getMessage();
						}
						MyLog.error("服务器错误 ： " + msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
					} else {// 认证成功
						String ifaaMessageBase64 = ifaa.getMessage();
						MyLog.debug("ifaaMessageBase64 = " + ifaaMessageBase64);

						// Both a missing Base64 field and one that decodes to an empty string are
						// reported as SERVER_ERROR.
						if (ifaaMessageBase64 == null) {
							String msg = "ifaaMessageBase64 == null ";
							MyLog.error(msg);
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
						} else {
							// The string is built with the platform default charset.
							String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));
							MyLog.debug("ifaaMessage : " + ifaaMessage);

							if ("".equals(ifaaMessage)) {
								String msg = "ifaaMessage == null ";
								MyLog.error(msg);
								ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
							} else {
								// 将第一次从服务器返回的 ifaaMessage 数据备份
								this.ifaaAuthMessage = ifaaMessage;

								// The decoded challenge goes to the authenticator with this object
								// as the receiver of its status and result callbacks.
								AuthenticatorMessage authenticatorMessage = new AuthenticatorMessage(3, 2);
								authenticatorMessage.setData(ifaaMessage);
								ifaaBaseInfo.getAuthenticator().process(authenticatorMessage, this);
								// Resets the no-match counter after each new submission.
								verifyCount = 0;
							}
						}
					}
				}
			}
		}

		// A null result means the challenge went to the authenticator and the outcome will come
		// from onResult instead.
		if (ifaaResult != null)
			ifaaAuthenticatorCallback.onResult(ifaaResult);
	}

	/**
	 * Marks the flow completed before parsing, so the status callback and the default UI see
	 * RESULT_COMPLETED whatever the server answered. The rejection codes map as in auth; the
	 * result is returned directly rather than sent through the callback.
	 */
	public EtasResult authFinish(String info) {

		MyLog.debug("认证结束");
		sendAuthStatusCodeComplete();

		MyLog.info(kpiBizServer.end());
		MyLog.debug(" 服务器返回数据 ： " + info);

		EtasResult ifaaResult = null;

		if (info == null) {
			String msg = "返回数据 info 为空";
			MyLog.error(msg);
			ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
		} else {
			IfaaServerResponse ifaawsResponse = IfaaServerResponse.fromJson(info);
			if (ifaawsResponse == null) {
				String msg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + info;
				MyLog.error(msg);
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
			} else {
				IfaaResponse ifaa = ifaawsResponse.getIfaa();

				if (ifaa == null) {
					String msg = "ifaaServerResponse.ifaa == null ";
					MyLog.error(msg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, msg);
				} else {
					MyLog.debug("ifaa.code = " + ifaa.getCode());

					if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.POLICY_REJECTED, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.USER_REJECTED, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, msg);
					} else if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
						String msg = ifaa.getMessage();
						MyLog.error(msg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, msg);
					} else if (Common.checkIfaaResponseCode(ifaa.getCode())) {
						MyLog.debug("bizServer认证成功");
						// Returns the token loaded by authInit as the success message.
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaToken);
					} else {
						if (ifaa.getCode() == IFAA_RESPONSE_CODES.IFAA_ERR_WRONG_AUTHDATAINDEX.getValue()) {
							MyLog.info("此指位服务器端尚未注册，可以做指位更新操作了：");
							// Returns the Base64 response data kept by onResult, for example so
							// the caller can attempt a template update.
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.WRONG_AUTHDATAINDEX, ifaaTemplateUdMessage);
						} else {
							MyLog.error("服务器错误 ： " + ifaa.getMessage());
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, ifaa.getMessage());
						}
					}
				}
			}
		}
		return ifaaResult;
	}

	/**
	 * 认证器在process方法中回调此方法更新认证过程 status: 1
	 * STR_STATUS_CODE_WAITING_FOR_INPUT tee返回信息，等待用户输入指纹 status: 2
	 * STR_STATUS_CODE_INPUTTING tee返回信息，用户输入指纹中 status: 103
	 * RESULT_NO_MATCH 匹配失败 status: 100 STR_RESULT_SUCCESS 匹配成功
	 * status: 113 RESULT_TIMEOUT 超时
	 */
	@Override
	public void onStatus(int statusCode) {
		// Maps raw codes 1, 2, 103, 100 and 113 to status values; any other code is logged and
		// dropped without reaching the callback or UI.
		MyLog.debug("认证 status : " + statusCode);

		IfaaCommon.AuthStatusCode ifaaStatus = null;

		if (statusCode == 1) {
			ifaaStatus = IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT;
		} else if (statusCode == 2) {
			ifaaStatus = IfaaCommon.AuthStatusCode.STATUS_INPUTTING;
		} else if (statusCode == 103) {
			ifaaStatus = IfaaCommon.AuthStatusCode.STATUS_NO_MATCH;
			// For example, two wrong fingers in a row report STATUS_NO_MATCH twice and leave the
			// counter at 2.
			verifyCount++;
		} else if (statusCode == 100) {
			ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_SUCCESS;
		} else if (statusCode == 113) {
			ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_TIMEOUT;
		} else {
			MyLog.error("未知状态码 ： " + statusCode);
			return;

		}

		// The caller is notified before the default UI, so both see the same status.
		ifaaAuthenticatorCallback.onStatus(ifaaStatus);

		// Fingerprint and face screens are updated only when the built-in UI is enabled; face UI
		// also receives this object and the callback.
		if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
			if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
				FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatus, false);
			} else
				FaceAuthActivity.onStatus(this, ifaaBaseInfo, ifaaStatus, ifaaAuthenticatorCallback);
		}
	}

	/**
	 * Classifies the authenticator's final code into a status and error code, reports failures to
	 * the default UI, and on code 100 builds the "response/auth" JSON; the outcome reaches the
	 * caller only through the stored callback.
	 */
	@Override
	public void onResult(AuthenticatorResponse response) {
		EtasResult ifaaResult = null;

		MyLog.debug("认证 AUTH Result : " + response.getResult());

		String info = null;
		IfaaCommon.IFAAErrorCodeEnum iFAAErrorCodeEnum = null;
		IfaaCommon.AuthStatusCode ifaaStatus = null;
		// Code 103 is a failed match; the message text is set only when the default UI is enabled
		// and the type is fingerprint or face.
		if (response.getResult() == 103) {
			ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_FAIL;
			iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL;

			ifaaAuthenticatorCallback.onStatus(ifaaStatus);
			if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
				if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
					FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatus, false);
					info = "系统指纹验证失败";
				} else if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FACE) {
					FaceAuthActivity.onStatus(this, ifaaBaseInfo, ifaaStatus, ifaaAuthenticatorCallback);
					info = "系统人脸验证失败";
				}
			}
		} else if (response.getResult() == 102) {
			ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_CANCELED;
			iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_CANCELED;
			info = "认证操作已被取消";

			// A cancel becomes RESULT_FALLBACK when the built-in fingerprint UI flagged a
			// fallback; the flag is reset so the next cancel is a plain cancel.
			if (ifaaBaseInfo.getUsingDefaultAuthUI() && ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT && FingerPrintAuthActivity.getIsfailback()) {
				ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_FALLBACK;
				iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK;
				FingerPrintAuthActivity.setIsfailback(false);
				info = "认证操作已被取消并跳转到其他操作";
			}

			ifaaAuthenticatorCallback.onStatus(ifaaStatus);
		} else if (response.getResult() == 129) {
			ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK;
			iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_BLOCK;

			ifaaAuthenticatorCallback.onStatus(ifaaStatus);
			if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
				if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
					FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatus, false);
					info = "连续多次校验失败，指纹校验被暂时锁定";
				} else {
					info = "连续多次校验失败，人脸校验被暂时锁定";
					FaceAuthActivity.onStatus(this, ifaaBaseInfo, ifaaStatus, ifaaAuthenticatorCallback);
				}

			}
		} else if (response.getResult() == 113) {
			ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_TIMEOUT;
			iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TIMEOUT;

			ifaaAuthenticatorCallback.onStatus(ifaaStatus);
			if (ifaaBaseInfo.getUsingDefaultAuthUI() && ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
				FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatus, false);
			}
			info = "认证超时";

		} else if (response.getResult() == 405) { // tee调用返回空
			// No status is sent for this case; only the error code and text are set.
			MyLog.error("错误 ： RESULT_TEE_INVOKE_RETURN_NULL");
			info = "TEE调用返回空";
			iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
		} else if (response.getErrorMessage() != null && response.getErrorMessage().contains("NOT_SUPPORT_ERROR_TYPE") && "Xiaomi".equalsIgnoreCase(Build.BRAND)) {
			info = "错误 : 手机系统问题, 请升级系统版本";
			iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_ERROR;
		} else {
			info = "错误 : TEE 认证失败. 错误信息为 " + response.getErrorMessage();
			iFAAErrorCodeEnum = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR;
		}

		// 认证不成功时返回错误信息
		if (response.getResult() != 100) {
			// Every non-100 code, including 101, reaches this branch and marks the flow completed.
			MyLog.error(info);
			sendAuthStatusCodeComplete();
			// Only fingerprint builds an error result here; for other types ifaaResult stays null
			// and the callback's onResult is not called.
			if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
				// Example: result 101 after one no-match gives verifyCount 1, which is below 3, so
				// CLIENT_ERROR_MULTI_FP_NOT_SUPPORT is returned with the token; at 3 or more the
				// general error from above is used.
				if (response.getResult() == 101 && verifyCount < 3) {
					ifaaResult = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.CLIENT_ERROR_MULTI_FP_NOT_SUPPORT, ifaaToken);
				} else {
					ifaaResult = new EtasResult(iFAAErrorCodeEnum, info);
				}
			}
		} else {// 认证成功则返回响应数据
			// Mirrors authInit's request shape with action "response/auth", but sets no token or
			// version on the inner request.
			IfaaServerRequest ifaawsRequest = new IfaaServerRequest();

			ifaawsRequest.setAction("response/auth");

			ifaawsRequest.setVersion(ifaaBaseInfo.getRequestVersion());

			Transaction transaction = new Transaction();
			transaction.setId(ifaaBaseInfo.getTransactionID());
			transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
			transaction.setType(ifaaBaseInfo.getTransactionType());

			ifaawsRequest.setTransaction(transaction);

			IfaaRequest ifaa = new IfaaRequest();
			String responseData = response.getData();
			MyLog.debug("responseData = " + responseData);

			// Stored so that authFinish can return it for a WRONG_AUTHDATAINDEX reply.
			String responseDataBase64 = Base64.encodeToString(responseData.getBytes(), Base64.DEFAULT);
			ifaaTemplateUdMessage = responseDataBase64;

			ifaa.setUserid(ifaaBaseInfo.getUserID());

			ifaa.setAppid(IfaaCommonUtils.getApplicationID(ifaaBaseInfo.getContext().getApplicationContext()));
			ifaa.setAuthType(ifaaBaseInfo.getAuthType().getValue());
			ifaa.setMessage(responseDataBase64);
			ifaa.setAuthType(ifaaBaseInfo.getAuthType().getValue());

			ifaawsRequest.setIfaa(ifaa);
			String ifaaRequestData = ifaawsRequest.toJson();
			MyLog.debug("认证响应 ifaaRequestData is : \n" + ifaaRequestData);

			// The caller is expected to send this JSON to the server and pass the reply to
			// authFinish.
			ifaaResult = new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
		}

		// Skipped for non-fingerprint failures, which are reported only through status updates.
		if (ifaaResult != null) {
			ifaaAuthenticatorCallback.onResult(ifaaResult);
		}
	}

	/**
	 * Sends RESULT_COMPLETED to the callback when one is set, but the default UI branch
	 * dereferences the base info regardless.
	 */
	public void sendAuthStatusCodeComplete() {
		MyLog.debug("sendAuthStatusCodeComplete");
		IfaaCommon.AuthStatusCode ifaaStatus = IfaaCommon.AuthStatusCode.RESULT_COMPLETED;
		if (ifaaAuthenticatorCallback != null)
			ifaaAuthenticatorCallback.onStatus(ifaaStatus);
		if (ifaaBaseInfo.getUsingDefaultAuthUI()) {
			if (ifaaBaseInfo.getAuthType() == IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT) {
				FingerPrintAuthActivity.onStatus(ifaaBaseInfo, ifaaStatus, false);
			} else
				FaceAuthActivity.onStatus(this, ifaaBaseInfo, ifaaStatus, ifaaAuthenticatorCallback);
		}
	}

	/**
	 * Resubmits the challenge kept by the last successful auth; before that, the data set here is
	 * null.
	 */
	public void authAgain() {
		AuthenticatorMessage authenticatorMessage = new AuthenticatorMessage(3, 2);
		authenticatorMessage.setData(ifaaAuthMessage);
		ifaaBaseInfo.getAuthenticator().process(authenticatorMessage, this);
	}
}
