/*
 * Runs on the heart thread's looper and handles two messages: 8208 quits the looper, and 8209
 * delivers a raw response packet. For 8209 it strips the leading sequence byte and publishes the
 * rest to ValreviaSim.receivedResponse. It does so only when that byte equals the first byte of
 * pendingRequest; wirteSync polls receivedResponse.
 */
package com.valrevia.sim.sdk;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class HeartThreadHandler extends Handler {
    HeartThreadHandler(MyHeartThread heartThread, Looper looper) {
        super(looper);
    }

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
        switch (msg.what) {
            case 8208:
                // Quitting the looper ends the heart thread; close() and WHAT_CONNECTED send this
                // before the thread is dropped or replaced.
                getLooper().quit();
                break;

            case 8209:
                // The first byte is the sequence number; only a response to the pending request is handed over.
                byte[] rawRsp = (byte[]) msg.obj;
                if (rawRsp == null || rawRsp.length < 1) {
                    break;
                }
                // Example: raw {0x05, 0xAA, 0xBB} becomes {0xAA, 0xBB}; a one-byte packet gives an
                // empty array, which wirteSync still takes as a reply.
                byte[] rsp = new byte[rawRsp.length-1];
                System.arraycopy(rawRsp, 1, rsp, 0, rsp.length);

                // With no pending request, or a different sequence byte, the packet is dropped.
                if (ValreviaSim.pendingRequest != null && ValreviaSim.pendingRequest[0] == rawRsp[0]){
                    ValreviaSim.receivedResponse  = rsp;
                } else  {
                    if (ValreviaSim.pendingRequest != null) {
                        byte[] unmatchedRequest = ValreviaSim.pendingRequest;
                    }

                }

                break;
        }
    }
}
