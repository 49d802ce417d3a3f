/*
 * Stand-in: the natives of com.mividex.security.EsUtils in the native library "slotapi" cannot be
 * had. This Robolectric shadow does the same work in Java on Spongy Castle: the PKCS#10
 * CertificationRequestInfo of a key's public key and a DN, the complete request with the key's
 * signature, the public key of a request, encryption to a certificate's key (SM2 x1||y1||C3||C2,
 * RSA PKCS#1 v1.5), a PKCS#7 SignedData of a given signature, and the library's built-in test CA
 * (an SM2 and an RSA CA key made at first use) issuing certificates for a request.
 */
package standin;

import com.mividex.security.EsUtils;

import java.math.BigInteger;
import java.security.interfaces.RSAPublicKey;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicLong;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.ASN1Set;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.DERSet;
import org.spongycastle.asn1.DERTaggedObject;
import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.pkcs.CertificationRequestInfo;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EsUtils.class, isInAndroidSdk = false)
public class ShadowEsUtils {

	private static final int ERR_INPUT = 0xE0603004;
	private static final AtomicLong SERIALS = new AtomicLong(System.currentTimeMillis() / 1000);
	private static KeyCrypto.Issuer sm2Ca;
	private static KeyCrypto.Issuer rsaCa;
	private static byte[] sm2CaCert;
	private static byte[] rsaCaCert;

	/** algorithm 1 RSA (modulus, exponent), 2 SM2 (x, y). */
	@Implementation
	protected static byte[] generateP10RequestInfo(int modLength, int algorithm, byte[] modulus, byte[] exponent,
			String dnString, boolean isSign) {
		if (modulus == null || exponent == null || dnString == null) {
			return null;
		}
		SubjectPublicKeyInfo spki = spki(algorithm, modulus, exponent);
		return KeyCrypto.encode(new CertificationRequestInfo(new X500Name(dnString), spki, new DERSet()));
	}

	/** The request info, the key's raw signature (SM2 r || s) and the hash it used. */
	@Implementation
	protected static byte[] generateCompleteP10(byte[] info, byte[] signature, int signAlgorithm) {
		if (info == null || signature == null) {
			return null;
		}
		CertificationRequestInfo requestInfo = CertificationRequestInfo.getInstance(info);
		boolean sm2 = X9ObjectIdentifiers.id_ecPublicKey.equals(requestInfo.getSubjectPublicKeyInfo().getAlgorithm().getAlgorithm());
		AlgorithmIdentifier algorithm = sm2 ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
				: new AlgorithmIdentifier(KeyCrypto.rsaSignatureOid(signAlgorithm), DERNull.INSTANCE);
		byte[] sig = sm2 ? KeyCrypto.sm2SignatureDer(signature) : signature;
		return KeyCrypto.encode(new CertificationRequest(requestInfo, algorithm, new DERBitString(sig)));
	}

	/** pubKeyInt: the key's bit length; sigAlgorithm: 1 RSA (modulus, exponent), 2 SM2 (x, y). */
	@Implementation
	protected static int getTmpKeypairFromCompleteP10(byte[] p10, int[] pubKeyInt, int[] sigAlgorithm, byte[] keyModulus,
			int[] modLen, byte[] keyExponent, int[] expLen) {
		try {
			SubjectPublicKeyInfo spki = CertificationRequest.getInstance(p10).getCertificationRequestInfo().getSubjectPublicKeyInfo();
			byte[][] parts = keyParts(spki);
			if (parts == null || parts[0].length > keyModulus.length || parts[1].length > keyExponent.length) {
				return ERR_INPUT;
			}
			boolean sm2 = parts[0].length == 32 && parts[1].length == 32 && isSm2(spki);
			pubKeyInt[0] = sm2 ? 256 : new BigInteger(1, parts[0]).bitLength();
			sigAlgorithm[0] = sm2 ? 2 : 1;
			System.arraycopy(parts[0], 0, keyModulus, 0, parts[0].length);
			modLen[0] = parts[0].length;
			System.arraycopy(parts[1], 0, keyExponent, 0, parts[1].length);
			expLen[0] = parts[1].length;
			return 0;
		} catch (RuntimeException e) {
			return ERR_INPUT;
		}
	}

