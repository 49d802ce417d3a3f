/*
 * Stand-in: what stands in front of the phone's camera. Robolectric's camera delivers no frames
 * of its own, so this draws them (NV21, the camera's 640x480 landscape frames, the face's top
 * towards larger x) and hands them to the camera of the face screen shown, at the lowest layer
 * reachable: Robolectric's ShadowCamera.invokePreviewCallback.
 * Scenes: "none" (an empty wall), "face" (a person holding still), "far" (the same person too far
 * away), "dim" (the same person in dim light), "two" (two persons), "other" (another person),
 * "actions" (the first person blinking, opening the mouth, raising the head and shaking it in
 * turn, looking straight between), "idcard" (an ID card with the first person's head photo),
 * "idcard-other" (an ID card with the other person's head photo).
 * ./start: `call standin.FaceCamera.show "face"` starts feeding 10 frames a second to the screen
 * shown (an instance is made with the current activity); tests call frame() themselves. A face
 * SDK that films with its own camera (the Tencent stand-in) takes film().
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.YuvImage;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.drabetec.view.CameraView;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public final class FaceCamera {
	public static final int WIDTH = 640;
	public static final int HEIGHT = 480;

	// 人物肤色（NV21 的 Y、U、V）
	private static final int[] PERSON_A = { 180, 110, 150 };
	private static final int[] PERSON_B = { 180, 150, 110 };
	private static final int[] PERSON_A_DIM = { 150, 110, 150 };

	private static volatile String sScene = "none";
	private static int sIndex;
	private static Activity sShown;
	private static ScheduledExecutorService sFeed;

	/** Follows the activity shown from now on (./start makes one with the current activity). */
	public FaceCamera(Activity activity) {
		synchronized (FaceCamera.class) {
			if (sShown == null) {
				activity.getApplication().registerActivityLifecycleCallbacks(new Tracker());
			}
			sShown = activity;
		}
	}

	/** Puts the scene in front of the camera and feeds 10 frames a second from now on. */
	public String show(String scene) {
		use(scene);
		synchronized (FaceCamera.class) {
			if (sFeed == null) {
				sFeed = Executors.newSingleThreadScheduledExecutor(r -> {
					Thread t = new Thread(r, "face-camera");
					t.setDaemon(true);
					return t;
				});
				Handler main = new Handler(Looper.getMainLooper());
				sFeed.scheduleAtFixedRate(() -> main.post(() -> frame(sShown)), 100, 100, TimeUnit.MILLISECONDS);
			}
		}
		return "camera sees: " + scene;
	}

	public static void use(String scene) {
		sScene = scene;
		sIndex = 0;
	}

	/**
	 * Delivers the next frame of the scene to the previewing camera of the activity's CameraView.
	 * Returns false when that activity shows no previewing camera.
	 */
	public static boolean frame(Activity activity) {
		if (activity == null || activity.isFinishing()) {
			return false;
		}
		CameraView view = find(activity.getWindow().getDecorView());
		Camera camera = view == null ? null : cameraOf(view);
		if (camera == null || !view.isPreviewing()) {
			return false;
		}
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] nv21 = render(sScene, sIndex++, size.width, size.height);
		shadowOf(camera).invokePreviewCallback(nv21);
		return true;
	}

	/** The next frame of the scene in front of the camera, NV21 WIDTH x HEIGHT. */
	/** A frame (NV21, WIDTH x HEIGHT) as a JPEG, as the camera app would keep it. */
	public static byte[] jpeg(byte[] nv21) {
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		new YuvImage(nv21, ImageFormat.NV21, WIDTH, HEIGHT, null).compressToJpeg(new Rect(0, 0, WIDTH, HEIGHT), 90, jpeg);
		return jpeg.toByteArray();
	}

	public static byte[] film() {
		return render(sScene, sIndex++, WIDTH, HEIGHT);
	}

	/** Frame number index of the scene, NV21. */
	public static byte[] render(String scene, int index, int w, int h) {
		byte[] f = new byte[w * h * 3 / 2];
		fill(f, w, h, 0, 0, w, h, 40, 128, 128);
		float s = w / 640f;
		switch (scene) {
		case "face":
			face(f, w, h, w / 2f, h / 2f, s, PERSON_A, 0, 0, false, false);
			break;
		case "other":
			face(f, w, h, w / 2f, h / 2f, s, PERSON_B, 0, 0, false, false);
			break;
		case "far":
			face(f, w, h, w / 2f, h / 2f, s * 0.35f, PERSON_A, 0, 0, false, false);
			break;
		case "dim":
			face(f, w, h, w / 2f, h / 2f, s, PERSON_A_DIM, 0, 0, false, false);
			break;
		case "two":
			face(f, w, h, w / 2f, h * 0.25f, s * 0.6f, PERSON_A, 0, 0, false, false);
			face(f, w, h, w / 2f, h * 0.75f, s * 0.6f, PERSON_B, 0, 0, false, false);
			break;
		case "actions":
			// 每 40 帧一轮：闭眼、张嘴、抬头、左右摇头，其间正视
			int t = index % 40;
			boolean eyesShut = t >= 6 && t < 9;
			boolean mouthOpen = t >= 14 && t < 19;
			int up = t >= 24 && t < 29 ? 35 : 0;
			int turn = t >= 32 && t < 35 ? -25 : (t >= 36 && t < 39 ? 25 : 0);
			face(f, w, h, w / 2f, h / 2f, s, PERSON_A, up, turn, eyesShut, mouthOpen);
			break;
		case "idcard":
		case "idcard-other":
			fill(f, w, h, w / 10, h / 8, w * 9 / 10, h * 7 / 8, 110, 128, 128);
			for (int line = 0; line < 4; line++) {
				fill(f, w, h, w * (6 - line) / 10, h / 5, w * (6 - line) / 10 + 8, h / 2, 20, 128, 128);
			}
			face(f, w, h, w / 2f, h * 0.68f, s * 0.5f, "idcard".equals(scene) ? PERSON_A : PERSON_B, 0, 0, false,
					false);
			break;
		default:
			break;
		}
		return f;
	}

	/**
	 * An oval face around (cx, cy), its top towards larger x, with two eyes and a mouth; up moves
	 * the features towards the top, turn sideways.
	 */
	private static void face(byte[] f, int w, int h, float cx, float cy, float s, int[] skin, int up,
			int turn, boolean eyesShut, boolean mouthOpen) {
		float ax = 130 * s;
		float ay = 100 * s;
		for (int y = (int) (cy - ay); y <= cy + ay; y++) {
			for (int x = (int) (cx - ax); x <= cx + ax; x++) {
				float dx = (x - cx) / ax;
				float dy = (y - cy) / ay;
				if (dx * dx + dy * dy <= 1) {
					put(f, w, h, x, y, skin[0], skin[1], skin[2]);
				}
			}
		}
		float fx = cx + up * s;
		float fy = cy + turn * s;
		if (!eyesShut) {
			disc(f, w, h, fx + 45 * s, fy - 40 * s, 14 * s);
			disc(f, w, h, fx + 45 * s, fy + 40 * s, 14 * s);
		}
		float half = (mouthOpen ? 20 : 5) * s;
		fill(f, w, h, (int) (fx - 60 * s - half), (int) (fy - 35 * s), (int) (fx - 60 * s + half),
				(int) (fy + 35 * s), 30, 128, 128);
	}

	private static void disc(byte[] f, int w, int h, float cx, float cy, float r) {
		for (int y = (int) (cy - r); y <= cy + r; y++) {
			for (int x = (int) (cx - r); x <= cx + r; x++) {
				if ((x - cx) * (x - cx) + (y - cy) * (y - cy) <= r * r) {
					put(f, w, h, x, y, 30, 128, 128);
				}
			}
		}
	}

	private static void fill(byte[] f, int w, int h, int x0, int y0, int x1, int y1, int yv, int u, int v) {
		for (int y = y0; y < y1; y++) {
			for (int x = x0; x < x1; x++) {
				put(f, w, h, x, y, yv, u, v);
			}
		}
	}

	private static void put(byte[] f, int w, int h, int x, int y, int yv, int u, int v) {
		if (x < 0 || y < 0 || x >= w || y >= h) {
			return;
		}
		f[y * w + x] = (byte) yv;
		int uv = w * h + (y >> 1) * w + (x & ~1);
		f[uv] = (byte) v;
		f[uv + 1] = (byte) u;
	}

	private static CameraView find(View view) {
		if (view instanceof CameraView) {
			return (CameraView) view;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				CameraView found = find(group.getChildAt(i));
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The camera the view has open (its one field of that type). */
	private static Camera cameraOf(CameraView view) {
		for (Field field : CameraView.class.getDeclaredFields()) {
			if (field.getType() == Camera.class) {
				try {
					field.setAccessible(true);
					return (Camera) field.get(view);
				} catch (IllegalAccessException e) {
					return null;
				}
			}
		}
		return null;
	}

	/** Keeps sShown on the resumed activity. */
	private static final class Tracker implements Application.ActivityLifecycleCallbacks {
		@Override
		public void onActivityResumed(Activity activity) {
			sShown = activity;
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle state) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	}
}
