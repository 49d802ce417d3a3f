package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.StrictMode;
import android.view.View;
import android.view.Window;
import com.alderel.umplus.func.UniTrustFunc;
import java.net.URLDecoder;

public class MainActivity extends Activity {
	public static boolean m_bIsInited = false;

	private String strAccountID = "";
	private String strAccountName = "";
	private String strAccountType = "1";
	private String strResult = "";
	private String strServiecNo = "";
	private String strCertSN = "";
	private String strCertType = "";
	private String strContainerID = "";
	private String strCert = "";
	private String strAppName = "";
	private String strUniCode = "";
	private String strAccName = "";
	private String strMsgWrapper = "";
	private String strCallbackURL = "";
	private String strScanMode = "";
	private String strScanType = "";
	private String strQRContent = "";
	private String strMobile = "";
	private String strValiationCode = "";
	private String strPwd = "";
    private String strEmail = "";
	private String strOrgName = "";
	private String strNotifyMode = "";
	private String strMACType = "2";
	private String strCertAlias = "";
	private String strCertAppInfo = "";
	private String strLicence = "";
	private String strLoginRequest = "";
	private String strAuthKeyID = "";
	private String strSignAlg = "";
    private String strSignature = "";
	private String strTokenID = "";
	private String strCommonName = "";
	private String strPaperType = "";
	private String strPaperNo = "";
	private String strLRName = "";
	private String strLRPaperType = "";
	private String strLRPaperNO = "";
	private String strCreditNumber = "";
	private String strOrganizationCode = "";
	private String strIcRegistrationNumber = "";
	private String strTaxationNumber = "";
	private String strInstitutionsNumber = "";
	private String strInsuranceNumber = "";
	private String strAgentName = "";
	private String strAgentMobile = "";
	private String strAgentPaperType = "1";
	private String strAgentPaperNO = "";
	private String strAgentEmail = "";
	private String strValidity = "3";
	private String strCertPwd = "";
	private String strDevType = "1";
	private String strCertID = "";
	private String strOldCertPwd = "";
	private String strNewCertPwd = "";
	private String strItemNo = "";
	private String strOCRFlag = "";
	private String strOCRKey = "";
	private String strAuthFlag = "true";
	private String strCopyIDPhoto = "";
	private String strPackageName = "";
	private String strRequestNumber = "";
	private String strExtInfos = "";
	private Boolean bNeedTip = true;
	private Boolean bNeedFaceAuth = false;
	private Boolean bIsDebug = false;
	private String strBGColor = "";
	private String strTextColor = "";
	private String strSignPri = "";
	private String strPubKey = "";
	private String strCertification = "";
	private String strCientName = "";
    private String strCurrentVersion = "";
    // number of liveness actions requested during face authentication
    private int actionNumber = 3;
    private String strUMSPServerUrl = "";
    private String strUCMServerUrl = "";
    private String strUMSPServerUrlOld = "";
    private String strUCMServerUrlOld = "";
    private String strIssuerName = "";
    private String strQRCodeSN = "";
    private String strSignBizNO = "";
  	private String strSignValue = "";
  	private String strErrMsg = "";
	private Boolean bPwdHash = false;
	private String strAuthType = "10";
	private String strIsBar = "1";
  	private String strUserType = "";
	private String strUserName = "";
	private String strSealID = "";
	private String strSealName = "";
	private String strSealStatus = "";
  	private String strPicData = "";
  	private String strPicType = "";
  	private String strOutTradeNo = "";
	private String strIFAAReq = "";
  	private String strAppOids = "";
  	private String strOrderUid = "";
  	private String strAmount = "";
    private String strOrgBankName = "";
  	private String strOrgBankNO = "";
  	private String strBankID = "";
  	private String strTxSN = "";
  	private String strPartnerReqNO = "";
    private String strDelegateeName = "";
    private String strDelegateePaperType = "";
    private String strDelegateePaperNO = "";
    private String strDelegateeMobile = "";
    private String strCertLevel = "";
    private String strSealState = "";
    private String strScanAlgType = "0";
    private String strBizType = "";
    private String strBizTime = "";
    private String strSealPicPath = "";
    private String strPersonNameEditFlag = "true";
    private String strPersonIDEditFlag = "true";
    private String strPersonIDDisplayFlag = "false";

	private UniTrustFunc uniTrustFunc = null;

	private int operateState;
	private boolean isSealEx;

	private SharedPreferences sharedPrefs;

