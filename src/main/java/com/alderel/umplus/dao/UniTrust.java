package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.WebUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/*
 * Passes request parameters to MainActivity and blocks on sLock until the
 * activity has produced its result.
 */
public class UniTrust {

	private Activity mContext = null;
	private boolean mBNeedTip = true;				//是否需要显示提示信息，默认显示
	private boolean mBDebug = false;				//是否显示Debug信息，默认不显示
	private boolean mBFaceAuth = false;
	private String mBGColor = "#000000";			//默认背景色为黑色
	private String mTextColor = "#ffffff";
	private String mStrSignPri = "";
	private String mStrPubKey = "";
	private int actionNumber = 3;                   //默认人脸识别步骤
	private String mStrUMSPServerUrl = "";
	private String mStrUCMServerUrl = "";
	private String mStrUMSPServerUrlOld = "";
	private String mStrUCMServerUrlOld = "";
	private boolean mBPwdHash = false;
	private String mStrSealPicPath = "";
	private boolean mBDYFaceAuth = false;
	private boolean mBDYFaceAuthOld = false;
	/**
	 * This lock is static, so every UniTrust instance shares it. A notify on it can wake a waiter
	 * in any of the methods below, from any instance.
	 */
	public static final Object sLock = new Object();
	/**
	 * Holds the result of the last call that reached the wait. It is overwritten on each such
	 * call.
	 */
	private String mStrResValue = "";

	//构造函数
	public UniTrust(Activity context) {
		mContext = context;
	}
	public UniTrust(Activity context, boolean isNeedTip) {
		mContext = context;
		mBNeedTip = isNeedTip;
	}
	public String getSealPicPath() {
		return mStrSealPicPath;
	}
	public void setSealPicPath(String mStrSealPicPath) {
		this.mStrSealPicPath = mStrSealPicPath;
	}
	public void setFaceAuthBGColor(String bgcolor){
		mBGColor = bgcolor;
	}
	public void setFaceAuthTextColor(String textcolor){
		mTextColor = textcolor;
	}
	//是否打印调试Log
	public void setIsDebug(boolean isDebug){
		mBDebug = isDebug;
	}
	//设置包名
	public void setPackageName(String packagename){
		// The package name is stored statically in MResource, so it applies beyond this instance.
		MResource.setPackageNamet(packagename);
	}
	public boolean isFaceAuth() {
		return mBFaceAuth;
	}
	public void setFaceAuth(boolean mBFaceAuth) {
		this.mBFaceAuth = mBFaceAuth;
	}
	public String getSignPri() {
		return mStrSignPri;
	}
	public void setSignPri(String mStrSignPri) {
		this.mStrSignPri = mStrSignPri;
	}
	public String getStrPubKey() {
		return mStrPubKey;
	}
	public void setStrPubKey(String mStrPubKey) {
		this.mStrPubKey = mStrPubKey;
	}
	//人脸识别
	public void setFaceAuthActionNumber(int i){
		actionNumber = i;
	}
	public String getUMSPServerUrl() {
		return mStrUMSPServerUrl;
	}
	/**
	 * The first argument is stored as the old URL and the second as the current one. The same
	 * holds for setUCMServerUrl.
	 */
	public void setUMSPServerUrl(String mStrUMSPServerUrlOld, String mStrUMSPServerUrl) {
		this.mStrUMSPServerUrl = mStrUMSPServerUrl;
		this.mStrUMSPServerUrlOld = mStrUMSPServerUrlOld;
	}
	public String getUCMServerUrl() {
		return mStrUCMServerUrl;
	}
	public void setUCMServerUrl(String mStrUCMServerUrlOld, String mStrUCMServerUrl) {
		this.mStrUCMServerUrl = mStrUCMServerUrl;
		this.mStrUCMServerUrlOld = mStrUCMServerUrlOld;
	}
	public boolean isPwdHash() {
		return mBPwdHash;
	}
	public void setPwdHash(boolean mBPwdHash) {
		this.mBPwdHash = mBPwdHash;
	}
	public boolean isDYFaceAuth() {
		return mBDYFaceAuth;
	}
	public void setDYFaceAuth(boolean mBDYFaceAuth) {
		this.mBDYFaceAuth = mBDYFaceAuth;
	}
	public boolean isDYFaceAuthOld() {
		return mBDYFaceAuthOld;
	}
	public void setDYFaceAuthOld(boolean mBDYFaceAuthOld) {
		this.mBDYFaceAuthOld = mBDYFaceAuthOld;
	}

