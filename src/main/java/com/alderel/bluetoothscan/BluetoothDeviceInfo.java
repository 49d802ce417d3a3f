/*
 * Pairs a scanned Bluetooth device with a private copy of its scan record; equality compares
 * device addresses, which the scanner uses to skip devices already listed.
 */
package com.alderel.bluetoothscan;

import android.bluetooth.BluetoothDevice;

public class BluetoothDeviceInfo {
    public BluetoothDevice mDevice;
    public byte[] mScanRecord;

    public BluetoothDeviceInfo(BluetoothDevice device, byte[] scanRecord)
    {
        mDevice = device;

        // Classic discovery passes null, which leaves mScanRecord null.
        if (scanRecord != null)
        {
            mScanRecord = new byte[scanRecord.length];

            System.arraycopy(scanRecord, 0, mScanRecord, 0, scanRecord.length);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof BluetoothDeviceInfo))
            return false;

        return ((BluetoothDeviceInfo) o).mDevice.getAddress().equals(mDevice.getAddress());
    }
}
