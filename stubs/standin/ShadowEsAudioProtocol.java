/*
 * Stand-in: the audio APDU protocol of the native library "slotapi" behind
 * com.mividex.driver.nativeHelper.esAudioProtocol cannot be had. This Robolectric shadow keeps
 * the protocol's output configuration (output mode 2 enabled / in use) in a file of the config
 * directory, with the background save thread, and exchanges each APDU with the key plugged into
 * SimAudioJack while the modem runs (ShadowNative).
 */
package standin;

import com.mividex.driver.nativeHelper.esAudioProtocol;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Arrays;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = esAudioProtocol.class, isInAndroidSdk = false)
public class ShadowEsAudioProtocol {

	private static final int ERR_BUFFER_SMALL = 0xE0601503;
	private static volatile File configFile;
	private static volatile boolean enableMode2;
	private static volatile boolean useMode2;
	private static volatile boolean dirty;
	private static Thread saver;
	private static volatile boolean saving;

	@Implementation
	protected static void setConfigDir(String dir) {
		configFile = new File(dir, "esAudioProtocol.cfg");
	}

	@Implementation
	protected static void AudioLoadConfig() {
		File f = configFile;
		if (f == null || !f.exists()) {
			return;
		}
		try {
			byte[] b = Files.readAllBytes(f.toPath());
			enableMode2 = b.length > 0 && b[0] == '1';
			useMode2 = b.length > 1 && b[1] == '1';
		} catch (IOException e) {
			enableMode2 = false;
			useMode2 = false;
		}
	}

	@Implementation
	protected static synchronized void AudioSaveConfig() {
		File f = configFile;
		if (f == null) {
			return;
		}
		try {
			Files.write(f.toPath(), new byte[] {(byte) (enableMode2 ? '1' : '0'), (byte) (useMode2 ? '1' : '0')});
			dirty = false;
		} catch (IOException e) {
			// kept dirty: the save thread tries again
		}
	}

	@Implementation
	protected static void AudioResetFactoryConfig() {
		enableMode2 = false;
		useMode2 = false;
		AudioSaveConfig();
	}

	@Implementation
	protected static boolean GetEnableAudioOutPutMode2Flag() {
		return enableMode2;
	}

	@Implementation
	protected static boolean GetUseAudioOutPutMode2Flag() {
		return useMode2;
	}

	@Implementation
	protected static void EnableAudioOutPutMode2(boolean enable) {
		if (useMode2 != enable) {
			useMode2 = enable;
			dirty = true;
		}
	}

	@Implementation
	protected static synchronized void StartAudioConfigSaveThread() {
		if (saver != null) {
			return;
		}
		saving = true;
		saver = new Thread(() -> {
			while (saving) {
				if (dirty) {
					AudioSaveConfig();
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					return;
				}
			}
		}, "audio-config-save");
		saver.setDaemon(true);
		saver.start();
	}

	@Implementation
	protected static void StopAudioConfigSaveThread() {
		saving = false;
	}

	@Implementation
	protected static void WaitAudioConfigSaveThreadStop() {
		Thread t;
		synchronized (ShadowEsAudioProtocol.class) {
			t = saver;
			saver = null;
		}
		if (t != null) {
			t.interrupt();
			try {
				t.join(2000);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
	}

	@Implementation
	protected static int SendApdu(byte[] cmd, int cmdLen, byte[] resp, int[] respLen) {
		int ready = ShadowNative.ready();
		if (ready != 0) {
			return ready;
		}
		byte[] answer = SimAudioJack.key().transmit(Arrays.copyOf(cmd, cmdLen));
		if (answer.length > resp.length || answer.length > respLen[0]) {
			return ERR_BUFFER_SMALL;
		}
		System.arraycopy(answer, 0, resp, 0, answer.length);
		respLen[0] = answer.length;
		return 0;
	}
}
