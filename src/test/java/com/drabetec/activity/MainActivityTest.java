package com.drabetec.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.drabetec.bean.CollectInfoInstance;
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
		shadowOf(app).grantPermissions(CheckPermServer.PERMISSION_BODY);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(100, 0));
		Servers.start();
	}

	@Test
	public void demoRunsItsUploadAgainstTheCompareServer() throws Exception {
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

		FaceCamera.use("idcard");
		ActivityController<PictureUploadActivity> card = Robolectric.buildActivity(PictureUploadActivity.class, next).setup();
		next = feedUntilStarted(card.get());
		card.pause().stop().destroy();
		assertEquals(PictureActivity.class.getName(), next.getComponent().getClassName());

		FaceCamera.use("face");
		ActivityController<PictureActivity> self = Robolectric.buildActivity(PictureActivity.class, next).setup();
		next = feedUntilStarted(self.get());
		self.pause().stop().destroy();

		FaceCamera.use("actions");
		ActivityController<AuthActivity> auth = Robolectric.buildActivity(AuthActivity.class, next).setup();
		next = feedUntilStarted(auth.get());
		auth.pause().stop().destroy();
		assertEquals(ResultActivity.class.getName(), next.getComponent().getClassName());

		ActivityController<ResultActivity> result = Robolectric.buildActivity(ResultActivity.class, next).setup();
		TextView text = (TextView) view(result.get(), "result");
		String none = app.getString(id("string", "label_result_none"));
		for (int i = 0; i < 200 && !none.equals(text.getText().toString()); i++) {
			Thread.sleep(50);
			idle();
		}
		// the compare server refuses the demo without a project licence
		assertEquals(none, text.getText().toString());
		assertEquals(-3, CollectInfoInstance.getInstance().getiCompareSucess());

		view(result.get(), "check_result").performClick();
		next = shadowOf(app).getNextStartedActivity();
		ActivityController<DetailActivity> detail = Robolectric.buildActivity(DetailActivity.class, next).setup();
		assertTrue(view(detail.get(), "DescPoVSId").isShown());
		detail.pause().stop().destroy();
		result.pause().stop().destroy();
	}

	private Intent feedUntilStarted(Activity activity) {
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
