/*
 * Acts as a bridge activity that forwards a certificate login, signing or scan-code request to an
 * external app and turns that app's answer into a result string for the caller. onCreate reads the
 * caller's extras, picks the mode from OperateState and starts the matching external activity
 * through one of the three show* methods. onActivityResult builds a "resultStatus=...&result=..."
 * query string, stores it with Result.setPayResult and then calls DoResultActivity.
 * DoResultActivity and showExitFrame notify the static lock UniTrust.sLock and finish, so a thread
 * waiting on that monitor can go on once a result has been stored.
 */
package com.alderel.um.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.javasafeengine;

import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.spongycastle.util.encoders.Base64;

public class MainActivity extends Activity {
	
	
	/**
	 * Used as request codes. The value 1 tags the login launch and 2 tags the signing launch, and
	 * onActivityResult switches on these same values.
	 */
	private static final int LOGIN_SIGN_FAILURE = 1;
	private static final int LOGIN_SIGN_SUCCESS = 2;
	
	/**
	 * Holds the caller's OriginInfo until a result arrives, and is then overwritten with the
	 * outgoing result string; the login success string still embeds the old value as randomNumber
	 * before it is replaced.
	 */
	private String strResult = "";
	private String strSign = "";
	private String strServiecNo = "";
	private String strCertSN = "";
	private String strCertType = "";
	private String strSaveType = "";
	private String strContainerID = "";
	private String strCert = "";
	
	
	private String strAppName = "";
	private String strAppURL = "";
	private String strUniCode = "";
	private String strAccName = "";
	private String strAccPwd = ""; 
	private String strMsgWrapper = "";
	private String strCallbackURL = "";
	private String strScanMode = "";
	private String strScanType = "";
	
	/**
	 * OperateState values read in onCreate. Any value other than 2 or 3, such as 1 or 7, takes the
	 * login path.
	 */
	public final int LOG_TYPE_LOGIN = 1; //登录类型
	public final int LOG_TYPE_SIGN = 2; //数字签名类型
	public final int LOG_TYPE_SCAN = 3; //扫码类型
	
	private final String UM_PACKAGE_NAME = "com.alderel.umandroid";
	private final String UM_CLASS_NAME = "com.alderel.umandroid.DaoActivity";
	private final String UM_SCAN_CLASS_NAME = "com.alderel.umandroid.DaoScanActivity";
	
	private final String LOGIN_RESULT_OK_DESC = "数字证书登录成功";
	private final String SIGN_RESULT_OK_DESC = "数字证书签名成功";
	
	private final String LOGIN_RESULT_NO_CERT_DESC = "数字证书登录失败,无证书,请先下载证书";
	private final String SIGN_RESULT_NO_CERT_DESC = "数字证书签名失败,无证书,请先下载证书";
	
	private final String SCAN_LOGIN_RESULT_OK_DESC = "扫码登录成功";
	private final String SCAN_LOGIN_RESULT_NO_CERT_DESC = "扫码登录失败,无证书,请先下载证书";
	private final String SCAN_SIGN_RESULT_OK_DESC = "扫码签名成功";
	private final String SCAN_SIGN_RESULT_NO_CERT_DESC = "扫码签名失败,无证书,请先下载证书";
	private final String SUBMIT_MAN_CHECK_DESC = "该证书申请已提交人工审核，请打开移证通查询审核状态";
	
	/**
	 * Defaults to 1, so a back press before any result reports "resultStatus=1" with the cancel
	 * text.
	 */
	private int operateState = 0;
	private int resState	= 1;
	/**
	 * Set to true only when the external app returns RESULT_OK, so from then on a back press
	 * finishes the activity instead of writing a cancel result over the stored one.
	 */
	private boolean bLock	= false; //防止短时间快速点击
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        Intent intent = getIntent();
        // OperateState must be present as a decimal string. Integer.parseInt throws on null or
        // non-numeric text, and getExtras() is dereferenced with no check, so the caller must
        // always send extras.
        operateState = Integer.parseInt(intent.getExtras().getString("OperateState")); 
        strResult	= intent.getExtras().getString("OriginInfo");
        strServiecNo = intent.getExtras().getString("ServiecNo");
        strAppName	= intent.getExtras().getString("AppName");
        // These are cleared on each creation and filled only from the external app's reply in
        // onActivityResult.
        strCertType	= "";
        strSaveType	= "";
        strContainerID	= "";
        
