package com.alderel.umplus.dao;

import android.app.Activity;
import android.os.Handler;
import com.alderel.umplus.func.UniTrustFunc;
import java.util.HashMap;
import java.util.Map;
import net.sf.json.JSONObject;

/**
 * Each U+ operation runs its remote call on a new background thread and posts dialog changes to
 * the main looper. Every path ends by passing a JSON string with returnCode and returnMsg to
 * Result.setPayResult. The codes are 0 for success, 10081 for organisation operations, 10082 for
 * seal status, 10083 for revocation and 10084 for the application list.
 */
public class MainActivity extends Activity {
	// 配置项变量定义
	private String strResult = "";

	// 单位信息认证结果变量定义
	private String strOrgName = "";
	/**
	 * These fields are both inputs and outputs. The verify and get-info operations overwrite them
	 * from the server reply, and the new values carry into later operations.
	 */
	private String strTokenID = "";
	private String strPaperType = "";
	private String strPaperNo = "";
	private String strLRName = "";
	private String strLRPaperType = "";
	private String strLRPaperNO = "";
	private String strLRMobile = "";
	private String strOrgType = "";

	// 单位信息添加参数定义
	private String strCertID = "";
	/**
	 * When false, no progress dialog is shown for any operation below.
	 */
	private Boolean bNeedTip = true;

	private String strCertification = "";

	// 印章激活或禁用参数定义
	private String strUserType = "";
	private String strSealID = "";
	private String strSealStatus = "";

	private UniTrustFunc uniTrustFunc = null; // 功能操作对象定义

	/****************************** U+接口调用方法列表 **************************************/
	private int operateState;

