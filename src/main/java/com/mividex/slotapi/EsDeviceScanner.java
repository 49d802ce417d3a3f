package com.mividex.slotapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

/**
 * Base of the key scanners: BLE (EsBleScanner) and classic discovery (EsBluetoothScanner).
 * startScan(timeout) stops the scan by itself once the timeout has passed, which reports
 * onScanStop to the listener.
 */
public abstract class EsDeviceScanner {

    public interface EsBluetoothScanListener {
        void onBluetoothStateChange(EsDeviceScanner scanner, int state);

        void onScanStart(EsDeviceScanner scanner);

        void onDeviceFound(EsDeviceScanner scanner, EsDeviceInfo info);

        void onScanStop(EsDeviceScanner scanner);
    }

    protected static final Handler UI_HANDLER = new Handler(Looper.getMainLooper());

    protected Context mContext;
    protected BluetoothAdapter mBluetoothAdapter;
    protected volatile EsBluetoothScanListener mScanListener;
    protected boolean allowDuplicateDevice = false;

    private final Runnable scanTimeout = new Runnable() {
        @Override
        public void run() {
            stopScan();
        }
    };

    protected EsDeviceScanner(Context context) {
        mContext = context.getApplicationContext();
        mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
    }

    /**
     * A BLE scanner when the phone has BLE and BLE scanning is enabled, else classic discovery.
     */
    public static EsDeviceScanner createScanner(Context context) {
        if (hasBle(context) && EsBluetoothMode.isEnableBleScan()) {
            return new EsBleScanner(context);
        }
        return new EsBluetoothScanner(context);
    }

    /**
     * Whether a found key is reached over BLE: the phone has BLE and BLE connections are enabled.
     */
    public static boolean shouldUseBleMode(Context context) {
        return hasBle(context) && EsBluetoothMode.isEnableBleConnect();
    }

    private static boolean hasBle(Context context) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2
                && context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    /**
     * True for classic and dual-mode devices, false for LE-only ones.
     */
    protected static boolean isClassicDevice(BluetoothDevice device) {
        return device.getType() != BluetoothDevice.DEVICE_TYPE_LE;
    }

    public void setScanListener(EsBluetoothScanListener listener) {
        mScanListener = listener;
    }

    /**
     * A timeout of 0 or less scans until stopScan.
     */
    public void startScan(int timeout) {
        UI_HANDLER.removeCallbacks(scanTimeout);
        if (timeout > 0) {
            UI_HANDLER.postDelayed(scanTimeout, timeout);
        }
    }

    public void stopScan() {
        UI_HANDLER.removeCallbacks(scanTimeout);
    }
}
