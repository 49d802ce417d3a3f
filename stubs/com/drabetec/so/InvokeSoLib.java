/*
 * Stand-in: the Java face of the native face library (the .so cannot be had). It decides plainly
 * from the frames given, on the luma (Y) plane: a face is the largest bright region, its box the
 * region's bounds, and its features (eyes, mouth) the dark cells inside it. An action is a change
 * of those features against the first frames of the action. It keeps the best frames of a
 * liveness check and packages them with the self photo for the upload.
 *
 * Frames are in the camera's landscape orientation, the face's top towards larger x (the app
 * turns frames by -90 degrees to show them upright).
 *
 * The package (getDataBuffer) is: "OFD1", an int count, then per photo a type byte (0 self photo,
 * 1 liveness frame), an int length and the JPEG bytes; big-endian.
 */
package com.drabetec.so;

import com.drabetec.so.struct.NV21PhotoBufParam;
import com.drabetec.so.struct.OFDataParam;
import com.drabetec.so.struct.OFRect;
import com.drabetec.so.struct.OFVersionParam;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

public class InvokeSoLib {
	// 人脸检查结果
	public static final int FACE_OK = 0;
	public static final int FACE_SIZE = 1;
	public static final int FACE_POSE = 2;
	public static final int FACE_POSITION = 3;
	public static final int FACE_MORE = 4;
	public static final int FACE_NONE = 5;

	// 活体动作（与界面提示编号相同）
	public static final int ACT_UP = 3;
	public static final int ACT_MOUTH = 5;
	public static final int ACT_EYE = 6;
	public static final int ACT_SHAKE = 7;

	private static final int BRIGHT = 128;
	private static final int DARK = 100;

	private static InvokeSoLib sInstance;

	private boolean mInit;
	private int mPhotoNum = 3;
	private float mDiffScale = 1f;
	private int mAction;
	private Face mBase;
	private float mMinV;
	private float mMaxV;
	private final List<byte[]> mFrames = new ArrayList<byte[]>();
	private final List<Integer> mScores = new ArrayList<Integer>();
	private final List<byte[]> mFrameJpgs = new ArrayList<byte[]>();
	private int mFrameW;
	private int mFrameH;
	private byte[] mSelfJpg;

	public static synchronized InvokeSoLib getInstance() {
		if (sInstance == null) {
			sInstance = new InvokeSoLib();
		}
		return sInstance;
	}

	public synchronized boolean Init() {
		mInit = true;
		return true;
	}

	public void getVersion(OFVersionParam out) {
		out.iVersion1 = 1;
		out.iVersion2 = 0;
		out.iVersion3 = 0;
		out.iVersion4 = 0;
		out.strDescription = "人脸检测（Java 替代库）".getBytes(Charset.forName("GB2312"));
	}

	/**
	 * 自拍照检查：0 合格，1 大小，2 姿态，3 位置，4 多人脸，5 无人脸，-1 数据错误
	 */
	public synchronized int checkSelfPhotoGrayBuffer(byte[] gray, int w, int h) {
		if (gray == null || gray.length < w * h || w <= 0 || h <= 0) {
			return -1;
		}
		return faceState(analyse(gray, w, h), w, h);
	}

	/**
	 * 证件照人脸位置：0 找到（out 为人脸框），否则 FACE_NONE / FACE_MORE
	 */
	public synchronized int getFacePosSyc(byte[] gray, int w, int h, OFRect out) {
		if (gray == null || gray.length < w * h) {
			return -1;
		}
		Face face = analyse(gray, w, h);
		if (face.count != 1) {
			return face.count == 0 ? FACE_NONE : FACE_MORE;
		}
		out.iLeft = face.left;
		out.iTop = face.top;
		out.iRight = face.right;
		out.iBottom = face.bottom;
		return 0;
	}

	/**
	 * Starts a liveness check: forgets the kept frames. iDiffLevel 0/1/2 makes the actions easier
	 * or harder to pass.
	 */
	public synchronized void startBodyCheck(int iPhotoNum, int iDiffLevel) {
		mPhotoNum = iPhotoNum > 0 ? iPhotoNum : 1;
		mDiffScale = iDiffLevel <= 0 ? 1.25f : (iDiffLevel == 1 ? 1f : 0.8f);
		mFrames.clear();
		mScores.clear();
		mFrameJpgs.clear();
		mSelfJpg = null;
		mAction = 0;
	}

	/**
	 * The next frames are measured for this action, against the first good frame that follows.
	 */
	public synchronized void startAction(int iAction) {
		mAction = iAction;
		mBase = null;
	}

