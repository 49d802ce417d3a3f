/*
 * Builds request query strings for the service calls. Each public method lists the key/value pairs
 * of one request and hands them to gen, which joins them as key=value with '&' and URL-encodes
 * only the values. The constants fix the app ID, the document type and the certification level
 * that several requests carry.
 */
package com.alderel.gsyct.util;

import java.net.URLEncoder;

/**
 * 生成 UniTrust 接口的请求参数（URL 查询串，值经 URL 编码）。
 */
public class ParamGen {
	/** 本应用的应用标识（与账户表 appidinfo 的缺省值一致） */
	public static final String APP_ID = "YOUR_APP_ID";
	/** 证件类型：身份证 */
	public static final String PAPER_TYPE_ID_CARD = "1";
	/** 人脸核验通过后的实名等级 */
	public static final String CERTIFICATION_FACE = "2";

	private static String encode(String value) {
		try {
			// Null becomes an empty value; form encoding in UTF-8 turns "a b&c" into "a+b%26c".
			return URLEncoder.encode(value == null ? "" : value, "UTF-8");
		} catch (Exception e) {
			return "";
		}
	}

	private static String gen(String... keyValues) {
		StringBuilder sb = new StringBuilder();
		// Pairs are read two at a time; a key without a value is dropped, so gen("a", "1", "b")
		// gives "a=1".
		for (int i = 0; i + 1 < keyValues.length; i += 2) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			sb.append(keyValues[i]).append('=').append(encode(keyValues[i + 1]));
		}
		return sb.toString();
	}

	// 加载本应用的授权许可
	public static String loadLicense(String packageName, String authKeyID, String sigAlg, String signature) {
		return gen("appID", APP_ID, "authKeyID", authKeyID, "appPackageName", packageName, "sigAlg", sigAlg,
				"signature", signature);
	}

	// 重置证书口令
	public static String resetCertPassWord(String tokenID, String certID, String newCertPWD) {
		return gen("tokenID", tokenID, "certID", certID, "newCertPWD", newCertPWD);
	}

	// 获取短信验证码
	public static String getValidationCodeParams(String mobile, String macType) {
		return gen("mobile", mobile, "MACType", macType, "appID", APP_ID);
	}

	// 设置账户实名信息
	public static String getAccountVerification(String tokenID, String name, String idNo) {
		// The certification level is always CERTIFICATION_FACE and the document type always the ID
		// card, whatever the caller passes.
		return gen("tokenID", tokenID, "commonName", name, "paperType", PAPER_TYPE_ID_CARD,
				"paperNO", idNo, "certification", CERTIFICATION_FACE);
	}

	// 口令登录
	public static String loginByPwd(String accountName, String pwd) {
		return gen("accountName", accountName, "PWD", pwd, "appID", APP_ID);
	}

	// 短信验证码登录 / 注册
	public static String loginByMac(String accountName, String mac) {
		return gen("accountName", accountName, "MAC", mac, "appID", APP_ID);
	}

	public static String registerPersonalAccount(String accountName, String mac) {
		// The account name is sent again as the mobile number.
		return gen("accountName", accountName, "MAC", mac, "appID", APP_ID, "mobile", accountName);
	}

	// 账户是否存在
	public static String isAccountExisted(String accountName) {
		return gen("accountName", accountName, "appID", APP_ID);
	}

	// 设置账户口令
	public static String resetAccountPassword(String tokenID, String accountName, String pwd) {
		return gen("tokenID", tokenID, "accountName", accountName, "PWD", pwd, "appID", APP_ID);
	}

	// 账户证书 / 印章列表
	public static String getAccountList(String tokenID, String accountName) {
		return gen("tokenID", tokenID, "accountName", accountName);
	}

	// 只需令牌的接口（指纹注册、验证、注销）
	public static String getTokenParams(String tokenID) {
		return gen("tokenID", tokenID);
	}

	// 扫码：给出二维码内容时直接处理（implicit），否则打开相机（explicit）
	public static String scanUI(String tokenID, String qrContent) {
		// Null or empty content asks for the camera by sending the literal "camera" with scanMode
		// explicit; any other content goes as it is with scanMode implicit.
		if (qrContent == null || "".equals(qrContent)) {
			return gen("tokenID", tokenID, "appID", APP_ID, "QRContent", "camera", "scanMode", "explicit");
		}
		return gen("tokenID", tokenID, "appID", APP_ID, "QRContent", qrContent, "scanMode", "implicit");
	}
}
