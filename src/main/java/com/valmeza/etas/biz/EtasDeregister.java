/*
 * Runs deregistration in two steps. deregInit checks that the authenticator is supported, that a
 * token is stored and that the device has an id, then returns the unregister request as JSON.
 * dereg takes the server's reply and maps its error codes to results. On success it passes the
 * decoded message to the authenticator, with this object as the callback. The authenticator's
 * answer arrives in onResult, which clears the stored token and reports to the callback given to
 * dereg, so deregInit must run before dereg because it fills the token that onResult returns.
 */
package com.valmeza.etas.biz;

import android.util.Base64;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.implememt.Common;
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

public class EtasDeregister implements AuthenticatorCallback{

	private IfaaBaseInfo ifaaBaseInfo = null;
	private IfaaSharedPreferences ifaaSharedPreferences = null;
	/**
	 * Filled by deregInit from storage and returned as the SUCCESS payload in onResult; it stays
	 * empty if deregInit never ran on this instance.
	 */
	private String ifaaToken = "";
	/**
	 * Kept by dereg so that the later onResult call can report to the same caller.
	 */
	private EtasAuthenticatorCallback ifaaAuthenticatorCallback = null;

	public EtasDeregister(IfaaBaseInfo ifaaBaseInfo) {
		// A null argument is only logged, and the constructor returns with both fields still null,
		// so a usable instance needs a non-null ifaaBaseInfo.
		if(IfaaCommonUtils.isNull(ifaaBaseInfo)) {
			 MyLog.error( "传入参数错误, ifaaBaseInfo == null");
			 return;
		}
		
		this.ifaaBaseInfo = ifaaBaseInfo;
		this.ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
	}
	
	
	private KPI kpiBizServer = new KPI("kpiBizServer");
	
