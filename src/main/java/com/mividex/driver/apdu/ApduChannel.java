/*
 * Runs one APDU at a time over a framed byte link. sendApdu hands the command to exchange, a timed
 * state machine that sends frames built by buildFrame through writer and reacts to incoming event
 * frames. Received bytes enter through onBytesReceived. parseBytes reassembles and CRC-checks
 * them, and storeFrame queues them in a 16-slot ring that exchange drains with pollFrame.
 * bufferLock guards the ring counters, and each queued frame releases one recvAvailable permit, so
 * frames can be fed in while exchange waits. All state is static, including the parser position
 * and the secured/macEnabled context, which carries over between calls.
 */
package com.mividex.driver.apdu;

import android.os.SystemClock;

import com.mividex.driver.util.BytesUtil;
import com.mividex.driver.util.LogUtil;

import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

public class ApduChannel {
    private static final String TAG = ApduChannel.class.getSimpleName();

    /**
     * Set by storeFrame when a stored frame's first value is 0x90, and cleared by requestReset and
     * cancel.
     */
    static boolean hasStatusOk = false;
    /**
     * Holds one permit per stored frame. exchange waits on it in 10 ms slices, and flushRead
     * drains it.
     */
    static final Semaphore recvAvailable = new Semaphore(0);
    /**
     * Binary semaphore used as a mutex around readCount, writeCount and the ring slots.
     */
    static final Semaphore bufferLock = new Semaphore(1);
    /**
     * Receives every outgoing frame; while it is null, sendFrame returns -2 and the exchange
     * fails.
     */
    public static FrameWriter writer = null;
    /**
     * Ever-increasing counters: slot is count % 16, and writeCount - readCount is the number of
     * queued frames, which storeFrame keeps at 15 or fewer.
     */
    static int readCount = 0;
    static int writeCount = 0;
    /**
     * Ring of 16 slots; the slot at index i starts at i * 8192 in frameData.
     */
    static long[] frameTimes = new long[8 << 1];
    static int[] frameLengths = new int[8 << 1];
    static short[] frameData = new short[16 * 8 * 1024];
    /**
     * Parser position, from 0 (hunting for 0xFF) to 8 (second CRC byte). It is static, so a frame
     * split across onBytesReceived calls resumes where it stopped; exchange resets it to 0 before
     * some warm resets.
     */
    static int parseState = 0;
    /**
     * Counts the frameBuf elements filled so far, including the 4 length values.
     */
    static long copiedLen = 0;
    /**
     * Event/command byte plus data, after the 2 CRC bytes have been subtracted from the wire
     * length.
     */
    static long payloadLen = 0;
    /**
     * Reassembly buffer holding 4 length values, then the payload, then 2 CRC values.
     */
    static short[] frameBuf = new short[8 * 1024];
    static short[] rxBuf = new short[8 * 1024];
    static byte[] txBuf = new byte[8 * 1024];
    /**
     * While true, exchange skips the warm-reset handshake and starts directly in state 2. It is
     * cleared after any failed sendApdu and at the next call after a reset request.
     */
    static volatile boolean secured = false;
    /**
     * Selects command code 8 instead of 0 for the command frame, and is flipped at the start of
     * every secured exchange.
     */
    static volatile boolean macEnabled = false;
    /**
     * Argument of a fetch request: offset, then length, each big-endian in two values.
     */
    static short[] cmdBuf = new short[64];
    static short[] sendBuf = new short[8 * 1024];
    static short[] recvBuf = new short[8 * 1024];
    /**
     * One-element out-parameters that pollFrame fills with event code, arrival time and data
     * length.
     */
    static short[] eventBuf = new short[1];
    static long[] eventTime = new long[1];
    static int[] eventLen = new int[1];
    static short[] apduBuf = new short[8 << 10];
    static short[] respBuf = new short[8 << 10];

    /**
     * Cleared at the start of each sendApdu, so cancel() only stops an exchange that is already
     * running.
     */
    private static volatile int cancelled = 0;

    static volatile boolean resetRequested = false;

    private static int min(int a, int b) {
        return a <= b ? a : b;
    }

