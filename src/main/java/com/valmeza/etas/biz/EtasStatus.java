/*
 * Checks registration status in three steps. checkStatusInit verifies the device id and, for face
 * authentication, camera permission. It then builds the capability query JSON and tags the result
 * by whether a token is stored locally. parseResult turns the server reply into a token or an
 * error, and checkLocalStatus asks the authenticator about a token, then saves or clears the
 * stored token according to the answer. All three share the preferences object built from the same
 * base info.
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
import com.valmeza.etas.utils.MyLog;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.util.CommonUtils;

public class EtasStatus {

	private IfaaBaseInfo ifaaBaseInfo = null;
	private IfaaSharedPreferences ifaaSharedPreferences = null;
	public EtasStatus(IfaaBaseInfo ifaaBaseInfo) {
		// A null argument is only logged and leaves both fields null, so later calls need a
		// non-null ifaaBaseInfo.
		if(IfaaCommonUtils.isNull(ifaaBaseInfo)) {
			 MyLog.error( "传入参数错误, ifaaBaseInfo == null");
			 return;
		}
		this.ifaaSharedPreferences = new IfaaSharedPreferences(ifaaBaseInfo);
		this.ifaaBaseInfo = ifaaBaseInfo;
	}
	
	/*
	 * 检测通过则返回查询状态的请求数据
	 */
	public EtasResult checkStatusInit() {
		EtasResult ifaaResult = null;
		// 1) 检查是否有deviceID
		if( CommonUtils.isBlank(this.ifaaBaseInfo.getAuthenticator().getDeviceId() ) ) {
			String errMsg = "TEE 错误:deviceId == null";
			MyLog.error(errMsg);
			return new EtasResult(IFAAErrorCodeEnum.STATUS_RESULT_TEE_ERROR, errMsg);
		}
		// 2) 检查打开摄像头是否有权限
		if(IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE == this.ifaaBaseInfo.getAuthType()) {
			if(! IfaaCommonUtils.checkPermission(this.ifaaBaseInfo.getContext().getApplicationContext(), "android.permission.CAMERA") ) {
				return new EtasResult(IFAAErrorCodeEnum.PERMISSION_DENIED, "尚未获得 android.permission.CAMERA 权限");
			}
		}
		// 检查本地是否已经注册
		String ifaaToken = this.ifaaSharedPreferences.getIfaaToken();
		// 3 组装请求参数
		IfaaServerRequest ifaawsRequest = new IfaaServerRequest();
		// 3.1) action
		ifaawsRequest.setAction("request/cap");
		// 3.2) version
		ifaawsRequest.setVersion(this.ifaaBaseInfo.getRequestVersion());
		// 3.3) give ifaa data
		IfaaRequest ifaa = new IfaaRequest();
		ifaa.setVersion(this.ifaaBaseInfo.getIfaaVersion());
		ifaa.setAuthType(ifaaBaseInfo.getAuthType().getValue());
		// Unlike the unregister request, this one sends the device id that was checked above.
		ifaa.setDeviceid(this.ifaaBaseInfo.getAuthenticator().getDeviceId() );
		ifaa.setUserid(this.ifaaBaseInfo.getUserID());
		ifaa.setAppid(IfaaCommonUtils.getApplicationID(this.ifaaBaseInfo.getContext()));
		
		String authData = AuthenticatorManager.getAuthData(ifaaBaseInfo.getContext(), null);
		String authDataBase64 = Base64.encodeToString(authData.getBytes(), Base64.DEFAULT);
		ifaa.setMessage(authDataBase64);
		ifaawsRequest.setIfaa(ifaa);
		// 3.4) transaction 给服务器的的数据
	    Transaction transaction = new Transaction();
	    transaction.setId(ifaaBaseInfo.getTransactionID());
		transaction.setPayload(ifaaBaseInfo.getTransactionPayload());
		transaction.setType(ifaaBaseInfo.getTransactionType());
		ifaawsRequest.setTransaction(transaction);
		String ifaaRequestData = ifaawsRequest.toJson();
	
		MyLog.debug("查询状态 ifaaRequestData is : \n" + ifaaRequestData);
		// Only null counts as unregistered, so an empty stored string still yields
		// STATUS_REGISTERED; both results carry the same request JSON as payload.
		if(ifaaToken != null) {
			ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_REGISTERED, ifaaRequestData);
		} else {
			ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, ifaaRequestData);
		}
	
		return ifaaResult;
	}
	
	public EtasResult parseResult(String msg) {
		EtasResult ifaaResult;
		MyLog.debug("parseResult msg = " + msg);
		// 6.2.1 将包含IFAA信息的msg转换为消息对象
		IfaaServerResponse ifaaServerResponse = IfaaServerResponse.fromJson(msg);
		// Unparseable input becomes SERVER_ERROR, with the raw reply quoted in the message.
		if(ifaaServerResponse == null) {
			String errMsg = "服务器返回数据转换成 response 对象失败，返回数据如下 ： " + msg;
			MyLog.error(errMsg);
			ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
		} else {
			// 6.2.2 转换IFAA消息段，将服务器返回的token返回调用者
			IfaaResponse ifaa = ifaaServerResponse.getIfaa();
			if (ifaa == null) {
				String errMsg = "ifaaServerResponse.ifaa == null ";
				MyLog.error(errMsg);
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
			} else {
				MyLog.debug("ifaa.code = " + ifaa.getCode());
				// Specific codes are matched first so they keep their own enums; any other code is
				// split by the generic success check below.
				if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_POLICY_REJECTED.getValue()) {
					String errMsg = ifaa.getMessage();
					MyLog.error(errMsg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.POLICY_REJECTED, errMsg);
				} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_USER_REJECTED.getValue()) {
					String errMsg = ifaa.getMessage();
					MyLog.error(errMsg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.USER_REJECTED, errMsg);
				} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_APPID_NOT_FOUNDAPPID_NOT_FOUND.getValue()) {
					String errMsg = ifaa.getMessage();
					MyLog.error(errMsg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.APPID_NOT_FOUNDAPPID_NOT_FOUND, errMsg);
				} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_DEVICE_MODEL_NOT_FOUND.getValue()) {
					String errMsg = ifaa.getMessage();
					MyLog.error(errMsg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.DEVICE_MODEL_NOT_FOUND, errMsg);
				} else if (ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_SIGNATURE_FAIL.getValue()) {
					String errMsg = ifaa.getMessage();
					MyLog.error(errMsg);
					ifaaResult = new EtasResult(IFAAErrorCodeEnum.ERR_SIGNATURE_FAIL, errMsg);
				} else {
					if( Common.checkIfaaResponseCode(ifaa.getCode())) {
						String token = ifaa.getToken();
						// A success code without a token is treated as a server fault; on success
						// the token is returned but not stored, because saving happens only in
						// checkLocalStatus.
						if(CommonUtils.isBlank(token)) {
							String errMsg = "token 字段为空，参数异常";
							MyLog.error(errMsg);
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.SERVER_ERROR, errMsg);
						} else {
							MyLog.debug("账号服务器已经注册，注册的 TOKEN 为 ： "+token);
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, token);
						}
					} else {
						String ifaaErrorMessage=  ifaa.getMessage();
						MyLog.error("错误，错误信息为 ： "+ ifaaErrorMessage);
						// Token-not-found swaps the server text for a fixed message and clears the
						// stored token; any other failure code also reports STATUS_NOT_REGISTERED
						// but leaves storage alone.
						if(ifaa.getCode() == Common.IFAA_RESPONSE_CODES.IFAA_ERR_TOKEN_NOT_FOUND.getValue()) {
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, "您的设备尚未注册 :(");
							// 删除token
							this.ifaaSharedPreferences.saveIfaaToken(null);
						} else {
							ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, ifaaErrorMessage);
						}
					}
				}
			}
		}
		return ifaaResult;
	}
	
	public EtasResult checkLocalStatus(String token) {
		MyLog.debug("开始检查本地注册状态：token = " + token);
		// The authenticator judges the token passed in, whatever storage currently holds; the
		// switch maps its code to a result, and the check after it decides what happens to
		// storage.
		int result = this.ifaaBaseInfo.getAuthenticator().checkUserStatus(token );
		MyLog.debug("本地注册状态： status = " + result);
		
		EtasResult ifaaResult;
		switch(result){
			case 2:
			{
				// Status 2 is the only case that writes the token to storage.
				this.ifaaSharedPreferences.saveIfaaToken(token);
				MyLog.info("账号本地已经注册，注册的 TOKEN 为 ： " + token);
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.SUCCESS, token);
				break;
			}
			case 0:
			{
				String statusMsg =  "本地指纹尚未注册";
				MyLog.info( statusMsg);
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, statusMsg);
				break;
			}
			// Both -1 and 1 give STATUS_DELETED and leave the stored token as it was, neither
			// saved nor cleared.
			case -1:
			case 1:
			{
				String statusMsg = "本地指纹已经注册，但是注册的指纹模组数据已经被删除";
				MyLog.info( statusMsg);
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.STATUS_DELETED, statusMsg);
				break;
			}
			default:
				ifaaResult = new EtasResult(IFAAErrorCodeEnum.CLIENT_ERROR, "错误 ： 本地注册状态异常");
		}

		// 除已注册和指纹数据被删除的状态外，清除本地保存的 token
		if(result != 2 
				&&  result != 1
				&&  result != -1){
			// For example, status 0 returns STATUS_NOT_REGISTERED and empties storage, status 7
			// returns CLIENT_ERROR and empties it too, while status 1 returns STATUS_DELETED and
			// leaves storage untouched.
			MyLog.info("清除本地保存的 token 信息, token = " + token);
			this.ifaaSharedPreferences.saveIfaaToken(null);
		}
		return ifaaResult;
	}
}
