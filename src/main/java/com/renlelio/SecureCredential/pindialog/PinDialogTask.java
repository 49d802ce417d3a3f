package com.renlelio.SecureCredential.pindialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import com.renlelio.SecureCredential.storage.CredentialService;
import com.renlelio.SecureCredential.util.KeyBoardViewGroup;

import java.util.concurrent.CountDownLatch;

/**
 * A PIN dialog run on a worker thread of its own (run() prepares and loops a Looper there). The
 * waiting thread blocks on latch and then reads resultCode (0 done, -1 cancelled, else the last
 * PIN check's code) and enteredPin.
 */
public abstract class PinDialogTask implements Runnable {

	protected CountDownLatch latch;
	protected Context context;
	protected CredentialService credentialService;
	/** Name of the credential the PIN is asked for. */
	protected String name;

	protected AlertDialog dialog;
	protected TextView resultText;
	protected KeyBoardViewGroup keyboardView;
	protected Button keyButton;

	/** Read by the host after the latch, as ChangePinTask's oldPin and newPin are. */
	public int resultCode;
	public String enteredPin;
	protected int errorCount;

	public PinDialogTask(CountDownLatch latch, Context context, CredentialService credentialService,
			String name, String cardId) {
		this.latch = latch;
		this.context = context;
		this.credentialService = credentialService;
		this.name = name;
	}

	/** Ends the loop of this task's thread once the dialog is dismissed, however it ends. */
	protected void quitLooperOnDismiss() {
		dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialogInterface) {
				Looper.myLooper().quit();
			}
		});
	}
}
