/*
 * Exercises the blocking EsIBankDevice API against simulated hardware keys. Most tests switch the
 * keys on, take the singleton for a fresh Activity and run their calls inside onWorker, which
 * keeps the main looper turning while another thread blocks in the SDK. Cases cover PIN retries
 * and locking, serial matching over the audio link, certificate-bound signing checked here with
 * SM2, pairing reuse, listener removal on disconnect and scanned-data lookup. One test drives the
 * classic Communicator through the shadow socket's input feeder, and one checks the no-device
 * errors without connecting.
 */
package com.mividex.slotapi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import com.mividex.driver.bluetooth.classic.Communicator;
import com.mividex.driver.bluetooth.classic.ConnectionListener;
import com.mividex.security.EsUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.spongycastle.asn1.gm.GMNamedCurves;
import org.spongycastle.asn1.x509.Certificate;
import org.spongycastle.asn1.x9.X9ECParameters;
import org.spongycastle.crypto.params.ECDomainParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.crypto.params.ParametersWithID;
import org.spongycastle.crypto.signers.SM2Signer;

import com.mividex.ibankdevice.IBankDeviceCommon;

import examples.HardwareKey;
import standin.HardwareKeys;

@RunWith(RobolectricTestRunner.class)
public class EsIBankDeviceTest {

