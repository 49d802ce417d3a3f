/*
 * Stand-in for the Open Mobile API's Session with the simulated SIM (SimCardApplet). Closing it
 * closes the channels opened in it.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.NoSuchElementException;

public class Session {

	private boolean closed;
	private final List<Channel> channels = new ArrayList<>();

	/**
	 * A logical channel to the applet with this AID; NoSuchElementException if the SIM has no
	 * such applet.
	 */
	public Channel openLogicalChannel(byte[] aid) throws IOException {
		if (closed) {
			throw new IllegalStateException("session is closed");
		}
		if (!SimCardApplet.selects(aid)) {
			throw new NoSuchElementException("applet not found");
		}
		Channel channel = new Channel();
		channels.add(channel);
		return channel;
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
		for (Channel channel : channels) {
			channel.close();
		}
		channels.clear();
	}
}
