/*
 * Collects a new PIN twice through two masked fields and a shared on-screen keypad, without
 * calling the credential service. Key presses go to whichever field has focus, and each field
 * keeps its real digits in its own parallel array. When both entries are 8 characters and match,
 * resultCode becomes 0, enteredPin gets the PIN and the latch is counted down. The back key sets
 * resultCode to -1 and releases the latch.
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

public class SetPinTask extends PinDialogTask {

	public String cardId;

	private EditText pinInputOne;
	private EditText pinInputTwo;

	/**
	 * Real digits for each field by position; 10 slots cover the shift loops, which reach one
	 * index past the 8-character limit.
	 */
	private String[] firstPinChars;
	private String[] secondPinChars;

	private String firstPinText;
	private String secondPinText;

	public SetPinTask(CountDownLatch latch, Context context, CredentialService credentialService,
			String name, String cardId) {
		super(latch, context, credentialService, name, cardId);
		this.cardId = cardId;
	}

	@Override
	public void run() {
		// Fresh arrays and strings on each run, so a previous entry cannot leak into this one.
		firstPinChars = new String[10];
		secondPinChars = new String[10];

		firstPinText = "";
		secondPinText = "";
		enteredPin = "";

		// Creating the dialog needs a Looper on this thread.
		Looper.prepare();
		dialog = new AlertDialog.Builder(context).create();

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(
				ResourceUtil.getLayoutId(context, "setpin"), null);
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.setView(dialogView);

		dialogView.setFocusable(true);
		dialogView.setFocusableInTouchMode(true);
		dialog.setCanceledOnTouchOutside(false);
		quitLooperOnDismiss();
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {

				// The first back press reports cancellation as -1; repeats of a held key are
				// ignored.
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

		pinInputOne = (EditText) dialogView.findViewById(ResourceUtil.getId(context,
				"pininputdata_one"));
		pinInputTwo = (EditText) dialogView.findViewById(ResourceUtil.getId(context,
				"pininputdata_two"));

		pinInputOne.setInputType(InputType.TYPE_NULL);
		pinInputOne.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				pinInputOne.getTextSize() + 15);
		pinInputTwo.setInputType(InputType.TYPE_NULL);
		pinInputTwo.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				pinInputTwo.getTextSize() + 15);

		resultText = (TextView) dialogView.findViewById(ResourceUtil
				.getId(context, "result"));

		keyboardView = (KeyBoardViewGroup) dialogView.findViewById(ResourceUtil.getId(context,
				"myGroupView"));
		int itemcount = keyboardView.getChildCount();

		for (int a = 0; a < itemcount; a++) {
			keyButton = (Button) keyboardView.getChildAt(a);
			keyButton.setOnClickListener(new View.OnClickListener() {
				// Read once when the listener is built, so each keypad button keeps its own text.
				String label = keyButton.getText().toString();

				public void onClick(View v) {

					Editable pinOne = pinInputOne.getText();
					Editable pinTwo = pinInputTwo.getText();

					// 获取当前对话框焦点
					View focus = dialog.getCurrentFocus();

					// Backspace edits only the focused field; with no character before the cursor
					// it does nothing.
					if (label.equals("退格")) {
						if (focus.getId() == pinInputOne.getId()) {
							int a = pinInputOne.getSelectionStart();
							if ((null != pinOne) && (a > 0)) {
								pinOne.delete(a - 1, a);
								//删除字符数组相应下标的字符
								for (int i = a - 1; i <= pinOne.length(); i++) {
									firstPinChars[i] = firstPinChars[i + 1];
								}
							}
						} else if (focus.getId() == pinInputTwo.getId()) {
							int a = pinInputTwo.getSelectionStart();
							if ((null != pinTwo) && (a > 0)) {
								pinTwo.delete(a - 1, a);
								//删除字符数组相应下标的字符
								for (int i = a - 1; i <= pinTwo.length(); i++) {
									secondPinChars[i] = secondPinChars[i + 1];
								}
							}
						}
					} else if (label.equals("完成")) {
						// Both entries must be exactly 8 characters before they are compared.
						if (((pinOne.length() == 8) && (pinTwo.length() == 8))) {

							firstPinText = "";
							for (int i = 0; i < 8; i++) {
								firstPinText += firstPinChars[i];
							}

							secondPinText = "";
							for (int i = 0; i < 8; i++) {
								secondPinText += secondPinChars[i];
							}

							// A mismatch keeps the dialog open so either field can be corrected.
							if (!firstPinText.equals(secondPinText)) {
								resultText.setText("两次输入的pin不同");
								resultText.setTextColor(Color.RED);
							} else {
								// The only path that sets resultCode to 0; enteredPin holds the
								// agreed PIN for the waiting thread.
								resultCode = 0;
								enteredPin = firstPinText;
								latch.countDown();
								dialog.cancel();
							}
						} else {
							resultText.setText("请输入8位PIN码");
							resultText.setTextColor(Color.RED);
						}
					} else if (focus.getId() == pinInputOne.getId()) {
						if (pinInputOne.length() < 8) {
							int i = pinInputOne.getSelectionStart();
							pinOne.insert(i, "*");
							//字符数组从相应下标开始，后面的字符全部向后移动一位
							for (int a = pinOne.length() - 2; a >= i; a--) {
								firstPinChars[a + 1] = firstPinChars[a];
							}
							firstPinChars[i] = label;
						} else {
							resultText.setText("输入长度不能超过8位");
							resultText.setTextColor(Color.RED);
						}
					} else if (focus.getId() == pinInputTwo.getId()) {
						if (pinInputTwo.length() < 8) {
							int i = pinInputTwo.getSelectionStart();
							pinTwo.insert(i, "*");
							//字符数组从相应下标开始，后面的字符全部向后移动一位
							for (int a = pinTwo.length() - 2; a >= i; a--) {
								secondPinChars[a + 1] = secondPinChars[a];
							}
							secondPinChars[i] = label;
						} else {
							resultText.setText("输入长度不能超过8位");
							resultText.setTextColor(Color.RED);
						}
					}
				}
			});
		}

		// Blocks here, handling keypad and key events, until the looper is quit.
		Looper.loop();
	}

}
