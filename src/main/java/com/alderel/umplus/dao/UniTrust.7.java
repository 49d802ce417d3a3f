package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Bridges string requests to MainActivity. Each public call turns a query-style string into Bundle
 * extras and starts the activity. It then blocks on the static sLock until another thread calls
 * notify on it, and returns the JSON held by Result. sLock is shared by every instance and method,
 * so one notify wakes only one waiting caller, whichever method it is in.
 */
public class UniTrust {
	/**
	 * Must be set before any call. While it is null, building the Intent or starting the activity
	 * throws, and the call returns the 10001 result.
	 */
	private Activity mContext = null;
	/*通信变量*/
	public static final Object sLock = new Object();
	
	/**
	 * Overwritten by every call with the latest Result value. It is not per-request, so two
	 * overlapping calls on one instance share it.
	 */
	private String mStrResValue = ""; // 储存回参对象
	
	
	/**
	 * Sent as the NeedTip extra by every method. It starts true and nothing shown changes it.
	 */
	private boolean mBNeedTip = true;
	
	
	
	/**
	 * Only MakeSeal sends this, as SealPicPath. It stays an empty string unless set elsewhere.
	 */
	private String mStrSealPicPath = "";
	
	
	
	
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
			mContext.startActivity(intent);
			// Blocks the calling thread with no timeout until sLock is notified. An interrupt is
			// only printed, and execution still falls through to read Result.
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			synchronized (sLock) {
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
			mContext.startActivity(intent);
			synchronized (sLock) {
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
	
	

	
}
