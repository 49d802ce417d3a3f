/*
 * Runs the fingerprint SDK's register, authenticate, status and deregister flows against the local
 * server, which is started once for the class. In each flow an init step builds a request, post()
 * sends it, and the server's reply goes to the step that reads the sensor. await then collects
 * that step's result from a queue while idling the main looper, and for register and authenticate
 * the result is posted back before a finish step. FingerprintSensor.touch places a finger before
 * each step that reads the sensor, and AppSigning.sign runs again before every test.
 */
package com.valmeza.etas.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.IfaaCommon.IFAAErrorCodeEnum;
import com.valmeza.etas.IfaaRequestBaseInfo;
import com.valmeza.etas.R;
import com.valmeza.etas.activity.FingerPrintAuthActivity;
import com.valmeza.etas.implememt.IfaaStatus;
import com.valmeza.etas.callback.IfaaStatusCallback;
import com.valmeza.etas.model.json.IfaaServerResponse;
import com.valmeza.etas.utils.IfaaClientImpl;
import com.zenletra.sdk.api.FingerprintSensor;

import java.util.UUID;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.AppSigning;
import standin.Servers;

/** The ETAS SDK's register, authenticate, status and deregister against the IFAA server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class EtasFlowTest {

	@BeforeClass
	public static void servers() {
		// Started once for the whole class; the tests reach it through Servers.BASE.
		Servers.start();
	}

	@Before
	public void signed() {
		AppSigning.sign();
	}

	private static IfaaBaseInfo info(String user) {
		// A fresh info per call, carrying the user ID each test makes unique, so registrations in
		// one test leave the others alone.
		IfaaBaseInfo info = new IfaaBaseInfo(RuntimeEnvironment.getApplication());
		info.setUserID(user);
		info.setTransactionType("login");
		info.setUrl(Servers.BASE + "/ifaa");
		// With false the SDK starts no prompt activity of its own; only the fallback test turns it
		// on.
		info.setUsingDefaultAuthUI(false);
		return info;
	}

	/** The host's transport: the JSON to the server, its reply back. */
	private static String post(IfaaBaseInfo info, EtasResult request) {
		// Each message handed over must have been built with SUCCESS; the message text becomes the
		// assertion's failure text.
		assertEquals(request.getMessage(), IFAAErrorCodeEnum.SUCCESS, request.getCode());
		// REGISTER is passed for every flow, authenticate and deregister included.
		IfaaRequestBaseInfo req = new IfaaRequestBaseInfo(request.getMessage(), IfaaCommon.IFAAProcess.REGISTER);
		req.setUrl(info.getUrl());
		String[] reply = new String[1];
		// reply is read straight after execute, so it holds the body only if the callback ran
		// before execute returned; otherwise null is returned.
		new IfaaClientImpl().execute(req, (status, body, process) -> reply[0] = body);
		return reply[0];
	}

	/** Waits for one result while the main looper runs (the authenticator's statuses go through it). */
	private static <T> T await(BlockingQueue<T> results) throws InterruptedException {
		// Up to 3000 rounds, each polling 10 ms, about 30 s in all before failing.
		for (int i = 0; i < 3000; i++) {
			// Idling first lets the statuses posted to the main looper run, which the result may
			// wait behind.
			shadowOf(Looper.getMainLooper()).idle();
			T result = results.poll(10, TimeUnit.MILLISECONDS);
			if (result != null) {
				return result;
			}
		}
		throw new AssertionError("no result");
	}

	private static EtasAuthenticatorCallback callback(BlockingQueue<EtasResult> results) {
		return new EtasAuthenticatorCallback() {
			@Override
			public void onStatus(IfaaCommon.AuthStatusCode status) {
			}

			@Override
			public void onResult(EtasResult result) {
				// Only onResult feeds the queue; statuses are dropped.
				results.add(result);
			}
		};
	}

	private static String register(IfaaBaseInfo info) throws InterruptedException {
		EtasRegister reg = new EtasRegister(info);
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<>();
		// regInit's request goes to the server, its reply starts the fingerprint step, and that
		// step's result is posted in turn and handed to regFinish.
		reg.register(post(info, reg.regInit()), callback(results));
		EtasResult done = reg.regFinish(post(info, await(results)));
		assertEquals(done.getMessage(), IFAAErrorCodeEnum.SUCCESS, done.getCode());
		// The success message is the token, which authentication must later return.
		return done.getMessage();
	}

	private static EtasResult authenticate(IfaaBaseInfo info) throws InterruptedException {
		EtasAuthentication auth = new EtasAuthentication(info);
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<>();
		auth.auth(post(info, auth.authInit()), callback(results));
		EtasResult tee = await(results);
		// Only a successful fingerprint step goes on to the server and authFinish; a failed one is
		// returned as it stands, so the caller sees its code.
		return tee.getCode() == IFAAErrorCodeEnum.SUCCESS ? auth.authFinish(post(info, tee)) : tee;
	}

	private static EtasResult status(IfaaBaseInfo info) throws InterruptedException {
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<>();
		new IfaaStatus(info, new IfaaStatusCallback() {
			@Override
			public void onOK(IfaaServerResponse response) {
				// On success the queued message is the token the server reports for the user.
				results.add(new EtasResult(IFAAErrorCodeEnum.SUCCESS, response.getIfaa().getToken()));
			}

			@Override
			public void onError(IFAAErrorCodeEnum code, String message) {
				results.add(new EtasResult(code, message));
			}
		}, null).check();
		// check reports through the callback, and await idles the main looper until it has.
		return await(results);
	}

	@Test
	public void registersAuthenticatesAndDeregisters() throws Exception {
		// A random user ID, so each run registers a user the server has not seen.
		IfaaBaseInfo info = info("u-" + UUID.randomUUID());
		FingerprintSensor.touch("right-thumb");
		String token = register(info);
		assertNotNull(token);

		FingerprintSensor.touch("right-thumb");
		EtasResult auth = authenticate(info);
		assertEquals(auth.getMessage(), IFAAErrorCodeEnum.SUCCESS, auth.getCode());
		// Authentication hands back the same token registration did.
		assertEquals(token, auth.getMessage());

		// Three touches with a finger other than the registered one, read by the authentication
		// below.
		for (int i = 0; i < 3; i++) {
			FingerprintSensor.touch("left-index");
		}
		// The wrong finger ends the flow with STATUS_RESULT_AUTH_FAIL before any finish step.
		assertEquals(IFAAErrorCodeEnum.STATUS_RESULT_AUTH_FAIL, authenticate(info).getCode());

		// Still registered after the failed try.
		assertEquals(IFAAErrorCodeEnum.SUCCESS, status(info).getCode());
		EtasDeregister dereg = new EtasDeregister(info);
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<>();
		// Deregister takes a single round trip, with no finish step.
		dereg.dereg(post(info, dereg.deregInit()), callback(results));
		assertEquals(IFAAErrorCodeEnum.SUCCESS, await(results).getCode());
		// Once deregistered, status reports STATUS_NOT_REGISTERED.
		assertEquals(IFAAErrorCodeEnum.STATUS_NOT_REGISTERED, status(info).getCode());
	}

	@Test
	public void defaultPromptOffersTheFallbackAfterAWrongFinger() throws Exception {
		IfaaBaseInfo info = info("u-" + UUID.randomUUID());
		FingerprintSensor.touch("right-thumb");
		register(info);

		// The same registered user, now with the SDK's own prompt, whose title and fallback text
		// are checked on screen.
		info.setUsingDefaultAuthUI(true);
		info.setReasionTitle("验证指纹登录");
		info.setFallbackTitle("使用密码");
		EtasAuthentication auth = new EtasAuthentication(info);
		BlockingQueue<EtasResult> results = new LinkedBlockingQueue<>();
		auth.auth(post(info, auth.authInit()), callback(results));
		Intent started = null;
		// Up to 500 rounds of 10 ms for the SDK to start the prompt; Robolectric only records the
		// start, so the activity is built from that intent below.
		for (int i = 0; i < 500 && started == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertNotNull("no prompt", started);
		// Built from the recorded intent, so it gets the extras the SDK put in.
		FingerPrintAuthActivity prompt = Robolectric.buildActivity(FingerPrintAuthActivity.class, started).setup().get();
		TextView title = prompt.findViewById(R.id.textDialog_title);
		assertEquals("验证指纹登录", title.getText().toString());

		FingerprintSensor.touch("left-index");
		// The title changes through the main looper after the sensor reads the wrong finger, so
		// the loop idles it for up to about 5 s.
		for (int i = 0; i < 500 && !"请再试一次".equals(title.getText().toString()); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("请再试一次", title.getText().toString());
		TextView fallback = prompt.findViewById(R.id.tv_fallback);
		// After a failed finger the fallback shows, with the text set above.
		assertEquals(View.VISIBLE, fallback.getVisibility());
		assertEquals("使用密码", fallback.getText().toString());

		// Tapping it finishes the prompt and ends the authentication with STATUS_RESULT_FALLBACK
		// through the callback.
		fallback.performClick();
		assertTrue(prompt.isFinishing());
		assertEquals(IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK, await(results).getCode());
	}
}