	/**
	 * 注册加载证书
	 * */
	public String LoadLicense(String info){
		try {
			// Required fields are checked in the order appID, authKeyID, appPackageName, sigAlg,
			// signature. The first one that is null or empty returns returnCode 10001, and
			// MainActivity is not started.
			Map<String,String> parmmap = WebUtil.getURLRequest(info);
			//合法性校验
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle b = new Bundle();
			// Keys are looked up in their URL-encoded form. For these plain ASCII names the
			// encoded key is the same as the name. Values go into the bundle exactly as WebUtil
			// returned them; only appID is decoded, and only for CommonConst.
			if(parmmap.get(URLEncoder.encode("appID"))==null||"".equals(parmmap.get(URLEncoder.encode("appID")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("appID", parmmap.get(URLEncoder.encode("appID")));
				// The global appID is set here, before the remaining fields are checked. A request
				// that fails a later check still leaves CommonConst holding this appID.
				CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(parmmap.get(URLEncoder.encode("appID")));
			}
			if(parmmap.get(URLEncoder.encode("authKeyID"))==null||"".equals(parmmap.get(URLEncoder.encode("authKeyID")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("authKeyID", parmmap.get(URLEncoder.encode("authKeyID")));
			}
			if(parmmap.get(URLEncoder.encode("appPackageName"))==null||"".equals(parmmap.get(URLEncoder.encode("appPackageName")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("appPackageName", parmmap.get(URLEncoder.encode("appPackageName")));
			}
			if(parmmap.get(URLEncoder.encode("sigAlg"))==null||"".equals(parmmap.get(URLEncoder.encode("sigAlg")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("sigAlg", parmmap.get(URLEncoder.encode("sigAlg")));
			}
			if(parmmap.get(URLEncoder.encode("signature"))==null||"".equals(parmmap.get(URLEncoder.encode("signature")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("signature", parmmap.get(URLEncoder.encode("signature")));
			}
			// Each entry point sends its own fixed OperateState. The flags, keys and server URLs
			// are copied from the setters at call time, so later setter calls do not affect a
			// request that is already waiting.
			b.putString("OperateState", "20");
			b.putBoolean("NeedTip", mBNeedTip);
			b.putBoolean("NeedFaceAuth", mBFaceAuth);
			b.putString("SignPri",mStrSignPri);
			b.putString("PubKey",mStrPubKey);
			b.putString("UMSPServer",mStrUMSPServerUrl);
			b.putString("UMSPServerOld",mStrUMSPServerUrlOld);
			b.putString("UCMServer",mStrUCMServerUrl);
			b.putString("UCMServerOld",mStrUCMServerUrlOld);
			intent.putExtras(b);
			mContext.startActivity(intent);
			// Blocks the calling thread until another thread calls notify on sLock. MainActivity
			// has already been started by this point, so the result is read only after it signals.
			// If the wait is interrupted, the stack trace is printed and execution falls through
			// to read Result anyway.
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			// Any exception thrown before the wait returns 10001. Only this method appends the
			// exception message to returnMsg.
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误,"+e.getMessage());
			return jo.toString();
		}
		// This is reached only after the wait returns. The early error returns and the catch block
		// skip it, and on those paths mStrResValue keeps the value from the previous call.
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/*
	*登录
	* */
	private String getLoginRequest(String info){
		try {
			Map<String,String> parmmap = WebUtil.getURLRequest(info);
			//合法性校验
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle b = new Bundle();
			// Only accountUID is required here. The request then waits on sLock in the same way as
			// the other calls.
			if(parmmap.get(URLEncoder.encode("accountUID"))==null||"".equals(parmmap.get(URLEncoder.encode("accountUID")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("accountUID", parmmap.get(URLEncoder.encode("accountUID")));
			}
			b.putString("OperateState", "1");
			b.putBoolean("NeedTip", mBNeedTip);
			b.putBoolean("NeedFaceAuth", mBFaceAuth);
			intent.putExtras(b);
			mContext.startActivity(intent);
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * 注册用户
	 */
	public String RegisterAccount(String info) {
		try {
			Map<String,String> parmmap = WebUtil.getURLRequest(info);
			//合法性校验
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle b = new Bundle();
			// accountType is optional. When it is null or empty it is left out of the bundle and
			// no error is returned. mobile, email, orgName, licence, authKeyID, sigAlg and
			// signature follow the same rule.
			if(parmmap.get(URLEncoder.encode("accountType"))==null||"".equals(parmmap.get(URLEncoder.encode("accountType")))){

			}else{
				b.putString("accountType", parmmap.get(URLEncoder.encode("accountType")));
			}
			// accountName, commonName, paperType, paperNO and appID are required, in that order.
			// The first missing one returns 10001.
			if(parmmap.get(URLEncoder.encode("accountName"))==null||"".equals(parmmap.get(URLEncoder.encode("accountName")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("accountName", parmmap.get(URLEncoder.encode("accountName")));
			}
			if(parmmap.get(URLEncoder.encode("commonName"))==null||"".equals(parmmap.get(URLEncoder.encode("commonName")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("commonName", parmmap.get(URLEncoder.encode("commonName")));
			}
			if(parmmap.get(URLEncoder.encode("paperType"))==null||"".equals(parmmap.get(URLEncoder.encode("paperType")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("paperType", parmmap.get(URLEncoder.encode("paperType")));
			}
			if(parmmap.get(URLEncoder.encode("paperNO"))==null||"".equals(parmmap.get(URLEncoder.encode("paperNO")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("paperNO", parmmap.get(URLEncoder.encode("paperNO")));
			}
			if(parmmap.get(URLEncoder.encode("appID"))==null||"".equals(parmmap.get(URLEncoder.encode("appID")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("appID", parmmap.get(URLEncoder.encode("appID")));
			}
			// PWD is optional. If it is given, it must be at least 8 characters, so "abc1234" (7)
			// is rejected with its own message while "abc12345" (8) is passed on.
			if(parmmap.get(URLEncoder.encode("PWD"))==null||"".equals(parmmap.get(URLEncoder.encode("PWD")))){
			}else{
				if(parmmap.get(URLEncoder.encode("PWD")).length()<8){
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10001);
					jo.put("returnMsg", "证书保护口令长度错误");
					return jo.toString();
				}else{
					b.putString("PWD", parmmap.get(URLEncoder.encode("PWD")));
				}

			}
			if(parmmap.get(URLEncoder.encode("mobile"))==null||"".equals(parmmap.get(URLEncoder.encode("mobile")))){

			}else{
				b.putString("mobile", parmmap.get(URLEncoder.encode("mobile")));
			}
			if(parmmap.get(URLEncoder.encode("email"))==null||"".equals(parmmap.get(URLEncoder.encode("email")))){

			}else{
				b.putString("email", parmmap.get(URLEncoder.encode("email")));
			}
			if(parmmap.get(URLEncoder.encode("orgName"))==null||"".equals(parmmap.get(URLEncoder.encode("orgName")))){

			}else{
				b.putString("orgName", parmmap.get(URLEncoder.encode("orgName")));
			}
			if(parmmap.get(URLEncoder.encode("licence"))==null||"".equals(parmmap.get(URLEncoder.encode("licence")))){

			}else{
				b.putString("licence", parmmap.get(URLEncoder.encode("licence")));
			}
			if(parmmap.get(URLEncoder.encode("authKeyID"))==null||"".equals(parmmap.get(URLEncoder.encode("authKeyID")))){

			}else{
				b.putString("authKeyID", parmmap.get(URLEncoder.encode("authKeyID")));
			}
			if(parmmap.get(URLEncoder.encode("sigAlg"))==null||"".equals(parmmap.get(URLEncoder.encode("sigAlg")))){

			}else{
				b.putString("sigAlg", parmmap.get(URLEncoder.encode("sigAlg")));
			}
			if(parmmap.get(URLEncoder.encode("signature"))==null||"".equals(parmmap.get(URLEncoder.encode("signature")))){

			}else{
				b.putString("signature", parmmap.get(URLEncoder.encode("signature")));
			}
			b.putString("OperateState", "31");
			b.putBoolean("NeedTip", mBNeedTip);
			b.putBoolean("NeedFaceAuth", mBFaceAuth);
			intent.putExtras(b);
			mContext.startActivity(intent);
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}


	/**
	 * 用户登录
	 */
	private String userLogin(String info) {
		try {
			Map<String,String> parmmap = WebUtil.getURLRequest(info);
			//合法性校验
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle b = new Bundle();
			// This check encodes the value read with the plain key. Because the encoded and plain
			// keys are equal for this name, it reads the same entry. An empty value encodes to "",
			// so the empty test behaves the same as in the other checks.
			if(parmmap.get(URLEncoder.encode("accountUID"))==null||"".equals(URLEncoder.encode(parmmap.get("accountUID")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("accountUID", parmmap.get(URLEncoder.encode("accountUID")));
			}
			if(parmmap.get(URLEncoder.encode("loginRequest"))==null||"".equals(URLEncoder.encode(parmmap.get("loginRequest")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("loginRequest", parmmap.get(URLEncoder.encode("loginRequest")));
			}
			if(parmmap.get(URLEncoder.encode("authKeyID"))==null||"".equals(parmmap.get(URLEncoder.encode("authKeyID")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("authKeyID", parmmap.get(URLEncoder.encode("authKeyID")));
			}
			if(parmmap.get(URLEncoder.encode("sigAlg"))==null||"".equals(parmmap.get(URLEncoder.encode("sigAlg")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("sigAlg", parmmap.get(URLEncoder.encode("sigAlg")));
			}
			if(parmmap.get(URLEncoder.encode("signature"))==null||"".equals(parmmap.get(URLEncoder.encode("signature")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("signature", parmmap.get(URLEncoder.encode("signature")));
			}
			b.putString("OperateState", "2");
			b.putBoolean("NeedTip", mBNeedTip);
			b.putBoolean("NeedFaceAuth", mBFaceAuth);
			// Of the configured keys, only the private signing key is forwarded for this login.
			// The public key and server URLs are not sent.
			b.putString("SignPri",mStrSignPri);
			intent.putExtras(b);
			mContext.startActivity(intent);
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * 登出
	 */
	public String Logout(String info) {
		try {
			Map<String,String> parmmap = WebUtil.getURLRequest(info);
			//合法性校验
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle b = new Bundle();
			// tokenID is the only field checked. Unlike the other calls, logout sends no
			// NeedFaceAuth.
			if(parmmap.get(URLEncoder.encode("tokenID"))==null||"".equals(parmmap.get(URLEncoder.encode("tokenID")))){
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}else{
				b.putString("tokenID", parmmap.get(URLEncoder.encode("tokenID")));
			}
			b.putString("OperateState", "3");
			b.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(b);
			// The no-animation flag and overridePendingTransition(0, 0) together suppress both the
			// enter and exit transitions for this launch.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);
			synchronized (sLock) {
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		}catch (Exception e){
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

}
