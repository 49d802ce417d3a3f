/*
 * Routes Android GATT callbacks into the shared fields of a GattConnection. Notifications and
 * successful reads from the ffc3-type data characteristics feed driver.writeBuffer, while
 * ffc4-type notifications overwrite the start of receiveBuffer. Reads of the config, firmware and
 * software characteristics store their values and call GattConnection's mark methods, and
 * successful writes bump packet or config counters. Connection changes, CCCD writes and service
 * discovery advance the connect sequence by posting tasks, or disconnect with autoReconnect set.
 */
package com.mividex.driver.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.mividex.driver.util.BytesUtil;
import com.mividex.driver.util.LogUtil;

final class BleGattCallback extends BluetoothGattCallback {

  final GattConnection driver;

  BleGattCallback(GattConnection driver) {
    this.driver = driver;
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic) {
    LogUtil.i(GattConnection.TAG, this + " Notify, uuid " + characteristic.getUuid().toString());
    // Data from the ffc3 family goes to writeBuffer, from both notifications and reads.
    if(characteristic.getUuid().equals(driver.ffc3Uuid) ||
            characteristic.getUuid().equals(driver.secondaryCharUuid) ||
            characteristic.getUuid().equals(driver.primaryDataUuid) ||
            characteristic.getUuid().equals(driver.longFfc3Uuid)) {
      byte[] data = characteristic.getValue();
      // The hex string is built only for the log line; data is passed on unchanged.
      String strNotify = BytesUtil.bytesToHexString(data);
      LogUtil.i(GattConnection.TAG, this + " Notify " + strNotify + "@" + GattConnection.elapsedRealtime());

      driver.writeBuffer(data);
    }
    else if (characteristic.getUuid().equals(driver.ffc4Uuid) ||
            characteristic.getUuid().equals(driver.secondaryNotifyUuid) ||
            characteristic.getUuid().equals(driver.longFfc4Uuid)) {
      // Each notification overwrites receiveBuffer from index 0 and sets rxCount to its length,
      // capped at the buffer size; bytes past the new length keep their old contents. Example: a
      // 20-byte value into a 16-byte buffer copies 16 bytes and sets rxCount to 16.
      byte[] value = characteristic.getValue();
      // Locking the array keeps rxCount and the copied bytes consistent for any reader that locks
      // the same array.
      synchronized (driver.receiveBuffer) {
        driver.rxCount = value.length;
        if (driver.rxCount > driver.receiveBuffer.length) {
          driver.rxCount = driver.receiveBuffer.length;
        }
        System.arraycopy(value, 0, driver.receiveBuffer, 0, driver.rxCount);
      }
    }
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic, int status) {
    // A failed ffc2 read still releases its waiter, with configRead false. A failed ffc1 read
    // stores the GATT status in errorCount.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      if (characteristic.getUuid().equals(driver.ffc2Uuid) || characteristic.getUuid().equals(driver.longFfc2Uuid)) {
        driver.configRead = false;
        GattConnection.markConfigReadDone(driver);
      }
      if (characteristic.getUuid().equals(driver.ffc1Uuid)
          || characteristic.getUuid().equals(driver.fallbackWriteUuid) || characteristic.getUuid().equals(driver.longFfc1Uuid)) {
        driver.ffc1Failed = true;
        driver.errorCount = status;
        LogUtil.i(GattConnection.TAG, "mbEsRxReadFailed : status" + status);
      }
      return;
    }

    // The same four UUIDs as in onCharacteristicChanged, so read results and notifications reach
    // writeBuffer the same way.
    if(characteristic.getUuid().equals(driver.ffc3Uuid) ||
            characteristic.getUuid().equals(driver.secondaryCharUuid) ||
            characteristic.getUuid().equals(driver.primaryDataUuid) ||
            characteristic.getUuid().equals(driver.longFfc3Uuid)) {
      byte[] data = characteristic.getValue();
      String strNotify = "";
      for(int i = 0; i < data.length; i++) {
        strNotify += String.format("%02X", data[i]);
      }
      LogUtil.i(GattConnection.TAG, "OnRead " + strNotify + "@" + GattConnection.elapsedRealtime());
      driver.writeBuffer(data);
    }
    else if (characteristic.getUuid().equals(driver.ffc1Uuid)
        || characteristic.getUuid().equals(driver.fallbackWriteUuid) || characteristic.getUuid().equals(driver.longFfc1Uuid)) {
      // Only flags that a read succeeded; the value itself is not kept.
      driver.ffc1Read = true;
    } else if (characteristic.getUuid().equals(driver.firmwareRevisionUuid)) {
      byte[] value = characteristic.getValue();
      // new String uses the platform default charset, and every byte of the value becomes part of
      // the version string.
      String rxData = new String(value);
      driver.firmwareVersion = rxData;
      GattConnection.markFirmwareVersionRead(driver);
      LogUtil.i(GattConnection.TAG, "get firmwareVersion: " + driver.firmwareVersion);
    }
    else if (characteristic.getUuid().equals(driver.softwareRevisionUuid)) {
      byte[] value = characteristic.getValue();
      String rxData = new String(value);
      driver.softwareVersion = rxData;
      GattConnection.markSoftwareVersionRead(driver);
      LogUtil.i(GattConnection.TAG, "get softwareVersion: " + driver.softwareVersion);
    }else if (characteristic.getUuid().equals(driver.ffc2Uuid) || characteristic.getUuid().equals(driver.longFfc2Uuid)) {
      byte[] value = characteristic.getValue();
      // A value under 3 bytes counts as a failed config read. Otherwise up to configData.length
      // bytes are copied, so a longer value is cut off and a shorter one leaves the rest of
      // configData unchanged. markConfigReadDone runs in both branches.
      if (value.length >= 3) {
        System.arraycopy(value, 0, driver.configData, 0, Math.min(value.length, driver.configData.length));
        driver.configRead = true;
      } else {
        driver.configRead = false;
      }
      GattConnection.markConfigReadDone(driver);
    }
  }

  @Override
  public final void onCharacteristicWrite(BluetoothGatt gatt,
                                    BluetoothGattCharacteristic characteristic, int status) {
    LogUtil.i(GattConnection.TAG, String.format("onCharacteristicWrite, status: 0x%x", status));
    // A failed write changes no counter; a success bumps packetCounter for the write
    // characteristics and configCounter for the config characteristics.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      return;
    }
    if (characteristic.getUuid().equals(driver.ffc1Uuid)
        || characteristic.getUuid().equals(driver.fallbackWriteUuid)
        || characteristic.getUuid().equals(driver.primaryCharUuid) || characteristic.getUuid().equals(driver.longFfc1Uuid)) {
      ++driver.packetCounter;
    } else if (characteristic.getUuid().equals(driver.ffc2Uuid)
        || characteristic.getUuid().equals(driver.fallbackCharUuid) || characteristic.getUuid().equals(driver.longFfc2Uuid)) {
      ++driver.configCounter;
    }
  }

  @Override
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    // A repeated state is dropped first, so the timer below is cancelled only on a real change.
    if (driver.connectionState == newState) {
      LogUtil.d(GattConnection.TAG, String.format("duplicate driver state:%d", newState));
      return;
    }
    driver.connectionState = newState;
    // Stops any pending disconnect timer; purge drops its cancelled tasks, and the driver's
    // reference is then cleared.
    if(driver.disconnectTimer != null) {
      driver.disconnectTimer.cancel();
      driver.disconnectTimer.purge();
      GattConnection.clearDisconnectTimer(driver);
    }
    LogUtil.i(GattConnection.TAG, "onConnectionStateChange, status: " + status);
    // Runs under callbackLock, the lock ConnectTimeoutTask holds while polling discovered. Once
    // servicesReady is true, later state changes return here without connecting or reporting a
    // disconnect.
    synchronized (driver.callbackLock) {
      GattConnection.markDiscovered(driver);
      if (driver.servicesReady) {
        LogUtil.i(GattConnection.TAG, "stop connect");
        return;
      }

    }
    // Acts only while connectCompleted is false; onServicesDiscovered calls markConnectCompleted.
    // It stores this gatt, counts a success and posts the delayed main task.
    if (!driver.connectCompleted && newState == BluetoothProfile.STATE_CONNECTED) {
      driver.gatt = gatt;
      ++driver.connectSuccessCount;
      GattConnection.postDelayedMainTask(driver);
      LogUtil.i(this.getClass().getSimpleName(), "** BLE 驱动已连接上");
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      LogUtil.i(GattConnection.TAG, "status change, newState: " + newState);
      // A disconnect is passed on through notifyDisconnectedLater; any other state is only logged.
      driver.notifyDisconnectedLater();
    }
    else{
      LogUtil.i(GattConnection.TAG, "status change, newState: " + newState);
    }
  }

  @Override
  public final void onDescriptorRead(BluetoothGatt gatt,
                               BluetoothGattDescriptor descriptor, int status) {
  }

  @Override
  public final void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor,
                                int status) {
    LogUtil.i(GattConnection.TAG, String.format("onDescriptorWrite, status: 0x%x", status));
    // Only successful CCCD writes count. Enabling an ffc4-type characteristic calls
    // markCharacteristicWritten.
    if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getUuid().equals(GattConnection.cccdUuid) &&
            (descriptor.getCharacteristic().getUuid().equals(driver.ffc4Uuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.secondaryNotifyUuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.longFfc4Uuid))) {
      GattConnection.markCharacteristicWritten(driver);
    }

    if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getUuid().equals(GattConnection.cccdUuid) &&
            (descriptor.getCharacteristic().getUuid().equals(driver.ffc3Uuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.secondaryCharUuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.primaryDataUuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.longFfc3Uuid))) {
      // Both service checks run, so a device reporting both services gets both
      // markDescriptorWritten and onConnected.
      if(driver.hasLongUuidService()) {
        GattConnection.markDescriptorWritten(driver);
      }
      if(driver.hasPrimaryService()) {
        driver.onConnected();
      }
    }
  }

  @Override
  public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    LogUtil.i(GattConnection.TAG, String.format("rssi=%d status=%d", rssi, status));
    // Called whatever the status, so a failed RSSI read is marked the same as a successful one.
    GattConnection.markRssiReceived(driver);
  }

  @Override
  public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    if (status == BluetoothGatt.GATT_SUCCESS) {
      GattConnection.clearReconnecting(driver);
      GattConnection.markConnectCompleted(driver);
      LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动发现服务成功");
      // do-while(false) lets break skip the failure path. The long-UUID service is checked first
      // and wins when both are present. With neither, every service and characteristic is logged,
      // the bond is removed and the link dropped with autoReconnect set.
      do {
        if (driver.hasLongUuidService()) {
          LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动 发现es服务");
          GattConnection.postServiceSetupTask(driver);
          break;
        }
        if (driver.hasPrimaryService()) {
          LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动 发现issc服务");
          GattConnection.postStateCheckTask(driver);
          break;
        }
        LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动 错误的UUID：" + gatt.getServices());
        for (BluetoothGattService service : gatt.getServices()) {
          LogUtil.w(" ** service", service.getUuid().toString());
          for (BluetoothGattCharacteristic character : service.getCharacteristics()) {
            LogUtil.w("** character", character.getUuid().toString());
          }
        }
        ++driver.reconnectCount;
        driver.autoReconnect = true;
        driver.removeBond(driver.deviceAddress);
        driver.disconnect();
      } while (false);
    } else {
      LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动发现服务失败");
      LogUtil.i(GattConnection.TAG, "onServicesDiscovered received: " + status);
      // A failed discovery also counts a reconnect and disconnects, but keeps the bond.
      ++driver.reconnectCount;
      driver.autoReconnect = true;
      driver.disconnect();
    }
  }
}
