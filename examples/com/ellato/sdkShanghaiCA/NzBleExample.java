package com.ellato.sdkShanghaiCA;

import android.app.Application;

import com.ellato.util.StringUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * The CA layer over the BLE SIM (NzBleUtil, CertManager) as its host does its part. NzBleUtil's
 * connect, transmitApdu and close are protected, for the layer's own facade, which is not in the
 * repo: this example sits in their package instead. It connects to a card by name and password,
 * selects the card's application, reads the card's certificate (file 0002) and parses it with
 * CertManager (the RSA modulus N and exponent E), closes; then a wrong password.
 */
public class NzBleExample implements BleStateListener {

	static final byte[] SELECT_CERT = {0x00, (byte) 0xA4, 0x00, 0x00, 0x02, 0x00, 0x02};

	private String event;

	public static void run(Application app, String name, String password) throws Exception {
		NzBleUtil ble = NzBleUtil.getInstance(app);
		NzBleExample host = new NzBleExample();

		System.out.println("NzBleUtil: connect " + name + " with password " + password);
		ble.connect(name, password, 10, host);
		if ("connected".equals(host.await())) {
			System.out.println("select application -> " + StringUtil.byteArrayToHexString(ble.transmitApdu(SDKConstant.CMD_SELECT_AID)));
			System.out.println("select certificate file -> " + StringUtil.byteArrayToHexString(ble.transmitApdu(SELECT_CERT)));
			byte[] cert = readCertificate(ble);
			System.out.println("certificate, " + cert.length + " bytes");
			CertManager certManager = new CertManager();
			if (certManager.parseCerX509(cert)) {
				System.out.println("N " + StringUtil.byteArrayToHexString(certManager.getN()));
				System.out.println("E " + StringUtil.byteArrayToHexString(certManager.getE()));
			}
			ble.close();
			host.await();
		}

		System.out.println("NzBleUtil: connect " + name + " with the wrong password 000000");
		ble.connect(name, "000000", 10, host);
		host.await();
		ble.close();
	}

	/** READ BINARY of the selected file: the DER header first (30 82 length), then the rest. */
	private static byte[] readCertificate(NzBleUtil ble) throws Exception {
		byte[] head = ble.transmitApdu(new byte[] {0x00, (byte) 0xB0, 0x00, 0x00, 0x04});
		int length = 4 + ((head[2] & 0xFF) << 8 | (head[3] & 0xFF));
		ByteArrayOutputStream cert = new ByteArrayOutputStream();
		while (cert.size() < length) {
			int n = Math.min(255, length - cert.size());
			byte[] answer = ble.transmitApdu(new byte[] {0x00, (byte) 0xB0, (byte) (cert.size() >> 8), (byte) cert.size(), (byte) n});
			if (answer.length != n + 2) {
				throw new Exception("read failed: " + StringUtil.byteArrayToHexString(answer));
			}
			cert.write(answer, 0, n);
		}
		return Arrays.copyOf(cert.toByteArray(), length);
	}

	/** Waits (up to 15 s) for the next event of the link and returns it. */
	private synchronized String await() throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (event == null && System.currentTimeMillis() < end) {
			wait(50);
		}
		String e = event;
		event = null;
		return e;
	}

	private synchronized void report(String e, String shown) {
		System.out.println("  " + shown);
		event = e;
		notifyAll();
	}

	public void onConnectSuccess() {
		report("connected", "connected");
	}

	public void onConnectFailed(String errMsg) {
		report("failed", "connect failed: " + errMsg);
	}

	public void onConnectingLost() {
		report("lost", "link closed");
	}
}
