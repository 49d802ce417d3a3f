/*
 * Asks the current GATT client to disconnect and leaves the report to the callback; with no client
 * it reports the disconnect directly, so one is still delivered.
 */
package com.mividex.driver.ble;

import com.mividex.driver.util.LogUtil;

final class DisconnectTask implements Runnable {
  final GattConnection driver;

  DisconnectTask(GattConnection driver) {
    this.driver = driver;
  }

  @Override
  public final void run() {
    if (driver.gatt != null) {
      driver.gatt.disconnect();
    }
    else{
      LogUtil.w(GattConnection.TAG, "mBluetoothGatt aready release");
      driver.notifyDisconnectedLater();
    }
  }
}
