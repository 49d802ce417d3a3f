/*
 * Stand-in: the phone's headset jack with an audio key plugged in. Plugging a SimKey in
 * broadcasts ACTION_HEADSET_PLUG (sticky, with a microphone), sets the wired headset on in
 * AudioManager, and makes the microphone (Robolectric's AudioRecord) deliver the key's line
 * signal at its sample rate, as a real recorder does, instead of all at once. The audio modem
 * itself is native (ShadowNative, ShadowEsAudioProtocol): the key answers APDUs there.
 */
package standin;


import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

import org.robolectric.shadows.ShadowAudioRecord;

public final class SimAudioJack {

	private static volatile SimKey plugged;
	private static volatile int clientId;

	private SimAudioJack() {
	}

	/** Plugs the key in; clientId is the app binding it reports (0: none). */
	public static void plugIn(Context context, SimKey key, int clientId) {
		key.reset();
		SimAudioJack.clientId = clientId;
		plugged = key;
		ShadowAudioRecord.setSourceProvider(record -> new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInShortArray(short[] audioData, int offsetInShorts, int sizeInShorts, boolean isBlocking) {
				pace(sizeInShorts, record.getSampleRate());
				return sizeInShorts;
			}
		});
		setHeadset(context, true);
	}

	public static void unplug(Context context) {
		plugged = null;
		setHeadset(context, false);
	}

	static SimKey key() {
		return plugged;
	}

	static int clientId() {
		return clientId;
	}

	private static void setHeadset(Context context, boolean on) {
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		audio.setWiredHeadsetOn(on);
		Intent intent = new Intent(Intent.ACTION_HEADSET_PLUG);
		intent.putExtra("state", on ? 1 : 0);
		intent.putExtra("name", "audio key");
		intent.putExtra("microphone", on ? 1 : 0);
		context.sendStickyBroadcast(intent);
	}

	/** A recorder returns a buffer once its samples have been taken. */
	private static void pace(int samples, int sampleRate) {
		try {
			Thread.sleep(Math.max(1, samples * 1000L / Math.max(sampleRate, 1)));
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
	}
}
