/*
 * Wraps a native slot or device object, created through EsSlotApiJni when the instance is built,
 * behind Java methods for handshake, PIN handling, signing, asymmetric encryption, key pair and
 * certificate management, and application selection. Each operation passes the native handle
 * mObjPtr to a JNI call. A nonzero return code becomes an EsException that is kept in
 * mLastException and then thrown. Native calls are serialized on one class-wide lock that every
 * instance shares. Native calls return results through caller-sized byte arrays plus one-element
 * int arrays carrying the capacity in and the length out. Two-step signing sends the data, then
 * polls for the signature, and can report progress and results to an EsSignListener on the main
 * thread.
 */
package com.mividex.slotapi;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.mividex.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Base for concrete communicator types. A subclass supplies getCommunicatorType, and the listener
 * callbacks cast this object to EsDevice, so a concrete subclass used with a listener must also be
 * an EsDevice.
 */
abstract class EsSlotApiImpl implements EsSlotApi {

    private static final String TAG = EsSlotApiImpl.class.getSimpleName();
    /**
     * Handle value held by mObjPtr until the native object is created; it is also the code of the
     * initial mLastException.
     */
    private static final int INVALID_HANDLE = 0;
    /**
     * Static handler bound to the main looper; all EsSignListener callbacks are posted through it,
     * so they run on the UI thread.
     */
    protected static final Handler UI_THREAD_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * The class object itself serves as the lock, so all instances and all subclasses contend on
     * the same monitor for every guarded native call.
     */
    public static final Object operationLock = EsSlotApiImpl.class;
    /**
     * Holds the code-0 placeholder until the first failure; after that it is replaced with the
     * exception built from the failing return code, just before that exception is thrown.
     */
    protected EsException mLastException = new EsException(INVALID_HANDLE);

    /**
     * Native object pointer passed as the first argument to every EsSlotApiJni call.
     */
    protected long mObjPtr = INVALID_HANDLE;

    /**
     * Called from the base constructor before subclass field initializers run, so an
     * implementation must return a constant and must not read its own instance fields.
     */
    protected abstract int getCommunicatorType();

    /**
     * Returns the same static lock, although the methods below synchronize on operationLock
     * directly.
     */
    protected Object getOperationLock() {
        return operationLock;
    }

    public EsSlotApiImpl() {
        super();
        // Creates the native object for this communicator type; all later calls depend on this
        // handle.
        mObjPtr = EsSlotApiJni.newInstance(getCommunicatorType());
    }

    /**
     * 设置 APDU 发送模式
     *
     * @param apduMode : 发送模式
     */
    protected void setApduSendMode(int apduMode) {
        LogUtil.d(TAG, String.format("apduMode: %d", apduMode));
        // Forwards the mode straight to the native object and only logs it.
        EsSlotApiJni.setApduSendMode(mObjPtr, apduMode);
    }

    /**
     * 设置封装包密码验证模式
     */
    protected void setPinMode(int pinType, int pinSubType, int pinOption) {
        LogUtil.d(TAG, String.format("PinType: %d %d %d", pinType, pinSubType,
                pinOption));
        // Passes the three PIN settings to the native object in the same order that getPinMode
        // returns them.
        EsSlotApiJni.setPinMode(mObjPtr, pinType, pinSubType, pinOption);
    }

