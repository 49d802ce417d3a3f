/*
 * Captures one camera image and keeps it as the front-side bytes in the shared
 * CollectInfoInstance, then lets the user move on to the next capture screen. onResume sets up the
 * camera view and preview callback. If a capture is already stored, it shows that capture as a
 * rotated thumbnail; otherwise init starts the IdAutoCheckInstance singleton and gives it
 * mHandler. The check thread reports back through that handler: what 1 picks the best-scored
 * frame, 2 falls back to the last cached frame, 3 refocuses and 4 opens the next screen.
 * afterTakePicture handles a frame taken through the preview callback, and onPause releases the
 * native check, the camera and the cached frames.
 */
package com.drabetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.drabetec.bean.BitmapInfo;
import com.drabetec.bean.CheckOfRect;
import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.AfterPictureCallBack;
import com.drabetec.instance.IdAutoCheckInstance;
import com.drabetec.instance.PictureBaseImpl;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.so.struct.OFRect;
import com.drabetec.util.App;
import com.drabetec.util.BmpUtil;
import com.drabetec.util.GrayBmpUtil;
import com.drabetec.view.CameraView;
import com.drabetec.view.MaskView;
import com.drabetec.view.VerticalTextView;
import com.alderel.umplus.dao.MResource;

import java.util.List;

public class PictureUploadActivity extends BaseActivity implements AfterPictureCallBack{
    private CameraView mCameraView; // 摄像头控件
    private Button mBtnNext; // 下一步按钮

    private PictureBaseImpl mPicPreCallBack; // 摄像头图像显示回调
    private MaskView mImgMask;
    /**
     * True when no capture is stored yet, so onResume must call init; false while a stored capture
     * is shown, which keeps the preview stopped in onWindowFocusChanged and makes the capture
     * button re-run init.
     */
    private boolean mInit = true; // 初始化标志
    private VerticalTextView mHintTxt1, mHintTxt2, mShotPhotoResult;
    private Button mBtnTakePic;
    private ImageView mDrawId;

