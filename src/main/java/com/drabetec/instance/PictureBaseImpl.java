/*
 * Turns captured camera pictures into an oriented, size-limited bitmap and forwards preview frames
 * to the IdAutoCheckInstance singleton. onPictureTaken decodes a JPEG and reuses a rotate/scale
 * Matrix keyed on frame size, camera id and display orientation. It stores the transformed bitmap
 * in mCurFrame and only then notifies the AfterPictureCallBack. Callers read the result with
 * getCurFrame and free it with clearBmp.
 */
package com.drabetec.instance;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.hardware.Camera;

import com.drabetec.util.BmpUtil;
import com.drabetec.view.CameraView;

public class PictureBaseImpl implements android.hardware.Camera.PictureCallback, android.hardware.Camera.PreviewCallback {
    public static final String TAG = "PictureCallback";

    private boolean bChange = false;
    /**
     * The mLast fields start at -1, so the first picture always counts as a change; they hold the
     * size, camera id and orientation that the cached mMatrix was built for.
     */
    private int mLastWidth = -1;
    private int mLastHeight = -1;
    private int mLastCameraId = -1;
    private int mLastOrientation = -1;
    private Bitmap mCurFrame;
    private Matrix mMatrix;
    private CameraView mCameraView;
    private AfterPictureCallBack mAfterCallBack;

    public PictureBaseImpl(CameraView cameaView, AfterPictureCallBack callBack) {
        mCameraView = cameaView;
        mAfterCallBack = callBack;
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        if (mCameraView == null) {
            return;
        }
        if (data != null && camera != null) {
            // Only JPEG pictures are processed; any other format leaves mCurFrame untouched and
            // fires no callback.
            if (camera.getParameters().getPictureFormat() == ImageFormat.JPEG) {
                mCurFrame = BitmapFactory.decodeByteArray(data, 0, data.length);
                // The matrix is built on the first picture and reused for later ones, rebuilt only
                // while bChange is set, i.e. when the size, camera or orientation differs.
                bChange = mCurFrame.getWidth() != mLastWidth || mCurFrame.getHeight() != mLastHeight
                        || mCameraView.getCurOpenCameraId() != mLastCameraId
                        || mCameraView.getiDisplayOrientation() != mLastOrientation;
                mLastWidth = mCurFrame.getWidth();
                mLastHeight = mCurFrame.getHeight();
                mLastCameraId = mCameraView.getCurOpenCameraId();
                mLastOrientation = mCameraView.getiDisplayOrientation();
                // mMatrix is still null before the first picture, so it is built then whatever
                // bChange says.
                if (bChange || mMatrix == null) {
                    mMatrix = new Matrix();
                    // Rotation and downscaling happen only for a display orientation of 90; for
                    // any other value the new Matrix stays the identity.
                    if (mCameraView.getiDisplayOrientation() == 90) {
                        if (mCurFrame.getWidth() <= mCurFrame.getHeight()) {
                            if (mCameraView.getCurOpenCameraId() == 1) {
                                mMatrix.postRotate(180);
                            } else {
                                mMatrix.postRotate(270);
                            }
                        } else {
                            if (mCameraView.getCurOpenCameraId() == 1) {
                                mMatrix.postRotate(270);
                            } else {
                                mMatrix.postRotate(0);
                            }
                        }
                        // Example: a 1280x960 frame from camera 0 is wider than tall, so the
                        // rotation is 0; its longer side 1280 exceeds 640, so scale = 640/1280 =
                        // 0.5 on both axes.
                        int iMaxPhotoSize = (mCurFrame.getHeight() >= mCurFrame.getWidth()) ? mCurFrame.getHeight() : mCurFrame.getWidth();
                        if (iMaxPhotoSize > 640) {
                            float scale = (float) 640 / iMaxPhotoSize;
                            mMatrix.postScale(scale, scale);
                        }
                    }
                }
                mCurFrame = BmpUtil.getBitmap(mCurFrame, mMatrix, false);
                // The callback runs only after mCurFrame holds the transformed bitmap, so
                // getCurFrame called from it sees the final frame.
                if (mAfterCallBack != null) {
                    mAfterCallBack.afterTakePicture();
                }
            }
        }
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (data != null && IdAutoCheckInstance.getInstance() != null) {
            // Each preview buffer is passed on together with the preview size from the camera's
            // current parameters; nothing is forwarded while the singleton is absent.
            IdAutoCheckInstance.getInstance().PutImgFrame(camera.getParameters().getPreviewSize(), data);
        }
    }

    public Bitmap getCurFrame() {
        return mCurFrame;
    }

    /**
     * 清空当前帧的bitmap
     */
    public void clearBmp() {
        // The isRecycled check keeps a bitmap from being recycled twice; mCurFrame is set to null
        // either way, so getCurFrame returns null afterwards.
        if (mCurFrame != null && !mCurFrame.isRecycled()) {
            mCurFrame.recycle();
        }
        mCurFrame = null;
    }


}
