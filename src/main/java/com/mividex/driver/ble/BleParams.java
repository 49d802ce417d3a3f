/*
 * Holds process-wide BLE tuning values in static fields: write type, post-write delay,
 * service-discovery delay, connection intervals and a few fixed settings. Write type and delay
 * each have a per-model default, computed by detectDeviceQuirks from Build.MODEL, and an override
 * that wins once a setter marks it. getParams refreshes the defaults and returns effective and
 * default values through one-element arrays.
 */
package com.mividex.driver.ble;

import android.os.Build;

import com.mividex.driver.util.LogUtil;

public final class BleParams {
    private static int defaultDelay = 0;
    private static boolean defaultWriteType = false;
    /**
     * Set by setDelay or setWriteTypeAndDelay; nothing in this class clears it, so getDelay
     * returns overriddenDelay from then on.
     */
    private static boolean delayOverridden = false;
    private static int overriddenDelay = 0;
    private static boolean writeType = false;
    /**
     * Set by setWriteType or setWriteTypeAndDelay and never cleared here.
     */
    private static boolean writeTypeOverridden = false;
    /**
     * Set by detectDeviceQuirks for a listed model and never reset to false, unlike the two
     * defaults.
     */
    private static boolean specialDevice = false;
    private static int discoverServiceDelay = 0;
    /**
     * Both intervals are stored and returned as given; nothing keeps min below max.
     */
    private static int minInterval = 6;
    private static int maxInterval = 16;
    /**
     * extraDelay, connectTimeout and retryCount have no setter, so their getters always return
     * these initial values.
     */
    private static int extraDelay = 0;
    private static int connectTimeout = 0x2bc;
    private static int retryCount = 0;
    private static String hwModel;
    private static String osVersion;
    private static String manufacturer;

    static {
        // Empty values make detectDeviceQuirks fill each field from Build on first use and keep it
        // afterwards.
        hwModel = "";
        osVersion = "";
        manufacturer = "";
    }

    public static void setDiscoverServiceDelay(int ms) {
        BleParams.discoverServiceDelay = ms;
    }

    public static void setWriteType(boolean type) {
        BleParams.writeType = type;
        BleParams.writeTypeOverridden = true;
    }

    public static void setWriteTypeAndDelay(boolean type, int delay) {
        BleParams.delayOverridden = true;
        BleParams.writeTypeOverridden = true;
        BleParams.overriddenDelay = delay;
        BleParams.writeType = type;
    }

    /**
     * Any argument may be null to skip that value; each non-null array needs length at least 1.
     * detectDeviceQuirks runs first, so the defaults match the current model.
     */
    public static void getParams(boolean[] writeType, int[] delay, boolean[] defaultWriteType, int[] defaultDelay, boolean[] specialDevice) {
        detectDeviceQuirks();

        if (writeType != null) {
            writeType[0] = BleParams.getWriteType();
        }

        if (delay != null) {
            delay[0] = BleParams.getDelay();
        }

        if (defaultWriteType != null) {
            defaultWriteType[0] = BleParams.defaultWriteType;
        }

        if (defaultDelay != null) {
            defaultDelay[0] = BleParams.defaultDelay;
        }

        if (specialDevice != null) {
            specialDevice[0] = BleParams.specialDevice;
        }
    }


    /**
     * Example: with no override on a model in the write-type list this returns true; after
     * setWriteType(false) it returns false whatever the model.
     */
    public static boolean getWriteType() {
        if (writeTypeOverridden) {
            return writeType;
        } else {
            return defaultWriteType;
        }
    }

    public static int getDelay() {
        if (delayOverridden) {
            return overriddenDelay;
        } else {
            return defaultDelay;
        }
    }

    public static void setDelay(int delay) {
        BleParams.delayOverridden = true;
        BleParams.overriddenDelay = delay;
    }

    public static int getDiscoverServiceDelay() {
        return BleParams.discoverServiceDelay;
    }

    public static void setMinInterval(int interval) {
        BleParams.minInterval = interval;
    }

    /**
     * Resets both defaults to false and 0 on every call, then raises them for matches. Three
     * exact-case model strings set the default write type to true, and four case-insensitive ones
     * set the default delay to 5. Every match also sets specialDevice.
     */
    public static void detectDeviceQuirks() {
        if (BleParams.hwModel == null || BleParams.hwModel.isEmpty()) {
            BleParams.hwModel = Build.MODEL;
        }

        if (BleParams.osVersion == null || BleParams.osVersion.isEmpty()) {
            BleParams.osVersion = Build.VERSION.RELEASE;
        }

        if (BleParams.manufacturer == null || BleParams.manufacturer.isEmpty()) {
            BleParams.manufacturer = Build.MANUFACTURER;
        }

        BleParams.defaultWriteType = false;
        BleParams.defaultDelay = 0;
        if (BleParams.hwModel != null && BleParams.hwModel.equals("OPPO R9 Plustm A")) {
            BleParams.defaultWriteType = true;
            specialDevice = true;
        }

        if (BleParams.hwModel != null && BleParams.hwModel.equals("SM-A9000")) {
            BleParams.defaultWriteType = true;
            specialDevice = true;
        }

        if (BleParams.hwModel != null && BleParams.hwModel.equals("Redmi Note 3")) {
            BleParams.defaultWriteType = true;
            specialDevice = true;
        }

        if (BleParams.hwModel != null && BleParams.hwModel.equalsIgnoreCase("OPPO A33M")) {
            BleParams.defaultDelay = 5;
            specialDevice = true;
        }

        if (BleParams.hwModel != null && BleParams.hwModel.equalsIgnoreCase("KIW-AL10")) {
            BleParams.defaultDelay = 5;
            specialDevice = true;
        }

        if (BleParams.hwModel != null && BleParams.hwModel.equalsIgnoreCase("ATH-AL00H")) {
            BleParams.defaultDelay = 5;
            specialDevice = true;
        }

        if (BleParams.hwModel != null && BleParams.hwModel.equalsIgnoreCase("MI MAX")) {
            BleParams.defaultDelay = 5;
            specialDevice = true;
        }

        LogUtil.i("BleConfig", "mHwModel: " + BleParams.hwModel + "Write type" + defaultWriteType + " delay " + defaultDelay);

    }

    public static void setMaxInterval(int interval) {
        BleParams.maxInterval = interval;
    }

    public static int getMinInterval() {
        return BleParams.minInterval;
    }

    public static int getMaxInterval() {
        return BleParams.maxInterval;
    }

    public static int getExtraDelay() {
        return BleParams.extraDelay;
    }

    public static int getConnectTimeout() {
        return BleParams.connectTimeout;
    }

    public static int getRetryCount() {
        return BleParams.retryCount;
    }
}
