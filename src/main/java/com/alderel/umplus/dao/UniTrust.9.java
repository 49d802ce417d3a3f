package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/*
 * Request handlers that parse a URL-encoded info string, check required
 * parameters, pass them to MainActivity through an Intent, and wait until
 * the operation finishes.
 */
public class UniTrust {

	/**
	 * Must be set to a live Activity before any handler runs. While it is null, building the
	 * Intent throws, and the handler returns the 10001 response.
	 */
	private Activity mContext = null;
	/**
	 * Static, so every instance and every handler waits on this one monitor. With several callers
	 * waiting, a single notify wakes an arbitrary one, so keep one request in flight at a time for
	 * the result to reach the caller that asked for it.
	 */
	public static final Object sLock = new Object();
	/**
	 * Holds the result of the most recent completed call. Each handler overwrites it.
	 */
	private String mStrResValue = "";
	/**
	 * Sent as "NeedTip" with every request and true by default.
	 */
	private boolean mBNeedTip = true;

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
			mContext.startActivity(startIntent);
			// wait() must run while holding sLock. Otherwise it throws
			// IllegalMonitorStateException, which the outer catch would report as 10001.
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
			mContext.startActivity(startIntent);
			synchronized (sLock) {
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
}
