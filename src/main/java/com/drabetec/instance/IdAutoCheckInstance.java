/*
 * Picks usable ID-photo frames from camera preview frames. Init or startThread clears the state
 * and sets the running flag. PutImgFrame checks each frame and keeps the qualified ones as scored
 * bitmaps, and isFinish stops the run and notifies the handler. Results are then read from the
 * same singleton through getBmpList, getLastBmpCache and isIdPicQualified.
 */
package com.drabetec.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Handler;

import com.drabetec.bean.BitmapInfo;
import com.drabetec.bean.CheckOfRect;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;
import com.drabetec.util.BaseModuleInterface;
import com.drabetec.util.BmpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 证件正面自动拍摄：逐帧找证件上的人像，人像完整落在取景范围内的帧按人像大小评分保留；
 * 够数时通知找到（1），帧数用完时通知超时（2），其间定时请求对焦（3）
 */
public class IdAutoCheckInstance implements BaseModuleInterface {
	public static final int MSG_FOUND = 1;
	public static final int MSG_TIMEOUT = 2;
	public static final int MSG_FOCUS = 3;

	private static final int FOUND_FRAMES = 3;
	private static final int TIMEOUT_FRAMES = 100;
	private static final int FOCUS_FRAMES = 30;

	private static IdAutoCheckInstance mInstance = null;

	private Handler mHandler;
	private boolean mInit = false;
	private boolean mRunning = false;
	private int mFrames;
	/**
	 * Returned as the live list, not a copy, and cleared by startThread.
	 */
	private final List<BitmapInfo> mBmpList = new ArrayList<BitmapInfo>();
	private byte[] mLastFrame;
	private int mLastW;
	private int mLastH;
	private boolean mLastQualified;

	private IdAutoCheckInstance() {
	}

	public static IdAutoCheckInstance getInstance() {
		return mInstance;
	}

	public static synchronized IdAutoCheckInstance getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new IdAutoCheckInstance();
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean Init() {
		mInit = true;
		startThread();
		return true;
	}

	@Override
	public boolean IsInit() {
		return mInit;
	}

	@Override
	public boolean Release() {
		exitThread();
		mInit = false;
		return true;
	}

	@Override
	public String getLastError() {
		return null;
	}

	/**
	 * Starts looking again, forgetting the frames kept so far.
	 */
	public void startThread() {
		mBmpList.clear();
		mFrames = 0;
		mLastFrame = null;
		mLastQualified = false;
		mRunning = true;
	}

	public void exitThread() {
		mRunning = false;
	}

	/**
	 * Ends the search now: true reports the kept frames (1), false the last frame (2).
	 */
	public void isFinish(boolean bFound) {
		mRunning = false;
		if (mHandler != null) {
			mHandler.sendEmptyMessage(bFound ? MSG_FOUND : MSG_TIMEOUT);
		}
	}

	public List<BitmapInfo> getBmpList() {
		return mBmpList;
	}

	public Bitmap getLastBmpCache() {
		// Builds a new bitmap from the stored frame on every call.
		return mLastFrame == null ? null : BmpUtil.NV21ToBitmap(mLastFrame, mLastW, mLastH);
	}

	public boolean isIdPicQualified() {
		return mLastQualified;
	}

	public void PutImgFrame(Camera.Size size, byte[] nv21) {
		if (!mRunning || !mInit) {
			return;
		}
		mFrames++;
		// Copied, so later writes to the caller's buffer do not alter the stored last frame.
		mLastFrame = nv21.clone();
		mLastW = size.width;
		mLastH = size.height;
		OFRect rect = new OFRect();
		CheckOfRect bounds = new CheckOfRect(size.width, size.height);
		// A frame qualifies when the face lookup returns 0 and the face box lies fully inside the
		// margins from CheckOfRect.
		mLastQualified = InvokeSoLib.getInstance().getFacePosSyc(nv21, size.width, size.height, rect) == 0
				&& rect.iLeft >= bounds.getIdleft() && rect.iTop >= bounds.getIdTop()
				&& rect.iRight <= bounds.getIdRight() && rect.iBottom <= bounds.getIdBottom();
		if (mLastQualified) {
			// The score is the face box area as a whole percent of the frame: a 200x240 box in
			// 640x480 gives 48000*100/307200 = 15.
			int score = (rect.iRight - rect.iLeft) * (rect.iBottom - rect.iTop) * 100 / (size.width * size.height);
			mBmpList.add(new BitmapInfo(getLastBmpCache(), score));
			// Qualified frames count even when they are not consecutive; the third one ends the
			// search as found.
			if (mBmpList.size() >= FOUND_FRAMES) {
				isFinish(true);
				return;
			}
		}
		// The run fails at frame 100; before that, frames 30, 60 and 90 ask the handler to
		// refocus.
		if (mFrames >= TIMEOUT_FRAMES) {
			isFinish(false);
		} else if (mFrames % FOCUS_FRAMES == 0 && mHandler != null) {
			mHandler.sendEmptyMessage(MSG_FOCUS);
		}
	}
}
