/*
 * Tests the SM2 and SM4 helpers of the engine and of JSm2Utils against Spongy Castle. Signatures
 * and certificate chains built by TestCerts must verify. SM2 ciphertexts and signatures must
 * survive a round trip between raw bytes and DER. An SM2 envelope must encode and open again, and
 * SM4 output must match both a fixed block and Spongy Castle's padded cipher. Each test makes
 * fresh key pairs, so the tests share no state, and certificates reach the engine as Base64
 * strings of their DER bytes made by b64.
 */
package com.alderel.sm2utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alderel.TestCerts;
import com.alderel.javasafeengine;

import java.security.SecureRandom;
import java.security.cert.X509Certificate;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.cms.ContentInfo;
import org.spongycastle.asn1.cms.EnvelopedData;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.BufferedBlockCipher;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.util.encoders.Hex;

@RunWith(RobolectricTestRunner.class)
public class JSm2UtilsTest {

	private static ECPublicKeyParameters pub(AsymmetricCipherKeyPair kp) {
		return (ECPublicKeyParameters) kp.getPublic();
	}

	private static ECPrivateKeyParameters pri(AsymmetricCipherKeyPair kp) {
		return (ECPrivateKeyParameters) kp.getPrivate();
	}

	/**
	 * Standard Base64 with padding, the form in which the engine's string-taking methods receive
	 * certificates and chains in these tests.
	 */
	private static String b64(byte[] b) {
		return Base64.getEncoder().encodeToString(b);
	}

	@Test
	public void sm2SignatureMadeBySpongyCastleVerifiesAndAnAlteredOneDoesNot() throws Exception {
		AsymmetricCipherKeyPair root = TestCerts.sm2KeyPair();
		AsymmetricCipherKeyPair user = TestCerts.sm2KeyPair();
		// The validity runs from a day ago to thirty days ahead, so the time check passes and only
		// the signature decides each result below.
		X509Certificate cert = TestCerts.sm2Cert("CN=User,C=CN", pub(user), "CN=Root,C=CN", pri(root),
				TestCerts.daysFromNow(-1), TestCerts.daysFromNow(30));
		byte[] msg = "pay 100 to Alice".getBytes();
		byte[] sig = TestCerts.sm2Sign(pri(user), msg);
		javasafeengine engine = new javasafeengine();

		// A result of 0 means the signature verified; a changed message must give the specific
		// signature error code rather than some other failure.
		assertEquals(0, engine.verifySM2Signature(b64(cert.getEncoded()), msg, sig));
		assertEquals(JSm2Utils.SE_ECC_ERROR_VERIFY_SIGN,
				engine.verifySM2Signature(b64(cert.getEncoded()), "pay 900 to Alice".getBytes(), sig));
		// Signed with the issuer's key instead of the user's, the signature is valid in itself but
		// not under the public key in the certificate, so the check must fail.
		byte[] otherKeySig = TestCerts.sm2Sign(pri(root), msg);
		assertFalse(JSm2Utils.verifySm2SignByCert(msg, otherKeySig, cert.getEncoded()));
	}

	@Test
	public void certificateIsCheckedAgainstItsChain() throws Exception {
		AsymmetricCipherKeyPair root = TestCerts.sm2KeyPair();
		AsymmetricCipherKeyPair sub = TestCerts.sm2KeyPair();
		AsymmetricCipherKeyPair user = TestCerts.sm2KeyPair();
		AsymmetricCipherKeyPair stranger = TestCerts.sm2KeyPair();
		Date from = TestCerts.daysFromNow(-10);
		Date to = TestCerts.daysFromNow(300);
		// The root is self-signed, sub is issued by root and user by sub. forgedSub carries the
		// same names and key as subCert but is signed by an unrelated key, so only its signature
		// tells it apart.
		X509Certificate rootCert = TestCerts.sm2Cert("CN=Root,C=CN", pub(root), "CN=Root,C=CN", pri(root), from, to);
		X509Certificate subCert = TestCerts.sm2Cert("CN=Sub,C=CN", pub(sub), "CN=Root,C=CN", pri(root), from, to);
		X509Certificate forgedSub = TestCerts.sm2Cert("CN=Sub,C=CN", pub(sub), "CN=Root,C=CN", pri(stranger), from, to);
		X509Certificate userCert = TestCerts.sm2Cert("CN=User,C=CN", pub(user), "CN=Sub,C=CN", pri(sub), from, to);
		X509Certificate expired = TestCerts.sm2Cert("CN=User,C=CN", pub(user), "CN=Sub,C=CN", pri(sub),
				TestCerts.daysFromNow(-400), TestCerts.daysFromNow(-1));
		X509Certificate strangers = TestCerts.sm2Cert("CN=User,C=CN", pub(user), "CN=Sub,C=CN", pri(stranger), from, to);
		X509Certificate byRoot = TestCerts.sm2Cert("CN=User,C=CN", pub(user), "CN=Root,C=CN", pri(root), from, to);
		// The bundle lists the intermediate before the root. verifySM2Cert and verifyCert receive
		// the same two certificates, once Base64-encoded and once as raw bytes.
		String chain = b64(TestCerts.p7b(subCert, rootCert));
		javasafeengine engine = new javasafeengine();

		assertEquals(0, engine.verifySM2Cert(b64(userCert.getEncoded()), chain));
		assertEquals(0, engine.verifyCert(userCert, TestCerts.p7b(subCert, rootCert), 0));
		// A certificate issued straight by the root needs only the root in the chain.
		assertEquals(0, engine.verifySM2Cert(b64(byRoot.getEncoded()), b64(TestCerts.p7b(rootCert))));
		// expired ended yesterday but is otherwise correctly signed, so the result must be the
		// expiry code.
		assertEquals(JSm2Utils.SE_ECC_ERROR_CERT_EXPIRED, engine.verifySM2Cert(b64(expired.getEncoded()), chain));
		// strangers names Sub as issuer, but its signature does not verify under sub's key, so the
		// chain check must fail.
		assertEquals(JSm2Utils.SE_ECC_ERROR_VERIFY_CERT_CHAIN, engine.verifySM2Cert(b64(strangers.getEncoded()), chain));
		// The user certificate is genuine but the intermediate in the chain is forged, so the
		// check must go beyond the first link.
		assertEquals(JSm2Utils.SE_ECC_ERROR_VERIFY_CERT_CHAIN,
				engine.verifySM2Cert(b64(userCert.getEncoded()), b64(TestCerts.p7b(forgedSub, rootCert))));
	}

