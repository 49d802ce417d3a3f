/*
 * Callbacks through which FrameReceiver passes raw packets and reassembled messages, sorted by
 * header type.
 */
package com.valrevia.sim.sdk.transport;

/**
 * Receive complete messages.
 *
 */
public abstract interface FrameListener {

    public abstract void onMsgComplete(byte msg[]);

    public abstract void onMsgRcv(byte raw[], int offset);

    public abstract void onMsgMtu(byte msg[]);

    public abstract void onMsgAuthentication(byte msg[]);

}
