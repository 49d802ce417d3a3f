/*
 * Implements the APDU channel over BLE by storing a numeric handle and looking up the matching
 * GattConnection in the shared BluetoothDeviceManager on every call. A handle of 0 means no link.
 * With no link, or when the lookup finds nothing, each method returns a neutral value: false, 0 or
 * null, or true for isIdle and disconnect. setHandle must be called before any call can reach a
 * connection.
 */
package com.mividex.driver.ble;

import android.content.Context;

import com.mividex.driver.util.LogUtil;

class BluetoothApduChannel implements ApduChannel {
   private static final String TAG = BluetoothApduChannel.class.getSimpleName();
   /**
    * Static, so all instances share it; each constructor call reassigns it from getInstance, which
    * returns the single manager.
    */
   private static BluetoothDeviceManager manager = null;
   private long handle = 0L;

   public BluetoothApduChannel(Context context) {
      manager = BluetoothDeviceManager.getInstance(context);
   }

   @Override
   public final boolean receive(byte[] data, int length) {
      // receive writes the caller's bytes out through the connection's sendData, passing length
      // along with them.
      if(this.handle != 0L) {
         GattConnection connection = manager.findConnectionById(this.handle);
         if(connection == null) {
            return false;
         }

         return connection.sendData(data, length);
      } else {
         return false;
      }
   }

   @Override
   public final int send(byte[] buffer) {
      // send fills the caller's buffer through the connection's readData and returns that count.
      if(this.handle != 0L) {
         GattConnection connection = manager.findConnectionById(this.handle);
         if(connection == null) {
            return 0;
         }

         return connection.readData(buffer);
      } else {
         return 0;
      }
   }

   @Override
   public final long getHandle() {
      return this.handle;
   }

   public final void setHandle(long handle) {
      this.handle = handle;
   }

   @Override
   public final byte getStatus() {
      if(this.handle == 0L) {
         return 0;
      } else {
         GattConnection connection = manager.findConnectionById(this.handle);
         return connection == null?0:connection.getEsType();
      }
   }

   @Override
   public final boolean isIdle() {
      if(this.handle == 0L) {
         return true;
      } else {
         GattConnection connection = manager.findConnectionById(this.handle);
         return connection == null?true:connection.isDisconnected();
      }
   }

   @Override
   public final int getKeyType() {
      // Looks the handle up even when it is 0, and returns the connection's priority (1, 2 or 3 as
      // set in ServiceSetupTask) or 0 when nothing matches.
      GattConnection connection = manager.findConnectionById(this.handle);
      return connection == null?0:connection.getPriority();
   }

   @Override
   public final boolean disconnect() {
      if(this.handle != 0L) {
         // two A8 command frames sent back to back
         byte[] firstCommand = new byte[]{(byte)255, (byte)170, (byte)0, (byte)4, (byte)255, (byte)251, (byte)8, (byte)168, (byte)50, (byte)100};
         byte[] secondCommand = new byte[]{(byte)255, (byte)170, (byte)0, (byte)4, (byte)255, (byte)251, (byte)0, (byte)168, (byte)130, (byte)103};
         // The two frames are written through receive, so they go out while the link still exists
         // and before it is released; the elapsed time is only logged.
         long startTime = System.currentTimeMillis();
         LogUtil.e(TAG, "start send A8 commond: ");
         this.receive(firstCommand, firstCommand.length);
         this.receive(secondCommand, secondCommand.length);
         String tag = TAG;
         StringBuilder message = new StringBuilder();
         message.append("stop send A8 commond, cost time: ");
         message.append(System.currentTimeMillis() - startTime);
         LogUtil.e(tag, message.toString());

         try {
            // Waits 100 ms between writing the frames and releasing the connection; an interrupt
            // is printed and the release still goes ahead.
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         GattConnection connection = manager.findConnectionById(this.handle);
         if(connection == null) {
            return true;
         }

         // release runs only if the lookup still finds the connection; every path returns true.
         connection.release();
      }

      return true;
   }

   @Override
   public final String getFirmwareVersion() {
      // Returns the connection's firmware version, or null without a connection.
      GattConnection connection = manager.findConnectionById(this.handle);
      return connection == null?null:connection.getFirmwareVersion();
   }

   @Override
   public final String getSoftwareVersion() {
      GattConnection connection = manager.findConnectionById(this.handle);
      return connection == null?null:connection.getSoftwareVersion();
   }
}
