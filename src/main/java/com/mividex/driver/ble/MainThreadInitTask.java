/*
 * Runnable posted to the main looper by initAdapter. It stores the default adapter and the
 * Bluetooth service in the manager, then wakes the waiting thread. Both fields are written before
 * notifyAll under the lock, so the woken thread sees them.
 */
package com.mividex.driver.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;

final class MainThreadInitTask implements Runnable {
   final BluetoothDeviceManager manager;
   private final Object lock;

   MainThreadInitTask(BluetoothDeviceManager manager, Object lock) {
      this.manager = manager;
      this.lock = lock;
   }

   @Override
   public final void run() {
      this.manager.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
      this.manager.bluetoothManager = (BluetoothManager)this.manager.appContext.getSystemService("bluetooth");
      synchronized(this.lock) {
         this.lock.notifyAll();
      }
   }
}
