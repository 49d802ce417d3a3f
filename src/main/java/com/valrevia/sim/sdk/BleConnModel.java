/*
 * Drives a single BLE GATT link. connect posts connectGatt on the UI handler; GattCallback then
 * discovers the service, picks its write and notify characteristics, turns on notifications, and
 * reports each stage as a WHAT_UPDATE_STATUS message on that handler. Outgoing data goes through
 * wirte, which splits it into frames and queues them; sendNext writes one frame, and a successful
 * onCharacteristicWrite pulls the next, so only one queued write is outstanding. Incoming
 * notifications feed FrameReceiver, whose UnpackCallback answers authentication challenges,
 * applies packet lengths and forwards complete messages to heartHandler.
 */
package com.valrevia.sim.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import com.valrevia.sim.ble.AppConfigStore;
import com.valrevia.sim.ble.PacketConfig;
import com.valrevia.sim.des.BlockCipher;
import com.valrevia.sim.des.DesCipher;
import com.valrevia.sim.sdk.transport.FixedFrameEncoder;
import com.valrevia.sim.sdk.transport.FrameEncoder;
import com.valrevia.sim.sdk.transport.FrameListener;
import com.valrevia.sim.sdk.transport.FrameReceiver;
import com.valrevia.sim.sdk.transport.VariableFrameEncoder;
import com.valrevia.sim.util.SimUtils;

import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

public class BleConnModel {
    /**
     * This is the singleton instance; disconnect clears it, so the next getInstance builds a fresh
     * model.
     */
    private static BleConnModel BleConn;
    BluetoothAdapter bluetoothAdapter;
    private BluetoothManager bluetoothManager;
    BlockCipher crypto = new DesCipher();
    Handler handler;
    BluetoothGattService service;
    private FrameListener callback = new UnpackCallback(this);
    Context context;
    BluetoothGatt gatt;
    final BluetoothGattCallback gattCallback = new GattCallback(this);
    Handler heartHandler;
    /**
     * Splits outgoing data and adds frame prefixes. onMsgMtu may replace it with
     * FixedFrameEncoder, which changes every later wirte and authentication reply.
     */
    FrameEncoder packer = new VariableFrameEncoder();
    private List packets;
    /**
     * Holds the frames still to write; wirte and sendNext both change it while synchronized on
     * this object.
     */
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

