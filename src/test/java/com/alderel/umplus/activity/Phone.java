package com.alderel.umplus.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;

import com.alderel.TestCerts;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.cert.X509Certificate;
import java.security.spec.ECGenParameterSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.spongycastle.crypto.params.ECPrivateKeyParameters;
import org.spongycastle.crypto.params.ECPublicKeyParameters;
import org.spongycastle.jcajce.provider.asymmetric.util.ECUtil;
import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import standin.Driver;
import standin.QrServer;

/**
 * The phone for the scan and sign tests: a logged-in account with phone certificates, and the
 * platform's part (brings up each started activity over a stopped caller, activity-aliases
 * resolved through the manifest, takes a finished one down, hands its result to its caller and
 * brings the one below back, idles the main looper meanwhile).
 */
public final class Phone {
	public static final String ACCOUNT = "13800000001";
	public static final String PWD = "pwd12345";

	public interface Screen {
		void shown(Activity activity) throws Exception;
	}

	private static final class Entry {
		ActivityController<? extends Activity> controller;
		Entry caller;
		int requestCode;
	}

	private final List<Entry> stack = new ArrayList<>();
	private Entry outside;
	/** Acts on each activity brought up. */
	public Screen onScreen;
	/** Runs at each round (to answer a dialog). */
	public Runnable onStep;
	/** Activities started outside the app (no component). */
	public final List<Intent> outsideStarts = new ArrayList<>();
	/** The result of the activity started from outside. */
	public int resultCode;
	public Intent resultData;

	/** Logs ACCOUNT in on the phone. */
	public static void login(Context ctx) {
		Account act = new Account();
		act.setName(ACCOUNT);
		act.setStatus(1);
		act.setAccountuid("uid-" + ACCOUNT);
		new AccountDao(ctx).addAccount(act);
	}

	/** A phone certificate of ACCOUNT (password PWD), self-signed, with its key on the phone. */
	public static Cert addCert(Context ctx, boolean sm2, int status) throws Exception {
		KeyPair kp;
		X509Certificate x;
		String dn = "CN=张三,O=" + (sm2 ? "SM2" : "RSA");
		if (sm2) {
			KeyPairGenerator g = KeyPairGenerator.getInstance("EC", new BouncyCastleProvider());
			g.initialize(new ECGenParameterSpec("sm2p256v1"));
			kp = g.generateKeyPair();
			x = TestCerts.sm2Cert(dn, (ECPublicKeyParameters) ECUtil.generatePublicKeyParameter(kp.getPublic()), dn,
					(ECPrivateKeyParameters) ECUtil.generatePrivateKeyParameter(kp.getPrivate()),
					TestCerts.daysFromNow(-1), TestCerts.daysFromNow(365));
		} else {
			kp = TestCerts.rsaKeyPair();
			x = TestCerts.rsaCert(dn, kp.getPublic(), dn, kp.getPrivate(), TestCerts.daysFromNow(-1),
					TestCerts.daysFromNow(365), null);
		}
		Cert cert = new Cert();
		cert.setCertsn(x.getSerialNumber().toString(16));
		cert.setCertificate(new String(Base64.encode(x.getEncoded())));
		cert.setPrivatekey(new String(Base64.encode(kp.getPrivate().getEncoded())));
		cert.setCerthash(UniTrustFunc.getPWDHash(PWD));
		cert.setCerttype(sm2 ? "个人移动证书_ALDEREL_SM2" : "个人移动证书_ALDEREL");
		cert.setStatus(status);
		cert.setSavetype(1);
		cert.setSealsn("SEAL-" + cert.getCertsn());
		cert.setId(new CertDao(ctx).addCert(cert, ACCOUNT));
		return cert;
	}

	/** Whether signature (Base64) of data verifies with the certificate, checked as the servers check it. */
	public static boolean verify(String certB64, String data, String signature) {
		return QrServer.verify(certB64, data, signature);
	}

	/** Starts the activity (a class or an alias) as another app does, for a result, and plays until it ends. */
	public Activity start(Intent intent) throws Exception {
		launch(intent, null, 0);
		outside = stack.get(0);
		Activity activity = outside.controller.get();
		long end = System.currentTimeMillis() + 30000;
		while (stack.contains(outside) && System.currentTimeMillis() < end) {
			step();
			Thread.sleep(5);
		}
		return activity;
	}

	/** Runs the call on a worker thread, as a host app does, and plays until it returns. */
	public <T> T call(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<>(call);
		Thread worker = new Thread(task, "host-call");
		worker.start();
		long end = System.currentTimeMillis() + 30000;
		while (!task.isDone() && System.currentTimeMillis() < end) {
			step();
			Thread.sleep(5);
		}
		return task.get(1, TimeUnit.SECONDS);
	}

	private void step() throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		if (onStep != null) {
			onStep.run();
		}
		IntentForResult started;
		while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivityForResult()) != null) {
			Driver.sdkCallersWait();
			launch(started.intent, stack.isEmpty() ? null : stack.get(stack.size() - 1), started.requestCode);
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Entry entry = stack.get(i);
			Activity activity = entry.controller.get();
			if (!activity.isFinishing()) {
				continue;
			}
			boolean wasTop = i == stack.size() - 1;
			stack.remove(i);
			// a finished activity goes down to destroyed (its camera and the like released)
			for (Runnable step : new Runnable[] {entry.controller::pause, entry.controller::stop, entry.controller::destroy}) {
				try {
					step.run();
				} catch (RuntimeException e) {
					// already past this state
				}
			}
			if (entry == outside) {
				resultCode = shadowOf(activity).getResultCode();
				resultData = shadowOf(activity).getResultIntent();
			} else if (entry.caller != null && entry.requestCode >= 0 && stack.contains(entry.caller)) {
				shadowOf(entry.caller.controller.get()).callOnActivityResult(entry.requestCode,
						shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			if (wasTop && !stack.isEmpty() && !stack.get(stack.size() - 1).controller.get().isFinishing()) {
				stack.get(stack.size() - 1).controller.restart().resume();
			}
		}
	}

	private void launch(Intent intent, Entry caller, int requestCode) throws Exception {
		if (intent.getComponent() == null) {
			outsideStarts.add(intent);
			return;
		}
		Context app = RuntimeEnvironment.getApplication();
		String name = intent.getComponent().getClassName();
		ActivityInfo info = app.getPackageManager().getActivityInfo(new ComponentName(app.getPackageName(), name), 0);
		if (info.targetActivity != null) {
			name = info.targetActivity;
		}
		intent.setComponent(new ComponentName(app.getPackageName(), name));
		if (caller != null && !caller.controller.get().isFinishing()) {
			caller.controller.pause().stop();
		}
		Entry entry = new Entry();
		entry.caller = caller;
		entry.requestCode = requestCode;
		entry.controller = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), intent);
		stack.add(entry);
		Driver.runningTask(intent.getComponent());
		entry.controller.setup();
		if (onScreen != null) {
			onScreen.shown(entry.controller.get());
		}
	}
}
