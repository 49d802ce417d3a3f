/*
 * Runs a PIN-change dialog on its own Looper thread and reports the outcome through inherited
 * fields and the latch. The three masked fields show only "*", while the real key labels sit in
 * three parallel arrays kept in step with the cursor on every insert and backspace. On the done
 * key the old PIN is checked with the credential service; if it passes and both new entries match,
 * newPin is set and the latch is counted down. The back key instead sets resultCode to -1 and
 * releases the latch.
 */
package com.renlelio.SecureCredential.pindialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Looper;
import android.text.Editable;
import android.text.InputType;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.renlelio.SecureCredential.storage.CredentialService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;
import com.renlelio.SecureCredential.util.ResourceUtil;

import java.util.concurrent.CountDownLatch;

public class ChangePinTask extends PinDialogTask {

	/**
	 * Filled only by the done key: oldPin after all three fields hold 8 characters, and newPin
	 * only after the old PIN verifies and both new entries match.
	 */
	public String oldPin;
	public String newPin;
	public String cardId;

	/**
	 * Real digits behind each masked field, one slot per character position; 10 slots leave room
	 * for the shift loops, which read or write one past the 8-character limit.
	 */
	private String[] oldPinChars;
	private String[] newPinChars;
	private String[] confirmPinChars;

	private EditText oldPinInput;
	private EditText newPinInput;
	private EditText confirmPinInput;

	private String newPinText;
	private String confirmPinText;

	public ChangePinTask(CountDownLatch latch, Context context, CredentialService credentialService,
			String name, String cardId) {
		super(latch, context, credentialService, name, cardId);
		this.cardId = cardId;
	}

