package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.javasafeengine;
import com.alderel.umplus.util.WebClientUtil;

import java.io.IOException;
import java.io.InputStream;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * This activity receives the results of certificate login, signing, batch signing, scanning,
 * password entry, mobile lookup and revocation. It turns each one into a JSON reply with
 * returnCode, returnMsg and optional result, stores it with Result.setPayResult, and then releases
 * the waiting thread through UniTrust.sLock.
 */
public class MainActivity extends Activity {
	private int operateState;
	private int resState;
	private String strServiecNo = "";
	private String strCertPwd = "";
	/**
	 * This holds the input message or random value until a result arrives, and then holds the JSON
	 * reply.
	 */
	private String strResult = "";
	private String strSign = "";

	private String strCertSN = "";
	private String strCertType = "";
	private String strContainerID = "";
	private String strCert = "";
	private String strUniCode = "";
	private String strScanType = "";
	private String strMobile = "";

	private String strNewCertPwd = "";

	private boolean bLock;
	
	/**
	 * Only state 12 adds the signature and certificate SN views and a finish button before
	 * closing. Every other state just closes.
	 */
	private void ShowResultDlg(int opeState)
	{
		if (opeState == 12) {
			DoResultActivity();
			
			TextView tvSignLabel = (TextView) this.findViewById(MResource.getIdByName(this,"id", "textSignLabel"));
			tvSignLabel.setVisibility(View.VISIBLE);

			TextView tvSignView = (TextView) this.findViewById(MResource.getIdByName(this,"id", "textSignView"));
			tvSignView.setVisibility(View.VISIBLE);
			tvSignView.setText(strSign);

			TextView tvCertSnLabel = (TextView) this.findViewById(MResource.getIdByName(this,"id", "CertSnLabel"));
			tvCertSnLabel.setVisibility(View.VISIBLE);

			TextView tvCertSnView = (TextView) this.findViewById(MResource.getIdByName(this,"id", "CertSnView"));
			tvCertSnView.setVisibility(View.VISIBLE);

			tvCertSnView.setText(strCertSN);
			
			TextView tvAPPIDLabel = (TextView) this.findViewById(MResource.getIdByName(this,"id", "AppLabel"));
			tvAPPIDLabel.setVisibility(View.GONE);
			
			TextView tvAPPIDView = (TextView) this.findViewById(MResource.getIdByName(this,"id", "AppView"));
			tvAPPIDView.setVisibility(View.GONE);
			
			TextView tvURLLabel = (TextView) this.findViewById(MResource.getIdByName(this,"id", "URLLabel"));
			tvURLLabel.setVisibility(View.GONE);
			
			TextView tvURLView = (TextView) this.findViewById(MResource.getIdByName(this,"id", "URLView"));
			tvURLView.setVisibility(View.GONE);
			
			TextView tvOrgLabel = (TextView) this.findViewById(MResource.getIdByName(this,"id", "textOrgLabel"));
			tvOrgLabel.setVisibility(View.GONE);
			
			TextView tvOrgView = (TextView) this.findViewById(MResource.getIdByName(this,"id", "textOrgView"));
			tvOrgView.setVisibility(View.GONE);
			
			Button okBtn = (Button)findViewById(MResource.getIdByName(this,"id", "btn_ok"));
			okBtn.setVisibility(View.GONE);
			
			Button backBtn = (Button)findViewById(MResource.getIdByName(this,"id", "btn_back"));
			backBtn.setVisibility(View.GONE);
			
			Button exitBtn = (Button)findViewById(MResource.getIdByName(this,"id", "btn_exit"));
			exitBtn.setVisibility(View.VISIBLE);
			exitBtn.setText("完成");
			exitBtn.setOnClickListener(new View.OnClickListener() 
			{  
	            @Override  
	            public void onClick(View v) 
	            {  
	            	DoResultActivity();
	            }  
	        });
		}
		else if (opeState == 13) {
			DoResultActivity();
		}
		else 
		{
			DoResultActivity();
		}		
	}
	/**
	 * Every state closes the same way. The cancel result must already be set before this is
	 * called.
	 */
	private void ShowCancelDlg(int opeState)
	{
		if (opeState == 12) {
			DoResultActivity();
		}
		else if (opeState == 13) {
			DoResultActivity();
		}
		else{
			DoResultActivity();
		}		
	}
	
