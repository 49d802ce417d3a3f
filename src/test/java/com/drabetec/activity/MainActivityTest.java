/*
 * Runs the demo's screens from MainActivity. Name and ID number are typed in,
 * PictureUploadActivity captures an ID card, PictureActivity takes the self photo, AuthActivity
 * runs the liveness actions, ResultActivity shows the compare outcome, and DetailActivity shows
 * the breakdown. The project ID is written into the preferences that SharedPrefCfgInstance holds.
 * The outcome is checked both in the screen text and in the compare code of CollectInfoInstance, a
 * singleton that the screens share. FaceCamera's scene decides what each screen sees, and frames
 * plus looper time drive each screen until it starts the next one.
 */
package com.drabetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.widget.TextView;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.SharedPrefCfgInstance;
import com.drabetec.util.CheckPermServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.lang.reflect.Field;
import java.time.Duration;

import standin.FaceCamera;
import standin.Servers;

/**
 * The face demo from its launcher entry: name and ID, the ID card, the self photo, the liveness
 * actions, the upload to the demo's compare server and the details.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// Granted up front so the screens' permission checks pass.
		shadowOf(app).grantPermissions(CheckPermServer.PERMISSION_BODY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Servers.start();
	}

	@Test
	public void demoComparesTheLivePhotosWithTheIdCardPhoto() throws Exception {
		// With a non-empty project ID, the next button goes straight on, without the confirmation
		// dialog used in the other test.
		projectId("PRJ-2025-0417");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((TextView) view(main.get(), "edit_name")).setText("Zhang");
		((TextView) view(main.get(), "edit_idcard")).setText("11010519491231002X");
		view(main.get(), "login_btn_next").performClick();
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		main.pause().stop();
		next = checkFaces(takeIdCard("idcard", next));
		ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, next).setup();
		assertEquals(app.getString(id("string", "label_result_success")), resultText(result.get()));
		// 0 is the compare code for a match; below, -2 marks the mismatch with another card and -3
		// marks the case with no compare result.
		assertEquals(0, CollectInfoInstance.getInstance().getiCompareSucess());

		view(result.get(), "check_result").performClick();
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class,
				shadowOf(app).getNextStartedActivity()).setup();
		// The detail row for the self photo against the ID card must show the match text.
		assertEquals("L3: 现场照片与证件照是同一人", ((TextView) view(detail.get(), "DescSelVSId")).getText().toString());
		detail.pause().stop().destroy();
		result.pause().stop().destroy();

		// the same live photos against another person's ID card, taken anew
		CollectInfoInstance.getInstance().setFrontId(null);
		// A fresh start intent is built for the second card; the self-photo start that comes back
		// is ignored because the first live photos are reused.
		takeIdCard("idcard-other", new Intent(app, PictureUploadActivity.class));
		// ResultActivity is built again from the earlier intent, so it compares the first live
		// photos with the new card.
		result = Robolectric.buildActivity(ResultActivity.class, next).setup();
		assertEquals(app.getString(id("string", "label_result_fail")), resultText(result.get()));
		assertEquals(-2, CollectInfoInstance.getInstance().getiCompareSucess());
		result.pause().stop().destroy();
	}

	@Test
	public void demoWithoutProjectIdGetsNoCompareResult() throws Exception {
		// An empty ID makes MainActivity ask for confirmation before going on.
		projectId("");
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		((TextView) view(main.get(), "edit_name")).setText("Zhang");
		((TextView) view(main.get(), "edit_idcard")).setText("11010519491231002X");
		view(main.get(), "login_btn_next").performClick();
		// no project ID is set: the dialog offers to go on without it
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		Intent next = shadowOf(app).getNextStartedActivity();
		assertEquals(PictureUploadActivity.class.getName(), next.getComponent().getClassName());
		main.pause().stop();
		next = checkFaces(takeIdCard("idcard", next));

		ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, next).setup();
		assertEquals(app.getString(id("string", "label_result_none")), resultText(result.get()));
		// -3 means no compare result, because no project ID was sent.
		assertEquals(-3, CollectInfoInstance.getInstance().getiCompareSucess());

		view(result.get(), "check_result").performClick();
		next = shadowOf(app).getNextStartedActivity();
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, next).setup();
		// Without a compare result, the DescPoVSId row is shown on the detail screen.
		assertTrue(view(detail.get(), "DescPoVSId").isShown());
		detail.pause().stop().destroy();
		result.pause().stop().destroy();
	}

	/**
	 * Sets the project ID (SettingActivity's field) where the demo reads it: SharedPrefCfgInstance
	 * keeps the preferences of the app it first served, and each test has a new app.
	 */
	private void projectId(String id) throws Exception {
		// Called with app first, so that the argument-less getInstance below returns this same
		// instance.
		SharedPrefCfgInstance.getInstance(app);
		// mPreferences is private, so it is read by reflection and edited directly; the key comes
		// from the project_id_key string resource.
		Field prefs = SharedPrefCfgInstance.class.getDeclaredField("mPreferences");
		prefs.setAccessible(true);
		((SharedPreferences) prefs.get(SharedPrefCfgInstance.getInstance())).edit()
				.putString(app.getString(id("string", "project_id_key")), id).commit();
	}

	/** The ID card step with this scene in front of the camera; returns the self photo's start. */
	private Intent takeIdCard(String scene, Intent start) {
		// The scene is set before setup, so the card screen's first frames already show it.
		FaceCamera.use(scene);
		ActivityController<PictureUploadActivity> card = Robolectric.buildActivity(PictureUploadActivity.class, start).setup();
		Intent next = feedUntilStarted(card.get());
		card.pause().stop().destroy();
		assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The self photo and the liveness actions; returns the result screen's start. */
	private Intent checkFaces(Intent start) {
		// Both tests use the 'face' scene for the self photo and the 'actions' scene for the
		// liveness step.
		FaceCamera.use("face");
		ActivityController<PictureActivity> self = Robolectric.buildActivity(PictureActivity.class, start).setup();
		Intent next = feedUntilStarted(self.get());
		self.pause().stop().destroy();

		FaceCamera.use("actions");
		ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, next).setup();
		next = feedUntilStarted(auth.get());
		auth.pause().stop().destroy();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());
		return next;
	}

	/** The result screen's text once the upload is answered. */
	private String resultText(ResultActivity result) throws InterruptedException {
		// Polls up to 200 × 50 ms = 10 s while waitingBars is visible; after that, the text is
		// returned whether or not the bars are hidden.
		for (int i = 0; i < 200 && view(result, "waitingBars").getVisibility() == android.view.View.VISIBLE; i++) {
			Thread.sleep(50);
			idle();
		}
		return ((TextView) view(result, "result")).getText().toString();
	}

	private Intent feedUntilStarted(Activity activity) {
		// Unlike idle(), this advances the looper clock by 100 ms per frame, so delayed tasks
		// posted by the screens come due; 400 rounds give 40 s of looper time.
		for (int i = 0; i < 400; i++) {
			FaceCamera.frame(activity);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Intent next = shadowOf(app).getNextStartedActivity();
			if (next != null) {
				return next;
			}
		}
		throw new AssertionError("no next screen from " + activity);
	}

	private android.view.View view(Activity activity, String name) {
		// Ids are resolved by name at run time; a missing view fails with its name.
		android.view.View view = activity.findViewById(id("id", name));
		assertNotNull(name, view);
		return view;
	}

	private int id(String type, String name) {
		return app.getResources().getIdentifier(name, type, app.getPackageName());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}
