package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Each public call starts an activity, blocks its calling thread on the static sLock until another
 * thread notifies it, then returns Result.getPayResult(). It must not run on the UI thread, and
 * every instance waits on the same lock object.
 */
public class UniTrust {
	/** 同步锁对象，函数中wait **/
	public static final Object sLock = new Object();

	private Activity mContext = null;// Activity

	/**
	 * This holds the result of the last call that reached the wait, and it is overwritten by each
	 * such call.
	 */
	private String mStrResValue = "";// 结果

	/**
	 * Sent as NeedTip on every call.
	 */
	private boolean mBNeedTip = true;// 文本提示

	/**
	 * Sent as NeedFaceAuth, only by IDAuth.
	 */
	private boolean mBFaceAuth = false;// 是否人脸识别
	
	/**
	 * Sent as bgcolor, only by IDAuth.
	 */
	private String mBGColor = "#000000";//背景色
	
	/**
	 * Sent as textcolor, only by IDAuth.
	 */
	private String mTextColor = "#ffffff";//字体色

	/**
	 * Sent as ActionNumber, only by IDAuth. The default is 3.
	 */
	private int actionNumber = 3;// 活体动作数

	/**
	 * When true, IDAuth launches MainFaceAuthActivity and uses authType as OperateState.
	 */
	private boolean mBDYFaceAuth = false;
	
	/**
	 * This is checked only when mBDYFaceAuth is false. It switches IDAuth to
	 * MainDYOldFaceAuthActivity.
	 */
	private boolean mBDYFaceAuthOld = false;

	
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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
			mContext.startActivity(it);
			synchronized (sLock) {// 等待回调
				try {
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

}
