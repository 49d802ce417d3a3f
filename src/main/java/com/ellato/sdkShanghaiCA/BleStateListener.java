/*
 * Callbacks NzBleUtil makes when a connection succeeds, fails with a message, or drops.
 */
package com.ellato.sdkShanghaiCA;

public interface BleStateListener
{
	public void onConnectSuccess();
	
	public void onConnectFailed(String errMsg);
	
	public void onConnectingLost();
}
