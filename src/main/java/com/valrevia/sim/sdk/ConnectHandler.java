/*
 * Runs the connection state machine on the main looper, one message at a time. It handles scan
 * start and stop, device found, scan timeout, status updates, link loss, connected, auto-connect
 * and auto-close. It reads and writes ValreviaSim's static fields: mConnectionState, connecting,
 * callback, bleConn and the heart threads. The usual path is this: START_SCAN starts an LE scan,
 * LeScanListener posts STOP and FOUND with an address, FOUND calls bleConn.connect, and CONNECTED
 * starts both heart threads and reports state 16. Most cases first check owner.closed or the
 * state, so messages still queued after close() do nothing.
 */
package com.valrevia.sim.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ConnectHandler extends Handler {
    private ValreviaSim owner;

    ConnectHandler(ValreviaSim owner, Looper mainLooper) {
        super(mainLooper);
        this.owner = owner;
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case ValreviaSim.WHAT_AUTO_CLOSE:
                autoClose();
                break;
            case ValreviaSim.WHAT_START_SCAN_DEVICES:
                scanLeDevice();
                break;
            case ValreviaSim.WHAT_STOP_SCAN_DEVICES:
                new StringBuilder("scanLeDevice:f:")
                        .append(ValreviaSim.bluetoothAdapter.isDiscovering()).append(" ")
                        .append(owner.scanCallback);
                ValreviaSim.bluetoothAdapter.stopLeScan(owner.scanCallback);
                break;
            case ValreviaSim.WHAT_SCAN_DEVICES_FOUND:
                // The connecting flag lets only the first FOUND after a scan start trigger a
                // connect; scanLeDevice() clears it again before the next scan.
                if (!ValreviaSim.connecting && !owner.closed) {
                    ValreviaSim.connecting = true;
                    ValreviaSim.callback.onConnectionStateChange(23);
                    ValreviaSim.bleConn.connect((String) msg.obj);
                }
                break;
            case ValreviaSim.WHAT_SCAN_DEVICES_TIMEOUT:
                // The timeout was posted by connect(...) connectTimeout seconds earlier; close()
                // removes it, and it reports 27 only if the link never reached 16.
                if (ValreviaSim.mConnectionState != 16 && !owner.closed) {
                    ValreviaSim.callback.onConnectionStateChange(27);
                }
                break;
            case ValreviaSim.WHAT_UPDATE_STATUS:
                // The state is stored before the callback runs, so getConnectionState() called
                // from inside the callback already returns the new value.
                ValreviaSim.mConnectionState = msg.arg1;
                ValreviaSim.callback.onConnectionStateChange(msg.arg1);
                break;

            case ValreviaSim.WHAT_BLUETOOTH_CONNECT_LOST:
                ValreviaSim.callback.onMsgWrite(1);
                if (!owner.closed) {
                    new StringBuilder("reConnect-----------------------mConnectionState:")
                            .append(ValreviaSim.mConnectionState);
                    // In state 15 no reconnect is tried; in any other state the old link is
                    // dropped and a fresh scan starts 50 ms later.
                    if (ValreviaSim.mConnectionState != 15) {
                        ValreviaSim.bleConn.disconnect();
                        ValreviaSim.handler.sendEmptyMessageDelayed(
                                ValreviaSim.WHAT_START_SCAN_DEVICES, 50);
                    }
                }

                break;

            case ValreviaSim.WHAT_CONNECTED:
                // responses reach wirteSync through the heart thread: it runs before anyone hears of 16
                if (ValreviaSim.myHeartThread != null && ValreviaSim.myHeartThread.getHandler() != null
                        && ValreviaSim.myHeartThread.isAlive()) {
                    // Message 8208 makes the old heart thread's looper quit, so a reconnect does
                    // not leave a second response thread running.
                    ValreviaSim.myHeartThread.getHandler().sendEmptyMessage(8208);
                }
                ValreviaSim.myHeartThread = new MyHeartThread(owner, "MyHeartThread");
                ValreviaSim.myHeartThread.start();
                // From here on, incoming responses go to the new thread's HeartThreadHandler
                // (message 8209), which hands them to wirteSync.
                ValreviaSim.bleConn.setmHeartThreadHandler(ValreviaSim.myHeartThread.getHandler());

                // State 16 is set before HeartRunnable starts, because its loop runs only while
                // the state is 16.
                ValreviaSim.mConnectionState = 16;
                ValreviaSim.callback.onConnectionStateChange(ValreviaSim.mConnectionState);

                // Resetting lastActiveTime delays the first heartbeat until 10 s with no wirteSync
                // traffic.
                ValreviaSim.lastActiveTime = System.currentTimeMillis();
                ValreviaSim.heartThread = new Thread(new HeartRunnable(owner));
                ValreviaSim.heartThread.start();
                break;

            case ValreviaSim.WHAT_AUTO_CONNECT:
                owner.connect();
                break;
        }
    }

    private void autoClose() {
        owner.closeBle();
    }

    private void scanLeDevice() {
        new StringBuilder("scanLeDevice:t:")
                .append(ValreviaSim.bluetoothAdapter.isDiscovering()).append(" ")
                .append(owner.scanCallback);
        // A scan starts only when the SDK is open, the adapter is on and no link is in state 16.
        if (!owner.closed && ValreviaSim.bluetoothAdapter.isEnabled()
                && ValreviaSim.mConnectionState != 16) {
            ValreviaSim.connecting = false;
            ValreviaSim.bluetoothAdapter.startLeScan(owner.scanCallback);
        }
    }
}
