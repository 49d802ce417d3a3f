package com.mividex.slotapi;

import static org.robolectric.Shadows.shadowOf;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ProbeTest {
	@Test
	public void probe() throws Exception {
		final boolean[] ran = {false};
		long t0 = SystemClock.elapsedRealtime();
		new Handler(Looper.getMainLooper()).postDelayed(() -> ran[0] = true, 500);
		long end = System.currentTimeMillis() + 1500;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		System.out.println("PROBE ran=" + ran[0] + " clock advanced " + (SystemClock.elapsedRealtime() - t0));
	}
}
