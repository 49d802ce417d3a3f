/*
 * Entry point of the SDK. initialize() builds one instance and wires up the Bluetooth adapter, a
 * main-looper ConnectHandler, the BLE connection model, and the lifecycle and adapter-state
 * observers; most of this lives in static fields that the other classes read and write directly.
 * connect(name, pin) saves the credentials, asks other apps for their status, derives the key and
 * schedules a scan plus a timeout; the handler then carries the link through scanning and
 * connecting to state 16, where both heart threads start. wirte sends a command without waiting,
 * while wirteSync adds a sequence number and blocks until HeartThreadHandler delivers the matching
 * reply. close() tears the link down, and closeBle() also releases the wake lock and may switch
 * Bluetooth off.
 */
package com.valrevia.sim.sdk;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.Toast;

import com.valrevia.sim.ble.AppConfigStore;
import com.valrevia.sim.ble.PacketConfig;
import com.valrevia.sim.sdk.app.LoginSimActivity;
import com.valrevia.sim.util.SimUtils;

import java.util.Objects;

public class ValreviaSim {


    /**
     * Message codes handled by ConnectHandler; each must differ from the others so its switch
     * picks the right case.
     */
    static final int WHAT_START_SCAN_DEVICES = 4112;
    static final int WHAT_STOP_SCAN_DEVICES = 4113;
    static final int WHAT_SCAN_DEVICES_FOUND = 4114;
    static final int WHAT_SCAN_DEVICES_TIMEOUT = 4115;
    static final int WHAT_UPDATE_STATUS = 4116;
    static final int WHAT_CONNECTED = 4117;
    static final int WHAT_BLUETOOTH_CONNECT_LOST = 4118;
    static final int WHAT_AUTO_CLOSE = 4119;
    static final int WHAT_AUTO_CONNECT = 4120;

    @SuppressWarnings("deprecation")
    static BluetoothAdapter bluetoothAdapter;
    static Handler handler;
    static ValreviaSim instance;
    static boolean connecting;
    static Context appContext;
    static BleConnModel bleConn;
    static Thread heartThread;
    /**
     * Sent by HeartRunnable after 10 s without wirteSync traffic.
     */
    static final byte[] heartbeatCmd = {(byte) 0x99, (byte) 0x98, 0x00, 0x00, (byte) 0xFB, 0x00, 0x00};
    /**
     * Written by wirteSync and on connect, and read by HeartRunnable on its own thread to measure
     * idle time.
     */
    static long lastActiveTime = System.currentTimeMillis();

    static boolean autoCloseEnabled = true;
    /**
     * In seconds; setSdkParams raises any value below 180 to 180.
     */
    static int autoCloseDelay = 300;
    /**
     * Per-attempt wait in milliseconds for wirteSync; setSyncTimeout raises values below 1000 to
     * 1000.
     */
    private static int syncTimeout = 10000;
    /**
     * Set only when connect(...) switched the adapter on itself; closeBle() can turn Bluetooth off
     * only while this is true.
     */
    private boolean bleEnabledByUs;
    /**
     * Starts true; connect(...) clears it and close() sets it. BluetoothReceiver, ConnectHandler
     * and LeScanListener check it so late messages and scan results do nothing after a close.
     */
    boolean closed = true;

    private static boolean disableBtOnClose = true;

    private static BluetoothManager bluetoothManager;


    /**
     * Incremented before use, so the first number sent is 2; after 255 it wraps to 1, and 0 is
     * never sent.
     */
    private static int sendSeq = 1;

    static MyHeartThread myHeartThread;

    @SuppressWarnings("deprecation")
    BluetoothAdapter.LeScanCallback scanCallback = new LeScanListener(this);

    private static SdkCommunicateManager communicateManager;

    static ValreviaSimCallback callback;

    static boolean foreground;
    static int activityCount;
    static PowerManager.WakeLock wakeLock;

    /**
     * 0 after close() or before any connect, 16 once connected; HeartRunnable, the scan logic and
     * wirteSync all key off 16.
     */
    static int mConnectionState = 0;
    static String bleName;
    /**
     * In seconds, used for the scan timeout message.
     */
    private static int connectTimeout = 20;
    /**
     * Shared retry counter for wirteSync; every exit path resets it to 0.
     */
    private static int retryCount = 0;
    private static int maxRetry = 2;
    private static BluetoothReceiver bluetoothReceiver;

