/*
 * Stand-in: the hardware key (the chip of the Bluetooth or audio key) that the com.mividex SDK
 * talks to cannot be had here. This one keeps its own state and answers APDUs from it:
 * - a serial number (media id) and a battery level;
 * - two PIN domains, RSA (storages 1-4) and SM2 (storages 5-6), each with its PIN, retry counter,
 *   default-PIN flag and verified state; a wrong PIN lowers the counter, at 0 the PIN is locked;
 * - six storages of one key pair each (RSA 1024/2048 or SM2, made on the key, or an SM2
 *   encryption pair imported as a GM/T 0009 SM2EnvelopedKey), with usage, certificate type and
 *   certificate;
 * - signing (prepared hashes; messages shown on the key, confirmed by its user after a moment,
 *   or cancelled), decryption, encryption, random bytes;
 * - the pairing authentication of Bluetooth hosts and the list of paired hosts.
 * The command set is the one between ShadowEsSlotApiJni (the stand-in slot library) and this key:
 * CLA 80, INS, P1, P2, a two-byte big-endian length, data; answers end in ISO status words.
 */
package standin;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.Charset;
import java.security.KeyPair;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.spongycastle.asn1.ASN1Integer;
import org.spongycastle.asn1.ASN1OctetString;
import org.spongycastle.asn1.ASN1Sequence;
import org.spongycastle.asn1.DERBitString;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x509.SubjectPublicKeyInfo;
import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.KeyParameter;
import org.spongycastle.math.ec.ECPoint;

public final class SimKey {

	static final int INS_SET_CHARSET = 0x10;
	static final int INS_REVERSE_SCREEN = 0x12;
	static final int INS_HANDSHAKE = 0x14;
	static final int INS_READ_INFO = 0x16;
	static final int INS_SELECT = 0xA4;
	static final int INS_GET_DATA = 0xCA;
	static final int INS_RANDOM = 0x84;
	static final int INS_VERIFY = 0x20;
	static final int INS_CHANGE_PIN = 0x24;
	static final int INS_PIN_INFO = 0x26;
	static final int INS_GENERATE = 0x46;
	static final int INS_READ_PUBLIC_KEY = 0x48;
	static final int INS_KEY_PROPERTY = 0x4A;
	static final int INS_KEY_LIST = 0x4C;
	static final int INS_REMOVE = 0x4E;
	static final int INS_REMOVE_BY_ALG = 0x4F;
	static final int INS_IMPORT = 0x50;
	static final int INS_READ_CERT = 0xB0;
	static final int INS_READ_CERT_BY_TYPE = 0xB2;
	static final int INS_WRITE_CERT = 0xD0;
	static final int INS_SIGN_HASH = 0x2A;
	static final int INS_DECRYPT = 0x2B;
	static final int INS_SIGN_MESSAGE = 0x2C;
	static final int INS_ENCRYPT = 0x2D;
	static final int INS_SIGN_RESULT = 0x2E;
	static final int INS_SIGN_CANCEL = 0x2F;
	static final int INS_PREPARE_AUTH = 0x30;
	static final int INS_AUTHENTICATE = 0x32;
	static final int INS_DELETE_HOST = 0x34;
	static final int INS_DELETE_ALL_HOSTS = 0x36;

	static final int GET_SERIAL = 1;
	static final int GET_BATTERY = 2;
	static final int GET_APPLICATIONS = 3;
	static final int GET_PAIRED_HOSTS = 4;

	private static final int MAX_TRIES = 6;
	/** How long the key's user takes to confirm a message shown for signing. */
	private static final long CONFIRM_MS = 300;
	private static final String[] APPLICATIONS = {"ES_RSA", "ES_SM2"};

	private static final class Pin {
		String value;
		int remaining = MAX_TRIES;
		boolean isDefault = true;
		boolean verified;

		Pin(String value) {
			this.value = value;
		}
	}

	private static final class Slot {
		int alg; // 1 RSA 1024, 2 RSA 2048, 3 SM2
		int usage;
		int certType;
		BigInteger sm2Key;
		ECPoint sm2Point;
		KeyPair rsa;
		byte[] cert;