    protected int[] getPinMode() throws EsException {
        // The native call fills the three slots; on success the array holds the values in the
        // order pinType, pinSubType, pinOption, matching setPinMode.
        int[] pinInfo = new int[3];
        synchronized (operationLock) {
            int ret = EsSlotApiJni.getPinMode(mObjPtr, pinInfo);
            LogUtil.i(TAG, String.format("getPinMode(0x%08x)", ret));
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
        return pinInfo;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mividex.slotapi.EsSlotApi#doHandshake()
     */
    @Override
    public void doHandshake() throws EsException {
        synchronized (operationLock) {
            int ret = EsSlotApiJni.doHandshake(mObjPtr);
            LogUtil.i(TAG, String.format("doHandshake(0x%08x)", ret));
            // Same pattern as most methods here: any nonzero native code is stored in
            // mLastException and thrown while the lock is still held.
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    @Override
    public void prepare() throws EsException {
        synchronized (operationLock) {
            // Reads the device's initial information on the native side.
            int ret = EsSlotApiJni.readInitInfo(mObjPtr);
            LogUtil.i(TAG, String.format("prepare(0x%08x)", ret));
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mividex.slotapi.EsSlotApi#getBatteryStatus()
     */
    @Override
    public int getBatteryStatus() throws EsException {
        synchronized (operationLock) {
            // One-element out array; the native call writes the battery value into slot 0, which
            // is returned only when the code is 0.
            int[] apiBattery = new int[1];
            int ret = EsSlotApiJni.getBatteryStatus(mObjPtr, apiBattery);
            if (0 == ret) {
                return apiBattery[0];
            } else {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    public byte[] generateRandomBytes(int length) throws EsException {
        byte[] randomBytes;
        synchronized (operationLock) {
            // A negative length throws NegativeArraySizeException before any native call. The
            // native side fills the array in place, so the returned array's length is the
            // requested length.
            randomBytes = new byte[length];
            Arrays.fill(randomBytes, (byte) 0);
            int ret = EsSlotApiJni.generateRandomBytes(mObjPtr, randomBytes);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
        return randomBytes;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mividex.slotapi.EsSlotApi#changePin(int, java.lang.String, java.lang.String)
     */
    @Override
    public boolean changePin(int pinType, String oldPin, String newPin) throws EsException {
        synchronized (operationLock) {
            // Null and empty PINs are both passed to native code as an empty string.
            String oldPin_ = TextUtils.isEmpty(oldPin) ? "" : oldPin;
            String newPin_ = TextUtils.isEmpty(newPin) ? "" : newPin;
            int ret = EsSlotApiJni.changePin(mObjPtr, oldPin_, newPin_);
            LogUtil.saveSd(0 == ret ? "\u4fee\u6539\u5bc6\u7801:\u6210\u529f"
                    : "\u4fee\u6539\u5bc6\u7801:\u5931\u8d25");
            LogUtil.i(TAG, String.format("changePin(0x%08x)", ret));
            // A return code that EsException.isPinError recognises, meaning a result of 0 or more,
            // is reported as false rather than thrown. For example, a wrong old PIN returns false,
            // while a transport error throws.
            if (0 == ret || EsException.isPinError(ret) >= 0) {
                return (0 == ret);
            }
            mLastException = new EsException(ret);
            throw mLastException;
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mividex.slotapi.EsSlotApi#verifyPin(int, java.lang.String)
     */
    @Override
    public boolean verifyPin(int pinType, String pin) throws EsException {
        synchronized (operationLock) {
            // Null or empty PIN becomes an empty string before the native call.
            String pin_ = TextUtils.isEmpty(pin) ? "" : pin;
            int ret = EsSlotApiJni.verifyPin(mObjPtr, pin_);
            LogUtil.saveSd(0 == ret ? "\u9a8c\u8bc1\u5bc6\u7801:\u6210\u529f"
                    : "\u9a8c\u8bc1\u5bc6\u7801:\u5931\u8d25");
            LogUtil.i(TAG, String.format("verifyPin(0x%08x)", ret));
            // Same split as changePin: 0 returns true, codes recognised as PIN errors return
            // false, and all other codes throw.
            if (0 == ret || EsException.isPinError(ret) >= 0) {
                return (0 == ret);
            }
            mLastException = new EsException(ret);
            throw mLastException;
        }
    }

    public void setCharset(String charSet) throws EsException {
        // Null or empty input is rejected before locking, with the same error code used for empty
        // input by the signing methods.
        if (TextUtils.isEmpty(charSet)) {
            mLastException = new EsException(-530567164);
            throw mLastException;
        }
        synchronized (operationLock) {
            int ret = EsSlotApiJni.setCharset(mObjPtr, charSet);
            if (0 != ret) {
                LogUtil.i(TAG, String.format("signMessage(0x%08x)", ret));
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // 加签/验签
    // /////////////////////////////////////////////////////////////////////////

    /*
     * (non-Javadoc)
     *
     * @see com.mividex.slotapi.EsSlotApi#signMessage(int, int, java.lang.String, java.lang.String)
     */
    @Override
    public byte[] signMessage(int index, int hashAlg, String szMes, String charSet)
            throws EsException {
        // Null or empty text is rejected with the input error code before the lock is taken.
        if (TextUtils.isEmpty(szMes)) {
            mLastException = new EsException(-530567164);
            throw mLastException;
        } else {

            LogUtil.i(TAG, String.format("signMesesage:\n%s", szMes));
            synchronized (operationLock) {
                // Only UTF-8 and GBK are kept; any other or empty name falls back to UTF-8 (see
                // getCharsetName).
                charSet = getCharsetName(charSet);

                byte[] message = null;
                try {
                    message = szMes.getBytes(charSet);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                int ret;
                byte[] signData = null;
                // If encoding failed, the input error code is reused so that the failure path
                // below throws.
                if (null == message) {
                    ret = -530567164;
                } else {
                    int msgLen = message.length;

                    // The signature buffer is 4096 bytes; nSignLen carries that capacity into the
                    // native call and the actual signature length back out.
                    byte[] abySignData = new byte[4096];
                    int[] nSignLen = {
                        abySignData.length
                    };
                    LogUtil.i("**~JNI Msg length", msgLen + "");
                    ret = EsSlotApiJni.sign2GData(mObjPtr, index, hashAlg, message, msgLen, abySignData,
                            nSignLen);
                    if (0 == ret) {
                        // Trims the fixed buffer to the reported length, for example 4096 bytes
                        // down to 256 when nSignLen[0] comes back as 256.
                        signData = new byte[nSignLen[0]];
                        System.arraycopy(abySignData, 0, signData, 0, nSignLen[0]);
                    }
                }

                LogUtil.i(TAG, String.format("signMessage(0x%08x)", ret));
                // The success or failure entry is saved with LogUtil.saveSd before the method
                // returns or throws.
                if (0 != ret) {
                    LogUtil.saveSd("\u4e8c\u4ee3\u7b7e\u540d:\u5931\u8d25");
                    mLastException = new EsException(ret);
                    throw mLastException;
                }
                LogUtil.saveSd("\u4e8c\u4ee3\u7b7e\u540d:\u6210\u529f");
                return signData;
            }
        }
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mividex.slotapi.EsSlotApi#signMessage(int, int, byte[])
     */
    @Override
    public byte[] signMessage(int index, int hashAlg, byte[] message) throws EsException {
        // Same flow as the String overload, but the bytes are signed as given, with no charset
        // conversion.
        if (null == message) {
            mLastException = new EsException(-530567164);
            throw mLastException;
        }

        LogUtil.i(TAG, String.format("signMesesage:\n%s", message));
        synchronized (operationLock) {

            byte[] signData = null;
            int ret;
            // 4096-byte output buffer; nSignLen is the capacity on input and the signature length
            // on output.
            byte[] abySignData = new byte[4096];
            int[] nSignLen = {
                abySignData.length
            };
            LogUtil.i("**~JNI Msg length", message.length + "");
            ret = EsSlotApiJni.sign2GData(mObjPtr, index, hashAlg, message, message.length,
                    abySignData, nSignLen);

            if (0 == ret) {
                signData = new byte[nSignLen[0]];
                System.arraycopy(abySignData, 0, signData, 0, nSignLen[0]);
            }

            LogUtil.i(TAG, String.format("signMessage(0x%08x)", ret));
            if (0 != ret) {
                LogUtil.saveSd("\u4e8c\u4ee3\u7b7e\u540d:\u5931\u8d25");
                mLastException = new EsException(ret);
                throw mLastException;
            }
            LogUtil.saveSd("\u4e8c\u4ee3\u7b7e\u540d:\u6210\u529f");
            return signData;
        }
    }

    /**
     * 字符集转化为UTF-8和GBK，默认为UTF-8
     *
     * @param charSetName
     */
    private String getCharsetName(String charSetName) {
        // Normalises case with Locale.CHINESE and accepts only two names. Examples: "gbk" becomes
        // "GBK", "utf-8" becomes "UTF-8", "ISO-8859-1" becomes "UTF-8", and null becomes "UTF-8".
        if (!TextUtils.isEmpty(charSetName)) {
            String charSetName_toUpperCase = charSetName.toUpperCase(Locale.CHINESE);
            if ("UTF-8".equals(charSetName_toUpperCase) || "GBK".equals(charSetName_toUpperCase)) {
                charSetName = charSetName_toUpperCase;
            } else {
                charSetName = "UTF-8";
            }
        } else {
            charSetName = "UTF-8";
        }
        return charSetName;
    }

    /*
     * (non-Javadoc)
     *
     * @see com.mividex.slotapi.EsSlotApi#signMessage(int, int, java.lang.String,
     * java.lang.String, com.mividex.slotapi.EsSignListener)
     */
    @Override
    public void signMessage(final int nIdx, final int nHashAlg, final String szMes,
            final String charSetName, final EsSignListener listener) {
        synchronized (operationLock) {
            // Returns at once. A new thread runs the blocking overload with a 400 ms polling
            // period, and the outcome reaches the caller only through the listener. The thrown
            // EsException is printed and not rethrown.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        signMessage(nIdx, nHashAlg, szMes, charSetName, listener,
                                400);
                    } catch (EsException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * 阻塞模式2代加签（使用该方法不需要反复调用获取签名方法）
     *
     * @param index 证书index
     * @param hashAlg 指定哈希算法
     * @param szMes 待签名数据以字符串形式传入
     * @param charSet 对待签名数据使用何种字符集进行编码
     * @param listener 回调方法，可以通过实现该回调方法实时监听加签状态及获取得到的加签数据
     * @param pollingPeriod 指定加签数据获取的时间间隔
     * @throws EsException
     */
    protected byte[] signMessage(final int index, final int hashAlg, final String szMes,
            final String charSet, final EsSignListener listener, final int pollingPeriod)
            throws EsException {

        int errNo;
        byte[] signData = null;

        // Empty text skips sending, but errNo still flows to the listener callback and the throw
        // at the end, so a listener always receives one onSignResult.
        if (TextUtils.isEmpty(szMes)) {
            errNo = -530567164;
        } else {
            // 发送数据
            errNo = sign2GSendMessage(index, hashAlg, szMes, charSet);
            // Besides 0, the same code that keeps the polling loop running is accepted here as a
            // successful send.
            if ((errNo == 0) || (errNo == -530485503)) {
                // 设备显示数据
                if (null != listener) {
                    // Tells the listener that the data is now shown on the key. The cast to
                    // EsDevice requires the concrete subclass to implement it.
                    UI_THREAD_HANDLER.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSignMessageShowOnKey((EsDevice) EsSlotApiImpl.this);
                        }
                    });
                }

                // 开始轮询
                int ret;
                ByteArrayOutputStream outByte = new ByteArrayOutputStream(8192);
                // Each poll takes and releases the lock inside sign2GGetResponse, so other calls
                // such as cancelSignMessage can run between polls. The buffer is reset so only the
                // last response is kept, and every iteration sleeps pollingPeriod ms, including
                // the final one.
                do {
                    outByte.reset();
                    ret = sign2GGetResponse(outByte);
                    LogUtil.i(TAG, "sign2GGetResponse");
                    try {
                        Thread.sleep(pollingPeriod);
                    } catch (Exception e) {
                    }
                } while (-530485503 == ret);

                // Rewrites this result to the code that cancelSignMessage also accepts as a
                // successful cancel, so callers see one code for that case.
                if (-530486650 == ret) {
                    ret = -530485256;
                }

                // A successful poll with no bytes leaves signData null, so the method can return
                // null without throwing.
                if ((ret == 0) && (outByte.size() > 0)) {
                    signData = outByte.toByteArray();
                }

                errNo = ret;
            }
        }

        // 回调函数，主动调用
        if (null != listener) {
            // The result is posted to the listener before any exception is thrown, so the listener
            // sees failures too.
            UI_THREAD_HANDLER.post(new SignResultTask(this, listener, errNo, signData));
        }

        if (0 != errNo) {
            mLastException = new EsException(errNo);
            throw mLastException;
        }

        return signData;
    }

    /**
     * 开始签名功能(有加密锁)
     *
     * @param index 签名证书的 index
     * @param hashAlg 签名方式
     * @param message 需要签名的字符串
     * @param charSet 字符集
     * @return 错误码，0 表示成功
     */
    private int sign2GSendMessage(final int index, final int hashAlg, final String message,
            String charSet) {

        // Starts as the input error code, which is returned unchanged when the message is empty or
        // cannot be encoded.
        int ret = -530567164;

        if (!TextUtils.isEmpty(message)) {
            synchronized (operationLock) {
                charSet = getCharsetName(charSet);

                byte[] data = null;
                try {
                    data = message.getBytes(charSet);
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                if (null != data) {
                    // The normalised charset is set on the native object before the encoded bytes
                    // are sent.
                    EsSlotApiJni.setCharset(mObjPtr, charSet);
                    int msgLen = data.length;

                    ret = EsSlotApiJni.sign2GSendData(mObjPtr, index, hashAlg, data, msgLen);
                }
                LogUtil.i(TAG, String.format("signSendMessage(0x%08x)", ret));
            }
        }

        return ret;
    }

    /**
     * 2代数据加签（轮询获取签名数据）
     *
     * @param outContent 返回的签名数据
     * @return 错误码，0 表示签名数据已写入 outContent
     */
    private int sign2GGetResponse(OutputStream outContent) {
        int ret;
        synchronized (operationLock) {
            // Each poll uses an 8192-byte buffer; nSignLen returns how many bytes of it are valid.
            byte[] signData = new byte[8192];
            int[] nSignLen = {
                signData.length
            };
            ret = EsSlotApiJni.sign2GGetResponse(mObjPtr, signData, nSignLen);
            if (ret == 0) {
                try {
                    // Only the reported length is appended to the caller's stream, and only when
                    // the code is 0.
                    outContent.write(signData, 0, nSignLen[0]);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return ret;
    }

    /**
     * 取消签名
     *
     * @return 是否取消签名成功
     */
    @Override
    public boolean cancelSignMessage() {
        int ret;
        synchronized (operationLock) {
            // Cancelling holds the shared lock, so it runs only between polls of a signing loop on
            // another thread.
            ret = EsSlotApiJni.sign2GCancel(mObjPtr);
            if (ret == 0) {
                return true;
            } else if (ret == -530485256) {
                return true;
            }
        }
        return false;
    }

    @Override
    public byte[] signHashValue(int index, int hashAlg, byte[] hashData) throws EsException {
        byte[] signData = null;
        // Rejects null with the input error code, without recording it in mLastException.
        if (null == hashData) {
            throw new EsException(-530567164);
        }
        synchronized (operationLock) {
            byte[] abySignData = new byte[4096];
            int[] nSignLen = {
                abySignData.length
            };

            // Signs the given data directly via sign1GData, selecting the key by index and naming
            // hashAlg. The output uses a 4096-byte buffer with in/out length.
            int ret = EsSlotApiJni.sign1GData(mObjPtr, index, hashAlg, hashData, hashData.length,
                    abySignData, nSignLen);

            if (0 != ret) {
                LogUtil.saveSd("\u4e00\u4ee3\u7b7e\u540d:\u5931\u8d25");
                mLastException = new EsException(ret);
                throw mLastException;
            } else {
                LogUtil.saveSd("\u4e00\u4ee3\u7b7e\u540d:\u6210\u529f");
            }
            signData = new byte[nSignLen[0]];

            System.arraycopy(abySignData, 0, signData, 0, nSignLen[0]);
            LogUtil.i(TAG, String.format("signHashValue(0x%08x)", ret));
        }
        return signData;
    }

    public byte[] signHashValue(int index, byte[] hashData) throws EsException {
        byte[] signData = null;
        // Null input is thrown with the input error code without updating mLastException.
        if (null == hashData) {
            throw new EsException(-530567164);
        }
        synchronized (operationLock) {
            byte[] abySignData = new byte[4096];
            int[] nSignLen = {
                abySignData.length
            };

            // Variant that passes no hash algorithm; the key is chosen by index alone.
            int ret = EsSlotApiJni.sign1GDataWithouIndex(mObjPtr, index, hashData, hashData.length,
                    abySignData, nSignLen);

            if (0 != ret) {
                LogUtil.saveSd("\u4e00\u4ee3\u7b7e\u540d:\u5931\u8d25");
                mLastException = new EsException(ret);
                throw mLastException;
            } else {
                LogUtil.saveSd("\u4e00\u4ee3\u7b7e\u540d:\u6210\u529f");
            }

            // Copies only the reported signature length out of the 4096-byte buffer.
            signData = new byte[nSignLen[0]];
            System.arraycopy(abySignData, 0, signData, 0, nSignLen[0]);
            LogUtil.i(TAG, String.format("signHashValue(0x%08x)", ret));
        }
        return signData;
    }

    @Override
    public byte[] asymEncrypt(int index, byte[] inputData) throws EsException {
        if (null == inputData) {
            mLastException = new EsException(-530567164);
            throw mLastException;
        }
        synchronized (operationLock) {
            // Output capacity is the input length plus 512. For example, a 100-byte input gets a
            // 612-byte buffer, and retSize then trims the result.
            byte[] enCryptData = new byte[inputData.length + 512];
            int[] retSize = {
                enCryptData.length
            };
            int ret = EsSlotApiJni.asymEncrypt(mObjPtr, index, inputData, inputData.length,
                    enCryptData, retSize);
            if (0 == ret) {
                byte[] resultData = new byte[retSize[0]];
                System.arraycopy(enCryptData, 0, resultData, 0, retSize[0]);
                return resultData;
            } else {
                LogUtil.i(TAG, String.format("asymEncrypt(0x%08x)", ret));
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }

    }

    @Override
    public byte[] asymDecrypt(int index, byte[] inputData) throws EsException {
        if (null == inputData) {
            mLastException = new EsException(-530567164);
            throw mLastException;
        } else {
            synchronized (operationLock) {
                // Output capacity is the input length plus 128; the result is trimmed to the
                // length the native call reports.
                byte[] deCryptData = new byte[inputData.length + 128];
                int[] retSize = {
                    deCryptData.length
                };
                int ret = EsSlotApiJni.asymDecrypt(mObjPtr, index, inputData, inputData.length,
                        deCryptData, retSize);
                if (0 == ret) {
                    byte[] resultData = new byte[retSize[0]];
                    System.arraycopy(deCryptData, 0, resultData, 0, retSize[0]);
                    return resultData;
                } else {
                    LogUtil.i(TAG, String.format("asymEncrypt(0x%08x)", ret));
                    mLastException = new EsException(ret);
                    throw mLastException;
                }
            }
        }
    }

    @Override
    public byte[] asymDecryptWithoutIndex(String containerName, int nChipID, int nKeyLen,
            byte[] inputData) throws EsException {
        if (null == inputData) {
            mLastException = new EsException(-530567164);
            throw mLastException;
        } else {
            synchronized (operationLock) {
                // Null input is rejected first; a null containerName then throws
                // NullPointerException at getBytes.
                byte[] deCryptData = new byte[inputData.length + 128];
                int[] retSize = {
                    deCryptData.length
                };
                // 容器名以 0 结尾
                byte[] containerNameBytes = new byte[containerName.getBytes().length + 1];
                // The name is encoded with the platform default charset, and the extra last byte
                // stays 0. For example, "abc" becomes the four bytes a, b, c, 0.
                System.arraycopy(containerName.getBytes(), 0, containerNameBytes, 0,
                        containerName.getBytes().length);

                int ret = EsSlotApiJni.asymDecryptWithoutIndex(mObjPtr, containerNameBytes,
                        nChipID, nKeyLen, inputData, inputData.length, deCryptData, retSize);
                if (0 == ret) {
                    byte[] resultData = new byte[retSize[0]];
                    System.arraycopy(deCryptData, 0, resultData, 0, retSize[0]);
                    return resultData;
                } else {
                    LogUtil.i(TAG, String.format("asymDecrypt(0x%08x)", ret));
                    mLastException = new EsException(ret);
                    throw mLastException;
                }
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    // 密钥对管理
    // /////////////////////////////////////////////////////////////////////////

    public void importKeyPairSKF(String containerName, int nChipID, int nKeyLen, byte[] keyData)
            throws EsException {
        synchronized (operationLock) {
            // Imports into a named container via importKeyPairWithoutIndex with the final flag
            // false; keyData is passed through as given.
            int ret = EsSlotApiJni.importKeyPairWithoutIndex(mObjPtr, containerName, nChipID,
                    nKeyLen, keyData, false);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }

    }

    public void importKeyPairCFCA(String containerName, int nChipID, int nKeyLen, byte[] keyData)
            throws EsException {
        synchronized (operationLock) {
            // Calls importKeyPair with a key flag of 0 and the final flag true, unlike the SKF
            // variants, which pass false.
            int ret = EsSlotApiJni.importKeyPair(mObjPtr, containerName, nChipID, nKeyLen, 0,
                    keyData, true);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    public void importKeyPairSKF(String containerName, int nChipID, int nKeyLen, int nKeyFlag,
            byte[] keyData) throws EsException {
        synchronized (operationLock) {
            // Same native call as importKeyPairCFCA but with a caller-supplied key flag and the
            // final flag false.
            int ret = EsSlotApiJni.importKeyPair(mObjPtr, containerName, nChipID, nKeyLen, nKeyFlag,
                    keyData, false);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    public EsDevice.EsKeyPair generateKeypair(String containerName, int asymAlgorithm, int keyPairType,
            int usage) throws EsException {
        EsDevice.EsKeyPair keyPair = null;
        int[] nIdx = new int[1];
        synchronized (operationLock) {
            // The native call writes the new key pair's index into nIdx[0].
            int ret = EsSlotApiJni.generateKeypair(mObjPtr, containerName, asymAlgorithm, keyPairType,
                    usage, nIdx);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
        // Built after the lock is released. readPublicKey takes the lock again, so a failure there
        // throws even though the key pair was already generated.
        keyPair = new EsDevice.EsKeyPair();
        keyPair.asymAlgorithm = asymAlgorithm;
        keyPair.keyPairIndex = nIdx[0];
        keyPair.keyPairType = keyPairType;
        keyPair.usage = usage;
        keyPair.publicKey = readPublicKey(nIdx[0]);
        return keyPair;
    }

    @Override
    public void removeKeypair(int nChipID, int nKeyLen, int nKeyType) throws EsException {
        synchronized (operationLock) {
            // Removes by chip, key length and key type instead of by index.
            int ret = EsSlotApiJni.removeKeypairByAlgAndUsage(mObjPtr, nChipID, nKeyLen, nKeyType);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    @Override
    public void removeKeypair(int nIdx, int nKeyLen) throws EsException {
        synchronized (operationLock) {
            // Removes the key pair at the given index.
            int ret = EsSlotApiJni.removeKeypair(mObjPtr, nIdx, nKeyLen);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    public EsDevice.EsPublicKey readPublicKey(int index) throws EsException {
        EsDevice.EsPublicKey publicKey = null;
        int[] nBits = new int[1];
        int[] nType = new int[1];
        // Two 512-byte buffers receive the key's two components; nPSize and nQSize return their
        // real lengths.
        byte[] byP = new byte[512];
        int[] nPSize = {
            byP.length
        };
        byte[] byQ = new byte[512];
        int[] nQSize = {
            byQ.length
        };

        synchronized (operationLock) {
            int ret = EsSlotApiJni.readPublicKey(mObjPtr, index, nBits, nType, byP, nPSize, byQ,
                    nQSize);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }

        // A type of 1 is treated as RSA, with the first component as modulus N and the second as
        // exponent E. Any other type is built as SM2, with the components as coordinates X and Y.
        if (nType[0] == 1) {
            EsRSAPublicKey rsaPublicKey = new EsRSAPublicKey();
            rsaPublicKey.setModLength(nBits[0]);
            byte[] N = new byte[nPSize[0]];
            System.arraycopy(byP, 0, N, 0, nPSize[0]);
            rsaPublicKey.setN(N);
            byte[] E = new byte[nQSize[0]];
            System.arraycopy(byQ, 0, E, 0, nQSize[0]);
            rsaPublicKey.setE(E);
            publicKey = rsaPublicKey;
        } else {
            EsSM2PublicKey sm2PublicKey = new EsSM2PublicKey();
            sm2PublicKey.setModLength(nBits[0]);
            byte[] x = new byte[nPSize[0]];
            System.arraycopy(byP, 0, x, 0, nPSize[0]);
            sm2PublicKey.setX(x);
            byte[] y = new byte[nQSize[0]];
            System.arraycopy(byQ, 0, y, 0, nQSize[0]);
            sm2PublicKey.setY(y);
            publicKey = sm2PublicKey;
        }
        return publicKey;

    }

    @Override
    public int[] getPinInfo(int nChipID) throws EsException {
        int[] nRetry = null;
        synchronized (operationLock) {
            // The native call fills three bytes of PIN retry information.
            byte[] byRetry = new byte[3];
            int ret = EsSlotApiJni.getPinRetry(mObjPtr, byRetry);
            if (0 != ret) {
                LogUtil.e(TAG, String.format("getPinInfo(0x%08x)", ret));
                mLastException = new EsException(ret);
                throw mLastException;
            }
            nRetry = new int[3];
            // Each byte is widened with sign extension, so a byte 0xFF would appear as -1.
            nRetry[0] = byRetry[0];
            nRetry[1] = byRetry[1];
            nRetry[2] = byRetry[2];
            LogUtil.i(TAG, "getPinRetry: " + nRetry[0] + " " + nRetry[1] + " " + nRetry[2]);
        }
        return nRetry;
    }

    @Override
    public int[] getKeyPairList(int nChipID) throws EsException {
        // Capacity of 255 entries goes in through nCounter; the native call returns the actual
        // count there.
        int[] nCounter = {
            255
        };
        int[] nKeyPairArray = new int[255];
        synchronized (operationLock) {
            int ret = EsSlotApiJni.getKeyPairList(mObjPtr, nChipID, nKeyPairArray, nCounter);
            if (0 != ret) {
                LogUtil.e(TAG, String.format("getKeyPairList(0x%08x)", ret));
                mLastException = new EsException(ret);
                throw mLastException;
            }

            // Only the first nCounter[0] indices are copied, so an empty list returns a
            // zero-length array.
            int[] keyPairArray = new int[nCounter[0]];
            for (int i = 0; i < keyPairArray.length; ++i) {
                keyPairArray[i] = nKeyPairArray[i];
            }

            LogUtil.i(TAG,
                    String.format("getKeyPairList(0x%08x): size=%d", ret, keyPairArray.length));
            return keyPairArray;

        }

    }

    public byte[] sendSlotApdu(byte[] message) throws EsException {
        byte[] data = null;
        synchronized (operationLock) {
            // Responses can use up to 4096 bytes; nSigLen returns the real length. A null message
            // throws NullPointerException at message.length.
            byte[] sig = new byte[4096];
            int[] nSigLen = new int[1];
            nSigLen[0] = sig.length;

            int ret = EsSlotApiJni.sendSlotApdu(mObjPtr, message, message.length, sig, nSigLen,
                    true);
            if (ret == 0) {
                data = new byte[nSigLen[0]];
                System.arraycopy(sig, 0, data, 0, data.length);
            } else {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }

        return data;
    }

    public int getKeyPairAlg(int keyIndex) throws EsException {
        // Returns the first value from getPubKeyProperty, which is the flag the native call
        // writes.
        int[] property = getPubKeyProperty(keyIndex);
        return property[0];
    }

    public int getKeyPairUsage(int keyIndex) throws EsException {
        // Returns the second value from getPubKeyProperty, which is the value the native call
        // writes as chip ID.
        int[] property = getPubKeyProperty(keyIndex);
        return property[1];
    }

    protected int[] getPubKeyProperty(int keyIndex) throws EsException {
        int[] nFlag = new int[1];
        int[] nChipID = new int[1];

        synchronized (operationLock) {
            int ret = EsSlotApiJni.readPubKeyProperty(mObjPtr, keyIndex, nFlag, nChipID);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }

        // Packs the two out-values as {flag, chipID}.
        return new int[] { nFlag[0], nChipID[0] };
    }

    /**
     * 获取系统最后一次错误
     */
    public EsException getLastException() {
        // Returns the code-0 placeholder until some failing call has stored its exception.
        return mLastException;
    }

    @Override
    protected void finalize() throws Throwable {
        // Only logs the handle value when the object is finalized.
        super.finalize();
        LogUtil.d(TAG, "finalize: " + mObjPtr);
    }

    public byte[] readCert(int index, int type) throws EsException {
        byte[] certData = null;
        synchronized (operationLock) {
            // Reads a certificate of the given type into a 4096-byte buffer and trims it to the
            // reported size.
            byte[] byCert = new byte[4096];
            int[] nRetSize = new int[1];
            nRetSize[0] = byCert.length;
            int ret = EsSlotApiJni.readCertWithType(mObjPtr, index, type, byCert, nRetSize);
            if (0 == ret) {
                LogUtil.saveSd("\u8bfb\u53d6\u8bc1\u4e66:\u6210\u529f");
                certData = new byte[nRetSize[0]];
                System.arraycopy(byCert, 0, certData, 0, certData.length);
            } else {
                LogUtil.e(TAG, String.format("readCert(0x%08x)", ret));
                LogUtil.saveSd("\u8bfb\u53d6\u8bc1\u4e66:\u5931\u8d25");
                mLastException = new EsException(ret);
                throw mLastException;

            }
            LogUtil.i(TAG, "readCert len: " + certData.length);

        }
        return certData;
    }

    @Override
    public byte[] readCert(int index) throws EsException {
        byte[] certData = null;
        synchronized (operationLock) {
            byte[] byCert = new byte[4096];
            int[] nRetSize = new int[1];
            nRetSize[0] = byCert.length;
            // Same as the typed overload but selects the certificate by index only.
            int ret = EsSlotApiJni.readCert(mObjPtr, index, byCert, nRetSize);
            if (0 == ret) {
                LogUtil.saveSd("\u8bfb\u53d6\u8bc1\u4e66:\u6210\u529f");
                certData = new byte[nRetSize[0]];
                System.arraycopy(byCert, 0, certData, 0, certData.length);
            } else {
                LogUtil.e(TAG, String.format("readCert(0x%08x)", ret));
                LogUtil.saveSd("\u8bfb\u53d6\u8bc1\u4e66:\u5931\u8d25");
                mLastException = new EsException(ret);
                throw mLastException;

            }
            LogUtil.i(TAG, "readCert: " + index + " len: " + certData.length);

        }
        return certData;
    }

    public void writeCertificate(int nIndex, byte[] certData) throws EsException {
        synchronized (operationLock) {
            // Writes certData to the given slot; any nonzero code is thrown.
            int ret = EsSlotApiJni.writeCertificate(mObjPtr, nIndex, certData);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    public void writeCertificate(byte[] certData) throws EsException {
        synchronized (operationLock) {
            // Writes the certificate without a slot index.
            int ret = EsSlotApiJni.writeCertificateWithOutIndex(mObjPtr, certData);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    @Override
    public String getMediaId() throws EsException {
        String id = null;
        synchronized (operationLock) {
            // Buffer of 65 bytes for the media ID; nRetsize returns how many bytes are valid.
            byte[] MediaID = new byte[65];
            int[] nRetsize = new int[1];
            nRetsize[0] = MediaID.length;
            int ret = EsSlotApiJni.getMediaId(mObjPtr, MediaID, nRetsize);
            if (0 != ret) {
                LogUtil.e(TAG, String.format("getMediaID(0x%08x)", ret));
                LogUtil.saveSd("\u83b7\u53d6\u8bbe\u5907ID:\u5931\u8d25");
                mLastException = new EsException(ret);
                throw new EsException(ret);
            }
            LogUtil.saveSd("\u83b7\u53d6\u8bbe\u5907ID:\u6210\u529f");
            try {
                // Decodes exactly the reported byte count as US-ASCII; if decoding failed, id
                // would stay null and is returned as such.
                id = new String(MediaID, 0, nRetsize[0], "US-ASCII");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            LogUtil.i(TAG, String.format("getMediaID(0x%08x): %s", ret,
                    (TextUtils.isEmpty(id) ? "Error" : id)));
        }
        return id;
    }

    public void clearCache() {
        synchronized (operationLock) {
            LogUtil.i(TAG, "clearCache");
            LogUtil.saveSd("\u6e05\u7406\u7f13\u5b58:\u6210\u529f");
            // Clears the native object's cache while holding the lock.
            EsSlotApiJni.clearCache(mObjPtr);
        }
    }

    public void enumApplication(List<String> app) throws EsException {
        byte[] nameList = new byte[2048];
        int[] nRetSize = new int[1];
        nRetSize[0] = nameList.length;
        synchronized (operationLock) {
            int ret = EsSlotApiJni.enumApplication(mObjPtr, nameList, nRetSize);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
            // 名称之间以 0 分隔
            int count = 0;
            // Splits the reported bytes at each 0. For example, with nRetSize 5 and bytes
            // 'A','B',0,'C',0, "AB" is added at the first 0 and "C" at the second. Runs of zeros
            // add nothing, and a name with no 0 after it inside the reported length is not added.
            for (int i = 0; i < nRetSize[0]; ++i) {
                if (nameList[i] != 0) {
                    ++count;

                } else {
                    if (0 != count) {
                        try {
                            app.add(new String(nameList, i - count, count, "US-ASCII"));
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                        count = 0;
                    }

                }
            }
        }
    }

    public void selectApplication(String szAppName) throws EsException {
        synchronized (operationLock) {
            // Selects the named application on the device.
            int ret = EsSlotApiJni.selectApplication(mObjPtr, szAppName);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    public void selectStorage(int nFS) throws EsException {
        synchronized (operationLock) {
            // Selects storage by the number given.
            int ret = EsSlotApiJni.selectStorage(mObjPtr, nFS);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }

    }

    @Override
    public void reverseScreen(int nRevert) throws EsException {
        synchronized (operationLock) {
            // Passes nRevert to the native screen call.
            int ret = EsSlotApiJni.reverseScreen(mObjPtr, nRevert);
            if (0 != ret) {
                mLastException = new EsException(ret);
                throw mLastException;
            }
        }
    }

    /**
     * Carries one signing outcome (listener, error code, signature bytes or null) to the main
     * thread, so onSignResult runs on the UI thread after the worker thread has finished polling.
     */
    private static final class SignResultTask implements Runnable {
        private final EsSlotApiImpl slotApi;
        private final EsSignListener signListener;
        private final byte[] retData;
        private final int errNo;

        SignResultTask(EsSlotApiImpl slotApi, EsSignListener esSignListener, int errorCode, byte[] abyFinalData) {
            this.slotApi = slotApi;
            this.signListener = esSignListener;
            this.errNo = errorCode;
            this.retData = abyFinalData;
        }

        public void run() {
            // Casts the slot object to EsDevice, as the show-on-key callback does.
            this.signListener.onSignResult((EsDevice) this.slotApi, this.errNo, this.retData);
        }
    }
}
