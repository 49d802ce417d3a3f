package com.alderel.umplus.dao;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.umplus.activity.CertBizsListActivity;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.activity.DaoScanActivity;
import com.alderel.umplus.activity.GetSMSCodeActivity;
import com.alderel.umplus.activity.SetCertPwdActivity;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertAppInfo;
import com.alderel.umplus.model.CertBizs;
import com.alderel.umplus.model.OrgInfo;
import com.alderel.umplus.model.SealInfo;
import com.alderel.umplus.service.GetAppLicenceService;
import com.alderel.umplus.util.WebClientUtil;
import com.alderel.umplus.util.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URLDecoder;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

/**
 * Loading this class runs the static block below, which inserts the Spongy Castle provider at
 * position 1. It then comes first in JCA lookups that name no provider, for the whole process.
 */
public class MainActivity extends Activity {
	/**
	 * This flag is static, so it is shared by every instance of this activity and outlives any one
	 * of them.
	 */
	public static boolean m_bIsInited = false;
	private static final int LOGIN_SIGN_SUCCESS = 0x2;
	private static final int LOGIN_SIGN_FAILURE = 0x1;
	private SharedPreferences sharedPrefs;
	private String strAccountID = "";
	private String strAccountName = "";
	private String strAccountType = "1";
	private String strResult = "";
	private String strSign = "";
	private String strServiecNo = "";
	private String strCertSN = "";
	private String strCertType = "";
	private String strContainerID = "";
	private String strCert = "";
	private String strAppName = "";
	private String strAppURL = "";
	private String strSource = "";
	private String strUniCode = "";
	private String strAccName = "";
	private String strAccPwd = "";
	private String strMsgWrapper = "";
	private String strCallbackURL = "";
	private String strScanMode = "";
	private String strScanType = "";
	private String strDecryptMsg = "";
	private String strQRContent = "";
	private String strMobile = "";
	private String strValiationCode = "";
	private String strPwdHash = "";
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
	private String strLRMobile = "";
	private String strOrgType = "";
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
	private String strOldPwd = "";
	private String strItemNo = "";
	private String strCertChain = "";
	private String strOCRFlag = "";
	private String strOCRKey = "";
	/**
	 * Flags here are kept as strings such as "true" and "false", so compare them with equals() and
	 * never with ==.
	 */
	private String strAuthFlag = "true";
	private String strCopyIDPhoto = "";
	private String strPackageName = "";
	private String strRequestNumber = "";
	private String strExtInfos = "";

	/**
	 * These are Boolean wrappers, not primitives, so assigning null makes any later unboxing throw
	 * NullPointerException.
	 */
	private Boolean bNeedTip = true;
	private Boolean bNeedFaceAuth = false ;
	private Boolean bIsDebug = false;
	private boolean isJSONDate = false;

	private String strBGColor = "";
	private String strTextColor = "";

	private String strSignPri = "";
	private String strPubKey = "";
	private String strCertification = "";
	private String strCientName = "";
	private String strCurrentVersion = "";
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
	private String strOrgUID = "";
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
	private ProgressDialog progDialog = null;

	private Intent intentAppService = null;

	/**
	 * The codes 0x0b to 0x11 are all distinct from each other and from the login codes 0x1 and
	 * 0x2. A new code should not reuse any of these values.
	 */
	private final int LOG_TYPE_LOGIN = 0x0b;
	private final int LOG_TYPE_SIGN = 0x0c;
	private final int LOG_TYPE_SIGNEX = 0x11;
	
	private final int LOG_TYPE_SCAN = 0x0d;
	private final int SET_CERT_PWD_CODE = 0x0e;
	private final int GET_SMS_MSG_CODE = 0x0f;
	private final int GET_CERT_BIZS_CODE = 0x10;

	/**
	 * Both class names below sit under this package, so renaming the package means updating all
	 * three strings together.
	 */
	private final String UM_PACKAGE_NAME = "com.alderel.umandroid";
	private final String UM_CLASS_NAME = "com.alderel.umandroid.DaoActivity";
	private final String UM_SCAN_CLASS_NAME = "com.alderel.umandroid.DaoScanActivity";
	
	/////////////// 登录结果描述信息/////////////////
	private final String LOGIN_RESULT_OK_DESC = "数字证书登录成功";
	/////////////// 签名结果描述信息/////////////////
	private final String SIGN_RESULT_OK_DESC = "数字证书签名成功";
	/////////////// 扫码登录结果描述信息/////////////////
	private final String SCAN_LOGIN_RESULT_OK_DESC = "扫码登录成功";
	/////////////// 扫码签名结果描述信息/////////////////
	private final String SCAN_SIGN_RESULT_OK_DESC = "扫码签名成功";
	
	private int operateState = 0;

	private int resState = 1;
	private boolean bLock = false;

	private boolean isSealEx = false;

