package com.valrevia.sim.sdk;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.util.Log;

import com.valrevia.sim.ble.PacketConfig;
import com.valrevia.sim.util.SimUtils;

class BleConnModel$2
        extends BluetoothGattCallback
{
    private BleConnModel model;

    BleConnModel$2(BleConnModel model) {
        this.model = model;
    }

    public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
        new StringBuilder("onConnectionStateChange status:").append(status).append(";newState:").append(newState);
        if (newState == 2) {
            this.model.handler.obtainMessage(4116, 24, -1).sendToTarget();
            Log.d("BleConnModel", "Attempting to start service discovery:" + this.model.gatt.discoverServices());
        } else if (newState == 0) {
            Log.i("BleConnModel", "Disconnected from GATT server.");
            this.model.handler.obtainMessage(4116, 18, -1).sendToTarget();
            this.model.handler.sendEmptyMessageDelayed(4112, 50);
        }
    }

    public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
        System.out.println("rssi = " + rssi);
    }

    public void onServicesDiscovered(BluetoothGatt gatt, int status) {
        if (status == 0) {
            this.model.gatt = gatt;
            for (BluetoothGattService service : this.model.gatt.getServices()) {
                if (service.getUuid().equals(PacketConfig.uartServiceUuid)) {
                    this.model.service = service;
                    this.model.notifyChar = this.model.service.getCharacteristic(PacketConfig.uartTxUuid);
                    this.model.writeChar = this.model.service.getCharacteristic(PacketConfig.uartRxUuid);
                }
            }
            if (this.model.service == null || this.model.writeChar == null || this.model.notifyChar == null) {
                this.model.handler.obtainMessage(4116, 17, -1).sendToTarget();
                return;
            }
            if (!(this.model.bluetoothAdapter == null || this.model.gatt == null)) {
                this.model.gatt.setCharacteristicNotification(this.model.notifyChar, true);
                BluetoothGattDescriptor descriptor = this.model.notifyChar.getDescriptor(PacketConfig.clientConfigUuid);
                if (descriptor != null) {
                    descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    this.model.gatt.writeDescriptor(descriptor);
                }
            }
            return;
        }
        StringBuilder sb = new StringBuilder("onServicesDiscovered received: ");
        sb.append(status);
        this.model.handler.obtainMessage(4116, 17, -1).sendToTarget();
    }

    public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
        if (PacketConfig.uartTxUuid.equals(characteristic.getUuid())) {
            SimUtils.logHexBytes(characteristic.getValue());
            this.model.unpacker.receive(characteristic.getValue());
        }
    }

    public void onCharacteristicRead(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
    }

    public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
        new StringBuilder("onDescriptorWrite = ").append(status).append(", descriptor =").append(descriptor.getUuid().toString());
        new StringBuilder("onDescriptorWrite connect status:").append(status);
        if (status == 0) {
            this.model.handler.obtainMessage(4116, 25, -1).sendToTarget();
        } else {
            this.model.handler.obtainMessage(4116, 26, -1).sendToTarget();
        }
    }

    public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
        new StringBuilder("--------write----- status:").append(status);
        if (status == 0) {
            this.model.sendNext();
        } else {
            this.model.handler.obtainMessage(4118).sendToTarget();
        }
    }
}
