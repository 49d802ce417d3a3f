/*
 * Drives JShcaEsStd against HardwareKeys over a savetype-2 connection: PKCS#10 generation, saving
 * certificates that the test issues as a CA, signing, enveloping and reading key state. Each test
 * calls connected() first, then runs its SDK calls inside onWorker and ends with disconnect().
 * Every request and signature the SDK returns is verified independently with Spongy Castle SM2 or
 * JCA RSA, using the shared curve domain and user ID. The CA side is done with EsUtils and
 * UmspCertServer: building a certificate from a request and enveloping the encryption key.
 */
package com.alderel.jshcaesstd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static com.mividex.slotapi.EsIBankDeviceTest.onWorker;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.alderel.shcaesdeviceinfo.shcaEsDeviceInfo;
import com.mividex.security.EsUtils;

import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.Base64;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.math.ec.ECPoint;

import standin.HardwareKeys;
import standin.UmspCertServer;

/**
 * JShcaEsStd over a Bluetooth key (savetype 2): the certificate jobs (PKCS#10, saving a double SM2
 * certificate with its imported encryption key, an RSA certificate) and the sign and envelope jobs.
 */
@RunWith(RobolectricTestRunner.class)
public class JShcaEsStdTest {

	static final String PIN = HardwareKeys.DEFAULT_PIN;
	static final String DN = "CN=Test User,O=Alderel,C=CN";
	static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	/**
	 * Domain built from the sm2p256v1 curve, generator and order. Both the verifier and the
	 * request signer below use it, so they agree on the curve.
	 */
	static final ECDomainParameters DOMAIN = new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN());
	/**
	 * The SM2 signer hashes this ID into every signature, so the SDK must sign with the same
	 * 16-byte ID or the checks here fail.
	 */
	static final byte[] USER_ID = "1234567812345678".getBytes();

	/**
	 * Marks Bluetooth LE as present and switches the keys on before getting the SDK for a fully
	 * set-up activity. connect with savetype 2 and the key's serial must then return 0.
	 */
	static JShcaEsStd connected() throws Exception {
		// the phone supports Bluetooth LE
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		HardwareKeys.switchOn();
		JShcaEsStd sdk = JShcaEsStd.getIntence(Robolectric.buildActivity(Activity.class).setup().get());
		assertEquals(0, (int) onWorker(() -> sdk.connect(2, HardwareKeys.BLE_SERIAL)));
		return sdk;
	}

	/**
	 * Parses a DER SEQUENCE of the integers r and s and checks them over the raw message. The SM2
	 * signer hashes the user ID and the message with SM3 itself, so no digest is taken here.
	 */
	static boolean sm2Verifies(ECPoint q, byte[] message, byte[] der) {
		SM2Signer signer = new SM2Signer();
		signer.init(false, new ParametersWithID(new ECPublicKeyParameters(q, DOMAIN), USER_ID));
		org.spongycastle.asn1.ASN1Sequence rs = org.spongycastle.asn1.ASN1Sequence.getInstance(der);
		return signer.verifySignature(message, ASN1Integer.getInstance(rs.getObjectAt(0)).getValue(),
				ASN1Integer.getInstance(rs.getObjectAt(1)).getValue());
	}

	/** The request's signature checks out with the request's own key. */
	static ECPoint verifiedSm2Request(byte[] p10) throws Exception {
		CertificationRequest request = CertificationRequest.getInstance(p10);
		// The key is the SubjectPublicKeyInfo bit string decoded as a curve point. The signature
		// is checked over the DER of the request info, which is the part a PKCS#10 request signs.
		ECPoint q = SM2.getCurve().decodePoint(
				request.getCertificationRequestInfo().getSubjectPublicKeyInfo().getPublicKeyData().getBytes());
		assertTrue(sm2Verifies(q, request.getCertificationRequestInfo().getEncoded("DER"), request.getSignature().getBytes()));
		return q;
	}

	/**
	 * Runs the full double-certificate cycle: request, issue, save with the encryption key
	 * enveloped to the signing key, sign, envelope round trip, then remove the encryption
	 * certificate alone.
	 */
	@Test
	public void sm2DoubleCertificateSignsAndOpensEnvelopes() throws Exception {
		JShcaEsStd sdk = connected();
		onWorker(() -> {
			String p10 = sdk.genSM2PKCS10(DN, PIN);
			assertNotNull(p10);
			ECPoint signKey = verifiedSm2Request(Base64.getDecoder().decode(p10));
			byte[] signCert = EsUtils.serverConstructCertFromP10Data(Base64.getDecoder().decode(p10), DN);

			// the CA's encryption key pair, enveloped to the signing key (GM/T 0009), and its certificate
			BigInteger d = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
			// Normalised to affine coordinates; getEncoded(false) below then gives the
			// uncompressed point.
			ECPoint encKey = SM2.getG().multiply(d).normalize();
			// The encryption certificate is issued from a request that sm2Request signs with the
			// encryption key itself.
			byte[] encCert = EsUtils.serverConstructCertFromP10Data(sm2Request(d, encKey), DN);
			byte[] envelope = UmspCertServer.envelope(new ECPublicKeyParameters(signKey, DOMAIN), d, encKey.getEncoded(false));

			// Certificates and envelope go in as Base64, and the read-backs must return the same
			// strings.
			assertEquals(0, sdk.saveSM2DoubleCert(PIN, b64(signCert), b64(encCert), b64(envelope)));
			assertEquals(b64(signCert), sdk.readSM2SignatureCert());
			assertEquals(b64(encCert), sdk.readSM2EncryptCert());

			byte[] message = "contract 2024-117".getBytes("UTF-8");
			assertTrue(sm2Verifies(signKey, message, sdk.doSM2SignMessage(message, PIN)));
			// Both signing calls must give a DER signature that verifies with the signing key and
			// the shared user ID.
			assertTrue(sm2Verifies(signKey, message, sdk.doSM2Signature(message, PIN)));

			byte[] sealed = sdk.doEncSM2Enveloper(message, b64(encCert));
			// Opening this envelope needs the encryption private key that was imported from the
			// CA's envelope when saving.
			assertArrayEquals(message, sdk.doDecSM2Enveloper(PIN, sealed));

			// Destroying the encryption certificate must leave the signing certificate in place.
			assertEquals(0, sdk.detroySM2EncryptCert(PIN));
			assertNull(sdk.readSM2EncryptCert());
			assertEquals(b64(signCert), sdk.readSM2SignatureCert());
			// The disconnect result becomes the worker's return value.
			return sdk.disconnect();
		});
	}

	@Test
	public void rsaCertificateSigns() throws Exception {
		JShcaEsStd sdk = connected();
		onWorker(() -> {
			// A 1024-bit RSA request signed with SHA1withRSA, checked with the public key rebuilt
			// from its own SubjectPublicKeyInfo.
			String p10 = sdk.genRSAPKCS10(DN, PIN, 1024);
			CertificationRequest request = CertificationRequest.getInstance(Base64.getDecoder().decode(p10));
			PublicKey key = KeyFactory.getInstance("RSA").generatePublic(
					new X509EncodedKeySpec(request.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded("DER")));
			Signature check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(request.getCertificationRequestInfo().getEncoded("DER"));
			assertTrue(check.verify(request.getSignature().getBytes()));

			byte[] cert = EsUtils.serverConstructCertFromP10Data(request.getEncoded("DER"), DN);
			assertEquals(0, sdk.saveRSASignatureCert(PIN, b64(cert)));
			assertEquals(b64(cert), sdk.readRSASignatureCert());
			byte[] message = "order 7".getBytes("UTF-8");
			check = Signature.getInstance("SHA256withRSA");
			check.initVerify(key);
			check.update(message);
			// With the extra argument 4, the result must be a SHA256withRSA signature of the
			// message.
			assertTrue(check.verify(sdk.doRSASignature(message, PIN, 4)));
			// a hash value is signed as it is
			check = Signature.getInstance("SHA1withRSA");
			check.initVerify(key);
			check.update(message);
			// Given a SHA-1 digest, the result must verify as a SHA1withRSA signature over the
			// original message, so the SDK must wrap the digest in a SHA-1 DigestInfo without
			// hashing it again.
			assertTrue(check.verify(sdk.doRSASignature(java.security.MessageDigest.getInstance("SHA-1").digest(message), PIN)));

			// The key size given to detroyRSASignCert matches the 1024 bits generated.
			assertEquals(0, sdk.detroyRSASignCert(PIN, 1024));
			assertNull(sdk.readRSASignatureCert());
			return sdk.disconnect();
		});
	}

	/** The key's PIN state is reported only for the key asked about; a wrong PIN costs one try. */
	@Test
	public void deviceInfoIsForTheKeyAskedAbout() throws Exception {
		JShcaEsStd sdk = connected();
		onWorker(() -> {
			// A serial other than the connected key's gives null, and the last error code stays 0.
			assertNull(sdk.getDeviceInfo(2, "220720259999"));
			assertEquals(0, sdk.getLastErrorCode());
			assertEquals(8, sdk.verifyUserPin("999999"));
			// The serial is passed in lower case and still matches; the returned sn keeps the
			// original case.
			shcaEsDeviceInfo info = sdk.getDeviceInfo(2, HardwareKeys.BLE_SERIAL.toLowerCase());
			assertEquals(HardwareKeys.BLE_SERIAL, info.sn);
			// Six tries at most, less the one wrong PIN above, leaves five. isDefaultPin holds
			// because PIN is the keys' default.
			assertEquals(5, info.retryCount);
			assertEquals(6, info.maxRetry);
			assertTrue(info.isDefaultPin);
			return sdk.disconnect();
		});
	}

	// ------------------------------------------------------------------ what the CA does

	static String b64(byte[] b) {
		// Standard Base64 without line breaks, the form that the SDK's certificate and envelope
		// arguments take.
		return Base64.getEncoder().encodeToString(b);
	}

	/** A PKCS#10 for an SM2 key pair, signed with it. */
	static byte[] sm2Request(BigInteger d, ECPoint q) throws Exception {
		// Request info with an id-ecPublicKey key on sm2p256v1, the uncompressed point and an
		// empty attribute set.
		CertificationRequestInfo info = new CertificationRequestInfo(new X500Name(DN), new SubjectPublicKeyInfo(
				new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1), q.getEncoded(false)),
				new DERSet());
		SM2Signer signer = new SM2Signer();
		// ParametersWithRandom supplies a fresh SecureRandom for the signing nonce, and
		// ParametersWithID adds the shared user ID so that sm2Verifies accepts the result.
		signer.init(true, new ParametersWithID(new ParametersWithRandom(new ECPrivateKeyParameters(d, DOMAIN)), USER_ID));
		BigInteger[] rs = signer.generateSignature(info.getEncoded("DER"));
		// r and s are DER-encoded as a SEQUENCE of two INTEGERs inside the BIT STRING, which is
		// labelled SM2-with-SM3.
		ASN1EncodableVector sig = new ASN1EncodableVector();
		sig.add(new ASN1Integer(rs[0]));
		sig.add(new ASN1Integer(rs[1]));
		return new CertificationRequest(info, new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3),
				new DERBitString(new DERSequence(sig).getEncoded("DER"))).getEncoded("DER");
	}
}
