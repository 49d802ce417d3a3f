package com.alderel.umplus.dao;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Cert;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

/**
 * Activity that runs certificate-application, payment and bank queries through uniTrustFunc. Each
 * show...Activity method does its work on a new thread, publishes a JSON result through Result and
 * then calls ShowResultDlg with operateState.
 */
public class MainActivity extends Activity {

	private String strAccountName = "";
	private String strResult = "";
	private String strCertSN = "";
	private String strCertAppInfo = "";
	private String strTokenID = "";
	private String strCommonName = "";
	private String strPaperType = "";
	private String strPaperNo = "";
	private String strCertID = "";
	/**
	 * Only controls whether a progress dialog is shown. closeProgDlg is posted on every path
	 * whether or not it was shown.
	 */
	private Boolean bNeedTip = true;
	private String strAppOids = "";
	private String strOrderUid = "";
	private String strAmount = "";
	private String strOrgBankName = "";
	private String strOrgBankNO = "";
	private String strBankID = "";
	private UniTrustFunc uniTrustFunc = null;
	private int operateState;

	/**
	 * 查询已开通应用列表
	 */
	private void showQueryCertAppActivity() {
		// The Handler is bound to the main looper, so the posted runnables run on the UI thread
		// while the uniTrustFunc calls run on the worker thread below.
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				// Show and close are posted to the same Handler, so the close runnable always runs
				// after the show runnable, even if the call returns at once.
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("查询已开通应用列表中...");
						}
					});
				}

				try {
					// This and every step after it share one try block, so a throw from any of
					// them ends in the 10084 result.
					String strCertApp = uniTrustFunc.queryCertApp(strTokenID,strCertID);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// The raw answer is wrapped under the key "orgs", so the stored and returned
					// value is an object of the form {"orgs": ...}.
					Map<String, String> map = new HashMap<String,String>();
					map.put("orgs",strCertApp);
					//map转json字符串
					JSONObject json = JSONObject.fromObject(map);


					JSONObject jo = new JSONObject();
					// 0 marks success. The catch below reports 10084 with the exception text
					// appended.
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", json);

					// The wrapped JSON is stored for strCertID before the result is published. If
					// storing throws, the caller gets 10084 even though the query itself returned.
					uniTrustFunc.updateCertAppInfoByCertID(strTokenID, json.toString(), strCertID);
					// 返回结果
					final String strResult = jo.toString();
					// The result is set before ShowResultDlg, so the dialog step can read it.
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					// The dialog is closed on failure as well, so a thrown call does not leave it
					// open.
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					// e.getMessage() may be null, and string concatenation then appends the text
					// "null".
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * 设置指定证书开通应用
	 */
	private void showSetCertAppInfoByCertSNActivity() {

		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("设置指定证书的开通应用中...");
						}
					});
				}

				try {
					// Stores strCertAppInfo for the certificate identified by strCertSN. The query
					// method above looks it up by strCertID.
					uniTrustFunc.updateCertAppInfoByCertSN(strTokenID, strCertAppInfo,strCertSN);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// This call returns nothing, so the success result carries no payload beyond
					// the code and message.
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", null);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}


	/**
	 * 开通指定证书应用
	 */
	private void showApplyCertAppActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("开通应用中...");
						}
					});
				}

				try {
					// Apply, renew and revoke all take the same strTokenID, strCertID and
					// strAppOids fields. Set them before calling any of the three.
					uniTrustFunc.applyCertApp(strTokenID,strCertID, strAppOids);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", null);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}
	/**
	 * 更新指定证书应用
	 */
	private void showRenewCertAppActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("更新应用中...");
						}
					});
				}

				try {
					uniTrustFunc.renewCertApp(strTokenID,strCertID, strAppOids);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", null);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}
	/**
	 * 撤销指定证书应用
	 */
	private void showRevokeCertAppActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("撤销应用中...");
						}
					});
				}

				try {
					uniTrustFunc.revokeCertApp(strTokenID,strCertID, strAppOids);

					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", null);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}


	/**
	 * 获取用户所有证书
	 */
	private void showGetAccountAllCertByOrgNameActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取账户所有证书中...");
						}
					});
				}

				try {
					// The accounts are selected by strAccountName and strCommonName, and
					// strTokenID is passed on every call.
					List<Cert> curAccountCertList = uniTrustFunc.getAccountAllCertByOrgName(strTokenID,
							strAccountName, strCommonName);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// A null list takes the 10055 branch. An empty non-null list still takes the
					// success branch, and the log shows a count of 0.
					if (curAccountCertList != null) {

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "设置账户实名认证成功");

						Log.d("umsdk", "GetAccountAllCert:证书个数" + curAccountCertList.size());
						jo.toString();
						// This path hands the list and account name to Result instead of a JSON
						// string, so the jo built above never reaches the caller.
						Result.setPayResultCertList(curAccountCertList, strAccountName);

						// 显示结果
						ShowResultDlg(operateState);

					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10055);
						jo.put("returnMsg", "获取账户认证等级失败");

						Log.d("umsdk", "GetAccountAllCert:无证书");
						jo.toString();
						// A null list is published both when no list is returned and when the call
						// throws, so the caller cannot tell the two apart from the list alone.
						Result.setPayResultCertList(null, strAccountName);

						// 显示结果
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

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10055);
					jo.put("returnMsg", "获取账户认证等级失败:" + e.getMessage());

					Log.d("umsdk", "GetAccountAllCert:" + e.getMessage());
					jo.toString();
					Result.setPayResultCertList(null, strAccountName);

					// 显示结果
					ShowResultDlg(operateState);
				}

			}
		}.start();
	}


	/**
	 * 支付宝支付
	 */
	private void showAliPayActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("支付宝支付中...");
						}
					});
				}

				try {
					// The returned string is placed unchanged under "result". Only the order ID
					// and amount fields are read here.
					String strRet = uniTrustFunc.aliPay(strTokenID,strOrderUid, strAmount);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strRet);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * 微信支付
	 */
	private void showWXPayActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("微信支付中...");
						}
					});
				}

				try {
					// Uses the same inputs and result layout as the Alipay method above.
					String strRet = uniTrustFunc.wxPay(strTokenID,strOrderUid, strAmount);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strRet);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * 查询支付结果
	 */
	private void showQueryPayActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("查询支付结果中...");
						}
					});
				}

				try {
					// Only strOrderUid identifies the payment being queried, so it must hold the
					// order from the earlier pay call.
					String strRet = uniTrustFunc.queryPay(strTokenID,strOrderUid);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strRet);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * 获取银行列表
	 */
	private void showGetBankListActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("获取银行列表中...");
						}
					});
				}

				try {
					// Needs only the token. The list comes back as a single string under "result".
					String strRet = uniTrustFunc.getBankList(strTokenID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strRet);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * 申请对公打款
	 */
	private void showApplyOrgPayActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {

				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {

							showProgDlg("申请对公打款中...");
						}
					});
				}

				try {
					// Reads six fields: the paper type and number, and the bank name, account
					// number and bank ID. All of them must be set before this method starts the
					// thread.
					String strRet = uniTrustFunc.applyOrgPay(strTokenID, strPaperType, strPaperNo,
							strOrgBankName, strOrgBankNO, strBankID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strRet);

					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					// 返回结果
					final String strResult = jo.toString();
					Result.setPayResult(strResult);
					// 显示结果
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}


}
