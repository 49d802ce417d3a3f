/*
 * Checks a Base64 certificate against a PKCS#7 chain: it parses the certificate, checks its
 * validity dates, then asks javasafeengine to verify it against the chain.
 */
package com.alderel.gsyct.util;

import com.alderel.javasafeengine;
import com.alderel.sm2utils.JSm2Utils;

import java.security.cert.CertificateExpiredException;
import java.security.cert.X509Certificate;

public class PKIUtil {

	/**
	 * 用证书链（PKCS#7，Base64）验证证书（Base64）。
	 * @return 1 验证通过；0 证书过期；-1 验证失败
	 */
	public static int verifyCertificate(String strCert, String strCertChain) {
		try {
			X509Certificate oCert = JSm2Utils.getX509CertFromBuffer(strCert);
			try {
				oCert.checkValidity();
			} catch (CertificateExpiredException e) {
				return 0;
			}
			// An engine result of 0 means verified.
			return new javasafeengine().verifyCert(strCert, strCertChain, 0) == 0 ? 1 : -1;
		} catch (Exception e) {
			return -1;
		}
	}
}
