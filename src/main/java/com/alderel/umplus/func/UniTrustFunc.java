/*
 * Each public method performs one UniTrust request: it posts form fields through post to the UMSP
 * or UCM server, checks returnCode, and mirrors the answer into the local DAOs and the
 * alderel_settings preferences. Certificate work builds a CertKey, which makes the key pair and
 * PKCS#10 request on the phone, a Bluetooth or audio key, or the SIM; keep then stores the issued
 * certificate there and in the cert table. Long operations run on a worker thread through runAsync
 * and report via Result and UniTrust.sLock. Local lookups are scoped by certAccountName, so most
 * need a logged-in account.
 */
package com.alderel.umplus.func;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.alderel.JShcaCciStd.JShcaCciStd;
import com.alderel.JShcaCciStd.shcaCciStdGenKeyPairRes;
import com.alderel.bluetoothscan.BluetoothScanCallback;
import com.alderel.bluetoothscan.JShcaBluetoothScanner;
import com.alderel.javasafeengine;
import com.alderel.jshcaesstd.JShcaEsStd;
import com.alderel.shcaesdeviceinfo.shcaEsDeviceInfo;
import com.alderel.sm2utils.JPkcs10CertReq;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.AppLicenceDao;
import com.alderel.umplus.dao.CertAppInfoDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.OrgInfoDao;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.SealInfoDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.AppLicence;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertAppInfo;
import com.alderel.umplus.model.CertBizs;
import com.alderel.umplus.model.OrgInfo;
import com.alderel.umplus.model.SealInfo;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.PKIUtil;
import com.alderel.umplus.util.WebClientUtil;
import com.dalvavex.szt.activity.AuthMainActivity;
import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.biz.EtasAuthentication;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.biz.EtasDeregister;
import com.valmeza.etas.biz.EtasRegister;
import com.valmeza.etas.callback.IfaaHttpCallback;
import com.valmeza.etas.callback.IfaaStatusCallback;
import com.valmeza.etas.implememt.IfaaStatus;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.utils.IfaaClientImpl;
import com.zenletra.sdk.api.AuthenticatorManager;

import java.net.URLEncoder;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.PKCS8EncodedKeySpec;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.X509Name;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

/**
 * The work behind each UniTrust call: the client of the UMSP (accounts, licences, seals,
 * organisations, payments) and UCM (certificates) servers, and the local database.
 * A call that fails throws an exception whose message tells why.
 */
public class UniTrustFunc {
	//应用授权许可码
	public static String m_Licence = "";

