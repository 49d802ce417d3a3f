/*
 * Connects a classic Bluetooth key through the shared Communicator, then authenticates it before
 * reporting success. connect() registers a listener, starts the driver connection and calls
 * connectionLock.lock(). Each driver callback for this device's address sets the state and calls
 * unlock(). connect() then returns whether the state is 2. Authentication runs on a new thread
 * through the inherited doAuth().
 */
package com.mividex.slotapi;

import com.mividex.driver.bluetooth.classic.Communicator;
import com.mividex.driver.bluetooth.classic.ConnectionListener;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;

class EsBluetoothClassicDevice extends EsBluetoothDevice {
    final static String TAG = EsBluetoothClassicDevice.class.getSimpleName();
    final EsLock connectionLock = new EsLock();
    private final ConnectionListener driverListener = new ConnectionListener() {
        @Override
        public void OnConnected(String address) { // 收到连接成功的消息，并不表示该设备就能使用了。还需要提交密钥进行认证操作之后才能使用。
            // The Communicator is a single shared instance, so callbacks for other addresses are
            // ignored here.
            if (address.equals(getDeviceInfo().getAddress())) {
                // doAuth() runs on its own thread, not inside the driver callback.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        if (doAuth()) {
                            LogUtil.i(TAG, "***~~~ classic connect auth success setState:2");
                            setState(2);
                            connectionLock.unlock();
                        } else {
                            LogUtil.i(TAG, "***~~~ classic connect auth fail setState:0");
                            setState(0);
                            // unlock() must come before disconnect(): disconnect() is synchronized
                            // on this object, and connect() holds that monitor until
                            // connectionLock.lock() returns.
                            connectionLock.unlock();
                            disconnect();
                        }
                    }
                }).start();
            }
        }

        @Override
        public void OnConnectFailed(String address) {
            // 收到连接失败的消息，表示该设备无法建立有效的连接。
            if (address.equals(getDeviceInfo().getAddress())) {
                LogUtil.i(TAG, "***~~~ classic connect fail setState:0");
                setState(0);
                connectionLock.unlock();
            }
        }

        @Override
        public void OnConnectLost(String address) {
            if (address.equals(getDeviceInfo().getAddress())) {
                LogUtil.i(TAG, "***~~~ classic connect lost setState:0");
                setState(0);
                connectionLock.unlock();
            }
        }
    };

    EsBluetoothClassicDevice(EsDeviceInfo deviceInfo) {
        super(deviceInfo);
    }

    @Override
    public synchronized boolean connect() {
        // The base connect() may change connectionType to 3 for SPP-mode keys, so it must run
        // before autoReconnect is computed; its return value (always false) is ignored.
        super.connect();
        if (getDeviceInfo().address == null) {
            setState(0); // 设备不存在了
            return false;
        }
        // The listener is set before the driver connect so that no result callback is missed.
        getCommunicator().setConnectionListener(driverListener);
        LogUtil.i(TAG, "***~~~ classic connecting setState:1");
        LogUtil.i(TAG, "device address:" + this.getDeviceInfo().getAddress());
        setState(1);

        // 先注册事件监听，再建立连接，等待连接结果事件。
        LogUtil.d(TAG, "start connect");

        boolean autoReconnect = (getDeviceInfo().connectionType != 3);//只有spp模式的key才不自动重连
        getCommunicator().connect(getDeviceInfo().getAddress(), autoReconnect);
        connectionLock.lock();
        // Only a successful doAuth() sets state 2; a failed connection, a lost link or a failed
        // auth leaves 0.
        return getState() == 2;
    }

    @Override
    public synchronized void disconnect() {
        getCommunicator().disconnect();
        LogUtil.i(TAG, "***~~~ classic invoke disconnect setState:0");
        setState(0);
    }

    protected Communicator getCommunicator() {
        return Communicator.getInstance(LibUtil.getApplicationContext());
    }

    @Override
    protected int getCommunicatorType() {
        return 8;
    }

    @Override
    public synchronized int sendApdu(byte[] cmd, int cmdLength, byte[] resp, int[] respLength) {
        // The method is synchronized like connect() and disconnect(), so an APDU cannot be sent
        // while a connect on this instance is still pending.
        return getCommunicator().sendApdu(cmd, cmdLength, resp, respLength);
    }
}
