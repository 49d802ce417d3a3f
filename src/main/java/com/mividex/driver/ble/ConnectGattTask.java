/*
 * Calls connectGatt with autoConnect false and the driver's callback, storing the returned
 * BluetoothGatt in driver.gatt over any earlier value.
 */
package com.mividex.driver.ble;

import android.bluetooth.BluetoothDevice;

final class ConnectGattTask implements Runnable {
    private final BluetoothDevice device;
    final GattConnection driver;


    ConnectGattTask(GattConnection driver, BluetoothDevice device) {
        this.driver = driver;
        this.device = device;
    }

    @Override
    public final void run() {
        driver.gatt = device.connectGatt(driver.context, false, driver.gattCallback);
    }
}
