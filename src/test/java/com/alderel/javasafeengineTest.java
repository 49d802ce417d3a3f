/*
 * Exercises javasafeengine on RSA keys built inside each test: signing, PKCS#7 enveloping,
 * checking a certificate against a PKCS#7 issuer bundle and a cached CRL, and reading certificate
 * fields and extensions. Keys and certificates come from TestCerts, with validity given as day
 * offsets from now. Most results are also checked by separate Spongy Castle or JCA code, not only
 * by the engine's own inverse. Each certificate check must answer 0 when the certificate passes
 * and -1 when it fails. Tests share no state; each one builds its own keys and engine.
 */
package com.alderel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.Signature;
import java.security.cert.X509Certificate;
import java.security.interfaces.RSAPrivateCrtKey;
import java.security.interfaces.RSAPublicKey;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERPrintableString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.DERUTF8String;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.EncryptedContentInfo;
import org.spongycastle.asn1.cms.EnvelopedData;
import org.spongycastle.asn1.cms.IssuerAndSerialNumber;
import org.spongycastle.asn1.cms.KeyTransRecipientInfo;
import org.spongycastle.asn1.cms.RecipientInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.CRLDistPoint;
import org.spongycastle.asn1.x509.DistributionPoint;
import org.spongycastle.asn1.x509.DistributionPointName;
import org.spongycastle.asn1.x509.Extension;
import org.spongycastle.asn1.x509.Extensions;
import org.spongycastle.asn1.x509.GeneralName;
import org.spongycastle.asn1.x509.GeneralNames;
import org.spongycastle.asn1.x509.TBSCertList;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V2TBSCertListGenerator;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.digests.SHA256Digest;
import org.spongycastle.crypto.encodings.PKCS1Encoding;
import org.spongycastle.crypto.engines.RSAEngine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.RSAKeyParameters;
import org.spongycastle.crypto.params.RSAPrivateCrtKeyParameters;
import org.spongycastle.crypto.signers.RSADigestSigner;

@RunWith(RobolectricTestRunner.class)
public class javasafeengineTest {

	/**
	 * Standard Base64 without line breaks, the form in which the engine takes certificates and
	 * chain bundles as strings.
	 */
	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	/**
	 * Turns day offsets into dates relative to now. For example, fromDays -1 and toDays 30 give a
	 * certificate valid from yesterday until a month ahead, and a negative toDays gives one that
	 * has already expired. exts is passed straight through.
	 */
	private static X509Certificate rsaCert(String subject, KeyPair key, String issuer, KeyPair signer, int fromDays,
			int toDays, Extensions exts) throws Exception {
		return TestCerts.rsaCert(subject, key.getPublic(), issuer, signer.getPrivate(), TestCerts.daysFromNow(fromDays),
				TestCerts.daysFromNow(toDays), exts);
	}

	/**
	 * A signature made by the engine must pass two independent checks and must fail on a changed
	 * message.
	 */
	@Test
	public void rsaSignatureVerifiesWithSpongyCastleAndWithTheCertificate() throws Exception {
		KeyPair ca = TestCerts.rsaKeyPair();
		KeyPair user = TestCerts.rsaKeyPair();
		X509Certificate cert = rsaCert("CN=User", user, "CN=CA", ca, -1, 30, null);
		byte[] data = "order 42".getBytes();
		javasafeengine engine = new javasafeengine();

		byte[] sig = engine.sign(data, user.getPrivate(), "SHA256withRSA", "SunRsaSign");

		RSAPublicKey pub = (RSAPublicKey) user.getPublic();
		// RSADigestSigner with SHA-256 verifies a PKCS#1 v1.5 signature over a SHA-256 DigestInfo,
		// which is the SHA256withRSA layout, so the engine's output must follow it.
		RSADigestSigner ref = new RSADigestSigner(new SHA256Digest());
		ref.init(false, new RSAKeyParameters(false, pub.getModulus(), pub.getPublicExponent()));
		ref.update(data, 0, data.length);
		assertTrue(ref.verifySignature(sig));
		// verifySign is given the certificate's DER bytes here and the X509Certificate object
		// below, so both forms are exercised.
		assertTrue(engine.verifySign(data, sig, "SHA256withRSA", cert.getEncoded(), "SunRsaSign"));
		// Changing one character of the signed text must make verification fail.
		assertFalse(engine.verifySign("order 43".getBytes(), sig, "SHA256withRSA", cert, "SunRsaSign"));
	}

