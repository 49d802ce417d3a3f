/*
 * Stand-in: the BLE SIM card that com.valrevia.sim (and com.ellato on top of it) talks to cannot be
 * had here. This one answers at the GATT layer, through Robolectric's Bluetooth shadows: it
 * advertises its name to LE scans, takes GATT connections, offers the UART service (write
 * 6e400002, notify 6e400003), announces its packet length, runs the triple-DES challenge keyed by
 * its name and PIN, and answers framed ISO 7816 commands (SELECT of its application by name and
 * of a file by id, READ/UPDATE BINARY, heartbeat) from its own state. The application holds a data
 * file (0001, 256 bytes, selected with the application) and the card's certificate (0002, read
 * only: a self-signed RSA 1024 certificate for CN=<its name>, made with the card). switchOn()
 * puts the card in range and, as the user does to use it, has the phone's Bluetooth radio on. The
 * phone supports Bluetooth LE from its own start (./start's driver, a test's setup), not from a
 * card's.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.spongycastle.asn1.x500.X500Name;

public final class BleSimDevice {

	static final UUID UART = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID UART_RX = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID UART_TX = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final int TYPE_DATA = 0;
	private static final int TYPE_MTU = 2;
	private static final int TYPE_AUTH = 3;
	private static final long ADVERTISE_MS = 100;
	/** The application on the card. */
	private static final byte[] APPLET = {0x11, 0x22, 0x33, 0x44, 0x55, 0x66};
	/** The files of the application, by id. */
	static final int EF_DATA = 0x0001;
	static final int EF_CERT = 0x0002;

	private final Context context;
	private final String name;
	private final byte[] key;
	private final int packetLength;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final Handler main = new Handler(Looper.getMainLooper());
	private final ExecutorService radio = Executors.newSingleThreadExecutor(r -> {
		Thread t = new Thread(r, "ble-sim-device");
		t.setDaemon(true);
		return t;
	});
	private final SecureRandom random = new SecureRandom();

	// the card's own state
	private final byte[] file = new byte[256];
	private final byte[] certificate;
	private final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
	private int serial;
	private boolean advertising;

	// the current link
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;
	private BluetoothGattCharacteristic tx;
	private boolean notifying;
	private boolean authenticated;
	private byte[] challenge;
	private boolean selected;
	private byte[] current;
	private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();

	/**
	 * A card named {@code name} (12 characters, "BLESIM" and 6 hex digits) whose link key comes from
	 * its name and its 6-digit {@code pin}; it sends packets of {@code packetLength} bytes.
	 */
	public BleSimDevice(Context context, String name, String pin, int packetLength) {
		this.context = context;
		this.name = name;
		this.packetLength = packetLength;
		byte[] t = hex(name.substring(10) + pin);
		// two-key triple DES: K1 = T T, K2 = T 00000000
		key = new byte[16];
		System.arraycopy(t, 0, key, 0, 4);
		System.arraycopy(t, 0, key, 4, 4);
		System.arraycopy(t, 0, key, 8, 4);
		X500Name subject = new X500Name("CN=" + name);
		KeyPair rsa = KeyCrypto.rsaKeyPair(1024);
		certificate = KeyCrypto.certificate(subject, new KeyCrypto.Issuer(rsa), subject,
				KeyCrypto.rsaSpki((RSAPublicKey) rsa.getPublic()), random.nextInt(Integer.MAX_VALUE), 3650);
		serial = random.nextInt(0x10000);
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		int h = name.hashCode();
		device = adapter.getRemoteDevice(String.format("C0:%02X:%02X:%02X:%02X:%02X",
				h & 0xFF, (h >> 8) & 0xFF, (h >> 16) & 0xFF, (h >> 24) & 0xFF, name.length()));
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	/** Powers the card up next to the phone: it advertises until switchOff(). */
	public void switchOn() {
		shadowOf(adapter).setEnabled(true);
		main.post(() -> {
			advertising = true;
			advertise();
		});
	}

	/** Powers the card down: no more advertising, the link drops. */
	public void switchOff() {
		main.post(() -> {
			advertising = false;
			if (gatt != null && shadowOf(gatt).isConnected()) {
				shadowOf(gatt).notifyDisconnection(device.getAddress());
			}
		});
	}

	/** The commands the card received (sequence byte removed), oldest first. */
	public List<byte[]> received() {
		synchronized (received) {
			return new ArrayList<>(received);
		}
	}

	// ------------------------------------------------------------------ air interface

	private void advertise() {
		if (!advertising) {
			return;
		}
		byte[] n = name.getBytes(StandardCharsets.US_ASCII);
		byte[] record = new byte[31];
		record[0] = 2;
		record[1] = 0x01; // flags
		record[2] = 0x06; // LE general discoverable, no BR/EDR
		record[3] = (byte) (n.length + 1);
		record[4] = 0x09; // complete local name
		System.arraycopy(n, 0, record, 5, n.length);
		for (BluetoothAdapter.LeScanCallback scan : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
			scan.onLeScan(device, -55, record);
		}
		main.postDelayed(this::advertise, ADVERTISE_MS);
	}

	/** A phone opens a GATT connection: offer the service and accept once the call returns. */
	private void accept(BluetoothGatt newGatt) {
		BluetoothGattService service = new BluetoothGattService(UART, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(UART_RX,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(UART_TX,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		notify.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(rx);
		service.addCharacteristic(notify);
		shadowOf(newGatt).addDiscoverableService(service);
		shadowOf(newGatt).allowCharacteristicNotification(notify);
		BluetoothGattCallback callback = shadowOf(newGatt).getGattCallback();
		shadowOf(newGatt).setGattCallback(new Link(callback));
		synchronized (this) {
			gatt = newGatt;
			phone = callback;
			tx = notify;
			notifying = false;
			authenticated = false;
			selected = false;
			incoming.reset();
		}
		main.post(() -> {
			if (advertising) {
				shadowOf(newGatt).notifyConnection(device.getAddress());
			}
		});
	}

	/** Sits between the phone's GATT callback and the shadow: what the phone writes reaches the card. */
	private final class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback phoneSide;

		Link(BluetoothGattCallback phoneSide) {
			this.phoneSide = phoneSide;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				synchronized (BleSimDevice.this) {
					if (g == gatt) {
						notifying = false;
						authenticated = false;
					}
				}
			}
			phoneSide.onConnectionStateChange(g, status, newState);
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			phoneSide.onServicesDiscovered(g, status);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descriptor, int status) {
			phoneSide.onDescriptorWrite(g, descriptor, status);
			if (CCCD.equals(descriptor.getUuid())
					&& Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
				radio.execute(() -> startSession(g));
			}
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (UART_RX.equals(characteristic.getUuid())) {
				packet(g, characteristic.getValue().clone());
			}
			phoneSide.onCharacteristicWrite(g, characteristic, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			phoneSide.onReadRemoteRssi(g, rssi, status);
		}
	}

	// ------------------------------------------------------------------ link layer

	/** Notifications are on: announce the packet length, then challenge the phone. */
	private synchronized void startSession(BluetoothGatt g) {
		if (g != gatt) {
			return;
		}
		notifying = true;
		send(header(TYPE_MTU, true, 0), new byte[] {(byte) packetLength, (byte) (packetLength >> 8)});
		challenge = new byte[16];
		random.nextBytes(challenge);
		challenge[7] = (byte) serial;
		challenge[8] = (byte) (serial >> 8);
		send(header(TYPE_AUTH, true, 0), des(Cipher.ENCRYPT_MODE, challenge));
	}

	/** One packet written by the phone: [type(2) last(1) index(5)] payload. */
	private synchronized void packet(BluetoothGatt g, byte[] p) {
		if (g != gatt || p.length < 1) {
			return;
		}
		int type = (p[0] & 0xFF) >> 6;
		boolean last = (p[0] & 0x20) != 0;
		int index = p[0] & 0x1F;
		if (type == TYPE_AUTH) {
			boolean ok = challenge != null && p.length == 17
					&& answers(des(Cipher.DECRYPT_MODE, Arrays.copyOfRange(p, 1, 17)));
			authenticated = ok;
			challenge = null;
			if (ok) {
				serial = (serial + 1) & 0xFFFF;
			}
			byte[] status = ok ? new byte[] {(byte) 0x90, 0x00} : new byte[] {0x6A, (byte) 0x86};
			radio.execute(() -> sendNow(g, header(TYPE_AUTH, true, 0), status));
			return;
		}
		if (type != TYPE_DATA || !authenticated) {
			return; // the card ignores data on a link that has not passed the challenge
		}
		if (index == 0) {
			incoming.reset();
		}
		incoming.write(p, 1, p.length - 1);
		if (!last) {
			return;
		}
		byte[] frame = incoming.toByteArray();
		incoming.reset();
		if (frame.length < 3 || checksum(frame, frame.length - 2) != ((frame[frame.length - 2] & 0xFF) << 8
				| (frame[frame.length - 1] & 0xFF))) {
			return; // a damaged frame gets no answer; the phone sends it again
		}
		byte seq = frame[0];
		byte[] apdu = Arrays.copyOfRange(frame, 1, frame.length - 2);
		received.add(apdu);
		byte[] response = command(apdu);
		byte[] out = new byte[1 + response.length + 2];
		out[0] = seq;
		System.arraycopy(response, 0, out, 1, response.length);
		int sum = checksum(out, out.length - 2);
		out[out.length - 2] = (byte) (sum >> 8);
		out[out.length - 1] = (byte) sum;
		radio.execute(() -> sendFrame(g, out));
	}

	private boolean answers(byte[] reply) {
		int expected = (serial + 1) & 0xFFFF;
		for (int i = 0; i < 16; i++) {
			if (i != 7 && i != 8 && reply[i] != challenge[i]) {
				return false;
			}
		}
		return ((reply[7] & 0xFF) | (reply[8] & 0xFF) << 8) == expected;
	}

	private void sendFrame(BluetoothGatt g, byte[] frame) {
		int body = packetLength - 1;
		int count = (frame.length + body - 1) / body;
		for (int i = 0; i < count; i++) {
			int from = i * body;
			sendNow(g, header(TYPE_DATA, i == count - 1, i),
					Arrays.copyOfRange(frame, from, Math.min(frame.length, from + body)));
		}
	}

	private void send(int header, byte[] payload) {
		BluetoothGatt g = gatt;
		radio.execute(() -> sendNow(g, header, payload));
	}

	/** One notification on the TX characteristic, as the phone's stack delivers it. */
	private void sendNow(BluetoothGatt g, int header, byte[] payload) {
		BluetoothGattCallback to;
		BluetoothGattCharacteristic characteristic;
		synchronized (this) {
			if (g != gatt || !notifying || !shadowOf(g).isConnected()) {
				return;
			}
			to = phone;
			characteristic = tx;
		}
		byte[] p = new byte[payload.length + 1];
		p[0] = (byte) header;
		System.arraycopy(payload, 0, p, 1, payload.length);
		characteristic.setValue(p);
		to.onCharacteristicChanged(g, characteristic, p);
	}

	private static int header(int type, boolean last, int index) {
		return type << 6 | (last ? 0x20 : 0) | (index & 0x1F);
	}

	private static int checksum(byte[] b, int len) {
		int sum = 0;
		for (int i = 0; i < len; i++) {
			sum += b[i] & 0xFF;
		}
		return sum & 0xFFFF;
	}

	private byte[] des(int mode, byte[] data) {
		try {
			byte[] k = new byte[24];
			System.arraycopy(key, 0, k, 0, 16);
			System.arraycopy(key, 0, k, 16, 8);
			Cipher cipher = Cipher.getInstance("DESede/ECB/NoPadding");
			cipher.init(mode, new SecretKeySpec(k, "DESede"));
			return cipher.doFinal(data);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
	}

	// ------------------------------------------------------------------ the card (ISO 7816-4)

	private byte[] command(byte[] apdu) {
		if (apdu.length < 4) {
			return sw(0x6700);
		}
		int cla = apdu[0] & 0xFF;
		int ins = apdu[1] & 0xFF;
		int p1p2 = (apdu[2] & 0xFF) << 8 | (apdu[3] & 0xFF);
		if (cla == 0x99 && ins == 0x98) {
			return sw(0x9000); // heartbeat: the link stays up
		}
		if (cla != 0x00) {
			return sw(0x6E00);
		}
		int lc = apdu.length > 5 ? apdu[4] & 0xFF : 0;
		if (apdu.length > 5 && apdu.length < 5 + lc) {
			return sw(0x6700);
		}
		switch (ins) {
		case 0xA4: // SELECT
			if (p1p2 == 0x0000 && lc == 2) { // a file of the application by id
				if (!selected) {
					return sw(0x6986);
				}
				int id = (apdu[5] & 0xFF) << 8 | (apdu[6] & 0xFF);
				if (id != EF_DATA && id != EF_CERT) {
					return sw(0x6A82);
				}
				current = id == EF_DATA ? file : certificate;
				return sw(0x9000);
			}
			if (p1p2 != 0x0400 || !Arrays.equals(Arrays.copyOfRange(apdu, 5, 5 + lc), APPLET)) {
				selected = false;
				return sw(0x6A82);
			}
			selected = true;
			current = file;
			byte[] fci = new byte[4 + APPLET.length + 2];
			fci[0] = 0x6F;
			fci[1] = (byte) (2 + APPLET.length);
			fci[2] = (byte) 0x84;
			fci[3] = (byte) APPLET.length;
			System.arraycopy(APPLET, 0, fci, 4, APPLET.length);
			fci[fci.length - 2] = (byte) 0x90;
			return fci;
		case 0xB0: { // READ BINARY
			if (!selected) {
				return sw(0x6986);
			}
			int le = apdu.length > 4 ? apdu[4] & 0xFF : 0;
			if (le == 0) {
				le = 256;
			}
			if (p1p2 + le > current.length) {
				return sw(0x6B00);
			}
			byte[] out = Arrays.copyOf(Arrays.copyOfRange(current, p1p2, p1p2 + le), le + 2);
			out[le] = (byte) 0x90;
			return out;
		}
		case 0xD6: // UPDATE BINARY
			if (!selected) {
				return sw(0x6986);
			}
			if (current == certificate) {
				return sw(0x6982);
			}
			if (p1p2 + lc > file.length) {
				return sw(0x6B00);
			}
			System.arraycopy(apdu, 5, file, p1p2, lc);
			return sw(0x9000);
		default:
			return sw(0x6D00);
		}
	}

	private static byte[] sw(int sw) {
		return new byte[] {(byte) (sw >> 8), (byte) sw};
	}

	private static byte[] hex(String s) {
		byte[] b = new byte[s.length() / 2];
		for (int i = 0; i < b.length; i++) {
			b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
		}
		return b;
	}
}
