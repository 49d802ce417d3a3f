package com.alderel.umplus.dao;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.activity.DaoScanActivity;
import com.alderel.umplus.activity.GetSMSCodeActivity;
import com.alderel.umplus.activity.SetCertPwdActivity;
import com.alderel.umplus.func.UniTrustFunc;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Entry activity that starts the login, sign, batch-sign, scan and password screens, passing
 * parameters as Bundle extras. Each screen uses its own request code: 11 login, 12 sign, 13 scan,
 * 14 set password, 15 SMS code, 17 batch sign. Failures are reported as JSON through
 * Result.setPayResult followed by ShowResultDlg.
 */
public class MainActivity extends Activity {

	// 获取待签名的原文
	private String strResult = "";
	// 存储从应用方APP传过来的业务流水号
	private String strServiecNo = "";
	// 指定用户证书
	private String strCertSN = "";
	// 应用方AppName
	private String strAppName = "";
	// 用户名
	private String strAccName = "";
	// 用户密码
	private String strAccPwd = "";
	// 签名时携带原文标识，1表明是
	private String strMsgWrapper = "";
	// 回调URL
	private String strCallbackURL = "";
	// 扫码模式
	private String strScanMode = "";
	// 扫码操作类型
	private String strScanType = "";
	// 扫描二维码
	private String strQRContent = "";
	// 登录令牌
	private String strTokenID = "";
	// 证书密码
	private String strCertPwd = "";
	// 获取证书携带证书ID
	private String strCertID = "";
	// 本次调用是否需要进度条提示
	private Boolean bNeedTip = true;
	// 本次调用是否有人脸识别
	private Boolean bNeedFaceAuth = false;
	// 二维码内容是否为JSON数据
	private boolean isJSONDate = false;
	// 二维码内容的应用填写的算法类型
	private String strScanAlgType = "0";
	// 封装the sdk
	private UniTrustFunc uniTrustFunc = null;
	// 标识当前执行的某个功能操作
	private int operateState;
	// 标识二维码的内容是否为摘要签章：默认为不是
	private boolean isSealEx;

	// 显示设置证书密码页面
	private void showSetCertPwdActivity(int type) {
		Intent intent = new Intent(MainActivity.this, SetCertPwdActivity.class);
		Bundle bd = new Bundle();
		// The type travels as a string extra, so 2 arrives as "2".
		bd.putString("type", new StringBuilder(String.valueOf(type)).toString());
		intent.putExtras(bd);
		MainActivity.this.startActivityForResult(intent, 14);
	}

	// 显示获取短信验证码的页面
	private void showGetMobileActivity() {
		Intent intent = new Intent(MainActivity.this, GetSMSCodeActivity.class);
		Bundle bd = new Bundle();
		bd.putString("appid", strAppName);

		intent.putExtras(bd);
		MainActivity.this.startActivityForResult(intent, 15);
	}