	// Reads the launch extras and routes to the operation selected by "OperateState".
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window _window = getWindow();
		View decorView = _window.getDecorView();
		// full-screen layout with the status bar hidden
		decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN);

		Intent _intent = getIntent();
		operateState = Integer.parseInt(_intent.getExtras().getString("OperateState"));

		strResult = "";
		strServiecNo = "";
		strAppName = "";
		strCertType = "\u4e2a\u4eba\u79fb\u52a8\u8bc1\u4e66_ALDEREL";
		strContainerID = "";
		strAccountID = "";
		strCertID = "";
		strCertPwd = "";
		strOCRKey = "";
		strPackageName = "";
		strAgentPaperType = "1";
		strDelegateePaperType = "1";
		strCertLevel = "3";
		strSealState = "0";
		strScanAlgType = "0";
		isSealEx = false;

		uniTrustFunc = new UniTrustFunc(this, this);
		
		getCertChain();

		sharedPrefs = this.getSharedPreferences("alderel_settings",Context.MODE_PRIVATE);

		// StrictMode is configured once per process
		if (!m_bIsInited) {
			if (Build.VERSION.SDK_INT > 9) {
				StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
						.detectDiskReads().detectDiskWrites().detectNetwork()
						.penaltyLog().build();
				StrictMode.setThreadPolicy(policy);
				StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder()
						.detectLeakedSqlLiteObjects()
						.detectLeakedClosableObjects().penaltyLog()
						.penaltyDeath().build();
				StrictMode.setVmPolicy(vmPolicy);

				m_bIsInited = true;
			}
		}

        if (operateState == 20) {
        	strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			strAuthKeyID = URLDecoder.decode(_intent.getExtras().getString("authKeyID"));
            strPackageName = URLDecoder.decode(_intent.getExtras().getString("appPackageName"));
            strSignAlg = URLDecoder.decode(_intent.getExtras().getString("sigAlg"));
            strSignature = URLDecoder.decode(_intent.getExtras().getString("signature"));
            bNeedTip = _intent.getExtras().getBoolean("NeedTip");
            bNeedFaceAuth = _intent.getExtras().getBoolean("NeedFaceAuth");

            strSignPri = _intent.getExtras().getString("SignPri");
            strPubKey = _intent.getExtras().getString("PubKey");
            strUMSPServerUrl = _intent.getExtras().getString("UMSPServer");
            strUCMServerUrl = _intent.getExtras().getString("UCMServer");
            strUMSPServerUrlOld = _intent.getExtras().getString("UMSPServerOld");
            strUCMServerUrlOld = _intent.getExtras().getString("UCMServerOld");

        	setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

        	showLoadingView("\u6b63\u5728\u83b7\u53d6\u5e94\u7528\u6388\u6743\u8bb8\u53ef\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAppLicenceActivity();
        }
        else if (operateState == 1) {
        	strAccountID = URLDecoder.decode(_intent.getExtras().getString("accountUID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			bNeedFaceAuth = _intent.getExtras().getBoolean("NeedFaceAuth");

        	setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

        	showLoadingView("\u6b63\u5728\u83b7\u53d6\u767b\u5f55\u8bf7\u6c42\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showLoginRequestActivity();
        }
        else if(operateState == 31){
			if(_intent.getExtras().getString("accountType")!=null) {
				strAccountType = URLDecoder.decode(_intent.getExtras().getString("accountType"));
			}
            strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
            strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
            strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
            strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
            strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
			bNeedFaceAuth = _intent.getExtras().getBoolean("NeedFaceAuth");
			if(_intent.getExtras().getString("PWD")!=null) {
				strPwd = URLDecoder.decode(_intent.getExtras().getString("PWD"));
			}
			if(_intent.getExtras().getString("mobile")!=null) {
				strMobile = URLDecoder.decode(_intent.getExtras().getString("mobile"));
			}
			if(_intent.getExtras().getString("email")!=null) {
				strEmail = URLDecoder.decode(_intent.getExtras().getString("email"));
			}
			if(_intent.getExtras().getString("orgName")!=null) {
				strOrgName = URLDecoder.decode(_intent.getExtras().getString("orgName"));
			}
			if(_intent.getExtras().getString("licence")!=null) {
				strLicence = URLDecoder.decode(_intent.getExtras().getString("licence"));
			}
			if(_intent.getExtras().getString("authKeyID")!=null) {
				strAuthKeyID = URLDecoder.decode(_intent.getExtras().getString("authKeyID"));
			}
			if(_intent.getExtras().getString("sigAlg")!=null) {
				strSignAlg = URLDecoder.decode(_intent.getExtras().getString("sigAlg"));
			}
			if(_intent.getExtras().getString("signature")!=null) {
				strSignature = URLDecoder.decode(_intent.getExtras().getString("signature"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u6b63\u5728\u6ce8\u518c\u8d26\u6237\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showUserRegisterActivity();
		}
		 else if(operateState == 2){
			strAccountID = URLDecoder.decode(_intent.getExtras().getString("accountUID"));
			strLoginRequest = URLDecoder.decode(_intent.getExtras().getString("loginRequest"));
			strAuthKeyID = URLDecoder.decode(_intent.getExtras().getString("authKeyID"));
			strSignAlg = URLDecoder.decode(_intent.getExtras().getString("sigAlg"));
			strSignature = URLDecoder.decode(_intent.getExtras().getString("signature"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			bNeedFaceAuth = _intent.getExtras().getBoolean("NeedFaceAuth");

			strSignPri = _intent.getExtras().getString("SignPri");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6b63\u5728\u767b\u5f55\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showUserLoginActivity();
		 }
        else if (operateState == 3) {
        	strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u6b63\u5728\u9000\u51fa\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", true);

			showUserLogoutActivity();
        }        
        else if (operateState == 4) {
        	strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
        	strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
        	strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
        	strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));        	               
                    
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			if(_intent.getExtras().getString("validity")!=null) {
	        	strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
        	}
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
			
			if(_intent.getExtras().getString("devType")!=null) {
				strDevType = URLDecoder.decode(_intent.getExtras().getString("devType"));
			}
			if(_intent.getExtras().getString("extInfos")!=null) {
				strExtInfos = URLDecoder.decode(_intent.getExtras().getString("extInfos"));
			}

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingApplyCertView("\u7533\u8bf7\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");

            if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            	showApplyCertActivity();
            } else {
            	showSetCertPwdActivity(4);
            }            
        }
        else if (operateState == 95) {
        	strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
        	strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
        	strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
        	strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			if(_intent.getExtras().getString("validity")!=null) {
				strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
			}
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}

			if(_intent.getExtras().getString("devType")!=null) {
				strDevType = URLDecoder.decode(_intent.getExtras().getString("devType"));
			}
			if(_intent.getExtras().getString("extInfos")!=null) {
				strExtInfos = URLDecoder.decode(_intent.getExtras().getString("extInfos"));
			}

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingApplyCertView("\u7533\u8bf7\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
			showApplyCertLiteActivity();
        }
        else if (operateState == 5) {
        	strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));
        	strOCRFlag = URLDecoder.decode(_intent.getExtras().getString("OCRFlag"));
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			strBGColor = _intent.getExtras().getString("bgcolor");
			strTextColor = _intent.getExtras().getString("textcolor");
			bIsDebug = _intent.getExtras().getBoolean("IsDebug");

			if(_intent.getExtras().getString("authKeyID")!=null) {
				strAuthKeyID = URLDecoder.decode(_intent.getExtras().getString("authKeyID"));
			}
			if(_intent.getExtras().getString("validity")!=null) {
	        	strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
        	}
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
			if(_intent.getExtras().getString("devType")!=null) {
				strDevType = URLDecoder.decode(_intent.getExtras().getString("devType"));
			}
			if(_intent.getExtras().getString("OCRKey")!=null) {
				strOCRKey = URLDecoder.decode(_intent.getExtras().getString("OCRKey"));
			}
			if(_intent.getExtras().getString("personName")!=null) {
	        	strAccName = URLDecoder.decode(_intent.getExtras().getString("personName"));
	        }
			if(_intent.getExtras().getString("personID")!=null) {
				strUniCode = URLDecoder.decode(_intent.getExtras().getString("personID"));
        	}
			if(_intent.getExtras().getString("personNameEditFlag")!=null) {
				strPersonNameEditFlag = URLDecoder.decode(_intent.getExtras().getString("personNameEditFlag"));
			}
			if(_intent.getExtras().getString("personIDEditFlag")!=null) {
				strPersonIDEditFlag = URLDecoder.decode(_intent.getExtras().getString("personIDEditFlag"));
			}
			if(_intent.getExtras().getString("personIDDisplayFlag")!=null) {
				strPersonIDDisplayFlag = URLDecoder.decode(_intent.getExtras().getString("personIDDisplayFlag"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u4eba\u8138\u8bc6\u522b\u7533\u8bf7\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showApplyCertByFaceActivity();
		}
        else if (operateState == 6) {
        	strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
        	strOldCertPwd = URLDecoder.decode(_intent.getExtras().getString("oldCertPWD"));
        	strNewCertPwd = URLDecoder.decode(_intent.getExtras().getString("newCertPWD"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u4fee\u6539\u8bc1\u4e66\u53e3\u4ee4\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showChangeCertPwdActivity();
        }
        else if (operateState == 7) {
        	strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
        	if(_intent.getExtras().getString("certPWD")!=null) {
	        	strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5220\u9664\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showDeleteCertActivity();
        }
        else if (operateState == 8) {
			if (_intent.getExtras().getString("tokenID")!=null){
				strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			} else {
				strTokenID = "";
			}
        	strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
       		strServiecNo = URLDecoder.decode(_intent.getExtras().getString("bizSN"));
			strResult = URLDecoder.decode(_intent.getExtras().getString("randomNumber"));
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			if(_intent.getExtras().getString("certID")!=null) {
				strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			}
        	if(_intent.getExtras().getString("certPWD")!=null) {
	        	strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u8bc1\u4e66\u767b\u5f55\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", true);

            if(!"".equals(strCertID)){
            	if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            		showCertLoginActivity();
            	} else {
            		showSetCertPwdActivity(8);
            	}
            } else {
            	showCertLoginActivity();
            }
            
        }
        else if (operateState == 9) {
			if (_intent.getExtras().getString("tokenID")!=null){
				strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			} else {
				strTokenID = "";
			}
        	strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
       		strServiecNo = URLDecoder.decode(_intent.getExtras().getString("bizSN"));
			strResult = URLDecoder.decode(_intent.getExtras().getString("message"));
			strMsgWrapper = URLDecoder.decode(_intent.getExtras().getString("msgWrapper"));
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			if(_intent.getExtras().getString("certID")!=null) {
				strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			}
        	if(_intent.getExtras().getString("certPWD")!=null) {
	        	strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u8bc1\u4e66\u7b7e\u540d\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", true);

            if(!"".equals(strCertID)){
            	if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            		showSignActivity();
            	} else {
            		showSetCertPwdActivity(9);
            	}
            } else {
            	showSignActivity();
            }
        }
		else if (operateState == 58) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			strServiecNo = URLDecoder.decode(_intent.getExtras().getString("bizSN"));
			strResult = URLDecoder.decode(_intent.getExtras().getString("messages"));
			strMsgWrapper = URLDecoder.decode(_intent.getExtras().getString("msgWrapper"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			if(_intent.getExtras().getString("certID")!=null) {
				strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			}
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8bc1\u4e66\u6279\u91cf\u7b7e\u540d\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", true);

			if(!"".equals(strCertID)){
				if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
					showSignExActivity();
				} else {
					showSetCertPwdActivity(58);
				}
			} else {
				showSignExActivity();
			}
		}
        else if (operateState == 10) {
			if (_intent.getExtras().getString("tokenID")!=null){
				strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			} else {
				strTokenID = "";
			}
        	strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
       		strServiecNo = URLDecoder.decode(_intent.getExtras().getString("bizSN"));
   			strScanMode = URLDecoder.decode(_intent.getExtras().getString("scanMode"));
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			if(_intent.getExtras().getString("scanType")!=null) {
				strScanType = URLDecoder.decode(_intent.getExtras().getString("scanType"));
			}
			if(_intent.getExtras().getString("callbackURL")!=null) {
				strCallbackURL = URLDecoder.decode(_intent.getExtras().getString("callbackURL"));
			}
			if(_intent.getExtras().getString("message")!=null) {
				strResult = URLDecoder.decode(_intent.getExtras().getString("message"));
			}
			if(_intent.getExtras().getString("msgWrapper")!=null) {
				strMsgWrapper = URLDecoder.decode(_intent.getExtras().getString("msgWrapper"));
			}
        	if(_intent.getExtras().getString("QRContent")!=null) {
	        	this.strQRContent = URLDecoder.decode(_intent.getExtras().getString("QRContent"));
			}
			if(_intent.getExtras().getString("certID")!=null) {
				strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			}
        	if(_intent.getExtras().getString("certPWD")!=null) {
	        	strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
        	// in scan mode 0 the QR content is expected as a JSON object
        	if(Integer.parseInt(strScanMode) == 0 && !"".equals(this.strQRContent)){
        		if(!this.strQRContent.startsWith("{")) this.strQRContent = "{" + this.strQRContent;
        		if(!this.strQRContent.endsWith("}")) this.strQRContent = this.strQRContent + "}";
        	}

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u8bc1\u4e66\u626b\u7801\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", true);

            if(!"".equals(strCertID)){
            	if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            		showScanActivity();
            	} else {
            		showSetCertPwdActivity(10);
            	}
            } else {
            	showScanActivity();
            }
        }
        else if (operateState == 14) {
			if (_intent.getExtras().getString("tokenID")!=null){
				strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			} else {
				strTokenID = "";
			}			
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u679a\u4e3e\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showEnumCertIDsActivity();
        }
        else if (operateState == 15) {
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showGetCertByIDActivity();
        }
        else if (operateState == 16) {
        	strCert = URLDecoder.decode(_intent.getExtras().getString("cert"));
        	strItemNo = URLDecoder.decode(_intent.getExtras().getString("itemNo"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8bc1\u4e66\u57fa\u672c\u9879\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showGetCertItemActivity();
        }
        else if (operateState == 17){
        	strCert = URLDecoder.decode(_intent.getExtras().getString("cert"));
        	strItemNo = URLDecoder.decode(_intent.getExtras().getString("oid"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8bc1\u4e66\u6269\u5c55\u9879\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showGetCertExtActivity();
        }
        else if (operateState == 18){
        	strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u9a8c\u8bc1\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showVerifyCertActivity();
        }
        else if (operateState == 19){
        	strResult = URLDecoder.decode(_intent.getExtras().getString("message"));
        	strSignAlg = URLDecoder.decode(_intent.getExtras().getString("sigAlg"));
        	strSignature = URLDecoder.decode(_intent.getExtras().getString("signature"));
        	strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strMsgWrapper = URLDecoder.decode(_intent.getExtras().getString("msgWrapper"));
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u9a8c\u8bc1\u7b7e\u540d\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showVerifySignActivity();
        }
        else if (operateState == 21){
        	strResult = URLDecoder.decode(_intent.getExtras().getString("message"));
        	strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u6570\u636e\u52a0\u5bc6\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showEncryptActivity();
        }
        else if (operateState == 22){
        	strResult = URLDecoder.decode(_intent.getExtras().getString("encryptData"));
        	strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
        	strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u6570\u636e\u89e3\u5bc6\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showDecryptActivity();
        }
        else if (operateState == 23){
        	strOCRFlag = URLDecoder.decode(_intent.getExtras().getString("OCRFlag"));
			if(_intent.getExtras().getString("OCRKey")!=null) {
				strOCRKey = URLDecoder.decode(_intent.getExtras().getString("OCRKey"));
        	}
			if (_intent.getExtras().getString("copyIDPhoto")!=null) {
				strCopyIDPhoto = URLDecoder.decode(_intent.getExtras().getString("copyIDPhoto"));
			}
			if(_intent.getExtras().getString("personName")!=null) {
				strAccName = URLDecoder.decode(_intent.getExtras().getString("personName"));
			}
			if(_intent.getExtras().getString("personID")!=null) {
	        	strUniCode = URLDecoder.decode(_intent.getExtras().getString("personID"));
			}
			if(_intent.getExtras().getString("authFlag")!=null) {
				strAuthFlag = URLDecoder.decode(_intent.getExtras().getString("authFlag"));
			}
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			bNeedFaceAuth = _intent.getExtras().getBoolean("NeedFaceAuth");
			actionNumber = _intent.getExtras().getInt("ActionNumber");
			strBGColor = _intent.getExtras().getString("bgcolor");
			strTextColor = _intent.getExtras().getString("textcolor");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u4eba\u8138\u8bc6\u522b\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showFaceAuthActivity();
        }
		else if (operateState == 42) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAuthType = URLDecoder.decode(_intent.getExtras().getString("authType"));
			if(_intent.getExtras().getString("identityType")!=null) {
				strPaperType = URLDecoder.decode(_intent.getExtras().getString("identityType"));
			}
			strAccName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strUniCode = URLDecoder.decode(_intent.getExtras().getString("IDNumber"));
			// identity data comes from the caller and is neither editable nor shown
			strAuthFlag = "false";
			strPersonNameEditFlag = "false";
			strPersonIDEditFlag = "false";
			strPersonIDDisplayFlag = "false";

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			bNeedFaceAuth = _intent.getExtras().getBoolean("NeedFaceAuth");
			actionNumber = _intent.getExtras().getInt("ActionNumber");
			strBGColor = _intent.getExtras().getString("bgcolor");
			strTextColor = _intent.getExtras().getString("textcolor");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u4eba\u8138\u8bc6\u522b\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showFaceAuthActivity();
		}
		else if (operateState == 24) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6b63\u5728\u83b7\u53d6\u8bc1\u4e66\u5217\u8868\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetCertInfoListActivity();
		}
		else if (operateState == 25) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strRequestNumber = URLDecoder.decode(_intent.getExtras().getString("requestNumber"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));

			if(_intent.getExtras().getString("certLevel")!=null) {
				strCertLevel = URLDecoder.decode(_intent.getExtras().getString("certLevel"));
			} else{
				strCertLevel = "3";
			}

			if(_intent.getExtras().getString("validity")!=null) {
				strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
			} else {
				strValidity = "3";
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			bPwdHash = _intent.getExtras().getBoolean("IsPwdHash");

			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}

			if(_intent.getExtras().getString("devType")!=null) {
				strDevType = URLDecoder.decode(_intent.getExtras().getString("devType"));
			}

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u4e0b\u8f7d\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showDownloadCertActivity();
		}
		else if (operateState == 29) {
			strMobile = URLDecoder.decode(_intent.getExtras().getString("mobile"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6b63\u5728 \u83b7\u53d6\u767b\u5f55\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetLoginValidationCodeActivity();
		}
		else if (operateState == 30) {
			strAccName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strValiationCode = URLDecoder.decode(_intent.getExtras().getString("valiationCode"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6b63\u5728 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u767b\u5f55\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showUserLoginByValidationCodeActivity();
		}
		else if (operateState == 51) {
			strMobile = URLDecoder.decode(_intent.getExtras().getString("mobile"));
			strMACType = URLDecoder.decode(_intent.getExtras().getString("MACType"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6b63\u5728 \u83b7\u53d6\u77ed\u4fe1\u9a8c\u8bc1\u7801\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetMacActivity();
		}
		else if (operateState == 52) {
			strAccName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strValiationCode = URLDecoder.decode(_intent.getExtras().getString("MAC"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6b63\u5728 \u77ed\u4fe1\u9a8c\u8bc1\u7801\u767b\u5f55\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showLoginByMacActivity();
		}
		else if (operateState == 48) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strUserType = URLDecoder.decode(_intent.getExtras().getString("userType"));
			strUserName = URLDecoder.decode(_intent.getExtras().getString("userName"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("id"));

			strSealName = URLDecoder.decode(_intent.getExtras().getString("sealName"));
			if(_intent.getExtras().getString("picData")!=null) {
				strPicData = URLDecoder.decode(_intent.getExtras().getString("picData"));
			}
			strPicType = URLDecoder.decode(_intent.getExtras().getString("picType"));

			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			strSealPicPath = _intent.getExtras().getString("SealPicPath");

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingApplySealView("\u7533\u8bf7\u5236\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");

			showMakeSeal();
		}
		 else if (operateState == 39) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strUserType = URLDecoder.decode(_intent.getExtras().getString("userType"));
			strUserName = URLDecoder.decode(_intent.getExtras().getString("userName"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("id"));

			strSealName = URLDecoder.decode(_intent.getExtras().getString("sealName"));
			strPicData = URLDecoder.decode(_intent.getExtras().getString("picData"));
			strPicType = URLDecoder.decode(_intent.getExtras().getString("picType"));

			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingApplySealView("\u7533\u8bf7\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");

			showApplySeal();
		 }
		else if (operateState == 43) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u679a\u4e3e\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showEnumSealIDsActivity();
		}
		else if (operateState == 38) {
			strAccName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strPwd = URLDecoder.decode(_intent.getExtras().getString("PWD"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6b63\u5728\u8d26\u6237\u767b\u5f55\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showUserLoginByPwdActivity();
		}
		else if (operateState == 34) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u66f4\u65b0\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            	showRenewCertActivity();
            } else {
            	showSetCertPwdActivity(34);
            }
         }
		else if (operateState == 35) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			if(_intent.getExtras().getString("certID")!=null) {
				strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			}
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u64a4\u9500\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            if(!"".equals(strCertPwd) && strCertPwd.length() > 0 && !"".equals(strCertID)) {
            	showRevokeCertActivity();
            } else {
            	showGetCertBizs();
            }
         }
		else if (operateState == 80) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strCertSN = URLDecoder.decode(_intent.getExtras().getString("tbrCertSN"));

			if(_intent.getExtras().getString("extensions")!=null) {
				strExtInfos = URLDecoder.decode(_intent.getExtras().getString("extensions"));
			}

			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u53d8\u66f4\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            	showModifyCertActivity();
            } else {
            	showSetCertPwdActivity(80);
            }
         }
		else if (operateState == 44) {
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u67e5\u8be2\u8d26\u6237\u662f\u5426\u5b58\u5728\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showIsAccountExistedActivity();
        }
		else if (operateState == 45) {
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u624b\u673a\u53f7\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showGetMobileActivity();
        }
		else if (operateState == 46) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			if(_intent.getExtras().getString("newCertPWD") != null) {
				strNewCertPwd = URLDecoder.decode(_intent.getExtras().getString("newCertPWD"));
			}
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u91cd\u7f6e\u8bc1\u4e66\u53e3\u4ee4\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			if(!"".equals(strNewCertPwd) && strNewCertPwd.length() > 0) {
				showResetCertPwdActivity();
			} else {
				showSetCertPwdActivity(46);
			}
		}
		else if (operateState == 47) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strMobile = URLDecoder.decode(_intent.getExtras().getString("mobile"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u91cd\u7f6e\u624b\u673a\u53f7\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showSetMobileActivity();
		}
		else if (operateState == 49) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strUserType = URLDecoder.decode(_intent.getExtras().getString("sealType"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("sealID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u67e5\u8be2\u7535\u5b50\u5370\u7ae0\u72b6\u6001\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showQuerySealStatusActivity();
		}
		else if (operateState == 50) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strUserType = URLDecoder.decode(_intent.getExtras().getString("sealType"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("sealID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u7535\u5b50\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showGetSealActivity();
		}
		else if (operateState == 33) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			strPwd = URLDecoder.decode(_intent.getExtras().getString("PWD"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u91cd\u7f6e\u8d26\u6237\u5bc6\u7801\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showResetUserPasswordActivity();
        }
		else if (operateState == 53) {
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			strValiationCode = URLDecoder.decode(_intent.getExtras().getString("MAC"));
			if(_intent.getExtras().getString("mobile")!= null) {
				strMobile = URLDecoder.decode(_intent.getExtras().getString("mobile"));
			}
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8d26\u6237\u77ed\u4fe1\u9a8c\u8bc1\u7801\u6ce8\u518c\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showRegisterPersonalAccountActivity();
		}
		else if (operateState == 54) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u8ba4\u8bc1\u7b49\u7ea7\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountCertificationActivity();
		 }
		else if (operateState == 55) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
			strCertification = URLDecoder.decode(_intent.getExtras().getString("certification"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8bbe\u7f6e\u8d26\u6237\u8ba4\u8bc1\u7b49\u7ea7\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showSetAccountCertificationActivity();
		}
		else if (operateState == 57) {
			strCientName =  URLDecoder.decode(_intent.getExtras().getString("clientName"));
			strCurrentVersion =  URLDecoder.decode(_intent.getExtras().getString("currentVersion"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u5ba2\u6237\u7aef\u6700\u65b0\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetClientLatestInfoActivity();
		}
		else if (operateState == 58) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetPersonalInfoActivity();
		 }
		else if (operateState == 59) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u5df2\u767b\u5f55\u8d26\u6237\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountActivity();
		}
		else if (operateState == 64) {
			if(!"".equals(strTokenID) && strTokenID.length() > 0){
				strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			}			
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u5df2\u767b\u5f55\u8d26\u6237\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountExActivity();
		 }
		else if (operateState == 77) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u5df2\u767b\u5f55\u8d26\u6237\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetLoginAccountActivity();
		}
		else if (operateState == 60) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountAllCertActivity();
		}
		else if (operateState == 73) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountAllCertNoSealActivity();
		}
		else if (operateState == 61) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountAllSealActivity();
		}
		else if (operateState == 62) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountCertByIDActivity();
		}
		else if (operateState == 74) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("envSN"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountCertByEnvSNActivity();
        }
		else if (operateState == 75) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certSN"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountCertByCertSNActivity();
        }
		else if (operateState == 76) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("deviceSN"));
			strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountCertByDeviceSNActivity();
        }
		else if (operateState == 63) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("sealID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...",  false);

			showGetAccountSealByIDActivity();
        }
		else if (operateState == 65) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("sealSN"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...",  false);

			showGetAccountSealBySealSNActivity();
		}
		else if (operateState == 72) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("certSN"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...",  false);

			showGetAccountSealByCertSNActivity();
        }
		else if (operateState == 66) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strRequestNumber = URLDecoder.decode(_intent.getExtras().getString("requestNumber"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5fae\u4fe1\u652f\u4ed8\u7edf\u4e00\u4e0b\u5355\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showWeChatPayUnifiedorderActivity();
		}
		else if (operateState == 67) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOutTradeNo = URLDecoder.decode(_intent.getExtras().getString("out_trade_no"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5fae\u4fe1\u652f\u4ed8\u67e5\u8be2\u8ba2\u5355\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showWeChatPayQueryOrderActivity();
		}
		else if (operateState == 71) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAuthKeyID = URLDecoder.decode(_intent.getExtras().getString("authKeyID"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNo"));
			strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");
			bIsDebug = _intent.getExtras().getBoolean("IsDebug");

			if(_intent.getExtras().getString("validity")!=null) {
				strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
			}

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u751f\u6210\u8bc1\u4e66\u8bf7\u6c42\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetApplyCertRequestActivity();
		}
		else if (operateState == 78) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strCertAlias = URLDecoder.decode(_intent.getExtras().getString("newCertAlias"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u4fee\u6539\u8bc1\u4e66\u522b\u540d\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showChangeCertAliasActivity();
		}
		else if (operateState == 79) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertSN = URLDecoder.decode(_intent.getExtras().getString("tbrCertSN"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
			strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
			if(_intent.getExtras().getString("devType")!=null) {
				strDevType = URLDecoder.decode(_intent.getExtras().getString("devType"));
			}
			if(_intent.getExtras().getString("extInfos")!=null) {
				strExtInfos = URLDecoder.decode(_intent.getExtras().getString("extInfos"));
			}
			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8bc1\u4e66\u91cd\u7b7e\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);
            
            if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            	showReissueCertActivity();
            } else {
            	showSetCertPwdActivity(79);
            }  	

		}
		else if (operateState == 81) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8d26\u6237\u81ea\u52a8\u767b\u5f55\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showUserAutoLoginActivity();
        }
		else if (operateState == 82) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
			strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));

			strAgentName =  URLDecoder.decode(_intent.getExtras().getString("agentName"));
			strAgentMobile =  URLDecoder.decode(_intent.getExtras().getString("agentMobile"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			if(_intent.getExtras().getString("partnerReqNO")!= null) {
				strPartnerReqNO =  URLDecoder.decode(_intent.getExtras().getString("partnerReqNO"));
			}

			if(_intent.getExtras().getString("creditNumber")!= null) {
				strCreditNumber = URLDecoder.decode(_intent.getExtras().getString("creditNumber"));
			}
			if(_intent.getExtras().getString("organizationCode")!= null) {
				strOrganizationCode = URLDecoder.decode(_intent.getExtras().getString("organizationCode"));
			}
			if(_intent.getExtras().getString("icRegistrationNumber")!= null) {
				strIcRegistrationNumber = URLDecoder.decode(_intent.getExtras().getString("icRegistrationNumber"));
			}
			if(_intent.getExtras().getString("taxationNumber")!= null) {
				strTaxationNumber = URLDecoder.decode(_intent.getExtras().getString("taxationNumber"));
			}
			if(_intent.getExtras().getString("institutionsNumber")!= null) {
				strInstitutionsNumber = URLDecoder.decode(_intent.getExtras().getString("institutionsNumber"));
			}
			if(_intent.getExtras().getString("insuranceNumber")!= null) {
				strInsuranceNumber = URLDecoder.decode(_intent.getExtras().getString("insuranceNumber"));
			}

			if(_intent.getExtras().getString("agentPaperType")!= null) {
				strAgentPaperType = URLDecoder.decode(_intent.getExtras().getString("agentPaperType"));
			}

			if(_intent.getExtras().getString("agentPaperNO")!= null) {
				strAgentPaperNO = URLDecoder.decode(_intent.getExtras().getString("agentPaperNO"));
			}
			if(_intent.getExtras().getString("agentEmail")!= null) {
				strAgentEmail = URLDecoder.decode(_intent.getExtras().getString("agentEmail"));
			}

			if(_intent.getExtras().getString("validity")!= null) {
				strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
			}
			if(_intent.getExtras().getString("certLevel")!= null) {
				strCertLevel = URLDecoder.decode(_intent.getExtras().getString("certLevel"));
			}
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			}
			if(_intent.getExtras().getString("devType")!=null) {
				strDevType = URLDecoder.decode(_intent.getExtras().getString("devType"));
			}
                    
			if(_intent.getExtras().getString("extInfos")!=null) {
			    strExtInfos = URLDecoder.decode(_intent.getExtras().getString("extInfos"));
			}
			if("".equals(strAgentPaperType)) {
				strAgentPaperType = "1";
			}

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingApplyCertView("\u7533\u8bf7\u5355\u4f4d\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");

            if(!"".equals(strCertPwd) && strCertPwd.length() > 0) {
            	showApplyOrgCertActivity();
            } else {
            	showSetCertPwdActivity(82);
            }
        }
        else if (operateState == 96) {
        	strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
        	strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
        	strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));        	
        	strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));
        	
        	strAgentName =  URLDecoder.decode(_intent.getExtras().getString("agentName"));
        	strAgentMobile =  URLDecoder.decode(_intent.getExtras().getString("agentMobile"));        
        	
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");
        	        	
			if(_intent.getExtras().getString("partnerReqNO")!= null) {
				strPartnerReqNO =  URLDecoder.decode(_intent.getExtras().getString("partnerReqNO"));
        	}
        
			if(_intent.getExtras().getString("creditNumber")!= null) {
				strCreditNumber = URLDecoder.decode(_intent.getExtras().getString("creditNumber"));
        	}
			if(_intent.getExtras().getString("organizationCode")!= null) {
				strOrganizationCode = URLDecoder.decode(_intent.getExtras().getString("organizationCode"));
			}
			if(_intent.getExtras().getString("icRegistrationNumber")!= null) {
				strIcRegistrationNumber = URLDecoder.decode(_intent.getExtras().getString("icRegistrationNumber"));
			}
			if(_intent.getExtras().getString("taxationNumber")!= null) {
				strTaxationNumber = URLDecoder.decode(_intent.getExtras().getString("taxationNumber"));
			}
			if(_intent.getExtras().getString("institutionsNumber")!= null) {
				strInstitutionsNumber = URLDecoder.decode(_intent.getExtras().getString("institutionsNumber"));
			}
			if(_intent.getExtras().getString("insuranceNumber")!= null) {
				strInsuranceNumber = URLDecoder.decode(_intent.getExtras().getString("insuranceNumber"));
			}        	
        	
			if(_intent.getExtras().getString("agentPaperType")!= null) {
				strAgentPaperType = URLDecoder.decode(_intent.getExtras().getString("agentPaperType"));
        	}
			if(_intent.getExtras().getString("agentPaperNO")!= null) {
				strAgentPaperNO = URLDecoder.decode(_intent.getExtras().getString("agentPaperNO"));
        	}	
			if(_intent.getExtras().getString("agentEmail")!= null) {
				strAgentEmail = URLDecoder.decode(_intent.getExtras().getString("agentEmail"));
			}
        	
			if(_intent.getExtras().getString("certLevel")!= null) {
				strCertLevel = URLDecoder.decode(_intent.getExtras().getString("certLevel"));
        	}
			if(_intent.getExtras().getString("validity")!= null) {
				strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
        	}        	
			if(_intent.getExtras().getString("certPWD")!=null) {
				strCertPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
        	}   
			if(_intent.getExtras().getString("devType")!=null) {
	        	strDevType = URLDecoder.decode(_intent.getExtras().getString("devType"));
        	}
			if(_intent.getExtras().getString("extInfos")!=null) {
	        	strExtInfos = URLDecoder.decode(_intent.getExtras().getString("extInfos"));
        	}    
    		if("".equals(strAgentPaperType)) {
				strAgentPaperType = "1";
	    	}
            
            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingApplyCertView("\u7533\u8bf7\u5355\u4f4d\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...");
            showApplyOrgCertLiteActivity();
        }
		else if (operateState == 83) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			if(_intent.getExtras().getString("ifaaReq")!= null) {
				strIFAAReq = URLDecoder.decode(_intent.getExtras().getString("ifaaReq"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("ifaa\u6ce8\u518c\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIFAARegisterActivity();
		}
		else if (operateState == 84) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			if(_intent.getExtras().getString("ifaaReq")!= null) {
				strIFAAReq = URLDecoder.decode(_intent.getExtras().getString("ifaaReq"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("ifaa\u8ba4\u8bc1\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIFAAAuthActivity();
		}
		else if (operateState == 85) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			if(_intent.getExtras().getString("ifaaReq") != null) {
				strIFAAReq = URLDecoder.decode(_intent.getExtras().getString("ifaaReq"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("ifaa\u6ce8\u9500\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIFAADeRegisterActivity();
		}
		else if (operateState == 86) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			if(_intent.getExtras().getString("ifaaReq")!= null) {
				strIFAAReq = URLDecoder.decode(_intent.getExtras().getString("ifaaReq"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u67e5\u8be2ifaa\u6ce8\u518c\u72b6\u6001\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showCheckIFAAStatusActivity();
		}
		else if (operateState == 87) {
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u68c0\u6d4b\u8bbe\u5907\u662f\u5426\u652f\u6301ifaa\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIsSupportIFAAActivity();
		}
		else if (operateState == 88) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u5355\u4f4d\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountAllOrgInfoActivity();
		}
		else if (operateState == 106) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u5355\u4f4d\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountAllAuthOrgInfoActivity();
		}
		else if (operateState == 89) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6307\u5b9a\u5355\u4f4d\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountOrgInfoByNameActivity();
		}
		else if (operateState == 90) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5220\u9664\u8d26\u6237\u6307\u5b9a\u5355\u4f4d\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showDeleteOrgInfoByNameActivity();
		}
		else if (operateState == 91) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertSN = URLDecoder.decode(_intent.getExtras().getString("certSN"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8bc1\u4e66\u5bf9\u5e94\u7684\u5f00\u901a\u5e94\u7528\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetCertAppInfoByCertSNActivity();
		}
		else if (operateState == 92) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8bc1\u4e66\u5bf9\u5e94\u7684\u5f00\u901a\u5e94\u7528\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetCertAppInfoByCertIDActivity();
		}
		else if (operateState == 93) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u6240\u6709\u8bc1\u4e66\u5f00\u901a\u5e94\u7528\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAllCertAppInfoActivity();
		}
		else if (operateState == 94) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOrgName = URLDecoder.decode(_intent.getExtras().getString("orgName"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
			strLRName = URLDecoder.decode(_intent.getExtras().getString("LRName"));
			strLRPaperType = URLDecoder.decode(_intent.getExtras().getString("LRPaperType"));
			strLRPaperNO = URLDecoder.decode(_intent.getExtras().getString("LRPaperNO"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5355\u4f4d\u4fe1\u606f\u8ba4\u8bc1\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showAuthOrgActivity();
		}
		else if (operateState == 109) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOrgName = URLDecoder.decode(_intent.getExtras().getString("orgName"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));

			if(_intent.getExtras().getString("LRName")!= null) {
				strLRName = URLDecoder.decode(_intent.getExtras().getString("LRName"));
			}

			if(_intent.getExtras().getString("LRPaperType")!= null) {
				strLRPaperType = URLDecoder.decode(_intent.getExtras().getString("LRPaperType"));
			}

			if(_intent.getExtras().getString("LRPaperNO")!= null) {
				strLRPaperNO = URLDecoder.decode(_intent.getExtras().getString("LRPaperNO"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5355\u4f4d\u4fe1\u606f\u8ba4\u8bc1\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showVerifyOrgActivity();
		}
		else if (operateState == 131) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5355\u4f4d\u4fe1\u606f\u8ba4\u8bc1\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetOrgInfoActivity();
		}
		else if (operateState == 112) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOrgName = URLDecoder.decode(_intent.getExtras().getString("orgName"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
			strCertification = URLDecoder.decode(_intent.getExtras().getString("certification"));
			strLRName = URLDecoder.decode(_intent.getExtras().getString("LRName"));
			strLRPaperType = URLDecoder.decode(_intent.getExtras().getString("LRPaperType"));
			strLRPaperNO = URLDecoder.decode(_intent.getExtras().getString("LRPaperNO"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6dfb\u52a0\u5355\u4f4d\u4fe1\u606f\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showAddOrgInfoActivity();
		}
		else if (operateState == 97) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("sealID"));
			strUserType = URLDecoder.decode(_intent.getExtras().getString("sealType"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strSealStatus = URLDecoder.decode(_intent.getExtras().getString("sealStatus"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8bbe\u7f6e\u5370\u7ae0\u72b6\u6001\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showSetSealStatusActivity();
		}
		else if (operateState == 107) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("sealID"));
			strUserType = URLDecoder.decode(_intent.getExtras().getString("sealType"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u64a4\u9500\u7535\u5b50\u5370\u7ae0\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showRevokeSealActivity();
		}
		else if (operateState == 101) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u67e5\u8be2\u6240\u6709\u5e94\u7528\u5217\u8868\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showQueryAllCertAppActivity();
		}
		else if (operateState == 102) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u67e5\u8be2\u5df2\u5f00\u901a\u5e94\u7528\u5217\u8868\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showQueryCertAppActivity();
		}
		else if (operateState == 108) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertSN = URLDecoder.decode(_intent.getExtras().getString("certSN"));
			strCertAppInfo = URLDecoder.decode(_intent.getExtras().getString("certAPPInfo"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8bbe\u7f6e\u6307\u5b9a\u8bc1\u4e66\u7684\u5f00\u901a\u5e94\u7528\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showSetCertAppInfoByCertSNActivity();
		}
		else if (operateState == 103) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strAppOids =  URLDecoder.decode(_intent.getExtras().getString("appOIDs"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5f00\u901a\u5e94\u7528\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showApplyCertAppActivity();
		}
		else if (operateState == 104) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strAppOids =  URLDecoder.decode(_intent.getExtras().getString("appOIDs"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u66f4\u65b0\u5e94\u7528\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showRenewCertAppActivity();
		}
		else if (operateState == 105) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strAppOids =  URLDecoder.decode(_intent.getExtras().getString("appOIDs"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u64a4\u9500\u5e94\u7528\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showRevokeCertAppActivity();
		}
		else if (operateState == 115) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));

			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountAllCertByOrgNameActivity();
		 }
		else if (operateState == 98) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOrderUid = URLDecoder.decode(_intent.getExtras().getString("orderUID"));
			strAmount = URLDecoder.decode(_intent.getExtras().getString("amount"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u652f\u4ed8\u5b9d\u652f\u4ed8\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showAliPayActivity();
        }
		else if (operateState == 99) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOrderUid = URLDecoder.decode(_intent.getExtras().getString("orderUID"));
			strAmount = URLDecoder.decode(_intent.getExtras().getString("amount"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u5fae\u4fe1\u652f\u4ed8\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showWXPayActivity();
        }
		else if (operateState == 100) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOrderUid = URLDecoder.decode(_intent.getExtras().getString("orderUID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u67e5\u8be2\u652f\u4ed8\u7ed3\u679c\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showQueryPayActivity();
		}
		else if (operateState == 113) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u94f6\u884c\u5217\u8868\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetBankListActivity();
		}
		else if (operateState == 110) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
        	strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
        	strOrgBankName = URLDecoder.decode(_intent.getExtras().getString("orgBankName"));
        	strOrgBankNO = URLDecoder.decode(_intent.getExtras().getString("orgBankNO"));
        	strBankID = URLDecoder.decode(_intent.getExtras().getString("bankID"));

        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u7533\u8bf7\u5bf9\u516c\u6253\u6b3e\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showApplyOrgPayActivity();
		}
		else if (operateState == 111) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strTxSN = URLDecoder.decode(_intent.getExtras().getString("txSN"));
			strAmount = URLDecoder.decode(_intent.getExtras().getString("amount"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u8ba4\u8bc1\u5bf9\u516c\u6253\u6b3e\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showAuthOrgPayActivity();
		}
		else if (operateState == 114) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
        	strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));

        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u67e5\u8be2\u5bf9\u516c\u6253\u6b3e\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showQueryOrgPayActivity();
		}
		else if (operateState == 116) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
        	strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
        	strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
			strValiationCode = URLDecoder.decode(_intent.getExtras().getString("MAC"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showAuthLRByMACActivity();
		}
		else if (operateState == 117) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strSealID = URLDecoder.decode(_intent.getExtras().getString("sealID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showVerifySealActivity();
		}
		else if (operateState == 118) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIsOrgCertFreeActivity();
		}
		else if (operateState == 119) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strMobile = URLDecoder.decode(_intent.getExtras().getString("mobile"));
			strNotifyMode = URLDecoder.decode(_intent.getExtras().getString("notifyType"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showSendSMSNotifyActivity();
		}
		else if (operateState == 120) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertSN = URLDecoder.decode(_intent.getExtras().getString("tbrCertSN"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIsOrgCertFreeUpdateActivity();
		}
		else if (operateState == 121) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertSN = URLDecoder.decode(_intent.getExtras().getString("tbrCertSN"));
			if(_intent.getExtras().getString("validity") != null) {
				strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showRenewCertApplyActivity();
		}
		else if (operateState == 122) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strRequestNumber = URLDecoder.decode(_intent.getExtras().getString("requestNumber"));
			strCertSN = URLDecoder.decode(_intent.getExtras().getString("tbrCertSN"));
			strPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showRenewCertDownloadActivity();
		}
		else if (operateState == 123) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strPwd = URLDecoder.decode(_intent.getExtras().getString("certPWD"));
			if(_intent.getExtras().getString("partnerReqNO")!= null) {
				strPartnerReqNO = URLDecoder.decode(_intent.getExtras().getString("partnerReqNO"));
			}
			strDelegateeName = URLDecoder.decode(_intent.getExtras().getString("delegateeName"));
			strDelegateePaperType = URLDecoder.decode(_intent.getExtras().getString("delegateePaperType"));
			strDelegateePaperNO = URLDecoder.decode(_intent.getExtras().getString("delegateePaperNO"));
            strDelegateeMobile = URLDecoder.decode(_intent.getExtras().getString("delegateeMobile"));
            strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));
            strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
            strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));
            strCertType = URLDecoder.decode(_intent.getExtras().getString("certType"));
            strCertLevel = URLDecoder.decode(_intent.getExtras().getString("certLevel"));
            if(_intent.getExtras().getString("validity")!= null) {
            	strValidity = URLDecoder.decode(_intent.getExtras().getString("validity"));
			}
            if(_intent.getExtras().getString("extInfos")!=null) {
	        	strExtInfos = URLDecoder.decode(_intent.getExtras().getString("extInfos"));
        	}
			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showAuthorizeCertApplicationActivity();
		}
		else if (operateState == 124) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAuthorizationsActivity();
		}
		else if (operateState == 125) {
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u9a8c\u8bc1\u6cd5\u5b9a\u4ee3\u8868\u4eba\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIsPwdSetActivity();
		}
		else if (operateState == 126) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAccountName = URLDecoder.decode(_intent.getExtras().getString("accountName"));
			strCommonName = URLDecoder.decode(_intent.getExtras().getString("commonName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetAccountCertsByCommonNameActivity();
		}
		else if (operateState == 127) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strCertID = URLDecoder.decode(_intent.getExtras().getString("certID"));
			strSealState = URLDecoder.decode(_intent.getExtras().getString("sealState"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showSetSealStateActivity();
		}
		else if (operateState == 128) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showIsValidApplicationActivity();
		}
		else if (operateState == 129) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strBizType = URLDecoder.decode(_intent.getExtras().getString("bizType"));
			strBizTime = URLDecoder.decode(_intent.getExtras().getString("bizTime"));

			if(_intent.getExtras().getString("message")!= null) {
				strResult = URLDecoder.decode(_intent.getExtras().getString("message"));
			}

			if(_intent.getExtras().getString("appID")!= null) {
				strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showUploadRecordActivity();
		}
		else if (operateState == 130) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strPaperType = URLDecoder.decode(_intent.getExtras().getString("paperType"));
			strPaperNo = URLDecoder.decode(_intent.getExtras().getString("paperNO"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetSealPicsActivity();
        }
		else if (operateState == 132) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strIssuerName = URLDecoder.decode(_intent.getExtras().getString("issuerName"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetCertChainActivity();
		}
		else if (operateState == 133) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strQRCodeSN = URLDecoder.decode(_intent.getExtras().getString("qrCodeSN"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetQRCodeSNActivity();
		}
		else if (operateState == 134) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strSignBizNO = URLDecoder.decode(_intent.getExtras().getString("signBizNO"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showGetSignBizDataActivity();
		}
		else if (operateState == 135) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));

			strSignBizNO = URLDecoder.decode(_intent.getExtras().getString("signBizNO"));

			if(_intent.getExtras().getString("signValue") != null) {
				strSignValue = URLDecoder.decode(_intent.getExtras().getString("signValue"));
			}

			if(_intent.getExtras().getString("errMsg") != null) {
				strErrMsg = URLDecoder.decode(_intent.getExtras().getString("errMsg"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showUploadSignValueActivity();
		}
		else if (operateState == 136) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strBizType = URLDecoder.decode(_intent.getExtras().getString("bizType"));
			if(_intent.getExtras().getString("isBar") != null) {
				strIsBar = URLDecoder.decode(_intent.getExtras().getString("isBar"));
			}
			if(_intent.getExtras().getString("QRContent")!=null) {
				strQRContent = URLDecoder.decode(_intent.getExtras().getString("QRContent"));
			}
			if(_intent.getExtras().getString("creditNumber") != null) {
				strCreditNumber =  URLDecoder.decode(_intent.getExtras().getString("creditNumber"));
			}

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

            showLoadingView("\u83b7\u53d6\u8d26\u6237\u6240\u6709\u8bc1\u4e66\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

            showEBLManageActivity();
		}
		else {
        	bNeedTip = _intent.getExtras().getBoolean("NeedTip");

        	setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u6570\u636e\u52a0\u8f7d\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showCertLoginActivity();
		}
	}
}
