package com.alderel.umplus.dao;

import android.app.Activity;
import android.os.Handler;
import com.alderel.umplus.func.UniTrustFunc;
import net.sf.json.JSONObject;

/*
 * Background operations that call UniTrustFunc, show a progress dialog while
 * they run, and report the outcome as JSON through Result and the result dialog.
 */
public class MainActivity extends Activity {
	private String strResult = "";
	
	private String strCertSN="";
	private String strCertType="";
	private String strMobile="";
	private String strValiationCode="";
	private String strPwd="";
	private String strNotifyMode="";
	private String strTokenID="";
	private String strCommonName="";
	private String strPaperType="";
	private String strPaperNo="";
	/**
	 * Passed as-is to authorizeCertApplication unless it is reassigned first.
	 */
	private String strValidity="3";
	private String strCertID="";
	private String strRequestNumber="";
	private String strExtInfos = "";
	private Boolean bNeedTip = true;
	private String strSealID="";
	private String strAmount = "";
	private String strTxSN = "";
	private String strPartnerReqNO = "";//合作伙伴请求流水号
	private String strDelegateeName = ""; //被授权人名称
	private String strDelegateePaperType = "";//被授权人证件类型
	private String strDelegateePaperNO = "";//被授权人证件号码
	private String strDelegateeMobile = "";//被授权人手机号码
	private String strCertLevel = "";//证书级别
	
	private UniTrustFunc uniTrustFunc = null;

	private int operateState;
	
	/**
	 * Runs authOrgPay on a new worker thread and reports the outcome as JSON through
	 * Result.setPayResult. Every show...Activity method below follows this same flow and differs
	 * only in the call, its arguments and the progress text.
	 */
	private void showAuthOrgPayActivity()
	{
		// The handler is bound to the main looper, so the dialog calls run on the UI thread while
		// the worker blocks in the uniTrustFunc call.
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				// If bNeedTip is false, no dialog is shown, but closeProgDlg is still posted
				// afterwards and so runs with no dialog open. If bNeedTip is null, unboxing throws
				// here, before the try, so no result is reported.
				if(bNeedTip)
				{
					// Posts run in queue order on the main looper, so this show always runs before
					// the close posted later, even if the call returns at once.
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("查询支付结果中...");
						}
					});
				}
				
				try {
					// The fields are read on the worker thread. Values assigned before start() are
					// visible here; values assigned after start() have no guaranteed visibility.
					String strRet = uniTrustFunc.authOrgPay(strTokenID,strTxSN,strAmount);
					
					// closeProgDlg is posted in both the success and the catch branch, so the
					// dialog is dismissed whether the call returns or throws.
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});
					
					JSONObject jo = new JSONObject();
					// returnCode 0 marks success; only the success JSON carries a "result" entry.
					jo.put("returnCode", 0);
					jo.put("returnMsg", "查询所有应用列表成功");
					jo.put("result", strRet);
					// This local shadows the field strResult, so the field keeps its initial empty
					// value.
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					// operateState is read when the call finishes, not when the thread starts.
					// This call runs on the worker thread, not through the handler.
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();
					
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10084);
					// If getMessage() returns null, string concatenation makes the message end in
					// "null".
					jo.put("returnMsg", "查询所有应用列表失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}
	
	/**
	 * Same flow as showAuthOrgPayActivity, calling queryOrgPay with the token, paper type and
	 * paper number.
	 */
	private void showQueryOrgPayActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("查询支付结果中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.queryOrgPay(strTokenID,strPaperType,strPaperNo);
					
					handler.post(new Runnable() {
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
	 * Same flow, calling authLRByMAC with the token, paper type, paper number and validation code.
	 */
	private void showAuthLRByMACActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.authLRByMAC(strTokenID,strPaperType,strPaperNo,strValiationCode);
					
					handler.post(new Runnable() {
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
	 * Same flow, calling verifySeal with the token and seal ID.
	 */
	private void showVerifySealActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.verifySeal(strTokenID,strSealID);
					
					handler.post(new Runnable() {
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
	 * Same flow, calling isOrgCertFree with the token, paper type and paper number.
	 */
	private void showIsOrgCertFreeActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.isOrgCertFree(strTokenID,strPaperType,strPaperNo);
					
					handler.post(new Runnable() {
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
	 * Same flow, calling isOrgCertFreeUpdate with the token and certificate serial number.
	 */
	private void showIsOrgCertFreeUpdateActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.isOrgCertFreeUpdate(strTokenID,strCertSN);
					
					handler.post(new Runnable() {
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
	 * Same flow, calling sendSMSNotify with the token, mobile number and notify mode.
	 */
	private void showSendSMSNotifyActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.sendSMSNotify(strTokenID,strMobile,strNotifyMode);
					
					handler.post(new Runnable() {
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
	 * Same flow, calling renewCertApply with the token and certificate serial number.
	 */
	private void showRenewCertApplyActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.renewCertApply(strTokenID,strCertSN);
					
					handler.post(new Runnable() {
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
	 * Same thread and dialog handling as showAuthOrgPayActivity, calling renewCertDownload.
	 */
	private void showRenewCertDownloadActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					// Any return value is discarded. On success, nothing is written to Result and
					// ShowResultDlg is not called; only a failure is reported.
					uniTrustFunc.renewCertDownload(strTokenID,strRequestNumber,strCertSN,strPwd);
					
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
					handler.post(new Runnable() {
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
	 * Same flow, passing fifteen fields to authorizeCertApplication. The failure code here differs
	 * from the other methods.
	 */
	private void showAuthorizeCertApplicationActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet=uniTrustFunc.authorizeCertApplication(strTokenID, strCertID, strPwd, strPartnerReqNO, strDelegateeName, strDelegateePaperType, 
							strDelegateePaperNO, strDelegateeMobile, strCommonName, strPaperType, strPaperNo, strCertType, strCertLevel, strValidity, strExtInfos);
					
					handler.post(new Runnable() {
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
						public void run() {
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
					// 10085 is used only here; every other failure in this class uses 10084, so a
					// caller can tell this failure apart by code.
					jo.put("returnCode", 10085);
					jo.put("returnMsg", "授权证书申请失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}
	/**
	 * Same flow, calling getAuthorizations with the token and certificate ID.
	 */
	private void showGetAuthorizationsActivity()
	{
		final Handler handler = new Handler(getMainLooper());
		new Thread()
		{
			public void run() {
				if(bNeedTip)
				{
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("验证法定代表人中...");
						}
					});
				}
				
				try {
					String strRet = uniTrustFunc.getAuthorizations(strTokenID,strCertID);
					
					handler.post(new Runnable() {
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
