/*
 * Stand-in: the phone's fingerprint sensor cannot be had here. This one keeps the fingers
 * enrolled on the device (at first one, "right-thumb") and the fingers presented to it, and sends
 * the sensor status broadcasts the app's fingerprint prompts read.
 * A run or a test presents a finger with touch("<finger>"); in ./start:
 *     call com.zenletra.sdk.api.FingerprintSensor.touch "right-thumb"
 * The finger stays on the sensor until an operation of the authenticator reads it, so it may be
 * presented before the call that asks for it. When the host opens a prompt for the operation (an
 * activity it starts on hearing that the sensor waits), the finger is read only once that prompt
 * shows, as a finger on a phone is read once the prompt asks for it. enroll("<finger>") adds a
 * finger to the device, which invalidates the keys registered before (their user status becomes 1).
 */
package com.zenletra.sdk.api;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.Set;

public final class FingerprintSensor {

	public static final String ACTION_STATUS = "com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS";
	public static final String EXTRA_STATUS = "com.zenletra.sdk.authenticatorservice.broadcast.FINGERPRINTSENSOR_STATUS_VALUE";

	private static final Set<String> enrolled = new LinkedHashSet<>();
	private static final LinkedList<String> presented = new LinkedList<>();
	private static int enrolment;
	/** The class of the prompt the running operation waits to show, or null. */
	private static String prompt;
	private static Application tracked;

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
			if (prompt == null && !presented.isEmpty()) {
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

	/**
	 * On the main thread, once the host has heard that the sensor waits: the activity it has
	 * started by then, if any, is the operation's prompt.
	 */
	static void promptOf(Context context) {
		Application app = (Application) context.getApplicationContext();
		Intent started = shadowOf(app).peekNextStartedActivity();
		synchronized (FingerprintSensor.class) {
			if (tracked != app) {
				app.registerActivityLifecycleCallbacks(new Tracker());
				tracked = app;
			}
			prompt = started == null || started.getComponent() == null ? null : started.getComponent().getClassName();
		}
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

	/** Notes the prompt showing. */
	private static final class Tracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			synchronized (FingerprintSensor.class) {
				if (activity.getClass().getName().equals(prompt)) {
					prompt = null;
					FingerprintSensor.class.notifyAll();
				}
			}
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
