/*
 * Tests JShcaUcmStd against servers started once for the class; each test sets up a fresh instance
 * through doInitService. Key pairs live in containers named by containerid. Each call returns a
 * JShcaUcmStdRes whose retCode is 0 on success and whose Base64 response holds the public key, the
 * signature or the request. SM2 output is checked with Spongy Castle, and PIN handling is checked
 * through the return codes the tests expect.
 */
package com.alderel.jshcaucmstd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.alderel.TestCerts;
import com.alderel.sm2utils.JSm2Utils;
import com.alderel.sm2utils.shcaP7structure;

import java.math.BigInteger;
import java.security.cert.X509Certificate;
import java.util.Base64;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.pkcs.CertificationRequest;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.signers.SM2Signer;

import android.app.Activity;

import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class JShcaUcmStdTest {

	private static final X9ECParameters SM2 = GMNamedCurves.getByName("sm2p256v1");

	@BeforeClass
	public static void startServers() {
		Servers.start();
	}

	/**
	 * The activity is only created, not started. doInitService against the servers' base address
	 * must return 0.
	 */
	private static JShcaUcmStd initialised() {
		Activity host = Robolectric.buildActivity(Activity.class).create().get();
		JShcaUcmStd ucm = JShcaUcmStd.getIntence(host.getApplication(), host);
		assertEquals(0, ucm.doInitService(Servers.BASE, "test-app"));
		return ucm;
	}

	/** The container id is the time to the second: a new key pair waits for the next one. */
	private static JShcaUcmStdRes newKeyPair(JShcaUcmStd ucm, String pin) throws InterruptedException {
		// At 12.300 s this sleeps 1000 - 300 + 50 = 750 ms and wakes 50 ms into the next second,
		// so consecutive key pairs get different container ids.
		Thread.sleep(1000 - System.currentTimeMillis() % 1000 + 50);
		JShcaUcmStdRes res = ucm.genSM2KeyPairWithPin(pin);
		assertEquals(0, res.retCode);
		return res;
	}

	/** Standard SM2 verification (Spongy Castle, user ID 1234567812345678) of a DER signature. */
	private static boolean sm2Verify(String pubB64, byte[] msg, byte[] derSig) {
		// The response is the Base64 of an encoded point, decoded on sm2p256v1 with its full
		// domain.
		ECPublicKeyParameters pub = new ECPublicKeyParameters(SM2.getCurve().decodePoint(Base64.getDecoder().decode(pubB64)),
				new ECDomainParameters(SM2.getCurve(), SM2.getG(), SM2.getN(), SM2.getH()));
		ASN1Sequence rs = ASN1Sequence.getInstance(derSig);
		BigInteger r = ASN1Integer.getInstance(rs.getObjectAt(0)).getValue();
		BigInteger s = ASN1Integer.getInstance(rs.getObjectAt(1)).getValue();
		SM2Signer verifier = new SM2Signer();
		verifier.init(false, new ParametersWithID(pub, "1234567812345678".getBytes()));
		return verifier.verifySignature(msg, r, s);
	}

	@Test
	public void jointKeySignsMessagesAndCertificateRequests() throws Exception {
		JShcaUcmStd ucm = initialised();
		JShcaUcmStdRes key = newKeyPair(ucm, "111111");
		byte[] msg = "transfer 500 to account 6222".getBytes();

		// The signature comes back as Base64 of a DER SEQUENCE of r and s. It must verify for this
		// message and fail for one with a changed amount.
		JShcaUcmStdRes sig = ucm.doSM2SignatureWithCID(key.containerid, "111111", msg, 0);
		assertEquals(0, sig.retCode);
		assertTrue(sm2Verify(key.response, msg, Base64.getDecoder().decode(sig.response)));
		assertTrue(!sm2Verify(key.response, "transfer 900 to account 6222".getBytes(),
				Base64.getDecoder().decode(sig.response)));

		JShcaUcmStdRes p10 = ucm.genSM2PKCS10WithCID(key.containerid, "111111", "CN=Zhang San,O=Alderel,C=CN");
		assertEquals(0, p10.retCode);
		CertificationRequest req = CertificationRequest.getInstance(Base64.getDecoder().decode(p10.response));
		// The request must carry the SM2-with-SM3 algorithm id and the container's public key, and
		// it must be signed by that key.
		assertEquals("1.2.156.10197.1.501", req.getSignatureAlgorithm().getAlgorithm().getId());
		assertEquals(key.response, Base64.getEncoder().encodeToString(
				req.getCertificationRequestInfo().getSubjectPublicKeyInfo().getPublicKeyData().getBytes()));
		assertTrue(sm2Verify(key.response, req.getCertificationRequestInfo().getEncoded(),
				req.getSignature().getBytes()));
	}

	@Test
	public void pinGuardsTheContainerAndADeletedContainerCannotSign() throws Exception {
		JShcaUcmStd ucm = initialised();
		JShcaUcmStdRes key = newKeyPair(ucm, "222222");
		String cid = key.containerid;
		byte[] msg = "hello".getBytes();

		assertEquals(621, ucm.verifyUserPinWithCID(cid, "999999"));
		// A change with a wrong old PIN fails with 621 and leaves the PIN as it was, since the
		// next change with the right old PIN succeeds.
		assertEquals(621, ucm.changeUserPinWithCID(cid, "999999", "333333"));
		assertEquals(0, ucm.changeUserPinWithCID(cid, "222222", "333333"));
		assertNotEquals(0, ucm.doSM2SignatureWithCID(cid, "222222", msg, 0).retCode);
		JShcaUcmStdRes sig = ucm.doSM2SignatureWithCID(cid, "333333", msg, 0);
		assertEquals(0, sig.retCode);
		assertTrue(sm2Verify(key.response, msg, Base64.getDecoder().decode(sig.response)));

		// Deleting with the PIN that was just replaced is refused with 620, and deleting with the
		// current one succeeds. After that, signing answers 613.
		assertEquals(620, ucm.delSM2ContainerWithCID(cid, "222222"));
		assertEquals(0, ucm.delSM2ContainerWithCID(cid, "333333"));
		assertEquals(613, ucm.doSM2SignatureWithCID(cid, "333333", msg, 0).retCode);

		JShcaUcmStdRes locked = newKeyPair(ucm, "444444");
		// After fifteen wrong tries the container refuses even its right PIN, with 622.
		for (int i = 0; i < 15; i++) {
			assertEquals(621, ucm.verifyUserPinWithCID(locked.containerid, "000000"));
		}
		assertEquals(622, ucm.verifyUserPinWithCID(locked.containerid, "444444"));
	}

	/**
	 * Opens the envelope by hand: the symmetric key is decrypted with the user's SM2 key and then
	 * used with SM4 to decrypt the content.
	 */
	@Test
	public void envelopeToAnSm2CertificateOpensWithItsKey() throws Exception {
		AsymmetricCipherKeyPair ca = TestCerts.sm2KeyPair();
		AsymmetricCipherKeyPair user = TestCerts.sm2KeyPair();
		X509Certificate cert = TestCerts.sm2Cert("CN=User,C=CN", (ECPublicKeyParameters) user.getPublic(), "CN=CA,C=CN",
				(ECPrivateKeyParameters) ca.getPrivate(), TestCerts.daysFromNow(-1), TestCerts.daysFromNow(30));
		JShcaUcmStd ucm = initialised();
		byte[] data = "for the user's eyes".getBytes();

		byte[] env = ucm.encodeEnveloperWithSM2Cert(data, Base64.getEncoder().encodeToString(cert.getEncoded()));

		shcaP7structure p7 = JSm2Utils.parseSM2Enveloper_P7(env);
		// The encrypted key is passed through toAsn1DecodeWithSM2Cipher before it is decrypted.
		byte[] key = TestCerts.sm2Decrypt((ECPrivateKeyParameters) user.getPrivate(),
				JSm2Utils.toAsn1DecodeWithSM2Cipher(p7.symkeyCipher));
		assertArrayEquals(data, ucm.decrypt(p7.cipherText, key, "SM4", "AlderelJCE"));

		// After doCloseService, generating a key pair answers 606 instead of succeeding.
		assertEquals(0, ucm.doCloseService());
		assertEquals(606, ucm.genSM2KeyPairWithPin("555555").retCode);
	}

	@Test
	public void theRightPinRestoresTheTriesLeft() throws Exception {
		JShcaUcmStd ucm = initialised();
		String cid = newKeyPair(ucm, "666666").containerid;

		// Each round makes fourteen wrong tries, one short of the fifteen that block the right
		// PIN, and then the right PIN must return 0. If that did not reset the count, the second
		// round would take the total past fifteen.
		for (int round = 0; round < 2; round++) {
			for (int i = 0; i < 14; i++) {
				assertEquals(621, ucm.verifyUserPinWithCID(cid, "000000"));
			}
			assertEquals(0, ucm.verifyUserPinWithCID(cid, "666666"));
		}
	}
}
