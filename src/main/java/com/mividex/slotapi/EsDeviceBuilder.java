package com.mividex.slotapi;

/**
 * Factory that supplies a new EsDevice.
 */
public interface EsDeviceBuilder {
	/**
	 * build device method
	 * @return a device object
	 */
	EsDevice build();
}
