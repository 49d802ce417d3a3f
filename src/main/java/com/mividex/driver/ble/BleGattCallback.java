package com.mividex.driver.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import com.mividex.driver.util.BytesUtil;
import com.mividex.driver.util.LogUtil;

/**
 * Callbacks arrive on Bluetooth binder threads and dispatch by characteristic UUID into
 * GattConnection fields.
 */
final class BleGattCallback extends BluetoothGattCallback {

  final GattConnection driver;

  BleGattCallback(GattConnection driver) {
    this.driver = driver;
  }

  @Override
  public final void onCharacteristicChanged(BluetoothGatt gatt,
                                      BluetoothGattCharacteristic characteristic) {
    LogUtil.i(GattConnection.TAG, this + " Notify, uuid " + characteristic.getUuid().toString());
    // Data from the ffc3 family goes to readData, from both notifications and reads.
    if(characteristic.getUuid().equals(driver.ffc3Uuid) ||
            characteristic.getUuid().equals(driver.secondaryCharUuid) ||
            characteristic.getUuid().equals(driver.secondaryServiceUuid) ||
            characteristic.getUuid().equals(driver.longFfc3Uuid)) {
      byte[] data = characteristic.getValue();
      String strNotify = BytesUtil.bytesToHexString(data);
      LogUtil.i(GattConnection.TAG, this + " Notify " + strNotify + "@" + GattConnection.getTimestamp());

      driver.readData(data);
    }
    else if (characteristic.getUuid().equals(driver.ffc4Uuid) ||
            characteristic.getUuid().equals(driver.secondaryNotifyUuid) ||
            characteristic.getUuid().equals(driver.longFfc4Uuid)) {
      byte[] value = characteristic.getValue();
      // Each ffc4 notification overwrites the buffer from index 0 and is cut to its length.
      // Locking keeps rxCount and the bytes consistent for readers.
      synchronized (driver.scratchBuffer) {
        driver.rxCount = value.length;
        if (driver.rxCount > driver.scratchBuffer.length) {
          driver.rxCount = driver.scratchBuffer.length;
        }
        System.arraycopy(value, 0, driver.scratchBuffer, 0, driver.rxCount);
      }
    }
  }

