/*
 * Stand-in for the Open Mobile API's Channel: a logical channel to the simulated SIM applet
 * (SimCardApplet). A verified PIN holds until the channel is closed.
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Channel {

	private boolean closed;
	/** Security state of this channel: whether the PIN has been verified on it. */
	boolean pinVerified;

	Channel() {
	}

	public byte[] transmit(byte[] command) throws IOException {
		if (closed) {
			throw new IllegalStateException("channel is closed");
		}
		if (command == null || command.length < 4) {
			throw new IllegalArgumentException("command too short");
		}
		return SimCardApplet.process(this, command);
	}

	public byte[] getSelectResponse() {
		return new byte[] { (byte) 0x90, 0x00 };
	}

	public boolean isClosed() {
		return closed;
	}

	public void close() {
		closed = true;
		pinVerified = false;
	}
}
