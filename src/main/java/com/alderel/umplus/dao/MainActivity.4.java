package com.alderel.umplus.dao;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;
import com.alderel.umplus.activity.CertBizsListActivity;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.CertBizs;
import java.lang.reflect.Field;
import java.util.ArrayList;
import net.sf.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Each operation takes its inputs from the fields below. It reports its outcome as a JSON object
 * with returnCode (0 on success) and returnMsg, passes that to Result.setPayResult, and then calls
 * ShowResultDlg(operateState).
 */
public class MainActivity extends Activity {
	
    /**
     * The fields start as "" rather than null, so they can be passed straight to the UniTrustFunc
     * calls and compared with "".
     */
    private String   strResult = "";
    /*~用于返回响应结果~*/
    private String   strCertType = "";
    /*~证书类型~*/
    private String   strAppName = "";
    /*~App名称~*/
    private String   strUniCode = "";
    private String   strAccName = "";
    /*~姓名~*/
    private String   strAuthKeyID = "";
    /*~授权码ID~*/
    private String   strSignAlg = "";
    /*~签名算法~*/
    private String   strSignature = "";
    /*~签名值~*/
    private String   strTokenID = "";
    /*~令牌ID~*/
    private String   strCommonName = "";
    /*~证书通用名~*/
    private String   strPaperType = "";
    /*~证件类型~*/
    private String   strPaperNo = "";
    /*~证件号码~*/
    private String   strCreditNumber = "";
    /*~统一社会信用代码~*/
    private String   strOrganizationCode = "";
    /*~组织机构代码~*/
    private String   strIcRegistrationNumber = "";
    /*~工商登记号~*/
    private String   strTaxationNumber = "";
    /*~税务登记号~*/
    private String   strInstitutionsNumber = "";
    /*~事业单位证书号~*/
    private String   strInsuranceNumber = "";
    /*~社保单位号~*/
    private String   strAgentName = "";
    /*~经办人姓名~*/
    private String   strAgentMobile = "";
    /*~经办人手机~*/
    private String   strAgentPaperType = "1";
    /*~经办人证件类型~*/
    private String   strAgentPaperNO = "";
    /*~经办人证件号码~*/
    private String   strAgentEmail = "";
    /*~经办人邮箱~*/
    private String   strValidity = "3";
    /*~电子证书有效期~*/
    private String   strCertPwd = "";
    /*~证书保护口令~*/
    private String   strDevType = "1";
    /*~设备类型~*/
    private String   strCertID = "";
    /*~证书ID~*/
    private String   strOldCertPwd = "";
    /*~原始证书保护口令~*/
    private String   strNewCertPwd = "";
    /*~新的证书保护口令~*/
    private String   strOCRFlag = "";
    /*~OCR标志~*/
    private String   strOCRKey = "";
    /*~OCR密钥~*/
    private String   strExtInfos = "";
    /*~扩展信息~*/
    private Boolean  bNeedTip = true;
    /*~是否显示提示~*/
    private Boolean  bNeedFaceAuth = false;
    /*~证书申请是否需要人脸识别~*/
    private Boolean  bIsDebug = false;
    /*~是否为调试环境~*/
    private String   strBGColor = "";
    /*~背景颜色~*/
    private String   strTextColor = "";
    /*~文字颜色~*/
    private String   strUserType = "";
    private String   strPartnerReqNO = "";
    /*~请求流水号~*/
    private String   strCertLevel = "";
    /*~证书等级~*/
    private String   strPersonNameEditFlag = "true";
    /*~是否允许修改姓名(默认允许可修改)~*/
    private String   strPersonIDEditFlag = "true";
    /*~经办人证件号码是否能修改(默认可修改)~*/
    private String   strPersonIDDisplayFlag = "false";
    /*~经办人证件号码是否显示(默认不显示)~*/
    private UniTrustFunc uniTrustFunc = null;

    
    /**
     * The value passed to every ShowResultDlg call in this class.
     */
    private int operateState;

