/*
 * Part of the stand-ins for the hardware key (SimKey) and its native slot library
 * (ShadowEsSlotApiJni, ShadowEsUtils): the key's own crypto, written on Spongy Castle primitives.
 * SM2 sign, encrypt and decrypt with SM3 (GB/T 32918, ciphertext x1||y1||C3||C2 without the 04
 * byte), RSA with PKCS#1 v1.5, PIN digests, PKCS#10 and X.509 building.
 */
package standin;

import java.io.IOException;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Signature;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAKeyGenParameterSpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.Arrays;
import java.util.Date;

import javax.crypto.Cipher;

import org.spongycastle.asn1.ASN1EncodableVector;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1ObjectIdentifier;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.DERNull;
import org.spongycastle.asn1.DEROctetString;
import org.spongycastle.asn1.DERSequence;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.gm.GMObjectIdentifiers;
import org.spongycastle.asn1.pkcs.PKCSObjectIdentifiers;
import org.spongycastle.asn1.x500.X500Name;
import org.spongycastle.asn1.x509.AlgorithmIdentifier;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.asn1.x509.TBSCertificate;
import org.spongycastle.asn1.x509.Time;
import org.spongycastle.asn1.x509.V3TBSCertificateGenerator;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.asn1.x9.X9ObjectIdentifiers;
import org.spongycastle.crypto.digests.SM3Digest;
import org.spongycastle.math.ec.ECPoint;

/**
 * Static helpers that turn hash ids, keys and data into digests, signatures, cipher texts, key
 * infos and certificates as byte arrays. For RSA, a hash id selects both the DigestInfo that
 * rsaSign pads and signs and the signature OID. SM2 signing runs sm2E (SM3 of Z and the message)
 * into sm2Sign, which gives a raw r || s that sm2SignatureDer wraps in DER. sm2Encrypt and
 * sm2Decrypt share kdf and the 32-byte fixed form of x2 and y2; decryption gives null when the
 * cipher text is under 96 bytes, C1 is not a valid curve point, or C3 does not match. certificate
 * builds the TBS part and has an Issuer sign its DER form; an Issuer holds either an SM2 private
 * key with its public point or an RSA key pair, and its AlgorithmIdentifier goes into both the TBS
 * part and the outer certificate. A single SecureRandom serves random, key generation, and the
 * fresh k that SM2 signing and encryption draw each time.
 */
final class KeyCrypto {

	static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");
	static final ASN1ObjectIdentifier SM3_OID = new ASN1ObjectIdentifier("1.2.156.10197.1.401");
	static final ASN1ObjectIdentifier SM2_SIGN_OID = new ASN1ObjectIdentifier("1.2.156.10197.1.301.1");
	private static final byte[] USER_ID = "1234567812345678".getBytes();
	private static final SecureRandom RANDOM = new SecureRandom();

	/** Hash ids of the slot library: Integer.MIN_VALUE + 1 MD5 ... + 7 MD5SHA1. */
	static final int MD5 = Integer.MIN_VALUE + 1;
	static final int SHA1 = Integer.MIN_VALUE + 2;
	static final int SHA256 = Integer.MIN_VALUE + 3;
	static final int SHA384 = Integer.MIN_VALUE + 4;
	static final int SHA512 = Integer.MIN_VALUE + 5;
	static final int SM3 = Integer.MIN_VALUE + 6;
	static final int MD5SHA1 = Integer.MIN_VALUE + 7;

	private KeyCrypto() {
	}

	static byte[] random(int n) {
		byte[] b = new byte[n];
		RANDOM.nextBytes(b);
		return b;
	}

	// ------------------------------------------------------------------ digests

	static byte[] sm3(byte[]... parts) {
		SM3Digest d = new SM3Digest();
		for (byte[] p : parts) {
			d.update(p, 0, p.length);
		}
		byte[] out = new byte[32];
		d.doFinal(out, 0);
		return out;
	}

