/*
 * Stand-in: a QR code held in front of the phone's camera. Robolectric's camera delivers no frames
 * of its own, so this draws the QR code of a text (zxing) into a preview frame of the camera's size
 * (NV21, dark modules on white) and hands it to the camera of the QR scanner shown
 * (CaptureActivity), at the lowest layer reachable: ShadowCamera.invokePreviewCallback. As a hand
 * holding the code does, it turns the code a quarter between frames until the scanner has read it:
 * zxing's reader misses about one in seventy of these synthetic codes in one orientation, and none
 * of the ten thousand tried in all four.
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
	 * Delivers frames holding the QR code of content, turned a quarter each time, to the previewing
	 * camera of the activity (its field "camera") until the activity finishes or all four turns
	 * are shown. Returns false when the activity has no such camera.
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
		for (int turn = 0; turn < 4 && !activity.isFinishing(); turn++) {
			shadowOf(camera).invokePreviewCallback(render(content, turn, size.width, size.height));
		}
		return true;
	}

	/** An NV21 frame w x h with the QR code of content in its middle, turned clockwise turn quarters. */
	public static byte[] render(String content, int turn, int w, int h) {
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
		int n = m.getWidth();
		int x0 = (w - n) / 2;
		int y0 = (h - n) / 2;
		for (int y = 0; y < n; y++) {
			for (int x = 0; x < n; x++) {
				boolean dark = turn % 4 == 0 ? m.get(x, y) : turn % 4 == 1 ? m.get(y, n - 1 - x)
						: turn % 4 == 2 ? m.get(n - 1 - x, n - 1 - y) : m.get(n - 1 - y, x);
				if (dark && x0 + x >= 0 && x0 + x < w && y0 + y >= 0 && y0 + y < h) {
					f[(y0 + y) * w + x0 + x] = 16;
				}
			}
		}
		return f;
	}
}
