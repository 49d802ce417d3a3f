package com.mividex.driver.ble;

import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import java.util.List;

final class CharacteristicLookupTask implements Runnable {
  final GattConnection driver;

  CharacteristicLookupTask(GattConnection driver) {
    this.driver = driver;
  }

  @Override
  public final void run() {
    // Only characteristics inside primaryServiceUuid are checked. For the one equal to
    // primaryDataUuid, a connect thread is started while still unbonded, then notifications
    // are enabled. break ends only the inner loop.
    List<BluetoothGattService> services = driver.getServices();
    if (services == null) {
      return;
    }
    for (BluetoothGattService service : services) {
      if (!service.getUuid().equals(driver.primaryServiceUuid)) {
        continue;
      }
      for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {

        if (characteristic.getUuid().equals(driver.primaryDataUuid)) {
          if(BluetoothDeviceManager.getInstance(driver.context).isUnbonded(driver.deviceAddress)) {
            driver.startConnectThread();
          }
          driver.enableNotification(characteristic);
          break;
        }
      }
    }
  }
}
