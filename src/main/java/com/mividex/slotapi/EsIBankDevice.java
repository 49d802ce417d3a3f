/*
 * Adapts an EsDevice, obtained from EsDeviceManager, to the IBankDevice interface as a
 * process-wide singleton. Calling connect creates and connects the device and registers
 * onStateChangeListener, which passes each state change on to the registered connect-status
 * listeners. Most operations then check that a connected device is held, select a storage on it,
 * check the PIN retry count, verify the PIN and run the device call. An EsException becomes its
 * error code, and other failures become small integer results. Progress goes to an optional
 * DeviceEventListener through postEvent, and the synchronized methods hold the instance lock for
 * the whole exchange, so they do not interleave with each other on the shared esDevice field.
 */
package com.mividex.slotapi;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mividex.driver.util.BytesUtil;
import com.mividex.ibankdevice.IBankDevice;
import com.mividex.ibankdevice.IBankDeviceCommon;
import com.mividex.security.EsUtils;
import com.mividex.util.LogUtil;
import com.mividex.util.ThreadUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds at most one current EsDevice in esDevice; connect replaces it, disconnect clears it, and
 * every device call reads it afresh.
 */
public class EsIBankDevice implements IBankDevice {

    private static final String TAG = EsIBankDevice.class.getSimpleName();

    /**
     * volatile so the double-checked test in getInstance sees a fully constructed instance from
     * another thread.
     */
    private static volatile EsIBankDevice instance = null;

    /**
     * The device all operations act on; it stays null until a connect creates one, and disconnect
     * or a media id mismatch in connect(int, byte[]) sets it back to null.
     */
    private EsDevice esDevice = null;
    private EsDeviceManager esDeviceManager = null;
    private Context mContext = null;

