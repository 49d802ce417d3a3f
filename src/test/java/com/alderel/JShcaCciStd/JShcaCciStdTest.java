/*
 * Runs the JShcaCciStd facade under Robolectric, with b as the Application. Each test starts from
 * TestSdk.reset() and a fresh initService, then checks return codes. TestSdk issues and builds
 * certificates, and TestCerts supplies SM2 and RSA keys from outside the facade.
 */
package com.alderel.JShcaCciStd;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alderel.TestCerts;
import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.TestSdk;
import com.renlelio.base.se.a.b;

import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collections;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.spongycastle.crypto.AsymmetricCipherKeyPair;
import org.spongycastle.crypto.params.ECPublicKeyParameters;

/** The SIM credential facade over the SDK, with software keys (savetype 4 without a SIM bound). */
@RunWith(RobolectricTestRunner.class)
@Config(application = b.class)
public class JShcaCciStdTest {

	private static final String PIN = "123456";
	private static final byte[] DATA = "contract #42".getBytes(StandardCharsets.UTF_8);

	private JShcaCciStd cci;

	@Before
	public void setUp() throws Exception {
		// Reset comes before getIntence, so no containers, PINs or counters carry over from the
		// previous test.
		TestSdk.reset();
		cci = JShcaCciStd.getIntence(RuntimeEnvironment.getApplication());
		// initService must return 0 before any key operation below is tried.
		assertEquals(0, cci.initService("app-1", false, "http://127.0.0.1:18080/credential", 30, false));
	}

	private String newContainer() {
		shcaCciStdGenKeyPairRes res = cci.genSM2KeyPair(PIN);
		assertEquals(0, res.retcode);
		return res.containerID;
	}

	@Test
	public void certifiedKeySignsAndOpensEnvelopes() throws Exception {
		shcaCciStdGenKeyPairRes res = cci.genSM2KeyPair(PIN);
		assertEquals(0, res.retcode);
		// The PKCS#10 built from the container's public key is signed by TestSdk, so the saved
		// certificate holds that container's key.
		String cert = TestSdk.issue(cci.getSM2PKCS10("CN=Alice,O=Test", res.pubkey, PIN, res.containerID));
		assertEquals(0, cci.saveSM2SignatureCert(res.containerID, PIN, cert));
		assertEquals(cert, cci.readSM2SignatureCert(res.containerID));
		// Because of the reset, the single generated container is the only one listed.
		assertEquals(Collections.singletonList(res.containerID), cci.enumAllContianer());

		byte[] signature = cci.doSM2Signature(DATA, PIN, res.containerID);
		// The signature is checked by JSm2Utils outside the facade as well as by the SDK, so a
		// signature only the SDK accepts would still fail here.
		assertTrue(JSm2Utils.verifySm2SignByCert(DATA, signature, cert));
		assertEquals(0, cci.verifySM2SignatureBySdk(DATA, signature, cert));
		assertArrayEquals(DATA, cci.doDecSM2Enveloper(res.containerID, PIN, cci.doEncSM2Enveloper(DATA, cert)));
	}

	@Test
	public void wrongPinIsRefusedCountedAndBlocks() {
		String cid = newContainer();
		// The first wrong PIN returns 0x63C5 and the next, used through doSM2Signature, 0x63C4.
		// The low digit drops by one for each wrong PIN, across operations.
		assertEquals(0x63C5, cci.verifyUserPin(cid, "000000"));
		// A failed signature returns null, and its code is read afterwards through getLastErrCode.
		assertNull(cci.doSM2Signature(DATA, "111111", cid));
		assertEquals(0x63C4, cci.getLastErrCode());
		// The correct PIN is expected to reset the count, because the five wrong PINs after it
		// still end in a block.
		assertEquals(0, cci.verifyUserPin(cid, PIN));
		for (int left = 5; left > 0; left--) {
			cci.verifyUserPin(cid, "000000");
		}
		assertEquals(0x6983, cci.verifyUserPin(cid, "000000"));
		// Once blocked, even the correct PIN gets 0x6983, so only unLockPin gets the container out
		// of that state.
		assertEquals(0x6983, cci.verifyUserPin(cid, PIN));
		assertEquals(0, cci.unLockPin(cid));
		// After unLockPin, the PIN is the same "123456" that it was before.
		assertEquals(0, cci.verifyUserPin(cid, "123456"));
	}

	@Test
	public void changedPinReplacesTheOldOne() {
		String cid = newContainer();
		// A wrong old PIN is refused with the same countdown code as verifyUserPin, and the PIN
		// stays the same.
		assertEquals(0x63C5, cci.changePin(cid, "999999", "654321"));
		assertEquals(0, cci.changePin(cid, PIN, "654321"));
		// The old PIN now counts as a wrong one and starts a fresh countdown at 0x63C5, which
		// shows the successful change reset the count.
		assertEquals(0x63C5, cci.verifyUserPin(cid, PIN));
		assertNotNull(cci.doSM2Signature(DATA, "654321", cid));
	}

	/**
	 * Builds a signing certificate for the container's own key, an encryption certificate for a
	 * separate key pair, and a third certificate for an unrelated key. The encryption private key
	 * is enveloped to the signing key.
	 */
	@Test
	public void doubleCertImportsTheEnvelopedEncryptionKey() throws Exception {
		shcaCciStdGenKeyPairRes res = cci.genSM2KeyPair(PIN);
		ECPublicKeyParameters signKey = TestSdk.sm2Key(res.pubkey);
		AsymmetricCipherKeyPair encPair = TestCerts.sm2KeyPair();
		String signCert = TestSdk.certificate("CN=Alice", signKey);
		String encCert = TestSdk.certificate("CN=Alice", (ECPublicKeyParameters) encPair.getPublic());
		String otherCert = TestSdk.certificate("CN=Alice", (ECPublicKeyParameters) TestCerts.sm2KeyPair().getPublic());

		// A signature certificate whose key is not the container's gives -41.
		assertEquals(-41, cci.saveSM2SignatureCert(res.containerID, PIN, otherCert));
		// An encryption certificate that does not match the enveloped key gives -30.
		assertEquals(-30, cci.saveSM2DoubleCert(res.containerID, PIN, signCert, otherCert,
				TestSdk.envelopedKey(signKey, encPair)));
		assertEquals(0, cci.saveSM2DoubleCert(res.containerID, PIN, signCert, encCert,
				TestSdk.envelopedKey(signKey, encPair)));
		assertEquals(encCert, cci.readSM2EncryptCert(res.containerID));
		// Decryption works only if the enveloped encryption key was imported, since the envelope
		// is made to encCert and not to the signing certificate.
		assertArrayEquals(DATA, cci.doDecSM2Enveloper(res.containerID, PIN, cci.doEncSM2Enveloper(DATA, encCert)));
	}

	@Test
	public void envelopeToACertificateTheSdkCannotEncryptToIsRefused() throws Exception {
		KeyPair rsa = TestCerts.rsaKeyPair();
		// A self-signed 1024-bit RSA certificate valid from yesterday for 30 days, with no
		// extensions.
		X509Certificate cert = TestCerts.rsaCert("CN=Bob", rsa.getPublic(), "CN=Bob", rsa.getPrivate(),
				TestCerts.daysFromNow(-1), TestCerts.daysFromNow(30), null);

		// The SDK returns null instead of throwing when the recipient's key is not SM2.
		assertNull(cci.doEncSM2Enveloper(DATA, Base64.getEncoder().encodeToString(cert.getEncoded())));
	}
}
