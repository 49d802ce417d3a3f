package com.alderel;

import com.alderel.sm2utils.SM4;

/**
 * The symmetric cipher of javasafeengine's legacy envelope(...) methods, used there for any
 * algorithm other than DES and TripleDES, with a 16-byte random key. The code does not name the
 * algorithm; it is SM4 in ECB mode with PKCS#5 padding here, the engine's other 16-byte-key cipher.
 */
public class Sdbi {

	private final SM4 sm4 = new SM4();

	public byte[] SDBIEncryptData(byte[] data, byte[] key) {
		byte[] padded = sm4.File_P5pad(data, data.length, 0);
		if (padded == null) {
			return null;
		}
		byte[] out = new byte[padded.length];
		return sm4.sms4(padded, padded.length, key, out, SM4.SM4_ENCRYPT) == 0 ? out : null;
	}

	public byte[] SDBIDecryptData(byte[] data, byte[] key) {
		byte[] out = new byte[data.length];
		if (sm4.sms4(data, data.length, key, out, SM4.SM4_DECRYPT) != 0) {
			return null;
		}
		return sm4.File_P5unpad(out, out.length, 0);
	}
}
