/*
 * Manages one Bluetooth LE GATT link. connect() resets per-attempt state, registers a pairing
 * receiver and hands work to tasks on the main thread, the shared worker thread and new threads,
 * while the callback object flips the flags that the blocking methods here poll in sleep loops.
 * After services appear, helpers pick one of several service and characteristic UUID families,
 * enable notifications, read a config characteristic, optionally bond, and onConnected starts a
 * heartbeat and calls the connect listener. Outbound data is split into chunks and written with
 * retries, and inbound bytes pass through a 4096-byte ring buffer. handleDisconnect and
 * onConnected share a lock and both return early once connectId is 0.
 */
package com.mividex.driver.ble;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.mividex.driver.util.BytesUtil;
import com.mividex.driver.util.LogUtil;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Timer;
import java.util.UUID;

public class GattConnection {
    static final String TAG = GattConnection.class.getSimpleName();
    static BluetoothAdapter bluetoothAdapter = null;
    public static final Handler workHandler;
    private static int connectIdCounter;
    public static final UUID cccdUuid;

    static {
        // One worker thread and its handler are created when the class loads and are shared by
        // every instance; nothing here quits the thread, so posted tasks from all connections run
        // one after another on it.
        HandlerThread thread = new HandlerThread(GattConnection.class.getName());
        thread.start();
        workHandler = new Handler(thread.getLooper());
        // Each connect() increments this counter before using it, so the first connect id is 1 and
        // 0 can mark a connection that has no live attempt.
        connectIdCounter = 0;
        // "2902" has four characters, so the condition holds and the result is
        // 00002902-0000-1000-8000-00805f9b34fb, the standard Client Characteristic Configuration
        // Descriptor that enableNotification writes to turn on notifications.
        cccdUuid = "2902".matches(".{4}")
                ? UUID.fromString("0000" + "2902" + "-0000-1000-8000-00805f9b34fb")
                : null;
    }

    /**
     * Created by disconnect() to run DisconnectTimeoutTask after 2 s, and set back to null through
     * clearDisconnectTimer.
     */
    Timer disconnectTimer;
    private BroadcastReceiver pairingReceiver;
    ConnectListener connectListener;
    DisconnectListener disconnectListener;
    private final int retryLimit = 5;
    String deviceAddress = null;
    BluetoothGatt gatt = null;
    /**
     * Guards handleDisconnect and onConnected so the two never interleave their updates to
     * connectId, the pairing receiver, the heartbeat timer and the listener notifications.
     */
    private final Object lock = new Object();
    // -1: not yet known, 0: disconnected, 2: connected
    int connectionState = -1;
    /**
     * Used to post the GATT connect, disconnect and delayed discovery tasks onto the main thread.
     */
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Primary family: sendDataSub writes through primaryCharUuid when hasPrimaryService finds this
     * service with the notify or write characteristic.
     */
    UUID primaryServiceUuid = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    private UUID primaryNotifyUuid = UUID.fromString("49535343-6DAA-4D02-ABF6-19569ACA69FE");
    private UUID primaryWriteUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    UUID primaryDataUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    UUID primaryCharUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    /**
     * Holds the same value as primaryServiceUuid; the long-UUID branches search it for
     * secondaryNotifyUuid, secondaryCharUuid, fallbackWriteUuid or fallbackCharUuid when the FFC1
     * family is absent.
     */
    private UUID fallbackServiceUuid = UUID.fromString("49535343-FE7D-4AE5-8FA9-9FAFD205E455");
    UUID secondaryNotifyUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249617");
    UUID fallbackCharUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB4");
    UUID secondaryCharUuid = UUID.fromString("49535343-1E4D-4BD9-BA61-23C647249616");
    UUID fallbackWriteUuid = UUID.fromString("49535343-8841-43F4-A8D4-ECBE34729BB3");
    /**
     * 16-bit FFC1 family: FFC1 carries data writes, FFC2 the config read and config writes, FFC3
     * notifications and FFC4 marks the device as long-UUID; the 3046FFCx family below plays the
     * same roles.
     */
    UUID ffc1ServiceUuid = UUID.fromString("0000FFC1-0000-1000-8000-00805f9b34fb");
    UUID ffc4Uuid = UUID.fromString("0000FFC4-0000-1000-8000-00805f9b34fb");
    UUID ffc2Uuid = UUID.fromString("0000FFC2-0000-1000-8000-00805f9b34fb");
    UUID ffc3Uuid = UUID.fromString("0000FFC3-0000-1000-8000-00805f9b34fb");
    UUID ffc1Uuid = UUID.fromString("0000FFC1-0000-1000-8000-00805f9b34fb");
    /**
     * Device information service and its revision characteristics, read by getFirmwareVersion and
     * getSoftwareVersion.
     */
    private UUID deviceInfoServiceUuid = UUID.fromString("180a-0000-1000-8000-00805f9b34fb");
    UUID firmwareRevisionUuid = UUID.fromString("2a26-0000-1000-8000-00805f9b34fb");
    UUID softwareRevisionUuid = UUID.fromString("2a28-0000-1000-8000-00805f9b34fb");
    UUID longServiceUuid = UUID.fromString("3046FFC1-dac4-457f-afda-f2ad97f48a43");
    UUID longFfc1Uuid = UUID.fromString("3046FFC1-dac4-457f-afda-f2ad97f48a43");
    UUID longFfc3Uuid = UUID.fromString("3046FFC3-dac4-457f-afda-f2ad97f48a43");
    UUID longFfc2Uuid = UUID.fromString("3046FFC2-dac4-457f-afda-f2ad97f48a43");
    UUID longFfc4Uuid = UUID.fromString("3046FFC4-dac4-457f-afda-f2ad97f48a43");
    /**
     * Set through markFirmwareVersionRead and markSoftwareVersionRead; the getters poll and clear
     * them.
     */
    boolean firmwareVersionRead = false;
    boolean softwareVersionRead = false;
    String firmwareVersion = "";
    String softwareVersion = "";
    /**
     * Receives the connect id through setHandle just before either listener thread is started, and
     * is passed to ConnectNotifyTask and DisconnectNotifyTask through this object.
     */
    BluetoothApduChannel apduChannel = null;
    public int connectId = 0;
    boolean sending = false;
    /**
     * sendDataSub measures acknowledgements as packetCounter minus its value at the start of a
     * send, so only the difference matters, never the absolute count.
     */
    int packetCounter = 0;
    /**
     * sendConfigData treats any change in this counter after its write as the confirmation of the
     * config write.
     */
    int configCounter = 0;
    boolean heartbeating = false;
    boolean discovered = false;
    boolean servicesReady = false;
    Object callbackLock = new Object();
    boolean connectCompleted = false;
    boolean autoReconnect = false;
    int connectTimeout = 0;
    boolean reconnecting = false;
    boolean disconnectedFlag = false;
    /**
     * readEsConfig clears both flags before its read and trusts configData only when both are true
     * after the wait.
     */
    boolean configRead = false;
    boolean configReadDone = false;
    /**
     * Only bytes 0 to 2 are decoded by readEsConfig; byte 0 equal to 1 sets encryption, byte 1
     * above 3 sets highConnInterval, and byte 2 equal to 4 selects esType 2.
     */
    byte[] configData = new byte[20];
    boolean ffc1Read = false;
    boolean ffc1Failed = false;
    int rxCount = 0;
    boolean highConnInterval = false;
    boolean encryptionEnabled = false;
    boolean descriptorWritten = false;
    boolean characteristicWritten = false;
    /**
     * 0 until a config read succeeds, then 1 or 2; resetEsType puts it back to 0.
     */
    byte esType = 0;
    /**
     * Replaced with a new Timer in connect() because handleDisconnect cancels the old one, and a
     * cancelled Timer rejects further schedule calls.
     */
    private Timer heartTimer = new Timer();
    private final int bufferSize = 4096;
    /**
     * readPos and writePos only ever grow; writePos minus readPos is the unread count, and a
     * position is mapped to an index with the 0xFFF mask, which matches the 4096-byte size.
     */
    private int readPos = 0;
    private int writePos = 0;
    private byte[] ringBuffer = new byte[4096];
    boolean rssiReceived = false;
    byte[] receiveBuffer = new byte[256];
    int receiveLength = 0;
    /**
     * Counts automatic reconnects in reconnectIfNeeded, which stops them at 5; handleDisconnect
     * and onConnected set it to Integer.MAX_VALUE so no later drop triggers another.
     */
    int reconnectCount = 0;
    int connectSuccessCount = 0;
    boolean autoConnectEnabled = true;
    /**
     * Start of the current attempt; reconnectIfNeeded gives up once elapsed time reaches
     * connectTimeout plus connectTimeoutExtra.
     */
    private long connectStartTime = SystemClock.elapsedRealtime();
    long connectTimeoutExtra = 0L;
    long scanTimeout = 50000L;
    long pairingTimeout = 15000L;
    /**
     * Set once bonding has started; reconnectIfNeeded then no longer turns on autoReconnect.
     */
    boolean bondedFlag = false;
    int priority = 1;
    /**
     * The callback receives this object so it can set the flags and counters that the polling
     * methods below wait on.
     */
    final BluetoothGattCallback gattCallback = new BleGattCallback(this);
    boolean idleCheckEnabled = false;
    int idleTimeoutSeconds = 60;
    int idleCount = 0;
    int errorCount = 0;
    Context context;

