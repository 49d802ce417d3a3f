package com.drabetec.util;

/**
 * 可结束的线程：ThreadBegin 启动，ThreadEnd 置退出标志，run 中用 IsExit 判断
 */
public class BaseThread extends Thread {
	private volatile boolean mExit = true;

	public void ThreadBegin() {
		mExit = false;
		start();
	}

	/**
	 * Only sets the flag, so run() may call it on its own thread.
	 */
	public void ThreadEnd() {
		mExit = true;
	}

	public boolean IsExit() {
		return mExit;
	}
}
