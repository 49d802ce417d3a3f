package com.alderel.shcaesdeviceinfo;

/**
 * A hardware key's serial number and the state of its user PIN.
 */
public class shcaEsDeviceInfo {
	public boolean isDefaultPin;
	public String sn;
	public int maxRetry;
	public int retryCount;
}