    /**
     * Runs once, from initialize(). handler is created before bleConn because BleConnModel
     * receives it. The callback assignment writes the static field that every other class reports
     * through.
     */
    private ValreviaSim(Context context, ValreviaSimCallback callback) {
        appContext = context;
        this.callback = callback;
        bluetoothManager = (BluetoothManager) appContext
                .getSystemService(Context.BLUETOOTH_SERVICE);
        bluetoothAdapter = bluetoothManager.getAdapter();
        handler = new ConnectHandler(this, appContext.getMainLooper());
        bleConn = BleConnModel.getInstance(appContext, handler);
        AppConfigStore appConfigStore = AppConfigStore.getInstance(appContext);
        appConfigStore.loadPackLen();
        new Thread(new PowerQueryTask(this)).start();
    }


    // Prefixes the command with a rolling sequence number (1..255) so a response can be matched to its request.
    private static byte[] addSeqNumber(byte sourceArrys[]) {
        // Example: sendSeq 254 becomes 255 and is sent as byte 0xFF, matching the byte compare in
        // HeartThreadHandler; the next call resets it to 1.
        if (sendSeq < 255) {
            sendSeq++;
        } else {
            sendSeq = 1;
        }
        // Example: a 7-byte command becomes 8 bytes, with the sequence number at index 0 and the
        // command shifted by one.
        byte[] targetArrys = new byte[1 + sourceArrys.length];
        System.arraycopy(sourceArrys, 0, targetArrys, 1, sourceArrys.length);
        targetArrys[0] = (byte) (sendSeq);
        return targetArrys;
    }

    public static int getConnectionState() {
        return mConnectionState;
    }


    public static String getVersion() {
        return "ValreviaSim_v1.9_20160719";
    }

    /**
     * Returns null when PacketConfig reports BLE unavailable. Otherwise it builds the instance
     * only on the first call, so later calls return the same instance and keep the first callback.
     * The adapter-state receiver is also registered only once.
     */
    public static synchronized ValreviaSim initialize(Application application,
                                                     ValreviaSimCallback callback) {
        if (!PacketConfig.checkBleAvailable(application, callback)) {
            return null;
        }

        if (instance == null) {
            application.registerActivityLifecycleCallbacks(new LifecycleCallbacks(application));
            new StringBuilder("mValreviaSim:").append(application.toString());
            instance = new ValreviaSim(application, callback);
        }

        IntentFilter filter = new IntentFilter();
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        if (bluetoothReceiver == null) {
            bluetoothReceiver = new BluetoothReceiver(Objects.requireNonNull(instance));
            appContext.registerReceiver(bluetoothReceiver, filter);
        }

        return instance;
    }

    /**
     * True if either GPS or network location is on; on API 23 and above, connect(...) needs this
     * before it will scan.
     */
    public static final boolean isGpsEnable(final Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gps = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean network = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        return gps || network;
    }

    public static void onGetNoParams() {
        callback.onConnectionStateChange(110);
    }

    public static void onGetParams(String userMobile, String sign) {
        callback.onConnectionStateChange(111);
    }

    public static void setConnectTimeout(int connectTimeoutParam) {
        connectTimeout = connectTimeoutParam;
    }

    /**
     * Example: a delay of 60 becomes 180 seconds, while 300 stays 300; the flags are read later by
     * the lifecycle callbacks and closeBle().
     */
    public static void setSdkParams(boolean autoCloseEnabledParam,
                                    boolean disableBtOnCloseParam, int autoCloseDelayParam) {
        autoCloseEnabled = autoCloseEnabledParam;
        disableBtOnClose = disableBtOnCloseParam;
        autoCloseDelay = autoCloseDelayParam;

        if (autoCloseDelay < 180) {
            autoCloseDelay = 180;
        }
    }

    public static void setSyncTimeout(int syncTimeoutParam) {
        syncTimeout = syncTimeoutParam < 1000 ? 1000 : syncTimeoutParam;
    }

