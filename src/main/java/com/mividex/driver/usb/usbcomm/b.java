package com.mividex.driver.usb.usbcomm;

import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbEndpoint;

/**
 * CCID transport of one USB key: each APDU goes out as PC_to_RDR_XfrBlock and its response comes
 * back as RDR_to_PC_DataBlock (10-byte headers, little-endian lengths).
 */
public class b {
    private static final int TIMEOUT = 15000;
    private static final int ERR_TRANSMIT = -530573567;
    private static final int ERR_PROTOCOL = -530573566;

    private final UsbDeviceConnection connection;
    private final UsbEndpoint in;
    private final UsbEndpoint out;
    private byte sequence = 0;

    b(UsbDeviceConnection connection, UsbEndpoint in, UsbEndpoint out) {
        this.connection = connection;
        this.in = in;
        this.out = out;
    }

    /**
     * respLen holds the capacity of resp on entry and the response length on return.
     */
    public synchronized int a(byte[] cmd, int cmdLen, byte[] resp, int[] respLen) {
        byte[] block = new byte[10 + cmdLen];
        block[0] = 0x6F;
        block[1] = (byte) cmdLen;
        block[2] = (byte) (cmdLen >> 8);
        block[3] = (byte) (cmdLen >> 16);
        block[4] = (byte) (cmdLen >> 24);
        block[6] = sequence;
        System.arraycopy(cmd, 0, block, 10, cmdLen);
        if (connection.bulkTransfer(out, block, block.length, TIMEOUT) != block.length) {
            return ERR_TRANSMIT;
        }
        byte[] answer = new byte[10 + 65538];
        int read;
        do {
            read = connection.bulkTransfer(in, answer, answer.length, TIMEOUT);
            // status byte bit 7: the card asks for more time
        } while (read >= 10 && (answer[7] & 0xC0) == 0x80);
        sequence++;
        if (read < 10 || answer[0] != (byte) 0x80) {
            return ERR_TRANSMIT;
        }
        int length = (answer[1] & 0xFF) | ((answer[2] & 0xFF) << 8) | ((answer[3] & 0xFF) << 16);
        if (length > read - 10 || length > resp.length || length > respLen[0]) {
            return ERR_PROTOCOL;
        }
        System.arraycopy(answer, 10, resp, 0, length);
        respLen[0] = length;
        return 0;
    }
}
