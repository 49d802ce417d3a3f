package com.ellato.sdkShanghaiCA;

import android.bluetooth.BluetoothDevice;

import java.util.List;

public interface BleScanCallback
{
	/**
	 * 扫描到的设备列表
	 * @param devices
	 */
	public void onScannedFinish(List<BluetoothDevice> devices);
	
	
	/**
	 * 每扫描到一个设备回调
	 * @param device
	 */
	public void onScannedWithDevice(BluetoothDevice device);
	
	/**
	 * 扫描失败
	 * @param errMsg
	 */
	public void onScannedFailed(String errMsg);
}
