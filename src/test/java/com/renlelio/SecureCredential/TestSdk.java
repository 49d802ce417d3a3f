/*
 * Supplies helpers the SDK tests share. reset nulls the static singletons by reflection and points
 * CredentialService back at SoftMethods. issue, certificate and envelopedKey play the host CA:
 * issue checks the SM2 signature of a Base64 PKCS#10, certificate signs the subject's key with one
 * CA key pair, and envelopedKey wraps an encryption private key for delivery to a signing key.
 */
package com.renlelio.SecureCredential;

import com.alderel.JShcaCciStd.JShcaCciStd;
import com.alderel.TestCerts;
import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.CoreComponent.SimMethods;
import com.renlelio.SecureCredential.CoreComponent.SoftMethods;
import com.renlelio.SecureCredential.sdk.SDKImpl;
import com.renlelio.SecureCredential.storage.CredentialService;

import java.lang.reflect.Field;
import java.math.BigInteger;
import java.security.SecureRandom;
import java.util.Arrays;
import java.util.Base64;

import org.spongycastle.asn1.ASN1Encodable;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.crypto.signers.SM2Signer;
import org.spongycastle.util.BigIntegers;

/**
 * For the SDK's tests and example: a small SM2 CA standing for the host app's CA, and a reset
 * of the SDK's singletons (each Robolectric test has an Application of its own).
 */
public final class TestSdk {

	/**
	 * Made once when the class loads, so every certificate issued in one run shares this issuer
	 * key.
	 */
	private static final AsymmetricCipherKeyPair CA = TestCerts.sm2KeyPair();
	private static final String CA_NAME = "CN=Test SM2 CA,O=Test";

	private TestSdk() {
	}

	public static void reset() throws Exception {
		// Each named field must be a static declared on that exact class; a rename fails with
		// NoSuchFieldException.
		clear(SDKImpl.class, "instance");
		clear(SimMethods.class, "instance");
		clear(JShcaCciStd.class, "sdk");
		// Set after the singletons are cleared, so storage points at the software component again.
		CredentialService.component = SoftMethods.getInstance();
	}

	private static void clear(Class<?> type, String field) throws Exception {
		Field f = type.getDeclaredField(field);
		f.setAccessible(true);
		f.set(null, null);
	}

	public static ECPublicKeyParameters sm2Key(byte[] spki) {
		// Takes DER SubjectPublicKeyInfo bytes whose bit string holds an encoded point on the SM2
		// curve.
		byte[] point = SubjectPublicKeyInfo.getInstance(spki).getPublicKeyData().getBytes();
		return new ECPublicKeyParameters(TestCerts.SM2_DOMAIN.getCurve().decodePoint(point), TestCerts.SM2_DOMAIN);
	}

	/** A certificate (Base64) for the key of an SM2 PKCS#10 (Base64), after checking its signature. */
	public static String issue(String p10) throws Exception {
		CertificationRequest request = CertificationRequest.getInstance(Base64.getDecoder().decode(p10));
		ECPublicKeyParameters key = sm2Key(request.getCertificationRequestInfo().getSubjectPublicKeyInfo().getEncoded());
		// The request's signature bit string holds a DER SEQUENCE of r and s.
		ASN1Sequence rs = ASN1Sequence.getInstance(request.getSignature().getBytes());
		SM2Signer verifier = new SM2Signer();
		verifier.init(false, new ParametersWithID(key, TestCerts.SM2_ID));
		// Verified over the encoded request info with the shared SM2 ID; a mismatch throws instead
		// of issuing.
		if (!verifier.verifySignature(request.getCertificationRequestInfo().getEncoded(),
				ASN1Integer.getInstance(rs.getObjectAt(0)).getPositiveValue(),
				ASN1Integer.getInstance(rs.getObjectAt(1)).getPositiveValue())) {
			throw new IllegalArgumentException("bad PKCS#10 signature");
		}
		return certificate(request.getCertificationRequestInfo().getSubject().toString(), key);
	}

	public static String certificate(String subject, ECPublicKeyParameters key) throws Exception {
		// Validity runs from one day back to 365 days ahead, so the certificate is valid as soon
		// as it is issued.
		return Base64.getEncoder().encodeToString(TestCerts.sm2Cert(subject, key, CA_NAME,
				(ECPrivateKeyParameters) CA.getPrivate(), TestCerts.daysFromNow(-1), TestCerts.daysFromNow(365)).getEncoded());
	}

	/**
	 * The encryption key pair enveloped to a signing key, as a CA sends it (GM/T 0009
	 * SM2EnvelopedKey, Base64).
	 */
	public static String envelopedKey(ECPublicKeyParameters signKey, AsymmetricCipherKeyPair encPair) throws Exception {
		byte[] symKey = new byte[16];
		new SecureRandom().nextBytes(symKey);
		SM2Engine sm2 = new SM2Engine();
		sm2.init(true, new ParametersWithRandom(signKey, new SecureRandom()));
		// The symmetric key is encrypted under SM2 to signKey, then reordered to C1 || C3 || C2:
		// for the 16-byte key, the 113-byte block's C3 (bytes 81 to 112) moves to 65 and C2 (65 to
		// 80) to 97.
		byte[] c1c2c3 = sm2.processBlock(symKey, 0, symKey.length);
		byte[] c1c3c2 = Arrays.copyOf(c1c2c3, c1c2c3.length);
		System.arraycopy(c1c2c3, c1c2c3.length - 32, c1c3c2, 65, 32);
		System.arraycopy(c1c2c3, 65, c1c3c2, 97, c1c2c3.length - 97);
		BigInteger d = ((ECPrivateKeyParameters) encPair.getPrivate()).getD();
		// The private scalar is written as exactly 32 unsigned bytes, padded with leading zeros,
		// so it fills two SM4 blocks.
		byte[] plain = BigIntegers.asUnsignedByteArray(32, d);
		byte[] sealed = new byte[32];
		SM4Engine sm4 = new SM4Engine();
		sm4.init(true, new KeyParameter(symKey));
		// Two single-block calls of 16 bytes each, with no padding, since 32 bytes is a whole
		// number of blocks.
		sm4.processBlock(plain, 0, sealed, 0);
		sm4.processBlock(plain, 16, sealed, 16);
		// Fields in order: the algorithm identifier, the SM2 ciphertext of the symmetric key as
		// ASN.1, the encryption public key as an uncompressed point, and the sealed private key.
		ASN1Encodable[] items = { new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.2.156.10197.1.104")),
				ASN1Sequence.getInstance(JSm2Utils.toAns1EncodeWithSM2Cipher(c1c3c2)),
				new DERBitString(((ECPublicKeyParameters) encPair.getPublic()).getQ().getEncoded(false)),
				new DERBitString(sealed) };
		return Base64.getEncoder().encodeToString(new DERSequence(items).getEncoded());
	}
}
