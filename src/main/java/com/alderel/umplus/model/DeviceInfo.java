/*
 * A plain data holder for one device record tied to an account. It has a private field and a
 * public getter/setter pair for each value, with no checks, conversion or derived values.
 */
package com.alderel.umplus.model;

public class DeviceInfo {
    private String deviceNumber;
    /**
     * The int fields default to 0 and the String fields to null until a setter runs, so a reader
     * cannot tell an unset code from a real 0.
     */
    private int deviceType;
    private int deviceSys;
    private String deviceSysDes;
    private int deviceStatus;
    private String accountUID;

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public int getDeviceSys() {
        return deviceSys;
    }

    public void setDeviceSys(int deviceSys) {
        this.deviceSys = deviceSys;
    }

    public String getDeviceSysDes() {
        return deviceSysDes;
    }

    public void setDeviceSysDes(String deviceSysDes) {
        this.deviceSysDes = deviceSysDes;
    }

    public int getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(int deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

    /**
     * These accessors spell the suffix UID in capitals, while OrgInfo spells its account field
     * accessors with Uid, so code that matches properties by name must use each class's own
     * spelling.
     */
    public String getAccountUID() {
        return accountUID;
    }

    public void setAccountUID(String accountUID) {
        this.accountUID = accountUID;
    }
}
