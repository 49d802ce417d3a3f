/*
 * Waits for a remote host to open a Bluetooth connection through the shared BluetoothComm and
 * reports it as one device with the fixed id DEFAULT_BLUETOOTH_ID. BluetoothComm events drive
 * deviceMap: event 2 creates or reuses the device and marks it state 2. Event 3 removes it and
 * marks it 0. Any other event is reported as an error event. start() must be called before any
 * events arrive.
 */
package com.mividex.slotapi;

import com.mividex.driver.nativeHelper.BluetoothComm;
import com.mividex.util.LibUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <strong>（被动）</strong>蓝牙连接器，用于监测蓝牙连接创建，并通知上层模块使用新建立的连接进行操作。
 * <p/>
 * 这个类需要的权限有：{@code BLUETOOTH android.permission.BLUETOOTH}<br/> {@code BLUETOOTH_ADMIN
 * android.permission.BLUETOOTH_ADMIN}
 */
class EsBluetoothPassiveConnector extends EsBaseDeviceConnector {
    public static final int DEFAULT_BLUETOOTH_ID = 0x02000001;
    private BluetoothComm btComm;
    EsBluetoothPassiveConnector() {
        btComm = BluetoothComm.getInstance(LibUtil.getApplicationContext());
        // Field initializers run before the constructor body whatever their position in the
        // source, so eventListener is already set here.
        btComm.setEventListener(eventListener);
    }
    /**
     * 保存连接过的设备对象
     */
    Map<Integer, EsDevice> deviceMap = Collections.synchronizedMap(new HashMap<Integer, EsDevice>());
    private BluetoothComm.EventListener eventListener = new BluetoothComm.EventListener() {
        @Override
        public void onEvent(int event) {
            if (event == 2) {
                EsDevice dev = createDevice();
                dev.setState(2);
                notifyListener(new EsEvent(2, dev.getId()));
            } else if (event == 3) {
                // After removal, the next event 2 builds a new device object. With no stored
                // device, the event is still reported under the default id.
                EsDevice dev = deviceMap.remove(DEFAULT_BLUETOOTH_ID);
                if (dev != null) {
                    dev.setState(0);
                }
                notifyListener(new EsEvent(0, dev != null ? dev.getId() : DEFAULT_BLUETOOTH_ID));
            } else if (event == 4) {
                // Event 4 and every other unlisted code become error events (type 4), each with
                // its own error code.
                notifyListener(new EsEvent(4, DEFAULT_BLUETOOTH_ID, -530573565));
            } else {
                notifyListener(new EsEvent(4, DEFAULT_BLUETOOTH_ID, -530573567));
            }
        }
    };

    @Override
    public EsDevice createDevice() {
        EsDevice dev = null;
        // EsBluetoothPassiveDevice.getId() always returns DEFAULT_BLUETOOTH_ID, so the put key
        // matches this lookup and at most one device is stored.
        if (deviceMap.containsKey(DEFAULT_BLUETOOTH_ID)) {
            dev = deviceMap.get(DEFAULT_BLUETOOTH_ID);
        } else {
            dev = new EsBluetoothPassiveDevice();
            deviceMap.put(dev.getId(), dev);
        }
        return dev;
    }

    @Override
    public EsDevice getDevice(int id) {
        return deviceMap.get(id);
    }

    @Override
    public List<EsDevice> getDeviceList() {
        // A copied snapshot, so later map changes do not show in the returned list.
        List<EsDevice> all = new ArrayList<>(deviceMap.values());
        return Collections.unmodifiableList(all);
    }

    @Override
    public synchronized void start(int timeout) {
        // Listening starts before the adapter is made discoverable; timeout is passed straight
        // through.
        btComm.start();
        btComm.makeDiscoverable(timeout);
    }

    @Override
    public synchronized void stop() {
        btComm.stop();
    }

}
