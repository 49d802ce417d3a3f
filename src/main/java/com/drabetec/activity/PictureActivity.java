/*
 * Runs a front-camera environment check before liveness authentication. onResume sizes and starts
 * the camera preview with a PictureSelfImpl callback and prepares the SharedPrefCfgInstance,
 * InvokeSoLib and PictureSelfCheckInstance singletons, handing mHandler to the check instance.
 * Messages on mHandler either show a hint or, on success, take the cached frame and store its JPEG
 * bytes in the PersonTask, InvokeSoLib and CollectInfoInstance. It then opens AuthActivity with
 * the options read in onCreate. onPause releases the check instance and the camera, so every
 * onResume rebuilds them. Back writes a cancel result and may wake threads waiting on
 * UniTrust.sLock.
 */
package com.drabetec.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.PictureSelfCheckInstance;
import com.drabetec.instance.PictureSelfImpl;
import com.drabetec.instance.SharedPrefCfgInstance;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.util.App;
import com.drabetec.util.BmpUtil;
import com.drabetec.util.DisplayUtil;
import com.drabetec.util.MiniBitmap;
import com.drabetec.util.ToastShow;
import com.drabetec.view.CameraView;
import com.drabetec.view.CustomProgressDialog;
import com.drabetec.view.ScanLineAnimation;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;

import net.sf.json.JSONObject;

/**
 * 人脸拍照环境检测，成功后进入活体认证界面
 *
 */
public class PictureActivity extends BaseActivity {
    /**
     * mHandler dispatches on these msg.what codes. The handler reaches PictureSelfCheckInstance
     * through setHandler in onResume.
     */
    public static final int PICTURE_AUTO_SUCCESS = 113;
    public static final int PICTURE_AUTO_FAIL = 114;
    public static final int PICTURE_STOP_SCAN = 115;
    private CameraView mCameraView;
    private CustomProgressDialog mProgressDialog = null;
    private ImageView mFaceFrame;
    private ImageView mScanLine;
    private TextView mTxtHint;
    private int mScreenHeight;
    private Camera.PreviewCallback mPreviewCallback;
    private ScanLineAnimation mLineAnimation;
    private boolean mIsDao = false;
    private boolean mIsReset = false;
    private boolean mIsDownload = false;
    private String mAccount = "";
    private AccountDao mAccountDao = null;
    private Bitmap mBmpFaceBg;
    private Bitmap mBmpScanLine;
    private int stylePosition = 0;//造型位置
    private int styleColor = 0;//造型底色
    private int styleVoice = 1;//语音
    private int actionNum = 3;//动作个数
    //证书类型
    private String strCertType = "";
    //证书有效期
    private String strValidity = "";
    //证书保护密码
    private String strCertpwd = "";
    //授权背景色
    private String strBGColor = "#000000";
    //授权文字色
    private String strTextColor = "#ffffff";
    //人脸认证功能
    private boolean isFaceAuth = false;

    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // Shows the progress dialog first. It is dismissed here only if the next step
                // fails, for example when there is no cached frame; on success this activity
                // finishes.
                case PICTURE_AUTO_SUCCESS: {
                    _startDialog();
                    if (!_OnNextOperation()) {
                        _stopDialog();
                    }
                }
                break;
                // msg.obj is shown as text in the error colour, and scanning carries on.
                case PICTURE_AUTO_FAIL:
                    mTxtHint.setTextColor(PictureActivity.this.getResources().getColor(MResource.getIdByName(PictureActivity.this, "color", "desc_erro")));

                    mTxtHint.setText(String.valueOf(msg.obj));
                    break;
                // Stops the camera preview, shows msg.obj in the success colour and hides the scan
                // line.
                case PICTURE_STOP_SCAN:
                    if (mCameraView != null) {
                        mCameraView.stopPreview();
                    }

