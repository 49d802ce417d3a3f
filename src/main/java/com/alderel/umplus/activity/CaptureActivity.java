/*
 * Scans a QR code with the camera and returns its text. onResume opens the camera and feeds each
 * preview frame to decode, and onPause releases it, so the camera is held only while the screen is
 * resumed. decode reads the frame's luminance at the preview size and runs QRCodeReader with UTF-8
 * and TRY_HARDER hints. On success it sets RESULT_OK with the "result" extra and finishes; frames
 * without a code are skipped. If the camera cannot be opened, a toast is shown and the activity
 * finishes with no result set.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.view.SurfaceView;
import android.widget.Toast;

import com.alderel.umplus.dao.MResource;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

/**
 * The camera QR scanner: decodes the preview frames (NV21) until one holds a QR code, and returns
 * its text as the "result" extra.
 */
public class CaptureActivity extends Activity {

	/**
	 * Null whenever the activity is not resumed; onPause clears it so the next onResume opens the
	 * camera again.
	 */
	private Camera camera = null;
	private final QRCodeReader reader = new QRCodeReader();
	private final Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(MResource.getIdByName(this, "layout", "alderel_capture_activity"));
		// Set once and reused for every frame.
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Camera.open returns null when there is no back-facing camera; the following call
			// then throws inside this try and takes the toast-and-finish path.
			camera = Camera.open();
			camera.setPreviewDisplay(((SurfaceView) findViewById(MResource.getIdByName(this, "id", "capture_preview"))).getHolder());
			camera.setPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera cam) {
					decode(data, cam);
				}
			});
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, "无法打开相机", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			// The callback is cleared before release, so no frame arrives for a released camera.
			camera.setPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void decode(byte[] data, Camera cam) {
		// Once finish has been called, frames still queued are ignored, so the result is not set
		// twice.
		if (isFinishing()) {
			return;
		}
		Camera.Size size = cam.getParameters().getPreviewSize();
		try {
			// In NV21 the first width×height bytes are the Y plane, which is all this source
			// reads; the crop is the whole frame, not mirrored.
			PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(data, size.width, size.height,
					0, 0, size.width, size.height, false);
			Result result = reader.decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
			Intent intent = new Intent();
			intent.putExtra("result", result.getText());
			setResult(RESULT_OK, intent);
			finish();
		} catch (ReaderException e) {
			// 本帧没有二维码，等下一帧
		} finally {
			// Resets the reader after every attempt, whether it succeeded or failed.
			reader.reset();
		}
	}
}
