/*
 * Stand-in: the native library "slotapi" behind com.mividex.slotapi.EsSlotApiJni (the host half of
 * the key's slot protocol) cannot be had. This Robolectric shadow does its work in Java: each call
 * becomes one or more APDUs of the command set SimKey answers, sent through the SDK's own transport
 * for the instance's communicator type (16 BLE: ApduBridge, the frame protocol and the GATT link;
 * 1 audio: AudioComm and the audio driver; 8 classic: Communicator; 2 passive: BluetoothComm;
 * 4 USB: the USB helper). For 1st-generation signatures it hashes data (SM3 with Z for SM2, a
 * DigestInfo for RSA; a hash value passes as it is), digests PINs by the PIN convert mode, and maps
 * the key's status words to the SDK's inner codes (0xE0610000 + status word).
 */
package standin;

import com.mividex.driver.audio.AudioComm;
import com.mividex.driver.ble.ApduBridge;
import com.mividex.driver.bluetooth.classic.Communicator;
import com.mividex.driver.nativeHelper.BluetoothComm;
import com.mividex.driver.usb.usbcomm.a;
import com.mividex.slotapi.EsSlotApiJni;
import com.mividex.util.LibUtil;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = EsSlotApiJni.class, isInAndroidSdk = false)
public class ShadowEsSlotApiJni {

	static final int ERR_INPUT = 0xE0603004;
	static final int ERR_PROTOCOL = 0xE0601702;
	static final int ERR_NO_USB = 0xE0601801;
	static final int SIGN_PENDING = 0xE0616F01;

	/** One instance of the library: the settings the SDK gave it and what it caches. */
	private static final class Instance {
		final int type;
		int charset;
		int convertMode;
		int extAuthMode;
		int changeMode;
		int apduMode;
		String mediaId;
		byte[] prepared;

		Instance(int type) {
			this.type = type;
		}
	}

	private static final Map<Long, Instance> INSTANCES = new ConcurrentHashMap<>();
	private static final AtomicLong HANDLES = new AtomicLong(0x1000);

	/** An answer of the key: its data, or the inner code of a failure. */
	private static final class Answer {
		final int code;
		final byte[] data;

		Answer(int code, byte[] data) {
			this.code = code;
			this.data = data;
		}
	}

	// ------------------------------------------------------------------ transport

	private static Answer send(long handle, int ins, int p1, int p2, byte[] data) {
		Instance inst = INSTANCES.get(handle);
		if (inst == null) {
			return new Answer(ERR_INPUT, null);
		}
		byte[] apdu = new byte[6 + data.length];
		apdu[0] = (byte) 0x80;
		apdu[1] = (byte) ins;
		apdu[2] = (byte) p1;
		apdu[3] = (byte) p2;
		apdu[4] = (byte) (data.length >> 8);
		apdu[5] = (byte) data.length;
		System.arraycopy(data, 0, apdu, 6, data.length);
		byte[] resp = new byte[8192];
		int[] respLen = {resp.length};
		int ret = transmit(inst.type, apdu, resp, respLen);
		if (ret != 0) {
			return new Answer(ret, null);
		}
		if (respLen[0] < 2) {
			return new Answer(ERR_PROTOCOL, null);
		}
		int sw = (resp[respLen[0] - 2] & 0xFF) << 8 | (resp[respLen[0] - 1] & 0xFF);
		if (sw != 0x9000) {
			return new Answer(0xE0610000 | sw, null);
		}
		return new Answer(0, Arrays.copyOf(resp, respLen[0] - 2));
	}

	private static Answer send(long handle, int ins, int p1, int p2) {
		return send(handle, ins, p1, p2, new byte[0]);
	}

