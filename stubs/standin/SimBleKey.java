/*
 * Stand-in: the Bluetooth (BLE) hardware key that the com.mividex SDK connects to cannot be had
 * here. This one answers at the GATT layer, through Robolectric's Bluetooth shadows, around a
 * SimKey chip:
 * - it advertises to LE scans: flags, the key's manufacturer data (C1 00 ..., BLE only, just-work
 *   pairing, the auto-connect tag of its last paired host) and its serial number as name;
 * - it takes GATT connections and offers the key's service FFC1 (FFC1 write/read, FFC2
 *   configuration read/write, FFC3 notify and write: a direct-link key, FFC4 notify) and the
 *   Device Information service (firmware 2A26, software 2A28);
 * - it speaks the SDK's frame protocol (FF AA, length and its complement, command, data, CRC-16
 *   0x8005) on FFC1 / FFC3: a status request gets the ready status, a command frame gets its
 *   acknowledgement and then the chip's answer; the one-byte A8 frames end the session.
 * switchOn() puts the key in range and, as the user does to use it, has the phone's Bluetooth radio
 * on (with a name). The phone supports Bluetooth LE from its own start (./start's driver, a test's
 * setup), not from a key's.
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

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.ConcurrentModificationException;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public final class SimBleKey {

	static final UUID SERVICE = UUID.fromString("0000FFC1-0000-1000-8000-00805f9b34fb");
	static final UUID DATA_IN = UUID.fromString("0000FFC1-0000-1000-8000-00805f9b34fb");
	static final UUID CONFIG = UUID.fromString("0000FFC2-0000-1000-8000-00805f9b34fb");
	static final UUID DATA_OUT = UUID.fromString("0000FFC3-0000-1000-8000-00805f9b34fb");
	static final UUID EVENTS = UUID.fromString("0000FFC4-0000-1000-8000-00805f9b34fb");
	static final UUID DEVICE_INFO = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");
	static final UUID FIRMWARE = UUID.fromString("00002a26-0000-1000-8000-00805f9b34fb");
	static final UUID SOFTWARE = UUID.fromString("00002a28-0000-1000-8000-00805f9b34fb");
	static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final long ADVERTISE_MS = 100;
	private static final int NOTIFY_SIZE = 20;

	private final Context context;
	private final SimKey chip;
	private final BluetoothAdapter adapter;
	private final BluetoothDevice device;
	private final ScheduledExecutorService radio = Executors.newSingleThreadScheduledExecutor(r -> {
		Thread t = new Thread(r, "sim-ble-key");
		t.setDaemon(true);
		return t;
	});
	private ScheduledFuture<?> advertising;

	// the current link
	private BluetoothGatt gatt;
	private BluetoothGattCallback phone;
	private BluetoothGattCharacteristic out;
	private boolean notifying;
	private final ByteArrayOutputStream incoming = new ByteArrayOutputStream();
	private int sequence = 8;

	/** A key around this chip; its address follows from the chip's serial number. */
	public SimBleKey(Context context, SimKey chip) {
		this.context = context.getApplicationContext();
		this.chip = chip;
		adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
		int h = chip.serial().hashCode();
		device = adapter.getRemoteDevice(String.format("C1:5E:%02X:%02X:%02X:%02X",
				h & 0xFF, (h >> 8) & 0xFF, (h >> 16) & 0xFF, (h >> 24) & 0xFF));
		shadowOf(device).setName(chip.serial());
		shadowOf(device).setType(BluetoothDevice.DEVICE_TYPE_LE);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
	}

	public SimKey chip() {
		return chip;
	}

	public String address() {
		return device.getAddress();
	}

	/** Powers the key up next to the phone: it advertises until switchOff(). */
	public synchronized void switchOn() {
		shadowOf(adapter).setEnabled(true);
		if (adapter.getName() == null) {
			adapter.setName("Robolectric phone");
		}
		if (advertising == null) {
			advertising = radio.scheduleWithFixedDelay(this::advertise, 0, ADVERTISE_MS, TimeUnit.MILLISECONDS);
		}
	}

	/** Powers the key down: no more advertising, the link drops. */
	public synchronized void switchOff() {
		if (advertising != null) {
			advertising.cancel(false);
			advertising = null;
		}
		BluetoothGatt g = gatt;
		radio.execute(() -> {
			if (g != null && shadowOf(g).isConnected()) {
				shadowOf(g).notifyDisconnection(device.getAddress());
			}
		});
	}

	// ------------------------------------------------------------------ air interface

	private void advertise() {
		byte[] name = chip.serial().getBytes(StandardCharsets.US_ASCII);
		byte[] tag = chip.autoConnectTag();
		ByteArrayOutputStream record = new ByteArrayOutputStream();
		record.write(2);
		record.write(0x01); // flags
		record.write(0x06); // LE general discoverable, no BR/EDR
		byte[] maker = tag == null ? new byte[] {(byte) 0xC1, 0x00, 0x01, 0x20, 0x00, 0x00}
				: new byte[] {(byte) 0xC1, 0x00, 0x01, 0x20, 0x01, tag[0], tag[1], 0x00};
		record.write(maker.length + 1);
		record.write(0xFF); // manufacturer data
		record.write(maker, 0, maker.length);
		record.write(name.length + 1);
		record.write(0x09); // complete local name
		record.write(name, 0, name.length);
		List<BluetoothAdapter.LeScanCallback> scans;
		try {
			scans = new ArrayList<>(shadowOf(adapter).getLeScanCallbacks());
		} catch (ConcurrentModificationException e) {
			return; // a scan started or stopped just now: the next advertisement reaches it
		}
		for (BluetoothAdapter.LeScanCallback scan : scans) {
			scan.onLeScan(device, -50, record.toByteArray());
		}
	}

	/** A phone opens a GATT connection: offer the services and accept once the call returns. */
	private void accept(BluetoothGatt newGatt) {
		BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic in = new BluetoothGattCharacteristic(DATA_IN,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
		in.setValue(new byte[] {0});
		BluetoothGattCharacteristic config = new BluetoothGattCharacteristic(CONFIG,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_READ,
				BluetoothGattCharacteristic.PERMISSION_WRITE | BluetoothGattCharacteristic.PERMISSION_READ);
		config.setValue(new byte[] {0, 0, 0}); // no encryption, low connection interval, bond kept
		BluetoothGattCharacteristic dataOut = new BluetoothGattCharacteristic(DATA_OUT,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY | BluetoothGattCharacteristic.PROPERTY_WRITE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		dataOut.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		BluetoothGattCharacteristic events = new BluetoothGattCharacteristic(EVENTS,
				BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		events.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		service.addCharacteristic(in);
		service.addCharacteristic(config);
		service.addCharacteristic(dataOut);
		service.addCharacteristic(events);
		BluetoothGattService info = new BluetoothGattService(DEVICE_INFO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic firmware = new BluetoothGattCharacteristic(FIRMWARE,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		firmware.setValue("1.6.8".getBytes(StandardCharsets.US_ASCII));
		BluetoothGattCharacteristic software = new BluetoothGattCharacteristic(SOFTWARE,
				BluetoothGattCharacteristic.PROPERTY_READ, BluetoothGattCharacteristic.PERMISSION_READ);
		software.setValue("5.0".getBytes(StandardCharsets.US_ASCII));
		info.addCharacteristic(firmware);
		info.addCharacteristic(software);
		shadowOf(newGatt).addDiscoverableService(service);
		shadowOf(newGatt).addDiscoverableService(info);
		shadowOf(newGatt).allowCharacteristicNotification(dataOut);
		shadowOf(newGatt).allowCharacteristicNotification(events);
		BluetoothGattCallback callback = shadowOf(newGatt).getGattCallback();
		shadowOf(newGatt).setGattCallback(new Link(callback));
		synchronized (this) {
			gatt = newGatt;
			phone = callback;
			out = dataOut;
			notifying = false;
			incoming.reset();
			sequence = 8;
		}
		chip.reset();
		radio.schedule(() -> {
			if (advertising != null && gatt == newGatt) {
				shadowOf(newGatt).notifyConnection(device.getAddress());
			}
		}, 20, TimeUnit.MILLISECONDS);
	}

	/** Sits between the phone's GATT callback and the shadow: what the phone writes reaches the key. */
	private final class Link extends BluetoothGattCallback {
		private final BluetoothGattCallback phoneSide;

		Link(BluetoothGattCallback phoneSide) {
			this.phoneSide = phoneSide;
		}

		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				synchronized (SimBleKey.this) {
					if (g == gatt) {
						notifying = false;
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
			if (CCCD.equals(descriptor.getUuid()) && DATA_OUT.equals(descriptor.getCharacteristic().getUuid())) {
				synchronized (SimBleKey.this) {
					notifying = g == gatt
							&& Arrays.equals(descriptor.getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				}
			}
			phoneSide.onDescriptorWrite(g, descriptor, status);
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			if (DATA_IN.equals(characteristic.getUuid())) {
				received(g, characteristic.getValue().clone());
			}
			phoneSide.onCharacteristicWrite(g, characteristic, status);
		}

		@Override
		public void onCharacteristicRead(BluetoothGatt g, BluetoothGattCharacteristic characteristic, int status) {
			phoneSide.onCharacteristicRead(g, characteristic, status);
		}

		@Override
		public void onReadRemoteRssi(BluetoothGatt g, int rssi, int status) {
			phoneSide.onReadRemoteRssi(g, rssi, status);
		}

		@Override
		public void onMtuChanged(BluetoothGatt g, int mtu, int status) {
			phoneSide.onMtuChanged(g, mtu, status);
		}
	}

	// ------------------------------------------------------------------ frame protocol

	/** Bytes written to FFC1: collected until a whole frame with a good CRC is there. */
	private synchronized void received(BluetoothGatt g, byte[] bytes) {
		if (g != gatt) {
			return;
		}
		incoming.write(bytes, 0, bytes.length);
		byte[] buf = incoming.toByteArray();
		int start = 0;
		while (true) {
			while (start + 1 < buf.length && !((buf[start] & 0xFF) == 0xFF && (buf[start + 1] & 0xFF) == 0xAA)) {
				start++;
			}
			if (buf.length - start < 6) {
				break;
			}
			int length = (buf[start + 2] & 0xFF) << 8 | (buf[start + 3] & 0xFF);
			if ((buf[start + 4] & 0xFF) != (~buf[start + 2] & 0xFF) || (buf[start + 5] & 0xFF) != (~buf[start + 3] & 0xFF)
					|| length < 3) {
				start += 2; // not a frame header: look further
				continue;
			}
			if (buf.length - start < 6 + length) {
				break;
			}
			byte[] body = Arrays.copyOfRange(buf, start + 2, start + 6 + length);
			start += 6 + length;
			if (crc16(body, body.length) == 0) {
				int command = body[4] & 0xFF;
				byte[] data = Arrays.copyOfRange(body, 5, body.length - 2);
				radio.execute(() -> frame(g, command, data));
			}
		}
		incoming.reset();
		incoming.write(buf, start, buf.length - start);
	}

	private void frame(BluetoothGatt g, int command, byte[] data) {
		switch (command) {
		case 0x01: // status request
			send(g, 0x83, new byte[] {1, 0, 0, (byte) sequence});
			break;
		case 0x00:
		case 0x08: // a command
			sequence = command;
			if (data.length == 1 && (data[0] & 0xFF) == 0xA8) {
				chip.reset(); // the phone ends the session
				break;
			}
			send(g, 0x80, new byte[0]);
			send(g, 0x84, chip.transmit(data));
			break;
		default:
			break; // continue and fetch requests do not occur: answers go out whole
		}
	}

	/** One frame to the phone, as notifications of FFC3. */
	private void send(BluetoothGatt g, int event, byte[] data) {
		byte[] frame = new byte[9 + data.length];
		int length = 3 + data.length;
		frame[0] = (byte) 0xFF;
		frame[1] = (byte) 0xAA;
		frame[2] = (byte) (length >> 8);
		frame[3] = (byte) length;
		frame[4] = (byte) ~(length >> 8);
		frame[5] = (byte) ~length;
		frame[6] = (byte) event;
		System.arraycopy(data, 0, frame, 7, data.length);
		int crc = crc16(Arrays.copyOfRange(frame, 2, 7 + data.length), 5 + data.length);
		frame[7 + data.length] = (byte) (crc >> 8);
		frame[8 + data.length] = (byte) crc;
		for (int at = 0; at < frame.length; at += NOTIFY_SIZE) {
			BluetoothGattCallback to;
			BluetoothGattCharacteristic characteristic;
			synchronized (this) {
				if (g != gatt || !notifying || !shadowOf(g).isConnected()) {
					return;
				}
				to = phone;
				characteristic = out;
			}
			byte[] part = Arrays.copyOfRange(frame, at, Math.min(frame.length, at + NOTIFY_SIZE));
			characteristic.setValue(part);
			to.onCharacteristicChanged(g, characteristic);
		}
	}

	/** CRC-16, polynomial 0x8005, initial 0, most significant bit first; 0 over a frame body that ends in its CRC. */
	static int crc16(byte[] b, int len) {
		int crc = 0;
		for (int i = 0; i < len; i++) {
			for (int bit = 0x80; bit != 0; bit >>= 1) {
				crc = (crc & 0x8000) != 0 ? (crc << 1) ^ 0x8005 : crc << 1;
				if ((b[i] & bit) != 0) {
					crc ^= 0x8005;
				}
			}
		}
		return crc & 0xFFFF;
	}
}
