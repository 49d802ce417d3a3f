package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Bridges string requests to MainActivity. Each public method parses a URL-style parameter string
 * and checks the required fields. It then starts MainActivity with those fields plus an
 * OperateState value, blocks on sLock, and returns whatever Result.getPayResult() holds once it is
 * woken.
 */
public class UniTrust {
	
	/**
	 * Static and shared by every instance and every method here, so the code that finishes an
	 * operation must call notify on this same object to release a waiting call.
	 */
	public static final Object sLock = new Object();
	private Activity mContext=null;
	private String mStrResValue="";
	/**
	 * Sent to MainActivity as "NeedTip" on every call; nothing shown here changes it from true.
	 */
	private boolean mBNeedTip=true;	
	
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
	    	mContext.startActivity(intent);
	    	
	    	// The wait has no timeout, so this thread stays blocked until something calls notify
	    	// on sLock. The launched activity runs on the main thread, so this must be called from
	    	// another thread or the wait never ends.
	    	synchronized(sLock){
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
	    	mContext.startActivity(intent);
	    	
	    	synchronized(sLock){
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
	    	mContext.startActivity(intent);
	    	
	    	synchronized(sLock){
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
	    	mContext.startActivity(intent);
	    	
	    	synchronized(sLock){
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
	    	mContext.startActivity(intent);
	    	
	    	synchronized(sLock){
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
	    	mContext.startActivity(intent);
	    	
	    	synchronized(sLock){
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
	    	mContext.startActivity(intent);
	    	
	    	synchronized(sLock){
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
	    	mContext.startActivity(intent);
	    	
	    	synchronized(sLock){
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
    
    
    
}
