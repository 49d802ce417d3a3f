package com.mividex.driver.ble;

import com.mividex.driver.util.LogUtil;

final class CallbackTimeoutTask implements Runnable {
   final GattConnection connection;
   private final int timeoutMillis;

   CallbackTimeoutTask(GattConnection connection) {
      this.connection = connection;
      this.timeoutMillis = 20000;
   }

   @Override
   public final void run() {
      int timeout = this.timeoutMillis;

      // Polls disconnectedFlag about once per ms for 20000 + 1000 + connectTimeoutExtra rounds.
      // For example, an extra of 0 gives about 21 s. If the flag is never set, disconnect is
      // forced.
      for(int i = 0; i < timeout + 1000 + this.connection.connectTimeoutExtra; ++i) {
         if(this.connection.disconnectedFlag) {
            return;
         }

         try {
            Thread.sleep(1L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }
      }

      if(!this.connection.disconnectedFlag) {
         LogUtil.i(GattConnection.TAG, "callback timeout");
         this.connection.disconnect();
      }

   }
}