	/********************************************************************
	 * 方法名称：showAuthOrgActivity 
	 * 功能描述：调用单位信息认证接口进行认证，并保存认证单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strOrgName - 单位名称
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号
	 *          strLRName - 法人姓名
	 *          strLRPaperType - 法人证件类型
	 *          strLRPaperNO - 法人证件号
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showAuthOrgActivity() {
		// The Handler is bound to the main looper because the progress dialog must be shown and
		// closed on the UI thread, while the remote call runs on the worker thread.
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				// The dialog is only shown when tips are enabled, but closeProgDlg is posted on
				// both paths regardless.
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("单位信息认证中...");// 显示进度对话框
						}
					});
				}

				try {
					boolean bAuthOrg = uniTrustFunc.authOrg(strTokenID, strOrgName,
							strPaperType, strPaperNo, strLRName, strLRPaperType,
							strLRPaperNO);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// This stores the outcome of authOrg, with an empty mobile and organisation
					// type "1". A false outcome is still reported with returnCode 0; only "result"
					// carries it.
					uniTrustFunc.addAuthOrg(strOrgName,
							strPaperType, strPaperNo, bAuthOrg, strLRName,
							strLRPaperType, strLRPaperNO, "", "1");

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "单位信息认证成功");
					// Callers must read "result" to tell whether authentication passed, because
					// returnCode 0 only means no exception was thrown.
					jo.put("result", bAuthOrg);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					// Close is posted again here, because the failure may come from authOrg before
					// the first close or from addAuthOrg after it.
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "单位信息认证失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showVerifyOrgActivity 
	 * 功能描述：调用单位信息核验接口，并保存返回的单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strOrgName - 单位名称
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号
	 *          strLRName - 法人姓名
	 *          strLRPaperType - 法人证件类型
	 *          strLRPaperNO - 法人证件号
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showVerifyOrgActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("单位信息认证中...");// 显示进度对话框
						}
					});
				}

				try {
					String strVerifyOrgInfo = uniTrustFunc.verifyOrg(strTokenID,
							strOrgName, strPaperType, strPaperNo, strLRName,
							strLRPaperType, strLRPaperNO);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// A response that does not parse as a JSON object goes to the catch below and
					// reports 10081, although the remote call itself succeeded.
					JSONObject jbRet = JSONObject.fromObject(strVerifyOrgInfo);
					// 从返回数据中读取法人及单位信息域
					if (jbRet.containsKey("LRName")) {
						// 保存法人姓名信息
						strLRName = jbRet.getString("LRName");
					}

					if (jbRet.containsKey("LRPaperType")) {
						// 保存法人证件类型信息
						strLRPaperType = jbRet.getString("LRPaperType");
					}

					if (jbRet.containsKey("LRPaperNO")) {
						// 保存法人证件号码信息
						strLRPaperNO = jbRet.getString("LRPaperNO");
					}

					if (jbRet.containsKey("LRMobile")) {
						// 保存法人手机号信息
						strLRMobile = jbRet.getString("LRMobile");
					}

					// A reply without orgType resets the stored type to "1", rather than keeping
					// the previous value.
					if (jbRet.containsKey("orgType")) {
						// 保存单位类型信息
						strOrgType = jbRet.getString("orgType");
					} else {
						strOrgType = "1";
					}

					// Each field below may have been set from the reply, so null is normalised
					// before it is passed to addAuthOrg.
					if (strLRName == null) {
						strLRName = "";
					}

					if (strLRPaperNO == null) {
						strLRPaperNO = "";
					}

					if (strLRMobile == null) {
						strLRMobile = "";
					}

					if (strOrgType == null) {
						strOrgType = "1";
					}

					if (strLRPaperType == null) {
						strLRPaperType = "1";
					}

					// The literal text "null" is handled like an empty value. Both paper types
					// fall back to "1", while the representative's paper number and mobile stay
					// empty.
					if ("".equals(strLRPaperType) || "null".equals(strLRPaperType)) {
						strLRPaperType = "1";
					}

					if ("".equals(strPaperType) || "null".equals(strPaperType)) {
						strPaperType = "1";
					}

					if ("".equals(strOrgType) || "null".equals(strOrgType)) {
						strOrgType = "1";
					}

					int orgCertification = 0;

					try {
						String strLoginActIDName = uniTrustFunc
								.getLoginActIDName();
						// Sets the flag only when the login account name equals the legal
						// representative name. A null login name throws here, is swallowed, and
						// leaves certification false without failing the operation.
						if (strLoginActIDName.equals(strLRName)) { // 登录账户姓名与法人姓名一致时标记为101
							orgCertification = 101;
						}
					} catch (Exception e) {

					}

					boolean certification = false;
					if (orgCertification == 101) {
						certification = true;
					}

					uniTrustFunc.addAuthOrg(strOrgName,
							strPaperType, strPaperNo, certification, strLRName,
							strLRPaperType, strLRPaperNO, strLRMobile, strOrgType);

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "单位信息认证成功");
					// The raw reply string is returned, not the normalised values saved by
					// addAuthOrg.
					jo.put("result", strVerifyOrgInfo);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "单位信息认证失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showGetOrgInfoActivity 
	 * 功能描述：调用获取单位信息接口，并保存返回的单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号码
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showGetOrgInfoActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("单位信息认证中...");// 显示进度对话框
						}
					});
				}

				try {
					String strAuthOrgInfo = uniTrustFunc
							.getOrgInfo(strTokenID, strPaperType,
									strPaperNo);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// Only keys present in the reply overwrite fields. Absent keys keep values
					// from earlier operations, except orgType, which is reset to "1".
					JSONObject jbRet = JSONObject.fromObject(strAuthOrgInfo);
					// 从返回数据中读取单位及法人信息域
					if (jbRet.containsKey("orgName")) {
						// 保存单位信息
						strOrgName = jbRet.getString("orgName");
					}

					if (jbRet.containsKey("LRName")) {
						// 保存法人姓名信息
						strLRName = jbRet.getString("LRName");
					}

					if (jbRet.containsKey("LRPaperType")) {
						// 保存法人证件类型信息
						strLRPaperType = jbRet.getString("LRPaperType");
					}

					if (jbRet.containsKey("LRPaperNO")) {
						// 保存法人证件号码信息
						strLRPaperNO = jbRet.getString("LRPaperNO");
					}

					if (jbRet.containsKey("LRMobile")) {
						// 保存法人手机号信息
						strLRMobile = jbRet.getString("LRMobile");
					}

					if (jbRet.containsKey("orgType")) {
						// 保存单位类型信息
						strOrgType = jbRet.getString("orgType");
					} else {
						strOrgType = "1";
					}

					// A null organisation name is replaced with a fixed name.
					if (strOrgName == null) {
						strOrgName = "测试企业";
					}

					if (strLRName == null) {
						strLRName = "";
					}

					if (strLRPaperNO == null) {
						strLRPaperNO = "";
					}

					if (strLRMobile == null) {
						strLRMobile = "";
					}

					if (strOrgType == null) {
						strOrgType = "1";
					}

					if (strLRPaperType == null) {
						strLRPaperType = "1";
					}

					if ("".equals(strLRPaperType) || "null".equals(strLRPaperType)) {
						strLRPaperType = "1";
					}

					if ("".equals(strPaperType) || "null".equals(strPaperType)) {
						strPaperType = "1";
					}

					if ("".equals(strOrgType) || "null".equals(strOrgType)) {
						strOrgType = "1";
					}

					// An empty or "null" organisation name falls back to the same fixed name as
					// the null case above, so addAuthOrg always receives a non-empty name.
					if ("".equals(strOrgName) || "null".equals(strOrgName)) {
						strOrgName = "测试企业";
					}

					int orgCertification = 0;

					try {
						String strLoginActIDName = uniTrustFunc
								.getLoginActIDName();
						if (strLoginActIDName.equals(strLRName)) { // 登录账户姓名与法人姓名一致时标记为101
							orgCertification = 101;
						}
					} catch (Exception e) {

					}

					boolean certification = false;
					if (orgCertification == 101) {
						certification = true;
					}

					uniTrustFunc.addAuthOrg(strOrgName,
							strPaperType, strPaperNo, certification, strLRName,
							strLRPaperType, strLRPaperNO, strLRMobile, strOrgType);

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "单位信息认证成功");
					jo.put("result", strAuthOrgInfo);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "单位信息认证失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showAddOrgInfoActivity 
	 * 功能描述：调用单位信息添加接口添加单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strOrgName - 单位名称
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号码
	 *          strCertification - 扩展信息
	 *          strLRName - 法人姓名
	 *          strLRPaperType - 法人证件类型
	 *          strLRPaperNO - 法人证件号
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showAddOrgInfoActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("添加单位信息中...");// 显示进度对话框
						}
					});
				}

				try {
					uniTrustFunc.addOrgInfo(strTokenID, strOrgName, strPaperType,
							strPaperNo,strCertification, strLRName,
							strLRPaperType, strLRPaperNO);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "单位信息认证成功");
					// Success means addOrgInfo returned without throwing; no data is returned.
					jo.put("result", null);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "单位信息认证失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showSetSealStatusActivity 
	 * 功能描述：调用印章状态设置接口设置印章状态
	 * 使用参数：
	 *          strTokenID - 认证token字符串
	 *          strUserType - 用户对象类型
	 *          strSealStatus - 印章状态
	 *          strSealID - 印章ID值
	 *          strCertID - 证书ID
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showSetSealStatusActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("设置印章状态中...");// 显示进度对话框
						}
					});
				}

				try {
					// Success is judged only by the absence of an exception.
					uniTrustFunc.setSealStatus(strTokenID,
							strUserType, strSealStatus, strSealID, strCertID);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "设置印章状态成功");
					jo.put("result", null);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10082);
					jo.put("returnMsg", "设置印章状态失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showRevokeSealActivity 
	 * 功能描述：通过印章状态设置接口将印章状态设为"3"以撤销电子印章
	 * 使用参数：
	 *          strTokenID - 认证token字符串
	 *          strUserType - 用户对象类型
	 *          strSealID - 印章ID值
	 *          strCertID - 证书ID
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showRevokeSealActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("撤销电子印章中...");// 显示进度对话框
						}
					});
				}

				try {
					// Status "3" is fixed here, so strSealStatus is ignored for revocation.
					uniTrustFunc.setSealStatus(strTokenID,
							strUserType, "3", strSealID, strCertID);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "撤销电子印章成功");
					jo.put("result", null);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10083);
					jo.put("returnMsg", "撤销电子印章失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showQueryAllCertAppActivity 
	 * 功能描述：调用查询所有应用列表接口，并保存查询结果
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showQueryAllCertAppActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("查询所有应用列表中...");// 显示进度对话框
						}
					});
				}

				try {
					String strCertApp = uniTrustFunc.queryAllCertApp(strTokenID);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// An empty reply is a failure without an exception and reports 10084, as the
					// catch does.
					if (!"".equals(strCertApp)) {
						Map<String, String> map = new HashMap<String, String>();
						// The raw reply is wrapped under "orgs" so the stored and returned value
						// is always a JSON object.
						map.put("orgs", strCertApp);

						JSONObject json = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "查询所有应用列表成功");
						jo.put("result", json);

						// The wrapped list is stored before the result is published. If this store
						// throws, the caller gets 10084 instead of the success JSON.
						uniTrustFunc.addCertAppInfo(strTokenID, json.toString());

						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					} else {

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10084);
						jo.put("returnMsg", "查询所有应用列表失败");

						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/****************************** U+接口调用方法列表结束**************************************/
}
