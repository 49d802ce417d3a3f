package com.alderel.sm2utils;

import org.spongycastle.crypto.engines.SM4Engine;
import org.spongycastle.crypto.params.KeyParameter;

/**
 * SM4 block cipher (GB/T 32907-2016) in ECB mode over whole buffers, with PKCS#5 padding done
 * apart (File_P5pad / File_P5unpad), as javasafeengine's "SM4" of the "AlderelJCE" provider.
 */
public class SM4 {

	public static final int SM4_BLOCK_SIZE = 16;
	public static final int SM4_ENCRYPT = 1;
	public static final int SM4_DECRYPT = 0;

	/**
	 * Pads len bytes of in, from offset off, to a whole number of blocks: 1 to 16 bytes, each
	 * holding the count of bytes added.
	 */
	public byte[] File_P5pad(byte[] in, int len, int off) {
		if (in == null || len < 0 || off < 0 || off + len > in.length) {
			return null;
		}
		int pad = SM4_BLOCK_SIZE - len % SM4_BLOCK_SIZE;
		byte[] out = new byte[len + pad];
		System.arraycopy(in, off, out, 0, len);
		for (int i = len; i < out.length; i++) {
			out[i] = (byte) pad;
		}
		return out;
	}

	/**
	 * Strips the padding File_P5pad adds; null when len bytes from off do not end in valid
	 * padding.
	 */
	public byte[] File_P5unpad(byte[] in, int len, int off) {
		if (in == null || len <= 0 || len % SM4_BLOCK_SIZE != 0 || off < 0 || off + len > in.length) {
			return null;
		}
		int pad = in[off + len - 1] & 0xFF;
		if (pad < 1 || pad > SM4_BLOCK_SIZE) {
			return null;
		}
		for (int i = len - pad; i < len; i++) {
			if ((in[off + i] & 0xFF) != pad) {
				return null;
			}
		}
		byte[] out = new byte[len - pad];
		System.arraycopy(in, off, out, 0, out.length);
		return out;
	}

	/**
	 * SM4-ECB of the first len bytes of in into out with a 16-byte key; mode 1 encrypts, 0
	 * decrypts. Returns 0, or -1 when len is not a whole number of blocks or a buffer or the key
	 * is wrong.
	 */
	public int sms4(byte[] in, int len, byte[] key, byte[] out, int mode) {
		if (in == null || out == null || key == null || key.length != SM4_BLOCK_SIZE
				|| len < 0 || len % SM4_BLOCK_SIZE != 0 || len > in.length || len > out.length) {
			return -1;
		}
		SM4Engine engine = new SM4Engine();
		engine.init(mode == SM4_ENCRYPT, new KeyParameter(key));
		for (int i = 0; i < len; i += SM4_BLOCK_SIZE) {
			engine.processBlock(in, i, out, i);
		}
		return 0;
	}
}