    /**
     * The adapter is stored in a static field, so each new instance overwrites the adapter seen by
     * every other instance.
     */
    public GattConnection(Context context) {
        this.context = context;
        this.apduChannel = new BluetoothApduChannel(this.context);
        bluetoothAdapter = BluetoothDeviceManager.getInstance(this.context).getBluetoothAdapter();
        this.reconnectCount = 0;
        this.connectionState = -1;
    }

    /**
     * These static helpers let the callback and task classes flip this object's flags; each one
     * only assigns a single field.
     */
    static void markFirmwareVersionRead(GattConnection connection) {
        connection.firmwareVersionRead = true;
    }

    static void markSoftwareVersionRead(GattConnection connection) {
        connection.softwareVersionRead = true;
    }

    static void markCharacteristicWritten(GattConnection connection) {
        connection.characteristicWritten = true;
    }

    static void markDescriptorWritten(GattConnection connection) {
        connection.descriptorWritten = true;
    }

    static void markRssiReceived(GattConnection connection) {
        connection.rssiReceived = true;
    }

    static void clearEncryptionEnabled(GattConnection connection) {
        connection.encryptionEnabled = false;
    }

    static void clearHighConnInterval(GattConnection connection) {
        connection.highConnInterval = false;
    }

    /**
     * Forwards to refreshGatt, which calls the gatt object's refresh method by reflection and
     * returns false when gatt is null or the call fails.
     */
    static boolean refreshGattCache(BluetoothGatt gatt) {
        return refreshGatt(gatt);
    }

    static void disableAutoConnect(GattConnection connection) {
        connection.autoConnectEnabled = false;
    }

    static void markConnectCompleted(GattConnection connection) {
        connection.connectCompleted = true;
    }

    static void clearReconnecting(GattConnection connection) {
        connection.reconnecting = false;
    }

    static void markServicesReady(GattConnection connection) {
        connection.servicesReady = true;
    }

    static void clearDisconnectTimer(GattConnection connection) {
        connection.disconnectTimer = null;
    }

    static void markDiscovered(GattConnection connection) {
        connection.discovered = true;
    }

    /**
     * Runs DiscoverServicesTask on the main thread 500 ms later.
     */
    static void postDelayedMainTask(GattConnection connection) {
        connection.mainHandler.postDelayed(new DiscoverServicesTask(connection), 500L);
    }

    static void resetEsType(GattConnection connection) {
        connection.esType = 0;
    }

    /**
     * Posts ServiceSetupTask on the shared worker thread, so it runs after any tasks already
     * queued there.
     */
    static void postServiceSetupTask(GattConnection connection) {
        workHandler.post(new ServiceSetupTask(connection));
    }

    /**
     * Posts CharacteristicLookupTask, not a state check, on the shared worker thread.
     */
    static void postStateCheckTask(GattConnection connection) {
        workHandler.post(new CharacteristicLookupTask(connection));
    }

    static void markConfigReadDone(GattConnection connection) {
        connection.configReadDone = true;
    }

    /**
     * Milliseconds since boot, which keeps counting during deep sleep and ignores wall-clock
     * changes, so time differences stay valid.
     */
    public static long elapsedRealtime() {
        return SystemClock.elapsedRealtime();
    }