	/** Encrypts to the certificate's key: SM2 x1 || y1 || C3 || C2, RSA PKCS#1 v1.5. */
	@Implementation
	protected static int asymEncryptWithExCert(byte[] cert, byte[] in, byte[] out, int[] outLen) {
		try {
			SubjectPublicKeyInfo spki = Certificate.getInstance(cert).getSubjectPublicKeyInfo();
			byte[][] parts = keyParts(spki);
			if (parts == null) {
				return ERR_INPUT;
			}
			byte[] cipher = isSm2(spki) ? KeyCrypto.sm2Encrypt(KeyCrypto.sm2Point(parts[0], parts[1]), in)
					: KeyCrypto.rsaEncrypt(KeyCrypto.rsaPublicKey(parts[0], parts[1]), in);
			if (cipher.length > out.length || cipher.length > outLen[0]) {
				return ERR_INPUT;
			}
			System.arraycopy(cipher, 0, out, 0, cipher.length);
			outLen[0] = cipher.length;
			return 0;
		} catch (RuntimeException e) {
			return ERR_INPUT;
		}
	}

	/**
	 * PKCS#7 SignedData of data signed by the certificate's key: flags bit 0 leaves the content
	 * out (detached). SM2: SM3 digest, GM/T 0010 OIDs, DER signature; RSA: SHA-1, rsaEncryption.
	 */
	@Implementation
	protected static int constructP7(byte[] data, byte[] certBuf, int certLen, int flags, byte[] signature, byte[] out,
			int[] outLen) {
		try {
			Certificate cert = Certificate.getInstance(Arrays.copyOf(certBuf, certLen));
			boolean sm2 = isSm2(cert.getSubjectPublicKeyInfo());
			ASN1ObjectIdentifier dataOid = sm2 ? new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.1") : PKCSObjectIdentifiers.data;
			ASN1ObjectIdentifier signedOid = sm2 ? new ASN1ObjectIdentifier("1.2.156.10197.6.1.4.2.2") : PKCSObjectIdentifiers.signedData;
			AlgorithmIdentifier digest = sm2 ? new AlgorithmIdentifier(KeyCrypto.SM3_OID)
					: new AlgorithmIdentifier(new ASN1ObjectIdentifier("1.3.14.3.2.26"), DERNull.INSTANCE);
			AlgorithmIdentifier sigAlg = sm2 ? new AlgorithmIdentifier(KeyCrypto.SM2_SIGN_OID)
					: new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE);
			byte[] sig = sm2 && signature.length == 64 ? KeyCrypto.sm2SignatureDer(signature) : signature;

			ASN1EncodableVector content = new ASN1EncodableVector();
			content.add(dataOid);
			if ((flags & 1) == 0) {
				content.add(new DERTaggedObject(true, 0, new DEROctetString(data)));
			}
			ASN1EncodableVector issuerSerial = new ASN1EncodableVector();
			issuerSerial.add(cert.getIssuer());
			issuerSerial.add(cert.getSerialNumber());
			ASN1EncodableVector signer = new ASN1EncodableVector();
			signer.add(new ASN1Integer(1));
			signer.add(new DERSequence(issuerSerial));
			signer.add(digest);
			signer.add(sigAlg);
			signer.add(new DEROctetString(sig));
			ASN1EncodableVector signed = new ASN1EncodableVector();
			signed.add(new ASN1Integer(1));
			signed.add(new DERSet(digest));
			signed.add(new DERSequence(content));
			signed.add(new DERTaggedObject(false, 0, new DERSet(cert)));
			signed.add(new DERSet(new DERSequence(signer)));
			ASN1EncodableVector p7 = new ASN1EncodableVector();
			p7.add(signedOid);
			p7.add(new DERTaggedObject(true, 0, new DERSequence(signed)));
			byte[] der = KeyCrypto.encode(new DERSequence(p7));
			if (der.length > out.length || der.length > outLen[0]) {
				return ERR_INPUT;
			}
			System.arraycopy(der, 0, out, 0, der.length);
			outLen[0] = der.length;
			return 0;
		} catch (RuntimeException e) {
			return ERR_INPUT;
		}
	}

	/** A certificate of the test CA for the request's key, with dn as subject (the request's subject if null). */
	@Implementation
	protected static byte[] serverConstructCertFromP10Data(byte[] p10, String dn) {
		try {
			CertificationRequestInfo info = CertificationRequest.getInstance(p10).getCertificationRequestInfo();
			X500Name subject = dn == null ? info.getSubject() : new X500Name(dn);
			return issue(info.getSubjectPublicKeyInfo(), subject);
		} catch (RuntimeException e) {
			return null;
		}
	}

	/**
	 * A signing and an encryption certificate of the test CA (both for the request's key, which the
	 * test CA has no other key pair for) and the CA's own certificate.
	 */
	@Implementation
	protected static int serverConstructDoubleCertFromP10Data(byte[] p10, String signDn, String encDn, byte[] signCert,
			int[] signLen, byte[] encCert, int[] encLen, byte[] caCert, int[] caLen) {
		try {
			CertificationRequestInfo info = CertificationRequest.getInstance(p10).getCertificationRequestInfo();
			SubjectPublicKeyInfo spki = info.getSubjectPublicKeyInfo();
			byte[] sign = issue(spki, signDn == null ? info.getSubject() : new X500Name(signDn));
			byte[] enc = issue(spki, encDn == null ? info.getSubject() : new X500Name(encDn));
			byte[] ca = isSm2(spki) ? sm2CaCert : rsaCaCert;
			if (sign.length > signLen[0] || enc.length > encLen[0] || ca.length > caLen[0]) {
				return ERR_INPUT;
			}
			System.arraycopy(sign, 0, signCert, 0, sign.length);
			signLen[0] = sign.length;
			System.arraycopy(enc, 0, encCert, 0, enc.length);
			encLen[0] = enc.length;
			System.arraycopy(ca, 0, caCert, 0, ca.length);
			caLen[0] = ca.length;
			return 0;
		} catch (RuntimeException e) {
			return ERR_INPUT;
		}
	}

	// ------------------------------------------------------------------ helpers

	private static synchronized byte[] issue(SubjectPublicKeyInfo spki, X500Name subject) {
		X500Name caName = new X500Name(isSm2(spki) ? "CN=Slot Test SM2 CA,O=Test CA" : "CN=Slot Test RSA CA,O=Test CA");
		if (sm2Ca == null) {
			sm2Ca = new KeyCrypto.Issuer(KeyCrypto.sm2PrivateKey());
			sm2CaCert = KeyCrypto.certificate(new X500Name("CN=Slot Test SM2 CA,O=Test CA"), sm2Ca,
					new X500Name("CN=Slot Test SM2 CA,O=Test CA"), sm2Ca.spki(), 1, 3650);
			rsaCa = new KeyCrypto.Issuer(KeyCrypto.rsaKeyPair(2048));
			rsaCaCert = KeyCrypto.certificate(new X500Name("CN=Slot Test RSA CA,O=Test CA"), rsaCa,
					new X500Name("CN=Slot Test RSA CA,O=Test CA"), rsaCa.spki(), 1, 3650);
		}
		return KeyCrypto.certificate(caName, isSm2(spki) ? sm2Ca : rsaCa, subject, spki, SERIALS.incrementAndGet(), 365);
	}

	private static SubjectPublicKeyInfo spki(int algorithm, byte[] a, byte[] b) {
		if (algorithm == 2) {
			return KeyCrypto.sm2Spki(KeyCrypto.sm2Point(a, b));
		}
		return KeyCrypto.rsaSpki((RSAPublicKey) KeyCrypto.rsaPublicKey(a, b));
	}

	private static boolean isSm2(SubjectPublicKeyInfo spki) {
		return X9ObjectIdentifiers.id_ecPublicKey.equals(spki.getAlgorithm().getAlgorithm());
	}

	/** {N, E} of an RSA key, {X, Y} of an SM2 key; null for anything else. */
	private static byte[][] keyParts(SubjectPublicKeyInfo spki) {
		byte[] bits = spki.getPublicKeyData().getBytes();
		if (isSm2(spki)) {
			if (bits.length != 65 || bits[0] != 4) {
				return null;
			}
			return new byte[][] {Arrays.copyOfRange(bits, 1, 33), Arrays.copyOfRange(bits, 33, 65)};
		}
		if (PKCSObjectIdentifiers.rsaEncryption.equals(spki.getAlgorithm().getAlgorithm())) {
			org.spongycastle.asn1.pkcs.RSAPublicKey key = org.spongycastle.asn1.pkcs.RSAPublicKey.getInstance(bits);
			return new byte[][] {KeyCrypto.unsigned(key.getModulus()), KeyCrypto.unsigned(key.getPublicExponent())};
		}
		return null;
	}
}
