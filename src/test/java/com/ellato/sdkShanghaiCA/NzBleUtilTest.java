/*
 * Tests NzBleUtil against a BleSimDevice advertising NAME with PIN. The cases cover connecting by
 * name and PIN, APDU exchange, reading and parsing the card's certificate, closing, a failed
 * handshake, a timeout, and the broadcasts by which apps ask which of them holds the card. The
 * listener records each callback as a string in a synchronized list that runUntil reads while the
 * card's thread works. setUp resets the SDK and takes NzBleUtil's singleton; tearDown closes it,
 * switches the device off, and lets the looper run for a second.
 */
package com.ellato.sdkShanghaiCA;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.ellato.util.StringUtil;
import com.valrevia.sim.sdk.SdkReset;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import standin.BleSimDevice;

@RunWith(RobolectricTestRunner.class)
public class NzBleUtilTest
{
	private static final String NAME = "BLESIM4F2A9C";
	private static final String PIN = "135790";

	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());
	private final BleStateListener listener = new BleStateListener()
	{
		public void onConnectSuccess()
		{
			events.add("success");
		}

		public void onConnectFailed(String errMsg)
		{
			events.add("failed:" + errMsg);
		}

		public void onConnectingLost()
		{
			events.add("lost");
		}
	};
	private Application app;
	private BleSimDevice card;
	private NzBleUtil ble;

	@Before
	public void setUp() throws Exception
	{
		// Runs before NzBleUtil.getInstance, so the instance used below is obtained after the
		// reset.
		SdkReset.reset();
		app = RuntimeEnvironment.getApplication();
		// the phone supports Bluetooth LE
		shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
		card = new BleSimDevice(app, NAME, PIN, 20);
		card.switchOn();
		ble = NzBleUtil.getInstance(app);
	}

	@After
	public void tearDown()
	{
		ble.close();
		card.switchOff();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void connectsByNameAndPinExchangesApdusAndCloses() throws Exception
	{
		connect(PIN);
		assertEquals(Arrays.asList("success"), events);

		byte[] fci = ble.transmitApdu(SDKConstant.CMD_SELECT_AID);
		// The select answer must match the expected hex exactly; an AID the card does not know
		// gives 6A82.
		assertEquals("6F0884061122334455669000", StringUtil.byteArrayToHexString(fci));
		assertEquals("6A82", StringUtil.byteArrayToHexString(
				ble.transmitApdu(StringUtil.hexStringToByteArray("00A4040003A0A1A2"))));

		// the card's certificate (file 0002), read in parts and parsed as the CA layer does
		ble.transmitApdu(SDKConstant.CMD_SELECT_AID);
		assertEquals("9000", StringUtil.byteArrayToHexString(ble.transmitApdu(StringUtil.hexStringToByteArray("00A40000020002"))));
		// The first 4 bytes are read; bytes 2 and 3 hold the big-endian length of the rest. For
		// example, a head of 30 82 03 1A gives 4 + 0x031A = 798 bytes in all.
		byte[] head = ble.transmitApdu(StringUtil.hexStringToByteArray("00B0000004"));
		byte[] cert = new byte[4 + ((head[2] & 0xFF) << 8 | (head[3] & 0xFF))];
		// Reads in chunks of at most 200 bytes, with the offset split into a high and a low byte;
		// for 798 bytes, that means offsets 0, 200, 400 and 600, with a last chunk of 198.
		for (int at = 0; at < cert.length; at += 200)
		{
			int n = Math.min(200, cert.length - at);
			System.arraycopy(ble.transmitApdu(new byte[] { 0x00, (byte) 0xB0, (byte) (at >> 8), (byte) at, (byte) n }), 0, cert, at, n);
		}
		CertManager certManager = new CertManager();
		assertTrue(certManager.parseCerX509(cert));
		assertEquals(128, certManager.getN().length);
		assertArrayEquals(new byte[] { 1, 0, 1 }, certManager.getE());
		// A write to the file must be refused with 6982.
		assertEquals("6982", StringUtil.byteArrayToHexString(ble.transmitApdu(StringUtil.hexStringToByteArray("00D6000001FF"))));

		ble.close();
		// Closing has to bring the lost callback before a send is tried, which must then throw.
		runUntil(() -> events.contains("lost"), 1000);
		try
		{
			ble.transmitApdu(SDKConstant.CMD_SELECT_AID);
			fail("sent on a closed link");
		}
		catch (Exception e)
		{
			assertEquals("connection lost!", e.getMessage());
		}
	}

	@Test
	public void wrongPinFailsTheHandshake() throws Exception
	{
		ble.connect(NAME, "000000", 30, listener);
		runUntil(() -> !events.isEmpty(), 5000);
		assertEquals(Arrays.asList("failed:认证失败！"), events);
		// After the failed handshake, the state is 20, not the 16 seen once connected.
		assertEquals(20, ble.getNzBleState());
		try
		{
			ble.transmitApdu(SDKConstant.CMD_SELECT_AID);
			fail("sent on a link that failed its handshake");
		}
		catch (Exception e)
		{
			assertEquals("connection lost!", e.getMessage());
		}
		// The device received nothing, so no APDU went out on the failed link.
		assertTrue(card.received().isEmpty());
	}

	@Test
	public void unknownNameTimesOut()
	{
		ble.connect("BLESIM000000", PIN, 5, listener);
		// Waits 6000 ms of looper time, more than the 5 passed to connect, so the timeout failure
		// has time to arrive.
		runUntil(() -> !events.isEmpty(), 6000);
		assertEquals(Arrays.asList("failed:连接超时！"), events);
	}

	@Test
	public void pinIsWorkedOutFromTheName()
	{
		BleSimDevice other = new BleSimDevice(app, "BLESIM123456", "411366", 20);
		other.switchOn();
		// This connect overload takes no PIN; the device is set up with the PIN that this name has
		// to yield.
		ble.connect("BLESIM123456", 30, listener);
		runUntil(() -> !events.isEmpty(), 5000);
		assertEquals(Arrays.asList("success"), events);
		other.switchOff();
	}

	@Test
	public void appsTellEachOtherWhoHoldsTheCard() throws Exception
	{
		connect(PIN);
		// Another app asks who holds the card; the answer carries both package names and state 16,
		// the connected state checked in connect().
		app.sendBroadcast(new Intent("com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ASK")
				.putExtra("PACKAGENAME_ASK", "com.other.app"));
		shadowOf(Looper.getMainLooper()).idle();
		Intent answer = null;
		for (Intent sent : shadowOf(app).getBroadcastIntents())
		{
			if ("com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER".equals(sent.getAction()))
			{
				answer = sent;
			}
		}
		assertEquals("com.other.app", answer.getStringExtra("PACKAGENAME_ASK"));
		assertEquals(app.getPackageName(), answer.getStringExtra("PACKAGENAME_ANSWER"));
		assertEquals(16, answer.getIntExtra("CONNECTION_STATUS", 0));

		// Another app answers that it holds the card, and a toast shows its package and app name.
		app.sendBroadcast(new Intent("com.valrevia.ACTION_NZSIM_SDK_CONNECT_STATUS_ANSWER")
				.putExtra("PACKAGENAME_ASK", app.getPackageName())
				.putExtra("PACKAGENAME_ANSWER", "com.other.app")
				.putExtra("APPNAME", "Other")
				.putExtra("CONNECTION_STATUS", 16));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("com.other.app Other已连接", ShadowToast.getTextOfLatestToast());
	}

	private void connect(String pin)
	{
		ble.connect(NAME, pin, 30, listener);
		runUntil(() -> ble.getNzBleState() == 16, 5000);
		assertEquals(16, ble.getNzBleState());
	}

	/** Lets the main looper's time run (in 50 ms steps) while the card's thread works. */
	private static void runUntil(BooleanSupplier done, long maxMs)
	{
		// Each step advances the looper clock by 50 ms and sleeps 2 ms of real time, so maxMs
		// counts looper time; 5000 allows at most 100 steps. An interrupt ends the wait early, and
		// callers then check the state themselves.
		for (long t = 0; t < maxMs && !done.getAsBoolean(); t += 50)
		{
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			try
			{
				Thread.sleep(2);
			}
			catch (InterruptedException e)
			{
				return;
			}
		}
	}
}
