/*
 * Tests the fingerprint login flow end to end against the servers started once per class. A worker
 * thread registers an account through UniTrust, a password login follows, then the settings screen
 * turns fingerprint login on with a right-thumb touch. Next come a refused finger, a
 * certificate-password screen left while it awaits a finger, a logged-out login that times out,
 * and finally a matching finger that logs in. settle drives the main looper and brings up every
 * activity the app starts, keeping their controllers in up, so promptsClosed and the lifecycle
 * cleanup work on the same list.
 */
package com.alderel.fingerui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.alderel.gsyct.ForgetPasswordCertActivity;
import com.alderel.gsyct.LaunchActivity;
import com.alderel.gsyct.LoginActivity;
import com.alderel.gsyct.R;
import com.alderel.gsyct.SettingFingerTypeActivity;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.zenletra.clientsample.FingerPrintAuthSettingFingerTypeActivity;
import com.zenletra.sdk.api.Authenticator;
import com.zenletra.sdk.api.AuthenticatorManager;
import com.zenletra.sdk.api.FingerprintSensor;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AppSigning;
import standin.Driver;
import standin.Servers;

/** Fingerprint login: the settings screen registers the finger, then the login screen uses it. */
@RunWith(RobolectricTestRunner.class)
public class FingerprintLoginTest {
	/**
	 * Controllers of every activity settle has built; each turn of settle destroys those that
	 * finished, and promptsClosed scans them for open prompts.
	 */
	private final List<ActivityController<? extends Activity>> up = new ArrayList<>();
	/**
	 * Classes of those activities in the order they came up, so a test can assert that a given
	 * prompt screen was shown.
	 */
	private final List<Class<?>> shown = new ArrayList<>();

	/**
	 * Runs once before any test of the class, so every test talks to the same running servers.
	 */
	@BeforeClass
	public static void servers() {
		Servers.start();
	}

	/**
	 * The authenticator and the finger flag are static fields on LaunchActivity, so they are set
	 * afresh before each test; toasts are reset so toast assertions see only this test's toasts.
	 */
	@Before
	public void setUp() {
		AppSigning.sign();
		LaunchActivity.authenticator = AuthenticatorManager.create(RuntimeEnvironment.getApplication(),
				Authenticator.AUTH_TYPE_FINGERPRINT);
		LaunchActivity.isIFAAFingerUsed = false;
		ShadowToast.reset();
	}

