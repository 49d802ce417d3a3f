/*
 * Builds test certificates by hand. tbs fills a version 3 TBSCertificate with a fresh serial, the
 * names, the validity and the SubjectPublicKeyInfo. cert appends the algorithm and signature and
 * parses the DER back through the JDK's X.509 CertificateFactory. SM2 helpers give SM3withSM2
 * signatures with the fixed user ID, and encryption in the C1|C3|C2 layout, converted from and
 * back to Spongy Castle's C1|C2|C3.
 */
package com.alderel;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Date;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.generators.ECKeyPairGenerator;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECKeyGenerationParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.SM2Signer;

/** Test certificates made with Spongy Castle (SM2) and the JDK (RSA). */
public final class TestCerts {

	public static final X9ECParameters SM2_CURVE = GMNamedCurves.getByName("sm2p256v1");
	public static final ECDomainParameters SM2_DOMAIN = new ECDomainParameters(SM2_CURVE.getCurve(),
			SM2_CURVE.getG(), SM2_CURVE.getN(), SM2_CURVE.getH());
	/**
	 * The SM2 user ID mixed into every signature here, so a verifier must use the same ID or the
	 * signatures fail.
	 */
	public static final byte[] SM2_ID = "1234567812345678".getBytes();
	static final long DAY = 24L * 3600 * 1000;
	/**
	 * It starts from nanoTime and is incremented for each TBSCertificate, so certificates built in
	 * one run get distinct serials.
	 */
	private static long serial = System.nanoTime();

	private TestCerts() {
	}