    /**
     * Frame layout is FF AA, length high and low, their one's complements, command, data, then CRC
     * high and low. The length counts command, data and CRC, so it is 3 + dataLen, and the frame
     * is 9 + dataLen long; 0 is returned if buf is too small. Example: a fetch request with 4 data
     * values has length 7, header 00 07 FF F8, and 13 values in total.
     */
    private static int buildFrame(short command, short[] data, int dataLen, short[] buf, int bufLen) {
        int payloadLen = 3 + dataLen;

        if (bufLen < 6 + dataLen + 3) {
            return 0;
        }

        buf[0] = (short) 0xff;
        buf[1] = (short) 0xaa;
        int lenHigh = payloadLen >> 8;
        buf[2] = (short) lenHigh;
        buf[3] = (short) (payloadLen & 0xff);
        buf[4] = (short) (~lenHigh & 0xff);
        buf[5] = (short) (~payloadLen & 0xff);
        buf[6] = (short) (command);

        if (dataLen > 0) {
            System.arraycopy(data, 0, buf, 7, dataLen);
        }

        // The CRC covers the length values through the data, skipping the FF AA sync. It is
        // appended high byte first, so parseBytes' CRC over the same span plus these two values
        // comes out as zero.
        int crcValue = crc16(buf, 2, 5 + dataLen);
        buf[7 + dataLen + 0] = (short) (crcValue >> 8);
        buf[7 + dataLen + 1] = (short) (crcValue & 0xff);

        return 6 + dataLen + 3;
    }

    /**
     * synchronized, so only one exchange at a time uses the shared static buffers. Returns 0 with
     * resp and respLen[0] filled, or a negative error code.
     */
    public synchronized static int sendApdu(byte[] command, int apduLen, byte[] resp, int[] respLen) {
        LogUtil.i(TAG, "SendApdu: " + BytesUtil.bytesToHexString(command, 0, apduLen));
        ApduTrace.log("APDU ", command, apduLen);

        int retCode;

        //for reset security and mac context
        if (resetRequested) {
            // Clearing secured makes this exchange begin with the warm-reset handshake in state 0.
            secured = false;
            resetRequested = false;
        }

        cancelled = 0;

        // Bytes are widened to 0..255, so frame building and the CRC see unsigned values.
        if (apduLen != 0) {
            for (int i = 0; i < apduLen; ++i) {
                apduBuf[i] = (short) (0xFF & command[i]);
            }
            retCode = exchange(apduBuf, apduLen, respBuf, respLen);
        } else {
            // An empty APDU is sent as the single value 0xA4.
            apduBuf[0] = (short) (0xA4);
            retCode = exchange(apduBuf, 1, respBuf, respLen);
        }

        // Same value as ERR_PROTOCOL in exchange; it also rejects a response that would not fit in
        // resp.
        if (retCode == 0 && (respLen[0] < 0 || respLen[0] > resp.length)) {
            retCode = -530573566;
        }

        if (retCode == 0) {
            for (int i = 0; i < respLen[0]; ++i) {
                resp[i] = (byte) (0xff & respBuf[i]);
            }
        } else {
            //on failure, reset the security context
            secured = false;
        }

        if (retCode != 0) {
            ApduTrace.log(String.format("Respond error %X", retCode));
        } else {
            ApduTrace.log("Respond ", resp, respLen[0]);
        }

        ApduTrace.flush();

        return retCode;
    }

    /**
     * Queues the payload (event byte plus data, taken from buf[4]) with its arrival time, then
     * releases one recvAvailable permit. When the ring is full, the oldest unread frame is dropped
     * rather than blocking the parser.
     */
    private static int storeFrame(short[] buf, int dataLen) {
        int index;
        index = writeCount % 16;
        acquireBlocking(bufferLock);
        if (dataLen > 0 && buf[4] == 0x90) {
            hasStatusOk = true;
        }
        frameTimes[index] = SystemClock.elapsedRealtime();
        frameLengths[index] = dataLen;
        System.arraycopy(buf, 4, frameData, index * (8 * 1024), dataLen);
        ++writeCount;
        // Example: readCount 4, writeCount 19. The new frame goes into slot 3 and writeCount
        // becomes 20; the difference is then 16, so readCount moves to 5 and frame 4 is dropped.
        if (writeCount - readCount >= 16) {
            ++readCount;
        }
        bufferLock.release();
        recvAvailable.release();

        return dataLen;
    }