	/**
	 * Runs the main looper and brings up each activity the app starts, a moment after it is
	 * started as on a phone, until done holds.
	 */
	private void settle(BooleanSupplier done) throws Exception {
		// A minute's cap; once passed, the assertion below fails the test instead of looping
		// forever.
		long end = System.currentTimeMillis() + 60000;
		// Zero means no pending start has been seen yet; otherwise it holds when the pending
		// intent was first seen.
		long startedAt = 0;
		while (!done.getAsBoolean()) {
			assertTrue("still waiting", System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			// Peeking leaves the intent queued, so the same start is seen on later turns until the
			// 200 ms delay has passed.
			Intent started = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
			if (started != null && startedAt == 0) {
				startedAt = System.currentTimeMillis();
			}
			// Example: first seen at 1000 ms, the activity is built on the first turn at or after
			// 1200 ms; startedAt goes back to zero so the next start waits its own delay.
			if (started != null && System.currentTimeMillis() - startedAt >= 200) {
				startedAt = 0;
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
				Class<? extends Activity> cls = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
				// Called before building the activity, as SdkScreens.settle does before bringing
				// up an SDK screen.
				Driver.sdkCallersWait();
				// Built from the started intent so its extras reach the activity; setup takes it
				// through create, start and resume.
				up.add(Robolectric.buildActivity(cls, started).setup());
				shown.add(cls);
			}
			// Finishing activities are driven through pause, stop and destroy so their teardown
			// runs; the isDestroyed check keeps an activity from being destroyed twice.
			for (ActivityController<? extends Activity> c : up) {
				if (c.get().isFinishing() && !c.get().isDestroyed()) {
					c.pause().stop().destroy();
				}
			}
			// A short sleep gives the worker threads time between turns.
			Thread.sleep(5);
		}
	}

	/** Whether every fingerprint prompt shown has closed again. */
	private boolean promptsClosed() {
		// Prompts are told apart only by the FingerPrintAuth class-name prefix; with none up this
		// returns true.
		for (ActivityController<? extends Activity> c : up) {
			if (c.get().getClass().getSimpleName().startsWith("FingerPrintAuth") && !c.get().isFinishing()) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Counts the receivers registered for the fingerprint status action, so a screen's teardown
	 * can be seen to drop one.
	 */
	private int fingerReceivers() {
		return shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(
				new Intent(LoginActivity.FingerprintBroadcastUtil.ACTION_FINGERPRINTSENSOR_STATUS)).size();
	}

	/**
	 * Each call builds a new, fully set-up login screen, which begins its own login attempt.
	 */
	private LoginActivity login() {
		return Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	@Test
	public void settingsTurnFingerprintLoginOnAndLoginGoesThroughThePrompt() throws Exception {
		// 10000000 plus nextInt(90000000) spans 10000000 to 99999999, so the number always has
		// eleven digits, e.g. 5 gives 13710000005.
		final String mobile = "137" + (10000000 + new Random().nextInt(90000000));
		final Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		final AtomicReference<String> registered = new AtomicReference<>();
		// The SDK call runs on a worker thread so the main thread stays free for settle to bring
		// up any screen the SDK starts.
		new Thread(() -> registered.set(new UniTrust(host, false).RegisterAccount("accountName=" + mobile
				+ "&commonName=%E6%9D%8E%E5%9B%9B&paperType=1&paperNO=310104198507153023&appID=YOUR_APP_ID&PWD=secret-p1"))).start();
		settle(() -> registered.get() != null);
		// A password login first, so an account is logged in before fingerprint login is set up.
		LoginActivity byPwd = login();
		((EditText) byPwd.findViewById(R.id.et_account)).setText(mobile);
		((EditText) byPwd.findViewById(R.id.et_password)).setText("secret-p1");
		byPwd.findViewById(R.id.bt_login_pwd).performClick();
		settle(byPwd::isFinishing);

		// The right thumb is the finger the settings screen registers; the same finger logs in at
		// the end, while left-index is refused.
		FingerprintSensor.touch("right-thumb");
		// fingerType false opens the screen with fingerprint login off; tapping the first option
		// turns it on, as the toast and the settings preference then show.
		SettingFingerTypeActivity setting = Robolectric.buildActivity(SettingFingerTypeActivity.class,
				new Intent().putExtra("fingerType", false)).setup().get();
		setting.findViewById(R.id.rb_setting_first).performClick();
		settle(setting::isFinishing);
		assertEquals("指纹登录已开启", ShadowToast.getTextOfLatestToast());
		assertTrue(setting.getSharedPreferences("settings", Context.MODE_PRIVATE).getBoolean("SETTINGS_FINGER_ENABLED", false));
		assertTrue(shown.contains(FingerPrintAuthSettingFingerTypeActivity.class));
		// Waits for the prompt to close so the next login does not meet a prompt still open.
		settle(this::promptsClosed);

		for (int i = 0; i < 3; i++) {
			FingerprintSensor.touch("left-index");
		}
		LoginActivity denied = login();
		// String.valueOf turns a missing toast into "null", so the wait keeps going instead of
		// throwing.
		settle(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("指纹登录失败"));
		assertFalse(denied.isFinishing());
		settle(this::promptsClosed);

		// back on the certificate-password screen while it awaits a finger frees its receiver
		ActivityController<ForgetPasswordCertActivity> forget = Robolectric.buildActivity(
				ForgetPasswordCertActivity.class, new Intent().putExtra("CertId", "1")).setup();
		// The receiver count is taken while this screen's prompt is up and waiting for a finger.
		settle(() -> shown.contains(FingerPrintAuthForgetPasswordActivity.class));
		int receivers = fingerReceivers();
		forget.get().finish();
		forget.pause().stop().destroy();
		assertEquals(receivers - 1, fingerReceivers());
		// After the reset, showedToast matches only the timeout toast from the prompt left behind.
		ShadowToast.reset();
		settle(() -> ShadowToast.showedToast("指纹验证失败:ifaa认证失败:认证超时"));
		settle(this::promptsClosed);

		// logged out, as the settings tab leaves the account
		AccountDao accounts = new AccountDao(RuntimeEnvironment.getApplication());
		Account act = accounts.getLoginAccount();
		act.setStatus(-1);
		accounts.update(act);
		// no finger: the prompt waits for one until the authenticator times out
		ShadowToast.reset();
		// No touch is queued before this login, so the prompt can only end by the authenticator's
		// timeout.
		login();
		// the prompt's own timeout toast may come after it
		settle(() -> ShadowToast.showedToast("指纹登录失败:ifaa认证失败:认证超时"));
		settle(this::promptsClosed);

		// A touch with the registered finger, so this login goes through the prompt and succeeds.
		FingerprintSensor.touch("right-thumb");
		LoginActivity byFinger = login();
		settle(byFinger::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(byFinger).getResultCode());
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(mobile, accounts.getLoginAccount().getName());
		assertTrue(shown.contains(FingerPrintAuthLoginActivity.class));
	}
}
