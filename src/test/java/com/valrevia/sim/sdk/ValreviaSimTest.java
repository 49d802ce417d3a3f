/*
 * Tests the Bluetooth SIM SDK against a card device the test switches on and off, and also the
 * frame encoder and receiver on their own. setUp clears the SDK's static state, turns on Bluetooth
 * LE support and creates the card with name, PIN and a packet size of 20. tearDown closes the SDK,
 * switches the card off and lets a second of main-looper time pass. Connection states arrive
 * through the callback into states. connect() waits for state 16 with runUntil, which advances the
 * main looper in 50 ms steps while the card's thread answers.
 */
package com.valrevia.sim.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;

import com.valrevia.sim.sdk.app.LoginSimActivity;
import com.valrevia.sim.sdk.transport.FrameListener;
import com.valrevia.sim.sdk.transport.FrameReceiver;
import com.valrevia.sim.sdk.transport.VariableFrameEncoder;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.BleSimDevice;
import standin.BluetoothPowerServer;
import standin.Servers;

@RunWith(RobolectricTestRunner.class)
public class ValreviaSimTest {
    /**
     * The card is created with this name, and connect() is given it.
     */
    private static final String NAME = "BLESIM0A1B2C";
    /**
     * The card and connect() both get this PIN.
     */
    private static final String PIN = "246813";

    /**
     * Sent as the first command in the frame test and from the connect callback; its answer is
     * checked in aCommandSentOnConnectIsAnsweredAtOnce.
     */
    private static final byte[] SELECT = {0x00, (byte) 0xA4, 0x04, 0x00, 0x06, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66};

    /**
     * Synchronized because the callback may add states from threads other than the test's.
     */
    private final List<Integer> states = Collections.synchronizedList(new ArrayList<Integer>());
    /**
     * Run from the callback on state 16, so a test can send a command while that callback is still
     * running.
     */
    private Runnable onConnected;
    private final ValreviaSimCallback callback = new ValreviaSimCallback() {
        public void onConnectionStateChange(int state) {
            states.add(state);
            if (state == 16 && onConnected != null) {
                onConnected.run();
            }
        }

        public void onMsgBack(byte[] msgBack) {
        }

        public void onMsgWrite(int state) {
        }

        public void onMsgBack(String pacName, String appName) {
        }
    };
    private Application app;
    private BleSimDevice card;
    private ValreviaSim sim;

    @Before
    public void setUp() throws Exception {
        // Robolectric keeps static fields between tests, so the SDK's state is cleared first.
        SdkReset.reset();
        app = RuntimeEnvironment.getApplication();
        // Without this, the package manager reports no Bluetooth LE support.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        // 20 is the packet size the card announces.
        card = new BleSimDevice(app, NAME, PIN, 20);
    }

    @After
    public void tearDown() {
        // sim stays null in tests that never initialize it.
        if (sim != null) {
            sim.close();
        }
        card.switchOff();
        // Lets main-looper tasks left by the close and switch-off run before the next test starts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    @Test
    public void framesLongerThanOnePacketGoBothWays() {
        connect();
        // Sent first; its answer is not checked here.
        sim.wirteSync(SELECT);
        byte[] data = new byte[200];
        new Random(7).nextBytes(data);
        // A 205-byte command made of five header bytes, the second 0xD6 and the fifth the length
        // 200, followed by the data.
        byte[] update = new byte[5 + data.length];
        update[1] = (byte) 0xD6;
        update[4] = (byte) data.length;
        System.arraycopy(data, 0, update, 5, data.length);
        // the card announced 20-byte packets: 200 bytes out and back take 11 packets each way
        assertArrayEquals(new byte[] {(byte) 0x90, 0x00}, sim.wirteSync(update));

        // The answer is the 200 data bytes followed by two status bytes, 202 bytes in all.
        byte[] read = sim.wirteSync(new byte[] {0x00, (byte) 0xB0, 0x00, 0x00, (byte) data.length});
        assertArrayEquals(data, Arrays.copyOf(read, data.length));
        assertEquals(data.length + 2, read.length);
    }

    @Test
    public void aCommandSentOnConnectIsAnsweredAtOnce() {
        // A 1 s timeout instead of the 10 s default that SdkReset sets, so a call left unanswered
        // fails quickly.
        ValreviaSim.setSyncTimeout(1000);
        byte[][] answer = new byte[1][];
        // wirteSync runs inside the state-16 callback, before connect() has returned.
        onConnected = () -> answer[0] = sim.wirteSync(SELECT);
        connect();
        assertArrayEquals(new byte[] {0x6F, 0x08, (byte) 0x84, 0x06, 0x11, 0x22, 0x33, 0x44, 0x55, 0x66,
                (byte) 0x90, 0x00}, answer[0]);
        // The card saw exactly one command, the one sent on connect.
        assertEquals(1, card.received().size());
    }

    @Test
    public void idleLinkSendsHeartbeats() throws Exception {
        connect();
        // Makes the link look idle for 11 s; the test then waits up to 5 s for the heart thread to
        // send something.
        ValreviaSim.lastActiveTime = System.currentTimeMillis() - 11000;
        long end = System.nanoTime() + 5_000_000_000L;
        while (card.received().isEmpty() && System.nanoTime() < end) {
            Thread.sleep(20);
        }
        // The first command the card saw is the heartbeat, and the state is still 16.
        assertArrayEquals(ValreviaSim.heartbeatCmd, card.received().get(0));
        assertEquals(16, ValreviaSim.getConnectionState());
    }

    @Test
    public void reconnectEndsTheOldHeartThread() throws Exception {
        connect();
        // The first connection's heart thread, kept to check that it ends.
        MyHeartThread old = ValreviaSim.myHeartThread;
        card.switchOff();
        // Switching the card off brings state 18 within 2 s of looper time.
        runUntil(() -> ValreviaSim.getConnectionState() == 18, 2000);
        card.switchOn();
        runUntil(() -> ValreviaSim.getConnectionState() == 16, 5000);
        // The reconnect made a new heart thread, and the old one has ended within 2 s.
        assertNotSame(old, ValreviaSim.myHeartThread);
        old.join(2000);
        assertFalse(old.isAlive());
    }

    @Test
    public void activitiesAreCountedOnceAndTheLinkClosesInTheBackground() {
        // Two initialize calls, yet one started activity leaves activityCount at 1.
        ValreviaSim.initialize(app, callback);
        sim = ValreviaSim.initialize(app, callback);
        ValreviaSim.setSdkParams(true, false, 10);
        ActivityController<Activity> activity = Robolectric.buildActivity(Activity.class).setup();
        assertEquals(1, ValreviaSim.activityCount);

        // In the background nothing is reported for 179 s; 2 s more brings only state 18.
        activity.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(179));
        assertFalse(states.contains(18));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(Arrays.asList(18), states);
    }

