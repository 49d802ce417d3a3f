/*
 * Contract for starting and stopping a connector, managing event listeners, and listing or
 * creating devices.
 */
package com.mividex.slotapi;

import java.util.List;

interface EsConnector {
	void start();
	void start(int connectNumbers);
	void stop();
	void removeAllListeners();
	void addListener(EsEventListener listener);
	void removeListener(EsEventListener listener);
	List<EsDevice> getDeviceList();
	EsDevice getDevice(int index);
	EsDevice createDevice();
}
