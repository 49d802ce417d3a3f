/*
 * Runnable whose only step is to call the connection's reconnectIfNeeded on whatever thread runs
 * it.
 */
package com.mividex.driver.ble;

final class SessionStartTask implements Runnable {
   final GattConnection connection;

   SessionStartTask(GattConnection connection) {
      this.connection = connection;
   }

   @Override
   public final void run() {
      this.connection.reconnectIfNeeded();
   }
}
