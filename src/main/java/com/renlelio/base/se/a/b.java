package com.renlelio.base.se.a;

import com.renlelio.base.se.channel.ChannelException;
import com.renlelio.base.se.channel.SEHelper;
import com.renlelio.SecureCredential.util.GetLog;

/**
 * The Application the SIM component needs (SimMethods casts the app's Application to this class):
 * an SEHelper that can connect the SE service and wait for it. An app that uses the SIM names
 * this class, or a subclass of it, as its Application.
 */
public class b extends SEHelper {

    private static final String TAG = "SEApplication";
    private static final long CONNECT_WAIT_MS = 5000;

    public b() {
    }

    /**
     * Connects the SE service and waits up to five seconds for it to report itself connected.
     * Blocks: SimMethods calls it on a thread of its own.
     *
     * @return whether the service is connected
     */
    public boolean connect() {
        try {
            connectService();
        } catch (ChannelException e) {
            GetLog.ShowLog(TAG, e.getMessage(), "E");
            return false;
        }
        long end = System.currentTimeMillis() + CONNECT_WAIT_MS;
        try {
            while (!isServiceConnected() && System.currentTimeMillis() < end) {
                Thread.sleep(20);
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        return isServiceConnected();
    }
}