	// 显示证书登录认证页面
	private void showCertLoginActivity() {
		String strToken = "";
		// An empty token skips decoding and both checks below, so the licence is checked only when
		// a token is supplied.
		if (!"".equals(strTokenID)) {
			strToken = new String(Base64.decode(strTokenID));
		}
		try {
			if (!"".equals(strToken)) {
				// The token must pass validation before the licence is checked. Any exception in
				// this block becomes a returnCode 10011 result.
				if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
					throw new Exception("登录令牌非法,无法操作");
				}
				// 令牌中缺少"&"时抛出异常
				strToken.substring(0, strToken.indexOf("&"));
				if (!uniTrustFunc.checkAppLicence()) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
			}

			Intent intent = new Intent(MainActivity.this, DaoActivity.class);
			Bundle bd = new Bundle();
			bd.putString("OriginInfo", strResult);
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			// OperateState tells DaoActivity which operation to run: "1" login, "2" sign, "3"
			// batch sign.
			bd.putString("OperateState", "1");
			// 人脸识别标志
			bd.putBoolean("NeedFaceAuth", bNeedFaceAuth);
			// 存储帐号、口令、证书ID、证书密码
			if (!"".equals(strAccName)) {
				bd.putString("AccountName", strAccName);
			}
			if (!"".equals(strAccPwd)) {
				bd.putString("AccountPwd", strAccPwd);
			}
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}
			intent.putExtras(bd);
			// 启动时不使用切换动画
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			MainActivity.this.startActivityForResult(intent,
					11);
			// 去掉Activity切换动画
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10011);
			jo.put("returnMsg", "证书登录失败:" + e.getMessage());
			// This local shadows the field, so the original text in the field stays unchanged.
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 显示签名页面
	private void showSignActivity() {
		String strToken = "";
		if (!"".equals(strTokenID)) {
			strToken = new String(Base64.decode(strTokenID));
		}
		try {
			if (!"".equals(strToken)) {
				if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
					throw new Exception("登录令牌非法,无法操作");
				}
				// 令牌中缺少"&"时抛出异常
				strToken.substring(0, strToken.indexOf("&"));
				if (!uniTrustFunc.checkAppLicence()) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
			}

			Intent intent = new Intent(MainActivity.this, DaoActivity.class);
			Bundle bd = new Bundle();
			bd.putString("OriginInfo", strResult);
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			bd.putString("CertSN", strCertSN);
			bd.putString("MsgWrapper", strMsgWrapper);
			bd.putString("OperateState", "2");
			// 人脸识别标志
			bd.putBoolean("NeedFaceAuth", bNeedFaceAuth);
			// MsgWrapper "1" also adds the IsJson marker.
			if ("1".equals(strMsgWrapper)) {
				bd.putString("IsJson", "IsJson");
			}
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}
			intent.putExtras(bd);
			// 启动时不使用切换动画
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			MainActivity.this.startActivityForResult(intent,
					12);
			// 去掉Activity切换动画
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10012);
			jo.put("returnMsg", "数字签名失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 显示批量签名页面
	private void showSignExActivity() {
		// 对登录令牌进行base64解码
		final String strToken = new String(Base64.decode(strTokenID));

		try {
			if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
				throw new Exception("登录令牌非法,无法操作");
			}
			// 令牌中缺少"&"时抛出异常
			strToken.substring(0, strToken.indexOf("&"));
			if (!uniTrustFunc.checkAppLicence()) {
				throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
			}
			// 需要对JSON的messages进行拆解，转换成","分割的格式
			String strFormat = "";
			// strResult must be JSON object text; anything else fails here and is reported as
			// 10058.
			JSONObject jbRet = JSONObject.fromObject(strResult);
			// The messages array is joined with a trailing comma, e.g. ["a","b"] becomes "a,b,".
			// Without "messages", the text is passed on unchanged.
			if (jbRet.has("messages")) {
				JSONArray transitListArray = jbRet.getJSONArray("messages");
				for (int i = 0; i < transitListArray.size(); i++) {
					strFormat += transitListArray.getString(i) + ",";
				}
				strResult = strFormat;
			}

			Intent intent = new Intent(MainActivity.this, DaoActivity.class);

			Bundle bd = new Bundle();
			bd.putString("OriginInfo", strResult);
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			bd.putString("CertSN", strCertSN);
			bd.putString("MsgWrapper", strMsgWrapper);
			if ("1".equals(strMsgWrapper)) {
				bd.putString("IsJson", "IsJson");
			}
			bd.putString("OperateState", "3");
			// 添加IsSignEx标识
			bd.putString("IsSignEx", "isSignEx");
			// 人脸识别标志
			bd.putBoolean("NeedFaceAuth", bNeedFaceAuth);
			// 存储证书ID、证书密码
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}

			intent.putExtras(bd);
			// 启动时不使用切换动画
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			MainActivity.this.startActivityForResult(intent,
					17);
			// 去掉Activity切换动画
			MainActivity.this.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10058);
			jo.put("returnMsg", "批量数字签名失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 显示扫一扫页面
	private void showScanActivity() {

		String strToken = "";
		if (!"".equals(strTokenID)) {
			strToken = new String(Base64.decode(strTokenID));
		}

		try {
			if (!"".equals(strToken)) {
				if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
					throw new Exception("登录令牌非法,无法操作");
				}
				// 令牌中缺少"&"时抛出异常
				strToken.substring(0, strToken.indexOf("&"));
				if (!uniTrustFunc.checkAppLicence()) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
			}

			// A non-numeric scan mode throws and is reported as 10013. Only mode 0 parses the QR
			// content; other modes forward the fields as already set.
			if (Integer.parseInt(strScanMode) == 0) {
				// 补全识别不了的Json的外层花括号
				if (!strQRContent.startsWith("{")) {
					strQRContent = "{" + strQRContent;
				}
				if (!strQRContent.endsWith("}")) {
					strQRContent += "}";
				}
				// type为DIGEST时视为摘要签章，信息获取地址为infoUrl
				JSONObject jbScan = JSONObject.fromObject(strQRContent);
				// When "type" is present but is not DIGEST, none of the basic fields are read and
				// strScanType keeps its previous value.
				boolean bHasType = jbScan.containsKey("type");
				if (bHasType) {
					String typeString = jbScan.getString("type");
					if ("DIGEST".equals(typeString.toUpperCase())) {
						strScanType = "QRSealEx";
						// Digest content carries no bizSN, so a random lowercase UUID serves as
						// the service number.
						strServiecNo = UUID.randomUUID().toString()
								.toLowerCase();
						// 摘要明文的信息获取地址
						strCallbackURL = jbScan.getString("infoUrl");
						isSealEx = true;
					}
				} else {
					// 基本信息
					strScanType = getScanParam(strQRContent, "actionName",
							false);
					strScanType = strScanType.replace("_", "");
					strServiecNo = getScanParam(strQRContent, "bizSN", false);
					// 信息获取的地址
					strCallbackURL = getScanParam(strQRContent, "serviceUrl",
							false);
					isSealEx = false;
					// 获取算法类型(包括：RSA、SM2)
					boolean bHasAlg = jbScan.containsKey("appAlg");
					if (bHasAlg) {
						String algString = jbScan.getString("appAlg");
						// 当前使用SM2算法
						if ("SM2".equals(algString.toUpperCase())) {
							strScanAlgType = "2";
						}
						// 当前使用RSA算法
						else if ("RSA".equals(algString.toUpperCase())) {
							strScanAlgType = "1";
						} else {
							strScanAlgType = "0";
						}
					} else {
						strScanAlgType = "0";
					}
				}

				// Matching ignores case, and underscores were already removed from actionName, so
				// "QR_LOGIN" matches "QRLogin".
				if ("QRLogin".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "Login";
					strResult = getScanParam(strQRContent, "randomNumber",
							false);
				} else if ("QRSignEx".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "SignEx";

					strResult = getScanParam(strQRContent, "messages", true);
					// 添加签名包含原文标志
					strMsgWrapper = getScanParam(strQRContent, "msgWrapper",
							false);
				} else if ("QREnvelopeDecrypt".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "EnvelopeDecrypt";

					strResult = getScanParam(strQRContent, "encryptData", false);
					// 证书序列号
					strCertSN = getScanParam(strQRContent, "certSN", false);
				} else if ("QRSign".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "Sign";

					strResult = getScanParam(strQRContent, "message", false);
					// 添加签名包含原文标志
					strMsgWrapper = getScanParam(strQRContent, "msgWrapper",
							false);
				} else if ("QRSeal".toLowerCase().equals(
						strScanType.toLowerCase())) {
					// 普通签章
					if (!isSealEx) {
						strScanType = "Seal";
						// randomNumber is optional for Seal. Without it, strResult keeps its
						// previous value.
						if (JSONObject.fromObject(strQRContent).containsKey(
								"randomNumber")) {
							strResult = getScanParam(strQRContent,
									"randomNumber", false);
						}
						strMsgWrapper = getScanParam(strQRContent,
								"msgWrapper", false);
						strCertSN = getScanParam(strQRContent, "certSN", false);
					}
					// 摘要签章
					else {
						strScanType = "SealEx";
						JSONObject jb = JSONObject.fromObject(strQRContent);
						// getString throws when the key is absent, which ends in a 10013 result.
						strResult = jb.getString("zwdtAccessToken");
						strMsgWrapper = "1";
						strCertSN = jb.getString("certSn");
					}
				} else if ("QRSealEx".toLowerCase().equals(
						strScanType.toLowerCase())) {
					strScanType = "SealEx";

					JSONObject jb = JSONObject.fromObject(strQRContent);
					strResult = jb.getString("zwdtAccessToken");
					// 摘要签章默认包含原文
					strMsgWrapper = "1";
					strCertSN = jb.getString("certSn");
				}
			}

			Intent intent = new Intent(MainActivity.this, DaoScanActivity.class);

			Bundle bd = new Bundle();
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			bd.putString("OriginInfo", strResult);
			bd.putString("ScanMode", strScanMode);
			bd.putString("CallbackURL", strCallbackURL);
			bd.putString("ScanType", strScanType);
			// Which extras are sent depends on the mapped scan type. Login receives none of them.
			if (strScanType.equals("Sign")) {
				bd.putString("MsgWrapper", strMsgWrapper);
			} else if (strScanType.equals("SignEx")) {
				bd.putString("MsgWrapper", strMsgWrapper);
			} else if (strScanType.equals("EnvelopeDecrypt")) {
				bd.putString("CertSN", strCertSN);
			} else if (strScanType.equals("Seal")) {
				if (!isSealEx) {
					bd.putString("CertSN", strCertSN);
					bd.putString("MsgWrapper", strMsgWrapper);
				} else {
					bd.putString("CertSN", strCertSN);
					bd.putString("MsgWrapper", strMsgWrapper);
				}
			} else if (strScanType.equals("SealEx")) {
				bd.putString("CertSN", strCertSN);
				bd.putString("MsgWrapper", strMsgWrapper);
			}
			// 存储证书ID、证书密码
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}
			// 存储二维码算法类型--1RSA，2SM2
			if (!"0".equals(strScanAlgType)) {
				bd.putString("AlgType", strScanAlgType);
			}
			// 保存标识符为操作状态
			bd.putString("OperateState", "3");
			if (isJSONDate) {
				bd.putString("IsJson", "IsJson");
			}
			intent.putExtras(bd);
			MainActivity.this.startActivityForResult(intent, 13);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10013);
			jo.put("returnMsg", "扫一扫操作失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 获取多证书ID
	private void showEnumCertIDsActivity() {
		// The lookup runs on a worker thread. The progress dialog is shown and closed through this
		// main-looper handler.
		final Handler handler = new Handler(getMainLooper());
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("枚举证书中...");
						}
					});
				}
				try {
					// 枚举证书ID
					final String strCertIDs = uniTrustFunc
							.enumCertIDs(strTokenID);
					// The dialog is closed before the result is reported, on both the success and
					// failure paths. The close is posted even when bNeedTip kept it from showing.
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// An empty ID list means no certificate and yields 10009.
					if (!"".equals(strCertIDs)) {
						// JSON对象返回正确结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "枚举证书成功");
						// 转成证书ID的列表
						ArrayList<String> certIDList = new ArrayList<String>();
						JSONArray certIDArry = new JSONArray();
						// IDs are comma-separated, e.g. "a,b" gives certs
						// [{"certID":"a"},{"certID":"b"}]. String.split drops trailing empty
						// parts, so "a,b," also gives two entries.
						for (int i = 0; i < strCertIDs.split(",").length; i++) {
							certIDList.add(i, strCertIDs.split(",")[i]);
							JSONObject job = new JSONObject();
							job.put("certID", strCertIDs.split(",")[i]);
							certIDArry.element(job);
						}
						JSONObject result = new JSONObject();
						// List<String> -> JSON
						result.put("certs", certIDArry);
						jo.put("result", result);
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					} else {
						// JSON对象返回错误结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// JSON对象返回错误结果
					JSONObject jo = new JSONObject();
					// Enumeration failures use 10017; certificate lookup failures use 10018.
					jo.put("returnCode", 10017);
					jo.put("returnMsg", "枚举证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		};
		thread.start();
	}

	/** 根据证书ID获取证书 */
	private void showGetCertByIDActivity() {
		final Handler handler = new Handler(getMainLooper());
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取证书中...");
						}
					});
				}
				try {
					final String strPemCert = uniTrustFunc
							.getCertByID(strCertID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// An empty PEM string means no certificate and yields 10009.
					if (!"".equals(strPemCert)) {
						// JSON对象返回正确结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取证书成功");
						// The PEM text is returned as {"cert": ...} under "result".
						Map<String, String> map = new HashMap<String, String>();
						map.put("cert", strPemCert);
						JSONObject json = JSONObject.fromObject(map);
						jo.put("result", json);
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					} else {
						// JSON对象返回错误结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// JSON对象返回错误结果
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10018);
					jo.put("returnMsg", "获取证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		};
		thread.start();
	}

}
