/*
 * Stand-in: the passive Bluetooth link of the native library "slotapi" behind
 * com.mividex.driver.nativeHelper.BluetoothComm (the phone listens, a key connects to it) cannot
 * be had. This Robolectric shadow listens while started; no simulated key connects to a listening
 * phone, so APDUs get the link's "not connected" answer.
 */
package standin;

import com.mividex.driver.nativeHelper.BluetoothComm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = BluetoothComm.class, isInAndroidSdk = false)
public class ShadowBluetoothComm {

	private static final int ERR_NOT_CONNECTED = 0xE0601700;
	private boolean listening;

	@Implementation
	protected void start() {
		listening = true;
	}

	@Implementation
	protected void stop() {
		listening = false;
	}

	@Implementation
	protected int sendApdu(byte[] cmd, int cmdLen, byte[] resp, int[] respLen) {
		return ERR_NOT_CONNECTED;
	}
}
