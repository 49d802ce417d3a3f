/*
 * Stand-in for the Open Mobile API's Reader: the slot of the simulated SIM (SimCardApplet).
 */
package org.simalliance.openmobileapi;

import java.io.IOException;

public class Reader {

	private final SEService service;

	Reader(SEService service) {
		this.service = service;
	}

	public Session openSession() throws IOException {
		if (!service.isConnected()) {
			throw new IllegalStateException("service not connected");
		}
		return new Session();
	}
}
