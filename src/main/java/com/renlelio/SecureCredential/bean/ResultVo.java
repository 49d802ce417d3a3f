package com.renlelio.SecureCredential.bean;

import java.util.List;
import java.util.Map;

/**
 * Result of an SDK call: the result code (0 = done) and what the call gives back.
 */
public class ResultVo {

    private final int resultCode;
    private String cipherDeviceId;
    private String containerId;
    private byte[] publicKey;
    private List<Map<String, String>> containerIdList;

    public ResultVo(int resultCode) {
        this.resultCode = resultCode;
    }

    public int getResultCode() {
        return resultCode;
    }

    public String getCipherDeviceId() {
        return cipherDeviceId;
    }

    public void setCipherDeviceId(String cipherDeviceId) {
        this.cipherDeviceId = cipherDeviceId;
    }

    public String getContainerId() {
        return containerId;
    }

    public void setContainerId(String containerId) {
        this.containerId = containerId;
    }

    /** The new key's public key, DER SubjectPublicKeyInfo. */
    public byte[] getPublicKey() {
        return publicKey;
    }

    public void setPublicKey(byte[] publicKey) {
        this.publicKey = publicKey;
    }

    /** One map per container: container id to its key algorithm (101, 103). */
    public List<Map<String, String>> getContainerIdList() {
        return containerIdList;
    }

    public void setContainerIdList(List<Map<String, String>> containerIdList) {
        this.containerIdList = containerIdList;
    }
}
