package com.alderel.umplus.dao;
import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import com.alderel.umplus.func.UniTrustFunc;
import java.util.HashMap;
import java.util.Map;
import net.sf.json.JSONObject;

/**
 * Each show method runs one UniTrustFunc call on a new worker thread, shows and closes a progress
 * dialog through a main-looper Handler, and reports the outcome as a JSON string
 * {"returnCode":..,"returnMsg":..[, "result":{..}]} via Result.setPayResult followed by
 * ShowResultDlg(operateState).
 */
public class MainActivity extends Activity {

	private String strResult = ""; // 结果串
	private String strAppName = ""; // 应用名称
	private String strAccName = ""; // 用户账户
	private String strMobile = ""; // 用户手机号码
	private String strValiationCode = ""; // 用户获取的验证码
	private String strPwd = ""; // 用户密码
	private String strTokenID = ""; // 用户令牌ID
	private SharedPreferences sharedPrefs; // 本地配置(以键值对的形式存储小的数据集合)
	private Boolean bNeedTip = true; // 是否需要提示
	private String strCertPwd = ""; // 证书密码
	private String strCertID = ""; // 证书ID
	private String strUserType = ""; // 用户类型
	private String strUserName = ""; // 用户名称
	private String strSealID = ""; // 印章ID
	private String strSealName = ""; // 印章名称
	private String strPicData = ""; // 印章图片数据(可空)
	private String strPicType = ""; // 印章图片后缀名(可空)
	private String strSealPicPath = "";

	/**
	 * Passed as the type argument to getMAC.
	 */
	private String strMACType = "2";
	private UniTrustFunc uniTrustFunc = null;
	private int operateState;


