/*
 * Scan callback that matches devices by the local name that SimUtils parses from the advertisement
 * record, compared with ValreviaSim.bleName. On a match it posts STOP_SCAN and then
 * SCAN_DEVICES_FOUND with the device address. ConnectHandler handles both messages on the main
 * thread.
 */
package com.valrevia.sim.sdk;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.valrevia.sim.util.SimUtils;

class LeScanListener implements BluetoothAdapter.LeScanCallback {
    private ValreviaSim owner;

    LeScanListener(ValreviaSim owner) {
        this.owner = owner;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, int rssi,
                         byte[] scanRecord) {
        // If the SDK was closed while a scan was running, each result asks again for the scan to
        // stop instead of being matched.
        if (owner.closed) {
            ValreviaSim.handler.sendEmptyMessage(ValreviaSim.WHAT_STOP_SCAN_DEVICES);
            return;
        }
        new StringBuilder("scanName:").append(device.getName());
        new StringBuilder("scanAddress:").append(device.getAddress());
        String parserName = SimUtils.parseLocalName(scanRecord);
        new StringBuilder("parserName:").append(parserName);
        new StringBuilder("bleName:").append(ValreviaSim.bleName);
        // With no target name set, nothing matches and the scan runs on until the timeout.
        if (ValreviaSim.bleName == null) {
        } else if (ValreviaSim.bleName.equals(parserName)) {
            ValreviaSim.handler.sendEmptyMessage(ValreviaSim.WHAT_STOP_SCAN_DEVICES);
            // STOP is queued ahead of FOUND; any further matches that arrive before the stop also
            // post FOUND, and the connecting flag drops them.
            ValreviaSim.handler.obtainMessage(ValreviaSim.WHAT_SCAN_DEVICES_FOUND, device.getAddress()).sendToTarget();
        }
    }

}
