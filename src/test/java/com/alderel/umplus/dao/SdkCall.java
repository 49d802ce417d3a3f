package com.alderel.umplus.dao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.Driver;

/**
 * Runs an SDK call as a host app does, on a worker thread, while this thread plays the platform:
 * it idles the main looper, creates each activity started (once the caller waits on
 * UniTrust.sLock), hands a finished activity's result to the one that started it, and may act on
 * a screen (onScreen) before it goes on.
 */
final class SdkCall {
	interface Screen {
		/** Called once for each activity brought up; returns nothing. */
		void shown(Activity activity) throws Exception;
	}

	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Entry caller;
		int requestCode;
	}

	private SdkCall() {
	}

	static <T> T run(Callable<T> call) throws Exception {
		return run(call, null);
	}

	static <T> T run(Callable<T> call, Screen onScreen) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Thread worker = new Thread(task, "sdk-call");
		worker.start();
		List<Entry> stack = new ArrayList<>();
		long end = System.currentTimeMillis() + 60000;
		while (!task.isDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			IntentForResult started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult();
			if (started != null) {
				// the same start stands in the plain list, which the fingerprint sensor reads for the prompt
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Driver.sdkCallersWait();
				Entry entry = new Entry();
				entry.caller = stack.isEmpty() ? null : stack.get(stack.size() - 1);
				entry.requestCode = started.requestCode;
				Intent intent = started.intent;
				if (intent.getComponent() == null) {
					// for another app: nobody answers
					if (entry.caller != null && entry.requestCode >= 0) {
						shadowOf(entry.caller.controller.get()).callOnActivityResult(entry.requestCode,
								Activity.RESULT_CANCELED, null);
					}
					continue;
				}
				String name = intent.getComponent().getClassName();
				intent.setComponent(new ComponentName(RuntimeEnvironment.getApplication().getPackageName(), name));
				entry.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
				stack.add(entry);
				Driver.runningTask(intent.getComponent());
				entry.controller.setup();
				if (onScreen != null) {
					onScreen.shown(entry.controller.get());
				}
				continue;
			}
			for (int i = stack.size() - 1; i >= 0; i--) {
				Entry entry = stack.get(i);
				Activity activity = entry.controller.get();
				if (activity.isFinishing()) {
					stack.remove(i);
					if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
						shadowOf(entry.caller.controller.get()).callOnActivityResult(entry.requestCode,
								shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
					}
				}
			}
			Thread.sleep(5);
		}
		return task.get(1, TimeUnit.SECONDS);
	}
}
