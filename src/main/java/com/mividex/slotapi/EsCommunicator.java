/*
 * Contract for a device link: connect, disconnect, state queries and APDU exchange.
 */
package com.mividex.slotapi;

interface EsCommunicator {
	boolean connect();
	void disconnect();
	boolean isConnected();
	int getState();
	int getId();
	int sendApdu(byte[] command, int cmdOff, byte[] response, int[] respOffLen);
}
