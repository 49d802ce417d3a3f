/*
 * Process-wide static switches for BLE scanning and BLE connecting, both on until a setter changes
 * them.
 */
package com.mividex.slotapi;

public class EsBluetoothMode {
    private static boolean mEnableBleScanMode = true;
    private static boolean mEnableBleConncetMode = true;

    public static boolean isEnableBleConnect() {
        return mEnableBleConncetMode;
    }

    public static boolean isEnableBleScan() {
        return mEnableBleScanMode;
    }

    public static void setBluetoothMode(boolean enablePairDevice, boolean enableConnectDevice){
        // enablePairDevice drives the scan flag; there is no separate pairing flag.
        mEnableBleScanMode = enablePairDevice ;
        mEnableBleConncetMode = enableConnectDevice;
    }

    public static void setEnableBleConnectMode(boolean enable){
        mEnableBleConncetMode = enable;
    }

    public static void setEnableBleScanMode(boolean enable){
        mEnableBleScanMode = enable;
    }
}
