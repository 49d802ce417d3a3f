/*
 * Contract for a handle-based APDU link: data transfer both ways, link state, key type, version
 * strings and disconnect.
 */
package com.mividex.driver.ble;

import java.io.Serializable;

public interface ApduChannel extends Serializable {
   boolean receive(byte[] data, int length);
   int send(byte[] buffer);
   long getHandle();
   byte getStatus();
   boolean isIdle();
   int getKeyType();
   boolean disconnect();
   String getFirmwareVersion();
   String getSoftwareVersion();
}