    /**
     * Bitwise CRC-16 with polynomial 0x8005, initial value 0, no reflection, most significant bit
     * first; only the low 8 bits of each element are tested. XORing the polynomial for each set
     * data bit after the shift feeds that bit into the top of the register, so a message followed
     * by its own CRC (high byte first) yields 0.
     */
    private static int crc16(short[] buf, int offset, int dataLen) {
        int crc = 0;
        for (int i = offset; dataLen-- > 0; ++i) {
            for (short b = 0x80; b != 0x00; b >>= 1) {
                if ((crc & 0x8000) != 0) {
                    crc = ((crc << 1) ^ 0x8005);
                } else {
                    crc <<= 1;
                }
                if ((buf[i] & b) != 0) {
                    crc ^= 0x8005;
                }
            }
        }
        crc &= 0xFFFF;

        return crc;
    }

    /**
     * Sends one command and collects its response through these states: 0 (no event yet), 1 (peer
     * alive), 2 (send command), 3 (command taken, awaiting status), 4 (fetch response in chunks)
     * and 5 (done). Returns 0 with res[0] set. It returns ERR_TRANSMIT on cancel, too many
     * retries, 15 s without an event or a failed send from the timer path. It returns ERR_PROTOCOL
     * for malformed events or a failed send while answering an event.
     */
    private static int exchange(short[] commandBuf, int len, short[] responseBuf, int[] res) {
        // start time, moved to the time of each received event
        long lastEventTime = SystemClock.elapsedRealtime();

        final int ERR_TRANSMIT = -530573567;
        final int ERR_PROTOCOL = -530573566;

        final int LPC_SW_NCI_OUT_NTF = 0x80;
        final int LPC_SW_NCI_IN_REQ = 0x81;
        final int LPC_SW_NCI = 0x82;
        final int LPC_SW_SEC_RSP = 0x83;
        final int LPC_SW_SCIS_IN_NTF = 0x84;
        final int LPC_SW_NCI_FETCH_RSP = 0x85;
        final int LPC_SW_NCI_IN_NTF = 0x86;

        final int NCI_CMD_WARM_RST = 0x01;
        final int CMD_TIMEOUT = 1000;
        // Size of the first fetch chunk; each later chunk is one value smaller.
        final int CHUNK_LIMIT = 258;

        final int COMPLETED = 5;

        int state;

        int retryCount = 0;
        int sendCount = 0;
        boolean hasCmd = false;
        // Set by events that want the next send to go out at once; the main loop clears it every
        // pass before reading frames.
        boolean hasTimeout = true;

        int respLen = 0;

        int dataOffset = 0;
        int lastChunkLen = 0;

        long lastSend;

        long ackEventTime;

        int frameLen;

        //protocol state
        boolean isWaitAck = false;

        // Frames left over from before this call are discarded, so stale events cannot drive the
        // new state machine.
        flushRead();
        if (secured) {
            //before encrypt apdu, we need to modify status
            macEnabled = !macEnabled;
            // Putting lastSend 50 s in the past makes the first timer check pass immediately.
            lastSend = lastEventTime - CMD_TIMEOUT * 50;
            ackEventTime = 0;
            // first state
            state = 0x02;
        } else {
            flushRead();
            lastSend = lastEventTime - CMD_TIMEOUT * 50;
            ackEventTime = 0;
            // first state
            state = 0x00;
        }

        // Each pass may send one frame, then waits up to 10 ms and handles every queued frame.
        while (cancelled == 0) {

            long curTime;

            curTime = SystemClock.elapsedRealtime();
            // timeout check
            if ((curTime - lastEventTime) >= 15000) {
                return ERR_TRANSMIT;
            }

            // In state 0 a warm reset goes out every CMD_TIMEOUT (1 s) and is not counted in
            // retryCount, so only the 15 s silence limit ends this phase.
            if (state == 0x00 && ((curTime - lastSend) >= CMD_TIMEOUT)) {
                frameLen = buildFrame((short) NCI_CMD_WARM_RST, null, 0, sendBuf, sendBuf.length);
                if (sendFrame(sendBuf, frameLen) != 0) {
                    return ERR_TRANSMIT;
                }
                lastSend = SystemClock.elapsedRealtime();
            } else if (!isWaitAck || ((curTime - ackEventTime) > 1500)) {
                if (isWaitAck && ((curTime - ackEventTime) > 1500)) {
                    isWaitAck = false;
                } else if ((curTime - lastSend) >= CMD_TIMEOUT * 5) {
                    // Check count
                    if (retryCount > 5) {
                        ApduTrace.log(String.format("Send time exceed %d@%d", 5, SystemClock.elapsedRealtime()));
                        return ERR_TRANSMIT;
                    }
                    switch (state) {
                        case 0x01:
                            frameLen = buildFrame((short) NCI_CMD_WARM_RST, null, 0, sendBuf, sendBuf.length);
                            if (sendFrame(sendBuf, frameLen) != 0) {
                                return ERR_TRANSMIT;
                            }
                            lastSend = SystemClock.elapsedRealtime();
                            ++retryCount;
                            break;
                        case 0x02:
                            // Once the command has been sent, a repeat in state 2 sends a warm
                            // reset instead of resending the command. hasCmd is cleared only when
                            // a SEC_RSP asks for a resend.
                            if (hasCmd) {
                                parseState = 0;
                                frameLen = buildFrame((short) NCI_CMD_WARM_RST, null, 0, sendBuf, sendBuf.length);
                            } else {
                                // The command frame carries code 8 when macEnabled is set, else 0,
                                // followed by the APDU values.
                                frameLen = buildFrame((short) (macEnabled ? 8 : 0), commandBuf, len, sendBuf, sendBuf.length);
                                ++sendCount;
                                // Log retry
                                if (sendCount > 1) {
                                    ApduTrace.log(String.format("Send retry %d", sendCount));
                                }
                            }
                            if (sendFrame(sendBuf, frameLen) != 0) {
                                return ERR_TRANSMIT;
                            }
                            lastSend = SystemClock.elapsedRealtime();
                            hasCmd = true;
                            ++retryCount;
                            break;
                        case 0x04:
                            // hasTimeout is true here only in the pass right after an event asked
                            // for the next chunk. If 5 s pass without one, control falls through
                            // to the timeout path below.
                            if (hasTimeout) {
                                // fetch the next chunk; each chunk is one element shorter than the one before
                                int fetchSize = 0;
                                int pg = 0;
                                // pg ends up as the number of chunks that make up dataOffset, and
                                // chunk n holds 258 - n values. Example: dataOffset 515 = 258 +
                                // 257 gives pg 2 and a chunk of min(remaining, 256).
                                while (fetchSize < dataOffset) {
                                    fetchSize += CHUNK_LIMIT - pg;
                                    pg++;
                                }
                                int remaining = respLen - dataOffset;
                                lastChunkLen = min(remaining, CHUNK_LIMIT - pg);

                                // A fetch request is command 0x02 with offset and length.
                                cmdBuf[0] = (short) (dataOffset >> 8);
                                cmdBuf[1] = (short) (dataOffset & 0xff);
                                cmdBuf[2] = (short) (lastChunkLen >> 8);
                                cmdBuf[3] = (short) (lastChunkLen & 0xff);

                                frameLen = buildFrame((short) 0x02, cmdBuf, 4, sendBuf, sendBuf.length);

                                if (sendFrame(sendBuf, frameLen) != 0) {
                                    return ERR_TRANSMIT;
                                }

                                lastSend = SystemClock.elapsedRealtime();
                                break;
                            }
                            ApduTrace.log(String.format("fetch respond time out@%d", SystemClock.elapsedRealtime()));

                            // A warm reset asks for status, and state 3 then needs a fresh status
                            // 3 before fetching restarts from offset 0.
                            parseState = 0;
                            frameLen = buildFrame((short) NCI_CMD_WARM_RST, null, 0, sendBuf, sendBuf.length);
                            if (sendFrame(sendBuf, frameLen) != 0) {
                                return ERR_TRANSMIT;
                            }
                            lastSend = SystemClock.elapsedRealtime();
                            ++retryCount;
                            state = 0x03;
                            break;
                        // Reached in state 3. A status request is sent, then the loop waits up to
                        // 500 times 10 ms (about 5 s) for any frame, returning early on cancel.
                        default:
                            ApduTrace.log(String.format("nop,request status@%d\r\n", SystemClock.elapsedRealtime()));

                            parseState = 0;
                            frameLen = buildFrame((short) NCI_CMD_WARM_RST, null, 0, sendBuf, sendBuf.length);
                            if (sendFrame(sendBuf, frameLen) != 0) {
                                return ERR_TRANSMIT;
                            }

                            lastSend = SystemClock.elapsedRealtime();

                            for (int i = 0; i < 500; ++i) {
                                tryAcquireTimeout(recvAvailable);
                                if (availableFrames() > 0) {
                                    break;
                                }
                                if (cancelled != 0) {
                                    return ERR_TRANSMIT;
                                }
                            }

                            ++retryCount;
                            break;
                    }
                }
            }

            // Blocks at most 10 ms and only when nothing is queued, so timers and cancel are
            // rechecked often.
            if (availableFrames() <= 0) {
                tryAcquireTimeout(recvAvailable);
            }

            hasTimeout = false;
            while (availableFrames() > 0) {
                pollFrame(eventBuf, eventTime, eventLen, recvBuf);
                short event = eventBuf[0];
                // Taken from the frame's arrival stamp, so the 15 s limit restarts with every
                // received frame.
                lastEventTime = eventTime[0];
                int eventRecvLen = eventLen[0];
                ApduTrace.log(String.format("Recv event %X, %dB, %d @%d\r\n", event, eventRecvLen, lastEventTime, SystemClock.elapsedRealtime()));

                //0x00 is init state here;
                if (state == 0x00) {
                    // Any event shows the peer is alive and ends the warm-reset loop, so state 0
                    // never reaches the cases below.
                    state = 0x01;
                }

                switch (event) {
                    case LPC_SW_NCI_OUT_NTF: {
                        // 0x80 in state 2 means the command went out, so state 3 then waits for
                        // the response status.
                        if (state == 0x02) {
                            state = 0x03;
                        }

                        isWaitAck = false;
                        break;
                    }
                    case LPC_SW_NCI_IN_REQ: {
                        // 0x81 makes the send block fire on the next pass for whatever the current
                        // state is.
                        lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5;
                        hasTimeout = true;
                        isWaitAck = false;
                        break;
                    }
                    case LPC_SW_NCI: {
                        // In state 1, 0x82 is answered with command 0x04; in every state it starts
                        // the 1500 ms hold-off on sending.
                        if (1 == state) {
                            frameLen = buildFrame((short) 0x04, null, 0, sendBuf, sendBuf.length);

                            if (sendFrame(sendBuf, frameLen) != 0) {
                                return ERR_PROTOCOL;
                            }

                            lastSend = SystemClock.elapsedRealtime();
                            ackEventTime = lastEventTime;
                            state = 0x01;
                            isWaitAck = true;
                            break;
                        }

                        ackEventTime = lastEventTime;
                        isWaitAck = true;
                        break;
                    }
                    case LPC_SW_SEC_RSP: {
                        // The payload is status, response length high and low, and a mode value;
                        // status 0 is rejected.
                        if (eventRecvLen != 4) {
                            return ERR_PROTOCOL;
                        }

                        if (recvBuf[0] == 0) {
                            return ERR_PROTOCOL;
                        }

                        // leaving this block restarts the command in state 2
                        resend:
                        {
                            // A plain break leaves the event switch. break resend leaves only this
                            // block, falling through to the lines that return to state 2 with
                            // hasCmd cleared, so the APDU is sent again.
                            if (!secured) {
                                // The first SEC_RSP of an unsecured context sets it up: mode 8
                                // sets macEnabled false, 0 or 255 sets it true, and any other
                                // value is a protocol error.
                                if (recvBuf[3] != 0 && recvBuf[3] != 255) {
                                    if (recvBuf[3] != 8) {
                                        return ERR_PROTOCOL;
                                    }
                                    secured = true;
                                    macEnabled = false;
                                } else {
                                    secured = true;
                                    macEnabled = true;
                                }
                            } else if (macEnabled != (recvBuf[3] == 8)) {
                                lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5 + 100;
                                break resend;
                            }

                            // In state 1, status 2 is answered with 0x04 and a hold-off. Statuses
                            // 1, 3 and 4 move to state 2 and send the APDU at once, and any other
                            // status is ignored.
                            if (1 == state) {
                                if (recvBuf[0] == 2) {
                                    frameLen = buildFrame((short) 0x04, null, 0, sendBuf, sendBuf.length);

                                    if (sendFrame(sendBuf, frameLen) != 0) {
                                        return ERR_PROTOCOL;
                                    }

                                    lastSend = SystemClock.elapsedRealtime();
                                    ackEventTime = lastEventTime;
                                    state = 0x01;
                                    isWaitAck = true;
                                    break;
                                }
                                if (recvBuf[0] == 1 || recvBuf[0] == 3 || recvBuf[0] == 4) {
                                    lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5;
                                    state = 0x02;
                                    hasTimeout = true;
                                    isWaitAck = false;
                                    break;
                                }
                                isWaitAck = false;
                                break;
                            }

                            if (2 == state) {
                                if (recvBuf[0] == 2) {
                                    ackEventTime = lastEventTime;
                                    isWaitAck = true;
                                    break;
                                }

                                // For status 1 in state 2, the command is resent at once if the
                                // mode value disagrees with macEnabled (8 for true, 0 for false);
                                // otherwise the reply is ignored.
                                if (recvBuf[0] == 1) {
                                    if (recvBuf[3] != (macEnabled ? 8 : 0)) {
                                        lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5;
                                        break resend;
                                    }

                                    isWaitAck = false;
                                    break;
                                }

                                // Status 4 aborts, and statuses other than 3 are ignored.
                                if (recvBuf[0] != 3) {
                                    if (recvBuf[0] == 4) {
                                        return ERR_TRANSMIT;
                                    }
                                    isWaitAck = false;
                                    break;
                                }

                                // Status 3 announces the response size. Example: 0x01, 0x2C gives
                                // 300 values, fetched as 258 then 42.
                                respLen = recvBuf[1] * 256 + recvBuf[2];
                                if (respLen > recvBuf.length) {
                                    return ERR_PROTOCOL;
                                }
                                lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5;
                            } else {
                                // In state 4, status 4 aborts and any other status is ignored.
                                if (3 != state) {
                                    if (4 == state && recvBuf[0] == 4) {
                                        return ERR_TRANSMIT;
                                    }
                                    isWaitAck = false;
                                    break;
                                }
                                // State 3 treats statuses like state 2, except that status 1 is
                                // ignored.
                                if (recvBuf[0] == 2) {
                                    ackEventTime = lastEventTime;
                                    isWaitAck = true;
                                    break;
                                }
                                if (recvBuf[0] != 3) {
                                    if (recvBuf[0] == 4) {
                                        return ERR_TRANSMIT;
                                    }
                                    isWaitAck = false;
                                    break;
                                }

                                respLen = recvBuf[1] * 256 + recvBuf[2];
                                if (respLen > recvBuf.length) {
                                    return ERR_PROTOCOL;
                                }
                                lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5;
                            }

                            // Fetching starts at offset 0, and lastSend was moved back, so the
                            // first request goes out on the next pass.
                            state = 0x04;
                            hasTimeout = true;
                            dataOffset = 0;
                            isWaitAck = false;
                            break;
                        }

                        state = 0x02;
                        hasTimeout = true;
                        hasCmd = false;
                        isWaitAck = false;
                        break;
                    }
                    case LPC_SW_SCIS_IN_NTF: {
                        // 0x84 carries the whole response inline. It is accepted only in states 3
                        // and 4 and completes the exchange, even during a fetch.
                        if (eventRecvLen < 2) {
                            return ERR_PROTOCOL;
                        }

                        if (3 != state && 4 != state) {
                            isWaitAck = false;
                            break;
                        }

                        System.arraycopy(recvBuf, 0, responseBuf, 0, eventRecvLen);
                        res[0] = eventRecvLen;
                        state = 0x05;
                        isWaitAck = false;
                        break;
                    }
                    case LPC_SW_NCI_FETCH_RSP: {
                        if (eventRecvLen <= 0) {
                            return ERR_PROTOCOL;
                        }

                        // A chunk is accepted only in state 4 and only if its length matches the
                        // request; otherwise the fetch waits for the 5 s timeout path.
                        if (4 == state && lastChunkLen == eventRecvLen) {
                            if (dataOffset + eventRecvLen > respLen || dataOffset + eventRecvLen > responseBuf.length) {
                                return ERR_PROTOCOL;
                            }
                            System.arraycopy(recvBuf, 0, responseBuf, dataOffset, eventRecvLen);
                            dataOffset += eventRecvLen;
                            if (dataOffset > respLen) {
                                return ERR_PROTOCOL;
                            }

                            if (dataOffset == respLen) {
                                res[0] = respLen;
                                state = 0x05;
                                isWaitAck = false;
                                break;
                            }

                            // More data remains, so the next fetch request goes out on the next
                            // pass.
                            lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5;
                            hasTimeout = true;
                            isWaitAck = false;
                            break;
                        }

                        isWaitAck = false;
                        break;
                    }
                    case LPC_SW_NCI_IN_NTF: {
                        // In state 1, 0x86 triggers an immediate warm reset through the state 1
                        // send path; in later states it is ignored.
                        if (0 != state && 1 != state) {
                            isWaitAck = false;
                            break;
                        }

                        lastSend = SystemClock.elapsedRealtime() - CMD_TIMEOUT * 5;

                        state = 0x01;
                        hasTimeout = true;
                        isWaitAck = false;
                        break;
                    }
                    default: {
                        isWaitAck = false;
                        break;
                    }

                }
                // Reading stops once done, and frames still queued are discarded by flushRead at
                // the next exchange.
                if (state >= COMPLETED) break;
            }

            if (state >= COMPLETED) {
                if (state >= COMPLETED) {
                    return 0;
                }
                return ERR_TRANSMIT;
            }
        }
        // Reached only when cancelled is set.
        return ERR_TRANSMIT;
    }

