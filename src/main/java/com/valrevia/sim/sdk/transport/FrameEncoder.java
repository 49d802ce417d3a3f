package com.valrevia.sim.sdk.transport;

import java.util.List;

/**
 * Encode frames into packets.
 *
 */
public abstract interface FrameEncoder {

  /**
   * Split data into packets and add header/checksum
   *
   * @param msg The data to split
   * @param pacLen The packet length
   * @return A List of byte arrays for each packet
   */
  public abstract List split(byte msg[], int pacLen);


  /**
   * Prepend the header byte
   *
   * @param magic The data to prepend to
   * @return The data with prepended header byte
   */
  public abstract byte[] addPrefix(byte magic[]);
}