	/** Runs a job on a worker thread while the main looper runs, its clock following real time. */
	public static <T> T onWorker(Callable<T> job) throws Exception {
		// The job gets its own thread so this one stays free to advance the main looper while the
		// job blocks.
		FutureTask<T> task = new FutureTask<>(job);
		new Thread(task, "sdk-call").start();
		long end = System.currentTimeMillis() + 120000;
		// Each pass moves the looper clock 10 ms and sleeps 10 ms, so scheduled delays fire at
		// about real-time pace; the wait gives up after 120 seconds.
		while (!task.isDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		// A job still running by then makes get time out after one more second, and an assertion
		// failing inside the job comes back wrapped in an ExecutionException, so either fails the
		// test.
		return task.get(1, TimeUnit.SECONDS);
	}

	@Before
	public void phone() {
		// the phone supports Bluetooth LE
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
	}

	@Test
	public void example() throws Exception {
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		PrintStream out = System.out;
		// Output is captured with autoflush so the example's printed lines can be searched
		// afterwards.
		System.setOut(new PrintStream(printed, true));
		try {
			onWorker(() -> {
				HardwareKey.run(host);
				return null;
			});
		} finally {
			// Restored in finally and echoed, so the example's output still shows when it fails.
			System.setOut(out);
			out.print(printed);
		}
		// The example's final check is read from its printed text, not from a return value.
		assertTrue(printed.toString().contains("verifies with the certificate: true"));
	}

	/** A wrong PIN costs one try; with none left the key refuses even the right PIN, and signing. */
	@Test
	public void wrongPinLowersTriesUntilTheKeyLocks() throws Exception {
		HardwareKeys.switchOn();
		EsIBankDevice key = EsIBankDevice.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		onWorker(() -> {
			assertEquals(0, key.connect(2, HardwareKeys.BLE_SERIAL.getBytes()));
			IBankDeviceCommon.DeviceInfo info = new IBankDeviceCommon.DeviceInfo();
			// Six wrong PINs in all: after the first the key reports 5 tries left and after the
			// sixth 0, so the key starts with six.
			for (int tries = 5; tries >= 0; tries--) {
				assertEquals(EsTypeDef.ErrorCode.INVALID_PIN, key.verifyPin("000000", 5, null));
				assertEquals(0, key.getDeviceInfo(info));
				assertEquals(tries, info.retry);
			}
			// Once the count is 0 the right PIN is refused too, and so is signing, which takes the
			// same PIN.
			assertEquals(EsTypeDef.ErrorCode.PIN_LOCKED, key.verifyPin(HardwareKeys.DEFAULT_PIN, 5, null));
			assertEquals(EsTypeDef.ErrorCode.PIN_LOCKED, key.signHashValue(HardwareKeys.DEFAULT_PIN,
					EsTypeDef.HASH_ALG_SM3, new byte[] {1}, new ByteArrayOutputStream(), null));
			// the RSA PIN is a PIN of its own
			assertEquals(0, key.verifyPin(HardwareKeys.DEFAULT_PIN, 1, null));
			return key.disconnect();
		});
	}

	/** The audio key is reached through the jack, and only the key with the serial asked for is kept. */
	@Test
	public void audioKeyMustHaveTheSerialAskedFor() throws Exception {
		HardwareKeys.switchOn();
		EsIBankDevice key = EsIBankDevice.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		onWorker(() -> {
			// Mode 1 is the audio link, and the key there carries the audio serial, so asking for
			// the BLE serial gives SN_NOT_MATCH rather than a connection.
			assertEquals(EsTypeDef.ErrorCode.SN_NOT_MATCH, key.connect(1, HardwareKeys.BLE_SERIAL.getBytes()));
			assertEquals(0, key.connect(1, HardwareKeys.AUDIO_SERIAL.getBytes()));
			IBankDeviceCommon.DeviceInfo info = new IBankDeviceCommon.DeviceInfo();
			assertEquals(0, key.getDeviceInfo(info));
			assertEquals(HardwareKeys.AUDIO_SERIAL, info.mediaId);
			return key.disconnect();
		});
	}

	/**
	 * Subject name used both for the certificate request and for the certificate built from it.
	 */
	static final String DN = "CN=Test User,O=Alderel,C=CN";

	/** True when rs (r || s) is an SM2 signature of message by the certificate's key. */
	static boolean sm2Verifies(byte[] cert, byte[] message, byte[] rs) {
		// rs must hold at least 64 bytes: bytes 0 to 31 are read as unsigned r and bytes 32 to 63
		// as unsigned s.
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
		// The certificate's subject public key bit string is the encoded curve point, decoded on
		// the SM2 curve.
		byte[] point = Certificate.getInstance(cert).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		SM2Signer signer = new SM2Signer();
		// false sets the signer to verify; the fixed ID enters the digest the signer computes over
		// message, so it must match the ID the key signed with.
		signer.init(false, new ParametersWithID(new ECPublicKeyParameters(curve.getCurve().decodePoint(point), domain),
				"1234567812345678".getBytes()));
		return signer.verifySignature(message, new BigInteger(1, Arrays.copyOfRange(rs, 0, 32)),
				new BigInteger(1, Arrays.copyOfRange(rs, 32, 64)));
	}

	/** A message shown on the key is signed once its user confirms, and only by a key pair with a certificate. */
	@Test
	public void signMessageNeedsACertifiedKeyAndTheKeysConfirmation() throws Exception {
		HardwareKeys.switchOn();
		EsIBankDevice key = EsIBankDevice.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		String pin = HardwareKeys.DEFAULT_PIN;
		byte[] message = "transfer 100.00".getBytes("UTF-8");
		List<Integer> events = new ArrayList<>();
		onWorker(() -> {
			assertEquals(0, key.connect(2, HardwareKeys.BLE_SERIAL.getBytes()));
			ByteArrayOutputStream p10 = new ByteArrayOutputStream();
			// The key pair is generated and its request written to p10; the int array receives a
			// value the test does not read.
			assertEquals(0, key.generateCompleteP10(pin, DN, true, EsTypeDef.ASYM_ALG_SM2, 1, EsTypeDef.HASH_ALG_SM3,
					new int[1], p10));
			ByteArrayOutputStream signature = new ByteArrayOutputStream();
			// Right after generation the key pair has no certificate, so signing is refused with
			// CERT_NOT_MATCH.
			assertEquals(EsTypeDef.ErrorCode.CERT_NOT_MATCH,
					key.signMessage("UTF-8", pin, EsTypeDef.HASH_ALG_SM3, message, signature, null));
			// A certificate is built from the request and written back; after that the same
			// signing call succeeds.
			byte[] cert = EsUtils.serverConstructCertFromP10Data(p10.toByteArray(), DN);
			assertEquals(0, key.writeCertificate(cert, pin, 3, 1));
			assertEquals(0, key.signMessage("UTF-8", pin, EsTypeDef.HASH_ALG_SM3, message, signature,
					(type, code) -> events.add(type << 16 | code)));
			// The signature comes out as raw r followed by s, the layout sm2Verifies reads.
			assertTrue(sm2Verifies(cert, message, signature.toByteArray()));
			return key.disconnect();
		});
		// Checked after onWorker returns, once the worker thread has finished adding events.
		assertTrue(events.contains(0x81 << 16 | 0x202));
	}

	/** The pairing made on the first connection is used again on the next: the key keeps one host, this phone. */
	@Test
	public void secondConnectionUsesTheStoredPairing() throws Exception {
		HardwareKeys.switchOn();
		EsIBankDevice key = EsIBankDevice.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		List<EsPairedHostInfo> hosts = onWorker(() -> {
			assertEquals(0, key.connect(2, HardwareKeys.BLE_SERIAL.getBytes()));
			assertEquals(0, key.disconnect());
			assertEquals(0, key.connect(2, HardwareKeys.BLE_SERIAL.getBytes()));
			// The host list is read while the second connection is still open, before the final
			// disconnect.
			List<EsPairedHostInfo> list = ((EsBluetoothDevice) key.getEsDevice()).getAllPairedHosts();
			key.disconnect();
			return list;
		});
		// One host, and it is this phone: the second connection reused the stored pairing instead
		// of adding another.
		assertEquals(1, hosts.size());
		assertTrue(hosts.get(0).isOwnHost());
	}

	/** A response longer than the caller's buffer is refused, and the next exchange still gets its own response. */
	@Test
	public void classicLinkKeepsStepAfterAnOversizedResponse() throws Exception {
		String address = "00:11:22:33:44:55";
		Communicator link = Communicator.getInstance(RuntimeEnvironment.getApplication());
		CountDownLatch connected = new CountDownLatch(1);
		link.setConnectionListener(new ConnectionListener() {
			@Override
			public void OnConnected(String a) {
				connected.countDown();
			}

			@Override
			public void OnConnectFailed(String a) {
			}

			@Override
			public void OnConnectLost(String a) {
			}
		});
		link.connect(address, false);
		// connect reports through the listener; the feeder is taken only once OnConnected has
		// fired, within five seconds.
		assertTrue(connected.await(5, TimeUnit.SECONDS));
		OutputStream key = shadowOf(BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address)
				.createRfcommSocketToServiceRecord(UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")))
				.getInputStreamFeeder();
		// Both replies are queued before any request is sent; each starts with a two-byte length,
		// 4 for the first and 2 for the second.
		key.write(new byte[] {0, 4, 1, 2, (byte) 0x90, 0});
		key.write(new byte[] {0, 2, (byte) 0x90, 0});
		byte[] select = {0, (byte) 0xA4, 0, 0};
		byte[] resp = new byte[2];
		int[] respLen = {2};
		// The first reply holds 4 bytes against a 2-byte buffer, so the call reports an error.
		assertTrue(link.sendApdu(select, 4, resp, respLen) != 0);
		// Set back to 2 so the second call offers the same buffer room, whatever the first call
		// left there.
		respLen[0] = 2;
		// Success, with 90 00 in the buffer, shows the refused reply was consumed whole and did
		// not spill into this exchange.
		assertEquals(0, link.sendApdu(select, 4, resp, respLen));
		assertArrayEquals(new byte[] {(byte) 0x90, 0}, resp);
		link.disconnect();
	}

	/** With no key connected, PIN, certificate and key-pair calls report no device (4). */
	@Test
	public void callsWithoutAConnectedKeyReportNoDevice() throws Exception {
		EsIBankDevice key = EsIBankDevice.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		// Disconnecting first clears any connection an earlier test left on the singleton, so each
		// call below meets no key.
		key.disconnect();
		assertEquals(EsTypeDef.ErrorCode.NO_DEVICE, key.verifyPin(HardwareKeys.DEFAULT_PIN, 1, null));
		assertEquals(EsTypeDef.ErrorCode.NO_DEVICE, key.writeCertificate(new byte[] {1}, HardwareKeys.DEFAULT_PIN, 3, 1));
		assertEquals(EsTypeDef.ErrorCode.NO_DEVICE, key.importKeyPairSKF(HardwareKeys.DEFAULT_PIN, 3, 1, -1, new byte[] {1}));
		assertEquals(EsTypeDef.ErrorCode.NO_DEVICE, key.removeKeypair(3, 1, 48));
	}

	/** A host's state listener may remove itself when told of the disconnection, beside the SDK's own. */
	@Test
	public void stateListenerMayRemoveItselfWhenDisconnected() throws Exception {
		HardwareKeys.switchOn();
		EsIBankDevice key = EsIBankDevice.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		List<Integer> states = new ArrayList<>();
		onWorker(() -> {
			assertEquals(0, key.connect(2, HardwareKeys.BLE_SERIAL.getBytes()));
			// Added after connect so it sees the disconnect; the listener removing itself from
			// inside its own callback is the case under test.
			key.getEsDevice().addStateListener(new EsDevice.OnStateChangeListener() {
				@Override
				public void onStateChange(int state, EsDevice device) {
					states.add(state);
					if (state == EsTypeDef.STATE_DISCONNECTED) {
						device.removeStateListener(this);
					}
				}
			});
			return key.disconnect();
		});
		// The state change can arrive after the worker returns, so the main looper is pumped for
		// up to 10 more seconds.
		long end = System.currentTimeMillis() + 10000;
		while (!states.contains(EsTypeDef.STATE_DISCONNECTED) && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
		assertTrue(states.contains(EsTypeDef.STATE_DISCONNECTED));
	}

	/** Scanned data of more than four leading spaces and fewer than twenty characters finds its key. */
	@Test
	public void shortScannedDataFindsTheKey() throws Exception {
		HardwareKeys.switchOn();
		EsIBankDevice key = EsIBankDevice.getInstance(Robolectric.buildActivity(Activity.class).setup().get());
		EsDeviceInfo info = onWorker(() -> EsDeviceManager.getInstance(RuntimeEnvironment.getApplication())
				.getDeviceInfoByData("      " + HardwareKeys.BLE_SERIAL));
		// The key found is named by its serial.
		assertEquals(HardwareKeys.BLE_SERIAL, info.getName());
	}
}
