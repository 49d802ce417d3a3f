/*
 * Gives static access to the logged-in user's name, token, verified real name and ID number. Name
 * and token always come from SharePreferenceUtil. Real name and ID number come from the static
 * fields set by setRealName and setIdcardno, falling back to the stored "realname" and "idcard"
 * while those fields are empty. Every read through prefs records the application context in
 * sContext, which setAccountStatus needs: until some getter has run, it returns without writing.
 */
package com.alderel.gsyct.util;

import android.content.Context;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.model.Account;

/**
 * 当前登录账户的信息：用户名、令牌（偏好 username、token），以及实名核验得到的姓名、身份证号。
 */
public class AccountHelper {
	private static Context sContext;
	private static String sRealName = "";
	private static String sIdcardno = "";

	private static SharePreferenceUtil prefs(Context context) {
		sContext = context.getApplicationContext();
		return SharePreferenceUtil.getInstance(sContext);
	}

	public static void setRealName(String realName) {
		sRealName = realName;
	}

	public static void setIdcardno(String idcardno) {
		sIdcardno = idcardno;
	}

	public static String getRealName(Context context) {
		return "".equals(sRealName) ? prefs(context).getString("realname") : sRealName;
	}

	public static String getIdcardno(Context context) {
		return "".equals(sIdcardno) ? prefs(context).getString("idcard") : sIdcardno;
	}

	public static String getUsername(Context context) {
		return prefs(context).getString("username");
	}

	public static String getToken(Context context) {
		return prefs(context).getString("token");
	}

	/**
	 * 实名核验通过：登录账户记下姓名、身份证号，实名等级设为人脸核验的等级。
	 */
	public static void setAccountStatus() {
		if (sContext == null) {
			return;
		}
		AccountDao accountDao = new AccountDao(sContext);
		Account account = accountDao.getLoginAccount();
		if (account == null) {
			return;
		}
		account.setIdentityName(sRealName);
		account.setIdentityCode(sIdcardno);
		// CERTIFICATION_FACE is "2", so the account's status becomes 2.
		account.setStatus(Integer.parseInt(ParamGen.CERTIFICATION_FACE));
		accountDao.update(account);
	}
}
