package examples;

import android.app.Activity;

import com.ellato.sdkShanghaiCA.NzBleExample;
import com.ellato.sdkShanghaiCA.NzBleUtil;
import com.valrevia.sim.sdk.ValreviaSim;
import com.valrevia.sim.sdk.ValreviaSimCallback;

import standin.BleSimDevice;

/**
 * The BLE SIM SDK (ValreviaSim) as a host app uses it: connect to a card by its name and PIN, send
 * a SELECT and a longer command in frames and read the answers, close; then a wrong PIN (the
 * handshake fails, state 20) and a name no card has (the connect times out, state 27). Then the
 * CA layer on top of it (com.ellato.sdkShanghaiCA.NzBleExample, through NzBleUtil). ValreviaSim
 * keeps the callback of its first initialize, one per app: this host's callback hands the states
 * on to NzBleUtil, the CA layer's callback, while that layer is at work.
 */
public class BleSim {

	static final String NAME = "BLESIM4F2A9C";
	static final String PIN = "135790";
	static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

	private static int state;
	private static volatile NzBleUtil caLayer;

	public static void run(Activity host) throws Exception {
		// the card next to the phone (stand-in), with its own name and PIN
		BleSimDevice card = new BleSimDevice(host.getApplication(), NAME, PIN, 20);
		card.switchOn();

		ValreviaSim sim = ValreviaSim.initialize(host.getApplication(), new ValreviaSimCallback() {
			public void onConnectionStateChange(int s) {
				System.out.println("  state " + s);
				synchronized (BleSim.class) {
					state = s;
					BleSim.class.notifyAll();
				}
				if (caLayer != null) {
					caLayer.onConnectionStateChange(s);
				}
			}

			public void onMsgBack(byte[] msgBack) {
			}

			public void onMsgWrite(int s) {
				System.out.println("  write failed " + s);
			}

			public void onMsgBack(String pacName, String appName) {
				System.out.println("  the card is held by " + appName + " (" + pacName + ")");
			}
		});
		ValreviaSim.setConnectTimeout(5);

		System.out.println("connect " + NAME + " with PIN " + PIN);
		sim.connect(NAME, PIN);
		if (await(16)) {
			System.out.println("SELECT " + hex(SELECT) + " -> " + hex(sim.wirteSync(SELECT)));
			byte[] update = new byte[5 + 120];
			update[1] = (byte) 0xD6;
			update[4] = 120;
			for (int i = 0; i < 120; i++) {
				update[5 + i] = (byte) i;
			}
			System.out.println("UPDATE BINARY 120 bytes -> " + hex(sim.wirteSync(update)));
			System.out.println("READ BINARY 16 bytes at 100 -> "
					+ hex(sim.wirteSync(new byte[] {0x00, (byte) 0xB0, 0x00, 100, 16})));
		}
		sim.close();

		System.out.println("connect " + NAME + " with the wrong PIN 000000");
		sim.connect(NAME, "000000");
		await(20);
		sim.close();

		System.out.println("connect BLESIM000000, which no card near the phone has");
		sim.connect("BLESIM000000", PIN);
		await(27);
		sim.close();

		caLayer = NzBleUtil.getInstance(host.getApplication());
		try {
			NzBleExample.run(host.getApplication(), NAME, PIN);
		} finally {
			caLayer = null;
		}
		card.switchOff();
	}

	/** Waits (up to 15 s) for the callback to report this state. */
	private static boolean await(int wanted) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		synchronized (BleSim.class) {
			while (state != wanted && System.currentTimeMillis() < end) {
				BleSim.class.wait(50);
			}
			if (state != wanted) {
				System.out.println("  no state " + wanted + " (last " + state + ")");
			}
			return state == wanted;
		}
	}

	private static String hex(byte[] b) {
		if (b == null) {
			return "no answer";
		}
		StringBuilder sb = new StringBuilder();
		for (byte x : b) {
			sb.append(String.format("%02X", x));
		}
		return sb.toString();
	}
}