	@Override
	public void run() {
		// Reset on every run so a reused task starts with empty arrays and result strings.
		oldPinChars = new String[10];
		newPinChars = new String[10];
		confirmPinChars = new String[10];

		enteredPin = "";
		oldPin = "";
		newPin = "";
		confirmPinText = "";
		newPinText = "";

		// The dialog needs a Looper on the thread that creates it, which this worker thread lacks
		// until prepare is called.
		Looper.prepare();
		dialog = new AlertDialog.Builder(context).create();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(
				ResourceUtil.getLayoutId(context, "modpin"), null);
		// A system-alert window type lets the dialog be shown from a non-activity context.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setView(dialogView);

		dialogView.setFocusable(true);
		dialogView.setFocusableInTouchMode(true);
		dialog.setCanceledOnTouchOutside(false);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				// Only the first back event counts, so a held key does not count the latch down
				// more than once.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					resultCode = -1;
					latch.countDown();
					dialog.cancel();
				}
				// Returning false leaves the back event unconsumed, so the dialog's normal
				// handling still runs.
				return false;
			}
		});

		quitLooperOnDismiss();

		dialog.show();

		oldPinInput = (EditText) dialogView.findViewById(ResourceUtil.getId(context,
				"oldpin"));
		newPinInput = (EditText) dialogView.findViewById(ResourceUtil.getId(context,
				"newpin_one"));
		confirmPinInput = (EditText) dialogView.findViewById(ResourceUtil
				.getId(context, "newpin_two"));

		// TYPE_NULL keeps the soft keyboard from typing into the field, leaving the keypad buttons
		// below as the only input path.
		newPinInput.setInputType(InputType.TYPE_NULL);
		newPinInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				newPinInput.getTextSize() + 15);
		confirmPinInput.setInputType(InputType.TYPE_NULL);
		confirmPinInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				confirmPinInput.getTextSize() + 15);
		oldPinInput.setInputType(InputType.TYPE_NULL);
		oldPinInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				oldPinInput.getTextSize() + 15);

		resultText = (TextView) dialogView.findViewById(ResourceUtil
				.getId(context, "result"));

		keyboardView = (KeyBoardViewGroup) dialogView.findViewById(ResourceUtil.getId(context,
				"myGroupView"));
		int itemcount = keyboardView.getChildCount();

		for (int a = 0; a < itemcount; a++) {
			keyButton = (Button) keyboardView.getChildAt(a);
			keyButton.setOnClickListener(new View.OnClickListener() {
				// Initialized when each listener is built, so every button keeps its own label
				// even though keyButton is overwritten on the next pass.
				String label = keyButton.getText().toString();

				public void onClick(View v) {

					Editable oldPinText = oldPinInput.getText();
					Editable newPinOne = newPinInput.getText();
					Editable newPinTwo = confirmPinInput.getText();
					
					// The focused field decides which field and array a key press edits.
					View focus = dialog.getCurrentFocus();//得到当前对话框焦点
					if (label.equals("退格")) {
						if (focus.getId() == newPinInput.getId()) {
							int a = newPinInput.getSelectionStart();
							if ((null != newPinOne) && (a > 0)) {
								newPinOne.delete(a - 1, a);
								//删除字符数组相应下标的字符
								for (int i = a - 1; i <= newPinOne.length(); i++) {
									newPinChars[i] = newPinChars[i + 1];
								}
							}
						} else if (focus.getId() == confirmPinInput
								.getId()) {
							int a = confirmPinInput.getSelectionStart();
							if ((null != newPinTwo) && (a > 0)) {
								newPinTwo.delete(a - 1, a);
								//删除字符数组相应下标的字符
								for (int i = a - 1; i <= newPinTwo.length(); i++) {
									confirmPinChars[i] = confirmPinChars[i + 1];
								}
							}
						} else if (focus.getId() == oldPinInput.getId()) {
							int a = oldPinInput.getSelectionStart();
							if ((null != oldPinText) && (a > 0)) {
								oldPinText.delete(a - 1, a);
								//删除字符数组相应下标的字符
								for (int i = a - 1; i <= oldPinText.length(); i++) {
									oldPinChars[i] = oldPinChars[i + 1];
								}
							}
						}
					} 
					else if (label.equals("完成")) {
						// All three fields must be exactly 8 characters before anything is
						// verified or compared.
						if (newPinOne.length() == 8
								&& newPinTwo.length() == 8
								&& oldPinText.length() == 8) {

							oldPin = "";
							for (int i = 0; i < 8 ; i++) {
								oldPin = oldPin + oldPinChars[i];
							}

							// resultCode comes from the service; 0 means the old PIN is correct,
							// and that 0 is what the caller sees on success.
							resultCode = credentialService.verifyPin(oldPin, cardId).getResultCode();

							if (resultCode != 0) {
								resultText.setText("您输入的PIN码不正确，请重新输入");
								resultText.setTextColor(Color.RED);
								errorCount++;
								oldPinText.delete(0, oldPinText.length());
							}
							// The limit is checked after the counter goes up, so the failure that
							// takes errorCount past 3 closes the dialog.
							if (errorCount > 3) {
								Toast.makeText(context, "原始密码错误次数超过3次",
										Toast.LENGTH_SHORT).show();
								latch.countDown();
								dialog.cancel();
							}
							// A wrong old PIN stops here, so the new PINs are compared only after
							// verification passes.
							if (resultCode != 0) {
								return;
							}

							newPinText = "";
							for (int i = 0; i < 8; i++) {
								newPinText += newPinChars[i];
							}

							confirmPinText = "";
							for (int i = 0; i < 8; i++) {
								confirmPinText += confirmPinChars[i];
							}

							// Compares the digit arrays, not the masked text, which is all "*".
							if (!newPinText.equals(confirmPinText)) {
								resultText.setText("两次输入的pin不同");
								resultText.setTextColor(Color.RED);
							} else {
								newPin = newPinText;
								latch.countDown();
								dialog.cancel();
							}
						} else {
							resultText.setText("请输入8位PIN码");
							resultText.setTextColor(Color.RED);
						}
					} else if (focus.getId() == newPinInput.getId()) {
						if ( newPinInput.length() < 8) {
							int i = newPinInput.getSelectionStart();
							newPinOne.insert(i, "*");
							//字符数组从相应下标开始，后面的字符全部向后移动一位
							for (int a = newPinOne.length() - 2; a >= i; a--) {
								newPinChars[a + 1] = newPinChars[a];
							}
							newPinChars[i] = label;
						} else {
							resultText.setText("输入长度不能超过8位");
							resultText.setTextColor(Color.RED);
						}
					} else if (focus.getId() == confirmPinInput
							.getId()) {
						if (confirmPinInput.length() < 8) {
							int i = confirmPinInput.getSelectionStart();
							newPinTwo.insert(i, "*");
							//字符数组从相应下标开始，后面的字符全部向后移动一位
							for (int a = newPinTwo.length() - 2; a >= i; a--) {
								confirmPinChars[a + 1] = confirmPinChars[a];
							}
							confirmPinChars[i] = label;
						} else {
							resultText.setText("输入长度不能超过8位");
							resultText.setTextColor(Color.RED);
						}
					} else if (focus.getId() == oldPinInput.getId()) {
						if (oldPinInput.length() < 8) {
							int i = oldPinInput.getSelectionStart();
							oldPinText.insert(i, "*");
							//字符数组从相应下标开始，后面的字符全部向后移动一位
							for (int a = oldPinText.length() - 2; a >= i; a--) {
								oldPinChars[a + 1] = oldPinChars[a];
							}
							oldPinChars[i] = label;
						} else {
							resultText.setText("输入长度不能超过8位");
							resultText.setTextColor(Color.RED);
						}
					}
				}
			});
		}

		// Blocks this thread and dispatches the dialog's events until the looper is quit.
		Looper.loop();
	}

}
