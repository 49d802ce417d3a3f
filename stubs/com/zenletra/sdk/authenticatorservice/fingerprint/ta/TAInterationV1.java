/*
 * Stand-in: the IFAA trusted application of the phone's secure world cannot be had here. This one
 * holds the device's own identity: 48 random bytes made once per device (this process), handed
 * out by COMMAND_GETDEVICEID. Any other command answers status -1.
 */
package com.zenletra.sdk.authenticatorservice.fingerprint.ta;

import android.content.Context;

import com.zenletra.sdk.authenticatorservice.message.Result;

import java.security.SecureRandom;

public final class TAInterationV1 {

	private static byte[] deviceId;

	private TAInterationV1() {
	}

	public static Result sendCommand(Context context, int command) {
		if (command != TACommands.COMMAND_GETDEVICEID) {
			return new Result(-1, null);
		}
		return new Result(0, rawDeviceId());
	}

	static synchronized byte[] rawDeviceId() {
		if (deviceId == null) {
			deviceId = new byte[48];
			new SecureRandom().nextBytes(deviceId);
		}
		return deviceId.clone();
	}

	/** The device id the authenticator reports (hex of the first 16 bytes). */
	public static String deviceIdText() {
		StringBuilder sb = new StringBuilder();
		byte[] raw = rawDeviceId();
		for (int i = 0; i < 16; i++) {
			sb.append(String.format("%02x", raw[i] & 0xff));
		}
		return sb.toString();
	}
}
