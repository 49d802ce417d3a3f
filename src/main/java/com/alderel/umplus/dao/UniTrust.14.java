package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Turns a URL-style parameter string into extras for MainActivity, starts it, and blocks the
 * calling thread until sLock is notified. Every method returns a JSON string: code 10001 when a
 * required parameter is missing or empty, 10501 when any exception occurs, otherwise whatever
 * Result.getPayResult() holds.
 */
public class UniTrust 

{
	
	/**
	 * Used both as the Intent source and to call startActivity. If it is null, the call throws,
	 * and the catch turns that into code 10501.
	 */
	private Activity mContext = null;
	//结果信息
	private String mStrResValue = "";
	/**
	 * Copied into every request as the "NeedTip" extra.
	 */
	private boolean mBNeedTip = true;

	/**
	 * Static, so it is shared by all instances. Each method waits on it after starting
	 * MainActivity. A notify on it from any code wakes a waiter regardless of which instance
	 * started the request.
	 */
	public static final Object sLock = new Object();
	
	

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
			mContext.startActivity(intentAbout);

			// wait() is legal only while holding sLock's monitor; otherwise it throws
			// IllegalMonitorStateException. There is no timeout, so the thread stays here until
			// other code calls notify or notifyAll on sLock.
			synchronized (sLock) {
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
			mContext.startActivity(intentAbout);

			synchronized (sLock) {
					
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
			mContext.startActivity(intentAbout);

			synchronized (sLock) {
					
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
			mContext.startActivity(intentAbout);

			synchronized (sLock) {
					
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
			mContext.startActivity(intentAbout);

			synchronized (sLock) {
					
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
			mContext.startActivity(intentAbout);

			synchronized (sLock) {
					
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
			mContext.startActivity(intentAbout);

			synchronized (sLock) {
					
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
			mContext.startActivity(intentAbout);

			synchronized (sLock) {
					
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

	
}
