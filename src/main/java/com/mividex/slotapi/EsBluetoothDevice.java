/*
 * Holds the device info of a Bluetooth smart-card key and runs host/key authentication through
 * EsSlotApiJni. doAuth() chooses a scan mode from the key's connection type and calls
 * authenticate(). It stores any returned auth data through DeviceInfoDBService. Certain failure
 * codes delete that stored data, and for type-3 keys they also remove the system bond. Each native
 * call on mObjPtr here is made while holding getOperationLock(). The subclass connect() calls this
 * connect() first and then does the transport work.
 */
package com.mividex.slotapi;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.mividex.config.EsConfig;
import com.mividex.slotapi.ext.DataWrapper;
import com.mividex.slotapi.ext.DeviceInfoDBService;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.util.List;

/**
 * 对蓝牙智能卡Key的抽象。提供了连接设备与释放设备的方法。
 */
public abstract class EsBluetoothDevice extends EsDevice {
    static final String TAG = EsBluetoothDevice.class.getSimpleName();
    protected final static boolean BT_COS_COMPATIBILITY_V3V4 = false;
    protected EsDeviceInfo mDeviceInfo = null;
    /**
     * Filled only in scan mode 0, from the digits in the key's prepare reply; otherwise it keeps
     * its last value.
     */
    private String pairNumber = "";
    private boolean mNeedAuth = true;
    private boolean isICBCSecurityCheck = false;

    /**
     * 子类可能在连接过程中需要对设备进行识别，因此把设备信息通过构造方法注入实例。
     */
    protected EsBluetoothDevice(EsDeviceInfo deviceInfo) {
        this.mDeviceInfo = deviceInfo;
    }

    /**
     * 通过反射调用removeBond删除配对
     */
    private boolean cancelBonded() {
        // removeBond is not public API, so it is looked up by reflection; any exception gives
        // false.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        BluetoothDevice device = adapter.getRemoteDevice(this.mDeviceInfo.address);
        if (device == null) {
            return false;
        }
        try {
            Method m = BluetoothDevice.class.getMethod("removeBond");
            return (Boolean) m.invoke(device);
        } catch (Exception e) {
            LogUtil.w(TAG, e.getLocalizedMessage());
            return false;
        }
    }

    /**
     * 删除已经保存的认证数据
     */
    private boolean clearAuthData(String reason) throws EsException {
        Context applicationContext = LibUtil.getApplicationContext();
        DeviceInfoDBService service = new DeviceInfoDBService(applicationContext);
        boolean succeed = service.deleteDeviceInfo(DeviceInfoDBService.copyFrom(mDeviceInfo.toDataWrapper()));
        String tag = ("clearAuthData " + reason + (succeed ? " succeed" : " failed"));
        LogUtil.i(tag);

        // For type 3 the returned flag is overwritten by the bond-removal result, so it no longer
        // reflects the database delete.
        if (mDeviceInfo.connectionType == 3) { // 蓝牙认证保存的key
            succeed = cancelBonded();
            tag = ("cancelBonded " + reason + (succeed ? " succeed" : " failed"));
            LogUtil.i(tag);
        }

        return succeed;
    }

    private static boolean isUseAuthV4(byte[] authData, int connectionType) {
        return (authData != null && (connectionType == 22 || connectionType == 16));
    }

    private void saveAuthData() {
        DataWrapper wrapper = mDeviceInfo.toDataWrapper();
        DeviceInfoDBService service = new DeviceInfoDBService(LibUtil.getApplicationContext());
        boolean succeed = service.insertOrUpdateDeviceInfo(DeviceInfoDBService.copyFrom(wrapper));
        LogUtil.i(TAG, "saveAuthData succeed " + succeed);
    }

