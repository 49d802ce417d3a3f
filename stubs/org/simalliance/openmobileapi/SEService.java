/*
 * Stand-in for the SIMalliance Open Mobile API's SEService (a system library of the phone, not
 * to be had here). It connects at once to the one simulated SIM of this process (SimCardApplet)
 * and reports that through the callback. Only the members the app calls.
 */
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private boolean connected;

	public SEService(Context context, CallBack listener) {
		connected = true;
		if (listener != null) {
			listener.serviceConnected(this);
		}
	}

	public boolean isConnected() {
		return connected;
	}

	/** The SIM reader, while the service is connected. */
	public Reader[] getReaders() {
		if (!connected) {
			throw new IllegalStateException("service not connected");
		}
		return new Reader[] { new Reader(this) };
	}

	public void shutdown() {
		connected = false;
	}
}
