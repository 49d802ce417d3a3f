package com.valrevia.sim.sdk;

/**
 * What the host app hears from the SDK: connection states (16 connected, 18 disconnected,
 * 20 authentication failed, 27 connect timeout...), write failures, and which other app holds the card.
 */
public interface ValreviaSimCallback {

    void onConnectionStateChange(int state);

    @Deprecated
    void onMsgBack(byte[] msgBack);

    void onMsgWrite(int state);

    void onMsgBack(String pacName, String appName);
}