    /**
     * 对设备进行认证
     *
     * @return 返回的认证数据
     */
    protected byte[] authenticate(int scanMode, String name, byte[] authData) throws EsException {

        // Example: authData null with scanMode 1 becomes a 1024-byte buffer with scanMode 0. Empty
        // authData with scanMode 0 passes through unchanged.
        if (authData == null || (scanMode != 0 && authData.length == 0)) {// 没有认证数据时按扫描模式处理
            authData = new byte[1024];
            LogUtil.w(TAG, "no authData, try to work as scan mode");
            scanMode = 0;
        }

        synchronized (getOperationLock()) {
            byte[] initBleAuthResult = new byte[4096];
            int[] initBleAuthResultLen = {initBleAuthResult.length};

            byte[] deviceNameBytes;
            try {
                // The local adapter name is sent to the key in the prepare step: UTF-8 first, the
                // platform charset as a fallback.
                deviceNameBytes = BluetoothAdapter.getDefaultAdapter().getName().getBytes("utf-8");
            } catch (UnsupportedEncodingException e) {
                LogUtil.w(TAG, e.getLocalizedMessage());
                deviceNameBytes = BluetoothAdapter.getDefaultAdapter().getName().getBytes();
            }

            int result = EsSlotApiJni.prepareAuthenticate(mObjPtr, scanMode, deviceNameBytes, deviceNameBytes.length,
                    authData, authData.length, initBleAuthResult, initBleAuthResultLen);

            if (result != 0) {
                LogUtil.d(TAG, String.format("prepareAuthenticate 0x%08x", result));
                throw new EsException(result);
            }

            byte[] info = null;
            // Example for mode 0: if prepare reports 30 bytes, info is 26 bytes, with the first 20
            // copied and the rest zero. ASCII digits (between '/' and ':') from index 20 onward
            // form pairNumber, so "1234" followed by a non-digit gives length 4 and "1234".
            if (scanMode == 0) {
                info = new byte[initBleAuthResultLen[0] - 4];
                System.arraycopy(initBleAuthResult, 0, info, 0, 20);

                byte byteTmp = initBleAuthResult[20];// 从第20位开始是pairNumber的数字字符
                int pairNumberByteLenth = 0;
                while (byteTmp > '/' && byteTmp < ':') {
                    pairNumberByteLenth++;
                    byteTmp = initBleAuthResult[20 + pairNumberByteLenth];
                }
                byte[] pairNumberByte = new byte[pairNumberByteLenth];
                System.arraycopy(initBleAuthResult, 20, pairNumberByte, 0, pairNumberByte.length);
                pairNumber = new String(pairNumberByte);
            } else if (scanMode == 1) {
                info = new byte[initBleAuthResultLen[0]];
                System.arraycopy(initBleAuthResult, 0, info, 0, 20);
            }

            LogUtil.i("***~~~ bluetooth auth start setState:4");
            setState(4);

            // The length is an in/out value that prepare overwrote, so it is reset to the full
            // buffer capacity. The buffer contents from prepare are passed on unchanged to
            // authenticate.
            initBleAuthResultLen[0] = initBleAuthResult.length;
            result = EsSlotApiJni.authenticate(mObjPtr, initBleAuthResult, initBleAuthResultLen);
            LogUtil.i("***~~~ bluetooth auth finish setState:5");
            setState(5);

            if (result == 0) {
                return info;
            }
            // On these four codes, the stored auth data for this key is cleared before the
            // exception is thrown.
            if (result == -530486653 || result == -530488384 || result == -530573565
                    || result == -530485255) {
                clearAuthData(name);
            }
            throw new EsException(result);
        }
    }

    /**
     * 删除认证数据
     */
    protected void clearAuthData() throws EsException {
        clearAuthData(getDeviceInfo().getName());
    }

    @Override
    public boolean connect() {
        // Posted to the UI thread; it only logs the bond state and returns early when there is no
        // address.
        UI_THREAD_HANDLER.post(new Runnable() {
            @Override
            public void run() {
                if (mDeviceInfo.address == null) {
                    return;
                }
                BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
                BluetoothDevice device = adapter.getRemoteDevice(mDeviceInfo.address);
                LogUtil.i(TAG, "BluetoothAdapter getBondState(): " + device.getBondState());
            }
        });

        // Type -1, which doAuth() treats as needing no authentication, is never converted to 3.
        boolean isSppKey = mDeviceInfo.connectionType != -1 && mDeviceInfo.isSppMode();
        if (isSppKey) {
            LogUtil.i(TAG, "this key is a spp key");
            mDeviceInfo.connectionType = 3;
        } else {
            LogUtil.i(TAG, "this key is a just work key");
        }

        // Always false; the subclasses decide the real result after calling this.
        return false;
    }

    /**
     * 删除key内的所有配对的主机MAC地址
     */
    public void deleteAllPairedHost() throws EsException {
        int ret;
        synchronized (getOperationLock()) {
            ret = EsSlotApiJni.DeleteAllPairedHost(mObjPtr);
        }
        if (ret != 0) {
            throw new EsException(ret);
        }
        // Local data is cleared only after the key-side delete succeeds; a native error throws
        // first.
        clearAuthData();
    }

    /**
     * 删除key内的指定的配对的主机MAC地址
     */
    public void deletePairedHost(EsPairedHostInfo pairedHostInfo) throws EsException {
        if (pairedHostInfo == null) {
            throw new EsException(-530567164);
        }
        int ret;
        synchronized (getOperationLock()) {
            ret = EsSlotApiJni.DeletePairedHost(mObjPtr, pairedHostInfo.apduBytes, pairedHostInfo.apduBytes.length);
        }
        if (ret != 0) {
            throw new EsException(ret);
        }
        // Local auth data is cleared only when the removed host is this host.
        if (pairedHostInfo.isOwnHost()) {
            clearAuthData();
        }
    }

