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

/**
 * Bridges a caller to MainActivity. Each public call packs URL-style request parameters into a
 * Bundle, starts MainActivity, then blocks until sLock is notified and returns
 * Result.getPayResult(). Any validation failure or exception yields
 * {"returnCode":10001,"returnMsg":"请求参数格式错误"}.
 */
public class UniTrust {
	/**
	 * Shared monitor for every method here. The calling thread waits on it after starting
	 * MainActivity, so whatever finishes the flow must call notify on this same object, or the
	 * caller never returns.
	 */
	public static final Object sLock = new Object();
	
	/**
	 * Must be set before any call. It is the context for the Intent and for startActivity, and in
	 * CertLogin also for overridePendingTransition.
	 */
	private Activity 	mContext = null;
	/**
	 * Holds the last result read after a wake-up, overwritten by each successful call.
	 */
	private String		mStrResValue = "";
	/**
	 * Copied into every request as "NeedTip".
	 */
	private boolean		mBNeedTip = true;
	private boolean     mBDebug   = false;
	/**
	 * Colors and the debug flag are sent only by applyCertByFace, as "bgcolor", "textcolor" and
	 * "IsDebug".
	 */
	private String   	mBGColor = "#000000";
	private String      mTextColor = "#ffffff";
		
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
			mContext.startActivity(intent);
			
			// wait() releases sLock while blocked and retakes it on wake-up. There is no condition
			// loop, so any notify on sLock resumes this caller.
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);
			
			synchronized (sLock) {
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
}
