/*
 * Keeps one process-wide RFCOMM link to a key. connect closes any earlier link, then opens the new
 * one on a background thread and reports the outcome to the listener. sendApdu writes a
 * length-prefixed command and blocks until the length-prefixed answer has been read. socket,
 * address and autoReconnect are shared state guarded by the instance lock, and sendApdu holds that
 * lock for a whole exchange, so two APDUs never interleave on the stream.
 */
package com.mividex.driver.bluetooth.classic;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;

import com.mividex.driver.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Classic Bluetooth (SPP, RFCOMM) link to one key. Each APDU and each response travels as a
 * two-byte big-endian length followed by its bytes.
 */
public class Communicator {
    private static final String TAG = Communicator.class.getSimpleName();
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private static final int ERR_TRANSMIT = -530573567;
    private static final int ERR_PROTOCOL = -530573566;
    private static final int ERR_NOT_CONNECTED = -530573568;
    /**
     * Milliseconds each readFully call may wait, so the header and the body each get their own
     * full timeout.
     */
    private static final long RESPONSE_TIMEOUT = 15000;

    /**
     * Created lazily under the class lock, so concurrent first calls share one instance.
     */
    private static Communicator sInstance = null;

    /**
     * Volatile so the connect thread and sendApdu read the latest listener without taking the
     * lock.
     */
    private volatile ConnectionListener listener;
    private BluetoothSocket socket;
    private String address;
    private boolean autoReconnect;

    private Communicator() {
    }

    public static synchronized Communicator getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new Communicator();
        }
        return sInstance;
    }

    public void setConnectionListener(ConnectionListener listener) {
        this.listener = listener;
    }

    /**
     * Connects on a new thread and reports OnConnected or OnConnectFailed.
     */
    public void connect(final String address, boolean autoReconnect) {
        // Runs before the new values are stored because disconnect clears autoReconnect, which
        // would otherwise wipe the caller's choice.
        disconnect();
        synchronized (this) {
            this.address = address;
            this.autoReconnect = autoReconnect;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Read once, so the listener that was set when the attempt started gets the
                // outcome even if it is replaced meanwhile.
                ConnectionListener l = listener;
                if (openSocket(address)) {
                    if (l != null) {
                        l.OnConnected(address);
                    }
                } else if (l != null) {
                    l.OnConnectFailed(address);
                }
            }
        }).start();
    }

    private boolean openSocket(String address) {
        try {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            // A running discovery slows an RFCOMM connect, so it is cancelled first.
            adapter.cancelDiscovery();
            BluetoothDevice device = adapter.getRemoteDevice(address);
            BluetoothSocket s = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until the link is up; a missing adapter, a malformed address or a refused
            // connection all end in the catch and yield false.
            s.connect();
            synchronized (this) {
                // Published only after connect succeeded, so sendApdu never sees a half-open
                // socket.
                socket = s;
            }
            return true;
        } catch (Exception e) {
            LogUtil.w(TAG, "connect " + address + ": " + e);
            return false;
        }
    }

    public void disconnect() {
        BluetoothSocket s;
        synchronized (this) {
            s = socket;
            socket = null;
            // Cleared so a later link failure does not reopen a link the caller closed on purpose.
            autoReconnect = false;
        }
        if (s != null) {
            try {
                s.close();
            } catch (IOException e) {
                LogUtil.w(TAG, "close: " + e);
            }
        }
    }

    /**
     * respLen holds the capacity of resp on entry and the response length on return. A broken
     * link is opened again once when autoReconnect was asked for; else OnConnectLost is reported.
     */
    public synchronized int sendApdu(byte[] cmd, int cmdLen, byte[] resp, int[] respLen) {
        // Returns without touching resp or respLen.
        if (socket == null) {
            return ERR_NOT_CONNECTED;
        }
        try {
            return exchange(cmd, cmdLen, resp, respLen);
        } catch (IOException e) {
            LogUtil.w(TAG, "link lost: " + e);
            closeQuietly(socket);
            socket = null;
            // One retry at most; openSocket runs while this lock is held, so other callers wait
            // through the reconnect.
            if (autoReconnect && openSocket(address)) {
                try {
                    return exchange(cmd, cmdLen, resp, respLen);
                } catch (IOException again) {
                    closeQuietly(socket);
                    socket = null;
                }
            }
            // Reached when reconnecting is off, the reopen fails or the retried exchange fails; a
            // successful retry has already returned.
            ConnectionListener l = listener;
            if (l != null) {
                l.OnConnectLost(address);
            }
            return ERR_TRANSMIT;
        }
    }

    private int exchange(byte[] cmd, int cmdLen, byte[] resp, int[] respLen) throws IOException {
        OutputStream out = socket.getOutputStream();
        // High byte first: a cmdLen of 261 (0x0105) is sent as 0x01 0x05.
        out.write(new byte[]{(byte) (cmdLen >> 8), (byte) cmdLen});
        out.write(cmd, 0, cmdLen);
        out.flush();
        InputStream in = socket.getInputStream();
        byte[] header = new byte[2];
        readFully(in, header);
        // Header bytes 0x01 0x02 give 258.
        int length = ((header[0] & 0xFF) << 8) | (header[1] & 0xFF);
        byte[] body = new byte[length];
        // The body is drained even when it will be rejected, so the stream stays in step for the
        // next exchange.
        readFully(in, body);
        if (length > resp.length || length > respLen[0]) {
            // A rejected answer leaves resp and respLen unchanged.
            return ERR_PROTOCOL;
        }
        System.arraycopy(body, 0, resp, 0, length);
        respLen[0] = length;
        return 0;
    }

    private static void closeQuietly(BluetoothSocket s) {
        if (s == null) {
            return;
        }
        try {
            s.close();
        } catch (IOException e) {
            LogUtil.w(TAG, "close: " + e);
        }
    }

    private static void readFully(InputStream in, byte[] buffer) throws IOException {
        long deadline = System.currentTimeMillis() + RESPONSE_TIMEOUT;
        int read = 0;
        while (read < buffer.length) {
            // A blocking read has no timeout, so it polls available every 5 ms until the deadline
            // passes.
            if (in.available() <= 0) {
                if (System.currentTimeMillis() > deadline) {
                    throw new IOException("no response");
                }
                try {
                    Thread.sleep(5);
                } catch (InterruptedException e) {
                    // An interrupt becomes an IOException, which sendApdu then treats as a lost
                    // link.
                    throw new IOException(e.toString());
                }
                continue;
            }
            int n = in.read(buffer, read, buffer.length - read);
            if (n < 0) {
                // A negative count means the key closed the stream.
                throw new IOException("closed");
            }
            read += n;
        }
    }
}
