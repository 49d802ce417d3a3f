/*
 * Interface for sending one APDU byte array and getting the response bytes back.
 */
package com.ellato.util;

public interface Channel {

	public  byte[]  transiveAPDU(byte[] apdu) throws Exception;
}
