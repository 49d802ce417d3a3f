package com.mividex.config;

import android.content.Context;

/**
 * Settings of the slot library by device type (1 audio, 2 Bluetooth, 4 USB): how PINs are
 * converted, authenticated and changed, how APDUs are sent, and which audio key (client id) this
 * app accepts. Bluetooth keys must pass the pairing authentication. Values come from
 * {@link Constant}; 0 is each group's first mode.
 */
public class EsConfig {

    private static EsConfig sInstance = null;

    private final int pinConvertMode = Constant.PinConvertMode.PIN_CONVERT_MODE_MD5;
    private final int pinExtAuthMode = Constant.PinExtAuthMode.EXT_AUTH_MODE_3DES112_OLD;
    private final int pinChangeMode = Constant.PinChangeMode.CHANGE_PIN_MODE_3DES112_CM1;
    private final int apduMode = Constant.ApduSendMode.DEFAULT_TYPE;
    /**
     * 0: any audio key is accepted.
     */
    private final int clientId = 0;
    private final boolean requireAuth = true;
    /**
     * null: serial numbers are checked against EsSerialNumber's own pattern.
     */
    private final String snPattern = null;

    private EsConfig() {
    }

    /**
     * One instance per process; the context may be null.
     */
    public static synchronized EsConfig createInstance(Context context) {
        if (sInstance == null) {
            sInstance = new EsConfig();
        }
        return sInstance;
    }

    public int getPinConvertMode(int deviceType) {
        return pinConvertMode;
    }

    public int getPinExtAuthMode(int deviceType) {
        return pinExtAuthMode;
    }

    public int getPinChangeMode(int deviceType) {
        return pinChangeMode;
    }

    public int getApduMode(int deviceType) {
        return apduMode;
    }

    public int getClientId(int deviceType) {
        return clientId;
    }

    public boolean isRequireAuth() {
        return requireAuth;
    }

    public String getSNPattern() {
        return snPattern;
    }
}
