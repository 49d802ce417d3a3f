/*
 * A Serializable bean of thirteen String fields holding request, certificate and device values,
 * with plain getters and setters and no checks or conversions.
 */
package com.alderel.umplus.model;

import java.io.Serializable;

/**
 * With only String fields it goes through Java serialization whole; no serialVersionUID is
 * declared, so the runtime derives one from the class shape and adding or removing a field changes
 * it.
 */
public class CertBizs implements Serializable {

    private String requestNumber;
    private String certSN;
    private String commonName;
    /**
     * applyTime is text, not a date type; nothing here parses or orders it.
     */
    private String applyTime;
    /**
     * applyStatus and deviceStatus are Strings, so comparisons with them are by text: "1" and "01"
     * differ.
     */
    private String applyStatus;
    private String certType;
    private String deviceUID;
    private String orderUID;
    private String deviceNumber;
    private String deviceType;
    private String deviceSys;
    /**
     * deviceSysDes sits beside deviceSys as a separate String; neither is derived from the other
     * here.
     */
    private String deviceSysDes;
    private String deviceStatus;

    public String getRequestNumber() {
        return requestNumber;
    }

    public void setRequestNumber(String requestNumber) {
        this.requestNumber = requestNumber;
    }

    public String getCertSN() {
        return certSN;
    }

    public void setCertSN(String certSN) {
        this.certSN = certSN;
    }

    public String getCommonName() {
        return commonName;
    }

    public void setCommonName(String commonName) {
        this.commonName = commonName;
    }

    public String getApplyTime() {
        return applyTime;
    }

    public void setApplyTime(String applyTime) {
        this.applyTime = applyTime;
    }

    public String getApplyStatus() {
        return applyStatus;
    }

    public void setApplyStatus(String applyStatus) {
        this.applyStatus = applyStatus;
    }

    public String getCertType() {
        return certType;
    }

    public void setCertType(String certType) {
        this.certType = certType;
    }

    public String getDeviceUID() {
        return deviceUID;
    }

    public void setDeviceUID(String deviceUID) {
        this.deviceUID = deviceUID;
    }

    public String getOrderUID() {
        return orderUID;
    }

    public void setOrderUID(String orderUID) {
        this.orderUID = orderUID;
    }

    public String getDeviceNumber() {
        return deviceNumber;
    }

    public void setDeviceNumber(String deviceNumber) {
        this.deviceNumber = deviceNumber;
    }

    public String getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    public String getDeviceSys() {
        return deviceSys;
    }

    public void setDeviceSys(String deviceSys) {
        this.deviceSys = deviceSys;
    }

    public String getDeviceSysDes() {
        return deviceSysDes;
    }

    public void setDeviceSysDes(String deviceSysDes) {
        this.deviceSysDes = deviceSysDes;
    }

    public String getDeviceStatus() {
        return deviceStatus;
    }

    public void setDeviceStatus(String deviceStatus) {
        this.deviceStatus = deviceStatus;
    }

}
