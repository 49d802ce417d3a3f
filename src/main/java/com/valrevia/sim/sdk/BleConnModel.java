package com.valrevia.sim.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;

import com.valrevia.sim.des.BlockCipher;
import com.valrevia.sim.des.DesCipher;
import com.valrevia.sim.sdk.transport.FrameEncoder;
import com.valrevia.sim.sdk.transport.FrameListener;
import com.valrevia.sim.sdk.transport.FrameReceiver;
import com.valrevia.sim.sdk.transport.VariableFrameEncoder;
import com.valrevia.sim.util.SimUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BleConnModel {
    private static BleConnModel BleConn;
    BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    BlockCipher crypto = new DesCipher();
    Handler handler;
    BluetoothGattService service;
    private FrameListener callback = new BleConnModel$1(this);
    Context context;
    BluetoothGatt gatt;
    final BluetoothGattCallback gattCallback = new BleConnModel$2(this);
    Handler heartHandler;
    FrameEncoder packer = new VariableFrameEncoder();
    private List packets;
    private Queue sendQueue = new LinkedList();
    BluetoothGattCharacteristic notifyChar;
    FrameReceiver unpacker = new FrameReceiver(this.callback);
    BluetoothGattCharacteristic writeChar;

    private BleConnModel(Context context, Handler uiHandler) {
        this.context = context;
        this.handler = uiHandler;
        this.bluetoothManager = (BluetoothManager) context.getSystemService("bluetooth");
        this.bluetoothAdapter = this.bluetoothManager.getAdapter();
    }

    final void sendNext() {
        if (this.sendQueue.size() > 0) {
            this.writeChar.setValue((byte[]) this.sendQueue.poll());
            sendCharacteristic(this.writeChar);
        }
    }

    final void sendCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (this.bluetoothAdapter != null && this.gatt != null) {
            SimUtils.logHexBytes(characteristic.getValue());
            if (this.gatt != null) {
                this.gatt.writeCharacteristic(characteristic);
            }
        }
    }

    public static BleConnModel getInstance(Context context, Handler uiHandler) {
        if (BleConn == null) {
            BleConn = new BleConnModel(context, uiHandler);
        }
        return BleConn;
    }

    public boolean connect(String mBtAddress) {
        if (this.bluetoothAdapter == null || mBtAddress == null) {
            return false;
        }
        if (this.gatt != null) {
            this.gatt.close();
            this.gatt = null;
        }
        final BluetoothDevice device = this.bluetoothAdapter.getRemoteDevice(mBtAddress);
        if (device == null) {
            return false;
        }
        this.handler.postDelayed(new Runnable() {
            public void run() {
                BleConnModel.this.gatt = device.connectGatt(BleConnModel.this.context, false, BleConnModel.this.gattCallback);
            }
        }, 50);
        this.handler.obtainMessage(4116, 15, -1).sendToTarget();
        return true;
    }

    public void disconnect() {
        if (this.bluetoothAdapter != null && this.gatt != null) {
            this.gatt.disconnect();
            this.gatt.close();
            this.gatt = null;
            BleConn = null;
        }
    }

    public boolean getRssiVal() {
        if (this.gatt == null) {
            return false;
        }
        return this.gatt.readRemoteRssi();
    }

    public Handler getmHeartThreadHandler() {
        return this.heartHandler;
    }

    public void setmHeartThreadHandler(Handler handler) {
        this.heartHandler = handler;
    }

    public synchronized void wirte(byte[] data) {
        this.packets = this.packer.split(data, 0);
        this.sendQueue.clear();
        for (byte[] pack : (List<byte[]>) this.packets) {
            this.sendQueue.add(pack);
        }
        StringBuilder sb = new StringBuilder("mQueue:");
        sb.append(this.sendQueue.size());
        sendNext();
    }
}
