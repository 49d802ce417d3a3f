/*
 * Stand-in for the SIM card and its credential applet (AID D156000399999271000000000107) behind
 * the Open Mobile API: there is no SIM here. One simulated card per process, with its own state:
 * the PIN (123456 when issued, 3 tries), the PUK (12345678, 10 tries), an RSA device key made
 * when the card is first used, the session keys and the private keys of its containers. It
 * answers the commands com.renlelio.base.se.SEApplet sends (listed there).
 */
package org.simalliance.openmobileapi;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;

import org.spongycastle.crypto.InvalidCipherTextException;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.paddings.PaddedBufferedBlockCipher;
import org.spongycastle.crypto.params.KeyParameter;

public final class SimCardApplet {

	static final byte[] AID = { (byte) 0xD1, 0x56, 0x00, 0x03, (byte) 0x99, (byte) 0x99, (byte) 0x92,
			0x71, 0x00, 0x00, 0x00, 0x00, 0x01, 0x07 };
	private static final int PIN_TRIES = 3;
	private static final int PUK_TRIES = 10;

	private static SimCardApplet card = new SimCardApplet();

	private String pin = "123456";
	private int pinTries = PIN_TRIES;
	private final String puk = "12345678";
	private int pukTries = PUK_TRIES;
	private KeyPair deviceKey;
	private final Map<String, byte[]> sessionKeys = new HashMap<>();
	private final Map<String, PrivateKey> containers = new HashMap<>();

	private SimCardApplet() {
	}

	/** Puts a freshly issued card in the slot (for tests). */
	public static synchronized void insertNewCard() {
		card = new SimCardApplet();
	}

	/** The public half of the card's device key, as the card issuer knows it. */
	public static synchronized PublicKey devicePublicKey() {
		return card.deviceKey().getPublic();
	}

	static boolean selects(byte[] aid) {
		return Arrays.equals(AID, aid);
	}

	static synchronized byte[] process(Channel channel, byte[] apdu) {
		return card.command(channel, apdu);
	}

	private byte[] command(Channel channel, byte[] apdu) {
		int cla = apdu[0] & 0xff;
		int ins = apdu[1] & 0xff;
		byte[] data = body(apdu);
		if (data == null) {
			return sw(0x6700);
		}
		try {
			if (cla == 0x00) {
				switch (ins) {
					case 0x20:
						return checkPin(channel, new String(data, StandardCharsets.US_ASCII));
					case 0x24:
						return changePin(channel, data);
					case 0x2C:
						return unblockPin(channel, data);
					default:
						return sw(0x6D00);
				}
			}
			if (cla != 0x80) {
				return sw(0x6E00);
			}
			if (ins == 0xCA) {
				return sw(containers.remove(new String(data, StandardCharsets.US_ASCII)) != null ? 0x9000 : 0x6A88);
			}
			if (!channel.pinVerified) {
				return sw(0x6982);
			}
			String name = first(data);
			byte[] rest = Arrays.copyOfRange(data, 1 + name.length(), data.length);
			switch (ins) {
				case 0xC2:
					sessionKeys.put(name, rsa(Cipher.DECRYPT_MODE, deviceKey().getPrivate(), rest));
					return sw(0x9000);
				case 0xC4:
					return importKey(name, rest);
				case 0xC6:
					return withKey(name, key -> {
						Signature signer = Signature.getInstance("SHA1withRSA");
						signer.initSign(key);
						signer.update(rest);
						return signer.sign();
					});
				case 0xC8:
					return withKey(name, key -> rsa(Cipher.DECRYPT_MODE, key, rest));
				default:
					return sw(0x6D00);
			}
		} catch (GeneralSecurityException | InvalidCipherTextException | RuntimeException e) {
			return sw(0x6A80);
		}
	}

