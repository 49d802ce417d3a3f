package com.mividex.driver.ble;

/**
 * Joins the frame protocol of com.mividex.driver.apdu.ApduChannel to the GATT link of a BLE key:
 * frames go out through the attached channel, and the bytes it has received are fed back to the
 * protocol while an exchange runs.
 */
public final class ApduBridge {
    private static final int ERR_TRANSMIT = -530573567;
    private static ApduChannel channel = null;

    private ApduBridge() {
    }

    public static synchronized void attach(final ApduChannel ch) {
        channel = ch;
        com.mividex.driver.apdu.ApduChannel.requestReset();
        com.mividex.driver.apdu.ApduChannel.writer = new com.mividex.driver.apdu.FrameWriter() {
            @Override
            public boolean write(byte[] buf, int len) {
                return ch.receive(buf, len);
            }
        };
    }

    /**
     * respLen holds the capacity of resp on entry and the response length on return.
     */
    public static synchronized int sendApdu(byte[] cmd, int cmdLen, byte[] resp, int[] respLen) {
        final ApduChannel ch = channel;
        if (ch == null || ch.isIdle()) {
            return ERR_TRANSMIT;
        }
        final java.util.concurrent.atomic.AtomicBoolean pumping = new java.util.concurrent.atomic.AtomicBoolean(true);
        Thread pump = new Thread(new Runnable() {
            @Override
            public void run() {
                byte[] buffer = new byte[4096];
                while (pumping.get()) {
                    int n = ch.send(buffer);
                    if (n > 0) {
                        com.mividex.driver.apdu.ApduChannel.onBytesReceived(buffer, n);
                    } else {
                        try {
                            Thread.sleep(2);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            }
        }, "ApduBridge");
        pump.start();
        try {
            return com.mividex.driver.apdu.ApduChannel.sendApdu(cmd, cmdLen, resp, respLen);
        } finally {
            pumping.set(false);
            try {
                pump.join();
            } catch (InterruptedException ignored) {
            }
        }
    }
}
