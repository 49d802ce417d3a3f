package com.alderel.JShcaCciStd;

/**
 * Result of JShcaCciStd.genSM2KeyPair / genRSAKeyPair: the return code (0 = success), the new
 * container and its public key.
 */
public class shcaCciStdGenKeyPairRes {
	public int retcode;
	public String containerID;
	public byte[] pubkey;
}
