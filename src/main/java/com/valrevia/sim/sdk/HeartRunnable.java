/*
 * Sends heartbeats on its own thread while the connection state is 16. Once a second it checks the
 * idle time. After more than 10 s without a wirteSync call it sends heartbeatCmd through
 * wirteSync, which blocks until a reply or all retries, and logs the reply. The loop ends once
 * close() or a status update moves the state off 16.
 */
package com.valrevia.sim.sdk;

import com.valrevia.sim.util.SimUtils;

class HeartRunnable implements Runnable {

    HeartRunnable(ValreviaSim valreviaSim) {
    }

    @Override
    public void run() {
        Thread.currentThread().setName("HeartManager");
        while (ValreviaSim.mConnectionState == 16) {
            long now = System.currentTimeMillis();
            // wirteSync refreshes lastActiveTime, which ends this loop
            while (now - ValreviaSim.lastActiveTime > 10000) {
                byte[] rsp = ValreviaSim.instance.wirteSync(ValreviaSim.heartbeatCmd);
                SimUtils.logHexBytes(rsp);
            }

            try {
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }
}