    /**
     * Dequeues the oldest frame. Its first value becomes the event code in data[0], the rest is
     * copied to uid with its count in len[0], and the arrival time goes to time[0]. Returns the
     * stored length including the event byte, or 0 when empty, with data[0] = 0xFF and len[0] = 0.
     */
    private static int pollFrame(short[] data, long[] time, int[] len, short[] uid) {
        int dataLen = 0;

        len[0] = dataLen;

        data[0] = (short) 0xff;

        acquireBlocking(bufferLock);

        int index = readCount % 16;

        if (writeCount <= readCount) {
            bufferLock.release();
            return 0;
        }

        time[0] = frameTimes[index];
        dataLen = frameLengths[index];
        len[0] = dataLen - 1;
        if (dataLen > 0) {
            data[0] = (frameData[index * (8 * 1024)]);
        }
        if (dataLen > 1) {
            System.arraycopy(frameData, (index * (8 * 1024)) + 1, uid, 0, dataLen - 1);
        }

        ++readCount;
        bufferLock.release();

        return dataLen;
    }

    /**
     * Same clock as the frame timestamps: milliseconds since boot, including deep sleep.
     */
    public static long currentTime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * len is clamped to the array size, and the bytes are widened to 0..255 and parsed in pieces
     * of at most 8192, since parser state carries across pieces.
     */
    public static void onBytesReceived(byte[] bytes, int len) {
        int total = min(len, bytes.length);

        ApduTrace.log("Recv ", bytes, total);
        for (int offset = 0; offset < total; offset += rxBuf.length) {
            int count = min(total - offset, rxBuf.length);
            for (int i = 0; i < count; ++i) {
                rxBuf[i] = (short) (0xFF & bytes[offset + i]);
            }
            parseBytes(rxBuf, count);
        }
    }