	/**
	 * Screen that is closed when an asynchronous call ends and from which the face check screens
	 * are started; finishAsync skips closing it when it is null.
	 */
	private Activity mActivity;
	private Context mContext;
	/**
	 * Settings shared through preferences: server URLs, licence, isLicenseProperty, tokenID,
	 * username and appID, the last only read here.
	 */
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
		// A trailing slash is dropped so post can join base and method with exactly one '/': a
		// base ending in "/umsp/" becomes "/umsp" and then "/umsp/LoginByPWD".
		if (strUrl.endsWith("/")) {
			strUrl = strUrl.substring(0, strUrl.length() - 1);
		}
		return strUrl;
	}

	private int getTimeout() {
		// The WebService_Timeout resource must parse as an int, otherwise every server call fails
		// with NumberFormatException before anything is sent.
		return Integer.parseInt(mContext.getString(MResource.getIdByName(mContext, "string", "WebService_Timeout")));
	}

	/**
	 * Posts the fields (name, value, name, value...) to the server's method and returns the reply's
	 * "result" as text ("" when it has none). A reply with a returnCode other than 0 throws its
	 * returnMsg.
	 */
	private String post(String strServer, String strMethod, String... fields) throws Exception {
		StringBuilder sb = new StringBuilder();
		// Walks the arguments as name/value pairs; a trailing name without a value is ignored
		// because i + 1 must still be in range.
		for (int i = 0; i + 1 < fields.length; i += 2) {
			// A null value drops the whole pair, so optional fields are simply left out; an empty
			// string is still sent, as "name=".
			if (fields[i + 1] == null) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append('&');
			}
			// Only values are URL-encoded as UTF-8; names go out as given. Example: ("mobile",
			// "138 00") becomes mobile=138+00, joined to earlier pairs with '&'.
			sb.append(fields[i]).append('=').append(URLEncoder.encode(fields[i + 1], "UTF-8"));
		}
		String strResp = WebClientUtil.getHttpClientPost(strServer + "/" + strMethod, sb.toString(), getTimeout());
		// The reply must be a JSON object; any other text makes fromObject throw, which the caller
		// sees as a failed call.
		JSONObject jo = JSONObject.fromObject(strResp);
		String strCode = jo.optString("returnCode", "");
		// A missing returnCode reads as "" and fails like any non-zero code; WebClientUtil turns
		// the code and the server's message into the text thrown.
		if (!"0".equals(strCode)) {
			throw new Exception(WebClientUtil.getUMSPRetMsg(strCode, jo.optString("returnMsg", "")));
		}
		if (!jo.containsKey("result")) {
			return "";
		}
		// getString renders an object or array result as its JSON text, which callers such as
		// saveLogin parse again with fromObject.
		return jo.getString("result");
	}

	String umsp(String strMethod, String... fields) throws Exception {
		return post(getServerUrl("UMSP_SERVER_URL", "UMSP_Server_Url"), strMethod, fields);
	}

	/**
	 * The server address is resolved on every call, so a URL newly stored in preferences applies
	 * from the next request.
	 */
	String ucm(String strMethod, String... fields) throws Exception {
		return post(getServerUrl("UCM_SERVER_URL", "UCM_Server_Url"), strMethod, fields);
	}

	// 口令摘要：SHA-1后Base64
	public static String getPWDHash(String strPWD) throws Exception {
		// The password is encoded as UTF-8 before hashing, so the same text gives the same hash on
		// any device; the 20-byte SHA-1 digest becomes 28 Base64 characters.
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
		// The body is built and the returnCode read here rather than through post, because a
		// refusal must clear the stored licence instead of only throwing; a null argument makes
		// URLEncoder throw.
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
			// The app's existing row is reused when there is one, so a repeated licence request
			// updates it instead of adding another.
			boolean bNew = (al == null);
			if (bNew) {
				al = new AppLicence();
			}
			al.setAppid(strAppID);
			al.setApppackagename(strPackageName);
			al.setAuthkeyiD(strAuthKeyID);
			al.setLicence(jr.getString("licence"));
			// Missing validity dates are stored as ""; checkAppLicence then fails to parse them
			// and reports the licence as invalid.
			al.setNotBefore(jr.optString("notBefore", ""));
			al.setNotAfter(jr.optString("notAfter", ""));
			if (bNew) {
				licenceDao.addAPPLicence(al);
			} else {
				licenceDao.updateAppLicence(al);
			}
			// m_Licence is static, so every UniTrustFunc instance in the process sees the new
			// licence at once.
			m_Licence = al.getLicence();
			editor.putString("licence", m_Licence);
			editor.putInt("isLicenseProperty", jr.optInt("property", 0));
		} else {
			// On refusal the row, the static licence and both preferences are cleared together, so
			// a licence granted earlier stops counting immediately.
			licenceDao.deleteAppLicenceByAppID(strAppID);
			m_Licence = "";
			editor.putString("licence", "");
			editor.putInt("isLicenseProperty", 0);
		}
		// commit writes synchronously, so the preferences are stored before the method returns.
		editor.commit();
		// Grant and refusal both return 1; only a network or parse failure throws, so callers
		// learn the outcome from checkAppLicence.
		return 1;
	}

	// 应用授权许可码存在且在有效期内
	public boolean checkAppLicence() {
		// The static licence starts as "" in a new process and is refilled here from preferences
		// on first use.
		if ("".equals(m_Licence)) {
			m_Licence = sharedPrefs.getString("licence", "");
		}
		if ("".equals(m_Licence)) {
			return false;
		}
		AppLicence al = new AppLicenceDao(mContext).getAppLicenceByAppID(sharedPrefs.getString("appID", ""));
		// The cached licence must equal the one stored for the appID preference's row, so a
		// licence held for another app id does not pass.
		if (al == null || !m_Licence.equals(al.getLicence())) {
			return false;
		}
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = new Date();
			// Valid when notBefore <= now < notAfter, both parsed as yyyyMMddHHmmss in the
			// device's default time zone; an empty or malformed date lands in the catch and counts
			// as invalid.
			return !now.before(sdf.parse(al.getNotBefore())) && now.before(sdf.parse(al.getNotAfter()));
		} catch (Exception e) {
			return false;
		}
	}

	// 令牌为登录时服务返回的令牌，且属于本应用
	public boolean checkUserTokenIDValid(String strToken) {
		// The saved tokenID is Base64-decoded before the comparison below, so the caller's token
		// must equal the decoded text exactly; no saved token or no logged-in account fails at
		// once.
		String strSaved = sharedPrefs.getString("tokenID", "");
		if ("".equals(strSaved) || mAccountDao.getLoginAccount() == null) {
			return false;
		}
		// The token must have at least three '&'-separated parts, the first being the app id; an
		// unset appID preference defaults to that same part, so it cannot reject. Example:
		// "A1&x&y" with no appID stored passes this test.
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
		// strResult is the result object of a login reply: tokenID, accountName and an account
		// object with the details fillAccount reads.
		JSONObject jr = JSONObject.fromObject(strResult);
		String strToken = jr.getString("tokenID");
		Account act = mAccountDao.getAccountByName(jr.getString("accountName"));
		boolean bNew = (act == null);
		if (bNew) {
			act = new Account();
		}
		fillAccount(act, jr.getJSONObject("account"));
		// A password is stored only for a plain-text login; hash, signature and code logins pass
		// null and keep whatever password the row already had.
		if (strPwd != null) {
			act.setPassword(strPwd);
		}
		if (bNew) {
			// A new account takes the row id addAccount returns, because logoutOthers needs that
			// id to keep just this account logged in.
			act.setId(mAccountDao.addAccount(act));
		} else {
			mAccountDao.update(act);
		}
		mAccountDao.logoutOthers(act.getId());
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// The token and user name saved here are what later token checks and
		// getLoginValidationCode's preference reads rely on.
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
		// certification fills both status and active, where any non-zero level means active: 0
		// gives active 0, 2 gives active 1.
		act.setStatus(ja.optInt("certification", 0));
		act.setActive(ja.optInt("certification", 0) == 0 ? 0 : 1);
		act.setType(ja.optInt("accountType", 1));
		act.setAppIDInfo(ja.optString("appID", ""));
		act.setOrgName(ja.optString("orgName", ""));
		act.setRegisterTime(ja.optString("registerTime", ""));
		act.setIsValid(1);
		act.setLoginType(ja.optInt("loginType", 1));
		act.setSource(ja.optString("source", ""));
		// Certificate type and save type keep values already chosen on the row; only unset zeros
		// get the defaults 2 and 1.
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
		// An empty or null password sends PwdHash as ""; a real one is hashed first, so this call
		// sends no password text. Null optional fields such as mobile are left out by post.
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
		// A caller-supplied signature wins; the app key signs only when the signature is empty and
		// a key is given, otherwise the signature is sent as given, a null one being left out.
		if ((strSignature == null || "".equals(strSignature)) && strSignPri != null && !"".equals(strSignPri)) {
			// The key is always read as RSA PKCS#8, so strSignAlg must name an RSA algorithm such
			// as SHA256withRSA; the login request is signed as UTF-8 bytes and sent in Base64.
			PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(strSignPri)));
			Signature sig = Signature.getInstance(strSignAlg);
			sig.initSign(key);
			sig.update(strLoginRequest.getBytes("UTF-8"));
			strSignature = new String(Base64.encode(sig.sign()));
		}
		String strResult = umsp("LoginFromTPA", "accountUID", strAccountUID, "loginRequest", strLoginRequest,
				"sigAlg", strSignAlg, "signature", strSignature, "authKeyID", strAuthKeyID);
		// No password is passed, so a password stored earlier survives a signature login.
		return saveLogin(strResult, null);
	}

	// 退出登录，本地账户置为已退出
	public String userLogout(String strTokenID) throws Exception {
		// The server logout comes first; if it throws, the local account and saved token stay as
		// they were.
		umsp("Logout", "tokenID", strTokenID);
		Account act = mAccountDao.getLoginAccount();
		if (act != null) {
			act.setStatus(-1);
			mAccountDao.update(act);
		}
		SharedPreferences.Editor editor = sharedPrefs.edit();
		// With the saved token cleared, checkUserTokenIDValid fails until the next login stores a
		// new one.
		editor.putString("tokenID", "");
		editor.commit();
		return "0";
	}

	// 登录短信验证码
	public String getLoginValidationCode(String strMobile, int type) throws Exception {
		// type is sent as the MACType text, and the app id comes from the appID preference, ""
		// when unset.
		return getMAC(strMobile, String.valueOf(type), sharedPrefs.getString("appID", ""));
	}

	public String userLoginByValidationCode(String strAccountName, String strAppID, String strCode, String strMobile)
			throws Exception {
		// Same server method as loginByMAC with the mobile added; the session is kept through
		// saveLogin without a password.
		return saveLogin(umsp("LoginByMAC", "accountName", strAccountName, "MAC", strCode, "appID", strAppID,
				"mobile", strMobile), null);
	}

	// 短信验证码，服务在应答中给出
	public String getMAC(String strMobile, String strMACType, String strAppID) throws Exception {
		return umsp("GetMAC", "mobile", strMobile, "MACType", strMACType, "appID", strAppID);
	}

	public String getMobileMac(String strAccount, String strMACType, String strAppID) throws Exception {
		// Same request as getMAC, with the account name sent as the mobile number.
		return getMAC(strAccount, strMACType, strAppID);
	}

	public String loginByMAC(String strAccountName, String strMAC, String strAppID) throws Exception {
		return saveLogin(umsp("LoginByMAC", "accountName", strAccountName, "MAC", strMAC, "appID", strAppID), null);
	}

	// 口令登录；bPwdHash为true时strPwd已是口令摘要
	public String userLoginByPwd(String strAccountName, String strAppID, String strPwd, boolean bPwdHash)
			throws Exception {
		// With bPwdHash the value is already the Base64 SHA-1 hash and is sent as is; a plain
		// password such as "abc" is sent hashed and also stored locally as "abc".
		String strResult = umsp("LoginByPWD", "accountName", strAccountName, "appID", strAppID,
				"PwdHash", bPwdHash ? strPwd : getPWDHash(strPwd));
		return saveLogin(strResult, bPwdHash ? null : strPwd);
	}

	// 自动登录：服务换发访问令牌
	public Boolean userAutoLogin(String strTokenID) throws Exception {
		// The new access token is stored in the static WebClientUtil.mAuthToken; the method never
		// returns FALSE, a failure throws.
		WebClientUtil.mAuthToken = umsp("AutoLogin", "tokenID", strTokenID);
		return Boolean.TRUE;
	}

	public String userRegisterPersonalAccount(String strAccountName, String strAppID, String strMAC, String strMobile)
			throws Exception {
		// An empty mobile falls back to the account name, while a null one is left out of the
		// request by post.
		return umsp("RegisterPersonalAccount", "accountName", strAccountName, "appID", strAppID, "MAC", strMAC,
				"mobile", ("".equals(strMobile) ? strAccountName : strMobile));
	}

	// 设置（重置）账户口令
	public void setAccountPassword(String strTokenID, String strAccountName, String strPwd, String strAppID)
			throws Exception {
		umsp("ResetPassword", "tokenID", strTokenID, "accountName", strAccountName, "PwdHash", getPWDHash(strPwd),
				"appID", strAppID);
		// The local copy changes only after the server accepts, and only when the account exists
		// on this device.
		Account act = mAccountDao.getAccountByName(strAccountName);
		if (act != null) {
			act.setPassword(strPwd);
			mAccountDao.update(act);
		}
	}

	// 修改账户口令，须给出原口令
	public void changeUserPwd(String strTokenID, String strOldPwd, String strNewPwd, String strAppID) throws Exception {
		// The server answers with the account name, which finds the local row whose stored
		// password is replaced.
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
		// Returns the mobile passed in, not a value from the server.
		return strMobile;
	}

	// 账户实名认证等级
	public int getAccountCertification(String strTokenID, String strAccountName, String strAppID) throws Exception {
		// The result must be numeric text; anything else throws NumberFormatException.
		return Integer.parseInt(umsp("GetAccountCertification", "tokenID", strTokenID, "accountName", strAccountName,
				"appID", strAppID));
	}

	public void setAccountCertification(String strTokenID, String strCommonName, String strPaperType,
			String strPaperNo, int certification) throws Exception {
		String strResult = umsp("SetAccountCertification", "tokenID", strTokenID, "commonName", strCommonName,
				"paperType", strPaperType, "paperNO", strPaperNo, "certification", String.valueOf(certification));
		// The reply carries the updated account, which refreshes the local row through fillAccount
		// when that row exists.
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
		// An account unknown on this device is built from the reply and returned without being
		// saved, unlike a known one, which is updated.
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
		// The local row, if any, is only the base for the result and is not written back; a null
		// token is left out of the request.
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
		// A name mismatch gives null, while a token the server rejects throws from umsp instead.
		return strName.equals(act.getName()) ? act : null;
	}

	// 登录账户的实名姓名
	public String getLoginActIDName() {
		Account act = mAccountDao.getLoginAccount();
		return act == null ? "" : act.getIdentityName();
	}

	//endregion

	//region 证书

	// 证书状态：已撤销
	private static final int STATUS_REVOKE_CERT = 2;

	// 令牌所属账户名（服务端校验令牌）
	private String tokenAccount(String strTokenID) throws Exception {
		// Many methods call this only as a token check and ignore the name: an invalid token makes
		// the server call throw before any local work.
		return JSONObject.fromObject(umsp("GetPersonalInfo", "tokenID", strTokenID)).getString("accountName");
	}

	// 证书表中的账户名：类型2的账户为"账户名&应用标识（去掉-）"
	private String certAccountName() throws Exception {
		Account act = mAccountDao.getLoginAccount();
		if (act == null) {
			throw new Exception("账户未登录");
		}
		if (act.getType() == 2) {
			// For an account of type 2 the cert rows are keyed by name plus app id without dashes:
			// "user1" with app id "ab-12" gives "user1&ab12".
			return act.getName() + "&" + act.getAppIDInfo().replace("-", "");
		}
		return act.getName();
	}

	/**
	 * The CA's name of a certificate type: the name itself, or 1 (RSA) / 2 (SM2) for the
	 * personal or organisation type.
	 */
	private static String certTypeName(String strCertType, boolean bOrg) {
		// Matching is case-insensitive for the names; anything else, such as an already full type
		// name, passes through unchanged. Example: ("sm2", true) gives CERT_TYPE_SM2_COMPANY.
		if ("1".equals(strCertType) || "RSA".equalsIgnoreCase(strCertType)) {
			return bOrg ? CommonConst.CERT_TYPE_RSA_COMPANY : CommonConst.CERT_TYPE_RSA;
		}
		if ("2".equals(strCertType) || "SM2".equalsIgnoreCase(strCertType)) {
			return bOrg ? CommonConst.CERT_TYPE_SM2_COMPANY : CommonConst.CERT_TYPE_SM2;
		}
		return strCertType;
	}

	private static boolean isSM2(String strCertType) {
		// Any type name containing SM2 in any case counts, personal and company alike; null counts
		// as RSA.
		return strCertType != null && strCertType.toUpperCase().contains("SM2");
	}

	private static int devTypeOf(String strDevType) {
		// Empty or null means the phone; any other text must be an integer, otherwise
		// NumberFormatException escapes.
		return (strDevType == null || "".equals(strDevType)) ? CommonConst.SAVE_CERT_TYPE_PHONE : Integer.parseInt(strDevType);
	}

	/** A key pair being made for a certificate request, where the devType keeps the key. */
	private final class CertKey {
		final int devType;
		final boolean bSM2;
		final String strPwd;
		/**
		 * Set only when the key is made on the phone; for other devTypes it stays null and keep
		 * stores "" as the private key.
		 */
		KeyPair keyPair;
		/**
		 * Connection to a Bluetooth or audio key, opened in makeRequest and closed on its failure
		 * paths, in keep, or by applyAndKeep when the server rejects the application.
		 */
		JShcaEsStd es;
		// key设备序列号：续期时为原证书的key，否则连接时找到的key
		String deviceSN = null;
		/**
		 * SIM key container filled by makeRequest; a renewal copies the row's value here before
		 * calling it.
		 */
		String containerID = "";
		/**
		 * Certificate request produced by makeRequest and sent to the server as the p10 field.
		 */
		String strP10;

		CertKey(int devType, boolean bSM2, String strPwd) {
			this.devType = devType;
			this.bSM2 = bSM2;
			this.strPwd = strPwd;
		}

		// 生成密钥对与PKCS#10证书请求
		void makeRequest(String strDN) throws Exception {
			if (devType == CommonConst.SAVE_CERT_TYPE_PHONE) {
				// Phone keys use a BouncyCastle provider instance passed directly, so no provider
				// has to be registered globally.
				KeyPairGenerator kpg = KeyPairGenerator.getInstance(bSM2 ? "EC" : "RSA", new BouncyCastleProvider());
				if (bSM2) {
					kpg.initialize(new ECGenParameterSpec("sm2p256v1"));
				} else {
					kpg.initialize(2048);
				}
				keyPair = kpg.generateKeyPair();
				JPkcs10CertReq p10 = new JPkcs10CertReq();
				X509Name subject = new X509Name(strDN);
				if (bSM2) {
					CertificationRequestInfo info = p10.makeSM2CertReqInfo(subject, keyPair.getPublic().getEncoded());
					// The SM2 request info is signed through PKIUtil, since signWith ignores the
					// algorithm name for SM2 keys.
					strP10 = p10.makeSM2Pkcs10String(info, signWith("SM3withSM2", info.getEncoded()));
				} else {
					// For RSA only the raw key bits inside SubjectPublicKeyInfo go into the
					// request info, which is signed SHA256withRSA, the algorithm that OID names in
					// makeCertReqAlgo.
					byte[] bKey = SubjectPublicKeyInfo.getInstance(keyPair.getPublic().getEncoded()).getPublicKeyData().getBytes();
					CertificationRequestInfo info = p10.makeCertReqInfo(subject, bKey);
					strP10 = new String(Base64.encode(p10.makeCertReq(info, p10.makeCertReqAlgo("1.2.840.113549.1.1.11"),
							p10.makeCertReqSign(signWith("SHA256withRSA", info.getEncoded()))).getEncoded()));
				}
			} else if (devType == CommonConst.SAVE_CERT_TYPE_BLUETOOTH || devType == CommonConst.SAVE_CERT_TYPE_AUDIO) {
				es = JShcaEsStd.getIntence(mContext);
				// 蓝牙key连接类型2（扫描到的key），音频key连接类型1（耳机孔中的key）
				if (deviceSN == null && devType == CommonConst.SAVE_CERT_TYPE_BLUETOOTH) {
					// A renewal already carries the key's serial, so only a new Bluetooth
					// application scans here, blocking up to 10 seconds.
					deviceSN = findBluetoothKey();
				}
				int nRet = es.connect(devType == CommonConst.SAVE_CERT_TYPE_BLUETOOTH ? 2 : 1, deviceSN);
				if (nRet != 0) {
					// es is cleared on failure so applyAndKeep and keep do not touch a connection
					// that was never made.
					es = null;
					throw new Exception("连接证书设备失败(" + nRet + ")");
				}
				shcaEsDeviceInfo info = es.getDeviceInfo(devType == CommonConst.SAVE_CERT_TYPE_BLUETOOTH ? 2 : 1, deviceSN);
				// nRet is the device's last error when no device info came back, else the PIN
				// check for the key's algorithm; either non-zero value aborts with that code.
				nRet = info == null ? es.getLastErrorCode() : bSM2 ? es.verifyUserPinInSM2(strPwd) : es.verifyUserPinInRSA(strPwd);
				if (info == null || nRet != 0) {
					es.disconnect();
					es = null;
					throw new Exception("证书设备口令校验失败(" + nRet + ")");
				}
				// The serial read from the device replaces any earlier value and is later stored
				// as the row's devicesn.
				deviceSN = info.sn;
				strP10 = bSM2 ? es.genSM2PKCS10(strDN, strPwd) : es.genRSAPKCS10(strDN, strPwd, 2048);
				if (strP10 == null) {
					es.disconnect();
					throw new Exception("生成证书请求失败(" + es.getLastErrorCode() + ")");
				}
			} else if (devType == CommonConst.SAVE_CERT_TYPE_SIM) {
				if (!bSM2) {
					throw new Exception("SIM卡证书仅支持SM2算法");
				}
				JShcaCciStd cci = simStd(mContext);
				// simStd starts the SIM service first; the new key pair's container id is kept so
				// keep can save the certificate into it.
				shcaCciStdGenKeyPairRes res = cci.genSM2KeyPair(strPwd);
				if (res == null || res.retcode != 0) {
					throw new Exception("生成密钥对失败(" + (res == null ? cci.getLastErrCode() : res.retcode) + ")");
				}
				containerID = res.containerID;
				strP10 = cci.getSM2PKCS10(strDN, res.pubkey, strPwd, containerID);
			} else {
				throw new Exception("证书存储介质类型错误");
			}
		}

		/**
		 * strAlg matters only for RSA; an SM2 key always signs through PKIUtil.sm2Sign.
		 */
		private byte[] signWith(String strAlg, byte[] bData) throws Exception {
			if (bSM2) {
				return PKIUtil.sm2Sign(keyPair.getPrivate(), bData);
			}
			Signature sig = Signature.getInstance(strAlg, new BouncyCastleProvider());
			sig.initSign(keyPair.getPrivate());
			sig.update(bData);
			return sig.sign();
		}

		/**
		 * Keeps the issued certificate: in the key device (an SM2 one with the encryption
		 * certificate and its enveloped private key), and in the cert row given.
		 */
		void keep(Cert cert, JSONObject jIssued) throws Exception {
			String strCert = jIssued.getString("cert");
			String strEncCert = "";
			// es is set only for a Bluetooth or audio key that connected; the finally closes it
			// whether saving succeeds or fails.
			if (es != null) {
				try {
					if (bSM2) {
						// An SM2 key device takes a double certificate, so the reply must carry
						// encCert and encPrivateKey as well as cert.
						strEncCert = jIssued.getString("encCert");
					}
					int nRet = bSM2 ? es.saveSM2DoubleCert(strPwd, strCert, strEncCert, jIssued.getString("encPrivateKey"))
							: es.saveRSASignatureCert(strPwd, strCert);
					if (nRet != 0) {
						throw new Exception("保存证书失败(" + nRet + ")");
					}
				} finally {
					es.disconnect();
				}
			} else if (devType == CommonConst.SAVE_CERT_TYPE_SIM) {
				// The SIM stores only the signing certificate, into the container made by
				// makeRequest, under the same PIN.
				int nRet = JShcaCciStd.getIntence(mContext).saveSM2SignatureCert(containerID, strPwd, strCert);
				if (nRet != 0) {
					throw new Exception("保存证书失败(" + nRet + ")");
				}
			}
			javasafeengine jse = new javasafeengine();
			byte[] bCert = Base64.decode(strCert);
			// The server's serial is lower-cased and reused as the envelope serial, so both
			// columns hold the same text.
			cert.setCertsn(jIssued.getString("certSN").toLowerCase());
			cert.setEnvsn(cert.getCertsn());
			cert.setCertificate(strCert);
			cert.setCertchain(jIssued.optString("certChain", ""));
			// Only a phone key's private key is kept, as Base64 of its encoded form; device and
			// SIM rows store "".
			cert.setPrivatekey(keyPair == null ? "" : new String(Base64.encode(keyPair.getPrivate().getEncoded())));
			cert.setKeystore("");
			cert.setEnccertificate(strEncCert);
			cert.setEnckeystore("");
			cert.setStatus(Cert.STATUS_DOWNLOAD_CERT);
			cert.setNotbeforetime(jse.getCertDetail(11, bCert));
			cert.setValidtime(jse.getCertDetail(12, bCert));
			cert.setCerttype(jIssued.getString("certType"));
			cert.setSignalg(bSM2 ? 2 : 1);
			cert.setAlgtype(bSM2 ? 2 : 1);
			cert.setSavetype(devType);
			cert.setContainerid(containerID);
			cert.setDevicesn(deviceSN == null ? "" : deviceSN);
			// A name already on the row, as on a renewed one, is kept; only an empty name takes
			// the reply's commonName.
			if (cert.getCertname() == null || "".equals(cert.getCertname())) {
				cert.setCertname(jIssued.optString("commonName", ""));
			}
			// Only phone rows keep a password hash, so pwdRight is only meaningful for them;
			// device and SIM rows store "".
			cert.setCerthash(devType == CommonConst.SAVE_CERT_TYPE_PHONE ? getPWDHash(strPwd) : "");
			// A missing certLevel defaults to 3.
			cert.setCertlevel(Integer.parseInt(jIssued.optString("certLevel", "3")));
		}
	}

	// 搜索蓝牙key：最多10秒，取找到的第一个设备的序列号
	private String findBluetoothKey() throws Exception {
		// The callback ignores state changes; found devices are read by polling getDeviceSnList
		// below.
		JShcaBluetoothScanner scanner = JShcaBluetoothScanner.getIntence(mContext, new BluetoothScanCallback() {
			@Override
			public void onDevStateNotificate(int state) {
			}
		});
		scanner.startBluetoothScanner();
		try {
			// Polls every 100 ms at most 100 times and stops as soon as one serial appears.
			for (int i = 0; i < 100 && scanner.getDeviceSnList().isEmpty(); i++) {
				Thread.sleep(100);
			}
			if (scanner.getDeviceSnList().isEmpty()) {
				throw new Exception("未找到蓝牙key");
			}
			return scanner.getDeviceSnList().get(0);
		} finally {
			// The scan is stopped in every case, including when no key was found or the sleep was
			// interrupted.
			scanner.stopBluetoothScanner();
		}
	}

	/**
	 * The SIM credential SDK, started with the SIM bound, under the app id a call gave
	 * (CommonConst.JSHECACCISTD_SM2_APPID), else the app's package name.
	 */
	public static JShcaCciStd simStd(Context ctx) throws Exception {
		JShcaCciStd cci = JShcaCciStd.getIntence(ctx);
		String strAppID = "".equals(CommonConst.JSHECACCISTD_SM2_APPID) ? ctx.getPackageName() : CommonConst.JSHECACCISTD_SM2_APPID;
		// The SIM service is started against the renlelio_server_url resource, with 30 and false
		// passed as fixed settings; any non-zero return aborts with that code.
		int nRet = cci.initService(strAppID, true, ctx.getString(MResource.getIdByName(ctx, "string", "renlelio_server_url")), 30, false);
		if (nRet != 0) {
			throw new Exception("SIM卡初始化失败(" + nRet + ")");
		}
		return cci;
	}

	private static String dnOf(String strCommonName, String strOrgName) {
		// Example: ("User1", "") gives CN=User1,C=CN, and ("Org1", "Org1") gives
		// CN=Org1,O=Org1,C=CN.
		return "CN=" + strCommonName + ("".equals(strOrgName) ? "" : ",O=" + strOrgName) + ",C=CN";
	}

	/** Applies for a certificate of a new key and keeps it; the reply's result for the caller. */
	private JSONObject applyAndKeep(String strTokenID, String strCommonName, String strPaperType, String strPaperNo,
			String strCertType, String strValidity, String strCertPwd, String strDevType, String strExtInfos,
			String strCertLevel, boolean bOrg, String... orgFields) throws Exception {
		String strType = certTypeName(strCertType, bOrg);
		// The password is required before any key is made; for a Bluetooth or audio key it is the
		// device PIN.
		if (strCertPwd == null || "".equals(strCertPwd)) {
			throw new Exception("证书保护口令不能为空");
		}
		CertKey key = new CertKey(devTypeOf(strDevType), isSM2(strType), strCertPwd);
		// An organisation certificate also uses its common name as O; a personal one has no O.
		key.makeRequest(dnOf(strCommonName, bOrg ? strCommonName : ""));
		String[] fields = {"tokenID", strTokenID, "commonName", strCommonName, "paperType", strPaperType,
				"paperNO", strPaperNo, "certType", strType, "validity", strValidity, "extInfos", strExtInfos,
				"certLevel", strCertLevel, "p10", key.strP10};
		// Organisation fields follow the common ones in the same name/value layout; post drops any
		// null value, so absent organisation data is not sent.
		String[] all = new String[fields.length + orgFields.length];
		System.arraycopy(fields, 0, all, 0, fields.length);
		System.arraycopy(orgFields, 0, all, fields.length, orgFields.length);
		JSONObject jIssued;
		try {
			jIssued = JSONObject.fromObject(ucm("ApplyCert", all));
		} catch (Exception e) {
			// When the server rejects the application, an open key connection is closed here,
			// because keep, which would close it, is never reached.
			if (key.es != null) {
				key.es.disconnect();
			}
			throw e;
		}
		return keepNew(key, jIssued);
	}

	private JSONObject keepNew(CertKey key, JSONObject jIssued) throws Exception {
		Cert cert = new Cert();
		key.keep(cert, jIssued);
		CertDao certDao = new CertDao(mContext);
		// The row belongs to certAccountName, which requires a logged-in account.
		int id = certDao.addCert(cert, certAccountName());
		// 手机SM2证书的容器为保存其私钥的证书记录
		if (key.devType == CommonConst.SAVE_CERT_TYPE_PHONE && key.bSM2) {
			// The stored row is re-read so its own id can be written as its container id.
			cert = new CertDao(mContext).getCertByID(id);
			cert.setContainerid(String.valueOf(id));
			new CertDao(mContext).updateCert(cert);
		}
		JSONObject jo = new JSONObject();
		jo.put("certID", String.valueOf(id));
		jo.put("certSN", cert.getCertsn());
		jo.put("requestNumber", jIssued.getString("requestNumber"));
		return jo;
	}

	/** Replaces the key and certificate of a row by those of a renewal, in the same row. */
	private JSONObject keepRenewed(CertKey key, Cert cert, JSONObject jIssued) throws Exception {
		// keep overwrites key, certificate, serial and status in the same row, so the certificate
		// id the caller holds stays the same.
		key.keep(cert, jIssued);
		new CertDao(mContext).updateCert(cert);
		JSONObject jo = new JSONObject();
		jo.put("certID", String.valueOf(cert.getId()));
		jo.put("certSN", cert.getCertsn());
		jo.put("requestNumber", jIssued.getString("requestNumber"));
		return jo;
	}

	/** Finishes an asynchronous call: its result to the waiting UniTrust call, the screen closed. */
	private void finishAsync(int code, String strMsg, JSONObject result) {
		// The reply has the same shape as MainFaceAuthActivity's: returnCode, returnMsg and an
		// optional result object.
		JSONObject jo = new JSONObject();
		jo.put("returnCode", code);
		jo.put("returnMsg", strMsg);
		if (result != null) {
			jo.put("result", result);
		}
		Result.setPayResult(jo.toString());
		// Result is set before notify, inside the lock's monitor, so the woken UniTrust call reads
		// this reply.
		synchronized (UniTrust.sLock) {
			UniTrust.sLock.notify();
		}
		// Without a screen the reply is still delivered; only the closing step is skipped.
		if (mActivity != null) {
			mActivity.finish();
		}
	}

	private interface AsyncWork {
		JSONObject run() throws Exception;
	}

	private void runAsync(final AsyncWork work, final String strOkMsg, final int failCode, final String strFailMsg) {
		// The work runs on a new plain thread so it can block on network and devices; the caller
		// returns at once and the outcome arrives only through finishAsync.
		new Thread() {
			@Override
			public void run() {
				try {
					finishAsync(0, strOkMsg, work.run());
				} catch (Exception e) {
					e.printStackTrace();
					// The failure text is the fixed message, a colon and the exception's message,
					// for example "申请证书失败:证书保护口令不能为空".
					finishAsync(failCode, strFailMsg + ":" + e.getMessage(), null);
				}
			}
		}.start();
	}

	// 本地证书，令牌账户的证书；不存在返回null
	private Cert localCert(String strCertID) throws Exception {
		int id;
		try {
			// A non-numeric id counts as not found, so callers report it like a missing row.
			id = Integer.parseInt(strCertID);
		} catch (NumberFormatException e) {
			return null;
		}
		Cert cert = new CertDao(mContext).getCertByID(id);
		// A row of another local account is treated as missing; certAccountName throws when no
		// account is logged in.
		if (cert == null || !cert.getAccountname().equals(certAccountName())) {
			return null;
		}
		return cert;
	}

	private static boolean pwdRight(Cert cert, String strPwd) throws Exception {
		// Compares the stored Base64 SHA-1 hash with the hash of the given password; a null
		// password or a row without hash never matches.
		return strPwd != null && cert.getCerthash() != null && cert.getCerthash().equals(getPWDHash(strPwd));
	}

	/** A renewal's key: the same devType and algorithm, the password checked for a phone one. */
	private CertKey renewalKey(Cert cert, String strCertPwd) throws Exception {
		// Only phone rows are checked here; for a Bluetooth or audio key makeRequest verifies the
		// PIN on the device.
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_PHONE && !pwdRight(cert, strCertPwd)) {
			throw new Exception("证书保护口令错误");
		}
		CertKey key = new CertKey(cert.getSavetype(), isSM2(cert.getCerttype()), strCertPwd);
		// Reusing the serial connects the same key without scanning, and the SIM container is
		// reused; an empty serial means scanning again.
		key.deviceSN = "".equals(cert.getDevicesn()) ? null : cert.getDevicesn();
		key.containerID = cert.getContainerid();
		javasafeengine jse = new javasafeengine();
		byte[] bCert = Base64.decode(cert.getCertificate());
		// The new request copies the old subject: item 17 as CN and item 14 as O, the same items
		// certsBySubject uses.
		String strOrg = jse.getCertDetail(14, bCert);
		key.makeRequest(dnOf(jse.getCertDetail(17, bCert), strOrg == null ? "" : strOrg));
		return key;
	}

	public void applyCert(final String strTokenID, String strAuthKeyID, final String strCommonName,
			final String strPaperType, final String strPaperNo, final String strCertType, String strSignAlg,
			String strSignature, final String strValidity, final String strCertPwd, final String strDevType,
			Boolean bNeedTip, final String strExtInfos) throws Exception {
		// Runs on a worker thread at personal level "3"; the outcome reaches the waiting UniTrust
		// call, with 10024 on failure.
		runAsync(new AsyncWork() {
			@Override
			public JSONObject run() throws Exception {
				return applyAndKeep(strTokenID, strCommonName, strPaperType, strPaperNo, strCertType, strValidity,
						strCertPwd, strDevType, strExtInfos, "3", false);
			}
		}, "申请证书成功", 10024, "申请证书失败");
	}

	public String applyCertLite(String strTokenID, String strAuthKeyID, String strCommonName, String strPaperType,
			String strPaperNo, String strCertType, String strSignAlg, String strSignature, String strValidity,
			String strCertPwd, String strDevType, Boolean bNeedTip, String strExtInfos) throws Exception {
		// Synchronous form of applyCert: it blocks on key generation and the server, returns the
		// certID, certSN and requestNumber as JSON text, and throws on failure.
		return applyAndKeep(strTokenID, strCommonName, strPaperType, strPaperNo, strCertType, strValidity, strCertPwd,
				strDevType, strExtInfos, "3", false).toString();
	}

	private String[] orgFields(String strCreditNumber, String strOrganizationCode, String strIcRegistrationNumber,
			String strTaxationNumber, String strInstitutionsNumber, String strInsuranceNumber, String strAgentPaperType,
			String strAgentPaperNO, String strAgentEmail, String strAgentName, String strAgentMobile,
			String strPartnerReqNO) {
		// Names and values alternate in the layout post expects; null values are dropped when the
		// request is built.
		return new String[] {"creditNumber", strCreditNumber, "organizationCode", strOrganizationCode,
				"icRegistrationNumber", strIcRegistrationNumber, "taxationNumber", strTaxationNumber,
				"institutionsNumber", strInstitutionsNumber, "insuranceNumber", strInsuranceNumber,
				"agentPaperType", strAgentPaperType, "agentPaperNO", strAgentPaperNO, "agentEmail", strAgentEmail,
				"agentName", strAgentName, "agentMobile", strAgentMobile, "partnerReqNO", strPartnerReqNO};
	}

	public void applyOrgCert(final String strTokenID, String strAuthKeyID, final String strCommonName,
			final String strPaperType, final String strPaperNo, final String strCertType, String strCreditNumber,
			String strOrganizationCode, String strIcRegistrationNumber, String strTaxationNumber,
			String strInstitutionsNumber, String strInsuranceNumber, String strAgentPaperType, String strAgentPaperNO,
			String strAgentEmail, String strAgentName, String strAgentMobile, String strSignAlg, String strSignature,
			final String strValidity, final String strCertPwd, final String strDevType, Boolean bNeedTip,
			final String strExtInfos, String strPartnerReqNO, final String strCertLevel) throws Exception {
		// Packed before the thread starts, so the anonymous worker only needs final captures.
		final String[] org = orgFields(strCreditNumber, strOrganizationCode, strIcRegistrationNumber, strTaxationNumber,
				strInstitutionsNumber, strInsuranceNumber, strAgentPaperType, strAgentPaperNO, strAgentEmail,
				strAgentName, strAgentMobile, strPartnerReqNO);
		runAsync(new AsyncWork() {
			@Override
			public JSONObject run() throws Exception {
				return applyAndKeep(strTokenID, strCommonName, strPaperType, strPaperNo, strCertType, strValidity,
						strCertPwd, strDevType, strExtInfos, strCertLevel, true, org);
			}
		}, "申请机构证书成功", 10024, "申请机构证书失败");
	}

	public String applyOrgCertLite(String strTokenID, String strAuthKeyID, String strCommonName, String strPaperType,
			String strPaperNo, String strCertType, String strCreditNumber, String strOrganizationCode,
			String strIcRegistrationNumber, String strTaxationNumber, String strInstitutionsNumber,
			String strInsuranceNumber, String strAgentPaperType, String strAgentPaperNO, String strAgentEmail,
			String strAgentName, String strAgentMobile, String strSignAlg, String strSignature, String strValidity,
			String strCertPwd, String strDevType, Boolean bNeedTip, String strExtInfos, String strPartnerReqNO,
			String strCertLevel) throws Exception {
		return applyAndKeep(strTokenID, strCommonName, strPaperType, strPaperNo, strCertType, strValidity, strCertPwd,
				strDevType, strExtInfos, strCertLevel, true, orgFields(strCreditNumber, strOrganizationCode,
						strIcRegistrationNumber, strTaxationNumber, strInstitutionsNumber, strInsuranceNumber,
						strAgentPaperType, strAgentPaperNO, strAgentEmail, strAgentName, strAgentMobile,
						strPartnerReqNO)).toString();
	}

	// 修改证书口令（key、SIM卡证书修改其PIN码）：口令错误返回""，证书不存在返回"2"
	public String changeCertPwd(String strTokenID, String strCertID, String strOldPwd, String strNewPwd) throws Exception {
		// The token is only checked with the server; the certificate must still belong to the
		// local logged-in account.
		tokenAccount(strTokenID);
		Cert cert = localCert(strCertID);
		if (cert == null) {
			return "2";
		}
		// A Bluetooth or audio key changes its own PIN and its result alone decides "0" or "";
		// nothing local changes.
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_BLUETOOTH || cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_AUDIO) {
			JShcaEsStd es = DaoActivity.connectKey(mContext, cert);
			int nRet;
			try {
				nRet = isSM2(cert.getCerttype()) ? es.changeUserPinInSM2(strOldPwd, strNewPwd) : es.changeUserPinInRSA(strOldPwd, strNewPwd);
			} finally {
				es.disconnect();
			}
			return nRet == 0 ? "0" : "";
		}
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_SIM) {
			// A SIM changes the PIN of the row's container, after simStd has started the SIM
			// service.
			return simStd(mContext).changePin(cert.getContainerid(), strOldPwd, strNewPwd) == 0 ? "0" : "";
		}
		if (!pwdRight(cert, strOldPwd)) {
			return "";
		}
		// A phone certificate only gets a new hash; the stored key itself is unchanged.
		cert.setCerthash(getPWDHash(strNewPwd));
		new CertDao(mContext).updateCert(cert);
		return "0";
	}

	// 删除证书：口令错误返回""，证书不存在返回"2"
	public String deleteCert(String strTokenID, String strCertID, String strCertPwd) throws Exception {
		tokenAccount(strTokenID);
		Cert cert = localCert(strCertID);
		if (cert == null) {
			return "2";
		}
		// Only phone rows need the password; a device or SIM row is removed locally without
		// contacting the device.
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_PHONE && !pwdRight(cert, strCertPwd)) {
			return "";
		}
		new CertDao(mContext).deleteCert(cert.getId());
		return "0";
	}

	// 重置证书口令（已通过短信验证码或令牌确认身份）：证书不存在返回"2"
	public String resetCertPwd(String strTokenID, String strCertID, String strNewPwd) throws Exception {
		tokenAccount(strTokenID);
		Cert cert = localCert(strCertID);
		if (cert == null) {
			return "2";
		}
		// No old password is checked, and the new hash is written for any savetype, though only
		// phone rows use it.
		cert.setCerthash(getPWDHash(strNewPwd));
		new CertDao(mContext).updateCert(cert);
		return "0";
	}

	// 修改证书别名
	public String changeCertAlias(String strTokenID, String strCertID, String strAlias) throws Exception {
		tokenAccount(strTokenID);
		Cert cert = localCert(strCertID);
		if (cert == null) {
			throw new Exception("证书不存在");
		}
		cert.setCertname(strAlias);
		new CertDao(mContext).updateCert(cert);
		return strAlias;
	}

	// 登录账户的证书ID，逗号分隔
	public String enumCertIDs(String strTokenID) throws Exception {
		// The token check is optional: an empty or null token still lists the logged-in account's
		// certificates.
		if (strTokenID != null && !"".equals(strTokenID)) {
			tokenAccount(strTokenID);
		}
		// Ids are joined in the order getAllCerts returns them, for example rows 7 and 3 give
		// "7,3"; no rows give "".
		StringBuilder sb = new StringBuilder();
		for (Cert cert : new CertDao(mContext).getAllCerts(certAccountName())) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(cert.getId());
		}
		return sb.toString();
	}

	// 证书（Base64），不存在返回""
	public String getCertByID(String strCertID) throws Exception {
		// No token check here; the row must still belong to the logged-in account.
		Cert cert = localCert(strCertID);
		return cert == null ? "" : cert.getCertificate();
	}

	// 证书基本项，证书无法解析返回"-1"
	public String getCertItem(String strCert, String strItemNo) throws Exception {
		try {
			// Any parse or decode error, including a non-numeric item number, returns "-1", the
			// same as an absent item.
			String strItem = new javasafeengine().getCertDetail(Integer.parseInt(strItemNo), Base64.decode(strCert));
			return strItem == null ? "-1" : strItem;
		} catch (Exception e) {
			return "-1";
		}
	}

	// 证书扩展项，没有该扩展项返回"-1"
	public String getCertExt(String strCert, String strOid) throws Exception {
		String strExt = new javasafeengine().getCertExtInfo(strOid, Base64.decode(strCert));
		// Unlike getCertItem, nothing is caught here, so a bad Base64 input throws instead of
		// giving "-1".
		return (strExt == null || "".equals(strExt)) ? "-1" : strExt;
	}

	// 验证证书：有效返回"1"，过期或不可信返回"0"，不存在返回"-1"，已撤销或未下载返回"2"
	public String verifyCert(String strCertID) throws Exception {
		Cert cert = localCert(strCertID);
		if (cert == null) {
			return "-1";
		}
		// Any status other than downloaded, such as the revoked status set by revokeCert, gives
		// "2".
		if (cert.getStatus() != Cert.STATUS_DOWNLOAD_CERT) {
			return "2";
		}
		// Without a stored chain there is nothing to verify against, so the answer is "0".
		if (cert.getCertchain() == null || "".equals(cert.getCertchain())) {
			return "0";
		}
		javasafeengine jse = new javasafeengine();
		if (isSM2(cert.getCerttype())) {
			// SM2 certificates are checked as Base64 texts; RSA ones are decoded first and checked
			// against the decoded chain, with 0 passed as the last argument.
			return jse.verifySM2Cert(cert.getCertificate(), cert.getCertchain()) == 0 ? "1" : "0";
		}
		X509Certificate oCert = (X509Certificate) jse.getCertFromBuffer(Base64.decode(cert.getCertificate()));
		return jse.verifyCert(oCert, Base64.decode(cert.getCertchain()), 0) == 0 ? "1" : "0";
	}

	public String getCertInfoList(String strTokenID) throws Exception {
		return ucm("GetCertInfoList", "tokenID", strTokenID);
	}

	// 证书下载：按申请号给新密钥签发证书
	public void downloadCertByList(final String strTokenID, String strCommonName, final String strRequestNumber,
			final String strCertType, final String strCertPwd, final String strDevType, Boolean bNeedTip,
			String strCertLevel, String strValidity, final Boolean bPwdHash) throws Exception {
		runAsync(new AsyncWork() {
			@Override
			public JSONObject run() throws Exception {
				JSONObject jApply = null;
				JSONObject jList = JSONObject.fromObject(getCertInfoList(strTokenID));
				// If several entries share the request number, the last one in the list wins.
				for (Object o : jList.getJSONArray("certs")) {
					if (strRequestNumber.equals(((JSONObject) o).getString("requestNumber"))) {
						jApply = (JSONObject) o;
					}
				}
				if (jApply == null) {
					throw new Exception("证书申请不存在");
				}
				String strType = jApply.getString("certType");
				CertKey key = new CertKey(devTypeOf(strDevType), isSM2(strType), strCertPwd);
				// An organisation type is recognised by its name starting with 单位, which adds the
				// common name as O.
				key.makeRequest(dnOf(jApply.getString("commonName"), strType.startsWith("单位") ? jApply.getString("commonName") : ""));
				JSONObject jIssued = JSONObject.fromObject(ucm("DownloadCert", "tokenID", strTokenID,
						"requestNumber", strRequestNumber, "p10", key.strP10));
				JSONObject jo = keepNew(key, jIssued);
				// When bPwdHash is true the password is already a hash, so for a phone key the
				// hash keep made of it, a hash of a hash, is replaced by the value given.
				if (bPwdHash != null && bPwdHash) {
					// 传入的是口令摘要
					Cert cert = new CertDao(mContext).getCertByID(Integer.parseInt(jo.getString("certID")));
					cert.setCerthash(strCertPwd);
					new CertDao(mContext).updateCert(cert);
				}
				return jo;
			}
		}, "下载证书成功", 10032, "下载证书失败");
	}

	// 只提交证书申请，返回申请号
	public String getApplyCertReq(String strTokenID, String strCommonName, String strPaperType, String strPaperNo,
			String strCertType, String strAuthKeyID, String strValidity, Boolean bIsDebug) throws Exception {
		// Only the application is sent, with no p10 and no local key; the request number is the
		// only value taken from the reply.
		boolean bOrg = strCertType.startsWith("单位");
		return JSONObject.fromObject(ucm("ApplyCert", "tokenID", strTokenID, "commonName", strCommonName,
				"paperType", strPaperType, "paperNO", strPaperNo, "certType", certTypeName(strCertType, bOrg),
				"validity", strValidity)).getString("requestNumber");
	}

	public void renewCert(final String strTokenID, final String strCertID, final String strCertPwd, Boolean bNeedTip)
			throws Exception {
		runAsync(new AsyncWork() {
			@Override
			public JSONObject run() throws Exception {
				// A missing or foreign row fails the async call with 10041 instead of returning a
				// code.
				Cert cert = localCert(strCertID);
				if (cert == null) {
					throw new Exception("证书不存在");
				}
				CertKey key = renewalKey(cert, strCertPwd);
				// The UCM reply replaces key and certificate in the same row through keepRenewed.
				return keepRenewed(key, cert, JSONObject.fromObject(ucm("RenewCert", "tokenID", strTokenID,
						"certSN", cert.getCertsn(), "p10", key.strP10)));
			}
		}, "更新证书成功", 10041, "更新证书失败");
	}

	// 证书变更：按新的扩展项为新密钥签发证书，替换原证书
	public void modifyCert(final String strTokenID, final String strCertID, final String strTbrCertSN,
			final String strExtensions, final String strCertPwd, Boolean bNeedTip) throws Exception {
		runAsync(new AsyncWork() {
			@Override
			public JSONObject run() throws Exception {
				Cert cert = localCert(strCertID);
				// Both the id and the serial must match, the serial compared ignoring case.
				if (cert == null || !cert.getCertsn().equalsIgnoreCase(strTbrCertSN)) {
					throw new Exception("证书不存在");
				}
				CertKey key = renewalKey(cert, strCertPwd);
				return keepRenewed(key, cert, JSONObject.fromObject(ucm("ModifyCert", "tokenID", strTokenID,
						"certSN", cert.getCertsn(), "extensions", strExtensions, "p10", key.strP10)));
			}
		}, "变更证书成功", 10080, "变更证书失败");
	}

	// 撤销证书：成功返回"1"，口令错误返回"-1"，证书不存在返回"2"
	public String revokeCert(String strTokenID, String strCertID, String strCertPwd, boolean bNeedTip) throws Exception {
		Cert cert = localCert(strCertID);
		if (cert == null) {
			return "2";
		}
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_PHONE && !pwdRight(cert, strCertPwd)) {
			return "-1";
		}
		// The server revokes first; the local status changes only if that succeeded, so a failure
		// leaves the row as it was.
		ucm("RevokeCert", "tokenID", strTokenID, "certSN", cert.getCertsn());
		cert.setStatus(STATUS_REVOKE_CERT);
		new CertDao(mContext).updateCert(cert);
		return "1";
	}

	// 经短信验证码确认后按证书序列号撤销证书：成功返回"1"
	public String revokeCertByMobile(String strTokenID, String strCertSN) throws Exception {
		ucm("RevokeCert", "tokenID", strTokenID, "certSN", strCertSN);
		// The certificate may live on another device; when no local row has the serial, the server
		// revocation alone still gives "1".
		Cert cert = new CertDao(mContext).getCertByCertsn(strCertSN, certAccountName());
		if (cert != null) {
			cert.setStatus(STATUS_REVOKE_CERT);
			new CertDao(mContext).updateCert(cert);
		}
		return "1";
	}

	// 可撤销的证书
	public ArrayList<CertBizs> getCertBizs(String strTokenID) throws Exception {
		ArrayList<CertBizs> list = new ArrayList<CertBizs>();
		CertDao certDao = new CertDao(mContext);
		// Computed once before the loop, so a logged-out state throws before the server is asked.
		String strActName = certAccountName();
		for (Object o : JSONArray.fromObject(ucm("GetCertBizs", "tokenID", strTokenID))) {
			JSONObject jo = (JSONObject) o;
			CertBizs biz = new CertBizs();
			biz.setRequestNumber(jo.getString("requestNumber"));
			biz.setCertSN(jo.getString("certSN"));
			biz.setCommonName(jo.getString("commonName"));
			biz.setCertType(jo.getString("certType"));
			biz.setApplyTime(jo.getString("applyTime"));
			biz.setApplyStatus(jo.getString("applyStatus"));
			// A server entry without a local row keeps its device fields unset.
			Cert cert = certDao.getCertByCertsn(jo.getString("certSN"), strActName);
			if (cert != null) {
				// 证书在本机（或连接本机的设备）上
				biz.setDeviceSys("Android");
				biz.setDeviceType(String.valueOf(cert.getSavetype()));
				biz.setDeviceNumber(cert.getDevicesn());
			}
			list.add(biz);
		}
		return list;
	}

	// 证书挂失补办：撤销原证书，为新密钥签发证书
	public void reissueCert(final String strTokenID, final String strCertSN, final String strCommonName,
			final String strPaperType, final String strPaperNo, final String strCertType, final String strCertPwd,
			Boolean bNeedTip) throws Exception {
		runAsync(new AsyncWork() {
			@Override
			public JSONObject run() throws Exception {
				String strType = certTypeName(strCertType, strCertType.startsWith("单位"));
				if (strCertPwd == null || "".equals(strCertPwd)) {
					throw new Exception("证书保护口令不能为空");
				}
				// A reissued key is always made on the phone, whatever device held the old one.
				CertKey key = new CertKey(CommonConst.SAVE_CERT_TYPE_PHONE, isSM2(strType), strCertPwd);
				key.makeRequest(dnOf(strCommonName, strType.startsWith("单位") ? strCommonName : ""));
				JSONObject jIssued = JSONObject.fromObject(ucm("ReissueCert", "tokenID", strTokenID, "certSN", strCertSN,
						"commonName", strCommonName, "paperType", strPaperType, "paperNO", strPaperNo,
						"certType", strType, "p10", key.strP10));
				// The old row, if it is on this device, is marked revoked only after the server
				// issued the new certificate.
				Cert old = new CertDao(mContext).getCertByCertsn(strCertSN, certAccountName());
				if (old != null) {
					old.setStatus(STATUS_REVOKE_CERT);
					new CertDao(mContext).updateCert(old);
				}
				return keepNew(key, jIssued);
			}
		}, "证书挂失补办成功", 10073, "证书挂失补办失败");
	}

	// 证书更新申请，返回申请信息（含申请号）
	public String renewCertApply(String strTokenID, String strCertSN) throws Exception {
		return ucm("RenewCertApply", "tokenID", strTokenID, "certSN", strCertSN);
	}

	public void renewCertDownload(final String strTokenID, final String strRequestNumber, final String strCertSN,
			final String strCertPwd) throws Exception {
		runAsync(new AsyncWork() {
			@Override
			public JSONObject run() throws Exception {
				// Found by serial rather than id, among the logged-in account's rows.
				Cert cert = new CertDao(mContext).getCertByCertsn(strCertSN, certAccountName());
				if (cert == null) {
					throw new Exception("证书不存在");
				}
				CertKey key = renewalKey(cert, strCertPwd);
				return keepRenewed(key, cert, JSONObject.fromObject(ucm("RenewCertDownload", "tokenID", strTokenID,
						"requestNumber", strRequestNumber, "certSN", cert.getCertsn(), "p10", key.strP10)));
			}
		}, "下载更新证书成功", 10084, "下载更新证书失败");
	}

	// 以本人证书授权他人代为申请证书
	public String authorizeCertApplication(String strTokenID, String strCertID, String strCertPwd,
			String strPartnerReqNO, String strDelegateeName, String strDelegateePaperType, String strDelegateePaperNO,
			String strDelegateeMobile, String strCommonName, String strPaperType, String strPaperNo,
			String strCertType, String strCertLevel, String strValidity, String strExtInfos) throws Exception {
		Cert cert = localCert(strCertID);
		if (cert == null) {
			throw new Exception("证书不存在");
		}
		// The delegator's password is checked locally for phone rows; the server only receives the
		// certificate's serial.
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_PHONE && !pwdRight(cert, strCertPwd)) {
			throw new Exception("证书保护口令错误");
		}
		return ucm("AuthorizeCertApplication", "tokenID", strTokenID, "certSN", cert.getCertsn(),
				"partnerReqNO", strPartnerReqNO, "delegateeName", strDelegateeName,
				"delegateePaperType", strDelegateePaperType, "delegateePaperNO", strDelegateePaperNO,
				"delegateeMobile", strDelegateeMobile, "commonName", strCommonName, "paperType", strPaperType,
				"paperNO", strPaperNo, "certType", certTypeName(strCertType, strCertType.startsWith("单位")),
				"certLevel", strCertLevel, "validity", strValidity, "extInfos", strExtInfos);
	}

	public String getAuthorizations(String strTokenID, String strCertID) throws Exception {
		Cert cert = localCert(strCertID);
		if (cert == null) {
			throw new Exception("证书不存在");
		}
		return ucm("GetAuthorizations", "tokenID", strTokenID, "certSN", cert.getCertsn());
	}

	public String isOrgCertFree(String strTokenID, String strPaperType, String strPaperNo) throws Exception {
		return ucm("IsOrgCertFree", "tokenID", strTokenID, "paperType", strPaperType, "paperNO", strPaperNo);
	}

	public String isOrgCertFreeUpdate(String strTokenID, String strCertSN) throws Exception {
		return ucm("IsOrgCertFreeUpdate", "tokenID", strTokenID, "certSN", strCertSN);
	}

	public String getCertChain(String strTokenID, String strIssuerName) throws Exception {
		return ucm("GetCertChain", "tokenID", strTokenID, "issuerName", strIssuerName);
	}

	// 账户的证书：令牌须属于该账户
	private List<Cert> accountCerts(String strTokenID, String strAccountName) throws Exception {
		// The token must belong to strAccountName, while the rows come from certAccountName, the
		// local logged-in account's key.
		if (!tokenAccount(strTokenID).equals(strAccountName)) {
			throw new Exception("令牌与账户不符");
		}
		return new CertDao(mContext).getAllCerts(certAccountName());
	}

	public List<Cert> getAccountAllCert(String strTokenID, String strAccountName) throws Exception {
		return accountCerts(strTokenID, strAccountName);
	}

	// 未关联印章的证书
	public List<Cert> getAccountAllCertNoSeal(String strTokenID, String strAccountName) throws Exception {
		List<Cert> list = new ArrayList<Cert>();
		for (Cert cert : accountCerts(strTokenID, strAccountName)) {
			// A null or empty seal serial means no seal is tied; keepDownload ties one and
			// setSealStatus unties it on revocation.
			if (cert.getSealsn() == null || "".equals(cert.getSealsn())) {
				list.add(cert);
			}
		}
		return list;
	}

	/** The account's certificates whose subject item (14 O, 17 CN) is the name given. */
	private List<Cert> certsBySubject(String strTokenID, String strAccountName, int itemNo, String strName)
			throws Exception {
		List<Cert> list = new ArrayList<Cert>();
		javasafeengine jse = new javasafeengine();
		for (Cert cert : accountCerts(strTokenID, strAccountName)) {
			// Each certificate is decoded and parsed in turn; a null item never equals strName.
			if (strName.equals(jse.getCertDetail(itemNo, Base64.decode(cert.getCertificate())))) {
				list.add(cert);
			}
		}
		return list;
	}

	public List<Cert> getAccountAllCertByOrgName(String strTokenID, String strAccountName, String strCommonName)
			throws Exception {
		return certsBySubject(strTokenID, strAccountName, 14, strCommonName);
	}

	public List<Cert> getAccountCertsByCommonName(String strTokenID, String strAccountName, String strCommonName)
			throws Exception {
		return certsBySubject(strTokenID, strAccountName, 17, strCommonName);
	}

	public Cert getAccountCert(String strTokenID, String strCertID) throws Exception {
		tokenAccount(strTokenID);
		return localCert(strCertID);
	}

	public Cert getAccountCertByEnvSN(String strTokenID, String strEnvSN) throws Exception {
		tokenAccount(strTokenID);
		return new CertDao(mContext).getCertByEnvsn(strEnvSN, certAccountName());
	}

	public Cert getAccountCertByCertSN(String strTokenID, String strCertSN) throws Exception {
		tokenAccount(strTokenID);
		return new CertDao(mContext).getCertByCertsn(strCertSN, certAccountName());
	}

	public Cert getAccountCertByDeviceSN(String strTokenID, String strDeviceSN, String strCertType) throws Exception {
		tokenAccount(strTokenID);
		Cert cert = new CertDao(mContext).getCertByDevicesn(strDeviceSN, certAccountName());
		// An optional type filters the match after mapping it like an application, so "2" is
		// compared with the SM2 personal name; a mismatch gives null.
		if (cert != null && strCertType != null && !"".equals(strCertType)
				&& !cert.getCerttype().equals(certTypeName(strCertType, strCertType.startsWith("单位")))) {
			return null;
		}
		return cert;
	}

	//endregion

	//region 证书使用、人脸识别、IFAA、印章、机构、证书应用、支付、业务记录

	// 证书使用（证书ID为证书表记录id；签名、信封见DaoActivity）
	// 验证签名：通过返回"0"，不通过返回"1"，证书不存在返回""
	public String verifySign(String strMsg, String strMsgWrapper, String strSignAlg, String strSignature,
			String strCertID) throws Exception {
		// No account scoping here: any local row id works, and a non-numeric id throws.
		Cert cert = new CertDao(mContext).getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "";
		}
		// The message is verified as its UTF-8 bytes, with the signature decoded from Base64 and
		// the wrapper passed through.
		return DaoActivity.verify(cert.getCertificate(), strSignAlg, strMsg.getBytes("UTF-8"),
				Base64.decode(strSignature), strMsgWrapper) ? "0" : "1";
	}

	// 用证书（双证书时用加密证书）做数字信封，证书不存在返回""
	public String encryptDate(String strData, String strCertID) throws Exception {
		Cert cert = new CertDao(mContext).getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "";
		}
		// A double-certificate row uses its encryption certificate; a single-certificate row uses
		// the signing one.
		String strCert = (cert.getEnccertificate() == null || "".equals(cert.getEnccertificate()))
				? cert.getCertificate() : cert.getEnccertificate();
		return new String(Base64.encode(DaoActivity.envelope(strCert, strData.getBytes("UTF-8"))));
	}

	// 解数字信封，证书不存在返回""
	public String decryptDate(String strEnvelope, String strCertID, String strCertPwd) throws Exception {
		Cert cert = new CertDao(mContext).getCertByID(Integer.parseInt(strCertID));
		if (cert == null) {
			return "";
		}
		// The decrypted bytes are read as UTF-8, the encoding encryptDate uses.
		return new String(DaoActivity.decrypt(mContext, cert, strCertPwd, Base64.decode(strEnvelope)), "UTF-8");
	}

	// 人脸识别
	/**
	 * Hands the call to the face check screens (AuthMainActivity and those it starts), which give
	 * the result to the waiting UniTrust call themselves; this screen closes.
	 */
	private void startFaceCheck(Bundle bd) throws Exception {
		Account act = mAccountDao.getLoginAccount();
		// The logged-in account name travels as the "account" extra; without a login that extra is
		// absent.
		if (act != null) {
			bd.putString("account", act.getName());
		}
		Intent intent = new Intent(mActivity, AuthMainActivity.class);
		intent.putExtras(bd);
		mActivity.startActivity(intent);
		mActivity.finish();
	}

	// 人脸识别界面的姓名、身份证号（预先填入）与颜色
	private static Bundle faceBundle(String strName, String strIDNo, String strBGColor, String strTextColor) {
		Bundle bd = new Bundle();
		bd.putString("loginAccount", strName);
		bd.putString("loginId", strIDNo);
		bd.putString("bgcolor", strBGColor);
		bd.putString("textcolor", strTextColor);
		return bd;
	}

	// 人脸识别（登录账户）：姓名、身份证号预先填入；给出证件照时存入登录账户作为比对照片
	public void faceAuth(String strOCRFlag, String strOCRKey, String strCopyIDPhoto, String strName, String strIDNo,
			String strAuthFlag, String strBGColor, String strTextColor) throws Exception {
		Account act = mAccountDao.getLoginAccount();
		// The ID photo is stored only when one is given and an account is logged in.
		if (act != null && strCopyIDPhoto != null && !"".equals(strCopyIDPhoto)) {
			act.setCopyIDPhoto(strCopyIDPhoto);
			mAccountDao.update(act);
		}
		Bundle bd = faceBundle(strName, strIDNo, strBGColor, strTextColor);
		bd.putString("authFlag", strAuthFlag);
		startFaceCheck(bd);
	}

	// 人脸识别（未登录）
	public void faceAuthLogin(String strName, String strIDNo, String strBGColor, String strTextColor) throws Exception {
		Bundle bd = faceBundle(strName, strIDNo, strBGColor, strTextColor);
		// isFaceAuth "1" marks the case without a login for the face screens.
		bd.putString("isFaceAuth", "1");
		startFaceCheck(bd);
	}

	// 人脸识别申请证书：证书类型、有效期、口令随人脸识别界面传递
	public void applyCertByFace(String strTokenID, String strAuthKeyID, String strCertType, String strOCRFlag,
			String strOCRKey, String strValidity, String strCertPwd, String strDevType, String strName,
			String strIDNo, String strBGColor, String strTextColor, String strNameEditFlag, String strIDEditFlag,
			String strIDDisplayFlag, Boolean bIsDebug) throws Exception {
		Bundle bd = faceBundle(strName, strIDNo, strBGColor, strTextColor);
		// The type is mapped as a personal one; certificate type, validity and password travel in
		// the Intent extras.
		bd.putString("certtype", certTypeName(strCertType, false));
		bd.putString("validity", strValidity);
		bd.putString("certpwd", strCertPwd);
		bd.putString("personNameEditFlag", strNameEditFlag);
		bd.putString("personIDEditFlag", strIDEditFlag);
		bd.putString("personIDDisplayFlag", strIDDisplayFlag);
		// A null bIsDebug counts as false.
		bd.putBoolean("isDebug", bIsDebug != null && bIsDebug);
		startFaceCheck(bd);
	}

	// IFAA：指纹注册、认证、注销与状态查询（ETAS SDK 与 IFAA 服务，服务地址为资源 IFAA_Server_Url）。
	// 用户为令牌所属的账户；指纹提示页由调用方显示（传感器状态广播）。
	private IfaaBaseInfo ifaaInfo(String strTokenID, String strIFAAReq) throws Exception {
		// The token's account name on the server becomes the IFAA user id.
		JSONObject ja = JSONObject.fromObject(umsp("GetPersonalInfo", "tokenID", strTokenID));
		IfaaBaseInfo info = new IfaaBaseInfo(mContext);
		info.setUserID(ja.getString("accountName"));
		// Each call gets a fresh UUID transaction id and the fixed transaction type "login".
		info.setTransactionID(UUID.randomUUID().toString());
		info.setTransactionPayload(strIFAAReq);
		info.setTransactionType("login");
		info.setUrl(mContext.getString(MResource.getIdByName(mContext, "string", "IFAA_Server_Url")));
		info.setUsingDefaultAuthUI(false);
		return info;
	}

	// 请求发给 IFAA 服务，返回其应答
	private static String ifaaPost(IfaaBaseInfo info, EtasResult request, IfaaCommon.IFAAProcess process) throws Exception {
		// The step's own result must be a success before its message is posted.
		ifaaOk(request);
		IfaaRequestBaseInfo req = new IfaaRequestBaseInfo(request.getMessage(), process);
		req.setUrl(info.getUrl());
		// reply holds status and body from the callback; the check runs right after execute, so a
		// callback that has not run by then leaves reply[0] null, which fails as not 200.
		final String[] reply = new String[2];
		new IfaaClientImpl().execute(req, new IfaaHttpCallback() {
			public void onCompeleted(int status, String body, IfaaCommon.IFAAProcess ifaaProcess) {
				reply[0] = String.valueOf(status);
				reply[1] = body;
			}
		});
		if (!"200".equals(reply[0])) {
			throw new Exception("IFAA服务访问失败:" + reply[1]);
		}
		return reply[1];
	}

	// 不成功的结果抛出其说明
	private static EtasResult ifaaOk(EtasResult result) throws Exception {
		if (result.getCode() != IfaaCommon.IFAAErrorCodeEnum.SUCCESS) {
			// A result without message falls back to the error code's enum name.
			throw new Exception(result.getMessage() == null ? result.getCode().name() : result.getMessage());
		}
		return result;
	}

	// 认证器的结果（等待指纹）
	private static EtasResult ifaaAwait(BlockingQueue<EtasResult> results) throws Exception {
		// Waits at most 120 seconds for the authenticator's result, blocking the calling thread
		// meanwhile.
		EtasResult result = results.poll(120, TimeUnit.SECONDS);
		if (result == null) {
			throw new Exception("认证器无应答");
		}
		return result;
	}

	private static EtasAuthenticatorCallback ifaaCallback(final BlockingQueue<EtasResult> results) {
		return new EtasAuthenticatorCallback() {
			public void onStatus(IfaaCommon.AuthStatusCode status) {
			}

			// Each authenticator result is queued for ifaaAwait; status updates are ignored.
			public void onResult(EtasResult result) {
				results.add(result);
			}
		};
	}

	public Boolean ifaaRegister(String strTokenID, String strIFAAReq) throws Exception {
		IfaaBaseInfo info = ifaaInfo(strTokenID, strIFAAReq);
		EtasRegister reg = new EtasRegister(info);
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<EtasResult>();
		// Register flow: regInit's request goes to the server, its answer starts the
		// authenticator, whose result is posted again and ended by regFinish.
		reg.register(ifaaPost(info, reg.regInit(), IfaaCommon.IFAAProcess.REGISTER), ifaaCallback(results));
		ifaaOk(reg.regFinish(ifaaPost(info, ifaaAwait(results), IfaaCommon.IFAAProcess.REGISTER)));
		return Boolean.TRUE;
	}

	public Boolean ifaaAuth(String strTokenID, String strIFAAReq) throws Exception {
		IfaaBaseInfo info = ifaaInfo(strTokenID, strIFAAReq);
		EtasAuthentication auth = new EtasAuthentication(info);
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<EtasResult>();
		// Same flow as ifaaRegister with the authentication steps.
		auth.auth(ifaaPost(info, auth.authInit(), IfaaCommon.IFAAProcess.AUTHENTICATE), ifaaCallback(results));
		ifaaOk(auth.authFinish(ifaaPost(info, ifaaAwait(results), IfaaCommon.IFAAProcess.AUTHENTICATE)));
		return Boolean.TRUE;
	}

	public Boolean ifaaDeRegister(String strTokenID, String strIFAAReq) throws Exception {
		IfaaBaseInfo info = ifaaInfo(strTokenID, strIFAAReq);
		EtasDeregister dereg = new EtasDeregister(info);
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<EtasResult>();
		dereg.dereg(ifaaPost(info, dereg.deregInit(), IfaaCommon.IFAAProcess.DEREGISTER), ifaaCallback(results));
		// Deregistration has no finish step: the authenticator's own result decides success.
		ifaaOk(ifaaAwait(results));
		return Boolean.TRUE;
	}

	// 已注册为 true，未注册（或本机指纹已变更）为 false
	public Boolean ifaaCheckStatus(String strTokenID, String strIFAAReq) throws Exception {
		final BlockingQueue<EtasResult> results = new LinkedBlockingQueue<EtasResult>();
		new IfaaStatus(ifaaInfo(strTokenID, strIFAAReq), new IfaaStatusCallback() {
			public void onOK(IfaaServerResponse response) {
				// A successful status check is wrapped as a SUCCESS result carrying the token, so
				// it can share ifaaAwait with the other flows.
				results.add(new EtasResult(IfaaCommon.IFAAErrorCodeEnum.SUCCESS, response.getIfaa().getToken()));
			}

			public void onError(IfaaCommon.IFAAErrorCodeEnum code, String message) {
				results.add(new EtasResult(code, message));
			}
		}, null).check();
		EtasResult result = ifaaAwait(results);
		// Not registered or deleted enrolment answers FALSE; any other error throws through
		// ifaaOk.
		if (result.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_NOT_REGISTERED
				|| result.getCode() == IfaaCommon.IFAAErrorCodeEnum.STATUS_DELETED) {
			return Boolean.FALSE;
		}
		ifaaOk(result);
		return Boolean.TRUE;
	}

	public Boolean isSupportIFAA() throws Exception {
		// Only fingerprint support is asked for.
		return AuthenticatorManager.isSupportIFAA(mContext, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FINGERPRINT.getValue());
	}

	// 印章：印章ID为本地印章表记录id，印章序列号为服务所发；印章状态1正常，2冻结，3撤销
	private static final String SEAL_REVOKED = "3";

	// 服务返回的印章
	private static void fillSeal(SealInfo seal, JSONObject js) {
		seal.setSealsn(js.getString("sealSN"));
		seal.setVid(js.getString("vid"));
		seal.setSealname(js.getString("sealName"));
		seal.setPicdata(js.getString("picData"));
		seal.setPictype(js.getString("picType"));
		seal.setPicwidth(js.getString("picWidth"));
		seal.setPicheight(js.getString("picHeight"));
		seal.setCertsn(js.getString("certSN"));
		seal.setCert(js.getString("cert"));
		seal.setNotbefore(js.getString("notBefore"));
		seal.setNotafter(js.getString("notAfter"));
		// sealStatus must be numeric text, and any missing key makes getString throw.
		seal.setState(Integer.parseInt(js.getString("sealStatus")));
	}

	// 下载的印章：签章数据与颁发者证书；有效的印章关联到证书
	private void keepDownload(SealInfo seal, JSONObject js, Cert cert) throws Exception {
		seal.setIssuercert(js.getString("issuerCert"));
		seal.setSignal(js.getString("signal"));
		seal.setDownloadstatus(1);
		// A revoked seal is still kept as downloaded but is not tied to the certificate, whose
		// sealsn stays as it was.
		if (!SEAL_REVOKED.equals(js.getString("sealStatus"))) {
			// Tying writes the cert row at once, before the caller saves the seal row.
			cert.setSealsn(seal.getSealsn());
			new CertDao(mContext).updateCert(cert);
		}
	}

	// 令牌账户的印章
	private List<SealInfo> accountSeals(String strTokenID) throws Exception {
		tokenAccount(strTokenID);
		return new SealInfoDao(mContext).getAllSeals(certAccountName());
	}

	// 按记录id、印章序列号或证书序列号找令牌账户的印章（新的在前），没有返回null
	private SealInfo findSeal(String strTokenID, String strSealID, String strSealSN, String strCertSN) throws Exception {
		for (SealInfo seal : accountSeals(strTokenID)) {
			// Any one of the three keys may match; null keys never match because equals and
			// equalsIgnoreCase return false for null. The first match in newest-first order wins.
			if (String.valueOf(seal.getId()).equals(strSealID) || seal.getSealsn().equalsIgnoreCase(strSealSN)
					|| seal.getCertsn().equalsIgnoreCase(strCertSN)) {
				return seal;
			}
		}
		return null;
	}

	private SealInfo localSeal(String strTokenID, String strSealID) throws Exception {
		SealInfo seal = findSeal(strTokenID, strSealID, null, null);
		if (seal == null) {
			throw new Exception("印章不存在");
		}
		return seal;
	}

	// 印章所属的证书
	private Cert sealCert(SealInfo seal, String strCertID) throws Exception {
		Cert cert = localCert(strCertID);
		// The id must point to the logged-in account's row whose serial is the seal's, compared
		// ignoring case.
		if (cert == null || !cert.getCertsn().equalsIgnoreCase(seal.getCertsn())) {
			throw new Exception("印章与证书不符");
		}
		return cert;
	}

	// 印章图片文件（Base64）
	public String getSealPicData(String strPicPath) throws Exception {
		// The whole file is read into memory at once and Base64-encoded.
		return new String(Base64.encode(Files.readAllBytes(Paths.get(strPicPath))));
	}

	/**
	 * Has the server make a seal of the picture for a certificate of the account (the
	 * certificate's password checked for a phone one) and keeps it; a downloaded seal is tied to
	 * the certificate, an applied one waits for getSeal. Returns the new seal's id.
	 */
	private String newSeal(String strTokenID, String strUserType, String strUserName, String strUserID,
			String strSealName, String strPicData, String strPicType, String strCertID, String strCertPwd,
			boolean bDownload) throws Exception {
		Cert cert = localCert(strCertID);
		if (cert == null) {
			throw new Exception("证书不存在");
		}
		if (cert.getSavetype() == CommonConst.SAVE_CERT_TYPE_PHONE && !pwdRight(cert, strCertPwd)) {
			throw new Exception("证书保护口令错误");
		}
		// The request sends the certificate's serial and Base64 text along with the picture.
		JSONObject js = JSONObject.fromObject(umsp("biz/MakeSeal", "tokenID", strTokenID, "userType", strUserType,
				"userName", strUserName, "id", strUserID, "sealName", strSealName, "picData", strPicData,
				"picType", strPicType, "certSN", cert.getCertsn(), "cert", cert.getCertificate()));
		SealInfo seal = new SealInfo();
		fillSeal(seal, js);
		if (bDownload) {
			keepDownload(seal, js, cert);
		}
		// The new row's id, as text, is the seal id that getSeal and the other seal calls take.
		return String.valueOf(new SealInfoDao(mContext).addSeal(seal, certAccountName()));
	}

	// 制章并下载
	public String makeSeal(String strTokenID, String strUserType, String strUserName, String strUserID,
			String strSealName, String strPicData, String strPicType, String strCertID, String strCertPwd)
			throws Exception {
		return newSeal(strTokenID, strUserType, strUserName, strUserID, strSealName, strPicData, strPicType,
				strCertID, strCertPwd, true);
	}

	// 申请印章，由getSeal下载
	public String applySeal(String strTokenID, String strUserType, String strUserName, String strUserID,
			String strSealName, String strPicData, String strPicType, String strCertID, String strCertPwd)
			throws Exception {
		return newSeal(strTokenID, strUserType, strUserName, strUserID, strSealName, strPicData, strPicType,
				strCertID, strCertPwd, false);
	}

	// 令牌账户的印章ID，逗号分隔
	public String enumSealIDs(String strTokenID) throws Exception {
		// Ids come newest first, for example seals 9 and 4 give "9,4"; no seals give "".
		StringBuilder sb = new StringBuilder();
		for (SealInfo seal : accountSeals(strTokenID)) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(seal.getId());
		}
		return sb.toString();
	}

	public String querySealStatus(String strTokenID, String strSealType, String strSealID) throws Exception {
		SealInfo seal = localSeal(strTokenID, strSealID);
		String strStatus = umsp("biz/QuerySealStatus", "tokenID", strTokenID, "sealType", strSealType,
				"sealSN", seal.getSealsn());
		// The server's status text must be numeric; it is stored locally before being returned.
		seal.setState(Integer.parseInt(strStatus));
		new SealInfoDao(mContext).updateSeal(seal, certAccountName());
		return strStatus;
	}

	// 下载印章（JSON）
	public String getSeal(String strTokenID, String strSealType, String strSealID, String strCertID) throws Exception {
		SealInfo seal = localSeal(strTokenID, strSealID);
		Cert cert = sealCert(seal, strCertID);
		JSONObject js = JSONObject.fromObject(umsp("biz/GetSeal", "tokenID", strTokenID, "sealType", strSealType,
				"sealSN", seal.getSealsn()));
		fillSeal(seal, js);
		// Refreshes the row from the server and ties a non-revoked seal to the given certificate;
		// the whole reply is returned as JSON text.
		keepDownload(seal, js, cert);
		new SealInfoDao(mContext).updateSeal(seal, certAccountName());
		return js.toString();
	}

	// 设置印章状态；撤销的印章不再关联证书
	public void setSealStatus(String strTokenID, String strSealType, String strSealStatus, String strSealID,
			String strCertID) throws Exception {
		SealInfo seal = localSeal(strTokenID, strSealID);
		Cert cert = sealCert(seal, strCertID);
		umsp("biz/SetSealStatus", "tokenID", strTokenID, "sealType", strSealType, "sealSN", seal.getSealsn(),
				"sealStatus", strSealStatus, "certSN", cert.getCertsn());
		seal.setState(Integer.parseInt(strSealStatus));
		new SealInfoDao(mContext).updateSeal(seal, certAccountName());
		// Untying happens only while the certificate is still tied to this very seal, so a seal
		// tied to it later is left alone.
		if (SEAL_REVOKED.equals(strSealStatus) && seal.getSealsn().equals(cert.getSealsn())) {
			cert.setSealsn("");
			new CertDao(mContext).updateCert(cert);
		}
	}

	// 证书关联印章的使用状态（本地）
	public void setSealState(String strTokenID, String strCertID, String strSealState) throws Exception {
		tokenAccount(strTokenID);
		Cert cert = localCert(strCertID);
		if (cert == null) {
			throw new Exception("证书不存在");
		}
		if (cert.getSealsn() == null || "".equals(cert.getSealsn())) {
			throw new Exception("证书未关联印章");
		}
		// Only a certificate with a tied seal takes a seal state, and the value must be numeric.
		cert.setSealstate(Integer.parseInt(strSealState));
		new CertDao(mContext).updateCert(cert);
	}

	// 服务验证本地印章（签章数据、状态、有效期），返回验证结果（JSON）
	public String verifySeal(String strTokenID, String strSealID) throws Exception {
		SealInfo seal = localSeal(strTokenID, strSealID);
		// The local seal's fields are sent for the server to check; nothing local changes.
		return umsp("biz/VerifySeal", "tokenID", strTokenID, "sealSN", seal.getSealsn(), "sealName", seal.getSealname(),
				"picData", seal.getPicdata(), "certSN", seal.getCertsn(), "notBefore", seal.getNotbefore(),
				"notAfter", seal.getNotafter(), "signal", seal.getSignal());
	}

	// 证件号码所属的有效印章图片（JSON数组）
	public String getSealPics(String strTokenID, String strPaperType, String strPaperNo) throws Exception {
		return umsp("biz/GetSealPics", "tokenID", strTokenID, "paperType", strPaperType, "paperNO", strPaperNo);
	}

	public List<SealInfo> getAccountAllSealInfo(String strTokenID, String strAccountName) throws Exception {
		if (!tokenAccount(strTokenID).equals(strAccountName)) {
			throw new Exception("令牌与账户不符");
		}
		return new SealInfoDao(mContext).getAllSeals(certAccountName());
	}

	public SealInfo getAccountSealInfo(String strTokenID, String strSealID) throws Exception {
		// Gives null when no seal matches, unlike localSeal, which throws.
		return findSeal(strTokenID, strSealID, null, null);
	}

	public SealInfo getAccountSealInfoBySealSN(String strTokenID, String strSealSN) throws Exception {
		return findSeal(strTokenID, null, strSealSN, null);
	}

	public SealInfo getAccountSealInfoByCertSN(String strTokenID, String strCertSN) throws Exception {
		return findSeal(strTokenID, null, null, strCertSN);
	}

	// 单位：服务的单位登记（AddOrgInfo）核验单位信息；本地单位信息属于登录账户
	private Account loginAccount() throws Exception {
		Account act = mAccountDao.getLoginAccount();
		if (act == null) {
			throw new Exception("账户未登录");
		}
		return act;
	}

	// 令牌账户须为本地登录账户
	private Account tokenLoginAccount(String strTokenID) throws Exception {
		Account act = loginAccount();
		// The local login and the server's view of the token must name the same account.
		if (!tokenAccount(strTokenID).equals(act.getName())) {
			throw new Exception("令牌与账户不符");
		}
		return act;
	}

	// 登录账户的单位（按证件号码），没有时添加
	private void keepOrg(String strOrgName, String strPaperType, String strPaperNo, int certification,
			String strLRName, String strLRPaperType, String strLRPaperNO, String strLRMobile, String strOrgType)
			throws Exception {
		Account act = loginAccount();
		OrgInfo org = null;
		for (OrgInfo o : new OrgInfoDao(mContext).getOrgInfosByActName(act.getName())) {
			// Matched by paper number only; if several rows share it, the last one wins.
			if (o.getPaperNo().equals(strPaperNo)) {
				org = o;
			}
		}
		boolean bNew = (org == null);
		if (bNew) {
			org = new OrgInfo();
		}
		org.setCommonName(strOrgName);
		// Paper types and org type must be numeric text; otherwise NumberFormatException stops
		// before anything is saved.
		org.setPaperType(Integer.parseInt(strPaperType));
		org.setPaperNo(strPaperNo);
		org.setCertification(certification);
		org.setLrName(strLRName);
		org.setLrPaperType(Integer.parseInt(strLRPaperType));
		org.setLrPaperNo(strLRPaperNO);
		org.setPhoneno(strLRMobile);
		org.setOrgType(Integer.parseInt(strOrgType));
		if (bNew) {
			new OrgInfoDao(mContext).addOrgInfo(org, act.getName(), act.getAccountuid());
		} else {
			new OrgInfoDao(mContext).updateOrgInfoByActName(org, act.getName(), act.getAccountuid());
		}
	}

	// 单位信息与法定代表人是否与登记一致
	public boolean authOrg(String strTokenID, String strOrgName, String strPaperType, String strPaperNo,
			String strLRName, String strLRPaperType, String strLRPaperNO) throws Exception {
		// Boolean.parseBoolean gives true only for "true" in any case; any other reply text is
		// false.
		return Boolean.parseBoolean(umsp("biz/AuthOrg", "tokenID", strTokenID, "orgName", strOrgName,
				"paperType", strPaperType, "paperNO", strPaperNo, "LRName", strLRName, "LRPaperType", strLRPaperType,
				"LRPaperNO", strLRPaperNO));
	}

	// 核验单位信息，返回登记的法定代表人与单位类型（JSON）
	public String verifyOrg(String strTokenID, String strOrgName, String strPaperType, String strPaperNo,
			String strLRName, String strLRPaperType, String strLRPaperNO) throws Exception {
		return umsp("biz/VerifyOrg", "tokenID", strTokenID, "orgName", strOrgName, "paperType", strPaperType,
				"paperNO", strPaperNo, "LRName", strLRName, "LRPaperType", strLRPaperType, "LRPaperNO", strLRPaperNO);
	}

	// 按证件查询登记的单位信息（JSON）
	public String getOrgInfo(String strTokenID, String strPaperType, String strPaperNo) throws Exception {
		return umsp("biz/GetOrgInfo", "tokenID", strTokenID, "paperType", strPaperType, "paperNO", strPaperNo);
	}

	// 保存核验过的单位（已认证为1）
	public void addAuthOrg(String strOrgName, String strPaperType, String strPaperNo, boolean bCertified,
			String strLRName, String strLRPaperType, String strLRPaperNO, String strLRMobile, String strOrgType)
			throws Exception {
		// Saved locally without asking the server; no token is needed, only a logged-in account.
		keepOrg(strOrgName, strPaperType, strPaperNo, bCertified ? 1 : 0, strLRName, strLRPaperType, strLRPaperNO,
				strLRMobile, strOrgType);
	}

	// 登记单位信息，并保存在本地
	public void addOrgInfo(String strTokenID, String strOrgName, String strPaperType, String strPaperNo,
			String strCertification, String strLRName, String strLRPaperType, String strLRPaperNO) throws Exception {
		// The reply must carry the legal representative's mobile and the org type, which are
		// stored with the organisation; strCertification must be numeric.
		JSONObject jo = JSONObject.fromObject(umsp("biz/AddOrgInfo", "tokenID", strTokenID, "orgName", strOrgName,
				"paperType", strPaperType, "paperNO", strPaperNo, "LRName", strLRName, "LRPaperType", strLRPaperType,
				"LRPaperNO", strLRPaperNO));
		keepOrg(strOrgName, strPaperType, strPaperNo, Integer.parseInt(strCertification), strLRName, strLRPaperType,
				strLRPaperNO, jo.getString("LRMobile"), jo.getString("orgType"));
	}

	public List<OrgInfo> getAccountAllOrgInfo(String strTokenID, String strAccountName) throws Exception {
		if (!tokenAccount(strTokenID).equals(strAccountName)) {
			throw new Exception("令牌与账户不符");
		}
		// Rows are read by the given name, which the token check has just made equal to the
		// token's account.
		return new OrgInfoDao(mContext).getOrgInfosByActName(strAccountName);
	}

	// 已认证的单位
	public List<OrgInfo> getAccountAllAuthOrgInfo(String strTokenID, String strAccountName) throws Exception {
		if (!tokenAccount(strTokenID).equals(strAccountName)) {
			throw new Exception("令牌与账户不符");
		}
		return new OrgInfoDao(mContext).getAuthOrgInfosByActName(strAccountName);
	}

	// 登录账户名称为strCommonName的单位，没有返回null
	public OrgInfo getAccountOrgInfoByCommonName(String strTokenID, String strCommonName) throws Exception {
		Account act = tokenLoginAccount(strTokenID);
		for (OrgInfo org : new OrgInfoDao(mContext).getOrgInfosByActName(act.getName())) {
			// The first row with exactly that name wins.
			if (org.getCommonName().equals(strCommonName)) {
				return org;
			}
		}
		return null;
	}

	// 删除登录账户的单位，没有该单位返回false
	public boolean deleteOrgInfoByCommonName(String strTokenID, String strCommonName) throws Exception {
		OrgInfo org = getAccountOrgInfoByCommonName(strTokenID, strCommonName);
		if (org == null) {
			return false;
		}
		// Only the local row is deleted; no server call is made.
		new OrgInfoDao(mContext).deleteOrgInfo(org.getId());
		return true;
	}

	// 以发到法定代表人手机的短信验证码认证法定代表人
	public String authLRByMAC(String strTokenID, String strPaperType, String strPaperNo, String strMAC)
			throws Exception {
		return umsp("biz/AuthLRByMAC", "tokenID", strTokenID, "paperType", strPaperType, "paperNO", strPaperNo,
				"MAC", strMAC);
	}

	// 发送短信通知，返回发送记录（JSON）
	public String sendSMSNotify(String strTokenID, String strMobile, String strNotifyType) throws Exception {
		return umsp("biz/SendSMSNotify", "tokenID", strTokenID, "mobile", strMobile, "notifyType", strNotifyType);
	}

	// 证书应用：全部应用列表（JSON数组）与证书开通的应用；本地按证书序列号保存（全部应用列表的序列号为空）
	public String queryAllCertApp(String strTokenID) throws Exception {
		return umsp("biz/QueryAllCertApp", "tokenID", strTokenID);
	}

	// 令牌账户的本地证书
	private Cert accountCert(String strTokenID, String strCertID) throws Exception {
		tokenAccount(strTokenID);
		Cert cert = localCert(strCertID);
		if (cert == null) {
			throw new Exception("证书不存在");
		}
		return cert;
	}

	private void keepCertAppInfo(String strCertAppInfos, String strCertSN) throws Exception {
		Account act = loginAccount();
		// One row per certificate serial: added when none exists, otherwise replaced.
		if (new CertAppInfoDao(mContext).getCertAppInfoByCertSN(strCertSN) == null) {
			new CertAppInfoDao(mContext).addCertAppInfo(strCertAppInfos, act.getName(), act.getAccountuid(), strCertSN);
		} else {
			new CertAppInfoDao(mContext).updateCertAppInfoByCertSN(strCertAppInfos, strCertSN);
		}
	}

	// 证书开通的应用（JSON数组）
	public String queryCertApp(String strTokenID, String strCertID) throws Exception {
		return umsp("biz/QueryCertApp", "tokenID", strTokenID, "certSN", accountCert(strTokenID, strCertID).getCertsn());
	}

	public void addCertAppInfo(String strTokenID, String strCertAppInfos) throws Exception {
		// The token is not checked here; only a logged-in account is needed.
		keepCertAppInfo(strCertAppInfos, "");
	}

	public void updateCertAppInfoByCertID(String strTokenID, String strCertAppInfos, String strCertID) throws Exception {
		keepCertAppInfo(strCertAppInfos, accountCert(strTokenID, strCertID).getCertsn());
	}

	public void updateCertAppInfoByCertSN(String strTokenID, String strCertAppInfos, String strCertSN) throws Exception {
		tokenAccount(strTokenID);
		if (new CertDao(mContext).getCertByCertsn(strCertSN, certAccountName()) == null) {
			throw new Exception("证书不存在");
		}
		keepCertAppInfo(strCertAppInfos, strCertSN);
	}

	// 令牌账户证书开通的应用，没有返回null
	public CertAppInfo getCertAppInfoByCertSN(String strTokenID, String strCertSN) throws Exception {
		tokenAccount(strTokenID);
		// A serial that is not among the logged-in account's certificates gives null without
		// reading the app table.
		if (new CertDao(mContext).getCertByCertsn(strCertSN, certAccountName()) == null) {
			return null;
		}
		return new CertAppInfoDao(mContext).getCertAppInfoByCertSN(strCertSN);
	}

	public CertAppInfo getCertAppInfoByCertID(String strTokenID, String strCertID) throws Exception {
		tokenAccount(strTokenID);
		Cert cert = localCert(strCertID);
		return cert == null ? null : new CertAppInfoDao(mContext).getCertAppInfoByCertSN(cert.getCertsn());
	}

	// 本地保存的全部应用列表
	public CertAppInfo getAllCertAppInfo(String strTokenID) throws Exception {
		tokenAccount(strTokenID);
		return new CertAppInfoDao(mContext).getAllCertAppInfo();
	}

	// 为证书开通、更新、撤销应用（应用OID逗号分隔）
	public void applyCertApp(String strTokenID, String strCertID, String strAppOIDs) throws Exception {
		// accountCert is evaluated before the request, so an unknown id fails locally without
		// reaching the server.
		umsp("biz/ApplyCertApp", "tokenID", strTokenID, "certSN", accountCert(strTokenID, strCertID).getCertsn(),
				"appOIDs", strAppOIDs);
	}

	public void renewCertApp(String strTokenID, String strCertID, String strAppOIDs) throws Exception {
		umsp("biz/RenewCertApp", "tokenID", strTokenID, "certSN", accountCert(strTokenID, strCertID).getCertsn(),
				"appOIDs", strAppOIDs);
	}

	public void revokeCertApp(String strTokenID, String strCertID, String strAppOIDs) throws Exception {
		umsp("biz/RevokeCertApp", "tokenID", strTokenID, "certSN", accountCert(strTokenID, strCertID).getCertsn(),
				"appOIDs", strAppOIDs);
	}

	// 支付：订单与支付结果在服务端。证书申请的微信统一下单
	public String weChatPayUnifiedorder(String strTokenID, String strRequestNumber) throws Exception {
		// The server's order result is returned as text; nothing is stored locally.
		return umsp("biz/WeChatPayUnifiedorder", "tokenID", strTokenID, "requestNumber", strRequestNumber);
	}

	public String weChatPayQueryOrder(String strTokenID, String strOutTradeNo) throws Exception {
		return umsp("biz/WeChatPayQueryOrder", "tokenID", strTokenID, "out_trade_no", strOutTradeNo);
	}

	public String aliPay(String strTokenID, String strOrderUID, String strAmount) throws Exception {
		return umsp("biz/AliPay", "tokenID", strTokenID, "orderUID", strOrderUID, "amount", strAmount);
	}

	public String wxPay(String strTokenID, String strOrderUID, String strAmount) throws Exception {
		return umsp("biz/WXPay", "tokenID", strTokenID, "orderUID", strOrderUID, "amount", strAmount);
	}

	public String queryPay(String strTokenID, String strOrderUID) throws Exception {
		return umsp("biz/QueryPay", "tokenID", strTokenID, "orderUID", strOrderUID);
	}

	public String getBankList(String strTokenID) throws Exception {
		return umsp("biz/GetBankList", "tokenID", strTokenID);
	}

	// 对公打款认证：服务向单位账户打一笔小额款，由authOrgPay报出金额
	public String applyOrgPay(String strTokenID, String strPaperType, String strPaperNo, String strOrgBankName,
			String strOrgBankNO, String strBankID) throws Exception {
		return umsp("biz/ApplyOrgPay", "tokenID", strTokenID, "paperType", strPaperType, "paperNO", strPaperNo,
				"orgBankName", strOrgBankName, "orgBankNO", strOrgBankNO, "bankID", strBankID);
	}

	public String authOrgPay(String strTokenID, String strTxSN, String strAmount) throws Exception {
		return umsp("biz/AuthOrgPay", "tokenID", strTokenID, "txSN", strTxSN, "amount", strAmount);
	}

	public String queryOrgPay(String strTokenID, String strPaperType, String strPaperNo) throws Exception {
		return umsp("biz/QueryOrgPay", "tokenID", strTokenID, "paperType", strPaperType, "paperNO", strPaperNo);
	}

	// 业务记录（时间格式 yyyy-MM-dd HH:mm:ss）
	public void uploadRecord(String strTokenID, String strBizType, String strBizTime, String strMessage,
			String strAppID) throws Exception {
		// bizTime is sent as given; its format is not checked here.
		umsp("biz/UploadRecord", "tokenID", strTokenID, "bizType", strBizType, "bizTime", strBizTime,
				"message", strMessage, "appID", strAppID);
	}

	// 二维码编号对应的内容
	public String getQRCodeSN(String strTokenID, String strQRCodeSN) throws Exception {
		return umsp("biz/GetQRCodeInfo", "tokenID", strTokenID, "qrCodeSN", strQRCodeSN);
	}

	// 签名业务的待签数据（JSON）
	public String getSignBizData(String strTokenID, String strSignBizNO) throws Exception {
		return umsp("biz/GetSignBizData", "tokenID", strTokenID, "signBizNO", strSignBizNO);
	}

	// 上传签名值（签名失败时上传失败原因）
	public String uploadSignValue(String strTokenID, String strSignBizNO, String strSignValue, String strErrMsg)
			throws Exception {
		// A null signValue or errMsg is left out by post, so a failure can send only its reason.
		return umsp("biz/UploadSignValue", "tokenID", strTokenID, "signBizNO", strSignBizNO, "signValue", strSignValue,
				"errMsg", strErrMsg);
	}

	// 电子营业执照：bizType 1 亮照（单位为统一社会信用代码creditNumber），2 验照（扫得的二维码QRContent）
	public void eBLManage(String strTokenID, String strBizType, String strIsBar, String strQRContent,
			String strCreditNumber) throws Exception {
		// Fields not needed for the chosen bizType may be null and are then not sent.
		umsp("biz/EBLManage", "tokenID", strTokenID, "bizType", strBizType, "isBar", strIsBar, "QRContent", strQRContent,
				"creditNumber", strCreditNumber);
	}

	// 应用是否有效（持有应用授权许可）："true"/"false"
	public String isValidApplication(String strTokenID, String strAppID) throws Exception {
		// Returns the server's text, not a boolean, so callers compare it with "true".
		return umsp("biz/IsValidApplication", "tokenID", strTokenID, "appID", strAppID);
	}

	//endregion
}