    @SuppressLint({ "HandlerLeak", "NewApi" })
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 1) { // 找到脸
                mCameraView.stopPreview(); // 暂停摄像头预览
                List<BitmapInfo> bmps = IdAutoCheckInstance.getInstance().getBmpList();
                int score = 0;
                int index = 0;
                // Keeps the highest score; because of the <= comparison a tie goes to the later
                // frame, e.g. scores 40, 75, 75 give index 2. If every score is below zero, index
                // stays 0. The list is read with get(index) afterwards, so it must hold at least
                // one frame.
                for (int i = 0; i < bmps.size(); i++) {
                    if (score <= bmps.get(i).getScore()) {
                        score = bmps.get(i).getScore();
                        index = i;
                    }
                }
                CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(bmps.get(index).getBitmap()));                                    
                IdAutoCheckInstance.getInstance().exitThread(); // 退出线程            
                _IsNextOperationAbled(true); // 下一步可操作
                // Opens the next screen by itself after two seconds; onPause and the capture
                // button cancel this with removeMessages(4).
                mHandler.sendEmptyMessageDelayed(4, 2000);
            }

            if (msg.what == 2) { // 超时
                if (IdAutoCheckInstance.getInstance() != null) {
                    // On timeout the last cached frame is stored even when it failed the quality
                    // check; the warning text below is then shown, but the next step is still
                    // enabled.
                    CollectInfoInstance.getInstance().setFrontId(BmpUtil.Bitmap2Bytes(IdAutoCheckInstance.getInstance().getLastBmpCache()));
                    if (!IdAutoCheckInstance.getInstance().isIdPicQualified()) {
                        mShotPhotoResult.setText("\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd\u02b6\ufffd\ufffd");
                        mShotPhotoResult.setVisibility(View.VISIBLE);
                    }
                    IdAutoCheckInstance.getInstance().exitThread(); // 退出线程
                }
                _IsNextOperationAbled(true); // 下一步可操作
            }

            if (msg.what == 3) {
                mCameraView.autofocus();
            }
            if (msg.what == 4) {
                onNext();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "jy_activity_picture_upload")); // 读取配置的布局文件
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A false result means the layout has no camera view, and the whole app is exited rather
        // than showing a screen without a camera.
        if (!initCameraView()) {
            App.ExitApp();
        }

        if (CollectInfoInstance.getInstance() != null) {
            byte[] cache = CollectInfoInstance.getInstance().getFrontId();
            // A stored front image means this screen was captured before, so the image is shown
            // turned 90 degrees and init is skipped.
            if (cache != null) {
                mInit = false;
                Bitmap idBmp = BmpUtil
                        .getRotateBitmap(BmpUtil.Bytes2Bitmap(cache), 90, true);
                mDrawId = (ImageView) findViewById(MResource.getIdByName(this, "id", "drawIdImg"));
                mDrawId.setImageBitmap(idBmp);
                mDrawId.setVisibility(View.VISIBLE);
            } else {
                mInit = true;
            }
        }

        if (mInit) {
            init();
        }
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Each time the window regains focus while a stored capture is shown, the live preview is
        // stopped again.
        if (hasFocus && !mInit) {
            mCameraView.stopPreview();
        }
    }

    /**
     * 函数说明 : void 跨平台接口 返回值 :
     * 初始化操作，修改布局设置
     */
    private void init() {
        // Passing false also starts the camera preview, so calling init always restarts capture.
        _IsNextOperationAbled(false); // 设置下一步按钮不可用
        if (InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().Init(); // 初始化 SO 库
        }

        // 身份证拍摄流程
        if (IdAutoCheckInstance.getInstance() == null) {
            IdAutoCheckInstance.getInstance(this); // 获取这个单例
        }
        // The handler is attached only when the native check is set up for the first time.
        if (IdAutoCheckInstance.getInstance() != null
                && !IdAutoCheckInstance.getInstance().IsInit()) {
            IdAutoCheckInstance.getInstance().Init(); // 初始化证件拍摄SO库
            IdAutoCheckInstance.getInstance().setHandler(mHandler);
        }
    }

    /*
     * 函数说明 : void 逻辑接口 返回值 : 释放相关资源
     */
    @Override
    protected void onPause() {
        super.onPause();
        // Drops a pending auto-advance, so leaving this screen does not later open the next one.
        mHandler.removeMessages(4);
        // 释放证件拍摄so库资源
        if (IdAutoCheckInstance.getInstance() != null) {
            IdAutoCheckInstance.getInstance().Release();
        }
        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }
        
        if (mPicPreCallBack != null) {
            mPicPreCallBack.clearBmp();
        }
    }

    /**
     * 函数说明 : void 逻辑接口 返回值 : 初始化UI, 获取UI控件，绑定按键事件
     */
    private void initView() {
        mBtnNext = (Button) findViewById(MResource.getIdByName(this, "id", "btn_next"));
        mHintTxt1 = (VerticalTextView) findViewById(MResource.getIdByName(this, "id", "textView1"));
        mHintTxt2 = (VerticalTextView) findViewById(MResource.getIdByName(this, "id", "textView2"));
        mShotPhotoResult = (VerticalTextView) findViewById(MResource.getIdByName(this, "id", "shotPhotoResult"));
        mBtnTakePic = (Button) findViewById(MResource.getIdByName(this, "id", "camera_btn"));

        mBtnTakePic.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The button toggles. If the preview is running and a frame is cached, it stops
                // the preview to freeze the picture. Otherwise it re-arms capture: init runs again
                // if a stored capture was shown, the preview restarts and the check thread starts.
                mHandler.removeMessages(4);
                if (mDrawId != null && mDrawId.getVisibility() == View.VISIBLE) {
                    mDrawId.setVisibility(View.GONE);
                }
                
                // Clickability works as a busy flag here; it is set back to true only at the end
                // of _IsNextOperationAbled.
                if (!mBtnTakePic.isClickable()) return; // 防止多次点击该按钮，导致未知错误
                mBtnTakePic.setClickable(false);
                
                if (mCameraView.isPreviewing() && IdAutoCheckInstance.getInstance().getLastBmpCache() != null) {
                    if (IdAutoCheckInstance.getInstance() != null) {
                        IdAutoCheckInstance.getInstance().isFinish(false);
                    }
                    mCameraView.stopPreview();
                } else {
                    if (!mInit){
                        init();
                        mInit = true;
                    }
                    _IsNextOperationAbled(false);
                    if (mCameraView.isPreviewing()) {
                        IdAutoCheckInstance.getInstance().startThread();
                    }
                    mShotPhotoResult.setVisibility(View.INVISIBLE);
                }
            }
        });

        // 下一步按钮监听
        mBtnNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onNext();
            }
        });
    }
    
    /**
     * Returns false only when the camera view is missing. One PictureBaseImpl is kept across
     * resumes, and it is installed only when the view has no preview callback yet.
     */
    public boolean initCameraView() {

        mCameraView = (CameraView) findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
        if (mCameraView == null) {
            return false;
        }
        mCameraView.setFirstCameraId(0);
        mCameraView.setFullScreen(true);

        // 控制预览图像显示
        if (mPicPreCallBack == null) {
            mPicPreCallBack = new PictureBaseImpl(mCameraView,this);
        }
        if (mCameraView.getPreviewCallback() == null) {
            mCameraView.setPreviewCallback(mPicPreCallBack);
        }
        
        mImgMask = (MaskView) findViewById(MResource.getIdByName(this, "id", "GreenSurface")); // 获取摄像头背景框控件
        mImgMask.setVisibility(View.VISIBLE); // 显示绿色背景框
        return true;
    }

    /**
     * 函数说明 : void 功能接口 返回值 :
     * 下一步按钮链接对拍照页面的跳转与摄像头指示
     */
    @SuppressLint("NewApi")
    private void _IsNextOperationAbled(boolean isAbled) {
        // True marks a finished capture: it shows the success hint, hides the second hint and
        // enables the next button at full opacity. False marks capturing: it starts the preview,
        // shows both hints and dims and disables the next button. Both paths enable the capture
        // button again.
        if (mCameraView == null)
            return;
        if (isAbled) { // 拍摄成功
            if (mHintTxt1 != null) {
                mHintTxt1.setText(MResource
                        .getIdByName(this, "string", "picture_IdPhoto_hint5")); // 拍照成功，开始识别
                mHintTxt2.setVisibility(View.GONE);
            }

            // View.setAlpha exists only from API level 11, so older devices keep the default look.
            if (Build.VERSION.SDK_INT >= 11) {
                mBtnNext.setAlpha(1f);
            }
            mBtnNext.setClickable(true);

        } else { // 拍摄中
            mCameraView.startPreview(); // 开启摄像头预览
            if (mHintTxt1 != null) {
                mHintTxt1.setText(MResource.getIdByName(this, "string",
                        "picture_IdPhoto_hint1"));
                mHintTxt2.setVisibility(View.VISIBLE);
            }
            if (Build.VERSION.SDK_INT >= 11) {
                mBtnNext.setAlpha(0.5f);
            }
            mBtnNext.setClickable(false);
        }
        mBtnTakePic.setClickable(true);
    }

    /**
     * 函数说明 : void 逻辑接口 说明：跳转到拍照页面
     */
    private void onNext() {
        Intent i = new Intent(getApplicationContext(),
                PictureActivity.class);
        startActivity(i);
    }

    /**
     * Stores the current preview frame, then checks it: it is turned to grayscale and passed to
     * the native face search, where a result of 0 means a face rectangle was written into ofRect.
     */
    @Override
    public void afterTakePicture() {
        _IsNextOperationAbled(true);
        
        if (mPicPreCallBack != null && mPicPreCallBack.getCurFrame() != null) {
            CollectInfoInstance.getInstance().setFrontId(
                    BmpUtil.Bitmap2Bytes(mPicPreCallBack.getCurFrame()));
            if (InvokeSoLib.getInstance() != null) {
                GrayBmpUtil mGray = new GrayBmpUtil();
                mGray.PutImg(mPicPreCallBack.getCurFrame());
                OFRect ofRect = new OFRect();
                boolean isQualified = false;
                int result = InvokeSoLib.getInstance().getFacePosSyc(mGray.getGrayImg(), mGray.getGrayWidth(), mGray.getGrayHeight(), ofRect);
                if (result == 0) {
                    // The frame counts as qualified only when every edge of the face rectangle
                    // lies inside the bounds CheckOfRect derives from the gray image size; one
                    // edge outside, such as a top above getIdTop, fails it.
                    CheckOfRect checkOfRect = new CheckOfRect(mGray.getGrayWidth(), mGray.getGrayHeight());
                 // 照片不合格当检测到人脸框偏移模板时
                    if (ofRect.iTop < checkOfRect.getIdTop() || ofRect.iRight > checkOfRect.getIdRight()
                                    || ofRect.iLeft < checkOfRect.getIdleft()
                                    || ofRect.iBottom > checkOfRect.getIdBottom()) {
                        isQualified = false;
                    } else {
                        isQualified = true;
                    }
                }
                
                // When no face is found or the rectangle falls outside the bounds, the warning is
                // shown, but the stored frame and the enabled next button stay as they are.
                if (result != 0 || !isQualified) {
                    mShotPhotoResult.setText("\ufffd\ufffd\ufffd\u05a4\ufffd\ufffd\ufffd\ufffd\u02b6\ufffd\ufffd");
                    mShotPhotoResult.setVisibility(View.VISIBLE);
                }
            }
            // The cached frames are cleared once the frame has been stored as bytes.
            mPicPreCallBack.clearBmp();
        }
    }
}
