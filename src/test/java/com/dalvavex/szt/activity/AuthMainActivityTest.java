/*
 * Drives the face-check screens end to end under Robolectric. Each test stores a logged-in account
 * on the phone, then AuthMainActivity starts PictureActivity, and camera frames fed through
 * FaceCamera move it on to AuthActivity and then to ResultActivity. The outcome is read back as
 * JSON from Result's pay result. setUp registers and logs in a fresh account on the local servers
 * over HTTP and clears that result, so a result seen later comes from the running test. Screens
 * are built one at a time from the intent the previous screen started, and the main looper is
 * idled by hand because queued main-thread work runs only then.
 */
package com.dalvavex.szt.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;
import android.widget.TextView;

import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.util.WebClientUtil;
import com.drabetec.activity.AuthActivity;
import com.drabetec.activity.PictureActivity;
import com.drabetec.util.BmpUtil;
import com.drabetec.util.CheckPermServer;

import net.sf.json.JSONObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.FaceCamera;
import standin.Servers;

/**
 * The UMSP face check: AuthMainActivity, the self photo, the liveness actions on frames of the
 * stand-in camera, the upload to the UMSP stand-in and the result handed back through Result.
 */
@RunWith(RobolectricTestRunner.class)
public class AuthMainActivityTest {
	/**
	 * The ID number is used both for the server registration and for the stored Account, so the
	 * two records match.
	 */
	private static final String ID = "11010519491231002X";