	/**
	 * One NV21 frame of the liveness check. Returns the action's range (0..150 and more; 100
	 * means done), or the negative face check result (-FACE_NONE, -FACE_SIZE...). Frames with one
	 * well placed face are kept when they are among the best.
	 */
	public synchronized int checkBodyFrame(byte[] nv21, int w, int h) {
		if (nv21 == null || nv21.length < w * h * 3 / 2) {
			return -FACE_NONE;
		}
		Face face = analyse(nv21, w, h);
		int state = faceState(face, w, h);
		if (state == FACE_POSE && mBase != null) {
			state = FACE_OK; // 闭眼、摇头时五官的变化是动作本身
		}
		if (state != FACE_OK) {
			return -state;
		}
		keepFrame(nv21, w, h, face);
		if (mBase == null) {
			mBase = face;
			mMinV = face.featV;
			mMaxV = face.featV;
			return 0;
		}
		// 基准取动作开始以来最自然的值：眼睛最睁、嘴最闭、头最低
		mBase.mouth = Math.min(mBase.mouth, face.mouth);
		if (face.eyes > 0) {
			mBase.eyeU = mBase.eyes == 0 ? face.eyeU : Math.min(mBase.eyeU, face.eyeU);
		}
		mBase.eyes = Math.max(mBase.eyes, face.eyes);
		mMinV = Math.min(mMinV, face.featV);
		mMaxV = Math.max(mMaxV, face.featV);
		float range;
		switch (mAction) {
		case ACT_EYE:
			range = mBase.eyes == 0 ? 0 : (1f - (float) face.eyes / mBase.eyes) * 200f;
			break;
		case ACT_MOUTH:
			range = mBase.mouth == 0 ? 0 : ((float) face.mouth / mBase.mouth - 1f) * 50f;
			break;
		case ACT_UP:
			range = face.eyes == 0 ? 0 : (face.eyeU - mBase.eyeU) / 0.08f * 100f;
			break;
		case ACT_SHAKE:
			range = (mMaxV - mMinV) / 2f / 0.08f * 100f; // 左右都转过
			break;
		default:
			range = 0;
			break;
		}
		return Math.max(0, Math.round(range * mDiffScale));
	}

	public synchronized int getOFPhotoNum() {
		return mFrames.size();
	}

	public synchronized void getPhotoNV21Buffer(int i, NV21PhotoBufParam out) {
		if (i < 0 || i >= mFrames.size()) {
			return;
		}
		out.FeatureBuf = mFrames.get(i).clone();
		out.iWidth = mFrameW;
		out.iHeight = mFrameH;
	}

	public synchronized void setPhotoJpgBuffer(int i, byte[] jpg) {
		if (i >= 0 && i < mFrameJpgs.size()) {
			mFrameJpgs.set(i, jpg);
		}
	}

	public synchronized void setSelfPhotoJpgBuffer(byte[] jpg) {
		mSelfJpg = jpg;
	}

	/**
	 * Packages the self photo and the frames' JPEGs; DataBuf stays null when there is no photo.
	 */
	public synchronized void getDataBuffer(OFDataParam out) {
		List<byte[]> photos = new ArrayList<byte[]>();
		List<Integer> types = new ArrayList<Integer>();
		if (mSelfJpg != null) {
			photos.add(mSelfJpg);
			types.add(0);
		}
		for (byte[] jpg : mFrameJpgs) {
			if (jpg != null) {
				photos.add(jpg);
				types.add(1);
			}
		}
		if (photos.isEmpty()) {
			out.DataBuf = null;
			return;
		}
		try {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream data = new DataOutputStream(bytes);
			data.writeBytes("OFD1");
			data.writeInt(photos.size());
			for (int i = 0; i < photos.size(); i++) {
				data.writeByte(types.get(i));
				data.writeInt(photos.get(i).length);
				data.write(photos.get(i));
			}
			data.flush();
			out.DataBuf = bytes.toByteArray();
		} catch (IOException e) {
			out.DataBuf = null;
		}
	}

	// 保留最正面的几帧：眼睛睁开、嘴闭合、居中
	private void keepFrame(byte[] nv21, int w, int h, Face face) {
		int score = face.eyes - face.mouth - Math.round(Math.abs(face.featV) * 100);
		if (mFrameW != w || mFrameH != h) {
			mFrames.clear();
			mScores.clear();
			mFrameJpgs.clear();
			mFrameW = w;
			mFrameH = h;
		}
		if (mFrames.size() >= mPhotoNum) {
			int worst = 0;
			for (int i = 1; i < mScores.size(); i++) {
				if (mScores.get(i) < mScores.get(worst)) {
					worst = i;
				}
			}
			if (mScores.get(worst) >= score) {
				return;
			}
			mFrames.remove(worst);
			mScores.remove(worst);
			mFrameJpgs.remove(worst);
		}
		mFrames.add(nv21.clone());
		mScores.add(score);
		mFrameJpgs.add(null);
	}

