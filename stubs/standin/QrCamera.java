/*
 * Stand-in: a QR code held in front of the phone's camera. Robolectric's camera delivers no frames
 * of its own, so this draws the QR code of a text (zxing) into a preview frame of the camera's size
 * (NV21, dark modules on white) and hands it to the camera of the QR scanner shown
 * (CaptureActivity), at the lowest layer reachable: ShadowCamera.invokePreviewCallback.
 * ./start: `call standin.QrCamera.show "<QR text>"` (an instance is made with the current activity,
 * the scanner); tests call frame() themselves.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Map;

public final class QrCamera {

	private final Activity activity;

	public QrCamera(Activity activity) {
		this.activity = activity;
	}

	/** Shows the QR code of content to the scanner's camera, on the main thread. */
	public String show(String content) {
		new Handler(Looper.getMainLooper()).post(() -> frame(activity, content));
		return "camera sees a QR code of " + content.length() + " characters";
	}

	/**
	 * Delivers one frame holding the QR code of content to the previewing camera of the activity
	 * (its field "camera"). Returns false when the activity has no such camera.
	 */
	public static boolean frame(Activity activity, String content) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		Camera camera;
		try {
			Field f = activity.getClass().getDeclaredField("camera");
			f.setAccessible(true);
			camera = (Camera) f.get(activity);
		} catch (ReflectiveOperationException e) {
			return false;
		}
		if (camera == null) {
			return false;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		shadowOf(camera).invokePreviewCallback(render(content, size.width, size.height));
		return true;
	}

	/** An NV21 frame w x h with the QR code of content in its middle. */
	public static byte[] render(String content, int w, int h) {
		byte[] f = new byte[w * h * 3 / 2];
		Arrays.fill(f, 0, w * h, (byte) 235);
		Arrays.fill(f, w * h, f.length, (byte) 128);
		int side = Math.min(w, h) - 20;
		Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		hints.put(EncodeHintType.MARGIN, 2);
		BitMatrix m;
		try {
			m = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, side, side, hints);
		} catch (Exception e) {
			throw new IllegalArgumentException("cannot make a QR code: " + e.getMessage(), e);
		}
		int x0 = (w - m.getWidth()) / 2;
		int y0 = (h - m.getHeight()) / 2;
		for (int y = 0; y < m.getHeight(); y++) {
			for (int x = 0; x < m.getWidth(); x++) {
				if (m.get(x, y) && x0 + x >= 0 && x0 + x < w && y0 + y >= 0 && y0 + y < h) {
					f[(y0 + y) * w + x0 + x] = 16;
				}
			}
		}
		return f;
	}
}
