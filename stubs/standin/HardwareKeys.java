/*
 * Stand-in: the hardware keys a user of this app has at hand cannot be had here. switchOn() puts
 * two simulated keys next to the phone: a Bluetooth key (SimBleKey, serial BLE_SERIAL) switched on
 * and advertising, and an audio key (serial AUDIO_SERIAL) plugged into the headset jack
 * (SimAudioJack). Both are new, with the default PIN DEFAULT_PIN in their RSA and SM2 PIN domains.
 * For ./start: "call standin.HardwareKeys.switchOn".
 */
package standin;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

public final class HardwareKeys {

	public static final String BLE_SERIAL = "220720250001";
	public static final String AUDIO_SERIAL = "210720250002";
	public static final String DEFAULT_PIN = "123456";

	private static SimBleKey ble;
	private static SimKey audio;

	private HardwareKeys() {
	}

	/** New keys in reach; the ones there before are switched off and unplugged. */
	public static synchronized String switchOn() {
		Context context = RuntimeEnvironment.getApplication();
		if (ble != null) {
			ble.switchOff();
		}
		ble = new SimBleKey(context, new SimKey(BLE_SERIAL, DEFAULT_PIN));
		ble.switchOn();
		audio = new SimKey(AUDIO_SERIAL, DEFAULT_PIN);
		SimAudioJack.plugIn(context, audio, 1);
		return "Bluetooth key " + BLE_SERIAL + " at " + ble.address() + ", audio key " + AUDIO_SERIAL
				+ " in the jack; PIN " + DEFAULT_PIN;
	}

	public static synchronized SimBleKey ble() {
		return ble;
	}

	public static synchronized SimKey audio() {
		return audio;
	}
}
