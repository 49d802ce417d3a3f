/*
 * Runs a liveness check as a per-frame state machine held on a shared singleton. Init draws a
 * random action sequence from the settings and resets all state. Each putFrame then scores the
 * frame with InvokeSoLib and moves the check from waiting for a face, through each action, to
 * finish or timeout. setHandler must be called before frames count, and every step reaches the
 * handler as a message whose obj is an Integer.
 */
package com.drabetec.instance;

import android.content.Context;
import android.os.Handler;

import com.dalvavex.szt.instance.PlaySoundInstance;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.util.BaseModuleInterface;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 活体检测流程：按配置选出动作（个数、可选动作、难度），逐帧判断人脸与动作幅度，向界面发送提示消息
 * （what: 0 提示, 1 动作, 3 动作结果, 5 超时, 8 幅度, 9 结束），保留最佳帧供上传。
 * 时限按帧数计（约每秒 10 帧）。
 */
public class BodyCheckFlowInstance implements BaseModuleInterface {
	public static final int MSG_HINT = 0;
	public static final int MSG_ACTION = 1;
	public static final int MSG_ACTION_RESULT = 3;
	public static final int MSG_TOTAL = 5;
	public static final int MSG_RANGE = 8;
	public static final int MSG_FINISH = 9;

	// 提示编号（界面的 hint_msg）
	private static final int HINT_CLEAR = 1;
	private static final int HINT_FAIL = 2;
	private static final int HINT_FRONT = 3;
	private static final int HINT_CLOSER = 4;
	private static final int HINT_NOBODY = 6;

	/** Good frames in a row before the first action is asked. */
	private static final int READY_FRAMES = 3;
	/** Frames one action, or the wait for a face, may take. */
	private static final int ACTION_FRAMES = 150;

	private static BodyCheckFlowInstance mInstance = null;

	private Handler mHandler;
	private boolean mInit = false;
	private final List<Integer> mActions = new ArrayList<Integer>();
	private int mCurAction = -1; // -1 等待人脸
	private int mReady;
	/**
	 * Counts frames since Init or the last nextAction; the check fails once this passes 150.
	 */
	private int mFrames;
	private int mLastHint;
	private int mLastRange;
	private boolean mFinished;
	private final Random mRandom = new Random();

	private BodyCheckFlowInstance() {
	}

	public static BodyCheckFlowInstance getInstance() {
		return mInstance;
	}

	public static synchronized BodyCheckFlowInstance getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new BodyCheckFlowInstance();
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	/**
	 * Picks the actions from the settings and starts waiting for a face.
	 */
	@Override
	public boolean Init() {
		SharedPrefCfgInstance cfg = SharedPrefCfgInstance.getInstance();
		int options = cfg.getActionOptions();
		if (options == 0) {
			options = 0x7; // 不选默认为三个动作
		}
		List<Integer> pool = new ArrayList<Integer>();
		if ((options & 1) != 0) {
			pool.add(InvokeSoLib.ACT_EYE);
		}
		if ((options & 2) != 0) {
			pool.add(InvokeSoLib.ACT_MOUTH);
		}
		if ((options & 4) != 0) {
			pool.add(InvokeSoLib.ACT_UP);
		}
		// Shake joins the pool only at difficulty 2 or higher, whatever the option bits say.
		if (cfg.getDiffLevel() >= 2) {
			pool.add(InvokeSoLib.ACT_SHAKE);
		}
		mActions.clear();
		for (int i = 0; i < cfg.getActionNum(); i++) {
			int act;
			// Redraws while the pick equals the previous action, so no action repeats back to back
			// unless the pool has one entry; for example eye, mouth, eye.
			do {
				act = pool.get(mRandom.nextInt(pool.size()));
			} while (pool.size() > 1 && !mActions.isEmpty() && mActions.get(mActions.size() - 1) == act);
			mActions.add(act);
		}
		InvokeSoLib.getInstance().startBodyCheck(cfg.getBestPhotoCount(), cfg.getDiffLevel());
		InvokeSoLib.getInstance().startAction(0);
		mCurAction = -1;
		mReady = 0;
		mFrames = 0;
		mLastHint = 0;
		mLastRange = -1;
		mFinished = false;
		if (cfg.isOpenTick() && PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}
		mInit = true;
		return true;
	}

	@Override
	public boolean IsInit() {
		return mInit;
	}

	@Override
	public boolean Release() {
		if (mInit && PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
		mInit = false;
		return true;
	}

	@Override
	public String getLastError() {
		return null;
	}

	/**
	 * Plays one of the prompt sounds (PlaySoundInstance keys).
	 */
	public void PlaySoundChanged(int sound, int loop) {
		if (PlaySoundInstance.getInstance() != null && PlaySoundInstance.getInstance().IsInit()) {
			PlaySoundInstance.getInstance().playSoundPoolById(sound, loop, 0);
		}
	}

	/**
	 * One NV21 preview frame.
	 */
	public void putFrame(byte[] nv21, int w, int h) {
		if (!mInit || mFinished || mHandler == null) {
			return;
		}
		mFrames++;
		int range = InvokeSoLib.getInstance().checkBodyFrame(nv21, w, h);
		// A negative result means there is no usable face: its negation is compared with the FACE_
		// codes to pick the hint, and the good-frame streak restarts.
		if (range < 0) {
			mReady = 0;
			int hint = -range == InvokeSoLib.FACE_NONE ? HINT_NOBODY
					: (-range == InvokeSoLib.FACE_SIZE ? HINT_CLOSER : HINT_FRONT);
			// Hints are sent only when they change, so a face that is missing for many frames
			// posts one message.
			if (hint != mLastHint) {
				send(MSG_HINT, hint);
				mLastHint = hint;
			}
		} else {
			if (mLastHint != 0) {
				send(MSG_HINT, HINT_CLEAR);
				mLastHint = 0;
			}
			if (mCurAction < 0) {
				// Three good frames in a row are needed before the first action. Good frames
				// return before the timeout check, so only bad frames can time out this wait.
				if (++mReady >= READY_FRAMES) {
					nextAction();
				}
				return;
			}
			if (range != mLastRange) {
				send(MSG_RANGE, range);
				mLastRange = range;
			}
			// A range of 100 or more counts the action as done; nextAction then resets the frame
			// count for the next action.
			if (range >= 100) {
				send(MSG_ACTION_RESULT, 0);
				PlaySoundChanged(PlaySoundInstance.SUCCESS, 0);
				nextAction();
				return;
			}
		}
		// Timeout is final: mFinished blocks further frames until Init, once result 1, the fail
		// hint, total 3 and finish 1 have been sent.
		if (mFrames > ACTION_FRAMES) {
			mFinished = true;
			send(MSG_ACTION_RESULT, 1);
			send(MSG_HINT, HINT_FAIL);
			send(MSG_TOTAL, 3);
			send(MSG_FINISH, 1);
		}
	}

	private void nextAction() {
		mCurAction++;
		mFrames = 0;
		mLastRange = -1;
		// Past the last action the check succeeds, and action 0 and finish 0 are sent.
		if (mCurAction >= mActions.size()) {
			mFinished = true;
			send(MSG_ACTION, 0);
			send(MSG_FINISH, 0);
			return;
		}
		InvokeSoLib.getInstance().startAction(mActions.get(mCurAction));
		send(MSG_ACTION, mActions.get(mCurAction));
	}

	private void send(int what, int value) {
		mHandler.obtainMessage(what, Integer.valueOf(value)).sendToTarget();
	}
}
