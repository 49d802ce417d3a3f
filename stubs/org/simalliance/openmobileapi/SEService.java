/*
 * Stand-in for the SIMalliance Open Mobile API's SEService (a system library of the phone, not
 * to be had here). It binds to the one simulated SIM of this process (SimCardApplet) a moment
 * after it is made, on a thread of its own as the system's binding does, and reports that through
 * the callback. Only the members the app calls.
 */
package org.simalliance.openmobileapi;

import android.content.Context;

public class SEService {

	public interface CallBack {
		void serviceConnected(SEService service);
	}

	private volatile boolean connected;

	public SEService(Context context, final CallBack listener) {
		new Thread() {
			@Override
			public void run() {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
				connected = true;
				if (listener != null) {
					listener.serviceConnected(SEService.this);
				}
			}
		}.start();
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
