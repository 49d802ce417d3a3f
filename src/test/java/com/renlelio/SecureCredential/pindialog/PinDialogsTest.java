/*
 * Drives the SDK's enter, set and change PIN dialogs the way a host would. show() starts each task
 * on a thread of its own, then polls ShadowDialog until a new dialog is showing and attached, and
 * returns that dialog's decor view. Keys are found by their button label and clicked through
 * onDialogThread, which posts to the dialog's Looper and blocks until the click has run, so each
 * assertion after a press sees its effects. The test waits on a latch the task counts down, then
 * reads resultCode and the PINs the task keeps in its fields. setUp must change the container's
 * PIN to the eight-digit PIN before any dialog is shown.
 */
package com.renlelio.SecureCredential.pindialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.alderel.JShcaCciStd.JShcaCciStd;
import com.alderel.gsyct.R;
import com.renlelio.SecureCredential.TestSdk;
import com.renlelio.SecureCredential.storage.CredentialService;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.simalliance.openmobileapi.SimCardApplet;

/**
 * The SDK's PIN dialogs as a host runs them over the SIM: each on a thread of its own (its
 * Looper), the host waiting on the latch; the keys pressed on the dialog's thread, a field
 * focused first as a tap does.
 */
@RunWith(RobolectricTestRunner.class)
public class PinDialogsTest {

	/**
	 * setUp makes this the container's PIN, in place of the six-digit one the key pair is made
	 * with.
	 */
	private static final String PIN = "12345678";

	private JShcaCciStd cci;
	private String cid;
	private CredentialService credentials;
	private Activity host;

	@Before
	public void setUp() throws Exception {
		// The activity handed to each task as its host.
		host = Robolectric.buildActivity(Activity.class).setup().get();
		TestSdk.reset();
		SimCardApplet.insertNewCard();
		cci = JShcaCciStd.getIntence(RuntimeEnvironment.getApplication());
		// Setup fails here, before any test runs, if initService returns anything but 0.
		assertEquals(0, cci.initService("app-1", true, "http://127.0.0.1:18080/credential", 30, false));
		// The container every task is given, so its PIN is the one the dialogs check.
		cid = cci.genSM2KeyPair("123456").containerID;
		// the dialogs take 8 digits
		assertEquals(0, cci.changePin(cid, "123456", PIN));
		credentials = new CredentialService(RuntimeEnvironment.getApplication());
	}

	@Test
	public void enterPinRefusesAWrongPinAndVerifiesTheRightOne() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		EnterPinTask task = new EnterPinTask(latch, host, credentials, "SIM", cid);
		// show returns only once the dialog is up and attached to its own thread, so the key
		// presses below have a handler to post to.
		View dialog = show(task);
		type(dialog, "87654321");
		press(dialog, "完成");
		// A wrong PIN leaves the dialog open with this text in R.id.result. The latch still holds
		// after 100 ms, so the task has not finished.
		assertEquals("您输入的PIN码不正确，请重新输入", ((TextView) dialog.findViewById(R.id.result)).getText().toString());
		assertFalse(latch.await(100, TimeUnit.MILLISECONDS));

