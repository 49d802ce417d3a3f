package com.renlelio.base.se.channel;

/**
 * The SE could not be reached: no service, no reader, no channel, or a failed transmit.
 */
public class ChannelException extends Exception {

    public ChannelException(String message) {
        super(message);
    }
}