	/**
	 * Every result path ends here. notify() needs the UniTrust.sLock monitor held, and it wakes
	 * one thread waiting on that lock before the activity closes.
	 */
	private void DoResultActivity(){
		synchronized(UniTrust.sLock){
			try{
				UniTrust.sLock.notify();
			}catch(Exception e){
			}
		}
		finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {

		case 11: {
			if (resultCode == RESULT_OK) {
				bLock = true;
				Bundle bd = data.getExtras();
				strSign = bd.getString("Sign");
				strCert = bd.getString("Cert");
				strCertSN = bd.getString("CertSN");
				resState = bd.getInt("Code");
				strUniCode = bd.getString("UniqueID");
				strCertType = bd.getString("CertType");
				strContainerID = bd.getString("ContainerID");
				
				// A case-insensitive "SM2" match in the certificate type selects SM3WithSM2. Any
				// other type, including an empty one, selects SHA256withRSA.
				if (strCertType.toUpperCase().contains("SM2")) {
					// randomNumber takes strResult as it stood before this reply. strResult is
					// then overwritten with the JSON reply, so the reading must come first.
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("bizSN", strServiecNo);
					reqParams.put("randomNumber", strResult);
					reqParams.put("IDNumber", strUniCode);
					reqParams.put("cert", strCert);
					reqParams.put("certSN", strCertSN);
					reqParams.put("sigAlg", "SM3WithSM2");
					reqParams.put("signature", strSign);

					JSONObject jsonDic = JSONObject.fromObject(reqParams);
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 0);
					reqDic.put("returnMsg", "数字证书登录成功");
					reqDic.put("result", jsonDic);
					strResult = reqDic.toString();
				}
				else {
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("bizSN", strServiecNo);
					reqParams.put("randomNumber", strResult);
					reqParams.put("IDNumber", strUniCode);
					reqParams.put("cert", strCert);
					reqParams.put("certSN", strCertSN);
					reqParams.put("sigAlg", "SHA256withRSA");
					reqParams.put("signature", strSign);

					JSONObject jsonDic = JSONObject.fromObject(reqParams);
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 0);
					reqDic.put("returnMsg", "数字证书登录成功");
					reqDic.put("result", jsonDic);
					strResult = reqDic.toString();
				}				

				// The result is stored before ShowResultDlg, which always reaches
				// DoResultActivity, so the thread woken by notify reads this call's result rather
				// than an older one.
				Result.setPayResult(strResult);
				
				ShowResultDlg(operateState);
			}

			if (resultCode == RESULT_CANCELED) 
			{
				Bundle bd = data.getExtras();
				resState = bd.getInt("Code");
				
				// Only Code 1 produces a cancel result and closes the activity. Any other cancel
				// code leaves the result untouched and nothing is notified.
				if (resState == 1)//取消操作
				{
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 10014);
					if (bd.getString("errMsg")!=null && !"".equals(bd.getString("errMsg"))) {
						reqDic.put("returnMsg", bd.getString("errMsg"));
					}
					else{
						reqDic.put("returnMsg", "证书登录操作取消");	
					}					
					strResult = reqDic.toString();
					Result.setPayResult(strResult);
					ShowCancelDlg(operateState);
				}
			}