	/**
	 * Checks the envelope's structure field by field and opens it by hand, then checks it with the
	 * engine's own decoder.
	 */
	@Test
	public void rsaEnvelopeNamesItsRecipientAndOpensWithItsKey() throws Exception {
		KeyPair ca = TestCerts.rsaKeyPair();
		KeyPair user = TestCerts.rsaKeyPair();
		X509Certificate cert = rsaCert("CN=User,O=Org", user, "CN=CA,O=Issuer", ca, -1, 30, null);
		byte[] data = "a letter for the user only".getBytes();
		javasafeengine engine = new javasafeengine();

		byte[] env = engine.encodeEnveloper_P7(data, b64(cert.getEncoded()));

		ContentInfo ci = ContentInfo.getInstance(env);
		// The outer ContentInfo must carry the PKCS#7 enveloped-data type.
		assertEquals("1.2.840.113549.1.7.3", ci.getContentType().getId());
		EnvelopedData ed = EnvelopedData.getInstance(ci.getContent());
		// Only the first recipient is read, and the cast requires it to be a key-transport
		// recipient; any other kind throws here.
		KeyTransRecipientInfo ri = (KeyTransRecipientInfo) RecipientInfo.getInstance(ed.getRecipientInfos().getObjectAt(0)).getInfo();
		IssuerAndSerialNumber rid = IssuerAndSerialNumber.getInstance(ri.getRecipientIdentifier().getId());
		// The recipient must be named by the certificate's issuer name and serial number.
		assertEquals(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()), rid.getName());
		assertEquals(cert.getSerialNumber(), rid.getSerialNumber().getValue());

