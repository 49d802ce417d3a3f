/*
 * Tears down the GATT client and reconnects to the same address in a fixed order: refresh the
 * cache, wait 100 ms, close, wait 400 ms, clear gatt, then connectWithTimeout and
 * startConnectThread.
 */
package com.mividex.driver.ble;

import com.mividex.driver.util.LogUtil;

final class ReconnectTask implements Runnable {
   final GattConnection connection;

   ReconnectTask(GattConnection connection) {
      this.connection = connection;
   }

   @Override
   public final void run() {
      // Only when reconnectCount is 4 and connectSuccessCount also equals it is the bond removed
      // before this last try.
      if(this.connection.connectSuccessCount == this.connection.reconnectCount && this.connection.reconnectCount == 4) {
         this.connection.removeBond(this.connection.deviceAddress);
         LogUtil.i(GattConnection.TAG, "last reconnection, remove bond and reconnect again");
      }

      GattConnection.refreshGattCache(this.connection.gatt);

      try {
         Thread.sleep(100L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      this.connection.closeGatt();

      try {
         Thread.sleep(400L);
      } catch (InterruptedException e) {
         e.printStackTrace();
      }

      this.connection.gatt = null;
      LogUtil.i(GattConnection.TAG, "reconnect");
      this.connection.connectWithTimeout(this.connection.deviceAddress, this.connection.connectTimeout);
      this.connection.startConnectThread();
   }
}
