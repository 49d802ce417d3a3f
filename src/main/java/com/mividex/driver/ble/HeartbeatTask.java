/*
 * Timer task that, when the connection is not sending, calls readRssi and logs the result.
 * heartbeating is true only while that call runs, so the two flags tell the two activities apart.
 */
package com.mividex.driver.ble;

import com.mividex.driver.util.LogUtil;

import java.util.TimerTask;

final class HeartbeatTask extends TimerTask {
   final GattConnection connection;

   HeartbeatTask(GattConnection connection) {
      this.connection = connection;
   }

   @Override
   public final void run() {
      if(!this.connection.sending) {
         this.connection.heartbeating = true;
         boolean result = this.connection.readRssi();
         StringBuilder message = new StringBuilder();
         message.append("send heart test apdu: ");
         message.append(result);
         LogUtil.i(GattConnection.TAG, message.toString());
         this.connection.heartbeating = false;
      }

   }
}
