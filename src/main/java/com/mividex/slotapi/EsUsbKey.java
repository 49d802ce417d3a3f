/*
 * Adapts EsDevice to USB by creating one instance of a from the application context. Both connect
 * and isConnected only test whether that instance's field b equals 1, so connect does no more than
 * isConnected. APDUs pass to the object in that instance's field a, and disconnect only clears the
 * cache.
 */
package com.mividex.slotapi;

import com.mividex.driver.usb.usbcomm.a;
import com.mividex.util.LibUtil;

/**
 * USB设备连接方式
 */
class EsUsbKey extends EsDevice {

    private a mUsbDeviceHelper = null;

    public EsUsbKey() {
        super();

        mUsbDeviceHelper = new a(LibUtil.getApplicationContext());
    }

    public boolean connect() {
        boolean result = false;
        if (mUsbDeviceHelper.b == 1) {
            result = true;
        }
        return result;
    }

    public void disconnect() {
        clearCache();
    }

    protected int getCommunicatorType() {
        return EsTypeDef.TYPE_USB;
    }

    public int getId() {
        return hashCode();
    }

    public int getType() {
        return EsTypeDef.TYPE_USB;
    }

    public boolean isConnected() {
        boolean result = false;
        if (mUsbDeviceHelper.b == 1) {
            result = true;
        }
        return result;
    }

    /**
     * 发送APDU
     * @param command 发送的命令APDU
     * @param commandLen 发送的命令APDU长度
     * @param response 获取到的回应APDU
     * @param responseLen 输入保存回应APDU的缓冲区长度； 输出返回APDU的长度；
     * @return 0-成功；不成功错误码
     */
    public int sendApdu(byte[] command, int commandLen, byte[] response, int[] responseLen) {
        // Returned unchanged when the helper or its field a is null, so no APDU is sent.
        int result = -530573311;
        if ((mUsbDeviceHelper != null) &&(mUsbDeviceHelper.a != null)) {
            result =
                    mUsbDeviceHelper.a.a(command, commandLen, response, responseLen);
        }
        return result;
    }
}
