/*
 * Stand-in for the Open Mobile API's Session with the simulated SIM (SimCardApplet).
 */
package org.simalliance.openmobileapi;

import java.io.IOException;
import java.util.NoSuchElementException;

public class Session {

	/**
	 * A logical channel to the applet with this AID; NoSuchElementException if the SIM has no
	 * such applet.
	 */
	public Channel openLogicalChannel(byte[] aid) throws IOException {
		if (!SimCardApplet.selects(aid)) {
			throw new NoSuchElementException("applet not found");
		}
		return new Channel();
	}
}
