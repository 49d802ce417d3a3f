package com.valrevia.sim.sdk.transport;

import com.valrevia.sim.ble.PacketConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Encode the packets with the length configured in PacketConfig.
 *
 */
public final class VariableFrameEncoder implements FrameEncoder {

  /**
   * @param seq Two-bit type field
   * @param lastFlag 1 for the last packet, otherwise 0
   * @param packetSeq Index of the packet
   * @return Binary header for each packet
   */
  private static byte makeHeaderByte(int seq, int lastFlag, int packetSeq) {
    StringBuilder str = new StringBuilder();
    String sequence = Integer.toBinaryString(seq);
    if(sequence.length() < 2){
      str.append("0");
      str.append(sequence);
    }
    str.append(Integer.toBinaryString(lastFlag));
    sequence = Integer.toBinaryString(packetSeq & 0x1F);
    for( int w = 0, l = 5 - sequence.length(); w < l; w++) {
      str.append("0");
    }
    str.append(sequence);
    return Byte.valueOf(Long.toHexString(Long.parseLong(str.toString(), 2)).toString(),16);

  }

  /**
   * Split data into multiple packets and add checksum/headers
   *
   * @param msg The frame data
   * @param packetLen Unused
   *
   * @return A list of byte array of each packet
   */
  @Override
  public final List split(byte msg[], int packetLen) {
    List packets = new ArrayList();
    byte buf[] = new byte[msg.length + 2];

    byte cnb[] = new byte[2];

    int sum = 0;

    for (int i = 0; i < msg.length; i++) {
      int j = msg[i];
      if (j < 0) {
          j += 256;
      }
      sum += j;
    }

    cnb[1] = (byte) sum;
    cnb[0] = (byte) (sum >> 8);

    System.arraycopy(msg, 0, buf, 0, msg.length);
    System.arraycopy(cnb, 0, buf, msg.length, cnb.length);

    int packetSize = buf.length / PacketConfig.packBodyLen;
    int packetDiff = buf.length % PacketConfig.packBodyLen;

    new StringBuilder("pacLen:").append(PacketConfig.packLen);

    for (int i = 0; i < packetSize; i++) {
      byte pkt[] = new byte[PacketConfig.packLen];
      if (packetDiff == 0 && i == packetSize - 1) {
        pkt[0] = makeHeaderByte(0, 1, i);
      } else {
        pkt[0] = makeHeaderByte(0, 0, i);
      }
      System.arraycopy(buf, PacketConfig.packBodyLen * i, pkt, 1, PacketConfig.packBodyLen);
      packets.add(pkt);
    }

    if (packetDiff != 0) {
      byte b1[] = new byte[packetDiff + 1];
      b1[0] = makeHeaderByte(0, 1, packetSize);
      System.arraycopy(buf, packetSize * PacketConfig.packBodyLen, b1, 1, packetDiff);
      packets.add(b1);
    }

    return packets;
  }


  /**
   * Add prefix byte to data.
   *
   * @param msg The data
   * @return The data with prepended prefix byte
   */
  @Override
  public final byte[] addPrefix(byte msg[]) {
    byte buf[] = new byte[msg.length + 1];
    buf[0] = (byte)0xE0;
    System.arraycopy(msg, 0, buf, 1, msg.length);
    return buf;
  }
}
