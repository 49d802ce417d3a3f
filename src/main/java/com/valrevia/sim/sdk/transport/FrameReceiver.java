/*
 * Reassembles messages from packets. In each packet the first byte packs a two-bit type, a
 * last-packet flag and a five-bit sequence number, and the rest is body. receive takes one packet
 * per call and buffers bodies until a final packet arrives with a matching count. It then joins
 * the bodies at PacketConfig.packBodyLen spacing and dispatches by type: 2 to onMsgMtu, 3 to
 * onMsgAuthentication, and others to onMsgComplete after a two-byte checksum check. seqNo is
 * static and shared by every instance.
 */
package com.valrevia.sim.sdk.transport;

import com.valrevia.sim.ble.PacketConfig;
import com.valrevia.sim.des.DesCipher;
import com.valrevia.sim.util.SimUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles incoming packets from a Bluetooth device.
 *
 */
public final class FrameReceiver {

    /**
     * Packet bodies in arrival order with the header byte removed; emptied after every final
     * packet, whether or not the message completed.
     */
    private List pending;
    private FrameListener listener;
    private byte assembled[];
    private boolean complete;
    /**
     * Holds the fields of the most recent packet's header only.
     */
    private SimUtils header;
    /**
     * Cycles 1, 2, 1 on each failed reassembly and returns to 1 after each attempted completion;
     * sent as the offset to onMsgRcv.
     */
    private static int seqNo = 1;
    /**
     * Fixed offset passed to onMsgRcv with every reassembled type 2 message.
     */
    private static int rcvOffset = 4;

    public FrameReceiver(FrameListener frameListener) {
        complete = false;
        header = new SimUtils();
        pending = new ArrayList();
        listener = frameListener;
        new DesCipher();
    }

    /**
     * Check the checksum of the data
     *
     * @param data The data to checksum
     * @return true if checksum is ok
     */
    private static boolean checksumOk(byte data[]) {
        byte checksum[] = new byte[2];
        // Adds all bytes except the last two as unsigned values and compares the low 16 bits with
        // the last two bytes read big-endian. Example: body 0xFF 0x02 sums to 257, so a trailer of
        // 0x01 0x01 passes.
        int sum = 0;
        for (int i = 0; i < data.length - 2; i++) {
            int j = data[i];
            if (j < 0) {
                j += 256;
            }
            sum += j;
        }

        checksum[0] = data[data.length - 2];
        checksum[1] = data[data.length - 1];
        int cs = (0xff & checksum[0]) << 8 | 0xff & checksum[1];
        return cs == (sum & 0xffff);
    }

    /**
     * Receive a raw packet from the Bluetooth device
     *
     * @param data The raw packet
     * @return true if we have a complete message
     */
    public final boolean receive(byte data[]) {

        // The body is every byte after the header byte.
        byte buf[] = new byte[data.length - 1];
        // Every raw packet reaches the listener first, with offset 0.
        listener.onMsgRcv(data, 0);
        if (pending.isEmpty()) {
            complete = false;
        }

        System.arraycopy(data, 1, buf, 0, buf.length);
        // Pads to eight binary digits so the fixed substrings read bits 7-6 as type, bit 5 as last
        // flag and bits 4-0 as sequence. Example: 0xA3 is 10100011, giving type 2, last set,
        // sequence 3.
        String byte2 = Integer.toBinaryString(data[0] & 0xff);
        for (int w = 0, l = 8 - byte2.length(); w < l; w++) {
            byte2 = "0" + byte2;
        }
        String byte2Head = byte2.substring(0, 2);
        String byte2LastFlag = byte2.substring(2, 3);
        String byte2Seq = byte2.substring(3, 8);
        header.setType(Integer.valueOf(byte2Head, 2).intValue());
        if (Integer.parseInt(byte2LastFlag) == 1) {
            header.setLast(true);
        } else {
            header.setLast(false);
        }
        header.setSeq(Integer.valueOf(byte2Seq, 2).intValue());

        // Bodies are appended whatever their sequence field says; only the count is compared
        // later.
        pending.add(pending.size(), buf);

        // Completion needs a final packet whose sequence equals the number of held bodies minus
        // one, e.g. sequence 2 after three packets. A final packet with any other count drops the
        // buffer and is reported with seqNo; a non-final packet just waits.
        if (!header.isLast() || pending.size() != header.getSeq() + 1) {
            if (header.isLast()) {
                complete = false;
                pending.clear();

                listener.onMsgRcv(data, seqNo);
                seqNo++;
                if (seqNo > 2) {
                    seqNo = 1;
                }
            }

        } else {
            try {

                // The size assumes every body before the last is exactly packBodyLen long. If
                // packBodyLen were 19, a final sequence 2 carrying 5 bytes would give 19*2+5 = 43
                // bytes.
                assembled = new byte[PacketConfig.packBodyLen * header.getSeq() + ((byte[]) pending.get(header.getSeq())).length];

                for (int i = 0; i < pending.size(); i++) {
                    System.arraycopy(pending.get(i), 0, assembled, PacketConfig.packBodyLen * i, ((byte[]) pending
                            .get(i)).length);
                }

                pending.clear();

                if (header.getType() == 2) {

                    // The assembled bytes go to onMsgRcv, while onMsgMtu receives only the final
                    // raw packet, header included.
                    listener.onMsgRcv(assembled, rcvOffset);
                    listener.onMsgMtu(data);

                } else if (header.getType() == 3) {

                    // Authentication messages are passed as a copy, trailer bytes included, with
                    // no checksum check.
                    byte[] tempBuff = new byte[assembled.length];
                    System.arraycopy(assembled, 0, tempBuff, 0, tempBuff.length);
                    listener.onMsgAuthentication(tempBuff);

                    pending.clear();

                } else {
                    // A passing checksum strips the two trailer bytes; a failing one delivers the
                    // whole assembled array, trailer included.
                    if (checksumOk(assembled)) {
                        byte tempAssembled[] = new byte[assembled.length - 2];
                        System.arraycopy(assembled, 0, tempAssembled, 0, tempAssembled.length);
                        listener.onMsgComplete(tempAssembled);

                    } else {
                        listener.onMsgComplete(assembled);

                    }
                }
                complete = true;

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Runs after success or an exception, so a failed copy also empties the buffer
                // while complete stays false.
                seqNo = 1;
                pending.clear();
            }

        }
        // True only for the call whose packet completed a dispatched message; the next call resets
        // it because the buffer is empty.
        return complete;
    }

}