		RSAPrivateCrtKey pk = (RSAPrivateCrtKey) user.getPrivate();
		PKCS1Encoding rsa = new PKCS1Encoding(new RSAEngine());
		// The content key is unwrapped with plain PKCS#1 v1.5 RSA and the user's private key,
		// without going through the engine.
		rsa.init(false, new RSAPrivateCrtKeyParameters(pk.getModulus(), pk.getPublicExponent(), pk.getPrivateExponent(),
				pk.getPrimeP(), pk.getPrimeQ(), pk.getPrimeExponentP(), pk.getPrimeExponentQ(), pk.getCrtCoefficient()));
		byte[] encKey = ri.getEncryptedKey().getOctets();
		byte[] key = rsa.processBlock(encKey, 0, encKey.length);
		EncryptedContentInfo eci = ed.getEncryptedContentInfo();
		// The content cipher must be declared with this algorithm id. The content is then
		// decrypted with SM4 under the unwrapped key.
		assertEquals("1.2.156.10197.1.104", eci.getContentEncryptionAlgorithm().getAlgorithm().getId());
		byte[] cipher = eci.getEncryptedContent().getOctets();
		BufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine());
		sm4.init(false, new KeyParameter(key));
		// getOutputSize gives only an upper bound. doFinal strips the padding, so the string is
		// built from the n bytes actually written, not from the array length.
		byte[] plain = new byte[sm4.getOutputSize(cipher.length)];
		int n = sm4.processBytes(cipher, 0, cipher.length, plain, 0);
		n += sm4.doFinal(plain, n);
		assertEquals(new String(data), new String(plain, 0, n));

		// The engine's own decoder must return exactly the original bytes.
		assertArrayEquals(data, engine.decodeEnveloper_P7(env, user.getPrivate()));
	}

	/**
	 * Builds a self-signed root, an unrelated self-signed issuer and three user certificates: a
	 * good one, one whose validity ended yesterday, and one that names the root as issuer but is
	 * signed by a fresh key, so the names match while the signature does not.
	 */
	@Test
	public void rsaCertificateIsCheckedAgainstItsChain() throws Exception {
		KeyPair root = TestCerts.rsaKeyPair();
		KeyPair other = TestCerts.rsaKeyPair();
		KeyPair user = TestCerts.rsaKeyPair();
		X509Certificate rootCert = rsaCert("CN=Root", root, "CN=Root", root, -10, 300, null);
		X509Certificate otherCert = rsaCert("CN=Other", other, "CN=Other", other, -10, 300, null);
		X509Certificate good = rsaCert("CN=User", user, "CN=Root", root, -1, 30, null);
		X509Certificate expired = rsaCert("CN=User", user, "CN=Root", root, -300, -1, null);
		X509Certificate strangers = rsaCert("CN=User", user, "CN=Root", TestCerts.rsaKeyPair(), -1, 30, null);
		// The chain argument is a PKCS#7 certificate bundle that holds only the root.
		byte[] chain = TestCerts.p7b(rootCert);
		javasafeengine engine = new javasafeengine();

		assertEquals(0, engine.verifyCert(good, chain, 0));
		assertEquals(-1, engine.verifyCert(expired, chain, 0));
		assertEquals(-1, engine.verifyCert(strangers, chain, 0));

		// the first issuer in the list that checks out decides
		String res = "[{\"spc\":\"" + b64(chain) + "\"},{\"spc\":\"" + b64(TestCerts.p7b(otherCert)) + "\"}]";
		assertEquals(0, engine.verifyRSACertByResource(b64(good.getEncoded()), res));
		assertEquals(-1, engine.verifyRSACertByResource(b64(strangers.getEncoded()), res));
	}

	/** A CRL of issuer, signed with signer's key, that lists the serials given. */
	private static byte[] crl(String issuer, KeyPair signer, BigInteger... revoked) throws Exception {
		// Builds the to-be-signed list, signs its DER with SHA256withRSA, and wraps tbs, algorithm
		// and signature as the three-field X.509 CertificateList. The same algorithm identifier
		// goes inside and outside, because the format requires the two to match.
		V2TBSCertListGenerator gen = new V2TBSCertListGenerator();
		AlgorithmIdentifier alg = new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		gen.setSignature(alg);
		gen.setIssuer(new X500Name(issuer));
		// Issued yesterday and due for update in a week, so the list is current while the test
		// runs.
		gen.setThisUpdate(new Time(TestCerts.daysFromNow(-1)));
		gen.setNextUpdate(new Time(TestCerts.daysFromNow(7)));
		for (BigInteger serial : revoked) {
			// Each serial given is listed as revoked since yesterday, with reason code 0.
			gen.addCRLEntry(new ASN1Integer(serial), new Time(TestCerts.daysFromNow(-1)), 0);
		}
		TBSCertList tbs = gen.generateTBSCertList();
		Signature sig = Signature.getInstance("SHA256withRSA");
		sig.initSign(signer.getPrivate());
		sig.update(tbs.getEncoded());
		return new DERSequence(new ASN1Encodable[] { tbs, alg, new DERBitString(sig.sign()) }).getEncoded();
	}

	/**
	 * Only the cached file changes between the three checks, so each outcome comes from that list.
	 * An empty list signed by the root passes, a list naming the certificate's serial fails, and a
	 * list signed by an unrelated key also fails instead of being ignored.
	 */
	@Test
	public void revocationListCountsOnlyWhenItsIssuerSignedIt() throws Exception {
		KeyPair root = TestCerts.rsaKeyPair();
		KeyPair user = TestCerts.rsaKeyPair();
		X509Certificate rootCert = rsaCert("CN=Root", root, "CN=Root", root, -10, 300, null);
		// its list is cached; nothing answers at the address named
		DistributionPoint dp = new DistributionPoint(new DistributionPointName(new GeneralNames(
				new GeneralName(GeneralName.uniformResourceIdentifier, "http://127.0.0.1:1/root.crl"))), null, null);
		X509Certificate cert = rsaCert("CN=User", user, "CN=Root", root, -1, 30, new Extensions(new Extension(
				Extension.cRLDistributionPoints, false, new CRLDistPoint(new DistributionPoint[] { dp }).getEncoded())));
		byte[] chain = TestCerts.p7b(rootCert);
		javasafeengine engine = new javasafeengine();
		engine.setContext(RuntimeEnvironment.getApplication());
		// In check mode 1 the results below depend on the cached list.
		engine.setCheckMode(1);
		// The cached file takes the last path segment of the distribution point URL as its name
		// and sits in the app's external cache directory.
		File cached = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "root.crl");
		cached.getParentFile().mkdirs();

		Files.write(cached.toPath(), crl("CN=Root", root));
		assertEquals(0, engine.verifyCert(cert, chain, 0));
		Files.write(cached.toPath(), crl("CN=Root", root, cert.getSerialNumber()));
		assertEquals(-1, engine.verifyCert(cert, chain, 0));
		Files.write(cached.toPath(), crl("CN=Root", TestCerts.rsaKeyPair()));
		assertEquals(-1, engine.verifyCert(cert, chain, 0));
	}

	/**
	 * One certificate, signed with its own key, carries three private extensions that each wrap
	 * their value differently: a nested extension list, a PrintableString and an explicitly tagged
	 * UTF8String.
	 */
	@Test
	public void certificateDetailsAndExtensionsAreRead() throws Exception {
		KeyPair key = TestCerts.rsaKeyPair();
		// This extension's value is itself an Extensions list. The lookup below asks for the inner
		// id, so getCertExtInfo must search inside nested lists.
		Extension own = new Extension(new ASN1ObjectIdentifier("1.2.156.1.8888"), false, new DEROctetString(
				new Extensions(new Extension(new ASN1ObjectIdentifier("1.2.156.1.8888.148"), false,
						new DEROctetString("310101199001011234".getBytes())))));
		Extension printable = new Extension(new ASN1ObjectIdentifier("1.2.156.112570.12.102"), false,
				new DEROctetString(new DERPrintableString("91310000MA1")));
		// An explicit tag [1] around a UTF8String: the reader must strip the tag and decode text
		// that is not ASCII.
		Extension tagged = new Extension(new ASN1ObjectIdentifier("1.2.156.10260.4.1.1"), false,
				new DEROctetString(new DERTaggedObject(true, 1, new DERUTF8String("张三"))));
		X509Certificate cert = rsaCert("CN=Zhang San,O=Alderel Ltd", key, "CN=CA", key, -1, 30,
				new Extensions(new Extension[] { own, printable, tagged }));
		javasafeengine engine = new javasafeengine();

		// Detail 17 must give the subject's common name, and detail 14 its organisation.
		assertEquals("Zhang San", engine.getCertDetail(17, cert.getEncoded()));
		assertEquals("Alderel Ltd", engine.getCertDetail(14, cert.getEncoded()));
		java.text.SimpleDateFormat utc = new java.text.SimpleDateFormat("yyyyMMddHHmmss");
		utc.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
		// Detail 12 must begin with the expiry time in UTC as yyyyMMddHHmmss; startsWith lets the
		// engine append more after it.
		assertTrue(engine.getCertDetail(12, cert.getEncoded()).startsWith(utc.format(cert.getNotAfter())));
		// getCertExtInfo takes the certificate object here and the DER bytes on the next call.
		assertEquals("310101199001011234", engine.getCertExtInfo("1.2.156.1.8888.148", cert));
		assertEquals("91310000MA1", engine.getCertExtInfo("1.2.156.112570.12.102", cert.getEncoded()));
		assertEquals("张三", engine.getCertExtInfo("1.2.156.10260.4.1.1", cert));
		// Expiry is 30 days after creation. A few elapsed seconds plus rounding down can leave 29,
		// so 29 is the lower bound.
		assertTrue(engine.getValidDays(cert) >= 29);
	}

	/**
	 * A root given as a bare DER certificate, not as a PKCS#7 bundle, is refused as a chain even
	 * though it issued the certificate.
	 */
	@Test
	public void rsaCertificateWithAChainThatIsNotPkcs7IsRefused() throws Exception {
		KeyPair root = TestCerts.rsaKeyPair();
		KeyPair user = TestCerts.rsaKeyPair();
		X509Certificate rootCert = rsaCert("CN=Root", root, "CN=Root", root, -10, 300, null);
		X509Certificate good = rsaCert("CN=User", user, "CN=Root", root, -1, 30, null);

		assertEquals(-1, new javasafeengine().verifyCert(good, rootCert.getEncoded(), 0));
	}
}