	private void showGetLoginValidationCodeActivity() {//获取登录短信验证码

		// The Handler is bound to the main looper so the dialog calls run on the UI thread while
		// the blocking call runs on the worker thread.
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//打开一个提示
							showProgDlg("正在获取登录短信验证码中...");
						}
					});
				}

				try {
					String strValidationCode = uniTrustFunc.getLoginValidationCode(strMobile, 2);

					handler.post(new Runnable() {
						@Override
						public void run() {
							// The close is posted before the result is built, and also when no
							// dialog was shown because bNeedTip is false.
							closeProgDlg();
						}
					});

					// An empty string from the call publishes no result and shows no result
					// dialog; only the progress dialog is closed. Example output on success:
					// {"returnCode":0,"returnMsg":"获取登录短信验证码成功","result":{"valiationCode":"<code>"}}.
					if (!"".equals(strValidationCode)) {
						// The mobile is saved only after a non-empty code comes back; the login
						// methods read it back from the "mobile" key.
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("mobile", strMobile);
						editor.commit();

						Map<String, String> map = new HashMap<String, String>();
						map.put("valiationCode", strValidationCode);
						JSONObject jsonObject = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取登录短信验证码成功");
						jo.put("result", jsonObject);
						// This local strResult hides the field of the same name, so the field
						// stays unchanged.
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10033);
					// String concatenation turns a null exception message into the text "null",
					// e.g. "获取登录短信验证码失败:null".
					jo.put("returnMsg", "获取登录短信验证码失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);//返回结果
					ShowResultDlg(operateState);//显示返回结果
				}
			}
		}.start();
	}

	private void showUserLoginByValidationCodeActivity() {//短信验证码登录

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 打开一个提示
							showProgDlg("正在短信验证码登录中...");
						}
					});
				}

				try {
					// appID and mobile are reloaded from preferences and overwrite the fields, so
					// the mobile used here is the one saved by a successful code request, or "" if
					// none was saved.
					strAppName = sharedPrefs.getString("appID", "");
					strMobile = sharedPrefs.getString("mobile", "");

					String strUserToken = uniTrustFunc.userLoginByValidationCode(strAccName, strAppName, strValiationCode, strMobile);

					handler.post(new Runnable() {
						@Override
						public void run() {
							// 关闭显示提示
							closeProgDlg();
						}
					});
					if (!"".equals(strUserToken)) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("tokenID", strUserToken);
						JSONObject jsonObject = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "用户短信验证码登录成功");
						jo.put("result", jsonObject);
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							//关闭显示提示
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10034);
					jo.put("returnMsg", "短信验证码登录失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);
					ShowResultDlg(operateState);//显示返回结果

				}
			}
		}.start();
	}


	private void showGetMacActivity() {//获取登录短信验证码/消息验证码MAC

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//打开一个提示
							showProgDlg("正在获取短信验证码中...");
						}
					});
				}

				try {
					// strMACType defaults to "2". The returned value is published under the key
					// "MAC".
					String strValidationCode = uniTrustFunc.getMAC(strMobile, strMACType, strAppName);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					if (!"".equals(strValidationCode)) {
						SharedPreferences.Editor editor = sharedPrefs.edit();
						editor.putString("mobile", strMobile);
						editor.commit();

						Map<String, String> map = new HashMap<String, String>();
						map.put("MAC", strValidationCode);
						JSONObject jsonObject = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取短信验证码成功");
						jo.put("result", jsonObject);
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果

					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10033);
						jo.put("returnMsg", "获取登录短信验证码失败");
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10033);
					jo.put("returnMsg", "获取登录短信验证码失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);//返回结果
					ShowResultDlg(operateState);//显示返回结果
				}
			}
		}.start();
	}

	private void showLoginByMacActivity() {//短信验证码登录/消息验证码MAC

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 打开一个提示
							showProgDlg("正在短信验证码登录中...");
						}
					});
				}

				try {
					strAppName = sharedPrefs.getString("appID", "");
					// strMobile is refreshed here but not passed to loginByMAC; only the account,
					// code and app name are sent.
					strMobile = sharedPrefs.getString("mobile", "");

					String strUserToken = uniTrustFunc.loginByMAC(strAccName, strValiationCode, strAppName);

					handler.post(new Runnable() {
						@Override
						public void run() {
							// 关闭显示提示
							closeProgDlg();
						}
					});
					if (!"".equals(strUserToken)) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("tokenID", strUserToken);
						JSONObject jsonObject = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "用户短信验证码登录成功");
						jo.put("result", jsonObject);
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10034);
						jo.put("returnMsg", "短信验证码登录失败");
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							//关闭显示提示
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10034);
					jo.put("returnMsg", "短信验证码登录失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);
					ShowResultDlg(operateState);//显示返回结果

				}
			}
		}.start();
	}





	private void showUserLoginByPwdActivity() {

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//打开一个提示
							showProgDlg("正在账户登录中...");
						}
					});
				}

				try {
					String strUserToken = uniTrustFunc.userLoginByPwd(strAccName, strAppName, strPwd, false);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// An empty token publishes nothing; failures arrive only through the catch
					// block as 10005.
					if(!"".equals(strUserToken)) {

						Map<String, String> map = new HashMap<String, String>();
						map.put("tokenID", strUserToken);
						JSONObject jsonObject = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "用户登录成功");
						jo.put("result", jsonObject);
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10005);
					jo.put("returnMsg", "用户登录失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);//返回结果
					ShowResultDlg(operateState);//显示返回结果
				}
			}
		}.start();
	}

	private void showRenewCertActivity() {

		final Handler handler = new Handler(getMainLooper());//主线程handler对象
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//打开一个提示
							showProgDlg("更新证书中...");
						}
					});
				}

				try {
					// On success only the progress dialog is closed; no result is set here, and
					// bNeedTip is passed on to renewCert.
					uniTrustFunc.renewCert(strTokenID, strCertID, strCertPwd, bNeedTip);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10041);
					jo.put("returnMsg", "更新证书失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);//返回结果
					ShowResultDlg(operateState);//显示返回结果

				}
			}
		}.start();
	}

	private void showRevokeCertActivity() {

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//打开一个提示
							showProgDlg("撤销证书中...");
						}
					});
				}

				try {
					String strUserType = uniTrustFunc.revokeCert(strTokenID, strCertID, strCertPwd, bNeedTip);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					if(!"".equals(strUserType)) {
						// revokeCert returns a user type string: "2" is reported as 10009
						// (certificate not found), any other non-empty value as success with code
						// 0, and an empty string as 10042.
						if("2".equals(strUserType)) {
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 10009);
							jo.put("returnMsg", "证书不存在");
							String strResult = jo.toString();

							Result.setPayResult(strResult);//返回结果
							ShowResultDlg(operateState);//显示返回结果

						} else {
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 0);
							jo.put("returnMsg", "撤销证书成功");
							String strResult = jo.toString();

							Result.setPayResult(strResult);//返回结果
							ShowResultDlg(operateState);//显示返回结果

						}
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10042);
						jo.put("returnMsg", "撤销证书失败");
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10042);
					jo.put("returnMsg", "撤销证书失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);//返回结果
					ShowResultDlg(operateState);//显示返回结果

				}
			}
		}.start();
	}

	private void showModifyCertActivity() {

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							//打开一个提示
							showProgDlg("变更证书中...");
						}
					});
				}

				try {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// renewCert runs inside the posted Runnable, so its exceptions are
							// caught here and reported as 10080; the outer catch only sees
							// failures raised while posting.
							try {
								uniTrustFunc.renewCert(strTokenID, strCertID, strCertPwd, bNeedTip);

								handler.post(new Runnable() {
									@Override
									public void run() {
										closeProgDlg();
									}
								});
							} catch (Exception e) {
								e.printStackTrace();
								handler.post(new Runnable() {
									@Override
									public void run() {
										closeProgDlg();
									}
								});
								JSONObject jo = new JSONObject();
								jo.put("returnCode", 10080);
								jo.put("returnMsg", "变更证书失败:" + e.getMessage());
								String strResult = jo.toString();

								Result.setPayResult(strResult);//返回结果
								ShowResultDlg(operateState);//显示返回结果

							}
						}
					});

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10080);
					jo.put("returnMsg", "变更证书失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);//返回结果
					ShowResultDlg(operateState);//显示返回结果

				}
			}
		}.start();
	}



	// 申请制章
	private void showMakeSeal() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							// 打开一个提示
							showProgDlg("申请制章中...");
						}
					});
				}

				try {
					// The picture is loaded only when a path is set; otherwise strPicData keeps
					// its current value, which may be empty.
					if (!"".equals(strSealPicPath)) {
						strPicData = uniTrustFunc.getSealPicData(strSealPicPath);
					}

					String strApplySealID = uniTrustFunc.makeSeal(strTokenID, strUserType, strUserName, strSealID,
							strSealName, strPicData, strPicType, strCertID, strCertPwd);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// A non-empty seal ID is returned as {"sealID":..}; an empty one and an
					// exception are both reported as 10051.
					if (!"".equals(strApplySealID)) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("sealID", strApplySealID);
						JSONObject jsonObject = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "申请制章成功");
						jo.put("result", jsonObject);
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果

					} else {

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10051);
						jo.put("returnMsg", "申请制章失败");
						String strResult = jo.toString();

						Result.setPayResult(strResult);//返回结果
						ShowResultDlg(operateState);//显示返回结果

					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10051);
					jo.put("returnMsg", "申请制章失败:" + e.getMessage());
					String strResult = jo.toString();

					Result.setPayResult(strResult);//返回结果
					ShowResultDlg(operateState);//显示返回结果

				}

			}
		}.start();
	}

}
