/*
 * Holds process-wide BLE settings: the GATT service, characteristic and descriptor UUIDs, the
 * current packet and body lengths, and a 16-byte key. deriveKey must run before anything reads
 * getKey, otherwise getKey returns null. checkBleAvailable tests device support before a
 * connection is attempted.
 */
package com.valrevia.sim.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.util.Log;

import com.valrevia.sim.sdk.ValreviaSimCallback;
import com.valrevia.sim.util.SimUtils;

import java.util.UUID;

public final class PacketConfig {
    /**
     * This is the standard Client Characteristic Configuration descriptor, which is written to
     * turn on notifications.
     */
    public static final UUID clientConfigUuid;
    private static byte[] key;
    public static int packBodyLen;
    public static int packLen;
    public static final UUID uartRxUuid;
    public static final UUID uartServiceUuid;
    public static final UUID uartTxUuid;

    static {
        UUID.fromString("00001800-0000-1000-8000-00805F9B34FB");
        UUID.fromString("00002a00-0000-1000-8000-00805f9b34fb");
        uartServiceUuid = UUID.fromString("6e400001-b5a3-f393-e0a9-e50e24dcca9e");
        (new UUID[1])[0] = uartServiceUuid;
        uartRxUuid = UUID.fromString("6e400002-b5a3-f393-e0a9-e50e24dcca9e");
        uartTxUuid = UUID.fromString("6e400003-b5a3-f393-e0a9-e50e24dcca9e");
        clientConfigUuid = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
        // These defaults match the fallback in AppConfigStore.loadPackLen, with the body one byte
        // shorter than the packet.
        packLen = 101;
        packBodyLen = 100;
    }

    /**
     * Drops the first ten characters of iccid, appends imei and parses the result as hex, so iccid
     * needs at least ten characters and the bytes must number at least four. The first four bytes
     * are copied to offsets 0, 4 and 8, and bytes 12 to 15 keep their zero default.
     */
    public static void deriveKey(String iccid, String imei) {
        byte[] temp = SimUtils.hexToBytes(iccid.substring(10) + imei);
        byte[] newKey = new byte[16];
        System.arraycopy(temp, 0, newKey, 0, 4);
        System.arraycopy(temp, 0, newKey, 4, 4);
        System.arraycopy(temp, 0, newKey, 8, 4);
        key = newKey;
    }

    /**
     * Reports code 21 to the callback only when the LE feature is missing or checking for it
     * throws. A missing manager or adapter returns false without a callback. An adapter that is
     * switched off still returns true, since isEnabled only drives a log line.
     */
    public static boolean checkBleAvailable(Context context, ValreviaSimCallback callback) {
        try {
            if (!context.getPackageManager().hasSystemFeature("android.hardware.bluetooth_le")) {
                Log.e("BleUtil", "the device does't support ble");
                if (callback != null) {
                    callback.onConnectionStateChange(21);
                }
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (callback != null) {
                callback.onConnectionStateChange(21);
            }
            return false;
        }
        BluetoothManager bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        if (bluetoothManager == null) {
            Log.e("BleUtil", "Unable to initialize BluetoothManager.");
            return false;
        }
        BluetoothAdapter bluetoothAdapter = bluetoothManager.getAdapter();
        if (bluetoothAdapter == null) {
            Log.e("BleUtil", "Unable to obtain a BluetoothAdapter.");
            return false;
        }
        if (bluetoothAdapter.isEnabled()) {
            Log.e("BleUtil", "Bluetooth is enable.");
        }
        return true;
    }

    public static byte[] getKey() {
        return key;
    }
}
