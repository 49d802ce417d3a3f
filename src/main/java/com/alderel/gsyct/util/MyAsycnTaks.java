/*
 * Runs a one-shot job in three steps: execute calls preTask on the calling thread, runs doinBack
 * on a new thread, then posts postTask to the main thread.
 */
package com.alderel.gsyct.util;

import android.os.Handler;
import android.os.Looper;

/**
 * preTask 在主线程运行，doinBack 在工作线程运行，postTask 完成后回到主线程运行。
 */
public abstract class MyAsycnTaks {

	private final Handler handler = new Handler(Looper.getMainLooper());

	public abstract void preTask();

	public abstract void doinBack();

	public abstract void postTask();

	public void execute() {
		preTask();
		new Thread() {
			@Override
			public void run() {
				// If doinBack throws, the thread ends and postTask never runs.
				doinBack();
				handler.post(new Runnable() {
					@Override
					public void run() {
						postTask();
					}
				});
			}
		}.start();
	}
}
