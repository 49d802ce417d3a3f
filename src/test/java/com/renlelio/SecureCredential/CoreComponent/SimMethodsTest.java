/*
 * Drives the SIM-backed credential code against a simulated card. setUp clears the SDK singletons,
 * inserts a new card and initialises the software component under the files directory, and only
 * then takes the SimMethods instance, so every test starts from a blank card. The tests cover PIN
 * handling through the JShcaCciStd facade, importing an SM4-wrapped RSA business key and using it,
 * and a two-party SM2 key whose decryption and signing need a share computed on the test side.
 */
package com.renlelio.SecureCredential.CoreComponent;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alderel.JShcaCciStd.JShcaCciStd;
import com.alderel.JShcaCciStd.shcaCciStdGenKeyPairRes;
import com.alderel.TestCerts;
import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.TestSdk;
import com.renlelio.base.se.a.b;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.Signature;
import java.util.Arrays;

import javax.crypto.Cipher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.simalliance.openmobileapi.SimCardApplet;
import org.spongycastle.crypto.engines.SM2Engine;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.crypto.params.ParametersWithRandom;
import org.spongycastle.math.ec.ECPoint;
import org.spongycastle.util.BigIntegers;

/** The SIM-backed component, with the simulated SIM behind the Open Mobile API stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = b.class)
public class SimMethodsTest {

	/**
	 * The PIN the fresh card accepts; the tests' wrong PINs are other values.
	 */
	private static final String SIM_PIN = "123456";
	private static final byte[] DATA = "transfer 100".getBytes(StandardCharsets.UTF_8);

	private SimMethods sim;

	@Before
	public void setUp() throws Exception {
		// Reset comes first so getInstance below builds a component bound to this test's
		// Application and card.
		TestSdk.reset();
		SimCardApplet.insertNewCard();
		SoftMethods.getInstance().InitSoComponent("1111", RuntimeEnvironment.getApplication().getFilesDir().getPath(), "device", null);
		sim = SimMethods.getInstance(RuntimeEnvironment.getApplication());
		assertNotNull(sim);
	}

	@Test
	public void boundSimGuardsAndChangesThePin() {
		JShcaCciStd cci = JShcaCciStd.getIntence(RuntimeEnvironment.getApplication());
		assertEquals(0, cci.initService("app-1", true, "http://127.0.0.1:18080/credential", 30, false));
		// A wrong PIN is refused with this status; the right one returns the container ID used by
		// every later call.
		assertEquals(0x63C2, cci.genSM2KeyPair("111111").retcode);
		shcaCciStdGenKeyPairRes res = cci.genSM2KeyPair(SIM_PIN);
		assertEquals(0, res.retcode);

		// After the change the old PIN is refused and the new one signs.
		assertEquals(0, cci.changePin(res.containerID, SIM_PIN, "87654321"));
		assertEquals(0x63C2, cci.verifyUserPin(res.containerID, SIM_PIN));
		assertNotNull(cci.doSM2Signature(DATA, "87654321", res.containerID));
		// Unlocking puts the container back on SimMethods.defaultPin.
		assertEquals(0, cci.unLockPin(res.containerID));
		assertEquals(0, cci.verifyUserPin(res.containerID, SimMethods.defaultPin));
	}

	@Test
	public void businessKeyImportedToTheSimSignsAndDecrypts() throws Exception {
		KeyPair business = TestCerts.rsaKeyPair();
		byte[] sessionKey = new byte[16];
		// A fresh 16-byte SM4 session key, sent to the card under its device RSA key.
		new SecureRandom().nextBytes(sessionKey);
		Cipher toCard = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		toCard.init(Cipher.ENCRYPT_MODE, SimCardApplet.devicePublicKey());
		// With no mode given, the cipher works block by block with PKCS7 padding, and
		// getOutputSize sizes the buffer for the padded PKCS#8 key.
		PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine());
		sm4.init(true, new KeyParameter(sessionKey));
		byte[] pkcs8 = business.getPrivate().getEncoded();
		byte[] encKey = new byte[sm4.getOutputSize(pkcs8.length)];
		// doFinal writes after the bytes processBytes already produced, so its offset is
		// processBytes' return value.
		sm4.doFinal(encKey, sm4.processBytes(pkcs8, 0, pkcs8.length, encKey, 0));

		// A wrong PIN is refused; with the right one the key is stored under 101 and the name
		// "biz". Each call encrypts the same session key again, giving a new ciphertext.
		assertEquals(0x63C2, sim.importEncBusinessKeyPair("000000", 101, null, encKey, toCard.doFinal(sessionKey), "biz", "sign", 202));
		assertEquals(0, sim.importEncBusinessKeyPair(SIM_PIN, 101, null, encKey, toCard.doFinal(sessionKey), "biz", "sign", 202));
		// Signed as SHA1withRSA, so the JDK verifier with the business public key must accept it.
		byte[] signature = sim.signByBusinessKey(101, DATA, 0, SIM_PIN, "biz", null);
		Signature verifier = Signature.getInstance("SHA1withRSA");
		verifier.initVerify(business.getPublic());
		verifier.update(DATA);
		assertTrue(verifier.verify(signature));

		Cipher toKey = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		toKey.init(Cipher.ENCRYPT_MODE, business.getPublic());
		assertArrayEquals(DATA, sim.decryptByBusinessKey(101, SIM_PIN, toKey.doFinal(DATA), "biz", null));
		assertEquals(0, sim.deleteBusinessInfo("biz"));
		// Once the business info is deleted, signing returns null.
		assertNull(sim.signByBusinessKey(101, DATA, 0, SIM_PIN, "biz", null));
	}

	@Test
	public void twoPartyKeySignsAndDecrypts() throws Exception {
		BigInteger n = TestCerts.SM2_DOMAIN.getN();
		ECPoint g = TestCerts.SM2_DOMAIN.getG();
		// A random value of at most 255 bits plus one is never zero and stays below the SM2 order,
		// so it has an inverse mod n.
		BigInteger d2 = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
		BigInteger d2Inverse = d2.modInverse(n);
		// The container receives only d2^-1 G, never d2 itself.
		assertNotNull(sim.GenThresholdKeyPair(103, SIM_PIN, "shared", g.multiply(d2Inverse).normalize().getEncoded(false)));
		byte[] spki = sim.ExportPublicKey("shared", true);

		// decryption: the container gives T1 = d1^-1 C1, the server T2 = d2^-1 T1
		SM2Engine engine = new SM2Engine();
		engine.init(true, new ParametersWithRandom(TestSdk.sm2Key(spki), new SecureRandom()));
		byte[] c1c2c3 = engine.processBlock(DATA, 0, DATA.length);
		byte[] cipher = c1c2c3.clone();
		// Reorders C1 || C2 || C3 into C1 || C3 || C2: for the 12-byte DATA the 109-byte block has
		// C1 at 0 to 64, C2 at 65 to 76 and C3 at 77 to 108, so C3 moves to 65 and C2 to 97.
		System.arraycopy(c1c2c3, c1c2c3.length - 32, cipher, 65, 32);
		System.arraycopy(c1c2c3, 65, cipher, 97, c1c2c3.length - 97);
		byte[] t1 = sim.DecryptThresholdPart(1, cipher, "shared", SIM_PIN);
		byte[] t2 = TestCerts.SM2_DOMAIN.getCurve().decodePoint(t1).multiply(d2Inverse).normalize().getEncoded(false);
		assertArrayEquals(DATA, sim.DecryptThresholdFull(1, cipher, "shared", SIM_PIN, t2));

		// signature: the container gives Q1 || e, the server r, s2 = d2 k3, s3 = d2 (r + k2)
		byte[] part = sim.SignDataWithThresholdPart(2, DATA, "shared", SIM_PIN);
		BigInteger k2 = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
		BigInteger k3 = new BigInteger(255, new SecureRandom()).add(BigInteger.ONE);
		// part is Q1 (65 bytes) followed by e (32 bytes).
		ECPoint q1 = TestCerts.SM2_DOMAIN.getCurve().decodePoint(Arrays.copyOf(part, 65));
		BigInteger x1 = q1.multiply(k3).add(g.multiply(k2)).normalize().getAffineXCoord().toBigInteger();
		BigInteger r = x1.add(new BigInteger(1, Arrays.copyOfRange(part, 65, 97))).mod(n);
		byte[] shares = new byte[64];
		// The two 32-byte shares sit side by side in one 64-byte array, s2 first.
		System.arraycopy(BigIntegers.asUnsignedByteArray(32, d2.multiply(k3).mod(n)), 0, shares, 0, 32);
		System.arraycopy(BigIntegers.asUnsignedByteArray(32, d2.multiply(r.add(k2)).mod(n)), 0, shares, 32, 32);
		byte[] rs = sim.SignDataWithThresholdFull(2, "shared", SIM_PIN, BigIntegers.asUnsignedByteArray(32, r), shares, DATA);
		assertNotNull(rs);
		// The raw r || s is DER encoded before it is checked against the exported public key.
		assertEquals(0, sim.VerifySigData(103, spki, DATA, JSm2Utils.toAsn1EncodeWithSM2Sign(rs)));
	}
}