    /**
     * An empty queue does nothing, which ends a transfer. writeChar must already be set by
     * onServicesDiscovered.
     */
    final synchronized void sendNext() {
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

    /**
     * This is not synchronized. The context and handler from the first call are kept until
     * disconnect clears the instance.
     */
    public static BleConnModel getInstance(Context context, Handler uiHandler) {
        if (BleConn == null) {
            BleConn = new BleConnModel(context, uiHandler);
        }
        return BleConn;
    }

    /**
     * Closes any earlier GATT first, so an old connection's callbacks stop reaching this model.
     * connectGatt runs 50 ms later on the handler's thread, so gatt stays null until then. A true
     * result only means the attempt was scheduled, and status 15 is posted at once.
     */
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
        this.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 15, -1).sendToTarget();
        return true;
    }

    /**
     * The singleton is dropped only when a GATT exists; otherwise the instance and its state
     * remain.
     */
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

    /**
     * Replaces any frames still pending from an earlier call, so starting a new message abandons
     * the rest of the old one. Sending starts at once with the first frame, and later frames
     * follow from onCharacteristicWrite.
     */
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

    static final class UnpackCallback
            implements FrameListener
    {
        private BleConnModel model;

        UnpackCallback(BleConnModel model) {
            this.model = model;
        }

        /**
         * Two-byte replies are handled by value: 0x90 0x00 posts WHAT_CONNECTED after 100 ms, and
         * 0x6A 0x86 posts status 20. Replies of any other length are decrypted with the derived
         * key as a challenge.
         */
        public void onMsgAuthentication(byte[] respData) {
            if (respData.length == 2) {
                if (respData[0] == -112 && respData[1] == 0) {
                    this.model.handler.sendEmptyMessageDelayed(ValreviaSim.WHAT_CONNECTED, 100);
                }
                if (respData[0] == 106 && respData[1] == -122) {
                    this.model.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 20, -1).sendToTarget();
                }
            } else {
                // Decrypt the challenge, increment the little-endian serial at offset 7 and send it back encrypted
                byte[] decrypData = this.model.crypto.decrypt(respData, 16, PacketConfig.getKey(), 16, 0, null);
                // For example, bytes 7 and 8 holding 0xFF and 0x00 read as 255 and become 256.
                // They are written back as 0x00 and 0x01, carrying into the high byte, and 0xFFFF
                // wraps to 0.
                byte[] serial = new byte[2];
                System.arraycopy(decrypData, 7, serial, 0, 2);
                int tempSerial = (((serial[1] & 255) << 8) | (serial[0] & 255)) + 1;
                serial[1] = (byte) (tempSerial >> 8);
                serial[0] = (byte) tempSerial;
                System.arraycopy(serial, 0, decrypData, 7, 2);
                byte[] encryptData1 = this.model.crypto.encrypt(decrypData, 16, PacketConfig.getKey(), 16, 0, null);
                // The reply is written directly rather than through sendQueue. Its successful
                // write still reaches onCharacteristicWrite, which then calls sendNext for any
                // queued frame.
                byte[] buffer2 = this.model.packer.addPrefix(encryptData1);
                this.model.writeChar.setValue(buffer2);
                this.model.sendCharacteristic(this.model.writeChar);
            }
        }

        public void onMsgComplete(byte[] respDataComplete) {
            // setmHeartThreadHandler must have been called before any message completes. The whole
            // message travels as the Message obj.
            this.model.heartHandler.obtainMessage(8209, respDataComplete).sendToTarget();
        }

        public void onMsgMtu(byte[] respMtu) {
            // Stores the length from bytes 1 and 2 of the frame, which updates PacketConfig for
            // all later framing. Only on API levels 21 and 22 is the variable encoder swapped for
            // the fixed one.
            AppConfigStore.getInstance(this.model.context).savePackLen(respMtu);
            if (Build.VERSION.SDK_INT == 21 || Build.VERSION.SDK_INT == 22)
                this.model.packer = new FixedFrameEncoder();
        }

        public void onMsgRcv(byte[] respData, int state) {
            new StringBuilder("UnpackCallback==onMsgRcv state====>>>>>>>>>>>>>>:").append(state);
        }
    }

    static final class GattCallback
            extends BluetoothGattCallback
    {
        private BleConnModel model;

        GattCallback(BleConnModel model) {
            this.model = model;
        }

        /**
         * newState 2 and 0 are the BluetoothProfile connected and disconnected states, and other
         * states are ignored. Discovery runs on model.gatt, which the delayed connectGatt call
         * sets.
         */
        public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
            new StringBuilder("onConnectionStateChange status:").append(status).append(";newState:").append(newState);
            if (newState == 2) {
                this.model.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 24, -1).sendToTarget();
                Log.d("BleConnModel", "Attempting to start service discovery:" + this.model.gatt.discoverServices());
            } else if (newState == 0) {
                Log.i("BleConnModel", "Disconnected from GATT server.");
                this.model.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 18, -1).sendToTarget();
                // After reporting status 18, a new device scan is requested 50 ms later.
                this.model.handler.sendEmptyMessageDelayed(ValreviaSim.WHAT_START_SCAN_DEVICES, 50);
            }
        }

        public void onReadRemoteRssi(BluetoothGatt gatt, int rssi, int status) {
            System.out.println("rssi = " + rssi);
        }

        /**
         * Status 0 is GATT_SUCCESS. If several services match the UUID, the last one wins. A
         * missing service or characteristic posts status 17, and so does a failed discovery.
         */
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
                    this.model.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 17, -1).sendToTarget();
                    return;
                }
                if (!(this.model.bluetoothAdapter == null || this.model.gatt == null)) {
                    // Notifications need both the local flag and the descriptor write, and the
                    // write's result arrives in onDescriptorWrite. With no descriptor, no write is
                    // issued, so this path posts neither status 25 nor 26.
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
            this.model.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 17, -1).sendToTarget();
        }

        public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
            // Only notifications from the TX characteristic reach the frame receiver, which
            // reassembles frames and calls UnpackCallback.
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
            // Status 25 reports a successful descriptor write and 26 a failed one.
            if (status == 0) {
                this.model.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 25, -1).sendToTarget();
            } else {
                this.model.handler.obtainMessage(ValreviaSim.WHAT_UPDATE_STATUS, 26, -1).sendToTarget();
            }
        }

        public void onCharacteristicWrite(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, int status) {
            new StringBuilder("--------write----- status:").append(status);
            // Each successful write releases the next queued frame. A failed write posts
            // WHAT_BLUETOOTH_CONNECT_LOST, and the remaining frames stay queued until the next
            // wirte clears them.
            if (status == 0) {
                this.model.sendNext();
            } else {
                this.model.handler.obtainMessage(ValreviaSim.WHAT_BLUETOOTH_CONNECT_LOST).sendToTarget();
            }
        }
    }
}
