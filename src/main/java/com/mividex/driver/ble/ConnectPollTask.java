/*
 * Polls the bond state of the driver's device every 100 ms and posts the state-check task once it
 * is bonded, giving up silently after about 30 seconds.
 */
package com.mividex.driver.ble;

final class ConnectPollTask implements Runnable {
    private final int timeoutMillis;
    final GattConnection driver;

    ConnectPollTask(final GattConnection driver) {
        this.driver = driver;
        this.timeoutMillis = 30000;
    }

    @Override
    public final void run() {
        // i runs from 0 to 300, so 301 checks; an interrupt is logged and polling goes on.
        for (int i = 0; i <= timeoutMillis / 100; i++) {
            if (BluetoothDeviceManager.getInstance(driver.context).isBonded(driver.deviceAddress)) {
                GattConnection.postStateCheckTask(driver);
                break;
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