	static {
		// 将BC库加载到JVM中
		Security.insertProviderAt(new BouncyCastleProvider(), 1);
	}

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
		else if (operateState == 56) {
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
			if(_intent.getExtras().getString("tokenID") != null){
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
		else if (operateState == 32) {
			strTokenID = URLDecoder.decode(_intent.getExtras().getString("tokenID"));
			strOldPwd = URLDecoder.decode(_intent.getExtras().getString("oldPwd"));
			strPwd = URLDecoder.decode(_intent.getExtras().getString("newPwd"));
			strAppName = URLDecoder.decode(_intent.getExtras().getString("appID"));

			bNeedTip = _intent.getExtras().getBoolean("NeedTip");

			setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

			showLoadingView("\u4fee\u6539\u8d26\u6237\u5bc6\u7801\u4e2d,\u8bf7\u8010\u5fc3\u7b49\u5f85...", false);

			showChangeUserPasswordActivity();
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

    /***
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // Back press while locked hands off to DoResultActivity; otherwise it is treated as a user
        // cancel.
        if (bLock) {
            DoResultActivity();
        } else {
            showExitFrame();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key-down, so the framework's default key handling does
        // not run for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 用户退出
     */
    private void showExitFrame() {
        // Cancel result, e.g. {"returnCode":10030,"returnMsg":"操作取消"}.
        JSONObject jo = new JSONObject();
        jo.put("returnCode", 10030);
        jo.put("returnMsg", "操作取消");
        strResult = jo.toString();

        // The result must be stored before the notify below, so a thread waiting on UniTrust.sLock
        // reads this result once it wakes.
        Result.setPayResult(strResult);
        // notify() has to hold the monitor of sLock, hence the synchronized block.
        synchronized (UniTrust.sLock)
        {
            try {
                UniTrust.sLock.notify();
            }catch (Exception e)
            {

            }
        }

        // The activity finishes only after the waiter has been signalled.
        finish();
    }

    /**
     * 初始化应用
     */
    private void showGetAppLicenceActivity() {
        // Handler on the main looper, so dialog calls posted from the worker threads run on the UI
        // thread.
        final Handler handler = new Handler(getMainLooper());

        String strPkgName = "";
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Package of the top running task. If the lookup throws, _pkgName stays "".
            strPkgName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10025);
            jo.put("returnMsg", "初始化应用失败:" + e.getMessage());
            String strResult = jo.toString();
            Result.setPayResult(strResult);
            // A 10025 result is reported here, and the worker below is still started.
            ShowResultDlg(operateState);
        }
        final String _pkgName = strPkgName;

        new Thread() {
            @Override
            public void run() {
                // No progress tip is shown when the top package equals this one package name, even
                // if bNeedTip is true.
                if (bNeedTip && !"com.garlator.credit".equals(_pkgName))
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在获取应用授权许可中...");
                        }
                    });
                try {
                    // commit() writes synchronously, which is acceptable here because this runs
                    // off the UI thread.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Server URLs and public key are persisted before getAppLicence, whatever its
                    // outcome.
                    editor.putString("UMSP_SERVER_URL", strUMSPServerUrl);
                    editor.putString("UMSP_SERVER_URL_OLD", strUMSPServerUrlOld);
                    editor.putString("UCM_SERVER_URL", strUCMServerUrl);
                    editor.putString("UCM_SERVER_URL_OLD", strUCMServerUrlOld);
                    editor.putString("PUBLIC_KEY", strPubKey);

                    editor.commit();

                    // A state of 1 is the only value treated as success.
                    int state = uniTrustFunc.getAppLicence(strAppName,
                            strAuthKeyID,
                            strPackageName,
                            strSignAlg,
                            strSignature,
                            strSignPri);

                    // The dialog is closed before the result is built, whether or not it was
                    // shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if (1 == state) {
                        // This block runs only the first time success is recorded, while
                        // GET_APP_LICENCE is still empty. Later successes skip it.
                        if ("".equals(sharedPrefs.getString("GET_APP_LICENCE", ""))) {
                            GetAppLicenceService.mActivity = MainActivity.this;

                            editor = sharedPrefs.edit();
                            editor.putString("GET_APP_LICENCE", "1");

                            editor.putString("appID", strAppName);
                            editor.putString("authKeyID", strAuthKeyID);
                            editor.putString("appPackageName", strPackageName);
                            editor.putString("signAlg", strSignAlg);
                            editor.putString("signature", strSignature);

                            // Counts first-time records. A missing key starts at 0, so the first
                            // store is 1.
                            int upCount = sharedPrefs.getInt("GET_APP_LICENCE_COUNT", 0);
                            upCount++;
                            editor.putInt("GET_APP_LICENCE_COUNT", upCount);

                            editor.commit();

                            // Reloads the in-memory licence from the "licence" preference, which
                            // this method never writes itself.
                            UniTrustFunc.m_Licence = sharedPrefs.getString("licence", "");
                        }

                        Map<String, Boolean> map = new HashMap<>();
                        JSONObject jo;
                        // hasLicense reflects only whether m_Licence is non-empty. property comes
                        // from isLicenseProperty (default 0), or is 0 without a licence.
                        if (!"".equals(UniTrustFunc.m_Licence)) {
                            map.put("hasLicense", true);
                            jo = JSONObject.fromObject(map);
                            jo.put("property", sharedPrefs.getInt("isLicenseProperty", 0));
                        } else {
                            map.put("hasLicense", false);
                            jo = JSONObject.fromObject(map);
                            jo.put("property", 0);
                        }

                        // Success example:
                        // {"returnCode":0,"returnMsg":"获取应用授权许可成功","result":{"hasLicense":true,"property":0}}.
                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "获取应用授权许可成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10025);
                        jo.put("returnMsg", "初始化应用失败");
                        String strResult = jo.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    // Any exception from prefs, the licence call or result building ends as 10025
                    // with the exception message appended.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10025);
                    jo.put("returnMsg", "初始化应用失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 用户注册
     */
    private void showUserRegisterActivity() {
        // Registers an account through userRegisterFromTPA on a worker thread.
        final Handler handler = new Handler(getMainLooper());

        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在注册账户中...");
                        }
                    });
                try {
                    String strAccountUid = uniTrustFunc.userRegisterFromTPA(strAccountType, strAccountName,
                            strCommonName, strPaperType,
                            strPaperNo, strAppName,
                            strPwd, strAuthKeyID,
                            strSignAlg, strSignature,
                            strLicence, strMobile,
                            strEmail, strOrgName);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // An empty UID is not reported as success. Only a non-empty UID yields
                    // {"result":{"accountUID":...}}.
                    if (!"".equals(strAccountUid)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("accountUID", strAccountUid);
                        JSONObject jo = JSONObject.fromObject(map);

                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "注册账户成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                    	JSONObject jo = new JSONObject();
                    	jo.put("returnCode", 10035);
                    	jo.put("returnMsg", "注册账户失败");
                    	Result.setPayResult(jo.toString());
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
                    // Register failure, e.g. "注册账户失败:" followed by the exception message.
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10035);
                    jo.put("returnMsg", "注册账户失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 获取登录请求
     */
    private void showLoginRequestActivity() {
        // Fetches a login request for strAccountID on a worker thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在获取登录请求中...");
                        }
                    });

                try {
                    // This local is separate from the strLoginRequest field; the field, not this
                    // value, is what showUserLoginActivity sends.
                    String strLoginRequest = uniTrustFunc.getTPALoginRequest(strAccountID);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Only a non-empty request is reported, as {"result":{"loginRequest":...}}.
                    if (!"".equals(strLoginRequest)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("loginRequest", strLoginRequest);
                        JSONObject jo = JSONObject.fromObject(map);

                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "获取登录请求成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                    	JSONObject jo = new JSONObject();
                    	jo.put("returnCode", 10004);
                    	jo.put("returnMsg", "获取登录请求失败");
                    	Result.setPayResult(jo.toString());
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
                    jo.put("returnCode", 10004);
                    jo.put("returnMsg", "获取登录请求失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 用户登录
     */
    private void showUserLoginActivity() {
        // Logs in with the login request, signature and key fields already set on this activity.
        final Handler handler = new Handler(getMainLooper());

        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在登录中...");
                        }
                    });

                try {
                    // The final false is passed through to loginFromTPA unchanged.
                    String strUserToken = uniTrustFunc.loginFromTPA(strAccountID, strLoginRequest,
                            strSignAlg, strSignature, strAuthKeyID, strSignPri, false);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Only a non-empty token is reported, as {"result":{"tokenID":...}}.
                    if (!"".equals(strUserToken)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("tokenID", strUserToken);
                        JSONObject jo = JSONObject.fromObject(map);

                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "用户登录成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                    	JSONObject jo = new JSONObject();
                    	jo.put("returnCode", 10005);
                    	jo.put("returnMsg", "用户登录失败");
                    	Result.setPayResult(jo.toString());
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
                    jo.put("returnCode", 10005);
                    jo.put("returnMsg", "用户登录失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 用户退出
     */
    private void showUserLogoutActivity() {
        // Logs out the account identified by strTokenID.
        final Handler handler = new Handler(getMainLooper());

        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("账户正在退出中...");
                        }
                    });
                try {
                    // This local is separate from the strUserType field; it is only tested for
                    // emptiness.
                    String strUserType = uniTrustFunc.userLogout(strTokenID);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Success carries no "result" object, only returnCode 0 and the message.
                    if (!"".equals(strUserType)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "用户退出成功");
                        String strResult = jo.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                    	JSONObject jo = new JSONObject();
                    	jo.put("returnCode", 10006);
                    	jo.put("returnMsg", "用户退出失败");
                    	Result.setPayResult(jo.toString());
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
                    jo.put("returnCode", 10006);
                    jo.put("returnMsg", "用户退出失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 申请证书
     */
    private void showApplyCertActivity() {
        // Runs on the calling thread before any worker starts, so a token that is not valid Base64
        // throws to the caller instead of producing a 10024 result.
        String strToken = new String(Base64.decode(strTokenID));
        // throws if the decoded token holds no '&'
        strToken.substring(0, strToken.indexOf("&"));

        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    // The worker only posts; applyCert itself runs on the UI thread via the
                    // main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                uniTrustFunc.applyCert(strTokenID,
                                        strAuthKeyID,
                                        strCommonName,
                                        strPaperType,
                                        strPaperNo,
                                        strCertType,
                                        strSignAlg,
                                        strSignature,
                                        strValidity,
                                        strCertPwd,
                                        strDevType,
                                        bNeedTip,
                                        strExtInfos);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Already on the UI thread here, so the dialog is closed directly
                                // rather than posted.
                                closeProgDlg();
                                JSONObject jo = new JSONObject();
                                jo.put("returnCode", 10024);
                                jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                                String strResult = jo.toString();

                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    // The outer catch covers only failures of the post itself, not of applyCert,
                    // which the inner catch handles.
                    e.printStackTrace();
                    closeProgDlg();
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10024);
                    jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 申请证书 精简版
     */
    private void showApplyCertLiteActivity() {
        // A malformed Base64 token throws here on the calling thread, before the worker starts.
        String strToken = new String(Base64.decode(strTokenID));
        // throws if the decoded token holds no '&'
        strToken.substring(0, strToken.indexOf("&"));

        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    // As in showApplyCertActivity, applyCertLite runs on the UI thread through
                    // this post.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String strRet = uniTrustFunc.applyCertLite(strTokenID,
                                        strAuthKeyID,
                                        strCommonName,
                                        strPaperType,
                                        strPaperNo,
                                        strCertType,
                                        strSignAlg,
                                        strSignature,
                                        strValidity,
                                        strCertPwd,
                                        strDevType,
                                        bNeedTip,
                                        strExtInfos);
                                // Unlike the other operations, "result" holds the returned string
                                // as is, not a nested JSON object.
                                JSONObject jo = new JSONObject();
                                jo.put("returnCode", 0);
                                jo.put("returnMsg", "申请证书成功");
                                jo.put("result", strRet);
                                String strResult = jo.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            } catch (Exception e) {
                                e.printStackTrace();
                                closeProgDlg();
                                JSONObject jo = new JSONObject();
                                jo.put("returnCode", 10024);
                                jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                                String strResult = jo.toString();

                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached only if posting fails, and this runs on the worker thread.
                    closeProgDlg();
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10024);
                    jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /*~用于返回响应结果~*/
    /*~证书类型~*/
    /*~App名称~*/
    /*~姓名~*/
    /*~授权码ID~*/
    /*~签名算法~*/
    /*~签名值~*/
    /*~令牌ID~*/
    /*~证书通用名~*/
    /*~证件类型~*/
    /*~证件号码~*/
    /*~统一社会信用代码~*/
    /*~组织机构代码~*/
    /*~工商登记号~*/
    /*~税务登记号~*/
    /*~事业单位证书号~*/
    /*~社保单位号~*/
    /*~经办人姓名~*/
    /*~经办人手机~*/
    /*~经办人证件类型~*/
    /*~经办人证件号码~*/
    /*~经办人邮箱~*/
    /*~电子证书有效期~*/
    /*~证书保护口令~*/
    /*~设备类型~*/
    /*~证书ID~*/
    /*~原始证书保护口令~*/
    /*~新的证书保护口令~*/
    /*~OCR标志~*/
    /*~OCR密钥~*/
    /*~扩展信息~*/
    /*~是否显示提示~*/
    /*~证书申请是否需要人脸识别~*/
    /*~是否为调试环境~*/
    /*~背景颜色~*/
    /*~文字颜色~*/
    /*~请求流水号~*/
    /*~证书等级~*/
    /*~是否允许修改姓名(默认允许可修改)~*/
    /*~经办人证件号码是否能修改(默认可修改)~*/
    /*~经办人证件号码是否显示(默认不显示)~*/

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
									intent.putExtra("tokenID", strTokenID);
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

	// 显示设置证书密码页面
	private void showSetCertPwdActivity(int type) {
		Intent intent = new Intent(MainActivity.this, SetCertPwdActivity.class);
		Bundle bd = new Bundle();
		// The type travels as a string extra, so 2 arrives as "2".
		bd.putString("type", new StringBuilder(String.valueOf(type)).toString());
		intent.putExtras(bd);
		MainActivity.this.startActivityForResult(intent, 14);
	}

	// 显示获取短信验证码的页面
	private void showGetMobileActivity() {
		Intent intent = new Intent(MainActivity.this, GetSMSCodeActivity.class);
		Bundle bd = new Bundle();
		bd.putString("appid", strAppName);

		intent.putExtras(bd);
		MainActivity.this.startActivityForResult(intent, 15);
	}

	// 显示证书登录认证页面
	private void showCertLoginActivity() {
		String strToken = "";
		// An empty token skips decoding and both checks below, so the licence is checked only when
		// a token is supplied.
		if (!"".equals(strTokenID)) {
			strToken = new String(Base64.decode(strTokenID));
		}
		try {
			if (!"".equals(strToken)) {
				// The token must pass validation before the licence is checked. Any exception in
				// this block becomes a returnCode 10011 result.
				if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
					throw new Exception("登录令牌非法,无法操作");
				}
				// 令牌中缺少"&"时抛出异常
				strToken.substring(0, strToken.indexOf("&"));
				if (!uniTrustFunc.checkAppLicence()) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
			}

			Intent intent = new Intent(MainActivity.this, DaoActivity.class);
			Bundle bd = new Bundle();
			bd.putString("OriginInfo", strResult);
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			// OperateState tells DaoActivity which operation to run: "1" login, "2" sign, "3"
			// batch sign.
			bd.putString("OperateState", "1");
			// 人脸识别标志
			bd.putBoolean("NeedFaceAuth", bNeedFaceAuth);
			// 存储帐号、口令、证书ID、证书密码
			if (!"".equals(strAccName)) {
				bd.putString("AccountName", strAccName);
			}
			if (!"".equals(strAccPwd)) {
				bd.putString("AccountPwd", strAccPwd);
			}
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}
			intent.putExtras(bd);
			// 启动时不使用切换动画
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			MainActivity.this.startActivityForResult(intent,
					11);
			// 去掉Activity切换动画
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10011);
			jo.put("returnMsg", "证书登录失败:" + e.getMessage());
			// This local shadows the field, so the original text in the field stays unchanged.
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 显示签名页面
	private void showSignActivity() {
		String strToken = "";
		if (!"".equals(strTokenID)) {
			strToken = new String(Base64.decode(strTokenID));
		}
		try {
			if (!"".equals(strToken)) {
				if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
					throw new Exception("登录令牌非法,无法操作");
				}
				// 令牌中缺少"&"时抛出异常
				strToken.substring(0, strToken.indexOf("&"));
				if (!uniTrustFunc.checkAppLicence()) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
			}

			Intent intent = new Intent(MainActivity.this, DaoActivity.class);
			Bundle bd = new Bundle();
			bd.putString("OriginInfo", strResult);
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			bd.putString("CertSN", strCertSN);
			bd.putString("MsgWrapper", strMsgWrapper);
			bd.putString("OperateState", "2");
			// 人脸识别标志
			bd.putBoolean("NeedFaceAuth", bNeedFaceAuth);
			// MsgWrapper "1" also adds the IsJson marker.
			if ("1".equals(strMsgWrapper)) {
				bd.putString("IsJson", "IsJson");
			}
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}
			intent.putExtras(bd);
			// 启动时不使用切换动画
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			MainActivity.this.startActivityForResult(intent,
					12);
			// 去掉Activity切换动画
			overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10012);
			jo.put("returnMsg", "数字签名失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 显示批量签名页面
	private void showSignExActivity() {
		// 对登录令牌进行base64解码
		final String strToken = new String(Base64.decode(strTokenID));

		try {
			if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
				throw new Exception("登录令牌非法,无法操作");
			}
			// 令牌中缺少"&"时抛出异常
			strToken.substring(0, strToken.indexOf("&"));
			if (!uniTrustFunc.checkAppLicence()) {
				throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
			}
			// 需要对JSON的messages进行拆解，转换成","分割的格式
			String strFormat = "";
			// strResult must be JSON object text; anything else fails here and is reported as
			// 10058.
			JSONObject jbRet = JSONObject.fromObject(strResult);
			// The messages array is joined with a trailing comma, e.g. ["a","b"] becomes "a,b,".
			// Without "messages", the text is passed on unchanged.
			if (jbRet.has("messages")) {
				JSONArray transitListArray = jbRet.getJSONArray("messages");
				for (int i = 0; i < transitListArray.size(); i++) {
					strFormat += transitListArray.getString(i) + ",";
				}
				strResult = strFormat;
			}

			Intent intent = new Intent(MainActivity.this, DaoActivity.class);

			Bundle bd = new Bundle();
			bd.putString("OriginInfo", strResult);
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			bd.putString("CertSN", strCertSN);
			bd.putString("MsgWrapper", strMsgWrapper);
			if ("1".equals(strMsgWrapper)) {
				bd.putString("IsJson", "IsJson");
			}
			bd.putString("OperateState", "3");
			// 添加IsSignEx标识
			bd.putString("IsSignEx", "isSignEx");
			// 人脸识别标志
			bd.putBoolean("NeedFaceAuth", bNeedFaceAuth);
			// 存储证书ID、证书密码
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}

			intent.putExtras(bd);
			// 启动时不使用切换动画
			intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			MainActivity.this.startActivityForResult(intent,
					17);
			// 去掉Activity切换动画
			MainActivity.this.overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10058);
			jo.put("returnMsg", "批量数字签名失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 显示扫一扫页面
	private void showScanActivity() {

		String strToken = "";
		if (!"".equals(strTokenID)) {
			strToken = new String(Base64.decode(strTokenID));
		}

		try {
			if (!"".equals(strToken)) {
				if (!uniTrustFunc.checkUserTokenIDValid(strToken)) {
					throw new Exception("登录令牌非法,无法操作");
				}
				// 令牌中缺少"&"时抛出异常
				strToken.substring(0, strToken.indexOf("&"));
				if (!uniTrustFunc.checkAppLicence()) {
					throw new Exception("应用授权许可码非法或已过期，请联系商务重新申请");
				}
			}

			// A non-numeric scan mode throws and is reported as 10013. Only mode 0 parses the QR
			// content; other modes forward the fields as already set.
			if (Integer.parseInt(strScanMode) == 0) {
				// 补全识别不了的Json的外层花括号
				if (!strQRContent.startsWith("{")) {
					strQRContent = "{" + strQRContent;
				}
				if (!strQRContent.endsWith("}")) {
					strQRContent += "}";
				}
				// type为DIGEST时视为摘要签章，信息获取地址为infoUrl
				JSONObject jbScan = JSONObject.fromObject(strQRContent);
				// When "type" is present but is not DIGEST, none of the basic fields are read and
				// strScanType keeps its previous value.
				boolean bHasType = jbScan.containsKey("type");
				if (bHasType) {
					String typeString = jbScan.getString("type");
					if ("DIGEST".equals(typeString.toUpperCase())) {
						strScanType = "QRSealEx";
						// Digest content carries no bizSN, so a random lowercase UUID serves as
						// the service number.
						strServiecNo = UUID.randomUUID().toString()
								.toLowerCase();
						// 摘要明文的信息获取地址
						strCallbackURL = jbScan.getString("infoUrl");
						isSealEx = true;
					}
				} else {
					// 基本信息
					strScanType = getScanParam(strQRContent, "actionName",
							false);
					strScanType = strScanType.replace("_", "");
					strServiecNo = getScanParam(strQRContent, "bizSN", false);
					// 信息获取的地址
					strCallbackURL = getScanParam(strQRContent, "serviceUrl",
							false);
					isSealEx = false;
					// 获取算法类型(包括：RSA、SM2)
					boolean bHasAlg = jbScan.containsKey("appAlg");
					if (bHasAlg) {
						String algString = jbScan.getString("appAlg");
						// 当前使用SM2算法
						if ("SM2".equals(algString.toUpperCase())) {
							strScanAlgType = "2";
						}
						// 当前使用RSA算法
						else if ("RSA".equals(algString.toUpperCase())) {
							strScanAlgType = "1";
						} else {
							strScanAlgType = "0";
						}
					} else {
						strScanAlgType = "0";
					}
				}

				// Matching ignores case, and underscores were already removed from actionName, so
				// "QR_LOGIN" matches "QRLogin".
				if ("QRLogin".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "Login";
					strResult = getScanParam(strQRContent, "randomNumber",
							false);
				} else if ("QRSignEx".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "SignEx";

					strResult = getScanParam(strQRContent, "messages", true);
					// 添加签名包含原文标志
					strMsgWrapper = getScanParam(strQRContent, "msgWrapper",
							false);
				} else if ("QREnvelopeDecrypt".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "EnvelopeDecrypt";

					strResult = getScanParam(strQRContent, "encryptData", false);
					// 证书序列号
					strCertSN = getScanParam(strQRContent, "certSN", false);
				} else if ("QRSign".toLowerCase()
						.equals(strScanType.toLowerCase())) {
					strScanType = "Sign";

					strResult = getScanParam(strQRContent, "message", false);
					// 添加签名包含原文标志
					strMsgWrapper = getScanParam(strQRContent, "msgWrapper",
							false);
				} else if ("QRSeal".toLowerCase().equals(
						strScanType.toLowerCase())) {
					// 普通签章
					if (!isSealEx) {
						strScanType = "Seal";
						// randomNumber is optional for Seal. Without it, strResult keeps its
						// previous value.
						if (JSONObject.fromObject(strQRContent).containsKey(
								"randomNumber")) {
							strResult = getScanParam(strQRContent,
									"randomNumber", false);
						}
						strMsgWrapper = getScanParam(strQRContent,
								"msgWrapper", false);
						strCertSN = getScanParam(strQRContent, "certSN", false);
					}
					// 摘要签章
					else {
						strScanType = "SealEx";
						JSONObject jb = JSONObject.fromObject(strQRContent);
						// getString throws when the key is absent, which ends in a 10013 result.
						strResult = jb.getString("zwdtAccessToken");
						strMsgWrapper = "1";
						strCertSN = jb.getString("certSn");
					}
				} else if ("QRSealEx".toLowerCase().equals(
						strScanType.toLowerCase())) {
					strScanType = "SealEx";

					JSONObject jb = JSONObject.fromObject(strQRContent);
					strResult = jb.getString("zwdtAccessToken");
					// 摘要签章默认包含原文
					strMsgWrapper = "1";
					strCertSN = jb.getString("certSn");
				}
			}

			Intent intent = new Intent(MainActivity.this, DaoScanActivity.class);

			Bundle bd = new Bundle();
			bd.putString("ServiecNo", strServiecNo);
			bd.putString("AppName", strAppName);
			bd.putString("OriginInfo", strResult);
			bd.putString("ScanMode", strScanMode);
			bd.putString("CallbackURL", strCallbackURL);
			bd.putString("ScanType", strScanType);
			// Which extras are sent depends on the mapped scan type. Login receives none of them.
			if (strScanType.equals("Sign")) {
				bd.putString("MsgWrapper", strMsgWrapper);
			} else if (strScanType.equals("SignEx")) {
				bd.putString("MsgWrapper", strMsgWrapper);
			} else if (strScanType.equals("EnvelopeDecrypt")) {
				bd.putString("CertSN", strCertSN);
			} else if (strScanType.equals("Seal")) {
				if (!isSealEx) {
					bd.putString("CertSN", strCertSN);
					bd.putString("MsgWrapper", strMsgWrapper);
				} else {
					bd.putString("CertSN", strCertSN);
					bd.putString("MsgWrapper", strMsgWrapper);
				}
			} else if (strScanType.equals("SealEx")) {
				bd.putString("CertSN", strCertSN);
				bd.putString("MsgWrapper", strMsgWrapper);
			}
			// 存储证书ID、证书密码
			if (!"".equals(strCertID)) {
				bd.putString("CertID", strCertID);
			}
			if (!"".equals(strCertPwd)) {
				bd.putString("CertPwd", strCertPwd);
			}
			// 存储二维码算法类型--1RSA，2SM2
			if (!"0".equals(strScanAlgType)) {
				bd.putString("AlgType", strScanAlgType);
			}
			// 保存标识符为操作状态
			bd.putString("OperateState", "3");
			if (isJSONDate) {
				bd.putString("IsJson", "IsJson");
			}
			intent.putExtras(bd);
			MainActivity.this.startActivityForResult(intent, 13);
		} catch (Exception e) {
			e.printStackTrace();
			// JSON对象返回错误结果
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10013);
			jo.put("returnMsg", "扫一扫操作失败:" + e.getMessage());
			String strResult = jo.toString();
			Result.setPayResult(strResult);
			ShowResultDlg(operateState);
		}
	}

	// 获取多证书ID
	private void showEnumCertIDsActivity() {
		// The lookup runs on a worker thread. The progress dialog is shown and closed through this
		// main-looper handler.
		final Handler handler = new Handler(getMainLooper());
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("枚举证书中...");
						}
					});
				}
				try {
					// 枚举证书ID
					final String strCertIDs = uniTrustFunc
							.enumCertIDs(strTokenID);
					// The dialog is closed before the result is reported, on both the success and
					// failure paths. The close is posted even when bNeedTip kept it from showing.
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// An empty ID list means no certificate and yields 10009.
					if (!"".equals(strCertIDs)) {
						// JSON对象返回正确结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "枚举证书成功");
						// 转成证书ID的列表
						ArrayList<String> certIDList = new ArrayList<String>();
						JSONArray certIDArry = new JSONArray();
						// IDs are comma-separated, e.g. "a,b" gives certs
						// [{"certID":"a"},{"certID":"b"}]. String.split drops trailing empty
						// parts, so "a,b," also gives two entries.
						for (int i = 0; i < strCertIDs.split(",").length; i++) {
							certIDList.add(i, strCertIDs.split(",")[i]);
							JSONObject job = new JSONObject();
							job.put("certID", strCertIDs.split(",")[i]);
							certIDArry.element(job);
						}
						JSONObject result = new JSONObject();
						// List<String> -> JSON
						result.put("certs", certIDArry);
						jo.put("result", result);
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					} else {
						// JSON对象返回错误结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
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
					// JSON对象返回错误结果
					JSONObject jo = new JSONObject();
					// Enumeration failures use 10017; certificate lookup failures use 10018.
					jo.put("returnCode", 10017);
					jo.put("returnMsg", "枚举证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		};
		thread.start();
	}

	/** 根据证书ID获取证书 */
	private void showGetCertByIDActivity() {
		final Handler handler = new Handler(getMainLooper());
		Thread thread = new Thread() {
			@Override
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						@Override
						public void run() {
							showProgDlg("获取证书中...");
						}
					});
				}
				try {
					final String strPemCert = uniTrustFunc
							.getCertByID(strCertID);
					handler.post(new Runnable() {
						@Override
						public void run() {
							closeProgDlg();
						}
					});
					// An empty PEM string means no certificate and yields 10009.
					if (!"".equals(strPemCert)) {
						// JSON对象返回正确结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "获取证书成功");
						// The PEM text is returned as {"cert": ...} under "result".
						Map<String, String> map = new HashMap<String, String>();
						map.put("cert", strPemCert);
						JSONObject json = JSONObject.fromObject(map);
						jo.put("result", json);
						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					} else {
						// JSON对象返回错误结果
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10009);
						jo.put("returnMsg", "证书不存在");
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
					// JSON对象返回错误结果
					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10018);
					jo.put("returnMsg", "获取证书失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		};
		thread.start();
	}

	private void showGetCertItemActivity(){
		// Both the show and close posts go to this one Handler on the main looper, so the close
		// always runs after the show. The close is posted whether or not bNeedTip showed a dialog.
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("获取证书基本项中...");
						}
					});
				}
				//获取指定证书的基本项
				try{
					// A "-1" return means the certificate was not found (10009). Any other string
					// is returned under result.certItem.
					String strPemCert = uniTrustFunc.getCertItem(strCert, strItemNo);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"-1".equals(strPemCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "获取证书基本项成功");
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("certItem", strPemCert);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    String strResult = jo.toString();
					    // The reply is stored before ShowResultDlg is called, in every branch of
					    // every operation.
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10019);
				    jo.put("returnMsg", "获取证书基本项失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showGetCertExtActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("获取证书扩展项中...");
						}
					});
				}
				//获取指定证书的扩展项
				try{
					// The same "-1" not-found rule as getCertItem; the value is returned under
					// result.certExt, and exceptions become 10020.
					String strPemCert = uniTrustFunc.getCertExt(strCert, strItemNo);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"-1".equals(strPemCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "获取证书扩展项成功");
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("certExt", strPemCert);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10020);
				    jo.put("returnMsg", "获取证书扩展项失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showVerifyCertActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("验证证书中...");
						}
					});
				}
				//验证证书
				try{
					String strVeriCert = uniTrustFunc.verifyCert(strCertID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					// verifyCert uses "1" for valid, "0" for expired and "-1" for missing; any
					// other value falls through to 10022.
					if("-1".equals(strVeriCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState);
					}else if("1".equals(strVeriCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "验证证书成功");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState);
					}else if("0".equals(strVeriCert)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10021);
					    jo.put("returnMsg", "证书已过期");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState);
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10022);
					    jo.put("returnMsg", "验证证书失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10022);
				    jo.put("returnMsg", "验证证书失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showVerifySignActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("验证签名中...");
						}
					});
				}
				//验签
				try{
	
					// strResult here is still the field holding the input data; the local
					// strResult declared further down only shadows it inside its own block, so
					// moving those declarations up would send the JSON text instead.
					String strVeriSign = uniTrustFunc.verifySign(strResult,strMsgWrapper,  strSignAlg,  strSignature, strCertID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					// verifySign reports success as "0" and failure as "1", the reverse of
					// verifyCert; every other value is reported as certificate not found (10009).
					if("0".equals(strVeriSign)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "验证签名成功");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else if("1".equals(strVeriSign)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10023);
					    jo.put("returnMsg", "验证签名失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10009);
					    jo.put("returnMsg", "证书不存在");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10023);
				    jo.put("returnMsg", "验证签名失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showEncryptActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("数据加密中...");
						}
					});
				}
				
				//加密
				try{
					
					// Encrypts the field strResult with the certificate strCertID; an empty return
					// means failure (10027).
					String strPemDate = uniTrustFunc.encryptDate(strResult, strCertID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"".equals(strPemDate)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "数据加密成功");
					    
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("encryptData", strPemDate);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10027);
					    jo.put("returnMsg", "数据加密失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10027);
				    jo.put("returnMsg", "数据加密失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	private void showDecryptActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("数据解密中...");
						}
					});
				}
				//解密
				try{
					
					// Decrypts the field strResult with strCertID and strCertPwd; an empty return
					// is treated as failure (10028).
					String strDate = uniTrustFunc.decryptDate(strResult, strCertID, strCertPwd);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"".equals(strDate)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "数据解密成功");
					    
					    Map<String,String> map = new HashMap<String,String>();  
			            map.put("message", strDate);              
			            JSONObject json = JSONObject.fromObject(map);
			            jo.put("result", json);
					    
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10028);
					    jo.put("returnMsg", "数据解密失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10028);
				    jo.put("returnMsg", "数据解密失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}

			}
		}.start();
	}
	/**
	 * Unlike the other operations, this runs on the calling thread with no progress dialog. When
	 * bNeedFaceAuth is false, it writes 10029 without calling UniTrustFunc.
	 */
	private void showFaceAuthActivity(){
		try{
			if(bNeedFaceAuth){
				if(actionNumber == 3){
					uniTrustFunc.faceAuth(strOCRFlag, strOCRKey, strCopyIDPhoto, strAccName, strUniCode, strAuthFlag, strBGColor, strTextColor);
				}else{
					uniTrustFunc.faceAuthLogin(strAccName, strUniCode, strBGColor, strTextColor);
				}
			}else{
				JSONObject jo = new JSONObject();
			    jo.put("returnCode", 10029);
			    jo.put("returnMsg", "人脸识别审核失败");
			    String strResult = jo.toString();
			    Result.setPayResult(strResult);
		    	ShowResultDlg(operateState); 
			}
		}catch(Exception ex){
			JSONObject jo = new JSONObject();
		    jo.put("returnCode", 10029);
		    jo.put("returnMsg", "人脸识别审核失败:"+ex.getMessage());
		    String strResult = jo.toString();
		    Result.setPayResult(strResult);
	    	ShowResultDlg(operateState); 
		}
	}
	private void showGetCertInfoListActivity(){
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				
				if(bNeedTip){
					handler.post(new Runnable(){
						public void run(){
							showProgDlg("正在获取证书列表中...");
						}
					});
				}

				//获取证书列表
				try{

					// A non-empty return must be JSON object text. If JSONObject.fromObject
					// rejects it, the exception is caught below and reported as 10031.
					String strCertLists = uniTrustFunc.getCertInfoList(strTokenID);
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					if(!"".equals(strCertLists)){
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 0);
					    jo.put("returnMsg", "获取证书下载列表成功");
					    JSONObject jbCertLists = JSONObject.fromObject(strCertLists);
					    jo.put("result", jbCertLists);
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}else{
						JSONObject jo = new JSONObject();
					    jo.put("returnCode", 10031);
					    jo.put("returnMsg", "获取证书列表失败");
					    String strResult = jo.toString();
					    Result.setPayResult(strResult);
				    	ShowResultDlg(operateState); 
					}
				}
				catch(Exception e){
					e.printStackTrace();
					handler.post(new Runnable(){
						public void run(){
							closeProgDlg();
						}
					});
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10031);
				    jo.put("returnMsg", "获取证书列表失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}
	
	private void showDownloadCertActivity(){
		final String strToken = new String(Base64.decode(strTokenID)); 
		strToken.substring(0,strToken.indexOf("&")); 
		// The worker thread only posts back to the main looper, so downloadCertByList itself runs
		// on the main thread. bNeedTip is passed through rather than used to show a dialog here.
		final Handler handler = new Handler(getMainLooper());
		new Thread(){
			public void run(){
				try{
					handler.post(new Runnable(){
						public void run(){
							try{
								uniTrustFunc.downloadCertByList(strTokenID, strCommonName, strRequestNumber, strCertType, strCertPwd, strDevType, 
										bNeedTip, strCertLevel, strValidity, bPwdHash);
							}
							catch(Exception e){
								e.printStackTrace();
								closeProgDlg();
								JSONObject jo = new JSONObject();
							    jo.put("returnCode", 10032);
							    jo.put("returnMsg", "下载证书失败:"+e.getMessage());
							    String strResult = jo.toString();
							    Result.setPayResult(strResult);
						    	ShowResultDlg(operateState); 
							}
						}
					});
				}
				catch(Exception e){
					e.printStackTrace();
					closeProgDlg();
					JSONObject jo = new JSONObject();
				    jo.put("returnCode", 10032);
				    jo.put("returnMsg", "下载证书失败:"+e.getMessage());
				    String strResult = jo.toString();
				    Result.setPayResult(strResult);
			    	ShowResultDlg(operateState); 
				}
			}
		}.start();
	}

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

					// An empty string from the call is reported as 10033. Example output on success:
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
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10033);
						jo.put("returnMsg", "获取登录短信验证码失败");
						Result.setPayResult(jo.toString());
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
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10034);
						jo.put("returnMsg", "短信验证码登录失败");
						Result.setPayResult(jo.toString());
						ShowResultDlg(operateState);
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

					// An empty token is reported as 10005, like a failure caught below.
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
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10005);
						jo.put("returnMsg", "用户登录失败");
						Result.setPayResult(jo.toString());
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

					if(!"".equals(strUserType) && !"-1".equals(strUserType)) {
						// revokeCert returns a user type string: "2" is reported as 10009
						// (certificate not found), any other non-empty value as success with code
						// 0, and an empty string or "-1" (wrong password) as 10042.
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
							// modifyCert runs inside the posted Runnable, so its exceptions are
							// caught here and reported as 10080; the outer catch only sees
							// failures raised while posting.
							try {
								uniTrustFunc.modifyCert(strTokenID, strCertID, strCertSN, strExtInfos, strCertPwd, bNeedTip);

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

    //申请印章
    private void showApplySeal(){
        // The Handler is bound to the main looper, so dialog calls posted from the worker thread
        // run on the UI thread.
        final Handler handler = new Handler(getMainLooper());
        // The fields are read when run() executes, not when the method is called, so changes made
        // after start() may be picked up.
        Thread t = new Thread(){
            @Override
            public void run(){
                // When bNeedTip is false no progress dialog is shown, but closeProgDlg is still
                // posted on every path.
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("申请印章中...");
                        }
                    });
                }
                try {
                    String strApplySealID = uniTrustFunc.applySeal(strTokenID, strUserType, strUserName, strSealID, strSealName, strPicData, strPicType, strCertID, strCertPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // An empty reply is the failure signal; any non-empty string is taken as the
                    // new seal ID.
                    if (!"".equals(strApplySealID)) {
                        //region 显示提示对话框
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("sealID",strApplySealID);
                        // Wraps the ID as {"sealID":"<id>"} under result.
                        JSONObject json = JSONObject.fromObject(map);
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","申请印章成功");
                        jo.put("result",json);
                        // This local hides the strResult field of the same name; none of these
                        // methods update the field.
                        String strResult = jo.toString();
                        // Every path stores exactly one JSON reply before
                        // ShowResultDlg(operateState) displays it. returnCode is 0 on success and
                        // an error code otherwise.
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10038);
                        jo.put("returnMsg","申请印章失败");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted here as well because applySeal may throw before the first close was
                    // posted. If the exception comes later, while building the JSON, the close is
                    // posted a second time.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10038);
                    // getMessage can be null, which gives "申请印章失败:null"; the same holds for every
                    // catch block below.
                    jo.put("returnMsg","申请印章失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //枚举印章接口
    private void showEnumSealIDsActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("枚举印章中...");
                        }
                    });
                }
                try {
                    String strSealIDs = uniTrustFunc.enumSealIDs(strTokenID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strSealIDs)) {
                        //region 显示提示对话框
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","枚举印章成功");
                        ArrayList<String> arrayList = new ArrayList<>();
                        JSONArray arrayList1 = new JSONArray();
                        // The reply is a comma-separated ID list, so "s1,s2" gives two entries.
                        // split drops trailing empty entries, so "s1," gives one ID, but ",s1"
                        // keeps an empty first ID.
                        for (int i = 0; i < strSealIDs.split(",").length; i++) {
                            arrayList.add(i,strSealIDs.split(",")[i]);
                            JSONObject jo1 = new JSONObject();
                            jo1.put("certID",strSealIDs.split(",")[i]);
                            arrayList1.element(jo1);
                        }
                        JSONObject jsonObjectArray = new JSONObject();
                        // The IDs are stored as a JSON array of plain strings, e.g.
                        // {"sealInfos":["s1","s2"]}.
                        jsonObjectArray.element("sealInfos",arrayList);
                        jo.put("result", jsonObjectArray);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        // An empty reply uses 10039, distinct from 10040 for a thrown exception,
                        // so a caller can tell "no seals" apart from "call failed".
                        jo.put("returnCode",10039);
                        jo.put("returnMsg","印章不存在");
                        String strResult  = jo.toString();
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
                    // 10040 is used only for exceptions; an empty reply is reported as 10039
                    // above.
                    jo.put("returnCode",10040);
                    jo.put("returnMsg","枚举印章失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //获取用户是否存在接口
    private void showIsAccountExistedActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户是否存在中...");
                        }
                    });
                }
                try {
                    String strSealIDs = uniTrustFunc.getIsAccountExisted(strAccountName,strAppName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strSealIDs)) {
                        //region 显示提示对话框
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取账户是否存在成功");
                        // Boolean.valueOf gives true only for "true" in any letter case. Any other
                        // non-empty reply, such as "1" or "yes", is reported as result false with
                        // returnCode 0.
                        jo.put("result", Boolean.valueOf(strSealIDs));
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10047);
                        jo.put("returnMsg","获取账户是否存在失败");
                        String strResult  = jo.toString();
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
                    // The same code, 10047, covers both an empty reply and an exception; only
                    // returnMsg differs.
                    jo.put("returnCode",10047);
                    jo.put("returnMsg","获取账户是否存在失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

    //重置证书保护口令接口
    private void showResetCertPwdActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("重置证书口令中...");
                        }
                    });
                }
                try {
                    // This local hides the strUserType field, so the reply never overwrites the
                    // user type that the seal calls pass on.
                    String strUserType = uniTrustFunc.resetCertPwd(strTokenID,strCertID,strNewCertPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strUserType)) {
                        // A reply of "2" means the certificate does not exist (10009). Any other
                        // non-empty reply counts as success, and an empty reply is reported as a
                        // wrong protection password (10008).
                        if ("2".equals(strUserType)) {
                            JSONObject jo = new JSONObject();
                            jo.put("returnCode",10009);
                            jo.put("returnMsg","证书不存在");
                            String strResult = jo.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        }
                        else {
                            JSONObject jo = new JSONObject();
                            jo.put("returnCode",0);
                            jo.put("returnMsg","重置证书保护口令成功");
                            String strResult = jo.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        }
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10008);
                        jo.put("returnMsg","证书保护口令错误");
                        String strResult  = jo.toString();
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
                    // Exceptions use 10049, separate from the 10008 and 10009 reply outcomes.
                    jo.put("returnCode",10049);
                    jo.put("returnMsg","重置证书保护口令失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //重置账户手机号码接口
    private void showSetMobileActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在重置手机号中...");
                        }
                    });
                }
                try {
                    String strLoginRequest = uniTrustFunc.setMobile(strTokenID,strMobile);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // The reply content is not used; any non-empty string counts as success.
                    if (!"".equals(strLoginRequest)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","重置账户手机号码成功");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10050);
                        jo.put("returnMsg","重置账户手机号码失败");
                        String strResult  = jo.toString();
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
                    jo.put("returnCode",10050);
                    jo.put("returnMsg","重置账户手机号码失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //查询电子印章状态接口
    private void showQuerySealStatusActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("查询电子印章状态中...");
                        }
                    });
                }
                try {
                    String strLoginRequest = uniTrustFunc.querySealStatus(strTokenID,strUserType,strSealID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strLoginRequest)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","查询电子印章状态成功");
                        Map<String, String> map = new HashMap<String, String>();
                        // The status reply is passed through as a string, e.g.
                        // {"sealStatus":"<reply>"}.
                        map.put("sealStatus",strLoginRequest);
                        JSONObject json = JSONObject.fromObject(map);
                        jo.put("result",json);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10052);
                        jo.put("returnMsg","查询电子印章状态失败");
                        String strResult  = jo.toString();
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
                    jo.put("returnCode",10052);
                    jo.put("returnMsg","查询电子印章状态失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //获取电子印章数据接口
    private void showGetSealActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取电子印章中...");
                        }
                    });
                }
                try {
                    String strLoginRequest = uniTrustFunc.getSeal(strTokenID,strUserType,strSealID,strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strLoginRequest)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取电子印章成功");
                        // The reply must be a JSON object string. Anything else makes fromObject
                        // throw, which lands in the catch and reports 10053 with the parse
                        // message.
                        JSONObject json  = JSONObject.fromObject(strLoginRequest);
                        jo.put("result",json);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10053);
                        jo.put("returnMsg","获取电子印章失败");
                        String strResult  = jo.toString();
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
                    jo.put("returnCode",10053);
                    jo.put("returnMsg","获取电子印章失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

    //修改用户密码
    private void showChangeUserPasswordActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("修改账户密码中...");
                        }
                    });
                }
                try {
                    uniTrustFunc.changeUserPwd(strTokenID,strOldPwd,strPwd,strAppName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",0);
                    jo.put("returnMsg","修改账户密码成功");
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
                    jo.put("returnCode",10036);
                    jo.put("returnMsg","修改账户密码失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

    //重置用户密码
    private void showResetUserPasswordActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("重置账户密码中...");
                        }
                    });
                }
                try {
                    // No reply is checked here; the reset counts as successful unless
                    // setAccountPassword throws.
                    uniTrustFunc.setAccountPassword(strTokenID,strAccountName,strPwd,strAppName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                            JSONObject jo = new JSONObject();
                            jo.put("returnCode",0);
                            jo.put("returnMsg","重置账户密码成功");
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
                    jo.put("returnCode",10054);
                    jo.put("returnMsg","重置账户密码失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

    //短信验证码注册个人账户
    private void showRegisterPersonalAccountActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在账户短信验证码注册中...");
                        }
                    });
                }
                try {
                    String strAccountUid = uniTrustFunc.userRegisterPersonalAccount(strAccountName,strAppName,strValiationCode,strMobile);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strAccountUid)) {
                        //region 显示提示对话框
                        Map<String,String> map = new HashMap<String, String>();
                        // The UID is returned under result as {"accountUID":"<uid>"}.
                        map.put("accountUID",strAccountUid);
                        JSONObject json = JSONObject.fromObject(map);
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "注册账户成功");
                        jo.put("result", json);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    } else {
                    	JSONObject jo = new JSONObject();
                    	jo.put("returnCode", 10035);
                    	jo.put("returnMsg", "注册账户失败");
                    	Result.setPayResult(jo.toString());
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
                    jo.put("returnCode", 10035);
                    jo.put("returnMsg", "注册账户失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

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
					// An empty value is reported as 10055.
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
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10055);
						jo.put("returnMsg", "获取账户认证等级失败");
						Result.setPayResult(jo.toString());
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
					} else {
						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10057);
						jo.put("returnMsg", "获取客户端最新信息失败");
						Result.setPayResult(jo.toString());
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

    /**
     * Fetches every seal of strAccountName using strTokenID. A non-null list, even an empty one,
     * is a success; null or an exception stores a null list.
     */
    private void showGetAccountAllSealActivity() {
        // Bound to the main looper, so the posted show and close calls run on the UI thread while
        // the lookup runs on the new thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                // This if has no braces, so it guards only the post below; the rest of run()
                // always executes.
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户所有印章中...");
                    }
                });
                try {

                    // This call blocks, which is why it runs on the new Thread rather than on the
                    // UI thread.
                    final List<SealInfo> curAccountSealList = uniTrustFunc.getAccountAllSealInfo(strTokenID, strAccountName);
                    // The close is posted before the result is handled, so the dialog goes away on
                    // both the null and non-null branches.
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only null counts as failure here; a list of size 0 takes this branch and
                    // logs a count of 0.
                    if (curAccountSealList != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取账户所有印章成功");
                        Log.d("umsdk","GetAccountAllSeal:印章个数" + curAccountSealList.size());
                        String strResult = jo.toString();


                        // The list is stored together with strAccountName before ShowResultDlg is
                        // called, so the result is already in place when the dialog step runs.
                        Result.setPayResultSealInfoList(curAccountSealList, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10056);
                        jo.put("returnMsg","获取账户所有印章失败");
                        Log.d("umsdk","GetAccountAllSeal:无印章");
                        String strResult = jo.toString();

                        // A null fetch and an exception leave Result in the same state: a null
                        // list for this account.
                        Result.setPayResultSealInfoList(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10056);
                    jo.put("returnMsg","获取账户所有印章失败:"+e.getMessage());
                    Log.d("umsdk","GetAccountAllSeal:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultSealInfoList(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Looks up one certificate by strCertID. A null result and an exception both store a null
     * Cert; they differ only in the code-10057 message.
     */
    private void showGetAccountCertByIDActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // strCertID is the lookup key in all four certificate methods. Here it is
                    // passed as an ID; the other three pass it as an envelope, certificate or
                    // device serial number.
                    final Cert curAccountCert = uniTrustFunc.getAccountCert(strTokenID, strCertID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();

                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the ID lookup, but strCertID is sent as an envelope serial number.
     */
    private void showGetAccountCertByEnvSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // The caller must put the envelope serial number in strCertID; this method
                    // reads no other field for it.
                    final Cert curAccountCert = uniTrustFunc.getAccountCertByEnvSN(strTokenID, strCertID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();

                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the ID lookup, but strCertID is sent as a certificate serial number.
     */
    private void showGetAccountCertByCertSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // The caller must put the certificate serial number in strCertID.
                    final Cert curAccountCert = uniTrustFunc.getAccountCertByCertSN(strTokenID, strCertID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the ID lookup, but strCertType is also passed, so it must be set along with
     * strCertID.
     */
    private void showGetAccountCertByDeviceSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // The third argument is the only use of strCertType among the shown methods.
                    final Cert curAccountCert = uniTrustFunc.getAccountCertByDeviceSN(strTokenID, strCertID,strCertType);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Looks up one seal by strSealID. A null result and an exception both store a null SealInfo
     * under strAccountName.
     */
    private void showGetAccountSealByIDActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定印章中...");
                    }
                });
                try {

                    // strSealID is the key in all three seal methods; only the called function
                    // decides whether it is read as an ID or a serial number.
                    final SealInfo curAccountSeal = uniTrustFunc.getAccountSealInfo(strTokenID, strSealID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountSeal != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取账户印章成功");
                        String strResult = jo.toString();
                        Result.setPayResultSealInfo(curAccountSeal, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10058);
                        jo.put("returnMsg","获取账户印章失败");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10058);
                    jo.put("returnMsg","获取账户印章失败:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultSealInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the seal ID lookup, but strSealID is sent as a seal serial number.
     */
    private void showGetAccountSealBySealSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定印章中...");
                    }
                });
                try {

                    // The caller must put the seal serial number in strSealID.
                    final SealInfo curAccountSeal = uniTrustFunc.getAccountSealInfoBySealSN(strTokenID, strSealID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountSeal != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取账户印章成功");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(curAccountSeal, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10058);
                        jo.put("returnMsg","获取账户印章失败");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10058);
                    jo.put("returnMsg","获取账户印章失败:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultSealInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the seal ID lookup, but strSealID holds a certificate serial number.
     */
    private void showGetAccountSealByCertSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定印章中...");
                    }
                });
                try {

                    // The seal is found by a certificate serial number, yet the value is still
                    // read from strSealID, not strCertID.
                    final SealInfo curAccountSeal = uniTrustFunc.getAccountSealInfoByCertSN(strTokenID, strSealID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountSeal != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取账户印章成功");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(curAccountSeal, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10058);
                        jo.put("returnMsg","获取账户印章失败");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10058);
                    jo.put("returnMsg","获取账户印章失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultSealInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Places a WeChat Pay unified order for strRequestNumber. Unlike the lookups, it stores a JSON
     * string through Result.setPayResult, not a model object.
     */
    private void showWeChatPayUnifiedorderActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("微信支付统一下单中...");
                    }
                });
                try {
                    // Named strPersonalInfo, but it holds whatever weChatPayUnifiedorder returns;
                    // on success it is embedded in the JSON as-is.
                    String strPersonalInfo = uniTrustFunc.weChatPayUnifiedorder(strTokenID,strRequestNumber);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only an exactly empty string takes the failure branch; every other value is
                    // treated as a successful order.
                    if (!"".equals(strPersonalInfo)){
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","微信支付统一下单成功");
                        // Example of the stored string: returnCode 0, returnMsg, and result
                        // holding the returned text as a JSON string value.
                        jo.put("result",strPersonalInfo);
                        String strResult = jo.toString();
                        // Here strResult is the local JSON text, which is the value that reaches
                        // Result.
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }else{
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10059);
                        jo.put("returnMsg","微信支付统一下单失败");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Uses code 10059, the same code as the empty-string branch, with the
                    // exception message appended after a colon.
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10059);
                    jo.put("returnMsg","微信支付统一下单失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Runs weChatPayQueryOrder on a worker thread. The failure branch and the exception branch
     * both report 10060.
     */
    private void showWeChatPayQueryOrderActivity() {
        // Runnables posted to this handler run on the UI thread in posting order. The "show" post
        // is therefore handled before the "close" post below.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("微信支付查询订单中...");
                        }
                    });
                }
                try {
                    // If uniTrustFunc has not been set, the NullPointerException lands in the
                    // catch below and is reported as 10060.
                    String strPersonalInfo = uniTrustFunc.weChatPayQueryOrder(strTokenID, strOutTradeNo);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only the exact empty string counts as failure. A null return takes the
                    // success branch.
                    if (!"".equals(strPersonalInfo)) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","微信支付查询订单成功");
                        // Here "result" is the raw string returned by the call, not a nested
                        // object.
                        jo.put("result",strPersonalInfo);
                        // This local hides the field of the same name, so the field is not
                        // updated. The JSON string goes on through Result.setPayResult.
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10060);
                        jo.put("returnMsg","微信支付查询订单失败");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10060);
                    // A null exception message is concatenated as text, e.g. "获取账户信息失败:null".
                    jo.put("returnMsg","微信支付查询订单失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Builds a certificate application request. The request number comes back as
     * {"returnCode":0,"returnMsg":"获取申请证书请求成功","result":{"requestNumber":"<req>"}}. Both the empty
     * result and an exception report 10064.
     */
    private void showGetApplyCertRequestActivity() {
        // The token decodes to "<user>&..."; the user part is split off here but not used further.
        byte[] bytesTokenID = Base64.decode(strTokenID);
        // Bytes are turned into text with the platform default charset.
        String strUserNameTmp = new String(bytesTokenID);
        int nLoc = strUserNameTmp.indexOf("&");
        // If the decoded token has no "&", indexOf gives -1 and substring(0, -1) throws here. That
        // happens on the calling thread, before any thread starts or any result is set.
        String strUserName = strUserNameTmp.substring(0, nLoc);
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                try {
                    // The certificate call runs inside the posted runnable, so it executes on the
                    // UI thread, not on this worker. Its exceptions are handled by the inner
                    // catch. The outer catch only sees failures of posting itself.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                String applyCertReq=uniTrustFunc.getApplyCertReq(strTokenID,strCommonName,
                                        strPaperType,strPaperNo, strCertType,strAuthKeyID,strValidity,bIsDebug);
                                if (!"".equals(applyCertReq)) {
                                    Map<String,String> map=new HashMap<>();
                                    map.put("requestNumber",applyCertReq);
                                    JSONObject json = JSONObject.fromObject(map);
                                    JSONObject jo=new JSONObject();
                                    jo.put("returnCode",0);
                                    jo.put("returnMsg","获取申请证书请求成功");
                                    jo.put("result",json);
                                    String strResult=jo.toString();
                                    Result.setPayResult(strResult);
                                    ShowResultDlg(operateState);
                                } else {
                                    JSONObject jo=new JSONObject();
                                    jo.put("returnCode",10064);
                                    jo.put("returnMsg","获取账户指定证书失败,数据为空");
                                    String strResult=jo.toString();
                                    Result.setPayResult(strResult);
                                    ShowResultDlg(operateState);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                closeProgDlg();
                                JSONObject jo=new JSONObject();
                                jo.put("returnCode",10064);
                                jo.put("returnMsg","获取账户指定证书失败:"+e.getMessage());
                                String strResult=jo.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgDlg();
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10064);
                    jo.put("returnMsg","获取账户指定证书失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Renames a certificate for strCertID. On success the new alias is reported under the key
     * "certAlias".
     */
    private void showChangeCertAliasActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("修改证书别名中中...");
                        }
                    });
                }
                try {
                    String strValidationCode=uniTrustFunc.changeCertAlias(strTokenID,strCertID,strCertAlias);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only the exact empty string takes the 10072 branch. A null return is treated
                    // as success.
                    if (!"".equals(strValidationCode)) {
                        Map<String,String> map=new HashMap<>();
                        map.put("certAlias",strValidationCode);
                        JSONObject json = JSONObject.fromObject(map);
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","修改证书别名成功");
                        jo.put("result",json);
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10072);
                        jo.put("returnMsg","修改证书别名失败");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10072);
                    jo.put("returnMsg", "修改证书别名失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Reissues the certificate identified by strCertSN. As with the apply request, the reissueCert
     * call runs on the UI thread inside the posted runnable.
     */
    private void showReissueCertActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("证书重签中...");
                        }
                    });
                }
                try {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // On failure, 10073 is set through the inner catch.
                                uniTrustFunc.reissueCert(strTokenID,strCertSN, strCommonName,
                                        strPaperType,strPaperNo,strCertType,strCertPwd,bNeedTip);
                                // This close is posted again rather than called directly, so it
                                // runs after the current runnable finishes.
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
                                JSONObject jo=new JSONObject();
                                jo.put("returnCode",10073);
                                jo.put("returnMsg","证书重签失败:"+e.getMessage());
                                String strResult=jo.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10073);
                    jo.put("returnMsg","证书重签失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Attempts an automatic login with strTokenID and reports 0 or 10074.
     */
    private void showUserAutoLoginActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("账户自动登录中...");
                        }
                    });
                }
                try {
                    // If the call yields null, unboxing in the if below throws
                    // NullPointerException. The catch then reports 10074.
                    Boolean isAutoLogin = uniTrustFunc.userAutoLogin(strTokenID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","账户自动登录成功");
                        // WebClientUtil.mAuthToken is read after userAutoLogin returns, so the
                        // value reported is whatever that static field holds at that moment.
                        jo.put("result",WebClientUtil.mAuthToken);
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10074);
                        jo.put("returnMsg","账户自动登录失败");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10074);
                    jo.put("returnMsg","账户自动登录失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Registers with strIFAAReq and reports 0 or 10075. The success JSON carries no "result"
     * entry.
     */
    private void showIFAARegisterActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("ifaa注册中...");
                        }
                    });
                }
                try {
                    // A null return throws NullPointerException at the if below when unboxed, and
                    // is reported through the catch as 10075.
                    Boolean isAutoLogin = uniTrustFunc.ifaaRegister(strTokenID,strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","ifaa注册成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10075);
                        jo.put("returnMsg","ifaa注册失败");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10075);
                    jo.put("returnMsg","ifaa注册失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Authenticates with strIFAAReq and reports 0 or 10076. No "result" entry is added on success.
     */
    private void showIFAAAuthActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("ifaa认证中...");
                        }
                    });
                }
                try {
                    // A null return is unboxed at the if below and ends in the catch as 10076.
                    Boolean isAutoLogin = uniTrustFunc.ifaaAuth(strTokenID, strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","ifaa认证成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10076);
                        jo.put("returnMsg","ifaa认证失败");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10076);
                    jo.put("returnMsg","ifaa认证失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Deregisters with strIFAAReq and reports 0 or 10077. No "result" entry is added on success.
     */
    private void showIFAADeRegisterActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("ifaa注销中...");
                        }
                    });
                }
                try {
                    // A null return is unboxed at the if below and ends in the catch as 10077.
                    Boolean isAutoLogin = uniTrustFunc.ifaaDeRegister(strTokenID, strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","ifaa注销成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10077);
                        jo.put("returnMsg","ifaa注销失败");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10077);
                    jo.put("returnMsg","ifaa注销失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Queries registration status with strIFAAReq. Only the boolean outcome is reported, as 0 or
     * 10078; the status itself is not placed in the JSON.
     */
    private void showCheckIFAAStatusActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("查询ifaa注册状态中...");
                        }
                    });
                }
                try {
                    // A null return is unboxed at the if below and ends in the catch as 10078.
                    Boolean isAutoLogin = uniTrustFunc.ifaaCheckStatus(strTokenID, strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","查询ifaa注册状态成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10078);
                        jo.put("returnMsg","查询ifaa注册状态失败");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10078);
                    jo.put("returnMsg","查询ifaa注册状态失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Reports whether the device supports IFAA. The code is 0 when isSupportIFAA returns true, and
     * 10079 when it returns false or throws.
     */
    private void showIsSupportIFAAActivity()
    {
        // The handler is bound to the main looper, so the posted dialog calls run on the UI thread
        // while the blocking call stays on the worker thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("检测设备是否支持ifaa中...");
                        }
                    });
                }

                try {
                    // This call blocks the worker thread. The show post above is queued first, so
                    // on the main queue the close posted next always runs after it.
                    final Boolean isAutoLogin = uniTrustFunc.isSupportIFAA();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Unboxing a null Boolean here throws NullPointerException. The catch below
                    // reports that as 10079, after posting a second close.
                    if(isAutoLogin) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "检测设备是否支持ifaa成功");
                        // This local shadows the field strResult, so these methods never write the
                        // field.
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10079);
                        jo.put("returnMsg", "检测设备是否支持ifaa失败");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This may follow a close already posted in the try block, so closeProgDlg is
                    // expected to cope when no dialog is open.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10079);
                    // A null exception message is appended as the text "null", giving
                    // "检测设备是否支持ifaa失败:null".
                    jo.put("returnMsg", "检测设备是否支持ifaa失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    // ShowResultDlg is called directly on the worker thread, not posted through
                    // the handler.
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 获取账户所有单位信息
    private void showGetAccountAllOrgInfoActivity() {
        // Fetches every org for strAccountName using strTokenID. A null list or an exception gives
        // code 10055, and an empty list still counts as success.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户所有单位信息中...");
                        }
                    });
                }

                try {
                    // The fields are read when the worker thread reaches this line, not when the
                    // method was called, so changing them in between changes the request.
                    List<OrgInfo> curAccountOrgInfoList = uniTrustFunc.getAccountAllOrgInfo(strTokenID, strAccountName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Only null marks failure. The list itself, not the JSON built below, goes to
                    // Result together with the account name.
                    if(curAccountOrgInfoList != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "获取账户单位信息成功");
                        Log.d("umsdk", "GetAccountAllOrgInfo:证书个数" + curAccountOrgInfoList.size());
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfoList(curAccountOrgInfoList, strAccountName);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10055);
                        jo.put("returnMsg", "获取账户单位信息失败");
                        Log.d("umsdk", "GetAccountAllCert:无证书");
                        String strResult = jo.toString();
                        // A null list is passed so that Result sees the same value here as on the
                        // exception path.
                        Result.setPayResultOrgInfoList(null, strAccountName);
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
                    jo.put("returnMsg", "获取账户单位信息失败:" + e.getMessage());
                    Log.d("umsdk", "GetAccountAllOrgInfo:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultOrgInfoList(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 获取账户所有授权单位信息
    private void showGetAccountAllAuthOrgInfoActivity() {
        // Same flow and codes as showGetAccountAllOrgInfoActivity, but goes through
        // getAccountAllAuthOrgInfo.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户所有单位信息中...");
                        }
                    });
                }

                try {
                    List<OrgInfo> curAccountOrgInfoList = uniTrustFunc.getAccountAllAuthOrgInfo(strTokenID, strAccountName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curAccountOrgInfoList != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "获取账户已认证单位信息成功");
                        Log.d("umsdk", "GetAccountAllOrgInfo:证书个数" + curAccountOrgInfoList.size());
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfoList(curAccountOrgInfoList, strAccountName);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10055);
                        jo.put("returnMsg", "获取账户已认证单位信息失败");
                        Log.d("umsdk", "GetAccountAllCert:无证书");
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfoList(null, strAccountName);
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
                    jo.put("returnMsg", "获取账户已认证单位信息失败:" + e.getMessage());
                    Log.d("umsdk", "GetAccountAllOrgInfo:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultOrgInfoList(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 获取账户指定单位信息
    private void showGetAccountOrgInfoByNameActivity()
    {
        // Looks up one org by strCommonName. A null result or an exception gives code 10058 and
        // passes null OrgInfo to Result.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户指定单位信息中...");
                        }
                    });
                }

                try {
                    final OrgInfo curAccountOrgInfo = uniTrustFunc.getAccountOrgInfoByCommonName(strTokenID,strCommonName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curAccountOrgInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "获取单位信息成功");
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfo(curAccountOrgInfo, strAccountName);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "获取单位信息失败");
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfo(null, strAccountName);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "获取单位信息失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultOrgInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 删除账户指定单位信息
    private void showDeleteOrgInfoByNameActivity() {
        // Deletes the org named by strCommonName. Unlike the lookups, this path hands the JSON
        // string itself to Result, with code 0 on true and 10058 on false or an exception.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("删除账户指定单位信息中...");
                        }
                    });
                }

                try {
                    final boolean bOrgInfo = uniTrustFunc.deleteOrgInfoByCommonName(strTokenID,strCommonName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(bOrgInfo) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "删除单位信息成功");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "删除单位信息失败");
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "删除单位信息失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Looks up the opened apps for certificate strCertSN. A null result or an exception gives
     * 10058 and passes null CertAppInfo to Result, still with strCertSN.
     */
    private void showGetCertAppInfoByCertSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {

            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取证书对应的开通应用中...");
                        }
                    });
                }

                try {
                    final CertAppInfo curCertAppInfo = uniTrustFunc.getCertAppInfoByCertSN(strTokenID,strCertSN);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curCertAppInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "获取证书应用信息成功");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(curCertAppInfo, strAccountName, strCertSN);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "获取证书应用信息失败");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "获取证书应用信息失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * The lookup is keyed by strCertID, while Result still receives strCertSN alongside the info,
     * as on the other certificate paths.
     */
    private void showGetCertAppInfoByCertIDActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {

            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取证书对应的开通应用中...");
                        }
                    });
                }

                try {
                    final CertAppInfo curCertAppInfo = uniTrustFunc.getCertAppInfoByCertID(strTokenID,strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curCertAppInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "获取证书应用信息成功");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(curCertAppInfo, strAccountName, strCertSN);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "获取证书应用信息失败");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "获取证书应用信息失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Fetches app info for all certificates with only strTokenID. A null result or an exception
     * gives 10058 and null CertAppInfo to Result.
     */
    private void showGetAllCertAppInfoActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {

            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取所有证书开通应用中...");
                        }
                    });
                }

                try {
                    final CertAppInfo curCertAppInfo = uniTrustFunc.getAllCertAppInfo(strTokenID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curCertAppInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "获取证书应用信息成功");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(curCertAppInfo, strAccountName, strCertSN);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "获取证书应用信息失败");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "获取证书应用信息失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

	/********************************************************************
	 * 方法名称：showAuthOrgActivity 
	 * 功能描述：调用单位信息认证接口进行认证，并保存认证单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strOrgName - 单位名称
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号
	 *          strLRName - 法人姓名
	 *          strLRPaperType - 法人证件类型
	 *          strLRPaperNO - 法人证件号
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showAuthOrgActivity() {
		// The Handler is bound to the main looper because the progress dialog must be shown and
		// closed on the UI thread, while the remote call runs on the worker thread.
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				// The dialog is only shown when tips are enabled, but closeProgDlg is posted on
				// both paths regardless.
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("单位信息认证中...");// 显示进度对话框
						}
					});
				}

				try {
					boolean bAuthOrg = uniTrustFunc.authOrg(strTokenID, strOrgName,
							strPaperType, strPaperNo, strLRName, strLRPaperType,
							strLRPaperNO);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// This stores the outcome of authOrg, with an empty mobile and organisation
					// type "1". A false outcome is still reported with returnCode 0; only "result"
					// carries it.
					uniTrustFunc.addAuthOrg(strOrgName,
							strPaperType, strPaperNo, bAuthOrg, strLRName,
							strLRPaperType, strLRPaperNO, "", "1");

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "单位信息认证成功");
					// Callers must read "result" to tell whether authentication passed, because
					// returnCode 0 only means no exception was thrown.
					jo.put("result", bAuthOrg);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					// Close is posted again here, because the failure may come from authOrg before
					// the first close or from addAuthOrg after it.
					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "单位信息认证失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showVerifyOrgActivity 
	 * 功能描述：调用单位信息核验接口，并保存返回的单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strOrgName - 单位名称
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号
	 *          strLRName - 法人姓名
	 *          strLRPaperType - 法人证件类型
	 *          strLRPaperNO - 法人证件号
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showVerifyOrgActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("单位信息认证中...");// 显示进度对话框
						}
					});
				}

				try {
					String strVerifyOrgInfo = uniTrustFunc.verifyOrg(strTokenID,
							strOrgName, strPaperType, strPaperNo, strLRName,
							strLRPaperType, strLRPaperNO);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// A response that does not parse as a JSON object goes to the catch below and
					// reports 10081, although the remote call itself succeeded.
					JSONObject jbRet = JSONObject.fromObject(strVerifyOrgInfo);
					// 从返回数据中读取法人及单位信息域
					if (jbRet.containsKey("LRName")) {
						// 保存法人姓名信息
						strLRName = jbRet.getString("LRName");
					}

					if (jbRet.containsKey("LRPaperType")) {
						// 保存法人证件类型信息
						strLRPaperType = jbRet.getString("LRPaperType");
					}

					if (jbRet.containsKey("LRPaperNO")) {
						// 保存法人证件号码信息
						strLRPaperNO = jbRet.getString("LRPaperNO");
					}

					if (jbRet.containsKey("LRMobile")) {
						// 保存法人手机号信息
						strLRMobile = jbRet.getString("LRMobile");
					}

					// A reply without orgType resets the stored type to "1", rather than keeping
					// the previous value.
					if (jbRet.containsKey("orgType")) {
						// 保存单位类型信息
						strOrgType = jbRet.getString("orgType");
					} else {
						strOrgType = "1";
					}

					// Each field below may have been set from the reply, so null is normalised
					// before it is passed to addAuthOrg.
					if (strLRName == null) {
						strLRName = "";
					}

					if (strLRPaperNO == null) {
						strLRPaperNO = "";
					}

					if (strLRMobile == null) {
						strLRMobile = "";
					}

					if (strOrgType == null) {
						strOrgType = "1";
					}

					if (strLRPaperType == null) {
						strLRPaperType = "1";
					}

					// The literal text "null" is handled like an empty value. Both paper types
					// fall back to "1", while the representative's paper number and mobile stay
					// empty.
					if ("".equals(strLRPaperType) || "null".equals(strLRPaperType)) {
						strLRPaperType = "1";
					}

					if ("".equals(strPaperType) || "null".equals(strPaperType)) {
						strPaperType = "1";
					}

					if ("".equals(strOrgType) || "null".equals(strOrgType)) {
						strOrgType = "1";
					}

					int orgCertification = 0;

					try {
						String strLoginActIDName = uniTrustFunc
								.getLoginActIDName();
						// Sets the flag only when the login account name equals the legal
						// representative name. A null login name throws here, is swallowed, and
						// leaves certification false without failing the operation.
						if (strLoginActIDName.equals(strLRName)) { // 登录账户姓名与法人姓名一致时标记为101
							orgCertification = 101;
						}
					} catch (Exception e) {

					}

					boolean certification = false;
					if (orgCertification == 101) {
						certification = true;
					}

					uniTrustFunc.addAuthOrg(strOrgName,
							strPaperType, strPaperNo, certification, strLRName,
							strLRPaperType, strLRPaperNO, strLRMobile, strOrgType);

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "单位信息认证成功");
					// The raw reply string is returned, not the normalised values saved by
					// addAuthOrg.
					jo.put("result", strVerifyOrgInfo);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "单位信息认证失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showGetOrgInfoActivity 
	 * 功能描述：调用获取单位信息接口，并保存返回的单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号码
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showGetOrgInfoActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("单位信息认证中...");// 显示进度对话框
						}
					});
				}

				try {
					String strAuthOrgInfo = uniTrustFunc
							.getOrgInfo(strTokenID, strPaperType,
									strPaperNo);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// Only keys present in the reply overwrite fields. Absent keys keep values
					// from earlier operations, except orgType, which is reset to "1".
					JSONObject jbRet = JSONObject.fromObject(strAuthOrgInfo);
					// 从返回数据中读取单位及法人信息域
					if (jbRet.containsKey("orgName")) {
						// 保存单位信息
						strOrgName = jbRet.getString("orgName");
					}

					if (jbRet.containsKey("LRName")) {
						// 保存法人姓名信息
						strLRName = jbRet.getString("LRName");
					}

					if (jbRet.containsKey("LRPaperType")) {
						// 保存法人证件类型信息
						strLRPaperType = jbRet.getString("LRPaperType");
					}

					if (jbRet.containsKey("LRPaperNO")) {
						// 保存法人证件号码信息
						strLRPaperNO = jbRet.getString("LRPaperNO");
					}

					if (jbRet.containsKey("LRMobile")) {
						// 保存法人手机号信息
						strLRMobile = jbRet.getString("LRMobile");
					}

					if (jbRet.containsKey("orgType")) {
						// 保存单位类型信息
						strOrgType = jbRet.getString("orgType");
					} else {
						strOrgType = "1";
					}

					// A null organisation name is replaced with a fixed name.
					if (strOrgName == null) {
						strOrgName = "测试企业";
					}

					if (strLRName == null) {
						strLRName = "";
					}

					if (strLRPaperNO == null) {
						strLRPaperNO = "";
					}

					if (strLRMobile == null) {
						strLRMobile = "";
					}

					if (strOrgType == null) {
						strOrgType = "1";
					}

					if (strLRPaperType == null) {
						strLRPaperType = "1";
					}

					if ("".equals(strLRPaperType) || "null".equals(strLRPaperType)) {
						strLRPaperType = "1";
					}

					if ("".equals(strPaperType) || "null".equals(strPaperType)) {
						strPaperType = "1";
					}

					if ("".equals(strOrgType) || "null".equals(strOrgType)) {
						strOrgType = "1";
					}

					// An empty or "null" organisation name falls back to the same fixed name as
					// the null case above, so addAuthOrg always receives a non-empty name.
					if ("".equals(strOrgName) || "null".equals(strOrgName)) {
						strOrgName = "测试企业";
					}

					int orgCertification = 0;

					try {
						String strLoginActIDName = uniTrustFunc
								.getLoginActIDName();
						if (strLoginActIDName.equals(strLRName)) { // 登录账户姓名与法人姓名一致时标记为101
							orgCertification = 101;
						}
					} catch (Exception e) {

					}

					boolean certification = false;
					if (orgCertification == 101) {
						certification = true;
					}

					uniTrustFunc.addAuthOrg(strOrgName,
							strPaperType, strPaperNo, certification, strLRName,
							strLRPaperType, strLRPaperNO, strLRMobile, strOrgType);

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "获取单位信息成功");
					jo.put("result", strAuthOrgInfo);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "获取单位信息失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showAddOrgInfoActivity 
	 * 功能描述：调用单位信息添加接口添加单位信息
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 *          strOrgName - 单位名称
	 *          strPaperType - 证件类型
	 *          strPaperNo - 证件号码
	 *          strCertification - 扩展信息
	 *          strLRName - 法人姓名
	 *          strLRPaperType - 法人证件类型
	 *          strLRPaperNO - 法人证件号
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showAddOrgInfoActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("添加单位信息中...");// 显示进度对话框
						}
					});
				}

				try {
					uniTrustFunc.addOrgInfo(strTokenID, strOrgName, strPaperType,
							strPaperNo,strCertification, strLRName,
							strLRPaperType, strLRPaperNO);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "添加单位信息成功");
					// Success means addOrgInfo returned without throwing; no data is returned.
					jo.put("result", null);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10081);
					jo.put("returnMsg", "添加单位信息失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showSetSealStatusActivity 
	 * 功能描述：调用印章状态设置接口设置印章状态
	 * 使用参数：
	 *          strTokenID - 认证token字符串
	 *          strUserType - 用户对象类型
	 *          strSealStatus - 印章状态
	 *          strSealID - 印章ID值
	 *          strCertID - 证书ID
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showSetSealStatusActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("设置印章状态中...");// 显示进度对话框
						}
					});
				}

				try {
					// Success is judged only by the absence of an exception.
					uniTrustFunc.setSealStatus(strTokenID,
							strUserType, strSealStatus, strSealID, strCertID);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "设置印章状态成功");
					jo.put("result", null);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10082);
					jo.put("returnMsg", "设置印章状态失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showRevokeSealActivity 
	 * 功能描述：通过印章状态设置接口将印章状态设为"3"以撤销电子印章
	 * 使用参数：
	 *          strTokenID - 认证token字符串
	 *          strUserType - 用户对象类型
	 *          strSealID - 印章ID值
	 *          strCertID - 证书ID
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showRevokeSealActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("撤销电子印章中...");// 显示进度对话框
						}
					});
				}

				try {
					// Status "3" is fixed here, so strSealStatus is ignored for revocation.
					uniTrustFunc.setSealStatus(strTokenID,
							strUserType, "3", strSealID, strCertID);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 0);
					jo.put("returnMsg", "撤销电子印章成功");
					jo.put("result", null);

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					JSONObject jo = new JSONObject();
					jo.put("returnCode", 10083);
					jo.put("returnMsg", "撤销电子印章失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

	/********************************************************************
	 * 方法名称：showQueryAllCertAppActivity 
	 * 功能描述：调用查询所有应用列表接口，并保存查询结果
	 * 使用参数：
	 *			strTokenID - 认证token字符串
	 * 结果说明：
	 *          结果JSON通过Result.setPayResult返回
	 ********************************************************************/
	private void showQueryAllCertAppActivity() {
		final Handler handler = new Handler(MainActivity.this.getMainLooper());
		new Thread() {
			public void run() {
				if (bNeedTip) {
					handler.post(new Runnable() {
						public void run() {
							showProgDlg("查询所有应用列表中...");// 显示进度对话框
						}
					});
				}

				try {
					String strCertApp = uniTrustFunc.queryAllCertApp(strTokenID);

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
						}
					});

					// An empty reply is a failure without an exception and reports 10084, as the
					// catch does.
					if (!"".equals(strCertApp)) {
						Map<String, String> map = new HashMap<String, String>();
						// The raw reply is wrapped under "orgs" so the stored and returned value
						// is always a JSON object.
						map.put("orgs", strCertApp);

						JSONObject json = JSONObject.fromObject(map);

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 0);
						jo.put("returnMsg", "查询所有应用列表成功");
						jo.put("result", json);

						// The wrapped list is stored before the result is published. If this store
						// throws, the caller gets 10084 instead of the success JSON.
						uniTrustFunc.addCertAppInfo(strTokenID, json.toString());

						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					} else {

						JSONObject jo = new JSONObject();
						jo.put("returnCode", 10084);
						jo.put("returnMsg", "查询所有应用列表失败");

						String strResult = jo.toString();
						Result.setPayResult(strResult);
						ShowResultDlg(operateState);
					}
				} catch (Exception e) {
					e.printStackTrace();

					handler.post(new Runnable() {
						public void run() {
							closeProgDlg();// 关闭进度对话框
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

	/****************************** U+接口调用方法列表结束**************************************/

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
					jo.put("returnMsg", "查询已开通应用列表成功");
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
					jo.put("returnMsg", "查询已开通应用列表失败:" + e.getMessage());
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
					jo.put("returnMsg", "设置指定证书的开通应用成功");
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
					jo.put("returnMsg", "设置指定证书的开通应用失败:" + e.getMessage());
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
					jo.put("returnMsg", "开通应用成功");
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
					jo.put("returnMsg", "开通应用失败:" + e.getMessage());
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
					jo.put("returnMsg", "更新应用成功");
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
					jo.put("returnMsg", "更新应用失败:" + e.getMessage());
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
					jo.put("returnMsg", "撤销应用成功");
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
					jo.put("returnMsg", "撤销应用失败:" + e.getMessage());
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
					jo.put("returnMsg", "支付宝支付下单成功");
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
					jo.put("returnMsg", "支付宝支付下单失败:" + e.getMessage());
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
					jo.put("returnMsg", "微信支付下单成功");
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
					jo.put("returnMsg", "微信支付下单失败:" + e.getMessage());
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
					jo.put("returnMsg", "查询支付结果成功");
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
					jo.put("returnMsg", "查询支付结果失败:" + e.getMessage());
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
					jo.put("returnMsg", "获取银行列表成功");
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
					jo.put("returnMsg", "获取银行列表失败:" + e.getMessage());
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
					jo.put("returnMsg", "申请对公打款成功");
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
					jo.put("returnMsg", "申请对公打款失败:" + e.getMessage());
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
	 * Runs authOrgPay on a new worker thread and reports the outcome as JSON through
	 * Result.setPayResult. Every show...Activity method below follows this same flow and differs
	 * only in the call, its arguments, the progress text and the messages.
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
					jo.put("returnMsg", "验证对公打款成功");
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
					jo.put("returnMsg", "验证对公打款失败:" + e.getMessage());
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
					jo.put("returnMsg", "查询对公打款结果成功");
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
					jo.put("returnMsg", "查询对公打款结果失败:" + e.getMessage());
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
					jo.put("returnMsg", "验证法定代表人成功");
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
					jo.put("returnMsg", "验证法定代表人失败:" + e.getMessage());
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
					jo.put("returnMsg", "验证印章成功");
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
					jo.put("returnMsg", "验证印章失败:" + e.getMessage());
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
					jo.put("returnMsg", "查询单位证书是否免费成功");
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
					jo.put("returnMsg", "查询单位证书是否免费失败:" + e.getMessage());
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
					jo.put("returnMsg", "查询单位证书更新是否免费成功");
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
					jo.put("returnMsg", "查询单位证书更新是否免费失败:" + e.getMessage());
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
					jo.put("returnMsg", "发送短信通知成功");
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
					jo.put("returnMsg", "发送短信通知失败:" + e.getMessage());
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
					jo.put("returnMsg", "证书更新申请成功");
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
					jo.put("returnMsg", "证书更新申请失败:" + e.getMessage());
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
					jo.put("returnMsg", "下载更新证书失败:" + e.getMessage());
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
					jo.put("returnMsg", "授权证书申请成功");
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
					jo.put("returnMsg", "查询证书授权成功");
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
					jo.put("returnMsg", "查询证书授权失败:" + e.getMessage());
					String strResult = jo.toString();
					Result.setPayResult(strResult);
					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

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
					jo.put("returnMsg", "查询账户是否设置密码成功");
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
					jo.put("returnMsg", "查询账户是否设置密码失败:" + e.getMessage());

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
					jo.put("returnMsg", "设置证书印章状态成功");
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
					jo.put("returnMsg", "设置证书印章状态失败:" + e.getMessage());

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
					jo.put("returnMsg", "查询应用是否有效成功");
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
					jo.put("returnMsg", "查询应用是否有效失败:" + e.getMessage());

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
					jo.put("returnMsg", "上传业务记录成功");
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
					jo.put("returnMsg", "上传业务记录失败:" + e.getMessage());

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
					jo.put("returnMsg", "获取印章图片成功");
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
					jo.put("returnMsg", "获取印章图片失败:" + e.getMessage());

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
					jo.put("returnMsg", "获取证书链成功");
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
					jo.put("returnMsg", "获取证书链失败:" + e.getMessage());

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
					jo.put("returnMsg", "获取二维码信息成功");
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
					jo.put("returnMsg", "获取二维码信息失败:" + e.getMessage());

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
					jo.put("returnMsg", "获取签名业务数据成功");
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
					jo.put("returnMsg", "获取签名业务数据失败:" + e.getMessage());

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
					jo.put("returnMsg", "上传签名值成功");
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
					jo.put("returnMsg", "上传签名值失败:" + e.getMessage());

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
					jo.put("returnMsg", "电子营业执照业务办理成功");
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
					jo.put("returnMsg", "电子营业执照业务办理失败:" + e.getMessage());

					String strResult = jo.toString();
					Result.setPayResult(strResult);

					ShowResultDlg(operateState);
				}
			}
		}.start();
	}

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
				// 8：证书登录；9：证书签名；58：批量证书签名；10：扫一扫；4：申请证书；34：证书更新；35：证书撤销；46：证书密码重置；79：证书挂失补办；80：证书变更；82：申请机构证书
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
				} else if (type == 80) {// 证书变更
					showModifyCertActivity();
				} else if (type == 82) {// 申请机构证书
					showApplyOrgCertActivity();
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

	// 二维码
	private String getScanParam(String strContent, String strParam, boolean isArray) throws Exception {
		if("".equals(strContent)) {
			throw new Exception("二维码格式错误");
		}
		String strRet = "";
		// Content containing "?" is parsed as a URL query, anything else as JSON; isJSONDate
		// records which format was read.
		if(strContent.indexOf("?") != -1) {
			isJSONDate = false;
			Map<String, String> params = WebUtil.getParamURLRequest(strContent);
			if(strParam.equals("serviceUrl")) {
				// 从URL中得到请求的地址，并剥掉大括号
				strRet = WebUtil.getUrlPath(strContent);
				// Only one leading "{" and one trailing "}" are removed, so "{host/path}" becomes
				// "host/path".
				if(strRet.startsWith("{")==true) {
					strRet = strRet.substring(1);
				}
				if(strRet.endsWith("}")==true) {
					strRet = strRet.substring(0, strRet.length()-1);
				}
			}
			else if(strParam.equals("actionName")) {
				// Matched anywhere in the content, and QRLogin wins if both names appear; with
				// neither, the result stays "".
				if(strContent.indexOf("QRLogin")!=-1) {
					strRet = "QRLogin";
				}
				else if(strContent.indexOf("QRSign")!=-1) {
					strRet = "QRSign";
				}
			}
			else if(strParam.equals("msgWrapper")) {
				strRet = params.get(strParam);
				// msgWrapper is optional in both formats and defaults to "0" when absent or empty.
				if(params.get(strParam) == null || "".equals(params.get(strParam))) {
					strRet = "0";
				} else {
					strRet = params.get(strParam);
				}
				return strRet;
			}
			else {
				strRet = params.get(strParam);
			}
		}
		else {
			isJSONDate = true;
			JSONObject jb = JSONObject.fromObject(strContent);
			// Every JSON code must carry serviceUrl, actionName and bizSN, whichever parameter is
			// asked for.
			if(jb.containsKey("serviceUrl")==false ||
			   jb.containsKey("actionName")==false ||
			   jb.containsKey("bizSN")==false) {
				throw new Exception("二维码格式错误");
			}
			if(strParam.equals("msgWrapper")) {
				if(jb.containsKey(strParam)) {
					strRet = jb.getString(strParam);
				} else {
					strRet = "0";
				}
				return strRet;
			}
			// Apart from msgWrapper, a missing JSON key is a format error rather than an empty
			// result.
			if(jb.containsKey(strParam)==false) {
				throw new Exception("二维码格式错误");
			}
			if(isArray) {
				JSONArray transitListArray = jb.getJSONArray(strParam);
				for (int i=0; i<transitListArray.size(); i++) {
					// Each element gets a trailing comma, so ["a","b"] yields "a,b,".
					strRet += (transitListArray.getString(i) + ",");
				}
			} else {
				strRet = jb.getString(strParam);
			}
		}
		return strRet;
	}
	private void showLoadingView(String strLoading, boolean isDao) {
		if(!isDao) {
			GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
					"id", "launch_loading"));
			GifDrawable gifDrawable;
			// If the GIF cannot be loaded, the view is hidden and the text below still shows.
			try {
				gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this,"drawable", "launchloading"));
				gifImageView.setImageDrawable(gifDrawable);
				gifImageView.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				gifImageView.setVisibility(View.GONE);
			}
			TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
					"id", "loading_txt"));
			tv.setText("数据加载中,请耐心等待...");
		} else {
			showLoadingViewDao(strLoading);
		}
	}
	// 申请证书
	private void showLoadingApplyCertView(String strLoading) {
		GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
				"id", "launch_loading"));
		GifDrawable gifDrawable;
		try {
			gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this, "drawable", "cert_download_loading"));
			gifImageView.setImageDrawable(gifDrawable);
			gifImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			gifImageView.setVisibility(View.GONE);
		}
		TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
				"id", "loading_txt"));
		tv.setText("申请证书中,请耐心等待...");
	}
	// 申请印章
	private void showLoadingApplySealView(String strLoading) {
		GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
				"id", "launch_loading"));
		GifDrawable gifDrawable;
		try {
			gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this, "drawable", "apply_seal_loading"));
			gifImageView.setImageDrawable(gifDrawable);
			gifImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			gifImageView.setVisibility(View.GONE);
		}
		TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
				"id", "loading_txt"));
		tv.setText("申请印章中,请耐心等待...");
	}
	
	@SuppressLint("NewApi")
	private void showLoadingViewDao(String strLoading) {
		GifImageView gifImageView = (GifImageView)findViewById(MResource.getIdByName(this, 
				"id", "launch_loading"));
		GifDrawable gifDrawable;
		try {
			gifDrawable = new GifDrawable(getResources(), MResource.getIdByName(this, "drawable", "launchloading"));
			gifImageView.setImageDrawable(gifDrawable);
			if(!"".equals(strTokenID)) {
				gifImageView.setVisibility(View.GONE);
			} else {
				gifImageView.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			gifImageView.setVisibility(View.GONE);
		}
		TextView tv = (TextView)findViewById(MResource.getIdByName(this, 
				"id", "loading_txt"));
		tv.setText("数据加载中,请耐心等待...");
		// With a token, the text is hidden and the bar is made fully transparent.
		if(!"".equals(strTokenID)) {
			tv.setVisibility(View.GONE);
			LinearLayout bgBar = (LinearLayout)findViewById(MResource.getIdByName(this, 
					"id", "bg_bar"));
			bgBar.setBackgroundColor(0);
			bgBar.getBackground().setAlpha(0);
		} else {
			tv.setVisibility(View.VISIBLE);
		}
	}
	private void showProgDlg(String strMsg) {
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(strMsg);
		// The user cannot dismiss it; only closeProgDlg does.
		progDialog.setCancelable(false);
		progDialog.show();
	}
	private void closeProgDlg() {
		// The reference is cleared only after dismissing a dialog that is still showing.
		if(progDialog != null && progDialog.isShowing()) {
			progDialog.dismiss();
			progDialog = null;
		}
	}
}