	private Application app;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Granted up front so any check of this permission inside the screens finds it held.
		shadowOf(app).grantPermissions(CheckPermServer.PERMISSION_LAUNCH);
		// Gives every media source a 100 ms duration with no preparation delay, so MediaPlayer use
		// in the screens can prepare and complete under Robolectric.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Servers.start();
		// The nanoTime suffix makes each test register a name not used before.
		String name = "face" + System.nanoTime();
		post("registerAccount", "accountName=" + name + "&commonName=Zhang&paperType=1&paperNO=" + ID
				+ "&appID=app&PwdHash=h");
		post("loginByPWD", "accountName=" + name + "&PwdHash=h&appID=app");
		// Cleared so that the polling in runFlow and the 10030 check read only a result produced
		// by this test.
		Result.setPayResult(null);
	}

	@Test
	public void faceAuthGoesThroughTheScreensAndReturnsTheRecognition() throws Exception {
		// The ID photo is rendered from the same 'face' scene the camera shows, so the comparison
		// matches and returnCode is 0; the JSON text serves as the failure message.
		loginAccount(idPhoto("face"));
		JSONObject result = runFlow("face", "actions");
		assertEquals(result.toString(), 0, result.getInt("returnCode"));
		assertNotNull(ResultActivity.strSignature);
	}

	@Test
	public void anotherPersonThanTheIdPhotoFails() throws Exception {
		// The ID photo comes from a different scene than the live camera, so the recognition
		// answers 10029.
		loginAccount(idPhoto("other"));
		JSONObject result = runFlow("face", "actions");
		assertEquals(10029, result.getInt("returnCode"));
	}

	@Test
	public void noFaceDuringTheActionsFailsTheLivenessCheckWithoutUpload() throws Exception {
		loginAccount(idPhoto("face"));
		// With 'none', no face is in front of the camera during the actions, so the check fails
		// before any upload and no signature is set.
		JSONObject result = runFlow("face", "none");
		assertEquals(10029, result.getInt("returnCode"));
		assertEquals(app.getString(app.getResources().getIdentifier("label_auth_body_fail", "string",
				app.getPackageName())), result.getString("returnMsg"));
		assertEquals(null, ResultActivity.strSignature);
	}

	@Test
	public void aFrameWithoutFaceGivesTheRetryHint() throws Exception {
		// An empty ID photo is enough here, because only the self-photo hint is checked.
		loginAccount("");
		FaceCamera.use("none");
		ActivityController<PictureActivity> picture = Robolectric.buildActivity(PictureActivity.class).setup();
		assertTrue(FaceCamera.frame(picture.get()));
		// Idles so that the hint update posted to the main thread is applied before the text is
		// read.
		idle();
		TextView hint = picture.get().findViewById(app.getResources().getIdentifier("hint_msg", "id", app.getPackageName()));
		String text = hint.getText().toString();
		// The text is read before the activity is torn down.
		picture.pause().stop().destroy();
		assertEquals(app.getString(app.getResources().getIdentifier("picture_face_none", "string",
				app.getPackageName())), text);
	}

	@Test
	public void backCancelsWith10030() throws Exception {
		loginAccount("");
		ActivityController<AuthMainActivity> main = Robolectric.buildActivity(AuthMainActivity.class, faceIntent()).setup();
		main.get().onBackPressed();
		// Back press finishes the screen and stores a cancel result with code 10030.
		assertTrue(main.get().isFinishing());
		main.pause().stop().destroy();
		assertEquals(10030, JSONObject.fromObject(Result.getPayResult()).getInt("returnCode"));
	}

	@Test
	public void authFlagFalseStartsTheCaptureOnce() throws Exception {
		loginAccount("");
		Intent intent = faceIntent();
		// authFlag is passed as the string "false", not as a boolean.
		intent.putExtra("authFlag", "false");
		ActivityController<AuthMainActivity> main = Robolectric.buildActivity(AuthMainActivity.class, intent).setup();
		assertEquals(PictureActivity.class.getName(), waitStarted().getComponent().getClassName());
		Intent again = null;
		// Polls for up to 40 × 50 ms = 2 s, idling each round, for any further start; none may
		// appear.
		for (int i = 0; i < 40 && again == null; i++) {
			Thread.sleep(50);
			idle();
			again = shadowOf(app).getNextStartedActivity();
		}
		main.pause().stop().destroy();
		assertNull(again);
	}

	/** Runs the screens as the platform would, feeding the camera; the result handed back. */
	private JSONObject runFlow(String selfScene, String liveScene) throws Exception {
		ActivityController<AuthMainActivity> main = Robolectric.buildActivity(AuthMainActivity.class, faceIntent()).setup();
		// waitStarted sends no frames, since AuthMainActivity moves on by itself; it allows up to
		// 200 × 50 ms = 10 s.
		Intent next = waitStarted();
		// Each screen is torn down before the next one is built, so only one screen is alive at a
		// time.
		main.pause().stop().destroy();
		assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
		// The scene is set before setup, so the screen's first frames already show it.
		FaceCamera.use(selfScene);
		ActivityController<PictureActivity> picture = Robolectric.buildActivity(PictureActivity.class, next).setup();
		next = feedUntilStarted(picture.get());
		picture.pause().stop().destroy();
		assertEquals(AuthActivity.class.getName(), next.getComponent().getClassName());
		FaceCamera.use(liveScene);
		ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, next).setup();
		next = feedUntilStarted(auth.get());
		auth.pause().stop().destroy();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, next).setup();
		// Waits up to 600 × 50 ms = 30 s for ResultActivity's upload to set the pay result, idling
		// so that its callbacks run.
		for (int i = 0; i < 600 && Result.getPayResult() == null; i++) {
			Thread.sleep(50);
			idle();
		}
		result.pause().stop().destroy();
		assertNotNull(Result.getPayResult());
		return JSONObject.fromObject(Result.getPayResult());
	}

	private Intent feedUntilStarted(Activity activity) {
		// Pushes one frame and idles in each round, for at most 400 rounds; frames rather than
		// sleeps drive the screen, and an AssertionError names the screen that never moved on.
		for (int i = 0; i < 400; i++) {
			FaceCamera.frame(activity);
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("no next screen from " + activity);
	}

	private Intent waitStarted() throws InterruptedException {
		// Sleeps 50 ms between checks and feeds no frames, for screens that move on through
		// background work.
		for (int i = 0; i < 200; i++) {
			idle();
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
			Thread.sleep(50);
		}
		throw new AssertionError("nothing started");
	}

	private Intent faceIntent() {
		Intent intent = new Intent(app, AuthMainActivity.class);
		// "face" matches the account name stored by loginAccount.
		intent.putExtra("account", "face");
		intent.putExtra("actionNum", 2);
		return intent;
	}

	/** The logged-in account on the phone, real-name level 2 (the screen goes on by itself). */
	private void loginAccount(String copyIDPhoto) {
		Account act = new Account();
		act.setName("face");
		act.setStatus(2);
		act.setIdentityName("Zhang");
		act.setIdentityCode(ID);
		// copyIDPhoto is the Base64 ID photo compared with the live face; it is empty where a test
		// never reaches the comparison.
		act.setCopyIDPhoto(copyIDPhoto);
		new AccountDao(app).addAccount(act);
	}

	private static String idPhoto(String scene) {
		// Renders frame 0 of the scene as 640×480 NV21, converts it to a Bitmap, and
		// Base64-encodes its bytes without line breaks.
		Bitmap bmp = BmpUtil.NV21ToBitmap(FaceCamera.render(scene, 0, 640, 480), 640, 480);
		return Base64.encodeToString(BmpUtil.Bitmap2Bytes(bmp), Base64.NO_WRAP);
	}

	private static void post(String method, String body) throws Exception {
		// Uses a 10 s timeout; any non-zero returnCode fails with the server's reply as the
		// message.
		String reply = WebClientUtil.getHttpClientPost(Servers.BASE + "/umsp/" + method, body, 10000);
		assertEquals(reply, 0, JSONObject.fromObject(reply).getInt("returnCode"));
	}

	private static void idle() {
		// Runs all tasks currently due on the paused main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
