package com.valrevia.sim.sdk;

import com.valrevia.sim.ble.AppConfigStore;

import java.lang.reflect.Field;

/**
 * Robolectric keeps static fields from one test to the next: this drops the SDK's singletons so
 * each test starts with a fresh ValreviaSim on its own Application.
 */
public final class SdkReset {

    private SdkReset() {
    }

    public static void reset() throws Exception {
        if (ValreviaSim.myHeartThread != null) {
            ValreviaSim.myHeartThread.quit();
        }
        ValreviaSim.mConnectionState = 0;
        ValreviaSim.connecting = false;
        ValreviaSim.activityCount = 0;
        ValreviaSim.foreground = false;
        ValreviaSim.myHeartThread = null;
        ValreviaSim.pendingRequest = null;
        ValreviaSim.receivedResponse = null;
        ValreviaSim.setSyncTimeout(10000);
        set(ValreviaSim.class, "instance");
        set(ValreviaSim.class, "bluetoothReceiver");
        set(ValreviaSim.class, "communicateManager");
        set(BleConnModel.class, "BleConn");
        set(SdkCommunicateManager.class, "instance");
        set(AppConfigStore.class, "appCfgStore");
        set(Class.forName("com.ellato.sdkShanghaiCA.NzBleUtil"), "mNzBleUtil");
    }

    private static void set(Class<?> cls, String name) throws Exception {
        Field f = cls.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, null);
    }
}
