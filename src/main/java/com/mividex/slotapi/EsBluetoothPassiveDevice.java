/*
 * Stands for a connection a remote host opened to this side, with a fixed id shared with
 * EsBluetoothPassiveConnector. connect() opens nothing and only reports the current state. APDUs
 * go through the shared BluetoothComm.
 */
package com.mividex.slotapi;

import com.mividex.driver.nativeHelper.BluetoothComm;
import com.mividex.util.LibUtil;

class EsBluetoothPassiveDevice extends EsDevice {

    EsBluetoothPassiveDevice() {
        super();
    }

    @Override
    public boolean connect() {
        return isConnected();
    }

    @Override
    public synchronized void disconnect() {
        BluetoothComm comm = BluetoothComm.getInstance(LibUtil.getApplicationContext());
        // This stops the shared BluetoothComm, which also ends listening started by
        // EsBluetoothPassiveConnector.start().
        comm.stop();
        super.setState(0);
    }

    @Override
    protected int getCommunicatorType() {
        return 2;
    }

    @Override
    public int getId() {
        return EsBluetoothPassiveConnector.DEFAULT_BLUETOOTH_ID;
    }

    @Override
    public int getType() {
        return 2;
    }

    @Override
    public synchronized int sendApdu(byte[] cmd, int cmdLength, byte[] resp, int[] respLength) {
        return BluetoothComm.getInstance(LibUtil.getApplicationContext())
                .sendApdu(cmd, cmdLength, resp, respLength);
    }
}
