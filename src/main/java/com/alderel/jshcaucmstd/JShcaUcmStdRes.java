package com.alderel.jshcaucmstd;

/**
 * Result of a JShcaUcmStd call: the return code (0 = success), the container and the answer
 * (public key, PKCS#10 or signature, Base64).
 */
public class JShcaUcmStdRes {
	public int retCode;
	public String containerid;
	public String response;

	public JShcaUcmStdRes() {
	}
}