    private void showApplyOrgCertActivity() {
		// The token decodes to text whose part before the first "&" is taken. For example,
		// "app1&rest" gives "app1". A decoded token with no "&" makes indexOf return -1, and
		// substring then throws before any thread starts.
		String strOriginData = new String(Base64.decode(strTokenID));
		int nIndex = strOriginData.indexOf("&");
		final String strAppID = strOriginData.substring(0, nIndex);		
		final Handler handler = new Handler(getMainLooper());
    	new Thread(){
			@Override
			public void run() {
				try{
					// The posted Runnable runs the whole request on the main thread. The outer
					// catch only covers errors from the post itself.
					handler.post(new Runnable() {
					@Override
					public void run() {
						try {							
							// Only failures are reported here. This method builds no success
							// result.
							uniTrustFunc.applyOrgCert(strTokenID,strAuthKeyID,strCommonName,strPaperType,strPaperNo,strCertType,strCreditNumber,
									strOrganizationCode,strIcRegistrationNumber,strTaxationNumber,strInstitutionsNumber,strInsuranceNumber,
									strAgentPaperType,strAgentPaperNO,strAgentEmail,strAgentName,strAgentMobile,
					    			strSignAlg, strSignature, strValidity,strCertPwd,strDevType,bNeedTip,strExtInfos,
									strPartnerReqNO, strCertLevel);
						} catch (Exception e) {
							e.printStackTrace();
							closeProgDlg();
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 10024);
							jo.put("returnMsg", "申请证书失败:"+e.getMessage());
							String strResult = jo.toString();
							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						}						
					}
				});
				}catch(Exception e){
					e.printStackTrace();
					closeProgDlg();
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10024);
					jo.put("returnMsg", "申请证书失败:"+e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
				
			}
    	}.start();
    }
    
