/*
 * Scans every attached USB device the app already has permission for, and checks each of its
 * smart-card class interfaces. The first interface that offers both a bulk-in and a bulk-out
 * endpoint, and that can be opened and claimed, becomes the transport in a. Devices without
 * permission are skipped; no permission is requested.
 */
package com.mividex.driver.usb.usbcomm;

import android.content.Context;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;

/**
 * USB key helper: opens the first attached smart-card (CCID) device this app may use. b is 1 when
 * one is open, and a then exchanges APDUs with it.
 */
public class a {
    /**
     * Stays 0, with a left null, when there is no USB service or no interface qualifies.
     */
    public int b = 0;
    public b a = null;

    public a(Context context) {
        UsbManager manager = (UsbManager) context.getSystemService(Context.USB_SERVICE);
        if (manager == null) {
            return;
        }
        for (UsbDevice device : manager.getDeviceList().values()) {
            if (!manager.hasPermission(device)) {
                // Skipped here because openDevice needs permission.
                continue;
            }
            for (int i = 0; i < device.getInterfaceCount(); i++) {
                UsbInterface usbInterface = device.getInterface(i);
                if (usbInterface.getInterfaceClass() != UsbConstants.USB_CLASS_CSCID) {
                    continue;
                }
                UsbEndpoint in = null;
                UsbEndpoint out = null;
                for (int e = 0; e < usbInterface.getEndpointCount(); e++) {
                    UsbEndpoint endpoint = usbInterface.getEndpoint(e);
                    if (endpoint.getType() != UsbConstants.USB_ENDPOINT_XFER_BULK) {
                        continue;
                    }
                    // If several bulk endpoints share a direction, the last one found is used.
                    if (endpoint.getDirection() == UsbConstants.USB_DIR_IN) {
                        in = endpoint;
                    } else {
                        out = endpoint;
                    }
                }
                // The device is opened only when both directions were found.
                UsbDeviceConnection connection = in != null && out != null ? manager.openDevice(device) : null;
                // Passing true forces the claim, detaching any kernel driver bound to the
                // interface.
                if (connection != null && connection.claimInterface(usbInterface, true)) {
                    this.a = new b(connection, in, out);
                    this.b = 1;
                    return;
                }
                if (connection != null) {
                    // Closed when the claim failed, so the search can go on to the next interface
                    // without leaving a connection open.
                    connection.close();
                }
            }
        }
    }
}