	/** The SDK's transport for this communicator type. */
	private static int transmit(int type, byte[] apdu, byte[] resp, int[] respLen) {
		switch (type) {
		case 1:
			return AudioComm.getInstance().sendApdu(apdu, apdu.length, resp, respLen);
		case 2:
			return BluetoothComm.getInstance(LibUtil.getApplicationContext()).sendApdu(apdu, apdu.length, resp, respLen);
		case 4: {
			a usb = new a(LibUtil.getApplicationContext());
			return usb.b == 1 ? usb.a.a(apdu, apdu.length, resp, respLen) : ERR_NO_USB;
		}
		case 8:
			return Communicator.getInstance(LibUtil.getApplicationContext()).sendApdu(apdu, apdu.length, resp, respLen);
		default:
			return ApduBridge.sendApdu(apdu, apdu.length, resp, respLen);
		}
	}

	/** Copies data out through a capacity-in, length-out pair. */
	private static int out(byte[] data, byte[] buffer, int[] length) {
		if (buffer == null || length == null || data.length > buffer.length || data.length > length[0]) {
			return ERR_INPUT;
		}
		System.arraycopy(data, 0, buffer, 0, data.length);
		length[0] = data.length;
		return 0;
	}

	private static byte[] pin(long handle, String pin) {
		Instance inst = INSTANCES.get(handle);
		byte[] digest = KeyCrypto.pinDigest(inst == null ? 0 : inst.convertMode, pin == null ? "" : pin);
		return KeyCrypto.concat(new byte[] {(byte) (inst == null ? 0 : inst.convertMode), (byte) digest.length}, digest);
	}

	private static String cString(byte[] b) {
		int n = 0;
		while (n < b.length && b[n] != 0) {
			n++;
		}
		return new String(b, 0, n, Charset.forName("UTF-8"));
	}

	// ------------------------------------------------------------------ instances and settings

	@Implementation
	protected static long newInstance(int type) {
		long handle = HANDLES.incrementAndGet();
		INSTANCES.put(handle, new Instance(type));
		return handle;
	}

	@Implementation
	protected static void deleteInstance(long instance) {
		INSTANCES.remove(instance);
	}

	@Implementation
	protected static int clearCache(long instance) {
		Instance inst = INSTANCES.get(instance);
		if (inst != null) {
			inst.mediaId = null;
		}
		return 0;
	}