    private void showApplyOrgCertLiteActivity(){
    	// The same token split as in showApplyOrgCertActivity. A decoded token with no "&" throws
    	// here, outside any catch.
    	String strOriginData = new String(Base64.decode(strTokenID));
		int nIndex = strOriginData.indexOf("&");
		final String strAppID = strOriginData.substring(0, nIndex);		
		final Handler handler = new Handler(getMainLooper());
    	new Thread(){
			@Override
			public void run() {
				try{
					// The posted Runnable runs the whole request on the main thread. The outer
					// catch only covers errors from the post itself.
					handler.post(new Runnable() {
    				@Override
    				public void run() {
    					try {							
    						String strRet = uniTrustFunc.applyOrgCertLite(strTokenID,strAuthKeyID,strCommonName,strPaperType,strPaperNo,strCertType,strCreditNumber,
    								strOrganizationCode,strIcRegistrationNumber,strTaxationNumber,strInstitutionsNumber,strInsuranceNumber,
    								strAgentPaperType,strAgentPaperNO,strAgentEmail,strAgentName,strAgentMobile,
    				    			strSignAlg, strSignature, strValidity,strCertPwd,strDevType,bNeedTip,strExtInfos,
    								strPartnerReqNO, strCertLevel);
    						// On success the string returned by applyOrgCertLite is passed through
    						// unchanged under "result".
    						JSONObject jo = new JSONObject();
    						jo.put("returnCode", 0);
    						jo.put("returnMsg", "申请证书成功");
							jo.put("result",strRet);
    						String strResult = jo.toString();
    						Result.setPayResult(strResult);
    						ShowResultDlg(operateState);
    					} catch (Exception e) {
    						e.printStackTrace();
    						closeProgDlg();
    						JSONObject jo = new JSONObject();
    						jo.put("returnCode", 10024);
    						jo.put("returnMsg", "申请证书失败:"+e.getMessage());
    						String strResult = jo.toString();
    						Result.setPayResult(strResult);
    						ShowResultDlg(operateState);
    					}						
    				}
					});
				}catch(Exception e){
					e.printStackTrace();
					closeProgDlg();
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10024);
					jo.put("returnMsg", "申请证书失败:"+e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
				
			}
    	}.start();
    }
    
	
    private void showApplyCertByFaceActivity() {
    	try {
	    	// Face-based application runs only when bNeedFaceAuth is set. Otherwise it fails with
	    	// 10026 and no reason after the colon.
	    	if(bNeedFaceAuth) {
	    		uniTrustFunc.applyCertByFace(strTokenID,strAuthKeyID,strCertType,strOCRFlag,strOCRKey,strValidity,
	    				strCertPwd,strDevType,strAccName,strUniCode,strBGColor,strTextColor,
						strPersonNameEditFlag,strPersonIDEditFlag,strPersonIDDisplayFlag,bIsDebug);
	    	} else {
	    		JSONObject jo = new JSONObject();
				jo.put("returnCode", 10026);
				jo.put("returnMsg", "人脸识别申请证书失败:");
				String strResult = jo.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
	    	}
    	} catch (Exception ex) {
    		JSONObject jo = new JSONObject();
			jo.put("returnCode", 10026);
			jo.put("returnMsg", "人脸识别申请证书失败:"+ex.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
    	}
    }

    private void showChangeCertPwdActivity(){
    	final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
    					@Override
    					public void run() {
    						showProgDlg("修改证书口令中...");
    					}
    				});
				}
				try {
					// This local strUserType hides the field of the same name. An empty return
					// means a wrong password (10008), "2" means the certificate does not exist
					// (10009), and any other value means success (0).
					String strUserType = uniTrustFunc.changeCertPwd(strTokenID,strCertID,strOldCertPwd,strNewCertPwd);												
					// The dialog is closed even when bNeedTip is false and none was shown. The
					// result itself is built on this worker thread.
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					if(!"".equals(strUserType)){
						if("2".equals(strUserType)){
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 10009);
							jo.put("returnMsg", "证书不存在");
							String strResult = jo.toString();
							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						}else{
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 0);
							jo.put("returnMsg", "修改证书保护口令成功");
							String strResult = jo.toString();
							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						}
					}else{
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10008);
						jo.put("returnMsg", "证书保护口令错误");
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
					jo.put("returnCode", 10007);
					jo.put("returnMsg", "修改证书保护口令失败:"+e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
    }
    
    private void showDeleteCertActivity(){
    	final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				if(bNeedTip) {
					handler.post(new Runnable() {
    					@Override
    					public void run() {
    						showProgDlg("删除证书中...");
    					}
    				});
				}
				try {
					// An empty return means a wrong password (10008), "2" means the certificate
					// does not exist (10009), and any other value means success (0).
					String strUserType = uniTrustFunc.deleteCert(strTokenID,strCertID,strCertPwd);												
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					if(!"".equals(strUserType)){
						if("2".equals(strUserType)){
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 10009);
							jo.put("returnMsg", "证书不存在");
							String strResult = jo.toString();
							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						}else{
							JSONObject jo = new JSONObject();
							jo.put("returnCode", 0);
							jo.put("returnMsg", "删除证书成功");
							String strResult = jo.toString();
							Result.setPayResult(strResult);
							ShowResultDlg(operateState);
						}
					}else{
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10008);
						jo.put("returnMsg", "证书保护口令错误");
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
					jo.put("returnCode", 10010);
					jo.put("returnMsg", "删除证书失败:"+e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
    }
    
	
    /**
     * type selects what follows a valid password: 8 or any unlisted value goes to certificate
     * login, 9 to signing, 10 to scanning, 4 to application, 34 to renewal and 35 to revocation.
     * Only type 4 asks for the password twice.
     */
    private void showCertPwdActivity(final int type) {
    	AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this, MResource.getIdByName(MainActivity.this, "style", "dialogNoBg"));
		builder.setTitle("请输入证书密码");
		builder.setCancelable(false);
		View view = LayoutInflater.from(MainActivity.this).inflate(
				MResource.getIdByName(MainActivity.this, "layout", "set_prikey_pwd"), null);	
		builder.setView(view);
		final EditText prikeyPasswordView = (EditText) view
				.findViewById(MResource.getIdByName(MainActivity.this, "id", "et_prikey_password"));
		final EditText prikeyPassword2View = (EditText) view
				.findViewById(MResource.getIdByName(MainActivity.this, "id", "et_prikey_password2"));
		prikeyPassword2View.setText("");
		prikeyPasswordView.setText("");
		
		SpannableString ss = new SpannableString("请输入CA证书密码(6-16位数字或字母)");//定义hint的值 
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(12,true);//设置字体大小 true表示单位是sp 
		ss.setSpan(ass, 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		prikeyPasswordView.setHint(new SpannedString(ss));
		
		ss = new SpannableString("再次输入CA证书密码(6-16位数字或字母)");//定义hint的值 
		ass = new AbsoluteSizeSpan(12,true);//设置字体大小 true表示单位是sp 
		ss.setSpan(ass, 0, ss.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);		
		prikeyPassword2View.setHint(new SpannedString(ss));
		
		prikeyPasswordView.requestFocus(); // 取得焦点
		prikeyPasswordView.setFocusable(true);
		prikeyPasswordView.setFocusableInTouchMode(true);
		
		// The confirmation field is hidden by default and shown only for type 4, the only case
		// that compares the two entries.
		prikeyPassword2View.setVisibility(View.GONE);
		if (type == 4) {  //申请证书
			prikeyPassword2View.setVisibility(View.VISIBLE);
		}
	
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// 输入不合法时保持对话框不关闭
				try {
					// Clearing the private mShowing flag on the Dialog superclass makes the
					// automatic dismiss that follows a button click do nothing, so each early
					// return below leaves the dialog open for another try. If the field lookup
					// throws, the dialog closes as usual after any early return.
					Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
					field.setAccessible(true);
					field.set(dialog,false);
				} catch (Exception e) {
					try {
						e.printStackTrace();
					} catch (Exception e2) { 
						Toast.makeText(MainActivity.this,"无效的证书密码",Toast.LENGTH_SHORT).show();
						dialog.dismiss();
						return;
					}
				}
				try {
					// Surrounding spaces are trimmed, so the 6 to 16 character limits apply to the
					// trimmed text. A password of only spaces counts as empty.
					final String prikeyPassword = prikeyPasswordView.getText().toString().trim();
					if (TextUtils.isEmpty(prikeyPassword)) { 
						Toast.makeText(MainActivity.this,"证书密码不能为空",Toast.LENGTH_SHORT).show();
						return;
					} 

					if (prikeyPassword.length() < 6) {
						Toast.makeText(MainActivity.this, "证书密码不能小于6位",Toast.LENGTH_SHORT).show();
						return;
					}

					if (prikeyPassword.length() > 16) {
						Toast.makeText(MainActivity.this, "证书密码不能大于16位",Toast.LENGTH_SHORT).show();
						return;
					}

					if (type == 4) {// 申请证书
						String prikeyPassword2 = prikeyPassword2View.getText().toString().trim();
						if (!prikeyPassword.equals(prikeyPassword2)) {
							Toast.makeText(MainActivity.this, "2次输入的证书密码不一致",Toast.LENGTH_SHORT).show();
							return;
						}
					}
					
					try {
						// Sets mShowing back to true once the input has passed every check, so the
						// automatic dismiss after this click closes the dialog. Left false, the
						// dialog would stay on screen.
						Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
						field.setAccessible(true);
						field.set(dialog,true);
					} catch (Exception e) {
						e.printStackTrace();
					}
					// The password is stored in the field before dispatch, because the next step
					// reads strCertPwd.
					strCertPwd = prikeyPassword;
					if (type == 8) {
						showCertLoginActivity();
					}  else if (type == 9) {	
						showSignActivity();
					}  else if (type == 10) {	
						showScanActivity();
					} else if(type == 4){
						showApplyCertActivity();
					} else if(type == 34){  //证书续期
						showRenewCertActivity();
					} else if(type == 35){   //证书吊销
						showRevokeCertActivity();
					} else {			
						showCertLoginActivity();
					}
				} catch (Exception e) {
					Toast.makeText(MainActivity.this,"无效的证书密码",Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				} 
			}
		});
		// Cancelling reports 10402. The dialog is not cancelable, so this button is the only way
		// out without a password.
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) { 
				JSONObject jo = new JSONObject();
				jo.put("returnCode", 10402);
				jo.put("returnMsg", "取消输入证书保护口令");
				String strResult = jo.toString();
				Result.setPayResult(strResult);
				ShowResultDlg(operateState);
				dialog.dismiss();
			}
		});
		builder.show();
	}
    
    private void showGetCertBizs(){    	
		final Handler handler = new Handler(getMainLooper());
		new Thread() {
			@Override
			public void run() {
				try {
					// The posted Runnable runs getCertBizs on the main thread. The outer catch
					// only covers errors from the post itself.
					handler.post(new Runnable() {
    					@Override
    					public void run() {
							try {
								ArrayList<CertBizs> crtBizs = uniTrustFunc.getCertBizs(strTokenID);
								// Only a non-empty list opens the list screen, with request code
								// 16. An empty list fails with 10042.
								if(crtBizs.size() >0){
									Intent intent = new Intent(MainActivity.this, CertBizsListActivity.class);
									// The list goes in as a Serializable extra, so CertBizs must
									// stay serializable.
									intent.putExtra("CertBizsList",crtBizs);	
									intent.putExtra("appid", strAppName);
									startActivityForResult(intent, 16);	
								}else{									
									JSONObject jo = new JSONObject();
									jo.put("returnCode", 10042);
									jo.put("returnMsg", "撤销证书失败:无有效撤销证书列表数据");
									String strResult = jo.toString();
									Result.setPayResult(strResult);
									ShowResultDlg(operateState);
								}
							} catch (Exception e) {
								e.printStackTrace();
								closeProgDlg();								
								JSONObject jo = new JSONObject();
								jo.put("returnCode", 10042);
								jo.put("returnMsg", "撤销证书失败:"+e.getMessage());
								String strResult = jo.toString();
								Result.setPayResult(strResult);
								ShowResultDlg(operateState);
							}
    					}
    				});
				} catch (Exception e) {
					e.printStackTrace();
					closeProgDlg();
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10042);
					jo.put("returnMsg", "撤销证书失败:"+e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
    }
    
}
