package com.alderel.bluetoothscan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageManager;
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

	/**
	 * A scan with no key in reach finds none; a key switched on afterwards is found by the next
	 * scan, listed by its serial number, once, however often it advertises.
	 */
	@Test
	public void findsKeysBySerial() throws Exception {
		// the phone supports Bluetooth LE
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		List<Integer> states = new ArrayList<>();
		JShcaBluetoothScanner scanner = JShcaBluetoothScanner.getIntence(RuntimeEnvironment.getApplication(), states::add);
		scan(scanner, states, 300);
		scanner.stopBluetoothScanner();
		assertEquals(List.of(), scanner.getDeviceSnList());

		HardwareKeys.switchOn();
		scan(scanner, states, 5000);
		Thread.sleep(300);
		scanner.stopBluetoothScanner();
		assertEquals(List.of(HardwareKeys.BLE_SERIAL), scanner.getDeviceSnList());
		assertTrue(states.contains(BluetoothScanCallback.K_STATECODE_DIDENDLISTEN));
	}

	/** Scans until a device is found or the time is up; the scan goes on. */
	private static void scan(JShcaBluetoothScanner scanner, List<Integer> states, long ms) throws Exception {
		scanner.startBluetoothScanner();
		long end = System.currentTimeMillis() + ms;
		while (!states.contains(BluetoothScanCallback.K_STATECODE_FOUNDDEVICE) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
	}
}
