package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.SealInfo;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Entry points that parse a request string, launch the main activity with an
 * operation code, wait for the result, and return accounts, certificates or
 * seal information.
 */
public class UniTrust {
	
	/**
	 * Shared monitor for every request in this class. Each method starts the activity, then waits
	 * on this object with no timeout. It returns only after another thread notifies it or the
	 * waiting thread is interrupted.
	 */
	public static final Object sLock = new Object();

	/**
	 * Used both as the Intent's context and to start the activity, so it must refer to a live
	 * Activity before any request method is called.
	 */
	private Activity mContext = null;

	// 返回结果
	private String mStrResValue = "";

	/**
	 * Sent as "NeedTip" with every request. It is true unless changed elsewhere.
	 */
	private boolean mBNeedTip = true;
	
	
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
			extras.putString("OperateState", "58");			
			extras.putBoolean("NeedTip", mBNeedTip);
			intent.putExtras(extras);
			mContext.startActivity(intent);

			// startActivity must come before the wait. The caller's thread stays blocked here
			// until sLock is notified, so this must not run on a thread the activity itself needs.
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);

			synchronized (sLock) {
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
			mContext.startActivity(intent);

			synchronized (sLock) {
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
 			mContext.startActivity(intent);

 			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);
						
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			
			synchronized (sLock) {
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

}