	public static KeyPair rsaKeyPair() throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		return g.generateKeyPair();
	}

	public static AsymmetricCipherKeyPair sm2KeyPair() {
		ECKeyPairGenerator g = new ECKeyPairGenerator();
		g.init(new ECKeyGenerationParameters(SM2_DOMAIN, new SecureRandom()));
		return g.generateKeyPair();
	}

	public static Date daysFromNow(int days) {
		// DAY is a long, so days * DAY is worked out in long and does not overflow. For example,
		// -1 gives 24 hours before now.
		return new Date(System.currentTimeMillis() + days * DAY);
	}

	/** An RSA certificate for subject's key, signed SHA256withRSA by signer under issuer's name. */
	public static X509Certificate rsaCert(String subject, PublicKey key, String issuer, PrivateKey signer,
			Date from, Date to, Extensions exts) throws Exception {
		// The signature algorithm identifier for SHA256withRSA, with explicit NULL parameters,
		// matching the Signature used below.
		AlgorithmIdentifier alg = new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.840.113549.1.1.11"),
				DERNull.INSTANCE);
		// The JDK's X.509 encoding of the public key is already a SubjectPublicKeyInfo, so it is
		// parsed as it is.
		TBSCertificate tbs = tbs(subject, SubjectPublicKeyInfo.getInstance(key.getEncoded()), issuer, alg, from, to, exts);
		Signature s = Signature.getInstance("SHA256withRSA");
		s.initSign(signer);
		s.update(tbs.getEncoded());
		return cert(tbs, alg, s.sign());
	}

	/** An SM2 certificate for subject's key, signed SM3withSM2 (ID 1234567812345678) by signer. */
	public static X509Certificate sm2Cert(String subject, ECPublicKeyParameters key, String issuer,
			ECPrivateKeyParameters signer, Date from, Date to) throws Exception {
		// No parameters follow the SM3withSM2 identifier.
		AlgorithmIdentifier alg = new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3);
		TBSCertificate tbs = tbs(subject, sm2Spki(key), issuer, alg, from, to, null);
		return cert(tbs, alg, sm2Sign(signer, tbs.getEncoded()));
	}

	/** SM3withSM2 signature (user ID 1234567812345678) of data, DER SEQUENCE { r, s }. */
	public static byte[] sm2Sign(ECPrivateKeyParameters key, byte[] data) throws Exception {
		SM2Signer s = new SM2Signer();
		// The private key is wrapped with a SecureRandom and then with SM2_ID, so the signer uses
		// both the random nonce source and the user ID.
		s.init(true, new ParametersWithID(new ParametersWithRandom(key, new SecureRandom()), SM2_ID));
		BigInteger[] rs = s.generateSignature(data);
		// r and s are encoded as DER INTEGERs in a SEQUENCE.
		return new DERSequence(new ASN1Integer[] { new ASN1Integer(rs[0]), new ASN1Integer(rs[1]) }).getEncoded();
	}

	public static SubjectPublicKeyInfo sm2Spki(ECPublicKeyParameters key) {
		// An EC key with the sm2p256v1 curve identifier as its parameter. The point is written
		// uncompressed, so it is 65 bytes: 04, x and y.
		return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey,
				GMObjectIdentifiers.sm2p256v1), key.getQ().getEncoded(false));
	}

	/** Spongy Castle's SM2 ciphertext (C1|C2|C3) in the C1|C3|C2 order used here: 04|x|y|hash|data. */
	public static byte[] sm2Encrypt(ECPublicKeyParameters key, byte[] data) throws Exception {
		SM2Engine engine = new SM2Engine();
		engine.init(true, new ParametersWithRandom(key, new SecureRandom()));
		// SM2Engine's output here is C1 (65 bytes), then C2 (n bytes), then C3 (32 bytes), so its
		// length is n + 97.
		byte[] c = engine.processBlock(data, 0, data.length);
		int n = data.length;
		// For a 12-byte input, c is 109 bytes. C1 is [0, 65), C3 is [77, 109) and C2 is [65, 77),
		// giving 04|x|y, then the hash, then the data.
		return concat(Arrays.copyOfRange(c, 0, 65), Arrays.copyOfRange(c, 65 + n, 97 + n), Arrays.copyOfRange(c, 65, 65 + n));
	}

	public static byte[] sm2Decrypt(ECPrivateKeyParameters key, byte[] c1c3c2) throws Exception {
		// This undoes sm2Encrypt. For a 109-byte input, C2 is [97, 109) and C3 is [65, 97), so it
		// is put back into C1|C2|C3 for the engine.
		byte[] c = concat(Arrays.copyOfRange(c1c3c2, 0, 65), Arrays.copyOfRange(c1c3c2, 97, c1c3c2.length),
				Arrays.copyOfRange(c1c3c2, 65, 97));
		SM2Engine engine = new SM2Engine();
		engine.init(false, key);
		// If the hash in C3 does not match the decrypted data, processBlock throws, and so does
		// this method.
		return engine.processBlock(c, 0, c.length);
	}

	private static byte[] concat(byte[] a, byte[] b, byte[] c) {
		// copyOf returns a zero-padded array of the full length, and the two copies then fill in b
		// and c after a.
		byte[] out = Arrays.copyOf(a, a.length + b.length + c.length);
		System.arraycopy(b, 0, out, a.length, b.length);
		System.arraycopy(c, 0, out, a.length + b.length, c.length);
		return out;
	}

	/** The certificates as a PKCS#7 (degenerate SignedData) chain. */
	public static byte[] p7b(X509Certificate... certs) throws Exception {
		// The chain keeps the order in which the certificates are given.
		return CertificateFactory.getInstance("X.509").generateCertPath(Arrays.asList(certs)).getEncoded("PKCS7");
	}

	private static TBSCertificate tbs(String subject, SubjectPublicKeyInfo spki, String issuer,
			AlgorithmIdentifier alg, Date from, Date to, Extensions exts) {
		V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
		g.setSerialNumber(new ASN1Integer(BigInteger.valueOf(serial++)));
		g.setSignature(alg);
		// The issuer and subject strings are parsed as X.500 names such as "CN=Alice,O=Test".
		g.setIssuer(new X500Name(issuer));
		g.setSubject(new X500Name(subject));
		g.setStartDate(new Time(from));
		g.setEndDate(new Time(to));
		g.setSubjectPublicKeyInfo(spki);
		// Extensions are added only when given, and the generator leaves them out otherwise.
		if (exts != null) {
			g.setExtensions(exts);
		}
		return g.generateTBSCertificate();
	}

	private static X509Certificate cert(TBSCertificate tbs, AlgorithmIdentifier alg, byte[] sig) throws Exception {
		// This is the X.509 Certificate SEQUENCE: the TBS part, the signature algorithm and the
		// signature as a BIT STRING. The outer algorithm is the same one the TBS part carries.
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs);
		v.add(alg);
		v.add(new DERBitString(sig));
		byte[] der = new DERSequence(v).getEncoded();
		// The DER is parsed back through the JDK's X.509 CertificateFactory, so callers get an
		// X509Certificate they can read with getEncoded, as the tests do.
		return (X509Certificate) CertificateFactory.getInstance("X.509")
				.generateCertificate(new ByteArrayInputStream(der));
	}
}
