package com.alderel.umplus.func;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.AppLicenceDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.AppLicence;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertAppInfo;
import com.alderel.umplus.model.CertBizs;
import com.alderel.umplus.model.OrgInfo;
import com.alderel.umplus.model.SealInfo;
import com.alderel.umplus.util.WebClientUtil;

import java.net.URLEncoder;
import java.security.KeyFactory;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import net.sf.json.JSONObject;

import org.spongycastle.util.encoders.Base64;

/**
 * The work behind each UniTrust call: the client of the UMSP (accounts, licences, seals,
 * organisations, payments) and UCM (certificates) servers, and the local database.
 * A call that fails throws an exception whose message tells why.
 */
public class UniTrustFunc {
	//应用授权许可码
	public static String m_Licence = "";

	private Activity mActivity;
	private Context mContext;
	private SharedPreferences sharedPrefs;
	private AccountDao mAccountDao;

	public UniTrustFunc(Activity activity, Context context) {
		mActivity = activity;
		mContext = context;
		sharedPrefs = context.getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);
		mAccountDao = new AccountDao(context);
	}

	//region 服务访问

	// 服务地址：LoadLicense设置的地址，未设置时取资源中的缺省地址
	private String getServerUrl(String strPrefKey, String strResName) {
		String strUrl = sharedPrefs.getString(strPrefKey, "");
		if (strUrl == null || "".equals(strUrl)) {
			strUrl = mContext.getString(MResource.getIdByName(mContext, "string", strResName));
		}
		if (strUrl.endsWith("/")) {
			strUrl = strUrl.substring(0, strUrl.length() - 1);
		}
		return strUrl;
	}

	private int getTimeout() {
		return Integer.parseInt(mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout")));
	}

	/**
	 * Posts the fields (name, value, name, value...) to the server's method and returns the reply's
	 * "result" as text ("" when it has none). A reply with a returnCode other than 0 throws its
	 * returnMsg.
	 */
	private String post(String strServer, String strMethod, String... fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i + 1 < fields.length; i += 2) {
			if (fields[i + 1] == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		String strResp = WebClientUtil.getHttpClientPost(strServer + "/" + strMethod, sb.toString(), getTimeout());
		JSONObject jo = JSONObject.fromObject(strResp);
		String strCode = jo.optString("returnCode", "");
		if (!"0".equals(strCode)) {
			throw new Exception(WebClientUtil.getUMSPRetMsg(strCode, jo.optString("returnMsg", "")));
		}
		if (!jo.containsKey("result")) {
			return "";
		}
		return jo.getString("result");
	}

	String umsp(String strMethod, String... fields) throws Exception {
		return post(getServerUrl("UMSP_SERVER_URL", "UMSP_Server_Url"), strMethod, fields);
	}

	String ucm(String strMethod, String... fields) throws Exception {
		return post(getServerUrl("UCM_SERVER_URL", "UCM_Server_Url"), strMethod, fields);
	}

	// 口令摘要：SHA-1后Base64
	public static String getPWDHash(String strPWD) throws Exception {
		byte[] bDigest = MessageDigest.getInstance("SHA-1").digest(strPWD.getBytes("UTF-8"));
		return new String(Base64.encode(bDigest));
	}

	//endregion

	//region 应用授权许可

	/**
	 * Asks the UMSP server for the app's licence. Returns 1 once the server has answered: a
	 * granted licence is stored (applicence table, preferences "licence" and
	 * "isLicenseProperty"), a refused one is cleared, so m_Licence stays "" and checkAppLicence
	 * fails.
	 */
	public int getAppLicence(String strAppID, String strAuthKeyID, String strPackageName, String strSignAlg,
			String strSignature, String strSignPri) throws Exception {
		String strResp = WebClientUtil.getHttpClientPost(getServerUrl("UMSP_SERVER_URL", "UMSP_Server_Url") + "/GetAppLicence",
				"appID=" + URLEncoder.encode(strAppID, "UTF-8")
						+ "&authKeyID=" + URLEncoder.encode(strAuthKeyID, "UTF-8")
						+ "&appPackageName=" + URLEncoder.encode(strPackageName, "UTF-8")
						+ "&sigAlg=" + URLEncoder.encode(strSignAlg, "UTF-8")
						+ "&signature=" + URLEncoder.encode(strSignature, "UTF-8"),
				getTimeout());
		JSONObject jo = JSONObject.fromObject(strResp);
		AppLicenceDao licenceDao = new AppLicenceDao(mContext);
		SharedPreferences.Editor editor = sharedPrefs.edit();
		if ("0".equals(jo.optString("returnCode", ""))) {
			JSONObject jr = jo.getJSONObject("result");
			AppLicence al = licenceDao.getAppLicenceByAppID(strAppID);
			boolean bNew = (al == null);
			if (bNew) {
				al = new AppLicence();
			}
			al.setAppid(strAppID);
			al.setApppackagename(strPackageName);
			al.setAuthkeyiD(strAuthKeyID);
			al.setLicence(jr.getString("licence"));
			al.setNotBefore(jr.optString("notBefore", ""));
			al.setNotAfter(jr.optString("notAfter", ""));
			if (bNew) {
				licenceDao.addAPPLicence(al);
			} else {
				licenceDao.updateAppLicence(al);
			}
			m_Licence = al.getLicence();
			editor.putString("licence", m_Licence);
			editor.putInt("isLicenseProperty", jr.optInt("property", 0));
		} else {
			licenceDao.deleteAppLicenceByAppID(strAppID);
			m_Licence = "";
			editor.putString("licence", "");
			editor.putInt("isLicenseProperty", 0);
		}
		editor.commit();
		return 1;
	}

	// 应用授权许可码存在且在有效期内
	public boolean checkAppLicence() {
		if ("".equals(m_Licence)) {
			m_Licence = sharedPrefs.getString("licence", "");
		}
		if ("".equals(m_Licence)) {
			return false;
		}
		AppLicence al = new AppLicenceDao(mContext).getAppLicenceByAppID(sharedPrefs.getString("appID", ""));
		if (al == null || !m_Licence.equals(al.getLicence())) {
			return false;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = new Date();
			return !now.before(sdf.parse(al.getNotBefore())) && now.before(sdf.parse(al.getNotAfter()));
		} catch (Exception e) {
			return false;
		}
	}

	// 令牌为登录时服务返回的令牌，且属于本应用
	public boolean checkUserTokenIDValid(String strToken) {
		String strSaved = sharedPrefs.getString("tokenID", "");
		if ("".equals(strSaved) || mAccountDao.getLoginAccount() == null) {
			return false;
		}
		String[] parts = strToken.split("&");
		return parts.length >= 3 && strToken.equals(new String(Base64.decode(strSaved)))
				&& parts[0].equals(sharedPrefs.getString("appID", parts[0]));
	}

	//endregion

	//region 账户

	/**
	 * Keeps the account the server logged in as the local logged-in account: its row is updated
	 * (or added), every other account is marked logged out.
	 */
	private String saveLogin(String strResult, String strPwd) throws Exception {
		JSONObject jr = JSONObject.fromObject(strResult);
		String strToken = jr.getString("tokenID");
		Account act = mAccountDao.getAccountByName(jr.getString("accountName"));
		boolean bNew = (act == null);
		if (bNew) {
			act = new Account();
		}
		fillAccount(act, jr.getJSONObject("account"));
		if (strPwd != null) {
			act.setPassword(strPwd);
		}
		if (bNew) {
			act.setId(mAccountDao.addAccount(act));
		} else {
			mAccountDao.update(act);
		}
		mAccountDao.logoutOthers(act.getId());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("tokenID", strToken);
		editor.putString("username", act.getName());
		editor.commit();
		return strToken;
	}

	// 服务返回的账户信息
	private static void fillAccount(Account act, JSONObject ja) {
		act.setName(ja.getString("accountName"));
		act.setAccountuid(ja.optString("accountUID", ""));
		act.setMobile(ja.optString("mobile", ""));
		act.setEmail(ja.optString("email", ""));
		act.setIdentityName(ja.optString("commonName", ""));
		act.setIdentityCode(ja.optString("paperNO", ""));
		act.setIdentityType(ja.optInt("paperType", 1));
		act.setStatus(ja.optInt("certification", 0));
		act.setActive(ja.optInt("certification", 0) == 0 ? 0 : 1);
		act.setType(ja.optInt("accountType", 1));
		act.setAppIDInfo(ja.optString("appID", ""));
		act.setOrgName(ja.optString("orgName", ""));
		act.setRegisterTime(ja.optString("registerTime", ""));
		act.setIsValid(1);
		act.setLoginType(ja.optInt("loginType", 1));
		act.setSource(ja.optString("source", ""));
		if (act.getCertType() == 0) {
			act.setCertType(2);
		}
		if (act.getSaveType() == 0) {
			act.setSaveType(1);
		}
	}

	// 第三方应用注册账户，返回accountUID
	public String userRegisterFromTPA(String strAccountType, String strAccountName, String strCommonName,
			String strPaperType, String strPaperNo, String strAppID, String strPwd, String strAuthKeyID,
			String strSignAlg, String strSignature, String strLicence, String strMobile, String strEmail,
			String strOrgName) throws Exception {
		return umsp("RegisterAccount", "accountType", strAccountType, "accountName", strAccountName,
				"commonName", strCommonName, "paperType", strPaperType, "paperNO", strPaperNo, "appID", strAppID,
				"PwdHash", (strPwd == null || "".equals(strPwd)) ? "" : getPWDHash(strPwd),
				"authKeyID", strAuthKeyID, "sigAlg", strSignAlg, "signature", strSignature, "licence", strLicence,
				"mobile", strMobile, "email", strEmail, "orgName", strOrgName);
	}

	// 第三方应用登录请求（随机挑战）
	public String getTPALoginRequest(String strAccountUID) throws Exception {
		return umsp("GetLoginRequest", "accountUID", strAccountUID);
	}

	/**
	 * Logs in with the app's signature of the login request: when the caller gives no signature,
	 * it is made here with the app's private key (Base64 PKCS#8).
	 */
	public String loginFromTPA(String strAccountUID, String strLoginRequest, String strSignAlg, String strSignature,
			String strAuthKeyID, String strSignPri, boolean bPwdHash) throws Exception {
		if ((strSignature == null || "".equals(strSignature)) && strSignPri != null && !"".equals(strSignPri)) {
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(strSignPri)));
			Signature sig = Signature.getInstance(strSignAlg);
			sig.initSign(key);
			sig.update(strLoginRequest.getBytes("UTF-8"));
			strSignature = new String(Base64.encode(sig.sign()));
		}
		String strResult = umsp("LoginFromTPA", "accountUID", strAccountUID, "loginRequest", strLoginRequest,
				"sigAlg", strSignAlg, "signature", strSignature, "authKeyID", strAuthKeyID);
		return saveLogin(strResult, null);
	}

	// 退出登录，本地账户置为已退出
	public String userLogout(String strTokenID) throws Exception {
		umsp("Logout", "tokenID", strTokenID);
		Account act = mAccountDao.getLoginAccount();
		if (act != null) {
			act.setStatus(-1);
			mAccountDao.update(act);
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putString("tokenID", "");
		editor.commit();
		return "0";
	}

	// 登录短信验证码
	public String getLoginValidationCode(String strMobile, int type) throws Exception {
		return getMAC(strMobile, String.valueOf(type), sharedPrefs.getString("appID", ""));
	}

	public String userLoginByValidationCode(String strAccountName, String strAppID, String strCode, String strMobile)
			throws Exception {
		return saveLogin(umsp("LoginByMAC", "accountName", strAccountName, "MAC", strCode, "appID", strAppID,
				"mobile", strMobile), null);
	}

	// 短信验证码，服务在应答中给出
	public String getMAC(String strMobile, String strMACType, String strAppID) throws Exception {
		return umsp("GetMAC", "mobile", strMobile, "MACType", strMACType, "appID", strAppID);
	}

	public String getMobileMac(String strAccount, String strMACType, String strAppID) throws Exception {
		return getMAC(strAccount, strMACType, strAppID);
	}

	public String loginByMAC(String strAccountName, String strMAC, String strAppID) throws Exception {
		return saveLogin(umsp("LoginByMAC", "accountName", strAccountName, "MAC", strMAC, "appID", strAppID), null);
	}

	// 口令登录；bPwdHash为true时strPwd已是口令摘要
	public String userLoginByPwd(String strAccountName, String strAppID, String strPwd, boolean bPwdHash)
			throws Exception {
		String strResult = umsp("LoginByPWD", "accountName", strAccountName, "appID", strAppID,
				"PwdHash", bPwdHash ? strPwd : getPWDHash(strPwd));
		return saveLogin(strResult, bPwdHash ? null : strPwd);
	}

	// 自动登录：服务换发访问令牌
	public Boolean userAutoLogin(String strTokenID) throws Exception {
		WebClientUtil.mAuthToken = umsp("AutoLogin", "tokenID", strTokenID);
		return Boolean.TRUE;
	}

	public String userRegisterPersonalAccount(String strAccountName, String strAppID, String strMAC, String strMobile)
			throws Exception {
		return umsp("RegisterPersonalAccount", "accountName", strAccountName, "appID", strAppID, "MAC", strMAC,
				"mobile", ("".equals(strMobile) ? strAccountName : strMobile));
	}

	// 设置（重置）账户口令
	public void setAccountPassword(String strTokenID, String strAccountName, String strPwd, String strAppID)
			throws Exception {
		umsp("ResetPassword", "tokenID", strTokenID, "accountName", strAccountName, "PwdHash", getPWDHash(strPwd),
				"appID", strAppID);
		Account act = mAccountDao.getAccountByName(strAccountName);
		if (act != null) {
			act.setPassword(strPwd);
			mAccountDao.update(act);
		}
	}

	// 修改账户口令，须给出原口令
	public void changeUserPwd(String strTokenID, String strOldPwd, String strNewPwd, String strAppID) throws Exception {
		String strName = umsp("ChangePassword", "tokenID", strTokenID, "oldPwdHash", getPWDHash(strOldPwd),
				"PwdHash", getPWDHash(strNewPwd), "appID", strAppID);
		Account act = mAccountDao.getAccountByName(strName);
		if (act != null) {
			act.setPassword(strNewPwd);
			mAccountDao.update(act);
		}
	}

	// "true"/"false"
	public String getIsAccountExisted(String strAccountName, String strAppID) throws Exception {
		return umsp("IsAccountExisted", "accountName", strAccountName, "appID", strAppID);
	}

	public String isPwdSet(String strAccountName, String strAppID) throws Exception {
		return umsp("IsPwdSet", "accountName", strAccountName, "appID", strAppID);
	}

	public String setMobile(String strTokenID, String strMobile) throws Exception {
		String strName = umsp("SetMobile", "tokenID", strTokenID, "mobile", strMobile);
		Account act = mAccountDao.getAccountByName(strName);
		if (act != null) {
			act.setMobile(strMobile);
			mAccountDao.update(act);
		}
		return strMobile;
	}

	// 账户实名认证等级
	public int getAccountCertification(String strTokenID, String strAccountName, String strAppID) throws Exception {
		return Integer.parseInt(umsp("GetAccountCertification", "tokenID", strTokenID, "accountName", strAccountName,
				"appID", strAppID));
	}

	public void setAccountCertification(String strTokenID, String strCommonName, String strPaperType,
			String strPaperNo, int certification) throws Exception {
		String strResult = umsp("SetAccountCertification", "tokenID", strTokenID, "commonName", strCommonName,
				"paperType", strPaperType, "paperNO", strPaperNo, "certification", String.valueOf(certification));
		JSONObject ja = JSONObject.fromObject(strResult);
		Account act = mAccountDao.getAccountByName(ja.getString("accountName"));
		if (act != null) {
			fillAccount(act, ja);
			mAccountDao.update(act);
		}
	}

	public String getClientLatestInfo(String strClientName, String strCurrentVersion) throws Exception {
		return umsp("GetClientLatestInfo", "clientName", strClientName, "currentVersion", strCurrentVersion);
	}

	// 账户信息（JSON）
	public String getPersonalInfo(String strTokenID) throws Exception {
		return umsp("GetPersonalInfo", "tokenID", strTokenID);
	}

	// 令牌所属账户，同时更新本地记录
	public Account getAccount(String strTokenID) throws Exception {
		JSONObject ja = JSONObject.fromObject(umsp("GetPersonalInfo", "tokenID", strTokenID));
		Account act = mAccountDao.getAccountByName(ja.getString("accountName"));
		if (act == null) {
			act = new Account();
			fillAccount(act, ja);
			return act;
		}
		fillAccount(act, ja);
		mAccountDao.update(act);
		return act;
	}

	// 按账户名查询账户信息，令牌可无
	public Account getPersonalInfoEx(String strTokenID, String strAccountName) throws Exception {
		JSONObject ja = JSONObject.fromObject(umsp("GetAccountInfo", "tokenID", strTokenID, "accountName", strAccountName));
		Account act = mAccountDao.getAccountByName(strAccountName);
		if (act == null) {
			act = new Account();
		}
		fillAccount(act, ja);
		return act;
	}

	// 本地登录账户，令牌须属于它
	public Account getLoginAccount(String strTokenID) throws Exception {
		Account act = mAccountDao.getLoginAccount();
		if (act == null) {
			return null;
		}
		String strName = JSONObject.fromObject(umsp("GetPersonalInfo", "tokenID", strTokenID)).getString("accountName");
		return strName.equals(act.getName()) ? act : null;
	}

	// 登录账户的实名姓名
	public String getLoginActIDName() {
		Account act = mAccountDao.getLoginAccount();
		return act == null ? "" : act.getIdentityName();
	}

	//endregion

	//region 尚未完成的调用

	private static UnsupportedOperationException notYet() {
		return new UnsupportedOperationException("UniTrustFunc: not written yet");
	}

	// 证书
	public void applyCert(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, Boolean p11, String p12) throws Exception {
		throw notYet();
	}

	public String applyCertLite(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, Boolean p11, String p12) throws Exception {
		throw notYet();
	}

	public void applyOrgCert(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14, String p15, String p16, String p17, String p18, String p19, String p20, String p21, Boolean p22, String p23, String p24, String p25) throws Exception {
		throw notYet();
	}

	public String applyOrgCertLite(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14, String p15, String p16, String p17, String p18, String p19, String p20, String p21, Boolean p22, String p23, String p24, String p25) throws Exception {
		throw notYet();
	}

	public String changeCertPwd(String p0, String p1, String p2, String p3) throws Exception {
		throw notYet();
	}

	public String deleteCert(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String resetCertPwd(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String changeCertAlias(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String enumCertIDs(String p0) throws Exception {
		throw notYet();
	}

	public String getCertByID(String p0) throws Exception {
		throw notYet();
	}

	public String getCertItem(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String getCertExt(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String verifyCert(String p0) throws Exception {
		throw notYet();
	}

	public String getCertInfoList(String p0) throws Exception {
		throw notYet();
	}

	public void downloadCertByList(String p0, String p1, String p2, String p3, String p4, String p5, Boolean p6, String p7, String p8, Boolean p9) throws Exception {
		throw notYet();
	}

	public String getApplyCertReq(String p0, String p1, String p2, String p3, String p4, String p5, String p6, Boolean p7) throws Exception {
		throw notYet();
	}

	public void renewCert(String p0, String p1, String p2, Boolean p3) throws Exception {
		throw notYet();
	}

	public String revokeCert(String p0, String p1, String p2, boolean p3) throws Exception {
		throw notYet();
	}

	public String revokeCertByMobile(String p0, String p1) throws Exception {
		throw notYet();
	}

	public ArrayList<CertBizs> getCertBizs(String p0) throws Exception {
		throw notYet();
	}

	public void reissueCert(String p0, String p1, String p2, String p3, String p4, String p5, String p6, Boolean p7) throws Exception {
		throw notYet();
	}

	public String renewCertApply(String p0, String p1) throws Exception {
		throw notYet();
	}

	public void renewCertDownload(String p0, String p1, String p2, String p3) throws Exception {
		throw notYet();
	}

	public String authorizeCertApplication(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14) throws Exception {
		throw notYet();
	}

	public String getAuthorizations(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String isOrgCertFree(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String isOrgCertFreeUpdate(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String getCertChain(String p0, String p1) throws Exception {
		throw notYet();
	}

	public List<Cert> getAccountAllCert(String p0, String p1) throws Exception {
		throw notYet();
	}

	public List<Cert> getAccountAllCertNoSeal(String p0, String p1) throws Exception {
		throw notYet();
	}

	public List<Cert> getAccountAllCertByOrgName(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public List<Cert> getAccountCertsByCommonName(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public Cert getAccountCert(String p0, String p1) throws Exception {
		throw notYet();
	}

	public Cert getAccountCertByEnvSN(String p0, String p1) throws Exception {
		throw notYet();
	}

	public Cert getAccountCertByCertSN(String p0, String p1) throws Exception {
		throw notYet();
	}

	public Cert getAccountCertByDeviceSN(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	// 证书使用
	public String verifySign(String p0, String p1, String p2, String p3, String p4) throws Exception {
		throw notYet();
	}

	public String encryptDate(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String decryptDate(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	// 人脸识别
	public void faceAuth(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7) throws Exception {
		throw notYet();
	}

	public void faceAuthLogin(String p0, String p1, String p2, String p3) throws Exception {
		throw notYet();
	}

	public void applyCertByFace(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8, String p9, String p10, String p11, String p12, String p13, String p14, Boolean p15) throws Exception {
		throw notYet();
	}

	// IFAA
	public Boolean ifaaRegister(String p0, String p1) throws Exception {
		throw notYet();
	}

	public Boolean ifaaAuth(String p0, String p1) throws Exception {
		throw notYet();
	}

	public Boolean ifaaDeRegister(String p0, String p1) throws Exception {
		throw notYet();
	}

	public Boolean ifaaCheckStatus(String p0, String p1) throws Exception {
		throw notYet();
	}

	public Boolean isSupportIFAA() throws Exception {
		throw notYet();
	}

	// 印章
	public String getSealPicData(String p0) throws Exception {
		throw notYet();
	}

	public String makeSeal(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) throws Exception {
		throw notYet();
	}

	public String applySeal(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7, String p8) throws Exception {
		throw notYet();
	}

	public String enumSealIDs(String p0) throws Exception {
		throw notYet();
	}

	public String querySealStatus(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String getSeal(String p0, String p1, String p2, String p3) throws Exception {
		throw notYet();
	}

	public void setSealStatus(String p0, String p1, String p2, String p3, String p4) throws Exception {
		throw notYet();
	}

	public void setSealState(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String verifySeal(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String getSealPics(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public List<SealInfo> getAccountAllSealInfo(String p0, String p1) throws Exception {
		throw notYet();
	}

	public SealInfo getAccountSealInfo(String p0, String p1) throws Exception {
		throw notYet();
	}

	public SealInfo getAccountSealInfoBySealSN(String p0, String p1) throws Exception {
		throw notYet();
	}

	public SealInfo getAccountSealInfoByCertSN(String p0, String p1) throws Exception {
		throw notYet();
	}

	// 机构
	public boolean authOrg(String p0, String p1, String p2, String p3, String p4, String p5, String p6) throws Exception {
		throw notYet();
	}

	public String verifyOrg(String p0, String p1, String p2, String p3, String p4, String p5, String p6) throws Exception {
		throw notYet();
	}

	public String getOrgInfo(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public void addAuthOrg(String p0, String p1, String p2, boolean p3, String p4, String p5, String p6, String p7, String p8) throws Exception {
		throw notYet();
	}

	public void addOrgInfo(String p0, String p1, String p2, String p3, String p4, String p5, String p6, String p7) throws Exception {
		throw notYet();
	}

	public List<OrgInfo> getAccountAllOrgInfo(String p0, String p1) throws Exception {
		throw notYet();
	}

	public List<OrgInfo> getAccountAllAuthOrgInfo(String p0, String p1) throws Exception {
		throw notYet();
	}

	public OrgInfo getAccountOrgInfoByCommonName(String p0, String p1) throws Exception {
		throw notYet();
	}

	public boolean deleteOrgInfoByCommonName(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String authLRByMAC(String p0, String p1, String p2, String p3) throws Exception {
		throw notYet();
	}

	public String sendSMSNotify(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	// 证书应用
	public String queryAllCertApp(String p0) throws Exception {
		throw notYet();
	}

	public String queryCertApp(String p0, String p1) throws Exception {
		throw notYet();
	}

	public void addCertAppInfo(String p0, String p1) throws Exception {
		throw notYet();
	}

	public void updateCertAppInfoByCertID(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public void updateCertAppInfoByCertSN(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public CertAppInfo getCertAppInfoByCertSN(String p0, String p1) throws Exception {
		throw notYet();
	}

	public CertAppInfo getCertAppInfoByCertID(String p0, String p1) throws Exception {
		throw notYet();
	}

	public CertAppInfo getAllCertAppInfo(String p0) throws Exception {
		throw notYet();
	}

	public void applyCertApp(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public void renewCertApp(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public void revokeCertApp(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	// 支付
	public String weChatPayUnifiedorder(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String weChatPayQueryOrder(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String aliPay(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String wxPay(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String queryPay(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String getBankList(String p0) throws Exception {
		throw notYet();
	}

	public String applyOrgPay(String p0, String p1, String p2, String p3, String p4, String p5) throws Exception {
		throw notYet();
	}

	public String authOrgPay(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	public String queryOrgPay(String p0, String p1, String p2) throws Exception {
		throw notYet();
	}

	// 业务记录
	public void uploadRecord(String p0, String p1, String p2, String p3, String p4) throws Exception {
		throw notYet();
	}

	public String getQRCodeSN(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String getSignBizData(String p0, String p1) throws Exception {
		throw notYet();
	}

	public String uploadSignValue(String p0, String p1, String p2, String p3) throws Exception {
		throw notYet();
	}

	public void eBLManage(String p0, String p1, String p2, String p3, String p4) throws Exception {
		throw notYet();
	}

	public String isValidApplication(String p0, String p1) throws Exception {
		throw notYet();
	}

	//endregion
}
