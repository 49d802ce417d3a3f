/*
 * Starts service discovery on the current GATT client. With no client, or when discoverServices
 * returns false, it counts a reconnect attempt, sets autoReconnect and disconnects.
 */
package com.mividex.driver.ble;

import com.mividex.driver.util.LogUtil;

final class DiscoverServicesTask implements Runnable {

  final GattConnection driver;

  DiscoverServicesTask(GattConnection driver) {
    this.driver = driver;
  }

  @Override
  public final void run() {
    if(driver.gatt == null || !driver.gatt.discoverServices()) {
      LogUtil.i(GattConnection.TAG, "call dicoverServices failed and disconnect");
      driver.autoReconnect = true;
      ++driver.reconnectCount;
      driver.disconnect();
    }
  }
}
