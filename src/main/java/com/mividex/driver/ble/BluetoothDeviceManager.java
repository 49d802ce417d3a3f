/*
 * Keeps one process-wide manager that owns the Bluetooth adapter, the Bluetooth system service and
 * a list of GattConnection objects, found by connectId or by device address. The constructor
 * fetches the adapter, moving that work onto the main thread through MainThreadInitTask, and
 * records BLE support only when an adapter exists. connect reuses or creates one connection per
 * address and starts it. findConnectionById is the lookup that channels use on each call. After
 * construction the list is only read or changed while its own monitor is held.
 */
package com.mividex.driver.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class BluetoothDeviceManager {
   private static final String TAG = BluetoothDeviceManager.class.getSimpleName();
   /**
    * volatile so that the double-checked locking in getInstance hands other threads a fully built
    * manager.
    */
   private static volatile BluetoothDeviceManager instance;
   BluetoothAdapter bluetoothAdapter;
   BluetoothManager bluetoothManager;
   Context appContext;
   private boolean adapterInitialized;
   private boolean bleSupported;
   private List<GattConnection> connections;
   private Handler handler;

   private BluetoothDeviceManager(Context context) {
      this.connections = new ArrayList<>();
      this.adapterInitialized = false;
      this.appContext = null;
      this.bluetoothManager = null;
      this.bluetoothAdapter = null;
      this.bleSupported = false;
      // Only the application context is stored, so the singleton keeps no reference to the
      // activity or service that was passed in.
      this.appContext = context.getApplicationContext();
      this.initAdapter(context);
      // bleSupported stays false without an adapter, which makes connect return false at once.
      if(this.bluetoothAdapter != null) {
         this.bleSupported = hasBleFeature(this.appContext);
      }

   }

   /**
    * Only the first caller's context is used; later callers get the existing manager and their
    * contexts are ignored.
    */
   public static BluetoothDeviceManager getInstance(Context context) {
      if(instance == null) {
         synchronized(BluetoothDeviceManager.class) {
            if(instance == null) {
               instance = new BluetoothDeviceManager(context);
            }
         }
      }

      return instance;
   }

   public static boolean hasBleFeature(Context context) {
      return context.getApplicationContext().getPackageManager().hasSystemFeature("android.hardware.bluetooth_le");
   }

   // the adapter has to be fetched on the main thread, so other threads wait for it there
   private void initAdapter(Context context) {
      if(Looper.myLooper() == Looper.getMainLooper()) {
         this.bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
         this.bluetoothManager = (BluetoothManager)this.appContext.getSystemService("bluetooth");
      } else {
         Object lock = new Object();
         // The lock is taken before posting and wait releases it, so MainThreadInitTask's
         // notifyAll cannot run until this thread is waiting and the wake-up is not lost. If the
         // wait is interrupted, the method returns and the fields may still be null.
         synchronized(lock) {
            this.handler = new Handler(context.getMainLooper());
            this.handler.post(new MainThreadInitTask(this, lock));

            try {
               lock.wait();
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

         }
      }
   }

   public final BluetoothManager getBluetoothManager() {
      // Retries the fetch on demand when the field is still null, for example after an interrupted
      // wait.
      if(this.bluetoothManager == null) {
         this.initAdapter(this.appContext);
      }

      return this.bluetoothManager;
   }

   public final GattConnection findConnectionById(long connectId) {
      // Linear scan under the list lock that returns the first connection whose connectId matches,
      // or null.
      synchronized(this.connections) {
         int index = 0;

         while(true) {
            if(index < this.connections.size()) {
               GattConnection connection = this.connections.get(index);
               if(connection.connectId != connectId) {
                  ++index;
                  continue;
               }

               return connection;
            }

            return null;
         }
      }
   }

   public final BluetoothAdapter getBluetoothAdapter() {
      if(this.bluetoothAdapter == null) {
         this.initAdapter(this.appContext);
      }

      return this.bluetoothAdapter;
   }

   public final boolean isBonded(String address) {
      // Bond states 12, 11 and 10 are BluetoothDevice.BOND_BONDED, BOND_BONDING and BOND_NONE; all
      // three checks return false when there is no adapter.
      return this.bluetoothAdapter == null?false:this.bluetoothAdapter.getRemoteDevice(address).getBondState() == 12;
   }

   public final boolean isBonding(String address) {
      return this.bluetoothAdapter == null?false:this.bluetoothAdapter.getRemoteDevice(address).getBondState() == 11;
   }

   public final boolean isUnbonded(String address) {
      return this.bluetoothAdapter == null?false:this.bluetoothAdapter.getRemoteDevice(address).getBondState() == 10;
   }

   /**
    * Synchronized on the manager so that two concurrent calls cannot both create a connection for
    * the same address.
    */
   public final synchronized boolean connect(String address, GattConnection.ConnectListener connectListener, GattConnection.DisconnectListener disconnectListener) {
      if(!this.bleSupported) {
         return false;
      } else {
         GattConnection connection = null;
         synchronized(this.connections) {
            int index = 0;

            while(true) {
               if(index >= this.connections.size()) {
                  if(connection == null) {
                     // The new connection joins the list before connect runs, so it stays
                     // registered even if the attempt fails.
                     connection = new GattConnection(this.appContext);
                     this.connections.add(connection);
                  }
                  break;
               }

               GattConnection existing = this.connections.get(index);
               // The first connection with an equal address is reused; a null address throws here
               // once the list is not empty.
               if(address.equals(existing.getAddress())) {
                  connection = existing;
                  break;
               }

               ++index;
            }
         }

         boolean connected;
         if(connection != null) {
            // A reused connection gets the new listeners, which replace those set by an earlier
            // caller.
            connection.setConnectListener(connectListener);
            connection.setDisconnectListener(disconnectListener);
            connected = connection.connect(address);
         } else {
            connected = false;
         }

         return connected;
      }
   }
}