    /**
     * Sets closed and state 0 first, so HeartRunnable's loop ends and queued handler messages are
     * ignored. Reports 18, stops the heart thread's looper, removes the pending scan timeout so no
     * 27 follows, and queues a scan stop. Any exception from disconnect is caught and printed.
     */
    public void close() {
        new StringBuilder("Trying to close nationzsim.").append(toString());
        closed = true;
        mConnectionState = 0;
        callback.onConnectionStateChange(18);
        if (myHeartThread != null && myHeartThread.getHandler() != null
                && myHeartThread.isAlive()) {
            myHeartThread.getHandler().sendEmptyMessage(8208);// makes the heart thread's looper quit
        }
        handler.removeMessages(WHAT_SCAN_DEVICES_TIMEOUT);
        handler.sendEmptyMessage(WHAT_STOP_SCAN_DEVICES);
        try {

            if (bleConn != null) {
                bleConn.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reached through auto close, among other callers. Bluetooth is switched off only when all
     * three hold: this SDK enabled it, disableBtOnClose is set, and the stored phone_powerd flag
     * is true.
     */
    public void closeBle() {
        close();

        SharedPreferences preferences = appContext.getSharedPreferences(
                "com.valrevia.sp.vericard", Context.MODE_PRIVATE);
        boolean phonePowered = preferences.getBoolean("phone_powerd", false);
        new StringBuilder().append(bleEnabledByUs);
        new StringBuilder().append(ValreviaSim.disableBtOnClose);
        new StringBuilder().append(phonePowered);
        if (bleEnabledByUs && ValreviaSim.disableBtOnClose
                && phonePowered) {
            bleEnabledByUs = false;
            bluetoothAdapter.disable();
        }
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
            // Clearing the field lets the lifecycle callbacks start fresh with a new lock the next
            // time the app goes to the background.
            wakeLock = null;
        }
    }

    /**
     * Returns silently unless the name is exactly 12 characters and the PIN exactly 6. It saves
     * both, closes any existing link in state 16, asks other apps for their status and derives the
     * key. If the adapter is off, it only enables it; BluetoothReceiver then posts an auto-connect
     * that replays the saved values.
     */
    public void connect(String bleName, String blePin) {
        if (bleName == null || bleName.length() != 12 || blePin == null
                || blePin.length() != 6) {
            return;
        }

        SharedPreferences mSharedPreferences = appContext
                .getSharedPreferences("com.valrevia.sp.vericard",
                        Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = mSharedPreferences.edit();
        // The saved values are what connect() and haveVcDatas() read back later.
        editor.putString("BleName", bleName).commit();
        editor.putString("BlePin", blePin).commit();

        if (mConnectionState == 16) {
            close();
        }

        ValreviaSim.bleName = bleName;
        communicateManager = SdkCommunicateManager.getInstance(appContext, callback);
        communicateManager.ask();
        PacketConfig.deriveKey(bleName, blePin);

        closed = false;
        if (bluetoothAdapter.isEnabled()) {
            if (Build.VERSION.SDK_INT >= 23) {
                if (!isGpsEnable(appContext)) {
                    // Without location on, only the toast is shown: no scan and no timeout are
                    // scheduled, although closed is already false.
                    Toast.makeText(appContext, "Please grant location access so this app can detect Bluetooth.", Toast.LENGTH_LONG).show();
                } else {

                    // Example: connectTimeout 20 posts the timeout at 20000 ms, and the scan
                    // starts after 50 ms.
                    handler.sendEmptyMessageDelayed(WHAT_SCAN_DEVICES_TIMEOUT,
                            connectTimeout * 1000);
                    handler.sendEmptyMessageDelayed(WHAT_START_SCAN_DEVICES, 50);
                }
            } else {
                handler.sendEmptyMessageDelayed(WHAT_SCAN_DEVICES_TIMEOUT,
                        connectTimeout * 1000);
                handler.sendEmptyMessageDelayed(WHAT_START_SCAN_DEVICES, 50);
            }
        } else {
            bluetoothAdapter.enable();
            bleEnabledByUs = true;
        }
    }

    /**
     * Replays the stored name and PIN and returns false when they fail haveVcDatas(); missing
     * values default to empty strings, which fail the length check.
     */
    public boolean connect() {
        SharedPreferences sp = appContext.getSharedPreferences(
                "com.valrevia.sp.vericard", Context.MODE_PRIVATE);
        String bleName = sp.getString("BleName", "");
        String blePin = sp.getString("BlePin", "");
        if (haveVcDatas()) {
            connect(bleName, blePin);
            return true;
        } else {
            return false;
        }
    }

    public boolean getRssiVal() {
        return bleConn.getRssiVal();
    }


    public void getVcDatas() {
        Intent i = new Intent(appContext, LoginSimActivity.class);
        i.putExtra("tag", 0);
        i.putExtra("appKey", SimUtils.getAppKey(appContext));
        // NEW_TASK is required because appContext is not an activity.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        appContext.startActivity(i);
    }

    /**
     * Same length rules as connect(...): a 12-character name and a 6-character PIN.
     */
    public boolean haveVcDatas() {
        SharedPreferences sp = appContext.getSharedPreferences(
                "com.valrevia.sp.vericard", Context.MODE_PRIVATE);
        String bleName = sp.getString("BleName", "");
        String blePin = sp.getString("BlePin", "");
        if (bleName == null || bleName.length() != 12 || blePin == null
                || blePin.length() != 6) {
            return false;
        }
        return true;
    }

    /**
     * Commands longer than 270 bytes are dropped without notice; a sequence number is still added,
     * but no reply is awaited.
     */
    public synchronized void wirte(byte[] cmdBt) {
        if (cmdBt.length <= 270) {
            bleConn.wirte(addSeqNumber(cmdBt));
        }
    }

    /**
     * Shared with HeartThreadHandler on the heart thread. The first byte of pendingRequest is the
     * sequence number to match, and receivedResponse is set there and taken by wirteSync.
     */
    static byte[] pendingRequest = null;
    static byte[] receivedResponse = null;

    // Sends a command and waits for the response with the same sequence number, resending on timeout.
    public synchronized byte[] wirteSync(byte[] cmdBt) {
        // Also holding the class lock means one wirteSync at a time uses the shared request,
        // response and retry fields, and it waits while initialize() holds that lock.
        synchronized (ValreviaSim.class) {
            // Refreshing this before any check keeps HeartRunnable from sending a heartbeat in the
            // middle of a request.
            lastActiveTime = System.currentTimeMillis();

            if (mConnectionState != 16) {
                return null;
            }
            if (cmdBt == null || cmdBt.length <= 0) {
                return null;
            }

            // The same numbered packet is reused on every resend, so a late reply to an earlier
            // attempt still matches.
            pendingRequest = addSeqNumber(cmdBt);


            byte[] rawResponse = null;

            // Example: maxRetry 2 allows sends at retryCount 0, 1 and 2, so three sends; with
            // syncTimeout 10000 the call can block for about 30 s before returning null.
            while (retryCount <= maxRetry) {
                if (mConnectionState != 16) {
                    pendingRequest = null;
                    retryCount = 0;
                    return null;
                }

                lastActiveTime = System.currentTimeMillis();
                byte[] sentRequest = pendingRequest;
                bleConn.wirte(pendingRequest);
                int wait = 0;
                // Polls every 10 ms; wait counts only sleep time, so the real wait can run
                // somewhat longer than syncTimeout.
                while (receivedResponse == null && wait < syncTimeout) {
                    try {
                        Thread.sleep(10);
                        wait += 10;
                    } catch (InterruptedException e) {
                        // Restores the interrupt flag and gives up, clearing the shared fields as
                        // the other exits do.
                        Thread.currentThread().interrupt();
                        pendingRequest = null;
                        retryCount = 0;
                        return null;
                    }
                }
                rawResponse = receivedResponse;
                // Clearing it keeps this reply from being seen by the next request.
                receivedResponse = null;
                if (rawResponse != null) {
                    break;
                }
                new StringBuilder("wirteSync timeout, to reSend msg.Thread.id:")
                        .append(Thread.currentThread().getId());
                retryCount++;
            }
            lastActiveTime = System.currentTimeMillis();
            // With pendingRequest cleared, HeartThreadHandler drops any reply that arrives late.
            pendingRequest = null;
            retryCount = 0;
            return rawResponse;
        }
    }

}