                    mTxtHint.setTextColor(PictureActivity.this.getResources().getColor(MResource.getIdByName(PictureActivity.this, "color", "desc_right")));
                    mTxtHint.setText(String.valueOf(msg.obj));
                    _setLineViewState(false);
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(MResource.getIdByName(this, "layout", "jy_activity_picture"));
        this.getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
                MResource.getIdByName(this, "layout", "alderel_title"));
        TextView title = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
        title.setText("环境检测");
        initView();
        mAccountDao = new AccountDao(this);
        Bundle bundle = this.getIntent().getExtras();
        // Each string option overwrites its default only when the extra is present, so a missing
        // extra keeps the field's initial value.
        if (bundle != null) {
            //证书类型
            if (bundle.getString("certtype") != null) {
                strCertType = bundle.getString("certtype");
            }
            //证书有效期
            if (bundle.getString("validity") != null) {
                strValidity = bundle.getString("validity");
            }
            //证书保护密码
            if (bundle.getString("certpwd") != null) {
                strCertpwd = bundle.getString("certpwd");
            }
            //人脸认证功能
            if (bundle.getString("isFaceAuth") != null) {
                isFaceAuth = true;
            }
            //授权背景色
            if (bundle.getString("bgcolor") != null) {
                strBGColor = bundle.getString("bgcolor");
                View topbg = findViewById(MResource.getIdByName(PictureActivity.this, "id", "topbg"));
                // Color.parseColor throws IllegalArgumentException for a string it cannot parse,
                // such as a colour name it does not know.
                topbg.setBackgroundColor(Color.parseColor(bundle.getString("bgcolor")));
            }
            //授权文字色
            if (bundle.getString("textcolor") != null) {
                strTextColor = bundle.getString("textcolor");
                TextView title2 = (TextView) findViewById(MResource.getIdByName(PictureActivity.this, "id", "header_text"));
                title2.setTextColor(Color.parseColor(bundle.getString("textcolor")));
            }
            // containsKey is used so that a missing extra keeps the default of 3 rather than
            // getInt's 0.
            if (bundle.containsKey("actionNum")) {
                actionNum = bundle.getInt("actionNum");
            }
        }
        // These three values are fixed to 1 whatever the intent carries, replacing the field
        // defaults of 0.
        stylePosition = 1;
        styleColor = 1;
        styleVoice = 1;

    }

    @Override
    protected void onResume() {
        super.onResume();
        boolean bRet = initCameraView();
        // After the exit request, the rest of onResume still runs.
        if (!bRet) {
            App.ExitApp();
        }
        // The action count is written only on the first Init. A later intent with a different
        // actionNum does not change it while the instance reports itself initialised.
        if (SharedPrefCfgInstance.getInstance() != null && !SharedPrefCfgInstance.getInstance().IsInit()) {
            SharedPrefCfgInstance.getInstance().Init();
            SharedPrefCfgInstance.getInstance().setActionNum(actionNum);
        }
        if (InvokeSoLib.getInstance() != null) {
            InvokeSoLib.getInstance().Init();
        }
        // The no-argument getInstance returns null until the context overload has created the
        // instance.
        if (PictureSelfCheckInstance.getInstance() == null) {
            PictureSelfCheckInstance.getInstance(this);
        }
        if (PictureSelfCheckInstance.getInstance() != null && !PictureSelfCheckInstance.getInstance().IsInit()) {
            PictureSelfCheckInstance.getInstance().Init();
            PictureSelfCheckInstance.getInstance().setHandler(mHandler);
        }
        // Clears any hint left from before the pause and dismisses a dialog that may still be
        // showing.
        mTxtHint.setText("");
        _stopDialog();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Releases in the reverse order of onResume: the check instance first, then the camera.
        if (PictureSelfCheckInstance.getInstance() != null) {
            PictureSelfCheckInstance.getInstance().Release();
        }

        if (mCameraView != null) {
            mCameraView.releaseCamera();
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        _stopDialog();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            onBackPressed();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public void onBackPressed() {
        showExitFrame();
    }

    private void showExitFrame() {
        String tmpResult = String.format("resultStatus=%s&result=%s", "1", "操作取消");
        //增加解析返回错误码信息
        JSONObject resultResponse = new JSONObject();
        // Code 10030 marks a user cancel. It is stored through Result.setPayResult before any
        // waiters are woken, so they can read it once they run.
        resultResponse.put("returnCode", 10030);
        resultResponse.put("returnMsg", "操作取消");
        Result.setPayResult(resultResponse.toString());

        // notifyAll requires holding the monitor of UniTrust.sLock. DaoActivity's face check reads
        // the result itself.
        if (!DaoActivity.bFaceAuth) {
            synchronized (UniTrust.sLock) {
                try {
                    UniTrust.sLock.notifyAll();
                } catch (Exception e) {
                }
            }
        }
        // Finishes without starting AuthActivity, so no frame bytes are stored.
        finish();
    }

    @SuppressLint("HandlerLeak")
    private void initView() {
        mFaceFrame = (ImageView) this.findViewById(MResource.getIdByName(this, "id", "face_frame"));
        mTxtHint = (TextView) this.findViewById(MResource.getIdByName(this, "id", "hint_msg"));
        // Creates the preference singleton with this context, so that onResume's getInstance()
        // finds it.
        if (SharedPrefCfgInstance.getInstance() == null)
            SharedPrefCfgInstance.getInstance(this);
    }

    private boolean initCameraView() {
        mCameraView = (CameraView) this.findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
        mScanLine = (ImageView) this.findViewById(MResource.getIdByName(this, "id", "scanline"));
        // Returning false makes onResume call App.ExitApp.
        if (mCameraView == null) {
            return false;
        }
        setParams();
        mCameraView.setFirstCameraId(1);//优先打开前置摄像头
        mCameraView.setFullScreen(false);
        // Installs a callback only when the view has none. The PictureSelfImpl held in
        // mPreviewCallback is reused across pause and resume instead of being rebuilt.
        if (mCameraView.getPreviewCallback() == null) {
            if (mPreviewCallback == null) {
                mPreviewCallback = new PictureSelfImpl(this, mCameraView);
            }

            mCameraView.setPreviewCallback(mPreviewCallback);
        }


        mScanLine.setVisibility(View.VISIBLE);
        // A new animation is built on every onResume. _setLineViewState relies on it, so it must
        // come after this line.
        mLineAnimation = new ScanLineAnimation(mScanLine, 1200L);
        _setLineViewState(true);
        return true;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
    }

    /**
     * 按屏幕高度设置预览区、人脸框和扫描线的尺寸
     */
    private void setParams() {
        // Takes the height stored in CollectInfoInstance when it is positive, otherwise the screen
        // metrics. A value from an earlier call is kept.
        if (CollectInfoInstance.getInstance() != null && CollectInfoInstance.getInstance().getsHeight() > 0) {
            mScreenHeight = CollectInfoInstance.getInstance().getsHeight();
        }
        if (mScreenHeight <= 0) {
            Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
            mScreenHeight = point.y;
        }
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mCameraView
                .getLayoutParams();
        // The preview is half the height, with width three quarters of that. For example, a height
        // of 1920 gives a preview 960 tall and 720 wide.
        lp.height = mScreenHeight / 2;
        lp.width = (int) (lp.height * 0.75);
        mCameraView.setLayoutParams(lp);

        ViewGroup.LayoutParams lp2 = mFaceFrame.getLayoutParams();
        // Integer division happens before the multiplication, so a height of 1081 gives 540, and
        // 540 × 0.75 gives 405.
        lp2.width = (int) (mScreenHeight / 2 * 0.75);
        mFaceFrame.setLayoutParams(lp2);
        // The previous bitmap is kept aside so that it reaches recycleOld only after the ImageView
        // already shows its replacement.
        Bitmap oldFaceBg = mBmpFaceBg;
        Bitmap decodedFaceBg = decodeRaw("face_frame");
        mBmpFaceBg = new MiniBitmap().resizeBitmap(decodedFaceBg,
                (int) (mScreenHeight / 2 * 0.75));
        recycleOld(decodedFaceBg, mBmpFaceBg);
        mFaceFrame.setImageBitmap(mBmpFaceBg);
        recycleOld(oldFaceBg, mBmpFaceBg);

        Bitmap oldScanLine = mBmpScanLine;
        Bitmap decodedScanLine = decodeRaw("scanline3");
        mBmpScanLine = new MiniBitmap().resizeBitmap(decodedScanLine,
                (int) (mScreenHeight / 2 * 0.75));
        recycleOld(decodedScanLine, mBmpScanLine);
        mScanLine.setImageBitmap(mBmpScanLine);
        recycleOld(oldScanLine, mBmpScanLine);

    }

    private boolean _OnNextOperation() {
        if (mCameraView != null) {
            Bitmap sCurFrame = PictureSelfCheckInstance.getInstance().getBmpCache();
            // A null frame shows a toast and returns false, which makes the handler dismiss the
            // dialog.
            if (sCurFrame == null) {
                new ToastShow(PictureActivity.this).show(getResources()
                        .getString(MResource.getIdByName(PictureActivity.this, "string", "picture_none")));
                return false;
            }
            // The frame is scaled with BmpUtil.getScaleBitmap(…, 320, false) before encoding. The
            // same scaled bitmap feeds every byte array below, and each call encodes it again.
            sCurFrame = BmpUtil.getScaleBitmap(sCurFrame, 320, false);
            String tmpString = Base64ImgUtil.GetImageStr(BmpUtil.Bitmap2Bytes(sCurFrame));
            // The person may be absent from the intent; the frame is then stored only in the
            // singletons, and null is passed on to AuthActivity.
            PersonTask person = (PersonTask) getIntent().getSerializableExtra("person");
            if (person != null) {
                person.setJpgBuffer(BmpUtil.Bitmap2Bytes(sCurFrame));
            }
            if (InvokeSoLib.getInstance() != null) {
                InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(BmpUtil.Bitmap2Bytes(sCurFrame));
            }

            if (CollectInfoInstance.getInstance() != null) {
                CollectInfoInstance.getInstance().setSelBuffer(BmpUtil.Bitmap2Bytes(sCurFrame));
            }

            // Recycled after its bytes have been taken, since nothing below uses the bitmap
            // itself.
            if (!sCurFrame.isRecycled()) {
                sCurFrame.recycle();
            }
            showNextActivity(person);
        }
        // Returns true even when mCameraView is null, in which case nothing is stored and no
        // navigation happens.
        return true;
    }

    private void _setLineViewState(boolean isStart) {
        // Stopping both hides the line and stops the animation. Starting only restarts the
        // animation, because initCameraView sets the line visible.
        if (!isStart) {
            if (mScanLine != null) {
                mScanLine.setVisibility(View.INVISIBLE);
                mLineAnimation.stopAnimation();
            }
        } else {
            if (mScanLine != null) {
                mLineAnimation.startAnimation();
            }
        }
    }

    // 开启对话框
    private void _startDialog() {
        // A new dialog is made for each success message. _stopDialog dismisses only the one most
        // recently assigned.
        mProgressDialog = new CustomProgressDialog(PictureActivity.this, false);
        mProgressDialog.setMessage(MResource.getIdByName(this, "string", "label_loading_txt2"));
        mProgressDialog.showDialog();
    }

    // 停止对话框
    private void _stopDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismissDialog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both bitmaps are set by setParams, which runs through onResume before this activity can
        // be destroyed normally.
        if (!mBmpFaceBg.isRecycled()) {
            mBmpFaceBg.recycle();
        }
        if (!mBmpScanLine.isRecycled()) {
            mBmpScanLine.recycle();
        }
    }

    private void showNextActivity(PersonTask person) {
        Intent intent = new Intent();
        intent.setClass(PictureActivity.this, AuthActivity.class);
        intent.putExtra("person", person);
        //造型位置
        intent.putExtra("stylePosition", stylePosition);
        //造型底色
        intent.putExtra("styleColor", styleColor);
        //语音
        intent.putExtra("styleVoice", styleVoice);
        //证书类型
        intent.putExtra("certtype", strCertType);
        //证书有效期
        intent.putExtra("validity", strValidity);
        //证书保护密码
        intent.putExtra("certpwd", strCertpwd);
        //授权背景色
        if (strBGColor != null && !"".equals(strBGColor))
            intent.putExtra("bgcolor", strBGColor);
        //授权文字色
        if (strTextColor != null && !"".equals(strTextColor))
            intent.putExtra("textcolor", strTextColor);
        //人脸认证功能
        if (isFaceAuth) {
            // Sent as a string because onCreate treats any non-null isFaceAuth string as enabled.
            intent.putExtra("isFaceAuth", "dao");
        }
        intent.putExtra("actionNum", actionNum);
        startActivity(intent);
        // Finishing removes this screen, so going back from AuthActivity does not return to the
        // environment check.
        finish();
    }
}
