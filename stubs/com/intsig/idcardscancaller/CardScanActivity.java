/*
 * Stand-in: the ID-card scanning screen of an outside OCR SDK (not to be had). It shows the back
 * camera, takes the first frame in which the card's head photo is found (the face library's
 * face box), keeps that head photo in bmHeadPhoto / strCopyIDPhoto, and starts the face check
 * screen again with the extras it was given. It reads no text from the card: the name and ID go
 * back as they came (loginAccount, loginId). Back returns without a photo.
 */
package com.intsig.idcardscancaller;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.widget.FrameLayout;

import com.dalvavex.szt.activity.AuthMainActivity;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;
import com.drabetec.util.BmpUtil;
import com.drabetec.view.CameraView;

public class CardScanActivity extends Activity implements Camera.PreviewCallback {
	public static Bitmap bmHeadPhoto = null;
	public static String strCopyIDPhoto = null;

	private CameraView mCameraView;
	private boolean mDone = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FrameLayout root = new FrameLayout(this);
		mCameraView = new CameraView(this);
		root.addView(mCameraView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT));
		setContentView(root);
		setTitle("扫描身份证");
		mCameraView.setFirstCameraId(0);
		mCameraView.setPreviewCallback(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		mCameraView.releaseCamera();
	}

	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		if (mDone || data == null) {
			return;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		OFRect rect = new OFRect();
		if (InvokeSoLib.getInstance().getFacePosSyc(data, size.width, size.height, rect) != 0) {
			return;
		}
		mDone = true;
		Bitmap frame = BmpUtil.NV21ToBitmap(data, size.width, size.height);
		Bitmap head = Bitmap.createBitmap(frame, rect.iLeft, rect.iTop, rect.iRight - rect.iLeft,
				rect.iBottom - rect.iTop);
		bmHeadPhoto = BmpUtil.getRotateBitmap(head, -90, true);
		strCopyIDPhoto = Base64ImgUtil.GetImageStr(BmpUtil.Bitmap2Bytes(bmHeadPhoto));
		backToFaceCheck();
	}

	@Override
	public void onBackPressed() {
		backToFaceCheck();
	}

	private void backToFaceCheck() {
		Intent intent = new Intent(this, AuthMainActivity.class);
		if (getIntent().getExtras() != null) {
			intent.putExtras(getIntent().getExtras());
		}
		startActivity(intent);
		finish();
	}
}
