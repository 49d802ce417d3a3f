package com.alderel.umplus.dao;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.sf.json.JSONObject;

/**
 * Each show* method runs one UniTrustFunc call on a new thread, hands the outcome to Result, then
 * calls ShowResultDlg with operateState.
 */
public class MainActivity extends Activity {
	private String strAccountName = "";
	private String strResult = "";
	private String strAppName = "";
	private String strTokenID = "";
	private String strCommonName = "";
	private String strPaperType = "";
	private String strPaperNo = "";
	/**
	 * Only gates showing the progress dialog; its close is posted either way.
	 */
	private Boolean bNeedTip = true;
	private String strCertification = "";
	private String strCientName = "";
	private String strCurrentVersion = "";
	private UniTrustFunc uniTrustFunc = null;
	private int operateState;
	
	/**
	 * Reads the account certification level for strTokenID, strAccountName and strAppName. Reports
	 * code 0 with the level, or 10055.
	 */
	private void showGetAccountCertificationActivity(){
		// The Handler is bound to the main looper because run() executes on a worker thread and
		// the dialog calls go through it.
		final Handler handler=new Handler(getMainLooper());		
		
		new Thread(){
			@Override
			public void run() {
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("正在获取账户认证等级中...");
						}
					});
				}
				try {					
					// The `""+` concatenation turns a null return into the text "null", so only an
					// empty string fails the check below and a null takes the success branch.
					String strAccountUid = ""+uniTrustFunc.getAccountCertification(
							strTokenID,strAccountName,strAppName);
					// The close is posted to the same main-looper queue as the show, after it, so
					// it runs after the show. It is posted even when bNeedTip is false and nothing
					// was shown.
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// An empty value stores no result and shows no result dialog; only the
					// progress dialog is closed, since that was posted above.
					if(!"".equals(strAccountUid)) {		
						Map<String, String> map= new HashMap<String, String>();
						map.put("certification", strAccountUid);
				        // For a value "3", the result is the nested object {"certification":"3"},
				        // not a plain string.
				        JSONObject json=JSONObject.fromObject(map);  
				        
				        JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取账户认证等级成功");
						jo.put("result", json);
						// This local shadows the field strResult, and the field is not written.
						// The same holds in every method below.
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
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10055);
					// getMessage() can be null, in which case the message ends in ":null".
					jo.put("returnMsg", "获取账户认证等级失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);	
				}
			}
		}.start();
				
	}
	/**
	 * Sets the certification level from strCertification, which must parse as an int. Reports code
	 * 0 or 10056.
	 */
	private void showSetAccountCertificationActivity(){
		final Handler handler=new Handler(getMainLooper());		
		
		new Thread(){
			@Override
			public void run() {
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("正在设置账户认证等级中...");
						}
					});
				}
				try { 
					
					// Integer.parseInt throws NumberFormatException for "" (the field's default)
					// or for non-digit text. That exception lands in the catch and is reported as
					// 10056 before setAccountCertification runs.
					uniTrustFunc.setAccountCertification(strTokenID, strCommonName,strPaperType,strPaperNo,Integer.parseInt(strCertification));
                    
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "设置账户认证等级成功");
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
					jo.put("returnCode", 10056);
					jo.put("returnMsg", "设置账户认证等级失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);	
				}
			}
		}.start();	
				
	}	
    /**
     * Fetches the latest client info for strCientName and strCurrentVersion. Reports code 0 or
     * 10057.
     */
    private void showGetClientLatestInfoActivity(){
    	final Handler handler=new Handler(getMainLooper());	

		new Thread(){
			@Override
			public void run() {
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("正在获取客户端最新信息中...");
						}
					});
				}
				try {
					String strAccountUid = uniTrustFunc.getClientLatestInfo(strCientName,strCurrentVersion);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// "".equals(null) is false, so a null return also reaches the success branch.
					if(!"".equals(strAccountUid)) {		

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取客户端最新信息成功");
						// The client info string is stored under "result" as returned, not wrapped
						// in a map.
						jo.put("result", strAccountUid);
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
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10057);
					jo.put("returnMsg", "获取客户端最新信息失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);	
				}
			}
		}.start();

    }
    /**
     * Fetches the personal info for strTokenID. Reports code 0 or 10052.
     */
    private void showGetPersonalInfoActivity(){		
		final Handler handler=new Handler(getMainLooper());	
		
		new Thread(){
			@Override
			public void run() {
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取账户信息中...");
						}
					});
				}
				try { 
					String strPersonalInfo = uniTrustFunc.getPersonalInfo(strTokenID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// Unlike the other string lookups, an empty result is reported here. It uses
					// 10052, the same code as a thrown exception, so callers cannot tell the two
					// cases apart by code.
					if(!"".equals(strPersonalInfo)) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取账户信息成功");
						jo.put("result", strPersonalInfo);
						
						String strResult = jo.toString();
						
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}else{
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10052);
						jo.put("returnMsg", "查询电子印章状态失败");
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
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10052);
					jo.put("returnMsg", "查询电子印章状态失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);	
				}
			}
		}.start();
		
		
	}
    /**
     * Looks up the Account for strTokenID and passes it, or null, to Result with strAccountName.
     */
    private void showGetAccountActivity(){

		final Handler handler=new Handler(getMainLooper());	
		new Thread(){
			@Override
			public void run() {
				
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取已登录账户信息中...");
						}
					});
				}
				try { 
					Account curAccount = uniTrustFunc.getAccount(strTokenID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					if(curAccount!=null) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "设置账户实名认证成功");
						String strResult = jo.toString();
						Log.d("umsdk","GetAccount:"+curAccount.toString());
						// Result receives the Account and the account name, not a JSON text.
						Result.setPayResultAccount(curAccount,strAccountName);
						ShowResultDlg(operateState);
					}else {
						JSONObject jo = new JSONObject();
						// The null-account case and the exception both use 10054. All three
						// account lookups share that code.
						jo.put("returnCode", 10054);
						jo.put("returnMsg", "重置账户密码失败");
						Log.d("umsdk","GetAccount:" + strAccountName + "账户不存在");
						String strResult = jo.toString();
						Result.setPayResultAccount(null,strAccountName);	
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
					jo.put("returnCode", 10054);
					jo.put("returnMsg", "重置账户密码失败:" + e.getMessage());
					Log.d("umsdk","GetAccount:"+ e.getMessage());
					String strResult = jo.toString();
					Result.setPayResultAccount(null,strAccountName);
					ShowResultDlg(operateState);	
				}
			}
		}.start();
		
		
	}
    /**
     * Like showGetAccountActivity, but the lookup also takes strAccountName.
     */
    private void showGetAccountExActivity(){		
		final Handler handler=new Handler(getMainLooper());	
		new Thread(){
			@Override
			public void run() {
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取已登录账户信息中...");
						}
					});
				}
				try { 
					Account curAccount = uniTrustFunc.getPersonalInfoEx(strTokenID, strAccountName);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					if(curAccount!=null) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "设置账户实名认证成功");
						String strResult = jo.toString();
						Log.d("umsdk","GetAccountEx:"+curAccount.toString());
						Result.setPayResultAccount(curAccount,strAccountName);
						ShowResultDlg(operateState);
					}else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10054);
						jo.put("returnMsg", "重置账户密码失败");
						Log.d("umsdk","GetAccountEx:账户不存在");
						String strResult = jo.toString();
						Result.setPayResultAccount(null,strAccountName);	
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
					jo.put("returnCode", 10054);
					jo.put("returnMsg", "重置账户密码失败:" + e.getMessage());
					Log.d("umsdk","GetAccountEx:"+ e.getMessage());
					String strResult = jo.toString();
					Result.setPayResultAccount(null,strAccountName);
					ShowResultDlg(operateState);	
				}
			}
		}.start();
	}
    
    /**
     * Like showGetAccountActivity, but the lookup goes through getLoginAccount.
     */
    private void showGetLoginAccountActivity(){		
		final Handler handler=new Handler(getMainLooper());	
		new Thread(){
			@Override
			public void run() {
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取已登录账户信息中...");
						}
					});
				}
				try { 
					Account curAccount = uniTrustFunc.getLoginAccount(strTokenID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});

					if(curAccount!=null) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "设置账户实名认证成功");
						String strResult = jo.toString();
						// The log tag GetAccountEx is shared with showGetAccountExActivity, so
						// these log lines do not identify which lookup ran.
						Log.d("umsdk","GetAccountEx:"+curAccount.toString());
						Result.setPayResultAccount(curAccount,strAccountName);
						ShowResultDlg(operateState);
					}else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10054);
						jo.put("returnMsg", "重置账户密码失败");
						Log.d("umsdk","GetAccountEx:账户不存在");
						String strResult = jo.toString();
						Result.setPayResultAccount(null,strAccountName);	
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
					jo.put("returnCode", 10054);
					jo.put("returnMsg", "重置账户密码失败:" + e.getMessage());
					Log.d("umsdk","GetAccountEx:"+ e.getMessage());
					String strResult = jo.toString();
					Result.setPayResultAccount(null,strAccountName);
					ShowResultDlg(operateState);	
				}
			}
		}.start();
	
	}
    /**
     * Lists every Cert of the account and passes the list, or null, to Result.
     */
    private void showGetAccountAllCertActivity(){
		final Handler handler=new Handler(getMainLooper());	
		new Thread(){
			@Override
			public void run() {
				
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取账户所有证书中...");
						}
					});
				}
				try { 
					List<Cert> curAccountCertList = uniTrustFunc.getAccountAllCert(strTokenID,strAccountName);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// An empty list is not null, so it takes the success branch. A null list and
					// an exception both store a null list under 10055, the code the
					// certification-level lookup also uses.
					if(curAccountCertList!=null) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "设置账户实名认证成功");
						Log.d("umsdk","GetAccountAllCert:证书个数"+ curAccountCertList.size());
						String strResult = jo.toString();
						Result.setPayResultCertList(curAccountCertList,strAccountName);
						ShowResultDlg(operateState);
					}else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10055);
						jo.put("returnMsg", "获取账户认证等级失败");
						Log.d("umsdk","GetAccountAllCert:无证书");
						String strResult = jo.toString();
						Result.setPayResultCertList(null,strAccountName);	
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
					Log.d("umsdk","GetAccountAllCert:"+ e.getMessage());
					String strResult = jo.toString();
					Result.setPayResultCertList(null,strAccountName);
					ShowResultDlg(operateState);	
				}
			}
		}.start();
	}
    
  /**
   * Same flow as showGetAccountAllCertActivity, but the call goes to getAccountAllCertNoSeal.
   */
  private void showGetAccountAllCertNoSealActivity(){
		final Handler handler=new Handler(getMainLooper());	
		new Thread(){
			@Override
			public void run() {
				
				if(bNeedTip){
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取账户所有证书中...");
						}
					});
				}
				try { 
					List<Cert> curAccountCertList = uniTrustFunc.getAccountAllCertNoSeal(strTokenID,strAccountName);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					if(curAccountCertList!=null) {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "设置账户实名认证成功");
						// The log tag GetAccountAllCert is shared with
						// showGetAccountAllCertActivity.
						Log.d("umsdk","GetAccountAllCert:证书个数"+ curAccountCertList.size());
						String strResult = jo.toString();
						Result.setPayResultCertList(curAccountCertList,strAccountName);
						ShowResultDlg(operateState);
					}else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10055);
						jo.put("returnMsg", "获取账户认证等级失败");
						Log.d("umsdk","GetAccountAllCert:无证书");
						String strResult = jo.toString();
						Result.setPayResultCertList(null,strAccountName);	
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
					Log.d("umsdk","GetAccountAllCert:"+ e.getMessage());
					String strResult = jo.toString();
					Result.setPayResultCertList(null,strAccountName);
					ShowResultDlg(operateState);	
				}
			}
		}.start();
	}
  
  
}