	@Test
	public void sm2CiphertextConvertsToDerAndBack() throws Exception {
		AsymmetricCipherKeyPair kp = TestCerts.sm2KeyPair();
		byte[] raw = TestCerts.sm2Encrypt(pub(kp), "sixteen byte key".getBytes());

		// The test reads raw as a prefix byte, a 32-byte x at 1..32, a 32-byte y at 33..64 and 32
		// bytes at 65..96. The DER form must be a SEQUENCE with x as its first INTEGER and those
		// last 32 bytes as its third element.
		ASN1Sequence der = ASN1Sequence.getInstance(JSm2Utils.toAns1EncodeWithSM2Cipher(raw));
		// new BigInteger(1, ...) reads x as unsigned, matching the value the DER INTEGER holds
		// whatever x's top bit is.
		assertEquals(ASN1Integer.getInstance(der.getObjectAt(0)).getValue(),
				new java.math.BigInteger(1, Arrays.copyOfRange(raw, 1, 33)));
		assertArrayEquals(Arrays.copyOfRange(raw, 65, 97), ASN1OctetString.getInstance(der.getObjectAt(2)).getOctets());
		byte[] back = JSm2Utils.toAsn1DecodeWithSM2Cipher(der.getEncoded());
		// Decoding must restore the raw layout byte for byte, which the decryption below then
		// accepts.
		assertArrayEquals(raw, back);
		assertEquals("sixteen byte key", new String(TestCerts.sm2Decrypt(pri(kp), back)));

		// a coordinate with two leading zero bytes keeps its place
		byte[] shortX = raw.clone();
		// With bytes 1 and 2 zeroed, x DER-encodes as a 30-byte INTEGER. Decoding must left-pad it
		// back to 32 bytes so that y and the later fields stay at their offsets.
		shortX[1] = 0;
		shortX[2] = 0;
		assertArrayEquals(shortX, JSm2Utils.toAsn1DecodeWithSM2Cipher(JSm2Utils.toAns1EncodeWithSM2Cipher(shortX)));
	}

