/*
 * Restarts a connection when Bluetooth comes back on. It listens for adapter state broadcasts, and
 * on STATE_ON it posts an auto-connect message to the shared handler. It does so only if the SDK
 * is open, the app is in the foreground and the link is not in state 16. A connect(...) call that
 * had to switch the adapter on (it calls enable() and schedules no scan) therefore carries on once
 * the adapter is ready.
 */
package com.valrevia.sim.sdk;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class BluetoothReceiver extends BroadcastReceiver {

    private ValreviaSim owner;

    public BluetoothReceiver(ValreviaSim owner) {
        super();
        this.owner = owner;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        new StringBuilder("** ON RECEIVE **").append(action);
        // A broadcast without EXTRA_STATE falls back to ERROR, which lands in a no-op case.
        final int state = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
        switch (state) {
            case BluetoothAdapter.STATE_OFF:
                break;
            case BluetoothAdapter.STATE_ON: {
                new StringBuilder("BluetoothReceiver:").append(toString());
                new StringBuilder("[onReceive] current state = ON:").append(owner.closed).append(ValreviaSim.foreground);
                if (!owner.closed && ValreviaSim.foreground && ValreviaSim.mConnectionState != 16) {
                    // ConnectHandler runs WHAT_AUTO_CONNECT as owner.connect(), which replays the
                    // name and PIN saved by the last connect(...) call.
                    ValreviaSim.handler.sendEmptyMessageDelayed(ValreviaSim.WHAT_AUTO_CONNECT, 50);
                }
            }
            break;
            case BluetoothAdapter.ERROR:
                break;
            default:
                break;
        }

    }
}