    /**
     * 使用缓存的认证数据对设备进行认证
     */
    protected boolean doAuth() {
        // 如果免认证，直接返回true
        if (!mNeedAuth) {
            LogUtil.i(TAG, "do not need auth");
            return true;
        }

        if (!EsConfig.createInstance(LibUtil.getApplicationContext()).isRequireAuth()) {
            return true;
        }

        if (mDeviceInfo.connectionType == -1) {// 该连接类型无需认证
            return true;
        }

        // A directly connectable key other than type 3 takes type 2 and the auth data from the
        // matching entry of getDirectlyConnectingDeviceInfo(). With no match, its fields stay
        // unchanged. A type-2 key that can no longer connect directly falls back to type 0, the
        // scan flow.
        if (mDeviceInfo.canConnectDirectly() && mDeviceInfo.connectionType != 3) {
            List<EsDeviceInfo> deviceInfos = EsDeviceManager.getInstance(LibUtil.getApplicationContext()).getDirectlyConnectingDeviceInfo();
            for (EsDeviceInfo deviceInfo : deviceInfos) {
                if (deviceInfo.getAddress().equals(mDeviceInfo.getAddress())) {
                    mDeviceInfo.connectionType = 2;
                    mDeviceInfo.authData = deviceInfo.authData;
                    break;
                }
            }

            LogUtil.i(TAG, "mDeviceInfo.canConnectDirectly()&& mDeviceInfo.connectionType != EsDeviceInfo.CONNECTION_TYPE_SPP");
        } else if (mDeviceInfo.connectionType == 2) {
            mDeviceInfo.connectionType = 0; //执行扫描并连接流程
            LogUtil.i(TAG, "mDeviceInfo.connectionType == EsDeviceInfo.CONNECTION_TYPE_DIRECTLY");
        }

        if (this instanceof EsBleDevice) {
            int bondStatus = ((EsBleDevice) (this)).getBondStatus();
            // A BLE bond status of 2 forces the scan flow (type 0).
            if (bondStatus == 2) {// 绑定记录丢失
                LogUtil.i(TAG, "ble bond record missing, need reconnecting as scan mode");
                mDeviceInfo.connectionType = 0;
            }
        }

        try {
            // The connection type is passed as authenticate()'s scanMode.
            byte[] authData = authenticate(mDeviceInfo.connectionType, mDeviceInfo.name, mDeviceInfo.authData);
            // A null or empty result keeps the previous authData and writes nothing.
            if (authData != null && authData.length > 0) {
                mDeviceInfo.authData = authData;
                saveAuthData();
            }
            return true;
        } catch (EsException e) {
            // This code is treated as success: the current device info is saved and true is
            // returned.
            boolean isExed = e.getInnerErrorCode() == -530486656;
            if (isExed) {
                saveAuthData();
                return true;
            }
            LogUtil.w(TAG, e.getLocalizedMessage());
            LogUtil.i(TAG, "doAuth 认证失败:" + e.getMessage());
            // authenticate() already cleared the stored data for this code. doAuth() then recurses
            // with type 0 so the scan flow is tried.
            if (e.getInnerErrorCode() == -530486653) {
                mDeviceInfo.connectionType = 0;
                return doAuth();
            }
        }
        return false;
    }

    /**
     * 获取该设备现在所有记录的主机mac地址集合
     */
    public List<EsPairedHostInfo> getAllPairedHosts() throws EsException {
        int ret;
        byte[] info = new byte[1024];
        int[] infoLen = {info.length};
        synchronized (getOperationLock()) {
            // infoLen goes in as the 1024-byte capacity and comes back as the parsed length.
            ret = EsSlotApiJni.QueryPairInfo(mObjPtr, info, infoLen);
            if (ret != 0) {
                throw new EsException(ret);
            }
        }
        return EsPairedHostInfo.parseEsPairedHostInfo(info, infoLen[0]);
    }


    public int getConnectionType() {
        // Returns the communicatorType field, not connectionType.
        return mDeviceInfo.communicatorType;
    }

    /**
     * 实例持有的信息，一般用于区分设备。
     */
    public EsDeviceInfo getDeviceInfo() {
        return mDeviceInfo;
    }

    /**
     * 唯一标识
     */
    @Override
    public int getId() {
        // The id is derived from EsDeviceInfo.hashCode(), so it is only as stable as that hash.
        return mDeviceInfo.hashCode();
    }

    public String getPairingNumber() {
        return pairNumber;
    }

    @Override
    public int getType() {
        return 2;
    }

    /**
     * 设置是否需要认证
     */
    public void setNeedAuth(boolean needAuth) {
        this.mNeedAuth = needAuth;
    }

    protected boolean tryAutoPair() {
        // Discovery is cancelled before bonding, and the adapter is enabled if it is off.
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        adapter.cancelDiscovery();
        if (!adapter.isEnabled()) {
            adapter.enable();
        }
        BluetoothDevice device = adapter.getRemoteDevice(this.mDeviceInfo.address);
        // Returns true only when already bonded. Otherwise it starts createBond by reflection and
        // returns false without waiting, so the caller must check again later.
        if (device.getBondState() != BluetoothDevice.BOND_BONDED) {
            try {
                LogUtil.d(TAG, "device not bonded yet");
                Method m = BluetoothDevice.class.getMethod("createBond");
                if ((Boolean) m.invoke(device)) {
                    LogUtil.d(TAG, "auto bonded failed");
                }
            } catch (Exception e) {
                LogUtil.d(TAG, "auto bonded failed");
            }
            return false;
        }
        return true;
    }
}
