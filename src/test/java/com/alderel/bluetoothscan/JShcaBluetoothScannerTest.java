package com.alderel.bluetoothscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.HardwareKeys;

@RunWith(RobolectricTestRunner.class)
public class JShcaBluetoothScannerTest {

	/** A key in reach is listed by its serial number, once, however often it advertises. */
	@Test
	public void findsKeysBySerial() throws Exception {
		HardwareKeys.switchOn();
		List<Integer> states = new ArrayList<>();
		JShcaBluetoothScanner scanner = JShcaBluetoothScanner.getIntence(RuntimeEnvironment.getApplication(), states::add);
		scanner.startBluetoothScanner();
		long end = System.currentTimeMillis() + 5000;
		while (!states.contains(BluetoothScanCallback.K_STATECODE_FOUNDDEVICE) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		Thread.sleep(300);
		scanner.stopBluetoothScanner();
		assertEquals(List.of(HardwareKeys.BLE_SERIAL), scanner.getDeviceSnList());
		assertTrue(states.contains(BluetoothScanCallback.K_STATECODE_DIDENDLISTEN));
	}
}
