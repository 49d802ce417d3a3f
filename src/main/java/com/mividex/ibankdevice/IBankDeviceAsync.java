/*
 * Callback-based counterpart of IBankDevice. Each device operation returns void and reports an int
 * error together with a typed result through a DeviceResultListener. Operations that need
 * confirmation on the device take a DeviceResultEventListener, so a single object receives both
 * the progress events and the final result. Output that the blocking interface writes into a
 * ByteArrayOutputStream arrives here as a byte[] result. The state queries and the listener
 * registration stay synchronous.
 */
package com.mividex.ibankdevice;

import android.bluetooth.BluetoothDevice;

public interface IBankDeviceAsync extends IBankDeviceCommon {

    /**
     * T is Void for operations that produce no data, and byte[] where a certificate, signature,
     * decrypted text or request is returned.
     */
    interface DeviceResultListener<T> {
        void onResult(int error, T result);
    }

    /**
     * Combines the event callback and the result callback so that one implementation can follow
     * the confirmation steps and then receive the outcome.
     */
    interface DeviceResultEventListener<T> extends IBankDevice.DeviceEventListener,
            DeviceResultListener<T> {

    }

    void connect(int type, byte[] key, DeviceResultListener<Void> listener);

    void connect(BluetoothDevice btDevice, byte[] key, DeviceResultListener<Void> listener);

    void disconnect(DeviceResultListener<Void> listener);

    int getType();

    int getConectionState();

    boolean isConnected();

    void addConnectStatusListener(OnConnectStatusChangedListener listener);

    void removeConnectStatusListener(OnConnectStatusChangedListener listener);

    void getBatteryStatus(DeviceResultListener<BatteryStatus> listener);

    void getDeviceInfo(DeviceResultListener<DeviceInfo> listener);

    void verifyPin(String pin, int pinType, DeviceResultEventListener<Void> listener);

    void changePin(String oldPin, String newPin, int pinType, DeviceResultEventListener<Void> listener);

    void importKeyPair(String keyId, int keyUsage, int algorithm, byte[] keypair,
                       DeviceResultListener<Void> listener);

    void asymDecrypt(String paddingType, int keyUsage, int keyIndex, byte[] cipherText,
                     DeviceResultEventListener<byte[]> listener);

    /**
     * Unlike the blocking generateCompleteP10, this form has no int[] modulusBits argument.
     */
    void generateCompleteP10(String subjectDn, String paddingType, boolean hashType, int keyIndex,
                             int p10Fmt, int algId, DeviceResultEventListener<byte[]> listener);

    void readCertificate(int certType, int certIndex, DeviceResultListener<byte[]> listener);

    void writeCertificate(byte[] cert, String keytype, int certType, int certIndex,
                          DeviceResultListener<Void> listener);

    void signHashValue(String keytype, int keyIndex, byte[] hash,
                       DeviceResultEventListener<byte[]> listener);

    void signMessage(String keytype, String p7Args, int keyIndex, byte[] message,
                     DeviceResultEventListener<byte[]> listener);

    void rotateScreen(int degrees, DeviceResultListener<Void> listener);
}