			break;
		}
		case 12: {
			if (resultCode == RESULT_OK) {
				bLock = true;
				Bundle bd = data.getExtras();
				strSign = bd.getString("Sign");
				strCert = bd.getString("Cert");
				strCertSN = bd.getString("CertSN");
				resState = bd.getInt("Code");
				strUniCode = bd.getString("UniqueID");
				strCertType = bd.getString("CertType");
				strContainerID = bd.getString("ContainerID");

				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyy-MM-dd hh:mm:ss");
				String dateString = formatter.format(currentTime);
				if (strCertType.toUpperCase().contains("SM2")) {
					// message takes the pre-reply strResult, which is then replaced by the JSON
					// reply. dateString is computed here but not placed in the reply.
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("bizSN", strServiecNo);
					reqParams.put("message", strResult);
					reqParams.put("IDNumber", strUniCode);
					reqParams.put("cert", strCert);
					reqParams.put("certSN", strCertSN);
					reqParams.put("sigAlg", "SM3WithSM2");
					reqParams.put("signature", strSign);

					JSONObject jsonDic = JSONObject.fromObject(reqParams);
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 0);
					reqDic.put("returnMsg", "数字证书签名成功");
					reqDic.put("result", jsonDic);
					strResult = reqDic.toString();
				} else {
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("bizSN", strServiecNo);
					reqParams.put("message", strResult);
					reqParams.put("IDNumber", strUniCode);
					reqParams.put("cert", strCert);
					reqParams.put("certSN", strCertSN);
					reqParams.put("sigAlg", "SHA256withRSA");
					reqParams.put("signature", strSign);

					JSONObject jsonDic = JSONObject.fromObject(reqParams);
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 0);
					reqDic.put("returnMsg", "数字证书签名成功");
					reqDic.put("result", jsonDic);
					strResult = reqDic.toString();
				}				
				
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}

			if (resultCode == RESULT_CANCELED) {
				Bundle bd = data.getExtras();
				resState = bd.getInt("Code");				
				if (resState == 1)//取消操作
				{
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 10015);
					if (bd.getString("errMsg")!=null && !"".equals(bd.getString("errMsg"))) {
						reqDic.put("returnMsg", bd.getString("errMsg"));
					}
					else{
						reqDic.put("returnMsg", "证书签名操作取消");	
					}					
					strResult = reqDic.toString();
					Result.setPayResult(strResult);
					ShowCancelDlg(operateState);
				}
			}

			break;
		}
		// 扫码返回结果
		case 13: 
		{
			if (resultCode == RESULT_OK) 
			{
				bLock = true;
				Bundle bd = data.getExtras();
				
				resState = bd.getInt("Code");
				strCertSN = bd.getString("CertSN");
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("bizSN", strServiecNo);
				reqParams.put("certSN", strCertSN);
				reqParams.put("message", bd.getString("SignMsg"));

				JSONObject jsonDic = JSONObject.fromObject(reqParams);
				JSONObject reqDic = new JSONObject();
				// Every listed scan type gets the same message. A scan type not in the list leaves
				// returnMsg unset while returnCode stays 0.
				if (resState == 0) 
				{
					reqDic.put("returnCode", 0);
					if ("Login".equals(strScanType)) {
						reqDic.put("returnMsg", "扫码数据提交成功");
					} else if ("Sign".equals(strScanType)) {
						reqDic.put("returnMsg", "扫码数据提交成功");
					} else if ("SignEx".equals(strScanType)) {
						reqDic.put("returnMsg", "扫码数据提交成功");
					} else if ("EnvelopeDecrypt".equals(strScanType)) {
						reqDic.put("returnMsg", "扫码数据提交成功");
					} else if ("Seal".equals(strScanType)) {
						reqDic.put("returnMsg", "扫码数据提交成功");
					}else if ("SealEx".equals(strScanType)) {
						reqDic.put("returnMsg", "扫码数据提交成功");
					}
				} 
				else {
					reqDic.put("returnCode", 10016);
					reqDic.put("returnMsg", "扫一扫操作异常");
				}

				reqDic.put("result", jsonDic);
				strResult = reqDic.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}
			if (resultCode == RESULT_CANCELED) {
				Bundle bd = data.getExtras();
				resState = bd.getInt("Code");
				
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("bizSN", strServiecNo);
				JSONObject jsonDic = JSONObject.fromObject(reqParams);
				
				if (resState == 1)//取消操作
				{
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 10016);
					if (bd.getString("errMsg")!=null && !"".equals(bd.getString("errMsg"))) {
						reqDic.put("returnMsg", bd.getString("errMsg"));
					}
					else{
						reqDic.put("returnMsg", "扫一扫操作异常");	
					}					
					reqDic.put("result", jsonDic);
					strResult = reqDic.toString();
					Result.setPayResult(strResult);
					ShowCancelDlg(operateState);
				}
			}

			break;
		}
			// 证书保护口令返回结果
		case 14: 
		{
			if (resultCode == RESULT_OK) 
			{
				Bundle bd = data.getExtras();
				// The type arrives as a string extra and must parse as an int. Any value not
				// listed below falls back to certificate login.
				int type = Integer.parseInt(bd.getString("type"));
				strCertPwd = bd.getString("pwd");
				// 8：证书登录；9：证书签名；58：批量证书签名；10：扫一扫；4：申请证书；34：证书更新；35：证书撤销；46：证书密码重置；79：证书挂失补办
				if (type == 8) {
					showCertLoginActivity();
				} else if (type == 9) {
					showSignActivity();
				} else if (type==58) {
					showSignExActivity();
				} else if (type == 10) {
					showScanActivity();
				} else if (type == 4) {// 申请证书
					showApplyCertActivity();
				} else if (type == 34) {// 证书更新
					showRenewCertActivity();
				} else if (type == 35) {// 证书撤销
					showRevokeCertActivity();
				} else if (type == 79) {// 证书挂失补办
					showReissueCertActivity();
				} else if (type == 46) {// 重置证书密码
					// For a reset, the entered password is also kept as the new password.
					strNewCertPwd = strCertPwd;
					showResetCertPwdActivity();
				} else {
					showCertLoginActivity();
				}
			}
			if (resultCode == RESULT_CANCELED) {
				JSONObject reqDic = new JSONObject();
				reqDic.put("returnCode", 10402);
				reqDic.put("returnMsg", "取消输入证书保护口令");
				// This local strResult hides the field, so the field keeps its earlier value.
				String strResult = reqDic.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}

			break;
		}
			// 获取手机号码返回结果
		case 15: 
		{
			if (resultCode == RESULT_OK) 
			{
				Bundle bd = data.getExtras();
				// These locals hide the strMobile and strResult fields, which stay unchanged.
				String strMobile = bd.getString("mobile");
				Map<String, String> reqParams = new HashMap<String, String>();
				reqParams.put("mobile", strMobile);

				JSONObject jsonDic = JSONObject.fromObject(reqParams);
				JSONObject reqDic = new JSONObject();
				reqDic.put("returnCode", 0);
				reqDic.put("returnMsg", "获取账户手机号码成功");

				reqDic.put("result", jsonDic);
				String strResult = reqDic.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}
			if (resultCode == RESULT_CANCELED) 
			{
				JSONObject reqDic = new JSONObject();
				reqDic.put("returnCode", 10403);
				reqDic.put("returnMsg", "取消输入手机验证码");
				String strResult = reqDic.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}

			break;
		}
		// 证书撤销
		case 16: {
			if (resultCode == RESULT_OK) {
				Bundle bd = data.getExtras();
				JSONObject reqDic = new JSONObject();
				reqDic.put("returnCode", 0);
				reqDic.put("returnMsg", "撤销证书成功");
				String strResult = reqDic.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}
			if (resultCode == RESULT_CANCELED) {
				Bundle bd = data.getExtras();
				// This uses the key "errmsg", not "errMsg" as in the other cases. An empty value
				// gives the fixed cancel text, and any other value is appended after the failure
				// prefix.
				String errMsg = bd.getString("errmsg");
				JSONObject reqDic = new JSONObject();
				reqDic.put("returnCode", 10042);
				if ("".equals(errMsg)) {
					reqDic.put("returnMsg", "撤销证书失败,撤销操作取消");
				}
				else{
					reqDic.put("returnMsg", "撤销证书失败," + errMsg);
				}
				String strResult = reqDic.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
			}
			break;
		}
		//批量证书签名返回结果
		case 17: {
			if (resultCode == RESULT_OK) {
				bLock = true;
				Bundle bd = data.getExtras();
				strSign = bd.getString("Sign");
				strCert = bd.getString("Cert");
				strCertSN = bd.getString("CertSN");
				resState = bd.getInt("Code");
				strUniCode = bd.getString("UniqueID");
				strCertType = bd.getString("CertType");
				strContainerID = bd.getString("ContainerID");

				Date currentTime = new Date();
				SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
				String dateString = formatter.format(currentTime);

				// This splitting and rejoining drops trailing empty items, because split discards
				// them. For example "a,b," becomes "a,b". Empty items in the middle stay: "a,,b"
				// gives three array entries, one of them empty.
				String batchSignature = "";
				for (int i = 0; i < strSign.split(",").length; i++)
				{
					batchSignature = batchSignature + (new String(strSign.split(",")[i]) + ",");
				}
				batchSignature = batchSignature.substring(0, batchSignature.lastIndexOf(","));
				strSign = batchSignature;
				JSONArray jsonRrray = new JSONArray();
				for (int i = 0; i < strSign.split(",").length; i++)
				{
					jsonRrray.add(new String(strSign.split(",")[i]));
				}
				if (strCertType.toUpperCase().contains("SM2")) {
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("bizSN", strServiecNo);
					// The messages field takes strResult from before this reply. The signatures
					// array is added after fromObject because the map holds only strings.
					reqParams.put("messages", strResult);
					reqParams.put("IDNumber", strUniCode);
					reqParams.put("cert", strCert);
					reqParams.put("certSN", strCertSN);
					reqParams.put("sigAlg", "SM3WithSM2");
					JSONObject jsonDic = JSONObject.fromObject(reqParams);
					jsonDic.put("signatures", jsonRrray);
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 0);
					reqDic.put("returnMsg", "批量数字证书签名成功");
					reqDic.put("result", jsonDic);
					strResult = reqDic.toString();
				} else {
					Map<String, String> reqParams = new HashMap<String, String>();
					reqParams.put("bizSN", strServiecNo);
					reqParams.put("messages", strResult);
					reqParams.put("IDNumber", strUniCode);
					reqParams.put("cert", strCert);
					reqParams.put("certSN", strCertSN);
					reqParams.put("sigAlg", "SHA256withRSA");
					JSONObject jsonDic = JSONObject.fromObject(reqParams);
					jsonDic.put("signatures", jsonRrray);
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 0);
					reqDic.put("returnMsg", "批量数字证书签名成功");
					reqDic.put("result", jsonDic);
					strResult = reqDic.toString();
				}

				Result.setPayResult(strResult);

				ShowResultDlg(operateState);
			}

			if (resultCode == RESULT_CANCELED) {
				Bundle bd = data.getExtras();
				resState = bd.getInt("Code");

				if (resState == 1)//取消操作
				{
					JSONObject reqDic = new JSONObject();
					reqDic.put("returnCode", 10058);
					if (bd.getString("errMsg")!=null && !"".equals(bd.getString("errMsg"))) {
						reqDic.put("returnMsg", bd.getString("errMsg"));
					}
					else{
						reqDic.put("returnMsg", "证书批量签名操作取消");
					}

					strResult = reqDic.toString();
					Result.setPayResult(strResult);
					ShowCancelDlg(operateState);
				}
			}
			break;
		}
		default:
			break;
		}
	}

	//获取证书身份证号码
	private String getPersonID(String certBase64Str)
	{
		javasafeengine jse = new javasafeengine();
		// 解码证书
		byte[] bCert = Base64.decode(certBase64Str);
		Certificate oCert = jse.getCertFromBuffer(bCert);
		// 解析证书，获取个人身份证号码
		X509Certificate oX509Cert = (X509Certificate) oCert;
		String sCertUnicode = jse.getCertExtInfo("1.2.156.10260.4.1.1",oX509Cert);
		// The second extension is tried only when the first one yields an empty or null value.
		if("".equals(sCertUnicode) || sCertUnicode==null){
			sCertUnicode = jse.getCertExtInfo("1.2.156.1.8888.148",oX509Cert);
		}

		String strRet = sCertUnicode;
		// If "SF" appears anywhere in the value, the first two characters are dropped, so "SF123"
		// becomes "123".
		if(sCertUnicode.indexOf("SF") != -1)
		{
			strRet = sCertUnicode.substring(2);
		}
		return strRet;
	}
	
	private void getCertChain(){
		// 读取属性文件CertChain.properties
		InputStream in = null;
		Properties prop = new Properties();
		// The list is cleared first so that reloading does not duplicate entries.
		WebClientUtil.mCertChainList.clear();
		try {
			in = this.getAssets().open("CertChain.properties");
			prop.load(in);
	        // The keys CertChain0 through CertChain(n-1) are read. With CertChainNum=3 they are
	        // CertChain0, CertChain1 and CertChain2, and a key that is absent adds null.
	        int count = (int)Integer.parseInt(prop.getProperty("CertChainNum"));
	        for(int i=0; i<count; i++)
	        {
	            String chainIndex = String.format("CertChain%s", i);
	            String chainCont = prop.getProperty(chainIndex);
	            WebClientUtil.mCertChainList.add(chainCont);
	        }
		} catch (Exception e) {
			e.getMessage();
		}finally {
			try {
				if(in != null)
					in.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