    /**
     * Byte-driven state machine that finds FF AA, reads the doubled length, collects payload and
     * CRC, and stores only frames whose CRC checks out.
     */
    private static void parseBytes(short[] buf, int len) {
        int index = 0;

        while (index < len) {
            switch (parseState) {
                case 0:
                    // Bytes before a 0xFF are skipped.
                    for (; index < len; ++index) {
                        if (buf[index] == 0xFF) {
                            ++index;
                            parseState = 1;
                            break;
                        }
                    }
                    break;
                case 1:
                    if (buf[index] == 0xAA) {
                        parseState = 2;
                    } else if (buf[index] == 0xFF) {
                        parseState = 1;
                    } else {
                        parseState = 0;
                    }

                    ++index;
                    break;
                case 2:
                    frameBuf[0] = buf[index++];
                    parseState = 3;
                    break;
                case 3:
                    frameBuf[1] = buf[index++];
                    parseState = 4;
                    break;
                case 4:
                    frameBuf[2] = buf[index++];
                    parseState = 5;
                    break;
                case 5:
                    frameBuf[3] = buf[index++];

                    // The length is sent twice, the second copy complemented; a mismatch drops
                    // back to hunting.
                    if (frameBuf[0] != (~frameBuf[2] & 0xff) || frameBuf[1] != (~frameBuf[3] & 0xff)) {
                        parseState = 0;
                        break;
                    }

                    // Example: 00 07 FF F8 gives 7, minus 2 CRC values, which is 5: event byte
                    // plus 4 data values, the size of an LPC_SW_SEC_RSP. The upper limit keeps 4 +
                    // payload + 2 inside frameBuf.
                    payloadLen = (frameBuf[0] * 256 + frameBuf[1]);
                    if (payloadLen < 3) {
                        parseState = 0;
                        break;
                    }

                    payloadLen -= 2;

                    if (payloadLen > 8 * 1024 - 9) {
                        parseState = 0;
                        break;
                    }

                    copiedLen = 4;
                    parseState = 6;
                    break;
                case 6:
                    // Copies as much payload as this piece holds; the rest continues in the next
                    // call.
                    int tryCopy = min(len - index, (int) (payloadLen + 4 - copiedLen));

                    System.arraycopy(buf, index, frameBuf, (int) copiedLen, tryCopy);

                    index += tryCopy;

                    copiedLen += tryCopy;
                    if (copiedLen == payloadLen + 4) {
                        parseState = 7;
                        break;
                    }
                    break;
                case 7:
                    frameBuf[(int) (payloadLen + 4)] = buf[index++];
                    parseState = 8;
                    break;
                case 8:
                    frameBuf[(int) (payloadLen + 5)] = buf[index++];

                    // The CRC runs over the length values, payload and the two received CRC
                    // values, and a valid frame gives 0. A bad frame is dropped, and hunting
                    // resumes at the next byte without rescanning.
                    int crcCheck = crc16(frameBuf, 0, (int) (4 + payloadLen + 2));
                    if (crcCheck == 0) {
                        storeFrame(frameBuf, (int) payloadLen);
                    }
                    parseState = 0;
                    break;
                default:
                    ++index;
                    parseState = 0;
                    break;
            }
        }
    }

