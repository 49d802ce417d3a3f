/*
 * Stand-in: the IFAA authenticator SDK (com.zenletra.sdk) cannot be had here. The answer of a
 * command to the trusted application: status 0 and its data, or an error status.
 */
package com.zenletra.sdk.authenticatorservice.message;

public class Result {

	private final int status;
	private final byte[] data;

	public Result(int status, byte[] data) {
		this.status = status;
		this.data = data;
	}

	public int getStatus() {
		return status;
	}

	public byte[] getData() {
		return data;
	}
}