	static byte[] digest(int hashAlg, byte[] data) {
		try {
			switch (hashAlg) {
			case MD5:
				return MessageDigest.getInstance("MD5").digest(data);
			case SHA1:
				return MessageDigest.getInstance("SHA-1").digest(data);
			case SHA256:
				return MessageDigest.getInstance("SHA-256").digest(data);
			case SHA384:
				return MessageDigest.getInstance("SHA-384").digest(data);
			case SHA512:
				return MessageDigest.getInstance("SHA-512").digest(data);
			case SM3:
				return sm3(data);
			case MD5SHA1:
				return concat(MessageDigest.getInstance("MD5").digest(data),
						MessageDigest.getInstance("SHA-1").digest(data));
			default:
				return null;
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The DigestInfo an RSA signature covers (MD5SHA1 has none: the 36 bytes are signed as they are). */
	static byte[] digestInfo(int hashAlg, byte[] hash) {
		ASN1ObjectIdentifier oid;
		switch (hashAlg) {
		case MD5:
			oid = PKCSObjectIdentifiers.md5;
			break;
		case SHA1:
			oid = new ASN1ObjectIdentifier("1.3.14.3.2.26");
			break;
		case SHA256:
			oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.1");
			break;
		case SHA384:
			oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.2");
			break;
		case SHA512:
			oid = new ASN1ObjectIdentifier("2.16.840.1.101.3.4.2.3");
			break;
		case SM3:
			oid = SM3_OID;
			break;
		default:
			return hash;
		}
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new AlgorithmIdentifier(oid, DERNull.INSTANCE));
		v.add(new DEROctetString(hash));
		return encode(new DERSequence(v));
	}

	/** The signature algorithm of an RSA signature over this hash. */
	static ASN1ObjectIdentifier rsaSignatureOid(int hashAlg) {
		switch (hashAlg) {
		case MD5:
			return PKCSObjectIdentifiers.md5WithRSAEncryption;
		case SHA256:
			return PKCSObjectIdentifiers.sha256WithRSAEncryption;
		case SHA384:
			return PKCSObjectIdentifiers.sha384WithRSAEncryption;
		case SHA512:
			return PKCSObjectIdentifiers.sha512WithRSAEncryption;
		default:
			return PKCSObjectIdentifiers.sha1WithRSAEncryption;
		}
	}

	/** The PIN as the key compares it, by the PIN convert mode (0 MD5, 1 SHA-1, 2 and 4 SM3, 3 SHA-1). */
	static byte[] pinDigest(int convertMode, String pin) {
		byte[] p = pin.getBytes();
		try {
			switch (convertMode) {
			case 0:
				return MessageDigest.getInstance("MD5").digest(p);
			case 2:
			case 4:
				return sm3(p);
			default:
				return MessageDigest.getInstance("SHA-1").digest(p);
			}
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ SM2

	/** A new private key d in [1, n-2]. */
	static BigInteger sm2PrivateKey() {
		BigInteger n = SM2.getN();
		BigInteger d;
		do {
			d = new BigInteger(n.bitLength(), RANDOM);
		} while (d.signum() == 0 || d.compareTo(n.subtract(BigInteger.valueOf(2))) > 0);
		return d;
	}

	static ECPoint sm2PublicKey(BigInteger d) {
		return SM2.getG().multiply(d).normalize();
	}

	static ECPoint sm2Point(byte[] x, byte[] y) {
		return SM2.getCurve().createPoint(new BigInteger(1, x), new BigInteger(1, y)).normalize();
	}

	/** Z of GB/T 32918 with the default user id. */
	static byte[] sm2Z(ECPoint q) {
		byte[] entl = {(byte) ((USER_ID.length * 8) >> 8), (byte) (USER_ID.length * 8)};
		return sm3(entl, USER_ID, fixed(SM2.getCurve().getA().toBigInteger()), fixed(SM2.getCurve().getB().toBigInteger()),
				fixed(SM2.getG().getAffineXCoord().toBigInteger()), fixed(SM2.getG().getAffineYCoord().toBigInteger()),
				fixed(q.getAffineXCoord().toBigInteger()), fixed(q.getAffineYCoord().toBigInteger()));
	}

	/** e of an SM2 signature over this message: SM3(Z || M). */
	static byte[] sm2E(ECPoint q, byte[] message) {
		return sm3(sm2Z(q), message);
	}

	/** Signs e; r || s, 32 bytes each. */
	static byte[] sm2Sign(BigInteger d, byte[] e) {
		BigInteger n = SM2.getN();
		BigInteger ei = new BigInteger(1, e);
		while (true) {
			BigInteger k = sm2PrivateKey();
			BigInteger x1 = SM2.getG().multiply(k).normalize().getAffineXCoord().toBigInteger();
			BigInteger r = ei.add(x1).mod(n);
			if (r.signum() == 0 || r.add(k).equals(n)) {
				continue;
			}
			BigInteger s = d.add(BigInteger.ONE).modInverse(n).multiply(k.subtract(r.multiply(d))).mod(n);
			if (s.signum() != 0) {
				return concat(fixed(r), fixed(s));
			}
		}
	}

	/** x1 || y1 || C3 || C2. */
	static byte[] sm2Encrypt(ECPoint q, byte[] message) {
		while (true) {
			BigInteger k = sm2PrivateKey();
			ECPoint c1 = SM2.getG().multiply(k).normalize();
			ECPoint p2 = q.multiply(k).normalize();
			byte[] x2 = fixed(p2.getAffineXCoord().toBigInteger());
			byte[] y2 = fixed(p2.getAffineYCoord().toBigInteger());
			byte[] t = kdf(concat(x2, y2), message.length);
			if (allZero(t) && message.length > 0) {
				continue;
			}
			byte[] c2 = xor(message, t);
			byte[] c3 = sm3(x2, message, y2);
			return concat(fixed(c1.getAffineXCoord().toBigInteger()), fixed(c1.getAffineYCoord().toBigInteger()), c3, c2);
		}
	}

	/** The plain text, or null when the cipher text does not check out. */
	static byte[] sm2Decrypt(BigInteger d, byte[] cipher) {
		if (cipher.length < 96) {
			return null;
		}
		ECPoint c1;
		try {
			c1 = sm2Point(Arrays.copyOfRange(cipher, 0, 32), Arrays.copyOfRange(cipher, 32, 64));
		} catch (IllegalArgumentException e) {
			return null;
		}
		if (!c1.isValid()) {
			return null;
		}
		byte[] c3 = Arrays.copyOfRange(cipher, 64, 96);
		byte[] c2 = Arrays.copyOfRange(cipher, 96, cipher.length);
		ECPoint p2 = c1.multiply(d).normalize();
		byte[] x2 = fixed(p2.getAffineXCoord().toBigInteger());
		byte[] y2 = fixed(p2.getAffineYCoord().toBigInteger());
		byte[] message = xor(c2, kdf(concat(x2, y2), c2.length));
		return Arrays.equals(c3, sm3(x2, message, y2)) ? message : null;
	}

	private static byte[] kdf(byte[] z, int length) {
		byte[] out = new byte[length];
		int done = 0;
		for (int ct = 1; done < length; ct++) {
			byte[] h = sm3(z, new byte[] {(byte) (ct >> 24), (byte) (ct >> 16), (byte) (ct >> 8), (byte) ct});
			int n = Math.min(h.length, length - done);
			System.arraycopy(h, 0, out, done, n);
			done += n;
		}
		return out;
	}

	static SubjectPublicKeyInfo sm2Spki(ECPoint q) {
		return new SubjectPublicKeyInfo(new AlgorithmIdentifier(X9ObjectIdentifiers.id_ecPublicKey, GMObjectIdentifiers.sm2p256v1),
				q.getEncoded(false));
	}

	/** DER SEQUENCE { r, s } of a raw r || s signature. */
	static byte[] sm2SignatureDer(byte[] rs) {
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 0, 32))));
		v.add(new ASN1Integer(new BigInteger(1, Arrays.copyOfRange(rs, 32, 64))));
		return encode(new DERSequence(v));
	}

