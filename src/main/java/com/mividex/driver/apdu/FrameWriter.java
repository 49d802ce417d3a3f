package com.mividex.driver.apdu;

/**
 * Where ApduChannel sends its frames: the link to the key.
 */
public interface FrameWriter {
    /**
     * True when all len bytes were handed to the link.
     */
    boolean write(byte[] buf, int len);
}
