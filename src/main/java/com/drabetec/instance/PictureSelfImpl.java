/*
 * Camera preview callback that passes each frame, with its preview size, to the
 * PictureSelfCheckInstance singleton.
 */
package com.drabetec.instance;

import android.app.Activity;
import android.hardware.Camera;

import com.drabetec.view.CameraView;

/**
 * 自拍照预览回调：把每帧交给 PictureSelfCheckInstance
 */
public class PictureSelfImpl implements Camera.PreviewCallback {
	private final Activity mActivity;
	private final CameraView mCameraView;

	public PictureSelfImpl(Activity activity, CameraView cameraView) {
		mActivity = activity;
		mCameraView = cameraView;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		PictureSelfCheckInstance check = PictureSelfCheckInstance.getInstance();
		// Drops the frame when the data or the singleton is missing, preview has stopped or the
		// activity is finishing.
		if (data == null || check == null || !mCameraView.isPreviewing() || mActivity.isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		check.putFrame(data, size.width, size.height);
	}
}