    /**
     * Keeps the application context rather than the passed one, so the singleton does not hold on
     * to a short-lived context such as an Activity.
     */
    private EsIBankDevice(Context context) {
        mContext = context.getApplicationContext();
        esDeviceManager = EsDeviceManager.getInstance(mContext);
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static EsIBankDevice getInstance(Context context) {
        if (instance == null) {
            synchronized (EsIBankDevice.class) {
                if (instance == null) {
                    instance = new EsIBankDevice(context);
                }
            }
        }
        return instance;
    }

    /**
     * A null listener drops the event; otherwise the onDeviceEvent call is posted to
     * ThreadUtil.UI_THREAD_HANDLER instead of being made inside the device call that raised it.
     */
    final void postEvent(final DeviceEventListener listener, final int eventType, final int eventCode) {
        if (listener != null) {
            ThreadUtil.UI_THREAD_HANDLER.post(new Runnable() {
                @Override
                public void run() {
                    listener.onDeviceEvent(eventType, eventCode);
                }
            });
        }
    }

    /**
     * Maps a requested storage value and key type to a concrete storage id and selects it. Key
     * types 1 and 2 give 2 when the mask 4 is set in storage, else 1; key type 3 gives 6 or 5 the
     * same way. Any other key type returns -1 without touching the device. Example: storage 4 with
     * key type 3 gives 6, and selectStorage(6) then reports 0 or an error code.
     */
    private int selectStorage(int storage, int keyType) {
        int newStorage = -1;
        if (keyType == 1 || keyType == 2) {
            // bit 4 marks SKF storage
            boolean isSKF = (storage & 4) == 4;
            if (isSKF)
                newStorage = 2;
            else
                newStorage = 1;
        } else if (keyType == 3) {
            boolean isSKF = (storage & 4) == 4;
            if (isSKF)
                newStorage = 6;
            else
                newStorage = 5;
        }
        if (newStorage == -1)
            return newStorage;
        return selectStorage(newStorage);
    }

    /**
     * Passes each device state change to every registered listener. The payload is the pairing
     * number for state 4, with the device cast to EsBluetoothDevice, and a fresh empty Object for
     * other states.
     */
    EsDevice.OnStateChangeListener onStateChangeListener = new EsDevice.OnStateChangeListener() {
        @Override
        public void onStateChange(int state, EsDevice device) {
            for (IBankDeviceCommon.OnConnectStatusChangedListener listener : listeners) {
                Object obj = new Object();
                // For state 0 this listener detaches itself from the device; this happens inside
                // the loop, so it runs only when at least one listener is registered, and once per
                // listener.
                if (state == 4)
                    obj = ((EsBluetoothDevice)(device)).getPairingNumber();
                else if (state == 0)
                    device.removeStateListener(onStateChangeListener);
                listener.onStateChange(state ,obj);
            }
        }
    };

    /**
     * Copy-on-write list, so onStateChange can iterate it while add and remove run on other
     * threads.
     */
    List<IBankDeviceCommon.OnConnectStatusChangedListener> listeners = new CopyOnWriteArrayList<IBankDeviceCommon.OnConnectStatusChangedListener>();

    @Override
    public void addConnectStatusListener(IBankDeviceCommon.OnConnectStatusChangedListener listener) {
        // A listener already in the list is not added again, so it is notified once per state
        // change.
        if (!listeners.contains(listener))
            listeners.add(listener);
    }

    @Override
    public synchronized int asymDecrypt(String key, int usage, int algType, byte[] indata,
                                        ByteArrayOutputStream outdata) {
        int ret = 0;

        // Returns NO_DEVICE before logging or writing anything when no device is held or it is not
        // connected.
        if (esDevice == null || (esDevice != null && !esDevice.isConnected()))
            return EsTypeDef.ErrorCode.NO_DEVICE;
        LogUtil.i(TAG, "start asymDecrypt");
        try {
            // The decrypted bytes are appended to outdata. An EsException returns the device error
            // code, and an IOException from the write returns 3.
            outdata.write(esDevice.asymDecryptWithoutIndex(key, usage, algType, indata));
        } catch (EsException e) {
            ret = e.getErrorCode();
            LogUtil.i(TAG, "asymDecrypt failed");
            return ret;
        } catch (IOException e) {
            LogUtil.i(TAG, "asymDecrypt failed");
            return 3;
        }
        LogUtil.i(TAG, "asymDecrypt success");
        return ret;

    }

    @Override
    public synchronized int changePin(String userpin, String newpin, int pin_type, DeviceEventListener listener) {
        // Null PINs return 3 before the connection is checked.
        if (userpin == null || newpin == null)
            return 3;

        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;

        int ret = 0;
        try {
            // The storage named by pin_type is selected before the PIN info is read, so the retry
            // count and the change both apply to PIN 1 of that storage.
            esDevice.selectStorage(pin_type);
            int[] pinInfo = esDevice.getPinInfo(1);
            // pinInfo[0] is the remaining retry count (getDeviceInfo stores it as retry); with
            // none left the method returns 10 without trying the change.
            if (pinInfo[0] == 0) {
                ret = 10;
            } else if (pinInfo[0] != 0) {
                // The event code carries the retry count as 256 plus retries, and a wrong PIN
                // posts one less under type 131. Example: 3 retries posts 259 first, then 258 if
                // the change fails.
                postEvent(listener, 3, 256 + pinInfo[0]);
                if (esDevice.changePin(1, userpin, newpin)) {
                    postEvent(listener, 131, 514);
                    ret = 0;
                } else {
                    postEvent(listener, 131, 256 + pinInfo[0] - 1);
                    ret = 8;
                }
            }
        } catch (EsException e) {
            // Inner error codes are mapped to event codes 516, 515 or 517 for the listener, while
            // the caller still receives the outer error code.
            if (e.getInnerErrorCode() == -530485255) {
                postEvent(listener, 131, 516);
            } else if (e.getInnerErrorCode() == -530485256) {
                postEvent(listener, 131, 515);
            } else {
                postEvent(listener, 131, 517);
            }
            return e.getErrorCode();
        }

        return ret;
    }

    /**
     * Type 1 creates a device from descriptor 1 and, when saveData is given, accepts it only if
     * the device media id equals saveData decoded with the platform default charset. Type 2 looks
     * the device up by saveData and connects it, returning NO_DEVICE when the lookup finds
     * nothing. Any other type returns 3.
     */
    @Override
    public synchronized int connect(int deviceType, byte[] saveData) {
        int ret;
        if (deviceType == 1) {
            // esDevice is replaced before connecting, so after a failed connect it still holds the
            // unconnected device and later calls see isConnected false.
            esDevice = esDeviceManager.createDevice(new EsDeviceDescriptor(1));
            esDevice.addStateListener(onStateChangeListener);
            if (!esDevice.connect()) {
                return 5;
            }
            // Without saveData there is nothing to match, so a successful connect returns 0.
            if (saveData == null)
                return 0;
            try {
                String mediaId = esDevice.getMediaId();
                if (mediaId.equals(new String(saveData)))
                    return 0;
                else {
                    // A different media id disconnects and forgets the device, then returns 14.
                    esDevice.disconnect();
                    esDevice = null;
                    return 14;
                }
            } catch (EsException e) {
                // A failure reading the media id returns 5 and leaves esDevice set.
                ret = 5;
            }
        } else if (deviceType == 2) {
            // saveData is required in this branch because it is the only key for finding the
            // device.
            if (saveData == null)
                return 3;
            LogUtil.i(TAG, "start find device");
            EsDeviceInfo info = esDeviceManager.getDeviceInfoByData(new String(saveData));
            LogUtil.i(TAG, "stop find device");
            if (info != null) {
                esDevice = esDeviceManager.createDevice(new EsDeviceDescriptor(2, info));
                esDevice.addStateListener(onStateChangeListener);
                LogUtil.i(TAG, "start connect device");
                boolean isConnected = esDevice.connect();
                LogUtil.i(TAG, "stop connect device");
                if (isConnected) {
                    ret = 0;
                } else {
                    ret = 5;
                }
            } else {
                ret = EsTypeDef.ErrorCode.NO_DEVICE;
            }
        } else {
            return 3;
        }
        return ret;
    }

    /**
     * Builds the device info directly from the given BluetoothDevice, adding saveData when
     * present. It then creates, registers and connects the device like the type 2 branch of the
     * other connect, returning 0 or 5.
     */
    @Override
    public synchronized int connect(BluetoothDevice bluetoothDevice, byte[] saveData) {
        int ret;
        if (bluetoothDevice == null)
            return 3;


        EsDeviceInfo info = null;
        if (saveData == null) {
            info = EsDeviceInfo.create(bluetoothDevice);
        } else {
            info = EsDeviceInfo.create(bluetoothDevice, 0, saveData);
        }
        esDevice = esDeviceManager.createDevice(new EsDeviceDescriptor(2, info));
        esDevice.addStateListener(onStateChangeListener);
        if (esDevice.connect()) {
            ret = 0;
        } else {
            ret = 5;
        }

        return ret;
    }

    @Override
    public synchronized int disconnect() {
        // Clears esDevice even when it was not connected, so the next operation reports NO_DEVICE
        // until connect runs again; the result is always 0.
        if (esDevice != null && esDevice.isConnected())
            esDevice.disconnect();
        esDevice = null;
        return 0;
    }

    @Override
    public synchronized int enumApplication(List<String> appILabel) {
        if (appILabel == null)
            return 3;

        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;

        try {
            // The device adds application labels to the caller's list; the list is not cleared
            // here first.
            esDevice.enumApplication(appILabel);
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    /**
     * Generates a key pair in the storage chosen from storage and keyType, and builds an unsigned
     * request from its public key and subject. After verifying the PIN it signs the request with
     * the new key and writes the combined request to p10out. On success key[0] receives the new
     * key pair index.
     */
    @Override
    public synchronized int generateCompleteP10(String pin, String subject, boolean b, int keyType,
                                                int storage, int algType, int[] key, ByteArrayOutputStream p10out) {
        if (key == null)
            return 3;

        // usage is 1 only when storage is exactly 4, otherwise 2. Example: storage 4 with keyType
        // 1 selects storage 2 and uses usage 1, while storage 1 with keyType 1 selects storage 1
        // and uses usage 2.
        int usage = 2;
        if (storage == 4)
            usage = 1;

        // Any nonzero result, including -1 for an unknown key type and NO_DEVICE from the inner
        // selectStorage, is reported as 3. Reaching the next step therefore means a connected
        // device is held.
        int ret = selectStorage(storage, keyType);
        if (ret != 0) {
            LogUtil.e(TAG, "invalid usage or asymAlgorith");
            return 3;
        }

        try {
            EsDevice.EsKeyPair esKeyPair = esDevice.generateKeypair(pin, keyType, usage, storage);
            byte[] unsignP10 = EsUtils.generateP10RequestInfo(esKeyPair.publicKey, subject, b); // 不带签名的P10

            // The PIN is checked again before signing; a false result returns 8, leaving the
            // generated key pair in place and key[0] unset.
            if (!esDevice.verifyPin(1, pin))
                return 8;
            byte[] signedDigest = esDevice.signHashValue(esKeyPair.getKeyPairIndex(), algType, unsignP10); // 对unsignedP10签名
            byte[] completed = EsUtils.generateCompleteP10(unsignP10, signedDigest, algType);
            // A null combined request returns 3 and nothing is written.
            if (completed != null) {
                p10out.write(completed);
            } else {
                return 3;
            }
            key[0] = esKeyPair.getKeyPairIndex();
        } catch (EsException e) {
            return e.getErrorCode();
        } catch (IOException e) {
            return 3;
        }
        return 0;
    }

    @Override
    public synchronized int getBatteryStatus(IBankDeviceCommon.BatteryStatus status) {
        if (status == null)
            return 3;
        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        try {
            // The caller's status object is written only when the device call succeeds.
            status.value = esDevice.getBatteryStatus();
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    @Override
    public int getConectionState() {
        // Returns 0 when no device is held; otherwise it returns the device's own state, where 2
        // is what isConnected treats as connected.
        if(esDevice == null)
            return 0;
        return esDevice.getState();
    }

    @Override
    public synchronized int getDeviceInfo(IBankDeviceCommon.DeviceInfo info) {
        if (info == null)
            return 3;
        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        try {
            // Fills the caller's object field by field; if getPinInfo throws, mediaId is already
            // set while the retry fields keep their old values.
            info.mediaId = esDevice.getMediaId();

            // pinInfo for PIN 1 holds the retry count, the maximum retry count and a flag whose
            // value 1 marks a default PIN; the other methods read the same first element.
            int[] pinInfo = esDevice.getPinInfo(1);
            info.retry = pinInfo[0];
            info.maxRetry = pinInfo[1];
            info.isDefaultPin = pinInfo[2] == 1;
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    /**
     * Exposes the held device, which may be null or not connected.
     */
    public EsDevice getEsDevice() {
        return esDevice;
    }

    @Override
    public int getType() {
        // Reports 0 unless a connected device is held.
        if (esDevice == null || (esDevice != null && !esDevice.isConnected()))
            return 0;
        return esDevice.getType();
    }

    @Override
    public int importKeyPair(String pin, int alg, int key_usage, int type, byte[] envelopedData) {
        // Selects storage 6 and ignores the result, then delegates to importKeyPairSKF, which
        // checks the connection itself; type is passed through as signBits.
        selectStorage(6);
        return importKeyPairSKF(pin, alg, key_usage, type, envelopedData);
    }

    @Override
    public int importKeyPair(String pin, int algType, int keyUsage, byte[] envelopedData) {
        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        LogUtil.i(TAG, "envelopedData: " + BytesUtil.byteArrayToInt(envelopedData));
        try {
            esDevice.importKeyPairSKF(pin, algType, keyUsage, envelopedData);
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    /**
     * Same flow as the four-argument importKeyPair, but it calls the device's CFCA import and logs
     * nothing.
     */
    public int importKeyPairCFCA(String pin, int algType, int keyUsage, byte[] envelopedData) {
        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        try {
            esDevice.importKeyPairCFCA(pin, algType, keyUsage, envelopedData);
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    public int importKeyPairSKF(String pin, int algTyp, int keyUsage, int signBits, byte[] envelopedData) {
        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        LogUtil.i(TAG, "envelopedData: " + BytesUtil.byteArrayToInt(envelopedData));
        try {
            esDevice.importKeyPairSKF(pin, algTyp, keyUsage, signBits, envelopedData);
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    @Override
    public boolean isConnected() {
        // Derived from getConectionState, so it is false both when no device is held and for any
        // state other than 2.
        return getConectionState() == 2;
    }

    @Override
    public synchronized int readCertificate(int certType, int keyType, ByteArrayOutputStream certData) {
        int ret = 0;
        // certType must have at least one of the low three bits set and keyType must be 1 or 2.
        // For example, certType 8 gives 8 & 7 = 0 and returns 3.
        if ((certType & 7) == 0 || !(keyType == 1 || keyType == 2) || certData == null)
            return 3;
        if ((esDevice == null) || (esDevice != null && !esDevice.isConnected()))
            return EsTypeDef.ErrorCode.NO_DEVICE;

        byte[] cert = null;
        try {
            cert = esDevice.readCert(keyType, certType);
            // An EsException returns the device code, and an IOException from the write returns 1.
            certData.write(cert);
        } catch (EsException e) {
            ret = e.getErrorCode();
        } catch (IOException e) {
            ret = 1;
        }

        return ret;
    }

    @Override
    public void removeConnectStatusListener(IBankDeviceCommon.OnConnectStatusChangedListener listener) {
        // Removing a listener that is not in the list does nothing.
        if (listeners.contains(listener))
            listeners.remove(listener);
    }

    @Override
    public int removeKeypair(int pin, int keyIndex, int type) {
        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        try {
            esDevice.removeKeypair(pin, keyIndex, type);
        } catch (EsException e1) {
            return e1.getErrorCode();
        }
        return 0;
    }

    @Override
    public int rotateScreen(int i) {
        // Only the values 0, 1 and 2 are accepted, and they are checked before the connection; the
        // value goes to the device's reverseScreen.
        if (i != 1 && i != 0 && i != 2)
            return 3;

        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;

        try {
            esDevice.reverseScreen(i);
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    @Override
    public int selectApplication(String appLabel) {
        if (appLabel == null)
            return 3;

        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        try {
            esDevice.selectApplication(appLabel);
        } catch (EsException e) {
            return e.getErrorCode();
        }
        return 0;
    }

    /**
     * Public single-argument form used by the other methods; a storage of zero or less returns 3
     * without contacting the device. signHashValue, writeCertificate and the five-argument
     * importKeyPair call it without checking the result.
     */
    public int selectStorage(int storage) {
        if (storage <= 0)
            return 3;

        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;

        try {
            esDevice.selectStorage(storage);
        } catch (EsException exception) {
            return exception.getErrorCode();
        }
        return 0;
    }

    /**
     * Selects storage 5 for SM3 hashes and 1 otherwise, checks the retry count, verifies PIN 1 and
     * signs indata with the device's signHashValue. It posts the same 256-plus-retries events as
     * changePin, under types 2 and 130.
     */
    @Override
    public synchronized int signHashValue(String pin, int algType, byte[] indata,
                                          ByteArrayOutputStream outdata, DeviceEventListener listener) {
        if (pin == null || indata == null || outdata == null)
            return 3;

        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        byte[] signData = null;
        int ret = 0;

        try {
            if (algType == EsTypeDef.HASH_ALG_SM3) { // SM2
                selectStorage(5);
            } else {
                selectStorage(1);
            }

            int[] pinInfo = esDevice.getPinInfo(1);
            if (pinInfo[0] == 0) {
                return 10;
            } else {
                postEvent(listener, 2, 256 + pinInfo[0]);
                boolean result;
                try {
                    // An exception from verification posts 517 and returns its code without
                    // signing.
                    result = esDevice.verifyPin(1, pin);
                } catch (EsException e) {
                    postEvent(listener, 130, 517);
                    return e.getErrorCode();
                }

                if (!result) {
                    postEvent(listener, 130, 256 + pinInfo[0] - 1);
                    return 8;
                } else {
                    postEvent(listener, 130, 514);
                    // An EsException from signing falls to the outer catch and returns its code;
                    // no event is posted for it.
                    signData = esDevice.signHashValue(algType, indata);

                    try {
                        outdata.write(signData);
                        ret = 0;
                    } catch (IOException e) {
                        ret = 1;
                    }
                }
            }
        } catch (EsException e) {
            ret = e.getErrorCode();
        }
        return ret;
    }

    /**
     * Chooses a signing key, verifies the PIN and signs indata as text with userId, reporting
     * progress to listener. Returns 10 with no retries left, 11 with no key pairs, 12 when no key
     * fits, 8 for a wrong PIN and 1 when outdata cannot be written.
     */
    @Override
    public synchronized int signMessage(String userId, String pin, int algType, byte[] indata,
                                        ByteArrayOutputStream outdata, DeviceEventListener listener) {
        if (userId == null || pin == null || indata == null || outdata == null)
            return 3;

        int ret = 0;

        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;

        try {
            int[] pinInfo = esDevice.getPinInfo(1);
            if (pinInfo[0] == 0) {
                ret = 10;
                return ret;
            }

            // getKeyPairList(7) supplies the candidate indexes; the first one that passes the
            // usage, algorithm and certificate checks below becomes the signing key.
            int[] keyList = esDevice.getKeyPairList(7);
            if (keyList.length == 0) {
                ret = 11;
                return ret;
            }
            int defaultKeyIndex = -1;
            //get default keyIndex
            for (int i : keyList) {
                int keyUsage = esDevice.getKeyPairUsage(i);
                // A key is skipped when its usage is nonzero and lacks the mask 2, while usage 0
                // is kept. Example: usage 1 is skipped, and usage 2 or 3 is kept.
                if (((keyUsage & 2) != 2) && keyUsage != 0) {
                    continue;
                }
                int keyAlg = esDevice.getKeyPairAlg(i);
                boolean keyAlgMatch = true;
                // SM3 hashes need a key whose algorithm is 3, and any other hash needs one whose
                // algorithm is not 3.
                if ((algType == EsTypeDef.HASH_ALG_SM3 && keyAlg != 3) || (algType != EsTypeDef.HASH_ALG_SM3 && keyAlg == 3)) {
                    keyAlgMatch = false;
                }
                if (keyAlgMatch) {
                    defaultKeyIndex = i;
                    try {
                        // A key whose certificate cannot be read is dropped, and the search
                        // continues with the next index.
                        esDevice.readCert(i);
                        break;
                    } catch (EsException e) {
                        defaultKeyIndex = -1;
                        LogUtil.w(TAG, e.getLocalizedMessage());
                        continue;
                    }
                }
            }
            if (defaultKeyIndex == -1) {
                ret = 12;
                return ret;
            }
            // The certificate is read once more for the chosen key; an error here reaches the
            // outer catch, which returns its code.
            esDevice.readCert(defaultKeyIndex);


            postEvent(listener, 2, 256 + pinInfo[0]);
            boolean result;
            try {
                result = esDevice.verifyPin(1, pin);
            } catch (EsException e) {
                postEvent(listener, 130, 517);
                return e.getErrorCode();
            }
            if (!result) {
                ret = 8;
                postEvent(listener, 130, 256 + pinInfo[0] - 1);
                return ret;
            }

            postEvent(listener, 130, 514);
            // After a correct PIN two events follow: 514 under type 130, then 513 under type 1,
            // before signing starts.
            postEvent(listener, 1, 513);
            String inMessage = "";
            try {
                // indata is decoded as UTF-8 text for the device's signMessage; the
                // default-charset decode is used only when UTF-8 is refused.
                inMessage = new String(indata, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.i(TAG, e.getLocalizedMessage());
                inMessage = new String(indata);
            }
            byte[] signData = null;
            try {
                signData = esDevice.signMessage(defaultKeyIndex, algType, inMessage, userId);
                postEvent(listener, 129, 514);
            } catch (EsException e) {
                // Same inner-code mapping as changePin, posted under type 129; the caller gets the
                // outer error code.
                if (e.getInnerErrorCode() == -530485255) {
                    postEvent(listener, 129, 516);
                } else if (e.getInnerErrorCode() == -530485256) {
                    postEvent(listener, 129, 515);
                } else {
                    postEvent(listener, 129, 517);
                }
                ret = e.getErrorCode();
                return ret;
            }

            try {
                outdata.write(signData);
                ret = 0;
            } catch (IOException e) {
                ret = 1;
            }
            return ret;
        } catch (EsException e) {
            ret = e.getErrorCode();
        }
        return ret;
    }

    /**
     * Uses the same key search, PIN check and events as signMessage, but signs through the
     * listener form of the device's signMessage and waits for its callback. The result comes from
     * the callback: 0 on success, 7 and 6 for the two recognised inner codes, and 1 otherwise.
     */
    public synchronized int signMessageInsert(String userId, String pin, int algType, byte[] indata,
                                               final ByteArrayOutputStream outdata, final DeviceEventListener listener) {
      if (userId == null || pin == null || indata == null || outdata == null)
        return 3;

      int ret = 0;

      if (esDevice == null || !esDevice.isConnected())
        return EsTypeDef.ErrorCode.NO_DEVICE;

      try {
        int[] pinInfo = esDevice.getPinInfo(1);
        if (pinInfo[0] == 0) {
          ret = 10;
          return ret;
        }

        int[] keyList = esDevice.getKeyPairList(7);
        if (keyList.length == 0) {
          ret = 11;
          return ret;
        }
        int defaultKeyIndex = -1;
        //get default keyIndex
        for (int i : keyList) {
          int keyUsage = esDevice.getKeyPairUsage(i);
          if (((keyUsage & 2) != 2) && keyUsage != 0) {
            continue;
          }
          int keyAlg = esDevice.getKeyPairAlg(i);
          boolean keyAlgMatch = true;
          if ((algType == EsTypeDef.HASH_ALG_SM3 && keyAlg != 3) || (algType != EsTypeDef.HASH_ALG_SM3 && keyAlg == 3)) {
            keyAlgMatch = false;
          }
          if (keyAlgMatch) {
            defaultKeyIndex = i;
            try {
              esDevice.readCert(i);
              break;
            } catch (EsException e) {
              defaultKeyIndex = -1;
              LogUtil.w(TAG, e.getLocalizedMessage());
              continue;
            }
          }
        }
        if (defaultKeyIndex == -1) {
          ret = 12;
          return ret;
        }
        esDevice.readCert(defaultKeyIndex);


        postEvent(listener, 2, 256 + pinInfo[0]);
        boolean result;
        try {
          result = esDevice.verifyPin(1, pin);
        } catch (EsException e) {
          postEvent(listener, 130, 517);
          return e.getErrorCode();
        }
        if (!result) {
          ret = 8;
          postEvent(listener, 130, 256 + pinInfo[0] - 1);
          return ret;
        }

        postEvent(listener, 130, 514);
        postEvent(listener, 1, 513);
        String inMessage = "";
        try {
          inMessage = new String(indata, "UTF-8");
        } catch (UnsupportedEncodingException e) {
          LogUtil.i(TAG, e.getLocalizedMessage());
          inMessage = new String(indata);
        }

        // A one-element array, because the anonymous callback can capture only final locals. It
        // starts at 1, which is returned unless the callback stores another value.
        final int[] INTRETVALUE = {1};
        final EsLock lock = new EsLock();

        // the callback stores the result and releases the lock
        esDevice.signMessage(defaultKeyIndex, algType, inMessage, userId, new EsSignListener() {
          @Override
          public void onSignMessageShowOnKey(EsDevice device) {

          }

          @Override
          public void onSignResult(EsDevice device, int result, byte[] signData) {
            // Result 0 writes the signature into outdata; if that write fails, the method still
            // reports 1 and event 517.
            if (result == 0) {
              try {
                outdata.write(signData);
                INTRETVALUE[0] = 0;
                postEvent(listener, 129, 514);
              } catch (IOException e) {
                INTRETVALUE[0] = 1;
                postEvent(listener, 129, 517);
              }
            } else if (result == -530485255) {
              INTRETVALUE[0] = 7;
              postEvent(listener, 129, 516);
            } else if (result == -530485256) {
              INTRETVALUE[0] = 6;
              postEvent(listener, 129, 515);
            } else {
              INTRETVALUE[0] = 1;
              postEvent(listener, 129, 517);
            }
            // Unlocks after every branch, so the waiting caller resumes whatever the result.
            lock.unlock();
          }
        });
        // Waits on the lock that the callback releases before reading INTRETVALUE; meanwhile the
        // synchronized method keeps holding this instance's monitor.
        lock.lock();
        return INTRETVALUE[0];
      } catch (EsException e) {
        ret = e.getErrorCode();
      }
      return ret;
    }

    /**
     * Selects the storage given by type, then verifies PIN 1 there. Returns 10 with no retries
     * left, 8 for a wrong PIN and 0 on success.
     */
    @Override
    public synchronized int verifyPin(String pin, int type, DeviceEventListener listener) {
        if (esDevice == null || !esDevice.isConnected())
            return EsTypeDef.ErrorCode.NO_DEVICE;
        try {
            esDevice.selectStorage(type);

            int[] pinInfo = esDevice.getPinInfo(1);
            if (pinInfo[0] != 0) {
                // Uses the same retry-count events as changePin, but under types 2 and 130.
                postEvent(listener, 2, 256 + pinInfo[0]);

                boolean result;
                try {
                    result = esDevice.verifyPin(1, pin);
                } catch (EsException e) {
                    postEvent(listener, 130, 517);
                    return e.getErrorCode();
                }

                // The event code defaults to the decremented retry count and becomes 514 when the
                // PIN is right, so one event covers both outcomes.
                int errorCode = (256 + pinInfo[0] - 1);
                if (result)
                    errorCode = 514;
                postEvent(listener, 130, errorCode);

                if (!result)
                    return 8;
            } else if (pinInfo[0] == 0) {
                return 10;
            }
        } catch (EsException exception) {
            return exception.getErrorCode();
        }

        return 0;
    }

    /**
     * Picks a storage from certType and the mask 4 in keyType, verifies the PIN there with a
     * listener that ignores events, and writes the certificate to the device. Example: certType 3
     * with keyType 4 uses storage 6, and certType 1 with keyType 0 uses storage 1.
     */
    @Override
    public synchronized int writeCertificate(byte[] cert, String pin, int certType, int keyType) {
        int pinType = 1;
        if (certType == 3) { // SM2 storages
            if ((keyType & 4) == 4) {
                selectStorage(6);
                pinType = 6;
            } else {
                selectStorage(5);
                pinType = 5;
            }
        } else {
            if ((keyType & 4) == 4) {
                selectStorage(2);
                pinType = 2;
            } else {
                selectStorage(1);
            }
        }
        // verifyPin selects pinType again and re-enters this monitor. Its nonzero codes, including
        // NO_DEVICE, are returned as they are, so writeCertificate reaches the device only when
        // connected.
        int ret = verifyPin(pin, pinType, new DeviceEventListener() {
            @Override
            public void onDeviceEvent(int eventType, int eventCode) {

            }
        });
        if (ret != 0)
            return ret;
        try {
            esDevice.writeCertificate(cert);
            return 0;
        } catch (EsException e) {
            return e.getErrorCode();
        }
    }
}