        // The account fields stay "" when the extra is absent, and showLoginActivity forwards them
        // only when they are non-empty.
        if(intent.getExtras().getString("AccountName") != null)
        {
        	strAccName	= intent.getExtras().getString("AccountName");
        }
        if(intent.getExtras().getString("AccountPwd") != null)  
        {
        	strAccPwd	= intent.getExtras().getString("AccountPwd");
        }
        
        
        //判断触发哪一个服务
        
        if(operateState == LOG_TYPE_SIGN)
        {//数字签名
        	strCertSN   = intent.getExtras().getString("CertSN");
        	strMsgWrapper = intent.getExtras().getString("MsgWrapper");
          
        	// The layout is looked up by name through MResource, so it must be set before
        	// showSignActivity, and before ShowResultDlg later looks up views in it.
        	setContentView(MResource.getIdByName(this, "layout", "alderel_sign_activity"));
            showSignActivity();
        }
        else if(operateState == LOG_TYPE_SCAN)
        {//扫码 
        	strCallbackURL = intent.getExtras().getString("CallbackURL");	//回调地址
        	strScanMode = intent.getExtras().getString("ScanMode");			//携带证书模式
        	strScanType = intent.getExtras().getString("ScanType");			//扫码签名/扫码登录
        	strMsgWrapper = intent.getExtras().getString("MsgWrapper");		//签名原文
        	
        	setContentView(MResource.getIdByName(this, "layout", "alderel_login_activity"));
        	
        	showScanActivity();
        }
        else 
        {//数字证书登录 
        	setContentView(MResource.getIdByName(this, "layout", "alderel_login_activity"));
        	
        	showLoginActivity();
        }
        
    }
    
    @Override
	public void onBackPressed() {
    	// After a successful result the answer has already been stored, so the waiting thread is
    	// only woken; otherwise the back press counts as a cancel.
    	if(bLock) //成功后或失败后用户点击返回，防止返回快速点击 
    	 {
    		DoResultActivity();
    	 }
		else
		{
			showExitFrame();
		}
    	
	}
    
    private void showExitFrame()
    {
    	// Uses the current resState, which is still 1 unless a reply has set it, so a plain early
    	// back press yields "resultStatus=1&result=操作取消" (operation cancelled).
    	strResult = String.format("resultStatus=%s&result=%s", ""+resState,"操作取消");
		Result.setPayResult(strResult);
		// 获取互斥锁后，通知处于等待状态的线程结束等待，获得逐个执行的机会
		synchronized (UniTrust.sLock) {
			try {
				// 通知UI线程授权操作已经结束
				UniTrust.sLock.notify();
			} catch (Exception e) {
			}
		}
		finish();
    }
    private void showLoginActivity()
    {
        try{
        	// An explicit component in another package is targeted. If that app is not installed,
        	// startActivityForResult throws, and the catch shows a toast asking the user to
        	// install it.
        	Intent intent = new Intent();
            intent.setClassName(UM_PACKAGE_NAME, UM_CLASS_NAME);
            
            Bundle b = new Bundle();
            b.putString("OriginInfo", strResult);
            b.putString("ServiecNo", strServiecNo);
            b.putString("AppName", strAppName);
            b.putString("OperateState", ""+LOG_TYPE_LOGIN);
            // Blank account values are left out of the bundle rather than sent as empty strings.
            if(!"".equals(strAccName))
            {
            	b.putString("AccountName", strAccName);
            }
            if(!"".equals(strAccPwd))
            {
            	b.putString("AccountPwd", strAccPwd);
            }
            
            intent.putExtras(b); 
            // Request code 1 routes the reply to the login branch of onActivityResult.
            startActivityForResult(intent, LOGIN_SIGN_FAILURE);
           }
           catch(Exception e){
        	   e.printStackTrace();
        	   Toast.makeText(this, "请先安装UniTrust Mobile应用", Toast.LENGTH_SHORT).show();
           }
    }
    
    private void showSignActivity()
    {
    	try
    	{
    		Intent intent = new Intent();
    		intent.setClassName(UM_PACKAGE_NAME, UM_CLASS_NAME);
    		Bundle b = new Bundle();
    		b.putString("OriginInfo", strResult);
    		b.putString("ServiecNo", strServiecNo);
            b.putString("AppName", strAppName);
            b.putString("CertSN", strCertSN);
            b.putString("MsgWrapper", strMsgWrapper);
            b.putString("OperateState", ""+LOG_TYPE_SIGN);
            intent.putExtras(b); 
            // Request code 2 routes the reply to the signing branch of onActivityResult.
            startActivityForResult(intent, LOGIN_SIGN_SUCCESS);
        }
        catch(Exception e){
     	   e.printStackTrace();
     	  Toast.makeText(this, "请先安装UniTrust Mobile应用", Toast.LENGTH_SHORT).show();
        }	
    }
    
    private void showScanActivity()
    {
    	try
    	{
    		Intent intent = new Intent();
    		// Scan requests go to a different activity in the same external package, carrying the
    		// callback URL, scan mode and scan type.
    		intent.setClassName(UM_PACKAGE_NAME, UM_SCAN_CLASS_NAME);
    		
    		Bundle b = new Bundle();
    		b.putString("ServiecNo", strServiecNo);
            b.putString("AppName", strAppName);
            b.putString("OriginInfo", strResult);
            b.putString("ScanMode", strScanMode);
            b.putString("CallbackURL", strCallbackURL);
            b.putString("ScanType", strScanType);
            b.putString("MsgWrapper", strMsgWrapper);
            b.putString("OperateState", ""+LOG_TYPE_SCAN);
    		
            intent.putExtras(b); 
            // Request code 3 routes the reply to the scan branch of onActivityResult.
            startActivityForResult(intent, LOG_TYPE_SCAN);
    	}
    	catch(Exception e){
      	   e.printStackTrace();
      	  Toast.makeText(this, "请先安装UniTrust Mobile应用", Toast.LENGTH_SHORT).show();
         }
    }
    
    private void ShowResultDlg(int opeState)
    {
    	// Every branch first calls DoResultActivity, which wakes the waiting thread and finishes.
    	// The view changes after it only shape what is drawn while the activity closes.
    	if(opeState == LOG_TYPE_SIGN)
        {
        	// Shows the signature value and certificate serial number and hides the app, URL and
        	// origin rows. Only the exit button, relabelled "完成" (done), is left.
        	DoResultActivity();
        	((TextView)findViewById(MResource.getIdByName(this, "id", "textSignLabel"))).setVisibility(View.VISIBLE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "textSignView"))).setVisibility(View.VISIBLE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "textSignView"))).setText(strSign);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "CertSnLabel"))).setVisibility(View.VISIBLE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "CertSnView"))).setVisibility(View.VISIBLE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "CertSnView"))).setText(strCertSN);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "AppLabel"))).setVisibility(View.GONE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "AppView"))).setVisibility(View.GONE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "URLLabel"))).setVisibility(View.GONE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "URLView"))).setVisibility(View.GONE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "textOrgLabel"))).setVisibility(View.GONE);
        	((TextView)findViewById(MResource.getIdByName(this, "id", "textOrgView"))).setVisibility(View.GONE);
        	
        	Button okBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_ok"));
        	okBtn.setVisibility(View.GONE);
        	Button backBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_back"));
        	backBtn.setVisibility(View.GONE);
        	Button exitBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
        	exitBtn.setVisibility(View.VISIBLE);
        	exitBtn.setText("完成");
        	// Pressing the button notifies the lock again and finishes.
        	exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	DoResultActivity();
                }
            });
        }
        else if(opeState == LOG_TYPE_SCAN)
        {
        	DoResultActivity();
        }
    	else{
    		DoResultActivity();
	    	((TextView)findViewById(MResource.getIdByName(this, "id", "sign_text"))).setText(strSign);
	    	
	    	// On the login layout the signature goes into sign_text, and btn_exit is relabelled
	    	// "完成" (done).
	    	Button okBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
	    	okBtn.setText("完成");
	    	okBtn.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View view) {
	            	DoResultActivity();
	            }
	        });
	    	
    	}		
    }
    
    private void ShowCancelDlg(int opeState)
    {
    	// Reached when the external app reports Code 1 (cancel) after the cancel result has
    	// already been stored. The button set up below lets the user relaunch the same request.
    	DoResultActivity();
    	if(opeState == LOG_TYPE_SIGN)
    	{
    		Button okBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_ok"));
        	okBtn.setVisibility(View.GONE);
        	Button backBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_back"));
        	backBtn.setVisibility(View.GONE);
        	TextView appTextView = (TextView)findViewById(MResource.getIdByName(this, "id", "AppLabel"));
        	appTextView.setVisibility(View.GONE);
        	TextView appViewTextView = (TextView)findViewById(MResource.getIdByName(this, "id", "AppView"));
        	appViewTextView.setVisibility(View.GONE);
        	TextView URLLabelTextView= (TextView)findViewById(MResource.getIdByName(this, "id", "URLLabel"));
        	URLLabelTextView.setVisibility(View.GONE);
        	TextView URLViewTextView = (TextView)findViewById(MResource.getIdByName(this, "id", "URLView"));
        	URLViewTextView.setVisibility(View.GONE);
        	TextView textOrgLabelTextView = (TextView)findViewById(MResource.getIdByName(this, "id", "textOrgLabel"));
        	textOrgLabelTextView.setVisibility(View.GONE);
        	TextView textOrgViewTextView = (TextView)findViewById(MResource.getIdByName(this, "id", "textOrgView"));
        	textOrgViewTextView.setVisibility(View.GONE);
        	
        	Button exitBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
        	exitBtn.setVisibility(View.VISIBLE);
        	// Relabels the exit button "签名" (sign) so that pressing it starts showSignActivity
        	// again with the unchanged fields.
        	exitBtn.setText("签名");
        	exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	showSignActivity();
                	
                }
        	});
    	}
    	else
    	{
    		Button exitBtn = (Button)findViewById(MResource.getIdByName(this, "id", "btn_exit"));
        	// In login and scan modes the button becomes "登陆" (log in) and always relaunches the
        	// login request, even in scan mode.
        	exitBtn.setText("登陆");
        	exitBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                	showLoginActivity();
                }
        	});
    	}
    }
    
    private void DoResultActivity(){
    	
		// 获取互斥锁后，通知处于等待状态的线程结束等待，获得逐个执行的机会
		synchronized (UniTrust.sLock) {
			try {
				// 通知UI线程授权操作已经结束
				UniTrust.sLock.notify();
			} catch (Exception e) {
			}
		}
		finish(); 
    }
    
    @Override
	public void onActivityResult(int requestCode,
			int resultCode, Intent data) {
		super.onActivityResult(requestCode,resultCode, data);
		// A back-out from the external app can return no Intent. Substituting Code 1 routes that
		// case into the cancel branch below instead of dereferencing null.
		if(resultCode == RESULT_CANCELED && data == null)
		{
			data = new Intent();
			data.putExtra("Code", 1);
		}
		switch(requestCode)
		{
			case LOGIN_SIGN_FAILURE: //登录
			{
				// The reply bundle carries Code as an int: 3 means no certificate, 2 means
				// submitted for manual review, and any other value means success.
				if(resultCode==RESULT_OK){
					
					bLock=true;
					
					Bundle b = data.getExtras(); 
					
					this.strSign = b.getString("Sign");
					this.strCert = b.getString("Cert");
					this.resState = b.getInt("Code");
					this.strUniCode	= b.getString("UniqueID");
					this.strCertType = b.getString("CertType");

					// SaveType is overwritten only when present, so a missing value keeps the
					// previous one, "" by default.
					if(b.getString("SaveType") != null)
					{
						strSaveType = b.getString("SaveType"); 
					}
					
					this.strContainerID = b.getString("ContainerID");
					
					if(this.resState == 3)
					{
						// No-certificate replies always report resultStatus 1, whatever Code was.
						strResult		= String.format("resultStatus=%s&result=%s", "1",LOGIN_RESULT_NO_CERT_DESC);
					}
					else if(this.resState == 2)
					{
						strResult		= String.format("resultStatus=%s&result=%s", ""+resState,SUBMIT_MAN_CHECK_DESC);
					}
					else
					{
						// The algorithm name is chosen by certificate type: either of the two SM2
						// type strings gives SM3withSM2. Otherwise it is SHA256withRSA, or
						// SHA1withRSA when SaveType is "2". For example, an RSA certificate with
						// SaveType "2" reports signatureAlgorithm=SHA1withRSA.
						String strResuleAlg = "SHA256withRSA";
						if("个人移动证书_ALDEREL_SM2".equals(strCertType) || "单位移动证书_ALDEREL_SM2".equals(strCertType)) //国密
						{
							strResuleAlg = "SM3withSM2";
							// The login string includes randomNumber, taken from the original
							// OriginInfo held in strResult, and uses the key "Cert".
							strResult		= String.format("resultStatus=%s&result=%s&bizSN=%s&randomNumber=%s&idNumber=%s&Cert=%s&signatureAlgorithm=%s&signatureValue=%s", this.resState,LOGIN_RESULT_OK_DESC,this.strServiecNo,this.strResult,this.strUniCode,this.strCert,strResuleAlg,this.strSign);
						}
						else  //RSA
						{
							if("2".equals(strSaveType))
							{
								strResuleAlg = "SHA1withRSA";
							}
							strResult		= String.format("resultStatus=%s&result=%s&bizSN=%s&randomNumber=%s&idNumber=%s&Cert=%s&signatureAlgorithm=%s&signatureValue=%s", this.resState,LOGIN_RESULT_OK_DESC,this.strServiecNo,this.strResult,this.strUniCode,this.strCert,strResuleAlg,this.strSign);	
						}	
					}
					// The result must be stored before ShowResultDlg, because that method wakes
					// the waiting thread, which then reads it.
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
				
				if(resultCode == RESULT_CANCELED){
					// A cancel reply without a "Code" extra yields 0 from getInt, so nothing is
					// stored and the activity stays open. Only Code 1 counts as a user cancel.
					this.resState = data.getExtras().getInt("Code");
					if(this.resState==1){
						strResult		= String.format("resultStatus=%s&result=%s", ""+resState,"操作取消");
						Result.setPayResult(strResult);
						ShowCancelDlg(operateState);
						
					}
				}
				
				break; 
			}
			case LOGIN_SIGN_SUCCESS://签名
			{
				if(resultCode==RESULT_OK){
					bLock=true;
					Bundle b = data.getExtras(); 

					this.strSign = b.getString("Sign");
					this.strCert = b.getString("Cert");
					this.strCertSN = b.getString("CertSN");
					this.resState = b.getInt("Code");
					this.strUniCode	= b.getString("UniqueID");
					this.strCertType = b.getString("CertType");
					if(b.getString("SaveType") != null)
					{
						strSaveType = b.getString("SaveType"); 
					}
					
					this.strContainerID = b.getString("ContainerID");
					
					Date nowTime = new Date();
			        // The "hh" pattern is a 12-hour clock with no AM/PM marker.
			        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss"); 
			        String times = time.format(nowTime);
			        
			        if(this.resState == 3)
					{
						strResult		= String.format("resultStatus=%s&result=%s", "1",SIGN_RESULT_NO_CERT_DESC);
					}
					else if(this.resState == 2)
					{
						strResult		= String.format("resultStatus=%s&result=%s", ""+resState,SUBMIT_MAN_CHECK_DESC);
					}
					else
					{
						String strResuleAlg = "SHA256withRSA";
						if("个人移动证书_ALDEREL_SM2".equals(strCertType) || "单位移动证书_ALDEREL_SM2".equals(strCertType)) //国密
						{
							strResuleAlg = "SM3withSM2";
							// Unlike the login string, the signing string has no randomNumber and
							// uses the lowercase key "cert".
							strResult		= String.format("resultStatus=%s&result=%s&bizSN=%s&idNumber=%s&cert=%s&signatureAlgorithm=%s&signatureValue=%s", this.resState,SIGN_RESULT_OK_DESC,this.strServiecNo,this.strUniCode,this.strCert,strResuleAlg,this.strSign);
						}
						else  //RSA
						{
							if("2".equals(strSaveType))
							{
								strResuleAlg = "SHA1withRSA";
							}
							strResult		= String.format("resultStatus=%s&result=%s&bizSN=%s&idNumber=%s&cert=%s&signatureAlgorithm=%s&signatureValue=%s", this.resState,SIGN_RESULT_OK_DESC,this.strServiecNo,this.strUniCode,this.strCert,strResuleAlg,this.strSign);
						}			
					}
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
				
				if(resultCode == RESULT_CANCELED){
					
					this.resState = data.getExtras().getInt("Code");
					
					if(this.resState==1){ 
						strResult		= String.format("resultStatus=%s&result=%s", ""+resState,"操作取消");
						Result.setPayResult(strResult);
						ShowCancelDlg(operateState);
						
					}
				}
				break;
			}
			
			
			case LOG_TYPE_SCAN: //扫码
			{
				if(resultCode==RESULT_OK){
					bLock=true;
					Bundle b = data.getExtras(); 
					// Scan replies read only Code from the bundle. The success strings report just
					// the status, the message and bizSN.
					this.resState = b.getInt("Code");

					if(this.resState == 3)
					{
						// Any strScanType other than "login", including null, is treated as scan
						// signing.
						if("login".equals(strScanType))
						{
							strResult = String.format("resultStatus=%s&result=%s", "1",SCAN_LOGIN_RESULT_NO_CERT_DESC);
						}
						else
						{
							strResult = String.format("resultStatus=%s&result=%s", "1",SCAN_SIGN_RESULT_NO_CERT_DESC);
						}
					}
					else if(this.resState == 2)
					{
						strResult		= String.format("resultStatus=%s&result=%s", ""+resState,SUBMIT_MAN_CHECK_DESC);
					}
					else
					{
						if("login".equals(strScanType))
						{//扫码登录
							if(resState == 3)
							{
								strResult = String.format("resultStatus=%s&result=%s", "1",SCAN_LOGIN_RESULT_NO_CERT_DESC);
							}
							else if(this.resState == 2)
							{
								strResult		= String.format("resultStatus=%s&result=%s", ""+resState,SUBMIT_MAN_CHECK_DESC);
							}
							else
							{ 
								strResult = String.format("resultStatus=%s&result=%s&bizSN=%s", ""+resState,SCAN_LOGIN_RESULT_OK_DESC,strServiecNo);
							}
						}
						else
						{//扫码签名
							if(resState==3)
							{
								strResult = String.format("resultStatus=%s&result=%s", "1",SCAN_SIGN_RESULT_NO_CERT_DESC);
							}
							else if(this.resState == 2)
							{
								strResult		= String.format("resultStatus=%s&result=%s", ""+resState,SUBMIT_MAN_CHECK_DESC);
							}
							else
							{
								strResult = String.format("resultStatus=%s&result=%s&bizSN=%s", ""+resState,SCAN_SIGN_RESULT_OK_DESC,strServiecNo);
							}
						}
					}
					
					Result.setPayResult(strResult); 
					ShowResultDlg(operateState);
				} 
				
				if(resultCode == RESULT_CANCELED){
					
					this.resState = data.getExtras().getInt("Code");
					
					if(this.resState==1){ 
						strResult		= String.format("resultStatus=%s&result=%s", ""+resState,"操作取消");
						// Same cancel handling as the login and signing branches: only Code 1
						// stores a cancel result and shows the relaunch button.
						Result.setPayResult(strResult);
						ShowCancelDlg(operateState);
						
					}
				}
				
				break;
			}
		}
	}
    
    /**
     * Returns an identifier taken from a Base64-encoded certificate.
     */
    private String getPersonID(String strCert)
	{
		javasafeengine jse = new javasafeengine();

		// Base64.decode here comes from Spongy Castle. The certificate is then parsed by
		// javasafeengine and cast to X509Certificate.
		byte bCert[] = Base64.decode(strCert); 
		Certificate oCert = jse.getCertFromBuffer(bCert);
		X509Certificate oX509Cert = (X509Certificate)oCert;
		
		// The first extension OID is tried first. If its value is empty or null, the second OID is
		// read instead.
		String sCertUnicode = jse.getCertExtInfo("1.2.156.10260.4.1.1", oX509Cert); 
		
		
		if("".equals(sCertUnicode) || sCertUnicode == null)
		{
			sCertUnicode = jse.getCertExtInfo("1.2.156.1.8888.148", oX509Cert);
		}
		
		String strRet = sCertUnicode;
		// If the value contains "SF" anywhere, its first two characters are dropped: "SF12345"
		// becomes "12345". A null value from both lookups makes indexOf throw.
		if(sCertUnicode.indexOf("SF") != -1)
		{
			strRet = sCertUnicode.substring(2);
		}
		
		return strRet;
	}
    
}