    @Test
    public void closeBleSwitchesBluetoothOffOnlyOnModelsTheServerNames() throws Exception {
        Servers.start();
        BluetoothAdapter adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // With powered true, closeBle must leave Bluetooth off; with false, on.
        for (boolean powered : new boolean[] {true, false}) {
            // Each round starts from a reset SDK and cleared preferences, so the second round
            // fetches the setting again.
            SdkReset.reset();
            BluetoothPowerServer.setPowered(Build.MODEL, powered);
            app.getSharedPreferences("com.valrevia.sp.vericard", Context.MODE_PRIVATE).edit().clear().commit();
            // Bluetooth starts off, so the enabled check after connect shows that connect switched
            // it on.
            shadowOf(adapter).setEnabled(false);
            sim = ValreviaSim.initialize(app, callback);
            long end = System.nanoTime() + 5_000_000_000L;
            // Waits up to 5 s for the SDK to store the server's answer under phone_powerd before
            // connecting.
            while (!app.getSharedPreferences("com.valrevia.sp.vericard", Context.MODE_PRIVATE).contains("phone_powerd")
                    && System.nanoTime() < end) {
                Thread.sleep(20);
            }
            sim.connect(NAME, PIN);
            assertTrue(adapter.isEnabled());
            sim.closeBle();
            assertEquals(!powered, adapter.isEnabled());
        }
    }

    @Test
    public void getVcDatasRefusesWithoutAnAppKey() {
        sim = ValreviaSim.initialize(app, callback);
        // With no app key, getVcDatas starts LoginSimActivity, whose toast appears once the screen
        // is built.
        sim.getVcDatas();
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginSimActivity.class.getName(), started.getComponent().getClassName());
        Robolectric.buildActivity(LoginSimActivity.class, started).setup();
        assertEquals("appkey is null", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginWithAShortAppKeyEndsTheScreenAndTellsTheCaller() {
        sim = ValreviaSim.initialize(app, callback);
        // tag 0 with the app key "short": the screen finishes during setup, and the callback
        // reports state 110 alone.
        Intent intent = new Intent(app, LoginSimActivity.class).putExtra("tag", 0).putExtra("appKey", "short");
        LoginSimActivity login = Robolectric.buildActivity(LoginSimActivity.class, intent).setup().get();
        assertTrue(login.isFinishing());
        assertEquals(Arrays.asList(110), states);
    }

    @Test
    public void aFrameWhoseBytesAddUpPast65535ArrivesWithoutItsChecksum() {
        // 300 bytes of 0xFF add up to 300 × 255 = 76500, above 65535.
        byte[] msg = new byte[300];
        Arrays.fill(msg, (byte) 0xFF);
        List<byte[]> complete = new ArrayList<>();
        FrameReceiver receiver = new FrameReceiver(new FrameListener() {
            public void onMsgComplete(byte[] m) {
                complete.add(m);
            }

            public void onMsgRcv(byte[] raw, int offset) {
            }

            public void onMsgMtu(byte[] m) {
            }

            public void onMsgAuthentication(byte[] m) {
            }
        });
        // split yields the packets of one frame, and each is fed to the receiver in order.
        for (Object packet : new VariableFrameEncoder().split(msg, 0)) {
            receiver.receive((byte[]) packet);
        }
        // Exactly one frame completes, and its payload equals the 300 bytes sent.
        assertEquals(1, complete.size());
        assertArrayEquals(msg, complete.get(0));
    }

    private void connect() {
        // The card is switched on before the SDK connects.
        card.switchOn();
        sim = ValreviaSim.initialize(app, callback);
        sim.connect(NAME, PIN);
        // Up to 5 s of looper time; the assert after it fails if state 16 was not reached.
        runUntil(() -> ValreviaSim.getConnectionState() == 16, 5000);
        assertEquals(16, ValreviaSim.getConnectionState());
    }

    /** Lets the main looper's time run (in 50 ms steps) while the card's thread works. */
    private static void runUntil(BooleanSupplier done, long maxMs) {
        // maxMs counts looper time, so 5000 allows 100 rounds, each advancing 50 ms and sleeping 2
        // ms of real time for the card's thread.
        for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(2);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early, and the caller's assert decides the outcome.
                return;
            }
        }
    }
}
