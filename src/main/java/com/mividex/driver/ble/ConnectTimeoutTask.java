/*
 * Waits about 10 seconds, 1000 sleeps of 10 ms, for discovered to become true, checking it under
 * callbackLock. On timeout it marks services ready under the GattConnection class lock, closes the
 * GATT client and reports a disconnect.
 */
package com.mividex.driver.ble;

import com.mividex.driver.util.LogUtil;

final class ConnectTimeoutTask implements Runnable {
  final GattConnection driver;

  ConnectTimeoutTask(final GattConnection driver) {
    this.driver = driver;
  }

  @Override
  public final void run() {
    for (int i = 0; i < 1000;) {
      synchronized (driver.callbackLock) {
        if (driver.discovered) {
          return;
        }
      }
      try {
        Thread.sleep(10);
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
      ++i;
    }
    LogUtil.i(GattConnection.TAG, "连接回调超时");
    synchronized (GattConnection.class) {
      GattConnection.markServicesReady(driver);
    }
    driver.closeGatt();
    driver.notifyDisconnectedLater();
  }
}
