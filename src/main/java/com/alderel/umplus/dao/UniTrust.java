package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertAppInfo;
import com.alderel.umplus.model.OrgInfo;
import com.alderel.umplus.model.SealInfo;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.WebUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;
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
			// Blocks the calling thread until another thread calls notify on sLock. MainActivity
			// is started while sLock is held, so it cannot signal before this thread waits.
			// If the wait is interrupted, the stack trace is printed and execution falls through
			// to read Result anyway.
			synchronized (sLock) {
				mContext.startActivity(intent);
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
			synchronized (sLock) {
				mContext.startActivity(intent);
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
			synchronized (sLock) {
				mContext.startActivity(intent);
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
			synchronized (sLock) {
				mContext.startActivity(intent);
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
			synchronized (sLock) {
				mContext.startActivity(intent);
				mContext.overridePendingTransition(0, 0);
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
     * Issues a certificate request. tokenID, commonName, paperType, paperNO and certType are
     * required, and a null or empty value returns code 10001 without starting the activity.
     * validity, certPWD, devType and extInfos are optional. The calling thread blocks until sLock
     * is notified.
     */
    public String ApplyCert(String strJsonReq) {
        try {
            // The request is parsed into key/value pairs. Plain ASCII keys encode to themselves,
            // so URLEncoder.encode("tokenID") looks up the same entry as "tokenID".
            Map<String, String> mapRes = WebUtil.getURLRequest(strJsonReq);

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // Required fields are checked in order and the first failure returns at once. Values
            // already put into the bundle are dropped along with it, and nothing is started.
            if (mapRes.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRes.get("tokenID")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("tokenID", mapRes.get(URLEncoder.encode("tokenID")));
            }

            if (mapRes.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRes.get("commonName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("commonName", mapRes.get(URLEncoder.encode("commonName")));
            }
            if (mapRes.get(URLEncoder.encode("paperType")) == null || "".equals(mapRes.get(URLEncoder.encode("paperType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperType", mapRes.get(URLEncoder.encode("paperType")));
            }
            if (mapRes.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRes.get(URLEncoder.encode("paperNO")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperNO", mapRes.get(URLEncoder.encode("paperNO")));
            }
            if (mapRes.get(URLEncoder.encode("certType")) == null || "".equals(mapRes.get(URLEncoder.encode("certType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certType", mapRes.get(URLEncoder.encode("certType")));
            }

            // An optional field is copied only when non-empty, so MainActivity sees the key as
            // absent rather than as "".
            if (mapRes.get(URLEncoder.encode("validity")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("validity")))) {
                    bundle.putString("validity", mapRes.get(URLEncoder.encode("validity")));
                }
            }

            if (mapRes.get(URLEncoder.encode("certPWD")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("certPWD")))) {
                    bundle.putString("certPWD", mapRes.get(URLEncoder.encode("certPWD")));
                }
            }

            if (mapRes.get(URLEncoder.encode("devType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("devType")))) {
                    bundle.putString("devType", mapRes.get(URLEncoder.encode("devType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("extInfos")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("extInfos")))) {
                    bundle.putString("extInfos", mapRes.get(URLEncoder.encode("extInfos")));
                }
            }

            // OperateState is the only extra that differs among the three Apply methods.
            bundle.putString("OperateState", "4");
            // NeedTip always carries mBNeedTip, which starts as true.
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);
            // The extras must be in the intent before startActivity. The start is made while sLock
            // is held, so the activity cannot notify before this thread waits.
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    // sLock is static, so callers on every instance wait on the same monitor. A
                    // single notify wakes only one of them.
                    sLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt also ends the wait. The method then still returns whatever
                    // Result holds at that moment.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, building the intent or starting the activity gets the
            // same code-10001 reply as a missing parameter.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", 10001);
            jsonObject.put("returnMsg", "请求参数格式错误");
            return jsonObject.toString();
        }

        // The reply comes from Result, not from the bundle, and is returned unchanged.
        mStrResValue = Result.getPayResult();

        return mStrResValue;
    }

    /**
     * Same flow and field rules as ApplyCert. The only difference in what is sent is OperateState
     * "95".
     */
    public String ApplyPersonCertLite(String strJsonReq) {
        try {
            Map<String, String> mapRes = WebUtil.getURLRequest(strJsonReq);

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRes.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRes.get("tokenID")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("tokenID", mapRes.get(URLEncoder.encode("tokenID")));
            }

            if (mapRes.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRes.get("commonName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("commonName", mapRes.get(URLEncoder.encode("commonName")));
            }
            if (mapRes.get(URLEncoder.encode("paperType")) == null || "".equals(mapRes.get(URLEncoder.encode("paperType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperType", mapRes.get(URLEncoder.encode("paperType")));
            }
            if (mapRes.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRes.get(URLEncoder.encode("paperNO")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperNO", mapRes.get(URLEncoder.encode("paperNO")));
            }
            if (mapRes.get(URLEncoder.encode("certType")) == null || "".equals(mapRes.get(URLEncoder.encode("certType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certType", mapRes.get(URLEncoder.encode("certType")));
            }

            if (mapRes.get(URLEncoder.encode("validity")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("validity")))) {
                    bundle.putString("validity", mapRes.get(URLEncoder.encode("validity")));
                }
            }

            if (mapRes.get(URLEncoder.encode("certPWD")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("certPWD")))) {
                    bundle.putString("certPWD", mapRes.get(URLEncoder.encode("certPWD")));
                }
            }

            if (mapRes.get(URLEncoder.encode("devType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("devType")))) {
                    bundle.putString("devType", mapRes.get(URLEncoder.encode("devType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("extInfos")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("extInfos")))) {
                    bundle.putString("extInfos", mapRes.get(URLEncoder.encode("extInfos")));
                }
            }

            // This value is the sole difference between this method and ApplyCert.
            bundle.putString("OperateState", "95");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", 10001);
            jsonObject.put("returnMsg", "请求参数格式错误");
            return jsonObject.toString();
        }

        // The reply is read only after the wait returns, which can also happen by interrupt.
        mStrResValue = Result.getPayResult();

        return mStrResValue;
    }

    /**
     * Issues an organisation certificate request. tokenID, commonName, paperType, paperNO,
     * certType, agentName, agentMobile and certLevel are required. The remaining fields, including
     * partnerReqNO and the identifiers from creditNumber to insuranceNumber, are copied only when
     * non-empty. The calling thread blocks until sLock is notified.
     */
    public String ApplyOrgCert(String strJsonReq) {
        try {
            Map<String, String> mapRes = WebUtil.getURLRequest(strJsonReq);

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRes.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRes.get("tokenID")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("tokenID", mapRes.get(URLEncoder.encode("tokenID")));
            }

            // partnerReqNO is optional even though it sits between required fields. A missing key
            // skips it without returning an error.
            if (mapRes.get(URLEncoder.encode("partnerReqNO")) != null) {
                if (!"".equals(URLEncoder.encode(mapRes.get("partnerReqNO")))) {
                    bundle.putString("partnerReqNO", mapRes.get(URLEncoder.encode("partnerReqNO")));
                }
            }

            if (mapRes.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRes.get("commonName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("commonName", mapRes.get(URLEncoder.encode("commonName")));
            }

            if (mapRes.get(URLEncoder.encode("paperType")) == null || "".equals(mapRes.get(URLEncoder.encode("paperType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperType", mapRes.get(URLEncoder.encode("paperType")));
            }

            if (mapRes.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRes.get(URLEncoder.encode("paperNO")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperNO", mapRes.get(URLEncoder.encode("paperNO")));
            }
            if (mapRes.get(URLEncoder.encode("certType")) == null || "".equals(mapRes.get(URLEncoder.encode("certType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certType", mapRes.get(URLEncoder.encode("certType")));
            }
            // None of the organisation identifiers is required here. A request with all of them
            // missing still passes this stage.
            if (mapRes.get(URLEncoder.encode("creditNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("creditNumber")))) {
                    bundle.putString("creditNumber", mapRes.get(URLEncoder.encode("creditNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("organizationCode")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("organizationCode")))) {
                    bundle.putString("organizationCode", mapRes.get(URLEncoder.encode("organizationCode")));
                }
            }
            if (mapRes.get(URLEncoder.encode("icRegistrationNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("icRegistrationNumber")))) {
                    bundle.putString("icRegistrationNumber", mapRes.get(URLEncoder.encode("icRegistrationNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("taxationNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("taxationNumber")))) {
                    bundle.putString("taxationNumber", mapRes.get(URLEncoder.encode("taxationNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("institutionsNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("institutionsNumber")))) {
                    bundle.putString("institutionsNumber", mapRes.get(URLEncoder.encode("institutionsNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("insuranceNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("insuranceNumber")))) {
                    bundle.putString("insuranceNumber", mapRes.get(URLEncoder.encode("insuranceNumber")));
                }
            }


            // The agent name and mobile are required. The other agent fields that follow are
            // optional.
            if (mapRes.get(URLEncoder.encode("agentName")) == null || "".equals(mapRes.get(URLEncoder.encode("agentName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("agentName", mapRes.get(URLEncoder.encode("agentName")));
            }
            if (mapRes.get(URLEncoder.encode("agentMobile")) == null || "".equals(mapRes.get(URLEncoder.encode("agentMobile")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("agentMobile", mapRes.get(URLEncoder.encode("agentMobile")));
            }

            if (mapRes.get(URLEncoder.encode("agentPaperType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("agentPaperType")))) {
                    bundle.putString("agentPaperType", mapRes.get(URLEncoder.encode("agentPaperType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("agentPaperNO")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("agentPaperNO")))) {
                    bundle.putString("agentPaperNO", mapRes.get(URLEncoder.encode("agentPaperNO")));
                }
            }

            if (mapRes.get(URLEncoder.encode("agentEmail")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("agentEmail")))) {
                    bundle.putString("agentEmail", mapRes.get(URLEncoder.encode("agentEmail")));
                }
            }

            // certLevel is required only in this method. The two other Apply methods do not read
            // it.
            if (mapRes.get(URLEncoder.encode("certLevel")) == null || "".equals(mapRes.get(URLEncoder.encode("certLevel")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certLevel", mapRes.get(URLEncoder.encode("certLevel")));
            }

            if (mapRes.get(URLEncoder.encode("validity")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("validity")))) {
                    bundle.putString("validity", mapRes.get(URLEncoder.encode("validity")));
                }
            }

            if (mapRes.get(URLEncoder.encode("certPWD")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("certPWD")))) {
                    bundle.putString("certPWD", mapRes.get(URLEncoder.encode("certPWD")));
                }
            }

            if (mapRes.get(URLEncoder.encode("devType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("devType")))) {
                    bundle.putString("devType", mapRes.get(URLEncoder.encode("devType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("extInfos")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("extInfos")))) {
                    bundle.putString("extInfos", mapRes.get(URLEncoder.encode("extInfos")));
                }
            }

            // This is the only OperateState value used for organisation requests. The wait,
            // interrupt and error handling below match ApplyCert.
            bundle.putString("OperateState", "82");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", 10001);
            jsonObject.put("returnMsg", "请求参数格式错误");
            return jsonObject.toString();
        }

        // The reply is read only after the wait returns, which can also happen by interrupt.
        mStrResValue = Result.getPayResult();

        return mStrResValue;
    }

	/**
	*  加载申请证书界面
	*  @param：tokenID 通过服务端获取的id值
	*  @param：partnerReqNO 请求序列号
	*  @param：commonName 名称
	*  @param：paperType 证件类型
	*  @param：paperNO 证件号
	*  @param：certType 证书类型
	*  @param：creditNumber 
	*  @param：organizationCode 组织机构代码
	*  @param：icRegistrationNumber 工商注册号
	*  @param：taxationNumber 税务登记号
	*  @param：institutionsNumber 事业单位号
	*  @param：insuranceNumber 保险号
	*  @param：agentName 申请代理人名称
	*  @param：agentMobile 申请代理人手机号码
	*  @param：agentPaperType 申请代理人证件类型
	*  @param：agentPaperNO 申请代理人证件号码
	*  @param：certLevel 证书级别
	*  @param：validity 有效期
	*  @param：certPWD 密码
	*  @param：devType 设备类型
	*  @param：extInfos 扩展信息
	*/	
	public String ApplyOrgCertLite(String payInfo) {
		// Everything up to the wait is inside this try, so a parse error or failed launch returns
		// the 10001 JSON instead of throwing.
		try {
			// Values are put into the Bundle exactly as stored in this map; only appID in
			// CertLogin is ever URL-decoded here.
			Map<String, String> map = WebUtil.getURLRequest(payInfo); 
			Intent intent = new Intent(mContext, MainActivity.class);		
			Bundle bundle = new Bundle();
			// Keys are plain ASCII letters, so URLEncoder.encode leaves them unchanged and the
			// lookup matches the bare name. tokenID is required; missing or empty returns 10001
			// before any activity starts.
			if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(URLEncoder.encode(map.get("tokenID")))) {
				bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));				
			}
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			// Optional fields are copied only when present and non-empty, and otherwise are left
			// out of the Bundle. partnerReqNO is optional.
			if (map.get(URLEncoder.encode("partnerReqNO")) != null && !"".equals(URLEncoder.encode(map.get("partnerReqNO")))) {
				bundle.putString("partnerReqNO", map.get(URLEncoder.encode("partnerReqNO")));				
			}			
			// Required fields are commonName, paperType, paperNO, certType, agentName, agentMobile
			// and certLevel. Checks run in this order, and the first failure returns.
			if (map.get(URLEncoder.encode("commonName")) != null && !"".equals(URLEncoder.encode(map.get("commonName")))) {
				bundle.putString("commonName", map.get(URLEncoder.encode("commonName")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("paperType")) != null
					&& !"".equals(map.get(URLEncoder.encode("paperType")))) {
				bundle.putString("paperType", map.get(URLEncoder.encode("paperType")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("paperNO")) != null
					&& !"".equals(map.get(URLEncoder.encode("paperNO")))) {
				bundle.putString("paperNO", map.get(URLEncoder.encode("paperNO")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("certType")) != null
					&& !"".equals(map.get(URLEncoder.encode("certType")))) {
				bundle.putString("certType", map.get(URLEncoder.encode("certType")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("creditNumber")) != null && !"".equals(map.get(URLEncoder.encode("creditNumber")))) {
				bundle.putString("creditNumber", map.get(URLEncoder.encode("creditNumber")));				
			}
			if (map.get(URLEncoder.encode("organizationCode")) != null && !"".equals(map.get(URLEncoder.encode("organizationCode")))) {
				bundle.putString("organizationCode", map.get(URLEncoder.encode("organizationCode")));
			}
			if (map.get(URLEncoder.encode("icRegistrationNumber")) != null && !"".equals(map.get(URLEncoder.encode("icRegistrationNumber")))) {
				bundle.putString("icRegistrationNumber", map.get(URLEncoder.encode("icRegistrationNumber")));
			}
			if (map.get(URLEncoder.encode("taxationNumber")) != null && !"".equals(map.get(URLEncoder.encode("taxationNumber")))) {
				bundle.putString("taxationNumber", map.get(URLEncoder.encode("taxationNumber")));
			}
			if (map.get(URLEncoder.encode("institutionsNumber")) != null && !"".equals(map.get(URLEncoder.encode("institutionsNumber")))) {
				bundle.putString("institutionsNumber", map.get(URLEncoder.encode("institutionsNumber")));
			}
			if (map.get(URLEncoder.encode("insuranceNumber")) != null && !"".equals(map.get(URLEncoder.encode("insuranceNumber")))) {
				bundle.putString("insuranceNumber", map.get(URLEncoder.encode("insuranceNumber")));
			}
			if (map.get(URLEncoder.encode("agentName")) != null
					&& !"".equals(map.get(URLEncoder.encode("agentName")))) {
				bundle.putString("agentName", map.get(URLEncoder.encode("agentName")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("agentMobile")) != null
					&& !"".equals(map.get(URLEncoder.encode("agentMobile")))) {
				bundle.putString("agentMobile", map.get(URLEncoder.encode("agentMobile")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("agentPaperType")) != null && !"".equals(map.get(URLEncoder.encode("agentPaperType")))) {
				bundle.putString("agentPaperType", map.get(URLEncoder.encode("agentPaperType")));
			}
			if (map.get(URLEncoder.encode("agentPaperNO")) != null && !"".equals(map.get(URLEncoder.encode("agentPaperNO")))) {
				bundle.putString("agentPaperNO", map.get(URLEncoder.encode("agentPaperNO")));
			}
			if (map.get(URLEncoder.encode("agentEmail")) != null && !"".equals(map.get(URLEncoder.encode("agentEmail")))) {
				bundle.putString("agentEmail", map.get(URLEncoder.encode("agentEmail")));				
			}
			if (map.get(URLEncoder.encode("certLevel")) != null
					&& !"".equals(map.get(URLEncoder.encode("certLevel")))) {
				bundle.putString("certLevel", map.get(URLEncoder.encode("certLevel")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("validity")) != null && !"".equals(map.get(URLEncoder.encode("validity")))) {
				bundle.putString("validity", map.get(URLEncoder.encode("validity")));				
			}
			if (map.get(URLEncoder.encode("certPWD")) != null && !"".equals(map.get(URLEncoder.encode("certPWD")))) {
				bundle.putString("certPWD", map.get(URLEncoder.encode("certPWD")));				
			}
			if (map.get(URLEncoder.encode("devType")) != null && !"".equals(map.get(URLEncoder.encode("devType")))) {
				bundle.putString("devType", map.get(URLEncoder.encode("devType")));				
			} 
			if (map.get(URLEncoder.encode("extInfos")) != null && !"".equals(map.get(URLEncoder.encode("extInfos")))) {
				bundle.putString("extInfos", map.get(URLEncoder.encode("extInfos")));
			}
			//operateState=96
			bundle.putString("OperateState", "96");			
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intent.putExtras(bundle);
			// startActivity returns before the activity runs, so the result must come from the
			// wait below.
			
			// wait() releases sLock while blocked and retakes it on wake-up. There is no condition
			// loop, so any notify on sLock resumes this caller.
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {							
					// An interrupt is only logged. Execution then continues and reads the result
					// as if the flow had finished.
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			JSONObject jsonRet = new JSONObject();
			jsonRet.put("returnCode", 10001);
			jsonRet.put("returnMsg", "请求参数格式错误");
			return jsonRet.toString();
		}	
		// Read after leaving the synchronized block. This value is returned unchanged, including
		// null.
		mStrResValue = Result.getPayResult();		
		return mStrResValue;
	}	

	/**
	 * Face-based application. It requires tokenID, certType and OCRFlag, and it is the only entry
	 * that also sends display colors and the debug flag.
	 */
	private String applyCertByFace(String payInfo)
	{
		try {
			Map<String, String> map = WebUtil.getURLRequest(payInfo); 
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(URLEncoder.encode(map.get("tokenID")))) {
				bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));				
			}
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			// authKeyID, validity, certPWD, devType, OCRKey, the person fields and their
			// edit/display flags are all optional.
			if (map.get(URLEncoder.encode("authKeyID")) != null && !"".equals(map.get(URLEncoder.encode("authKeyID")))) {
				bundle.putString("authKeyID", map.get(URLEncoder.encode("authKeyID")));				
			}
			if (map.get(URLEncoder.encode("certType")) != null
					&& !"".equals(map.get(URLEncoder.encode("certType")))) {
				bundle.putString("certType", map.get(URLEncoder.encode("certType")));				
			} else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("OCRFlag")) != null && !"".equals(map.get(URLEncoder.encode("OCRFlag")))) {
				bundle.putString("OCRFlag", map.get(URLEncoder.encode("OCRFlag")));
			}
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("validity")) != null && !"".equals(map.get(URLEncoder.encode("validity")))) {
				bundle.putString("validity", map.get(URLEncoder.encode("validity")));				
			}
			if (map.get(URLEncoder.encode("certPWD")) != null && !"".equals(map.get(URLEncoder.encode("certPWD")))) {
				bundle.putString("certPWD", map.get(URLEncoder.encode("certPWD")));				
			}
			if (map.get(URLEncoder.encode("devType")) != null && !"".equals(map.get(URLEncoder.encode("devType")))) {
				bundle.putString("devType", map.get(URLEncoder.encode("devType")));				
			} 

			if (map.get(URLEncoder.encode("OCRKey")) != null && !"".equals(map.get(URLEncoder.encode("OCRKey")))) {
				bundle.putString("OCRKey", map.get(URLEncoder.encode("OCRKey")));				
			}
			if (map.get(URLEncoder.encode("personName")) != null && !"".equals(map.get(URLEncoder.encode("personName")))) {
				bundle.putString("personName", map.get(URLEncoder.encode("personName")));				
			} 
			if (map.get(URLEncoder.encode("personID")) != null && !"".equals(map.get(URLEncoder.encode("personID")))) {
				bundle.putString("personID", map.get(URLEncoder.encode("personID")));				
			} 
			if (map.get(URLEncoder.encode("personNameEditFlag")) != null && !"".equals(map.get(URLEncoder.encode("personNameEditFlag")))) {
				bundle.putString("personNameEditFlag", map.get(URLEncoder.encode("personNameEditFlag")));				
			} 
			if (map.get(URLEncoder.encode("personIDEditFlag")) != null && !"".equals(map.get(URLEncoder.encode("personIDEditFlag")))) {
				bundle.putString("personIDEditFlag", map.get(URLEncoder.encode("personIDEditFlag")));				
			} 
			if (map.get(URLEncoder.encode("personIDDisplayFlag")) != null && !"".equals(map.get(URLEncoder.encode("personIDDisplayFlag")))) {
				bundle.putString("personIDDisplayFlag", map.get(URLEncoder.encode("personIDDisplayFlag")));				
			} 
			// Theme and debug values come from the fields, not from payInfo.
			bundle.putString("OperateState", "5");
			bundle.putBoolean("NeedTip", mBNeedTip);
			bundle.putString("bgcolor",mBGColor);
			bundle.putString("textcolor",mTextColor);
			bundle.putBoolean("IsDebug",mBDebug);
			intent.putExtras(bundle);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {							
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			JSONObject jsonRet = new JSONObject();
			jsonRet.put("returnCode", 10001);
			jsonRet.put("returnMsg", "请求参数格式错误");
			return jsonRet.toString();
		}	
		mStrResValue = Result.getPayResult();		
		return mStrResValue;
	}

	/**
	*  修改证书密码
	*  @param：tokenID 通过服务端获取的id值
	*  @param：certID 证书id
	*  @param：oldCertPWD 原密码
	*  @param：newCertPWD 新密码
	*/
	public String ChangeCertPWD(String payInfo) {
	
		// Requires all four of tokenID, certID, oldCertPWD and newCertPWD; any missing or empty
		// one returns 10001.
		try {
			Map<String, String> map = WebUtil.getURLRequest(payInfo); 
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(map.get(URLEncoder.encode("tokenID")))) {
				bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))) {
				bundle.putString("certID", map.get(URLEncoder.encode("certID")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("oldCertPWD")) != null
					&& !"".equals(map.get(URLEncoder.encode("oldCertPWD")))) {
				bundle.putString("oldCertPWD", map.get(URLEncoder.encode("oldCertPWD")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("newCertPWD")) != null
					&& !"".equals(map.get(URLEncoder.encode("newCertPWD")))) {
				bundle.putString("newCertPWD", map.get(URLEncoder.encode("newCertPWD")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			bundle.putString("OperateState", "6");			
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intent.putExtras(bundle);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {							
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			JSONObject jsonRet = new JSONObject();
			jsonRet.put("returnCode", 10001);
			jsonRet.put("returnMsg", "请求参数格式错误");
			return jsonRet.toString();
		}	
		mStrResValue = Result.getPayResult();		
		return mStrResValue;
	}
	/**
	*  删除证书
	*  @param：tokenID 通过服务端获取的id值
	*  @param：certID 证书id
	*  @param：certPWD 证书密码
	*/
	public String DeleteCert(String payInfo) {
		// Requires tokenID, certID and certPWD.
		try {
			Map<String, String> map = WebUtil.getURLRequest(payInfo); 
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(map.get(URLEncoder.encode("tokenID")))) {
				bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))) {
				bundle.putString("certID", map.get(URLEncoder.encode("certID")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("certPWD")) != null
					&& !"".equals(map.get(URLEncoder.encode("certPWD")))) {
				bundle.putString("certPWD", map.get(URLEncoder.encode("certPWD")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			bundle.putString("OperateState", "7");			
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intent.putExtras(bundle);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {							
					e.printStackTrace();
				}
			}
		}catch (Exception e) {
			JSONObject jsonRet = new JSONObject();
			jsonRet.put("returnCode", 10001);
			jsonRet.put("returnMsg", "请求参数格式错误");
			return jsonRet.toString();
		}	
		mStrResValue = Result.getPayResult();		
		return mStrResValue;
	}	
	/**
	 * 调用证书登录
	 */
	public String CertLogin(String payInfo) {
		// tokenID is optional here, unlike in the other entries. appID, bizSN, randomNumber and
		// certID are required, and certPWD is optional.
		try {
			Map<String, String> map = WebUtil.getURLRequest(payInfo);
			Intent intent = new Intent(mContext, MainActivity.class);		
			Bundle bundle = new Bundle();
			if (map.get(URLEncoder.encode("tokenID")) != null
					&& !"".equals(map.get(URLEncoder.encode("tokenID")))) {
				bundle.putString("tokenID", map.get(URLEncoder.encode("tokenID")));				
			} 
			if (map.get(URLEncoder.encode("appID")) != null
					&& !"".equals(map.get(URLEncoder.encode("appID")))) {
				bundle.putString("appID", map.get(URLEncoder.encode("appID")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			// 应用id
			CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(map.get(URLEncoder.encode("appID")));
			if (map.get(URLEncoder.encode("bizSN")) != null
					&& !"".equals(map.get(URLEncoder.encode("bizSN")))) {
				bundle.putString("bizSN", map.get(URLEncoder.encode("bizSN")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("randomNumber")) != null
					&& !"".equals(map.get(URLEncoder.encode("randomNumber")))) {
				bundle.putString("randomNumber", map.get(URLEncoder.encode("randomNumber")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("certID")) != null
					&& !"".equals(map.get(URLEncoder.encode("certID")))) {
				bundle.putString("certID", map.get(URLEncoder.encode("certID")));				
			} 
			else {
				JSONObject jsonRet = new JSONObject();
				jsonRet.put("returnCode", 10001);
				jsonRet.put("returnMsg", "请求参数格式错误");
				return jsonRet.toString();
			}
			if (map.get(URLEncoder.encode("certPWD")) != null
					&& !"".equals(map.get(URLEncoder.encode("certPWD")))) {
				bundle.putString("certPWD", map.get(URLEncoder.encode("certPWD")));				
			}
			bundle.putString("OperateState", "8");			
			bundle.putBoolean("NeedTip", mBNeedTip);

			intent.putExtras(bundle);
			// setFlags replaces any flags on the Intent. Together with
			// overridePendingTransition(0, 0), this launches MainActivity with no transition
			// animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait();
				} catch (InterruptedException e) {							
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonRet = new JSONObject();
			jsonRet.put("returnCode", 10001);
			jsonRet.put("returnMsg", "请求参数格式错误");
			return jsonRet.toString();
		}
		// Same wait-and-read sequence as the other entries: the result is whatever Result holds
		// once sLock is notified.
		mStrResValue = Result.getPayResult();		
		return mStrResValue;
	}

	/**
	 * 证书登录接口
	 */
	public String CertLoginUI(String info) {
		// Starts MainActivity with operation state "8". tokenID, appID, bizSN and randomNumber are
		// required. certID and certPWD are forwarded only when non-empty.
		try {
			Map<String, String> informap = WebUtil.getURLRequest(info);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			
			// Keys are looked up in URL-encoded form; plain ASCII names like these encode to
			// themselves. A missing or empty value ends the call with code 10001 before
			// MainActivity is started.
			if(informap.get(URLEncoder.encode("tokenID")) == null || "".equals(informap.get(URLEncoder.encode("tokenID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				// The value is forwarded as stored in the map, without URL-decoding.
				extras.putString("tokenID", informap.get(URLEncoder.encode("tokenID")));
			}
			
			if(informap.get(URLEncoder.encode("appID")) == null || "".equals(informap.get(URLEncoder.encode("appID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("appID", informap.get(URLEncoder.encode("appID")));
				// The global appID is set here, before the remaining checks, so a request that
				// later fails validation still leaves it changed. The global gets the URL-decoded
				// value, while the extra keeps the raw one.
				CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(informap.get(URLEncoder.encode("appID")));
			}
			
			if(informap.get(URLEncoder.encode("bizSN")) == null || "".equals(informap.get(URLEncoder.encode("bizSN"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("bizSN", informap.get(URLEncoder.encode("bizSN")));
			}
			
			if(informap.get(URLEncoder.encode("randomNumber")) == null || "".equals(informap.get(URLEncoder.encode("randomNumber"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("randomNumber", informap.get(URLEncoder.encode("randomNumber")));
			}
			
			if(informap.get(URLEncoder.encode("certID")) != null && !"".equals(informap.get(URLEncoder.encode("certID"))))
			{
				extras.putString("certID", informap.get(URLEncoder.encode("certID")));
			}
			
			if(informap.get(URLEncoder.encode("certPWD")) != null && !"".equals(informap.get(URLEncoder.encode("certPWD"))))
			{
				extras.putString("certPWD", informap.get(URLEncoder.encode("certPWD")));
			}

			// MainActivity chooses the operation from this value; each method sets its own state.
			extras.putString("OperateState", "8");
			extras.putBoolean("NeedTip", mBNeedTip);

			intent.putExtras(extras);
			// Together with overridePendingTransition(0, 0) below, the launch shows no transition
			// animation.
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			// Waits on the shared static monitor until another thread calls notify on sLock. An
			// interrupt is only printed, so the method still goes on to read
			// Result.getPayResult().
			synchronized (sLock) // 阻塞调用线程，等待结果
			{
				mContext.startActivity(intent);
				mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait(); // 阻塞调用线程
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any exception is reported with the same parameter-format reply as a missing field.
			// This includes one from a null mContext or from parsing.
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}

		// Read only after the wait returns, so the notifying side has to store the result before
		// it notifies. Otherwise this returns whatever Result held before.
		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}
	
	/**
	 * 数字签名
	 */
	public String Sign(String info) {
		// Operation state "9". tokenID is optional here, while appID, bizSN, message and certID
		// are required. certPWD is forwarded only when non-empty.
		try {
			Map<String, String> informap = WebUtil.getURLRequest(info);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			
			if(informap.get(URLEncoder.encode("tokenID")) != null && !"".equals(informap.get(URLEncoder.encode("tokenID"))))
			{
				extras.putString("tokenID", informap.get(URLEncoder.encode("tokenID")));
			}
			
			if(informap.get(URLEncoder.encode("appID")) == null || "".equals(informap.get(URLEncoder.encode("appID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("appID", informap.get(URLEncoder.encode("appID")));
				CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(informap.get(URLEncoder.encode("appID")));
			}
			
			if(informap.get(URLEncoder.encode("bizSN")) == null || "".equals(informap.get(URLEncoder.encode("bizSN"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("bizSN", informap.get(URLEncoder.encode("bizSN")));
			}
			
			if(informap.get(URLEncoder.encode("message")) == null || "".equals(informap.get(URLEncoder.encode("message"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("message", informap.get(URLEncoder.encode("message")));
			}
			
			// Only a null value falls back to "0"; an empty msgWrapper is passed on as empty.
			if(informap.get(URLEncoder.encode("msgWrapper")) != null)
			{
				extras.putString("msgWrapper", informap.get(URLEncoder.encode("msgWrapper")));
			}
			else
			{
				extras.putString("msgWrapper", "0");
			}
			
			if(informap.get(URLEncoder.encode("certID")) == null || "".equals(informap.get(URLEncoder.encode("certID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("certID", informap.get(URLEncoder.encode("certID")));
			}
			
			
			if(informap.get(URLEncoder.encode("certPWD")) != null && !"".equals(informap.get(URLEncoder.encode("certPWD"))))
			{
				extras.putString("certPWD", informap.get(URLEncoder.encode("certPWD")));
			}	

			extras.putString("OperateState", "9");
			extras.putBoolean("NeedTip", mBNeedTip);

			intent.putExtras(extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
				mContext.startActivity(intent);
				mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait(); // 阻塞调用线程
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}
	
	/**
	 * 数字签名（界面版，证书可不指定）
	 */
	public String SignUI(String info) {
		// Uses the same state "9" as Sign. It differs only in requiring tokenID and making certID
		// optional.
		try {
			Map<String, String> informap = WebUtil.getURLRequest(info);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			
			if(informap.get(URLEncoder.encode("tokenID")) == null || "".equals(informap.get(URLEncoder.encode("tokenID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("tokenID", informap.get(URLEncoder.encode("tokenID")));
			}
			
			if(informap.get(URLEncoder.encode("appID")) == null || "".equals(informap.get(URLEncoder.encode("appID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("appID", informap.get(URLEncoder.encode("appID")));
				CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(informap.get(URLEncoder.encode("appID")));
			}
			
			if(informap.get(URLEncoder.encode("bizSN")) == null || "".equals(informap.get(URLEncoder.encode("bizSN"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("bizSN", informap.get(URLEncoder.encode("bizSN")));
			}
			
			if(informap.get(URLEncoder.encode("message")) == null || "".equals(informap.get(URLEncoder.encode("message"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("message", informap.get(URLEncoder.encode("message")));
			}
			
			if(informap.get(URLEncoder.encode("msgWrapper")) != null)
			{
				extras.putString("msgWrapper", informap.get(URLEncoder.encode("msgWrapper")));
			}
			else
			{
				extras.putString("msgWrapper", "0");
			}
			
			if(informap.get(URLEncoder.encode("certID")) != null && !"".equals(informap.get(URLEncoder.encode("certID"))))
			{
				extras.putString("certID", informap.get(URLEncoder.encode("certID")));
			}
			
			
			if(informap.get(URLEncoder.encode("certPWD")) != null && !"".equals(informap.get(URLEncoder.encode("certPWD"))))
			{
				extras.putString("certPWD", informap.get(URLEncoder.encode("certPWD")));
			}	

			extras.putString("OperateState", "9");
			extras.putBoolean("NeedTip", mBNeedTip);

			intent.putExtras(extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
				mContext.startActivity(intent);
				mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait(); // 阻塞调用线程
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}
	
	
	/**
	 * 批量签名
	 */
	public String BatchSign(String info) {
		// Operation state "58". Takes "messages" rather than "message", and requires tokenID,
		// appID, bizSN and certID.
		try {
			Map<String, String> informap = WebUtil.getURLRequest(info);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			
			if(informap.get(URLEncoder.encode("tokenID")) == null || "".equals(informap.get(URLEncoder.encode("tokenID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("tokenID", informap.get(URLEncoder.encode("tokenID")));
			}
			
			if(informap.get(URLEncoder.encode("appID")) == null || "".equals(informap.get(URLEncoder.encode("appID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("appID", informap.get(URLEncoder.encode("appID")));
				CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(informap.get(URLEncoder.encode("appID")));
			}
			
			if(informap.get(URLEncoder.encode("bizSN")) == null || "".equals(informap.get(URLEncoder.encode("bizSN"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("bizSN", informap.get(URLEncoder.encode("bizSN")));
			}
			
			if(informap.get(URLEncoder.encode("messages")) == null || "".equals(informap.get(URLEncoder.encode("messages"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("messages", informap.get(URLEncoder.encode("messages")));
			}
			
			if(informap.get(URLEncoder.encode("msgWrapper")) != null)
			{
				extras.putString("msgWrapper", informap.get(URLEncoder.encode("msgWrapper")));
			}
			else
			{
				extras.putString("msgWrapper", "0");
			}
			
			if(informap.get(URLEncoder.encode("certID")) == null || "".equals(informap.get(URLEncoder.encode("certID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("certID", informap.get(URLEncoder.encode("certID")));
			}
			
			
			if(informap.get(URLEncoder.encode("certPWD")) != null && !"".equals(informap.get(URLEncoder.encode("certPWD"))))
			{
				extras.putString("certPWD", informap.get(URLEncoder.encode("certPWD")));
			}	

			extras.putString("OperateState", "58");
			extras.putBoolean("NeedTip", mBNeedTip);

			intent.putExtras(extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
				mContext.startActivity(intent);
				mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait(); // 阻塞调用线程
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}
	
	
	/**
	 * 批量签名（界面版，不传证书参数）
	 */
	public String BatchSignUI(String info) {
		// Same state "58" as BatchSign, but certID and certPWD are never forwarded, even when the
		// request contains them.
		try {
			Map<String, String> informap = WebUtil.getURLRequest(info);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			
			if(informap.get(URLEncoder.encode("tokenID")) == null || "".equals(informap.get(URLEncoder.encode("tokenID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("tokenID", informap.get(URLEncoder.encode("tokenID")));
			}
			
			if(informap.get(URLEncoder.encode("appID")) == null || "".equals(informap.get(URLEncoder.encode("appID"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("appID", informap.get(URLEncoder.encode("appID")));
				CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(informap.get(URLEncoder.encode("appID")));
			}
			
			if(informap.get(URLEncoder.encode("bizSN")) == null || "".equals(informap.get(URLEncoder.encode("bizSN"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("bizSN", informap.get(URLEncoder.encode("bizSN")));
			}
			
			if(informap.get(URLEncoder.encode("messages")) == null || "".equals(informap.get(URLEncoder.encode("messages"))))
			{
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10001);
				jo.put("returnMsg", "请求参数格式错误");
				return jo.toString();
			}
			else
			{
				extras.putString("messages", informap.get(URLEncoder.encode("messages")));
			}
			
			if(informap.get(URLEncoder.encode("msgWrapper")) != null)
			{
				extras.putString("msgWrapper", informap.get(URLEncoder.encode("msgWrapper")));
			}
			else
			{
				extras.putString("msgWrapper", "0");
			}

			extras.putString("OperateState", "58");
			extras.putBoolean("NeedTip", mBNeedTip);

			intent.putExtras(extras);
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
				mContext.startActivity(intent);
				mContext.overridePendingTransition(0, 0);
				try {
					sLock.wait(); // 阻塞调用线程
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10001);
			jo.put("returnMsg", "请求参数格式错误");
			return jo.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}

    /**
     * 扫码接口（登录、签名、解密）
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -scanMode,Scan模式，explicit或者implicit（必填）
     *            -certID,证书ID（必填）
     *            -bizSN，业务流水号
     *            -scanType,Scan类型，login、sign或decrypt
     *            -message
     *            -encryptData
     *            -callbackURL
     *            -msgWrapper
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String Scan(String str) {
        try {
            // Keys are looked up in URL-encoded form. For these all-letter names, encoding changes
            // nothing: "tokenID" stays "tokenID".
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            // Required-field checks return before any activity starts, so a rejected call never
            // blocks.
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            // This global is the only value that is URL-decoded, for example "a%20b" or "a+b"
            // becomes "a b". The Bundle copies stay encoded. It is set before the QRContent,
            // scanMode and certID checks, so a request rejected by those checks still changes it.
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));


            // The receiver always gets a bizSN key. It is an empty string when the parameter is
            // missing or empty.
            if (mapRequest.get(URLEncoder.encode("bizSN")) != null && !"".equals(mapRequest.get(URLEncoder.encode("bizSN")))) {
                bundle.putString("bizSN", mapRequest.get(URLEncoder.encode("bizSN")));
            }else {
                bundle.putString("bizSN", "");
            }

            // Matching ignores case: "explicit" maps to "1" and "implicit" maps to "0". Any other
            // non-empty value passes the check but puts no scanMode key in the Bundle.
            if (mapRequest.get(URLEncoder.encode("scanMode")) != null && !"".equals(mapRequest.get(URLEncoder.encode("scanMode")))) {
                if ("explicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "1");
                }
                if ("implicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "0");
                }
            } else {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            // A missing message, encryptData or callbackURL becomes "", so these keys are always
            // present. An empty value passes through as it is.
            if (mapRequest.get(URLEncoder.encode("message")) != null) {
                bundle.putString("message", mapRequest.get(URLEncoder.encode("message")));
            }else {
                bundle.putString("message", "");
            }
            if (mapRequest.get(URLEncoder.encode("encryptData")) != null) {
                bundle.putString("encryptData", mapRequest.get(URLEncoder.encode("encryptData")));
            }else {
                bundle.putString("encryptData", "");
            }

            if (mapRequest.get(URLEncoder.encode("callbackURL")) != null) {
                bundle.putString("callbackURL", mapRequest.get(URLEncoder.encode("callbackURL")));
            }else {
                bundle.putString("callbackURL", "");
            }

            // Only login, sign or decrypt (any case) produce a key. A missing parameter gives "".
            // A present but unrecognised or empty value puts no scanType key at all.
            if (mapRequest.get(URLEncoder.encode("scanType")) != null) {
                if ("login".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "login");
                }
                if ("sign".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "sign");
                }
                if ("decrypt".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "decrypt");
                }
            }else {
                bundle.putString("scanType", "");
            }

            // Unlike message and the others, a missing msgWrapper leaves no key rather than "".
            if (mapRequest.get(URLEncoder.encode("msgWrapper")) != null) {
                bundle.putString("msgWrapper", mapRequest.get(URLEncoder.encode("msgWrapper")));
            }

            // certID is required here and checked last. By this point the Bundle is already filled
            // and the appID global already set, but a rejection still returns before anything
            // starts.
            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));

            // certPWD is forwarded only when non-empty; an empty password leaves no key.
            if (mapRequest.get(URLEncoder.encode("certPWD")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certPWD")))) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            // Each entry point sends its own OperateState value; Scan and ScanUI share "10".
            bundle.putString("OperateState", "10");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            // startActivity returns at once, before the user acts, so the result must be awaited
            // below.

            // 等待界面操作完成后被唤醒
            synchronized (sLock) {
                mContext.startActivity(activity);
                try {

                    // There is no timeout, so this returns only when another thread notifies sLock
                    // or interrupts this one. Calling it on the main thread would block that
                    // thread while the started activity needs it. After an interrupt the method
                    // still goes on to read the result.
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from parsing or from starting the activity, is reported
            // as the same parameter-format error.
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        // Read only after the wait ends; the value is also kept in mStrResValue.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码接口（登录、签名、解密），certID可不传入
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -scanMode,Scan模式，explicit或者implicit（必填）
     *            -certID,证书ID
     *            -bizSN，业务流水号
     *            -scanType,Scan类型，login、sign或decrypt
     *            -message
     *            -encryptData
     *            -callbackURL
     *            -msgWrapper
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String ScanUI(String str) {
        // Same flow as Scan, except that certID is optional and forwarded only when non-empty.
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            if (mapRequest.get(URLEncoder.encode("bizSN")) != null && !"".equals(mapRequest.get(URLEncoder.encode("bizSN")))) {
                bundle.putString("bizSN", mapRequest.get(URLEncoder.encode("bizSN")));
            }else {
                bundle.putString("bizSN", "");
            }

            if (mapRequest.get(URLEncoder.encode("scanMode")) != null && !"".equals(mapRequest.get(URLEncoder.encode("scanMode")))) {
                if ("explicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "1");
                }
                if ("implicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "0");
                }
            } else {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            if (mapRequest.get(URLEncoder.encode("message")) != null) {
                bundle.putString("message", mapRequest.get(URLEncoder.encode("message")));
            }else {
                bundle.putString("message", "");
            }
            if (mapRequest.get(URLEncoder.encode("encryptData")) != null) {
                bundle.putString("encryptData", mapRequest.get(URLEncoder.encode("encryptData")));
            }else {
                bundle.putString("encryptData", "");
            }

            if (mapRequest.get(URLEncoder.encode("callbackURL")) != null) {
                bundle.putString("callbackURL", mapRequest.get(URLEncoder.encode("callbackURL")));
            }else {
                bundle.putString("callbackURL", "");
            }

            if (mapRequest.get(URLEncoder.encode("scanType")) != null) {
                if ("login".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "login");
                }
                if ("sign".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "sign");
                }
                if ("decrypt".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "decrypt");
                }
            }else {
                bundle.putString("scanType", "");
            }

            if (mapRequest.get(URLEncoder.encode("msgWrapper")) != null) {
                bundle.putString("msgWrapper", mapRequest.get(URLEncoder.encode("msgWrapper")));
            }

            // A missing or empty certID does not reject the request here.
            if (mapRequest.get(URLEncoder.encode("certID")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certPWD")))) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "10");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(activity);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码登录
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -certID,证书ID
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    private String QRLogin(String str) {
        // Unlike Scan, only tokenID, appID and QRContent are checked, and the request is sent with
        // OperateState "26".
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            // Here certID and certPWD are forwarded whenever the key exists, even when the value
            // is empty, unlike Scan and ScanUI.
            if (mapRequest.get(URLEncoder.encode("certID")) != null) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "26");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(activity);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码签名
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -certID,证书ID
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */

    private String QRSign(String str) {
        // Same flow as QRLogin, but with OperateState "27".
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            if (mapRequest.get(URLEncoder.encode("certID")) != null) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "27");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(activity);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码数字信封解密
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -certID,证书ID
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */

    private String QREnvelopeDecrypt(String str) {
        // Same flow as QRLogin, but with OperateState "28".
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            if (mapRequest.get(URLEncoder.encode("certID")) != null) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "28");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(activity);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 枚举所有的证书
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（可选）
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String EnumCerts(String str) {
        // No field is required, so 10001 can only come from an exception. tokenID is forwarded
        // only when non-empty.
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) != null && !"".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            bundle.putString("OperateState", "14");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(activity);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 获取指定证书
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -certID,用户证书ID（必填）
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String GetCertByID(String str) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // certID is the only parameter read; a missing or empty value returns before the
            // activity starts.
            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));

            bundle.putString("OperateState", "15");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(activity);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty cert and itemNo. Returns the stored result, or the 10001 error JSON if a
     * parameter is missing or any step throws.
     */
    public String GetCertItem(String getCertItemReq){
        try{
            // Any exception from parsing the request up to the wait ends in the same 10001 reply
            // as a missing parameter.
            Map<String,String> map = WebUtil.getURLRequest(getCertItemReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // Keys are looked up through URLEncoder.encode. For keys of plain ASCII letters, such
            // as "cert", the encoded form is the same as the key, so the lookup matches the raw
            // key. A null value and "" both count as missing.
            if (map.get(URLEncoder.encode("cert")) != null && !"".equals(map.get(URLEncoder.encode("cert")))){
                bundle.putString("cert",map.get(URLEncoder.encode("cert")));
            }else{
                // The error reply is {"returnCode":10001,"returnMsg":...}, and the message says
                // the request parameters are malformed. Every validation failure in this class
                // returns this same reply.
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("itemNo")) != null && !"".equals(map.get(URLEncoder.encode("itemNo")))){
                bundle.putString("itemNo",map.get(URLEncoder.encode("itemNo")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // Tells MainActivity which operation to run. Each method sends its own value, so these
            // values must stay in step with what MainActivity expects.
            bundle.putString("OperateState","16");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            // startActivity returns at once, so the wait below is what makes this call
            // synchronous. The activity needs the main thread to run, so this method must be
            // called from a worker thread.
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    // There is no timeout. The caller stays blocked until something notifies
                    // sLock.
                    sLock.wait();
                } catch (InterruptedException e) {
                    // On interrupt the trace is printed and the method still goes on to read
                    // whatever result is stored.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        // Read only after waking. Each call overwrites the value left by the previous one.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty cert and oid. Otherwise it follows the same launch-and-wait flow as
     * GetCertItem.
     */
    public String GetCertExt(String getCertExtReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(getCertExtReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("cert")) != null && !"".equals(map.get(URLEncoder.encode("cert")))){
                bundle.putString("cert",map.get(URLEncoder.encode("cert")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("oid")) != null && !"".equals(map.get(URLEncoder.encode("oid")))){
                bundle.putString("oid",map.get(URLEncoder.encode("oid")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","17");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty certID.
     */
    public String VerifyCert(String verifyCertReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(verifyCertReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","18");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty message, sigAlg, signature and certID. msgWrapper is optional.
     */
    public String VerifySign(String verifySignReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(verifySignReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("message")) != null && !"".equals(map.get(URLEncoder.encode("message")))){
                bundle.putString("message",map.get(URLEncoder.encode("message")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("sigAlg")) != null && !"".equals(map.get(URLEncoder.encode("sigAlg")))){
                bundle.putString("sigAlg",map.get(URLEncoder.encode("sigAlg")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("signature")) != null && !"".equals(map.get(URLEncoder.encode("signature")))){
                bundle.putString("signature",map.get(URLEncoder.encode("signature")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // Only null is checked here, so an empty msgWrapper is passed through as "". An absent
            // one defaults to "0".
            if (map.get(URLEncoder.encode("msgWrapper")) != null){
                bundle.putString("msgWrapper",map.get(URLEncoder.encode("msgWrapper")));
            }else{
                bundle.putString("msgWrapper","0");
            }

            bundle.putString("OperateState","19");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty message and certID.
     */
    public String encrypt(String encryptReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(encryptReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("message")) != null && !"".equals(map.get(URLEncoder.encode("message")))){
                bundle.putString("message",map.get(URLEncoder.encode("message")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","21");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty encryptData, certID and certPWD. All three are required here, unlike in
     * DownloadCert, where certPWD is optional.
     */
    public String decrypt(String decryptReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(decryptReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("encryptData")) != null && !"".equals(map.get(URLEncoder.encode("encryptData")))){
                bundle.putString("encryptData",map.get(URLEncoder.encode("encryptData")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certPWD")) != null && !"".equals(map.get(URLEncoder.encode("certPWD")))){
                bundle.putString("certPWD",map.get(URLEncoder.encode("certPWD")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","22");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Only OCRFlag is required. OCRKey, copyIDPhoto, personName, personID and authFlag are
     * optional and are left out of the Bundle when absent or empty.
     */
    public String FaceAuth(String faceAuthReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(faceAuthReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("OCRFlag")) != null && !"".equals(map.get(URLEncoder.encode("OCRFlag")))){
                bundle.putString("OCRFlag",map.get(URLEncoder.encode("OCRFlag")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // Optional: no error reply if it is missing.
            if (map.get(URLEncoder.encode("OCRKey")) != null && !"".equals(map.get(URLEncoder.encode("OCRKey")))){
                bundle.putString("OCRKey",map.get(URLEncoder.encode("OCRKey")));
            }

            if (map.get(URLEncoder.encode("copyIDPhoto")) != null && !"".equals(map.get(URLEncoder.encode("copyIDPhoto")))){
                bundle.putString("copyIDPhoto",map.get(URLEncoder.encode("copyIDPhoto")));
            }

            if (map.get(URLEncoder.encode("personName")) != null && !"".equals(map.get(URLEncoder.encode("personName")))){
                bundle.putString("personName",map.get(URLEncoder.encode("personName")));
            }

            if (map.get(URLEncoder.encode("personID")) != null && !"".equals(map.get(URLEncoder.encode("personID")))){
                bundle.putString("personID",map.get(URLEncoder.encode("personID")));
            }

            if (map.get(URLEncoder.encode("authFlag")) != null && !"".equals(map.get(URLEncoder.encode("authFlag")))){
                bundle.putString("authFlag",map.get(URLEncoder.encode("authFlag")));
            }

            bundle.putString("OperateState","23");
            bundle.putBoolean("NeedTip",mBNeedTip);
            // These display settings come from fields, not from the request. With the defaults,
            // the activity gets a "#000000" background, "#ffffff" text and an ActionNumber of 3.
            bundle.putBoolean("NeedFaceAuth",mBFaceAuth);
            bundle.putString("bgcolor",mBGColor);
            bundle.putString("textcolor",mTextColor);
            bundle.putInt("ActionNumber",actionNumber);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty tokenID.
     */
    public String GetCertInfoList(String getCertInfoListReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(getCertInfoListReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(map.get(URLEncoder.encode("tokenID")))){
                bundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","24");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty tokenID, requestNumber, commonName and certType. certLevel, validity,
     * certPWD and devType are optional.
     */
    public String DownloadCert(String downloadCertReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(downloadCertReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // Here the empty test encodes the value instead of the key. Encoding "" gives "", and
            // the raw key equals its encoded form, so this test rejects the same inputs as the
            // checks in the other methods.
            if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(URLEncoder.encode(map.get("tokenID")))){
                bundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("requestNumber")) != null && !"".equals(URLEncoder.encode(map.get("requestNumber")))){
                bundle.putString("requestNumber",map.get(URLEncoder.encode("requestNumber")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("commonName")) != null && !"".equals(URLEncoder.encode(map.get("commonName")))){
                bundle.putString("commonName",map.get(URLEncoder.encode("commonName")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certType")) != null && !"".equals(map.get(URLEncoder.encode("certType")))){
                bundle.putString("certType",map.get(URLEncoder.encode("certType")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // From here on, parameters are optional and are added only when present and non-empty.
            if (map.get(URLEncoder.encode("certLevel")) != null && !"".equals(map.get(URLEncoder.encode("certLevel")))){
                bundle.putString("certLevel",map.get(URLEncoder.encode("certLevel")));
            }

            if (map.get(URLEncoder.encode("validity")) != null && !"".equals(map.get(URLEncoder.encode("validity")))){
                bundle.putString("validity",map.get(URLEncoder.encode("validity")));
            }

            if (map.get(URLEncoder.encode("certPWD")) != null && !"".equals(map.get(URLEncoder.encode("certPWD")))){
                bundle.putString("certPWD",map.get(URLEncoder.encode("certPWD")));
            }

            if (map.get(URLEncoder.encode("devType")) != null && !"".equals(map.get(URLEncoder.encode("devType")))){
                bundle.putString("devType",map.get(URLEncoder.encode("devType")));
            }

            bundle.putString("OperateState","25");
            bundle.putBoolean("NeedTip",mBNeedTip);
            // IsPwdHash comes from mBPwdHash, not from the request. certPWD above is forwarded
            // exactly as received.
            bundle.putBoolean("IsPwdHash",mBPwdHash);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty mobile. It uses the same launch-and-wait flow as the public methods.
     */
    private String getLoginValidationCode(String getLoginValidationCodeReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(getLoginValidationCodeReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // As in DownloadCert, this encodes the value, which gives the same empty test, because
            // encoding "" gives "".
            if (map.get(URLEncoder.encode("mobile")) != null && !"".equals(URLEncoder.encode(map.get("mobile")))){
                bundle.putString("mobile",map.get(URLEncoder.encode("mobile")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","29");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

	/*通信变量*/
	
	
	
	
	/**
	 * 通过验证码进行登陆
	 * 
	 * @return 操作结果集。
	 */
	private String userLoginByValidationCode(String loginInfo) {
		// Sends accountName and valiationCode with OperateState "30". The key name valiationCode
		// must match the key used in the request string exactly.
		try {
			Intent intent = new Intent(UniTrust.this.mContext,
					MainActivity.class);
			Bundle bundle = new Bundle();
			// The URLEncoder.encode calls on key names return the name unchanged because they are
			// plain ASCII letters. For example, encode("accountName") gives "accountName", so
			// encoded and plain lookups hit the same map entry.
			Map<String, String> keyValue = WebUtil.getURLRequest(loginInfo);
			// Encoding an empty value still gives an empty string, so this test rejects both a
			// missing key and an empty value. The first failing field returns 10001 before any
			// activity starts.
			if (keyValue.get(URLEncoder.encode("accountName")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("accountName")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode",
						10001);
				resultJsonObject.put("returnMsg",
						"请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString(URLEncoder.encode("accountName"),
						keyValue.get(URLEncoder.encode("accountName")));
			}
			if (keyValue.get(URLEncoder.encode("valiationCode")) == null
					|| "".equals(URLEncoder.encode(keyValue
							.get("valiationCode")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode",
						10001);
				resultJsonObject.put("returnMsg",
						"请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString(URLEncoder.encode("valiationCode"),
						keyValue.get(URLEncoder.encode("valiationCode")));
			}
			// Each method sends a different OperateState value to the same activity. A new
			// operation needs its own value here.
			bundle.putString("OperateState", "30");
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			// Blocks the calling thread with no timeout until sLock is notified. An interrupt is
			// only printed, and execution still falls through to read Result.
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any exception in parsing, bundling or starting the activity returns the same 10001
			// format-error JSON as a missing field. Callers cannot tell these cases apart.
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode",
					10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		// Read only after the wait ends, so the value is whatever Result holds at wake-up.
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}
	/**
	 * 制作印章
	 * 
	 * @return 操作结果集。
	 */
	public String MakeSeal(String makeSealInfo) {
		try {
			// Requires tokenID, userType, userName, id, sealName, picType, certID and certPWD.
			// picData is optional here, and OperateState is "48".
			Intent intent = new Intent(UniTrust.this.mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			Map<String, String> keyValue = WebUtil.getURLRequest(makeSealInfo);
			if (keyValue.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("tokenID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("tokenID",
						keyValue.get(URLEncoder.encode("tokenID")));
			}
			if (keyValue.get(URLEncoder.encode("userType")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("userType")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("userType",
						keyValue.get(URLEncoder.encode("userType")));
			}
			if (keyValue.get(URLEncoder.encode("userName")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("userName")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("userName",
						keyValue.get(URLEncoder.encode("userName")));
			}
			if (keyValue.get(URLEncoder.encode("id")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("id")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("id", keyValue.get(URLEncoder.encode("id")));
			}
			if (keyValue.get(URLEncoder.encode("sealName")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("sealName")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("sealName",
						keyValue.get(URLEncoder.encode("sealName")));
			}
			// An empty or missing picData is skipped rather than rejected. The activity then
			// receives no picData extra at all.
			if (keyValue.get(URLEncoder.encode("picData")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("picData")))) {
				// picData 为可选参数
			} else {
				bundle.putString("picData",
						keyValue.get(URLEncoder.encode("picData")));
			}
			if (keyValue.get(URLEncoder.encode("picType")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("picType")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("picType",
						keyValue.get(URLEncoder.encode("picType")));
			}
			// certID and certPWD compare the raw value with "" rather than the encoded one. The
			// result is the same, since encoding leaves an empty string empty.
			if (keyValue.get(URLEncoder.encode("certID")) == null
					|| "".equals(keyValue.get((URLEncoder.encode("certID"))))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("certID",
						keyValue.get(URLEncoder.encode("certID")));
			}
			if (keyValue.get(URLEncoder.encode("certPWD")) == null
					|| "".equals(keyValue.get((URLEncoder.encode("certPWD"))))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("certPWD",
						keyValue.get(URLEncoder.encode("certPWD")));
			}
			bundle.putString("OperateState",
					"48");
			// Sent even when empty, so the activity always receives a SealPicPath extra from this
			// method.
			bundle.putString("SealPicPath", mStrSealPicPath);
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode", 10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}

	/**
	 * 申请印章
	 * 
	 * @return 操作结果集。
	 */
	public String ApplySeal(String addSealApply) {
		try {
			// Checks the same fields as MakeSeal, but picData is required here. OperateState is
			// "39", and no SealPicPath is sent.
			Intent intent = new Intent(UniTrust.this.mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			Map<String, String> keyValue = WebUtil.getURLRequest(addSealApply);
			if (keyValue.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("tokenID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("tokenID",
						keyValue.get(URLEncoder.encode("tokenID")));
			}
			if (keyValue.get(URLEncoder.encode("userType")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("userType")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("userType",
						keyValue.get(URLEncoder.encode("userType")));
			}
			if (keyValue.get(URLEncoder.encode("userName")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("userName")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("userName",
						keyValue.get(URLEncoder.encode("userName")));
			}
			if (keyValue.get(URLEncoder.encode("id")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("id")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("id", keyValue.get(URLEncoder.encode("id")));
			}
			if (keyValue.get(URLEncoder.encode("sealName")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("sealName")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("sealName",
						keyValue.get(URLEncoder.encode("sealName")));
			}
			// Unlike MakeSeal, a missing or empty picData is rejected with 10001.
			if (keyValue.get(URLEncoder.encode("picData")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("picData")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("picData",
						keyValue.get(URLEncoder.encode("picData")));
			}
			if (keyValue.get(URLEncoder.encode("picType")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("picType")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("picType",
						keyValue.get(URLEncoder.encode("picType")));
			}
			if (keyValue.get(URLEncoder.encode("certID")) == null
					|| "".equals(keyValue.get((URLEncoder.encode("certID"))))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("certID",
						keyValue.get(URLEncoder.encode("certID")));
			}
			if (keyValue.get(URLEncoder.encode("certPWD")) == null
					|| "".equals(keyValue.get((URLEncoder.encode("certPWD"))))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("certPWD",
						keyValue.get(URLEncoder.encode("certPWD")));
			}
			bundle.putString("OperateState", "39");
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode", 10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}
	/**
	 * 查询印章状态
	 * 
	 * @return 操作结果集。
	 */
	public String QuerySealStatus(String querySealStatusInfo) {
		try {
			// Requires tokenID, sealType and sealID, and sends OperateState "49".
			Intent intent = new Intent(UniTrust.this.mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			Map<String, String> keyValue = WebUtil.getURLRequest(querySealStatusInfo);
			if (keyValue.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("tokenID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("tokenID",
						keyValue.get(URLEncoder.encode("tokenID")));
			}
			if (keyValue.get(URLEncoder.encode("sealType")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("sealType")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("sealType",
						keyValue.get(URLEncoder.encode("sealType")));
			}
			if (keyValue.get(URLEncoder.encode("sealID")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("sealID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("sealID",
						keyValue.get(URLEncoder.encode("sealID")));
			}
			bundle.putString("OperateState",
					"49");
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode", 10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}
	/**
	 * 获取印章详情
	 * 
	 * @return 操作结果集。
	 */
	public String GetSeal(String getSealInfo) {
		try {
			// Requires the same fields as QuerySealStatus plus certID, and sends OperateState
			// "50".
			Intent intent = new Intent(UniTrust.this.mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			Map<String, String> keyValue = WebUtil.getURLRequest(getSealInfo);
			if (keyValue.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("tokenID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("tokenID",
						keyValue.get(URLEncoder.encode("tokenID")));
			}
			if (keyValue.get(URLEncoder.encode("sealType")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("sealType")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("sealType",
						keyValue.get(URLEncoder.encode("sealType")));
			}
			if (keyValue.get(URLEncoder.encode("sealID")) == null
					|| "".equals(URLEncoder.encode(keyValue.get("sealID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("sealID",
						keyValue.get(URLEncoder.encode("sealID")));
			}
			// certID is checked on its raw value. An empty value fails just as a missing key does.
			if (keyValue.get(URLEncoder.encode("certID")) == null
					|| "".equals(keyValue.get(URLEncoder.encode("certID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("certID",
						keyValue.get(URLEncoder.encode("certID")));
			}
			bundle.putString("OperateState", "50");
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode", 10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}

	/**
	 * 获取用户的印章列表
	 * 
	 * @return 操作结果集。
	 */
	public String EnumSeals(String enumSealsInfo) {
		try {
			// Requires only tokenID and sends OperateState "43".
			Intent intent = new Intent(UniTrust.this.mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			Map<String, String> keyValue = WebUtil.getURLRequest(enumSealsInfo);
			if (keyValue.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(keyValue.get(URLEncoder.encode("tokenID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("tokenID",
						keyValue.get(URLEncoder.encode("tokenID")));
			}
			bundle.putString("OperateState", "43");
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode", 10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}
	
	
	/**
	 * 预登陆接口
	 * 
	 * @param preLoginInfo
	 *            String 包含请求参数的字符串，其包含的参数说明如下：<br/>
	 *            accountName String 用户账号。<br/>
	 *            pwdHash String 密码摘要。
	 * @return 操作结果集。
	 */
	private String userPreLogin(String preLoginInfo) {
		try {
			// Sends accountName and pwdHash with OperateState "37". The method only forwards the
			// digest it is given and computes nothing.
			Intent intent = new Intent(UniTrust.this.mContext,
					MainActivity.class);
			Bundle bundle = new Bundle();
			Map<String, String> keyValue = WebUtil.getURLRequest(preLoginInfo);
			if (keyValue.get(URLEncoder.encode("accountName")) == null
					|| "".equals(keyValue.get(URLEncoder.encode("accountName")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("accountName",
						keyValue.get(URLEncoder.encode("accountName")));
			}
			if (keyValue.get(URLEncoder.encode("pwdHash")) == null
					|| "".equals(keyValue.get(URLEncoder.encode("pwdHash")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("pwdHash",
						keyValue.get(URLEncoder.encode("pwdHash")));
			}
			bundle.putString("OperateState",
					"37");
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode", 10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}
	
	/**
	 * 用户登录
	 * 
	 * @return 操作结果集。
	 */
	public String LoginByPWD(String loginInfo) {
		try {
			// Requires accountName, PWD and appID, and sends OperateState "38". Key names are
			// case-sensitive, so "pwd" would not match "PWD".
			Intent intent = new Intent(UniTrust.this.mContext,
					MainActivity.class);
			Bundle bundle = new Bundle();
			Map<String, String> keyValue = WebUtil.getURLRequest(loginInfo);
			if (keyValue.get(URLEncoder.encode("accountName")) == null
					|| "".equals(keyValue.get(URLEncoder.encode("accountName")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("accountName",
						keyValue.get(URLEncoder.encode("accountName")));
			}
			if (keyValue.get(URLEncoder.encode("PWD")) == null
					|| "".equals(keyValue.get(URLEncoder.encode("PWD")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("PWD",
						keyValue.get(URLEncoder.encode("PWD")));
			}
			if (keyValue.get(URLEncoder.encode("appID")) == null
					|| "".equals(keyValue.get(URLEncoder.encode("appID")))) {
				JSONObject resultJsonObject = new JSONObject();
				resultJsonObject.put("returnCode", 10001);
				resultJsonObject.put("returnMsg", "请求参数格式错误");
				return resultJsonObject.toString();
			} else {
				bundle.putString("appID",
						keyValue.get(URLEncoder.encode("appID")));
			}
			bundle.putString("OperateState",
					"38");
			bundle.putBoolean("NeedTip", this.mBNeedTip);
			intent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject resultJsonObject = new JSONObject();
			resultJsonObject.put("returnCode", 10001);
			resultJsonObject.put("returnMsg", "请求参数格式错误");
			return resultJsonObject.toString();
		}
		mStrResValue = Result.getPayResult();
		return this.mStrResValue;
	}

	// 修改用户口令

	public String ChangeUserPwd(String strParam) {
		// Requires tokenID, oldPwd, newPwd and appID, all non-empty.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			// The key is looked up in URL-encoded form. For these letter-only names encoding
			// leaves the name unchanged, so a key with spaces or symbols would have to match how
			// the map stores it.
			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				// A missing or empty required parameter ends the call with 10001 before any
				// activity starts or any wait begins.
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			if (myurl.get(URLEncoder.encode("oldPwd")) == null
					|| "".equals(myurl.get(URLEncoder.encode("oldPwd")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("oldPwd", myurl.get(URLEncoder.encode("oldPwd")));
			}

			if (myurl.get(URLEncoder.encode("newPwd")) == null
					|| "".equals(myurl.get(URLEncoder.encode("newPwd")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("newPwd", myurl.get(URLEncoder.encode("newPwd")));
			}

			if (myurl.get(URLEncoder.encode("appID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("appID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("appID", myurl.get(URLEncoder.encode("appID")));
			}

			// OperateState goes as a string, not an int. Every method in this class sends a
			// different value, so a new operation needs one not yet used here.
			bd.putString("OperateState", "32");
			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			// mContext starts as null and must hold an Activity before any call reaches this
			// point.
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					// This returns only when other code notifies sLock or the thread is
					// interrupted. An interrupt is only printed, and the method then goes on to
					// read the result as if the callback had come.
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			// Any exception, from parsing strParam or from startActivity, gets the same 10001
			// reply as a missing parameter, so callers cannot tell the two apart.
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}

		// This is read only after the wait, so the callback has had its chance to set the result.
		// A rejected call returns early and never touches mStrResValue.
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 重新申请证书

	public String RenewCert(String strParam) {
		// Requires tokenID and certID. certPWD is optional.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			if (myurl.get(URLEncoder.encode("certID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("certID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("certID", myurl.get(URLEncoder.encode("certID")));
			}

			// certPWD is optional. It goes into the bundle only when non-empty, so the receiver
			// sees no key rather than an empty string.
			if (myurl.get(URLEncoder.encode("certPWD")) == null
					|| "".equals(myurl.get(URLEncoder.encode("certPWD")))) {
			} else {
				bd.putString("certPWD",
						myurl.get(URLEncoder.encode("certPWD")));
			}

			bd.putString("OperateState", "34");
			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}

		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 吊销证书

	public String RevokeCert(String strParam) {
		// Requires tokenID only. certID and certPWD are passed when present.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			// Unlike RenewCert, certID is optional here, and only tokenID is required.
			if (myurl.get(URLEncoder.encode("certID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("certID")))) {
			} else {
				bd.putString("certID", myurl.get(URLEncoder.encode("certID")));
			}

			if (myurl.get(URLEncoder.encode("certPWD")) == null
					|| "".equals(myurl.get(URLEncoder.encode("certPWD")))) {
			} else {
				bd.putString("certPWD",
						myurl.get(URLEncoder.encode("certPWD")));
			}

			bd.putString("OperateState", "35");
			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}

		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 证书补办

	public String ReissueCert(String strParam) {
		// tokenID, tbrCertSN, commonName, paperType, paperNO and certType are required. certPWD,
		// devType and extInfos are passed only when non-empty.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			if (myurl.get(URLEncoder.encode("tbrCertSN")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tbrCertSN")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tbrCertSN",
						myurl.get(URLEncoder.encode("tbrCertSN")));
			}

			if (myurl.get(URLEncoder.encode("commonName")) == null
					|| "".equals(myurl.get(URLEncoder.encode("commonName")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("commonName", myurl.get(URLEncoder.encode("commonName")));
			}

			if (myurl.get(URLEncoder.encode("paperType")) == null
					|| "".equals(myurl.get(URLEncoder.encode("paperType")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("paperType",
						myurl.get(URLEncoder.encode("paperType")));
			}

			if (myurl.get(URLEncoder.encode("paperNO")) == null
					|| "".equals(myurl.get(URLEncoder.encode("paperNO")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("paperNO", myurl.get(URLEncoder.encode("paperNO")));
			}

			if (myurl.get(URLEncoder.encode("certType")) == null
					|| "".equals(myurl.get(URLEncoder.encode("certType")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("certType",
						myurl.get(URLEncoder.encode("certType")));
			}

			if (myurl.get(URLEncoder.encode("certPWD")) == null
					|| "".equals(myurl.get(URLEncoder.encode("certPWD")))) {
			} else {
				bd.putString("certPWD",
						myurl.get(URLEncoder.encode("certPWD")));
			}

			if (myurl.get(URLEncoder.encode("devType")) == null
					|| "".equals(myurl.get(URLEncoder.encode("devType")))) {
			} else {
				bd.putString("devType", myurl.get(URLEncoder.encode("devType")));
			}
			
			if (myurl.get(URLEncoder.encode("extInfos")) == null
					|| "".equals(myurl.get(URLEncoder.encode("extInfos")))) {
			} else {
				bd.putString("extInfos", myurl.get(URLEncoder.encode("extInfos")));
			}

			bd.putString("OperateState", "79");
			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 实名认证
	public String IDAuth(String strParam) {
		// Requires tokenID, authType, commonName and IDNumber. identityType is optional.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);
			// mBDYFaceAuth wins when both face flags are set. With neither set, the plain
			// MainActivity is used and OperateState is "42".
			if (mBDYFaceAuth) {
				it = new Intent(mContext, MainFaceAuthActivity.class);

			}else if (mBDYFaceAuthOld) {
				it = new Intent(mContext, MainDYOldFaceAuthActivity.class);
				
			}

			Bundle bd = new Bundle();
			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			if (myurl.get(URLEncoder.encode("authType")) == null
					|| "".equals(myurl.get(URLEncoder.encode("authType")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("authType", myurl.get(URLEncoder.encode("authType")));
			}

			// identityType is optional and is put only when non-empty.
			if (myurl.get(URLEncoder.encode("identityType")) == null
					|| "".equals(myurl.get(URLEncoder.encode("identityType")))) {

			} else {
				bd.putString("identityType",
						myurl.get(URLEncoder.encode("identityType")));
			}

			if (myurl.get(URLEncoder.encode("commonName")) == null
					|| "".equals(myurl.get(URLEncoder.encode("commonName")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("commonName", myurl.get(URLEncoder.encode("commonName")));
			}

			if (myurl.get(URLEncoder.encode("IDNumber")) == null
					|| "".equals(myurl.get(URLEncoder.encode("IDNumber")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("IDNumber", myurl.get(URLEncoder.encode("IDNumber")));
			}
			if (mBDYFaceAuth) {
				// authType was already checked to be non-empty above, so the concatenation never
				// yields "null". In either face mode the caller's authType replaces the fixed
				// "42".
				bd.putString("OperateState", myurl.get(URLEncoder.encode("authType"))+"");
			}else if (mBDYFaceAuthOld) {
				bd.putString("OperateState", myurl.get(URLEncoder.encode("authType"))+"");				
			} else {
				bd.putString("OperateState", "42");		
			}
			

			// NeedFaceAuth, the two colours and ActionNumber are sent only by IDAuth.
			bd.putBoolean("NeedTip", mBNeedTip);
			bd.putBoolean("NeedFaceAuth", mBFaceAuth);
			bd.putString("bgcolor", mBGColor);
			bd.putString("textcolor", mTextColor);
			bd.putInt("ActionNumber", actionNumber);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 指纹认证
	@SuppressWarnings("unused")
	private String fingerAuth(String strParam) {
		// Requires tokenID only.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			bd.putString("OperateState", "36");

			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}

		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 查询印章
	@SuppressWarnings("unused")
	private String querySeal(String strParam) {
		// Requires tokenID, sealType and sealID.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			if (myurl.get(URLEncoder.encode("sealType")) == null
					|| "".equals(myurl.get(URLEncoder.encode("sealType")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("sealType", myurl.get(URLEncoder.encode("sealType")));
			}

			if (myurl.get(URLEncoder.encode("sealID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("sealID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("sealID", myurl.get(URLEncoder.encode("sealID")));
			}

			bd.putString("OperateState", "40");
			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}

		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 验证印章

	public String verifySeal(String strParam) {
		// Requires tokenID and sealID.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			if (myurl.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("tokenID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("tokenID", myurl.get(URLEncoder.encode("tokenID")));
			}

			if (myurl.get(URLEncoder.encode("sealID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("sealID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("sealID", myurl.get(URLEncoder.encode("sealID")));
			}
			bd.putString("OperateState", "117");
			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}

		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	// 查询帐号是否存在

	public String IsAccountExisted(String strParam) {
		// Requires accountName and appID. It is the only call here that sends no tokenID.
		try {
			Map<String, String> myurl = WebUtil.getURLRequest(strParam);

			Intent it = new Intent(mContext, MainActivity.class);

			Bundle bd = new Bundle();

			if (myurl.get(URLEncoder.encode("accountName")) == null
					|| "".equals(myurl.get(URLEncoder.encode("accountName")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("accountName", myurl.get(URLEncoder.encode("accountName")));
			}

			if (myurl.get(URLEncoder.encode("appID")) == null
					|| "".equals(myurl.get(URLEncoder.encode("appID")))) {
				JSONObject jsonResult = new JSONObject();
				jsonResult.put("returnCode", 10001);
				jsonResult.put("returnMsg", "请求参数格式错误");
				return jsonResult.toString();
			} else {
				bd.putString("appID", myurl.get(URLEncoder.encode("appID")));
			}
			bd.putString("OperateState", "44");
			bd.putBoolean("NeedTip", mBNeedTip);
			it.putExtras(bd);
			synchronized (sLock) {// 等待回调
				try {
					mContext.startActivity(it);
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jsonResult = new JSONObject();
			jsonResult.put("returnCode", 10001);
			jsonResult.put("returnMsg", "请求参数格式错误");
			return jsonResult.toString();
		}

		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Get the mobile number bound to the account
	 */
	public String GetMobile(String info) {
		// Any exception from parsing info, building the Intent or starting the activity lands in
		// the outer catch. It yields the same 10001 response as a missing parameter.
		try {
			// Parameters are looked up by name through URLEncoder.encode, which leaves these
			// letter-only names unchanged.
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the AppID
			if (null == mapRequest.get(URLEncoder.encode("appID")) || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {
				// A missing or empty appID returns here, before any activity is started or any
				// wait begins.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
			}
			// Identifies the operation to the started activity. Each handler in this class sends a
			// distinct code.
			bundle.putString("OperateState", "45");
			bundle.putBoolean("NeedTip", mBNeedTip);
			// putExtras copies the bundle's entries at this point, so every key must be put before
			// this line.
			startIntent.putExtras(bundle);
			// startActivity only queues the launch and returns at once. The wait below is what
			// holds this call until completion is signalled.
			// wait() must run while holding sLock. Otherwise it throws
			// IllegalMonitorStateException, which the outer catch would report as 10001.
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					// There is no timeout, so this returns only when another thread calls notify
					// or notifyAll on sLock. It must not run on the thread that will do the
					// notifying.
					sLock.wait();
				} catch (InterruptedException e) {
					// An interrupt ends the wait early, and execution still falls through to read
					// Result.
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		// Read only after the wait ends, so the value is whatever Result holds at that moment.
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Reset the digital certificate password
	 */
	public String ResetCertPWD(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the TokenID
			if (null == mapRequest.get(URLEncoder.encode("tokenID")) || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
				// tokenID and certID are both required. If either is missing or empty, this
				// returns 10001 with nothing started.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			// Bind the Certificate ID
			if (null == mapRequest.get(URLEncoder.encode("certID")) || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
			}
			// New certificate password (optional)
			if (null != mapRequest.get(URLEncoder.encode("newCertPWD")) && !"".equals(mapRequest.get(URLEncoder.encode("newCertPWD")))) {
				// newCertPWD is optional. When it is absent or empty, the key is left out of the
				// bundle entirely rather than sent as an empty string.
				bundle.putString("newCertPWD", mapRequest.get(URLEncoder.encode("newCertPWD")));
			}
			// Code 46 identifies this request. The launch, wait and result read below follow the
			// same sequence as GetMobile.
			bundle.putString("OperateState", "46");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Set the mobile number bound to the account
	 */
	public String SetMobile(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the TokenID
			if (null == mapRequest.get(URLEncoder.encode("tokenID")) || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
				// Both tokenID and mobile are required here.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			// Bind the mobile number
			if (null == mapRequest.get(URLEncoder.encode("mobile")) || "".equals(mapRequest.get(URLEncoder.encode("mobile")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("mobile", mapRequest.get(URLEncoder.encode("mobile")));
			}
			// Code 47, with the same launch-and-wait sequence as GetMobile.
			bundle.putString("OperateState", "47");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Request a MAC for the mobile number
	 */
	public String GetMAC(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the mobile number
			if (null == mapRequest.get(URLEncoder.encode("mobile")) || "".equals(mapRequest.get(URLEncoder.encode("mobile")))) {
				// Checks run in the order mobile, MACType, appID, and the first missing or empty
				// one returns 10001.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("mobile", mapRequest.get(URLEncoder.encode("mobile")));
			}
			// Bind the MAC type
			if (null == mapRequest.get(URLEncoder.encode("MACType")) || "".equals(mapRequest.get(URLEncoder.encode("MACType")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("MACType", mapRequest.get(URLEncoder.encode("MACType")));
			}
			// Bind the AppID
			if (null == mapRequest.get(URLEncoder.encode("appID")) || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
			}
			// Code 51, with the same launch-and-wait sequence as GetMobile.
			bundle.putString("OperateState", "51");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Log in with a MAC
	 */
	public String LoginByMAC(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the account
			if (null == mapRequest.get(URLEncoder.encode("accountName")) || "".equals(mapRequest.get(URLEncoder.encode("accountName")))) {
				// accountName, MAC and appID are all required. RegisterPersonalAccount checks the
				// same three.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
			}
			// Bind the MAC
			if (null == mapRequest.get(URLEncoder.encode("MAC")) || "".equals(mapRequest.get(URLEncoder.encode("MAC")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("MAC", mapRequest.get(URLEncoder.encode("MAC")));
			}
			// Bind the AppID
			if (null == mapRequest.get(URLEncoder.encode("appID")) || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
			}
			// Code 52. RegisterPersonalAccount sends 53 with the same required parameters, so this
			// code alone separates login from registration.
			bundle.putString("OperateState", "52");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Register a personal account
	 */
	public String RegisterPersonalAccount(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the account
			if (null == mapRequest.get(URLEncoder.encode("accountName")) || "".equals(mapRequest.get(URLEncoder.encode("accountName")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
			}
			// Bind the MAC
			if (null == mapRequest.get(URLEncoder.encode("MAC")) || "".equals(mapRequest.get(URLEncoder.encode("MAC")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("MAC", mapRequest.get(URLEncoder.encode("MAC")));
			}
			// Bind the AppID
			if (null == mapRequest.get(URLEncoder.encode("appID")) || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
			}
			// Bind the mobile number (optional)
			if (null != mapRequest.get(URLEncoder.encode("mobile")) && !"".equals(mapRequest.get(URLEncoder.encode("mobile")))) {
				// mobile is optional here, unlike SetMobile and GetMAC where it is required. An
				// empty value is omitted from the bundle.
				bundle.putString("mobile", mapRequest.get(URLEncoder.encode("mobile")));
			}
			// Code 53, with the same launch-and-wait sequence as GetMobile.
			bundle.putString("OperateState", "53");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Get account certification
	 */
	public String GetAccountCertification(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the TokenID
			if (null == mapRequest.get(URLEncoder.encode("tokenID")) || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
				// tokenID, accountName and appID are all required.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			// Bind the account
			if (null == mapRequest.get(URLEncoder.encode("accountName")) || "".equals(mapRequest.get(URLEncoder.encode("accountName")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
			}
			// Bind the AppID
			if (null == mapRequest.get(URLEncoder.encode("appID")) || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
			}
			// Code 54, with the same launch-and-wait sequence as GetMobile.
			bundle.putString("OperateState", "54");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Set account certification information
	 */
	public String SetAccountCertification(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the TokenID
			if (null == mapRequest.get(URLEncoder.encode("tokenID")) || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
				// Five parameters are required: tokenID, commonName, paperType, paperNO and
				// certification. The first missing or empty one returns 10001.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			// Bind the common name
			if (null == mapRequest.get(URLEncoder.encode("commonName")) || "".equals(mapRequest.get(URLEncoder.encode("commonName")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("commonName", mapRequest.get(URLEncoder.encode("commonName")));
			}
			// Bind the identity document type
			if (null == mapRequest.get(URLEncoder.encode("paperType")) || "".equals(mapRequest.get(URLEncoder.encode("paperType")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("paperType", mapRequest.get(URLEncoder.encode("paperType")));
			}
			// Bind the identity document number
			if (null == mapRequest.get(URLEncoder.encode("paperNO")) || "".equals(mapRequest.get(URLEncoder.encode("paperNO")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("paperNO", mapRequest.get(URLEncoder.encode("paperNO")));
			}
			// Bind the certification value
			if (null == mapRequest.get(URLEncoder.encode("certification")) || "".equals(mapRequest.get(URLEncoder.encode("certification")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("certification", mapRequest.get(URLEncoder.encode("certification")));
			}
			// Code 55, with the same launch-and-wait sequence as GetMobile.
			bundle.putString("OperateState", "55");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Get the latest client information
	 */
	public String GetClientLatestInfo(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the client name
			if (null == mapRequest.get(URLEncoder.encode("clientName")) || "".equals(mapRequest.get(URLEncoder.encode("clientName")))) {
				// This is the only handler that needs neither tokenID nor appID. clientName and
				// currentVersion are both required.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("clientName", mapRequest.get(URLEncoder.encode("clientName")));
			}
			// Bind the current version number
			if (null == mapRequest.get(URLEncoder.encode("currentVersion")) || "".equals(mapRequest.get(URLEncoder.encode("currentVersion")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("currentVersion", mapRequest.get(URLEncoder.encode("currentVersion")));
			}
			// Code 57, with the same launch-and-wait sequence as GetMobile.
			bundle.putString("OperateState", "57");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Reset the account password
	 */
	public String ResetAccountPassword(String info) {
		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(info);
			Intent startIntent = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			// Bind the TokenID
			if (null == mapRequest.get(URLEncoder.encode("tokenID")) || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
				// tokenID, accountName, PWD and appID are all required, which makes four checks
				// before the activity starts.
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			// Bind the account
			if (null == mapRequest.get(URLEncoder.encode("accountName")) || "".equals(mapRequest.get(URLEncoder.encode("accountName")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
			}
			// Bind the password
			if (null == mapRequest.get(URLEncoder.encode("PWD")) || "".equals(mapRequest.get(URLEncoder.encode("PWD")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("PWD", mapRequest.get(URLEncoder.encode("PWD")));
			}
			// Bind the AppID
			if (null == mapRequest.get(URLEncoder.encode("appID")) || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {
				JSONObject jso = new JSONObject();
				jso.put("returnCode", 10001);
				jso.put("returnMsg", "请求参数格式错误");
				return jso.toString();
			} else {
				bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
			}
			// Code 33 lies outside the 45–57 range the other handlers use.
			bundle.putString("OperateState", "33");
			bundle.putBoolean("NeedTip", mBNeedTip);
			startIntent.putExtras(bundle);
			synchronized (sLock) {
				mContext.startActivity(startIntent);
				try {
					sLock.wait();
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
		} catch (Exception e) {
			JSONObject jso = new JSONObject();
			jso.put("returnCode", 10001);
			jso.put("returnMsg", "请求参数格式错误");
			return jso.toString();
		}
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}

	/**
	 * Returns a JSON string rather than null on failure. It gives returnCode 10001 when tokenID is
	 * missing or empty, and 10501 when any exception is thrown, including an interrupted wait. On
	 * success it returns the value read from Result after the wait.
	 */
	public String getPersonalInfo(String strReq) {
		try {
			// Encoding the plain-letter key names with URLEncoder leaves them unchanged, so the
			// lookups below match the literal keys.
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			// Validation happens before startActivity, so a rejected request never launches the
			// activity or waits on sLock.
			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return obj.toString();
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			// Each method sends its own OperateState code and reads the matching Result getter.
			// When adding an operation, change both together.
			extras.putString("OperateState", "56");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);

			// startActivity runs while sLock is held, so the activity cannot notify before the
			// wait. The caller's thread stays blocked here until sLock is notified, so this must
			// not run on a thread the activity itself needs.
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					// An interruption is rethrown as a plain Exception, so the outer catch turns
					// it into the 10501 result.
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}

		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return obj.toString();
		}
		
		// Read only after the wait returns. The same value is also kept in mStrResValue.
		mStrResValue = Result.getPayResult();
		return mStrResValue;
	}
	
	
    /**
     * Requires both tokenID and accountName. A missing or empty value, or any exception, gives
     * null; the JSON built in those branches is not returned.
     */
    public Account getAcount(String strReq) {
		try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			// The value is URL-encoded before the empty check. An empty string encodes to an empty
			// string, so an empty accountName is still rejected.
			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "59");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}

		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		// Null here can mean a rejected request, a failed call, or whatever Result holds after the
		// operation finished.
		return Result.getPayResultAccount();
    }

    
    /**
     * Same as getAcount, except tokenID is optional. It is forwarded only when present and
     * non-empty, while accountName is still required.
     */
    public Account getAcountEx(String strReq) {
		try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			// With no tokenID, the extras carry no "tokenID" entry at all rather than an empty
			// one.
			if (data.get(URLEncoder.encode("tokenID")) != null && !"".equals(data.get(URLEncoder.encode("tokenID")))) {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "64");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}

		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		return Result.getPayResultAccount();
    }

    
	/**
	 * Requires tokenID and accountName, like getAcount, but sends its own operation code and
	 * returns the account from Result.
	 */
	public Account getLoginAccount(String strReq) {
		try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "77");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);

			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}

		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}

		return Result.getPayResultAccount();
	}
	
	
    /**
     * Requires tokenID and accountName. It returns the certificate list from Result, or null on a
     * rejected request or exception.
     */
    public List<Cert> getAcountAllCerts(String strReq) {
    	try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "60");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);

			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}

		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		// Null is also returned when validation fails, so callers cannot tell an empty result from
		// a rejected request by the return value alone.
		return Result.getPayResultCertList();
	}


    /**
     * 获取无印签数字证书列表
     */
    public List<Cert> getAcountAllCertsNoSeal(String strReq){
    	 // Same checks as getAcountAllCerts, but with a different operation code, so the list
    	 // comes back filtered by the activity.
    	 try {
 			Map<String, String> data = WebUtil.getURLRequest(strReq);
 			Intent intent = new Intent(mContext, MainActivity.class);
 			Bundle extras = new Bundle();
 			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
 				JSONObject obj = new JSONObject();
 				obj.put("returnCode", 10001);
 				obj.put("returnMsg", "请求参数格式错误");
 				return null;
 			}else {
 				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
 			}
 			
 			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
 				JSONObject obj = new JSONObject();
 				obj.put("returnCode", 10001);
 				obj.put("returnMsg", "请求参数格式错误");
 				return null;
 			}else {
 				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
 			}

 			extras.putString("OperateState", "73");			
 			extras.putBoolean("NeedTip", mBNeedTip);
 			intent.putExtras(extras);

 			synchronized (sLock) {
 				mContext.startActivity(intent);
 				try {
 					sLock.wait();
 				} catch (Exception e1) {
 					e1.printStackTrace();
 					throw new Exception(e1.getMessage());
 				}
 			}

 		} catch (Exception ex) {
 			JSONObject obj = new JSONObject();
 			obj.put("returnCode", 10501);
 			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
 			return null;
 		}
 		
 		return Result.getPayResultCertList();
    }
	
	
	/**
	 * Requires tokenID and accountName. It returns the seal list from Result, or null on a
	 * rejected request or exception.
	 */
	public List<SealInfo> getAcountAllSealInfos(String strReq) {
    	try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "61");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}
		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		return Result.getPayResultSealInfoList();
	}


	/**
	 * Checks tokenID, then sealID, then accountName. The first missing or empty one returns null
	 * before the activity starts.
	 */
	public SealInfo getAccountSealInfoByID(String strReq) {
		try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			// The sealID value is forwarded as given. Only null and the empty string are rejected.
			if (data.get(URLEncoder.encode("sealID")) == null || "".equals(data.get(URLEncoder.encode("sealID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("sealID", data.get(URLEncoder.encode("sealID")));
			}

			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "63");		
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
						
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}
		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		return Result.getPayResultSealInfo();
	}
	
	
	/**
	 * Like getAccountSealInfoByID, but the seal is selected by sealSN instead of sealID.
	 */
	public SealInfo getAccountSealInfoBySealSN(String strReq) {
		try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			if (data.get(URLEncoder.encode("sealSN")) == null
					|| "".equals(data.get(URLEncoder.encode("sealSN")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("sealSN", data.get(URLEncoder.encode("sealSN")));
			}

			if (data.get(URLEncoder.encode("accountName")) == null
					|| "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "65");		
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}
		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		return Result.getPayResultSealInfo();
	}
    
	/**
	 * Like getAccountSealInfoBySealSN, but the seal is looked up by certSN.
	 */
	public SealInfo getAccountSealInfoByCertSN(String strReq) {
		try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null
					|| "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			if (data.get(URLEncoder.encode("certSN")) == null
					|| "".equals(data.get(URLEncoder.encode("certSN")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("certSN", data.get(URLEncoder.encode("certSN")));
			}

			if (data.get(URLEncoder.encode("accountName")) == null
					|| "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "72");		
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}
		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		return Result.getPayResultSealInfo();
	}
	
	

    /**
     * Checks tokenID, then certID, then accountName, and returns the single certificate from
     * Result. Any rejection or exception gives null.
     */
    public Cert getAccountCertByID(String strReq) {
		try {
			Map<String, String> data = WebUtil.getURLRequest(strReq);
			Intent intent = new Intent(mContext, MainActivity.class);
			Bundle extras = new Bundle();
			if (data.get(URLEncoder.encode("tokenID")) == null || "".equals(data.get(URLEncoder.encode("tokenID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("tokenID", data.get(URLEncoder.encode("tokenID")));
			}
			
			if (data.get(URLEncoder.encode("certID")) == null || "".equals(data.get(URLEncoder.encode("certID")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("certID", data.get(URLEncoder.encode("certID")));
			}

			if (data.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(data.get("accountName")))) {
				JSONObject obj = new JSONObject();
				obj.put("returnCode", 10001);
				obj.put("returnMsg", "请求参数格式错误");
				return null;
			}else {
				extras.putString("accountName", data.get(URLEncoder.encode("accountName")));
			}

			extras.putString("OperateState", "62");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
			
			synchronized (sLock) {
				mContext.startActivity(intent);
				try {
					sLock.wait();
				} catch (Exception e1) {
					e1.printStackTrace();
					throw new Exception(e1.getMessage());
				}
			}

		} catch (Exception ex) {
			JSONObject obj = new JSONObject();
			obj.put("returnCode", 10501);
			obj.put("returnMsg", "调用操作异常," + ex.getMessage());
			return null;
		}
		
		return Result.getPayResultCert();
    }

    /**
     * Returns null both for a missing or empty parameter and for any exception. Callers cannot
     * tell these cases apart from the return value.
     */
    public Cert getAccountCertByEnvSN(String info) {
        try {
            // info is parsed into key/value pairs. Keys are looked up with
            // URLEncoder.encode(name), which leaves plain ASCII letters unchanged, so "tokenID" is
            // looked up as "tokenID".
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            // Parameters are checked in order: tokenID, then envSN, then accountName. The first
            // one that is missing or empty ends the call before any activity is started.
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("envSN")) == null || "".equals(params.get(URLEncoder.encode("envSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("envSN", params.get(URLEncoder.encode("envSN")));
            // This check looks up the raw key and tests the encoded value. An empty value encodes
            // to "", so empty is rejected like the other parameters. The null test comes first, so
            // encode never receives null.
            if (params.get(URLEncoder.encode("accountName")) == null
                    || "".equals(URLEncoder.encode(params.get("accountName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("accountName", params.get(URLEncoder.encode("accountName")));
            // The OperateState value is the only extra that differs between the three certificate
            // lookups besides their own parameters.
            extras.putString("OperateState", "74");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            // block until the started activity posts its result and notifies sLock
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An InterruptedException from wait() is rethrown here and reaches the outer
                    // catch. The result is then null for Cert methods and code 10501 for String
                    // methods.
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            // If the exception has no message, the concatenation appends the text "null", e.g.
            // "调用操作异常,null".
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return null;
        }
        // Result is read only after the wait returns, so it reflects whatever was stored before
        // the notify.
        return Result.getPayResultCert();
    }

    /**
     * Same flow as the envSN lookup, but requires certSN instead of envSN and sends OperateState
     * "75".
     */
    public Cert getAccountCertByCertSN(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("certSN")) == null || "".equals(params.get(URLEncoder.encode("certSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("certSN", params.get(URLEncoder.encode("certSN")));
            if (params.get(URLEncoder.encode("accountName")) == null
                    || "".equals(URLEncoder.encode(params.get("accountName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("accountName", params.get(URLEncoder.encode("accountName")));
            extras.putString("OperateState", "75");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return null;
        }
        return Result.getPayResultCert();
    }

    /**
     * Requires four parameters in the order tokenID, deviceSN, certType, accountName, and sends
     * OperateState "76".
     */
    public Cert getAccountCertByDeviceSN(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("deviceSN")) == null
                    || "".equals(params.get(URLEncoder.encode("deviceSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("deviceSN", params.get(URLEncoder.encode("deviceSN")));
            if (params.get(URLEncoder.encode("certType")) == null
                    || "".equals(params.get(URLEncoder.encode("certType")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("certType", params.get(URLEncoder.encode("certType")));
            if (params.get(URLEncoder.encode("accountName")) == null
                    || "".equals(URLEncoder.encode(params.get("accountName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("accountName", params.get(URLEncoder.encode("accountName")));
            extras.putString("OperateState", "76");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return null;
        }
        return Result.getPayResultCert();
    }

    /**
     * Unlike the Cert lookups, failures are reported as JSON text. Code 10001 means a missing or
     * empty parameter, and 10501 means an exception, carrying its message.
     */
    public String weChatPayUnifiedorder(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            // requestNumber is checked only after tokenID passes. A request missing both gets the
            // same 10001 reply.
            if (params.get(URLEncoder.encode("requestNumber")) == null
                    || "".equals(params.get(URLEncoder.encode("requestNumber")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("requestNumber", params.get(URLEncoder.encode("requestNumber")));
            extras.putString("OperateState", "66");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return jo.toString();
        }
        // The reply from Result is kept in mStrResValue and returned as is.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and out_trade_no and sends OperateState "67". URLEncoder leaves the
     * underscores in "out_trade_no" unchanged.
     */
    public String weChatPayQueryOrder(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("out_trade_no")) == null
                    || "".equals(params.get(URLEncoder.encode("out_trade_no")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("out_trade_no", params.get(URLEncoder.encode("out_trade_no")));
            extras.putString("OperateState", "67");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Copies each seal and stores it through SealInfoDao under the seal's own account name. A null
     * list stores nothing and still returns code 0.
     */
    public String setAllSealInfos(List<SealInfo> sealInfoList){
        JSONObject jo = new JSONObject();
        try {
            // With no context no DAO can be opened, so the call returns 10061 before touching
            // storage.
            if (mContext == null){
                jo.put("returnCode", 10061);
                jo.put("returnMsg","获取已登录账户信息失败");
                return jo.toString();
            }
            SealInfoDao mSealInfoDao = new SealInfoDao(mContext);
            if (sealInfoList !=null){
                for (SealInfo actSealInfo: sealInfoList){

                    SealInfo sWapResultSealInfo = new SealInfo();
                    sWapResultSealInfo.setAccountname(actSealInfo.getAccountname());
                    sWapResultSealInfo.setCert(actSealInfo.getCert());
                    sWapResultSealInfo.setCertsn(actSealInfo.getCertsn());
                    sWapResultSealInfo.setExtensions(actSealInfo.getExtensions());
                    sWapResultSealInfo.setIssuercert(actSealInfo.getIssuercert());
                    sWapResultSealInfo.setNotafter(actSealInfo.getNotafter());
                    sWapResultSealInfo.setNotbefore(actSealInfo.getNotbefore());
                    sWapResultSealInfo.setPicdata(actSealInfo.getPicdata());
                    sWapResultSealInfo.setPicheight(actSealInfo.getPicheight());
                    sWapResultSealInfo.setPictype(actSealInfo.getPictype());
                    sWapResultSealInfo.setPicwidth(actSealInfo.getPicwidth());
                    sWapResultSealInfo.setSealname(actSealInfo.getSealname());
                    sWapResultSealInfo.setSealsn(actSealInfo.getSealsn());
                    sWapResultSealInfo.setSignal(actSealInfo.getSignal());
                    sWapResultSealInfo.setVid(actSealInfo.getVid());
                    // Both id and sdkid take the source seal's id.
                    sWapResultSealInfo.setId(actSealInfo.getId());
                    sWapResultSealInfo.setSdkid(actSealInfo.getId());
                    // Seals are added one at a time. If an exception occurs partway, the seals
                    // already added stay stored and the reply is 10501.
                    mSealInfoDao.addSeal(sWapResultSealInfo,actSealInfo.getAccountname());
                }
            }
        } catch (Exception e) {
            // This reply carries no exception message, unlike the request methods.
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常,");
            return jo.toString();
        }
        jo.put("returnCode", 0);
        jo.put("returnMsg","获取所有印章成功");
        mStrResValue = jo.toString();
        return mStrResValue;
    }

    /**
     * Copies each certificate and stores it through CertDao under the certificate's own account
     * name. A null list stores nothing and returns code 0.
     */
    public String setAllCerts(List<Cert> certList){
        JSONObject jo = new JSONObject();
        try {
            if (mContext == null){
                jo.put("returnCode", 10061);
                jo.put("returnMsg","获取已登录账户信息失败");
                return jo.toString();
            }
            CertDao mCertDao = new CertDao(mContext);
            if (certList !=null){
                for (Cert actCert: certList){

                    // The copy does not set id. The source id is carried only in sdkid.
                    Cert sWapResultCert = new Cert();
                    sWapResultCert.setAccountname(actCert.getAccountname());
                    sWapResultCert.setAlgtype(actCert.getAlgtype());
                    sWapResultCert.setCertchain(actCert.getCertchain());
                    sWapResultCert.setCerthash(actCert.getCerthash());
                    sWapResultCert.setCertificate(actCert.getCertificate());
                    sWapResultCert.setCertname(actCert.getCertname());
                    sWapResultCert.setCertsn(actCert.getCertsn());
                    sWapResultCert.setCerttype(actCert.getCerttype());
                    sWapResultCert.setContainerid(actCert.getContainerid());
                    sWapResultCert.setDevicesn(actCert.getDevicesn());
                    sWapResultCert.setEnccertificate(actCert.getEnccertificate());
                    sWapResultCert.setEnckeystore(actCert.getEnckeystore());
                    sWapResultCert.setEnvsn(actCert.getEnvsn());
                    sWapResultCert.setFingertype(actCert.getFingertype());
                    sWapResultCert.setKeystore(actCert.getKeystore());
                    sWapResultCert.setNotbeforetime(actCert.getNotbeforetime());
                    sWapResultCert.setPrivatekey(actCert.getPrivatekey());
                    sWapResultCert.setSavetype(actCert.getSavetype());
                    sWapResultCert.setSealsn(actCert.getSealsn());
                    sWapResultCert.setSealstate(actCert.getSealstate());
                    sWapResultCert.setSignalg(actCert.getSignalg());
                    sWapResultCert.setStatus(actCert.getStatus());
                    sWapResultCert.setUploadstatus(actCert.getUploadstatus());
                    sWapResultCert.setValidtime(actCert.getValidtime());
                    sWapResultCert.setSdkid(actCert.getId());
                    // Certificates are added one by one. A failure partway keeps the earlier ones
                    // and returns 10501.
                    mCertDao.addCert(sWapResultCert,actCert.getAccountname());
                }
            }
        } catch (Exception e) {
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常,");
            return jo.toString();
        }
        jo.put("returnCode", 0);
        jo.put("returnMsg","获取所有证书成功");
        mStrResValue = jo.toString();
        return mStrResValue;
    }

    /**
     * Returns 10061 when there is no context and 10501 on an exception. Otherwise it returns code
     * 0, including for a null or empty list.
     */
    public String setAllAcounts(List<Account> accountList){
        JSONObject jo = new JSONObject();
        try {
            if (mContext == null){
                jo.put("returnCode", 10061);
                jo.put("returnMsg","获取已登录账户信息失败");
                return jo.toString();
            }
            new AccountDao(mContext);
            if (accountList !=null){
                for (Account act: accountList){
                    Account curAct = new Account();
                    curAct.setAppIDInfo(act.getAppIDInfo());
                    curAct.setCertType(act.getCertType());
                    curAct.setCopyIDPhoto(act.getCopyIDPhoto());
                    curAct.setCountryName(act.getCountryName());
                    curAct.setEmail(act.getEmail());
                    curAct.setIdentityCode(act.getIdentityCode());
                    curAct.setIdentityName(act.getIdentityName());
                    curAct.setIdentityType(act.getIdentityType());
                    curAct.setIsValid(act.getIsValid());
                    curAct.setLocalityName(act.getLocalityName());
                    curAct.setLoginType(act.getLoginType());
                    curAct.setMobile(act.getMobile());
                    curAct.setName(act.getName());
                    curAct.setNotifyMode(act.getNotifyMode());
                    curAct.setOrgName(act.getOrgName());
                    curAct.setOrgUnitName(act.getOrgUnitName());
                    curAct.setPassword(act.getPassword());
                    curAct.setPostalAddress(act.getPostalAddress());
                    curAct.setPostalCode(act.getPostalCode());
                    curAct.setProvinceName(act.getProvinceName());
                    curAct.setRegisterTime(act.getRegisterTime());
                    curAct.setSaveType(act.getSaveType());
                    curAct.setSource(act.getSource());
                    // Status is set to -1 for every copy, whatever the source account holds.
                    curAct.setStatus(-1);
                    curAct.setType(act.getType());
                    curAct.setWeChatNo(act.getWeChatNo());
                    // accountuid is taken from the account name, not from any uid field of the
                    // source.
                    curAct.setAccountuid(act.getName());
                }
            }
        } catch (Exception e) {
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常,");
            return jo.toString();
        }
        jo.put("returnCode", 0);
        jo.put("returnMsg","获取所有账户成功");
        mStrResValue = jo.toString();
        return mStrResValue;
    }

    /**
     * Requires tokenID, authKeyID, commonName, paperType, paperNo and certType; validity is
     * optional. Returns the reply from Result, or an error JSON.
     */
    public String getApplyCertRequest(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            // URLEncoder.encode leaves a key made only of ASCII letters unchanged, so the lookup
            // still uses "tokenID". The value check encodes the value first, but encoding gives an
            // empty string only for an empty string, so this is still a null-or-empty test. The
            // null test runs first, so encode never receives null.
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRequest.get("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }
            if (mapRequest.get(URLEncoder.encode("authKeyID")) == null || "".equals(mapRequest.get(URLEncoder.encode("authKeyID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("authKeyID", mapRequest.get(URLEncoder.encode("authKeyID")));
            }
            if (mapRequest.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRequest.get("commonName")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("commonName", mapRequest.get(URLEncoder.encode("commonName")));
            }

            if (mapRequest.get(URLEncoder.encode("paperType")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperType")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("paperType", mapRequest.get(URLEncoder.encode("paperType")));
            }
            if (mapRequest.get(URLEncoder.encode("paperNo")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperNo")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("paperNo", mapRequest.get(URLEncoder.encode("paperNo")));
            }

            if (mapRequest.get(URLEncoder.encode("certType")) == null || "".equals(mapRequest.get(URLEncoder.encode("certType")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("certType", mapRequest.get(URLEncoder.encode("certType")));
            }

            // validity is optional
            if (mapRequest.get(URLEncoder.encode("validity")) != null && !"".equals(mapRequest.get(URLEncoder.encode("validity")))) {
                // An empty validity is treated like an absent one, so the key is left out of the
                // Bundle rather than stored empty.
                bd.putString("validity", mapRequest.get(URLEncoder.encode("validity")));
            }

            // Each method sends its own OperateState value to the same MainActivity. A new method
            // reusing an existing value would send a request indistinguishable by this key.
            bd.putString("OperateState", "71");
            bd.putBoolean("NeedTip", mBNeedTip);
            // Only this method passes IsDebug; the other methods send NeedTip alone.
            bd.putBoolean("IsDebug", mBDebug);
            call.putExtras(bd);
            // startActivity only queues the activity and returns at once, so nothing is ready
            // until the wait below ends. If this runs on the main thread, that thread is blocked
            // and cannot run the activity it just started.

            // wait() must be called while holding sLock's monitor, otherwise it throws
            // IllegalMonitorStateException. Because sLock is static, every instance and every
            // method waits on the same object. A notify() wakes only one waiting thread, while
            // notifyAll() wakes all of them, and each then reads the same Result.
            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    // The InterruptedException from wait() is rethrown as a plain Exception so the
                    // outer catch turns it into the 10501 reply. In that case Result is never
                    // read.
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            // ex.getMessage() may be null, which puts the text "null" after the comma.
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        // This is reached only after wait() returned normally. Whoever notifies sLock must have
        // stored the reply in Result first, since it is read immediately after waking.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, certID and newCertAlias, with no optional parameters.
     */
    public String ChangeCertAlias(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("newCertAlias")) == null || "".equals(mapRequest.get(URLEncoder.encode("newCertAlias")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("newCertAlias", mapRequest.get(URLEncoder.encode("newCertAlias")));
            }


            // Unlike getApplyCertRequest, no IsDebug extra is sent.
            bd.putString("OperateState", "78");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, certID and tbrCertSN; extensions and certPWD are forwarded only when
     * non-empty.
     */
    public String ModifyCert(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("tbrCertSN")) == null || "".equals(mapRequest.get(URLEncoder.encode("tbrCertSN")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tbrCertSN", mapRequest.get(URLEncoder.encode("tbrCertSN")));
            }

            // extensions and certPWD are optional
            if (mapRequest.get(URLEncoder.encode("extensions")) != null && !"".equals(mapRequest.get(URLEncoder.encode("extensions")))) {
                bd.putString("extensions", mapRequest.get(URLEncoder.encode("extensions")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certPWD")))) {
                bd.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bd.putString("OperateState", "80");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Only tokenID is required and forwarded.
     */
    public String userAutoLogin(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            bd.putString("OperateState", "81");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * tokenID is required; ifaaReq is forwarded only when present and non-empty, so tokenID alone
     * is enough to start the activity.
     */
    public String IFAARegister(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "83");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same parameter rules as IFAARegister: tokenID required, ifaaReq optional.
     */
    public String IFAAAuth(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "84");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same parameter rules as IFAARegister: tokenID required, ifaaReq optional.
     */
    public String IFAADeRegister(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "85");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same parameter rules as IFAARegister: tokenID required, ifaaReq optional.
     */
    public String IFAACheckStatus(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "86");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    public String isSupportIFAA(final String strRequest) {
        try {
            WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();


            // No request parameter is forwarded; MainActivity receives only OperateState and
            // NeedTip.
            bd.putString("OperateState", "87");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    //补充接口 获取账号所有组织
    public List<OrgInfo> getAcountAllOrgInfos(final String strRequest) {
        // Invalid input and any exception both return null, so callers cannot tell the two cases
        // apart from the result. The JSONObject built in each branch is not what the caller
        // receives.
        List<OrgInfo> lOrgInfo;
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            // An empty accountName is still rejected here, because encoding keeps an empty string
            // empty.
            if (mapRequest.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapRequest.get("accountName")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
            }

            bd.putString("OperateState", "88");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return null;
        }

        // The list is read only after wait() returned. It comes from
        // Result.getPayResultOrgInfoList, so mStrResValue is left as it was by this method.
        lOrgInfo = Result.getPayResultOrgInfoList();
        return lOrgInfo;
    }

    //补充接口 获取账号所有授权组织
    public List<OrgInfo> getAcountAllAuthOrgInfos(final String strRequest) {
        // Same parameter and null-return rules as getAcountAllOrgInfos; only the OperateState
        // value differs.
        List<OrgInfo> lOrgInfo;
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapRequest.get("accountName")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
            }

            bd.putString("OperateState", "106");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);

            synchronized (sLock) {
                mContext.startActivity(call);
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return null;
        }

        lOrgInfo = Result.getPayResultOrgInfoList();
        return lOrgInfo;
    }


    /**
     * 根据客户机构名称查询机构信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字           参数含义
     *               ***********      **************
     *               tokenID          用户令牌
     *               commonName       客户机构名称
     *               accountName      会员号
     * @return 机构信息, 参数错误或调用异常时返回null
     */
    public OrgInfo getOrgInfoByCommonName(String strReq) {
        // Null is the only failure signal here. A missing parameter and a caught exception both
        // return null, so callers cannot tell them apart.
        OrgInfo retObj = null;
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            // The Intent is built before validation; if any check fails, it is dropped without
            // being sent.
            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();
            // Keys are looked up in URL-encoded form. For plain ASCII names such as "tokenID"
            // encoding leaves the text unchanged, so the lookup key equals the name. A null or
            // empty value stops the call before anything is launched.
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("commonName")) == null || "".equals(mapParams.get(URLEncoder.encode("commonName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("commonName", mapParams.get(URLEncoder.encode("commonName")));
            }

            // This test encodes the value rather than the key. Encoding an empty string gives an
            // empty string, so an empty accountName is still rejected. A null value is caught by
            // the first clause before encode is reached.
            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            // Each public method sends its own OperateState value; two methods sharing one value
            // could not be told apart from the extras alone.
            bundle.putString("OperateState", "89");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            // startActivity returns at once; the wait below is what makes this method synchronous.
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    // wait() must hold the sLock monitor, hence the synchronized block; without it
                    // Java throws IllegalMonitorStateException. The thread stays here until
                    // another thread calls notify or notifyAll on sLock.
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown so that the outer catch turns an interrupt into the same failure
                    // result as any other exception.
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            // Any exception from parsing, building the Intent, launching or waiting ends here.
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        // Reached only after the wait returned normally; the outcome comes from Result, not from
        // MainActivity directly.
        retObj = Result.getPayResultOrgInfo();
        return retObj;

    }

    /**
     * 根据客户机构名称删除机构信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字           参数含义
     *               ***********      **************
     *               tokenID          用户令牌
     *               commonName       客户机构名称
     *               accountName      会员号
     * @return JSON格式的结果字符串
     */
    public String deleteOrgInfoByCommonName(String strReq) {
        // Returns a JSON string. returnCode is 10001 when a required parameter is null or empty,
        // and 10501 with the exception message appended when the call fails. Otherwise it is the
        // string Result supplies.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("commonName")) == null || "".equals(mapParams.get(URLEncoder.encode("commonName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("commonName", mapParams.get(URLEncoder.encode("commonName")));
            }

            // An empty accountName is rejected because encoding an empty value yields an empty
            // string; a null value short-circuits in the first clause.
            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "90");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            // e.getMessage() may be null; string concatenation then appends the text "null".
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        // mStrResValue keeps the latest result on this instance until the next String-returning
        // call overwrites it.
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 根据证书序列号查询证书个人基本信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字         参数含义
     *               ***********    **************
     *               tokenID        用户令牌
     *               certSN         证书序列号
     *               accountName    会员号
     * @return 证书信息, 参数错误或调用异常时返回null
     */
    public CertAppInfo getCertAppInfoByCertSN(String strReq) {
        // Same flow as getOrgInfoByCommonName, with certSN required in place of commonName. Every
        // failure returns null.
        CertAppInfo retObj = null;
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("certSN")) == null || "".equals(mapParams.get(URLEncoder.encode("certSN")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("certSN", mapParams.get(URLEncoder.encode("certSN")));
            }

            // Same accountName rule as above: an empty value stays empty after encoding and is
            // rejected.
            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "91");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        // The same Result getter serves getCertAppInfoByID and getAllCertAppInfo; only the request
        // extras and OperateState differ.
        retObj = Result.getPayResultCertAppInfo();
        return retObj;

    }

    /**
     * 根据证书ID查询证书个人基本信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字         参数含义
     *               ***********    **************
     *               tokenID        用户令牌
     *               certID         证书ID
     *               accountName    会员号
     * @return 证书信息, 参数错误或调用异常时返回null
     */
    public CertAppInfo getCertAppInfoByID(String strReq) {
        // Identical to getCertAppInfoByCertSN except that certID is required instead of certSN.
        // Every failure returns null.
        CertAppInfo retObj = null;
        try {
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("certID")) == null || "".equals(mapParams.get(URLEncoder.encode("certID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("certID", mapParams.get(URLEncoder.encode("certID")));
            }

            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "92");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        retObj = Result.getPayResultCertAppInfo();
        return retObj;

    }

    /**
     * 查询所有证书个人基本信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字              参数含义
     *               ***********         **************
     *               tokenID             用户令牌
     *               accountName         会员号
     * @return 证书信息, 参数错误或调用异常时返回null
     */
    public CertAppInfo getAllCertAppInfo(String strReq) {
        // Only tokenID and accountName are required; no certificate key is put in the extras.
        CertAppInfo retObj = null;
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "93");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        retObj = Result.getPayResultCertAppInfo();
        return retObj;

    }

    /**
     * 提交机构数据进行机构认证
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                 参数含义
     *               ************           ****************
     *               tokenID                用户令牌
     *               orgName                机构名称
     *               paperType              证件类型
     *               paperNO                证件号
     *               LRName                 法人姓名
     *               LRPaperType            法人证件类型
     *               LRPaperNO              法人证件号
     * @return JSON格式的结果字符串
     */
    public String AuthOrg(String strReq){

        // All seven parameters are required, including the three LR fields that VerifyOrg treats
        // as optional. Checks run in the listed order, and the first null or empty one returns
        // 10001.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("orgName")) == null || "".equals(mapParams.get(URLEncoder.encode("orgName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("orgName", mapParams.get(URLEncoder.encode("orgName")));
            }

            if (mapParams.get(URLEncoder.encode("paperType")) == null || "".equals(mapParams.get(URLEncoder.encode("paperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperType", mapParams.get(URLEncoder.encode("paperType")));
            }

            if (mapParams.get(URLEncoder.encode("paperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("paperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperNO", mapParams.get(URLEncoder.encode("paperNO")));
            }

            if (mapParams.get(URLEncoder.encode("LRName")) == null || "".equals(mapParams.get(URLEncoder.encode("LRName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("LRName", mapParams.get(URLEncoder.encode("LRName")));
            }

            if (mapParams.get(URLEncoder.encode("LRPaperType")) == null || "".equals(mapParams.get(URLEncoder.encode("LRPaperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("LRPaperType", mapParams.get(URLEncoder.encode("LRPaperType")));
            }

            if (mapParams.get(URLEncoder.encode("LRPaperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("LRPaperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("LRPaperNO", mapParams.get(URLEncoder.encode("LRPaperNO")));
            }

            bundle.putString("OperateState", "94");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            // Unlike the object-returning methods, failures here come back as a JSON string, never
            // null.
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 校验机构信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                  参数含义
     *               ************            ****************
     *               tokenID                用户令牌
     *               orgName                机构名称
     *               paperType              证件类型
     *               paperNO                证件号
     *               LRName                 法人姓名(可选)
     *               LRPaperType            法人证件类型(可选)
     *               LRPaperNO              法人证件号(可选)
     * @return JSON格式的结果字符串
     */
    public String VerifyOrg(String strReq){
        // orgName, paperType and paperNO are required as in AuthOrg. The LR fields are passed on
        // only when given.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("orgName")) == null || "".equals(mapParams.get(URLEncoder.encode("orgName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("orgName", mapParams.get(URLEncoder.encode("orgName")));
            }

            if (mapParams.get(URLEncoder.encode("paperType")) == null || "".equals(mapParams.get(URLEncoder.encode("paperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperType", mapParams.get(URLEncoder.encode("paperType")));
            }

            if (mapParams.get(URLEncoder.encode("paperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("paperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperNO", mapParams.get(URLEncoder.encode("paperNO")));
            }

            // Optional fields are put only when present and non-empty, so an empty value leaves
            // the key absent from the extras rather than set to "".
            if (!(mapParams.get(URLEncoder.encode("LRName")) == null) && !"".equals(mapParams.get(URLEncoder.encode("LRName")))){
                bundle.putString("LRName", mapParams.get(URLEncoder.encode("LRName")));
            }

            if (!(mapParams.get(URLEncoder.encode("LRPaperType")) == null) && !"".equals(mapParams.get(URLEncoder.encode("LRPaperType")))){
                bundle.putString("LRPaperType", mapParams.get(URLEncoder.encode("LRPaperType")));
            }

            if (!(mapParams.get(URLEncoder.encode("LRPaperNO")) == null) && !"".equals(mapParams.get(URLEncoder.encode("LRPaperNO")))){
                bundle.putString("LRPaperNO", mapParams.get(URLEncoder.encode("LRPaperNO")));
            }

            bundle.putString("OperateState", "109");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 根据证件类型和证件号获取机构信息
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                  参数含义
     *               ************            ****************
     *               tokenID                用户令牌
     *               paperType              证件类型
     *               paperNO                证件号
     * @return JSON格式的结果字符串
     */
    public String GetOrgInfo(String strReq) {
        // Requires tokenID, paperType and paperNO. The organisation is selected by paper type and
        // number, not by name.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }
            if (mapParams.get(URLEncoder.encode("paperType")) == null || "".equals(mapParams.get(URLEncoder.encode("paperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperType", mapParams.get(URLEncoder.encode("paperType")));
            }

            if (mapParams.get(URLEncoder.encode("paperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("paperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperNO", mapParams.get(URLEncoder.encode("paperNO")));
            }

            bundle.putString("OperateState", "131");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 获取银行列表信息
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                  参数含义
     *               ************            ****************
     *               tokenID                用户令牌
     * @return JSON格式的结果字符串
     */
    public String GetBankList(String strReq){
        // Only tokenID is checked and forwarded; any other parameters in strReq are ignored.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            bundle.putString("OperateState", "113");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            // Blocks like the other methods, even though only a token is sent.
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }


	/**
	 * Requires tokenID, paperType, paperNO, orgBankName, orgBankNO and bankID, each non-null and
	 * non-empty. Checks run in this order and the first failure returns 10001 before any activity
	 * is started, so no thread is left waiting. The method blocks, so it must not run on the main
	 * thread: MainActivity's callbacks run there and could never execute.
	 */
	@SuppressWarnings("unchecked")
	public String ApplyOrgPay(String szParam)

	{
		
		try {
			
			// Any exception from parsing or from a later lookup lands in the outer catch and
			// returns 10501.
			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			
			// URLEncoder.encode leaves ASCII letters unchanged, e.g. "tokenID" stays "tokenID", so
			// each lookup uses the plain parameter name. The one-argument form uses the platform
			// default charset.
			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			//paperType 证件类型
			if (mapRequest.get(URLEncoder.encode("paperType")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperType")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("paperType", mapRequest.get(URLEncoder.encode("paperType")));
			}
			//paperNO 证件号
			if (mapRequest.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperNO")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("paperNO", mapRequest.get(URLEncoder.encode("paperNO")));
			}
			//orgBankName 分支机构名称 
			if (mapRequest.get(URLEncoder.encode("orgBankName")) == null || "".equals(mapRequest.get(URLEncoder.encode("orgBankName")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("orgBankName", mapRequest.get(URLEncoder.encode("orgBankName")));
			}
			//orgBankNO 分支机构编号
			if (mapRequest.get(URLEncoder.encode("orgBankNO")) == null || "".equals(mapRequest.get(URLEncoder.encode("orgBankNO")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("orgBankNO", mapRequest.get(URLEncoder.encode("orgBankNO")));
			}
			//bankID 银行ID
			if (mapRequest.get(URLEncoder.encode("bankID")) == null || "".equals(mapRequest.get(URLEncoder.encode("bankID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("bankID", mapRequest.get(URLEncoder.encode("bankID")));
			}

			// Only OperateState differs between the operations in this class: 110 here, and 111,
			// 114, 112, 97, 107, 101 and 102 in the other methods.
			bundle.putString("OperateState", "110");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			// wait() is legal only while holding sLock's monitor; otherwise it throws
			// IllegalMonitorStateException. There is no timeout, so the thread stays here until
			// other code calls notify or notifyAll on sLock.
			synchronized (sLock) {
				mContext.startActivity(intentAbout);
				try{
					sLock.wait();
				}catch(Exception ex){
					ex.printStackTrace();
					// An interrupt is rethrown as a plain Exception carrying only its message. The
					// outer catch then reports it as 10501.
					throw new Exception(ex.getMessage());
				}
				
			}

		} catch (Exception e) {
			
			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			// When the exception has no message, the text ends in "null".
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}
		
		// Reached only after the wait ends normally. The value is whatever Result holds at
		// wake-up, so the notifying side has to store the result before it notifies. The field is
		// overwritten on every call.
		mStrResValue = Result.getPayResult();

		return mStrResValue;

	}

	/**
	 * Requires tokenID, txSN and amount, checked in that order. Code 10001 is returned on the
	 * first one missing or empty. Blocks like ApplyOrgPay.
	 */
	@SuppressWarnings("unchecked")
	public String AuthOrgPay(String szParam)
	{


		try {
			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}

			//txSN 交易流水号
			if (mapRequest.get(URLEncoder.encode("txSN")) == null || "".equals(mapRequest.get(URLEncoder.encode("txSN")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("txSN", mapRequest.get(URLEncoder.encode("txSN")));
			}
			//amount 缴费金额
			if (mapRequest.get(URLEncoder.encode("amount")) == null || "".equals(mapRequest.get(URLEncoder.encode("amount")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				// Only presence is checked. The amount is passed on as text and is never parsed or
				// range-checked here.
				bundle.putString("amount", mapRequest.get(URLEncoder.encode("amount")));
			}

			bundle.putString("OperateState", "111");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			synchronized (sLock) {
					mContext.startActivity(intentAbout);
					
					try{
						
						sLock.wait(); 
						
					}catch(Exception ex){
						ex.printStackTrace();
						throw new Exception(ex.getMessage());
					}
			
			    }

		} catch (Exception e) {

			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}

	/**
	 * Requires tokenID, paperType and paperNO. Otherwise it behaves the same as ApplyOrgPay,
	 * including the blocking wait.
	 */
	@SuppressWarnings("unchecked")
	public String QueryOrgPay(String szParam)
	{ 

		try {

			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			//paperType 证件类型
			if (mapRequest.get(URLEncoder.encode("paperType")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperType")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("paperType", mapRequest.get(URLEncoder.encode("paperType")));
			}
			//paperNO 证件号
			if (mapRequest.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperNO")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("paperNO", mapRequest.get(URLEncoder.encode("paperNO")));
			}

			bundle.putString("OperateState", "114");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			synchronized (sLock) {
					mContext.startActivity(intentAbout);
					
					try{
						
						sLock.wait(); 
						
					}catch(Exception ex){
						ex.printStackTrace();
						throw new Exception(ex.getMessage());
					}
			
			    }

		} catch (Exception e) {

			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}

	/**
	 * Requires tokenID, orgName, paperType, paperNO, certification, LRName, LRPaperType and
	 * LRPaperNO, checked in that order. The first gap returns 10001.
	 */
	@SuppressWarnings("unchecked")
	public String AddOrgInfo(String szParam)
   {

		try {

			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			//orgName 组织机构名称
			if (mapRequest.get(URLEncoder.encode("orgName")) == null || "".equals(mapRequest.get(URLEncoder.encode("orgName")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("orgName", mapRequest.get(URLEncoder.encode("orgName")));
			}
			//paperType 证件类型
			if (mapRequest.get(URLEncoder.encode("paperType")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperType")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("paperType", mapRequest.get(URLEncoder.encode("paperType")));
			}
			//paperNO 证件号
			if (mapRequest.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperNO")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("paperNO", mapRequest.get(URLEncoder.encode("paperNO")));
			}
			//certification 证件图片
			if (mapRequest.get(URLEncoder.encode("certification")) == null || "".equals(mapRequest.get(URLEncoder.encode("certification")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				// The certification value is only tested for non-empty and is passed through
				// unchanged.
				bundle.putString("certification", mapRequest.get(URLEncoder.encode("certification")));
			}
			//LRName	法定代表人姓名
			if (mapRequest.get(URLEncoder.encode("LRName")) == null || "".equals(mapRequest.get(URLEncoder.encode("LRName")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("LRName", mapRequest.get(URLEncoder.encode("LRName")));
			}
			//LRPaperType	法定代表人证件类型
			if (mapRequest.get(URLEncoder.encode("LRPaperType")) == null || "".equals(mapRequest.get(URLEncoder.encode("LRPaperType")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("LRPaperType", mapRequest.get(URLEncoder.encode("LRPaperType")));
			}
			//LRPaperNO	法定代表人证件号
			if (mapRequest.get(URLEncoder.encode("LRPaperNO")) == null || "".equals(mapRequest.get(URLEncoder.encode("LRPaperNO")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("LRPaperNO", mapRequest.get(URLEncoder.encode("LRPaperNO")));
			}

			bundle.putString("OperateState", "112");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			synchronized (sLock) {
					mContext.startActivity(intentAbout);
					
					try{
						
						sLock.wait(); 
						
					}catch(Exception ex){
						ex.printStackTrace();
						throw new Exception(ex.getMessage());
					}
			
			}

		} catch (Exception e) {

			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}


	/**
	 * Requires tokenID, sealID, sealType, certID and sealStatus. Unlike the other methods it has
	 * no unchecked-warning suppression, but it follows the same flow and blocks on sLock.
	 */
	public String SetSealStatus(String szParam)
   {


		try {

			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}

			//sealID 印章ID
			if (mapRequest.get(URLEncoder.encode("sealID")) == null || "".equals(mapRequest.get(URLEncoder.encode("sealID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("sealID", mapRequest.get(URLEncoder.encode("sealID")));
			}

			//sealType 印章类型
			if (mapRequest.get(URLEncoder.encode("sealType")) == null || "".equals(URLEncoder.encode(mapRequest.get("sealType")))) 
			{
				// For sealType, certID and sealStatus, the value is encoded before the empty test
				// rather than the key. Encoding keeps an empty string empty and a non-empty one
				// non-empty, so the outcome matches the other checks.
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("sealType", mapRequest.get(URLEncoder.encode("sealType")));
			}

			//certID 证书ID
			if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(URLEncoder.encode(mapRequest.get("certID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
			}
			
			//sealStatus 印章状态
			if (mapRequest.get(URLEncoder.encode("sealStatus")) == null || "".equals(URLEncoder.encode(mapRequest.get("sealStatus")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("sealStatus", mapRequest.get(URLEncoder.encode("sealStatus")));
			}

			bundle.putString("OperateState", "97");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			synchronized (sLock) {
					mContext.startActivity(intentAbout);
					
					try{
						
						sLock.wait(); 
						
					}catch(Exception ex){
						ex.printStackTrace();
						throw new Exception(ex.getMessage());
					}
			
			}

		} catch (Exception e) {

			
			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}
	
	
	/**
	 * Requires tokenID, sealID, sealType and certID. There is no sealStatus here, unlike
	 * SetSealStatus.
	 */
	@SuppressWarnings("unchecked")
	public String RevokeSeal(String szParam)
   {

		try {

			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}

			//sealID 印章ID
			if (mapRequest.get(URLEncoder.encode("sealID")) == null || "".equals(mapRequest.get(URLEncoder.encode("sealID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("sealID", mapRequest.get(URLEncoder.encode("sealID")));
			}

			//sealType 印章类型
			if (mapRequest.get(URLEncoder.encode("sealType")) == null || "".equals(URLEncoder.encode(mapRequest.get("sealType")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("sealType", mapRequest.get(URLEncoder.encode("sealType")));
			}

			//certID 证书ID
			if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(URLEncoder.encode(mapRequest.get("certID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
			}

			bundle.putString("OperateState", "107");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			synchronized (sLock) {
					mContext.startActivity(intentAbout);
					
					try{
						
						sLock.wait(); 
						
					}catch(Exception ex){
						ex.printStackTrace();
						throw new Exception(ex.getMessage());
					}
			
			}

		} catch (Exception e) {

	
			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}
	
	
	/**
	 * Only tokenID is required. Any other parameters in szParam are ignored and not forwarded.
	 */
	@SuppressWarnings("unchecked")
	public String QueryAllCertApp(String szParam)
	{


		try {

			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();

			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}

			

			bundle.putString("OperateState", "101");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			synchronized (sLock) {
					mContext.startActivity(intentAbout);
					
					try{
						
						sLock.wait(); 
						
					}catch(Exception ex){
						ex.printStackTrace();
						throw new Exception(ex.getMessage());
					}
			
			}

		} catch (Exception e) {

			
			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}


	/**
	 * Requires tokenID and certID, checked in that order, then blocks until sLock is notified.
	 */
	@SuppressWarnings("unchecked")
	public String QueryCertApp(String szParam)
   {

		try {

			Map<String, String> mapRequest = WebUtil.getURLRequest(szParam);//获取请求串的map
			//声明并初始化一个Intent
			Intent intentAbout = new Intent(mContext, MainActivity.class);
			Bundle bundle = new Bundle();
			
			if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
			}
			
			
			if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) 
			{
				JSONObject jsnResJObj = new JSONObject();
				jsnResJObj.put("returnCode", 10001);
				jsnResJObj.put("returnMsg", "请求参数格式错误");
				return jsnResJObj.toString();
			}
			else
			{
				bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
			}


			bundle.putString("OperateState", "102");
			bundle.putBoolean("NeedTip", mBNeedTip);
			
			intentAbout.putExtras(bundle);

			synchronized (sLock) {
					mContext.startActivity(intentAbout);
					
					try{
						
						sLock.wait(); 
						
					}catch(Exception ex){
						ex.printStackTrace();
						throw new Exception(ex.getMessage());
					}
			
			}

		} catch (Exception e) {

			JSONObject jsnResJObj = new JSONObject();
			jsnResJObj.put("returnCode", 10501);
			jsnResJObj.put("returnMsg", "调用操作异常,"+e.getMessage());
			return jsnResJObj.toString();
		}

		mStrResValue = Result.getPayResult();

		return mStrResValue;
	}

    /**
     * Needs tokenID, certSN and certAPPInfo, each present and non-empty. Checks run in that order,
     * and the first failure returns 10001 without starting the activity.
     */
    public String setCertAppInfoByCertSN(String certSetCertAppInfoRequEncode){

        try {
            // Keys are looked up in URL-encoded form. URLEncoder leaves ASCII letters and digits
            // unchanged, so "tokenID" is looked up as "tokenID". A key name with spaces or symbols
            // would have to be stored encoded in the map.
            Map<String,String> map = WebUtil.getURLRequest(certSetCertAppInfoRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                // Returning here leaves the half-filled bundle unused, and no activity is started,
                // so nothing will ever notify sLock for this call.
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书序列号
            if(null == map.get(URLEncoder.encode("certSN")) || "".equals(map.get(URLEncoder.encode("certSN")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certSN",map.get(URLEncoder.encode("certSN")));
            }

            if(null == map.get(URLEncoder.encode("certAPPInfo")) || "".equals(map.get(URLEncoder.encode("certAPPInfo")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certAPPInfo",map.get(URLEncoder.encode("certAPPInfo")));
            }

            // MainActivity receives the code as a String, not an int. Each public method sends a
            // different code.
            mBundle.putString("OperateState", "108");//设置证书APP信息

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            // startActivity returns at once. The result arrives later on another path, so the call
            // must wait below.

            // wait() has no timeout, so the caller blocks until another thread notifies sLock.
            // Call this only off the Android main thread: the started activity runs there, and
            // blocking it would keep the wake-up from ever coming.
            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    // An interrupt or monitor error is rethrown with only its message. The outer
                    // catch turns it into a 10501 response.
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure after parsing lands here, including a failing startActivity or
            // interrupted wait. The message is the prefix plus e.getMessage(), which reads "null"
            // when the exception has none.
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        // Read after the monitor is released. The value is whatever Result holds when this thread
        // resumes.
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * Needs tokenID, certID and appOIDs, checked in that order, and sends operation code "103".
     */
    public String ApplyCertAPP(String applyCertAPPRequEncode){

        try {
            Map<String,String> map = WebUtil.getURLRequest(applyCertAPPRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书ID
            if(null == map.get(URLEncoder.encode("certID")) || "".equals(map.get(URLEncoder.encode("certID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }

            //待申请证书应用OID
            if(null == map.get(URLEncoder.encode("appOIDs")) || "".equals(map.get(URLEncoder.encode("appOIDs")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("appOIDs",map.get(URLEncoder.encode("appOIDs")));
            }

            mBundle.putString("OperateState", "103");//申请证书应用
            mBundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    //重新申请证书应用
    public String RenewCertApp(String renewCertAppRequEncode){
        // Same parameters as ApplyCertAPP (tokenID, certID, appOIDs) but sends "104", so the
        // activity alone tells the two apart.
        try {
            Map<String,String> map = WebUtil.getURLRequest(renewCertAppRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书ID
            if(null == map.get(URLEncoder.encode("certID")) || "".equals(map.get(URLEncoder.encode("certID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }

            //待变更证书应用OID
            if(null == map.get(URLEncoder.encode("appOIDs")) || "".equals(map.get(URLEncoder.encode("appOIDs")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("appOIDs",map.get(URLEncoder.encode("appOIDs")));
            }

            mBundle.putString("OperateState", "104");//重新申请证书应用

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs tokenID, certID and appOIDs, like the apply and renew calls, and sends "105".
     */
    public String RevokeCertApp(String revokeCertAppRequEncode){

        try {
            Map<String,String> map = WebUtil.getURLRequest(revokeCertAppRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书ID
            if(null == map.get(URLEncoder.encode("certID")) || "".equals(map.get(URLEncoder.encode("certID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }

            //提交用于作废证书的应用OID
            if(null == map.get(URLEncoder.encode("appOIDs")) || "".equals(map.get(URLEncoder.encode("appOIDs")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("appOIDs",map.get(URLEncoder.encode("appOIDs")));
            }

            mBundle.putString("OperateState", "105");//作废证书应用

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    //返回证书列表
    public List<Cert> getAcountAllCertsByOrgName(String getAcountAllCertsByOrgNameRequEncode){

        // Unlike the other calls, this returns a List. Every failure, whether bad parameters or an
        // exception, comes back as null rather than an error string, so callers cannot tell the
        // two apart.
        try {
            Map<String,String> map = WebUtil.getURLRequest(getAcountAllCertsByOrgNameRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                // The JSON object built just above is never returned. A null here means a missing
                // or empty tokenID.
                return null;
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            // Here the value, not the key, is URL-encoded before the empty check. Encoding an
            // empty string yields an empty string, so this rejects the same inputs as the other
            // checks. The null check runs first, so encode never receives null.
            if(null == map.get(URLEncoder.encode("accountName")) || "".equals(URLEncoder.encode(map.get("accountName")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return null;
            }else{
                mBundle.putString("accountName",map.get(URLEncoder.encode("accountName")));
            }

            // Same value-encoding check as accountName. A missing or empty commonName returns
            // null.
            if(null == map.get(URLEncoder.encode("commonName")) || "".equals(URLEncoder.encode(map.get("commonName")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return null;
            }else{
                mBundle.putString("commonName",map.get(URLEncoder.encode("commonName")));
            }

            // "115" asks MainActivity for the certificate list. The result is read from a
            // different Result accessor than the string calls use.
            mBundle.putString("OperateState", "115");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            // Exceptions, including an interrupted wait, also yield null.
            return null;
        }
        // Read after waking, outside the lock, from the list-typed result, not getPayResult.
        return Result.getPayResultCertList();

    }



    /**
     * Needs tokenID, orderUID and amount, and sends "98". The amount is forwarded as the raw
     * string, not parsed or range-checked here, so "0" or "-1" pass this check.
     */
    public String AliPay(String aliPayRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(aliPayRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //订单号
            if(null == map.get(URLEncoder.encode("orderUID")) || "".equals(map.get(URLEncoder.encode("orderUID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("orderUID",map.get(URLEncoder.encode("orderUID")));
            }

            //金额
            if(null == map.get(URLEncoder.encode("amount")) || "".equals(map.get(URLEncoder.encode("amount")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("amount",map.get(URLEncoder.encode("amount")));
            }

            mBundle.putString("OperateState", "98");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same three parameters and checks as AliPay but sends "99". The activity distinguishes the
     * two pay routes only by this code.
     */
    public String WXPay(String wxPayRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(wxPayRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //订单号
            if(null == map.get(URLEncoder.encode("orderUID")) || "".equals(map.get(URLEncoder.encode("orderUID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("orderUID",map.get(URLEncoder.encode("orderUID")));
            }

            //金额
            if(null == map.get(URLEncoder.encode("amount")) || "".equals(map.get(URLEncoder.encode("amount")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("amount",map.get(URLEncoder.encode("amount")));
            }

            mBundle.putString("OperateState", "99");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs only tokenID and orderUID. No amount is checked or sent, and the code is "100".
     */
    public String QueryPay(String queryPayRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(queryPayRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //订单号
            if(null == map.get(URLEncoder.encode("orderUID")) || "".equals(map.get(URLEncoder.encode("orderUID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("orderUID",map.get(URLEncoder.encode("orderUID")));
            }

            mBundle.putString("OperateState", "100");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }


    /**
     * Needs tokenID, MAC, paperType and paperNO, all non-empty, checked in that order. Sends
     * "116". None of the values are format-checked here.
     */
    public String AuthLRByMAC(String authLRByMACRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(authLRByMACRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //MAC地址
            if(null == map.get(URLEncoder.encode("MAC")) || "".equals(map.get(URLEncoder.encode("MAC")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("MAC",map.get(URLEncoder.encode("MAC")));
            }

            //证件类型
            if(null == map.get(URLEncoder.encode("paperType")) || "".equals(map.get(URLEncoder.encode("paperType")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("paperType",map.get(URLEncoder.encode("paperType")));
            }

            //证件号码
            if(null == map.get(URLEncoder.encode("paperNO")) || "".equals(map.get(URLEncoder.encode("paperNO")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("paperNO",map.get(URLEncoder.encode("paperNO")));
            }

            mBundle.putString("OperateState", "116");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);

            synchronized(sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /*
     * 组织证书是否免核查询
     */
    public String IsOrgCertFree(String strReqInfo) {		
    	
    	// Returns a JSON string with returnCode 10001 if tokenID, paperType or paperNO is missing
    	// or empty. Returns 10501 if anything throws. Otherwise returns the string from Result.
    	try {			    		
    		
    		// Keys are looked up through URLEncoder.encode. For plain letter and digit names such
    		// as "tokenID", encoding leaves the name unchanged, so the lookup key is "tokenID"
    		// itself.
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();
    		
    		//身份凭证
    		if(pmapReqInfo.get(URLEncoder.encode("tokenID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tokenID")))){
    			// A null or empty value both count as missing. This return happens before
    			// startActivity, so a rejected request never opens MainActivity.
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tokenID", pmapReqInfo.get(URLEncoder.encode("tokenID")));
    		}
    		
    		//证件类型
    		if(pmapReqInfo.get(URLEncoder.encode("paperType")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("paperType")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("paperType", pmapReqInfo.get(URLEncoder.encode("paperType")));
    		}
    		
    		//证件号码
    		if(pmapReqInfo.get(URLEncoder.encode("paperNO")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("paperNO")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("paperNO", pmapReqInfo.get(URLEncoder.encode("paperNO")));
    		}
    		
    			
    		// Each method sends its own OperateState value: 118 to 125 across this class, no two
    		// alike.
    		bundle.putString("OperateState", "118");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	// startActivity returns at once without waiting for the activity. The wait below is
	    	// what makes this method return only after the operation ends.
	    	
	    	// The wait has no timeout, so this thread stays blocked until something calls notify
	    	// on sLock. The launched activity runs on the main thread, so this must be called from
	    	// another thread or the wait never ends.
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					// Rethrown as a plain Exception so the outer catch turns it into 10501. An
					// interrupt with no message yields returnMsg "调用操作异常,null".
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		// Also catches failures from parsing strReqInfo and from startActivity, not only from
    		// the wait.
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	// Read only after the wait returns. The value is whatever Result holds at that moment,
    	// stored in mStrResValue and returned unchanged.
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }
    
    
    /*
     * 组织证书免核结果更新
     */
    public String IsOrgCertFreeUpdate(String strReqInfo) {		
    	
    	// Same flow as IsOrgCertFree. Requires tokenID and tbrCertSN and sends OperateState 120.
    	try {			    		
    		
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();

    		//身份凭证
    		if(pmapReqInfo.get(URLEncoder.encode("tokenID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tokenID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tokenID", pmapReqInfo.get(URLEncoder.encode("tokenID")));
    		}
    		
    		//办事人证书序列号
    		if(pmapReqInfo.get(URLEncoder.encode("tbrCertSN")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tbrCertSN")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tbrCertSN", pmapReqInfo.get(URLEncoder.encode("tbrCertSN")));
    		}
    		
    			
    		// This method passes only tokenID and tbrCertSN to the activity.
    		bundle.putString("OperateState", "120");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }
    
    
    /*
     * 短信通知发送
     */
    public String SendSMSNotify(String strReqInfo) {		
    	
    	// Same flow. Requires tokenID, mobile and notifyType and sends OperateState 119.
    	try {			    		
    		
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();
    		
    		//身份凭证
    		if(pmapReqInfo.get(URLEncoder.encode("tokenID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tokenID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tokenID", pmapReqInfo.get(URLEncoder.encode("tokenID")));
    		}
    		
    		//电话号码
    		if(pmapReqInfo.get(URLEncoder.encode("mobile")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("mobile")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("mobile", pmapReqInfo.get(URLEncoder.encode("mobile")));
    		}
    		
    		//消息类型
    		if(pmapReqInfo.get(URLEncoder.encode("notifyType")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("notifyType")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("notifyType", pmapReqInfo.get(URLEncoder.encode("notifyType")));
    		}
    		
    			
    		bundle.putString("OperateState", "119");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }
    
    
    /*
     * 证书续期申请
     */
    public String RenewCertApply(String strReqInfo) {		
    	
    	// Same flow. Requires tokenID and tbrCertSN, and validity is optional. Sends OperateState
    	// 121.
    	try {			    		
    		
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();
    		
    		//身份凭证
    		if(pmapReqInfo.get(URLEncoder.encode("tokenID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tokenID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tokenID", pmapReqInfo.get(URLEncoder.encode("tokenID")));
    		}
    		
    		//证书序列号
    		if(pmapReqInfo.get(URLEncoder.encode("tbrCertSN")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tbrCertSN")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tbrCertSN", pmapReqInfo.get(URLEncoder.encode("tbrCertSN")));
    		}
    		    			
    		// validity is optional. It is copied only when present and non-empty, and a missing
    		// value never causes 10001.
    		if(!(pmapReqInfo.get(URLEncoder.encode("validity")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("validity"))))){
    			bundle.putString("validity", pmapReqInfo.get(URLEncoder.encode("validity")));
    		}
    		
    		
    		bundle.putString("OperateState", "121");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }
    
    
    /*
     * 续期证书下载
     */
    public String RenewCertDownload(String strReqInfo) {		
    	
    	// Same flow. Requires tokenID, requestNumber, tbrCertSN and certPWD, all four, and sends
    	// OperateState 122.
    	try {			    		
    		
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();
    		
    		//身份凭证
    		if(pmapReqInfo.get(URLEncoder.encode("tokenID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tokenID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tokenID", pmapReqInfo.get(URLEncoder.encode("tokenID")));
    		}
    		    		
    		//请求编号
    		if(pmapReqInfo.get(URLEncoder.encode("requestNumber")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("requestNumber")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("requestNumber", pmapReqInfo.get(URLEncoder.encode("requestNumber")));
    		}
    		
    		//证书序列号
    		if(pmapReqInfo.get(URLEncoder.encode("tbrCertSN")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tbrCertSN")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tbrCertSN", pmapReqInfo.get(URLEncoder.encode("tbrCertSN")));
    		}
    		
    		//证书密码
    		if(pmapReqInfo.get(URLEncoder.encode("certPWD")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("certPWD")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			// certPWD is passed through the bundle as received, with no other handling here.
    			bundle.putString("certPWD", pmapReqInfo.get(URLEncoder.encode("certPWD")));
    		}
    		
    		
    		bundle.putString("OperateState", "122");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }
    
    
    /*
     * 授权管理
     */
    public String AuthorizeCertApplication(String strReqInfo) {		
    	
    	// Same flow with the longest field list, checked in the order written. The first missing
    	// required field returns 10001 and the bundle built so far is dropped. partnerReqNO,
    	// validity and extInfos are optional. Every other field is required.
    	try {			    		
    		
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();
    		
    		//身份凭证
    		if(pmapReqInfo.get(URLEncoder.encode("tokenID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tokenID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tokenID", pmapReqInfo.get(URLEncoder.encode("tokenID")));
    		}
    		
    		//授权人证书
    		if(pmapReqInfo.get(URLEncoder.encode("certID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("certID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("certID", pmapReqInfo.get(URLEncoder.encode("certID")));
    		}
    		
    		//授权人证书密码
    		if(pmapReqInfo.get(URLEncoder.encode("certPWD")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("certPWD")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("certPWD", pmapReqInfo.get(URLEncoder.encode("certPWD")));
    		}
    		    		
    		//合作伙伴申请流水号
    		if(!(pmapReqInfo.get(URLEncoder.encode("partnerReqNO")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("partnerReqNO"))))){    			
    			// Optional. Copied only when non-empty, so the activity sees no "partnerReqNO" key
    			// at all when it is absent.
    			bundle.putString("partnerReqNO", pmapReqInfo.get(URLEncoder.encode("partnerReqNO")));
    		}
    		
    		//被授权人姓名
    		if(pmapReqInfo.get(URLEncoder.encode("delegateeName")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("delegateeName")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("delegateeName", pmapReqInfo.get(URLEncoder.encode("delegateeName")));
    		}
    		
    		//被授权人证件类型
    		if(pmapReqInfo.get(URLEncoder.encode("delegateePaperType")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("delegateePaperType")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("delegateePaperType", pmapReqInfo.get(URLEncoder.encode("delegateePaperType")));
    		}
    		
    		//被授权人证件号码
    		if(pmapReqInfo.get(URLEncoder.encode("delegateePaperNO")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("delegateePaperNO")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("delegateePaperNO", pmapReqInfo.get(URLEncoder.encode("delegateePaperNO")));
    		}
    		
    		//被授权人手机号码
    		if(pmapReqInfo.get(URLEncoder.encode("delegateeMobile")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("delegateeMobile")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("delegateeMobile", pmapReqInfo.get(URLEncoder.encode("delegateeMobile")));
    		}
    		
    		//被授权人证书姓名
    		if(pmapReqInfo.get(URLEncoder.encode("commonName")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("commonName")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("commonName", pmapReqInfo.get(URLEncoder.encode("commonName")));
    		}
    		
    		
    		//证件类型
    		if(pmapReqInfo.get(URLEncoder.encode("paperType")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("paperType")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("paperType", pmapReqInfo.get(URLEncoder.encode("paperType")));
    		}
    		
    		//证件号码
    		if(pmapReqInfo.get(URLEncoder.encode("paperNO")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("paperNO")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("paperNO", pmapReqInfo.get(URLEncoder.encode("paperNO")));
    		}
    		
    		//证书形态
    		if(pmapReqInfo.get(URLEncoder.encode("certType")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("certType")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("certType", pmapReqInfo.get(URLEncoder.encode("certType")));
    		}
    		    		
    		//证书有效期限
    		if(!(pmapReqInfo.get(URLEncoder.encode("validity")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("validity"))))){    			
    			// Optional, same rule as partnerReqNO.
    			bundle.putString("validity", pmapReqInfo.get(URLEncoder.encode("validity")));
    		}
    		
    		//证书等级
    		if(pmapReqInfo.get(URLEncoder.encode("certLevel")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("certLevel")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("certLevel", pmapReqInfo.get(URLEncoder.encode("certLevel")));
    		}
    		
    		//扩展信息
    		if(!(pmapReqInfo.get(URLEncoder.encode("extInfos")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("extInfos"))))){
    			// Optional, same rule as partnerReqNO. The value is passed as one string without
    			// further parsing.
    			bundle.putString("extInfos", pmapReqInfo.get(URLEncoder.encode("extInfos")));
    		}
    		    			
    		
    		// Sent only after every required field above has passed.
    		bundle.putString("OperateState", "123");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }
    
    
    /*
     * 获取用户授权列表
     */
    public String GetAuthorizations(String strReqInfo) {		
    	
    	// Same flow. Requires tokenID and certID and sends OperateState 124.
    	try {			    		
    		
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();
    		
    		//身份凭证
    		if(pmapReqInfo.get(URLEncoder.encode("tokenID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("tokenID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("tokenID", pmapReqInfo.get(URLEncoder.encode("tokenID")));
    		}
    		
    		//授权人证书
    		if(pmapReqInfo.get(URLEncoder.encode("certID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("certID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("certID", pmapReqInfo.get(URLEncoder.encode("certID")));
    		}    		    		    		    					    			
    		
    		bundle.putString("OperateState", "124");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }
    
    
    /*
     * 账号是否已设置密码查询
     */
    public String IsPwdSet(String strReqInfo) {		
    	
    	// Same flow, but this is the only method here that does not require tokenID. It needs
    	// accountName and appID instead and sends OperateState 125.
    	try {			    		
    		
    		Map<String, String> pmapReqInfo = WebUtil.getURLRequest(strReqInfo);  //解析传入的参数
    		
    		Intent intent = new Intent(mContext,MainActivity.class);
    		Bundle bundle = new Bundle();
    		
    		//用户账号
    		if(pmapReqInfo.get(URLEncoder.encode("accountName")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("accountName")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("accountName", pmapReqInfo.get(URLEncoder.encode("accountName")));
    		}
    		
    		//服务id
    		if(pmapReqInfo.get(URLEncoder.encode("appID")) == null || "".equals(pmapReqInfo.get(URLEncoder.encode("appID")))){
    			JSONObject json = new JSONObject();
				json.put("returnCode", 10001);
				json.put("returnMsg", "请求参数格式错误");
				return json.toString();
    		}else{
    			bundle.putString("appID", pmapReqInfo.get(URLEncoder.encode("appID")));
    		}
    		
    		    		    			
    		
    		bundle.putString("OperateState", "125");
    		bundle.putBoolean("NeedTip", mBNeedTip);
	    	intent.putExtras(bundle);
	    	
	    	synchronized(sLock){
				mContext.startActivity(intent);
				try{
					sLock.wait();
				}catch(Exception ee){
					ee.printStackTrace();
					throw new Exception(ee.getMessage());
				}	    		
			}						
    		    		
    	}
    	catch (Exception ex) {
    		JSONObject json = new JSONObject();
			json.put("returnCode", 10501);
			json.put("returnMsg", "调用操作异常," + ex.getMessage());
			return json.toString();
		}
		
    	mStrResValue = Result.getPayResult();
		return mStrResValue;	    	
    }

	//获取CN项对应的证书
	public List<Cert> getAcountCertsByCommonName(String strInputParams) {
        // Requires tokenID, accountName and commonName. Returns the certificate list from Result
        // once the screen finishes. Returns null for a missing or empty parameter or for any
        // exception, so null alone does not say which failure happened.
        try {
            // Keys are looked up by their URL-encoded names. The plain ASCII names used here
            // encode to themselves, e.g. "tokenID" stays "tokenID".
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            // The first required parameter found missing or empty ends the call before any screen
            // is launched.
            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return null;
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            // The null test runs first, so the encode call on the right only ever sees a non-null
            // value. An empty value encodes to an empty string and is rejected.
            if(params.get(URLEncoder.encode("accountName"))==null || "".equals(URLEncoder.encode(params.get("accountName")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return null;
            }
            mBundle.putString("accountName", params.get(URLEncoder.encode("accountName")));

            if(params.get(URLEncoder.encode("commonName"))==null || "".equals(URLEncoder.encode(params.get("commonName")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return null;
            }
            mBundle.putString("commonName", params.get(URLEncoder.encode("commonName")));
            // Each method here sets a different OperateState value on the extras it sends to
            // MainActivity.
            mBundle.putString("OperateState", "126");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            // startActivity returns at once. The wait below is what makes this method synchronous.

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    // wait() releases sLock and blocks until another thread calls notify or
                    // notifyAll on sLock. The caller must not be the main thread, because the
                    // launched screen needs that thread to run.
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupt is rethrown so the outer catch reports it like any other
                    // failure.
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed launch or an interrupt, ends this method with
            // null.
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return null;
        }
        // Read only after the wait returns. The screen side must store its result in Result before
        // notifying sLock, or a stale value is returned.
        return Result.getPayResultCertList();
	}

    /**
     * Requires tokenID, certID and sealState; OperateState is 127. Returns the JSON string from
     * Result, or a JSON error string.
     */
    public String setSealState(String strInputParams) {
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                // Validation failures are returned as a JSON string with returnCode 10001 rather
                // than thrown.
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("certID"))==null || "".equals(params.get(URLEncoder.encode("certID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("certID", params.get(URLEncoder.encode("certID")));

            if(params.get(URLEncoder.encode("sealState"))==null || "".equals(params.get(URLEncoder.encode("sealState")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("sealState", params.get(URLEncoder.encode("sealState")));
            mBundle.putString("OperateState", "127");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure becomes returnCode 10501 with the exception message appended. A
            // message-less exception appends the text "null" through string concatenation.
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        // Reached only when the wait returned normally.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and appID; OperateState is 128. The return rules match setSealState.
     */
    public String IsValidApplication(String strInputParams) {
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("appID"))==null || "".equals(params.get(URLEncoder.encode("appID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("appID", params.get(URLEncoder.encode("appID")));

            mBundle.putString("OperateState", "128");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, bizType and bizTime, with message and appID optional. OperateState is 129.
     */
    public String UploadRecord(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("bizType"))==null || "".equals(params.get(URLEncoder.encode("bizType")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            mBundle.putString("bizType", params.get(URLEncoder.encode("bizType")));

            if(params.get(URLEncoder.encode("bizTime"))==null || "".equals(params.get(URLEncoder.encode("bizTime")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("bizTime", params.get(URLEncoder.encode("bizTime")));

            // Optional values are put only when present and non-empty. Otherwise the key is absent
            // from the extras, not set to an empty string.
            if(params.get(URLEncoder.encode("message"))!=null && !"".equals(params.get(URLEncoder.encode("message")))){
                mBundle.putString("message", params.get(URLEncoder.encode("message")));
            }

            if(params.get(URLEncoder.encode("appID"))!=null && !"".equals(params.get(URLEncoder.encode("appID")))){
                mBundle.putString("appID", params.get(URLEncoder.encode("appID")));
            }

            mBundle.putString("OperateState", "129");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, paperType and paperNO; OperateState is 130.
     */
    public String GetSealPics(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("paperType"))==null || "".equals(params.get(URLEncoder.encode("paperType")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("paperType", params.get(URLEncoder.encode("paperType")));

            if(params.get(URLEncoder.encode("paperNO"))==null || "".equals(params.get(URLEncoder.encode("paperNO")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("paperNO", params.get(URLEncoder.encode("paperNO")));

            mBundle.putString("OperateState", "130");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and issuerName; OperateState is 132.
     */
    public String GetCertChain(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("issuerName"))==null || "".equals(params.get(URLEncoder.encode("issuerName")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("issuerName", params.get(URLEncoder.encode("issuerName")));

            mBundle.putString("OperateState", "132");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and qrCodeSN; OperateState is 133.
     */
    public String GetQRCodeInfo(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("qrCodeSN"))==null || "".equals(params.get(URLEncoder.encode("qrCodeSN")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("qrCodeSN", params.get(URLEncoder.encode("qrCodeSN")));

            mBundle.putString("OperateState", "133");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and signBizNO; OperateState is 134.
     */
    public String GetSignBizData(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("signBizNO"))==null || "".equals(params.get(URLEncoder.encode("signBizNO")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("signBizNO", params.get(URLEncoder.encode("signBizNO")));

            mBundle.putString("OperateState", "134");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and signBizNO, with signValue and errMsg optional and each forwarded only
     * when non-empty. OperateState is 135.
     */
    public String UploadSignValue(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("signBizNO"))==null || "".equals(params.get(URLEncoder.encode("signBizNO")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("signBizNO", params.get(URLEncoder.encode("signBizNO")));

            if(params.get(URLEncoder.encode("signValue"))!=null && !"".equals(params.get(URLEncoder.encode("signValue")))){
                mBundle.putString("signValue", params.get(URLEncoder.encode("signValue")));
            }

            if(params.get(URLEncoder.encode("errMsg"))!=null && !"".equals(params.get(URLEncoder.encode("errMsg")))){
                mBundle.putString("errMsg", params.get(URLEncoder.encode("errMsg")));
            }

            mBundle.putString("OperateState", "135");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and bizType, with isBar, QRContent and creditNumber optional. OperateState
     * is 136.
     */
    public String EBLManage(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("bizType"))==null || "".equals(params.get(URLEncoder.encode("bizType")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("bizType", params.get(URLEncoder.encode("bizType")));

            if(params.get(URLEncoder.encode("isBar"))!=null && !"".equals(params.get(URLEncoder.encode("isBar")))){
                mBundle.putString("isBar", params.get(URLEncoder.encode("isBar")));
            }

            if(params.get(URLEncoder.encode("QRContent"))!=null && !"".equals(params.get(URLEncoder.encode("QRContent")))){
                mBundle.putString("QRContent", params.get(URLEncoder.encode("QRContent")));
            }

            if(params.get(URLEncoder.encode("creditNumber"))!=null && !"".equals(params.get(URLEncoder.encode("creditNumber")))){
                mBundle.putString("creditNumber", params.get(URLEncoder.encode("creditNumber")));
            }

            mBundle.putString("OperateState", "136");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);

            //等待界面返回结果
            synchronized (sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 判断应用是否安装
     */
    private boolean isAppInstalled(String uri) {
        // The argument is a package name. Any package the PackageManager can resolve counts as
        // installed.
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            // The flag only widens the returned info. Success of the lookup is all that is
            // checked.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 检测网络是否可用
     */
    private boolean isNetworkAvailable(Context context) {
        // Returns false when the connectivity service is unavailable, when there is no active
        // network, or when any exception occurs.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
                // isAvailable reports that connectivity is possible, which is weaker than an
                // established connection.
                if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // A lookup failure is reported as no network rather than propagated.
            e.printStackTrace();
            return false;
        }
    }
}
