package com.mividex.driver.bluetooth.classic;

/**
 * Outcome of Communicator.connect, and a later loss of the link; each gets the key's address.
 */
public interface ConnectionListener {
    void OnConnected(String address);

    void OnConnectFailed(String address);

    void OnConnectLost(String address);
}
