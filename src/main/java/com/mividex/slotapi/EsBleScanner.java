package com.mividex.slotapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.util.LinkedHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * BLE scanner that passes found devices to the scan listener on the UI handler. Each scan callback
 * with a scan record is handed to a five-thread pool. There the device is checked against and
 * added to deviceMap, which serves as the set of devices already seen. Unless allowDuplicateDevice
 * is set, onDeviceFound fires only for a device's first sighting since startScan or stopScan last
 * cleared the map. startScan and stopScan also post onScanStart and onScanStop.
 */
class EsBleScanner extends EsDeviceScanner{

    private final String TAG = EsBleScanner.class.getSimpleName();
    private BluetoothAdapter.LeScanCallback mLeScanCallback = null;
    /**
     * With five threads, sightings can be handled out of order.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(5);
    
    /**
     * Values are always null, so only the keys matter. The 15 is only an initial capacity.
     */
    LinkedHashMap<BluetoothDevice, Number> deviceMap = new LinkedHashMap<BluetoothDevice, Number>(15);

    @Override
    protected void finalize() throws Throwable {
        try {
            // Any exception from shutting down the pool is ignored during finalization.
            executorService.shutdownNow();
        } catch (Exception e) {
            
        }
        executorService = null;
        super.finalize();
    }

    public EsBleScanner(Context context) {
        super(context);
        mLeScanCallback = new BluetoothAdapter.LeScanCallback() {

            @Override
            public void onLeScan(final BluetoothDevice device, final int rssi,
                    final byte[] scanRecord) {
                // A sighting is dropped when no listener is set or the pool is shut down.
                if (mScanListener != null
                        && !executorService.isShutdown()) {
                    if (scanRecord != null) {
                        executorService.submit(new Runnable() {
                            @Override
                            public void run() {
                                boolean has = false;
                                // containsKey and put share one lock, so two threads handling the
                                // same device cannot both see it as new. For example, if device A
                                // is reported twice: the first thread gets has=false, and the
                                // second gets has=true and posts nothing.
                                synchronized (deviceMap) {
                                    has = deviceMap.containsKey(device);
                                    deviceMap.put(device, null);
                                }
                                if (allowDuplicateDevice || !has) {
                                    synchronized (deviceMap) {
                                        deviceMap.put(device, null);
                                    }
                                    final EsDeviceInfo info = EsDeviceInfo.create(device, rssi, scanRecord);
                                    UI_HANDLER.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Checked again on the UI thread because the listener
                                            // may be cleared between the post and this run.
                                            if(mScanListener != null)
                                                mScanListener.onDeviceFound(EsBleScanner.this,
                                                        info);
                                        }
                                    });
                                }
                            }
                        });
                        
                       
                    }

                }
            }

        };

    }
    
    @Override
    public void startScan(int scanPeriod) {
        super.startScan(scanPeriod);
        synchronized (deviceMap) {
            // Cleared so that devices seen in an earlier scan are reported again.
            deviceMap.clear();
        }
        if (mBluetoothAdapter != null) {
            mBluetoothAdapter.startLeScan(mLeScanCallback);
        }

        // onScanStart is posted only if a listener is set now, while onScanStop below is always
        // posted and checked only when it runs.
        if (mScanListener != null)
            UI_HANDLER.post(new Runnable() {

                @Override
                public void run() {
                    if (mScanListener != null)
                        mScanListener.onScanStart(EsBleScanner.this);

                }
            });
    }

    @Override
    public void stopScan() {
        super.stopScan();
        synchronized (deviceMap) {
            deviceMap.clear();
        }
        if (mBluetoothAdapter != null)
            mBluetoothAdapter.stopLeScan(mLeScanCallback);

        UI_HANDLER.post(new Runnable() {

            @Override
            public void run() {
                if (mScanListener != null)
                    mScanListener.onScanStop(EsBleScanner.this);

            }
        });

    }

}
