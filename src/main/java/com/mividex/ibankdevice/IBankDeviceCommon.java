/*
 * Holds the types that the blocking and the asynchronous device interfaces share: the error codes
 * taken over from EsTypeDef, the DeviceInfo and BatteryStatus holders with public mutable fields,
 * and the listener for connection state changes.
 */
package com.mividex.ibankdevice;

import com.mividex.slotapi.EsTypeDef;


public interface IBankDeviceCommon extends EsTypeDef {
    class ErrorCode implements EsTypeDef.ErrorCode {

    }

    class DeviceInfo {
        public String mediaId;
        public int retry;
        public int maxRetry;
        public boolean isDefaultPin;
    }

    interface OnConnectStatusChangedListener {
        int STATE_DISCONNECTED = 0;
        int STATE_CONNECTING = 1;
        int STATE_CONNECTED = 2;
        /**
         * State values skip 3, so code that compares against these constants must not assume a
         * continuous range.
         */
        int STATE_AUTHENTICATION_START = 4;
        int STATE_AUTHENTICATION_FINISH = 5;

        /**
         * connectType is passed as a plain Object, so receivers must cast it themselves.
         */
        void onStateChange(int connectStatus, Object connectType);
    }

    class BatteryStatus {
        public static final int BATTERY_EMPTY = 0;
        public static final int BATTERY_LOW = 1;
        public static final int BATTERY_MID = 2;
        public static final int BATTERY_HIGH = 3;

        public int value;
    }
}
