/*
 * Checks that CertManager.parseCerX509 takes the RSA modulus and public exponent out of a DER
 * certificate. A 1024-bit key pair is generated, a self-signed certificate is built for it with
 * the SpongyCastle generator, and getN and getE are compared with the key's own parts; a DER cut
 * to 40 bytes must be rejected.
 */
package com.ellato.sdkShanghaiCA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.Date;

import javax.security.auth.x500.X500Principal;

import org.junit.Test;
import org.spongycastle.x509.X509V3CertificateGenerator;

public class CertManagerTest
{
	@Test
	public void cardKeyPartsComeFromTheCertificate() throws Exception
	{
		KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
		kpg.initialize(1024);
		KeyPair kp = kpg.generateKeyPair();
		X509V3CertificateGenerator gen = new X509V3CertificateGenerator();
		gen.setSerialNumber(BigInteger.TEN);
		gen.setIssuerDN(new X500Principal("CN=Card CA"));
		gen.setSubjectDN(new X500Principal("CN=Card"));
		gen.setNotBefore(new Date());
		gen.setNotAfter(new Date(System.currentTimeMillis() + 86400000L));
		gen.setPublicKey(kp.getPublic());
		gen.setSignatureAlgorithm("SHA256WithRSA");
		byte[] der = gen.generate(kp.getPrivate()).getEncoded();

		CertManager cm = new CertManager();
		assertTrue(cm.parseCerX509(der));
		// A 1024-bit modulus has its top bit set, so toByteArray returns 129 bytes, and the last
		// 128 bytes are copied from offset 1 for comparison.
		byte[] modulus = ((RSAPublicKey) kp.getPublic()).getModulus().toByteArray();
		assertEquals(128, cm.getN().length); // the sign byte 00 is dropped
		assertArrayEquals(Arrays.copyOfRange(modulus, modulus.length - 128, modulus.length), cm.getN());
		// 0x010001 is 65537, the public exponent that Java's RSA KeyPairGenerator uses by default.
		assertArrayEquals(new byte[] { 0x01, 0x00, 0x01 }, cm.getE());
		assertFalse(new CertManager().parseCerX509(Arrays.copyOf(der, 40)));
	}
}