    /**
     * Waits at most 10 ms for a permit. On interrupt it prints the trace and returns false, so
     * callers simply loop again.
     */
    private static boolean tryAcquireTimeout(Semaphore sema) {
        try {
            return sema.tryAcquire(10, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Narrows frame values to bytes in txBuf. Returns 0 on success, -1 if writer.write returns
     * false, and -2 with no writer.
     */
    private static int sendFrame(short[] bytes, int len) {
        for (int i = 0; i < len; ++i) {
            txBuf[i] = (byte) bytes[i];
        }
        ApduTrace.log("Send ", txBuf, len);

        int ret;

        if (writer == null) {
            ret = -2;
        } else if (writer.write(txBuf, len)) {
            ret = 0;
        } else {
            ret = -1;
        }

        if (ret != 0) {
            ApduTrace.log(String.format("Send %dB failed", len));
        }

        return ret;
    }


    /**
     * Takes effect at the next sendApdu, which clears secured before exchanging.
     */
    public static void requestReset() {
        resetRequested = true;
        hasStatusOk = false;
    }

    private static void acquireBlocking(Semaphore sema) {
        sema.acquireUninterruptibly();
    }

    /**
     * exchange checks cancelled each loop pass and during the state 3 wait, returning
     * ERR_TRANSMIT; the reset flag also drops the secured context on the next call.
     */
    public static void cancel() {
        cancelled = 1;
        resetRequested = true;
        hasStatusOk = false;
    }


    /**
     * Marks every queued frame as read and drains the matching permits under the lock, so a later
     * wait only wakes for new frames.
     */
    private static void flushRead() {
        acquireBlocking(bufferLock);
        readCount = writeCount;
        while (recvAvailable.tryAcquire()) {
        }
        bufferLock.release();
    }

    /**
     * Read under bufferLock because the parser updates writeCount and readCount.
     */
    private static int availableFrames() {
        acquireBlocking(bufferLock);
        int ret = writeCount - readCount;
        bufferLock.release();
        return ret;
    }
}
