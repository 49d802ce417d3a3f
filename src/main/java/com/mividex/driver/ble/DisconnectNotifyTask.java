/*
 * Runnable that passes the connection's APDU channel, device address and a fixed status value to
 * its disconnect listener.
 */
package com.mividex.driver.ble;

final class DisconnectNotifyTask implements Runnable {
   final GattConnection connection;

   DisconnectNotifyTask(GattConnection connection) {
      this.connection = connection;
   }

   @Override
   public final void run() {
      this.connection.disconnectListener.onDisconnect(this.connection.apduChannel, this.connection.deviceAddress, -530573568);
   }
}