	private static int faceState(Face face, int w, int h) {
		if (face.count == 0) {
			return FACE_NONE;
		}
		if (face.count > 1) {
			return FACE_MORE;
		}
		float fw = (float) (face.right - face.left) / w;
		float fh = (float) (face.bottom - face.top) / h;
		if (Math.min(fw, fh) < 0.2f || Math.max(fw, fh) > 0.9f) {
			return FACE_SIZE;
		}
		float cx = (face.left + face.right) / 2f / w - 0.5f;
		float cy = (face.top + face.bottom) / 2f / h - 0.5f;
		if (Math.abs(cx) > 0.15f || Math.abs(cy) > 0.15f) {
			return FACE_POSITION;
		}
		if (face.eyes == 0 || Math.abs(face.featV) > 0.1f) {
			return FACE_POSE;
		}
		return FACE_OK;
	}

	/** What one frame shows. */
	static final class Face {
		int count;
		int left, top, right, bottom;
		int eyes; // 眼部暗点数
		int mouth; // 嘴部暗点数
		float eyeU; // 眼睛重心，沿脸的上方向（x）
		float featV; // 五官重心，横向（y）
	}

	/**
	 * Finds the bright regions on a coarse grid of the luma plane; the largest is the face.
	 */
	static Face analyse(byte[] y, int w, int h) {
		int step = Math.max(1, Math.min(w, h) / 120);
		int gw = w / step;
		int gh = h / step;
		boolean[] bright = new boolean[gw * gh];
		boolean[] dark = new boolean[gw * gh];
		for (int gy = 0; gy < gh; gy++) {
			for (int gx = 0; gx < gw; gx++) {
				int v = y[gy * step * w + gx * step] & 0xff;
				bright[gy * gw + gx] = v > BRIGHT;
				dark[gy * gw + gx] = v < DARK;
			}
		}
		int[] label = new int[gw * gh];
		int[] stack = new int[gw * gh];
		int minArea = Math.max(4, gw * gh / 100);
		Face face = new Face();
		int best = 0;
		int bestArea = 0;
		int[] bestBox = null;
		int next = 0;
		for (int start = 0; start < bright.length; start++) {
			if (!bright[start] || label[start] != 0) {
				continue;
			}
			next++;
			int area = 0;
			int sp = 0;
			int[] box = { gw, gh, -1, -1 };
			stack[sp++] = start;
			label[start] = next;
			while (sp > 0) {
				int c = stack[--sp];
				int cx = c % gw;
				int cy = c / gw;
				area++;
				box[0] = Math.min(box[0], cx);
				box[1] = Math.min(box[1], cy);
				box[2] = Math.max(box[2], cx);
				box[3] = Math.max(box[3], cy);
				int[] around = { cx > 0 ? c - 1 : -1, cx < gw - 1 ? c + 1 : -1, cy > 0 ? c - gw : -1,
						cy < gh - 1 ? c + gw : -1 };
				for (int n : around) {
					if (n >= 0 && bright[n] && label[n] == 0) {
						label[n] = next;
						stack[sp++] = n;
					}
				}
			}
			if (area >= minArea) {
				face.count++;
				if (area > bestArea) {
					bestArea = area;
					best = next;
					bestBox = box;
				}
			}
		}
		if (bestBox == null) {
			return face;
		}
		face.left = bestBox[0] * step;
		face.top = bestBox[1] * step;
		face.right = (bestBox[2] + 1) * step;
		face.bottom = (bestBox[3] + 1) * step;
		// 五官：脸内每行首尾亮点之间的暗点
		float cx = (bestBox[0] + bestBox[2]) / 2f;
		float cy = (bestBox[1] + bestBox[3]) / 2f;
		float bw = Math.max(1, bestBox[2] - bestBox[0]);
		float bh = Math.max(1, bestBox[3] - bestBox[1]);
		float sumEyeU = 0;
		float sumV = 0;
		int n = 0;
		for (int gy = bestBox[1]; gy <= bestBox[3]; gy++) {
			int first = -1;
			int last = -1;
			for (int gx = bestBox[0]; gx <= bestBox[2]; gx++) {
				if (label[gy * gw + gx] == best) {
					if (first < 0) {
						first = gx;
					}
					last = gx;
				}
			}
			for (int gx = first + 1; first >= 0 && gx < last; gx++) {
				if (!dark[gy * gw + gx]) {
					continue;
				}
				float u = (gx - cx) / bw;
				float v = (gy - cy) / bh;
				if (u > 0.05f && u < 0.45f) {
					face.eyes++;
					sumEyeU += u;
				} else if (u < -0.1f && u > -0.45f) {
					face.mouth++;
				}
				sumV += v;
				n++;
			}
		}
		if (n > 0) {
			face.featV = sumV / n;
		}
		if (face.eyes > 0) {
			face.eyeU = sumEyeU / face.eyes;
		}
		return face;
	}
}
