/*
 * Declares the blocking interface to a security device that is reached either by a connection type
 * or by a Bluetooth device, together with a key. Every operation returns an int status, and any
 * data it produces goes into an object the caller passes in, such as BatteryStatus, DeviceInfo, a
 * List of application ids or a ByteArrayOutputStream. PIN verification, PIN change and both
 * signing calls also take a DeviceEventListener, which receives numbered events while the
 * operation runs.
 */
package com.mividex.ibankdevice;

import android.bluetooth.BluetoothDevice;

import java.io.ByteArrayOutputStream;
import java.util.List;

public interface IBankDevice extends IBankDeviceCommon {
    /**
     * The constants form three groups: PIN retry states (0x100 for locked, then 0x101 to 0x106),
     * outcome codes in the 0x201 to 0x205 range, and event ids for the start and end of a
     * confirmation. onDeviceEvent receives an event id along with an extra int value.
     */
    interface DeviceEventListener {
        int CODE_PIN_LOCKED = 0x100;
        int CODE_PIN_REMAIN1 = 0x101;
        int CODE_PIN_REMAIN2 = 0x102;
        int CODE_PIN_REMAIN3 = 0x103;
        int CODE_PIN_REMAIN4 = 0x104;
        int CODE_PIN_REMAIN5 = 0x105;
        int CODE_PIN_REMAIN6 = 0x106;

        int CODE_CONFIRM = 0x201;
        int CODE_SUCCESS = 0x202;
        int CODE_CANCELED = 0x203;
        int CODE_FAILED = 0x205;
        /**
         * The numeric order differs from the declaration order: TIMEOUT (0x204) falls between
         * CANCELED (0x203) and FAILED (0x205).
         */
        int CODE_TIMEOUT = 0x204;
        int EVENT_SIGN_CONFIRM_BEGIN = 0x01;
        int EVENT_VERIFY_PIN_CONFIRM_BEGIN = 0x02;
        int EVENT_CHANGE_PIN_CONFIRM_BEGIN = 0x03;
        /**
         * Each finish id is its begin id with bit 0x80 set, so 0x01 | 0x80 gives 0x81.
         */
        int EVENT_SIGN_CONFIRM_FINISH = 0x81;
        int EVENT_VERIFY_PIN_CONFIRM_FINISH = 0x82;
        int EVENT_CHANGE_PIN_CONFIRM_FINISH = 0x83;

        void onDeviceEvent(int eventCode, int extValue);
    }

    int connect(int type, byte[] key);

    int connect(BluetoothDevice btDevice, byte[] key);

    int disconnect();

    int getType();

    int getConectionState();

    boolean isConnected();

    void addConnectStatusListener(OnConnectStatusChangedListener listener);

    void removeConnectStatusListener(OnConnectStatusChangedListener listener);

    /**
     * The caller supplies the holder object that receives the data, and the return value is only
     * the status.
     */
    int getBatteryStatus(BatteryStatus status);

    int getDeviceInfo(DeviceInfo info);

    int selectApplication(String aid);

    int enumApplication(List<String> aids);

    int verifyPin(String pin, int pinType, DeviceEventListener listener);

    int changePin(String oldPin, String newPin, int pinType, DeviceEventListener listener);

    int importKeyPair(String keyId, int keyUsage, int algorithm, int modulusBits, byte[] keypair);

    /**
     * Overload of the method above that has no modulusBits argument.
     */
    int importKeyPair(String keyId, int keyUsage, int algorithm, byte[] keypair);

    int removeKeypair(int keyUsage, int algorithm, int keyId);

    int asymDecrypt(String padding, int keyUsage, int keyId, byte[] cipherText,
                    ByteArrayOutputStream plain);

    int generateCompleteP10(String dn, String padding, boolean hashAlg, int keyIndex, int p10Fmt,
                            int algIdent, int[] modulusBits, ByteArrayOutputStream encryptedInfo);

    int readCertificate(int certType, int certIndex, ByteArrayOutputStream cert);

    int writeCertificate(byte[] cert, String algorithm, int certType, int certIndex);

    int signHashValue(String algorithm, int keyIndex, byte[] hash, ByteArrayOutputStream p7,
                      DeviceEventListener listener);

    int signMessage(String algorithm, String p7Args, int keyIndex, byte[] message,
                    ByteArrayOutputStream p7, DeviceEventListener listener);

    int rotateScreen(int degrees);
}