	@Implementation
	protected static int setCharset(long instance, String charset) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null || charset == null) {
			return ERR_INPUT;
		}
		inst.charset = "GBK".equalsIgnoreCase(charset) ? 1 : 0;
		return send(instance, SimKey.INS_SET_CHARSET, inst.charset, 0).code;
	}

	@Implementation
	protected static int setPinMode(long instance, int convertMode, int extAuthMode, int changeMode) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null) {
			return ERR_INPUT;
		}
		inst.convertMode = convertMode;
		inst.extAuthMode = extAuthMode;
		inst.changeMode = changeMode;
		return 0;
	}

	@Implementation
	protected static int getPinMode(long instance, int[] pinModes) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null || pinModes == null || pinModes.length < 3) {
			return ERR_INPUT;
		}
		pinModes[0] = inst.convertMode;
		pinModes[1] = inst.extAuthMode;
		pinModes[2] = inst.changeMode;
		return 0;
	}

	@Implementation
	protected static int setApduSendMode(long instance, int mode) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null) {
			return ERR_INPUT;
		}
		inst.apduMode = mode;
		return 0;
	}

	@Implementation
	protected static int readInitInfo(long instance) {
		return send(instance, SimKey.INS_READ_INFO, 0, 0).code;
	}

	@Implementation
	protected static int doHandshake(long instance) {
		return send(instance, SimKey.INS_HANDSHAKE, 0, 0).code;
	}

	/** Formatting a key from the phone is not offered by this library. */
	@Implementation
	protected static int initKey(long instance) {
		return 0xE0616D00;
	}

	// ------------------------------------------------------------------ information

	@Implementation
	protected static int getMediaId(long instance, byte[] pbMediaId, int[] pcbMediaId) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null) {
			return ERR_INPUT;
		}
		if (inst.mediaId == null) {
			Answer a = send(instance, SimKey.INS_GET_DATA, SimKey.GET_SERIAL, 0);
			if (a.code != 0) {
				return a.code;
			}
			inst.mediaId = new String(a.data, Charset.forName("US-ASCII"));
		}
		return out(inst.mediaId.getBytes(Charset.forName("US-ASCII")), pbMediaId, pcbMediaId);
	}

	@Implementation
	protected static int getBatteryStatus(long instance, int[] status) {
		Answer a = send(instance, SimKey.INS_GET_DATA, SimKey.GET_BATTERY, 0);
		if (a.code == 0) {
			status[0] = a.data[0];
		}
		return a.code;
	}

	@Implementation
	protected static int reverseScreen(long instance, int direction) {
		return send(instance, SimKey.INS_REVERSE_SCREEN, direction, 0).code;
	}

	@Implementation
	protected static int generateRandomBytes(long instance, byte[] randomBytes) {
		Answer a = send(instance, SimKey.INS_RANDOM, randomBytes.length >> 8, randomBytes.length & 0xFF);
		if (a.code == 0) {
			System.arraycopy(a.data, 0, randomBytes, 0, Math.min(a.data.length, randomBytes.length));
		}
		return a.code;
	}

	@Implementation
	protected static int enumApplication(long instance, byte[] apps, int[] appsLen) {
		Answer a = send(instance, SimKey.INS_GET_DATA, SimKey.GET_APPLICATIONS, 0);
		return a.code != 0 ? a.code : out(a.data, apps, appsLen);
	}

	@Implementation
	protected static int selectApplication(long instance, String appName) {
		if (appName == null) {
			return ERR_INPUT;
		}
		return send(instance, SimKey.INS_SELECT, 4, 0, appName.getBytes(Charset.forName("US-ASCII"))).code;
	}

	@Implementation
	protected static int selectStorage(long instance, int storageId) {
		return send(instance, SimKey.INS_SELECT, 1, storageId).code;
	}

	/** The caller's own APDU, answered with its status word. */
	@Implementation
	protected static int sendSlotApdu(long instance, byte[] command, int commandLen, byte[] response, int[] responseLen,
			boolean secure) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null || command == null) {
			return ERR_INPUT;
		}
		return transmit(inst.type, Arrays.copyOf(command, commandLen), response, responseLen);
	}

	// ------------------------------------------------------------------ PIN

	@Implementation
	protected static int verifyPin(long instance, String pin) {
		byte[] p = pin(instance, pin);
		return send(instance, SimKey.INS_VERIFY, 0, p[0], Arrays.copyOfRange(p, 2, p.length)).code;
	}

	@Implementation
	protected static int changePin(long instance, String oldPin, String newPin) {
		byte[] p = pin(instance, oldPin);
		byte[] data = KeyCrypto.concat(Arrays.copyOfRange(p, 1, p.length), (newPin == null ? "" : newPin).getBytes(Charset.forName("UTF-8")));
		return send(instance, SimKey.INS_CHANGE_PIN, 0, p[0], data).code;
	}

	/** [tries left, tries at most, 1 while the default PIN is set]. */
	@Implementation
	protected static int getPinRetry(long instance, byte[] buffer) {
		Answer a = send(instance, SimKey.INS_PIN_INFO, 0, 0);
		if (a.code == 0) {
			System.arraycopy(a.data, 0, buffer, 0, Math.min(3, buffer.length));
		}
		return a.code;
	}

	// ------------------------------------------------------------------ key pairs and certificates

	/** containerName is the PIN; keySpec the algorithm, keyLen the usage, keyType the certificate type. */
	@Implementation
	protected static int generateKeypair(long instance, String containerName, int keySpec, int keyLen, int keyType,
			int[] keyIndex) {
		byte[] data = KeyCrypto.concat(new byte[] {(byte) keyType}, pin(instance, containerName));
		Answer a = send(instance, SimKey.INS_GENERATE, keySpec, keyLen, data);
		if (a.code == 0) {
			keyIndex[0] = a.data[0] & 0xFF;
		}
		return a.code;
	}

	/** keyType comes back as the key's bit length, keyLen as its type (1 RSA: N, E; 2 SM2: X, Y). */
	@Implementation
	protected static int readPublicKey(long instance, int keyIndex, int[] keyType, int[] keyLen, byte[] pbPublicKey,
			int[] pcbPublicKey, byte[] pbCert, int[] pcbCert) {
		Answer a = send(instance, SimKey.INS_READ_PUBLIC_KEY, keyIndex, 0);
		if (a.code != 0) {
			return a.code;
		}
		byte[] d = a.data;
		keyType[0] = (d[0] & 0xFF) << 8 | (d[1] & 0xFF);
		keyLen[0] = d[2];
		int pl = (d[3] & 0xFF) << 8 | (d[4] & 0xFF);
		int ql = (d[5 + pl] & 0xFF) << 8 | (d[6 + pl] & 0xFF);
		int ret = out(Arrays.copyOfRange(d, 5, 5 + pl), pbPublicKey, pcbPublicKey);
		return ret != 0 ? ret : out(Arrays.copyOfRange(d, 7 + pl, 7 + pl + ql), pbCert, pcbCert);
	}

	/** property: the algorithm (3 SM2); type: the usage. */
	@Implementation
	protected static int readPubKeyProperty(long instance, int keyIndex, int[] property, int[] type) {
		Answer a = send(instance, SimKey.INS_KEY_PROPERTY, keyIndex, 0);
		if (a.code == 0) {
			property[0] = a.data[0];
			type[0] = a.data[1];
		}
		return a.code;
	}

	/** KeyType: a mask of certificate types (1 login, 2 trade, 4 exchange). */
	@Implementation
	protected static int getKeyPairList(long instance, int keyType, int[] list, int[] listSize) {
		Answer a = send(instance, SimKey.INS_KEY_LIST, keyType & 0xFF, 0);
		if (a.code != 0) {
			return a.code;
		}
		if (a.data.length > list.length || a.data.length > listSize[0]) {
			return ERR_INPUT;
		}
		for (int i = 0; i < a.data.length; i++) {
			list[i] = a.data[i] & 0xFF;
		}
		listSize[0] = a.data.length;
		return 0;
	}

	/** Flags: 16 the certificate, 32 the key pair. */
	@Implementation
	protected static int removeKeypair(long instance, int storage, int flags) {
		return send(instance, SimKey.INS_REMOVE, storage, flags).code;
	}

	/** Every key pair of this algorithm whose certificate type meets the mask. */
	@Implementation
	protected static int removeKeypairByAlgAndUsage(long instance, int asymAlgType, int certType, int flags) {
		return send(instance, SimKey.INS_REMOVE_BY_ALG, asymAlgType, certType, new byte[] {(byte) flags}).code;
	}

	/** keyIndex is the algorithm, keyLen the usage; pubKey the enveloped key pair; containerName the PIN. */
	@Implementation
	protected static int importKeyPair(long instance, String containerName, int keyIndex, int keyLen, int keyType,
			byte[] pubKey, boolean overwrite) {
		return importKeyPairWithoutIndex(instance, containerName, keyIndex, keyLen, pubKey, overwrite);
	}

	@Implementation
	protected static int importKeyPairWithoutIndex(long instance, String containerName, int keyLen, int keyType,
			byte[] pubKey, boolean overwrite) {
		if (pubKey == null) {
			return ERR_INPUT;
		}
		byte[] data = KeyCrypto.concat(new byte[] {(byte) (overwrite ? 1 : 0)}, pin(instance, containerName), pubKey);
		return send(instance, SimKey.INS_IMPORT, keyLen, keyType, data).code;
	}

	/** Importing a bare key without an instance is not offered by this library. */
	@Implementation
	protected static int importAsymKey(byte[] source, int length) {
		return 0xE0616D00;
	}

	@Implementation
	protected static int readCert(long instance, int index, byte[] pbCert, int[] pcbCert) {
		Answer a = send(instance, SimKey.INS_READ_CERT, index, 0);
		return a.code != 0 ? a.code : out(a.data, pbCert, pcbCert);
	}

	/** keySpec 1 RSA or 2 SM2; keyLen a mask of certificate types. */
	@Implementation
	protected static int readCertWithType(long instance, int keySpec, int keyLen, byte[] pbCert, int[] pcbCert) {
		Answer a = send(instance, SimKey.INS_READ_CERT_BY_TYPE, keySpec, keyLen);
		return a.code != 0 ? a.code : out(a.data, pbCert, pcbCert);
	}

	@Implementation
	protected static int writeCertificate(long instance, int keyIndex, byte[] pbCert) {
		if (pbCert == null) {
			return ERR_INPUT;
		}
		return send(instance, SimKey.INS_WRITE_CERT, keyIndex, 0, pbCert).code;
	}

	@Implementation
	protected static int writeCertificateWithOutIndex(long instance, byte[] pbCert) {
		return writeCertificate(instance, 0, pbCert);
	}

	// ------------------------------------------------------------------ signing and cipher

	/**
	 * A hash value (as long as the hash algorithm's output) is signed as it is: e for an SM2 key, in
	 * a DigestInfo for RSA. Other data (a request info, a message) is hashed here first: SM3 with Z
	 * for SM2, the hash algorithm for RSA. The key signs.
	 */
	@Implementation
	protected static int sign1GData(long instance, int keyIndex, int hashAlgType, byte[] data, int dataLen,
			byte[] signature, int[] signatureLen) {
		Answer key = send(instance, SimKey.INS_READ_PUBLIC_KEY, keyIndex, 0);
		if (key.code != 0) {
			return key.code;
		}
		byte[] d = key.data;
		byte[] message = Arrays.copyOf(data, dataLen);
		byte[] prepared;
		byte[] hash = KeyCrypto.digest(hashAlgType, message);
		if (hash == null || (d[2] == 2 && hashAlgType != KeyCrypto.SM3)) {
			return 0xE0616985;
		}
		boolean isHash = message.length == hash.length;
		if (d[2] == 2) {
			int pl = (d[3] & 0xFF) << 8 | (d[4] & 0xFF);
			prepared = isHash ? message : KeyCrypto.sm2E(KeyCrypto.sm2Point(Arrays.copyOfRange(d, 5, 5 + pl),
					Arrays.copyOfRange(d, 7 + pl, d.length)), message);
		} else {
			prepared = KeyCrypto.digestInfo(hashAlgType, isHash ? message : hash);
		}
		Answer a = send(instance, SimKey.INS_SIGN_HASH, keyIndex, 0, prepared);
		return a.code != 0 ? a.code : out(a.data, signature, signatureLen);
	}

	/** With the key pair of the selected storage. */
	@Implementation
	protected static int sign1GDataWithouIndex(long instance, int hashAlgType, byte[] data, int dataLen, byte[] signature,
			int[] signatureLen) {
		return sign1GData(instance, 0, hashAlgType, data, dataLen, signature, signatureLen);
	}

	/** Shows the message on the key; the signature is fetched with sign2GGetResponse once its user confirms. */
	@Implementation
	protected static int sign2GSendData(long instance, int keyIndex, int hashAlg, byte[] data, int dataLen) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null || data == null) {
			return ERR_INPUT;
		}
		byte[] body = KeyCrypto.concat(new byte[] {(byte) (hashAlg - Integer.MIN_VALUE), (byte) inst.charset},
				Arrays.copyOf(data, dataLen));
		return send(instance, SimKey.INS_SIGN_MESSAGE, keyIndex, 0, body).code;
	}

	@Implementation
	protected static int sign2GGetResponse(long instance, byte[] signature, int[] signatureLen) {
		Answer a = send(instance, SimKey.INS_SIGN_RESULT, 0, 0);
		return a.code != 0 ? a.code : out(a.data, signature, signatureLen);
	}

	@Implementation
	protected static int sign2GCancel(long instance) {
		return send(instance, SimKey.INS_SIGN_CANCEL, 0, 0).code;
	}

	/** Shows the message and waits until the key's user confirms or cancels. */
	@Implementation
	protected static int sign2GData(long instance, int keyIndex, int hashAlg, byte[] data, int dataLen, byte[] signature,
			int[] signatureLen) {
		int ret = sign2GSendData(instance, keyIndex, hashAlg, data, dataLen);
		while (ret == 0 || ret == SIGN_PENDING) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				return 0xE0616FF8;
			}
			int[] length = {signatureLen[0]};
			ret = sign2GGetResponse(instance, signature, length);
			if (ret == 0) {
				signatureLen[0] = length[0];
				return 0;
			}
		}
		return ret;
	}

	@Implementation
	protected static int asymEncrypt(long instance, int keyIndex, byte[] data, int dataLen, byte[] encrypted,
			int[] encryptedLen) {
		Answer a = send(instance, SimKey.INS_ENCRYPT, keyIndex, 0, Arrays.copyOf(data, dataLen));
		return a.code != 0 ? a.code : out(a.data, encrypted, encryptedLen);
	}

	@Implementation
	protected static int asymDecrypt(long instance, int keyIndex, byte[] data, int dataLen, byte[] decrypted,
			int[] decryptedLen) {
		Answer a = send(instance, SimKey.INS_DECRYPT, keyIndex, 0, Arrays.copyOf(data, dataLen));
		return a.code != 0 ? a.code : out(a.data, decrypted, decryptedLen);
	}

	/** containerName (NUL-ended) is the PIN; keyLen the algorithm, keyType the usage; SM2 text x || y || C3 || C2. */
	@Implementation
	protected static int asymDecryptWithoutIndex(long instance, byte[] containerName, int keyLen, int keyType, byte[] data,
			int dataLen, byte[] decrypted, int[] decryptedLen) {
		if (containerName == null || data == null) {
			return ERR_INPUT;
		}
		byte[] body = KeyCrypto.concat(new byte[] {(byte) keyLen, (byte) keyType}, pin(instance, cString(containerName)),
				Arrays.copyOf(data, dataLen));
		Answer a = send(instance, SimKey.INS_DECRYPT, 0, 0, body);
		return a.code != 0 ? a.code : out(a.data, decrypted, decryptedLen);
	}

	// ------------------------------------------------------------------ pairing

	/** type 0 scan, 1 QR code, 2 stored, 3 SPP; the answer: a token of 20 bytes (then 4 digits when pairing anew). */
	@Implementation
	protected static int prepareAuthenticate(long instance, int type, byte[] hostName, int hostNameLen, byte[] authData,
			int authDataLen, byte[] msg, int[] msgLen) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null || hostName == null || authData == null) {
			return ERR_INPUT;
		}
		int n = Math.min(hostNameLen, 255);
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		body.write(n);
		body.write(hostName, 0, n);
		body.write(authData, 0, Math.min(authDataLen, authData.length));
		Answer a = send(instance, SimKey.INS_PREPARE_AUTH, type, 0, body.toByteArray());
		if (a.code != 0) {
			return a.code;
		}
		inst.prepared = a.data;
		return out(a.data, msg, msgLen);
	}

	/** Hands the key back what prepareAuthenticate got; the key then checks or records the pairing. */
	@Implementation
	protected static int authenticate(long instance, byte[] key, int[] keyLen) {
		Instance inst = INSTANCES.get(instance);
		if (inst == null || inst.prepared == null || key == null) {
			return ERR_INPUT;
		}
		byte[] answer = Arrays.copyOf(key, Math.min(inst.prepared.length, key.length));
		inst.prepared = null;
		return send(instance, SimKey.INS_AUTHENTICATE, 0, 0, answer).code;
	}

	@Implementation
	protected static int QueryPairInfo(long instance, byte[] list, int[] listLen) {
		Answer a = send(instance, SimKey.INS_GET_DATA, SimKey.GET_PAIRED_HOSTS, 0);
		return a.code != 0 ? a.code : out(a.data, list, listLen);
	}

	@Implementation
	protected static int DeletePairedHost(long instance, byte[] host, int hostLen) {
		if (host == null) {
			return ERR_INPUT;
		}
		return send(instance, SimKey.INS_DELETE_HOST, 0, 0, Arrays.copyOf(host, hostLen)).code;
	}

	@Implementation
	protected static int DeleteAllPairedHost(long instance) {
		return send(instance, SimKey.INS_DELETE_ALL_HOSTS, 0, 0).code;
	}
}