		SubjectPublicKeyInfo spki() {
			return alg == 3 ? KeyCrypto.sm2Spki(sm2Point) : KeyCrypto.rsaSpki((RSAPublicKey) rsa.getPublic());
		}
	}

	private static final class Host {
		final int id;
		final String name;
		final byte[] token;

		Host(int id, String name, byte[] token) {
			this.id = id;
			this.name = name;
			this.token = token;
		}
	}

	private static final class SignJob {
		final Slot slot;
		final byte[] prepared;
		final long confirmAt;
		boolean cancelled;

		SignJob(Slot slot, byte[] prepared, long confirmAt) {
			this.slot = slot;
			this.prepared = prepared;
			this.confirmAt = confirmAt;
		}
	}

	private final String serial;
	private final int battery = 3;
	private final Pin[] pins;
	private final Slot[] slots = new Slot[7];
	private final List<Host> hosts = new ArrayList<>();
	private int nextHostId = 1;
	private int storage;
	private String charset = "UTF-8";
	private int screen = 1;
	private SignJob signJob;
	private byte[] pendingToken;
	private String pendingName;
	private int pendingType;
	private Host pendingHost;
	private Host sessionHost;

	/** A key with this serial number (media id) and this default PIN in both PIN domains. */
	public SimKey(String serial, String defaultPin) {
		this.serial = serial;
		this.pins = new Pin[] {new Pin(defaultPin), new Pin(defaultPin)};
		reset();
	}

	public String serial() {
		return serial;
	}

	/** The link came up afresh: nothing is verified, the SM2 signing storage is selected. */
	public synchronized void reset() {
		for (Pin p : pins) {
			p.verified = false;
		}
		storage = 5;
		signJob = null;
		pendingToken = null;
		pendingHost = null;
		sessionHost = null;
	}