	private byte[] checkPin(Channel channel, String given) {
		channel.pinVerified = false;
		if (pinTries == 0) {
			return sw(0x6983);
		}
		// An empty VERIFY, which under ISO 7816-4 only asks for the number of tries left, is taken
		// here as a wrong PIN and uses up a try.
		if (!pin.equals(given)) {
			pinTries--;
			return sw(pinTries == 0 ? 0x6983 : 0x63C0 | pinTries);
		}
		pinTries = PIN_TRIES;
		channel.pinVerified = true;
		return sw(0x9000);
	}

	private byte[] changePin(Channel channel, byte[] data) {
		String old = first(data);
		byte[] result = checkPin(channel, old);
		if (channel.pinVerified) {
			pin = new String(data, 1 + old.length(), data.length - 1 - old.length(), StandardCharsets.US_ASCII);
		}
		return result;
	}

	private byte[] unblockPin(Channel channel, byte[] data) {
		String given = first(data);
		if (pukTries == 0) {
			return sw(0x6983);
		}
		if (!puk.equals(given)) {
			pukTries--;
			return sw(pukTries == 0 ? 0x6983 : 0x63C0 | pukTries);
		}
		pukTries = PUK_TRIES;
		pin = new String(data, 1 + given.length(), data.length - 1 - given.length(), StandardCharsets.US_ASCII);
		pinTries = PIN_TRIES;
		channel.pinVerified = false;
		return sw(0x9000);
	}

	/** The PKCS#8 RSA key in cipher, SM4-ECB (PKCS#7 padding) under name's session key. */
	private byte[] importKey(String name, byte[] cipher) throws GeneralSecurityException, InvalidCipherTextException {
		byte[] sessionKey = sessionKeys.remove(name);
		if (sessionKey == null) {
			return sw(0x6985);
		}
		PaddedBufferedBlockCipher sm4 = new PaddedBufferedBlockCipher(new SM4Engine());
		sm4.init(false, new KeyParameter(sessionKey));
		byte[] out = new byte[sm4.getOutputSize(cipher.length)];
		int n = sm4.processBytes(cipher, 0, cipher.length, out, 0);
		n += sm4.doFinal(out, n);
		PrivateKey key = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(Arrays.copyOf(out, n)));
		containers.put(name, key);
		return sw(0x9000);
	}

	private interface KeyJob {
		byte[] run(PrivateKey key) throws GeneralSecurityException;
	}

	private byte[] withKey(String name, KeyJob job) throws GeneralSecurityException {
		PrivateKey key = containers.get(name);
		if (key == null) {
			return sw(0x6A88);
		}
		byte[] out = job.run(key);
		byte[] reply = Arrays.copyOf(out, out.length + 2);
		reply[out.length] = (byte) 0x90;
		return reply;
	}

	private KeyPair deviceKey() {
		if (deviceKey == null) {
			try {
				KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
				generator.initialize(1024);
				deviceKey = generator.generateKeyPair();
			} catch (GeneralSecurityException e) {
				throw new IllegalStateException(e);
			}
		}
		return deviceKey;
	}

	private static byte[] rsa(int mode, PrivateKey key, byte[] data) throws GeneralSecurityException {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(mode, key);
		return cipher.doFinal(data);
	}

	/** The data of a command APDU (short or extended Lc), or null if its length is wrong. */
	private static byte[] body(byte[] apdu) {
		if (apdu.length == 4) {
			return new byte[0];
		}
		int lc = apdu[4] & 0xff;
		int offset = 5;
		if (lc == 0 && apdu.length > 7) {
			lc = ((apdu[5] & 0xff) << 8) | (apdu[6] & 0xff);
			offset = 7;
		}
		// A command that ends in an Le byte after its data, as ISO 7816-4 allows, gets 6700 here,
		// since the body is accepted only when Lc and the APDU length match exactly.
		return apdu.length == offset + lc ? Arrays.copyOfRange(apdu, offset, apdu.length) : null;
	}

	/** The length-prefixed ASCII text at the start of data. */
	private static String first(byte[] data) {
		return new String(data, 1, data[0] & 0xff, StandardCharsets.US_ASCII);
	}

	private static byte[] sw(int sw) {
		return new byte[] { (byte) (sw >> 8), (byte) sw };
	}
}
