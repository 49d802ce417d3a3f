package com.drabetec.view;

import android.content.Context;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.ViewGroup;

import java.io.IOException;

/**
 * 摄像头预览控件：打开摄像头（优先 setFirstCameraId 指定的一个），竖屏预览，NV21 帧交给预览回调
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback {
	private Camera mCamera;
	private Camera.PreviewCallback mPreviewCallback;
	private int mFirstCameraId = 0;
	private int mCurOpenCameraId = -1;
	private boolean mPreviewing = false;
	private boolean mReleased = false;

	public CameraView(Context context) {
		this(context, null);
	}

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	/**
	 * 0 back, 1 front. Set on every resume, so a camera released in onPause opens again here.
	 */
	public void setFirstCameraId(int id) {
		mFirstCameraId = id;
		if (mReleased && getWindowToken() != null) {
			startPreview();
		}
	}

	public void setFullScreen(boolean bFull) {
		if (bFull && getLayoutParams() != null) {
			ViewGroup.LayoutParams lp = getLayoutParams();
			lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
			setLayoutParams(lp);
		}
	}

	public void setPreviewCallback(Camera.PreviewCallback callback) {
		mPreviewCallback = callback;
		if (mCamera != null) {
			mCamera.setPreviewCallback(callback);
		}
	}

	public Camera.PreviewCallback getPreviewCallback() {
		return mPreviewCallback;
	}

	/**
	 * Opens the camera when needed and starts the preview.
	 */
	public void startPreview() {
		if (mCamera == null && !openCamera()) {
			return;
		}
		mReleased = false;
		if (!mPreviewing) {
			try {
				mCamera.setPreviewDisplay(getHolder());
			} catch (IOException e) {
				e.printStackTrace();
			}
			mCamera.setPreviewCallback(mPreviewCallback);
			mCamera.startPreview();
			mPreviewing = true;
		}
	}

	public void stopPreview() {
		if (mCamera != null && mPreviewing) {
			mCamera.stopPreview();
		}
		mPreviewing = false;
	}

	public boolean isPreviewing() {
		return mPreviewing;
	}

	public void releaseCamera() {
		if (mCamera != null) {
			mCamera.setPreviewCallback(null);
			stopPreview();
			mCamera.release();
			mCamera = null;
		}
		mReleased = true;
	}

	public void autofocus() {
		if (mCamera != null && mPreviewing) {
			mCamera.autoFocus(null);
		}
	}

	/**
	 * The screens are held in portrait, so the preview is turned a quarter.
	 */
	public int getiDisplayOrientation() {
		return 90;
	}

	public int getCurOpenCameraId() {
		return mCurOpenCameraId;
	}

	private boolean openCamera() {
		int[] ids = mFirstCameraId == 0 ? new int[] { 0, 1 } : new int[] { mFirstCameraId, 0 };
		for (int id : ids) {
			try {
				mCamera = Camera.open(id);
				mCurOpenCameraId = id;
				break;
			} catch (RuntimeException e) {
				mCamera = null;
			}
		}
		if (mCamera == null) {
			return false;
		}
		mCamera.setDisplayOrientation(getiDisplayOrientation());
		return true;
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (!mReleased) {
			startPreview();
		}
	}

	/**
	 * The preview restarts on the new surface.
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		if (!mReleased) {
			stopPreview();
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		releaseCamera();
	}
}
