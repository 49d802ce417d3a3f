/*
 * Runs after service discovery to classify the key and finish link setup, ending in onConnected or
 * in a disconnect. A key whose ffc3 characteristic accepts writes is a direct link with priority
 * 1: it enables notifications, sends connection parameters and connects. Any other key gets
 * priority 2, or 3 when interactive, and must complete an ffc1 read, with up to five rounds that
 * poll the ffc1Read, ffc1Failed and bondedFlag flags on the connection. Most failures add to
 * reconnectCount and set autoReconnect before disconnecting.
 */
package com.mividex.driver.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.mividex.driver.util.LogUtil;

import java.util.List;

final class ServiceSetupTask implements Runnable {
   final GattConnection connection;

   ServiceSetupTask(GattConnection connection) {
      this.connection = connection;
   }

   @Override
   public final void run() {
      List<BluetoothGattService> services = this.connection.getServices();
      if(services == null) {
         ++this.connection.reconnectCount;
         this.connection.autoReconnect = true;
         this.connection.disconnect();
         return;
      }

      // a key whose ffc3 characteristic accepts signed (0x40) or plain (0x08) writes is a direct link key
      boolean directLink = false;
      // Only the ffc1 service (short or long UUID) is checked; the inner break leaves just the
      // characteristic loop, so later services are still scanned.
      for(BluetoothGattService service : services) {
         if(!service.getUuid().equals(this.connection.ffc1ServiceUuid) && !service.getUuid().equals(this.connection.longServiceUuid)) {
            continue;
         }

         for(BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
            if(!characteristic.getUuid().equals(this.connection.ffc3Uuid) && !characteristic.getUuid().equals(this.connection.longFfc3Uuid)) {
               continue;
            }

            if((characteristic.getProperties() & 64) == 0 && (characteristic.getProperties() & 8) == 0) {
               break;
            }

            LogUtil.i(GattConnection.TAG, "is direct link key");
            directLink = true;
            break;
         }
      }

      if(!directLink) {
         // Priority 2 marks a non-direct key; it becomes 3 below for interactive keys, and
         // getKeyType reports this value.
         this.connection.priority = 2;
         if(!this.connection.enableNotifications()) {
            LogUtil.e(GattConnection.TAG, "EsServiceSetTxNotify failed");
            ++this.connection.reconnectCount;
            this.connection.autoReconnect = true;
            this.connection.disconnect();
            return;
         }

         BleParams.detectDeviceQuirks();
         GattConnection.clearEncryptionEnabled(this.connection);
         GattConnection.clearHighConnInterval(this.connection);
         BluetoothGattCharacteristic ffc1Characteristic = null;
         boolean interactive = false;
         for(BluetoothGattService service : services) {
            if(!service.getUuid().equals(this.connection.ffc1ServiceUuid) && !service.getUuid().equals(this.connection.longServiceUuid)) {
               continue;
            }

            List<BluetoothGattCharacteristic> characteristics = service.getCharacteristics();
            // Old keys are interactive when ffc2 allows signed writes (64), and new keys when ffc3
            // allows write without response (4); once set, interactive stays true for all later
            // services.
            for(BluetoothGattCharacteristic characteristic : characteristics) {
               if(characteristic.getUuid().equals(this.connection.ffc2Uuid)) {
                  if((characteristic.getProperties() & 64) != 0) {
                     LogUtil.i(GattConnection.TAG, "is interactive key(old version)");
                     this.connection.priority = 3;
                     interactive = true;
                  }
               } else if((characteristic.getUuid().equals(this.connection.ffc3Uuid) || characteristic.getUuid().equals(this.connection.longFfc3Uuid))
                     && (characteristic.getProperties() & 4) != 0) {
                  LogUtil.i(GattConnection.TAG, "is interactive key(new version)");
                  this.connection.priority = 3;
                  interactive = true;
               }

               if(interactive) {
                  break;
               }
            }

            // Each matching service is searched for ffc1, so one found in a later service replaces
            // an earlier one.
            for(BluetoothGattCharacteristic characteristic : characteristics) {
               if(characteristic.getUuid().equals(this.connection.ffc1Uuid) || characteristic.getUuid().equals(this.connection.longFfc1Uuid)) {
                  ffc1Characteristic = characteristic;
                  break;
               }
            }
         }

         // The extra time lengthens both CallbackTimeoutTask's polling window and the ffc1 wait
         // below.
         if(interactive) {
            this.connection.connectTimeoutExtra += this.connection.scanTimeout;
         } else {
            this.connection.connectTimeoutExtra += this.connection.pairingTimeout;
         }

         this.connection.bondedFlag = false;
         // An unbonded device goes to createBond with the same per-type timeout, and the task ends
         // without reading ffc1.
         if(BluetoothDeviceManager.getInstance(this.connection.context).isUnbonded(this.connection.deviceAddress)) {
            this.connection.createBond(this.connection.priority == 3 ? this.connection.scanTimeout : this.connection.pairingTimeout);
            return;
         }

         int attempt = 0;
         // Each of up to 5 rounds first clears both flags, so only a result from this round's read
         // counts.
         while(attempt < 5) {
            this.connection.ffc1Read = false;
            this.connection.ffc1Failed = false;
            if(this.connection.getConnectionState() == 0) {
               return;
            }

            LogUtil.i(GattConnection.TAG, " read ffc1 try " + attempt);
            // With no ffc1 characteristic found, no read is issued and the round only waits. A
            // rejected read leaves both flags false, so the code after the loop ends in the
            // timeout disconnect.
            if(ffc1Characteristic != null && !this.connection.gatt.readCharacteristic(ffc1Characteristic)) {
               LogUtil.i(GattConnection.TAG, "readCharacteristic ffc1 failed");
               break;
            }

            if(BluetoothDeviceManager.getInstance(this.connection.context).isBonded(this.connection.deviceAddress)) {
               // already bonded: watch whether the read triggers pairing again or returns a result
               boolean pairingTriggered = false;
               // Polls about once per ms for up to 10000 rounds; a bonding state or bondedFlag
               // means pairing started again, and the normal wait below follows.
               for(int wait = 0; wait < 10000; ++wait) {
                  if(this.connection.bondedFlag || BluetoothDeviceManager.getInstance(this.connection.context).isBonding(this.connection.deviceAddress)) {
                     LogUtil.i(GattConnection.TAG, "系统状态为已配对，但又重新触发了配对");
                     pairingTriggered = true;
                     break;
                  }

                  if(this.connection.ffc1Read || this.connection.ffc1Failed) {
                     break;
                  }

                  try {
                     Thread.sleep(1L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

               // Neither new pairing nor a read result came within the window, so the bond is
               // dropped and a reconnect is requested.
               if(!pairingTriggered && !this.connection.ffc1Failed && !this.connection.ffc1Read) {
                  LogUtil.i(GattConnection.TAG, "没有触发配对，也没有返回结果");
                  this.connection.removeBond(this.connection.deviceAddress);
                  ++this.connection.reconnectCount;
                  this.connection.autoReconnect = true;
                  this.connection.disconnect();
                  return;
               }
            }

            // Waits up to connectTimeoutExtra + 1000 one-ms sleeps; an extra of 5000, for example,
            // allows about 6 s. The task stops if the connection state drops to 0.
            for(int wait = 0; wait < this.connection.connectTimeoutExtra + 1000L && !this.connection.ffc1Read && !this.connection.ffc1Failed; ++wait) {
               try {
                  Thread.sleep(1L);
               } catch (InterruptedException e) {
                  e.printStackTrace();
               }

               if(this.connection.getConnectionState() == 0) {
                  return;
               }
            }

            if(this.connection.ffc1Read) {
               LogUtil.i(GattConnection.TAG, " mbEsRxRead ok ");
               break;
            }

            if(this.connection.ffc1Failed) {
               LogUtil.i(GattConnection.TAG, " mbEsRxReadFailed, status: " + this.connection.errorCount);
               // 133 is the generic GATT error
               if(this.connection.errorCount == 133) {
                  GattConnection.refreshGattCache(this.connection.gatt);

                  try {
                     Thread.sleep(1000L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }
               }

               ++attempt;
               continue;
            }

            // Neither flag was set after the full wait, so one more 500 ms grace period runs;
            // unless the read arrives meanwhile, the round counts as failed.
            try {
               Thread.sleep(500L);
            } catch (InterruptedException e) {
               e.printStackTrace();
            }

            if(!this.connection.ffc1Read) {
               ++attempt;
               continue;
            }

            LogUtil.i(GattConnection.TAG, "pairing success");
            break;
         }

         // ffc1Failed here reflects only the last round. A failed read can still count as
         // connected when readEsConfig leaves both encryptionEnabled and highConnInterval set.
         if(this.connection.ffc1Failed) {
            LogUtil.i(GattConnection.TAG, " mbEsRxReadFailed final");
            // 5 is GATT insufficient authentication: drop the stale bond
            if(this.connection.errorCount == 5) {
               this.connection.removeBond(this.connection.deviceAddress);
            } else {
               this.connection.readEsConfig();
               if(this.connection.encryptionEnabled && this.connection.highConnInterval) {
                  GattConnection.refreshGattCache(this.connection.gatt);

                  try {
                     Thread.sleep(100L);
                  } catch (InterruptedException e) {
                     e.printStackTrace();
                  }

                  this.connection.sendConnectionParams();
                  this.connection.autoReconnect = false;
                  this.connection.onConnected();
                  return;
               }
            }

            // Every other final failure, including errorCount 5 after its bond removal, adds to
            // reconnectCount and disconnects with autoReconnect set.
            ++this.connection.reconnectCount;
            this.connection.autoReconnect = true;
            this.connection.disconnect();
            return;
         }

         if(this.connection.ffc1Read) {
            this.connection.readEsConfig();
            this.connection.sendConnectionParams();
            this.connection.autoReconnect = false;
            this.connection.onConnected();
            return;
         }

         // Reached when no read result came, as after a rejected readCharacteristic;
         // reconnectCount and autoReconnect are left as they are.
         LogUtil.i(GattConnection.TAG, "read ffc1 time out, disconnect");
         this.connection.disconnect();
         return;
      }

      this.connection.priority = 1;
      if(!this.connection.enableNotifications()) {
         LogUtil.e(GattConnection.TAG, "EsServiceSetTxNotify failed, try again");
         // A failed notification setup disconnects only when connectionState is 2; otherwise the
         // task returns without disconnecting or calling onConnected.
         if(this.connection.connectionState == 2) {
            ++this.connection.reconnectCount;
            this.connection.autoReconnect = true;
            this.connection.disconnect();
            return;
         }
      } else {
         GattConnection.resetEsType(this.connection);
         long startTime = GattConnection.elapsedRealtime();
         // A failed parameter update is only logged; setup still waits 100 ms, turns auto-connect
         // off and calls onConnected.
         if(!this.connection.sendConnectionParams()) {
            LogUtil.i(GattConnection.TAG, "EsServiceUpdateConnectionParam failed!!");
         }

         try {
            Thread.sleep(100L);
         } catch (InterruptedException e) {
            e.printStackTrace();
         }

         GattConnection.disableAutoConnect(this.connection);
         LogUtil.i(GattConnection.TAG, "EsServiceUpdateConnectionParam cost time: " + (GattConnection.elapsedRealtime() - startTime));
         this.connection.onConnected();
      }
   }
}
