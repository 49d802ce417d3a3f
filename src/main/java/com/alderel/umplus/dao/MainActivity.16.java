package com.alderel.umplus.dao;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Cert;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * Background-request methods that call UniTrustFunc on a worker thread,
 * show and close a progress dialog, and report the outcome as JSON.
 */
public class MainActivity extends Activity {
	private String strAccountName = "";
	private String strResult = "";
	private String strAppName = "";
	private String strQRContent = "";
	private String strTokenID = "";
	private String strCommonName = "";
	private String strPaperType = "";
	private String strPaperNo = "";
	private String strCreditNumber = "";
	private String strCertID = "";
	/**
	 * Boxed flag; every worker thread unboxes it before its try block, so a null value would throw
	 * outside any catch.
	 */
	private Boolean bNeedTip = true;
	private String strIssuerName = "";
	private String strQRCodeSN = "";

	private String strSignBizNO = "";
	private String strSignValue = "";
	private String strErrMsg = "";
	/**
	 * Defaults to "1" and is passed to eBLManage as it stands unless it is changed first.
	 */
	private String strIsBar = "1";
	private String strSealState = "";
	private String strBizType = "";
	private String strBizTime = "";

	/**
	 * This starts out null, so a request made before it is assigned throws inside the try and is
	 * reported as a failure.
	 */
	private UniTrustFunc uniTrustFunc = null;
	/**
	 * Every ShowResultDlg call gets this value, on success and on failure alike.
	 */
	private int operateState;

	/**
	 * Calls isPwdSet with strAccountName and strAppName and stores the reply under "result".
	 */
	private void showIsPwdSetActivity() {
		// The handler is bound to the main looper so the dialog calls run on the UI thread, while
		// the request itself stays on the worker thread.
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				// The show post is queued before the close post on the same handler, so even a
				// fast reply closes a dialog that is already open rather than racing it.
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
					String strRet = uniTrustFunc.isPwdSet(strAccountName, strAppName);
					handler.post(new Runnable() {

						@Override
						public void run() {
							// This close is posted whether or not a dialog was shown, so
							// closeProgDlg also runs when bNeedTip is false.
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					// Code 0 marks success; the catch path below reports 10084.
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strRet);
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					// Result and ShowResultDlg are called directly on the worker thread, not
					// through the handler.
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
					// A null exception message is concatenated as the text "null", for example
					// "查询所有应用列表失败:null".
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Fetches the certificates for strTokenID, strAccountName and strCommonName. Both failure
	 * paths use code 10055 instead of 10084.
	 */
	private void showGetAccountCertsByCommonNameActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {//获取账户所有证书中
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取账户所有证书中...");
						}
					});
				}

				try {
					List<Cert> curAccountCertList = uniTrustFunc.getAccountCertsByCommonName(strTokenID, strAccountName, strCommonName);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					// An empty list is still non-null and counts as success with a count of 0;
					// only a null list takes the 10055 path.
					if (curAccountCertList != null) {// 返回成功
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "设置账户实名认证成功");
						Log.d("umsdk", "GetAccountAllCert:" + "证书个数" + curAccountCertList.size());
						String strResult = jo.toString();
						// Result receives the list and the account name, not the JSON built above.
						// Both failure paths pass null instead of a list.
						Result.setPayResultCertList(curAccountCertList, strAccountName);
						ShowResultDlg(operateState);
					} else {// 返回失败
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10055);
						jo.put("returnMsg", "获取账户认证等级失败");
						Log.d("umsdk", "GetAccountAllCert:" + "无证书");
						String strResult = jo.toString();
						Result.setPayResultCertList(null, strAccountName);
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
					String strResult = jo.toString();
					Result.setPayResultCertList(null, strAccountName);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Passes strTokenID, strCertID and strSealState to setSealState; only the return code reports
	 * the outcome.
	 */
	private void showSetSealStateActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
					// setSealState is called without using a return value, so the success JSON
					// carries no "result" key. uploadRecord and eBLManage are handled the same
					// way.
					uniTrustFunc.setSealState(strTokenID, strCertID, strSealState);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Calls isValidApplication with strTokenID and strAppName and stores the reply under "result".
	 */
	private void showIsValidApplicationActivity() {
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
					String strRet = uniTrustFunc.isValidApplication(strTokenID, strAppName);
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
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Sends strBizType, strBizTime, the strResult field and strAppName to uploadRecord; only the
	 * return code reports the outcome.
	 */
	private void showUploadRecordActivity() {
		final Handler handler = new Handler(getMainLooper());

		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
                    // strResult here is the field, not the local of the same name declared further
                    // down, which only comes into scope after this call.
                    uniTrustFunc.uploadRecord(strTokenID, strBizType, strBizTime, strResult, strAppName);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Calls getSealPics with strPaperType and strPaperNo and stores the reply under "result".
	 */
	private void showGetSealPicsActivity() {
		final Handler handler = new Handler(getMainLooper());

		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
                    String strSealPics = uniTrustFunc.getSealPics(strTokenID, strPaperType, strPaperNo);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strSealPics);
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

                    ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Calls getCertChain with strIssuerName and stores the reply under "result".
	 */
	private void showGetCertChainActivity() {
		final Handler handler = new Handler(getMainLooper());

		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
					String strSealPics = uniTrustFunc.getCertChain(strTokenID, strIssuerName);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strSealPics);
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Calls getQRCodeSN with strQRCodeSN and stores the reply under "result".
	 */
	private void showGetQRCodeSNActivity() {
		final Handler handler = new Handler(getMainLooper());

		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
					String strSealPics = uniTrustFunc.getQRCodeSN(strTokenID, strQRCodeSN);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strSealPics);
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Calls getSignBizData with strSignBizNO and stores the reply under "result".
	 */
	private void showGetSignBizDataActivity() {
		final Handler handler = new Handler(getMainLooper());

		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
					String strSealPics = uniTrustFunc.getSignBizData(strTokenID, strSignBizNO);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strSealPics);
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Sends strSignValue and strErrMsg for strSignBizNO and stores the reply under "result".
	 */
	private void showUploadSignValueActivity() {
		final Handler handler = new Handler(getMainLooper());

		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
					String strSealPics = uniTrustFunc.uploadSignValue(strTokenID, strSignBizNO, strSignValue, strErrMsg);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strSealPics);
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/**
	 * Sends strBizType, strIsBar, strQRContent and strCreditNumber to eBLManage; only the return
	 * code reports the outcome.
	 */
	private void showEBLManageActivity() {
		final Handler handler = new Handler(getMainLooper());

		new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}

				try {
                    uniTrustFunc.eBLManage(strTokenID, strBizType, strIsBar, strQRContent, strCreditNumber);
					handler.post(new Runnable() {

						@Override
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					String strResult = jo.toString();
					Result.setPayResult(strResult);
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

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

}
