package com.alderel.sm2utils;

/**
 * The parts of a PKCS#7 digital envelope: the recipient's certificate, its key algorithm
 * (aymAlgoID 0 RSA, 1 SM2), the symmetric key encrypted to it, the symmetric algorithm
 * (11 = SM4) and the encrypted content.
 */
public class shcaP7structure {
	public byte[] cert;
	public int aymAlgoID;
	public byte[] symkeyCipher;
	public int symAlgoID;
	public byte[] cipherText;
	public int retcode;
}
