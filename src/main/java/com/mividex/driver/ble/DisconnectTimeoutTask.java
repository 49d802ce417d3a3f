/*
 * TimerTask that, when it fires, closes the GATT client and reports a disconnect, covering a
 * disconnect callback that never arrives.
 */
package com.mividex.driver.ble;

import com.mividex.driver.util.LogUtil;

import java.util.TimerTask;

final class DisconnectTimeoutTask extends TimerTask {
  final GattConnection driver;

  DisconnectTimeoutTask(final GattConnection driver) {
    this.driver = driver;
  }

  @Override
  public final void run() {
    LogUtil.i(GattConnection.TAG, "diconnect call back time out");
    driver.closeGatt();
    driver.notifyDisconnectedLater();
  }
}
