/*
 * Sets GattConnection.bondedFlag when a received broadcast names the device being connected,
 * comparing addresses without regard to case. ServiceSetupTask polls that flag to learn that
 * pairing has started.
 */
package com.mividex.driver.ble;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.mividex.driver.util.LogUtil;

/**
 * Notes a pairing request from the key being connected, so that createBond knows bonding has
 * started.
 */
final class PairingReceiver extends BroadcastReceiver {
    final GattConnection connection;

    PairingReceiver(GattConnection connection) {
        this.connection = connection;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
        // Broadcasts that carry no device extra are ignored.
        if (device != null && device.getAddress().equalsIgnoreCase(connection.deviceAddress)) {
            LogUtil.i(GattConnection.TAG, "pairing request from " + device.getAddress());
            connection.bondedFlag = true;
        }
    }
}