	/** The auto-connect tag a Bluetooth key advertises: the first non-zero pair of SHA-1 of the last paired host's token. */
	synchronized byte[] autoConnectTag() {
		if (hosts.isEmpty()) {
			return null;
		}
		byte[] token = hosts.get(hosts.size() - 1).token;
		try {
			byte[] h = java.security.MessageDigest.getInstance("SHA-1").digest(Arrays.copyOf(token, 16));
			for (int i = 0; i < h.length; i += 2) {
				if (h[i] != 0 || h[i + 1] != 0) {
					return new byte[] {h[i], h[i + 1]};
				}
			}
			return new byte[2];
		} catch (java.security.NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** One command APDU in, the answer (data and status word) out. */
	public synchronized byte[] transmit(byte[] apdu) {
		if (apdu.length < 6) {
			return sw(0x6700);
		}
		if ((apdu[0] & 0xFF) != 0x80) {
			return sw(0x6E00);
		}
		int ins = apdu[1] & 0xFF;
		int p1 = apdu[2] & 0xFF;
		int p2 = apdu[3] & 0xFF;
		int lc = (apdu[4] & 0xFF) << 8 | (apdu[5] & 0xFF);
		if (apdu.length != 6 + lc) {
			return sw(0x6700);
		}
		byte[] data = Arrays.copyOfRange(apdu, 6, apdu.length);
		try {
			return command(ins, p1, p2, data);
		} catch (RuntimeException e) {
			return sw(0x6F00);
		}
	}

	private byte[] command(int ins, int p1, int p2, byte[] data) {
		switch (ins) {
		case INS_SET_CHARSET:
			charset = p1 == 1 ? "GBK" : "UTF-8";
			return sw(0x9000);
		case INS_REVERSE_SCREEN:
			screen = p1 == 0 ? (screen == 1 ? 2 : 1) : p1;
			return sw(0x9000);
		case INS_HANDSHAKE:
		case INS_READ_INFO:
			return sw(0x9000);
		case INS_SELECT:
			return select(p1, p2, data);
		case INS_GET_DATA:
			return getData(p1);
		case INS_RANDOM:
			return ok(KeyCrypto.random(p1 << 8 | p2));
		case INS_VERIFY:
			return verify(pin(), p2, data);
		case INS_CHANGE_PIN:
			return changePin(p2, data);
		case INS_PIN_INFO: {
			Pin p = pin();
			return ok(new byte[] {(byte) p.remaining, MAX_TRIES, (byte) (p.isDefault ? 1 : 0)});
		}
		case INS_GENERATE:
			return generate(p1, p2, data);
		case INS_READ_PUBLIC_KEY:
			return readPublicKey(slot(p1));
		case INS_KEY_PROPERTY: {
			Slot s = slot(p1);
			return s == null ? sw(0x6A82) : ok(new byte[] {(byte) s.alg, (byte) s.usage});
		}
		case INS_KEY_LIST: {
			ByteArrayOutputStream list = new ByteArrayOutputStream();
			for (int i = 1; i < slots.length; i++) {
				if (slots[i] != null && (p1 == 0 || (slots[i].certType & p1) != 0)) {
					list.write(i);
				}
			}
			return ok(list.toByteArray());
		}
		case INS_REMOVE:
			return remove(p1, p2);
		case INS_REMOVE_BY_ALG:
			return removeByAlg(p1, p2, data.length > 0 ? data[0] & 0xFF : 0);
		case INS_IMPORT:
			return importKeyPair(p1, p2, data);
		case INS_READ_CERT: {
			Slot s = slot(p1);
			return s == null || s.cert == null ? sw(0x6A82) : ok(s.cert);
		}
		case INS_READ_CERT_BY_TYPE:
			for (int i = 1; i < slots.length; i++) {
				Slot s = slots[i];
				if (s != null && s.cert != null && (s.alg == 3) == (p1 == 2) && (s.certType & p2) != 0) {
					return ok(s.cert);
				}
			}
			return sw(0x6A82);
		case INS_WRITE_CERT:
			return writeCertificate(p1, data);
		case INS_SIGN_HASH:
			return signHash(p1, data);
		case INS_SIGN_MESSAGE:
			return signMessage(p1, data);
		case INS_SIGN_RESULT:
			return signResult();
		case INS_SIGN_CANCEL:
			if (signJob == null || signJob.cancelled) {
				return sw(0x6FF8);
			}
			signJob.cancelled = true;
			return sw(0x9000);
		case INS_DECRYPT:
			return decrypt(p1, data);
		case INS_ENCRYPT:
			return encrypt(slot(p1), data);
		case INS_PREPARE_AUTH:
			return prepareAuthentication(p1, data);
		case INS_AUTHENTICATE:
			return authenticate(data);
		case INS_DELETE_HOST:
			for (Host h : hosts) {
				if (data.length > 0 && h.id == (data[0] & 0xFF)) {
					hosts.remove(h);
					return sw(0x9000);
				}
			}
			return sw(0x6A88);
		case INS_DELETE_ALL_HOSTS:
			hosts.clear();
			return sw(0x9000);
		default:
			return sw(0x6D00);
		}
	}

	// ------------------------------------------------------------------ state

	private static int domain(int storage) {
		return storage >= 5 ? 1 : 0;
	}

	private Pin pin() {
		return pins[domain(storage)];
	}

	/** The slot of a storage, 0 meaning the selected one; null when it holds no key pair. */
	private Slot slot(int index) {
		int i = index == 0 ? storage : index;
		return i >= 1 && i < slots.length ? slots[i] : null;
	}

	private int slotIndex(Slot s) {
		for (int i = 1; i < slots.length; i++) {
			if (slots[i] == s) {
				return i;
			}
		}
		return 0;
	}

	private boolean verified(Slot s) {
		return pins[domain(slotIndex(s))].verified;
	}

	private byte[] select(int p1, int p2, byte[] data) {
		if (p1 == 1) {
			if (p2 < 1 || p2 > 6) {
				return sw(0x6A86);
			}
			storage = p2;
			return sw(0x9000);
		}
		if (p1 == 4) {
			String name = new String(data, Charset.forName("US-ASCII"));
			if (APPLICATIONS[0].equals(name)) {
				storage = 1;
			} else if (APPLICATIONS[1].equals(name)) {
				storage = 5;
			} else {
				return sw(0x6A82);
			}
			return sw(0x9000);
		}
		return sw(0x6A86);
	}

	private byte[] getData(int what) {
		switch (what) {
		case GET_SERIAL:
			return ok(serial.getBytes(Charset.forName("US-ASCII")));
		case GET_BATTERY:
			return ok(new byte[] {(byte) battery});
		case GET_APPLICATIONS: {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (String a : APPLICATIONS) {
				out.write(a.getBytes(), 0, a.length());
				out.write(0);
			}
			return ok(out.toByteArray());
		}
		case GET_PAIRED_HOSTS: {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			for (Host h : hosts) {
				byte[] name = h.name.getBytes(Charset.forName("UTF-8"));
				int n = Math.min(name.length, 255);
				out.write(0);
				out.write(h.id);
				out.write(0);
				out.write(h == sessionHost ? 0x04 : 0x00); // encoding 0 UTF-8; bit 2: the asking host
				out.write(n);
				out.write(name, 0, n);
			}
			return ok(out.toByteArray());
		}
		default:
			return sw(0x6A86);
		}
	}

	// ------------------------------------------------------------------ PIN

	/** Checks a PIN digest (by convert mode) against a domain; a failure costs one try. */
	private byte[] verify(Pin p, int mode, byte[] digest) {
		if (p.remaining == 0) {
			return sw(0x6983);
		}
		if (!Arrays.equals(digest, KeyCrypto.pinDigest(mode, p.value))) {
			p.remaining--;
			p.verified = false;
			return sw(0x63C0 | p.remaining);
		}
		p.remaining = MAX_TRIES;
		p.verified = true;
		return sw(0x9000);
	}

	private byte[] changePin(int mode, byte[] data) {
		if (data.length < 1 || data.length < 1 + (data[0] & 0xFF)) {
			return sw(0x6700);
		}
		int n = data[0] & 0xFF;
		byte[] answer = verify(pin(), mode, Arrays.copyOfRange(data, 1, 1 + n));
		if (!isOk(answer)) {
			return answer;
		}
		String newPin = new String(data, 1 + n, data.length - 1 - n, Charset.forName("UTF-8"));
		if (newPin.isEmpty()) {
			return sw(0x6A80);
		}
		Pin p = pin();
		p.value = newPin;
		p.isDefault = false;
		return sw(0x9000);
	}

	/** A command that carries the PIN itself: [mode][length][digest]... ; returns the rest, or null after a failure. */
	private byte[] withPin(Pin p, byte[] data, byte[][] answer) {
		if (data.length < 2 || data.length < 2 + (data[1] & 0xFF)) {
			answer[0] = sw(0x6700);
			return null;
		}
		int n = data[1] & 0xFF;
		answer[0] = verify(p, data[0] & 0xFF, Arrays.copyOfRange(data, 2, 2 + n));
		return isOk(answer[0]) ? Arrays.copyOfRange(data, 2 + n, data.length) : null;
	}

	// ------------------------------------------------------------------ key pairs

	/** P1 algorithm (1 RSA 1024, 2 RSA 2048, 3 SM2), P2 usage; data [certificate type][mode][length][PIN digest]. */
	private byte[] generate(int alg, int usage, byte[] data) {
		if (data.length < 1 || alg < 1 || alg > 3 || (alg == 3) != (domain(storage) == 1)) {
			return sw(0x6A80);
		}
		byte[][] answer = new byte[1][];
		if (withPin(pin(), Arrays.copyOfRange(data, 1, data.length), answer) == null) {
			return answer[0];
		}
		Slot s = new Slot();
		s.alg = alg;
		s.usage = usage;
		s.certType = data[0] & 0xFF;
		if (alg == 3) {
			s.sm2Key = KeyCrypto.sm2PrivateKey();
			s.sm2Point = KeyCrypto.sm2PublicKey(s.sm2Key);
		} else {
			s.rsa = KeyCrypto.rsaKeyPair(alg == 1 ? 1024 : 2048);
		}
		slots[storage] = s;
		return ok(new byte[] {(byte) storage});
	}

	/** [bits(2)][type 1 RSA, 2 SM2][length(2)][N or X][length(2)][E or Y]. */
	private byte[] readPublicKey(Slot s) {
		if (s == null) {
			return sw(0x6A82);
		}
		byte[] p;
		byte[] q;
		int bits;
		if (s.alg == 3) {
			p = KeyCrypto.fixed(s.sm2Point.getAffineXCoord().toBigInteger());
			q = KeyCrypto.fixed(s.sm2Point.getAffineYCoord().toBigInteger());
			bits = 256;
		} else {
			RSAPublicKey k = (RSAPublicKey) s.rsa.getPublic();
			p = KeyCrypto.unsigned(k.getModulus());
			q = KeyCrypto.unsigned(k.getPublicExponent());
			bits = k.getModulus().bitLength();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(bits >> 8);
		out.write(bits);
		out.write(s.alg == 3 ? 2 : 1);
		out.write(p.length >> 8);
		out.write(p.length);
		out.write(p, 0, p.length);
		out.write(q.length >> 8);
		out.write(q.length);
		out.write(q, 0, q.length);
		return ok(out.toByteArray());
	}

	/** Flags: 16 the certificate, 32 the key pair (and so its certificate too). */
	private byte[] remove(int index, int flags) {
		Slot s = slot(index);
		if (s == null) {
			return sw(0x6A82);
		}
		if ((flags & 32) != 0) {
			slots[slotIndex(s)] = null;
		} else if ((flags & 16) != 0) {
			s.cert = null;
		}
		return sw(0x9000);
	}

	private byte[] removeByAlg(int alg, int certType, int flags) {
		boolean found = false;
		for (int i = 1; i < slots.length; i++) {
			Slot s = slots[i];
			if (s != null && (s.alg == 3) == (alg == 3) && (alg == 3 || s.alg == alg) && (s.certType & certType) != 0) {
				remove(i, flags);
				found = true;
			}
		}
		return sw(found ? 0x9000 : 0x6A82);
	}

	/**
	 * Imports an SM2 encryption key pair into the encryption storage next to the selected one. The
	 * envelope is a GM/T 0009 SM2EnvelopedKey: SEQUENCE { symAlgID, symEncryptedKey SM2Cipher
	 * SEQUENCE { x, y, hash, cipher } (the SM4 key, to the signing key of the storage), sm2PublicKey
	 * BIT STRING (04 x y), sm2EncryptedPrivateKey BIT STRING (SM4-ECB of d, 32 or 64 bytes) }.
	 * data: [overwrite][mode][length][PIN digest][envelope]; the new pair replaces an old one either way.
	 */
	private byte[] importKeyPair(int alg, int usage, byte[] data) {
		if (alg != 3 || data.length < 1 || domain(storage) != 1) {
			return sw(0x6A80);
		}
		byte[][] answer = new byte[1][];
		byte[] envelope = withPin(pin(), Arrays.copyOfRange(data, 1, data.length), answer);
		if (envelope == null) {
			return answer[0];
		}
		Slot signing = slots[5];
		int target = 6;
		if (signing == null || signing.alg != 3) {
			return sw(0x6A82);
		}
		try {
			ASN1Sequence env = ASN1Sequence.getInstance(envelope);
			ASN1Sequence cipher = ASN1Sequence.getInstance(env.getObjectAt(1));
			byte[] symCipher = KeyCrypto.concat(
					KeyCrypto.fixed(ASN1Integer.getInstance(cipher.getObjectAt(0)).getValue()),
					KeyCrypto.fixed(ASN1Integer.getInstance(cipher.getObjectAt(1)).getValue()),
					ASN1OctetString.getInstance(cipher.getObjectAt(2)).getOctets(),
					ASN1OctetString.getInstance(cipher.getObjectAt(3)).getOctets());
			byte[] symKey = KeyCrypto.sm2Decrypt(signing.sm2Key, symCipher);
			if (symKey == null || symKey.length != 16) {
				return sw(0x6A80);
			}
			byte[] point = DERBitString.getInstance(env.getObjectAt(2)).getBytes();
			byte[] encrypted = DERBitString.getInstance(env.getObjectAt(3)).getBytes();
			SM4Engine sm4 = new SM4Engine();
			sm4.init(false, new KeyParameter(symKey));
			byte[] plain = new byte[encrypted.length];
			for (int i = 0; i + 16 <= encrypted.length; i += 16) {
				sm4.processBlock(encrypted, i, plain, i);
			}
			BigInteger d = new BigInteger(1, Arrays.copyOfRange(plain, plain.length - 32, plain.length));
			ECPoint q = KeyCrypto.sm2PublicKey(d);
			if (!Arrays.equals(q.getEncoded(false), point)) {
				return sw(0x6A80);
			}
			Slot s = new Slot();
			s.alg = 3;
			s.usage = usage;
			s.certType = 4;
			s.sm2Key = d;
			s.sm2Point = q;
			slots[target] = s;
			return sw(0x9000);
		} catch (RuntimeException e) {
			return sw(0x6A80);
		}
	}

	/** P1 storage (0 the selected one); the certificate's key must be the storage's key. */
	private byte[] writeCertificate(int index, byte[] der) {
		Slot s = slot(index);
		if (s == null) {
			return sw(0x6A82);
		}
		if (!verified(s)) {
			return sw(0x6982);
		}
		try {
			SubjectPublicKeyInfo spki = Certificate.getInstance(der).getSubjectPublicKeyInfo();
			if (!Arrays.equals(KeyCrypto.encode(spki), KeyCrypto.encode(s.spki()))) {
				return sw(0x6985);
			}
		} catch (RuntimeException e) {
			return sw(0x6A80);
		}
		s.cert = der.clone();
		return sw(0x9000);
	}

	// ------------------------------------------------------------------ private key operations

	/** Signs a prepared hash: SM2 e (32 bytes), or an RSA DigestInfo. */
	private byte[] signHash(int index, byte[] prepared) {
		Slot s = slot(index);
		if (s == null) {
			return sw(0x6A82);
		}
		if (!verified(s)) {
			return sw(0x6982);
		}
		return ok(sign(s, prepared));
	}

	private static byte[] sign(Slot s, byte[] prepared) {
		if (s.alg == 3) {
			return KeyCrypto.sm2Sign(s.sm2Key, prepared);
		}
		return KeyCrypto.rsaSign(s.rsa.getPrivate(), prepared);
	}

	/** Shows a message for signing: data [hash id - Integer.MIN_VALUE][charset 0 UTF-8, 1 GBK][message]. */
	private byte[] signMessage(int index, byte[] data) {
		Slot s = slot(index);
		if (s == null) {
			return sw(0x6A82);
		}
		if (!verified(s)) {
			return sw(0x6982);
		}
		if (data.length < 3) {
			return sw(0x6700);
		}
		int hashAlg = Integer.MIN_VALUE + (data[0] & 0xFF);
		byte[] message = Arrays.copyOfRange(data, 2, data.length);
		byte[] prepared;
		if (s.alg == 3) {
			if (hashAlg != KeyCrypto.SM3) {
				return sw(0x6985);
			}
			prepared = KeyCrypto.sm2E(s.sm2Point, message);
		} else {
			byte[] hash = KeyCrypto.digest(hashAlg, message);
			if (hash == null) {
				return sw(0x6985);
			}
			prepared = KeyCrypto.digestInfo(hashAlg, hash);
		}
		signJob = new SignJob(s, prepared, System.currentTimeMillis() + CONFIRM_MS);
		return sw(0x9000);
	}

	private byte[] signResult() {
		SignJob job = signJob;
		if (job == null) {
			return sw(0x6A86);
		}
		if (job.cancelled) {
			signJob = null;
			return sw(0x6FF8);
		}
		if (System.currentTimeMillis() < job.confirmAt) {
			return sw(0x6F01);
		}
		signJob = null;
		return ok(sign(job.slot, job.prepared));
	}

	/**
	 * P1 storage, or 0 to find the key by algorithm and usage: then data [alg][usage][mode][length][PIN digest][cipher].
	 * SM2 cipher text is x1 || y1 || C3 || C2.
	 */
	private byte[] decrypt(int index, byte[] data) {
		Slot s;
		byte[] cipher;
		if (index != 0) {
			s = slot(index);
			if (s == null) {
				return sw(0x6A82);
			}
			if (!verified(s)) {
				return sw(0x6982);
			}
			cipher = data;
		} else {
			if (data.length < 2) {
				return sw(0x6700);
			}
			int alg = data[0] & 0xFF;
			int usage = data[1] & 0xFF;
			s = null;
			for (int i = 1; i < slots.length && s == null; i++) {
				Slot c = slots[i];
				if (c != null && (c.alg == 3) == (alg == 3) && (c.certType & usage) != 0) {
					s = c;
				}
			}
			if (s == null) {
				return sw(0x6A82);
			}
			byte[][] answer = new byte[1][];
			cipher = withPin(pins[domain(slotIndex(s))], Arrays.copyOfRange(data, 2, data.length), answer);
			if (cipher == null) {
				return answer[0];
			}
		}
		byte[] plain = s.alg == 3 ? KeyCrypto.sm2Decrypt(s.sm2Key, cipher) : KeyCrypto.rsaDecrypt(s.rsa.getPrivate(), cipher);
		return plain == null ? sw(0x6A80) : ok(plain);
	}

	private byte[] encrypt(Slot s, byte[] plain) {
		if (s == null) {
			return sw(0x6A82);
		}
		return ok(s.alg == 3 ? KeyCrypto.sm2Encrypt(s.sm2Point, plain) : KeyCrypto.rsaEncrypt(s.rsa.getPublic(), plain));
	}

	// ------------------------------------------------------------------ pairing

	/**
	 * P1 connection type: 0 scan, 3 SPP (a new pairing: a 20-byte token and 4 digits shown on the
	 * key), 1 QR code (the code must name this key; a new token), 2 a stored token.
	 * data: [name length][host name][authentication data].
	 */
	private byte[] prepareAuthentication(int type, byte[] data) {
		if (data.length < 1 || data.length < 1 + (data[0] & 0xFF)) {
			return sw(0x6700);
		}
		int n = data[0] & 0xFF;
		String name = new String(data, 1, n, Charset.forName("UTF-8"));
		byte[] auth = Arrays.copyOfRange(data, 1 + n, data.length);
		pendingName = name;
		pendingHost = null;
		pendingType = type;
		switch (type) {
		case 2: {
			byte[] token = Arrays.copyOf(auth, 20);
			for (Host h : hosts) {
				if (Arrays.equals(h.token, token)) {
					pendingHost = h;
				}
			}
			pendingToken = token;
			return ok(token);
		}
		case 1:
			if (!new String(auth, Charset.forName("UTF-8")).contains(serial)) {
				return sw(0x6A80);
			}
			pendingToken = KeyCrypto.random(20);
			return ok(pendingToken);
		default: {
			pendingToken = KeyCrypto.random(20);
			byte[] digits = String.format("%04d", new java.util.Random().nextInt(10000)).getBytes();
			return ok(KeyCrypto.concat(pendingToken, digits));
		}
		}
	}

	/** The host answers with what it was given: a stored token must be known; a new one is paired now. */
	private byte[] authenticate(byte[] data) {
		byte[] token = pendingToken;
		pendingToken = null;
		if (token == null || data.length < 20 || !Arrays.equals(Arrays.copyOf(data, 20), token)) {
			return sw(0x6A80);
		}
		Host host = pendingHost;
		if (host == null) {
			if (pendingType == 2) {
				return sw(0x6A83); // not paired (any more): the host pairs afresh
			}
			host = new Host(nextHostId++, pendingName, token);
			hosts.add(host);
		}
		sessionHost = host;
		return sw(0x9000);
	}

	// ------------------------------------------------------------------ answers

	static byte[] sw(int sw) {
		return new byte[] {(byte) (sw >> 8), (byte) sw};
	}

	private static byte[] ok(byte[] data) {
		byte[] out = Arrays.copyOf(data, data.length + 2);
		out[data.length] = (byte) 0x90;
		return out;
	}

	private static boolean isOk(byte[] answer) {
		return answer.length == 2 && answer[0] == (byte) 0x90 && answer[1] == 0;
	}
}
