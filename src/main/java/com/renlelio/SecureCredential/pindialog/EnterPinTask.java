/*
 * Shows a single masked PIN field with an on-screen keypad and checks the 8-digit entry against
 * the credential service for cardId. Digits go into a parallel array, while the field itself shows
 * only "*". The latch is counted down when the PIN verifies, when the error counter passes 3, or
 * when the back key sets resultCode to -1.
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

import com.renlelio.SecureCredential.storage.CredentialService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;
import com.renlelio.SecureCredential.util.ResourceUtil;

import java.util.concurrent.CountDownLatch;

public class EnterPinTask extends PinDialogTask {

	public String cardId;

	/**
	 * Parallel to the masked field by position; slots 8 and 9 absorb the one-past-end reads and
	 * writes of the shift loops.
	 */
	private String[] pinChars = new String[10];

	private EditText pinInput;

	private String pinText = "";

	public EnterPinTask(CountDownLatch latch, Context context, CredentialService credentialService,
			String name, String cardId) {
		super(latch, context, credentialService, name, cardId);
		this.cardId = cardId;
	}

	@Override
	public void run() {
		pinText = "";
		enteredPin = "";

		// Needed so this worker thread can create the dialog and then run its event loop.
		Looper.prepare();
		dialog = new AlertDialog.Builder(context).create();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(
				ResourceUtil.getLayoutId(context, "pin"), null);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setView(dialogView);

		dialogView.setFocusable(true);
		dialogView.setFocusableInTouchMode(true);
		dialog.setCanceledOnTouchOutside(false);
		quitLooperOnDismiss();
		dialog.setTitle("请输入pin码");
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				// The first back press marks cancellation with -1 and releases the waiting thread.
				if (keyCode == KeyEvent.KEYCODE_BACK
						&& event.getRepeatCount() == 0) {
					resultCode = -1;
					latch.countDown();
					dialog.cancel();
				}
				return false;
			}
		});
		dialog.show();

		pinInput = (EditText) dialogView.findViewById(ResourceUtil.getId(context,
				"pininputdata"));
		pinInput.setInputType(InputType.TYPE_NULL);
		pinInput.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				pinInput.getTextSize() + 15);

		resultText = (TextView) dialogView.findViewById(ResourceUtil
				.getId(context, "result"));

		keyboardView = (KeyBoardViewGroup) dialogView.findViewById(ResourceUtil.getId(context,
				"myGroupView"));
		int itemcount = keyboardView.getChildCount();

		for (int a = 0; a < itemcount; a++) {
			keyButton = (Button) keyboardView.getChildAt(a);
			keyButton.setOnClickListener(new View.OnClickListener() {
				// Captured at construction, so each listener keeps its button's text even after
				// keyButton is reassigned.
				String label = keyButton.getText().toString();

				public void onClick(View v) {

					Editable pin = pinInput.getText();

					if (label.equals("退格")) {
						int a = pinInput.getSelectionStart();
						if ((null != pin) && (a > 0)) {
							pin.delete(a - 1, a);
							//字符数组删除相应下标的元素
							for (int i = a - 1; i <= pin.length(); i++) {
								pinChars[i] = pinChars[i + 1];
							}
						}
					} else if (label.equals("完成")) {

						// The done key accepts only exactly 8 characters.
						if (pin.length() != 8) {
							resultText.setText("请输入8位PIN码");
							resultText.setTextColor(Color.RED);
						} else {
							pinText = "";
							//将字符数组中的字符全部元素表示成一个字符串
							for (int i = 0; i < 8; i++) {
								pinText += pinChars[i];
							}
							resultCode = credentialService.verifyPin(pinText, cardId).getResultCode();
							// Stored whether or not it verified, so callers must check resultCode
							// before using it.
							enteredPin = pinText;
							if (resultCode != 0) {
								resultText.setText("您输入的PIN码不正确，请重新输入");
								resultText.setTextColor(Color.RED);
								errorCount++;
								pin.delete(0, pin.length());
							}
							// Closes on success, or once the failure count passes 3; otherwise the
							// cleared field waits for another try.
							if (resultCode == 0 || errorCount > 3) {
								latch.countDown();
								dialog.cancel();
							}
						}
					} else {
						if (pinInput.length() < 8) {
							int i = pinInput.getSelectionStart();
							pin.insert(i, "*");
							//字符数组从相应下标开始，后面的字符全部向后移动一位
							for (int a = pin.length() - 2; a >= i; a--) {
								pinChars[a + 1] = pinChars[a];
							}
							pinChars[i] = label;
						} else {
							resultText.setText("输入长度不能超过8位");
							resultText.setTextColor(Color.RED);
						}
					}

				}
			});
		}
		// Runs the dialog's events on this thread until the looper is quit.
		Looper.loop();
	}

}
