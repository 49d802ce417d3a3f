package com.alderel.umplus.util;

import android.content.Context;

import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.model.Cert;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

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
	 * SHA256withRSA), strCert and strCertType; a certificate that is missing or holds no key
	 * leaves strSignDate "".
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
			boolean bSM2 = cert.getCerttype() != null && cert.getCerttype().toUpperCase().contains("SM2");
			Provider sc = new BouncyCastleProvider();
			PrivateKey key = KeyFactory.getInstance(bSM2 ? "EC" : "RSA", sc)
					.generatePrivate(new PKCS8EncodedKeySpec(Base64.decode(cert.getPrivatekey())));
			Signature sig = Signature.getInstance(bSM2 ? "SM3withSM2" : "SHA256withRSA", sc);
			sig.initSign(key);
			sig.update(strOrgDate.getBytes("UTF-8"));
			strSignDate = new String(Base64.encode(sig.sign()));
			strCert = cert.getCertificate();
			strCertType = cert.getCerttype();
			strMsgWrapper = "0";
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
