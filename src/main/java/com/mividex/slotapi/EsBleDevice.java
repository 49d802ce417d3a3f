package com.mividex.slotapi;

import com.mividex.config.EsBleConfig;
import com.mividex.driver.ble.ApduBridge;
import com.mividex.driver.ble.ApduChannel;
import com.mividex.driver.ble.BluetoothDeviceManager;
import com.mividex.driver.ble.GattConnection;
import com.mividex.util.LibUtil;
import com.mividex.util.LogUtil;

/**
 * BLE device whose connect blocks the caller until the GATT link is authenticated, or until a
 * disconnect is reported. State is 1 during the attempt. The connect callback stores the channel,
 * attaches it to ApduBridge and runs doAuth on a new thread, which sets state 2 or 0 and releases
 * connectionLock. The disconnect callback sets state 0 and releases it too. The version and key
 * queries return defaults until a channel has been stored. sendApdu goes through ApduBridge.
 */
class EsBleDevice extends EsBluetoothDevice{

    static final String TAG = EsBleDevice.class.getSimpleName();
    
    /**
     * Set only in onConnect. Neither disconnect nor onDisconnect clears it.
     */
    ApduChannel mBleComm = null;
    /**
     * connect calls lock() on this and waits, and the connect and disconnect callbacks call
     * unlock().
     */
    final EsLock connectionLock = new EsLock();

    public EsBleDevice(EsDeviceInfo deviceInfo) {
        super(deviceInfo);
        setBleParam();
    }
    
    private void setBleParam(){
        // Default BLE parameters are written on a background thread, and the constructor does not
        // wait for them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                EsBleConfig config = EsBleConfig.getInstance(LibUtil.getApplicationContext());
                config.setDefaultParam();
            }
        }).start();
    }

    public synchronized boolean connect() {
        super.connect();
        LogUtil.i(getClass().getSimpleName(), "** le connect start, address: "
                + getDeviceInfo().address);

        if (getDeviceInfo().address == null) {
            LogUtil.i(TAG, "** le connect fail for empty address");
            setState(0);
            return false;
        }

        LogUtil.i(TAG, "***~~~ le conncting setState:1");
        // State 1 while connecting. Only the callbacks below, or a rejected request, set 2 or 0.
        setState(1);
        if (BluetoothDeviceManager
                .getInstance(LibUtil.getApplicationContext()).connect(
                        getDeviceInfo().getAddress(),
                        new GattConnection.ConnectListener() {

                            @Override
                            public void onConnect(ApduChannel channel,
                                    String ret) {
                                LogUtil.i(TAG,"connected");

                                mBleComm = channel;
                                byte status = mBleComm.getStatus();
                                LogUtil.i(TAG,"GetPairingOperation() bond status: " + status);

                                ApduBridge.attach(mBleComm);
                                // Authentication runs off the callback thread. unlock comes before
                                // disconnect because connect still holds this object's lock while
                                // it waits, and disconnect is synchronized: calling it first would
                                // wait on connect forever.
                                new Thread(new Runnable() {
                                    public void run() {
                                        if (doAuth()) {
                                            LogUtil.i(TAG,"***~~~ le connect auth success setState:2");
                                            setState(2);
                                            connectionLock.unlock();
                                        } else {
                                            LogUtil.i(TAG,"***~~~ le connct auth fail setState:0");
                                            setState(0);
                                            connectionLock.unlock();
                                            disconnect();
                                        }
                                    }
                                }).start();
                            }
                        }, new GattConnection.DisconnectListener() {
                            public void onDisconnect(ApduChannel channel,
                                    String ret, int errorCode) {
                                LogUtil.i(TAG,"disconnected");
                                LogUtil.i(TAG,"***~~~ le disconnect setState:0");
                                setState(0);
                                connectionLock.unlock();
                            }
                        })) {
            LogUtil.i(TAG,"connectionLock.lock()");
            // Waits only when the manager accepted the request. Otherwise the state is reset to 0
            // and connect returns false.
            connectionLock.lock();
        } else {
            setState(0);
        }
        LogUtil.i(TAG,"connection will return");
        // The result is whatever state the callbacks left. For example, a failed auth sets 0, so
        // connect returns false.
        return getState() == 2;
    }

    public synchronized void disconnect() {
        if (mBleComm != null) {
            LogUtil.i(TAG,"mBleComm.Disconnect()");
            mBleComm.disconnect();
        }
    }

    /**
     * Returns 0 when no channel has been stored.
     */
    protected int getBondStatus() {
        if (mBleComm != null) {
            return mBleComm.getStatus();
        }
        return 0;
    }

    @Override
    protected int getCommunicatorType() {
        return 16;
    }

    public String getFirmwareVersion() {
        if (mBleComm != null) {
            return mBleComm.getFirmwareVersion();
        }
        return null;
    }

    public int getKeyType() {
        if (mBleComm != null) {
            return mBleComm.getKeyType();
        }
        return 0;
    }

    public String getSoftwareVersion() {
        if (mBleComm != null) {
            return mBleComm.getSoftwareVersion();
        }
        return null;
    }

    public synchronized int sendApdu(final byte[] sendBuffer, int sendLength,
            final byte[] resultBuffer, int recvLength[]) {
        return ApduBridge.sendApdu(sendBuffer, sendLength, resultBuffer,
                recvLength);
    }

}
