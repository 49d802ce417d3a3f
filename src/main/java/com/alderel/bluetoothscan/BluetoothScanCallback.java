/*
 * Integer state codes and the single callback the scanner reports them through; the codes sit in
 * separate ranges (0–3, 0x10–0x12, 32–35, 0xFF), so one int can carry any state.
 */
package com.alderel.bluetoothscan;

/**
 * <code> BluetoothScanCallback </code> 蓝牙搜索框架定义的回调接口，设计应用需要实现接口
 * <p>期间状态变化通知，你所需要做的是定义一个实现此接口的类： <code>onDevStateNotificate</code>.
 */
public interface BluetoothScanCallback {
    public final static int K_STATECODE_SIGN_TYPE2_CONFIM_WAITING = 0;
    public final static int K_STATECODE_SIGN_TYPE2_COMPLETE = 1;
    public final static int K_STATECODE_CHANEPWD_CONFIM_WAITING = 2;
    public final static int K_STATECODE_CHANEPWD_COMPLETE = 3;

    public final static int K_STATECODE_CONNECTING = 0x10;
    public final static int K_STATECODE_DISCONNECTED = 0x11;
    public final static int K_STATECODE_CONNECTED = 0x12;

    /**
     * The scanner sends 32 on start, 33 on stop and 34 for each newly listed device.
     */
    public final static int K_STATECODE_DIDSTARTLISTEN = 32;
    public final static int K_STATECODE_DIDENDLISTEN = 33;
    public final static int K_STATECODE_FOUNDDEVICE = 34;
    public final static int K_STATECODE_DIDUPDATE = 35;

    public final static int K_STATECODE_UNKNOW = 0xFF;

    public void onDevStateNotificate(int state);
}
