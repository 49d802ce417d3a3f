/*
 * Runnable that hands the connection's APDU channel and device address to its connect listener.
 */
package com.mividex.driver.ble;

final class ConnectNotifyTask implements Runnable {
   final GattConnection connection;

   ConnectNotifyTask(GattConnection connection) {
      this.connection = connection;
   }

   @Override
   public final void run() {
      this.connection.connectListener.onConnect(this.connection.apduChannel, this.connection.deviceAddress);
   }
}
