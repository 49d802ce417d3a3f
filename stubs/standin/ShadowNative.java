/*
 * Stand-in: the audio-jack modem of the native library "slotapi" behind com.mividex.driver.Native
 * cannot be had. This Robolectric shadow keeps the modem's state (driver ready, protocol started,
 * player and recorder available, a phone call in progress) and answers the protocol start from
 * the key in SimAudioJack: its status and client id. The line signal itself is not modulated
 * here: the key answers APDUs in ShadowEsAudioProtocol.SendApdu.
 */
package standin;

import com.mividex.driver.Native;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Native.class, isInAndroidSdk = false)
public class ShadowNative {

	static final int ERR_AUDIO_CONNECT = 0xE0601501;
	static final int ERR_AUDIO_BUSY = 0xE060150A;

	static volatile boolean driverReady;
	static volatile boolean available;
	static volatile boolean interrupted;
	static volatile int protocolMode;
	static volatile long samplesIn;

	@Implementation
	protected static void SetPhoneStateInterrupted() {
		interrupted = true;
	}

	@Implementation
	protected static void CleanPhoneStateInterrupted() {
		interrupted = false;
	}

	@Implementation
	protected static void AUDIOSetDrvReady(int ready) {
		driverReady = ready != 0;
	}

	@Implementation
	protected static void esAudioDriverInitProvider() {
		samplesIn = 0;
	}

	@Implementation
	protected static void InitAudioProtocol(int mode, int playRate, int recordRate) {
		protocolMode = mode;
	}

	@Implementation
	protected static void AudioSetAvailable(int value) {
		available = value != 0;
	}

	/** 0 when a key answers: its busy status (0) and client id; else why not. */
	@Implementation
	protected static int AudioWaitStatus(boolean block, byte[] status, byte[] clientId) {
		int ready = ready();
		if (ready != 0) {
			return ready;
		}
		status[0] = 0;
		clientId[0] = (byte) SimAudioJack.clientId();
		return 0;
	}

	@Implementation
	protected static void AudioInputData(short[] samples, int length) {
		samplesIn += length;
	}

	/** 0 when the modem runs and a key is in the jack. */
	static int ready() {
		if (!driverReady || !available || SimAudioJack.key() == null) {
			return ERR_AUDIO_CONNECT;
		}
		return interrupted ? ERR_AUDIO_BUSY : 0;
	}
}
