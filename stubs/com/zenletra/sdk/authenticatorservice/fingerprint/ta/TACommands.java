/*
 * Stand-in: the IFAA authenticator SDK (com.zenletra.sdk) cannot be had here. The commands of
 * the trusted application that the ETAS SDK sends.
 */
package com.zenletra.sdk.authenticatorservice.fingerprint.ta;

public final class TACommands {

	public static final int COMMAND_GETDEVICEID = 9;

	private TACommands() {
	}
}
