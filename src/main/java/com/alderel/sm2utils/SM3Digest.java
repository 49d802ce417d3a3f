package com.alderel.sm2utils;

/**
 * SM3 hash (GB/T 32905-2016), 32-byte digest. The callers use the API of Spongy Castle's
 * SM3Digest (update, doFinal, getDigestSize), so this hands on to it.
 */
public class SM3Digest extends org.spongycastle.crypto.digests.SM3Digest {

	public SM3Digest() {
		super();
	}
}