	@Test
	public void sm2EnvelopeIsMadeAndOpenedWithTheRecipientKey() throws Exception {
		AsymmetricCipherKeyPair root = TestCerts.sm2KeyPair();
		AsymmetricCipherKeyPair user = TestCerts.sm2KeyPair();
		X509Certificate cert = TestCerts.sm2Cert("CN=User,C=CN", pub(user), "CN=Root,C=CN", pri(root),
				TestCerts.daysFromNow(-1), TestCerts.daysFromNow(30));
		javasafeengine engine = new javasafeengine();
		byte[] symKey = Hex.decode("00112233445566778899aabbccddeeff");
		byte[] data = "the contract, signed".getBytes();
		// The structure is filled by hand: the certificate, asymmetric algorithm id 1, the SM4 key
		// encrypted to the user's public key in DER form, the SM4 algorithm id, and the data
		// encrypted under that key.
		shcaP7structure p7 = new shcaP7structure();
		p7.cert = cert.getEncoded();
		p7.aymAlgoID = 1;
		p7.symkeyCipher = JSm2Utils.toAns1EncodeWithSM2Cipher(TestCerts.sm2Encrypt(pub(user), symKey));
		p7.symAlgoID = javasafeengine.K_SYM_SM4_ALGOID;
		p7.cipherText = engine.encrypt(data, symKey, "SM4", "AlderelJCE");

		byte[] env = engine.encodeEnveloper(p7);

		// The outer ContentInfo and the content-encryption algorithm must carry these fixed
		// identifiers.
		ContentInfo ci = ContentInfo.getInstance(env);
		assertEquals("1.2.156.10197.6.1.4.2.3", ci.getContentType().getId());
		EnvelopedData ed = EnvelopedData.getInstance(ci.getContent());
		assertEquals("1.2.156.10197.1.104",
				ed.getEncryptedContentInfo().getContentEncryptionAlgorithm().getAlgorithm().getId());
		// Two decoders are checked. parseSM2Enveloper_P7 must give back the encrypted key and
		// data, which the user's private key and SM4 then open, and decodeEnveloper must agree on
		// the algorithm ids and the encrypted key.
		shcaP7structure opened = JSm2Utils.parseSM2Enveloper_P7(env);
		byte[] key = TestCerts.sm2Decrypt(pri(user), JSm2Utils.toAsn1DecodeWithSM2Cipher(opened.symkeyCipher));
		assertArrayEquals(symKey, key);
		assertArrayEquals(data, engine.decrypt(opened.cipherText, key, "SM4", "AlderelJCE"));
		shcaP7structure decoded = engine.decodeEnveloper(env);
		assertEquals(1, decoded.aymAlgoID);
		assertEquals(javasafeengine.K_SYM_SM4_ALGOID, decoded.symAlgoID);
		assertArrayEquals(opened.symkeyCipher, decoded.symkeyCipher);
	}

	@Test
	public void sm4MatchesTheStandardVectorAndSpongyCastle() throws Exception {
		byte[] key = Hex.decode("0123456789abcdeffedcba9876543210");
		SM4 sm4 = new SM4();
		byte[] out = new byte[16];
		// The key bytes serve as both key and 16-byte input to the single-block call, which must
		// return 0 and write the expected block.
		assertEquals(0, sm4.sms4(key, 16, key, out, 1));
		assertArrayEquals(Hex.decode("681edf34d206965e86b3e94f536e4246"), out);

		javasafeengine engine = new javasafeengine();
		// The lengths cover empty input, one byte short of a block, exactly one block, and more
		// than two blocks. The reference is SM4 with no mode wrapper and the default PKCS7
		// padding, so 0, 15, 16 and 33 bytes give 16, 16, 32 and 48 bytes of output.
		for (int len : new int[] { 0, 15, 16, 33 }) {
			byte[] data = new byte[len];
			new SecureRandom().nextBytes(data);
			byte[] mine = engine.encrypt(data, key, "SM4", "AlderelJCE");
			BufferedBlockCipher ref = new PaddedBufferedBlockCipher(new SM4Engine());
			ref.init(true, new KeyParameter(key));
			byte[] theirs = new byte[ref.getOutputSize(len)];
			int n = ref.processBytes(data, 0, len, theirs, 0);
			ref.doFinal(theirs, n);
			assertArrayEquals(theirs, mine);
			assertArrayEquals(data, engine.decrypt(mine, key, "SM4", "AlderelJCE"));
		}
		byte[] cipher = engine.encrypt("abc".getBytes(), key, "SM4", "AlderelJCE");
		byte[] wrongKey = key.clone();
		wrongKey[0] ^= 1;
		byte[] withWrongKey = engine.decrypt(cipher, wrongKey, "SM4", "AlderelJCE");
		// A wrong key may fail the padding check and give null, or leave padding that happens to
		// look valid and give other bytes; both outcomes are accepted.
		assertTrue(withWrongKey == null || !Arrays.equals("abc".getBytes(), withWrongKey));
		// A 15-byte input is not a whole block, so decrypt must return null rather than throw.
		assertNull(engine.decrypt(Arrays.copyOf(cipher, 15), key, "SM4", "AlderelJCE"));
	}

	@Test
	public void derSignatureDecodesToRAndSOf32BytesEach() throws Exception {
		// r with its top bit set (33 bytes in DER), s with leading zero bytes (30 bytes in DER)
		byte[] raw = Hex.decode("80112233445566778899aabbccddeeff00112233445566778899aabbccddeeff"
				+ "00002233445566778899aabbccddeeff00112233445566778899aabbccddeeff");

		// Decoding strips r's 0x00 sign byte and left-pads s with two zero bytes, so both come
		// back as 32 bytes and the 64-byte input round-trips.
		assertArrayEquals(raw, JSm2Utils.toAsn1DecodeWithSM2Sign(JSm2Utils.toAsn1EncodeWithSM2Sign(raw)));
	}
}
