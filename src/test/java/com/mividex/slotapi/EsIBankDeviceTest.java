package com.mividex.slotapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.io.PrintStream;
import java.time.Duration;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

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
		FutureTask<T> task = new FutureTask<>(job);
		new Thread(task, "sdk-call").start();
		long end = System.currentTimeMillis() + 120000;
		while (!task.isDone() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			Thread.sleep(10);
		}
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
		System.setOut(new PrintStream(printed, true));
		try {
			onWorker(() -> {
				HardwareKey.run(host);
				return null;
			});
		} finally {
			System.setOut(out);
			out.print(printed);
		}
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
			for (int tries = 5; tries >= 0; tries--) {
				assertEquals(EsTypeDef.ErrorCode.INVALID_PIN, key.verifyPin("000000", 5, null));
				assertEquals(0, key.getDeviceInfo(info));
				assertEquals(tries, info.retry);
			}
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
			assertEquals(EsTypeDef.ErrorCode.SN_NOT_MATCH, key.connect(1, HardwareKeys.BLE_SERIAL.getBytes()));
			assertEquals(0, key.connect(1, HardwareKeys.AUDIO_SERIAL.getBytes()));
			IBankDeviceCommon.DeviceInfo info = new IBankDeviceCommon.DeviceInfo();
			assertEquals(0, key.getDeviceInfo(info));
			assertEquals(HardwareKeys.AUDIO_SERIAL, info.mediaId);
			return key.disconnect();
		});
	}

	static final String DN = "CN=Test User,O=Alderel,C=CN";

	/** True when rs (r || s) is an SM2 signature of message by the certificate's key. */
	static boolean sm2Verifies(byte[] cert, byte[] message, byte[] rs) {
		X9ECParameters curve = GMNamedCurves.getByName("sm2p256v1");
		ECDomainParameters domain = new ECDomainParameters(curve.getCurve(), curve.getG(), curve.getN());
		byte[] point = Certificate.getInstance(cert).getSubjectPublicKeyInfo().getPublicKeyData().getBytes();
		SM2Signer signer = new SM2Signer();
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
			assertEquals(0, key.generateCompleteP10(pin, DN, true, EsTypeDef.ASYM_ALG_SM2, 1, EsTypeDef.HASH_ALG_SM3,
					new int[1], p10));
			ByteArrayOutputStream signature = new ByteArrayOutputStream();
			assertEquals(EsTypeDef.ErrorCode.CERT_NOT_MATCH,
					key.signMessage("UTF-8", pin, EsTypeDef.HASH_ALG_SM3, message, signature, null));
			byte[] cert = EsUtils.serverConstructCertFromP10Data(p10.toByteArray(), DN);
			assertEquals(0, key.writeCertificate(cert, pin, 3, 1));
			assertEquals(0, key.signMessage("UTF-8", pin, EsTypeDef.HASH_ALG_SM3, message, signature,
					(type, code) -> events.add(type << 16 | code)));
			assertTrue(sm2Verifies(cert, message, signature.toByteArray()));
			return key.disconnect();
		});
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
			List<EsPairedHostInfo> list = ((EsBluetoothDevice) key.getEsDevice()).getAllPairedHosts();
			key.disconnect();
			return list;
		});
		assertEquals(1, hosts.size());
		assertTrue(hosts.get(0).isOwnHost());
	}
}