	public EtasResult deregInit() {
		EtasResult ifaaResult = null;
		MyLog.debug("开始检查注册环境");
		MyLog.debug("开始检查是否支持IFAA");
		if(!this.ifaaBaseInfo.getAuthenticator().isSupported()) {
			String errMsg = "当前系统不支持IFAA";
			MyLog.error(errMsg );
			return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_SUPPORT, errMsg);
		}
	// The token is kept in the field, not in a local, because onResult later returns it; a blank
	// value means there is no local registration and stops before any request is built.
	ifaaToken = ifaaSharedPreferences.getIfaaToken();
	if(CommonUtils.isBlank(ifaaToken)) {
		String errMsg = "本地为未注册状态";
		MyLog.error(errMsg);
		return new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, errMsg);
	}

	if(CommonUtils.isBlank(this.ifaaBaseInfo.getAuthenticator().getDeviceId() )) {
		String errMsg = "TEE 错误:deviceId == null";
		MyLog.error(errMsg);
		return new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, errMsg);
	}
		// 3 组装注销参数
	    IfaaServerRequest ifaawsRequest = new IfaaServerRequest();
		// 3.1) action
	    ifaawsRequest.setAction("request/unregister");
		// 3.2) version
	    ifaawsRequest.setVersion(ifaaBaseInfo.getRequestVersion());
		// 3.3) 给服务器的transaction数据
	    Transaction transaction = new Transaction();
	    transaction.setId(ifaaBaseInfo.getTransactionID());
		transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
		transaction.setType(ifaaBaseInfo.getTransactionType());
		ifaawsRequest.setTransaction(transaction);
		// 3.4) give ifaa data
		IfaaRequest ifaa = new IfaaRequest();
		ifaa.setVersion(ifaaBaseInfo.getIfaaVersion());
		ifaa.setToken(ifaaToken);
		ifaa.setUserid(this.ifaaBaseInfo.getUserID());
		ifaa.setAppid(IfaaCommonUtils.getApplicationID(this.ifaaBaseInfo.getContext().getApplicationContext()));
		ifaa.setAuthType(ifaaBaseInfo.getAuthType().getValue());
	
		String authData = AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null);
		// The authenticator's auth data is turned into bytes with the platform charset and
		// Base64-encoded with DEFAULT flags, which wrap long output with line breaks.
		ifaa.setMessage(Base64.encodeToString(authData.getBytes(), Base64.DEFAULT));
		ifaawsRequest.setIfaa(ifaa);
		String ifaaRequestData = ifaawsRequest.toJson();
	
		MyLog.debug("注销请求 ifaaRequestData is : \n" + ifaaRequestData);
		// Success carries the request JSON itself as the payload, not a token; that JSON is what
		// goes to the server, and the reply is what dereg takes.
		ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
	
		return ifaaResult;
	}

	/*
	 * 启动注销过程，注销结果通过回调返回
	 */
	public void dereg(String ifaaMsg, EtasAuthenticatorCallback authenticatorCallback) {
		EtasResult ifaaResult = null;
		// Stored before any check, since the authenticator path answers through this field from
		// onResult.
		this.ifaaAuthenticatorCallback = authenticatorCallback;
		MyLog.info( kpiBizServer.end() );
		// 1) 检查参数
		MyLog.debug("服务器返回数据 ： " + ifaaMsg);
		// Each failing check below only sets ifaaResult; the single delivery at the end of the
		// method reports it synchronously.
		if( ifaaMsg ==null ) {
			String errMsg =  "返回数据 ifaaMsg 为空";
			MyLog.error(errMsg);
			ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
		} else {
			// 2) 转换成json对象
			IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(ifaaMsg);
			if( ifaaServerResponse == null )  {
				String errMsg =  "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + ifaaMsg;
				MyLog.error(errMsg);
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
			} else {
				// 3) 检查服务器返回码是否成功
				IfaaResponse ifaa = ifaaServerResponse.getIfaa();
				if (ifaa == null) {
					String errMsg =  "ifaaServerResponse.ifaa == null ";
					MyLog.error(errMsg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				} else {
					MyLog.debug("ifaa.code = " + ifaa.getCode());
					// The five specific codes are tested before the generic check, so each maps to
					// its own error enum with the server's message instead of falling into
					// SERVER_ERROR.
					if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
						String errMsg =  ifaa.getMessage();
						MyLog.error(errMsg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.POLICY_REJECTED, errMsg);
					} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
						String errMsg =  ifaa.getMessage();
						MyLog.error(errMsg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.USER_REJECTED, errMsg);
					} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
						String errMsg =  ifaa.getMessage();
						MyLog.error(errMsg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errMsg);
					} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
						String errMsg =  ifaa.getMessage();
						MyLog.error(errMsg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errMsg);
					} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
						String errMsg =  ifaa.getMessage();
						MyLog.error(errMsg);
						ifaaResult = new EtasResult(IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errMsg);
					} else if( !Common.checkIfaaResponseCode(ifaa.getCode())) {
				    	String errMsg;
				    	// A token-not-found reply means the server holds no registration, so the
				    	// stored token is cleared through a fresh preferences instance before
				    	// SERVER_ERROR is reported.
				    	if(ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
				    		errMsg = "服务器端尚未注册，请注册后再发起注销操作 (清空token)";
				    		MyLog.error(errMsg);
				    		IfaaSharedPreferences ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
				    		ifaaSharedPreferences.saveIfaaToken(null);
				    	} else {
				    		errMsg = ifaa.getMessage();
				    	}
				    	MyLog.error("服务器错误 ： " + errMsg);
				    	ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
				   }   else {
						// 4 解析返回的message字段
						String ifaaMessageBase64 = ifaa.getMessage();
						MyLog.debug("ifaaMessageBase64 = "+ ifaaMessageBase64);
						if(ifaaMessageBase64 == null) {
							String errMsg =  "ifaaMessageBase64 == null ";
							MyLog.error( errMsg );
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
						} else {
							// 5 调用TA 执行注销
							String ifaaMessage = new String(Base64.decode(ifaaMessageBase64, Base64.DEFAULT));
							MyLog.debug("ifaaMessage : "+ ifaaMessage);
							if("".equals(ifaaMessage)) {
								String errMsg =  "ifaaMessage == null ";
								MyLog.error( errMsg );
								ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
							} else {
								// 构造注销请求消息并交给认证器处理，结果在 onResult 中返回
								AuthenticatorMessage m = new AuthenticatorMessage(4, 2);
								m.setData(ifaaMessage);
								// On this path ifaaResult stays null, so nothing is delivered at
								// the end of dereg and the outcome comes only through onResult.
								this.ifaaBaseInfo.getAuthenticator().process(m, this);
							}
						}
					}
				}
			}
		}
		// Null here means the message went to the authenticator, whose answer arrives through
		// onResult instead.
		if(ifaaResult != null) {
			authenticatorCallback.onResult(ifaaResult);
		}
	}
	@Override
	public void onStatus(int status) {
		 MyLog.debug("注销 status : "+status);
	}
	
	@Override
	public void onResult(AuthenticatorResponse rsp) {
		// The token is cleared before the result code is read, so it is removed whether
		// deregistration succeeded or failed.
		ifaaSharedPreferences.saveIfaaToken(null);// 清空注册token
		EtasResult ifaaResult;
		// 100 表示认证器处理成功
		if(rsp.getResult() == 100) {
			  // The payload is the token captured in deregInit, not anything taken from rsp.
			  ifaaResult =  new EtasResult(IFAAErrorCodeEnum.SUCCESS, this.ifaaToken);
			  MyLog.debug("注销成功 ：）");
		} else {
			String errMsg = "注销失败 ： " + rsp.getErrorMessage();
			 MyLog.error(errMsg);
			 ifaaResult = new EtasResult(IFAAErrorCodeEnum.CLIENT_ERROR, errMsg);
		}
		// Reports through the callback stored by dereg, so this assumes dereg ran on this
		// instance.
		this.ifaaAuthenticatorCallback.onResult(ifaaResult);
	}
}
