/*
 * Stand-in: the phone's fingerprint sensor cannot be had here. This one keeps the fingers
 * enrolled on the device (at first one, "right-thumb") and the fingers presented to it, and sends
 * the sensor status broadcasts the app's fingerprint prompts read.
 * A run or a test presents a finger with touch("<finger>"); in ./start:
 *     call com.zenletra.sdk.api.FingerprintSensor.touch "right-thumb"
 * The finger stays on the sensor until an operation of the authenticator reads it, so it may be
 * presented before the call that asks for it. enroll("<finger>") adds a finger to the device,
 * which invalidates the keys registered before (their user status becomes 1).
 */
package com.zenletra.sdk.api;

import android.content.Context;
import android.content.Intent;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public final class FingerprintSensor {

	public static final String ACTION_STATUS = "com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS";
	public static final String EXTRA_STATUS = "com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS_VALUE";

	private static final Set<String> enrolled = new LinkedHashSet<>();
	private static final LinkedList<String> presented = new LinkedList<>();
	private static int enrolment;

	static {
		enrolled.add("right-thumb");
	}

	private FingerprintSensor() {
	}

	/** Puts a finger on the sensor. */
	public static synchronized String touch(String finger) {
		presented.add(finger);
		FingerprintSensor.class.notifyAll();
		return "on the sensor: " + presented;
	}

	/** Enrols a finger on the device. */
	public static synchronized String enroll(String finger) {
		if (enrolled.add(finger)) {
			enrolment++;
		}
		return "enrolled: " + enrolled;
	}

	static synchronized boolean hasEnrolled() {
		return !enrolled.isEmpty();
	}

	static synchronized boolean isEnrolled(String finger) {
		return enrolled.contains(finger);
	}

	/** Changes whenever the set of enrolled fingers changes. */
	static synchronized int enrolment() {
		return enrolment;
	}

	/** The next finger presented, or null when the deadline passes or the operation is cancelled. */
	static synchronized String read(Authenticator.Operation op, long deadline) throws InterruptedException {
		while (!op.cancelled) {
			if (!presented.isEmpty()) {
				return presented.removeFirst();
			}
			long left = deadline - System.currentTimeMillis();
			if (left <= 0) {
				return null;
			}
			FingerprintSensor.class.wait(left);
		}
		return null;
	}

	static synchronized void wake() {
		FingerprintSensor.class.notifyAll();
	}

	static void broadcast(Context context, int status) {
		Intent intent = new Intent(ACTION_STATUS);
		intent.putExtra(EXTRA_STATUS, status);
		intent.setPackage(context.getPackageName());
		context.sendBroadcast(intent);
	}
}
