/*
 * Checks the callback wrapper around the key: three calls are issued back to back without waiting,
 * and each listener appends one line to results. The test then pumps the main looper until all
 * three lines have arrived and compares the whole list.
 */
package com.mividex.slotapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
import android.os.Looper;

import com.mividex.ibankdevice.IBankDeviceCommon;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HardwareKeys;

@RunWith(RobolectricTestRunner.class)
public class EsIBankDeviceAsyncTest {

	@Before
	public void phone() {
		// the phone supports Bluetooth LE
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	/** Calls queue on one worker in order; each result reaches its listener on the UI thread. */
	@Test
	public void resultsComeInOrderOnTheUiThread() throws Exception {
		HardwareKeys.switchOn();
		EsIBankDeviceAsync key = EsIBankDeviceAsync.getInstance(RuntimeEnvironment.getApplication());
		List<String> results = new ArrayList<>();
		// Mode 2 with the BLE serial, as the blocking tests connect.
		key.connect(2, HardwareKeys.BLE_SERIAL.getBytes(), (error, none) -> results.add("connect " + error));
		// The last field records whether this listener ran on the main looper.
		key.getDeviceInfo((error, info) -> results.add(error + " " + info.mediaId + " "
				+ (Looper.myLooper() == Looper.getMainLooper())));
		key.disconnect((error, none) -> results.add("disconnect " + error));
		// Results arrive through the main looper, so it is advanced in 10 ms steps, for at most 60
		// seconds, until three lines are in.
		long end = System.currentTimeMillis() + 60000;
		while (results.size() < 3 && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// Comparing the full list checks the order and that no call gave a nonzero error.
		assertEquals(List.of("connect 0", "0 " + HardwareKeys.BLE_SERIAL + " true", "disconnect 0"), results);
	}
}