		// A second try on the same dialog, without showing it again.
		type(dialog, PIN);
		press(dialog, "完成");
		// Now the task counts down, with resultCode 0 and the typed PIN kept in enteredPin.
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertEquals(0, task.resultCode);
		assertEquals(PIN, task.enteredPin);
	}

	@Test
	public void setPinTakesTheSamePinTwiceAndChangePinChecksTheCurrentOne() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		SetPinTask set = new SetPinTask(latch, host, credentials, "SIM", cid);
		View dialog = show(set);
		// Focus decides which field the digits of the next type call land in, so each field is
		// focused before it is typed into.
		focus(dialog, R.id.pininputdata_one);
		type(dialog, "24681357");
		focus(dialog, R.id.pininputdata_two);
		type(dialog, "24681357");
		press(dialog, "完成");
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertEquals(0, set.resultCode);
		assertEquals("24681357", set.enteredPin);

		// A fresh latch, because the first one has already reached zero.
		latch = new CountDownLatch(1);
		ChangePinTask change = new ChangePinTask(latch, host, credentials, "SIM", cid);
		dialog = show(change);
		// The current PIN typed here is the one from setUp; resultCode 0 below shows the task
		// accepted it.
		focus(dialog, R.id.oldpin);
		type(dialog, PIN);
		focus(dialog, R.id.newpin_one);
		type(dialog, "13572468");
		focus(dialog, R.id.newpin_two);
		type(dialog, "13572468");
		press(dialog, "完成");
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		assertEquals(0, change.resultCode);
		assertEquals(PIN, change.oldPin);
		assertEquals("13572468", change.newPin);
	}

	@Test
	public void backClosesThePinDialogAndEndsItsThread() throws Exception {
		CountDownLatch latch = new CountDownLatch(1);
		EnterPinTask task = new EnterPinTask(latch, host, credentials, "SIM", cid);
		View dialog = show(task);
		// Kept because the back key is dispatched to the Dialog itself, not to its view.
		Dialog shown = ShadowDialog.getLatestDialog();
		// The dialog's own Looper thread, kept to check below that it ends.
		Thread thread = dialog.getHandler().getLooper().getThread();
		// The back key goes in on the dialog's thread, as the keypad clicks do.
		onDialogThread(dialog, () -> shown.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(latch.await(5, TimeUnit.SECONDS));
		// Closing with back, the task reports -1 and still counts the latch down.
		assertEquals(-1, task.resultCode);
		// Waits up to 5 s for the Looper thread to end; closing the dialog alone would not pass
		// the check below.
		thread.join(5000);
		assertFalse(thread.isAlive());
	}

	/** Runs the task on a thread of its own, as the host does; the dialog's view once it is up. */
	private View show(Runnable task) throws Exception {
		// The dialog from any earlier show, so that one is not taken for the new one.
		Dialog before = ShadowDialog.getLatestDialog();
		new Thread(task, "pin-dialog").start();
		// Polls for at most 5 s.
		long end = System.currentTimeMillis() + 5000;
		Dialog dialog = null;
		// up: shown, and laid out once on its thread
		while (System.currentTimeMillis() < end && (dialog == null || dialog == before || !dialog.isShowing()
				|| dialog.getWindow().getDecorView().getHandler() == null)) {
			Thread.sleep(10);
			dialog = ShadowDialog.getLatestDialog();
		}
		// The decor view is the root for the key search, and its handler is the dialog thread's.
		return dialog.getWindow().getDecorView();
	}

	/** Runs on the dialog's thread and waits for it. */
	private static void onDialogThread(View view, Runnable action) throws Exception {
		// FutureTask carries an exception from the action back to this thread through get, which
		// waits at most 5 s.
		FutureTask<Void> done = new FutureTask<>(action, null);
		// Posting to the view's Looper runs the action on the thread that owns the dialog's views.
		new Handler(view.getHandler().getLooper()).post(done);
		done.get(5, TimeUnit.SECONDS);
	}

	private static void focus(View dialog, int id) throws Exception {
		onDialogThread(dialog, () -> dialog.findViewById(id).requestFocus());
	}

	private static void type(View dialog, String digits) throws Exception {
		// One button press per character, each digit matched against a button label.
		for (char c : digits.toCharArray()) {
			press(dialog, String.valueOf(c));
		}
	}

	private static void press(View dialog, String label) throws Exception {
		// Null when no button carries the label, and then the method reference below throws
		// NullPointerException.
		View key = key(dialog, label);
		onDialogThread(dialog, key::performClick);
	}

	/**
	 * Depth-first from the decor view, so when two buttons share a label, the one earlier in child
	 * order is found.
	 */
	private static View key(View view, String label) {
		if (view instanceof Button && label.equals(((Button) view).getText().toString())) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = key(((ViewGroup) view).getChildAt(i), label);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