	// ------------------------------------------------------------------ RSA

	static KeyPair rsaKeyPair(int bits) {
		try {
			KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
			g.initialize(new RSAKeyGenParameterSpec(bits, RSAKeyGenParameterSpec.F4), RANDOM);
			return g.generateKeyPair();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static PublicKey rsaPublicKey(byte[] n, byte[] e) {
		try {
			return KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(new BigInteger(1, n), new BigInteger(1, e)));
		} catch (GeneralSecurityException ex) {
			throw new IllegalStateException(ex);
		}
	}

	/** PKCS#1 v1.5 signature of prepared DigestInfo bytes. */
	static byte[] rsaSign(PrivateKey key, byte[] digestInfo) {
		try {
			Signature s = Signature.getInstance("NONEwithRSA");
			s.initSign(key);
			s.update(digestInfo);
			return s.sign();
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	static byte[] rsaEncrypt(PublicKey key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.ENCRYPT_MODE, key);
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	/** The plain text, or null when the padding does not check out. */
	static byte[] rsaDecrypt(PrivateKey key, byte[] data) {
		try {
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, key);
			return c.doFinal(data);
		} catch (GeneralSecurityException e) {
			return null;
		}
	}

	static SubjectPublicKeyInfo rsaSpki(RSAPublicKey key) {
		return new SubjectPublicKeyInfo(new AlgorithmIdentifier(PKCSObjectIdentifiers.rsaEncryption, DERNull.INSTANCE),
				encode(new org.spongycastle.asn1.pkcs.RSAPublicKey(key.getModulus(), key.getPublicExponent())));
	}

	// ------------------------------------------------------------------ certificates

	/** An X.509 v3 certificate for subject and spki, valid from now for validDays, signed by the issuer. */
	static byte[] certificate(X500Name issuer, Issuer signer, X500Name subject, SubjectPublicKeyInfo spki, long serial,
			int validDays) {
		V3TBSCertificateGenerator g = new V3TBSCertificateGenerator();
		g.setSerialNumber(new ASN1Integer(serial));
		g.setIssuer(issuer);
		g.setSubject(subject);
		long now = System.currentTimeMillis();
		g.setStartDate(new Time(new Date(now - 60000)));
		g.setEndDate(new Time(new Date(now + validDays * 86400000L)));
		g.setSubjectPublicKeyInfo(spki);
		AlgorithmIdentifier algorithm = signer.algorithm();
		g.setSignature(algorithm);
		TBSCertificate tbs = g.generateTBSCertificate();
		ASN1EncodableVector v = new ASN1EncodableVector();
		v.add(tbs);
		v.add(algorithm);
		v.add(new DERBitString(signer.sign(encode(tbs))));
		return encode(Certificate.getInstance(new DERSequence(v)));
	}

	/** Who signs a certificate: an SM2 key (SM3 with SM2) or an RSA key (SHA-256 with RSA). */
	static final class Issuer {
		final BigInteger sm2Key;
		final ECPoint sm2Point;
		final KeyPair rsa;

		Issuer(BigInteger sm2Key) {
			this.sm2Key = sm2Key;
			this.sm2Point = sm2PublicKey(sm2Key);
			this.rsa = null;
		}

		Issuer(KeyPair rsa) {
			this.sm2Key = null;
			this.sm2Point = null;
			this.rsa = rsa;
		}

		AlgorithmIdentifier algorithm() {
			return rsa == null ? new AlgorithmIdentifier(GMObjectIdentifiers.sm2sign_with_sm3)
					: new AlgorithmIdentifier(PKCSObjectIdentifiers.sha256WithRSAEncryption, DERNull.INSTANCE);
		}

		SubjectPublicKeyInfo spki() {
			return rsa == null ? sm2Spki(sm2Point) : rsaSpki((RSAPublicKey) rsa.getPublic());
		}

		byte[] sign(byte[] data) {
			if (rsa == null) {
				return sm2SignatureDer(sm2Sign(sm2Key, sm2E(sm2Point, data)));
			}
			return rsaSign(rsa.getPrivate(), digestInfo(SHA256, digest(SHA256, data)));
		}
	}

	// ------------------------------------------------------------------ bytes

	static byte[] encode(org.spongycastle.asn1.ASN1Encodable value) {
		try {
			return value.toASN1Primitive().getEncoded("DER");
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Unsigned big-endian, 32 bytes. */
	static byte[] fixed(BigInteger v) {
		byte[] b = v.toByteArray();
		byte[] out = new byte[32];
		int n = Math.min(b.length, 32);
		System.arraycopy(b, b.length - n, out, 32 - n, n);
		return out;
	}

	/** Unsigned big-endian without leading zero bytes. */
	static byte[] unsigned(BigInteger v) {
		byte[] b = v.toByteArray();
		return b.length > 1 && b[0] == 0 ? Arrays.copyOfRange(b, 1, b.length) : b;
	}

	static byte[] concat(byte[]... parts) {
		int n = 0;
		for (byte[] p : parts) {
			n += p.length;
		}
		byte[] out = new byte[n];
		int at = 0;
		for (byte[] p : parts) {
			System.arraycopy(p, 0, out, at, p.length);
			at += p.length;
		}
		return out;
	}

	private static byte[] xor(byte[] a, byte[] b) {
		byte[] out = new byte[a.length];
		for (int i = 0; i < a.length; i++) {
			out[i] = (byte) (a[i] ^ b[i]);
		}
		return out;
	}

	private static boolean allZero(byte[] b) {
		for (byte x : b) {
			if (x != 0) {
				return false;
			}
		}
		return true;
	}
}
