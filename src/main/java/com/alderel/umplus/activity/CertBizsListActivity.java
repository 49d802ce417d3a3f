/*
 * Lets the user choose one of the certificate records passed in the CertBizsList extra and revoke
 * it. On success it finishes with RESULT_OK; every other outcome goes through cancelInputPwd,
 * which returns RESULT_CANCELED with type "35" and an errmsg. A worker thread turns the records
 * into row maps held in mApplications and shows them in the list. A confirmed row either opens
 * SetCertPwdActivity, when a matching certificate is stored locally, or GetSMSCodeActivity, when
 * none is. onActivityResult then calls the matching UniTrustFunc revoke method, using mCertID,
 * strCertPwd or strCertSN, which were saved before the child activity started.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.umplus.adapter.ApplicationAdapter;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertBizs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CertBizsListActivity extends Activity {
	private ListView mApplicationsView;
	private List<Map<String, String>> mApplications;
	
	/**
	 * Defaults to an empty list, so getData gives no rows when the CertBizsList extra is absent.
	 */
	private ArrayList<CertBizs> list = new ArrayList<CertBizs>();
	
	private SharedPreferences sharedPrefs;
	
	private String strAppName = "";
	private String strTokenID = "";
	/**
	 * Sent back to the caller as errmsg by cancelInputPwd; it stays empty unless a revoke attempt
	 * fails with a known code or throws.
	 */
	private String strErr = ""; 
	
	private CertDao mCertDao = null;
	private AccountDao mAccountDao = null;
	
	private String strCertPwd = "";
	/**
	 * Set before SetCertPwdActivity opens and read by showRevokeCertActivity when its result
	 * arrives; strCertSN likewise carries the chosen serial to the SMS route.
	 */
	private int mCertID = -1;
	private String strCertSN = "";
	
	/**
	 * Request codes that tell onActivityResult which child activity is answering.
	 */
	private final int SET_CERT_PWD_CODE = 14;
	private final int GET_SMS_MSG_CODE = 15;
	
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(MResource.getIdByName(this, "layout", "revokecertlist"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(this, "layout", "alderel_pwd_title"));
   
        TextView mTopTxt = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
        mTopTxt.setText("撤销证书");
        
        ImageButton btnReturn = (ImageButton) findViewById(MResource.getIdByName(this, "id", "btn_goback"));
        btnReturn.setOnClickListener(new View.OnClickListener() {
        	@Override
			public void onClick(View view) {
				CertBizsListActivity.this.cancelInputPwd();
			}
		});
        
        mAccountDao =  new AccountDao(CertBizsListActivity.this);
        mCertDao = new CertDao(CertBizsListActivity.this);
        
        Intent intent = getIntent();
		if (intent.getExtras().containsKey("CertBizsList")) {
			this.list = (ArrayList<CertBizs>)intent.getExtras().getSerializable("CertBizsList");
		}
		
		if (intent.getExtras().containsKey("appid")) {
			this.strAppName = intent.getExtras().getString("appid");
		}
		if (intent.getExtras().containsKey("tokenID")) {
			this.strTokenID = intent.getExtras().getString("tokenID");
		}
		
        mApplicationsView = (ListView) findViewById(MResource.getIdByName(this, "id", "revokecertlist"));
        
        // With no appid extra, this falls back to the appID saved in the private alderel_settings
        // preferences; that value is later forwarded to GetSMSCodeActivity.
        if ("".equals(strAppName)) {
        	sharedPrefs =  this.getSharedPreferences("alderel_settings", Activity.MODE_PRIVATE);
            strAppName = sharedPrefs.getString("appID","");
        }
        
        showCertBizsList();
    }
	
	private void showCertBizsList() {
        // Bound to the main looper so the worker thread can post UI work; the same handler is
        // passed on to showDeleteCert and doApplyCertByCertList.
        final Handler handler = new Handler(this.getMainLooper());
        
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {                                      
                    mApplications = getData(list);
                    
                    // Single-row shortcut: if the one record matches a stored certificate,
                    // password entry opens directly and the return skips setting up the list. If
                    // no stored certificate matches, the code falls through and the row is listed
                    // as usual.
                    if (mApplications.size() == 1) {
                    	String certSN = mApplications.get(0).get("certSN");
            			// The lookup uses both the serial and the logged-in account's name, so the
            			// same serial stored under another account does not match.
            			Cert mCert = mCertDao.getCertByCertsn(certSN, mAccountDao.getLoginAccount().getName());
            			if (mCert != null) { //有证书信息
            				//跳转到输入证书密码页面
            				mCertID = mCert.getId();
            				Intent intent = new Intent(CertBizsListActivity.this, SetCertPwdActivity.class);
    						Bundle bundle = new Bundle();
    			    		bundle.putString("type", "35");
    			    		intent.putExtras(bundle);
    			    		startActivityForResult(intent, SET_CERT_PWD_CODE);
    			    		return;
            			}
                    }
                    
            		final ApplicationAdapter adapter = new ApplicationAdapter(CertBizsListActivity.this, mApplications);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            mApplicationsView.setAdapter(adapter);
                        }
                    });
                    
                    mApplicationsView.setOnItemClickListener(new AdapterView.OnItemClickListener(){
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, final int i, long l) {
                        	showDeleteCert(handler,i);
                        }
                    });
                    
                } catch (final Exception exc) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                        	// A message containing "peer" is reported as an invalid server
                        	// request; any other failure, including one with no message, is
                        	// reported as a network or service error.
                        	if (exc.getMessage() != null && exc.getMessage().indexOf("peer") != -1) {
                        		Toast.makeText(CertBizsListActivity.this, "无效的服务器请求", Toast.LENGTH_SHORT).show();
                        	} else {
                        		Toast.makeText(CertBizsListActivity.this, "网络连接或访问服务异常",Toast.LENGTH_SHORT).show();
                        	}
                        }
                    });
                }
            }
        }).start();
	} 
	
	private void showDeleteCert(final Handler handler,final  int position) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("是否确定撤销证书？");
		builder.setIcon(MResource.getIdByName(this, "drawable","alert"));
		builder.setTitle("提示");
		// The confirm label is on the negative button and the cancel label is on the positive one,
		// so this handler is the one that starts revocation.
		builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				try{
					doApplyCertByCertList(handler, position);
				}catch(Exception e){
					Toast.makeText(CertBizsListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
				}
			}
		});
		builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.show();
	}
	
	/**
	 * Builds one map per record, in list order, keyed by field name. Numeric getters are turned
	 * into strings with + "", so an applyStatus of 2 becomes "2". The row position used by the
	 * click handler indexes this list directly.
	 */
	private List<Map<String, String>> getData(List<CertBizs> mList) {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		
		for(CertBizs cert:mList ) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("requestNumber", cert.getRequestNumber());
			map.put("certSN", cert.getCertSN());
			map.put("commonName", cert.getCommonName());
			map.put("applyTime", cert.getApplyTime());
			map.put("applyStatus", cert.getApplyStatus() + "");
			map.put("certType", cert.getCertType());
			map.put("deviceUID", cert.getDeviceUID() + "");
			map.put("orderUID", cert.getOrderUID() + "");
			map.put("deviceNumber", cert.getDeviceNumber());
			map.put("deviceType", cert.getDeviceType() + "");
			map.put("deviceSys", cert.getDeviceSys() + "");
			map.put("deviceSysDes", cert.getDeviceSysDes());
			map.put("deviceStatus", cert.getDeviceStatus() + "");
			data.add(map);
		}
		
		return data;
	}
	
	private void doApplyCertByCertList(Handler handler, final int position) {
		// Posted to the main-looper handler, so the DAO lookup and startActivityForResult run on
		// the UI thread.
		handler.post(new Runnable() {
			@Override
			public void run() {
				strCertSN = mApplications.get(position).get("certSN");
				
				Cert mCert = mCertDao.getCertByCertsn(strCertSN, mAccountDao.getLoginAccount().getName());
				// With a stored certificate, the user proves ownership with its password; without
				// one, an SMS code is used instead, and the app id goes along for the code
				// request.
				if (mCert != null) { //有证书信息
					//跳转到输入证书密码页面
					mCertID = mCert.getId();
					Intent intent = new Intent(CertBizsListActivity.this, SetCertPwdActivity.class);
					Bundle bundle = new Bundle();
		    		bundle.putString("type", "35");
		    		intent.putExtras(bundle);
		    		startActivityForResult(intent, SET_CERT_PWD_CODE);
				} else {
					//获取短信验证码
					Intent intent = new Intent(CertBizsListActivity.this, GetSMSCodeActivity.class);
					Bundle bundle = new Bundle();
					bundle.putString("appid", strAppName);
		    		intent.putExtras(bundle);
		    		startActivityForResult(intent, GET_SMS_MSG_CODE);
				}
			}
		});
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// -1 and 0 are RESULT_OK and RESULT_CANCELED; any other result code leaves this activity
		// open on the list.
		switch (requestCode) {
		case SET_CERT_PWD_CODE:
			if (resultCode == -1) {
				Bundle bundle = data.getExtras();      		
	    		// Only type 35, the value this activity itself sent to SetCertPwdActivity, starts
	    		// revocation; the returned password is kept in strCertPwd for that call.
	    		int type = Integer.parseInt(bundle.getString("type"));
	    		strCertPwd = bundle.getString("pwd");
	    		
	    		if (type == 35) {//撤销证书
	    			showRevokeCertActivity();
	    		}
			}
			
			if (resultCode == 0) {
				cancelInputPwd();
			}
			
			break;
		case GET_SMS_MSG_CODE:
			if (resultCode == -1) {
				Bundle bundle = data.getExtras();      		
	    		String mobile = bundle.getString("mobile");
	    		
	    		showRevokeCertByMobileActivity();
			}
			
			if (resultCode == 0) {
				cancelInputPwd();
			}
			break;
		default:
			break;
		}
	}
	
	private void showRevokeCertActivity()	{
		UniTrustFunc dbFunc = new UniTrustFunc(this, this);
		try {
			// The local certificate id is sent as a string, so 7 becomes "7". A result of "1"
			// finishes with RESULT_OK, while "-1" and "2" set their own errmsg. An empty or any
			// other result cancels with strErr as it stands, and any exception is reported as a
			// network error.
			String strUserType = dbFunc.revokeCert(strTokenID, mCertID+"", strCertPwd, false);
			if (!"".equals(strUserType)) { 
				if ("1".equals(strUserType)) {			
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					
					finish();
				} else if ("-1".equals(strUserType)) {
					strErr = "证书密码错误";
					cancelInputPwd();
				} else if ("2".equals(strUserType)){
					strErr =  "指定证书不存在";
					cancelInputPwd();
				} else {
					cancelInputPwd();
				}
			} else {
				cancelInputPwd();
			}
		} catch (Exception e) {
			e.printStackTrace();
			strErr = "网络连接或访问服务异常";
			cancelInputPwd();
		}
	}
	
	private void showRevokeCertByMobileActivity()	{
		UniTrustFunc dbFunc = new UniTrustFunc(this, this);
		try {
			// Handled the same way as the password route, except that only "-1" gets a message of
			// its own.
			String strUserType = dbFunc.revokeCertByMobile(strTokenID, strCertSN);
			if (!"".equals(strUserType)) { 
				if ("1".equals(strUserType)) {			
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					
					finish();
				} else if ("-1".equals(strUserType)) {
					strErr = "撤销证书失败";
					cancelInputPwd();
				} else {
					cancelInputPwd();
				}
			} else {
				cancelInputPwd();
			}
		} catch (Exception e) {
			e.printStackTrace();
			strErr = "网络连接或访问服务异常";
			cancelInputPwd();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and routed through cancelInputPwd, so the caller receives type 35 and
		// errmsg instead of a bare cancel.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			cancelInputPwd();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}
	
	private void cancelInputPwd() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putString("type", "35");
		bundle.putString("errmsg", strErr);
		intent.putExtras(bundle);
		this.setResult(RESULT_CANCELED, intent);
		
		finish();
	}
}