    /**
     * Posts SessionStartTask on the worker thread; disconnect() uses this when there is no adapter
     * or no gatt to close.
     */
    final void notifyDisconnectedLater() {
        workHandler.post(new SessionStartTask(this));
    }

    /**
     * Synchronized on this object, so concurrent callers run one at a time, and a second call
     * returns at once while a reconnect thread is marked as running. The loop polls the system
     * connection list up to 5000 times with 1 ms sleeps, roughly 5 s or more.
     */
    final synchronized void reconnectIfNeeded() {
        if (reconnecting) {
            LogUtil.i(TAG, "reconnecting");
            return;
        }
        for (int attempt = 0; attempt < 5000; attempt++) {
            if (getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.i(TAG, "GetConnectionState2() == BluetoothProfile.STATE_DISCONNECTED");
                connectionState = BluetoothProfile.STATE_DISCONNECTED;
                // While fewer than 5 reconnects have run and the link is neither bonded nor
                // stopped, each drop adds one; after a fifth drop autoReconnect is forced off and
                // the next drop goes to handleDisconnect.
                if (reconnectCount < 5) {
                    if (autoConnectEnabled && !bondedFlag) {
                        autoReconnect = true;
                        reconnectCount++;
                        LogUtil.w(TAG, "autodisconnect and reconect!, mReconnectCount: " + reconnectCount + ", mConnectSuccessCount: " + connectSuccessCount);
                    }
                } else {
                    autoReconnect = false;
                }
                // Example: connect() sets connectTimeout to 20000 and connectTimeoutExtra to 0, so
                // a drop seen 20 s or more after connect() ends the session even when a reconnect
                // would be allowed.
                if (SystemClock.elapsedRealtime() - connectStartTime >= connectTimeout + connectTimeoutExtra) {
                    LogUtil.i(TAG, "connect timeout");
                    handleDisconnect();
                    return;
                }
                if (autoReconnect) {
                    // reconnecting is set here and cleared only through clearReconnecting, so at
                    // most one ReconnectTask thread is started until that flag is cleared.
                    if (!reconnecting) {
                        reconnecting = true;
                        new Thread(new ReconnectTask(this)).start();
                        return;
                    }
                    LogUtil.i(TAG, "bReconneting");
                    return;
                }
                handleDisconnect();
                return;
            }

            try {
                Thread.sleep(1L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        // Reached only when the device stayed connected for all 5000 polls; the session is then
        // ended the same way as a timeout.
        handleDisconnect();
    }

    /**
     * Ends the session once per connect() call: connectId 0 means it already ran, or no attempt is
     * live. It cancels the heartbeat, unregisters the pairing receiver, blocks further
     * auto-reconnects, starts the disconnect listener on its own thread, and closes the gatt last.
     */
    private void handleDisconnect() {
        synchronized (this.lock) {
            if (this.connectId == 0) {
                LogUtil.i(TAG, "mConnectID == 0");
                return;
            }
            this.connectionState = BluetoothProfile.STATE_DISCONNECTED;
            this.disconnectedFlag = true;
            this.autoConnectEnabled = false;
            this.reconnectCount = Integer.MAX_VALUE;
            heartTimer.cancel();
            heartTimer.purge();
            if (this.pairingReceiver != null) {
                context.unregisterReceiver(this.pairingReceiver);
                this.pairingReceiver = null;
            }
            LogUtil.i(TAG, "cancel heart test timer");
            if (disconnectListener != null) {
                LogUtil.i(TAG, "NotifyOnDisconnected()");
                // The handle must be set before connectId is zeroed two steps later, so the
                // listener thread sees the id of the session that ended.
                this.apduChannel.setHandle(this.connectId);
                new Thread(new DisconnectNotifyTask(this)).start();
            }

            LogUtil.i(TAG, connectId + "Disconnected from GATT server." + "@" + SystemClock.elapsedRealtime());
            this.connectId = 0;
            closeGatt();
        }
    }

    /**
     * Returns true only when the RSSI callback sets rssiReceived within about 500 one-millisecond
     * polls; false also covers no gatt and a rejected request.
     */
    final boolean readRssi() {
        if (gatt == null) {
            return false;
        }
        rssiReceived = false;
        if (!gatt.readRemoteRssi()) {
            return false;
        }
        for (int attempt = 0; attempt < 500; attempt++) {
            if (rssiReceived) {
                return true;
            }
            try {
                Thread.sleep(1L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return false;
    }

    /**
     * True only when the primary service holds either the primary notify or the primary write
     * characteristic; sendDataSub uses this to choose the short-chunk path.
     */
    final boolean hasPrimaryService() {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return false;
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(primaryServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(primaryNotifyUuid) || characteristic.getUuid().equals(primaryWriteUuid)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks three service and characteristic pairs in order; any match makes sendDataSub use the
     * 20-byte long path. Because fallbackServiceUuid equals primaryServiceUuid, a primary-service
     * device that also exposes secondaryNotifyUuid counts as long.
     */
    final boolean hasLongUuidService() {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return false;
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(ffc1ServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(ffc4Uuid)) {
                        return true;
                    }
                }
            }
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(fallbackServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(secondaryNotifyUuid)) {
                        return true;
                    }
                }
            }
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(longServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(longFfc2Uuid)) {
                        LogUtil.i(TAG, "is long uuid");
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public final byte getEsType() {
        return esType;
    }

    /**
     * Tries each FFC3 or long FFC3 characteristic, then the fallback data characteristic, waiting
     * up to about 1 s (100 polls of 10 ms) after each request for the descriptor-write callback.
     * The flag is cleared first so an earlier write cannot count.
     */
    final boolean enableNotifications() {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return false;
        }
        this.descriptorWritten = false;

        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(ffc1ServiceUuid) || service.getUuid().equals(longServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    // When the wait ends without an acknowledgement the search continues, so a
                    // later matching characteristic, or the fallback below, gets its own attempt.
                    if (characteristic.getUuid().equals(ffc3Uuid) || characteristic.getUuid().equals(longFfc3Uuid)) {
                        this.enableNotification(characteristic);

                        for (int wait = 100; wait > 0; --wait) {
                            if (this.descriptorWritten) {
                                return true;
                            }

                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException ex) {
                                LogUtil.e(TAG, "", ex);
                            }
                        }
                    }
                }
            }
        }

        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(fallbackServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(secondaryCharUuid)) {
                        this.enableNotification(characteristic);
                        for (int wait = 100; wait > 0; --wait) {
                            if (this.descriptorWritten) {
                                return true;
                            }
                            try {
                                Thread.sleep(10L);
                            } catch (InterruptedException ex) {
                                LogUtil.e(TAG, "", ex);
                            }
                        }
                    }
                }
            }
        }
        return false;
    }

    /**
     * Looks only in the 16-bit FFC1 service, not the long family; the break leaves only the inner
     * loop, so if several services match the last FFC1 characteristic found is used.
     */
    private boolean readFfc1Value() {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return false;
        }
        BluetoothGattCharacteristic ffc1Char = null;
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(ffc1ServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(ffc1Uuid)) {
                        ffc1Char = characteristic;
                        break;
                    }
                }
            }
        }

        if (ffc1Char == null) {
            return false;
        }
        this.ffc1Read = false;
        this.ffc1Failed = false;
        if (gatt != null && gatt.readCharacteristic(ffc1Char)) {
            int elapsed;
            // Waits up to about 2000 one-millisecond polls for the read to succeed or fail, and
            // returns false at once if the system stops listing the device as connected; elapsed
            // is the number of polls, logged as the cost.
            for (elapsed = 0; elapsed < 2000 && !this.ffc1Read && !this.ffc1Failed; ++elapsed) {
                try {
                    Thread.sleep(1L);
                } catch (InterruptedException ex) {
                    ex.printStackTrace();
                }

                if (this.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                    return false;
                }
            }
            if (this.ffc1Read) {
                LogUtil.i(TAG, "read ffc1 successs, cost time: " + elapsed);
                return true;
            }
            LogUtil.i(TAG, "read ffc1 failed, cost time: " + elapsed);
            return false;
        }
        LogUtil.i(TAG, "readCharacteristic ffc1 failed");
        return false;
    }

    /**
     * Builds a 10-byte message: opcode 6, then minimum interval, maximum interval, extra delay and
     * timeout as 16-bit little-endian values, then the low byte of the retry count. Example: a
     * minimum interval of 0x0118 is written as 0x18, 0x01.
     */
    final boolean sendConnectionParams() {
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        stream.write(6);
        int minInterval = BleParams.getMinInterval();
        int maxInterval = BleParams.getMaxInterval();
        int extraDelay = BleParams.getExtraDelay();
        int connectTimeoutParam = BleParams.getConnectTimeout();
        int retryCount = BleParams.getRetryCount();
        stream.write(minInterval & 255);
        stream.write(minInterval >>> 8 & 255);
        stream.write(maxInterval & 255);
        stream.write(maxInterval >>> 8 & 255);
        stream.write(extraDelay & 255);
        stream.write(extraDelay >>> 8 & 255);
        stream.write(connectTimeoutParam & 255);
        stream.write(connectTimeoutParam >>> 8 & 255);
        stream.write(retryCount & 255);
        byte[] params = stream.toByteArray();
        LogUtil.i(TAG, "EsServiceUpdateConnectionParamWithoutRsp()");
        // Any exception counts as not sent; after a confirmed write the thread pauses 500 ms
        // before returning.
        boolean sent = false;
        try {
            sent = sendConfigData(params);
        } catch (Exception ignored) {
        }

        if (sent) {
            try {
                Thread.sleep(500L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return sent;
    }

    /**
     * Reads FFC2 from either the FFC1 or the long family and waits up to 100 polls of 10 ms.
     * esType, highConnInterval and encryptionEnabled change only when the read completes and is
     * marked successful; otherwise they keep their values and false is returned.
     */
    final boolean readEsConfig() {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return false;
        }
        BluetoothGattCharacteristic configChar = null;
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(ffc1ServiceUuid) || service.getUuid().equals(longServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(ffc2Uuid) || characteristic.getUuid().equals(longFfc2Uuid)) {
                        configChar = characteristic;
                        break;
                    }
                }
            }
        }
        if (configChar == null) {
            return false;
        }

        long startTime = SystemClock.elapsedRealtime();
        this.configRead = false;
        this.configReadDone = false;
        if (readCharacteristic(configChar)) {
            for (int attempt = 0; attempt < 100; ++attempt) {
                try {
                    Thread.sleep(10L);
                } catch (InterruptedException ex) {
                    LogUtil.e(TAG, "", ex);
                }

                if (this.configReadDone) {
                    LogUtil.i(TAG, "read ffc2 cost time: " + (SystemClock.elapsedRealtime() - startTime) + ", mbEsConfigRead: " + this.configRead + ", " + String.format("%02x%02x%02x", this.configData[0], this.configData[1], this.configData[2]));
                    break;
                }
            }

            if (this.configReadDone && this.configRead) {
                if (this.configData[2] == 4) {
                    this.esType = 2;
                } else {
                    this.esType = 1;
                }

                // Java bytes are signed, so values 0x80 to 0xFF are negative here and leave
                // highConnInterval false.
                if (this.configData[1] > 3) {
                    this.highConnInterval = true;
                } else {
                    this.highConnInterval = false;
                }

                if (this.configData[0] == 1) {
                    this.encryptionEnabled = true;
                } else {
                    this.encryptionEnabled = false;
                }

                return true;
            }
            return false;
        }
        return false;
    }

    /**
     * Calls the device's public createBond method by reflection; used on API levels below 19, and
     * any exception, including a missing method, gives false.
     */
    private static boolean createBondCompat(BluetoothDevice device) {
        try {
            Method method = device.getClass().getMethod("createBond");
            if (method != null) {
                return (Boolean) method.invoke(device);
            }
        } catch (Exception ex) {
            LogUtil.e("An exception occurred while creating bond", ex.getMessage());
        }
        return false;
    }

    /**
     * A missing method makes getMethod throw, which the catch turns into false, as it does for any
     * failure inside the invoked method.
     */
    private static boolean refreshGatt(BluetoothGatt gatt) {
        if (gatt == null) {
            return false;
        }
        try {
            Method method = gatt.getClass().getMethod("refresh");
            if (method != null) {
                return (Boolean) method.invoke(gatt);
            }
        } catch (Exception ex) {
            LogUtil.i("An exception occurred while refreshing device", ex.getMessage());
        }
        return false;
    }

    /**
     * Returns false without issuing a read when either the shared adapter or the gatt is missing,
     * so callers polling for a callback can stop at once.
     */
    private boolean readCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (bluetoothAdapter != null && gatt != null) {
            return gatt.readCharacteristic(characteristic);
        }
        LogUtil.w(TAG, "BluetoothAdapter not initialized");
        return false;
    }

    /**
     * Splits data into chunks of at most 20 bytes on the long path or 18 otherwise and writes each
     * to one characteristic; returns false when services, the characteristic or enough data are
     * missing, or when any write or acknowledgement wait fails.
     */
    private boolean sendDataSub(byte[] data, int length) {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return false;
        }
        if (data == null || data.length < length) {
            return false;
        }

        BluetoothGattCharacteristic writeChar = null;
        boolean useLong = hasLongUuidService();
        // Long devices write to FFC1 or long FFC1 and fall back to fallbackWriteUuid; short
        // devices write only to primaryCharUuid and need hasPrimaryService to pass.
        if (useLong) {
            for (BluetoothGattService svc : services) {
                if (svc.getUuid().equals(ffc1ServiceUuid) || svc.getUuid().equals(longServiceUuid)) {
                    for (BluetoothGattCharacteristic ch : svc.getCharacteristics()) {
                        if (ch.getUuid().equals(ffc1Uuid) || ch.getUuid().equals(longFfc1Uuid)) {
                            writeChar = ch;
                            break;
                        }
                    }
                }
            }
            if (writeChar == null) {
                for (BluetoothGattService svc : services) {
                    if (svc.getUuid().equals(fallbackServiceUuid)) {
                        for (BluetoothGattCharacteristic ch : svc.getCharacteristics()) {
                            if (ch.getUuid().equals(fallbackWriteUuid)) {
                                writeChar = ch;
                                break;
                            }
                        }
                    }
                }
            }
        } else {
            if (hasPrimaryService()) {
                for (BluetoothGattService svc : services) {
                    if (svc.getUuid().equals(primaryServiceUuid)) {
                        for (BluetoothGattCharacteristic ch : svc.getCharacteristics()) {
                            if (ch.getUuid().equals(primaryCharUuid)) {
                                writeChar = ch;
                                break;
                            }
                        }
                    }
                }
            }
        }

        if (writeChar == null) {
            return false;
        }

        String hexData = BytesUtil.bytesToHexString(data, 0, length);
        LogUtil.i(TAG, "Send " + hexData + " @" + SystemClock.elapsedRealtime());

        // Acknowledgements are counted relative to this snapshot, so earlier sends do not affect
        // the waits below.
        int startCounter = packetCounter;
        int offset = 0;
        int partNumber = 0;

        // Example: 45 bytes go as 20, 20 and 5 on the long path, and as 18, 18 and 9 on the short
        // path.
        while (offset < length) {
            // long-uuid devices take 20-byte chunks, the others 18
            int chunkSize = length - offset;
            if (useLong) {
                if (chunkSize > 20) {
                    chunkSize = 20;
                }
            } else if (chunkSize > 18) {
                chunkSize = 18;
            }

            byte[] chunk = new byte[chunkSize];
            System.arraycopy(data, offset, chunk, 0, chunkSize);
            offset += chunkSize;

            writeChar.setValue(chunk);

            // Write-without-response is used only when the characteristic supports it and
            // BleParams.getWriteType() returns false; otherwise each chunk uses an acknowledged
            // write.
            if ((writeChar.getProperties() & BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE) != 0 && !BleParams.getWriteType()) {
                writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_NO_RESPONSE);
            } else {
                writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);
            }

            if (!useLong) {
                boolean shortOk = false;
                // Each short chunk gets up to 3 write attempts 100 ms apart before the whole send
                // fails.
                for (int i = 0; i < 3; i++) {
                    if (writeCharacteristic(writeChar)) {
                        shortOk = true;
                        break;
                    }
                    LogUtil.i(TAG, "Send try failed, offset " + offset
                            + " @" + SystemClock.elapsedRealtime());
                    try {
                        Thread.sleep(100L);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                if (!shortOk) {
                    LogUtil.i(TAG, "Send failed, offset " + offset
                            + " @" + SystemClock.elapsedRealtime());
                    return false;
                }
            } else {
                partNumber++;
                int partOffset = offset - chunkSize;
                LogUtil.i(TAG, "Send part%d" + partNumber + " at offset " + partOffset
                        + " @" + SystemClock.elapsedRealtime());

                if (partNumber == 1) {
                    boolean longOk = false;
                    for (int i = 0; i < 3; i++) {
                        if (writeCharacteristic(writeChar)) {
                            longOk = true;
                            break;
                        }
                        LogUtil.i(TAG, "Send try failed, offset " + partOffset
                                + " @" + SystemClock.elapsedRealtime());
                        try {
                            Thread.sleep(100L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (!longOk) {
                        LogUtil.i(TAG, "Send failed, offset " + partOffset
                                + " @" + SystemClock.elapsedRealtime());
                        return false;
                    }
                    // wait for the write callback of the first part
                    int waitCount;
                    // Gives the first part's acknowledgement up to about 500 ms; waitCount
                    // reaching 0 means packetCounter never moved past the snapshot.
                    for (waitCount = 500; waitCount > 0 && packetCounter - startCounter <= 0; waitCount--) {
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (waitCount <= 0) {
                        LogUtil.i(TAG, "Send failed at part%d "
                                + partOffset + " @" + SystemClock.elapsedRealtime());
                        return false;
                    }
                } else {
                    // wait until the previous parts have been acknowledged
                    int waitCount;
                    // Part n waits for n-1 acknowledgements, so each part starts only after all
                    // earlier parts are confirmed, and the last part's own confirmation is not
                    // awaited before returning true. Example: with 3 parts, part 3 waits until
                    // packetCounter has moved by 2.
                    for (waitCount = 500; waitCount > 0 && packetCounter - startCounter < partNumber - 1; waitCount--) {
                        try {
                            Thread.sleep(1L);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                    if (waitCount <= 0) {
                        LogUtil.i(TAG, "Send failed at part%d " + partOffset
                                + " @" + SystemClock.elapsedRealtime());
                        return false;
                    }
                    if (useLong) {
                        int packetInterval = BleParams.getDelay();
                        if (packetInterval > 0) {
                            try {
                                Thread.sleep(packetInterval);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // Later long parts get a single write attempt, unlike the first part's three.
                    if (!writeCharacteristic(writeChar)) {
                        LogUtil.i(TAG, "Send failed, offset " + partOffset
                                + " @" + SystemClock.elapsedRealtime());
                        return false;
                    }
                }
            }

            // pause of about 2.6 ms per byte between short-uuid chunks
            if (!useLong) {
                try {
                    // The pause is chunkSize times 2662 divided by 1024 with truncation; an
                    // 18-byte chunk gives 47916 >> 10 = 46 ms and a 9-byte chunk 23 ms.
                    Thread.sleep(chunkSize * 2662 >> 10);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }

        LogUtil.i(TAG, "SendDataSub return true " + SystemClock.elapsedRealtime());
        return true;
    }

    /**
     * Returns whatever the platform reports for queuing the write; the result of the write itself
     * arrives later through the callback.
     */
    private boolean writeCharacteristic(BluetoothGattCharacteristic characteristic) {
        if (this.gatt == null) {
            LogUtil.i(TAG, "mBluetoothGatt is null, write characteristic failed");
            return false;
        }
        return this.gatt.writeCharacteristic(characteristic);
    }

    /**
     * Sends exactly the first 10 bytes of data to FFC2, long FFC2 or the fallback config
     * characteristic and waits about 500 ms (100 polls of 5 ms) for configCounter to move. Logged
     * codes: 0 done, 1 no services, 2 no characteristic, 3 write rejected, 11 no confirmation, 4
     * exception, including data shorter than 10 bytes.
     */
    private boolean sendConfigData(byte[] data) {
        int retryCode;
        try {
            retryCode = 2;
            List<BluetoothGattService> services = this.getServices();
            if (services != null) {
                BluetoothGattCharacteristic writeChar = null;

                for (BluetoothGattService service : services) {
                    if (!service.getUuid().equals(ffc1ServiceUuid) && !service.getUuid().equals(longServiceUuid)) {
                        continue;
                    }
                    for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                        if (characteristic.getUuid().equals(ffc2Uuid) || characteristic.getUuid().equals(longFfc2Uuid)) {
                            writeChar = characteristic;
                            break;
                        }
                    }
                }

                if (writeChar == null) {
                    for (BluetoothGattService service : services) {
                        if (service.getUuid().equals(fallbackServiceUuid)) {
                            for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                                if (characteristic.getUuid().equals(fallbackCharUuid)) {
                                    writeChar = characteristic;
                                    break;
                                }
                            }
                        }
                    }
                }

                if (writeChar != null) {
                    byte[] chunk = new byte[10];  // 固定 10 字节
                    System.arraycopy(data, 0, chunk, 0, 10);

                    writeChar.setValue(chunk);
                    writeChar.setWriteType(BluetoothGattCharacteristic.WRITE_TYPE_DEFAULT);

                    int startCounter = this.configCounter;
                    if (!this.writeCharacteristic(writeChar)) {
                        retryCode = 3;
                    } else {
                        boolean ok = false;
                        for (int i = 0; i < 500; i += 5) {
                            if (startCounter != this.configCounter) {
                                ok = true;
                                break;
                            }
                            try {
                                Thread.sleep(5L);
                            } catch (InterruptedException ex) {
                                ex.printStackTrace();
                            }
                        }
                        retryCode = ok ? 0 : 11;
                    }
                }
            } else {
                retryCode = 1;
            }
        } catch (Exception ex) {
            retryCode = 4;
        }

        LogUtil.i(TAG, "EsServiceSendConfigData: u1Ret = " + retryCode);
        return retryCode == 0;
    }

    /**
     * null means no gatt exists yet or it was closed; the lookup methods treat that as failure.
     */
    public final List<BluetoothGattService> getServices() {
        return this.gatt == null ? null : this.gatt.getServices();
    }

    /**
     * Without an adapter or gatt it only posts the disconnected notification; otherwise it stops
     * auto-connect, arms DisconnectTimeoutTask for 2 s and posts DisconnectTask on the main
     * thread.
     */
    public final void disconnect() {
        if (GattConnection.bluetoothAdapter == null) {
            LogUtil.w(TAG, "BluetoothAdapter not initialized");
            this.notifyDisconnectedLater();
        } else if (this.gatt == null) {
            LogUtil.w(TAG, "mBluetoothGatt aready release");
            this.notifyDisconnectedLater();
        } else {
            this.autoConnectEnabled = false;
            LogUtil.i(TAG, "call disconnect() ");
            disconnectTimer = new Timer();
            disconnectTimer.schedule(new DisconnectTimeoutTask(this), 2000L);
            this.mainHandler.post(new DisconnectTask(this));
        }
    }

    public final void release() {
        disconnect();
    }

    /**
     * Asks the system for connected GATT devices and matches the stored address without regard to
     * case, so it returns only STATE_CONNECTED or STATE_DISCONNECTED, never -1; a null
     * deviceAddress never matches.
     */
    final int getConnectionState() {
        for (BluetoothDevice device : BluetoothDeviceManager.getInstance(this.context).getBluetoothManager().getConnectedDevices(BluetoothProfile.GATT)) {
            if (device.getAddress().equalsIgnoreCase(this.deviceAddress)) {
                return BluetoothProfile.STATE_CONNECTED;
            }
        }

        return BluetoothProfile.STATE_DISCONNECTED;
    }

    /**
     * Copies up to buf.length unread bytes and returns the count, 0 when nothing is pending. Only
     * the position update is locked; the copy runs after the lock is released.
     */
    public final int readData(byte[] buf) {
        int available;
        int rp;
        synchronized (this.ringBuffer) {
            available = this.writePos - this.readPos;
            if (available > buf.length) {
                available = buf.length;
            }
            rp = this.readPos;
            this.readPos += available;
        }

        // ring buffer of 4096 bytes, positions wrap with the mask
        for (int i = 0; i < available; ++i) {
            // Example: with rp at 4094 and 4 bytes available, the indices read are 4094, 4095, 0
            // and 1.
            buf[i] = this.ringBuffer[rp + i & 0xFFF];
        }

        return available;
    }

    public final String getAddress() {
        return this.deviceAddress;
    }

    /**
     * Turns on local notification delivery, then writes ENABLE_NOTIFICATION_VALUE to the
     * characteristic's CCCD; the write result is only logged, and callers learn of completion
     * through descriptorWritten.
     */
    public final void enableNotification(BluetoothGattCharacteristic characteristic) {
        if (GattConnection.bluetoothAdapter != null && this.gatt != null) {
            this.gatt.setCharacteristicNotification(characteristic, true);
            BluetoothGattDescriptor descriptor = characteristic.getDescriptor(cccdUuid);
            descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
            boolean result = this.gatt.writeDescriptor(descriptor);
            LogUtil.i(TAG, "writing enable descriptor:" + result);
            return;
        }
        LogUtil.w(TAG, "BluetoothAdapter not initialized");
    }

    public final void setConnectListener(ConnectListener callback) {
        this.connectListener = callback;
    }

    public final void setDisconnectListener(DisconnectListener callback) {
        this.disconnectListener = callback;
    }

    /**
     * Starts bonding and blocks: up to about 3 s for bonding to begin, then bondTimeout/10 polls
     * of 10 ms for it to finish. Example: bondTimeout 15000 allows 1500 polls. Once bonded it
     * checks the config and FFC1, then completes the connection or asks for a reconnect.
     */
    public final boolean createBond(long bondTimeout) {
        LogUtil.i(TAG, "call create bond");

        BluetoothDevice device;
        if (this.gatt == null) {
            device = bluetoothAdapter.getRemoteDevice(this.deviceAddress);
        } else {
            device = this.gatt.getDevice();
        }

        // API level 19 and above use the public createBond; older levels go through reflection.
        boolean ok = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT ? device.createBond() : createBondCompat(device);
        if (!ok) {
            LogUtil.i(TAG, "createbond failed");
            return false;
        }

        for (int i = 0; i < 3000; ++i) {
            // Setting bondedFlag here also stops reconnectIfNeeded from turning on automatic
            // reconnects.
            if (bondedFlag || BluetoothDeviceManager.getInstance(this.context).isBonding(this.deviceAddress)) {
                bondedFlag = true;
                break;
            }

            try {
                Thread.sleep(1L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }

        if (!bondedFlag) {
            LogUtil.i(TAG, "can not trigger bonding, disconnect");
            disconnect();
            return false;
        }

        LogUtil.i(TAG, "等待key回复配对结果");
        for (int j = 0; j < bondTimeout / 10L; ++j) {
            if (BluetoothDeviceManager.getInstance(this.context).isBonded(this.deviceAddress)) {
                LogUtil.i(TAG, "配对完成");
                // Cleared first so that a failed config read leaves it false; the reconnect branch
                // below runs only when the read succeeds and the device reports an interval value
                // of 3 or less.
                highConnInterval = false;

                if (readEsConfig() && !highConnInterval) {
                    LogUtil.i(TAG, "check key failed, reconnect");
                    ++this.reconnectCount;
                    this.autoReconnect = true;
                    this.disconnect();
                    return false;
                }
                // FFC1 must be readable before the connection parameters are sent and listeners
                // are told the link is up.
                if (this.readFfc1Value()) {
                    this.sendConnectionParams();
                    this.onConnected();
                    return true;
                }

                LogUtil.i(TAG, "read ffc1 failed, reconnect");
                // On an FFC1 failure the gatt is refreshed before the reconnect is requested,
                // unlike the config-check branch above.
                refreshGatt(this.gatt);
                ++this.reconnectCount;
                this.autoReconnect = true;
                this.disconnect();
                return false;
            }

            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }

            if (this.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
                LogUtil.i(TAG, "连接断开, 配对中断");
                return false;
            }
        }

        LogUtil.i(TAG, "配对超时，断开");
        disconnect();
        return false;
    }

    /**
     * Resets the per-attempt flags, drops unread buffered bytes, starts ConnectTimeoutTask on its
     * own thread and posts ConnectGattTask on the main thread. It returns true once both are
     * started, not when the link is up.
     */
    public final boolean connectWithTimeout(String address, int timeoutMs) {
        this.connectTimeout = timeoutMs;
        this.autoReconnect = false;
        this.autoConnectEnabled = true;
        this.syncReadPosition();
        this.discovered = false;
        this.servicesReady = false;
        this.bondedFlag = false;
        this.encryptionEnabled = false;
        this.highConnInterval = false;
        this.connectionState = -1;

        new Thread(new ConnectTimeoutTask(this)).start();

        // getRemoteDevice throws IllegalArgumentException for a malformed address, so an invalid
        // address never reaches the connect task.
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        this.mainHandler.post(new ConnectGattTask(this, device));
        return true;
    }

    final void startConnectThread() {
        new Thread(new ConnectPollTask(this)).start();
    }

    /**
     * Appends every byte and returns data.length; there is no comparison with readPos, so more
     * than 4096 unread bytes overwrite the oldest unread ones.
     */
    public final int writeBuffer(byte[] data) {
        int remaining = data.length;

        synchronized (this.ringBuffer) {
            int startPos = this.writePos;

            for (int i = 0; i < remaining; ++i) {
                this.ringBuffer[(startPos + i) & 0xFFF] = data[i];
            }

            this.writePos += remaining;
        }
        return remaining;
    }

    /**
     * Needs the adapter, an address and the callback. It starts a new session: a new connect id,
     * cleared reconnect counters and flags, a new heartbeat timer, a CallbackTimeoutTask thread
     * and a pairing-request receiver. It then connects with a 20000 ms timeout.
     */
    public final boolean connect(String address) {
        if (bluetoothAdapter != null && address != null && gattCallback != null) {
            LogUtil.d(TAG, "Trying to create a new connection.");
            this.connectCompleted = false;
            this.deviceAddress = address;
            this.connectionState = -1;
            this.reconnectCount = 0;
            this.connectSuccessCount = 0;
            this.connectStartTime = SystemClock.elapsedRealtime();
            this.connectId = ++connectIdCounter;
            this.reconnecting = false;
            this.disconnectedFlag = false;
            this.connectTimeoutExtra = 0L;
            this.heartTimer = new Timer();
            this.heartbeating = false;

            new Thread(new CallbackTimeoutTask(this)).start();

            IntentFilter filter = new IntentFilter();

            // register pairing receiver
            filter.addAction("android.bluetooth.device.action.PAIRING_REQUEST");
            // The highest priority lets this receiver see pairing requests before receivers with
            // lower priority for the same ordered broadcast.
            filter.setPriority(Integer.MAX_VALUE);
            this.pairingReceiver = new PairingReceiver(this);
            this.context.registerReceiver(pairingReceiver, filter);

            return this.connectWithTimeout(address, 20000);
        }
        LogUtil.w(TAG, "BluetoothAdapter not initialized or unspecified address.");
        return false;
    }

    /**
     * Waits up to about 500 one-millisecond polls while a heartbeat is in progress, then sends
     * anyway; sending is true for the whole transfer. The logged rate is bytes per second, for
     * example 200 bytes in 100 ms gives 2000.
     */
    public final boolean sendData(byte[] data, int len) {
        for (int i = 0; i < 500 && heartbeating; i++) {
            try {
                Thread.sleep(1L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            LogUtil.i(TAG, "sending heart test package");
        }
        sending = true;
        long startTime = SystemClock.elapsedRealtime();
        boolean sent = sendDataSub(data, len);
        long endTime = SystemClock.elapsedRealtime();
        if (endTime > startTime) {
            LogUtil.i(TAG, "SendData rate: " + len * 1000 / (endTime - startTime));
        }
        sending = false;
        if (sent) {
            // Only successful sends are passed to the serial command log.
            byte[] serialCommand = LogUtil.getSerialCommand(true, data, 0, len);
            if (serialCommand != null) {
                LogUtil.saveSerialCommand(serialCommand, 0, serialCommand.length);
            }
        }
        return sent;
    }

    /**
     * Calls removeBond by reflection, then polls up to 300 times at 10 ms, about 3 s, for the
     * device to show as unbonded. A missing method or an exception gives false without polling.
     */
    public final boolean removeBond(String address) {
        BluetoothDevice device = bluetoothAdapter.getRemoteDevice(address);
        boolean removed;
        try {
            Method method = device.getClass().getMethod("removeBond");
            if (method != null) {
                removed = (Boolean) method.invoke(device);
            } else {
                removed = false;
            }
        } catch (Exception ex) {
            LogUtil.i("An exception occurred while removing bond", ex.getMessage());
            removed = false;
        }
        if (!removed) {
            return false;
        }
        for (int i = 0; i < 300; i++) {
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
            if (BluetoothDeviceManager.getInstance(this.context).isUnbonded(address)) {
                LogUtil.i(TAG, "remove bonded success");
                return true;
            }
        }
        LogUtil.i(TAG, "remove bonded failed");
        return false;
    }

    /**
     * Runs under the same lock as handleDisconnect and does nothing once connectId is 0. Stale
     * buffered bytes are dropped first, so readers only see data from the live session.
     */
    final void onConnected() {
        synchronized (this.lock) {
            syncReadPosition();

            if (this.connectId == 0) {
                LogUtil.i(TAG, "mConnectID == 0");
                return;
            }
            this.disconnectedFlag = true;
            this.autoConnectEnabled = false;
            // Prevents reconnectIfNeeded from starting automatic reconnects after the link has
            // been reported as up.
            this.reconnectCount = Integer.MAX_VALUE;
            LogUtil.i(TAG, "NotifyOnConnected()");

            if (this.pairingReceiver != null) {
                this.context.unregisterReceiver(this.pairingReceiver);
                this.pairingReceiver = null;
            }

            // First heartbeat after 5 s, then every 5 s, until handleDisconnect cancels the timer.
            this.heartTimer.schedule(new HeartbeatTask(this), 5000L, 5000L);
            this.connectionState = BluetoothProfile.STATE_CONNECTED;
            if (this.connectListener != null) {
                this.apduChannel.setHandle(this.connectId);
                new Thread(new ConnectNotifyTask(this)).start();
            }
        }
    }

    /**
     * Issues a read of the firmware revision and polls the flag for up to 100 polls of 10 ms,
     * about 1 s; null means no services or no callback in time. The flag is not cleared before the
     * read, so one already set is consumed at once and the stored string is returned.
     */
    public final String getFirmwareVersion() {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return null;
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(deviceInfoServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(firmwareRevisionUuid)) {
                        readCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < 100; i++) {
            if (firmwareVersionRead) {
                firmwareVersionRead = false;
                return firmwareVersion;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Same pattern as getFirmwareVersion, but for the software revision characteristic and its own
     * flag and string.
     */
    public final String getSoftwareVersion() {
        List<BluetoothGattService> services = getServices();
        if (services == null) {
            return null;
        }
        for (BluetoothGattService service : services) {
            if (service.getUuid().equals(deviceInfoServiceUuid)) {
                for (BluetoothGattCharacteristic characteristic : service.getCharacteristics()) {
                    if (characteristic.getUuid().equals(softwareRevisionUuid)) {
                        readCharacteristic(characteristic);
                        break;
                    }
                }
            }
        }
        for (int i = 0; i < 100; i++) {
            if (softwareVersionRead) {
                softwareVersionRead = false;
                return softwareVersion;
            }
            try {
                Thread.sleep(10L);
            } catch (InterruptedException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Calling it again does nothing because gatt is set to null after close.
     */
    public final void closeGatt() {
        if (this.gatt == null) {
            return;
        }
        this.gatt.close();
        this.gatt = null;
    }

    public final int getPriority() {
        return priority;
    }

    /**
     * True unless the adapter, gatt and a non-empty address are all present and connectionState is
     * STATE_CONNECTED, so the initial -1 also counts as disconnected.
     */
    public final boolean isDisconnected() {
        if (bluetoothAdapter != null && this.gatt != null && this.deviceAddress != null && !this.deviceAddress.isEmpty()) {
            return this.connectionState != BluetoothProfile.STATE_CONNECTED;
        }
        return true;
    }

    /**
     * Marks every buffered byte as read by moving readPos up to writePos under the buffer lock.
     */
    public final void syncReadPosition() {
        synchronized (this.ringBuffer) {
            this.readPos = this.writePos;
        }
    }

    /**
     * Called from ConnectNotifyTask, which onConnected starts on a new thread, so listeners do not
     * run under the connection lock.
     */
    public interface ConnectListener {
        void onConnect(ApduChannel channel, String address);
    }

    /**
     * Called from DisconnectNotifyTask, which handleDisconnect starts on a new thread after
     * setting the channel handle.
     */
    public interface DisconnectListener {
        void onDisconnect(ApduChannel channel, String address, int status);
    }
}