  @Override
  public final void onCharacteristicRead(BluetoothGatt gatt,
                                   BluetoothGattCharacteristic characteristic, int status) {
    // A failed ffc2 read still releases its waiter, with configRead false. A failed ffc1 read
    // stores the GATT status in retryCounter.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      if (characteristic.getUuid().equals(driver.ffc2Uuid)) {
        driver.configRead = false;
        driver.syncReadPosition();
      }
      if (characteristic.getUuid().equals(driver.ffc1Uuid)
          || characteristic.getUuid().equals(driver.fallbackWriteUuid) || characteristic.getUuid().equals(driver.longFfc1Uuid)) {
        driver.ffc1Failed = true;
        driver.retryCounter = status;
        LogUtil.i(GattConnection.TAG, "mbEsRxReadFailed : status" + status);
      }
      return;
    }

    if(characteristic.getUuid().equals(driver.ffc3Uuid) ||
            characteristic.getUuid().equals(driver.secondaryCharUuid) ||
            characteristic.getUuid().equals(driver.secondaryServiceUuid) ||
            characteristic.getUuid().equals(driver.longFfc3Uuid)) {
      byte[] data = characteristic.getValue();
      String strNotify = "";
      // Bytes {0x0A, 0xFF} log as "0AFF".
      for(int i = 0; i < data.length; i++) {
        strNotify += String.format("%02X", data[i]);
      }
      LogUtil.i(GattConnection.TAG, "OnRead " + strNotify + "@" + GattConnection.getTimestamp());
      driver.readData(data);
    }
    else if (characteristic.getUuid().equals(driver.ffc1Uuid)
        || characteristic.getUuid().equals(driver.fallbackWriteUuid) || characteristic.getUuid().equals(driver.longFfc1Uuid)) {
      driver.ffc1Read = true;
    } else if (characteristic.getUuid().equals(driver.firmwareCharUuid)) {
      driver.syncReadFirmwarePosition();
      byte[] value = characteristic.getValue();
      // Decoded with the platform default charset.
      String rxData = new String(value);
      driver.firmwareVersion = rxData;
      LogUtil.i(GattConnection.TAG, "get firmwareVersion: " + driver.firmwareVersion);
    }
    else if (characteristic.getUuid().equals(driver.softwareCharUuid)) {
      driver.syncReadSoftwarePosition();
      byte[] value = characteristic.getValue();
      String rxData = new String(value);
      driver.softwareVersion = rxData;
      LogUtil.i(GattConnection.TAG, "get softwareVersion: " + driver.softwareVersion);
    }else if (characteristic.getUuid().equals(driver.ffc2Uuid) || characteristic.getUuid().equals(driver.longFfc2Uuid)) {
      driver.syncReadPosition();
      byte[] value = characteristic.getValue();
      // Config needs at least 3 bytes. Longer values are cut to configData's length.
      if (value.length >= 3) {
        System.arraycopy(value, 0, driver.configData, 0, Math.min(value.length, driver.configData.length));
        driver.configRead = true;
      } else {
        driver.configRead = false;
      }
    }
  }

  @Override
  public final void onCharacteristicWrite(BluetoothGatt gatt,
                                    BluetoothGattCharacteristic characteristic, int status) {
    LogUtil.i(GattConnection.TAG, String.format("onCharacteristicWrite, status: 0x%x", status));
    // Failed writes do not advance the counters, so anything waiting on them sees no progress.
    if (status != BluetoothGatt.GATT_SUCCESS) {
      return;
    }
    if (characteristic.getUuid().equals(driver.ffc1Uuid)
        || characteristic.getUuid().equals(driver.fallbackWriteUuid)
        || characteristic.getUuid().equals(driver.primaryCharUuid) || characteristic.getUuid().equals(driver.longFfc1Uuid)) {
      // packetCounter counts confirmed data writes and configCounter counts confirmed config
      // writes.
      ++driver.packetCounter;
    } else if (characteristic.getUuid().equals(driver.ffc2Uuid)
        || characteristic.getUuid().equals(driver.fallbackCharUuid) || characteristic.getUuid().equals(driver.longFfc2Uuid)) {
      ++driver.configCounter;
    }
  }

  @Override
  public final void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
    // Repeated states are dropped, so a second CONNECTED does not queue discovery twice.
    if (driver.connectionState == newState) {
      LogUtil.d(GattConnection.TAG, String.format("duplicate driver state:%d", newState));
      return;
    }
    driver.connectionState = newState;
    // Any real state change ends the pending disconnect timeout.
    if(driver.disconnectTimer != null) {
      driver.disconnectTimer.cancel();
      driver.disconnectTimer.purge();
      driver.stopDisconnectingTimer();
    }
    LogUtil.i(GattConnection.TAG, "onConnectionStateChange, status: " + status);
    synchronized (driver.sendLock) {
      driver.markConnectCallback();
      // Once services are ready, later state changes stop here, and a disconnect is not reported
      // from this point.
      if (driver.servicesReady) {
        LogUtil.i(GattConnection.TAG, "stop connect");
        return;
      }

    }
    if (!driver.connectCompleted && newState == BluetoothProfile.STATE_CONNECTED) {
      driver.gatt = gatt;
      ++driver.connectSuccessCount;
      driver.queueServiceDiscovery();
      LogUtil.i(this.getClass().getSimpleName(), "** BLE 驱动已连接上");
    } else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
      LogUtil.i(GattConnection.TAG, "status change, newState: " + newState);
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
    // Enabling the ffc4-family notification reports success; enabling the ffc3 family completes
    // setup for whichever service layout is present.
    if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getUuid().equals(GattConnection.cccdUuid) &&
            (descriptor.getCharacteristic().getUuid().equals(driver.ffc4Uuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.secondaryNotifyUuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.longFfc4Uuid))) {
      driver.notifySuccess();
    }

    if (status == BluetoothGatt.GATT_SUCCESS && descriptor.getUuid().equals(GattConnection.cccdUuid) &&
            (descriptor.getCharacteristic().getUuid().equals(driver.ffc3Uuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.secondaryCharUuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.secondaryServiceUuid) ||
                    descriptor.getCharacteristic().getUuid().equals(driver.longFfc3Uuid))) {
      if(driver.hasLongUuidService()) {
        driver.notifySecondarySuccess();
      }
      if(driver.hasPrimaryService()) {
        driver.onConnected();
      }
    }
  }

  @Override
  public final void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
    LogUtil.i(GattConnection.TAG, String.format("rssi=%d status=%d", rssi, status));
    // Waiters are released whatever the status.
    driver.notifyReadRssi();
  }

  @Override
  public final void onServicesDiscovered(BluetoothGatt gatt, int status) {
    if (status == BluetoothGatt.GATT_SUCCESS) {
      driver.onServicesFound();
      driver.notifyServiceSuccess();
      LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动发现服务成功");
      // do/while(false) lets break skip the mismatch handling. The long-UUID service is preferred
      // over the primary one.
      do {
        if (driver.hasLongUuidService()) {
          LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动 发现es服务");
          driver.queueLongService();
          break;
        }
        if (driver.hasPrimaryService()) {
          LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动 发现issc服务");
          driver.queuePrimaryService();
          break;
        }
        LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动 错误的UUID：" + gatt.getServices());
        for (BluetoothGattService service : gatt.getServices()) {
          LogUtil.w(" ** service", service.getUuid().toString());
          for (BluetoothGattCharacteristic character : service.getCharacteristics()) {
            LogUtil.w("** character", character.getUuid().toString());
          }
        }
        // An unknown service layout drops the bond before reconnecting.
        ++driver.reconnectCount;
        driver.autoReconnect = true;
        driver.removeBond(driver.deviceAddress);
        driver.disconnect2();
      } while (false);
    } else {
      LogUtil.i(this.getClass().getSimpleName(), "BLE 驱动发现服务失败");
      LogUtil.i(GattConnection.TAG, "onServicesDiscovered received: " + status);
      // A discovery failure reconnects but keeps the bond.
      ++driver.reconnectCount;
      driver.autoReconnect = true;
      driver.disconnect2();
    }
  }
}
