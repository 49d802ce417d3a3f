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
 * Turns query-string requests into MainActivity launches and blocks the caller until a result
 * string is available. Every rejected request returns JSON with returnCode 10001.
 */
public class UniTrust {
	/**
	 * Static, so every instance and every call waits on, and is woken through, this one monitor.
	 */
	public static final Object sLock = new Object(); //线程锁

	/**
	 * Starts null; a call made while it is still null fails inside the try and returns the 10001
	 * reply.
	 */
	private Activity mContext = null;// 当前Activity
	private String mStrResValue = ""; //返回值
	/**
	 * Passed to MainActivity as "NeedTip" on every call; it starts true.
	 */
	private boolean mBNeedTip = true; // 是否需要提示框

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
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);

			// Waits on the shared static monitor until another thread calls notify on sLock. An
			// interrupt is only printed, so the method still goes on to read
			// Result.getPayResult().
			synchronized (sLock) // 阻塞调用线程，等待结果
			{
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
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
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
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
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
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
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
			mContext.startActivity(intent);
			mContext.overridePendingTransition(0, 0);

			synchronized (sLock) // 阻塞调用线程，等待结果
			{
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

}
