/*
 * Camera preview callback that passes each frame, with its preview size, to the
 * BodyCheckFlowInstance singleton.
 */
package com.drabetec.instance;

import android.app.Activity;
import android.hardware.Camera;

import com.drabetec.view.CameraView;

/**
 * 活体检测预览回调：把每帧交给 BodyCheckFlowInstance
 */
public class PictureBodyImpl implements Camera.PreviewCallback {
	private final Activity mActivity;
	private final CameraView mCameraView;

	public PictureBodyImpl(Activity activity, CameraView cameraView) {
		mActivity = activity;
		mCameraView = cameraView;
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		BodyCheckFlowInstance flow = BodyCheckFlowInstance.getInstance();
		// Drops the frame while the flow singleton does not exist, the view is not previewing or
		// the activity is finishing.
		if (data == null || flow == null || !mCameraView.isPreviewing() || mActivity.isFinishing()) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		flow.putFrame(data, size.width, size.height);
	}
}
