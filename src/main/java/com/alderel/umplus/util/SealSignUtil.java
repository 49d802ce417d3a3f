package com.alderel.umplus.util;

import android.content.Context;

import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.model.Cert;

import org.spongycastle.util.encoders.Base64;

/**
 * Signs the digest a seal service hands over (strOrgDate) with the phone certificate strCertSN of
 * account strAccountName, for the scan that follows. The fields are set by the scanning screen.
 */
public class SealSignUtil {
	public static Context context;
	public static String strBizSN = "";
	public static String strOrgDate = "";
	public static String strCertSN = "";
	public static String strUniID = "";
	public static String strAccountName = "";
	public static String strAppID = "";
	public static String strSignDate = "";
	public static String strCert = "";
	public static String strCertType = "";
	public static String strMsgWrapper = "0";

	/**
	 * Fills strSignDate (Base64 signature: SM3withSM2 for an SM2 certificate, else
	 * SHA256withRSA; a PKCS#7 SignedData holding strOrgDate when the caller's strMsgWrapper is
	 * "1"), strCert and strCertType; a certificate that is missing or holds no key leaves
	 * strSignDate "".
	 */
	public static void sealPdfSign() {
		strSignDate = "";
		strCert = "";
		strCertType = "";
		try {
			Cert cert = new CertDao(context).getCertByCertsn(strCertSN, strAccountName);
			if (cert == null || cert.getPrivatekey() == null || "".equals(cert.getPrivatekey())) {
				return;
			}
			byte[] bSign = DaoActivity.signWithPhoneKey(cert, strOrgDate.getBytes("UTF-8"));
			if ("1".equals(strMsgWrapper)) {
				bSign = DaoActivity.signedData(cert, strOrgDate.getBytes("UTF-8"), bSign);
			}
			strSignDate = new String(Base64.encode(bSign));
			strCert = cert.getCertificate();
			strCertType = cert.getCerttype();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
