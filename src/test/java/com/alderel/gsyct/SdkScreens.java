package com.alderel.gsyct;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import standin.Driver;

/**
 * Plays the platform's part while the app's worker threads call the UniTrust SDK: idles the main
 * looper and brings up each SDK screen started (once the caller waits on UniTrust.sLock). The
 * app's own screens started meanwhile are kept in started for the test to look at.
 */
final class SdkScreens {
	final List<Intent> started = new ArrayList<Intent>();

	/** Runs until done holds (at most a minute). */
	void settle(BooleanSupplier done) throws Exception {
		long end = System.currentTimeMillis() + 60000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				StringBuilder sb = new StringBuilder("the app did not settle");
				for (Map.Entry<Thread, StackTraceElement[]> e : Thread.getAllStackTraces().entrySet()) {
					sb.append("\n").append(e.getKey()).append(" ").append(e.getKey().getState());
					for (int i = 0; i < Math.min(12, e.getValue().length); i++) sb.append("\n   ").append(e.getValue()[i]);
				}
				throw new AssertionError(sb.toString());
			}
			shadowOf(Looper.getMainLooper()).idle();
			Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (intent == null) {
				Thread.sleep(5);
			} else if (intent.getComponent().getClassName().startsWith("com.alderel.umplus.")) {
				Driver.sdkCallersWait();
				String name = intent.getComponent().getClassName();
				intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication(), name));
				Driver.runningTask(intent.getComponent());
				Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent).setup();
			} else {
				started.add(intent);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The app screen last started with that class, or null. */
	Intent last(Class<?> cls) {
		for (int i = started.size() - 1; i >= 0; i--) {
			if (started.get(i).getComponent().getClassName().equals(cls.getName())) {
				return started.get(i);
			}
		}
		return null;
	}
}
