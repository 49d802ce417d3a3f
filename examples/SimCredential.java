package examples;

import android.app.Activity;

import com.alderel.JShcaCciStd.JShcaCciStd;
import com.alderel.JShcaCciStd.shcaCciStdGenKeyPairRes;
import com.alderel.gsyct.R;
import com.alderel.sm2utils.JSm2Utils;
import com.renlelio.SecureCredential.TestSdk;
import com.renlelio.SecureCredential.pindialog.ChangePinTask;
import com.renlelio.SecureCredential.pindialog.EnterPinTask;
import com.renlelio.SecureCredential.pindialog.PinDialogTask;
import com.renlelio.SecureCredential.pindialog.SetPinTask;
import com.renlelio.SecureCredential.storage.CredentialService;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

/**
 * The SIM credential container (JShcaCciStd over the com.renlelio SDK) as a host app uses it:
 * init with the SIM bound (the simulated SIM of the stand-ins; software keys when the app's
 * Application is not the SE one), make an SM2 key pair under the PIN, make a PKCS#10 and have
 * it certified (by a small test CA standing in for the app's CA), store the certificate, sign and
 * verify, make and open an envelope, try a wrong PIN, change the PIN. Then the SDK's PIN dialogs
 * (8 digits, on their keypad), each run as a host does: on a thread of its own, the host waiting
 * on the latch: SetPinTask sets the credential's PIN, EnterPinTask verifies a PIN typed (a wrong
 * one is refused on the dialog), ChangePinTask changes it. The dialogs wait for the user: run()
 * returns while they are up, and the host's thread reports as it goes.
 */
public class SimCredential {

	public static void run(Activity host) throws Exception {
		JShcaCciStd cci = JShcaCciStd.getIntence(host);
		String url = host.getString(R.string.renlelio_server_url);
		int ret = cci.initService("sim-credential-example", true, url, 30, false);
		if (ret == -40) {
			System.out.println("no SIM: the app's Application is not com.renlelio.base.se.a.b; using software keys");
			ret = cci.initService("sim-credential-example", false, url, 30, false);
		}
		check("init", ret);

		String pin = "123456";
		shcaCciStdGenKeyPairRes key = cci.genSM2KeyPair(pin);
		check("key pair", key.retcode);
		String cid = key.containerID;
		System.out.println("container " + cid);

		String p10 = cci.getSM2PKCS10("CN=SIM Credential Example,O=Alderel,C=CN", key.pubkey, pin, cid);
		System.out.println("PKCS#10: " + p10);
		String cert = TestSdk.issue(p10);
		check("save certificate", cci.saveSM2SignatureCert(cid, pin, cert));
		System.out.println("stored certificate is the issued one: " + cert.equals(cci.readSM2SignatureCert(cid)));

		byte[] msg = "pay 100.00 to Alice".getBytes(StandardCharsets.UTF_8);
		byte[] sig = cci.doSM2Signature(msg, pin, cid);
		System.out.println("signature " + (sig == null ? null : java.util.Base64.getEncoder().encodeToString(sig)));
		System.out.println("verifies with the certificate (SDK): " + (cci.verifySM2SignatureBySdk(msg, sig, cert) == 0));
		System.out.println("verifies with the certificate (JSm2Utils): " + JSm2Utils.verifySm2SignByCert(msg, sig, cert));

		byte[] envelope = cci.doEncSM2Enveloper(msg, cert);
		System.out.println("envelope opens to the message: " + Arrays.equals(msg, cci.doDecSM2Enveloper(cid, pin, envelope)));

		System.out.println("wrong PIN: 0x" + Integer.toHexString(cci.verifyUserPin(cid, "000000")) + " (63Cn: n tries left)");
		check("change PIN", cci.changePin(cid, pin, "654321"));
		System.out.println("sign with the old PIN: " + cci.doSM2Signature(msg, pin, cid) + ", error 0x"
				+ Integer.toHexString(cci.getLastErrCode()));
		byte[] sig2 = cci.doSM2Signature(msg, "654321", cid);
		System.out.println("signature with the new PIN verifies: " + (cci.verifySM2SignatureBySdk(msg, sig2, cert) == 0));

		check("PIN back to the first one", cci.changePin(cid, "654321", pin));
		check("delete", cci.detroySM2Container(cid));

		new Thread(() -> {
			try {
				pinDialogs(host, cci, pin);
			} catch (Exception e) {
				System.out.println("PIN dialogs: " + e);
			}
		}, "sim-credential-host").start();
	}

	private static void pinDialogs(Activity host, JShcaCciStd cci, String issuedPin) throws Exception {
		String cid = cci.genSM2KeyPair(issuedPin).containerID;
		CredentialService credentials = new CredentialService(host);
		byte[] msg = "sign 7 pages".getBytes(StandardCharsets.UTF_8);

		System.out.println("PIN dialog: set an 8-digit PIN, twice (click a field, then the keys, then 完成)");
		CountDownLatch latch = new CountDownLatch(1);
		SetPinTask set = new SetPinTask(latch, host, credentials, "SIM credential", cid);
		if (!shown(set, latch, "set PIN")) {
			check("delete", cci.detroySM2Container(cid));
			return;
		}
		check("PIN set on the SIM", cci.changePin(cid, issuedPin, set.enteredPin));

		System.out.println("PIN dialog: enter the PIN (a wrong one is refused)");
		latch = new CountDownLatch(1);
		EnterPinTask enter = new EnterPinTask(latch, host, credentials, "SIM credential", cid);
		if (shown(enter, latch, "PIN verified")) {
			System.out.println("signs with it: " + (cci.doSM2Signature(msg, enter.enteredPin, cid) != null));
		}

		System.out.println("PIN dialog: change the PIN (the current one, the new one twice)");
		latch = new CountDownLatch(1);
		ChangePinTask change = new ChangePinTask(latch, host, credentials, "SIM credential", cid);
		String current = set.enteredPin;
		if (shown(change, latch, "current PIN verified")) {
			check("PIN changed on the SIM", cci.changePin(cid, change.oldPin, change.newPin));
			current = change.newPin;
			System.out.println("the new PIN verifies: " + (cci.verifyUserPin(cid, current) == 0));
		}
		check("PIN back to the issued one", cci.changePin(cid, current, issuedPin));
		check("delete", cci.detroySM2Container(cid));
	}

	/** Shows the dialog on a thread of its own and waits for it; whether it ended with resultCode 0. */
	private static boolean shown(PinDialogTask task, CountDownLatch latch, String done) throws InterruptedException {
		new Thread(task, "pin-dialog").start();
		awaitPin(latch);
		System.out.println(task.resultCode == 0 ? done : task.resultCode == -1 ? "dialog cancelled"
				: "refused, code 0x" + Integer.toHexString(task.resultCode));
		return task.resultCode == 0;
	}

	/** The host waits for the user at the dialog. */
	private static void awaitPin(CountDownLatch latch) throws InterruptedException {
		latch.await();
	}

	private static void check(String step, int code) {
		System.out.println(step + ": " + (code == 0 ? "ok" : "failed, code " + code));
		if (code != 0) {
			throw new IllegalStateException(step + " failed: " + code);
		}
	}
}
