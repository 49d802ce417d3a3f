/*
 * Checks selfie preview frames one at a time through InvokeSoLib. Init resets the counters, and
 * each putFrame either posts a hint for a bad frame or counts a good one. The third good frame in
 * a row is converted, turned upright and cached for getBmpCache. After that success, mDone makes
 * putFrame ignore frames until Init runs again.
 */
package com.drabetec.instance;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.drabetec.activity.PictureActivity;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.util.BaseModuleInterface;
import com.drabetec.util.BmpUtil;
import com.alderel.umplus.dao.MResource;

/**
 * 自拍照环境检测：逐帧检查人脸（大小、姿态、位置、人数），不合格时发提示（114），连续合格后缓存该帧，
 * 停止扫描（115）并通知成功（113）
 */
public class PictureSelfCheckInstance implements BaseModuleInterface {
	/** Good frames in a row needed before the photo is taken. */
	private static final int GOOD_FRAMES = 3;

	private static PictureSelfCheckInstance mInstance = null;

	private final Context mContext;
	private Handler mHandler;
	private boolean mInit = false;
	private boolean mDone = false;
	private int mGood = 0;
	/**
	 * MIN_VALUE differs from any failure code, so the first hint is always sent.
	 */
	private int mLastCode = Integer.MIN_VALUE;
	private Bitmap mBmpCache;

	private PictureSelfCheckInstance(Context context) {
		// Keeps the application context, so the singleton holds no activity.
		mContext = context.getApplicationContext();
	}

	public static PictureSelfCheckInstance getInstance() {
		return mInstance;
	}

	public static synchronized PictureSelfCheckInstance getInstance(Context context) {
		if (mInstance == null) {
			mInstance = new PictureSelfCheckInstance(context);
		}
		return mInstance;
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	@Override
	public boolean Init() {
		mDone = false;
		mGood = 0;
		mLastCode = Integer.MIN_VALUE;
		mBmpCache = null;
		mInit = true;
		return true;
	}

	@Override
	public boolean IsInit() {
		return mInit;
	}

	@Override
	public boolean Release() {
		mInit = false;
		return true;
	}

	@Override
	public String getLastError() {
		return null;
	}

	/**
	 * The accepted frame, upright, or null before one was accepted.
	 */
	public Bitmap getBmpCache() {
		return mBmpCache;
	}

	/**
	 * One NV21 preview frame.
	 */
	public void putFrame(byte[] nv21, int w, int h) {
		if (!mInit || mDone || mHandler == null) {
			return;
		}
		int code = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(nv21, w, h);
		if (code != 0) {
			mGood = 0;
			// A hint is sent only when the code changes; a success sets mLastCode to 0, so the
			// same failure after a good frame is hinted again.
			if (code != mLastCode) {
				mHandler.obtainMessage(PictureActivity.PICTURE_AUTO_FAIL, hint(code)).sendToTarget();
			}
			mLastCode = code;
			return;
		}
		mLastCode = code;
		if (++mGood < GOOD_FRAMES) {
			return;
		}
		mDone = true;
		// -90 becomes three clockwise quarter turns in getRotateBitmap, and the true flag recycles
		// the intermediate bitmap from NV21ToBitmap.
		mBmpCache = BmpUtil.getRotateBitmap(BmpUtil.NV21ToBitmap(nv21, w, h), -90, true);
		mHandler.obtainMessage(PictureActivity.PICTURE_STOP_SCAN, text("picture_face_ok")).sendToTarget();
		mHandler.sendEmptyMessage(PictureActivity.PICTURE_AUTO_SUCCESS);
	}

	private String hint(int code) {
		switch (code) {
		case InvokeSoLib.FACE_SIZE:
			return text("picture_face_size");
		case InvokeSoLib.FACE_POSE:
			return text("picture_face_pose");
		case InvokeSoLib.FACE_POSITION:
			return text("picture_face_position");
		case InvokeSoLib.FACE_MORE:
			return text("picture_face_more");
		case InvokeSoLib.FACE_NONE:
			return text("picture_face_none");
		default:
			// Codes not listed fall back to a generic error string.
			return text("picture_error");
		}
	}

	private String text(String name) {
		// Looks up the string resource by name at runtime through MResource.
		return mContext.getString(MResource.getIdByName(mContext, "string", name));
	}
}
