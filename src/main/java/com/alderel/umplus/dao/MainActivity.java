package com.alderel.umplus.dao;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import com.alderel.umplus.func.UniTrustFunc;
import java.security.Security;

import org.spongycastle.jce.provider.BouncyCastleProvider;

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
}
