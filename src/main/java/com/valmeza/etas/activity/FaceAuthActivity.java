/*
 * Shows the face-authentication screen and turns status codes from the authentication flow into
 * on-screen changes and final results. The static onStatus is the entry point. It keeps the
 * authentication object and result callback in static fields, launches this activity when input is
 * awaited, and then broadcasts the status ordinal within the app's own package. The receiver
 * registered in onCreate maps each ordinal to text, animations and the retry-or-fallback button,
 * and counts failures in authNum. Cancel, fallback and lock-out report an EtasResult and a status
 * through the stored callback and close the screen, while success plays a circle animation and
 * closes after a delay.
 */
package com.valmeza.etas.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Debug;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.valmeza.etas.ETASManager;
import com.valmeza.etas.EtasResult;
import com.valmeza.etas.IfaaBaseInfo;
import com.valmeza.etas.IfaaCommon;
import com.valmeza.etas.R;
import com.valmeza.etas.biz.EtasAuthentication;
import com.valmeza.etas.biz.EtasAuthenticatorCallback;
import com.valmeza.etas.views.FaceAuthSuccessView;

import java.lang.ref.WeakReference;

public class FaceAuthActivity extends Activity implements View.OnClickListener {

    /**
     * The action and extra key are shared by sendIdentifyStatusChangeMessage and the receiver; the
     * extra carries an AuthStatusCode ordinal, not the enum itself.
     */
    public static final String BROADCAST_FACE_AUTH_STATUS_ACTION = "com.valmeza.etas.activity.FaceAuthActivity_status_action";
    public static final String FACE_AUTH_STATUS_VALUE = "com.valmeza.etas.activity.FaceAuthActivity_status_value";

    private FaceAuthSuccessView mFaceAuthSuccessView;

    private ImageView mFaceImage;
    private LinearLayout mLlFaceAuth;
    private TextView tvPoweredByIfaa;

    private LinearLayout mLlFallback;
    private TextView mTvCancle;
    private TextView mTvFallback;

    private TextView mTvReasionTitle;


    /**
     * These are static so the static onStatus can hand them to the instance. Each onStatus call
     * replaces them, and onClick, cancle, fallback and systemBlock use whichever was set last, so
     * onStatus has to run before any of these.
     */
    private static EtasAuthentication mEtasAuthentication;
    private static EtasAuthenticatorCallback mIfaaAuthenticatorCallback;

    private String mReasionTitle;
    private String mFallbackTitle;

    /**
     * Counts the timeout or fail statuses received, and decides whether the second button retries
     * or falls back.
     */
    private int authNum;

    /**
     * Set on success so that the back key no longer cancels.
     */
    private boolean isSuccess;

    private BroadcastReceiver statusReciver;

    /**
     * Holds the smaller side of the success view, measured when the window gains focus; because it
     * is static it keeps the last measured value across instances.
     */
    private static int radius1 ;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Ends any method trace that was started through Debug.startMethodTracing.
        Debug.stopMethodTracing();
        IntentFilter filter = new IntentFilter();
        filter.addAction(this.BROADCAST_FACE_AUTH_STATUS_ACTION);
        // The receiver is registered here and unregistered in onDestroy, so status broadcasts only
        // update the screen while this instance exists.
        statusReciver = new MyBroadcastReceiver(this);
        this.registerReceiver(statusReciver, filter);
        initView();
    }


    private void initView() {
        Intent intent = getIntent();
        mReasionTitle = intent.getStringExtra("reasionTitle");
        mFallbackTitle = intent.getStringExtra("fallbackTitle");
        setContentView(R.layout.activity_face_auth);
        //显示说明文字
        mTvReasionTitle = (TextView) findViewById(R.id.tv_reasion_title);
        mTvReasionTitle.setText(mReasionTitle);

        mFaceAuthSuccessView = (FaceAuthSuccessView) findViewById(R.id.success_view);
        mFaceImage = (ImageView) findViewById(R.id.face_image);
        mLlFaceAuth = (LinearLayout) findViewById(R.id.ll_face_auth);
        mLlFallback = (LinearLayout) findViewById(R.id.ll_fallback);
        //取消按钮
        mTvCancle = (TextView) findViewById(R.id.tv_cancle);
        mTvCancle.setOnClickListener(this);
        //备用按钮
        mTvFallback = (TextView) findViewById(R.id.tv_fallback);
        mTvFallback.setOnClickListener(this);
        tvPoweredByIfaa = (TextView) findViewById(R.id.tvPoweredByIfaa);
        if (IfaaBaseInfo.showPowerByIfaaTv) {
            tvPoweredByIfaa.setVisibility(View.VISIBLE);
        } else {
            tvPoweredByIfaa.setVisibility(View.GONE);
        }
        // The scanning animation starts at once; onClick restarts it before each retry.
        startAnimation();
    }


    /**
     * setPackage limits delivery to receivers in this app's own package.
     */
    public static void sendIdentifyStatusChangeMessage(Context context, int resultCode) {
        Intent broadcastIntent = new Intent(BROADCAST_FACE_AUTH_STATUS_ACTION);
        broadcastIntent.putExtra(FACE_AUTH_STATUS_VALUE, resultCode);
        //设置广播接收包名
        broadcastIntent.setPackage(context.getPackageName());
        context.sendBroadcast(broadcastIntent);
    }

    public static void onStatus(EtasAuthentication etasAuthentication, IfaaBaseInfo mIfaaBaseInfo, IfaaCommon.AuthStatusCode status, EtasAuthenticatorCallback callback) {
        Context context = mIfaaBaseInfo.getContext().getApplicationContext();
        mEtasAuthentication = etasAuthentication;
        mIfaaAuthenticatorCallback = callback;
        // Only the waiting-for-input status opens the screen; every status, including that one, is
        // then broadcast for a running instance to display.
        if (status == IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT) {
            Intent intent = new Intent();
            intent.setClass(context, FaceAuthActivity.class);
            // NEW_TASK is needed because the launch goes through the application context rather
            // than an activity.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("reasionTitle", mIfaaBaseInfo.getReasionTitle());
            intent.putExtra("fallbackTitle", mIfaaBaseInfo.getFallbackTitle());
            context.startActivity(intent);
        }
        sendIdentifyStatusChangeMessage(context, status.ordinal());
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == mTvCancle.getId()) {
            cancle();
        } else if (v.getId() == mTvFallback.getId()) {
            // authNum goes up by one per failure. After the first timeout or fail it is 1, so a
            // tap restarts the animation and asks for another attempt. After the second it is 2,
            // and the button, now labelled with the fallback title, calls fallback().
            if (authNum <= 1) {
                startAnimation();
                mEtasAuthentication.authAgain();
            } else {

                fallback();
            }
        }
    }

    private void finishFaceAuthActivity() {
        // 开启线程，睡眠一段时间,结束Activity
        new Thread() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                finish();
            }
        }.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels the face authentication whenever the screen is destroyed, whatever the outcome,
        // before the receiver is removed.
        ETASManager.ifaaCancel(this, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);

        //解注册广播接收器
        unregisterReceiver(statusReciver);
    }


    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // Views have their final size once the window has focus; the value is read later when the
        // success circle is drawn.
        if(hasFocus){
            radius1=Math.min(mFaceAuthSuccessView.getWidth(),mFaceAuthSuccessView.getHeight());
        }

    }

    //取消
    private void cancle() {
        // Stops the face authentication, then tells the caller twice before closing: first an
        // EtasResult with the canceled code, then a RESULT_CANCELED status.
        ETASManager.ifaaCancel(this, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);
        IfaaCommon.IFAAErrorCodeEnum mIfaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_CANCELED;
        String errMsg = "认证操作已被取消";
        EtasResult etasResult = new EtasResult(mIfaaErrorCode, errMsg);
        mIfaaAuthenticatorCallback.onResult(etasResult);
        mIfaaAuthenticatorCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_CANCELED);
        finish();
    }

    //备用
    private void fallback() {
        // Follows the same sequence as cancle, but with the fallback code and status so the caller
        // can switch to its alternative flow.
        ETASManager.ifaaCancel(this, IfaaBaseInfo.IFAAAuthTypeEnum.AUTHTYPE_FACE);
        IfaaCommon.IFAAErrorCodeEnum mIfaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_FALLBACK;
        String errMsg = "认证操作已被取消并跳转到其他操作";
        EtasResult etasResult = new EtasResult(mIfaaErrorCode, errMsg);
        mIfaaAuthenticatorCallback.onResult(etasResult);
        mIfaaAuthenticatorCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_FALLBACK);
        finish();
    }

    //系统锁定
    private void systemBlock() {
        // Unlike cancle and fallback, this does not call ifaaCancel; it only reports the lock-out
        // result and status, then closes.
        IfaaCommon.IFAAErrorCodeEnum mIfaaErrorCode = IfaaCommon.IFAAErrorCodeEnum.STATUS_RESULT_SYSTEM_BLOCK;
        String errMsg = "连续多次校验失败，人脸校验被暂时锁定";
        EtasResult etasResult = new EtasResult(mIfaaErrorCode, errMsg);
        mIfaaAuthenticatorCallback.onResult(etasResult);
        mIfaaAuthenticatorCallback.onStatus(IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK);
        finish();
    }

    private void startAnimation() {
        // Loads the scan animation from resources on each call and runs it on the face image.
        Animation FaceScanAnim = AnimationUtils.loadAnimation(this, R.anim.face_auth_anim);
        mFaceImage.startAnimation(FaceScanAnim);
    }


    /**
     * As an inner class, it reaches authNum, mFallbackTitle, isSuccess, systemBlock and
     * finishFaceAuthActivity through its enclosing instance, which is the same activity passed to
     * the constructor in onCreate.
     */
    public class MyBroadcastReceiver extends BroadcastReceiver
    {

        WeakReference<FaceAuthActivity> weakrfaceAuthActivity;

        public MyBroadcastReceiver(FaceAuthActivity faceAuthActivity) {
            weakrfaceAuthActivity = new WeakReference<FaceAuthActivity>(faceAuthActivity);
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            FaceAuthActivity faceAuthActivity = weakrfaceAuthActivity.get();
            // Returns without any action once the referenced activity is gone.
            if (faceAuthActivity == null) {
                return;
            }
            // Statuses arrive as ordinals. A missing extra defaults to RESULT_COMPLETED, which
            // matches no branch here and so is ignored.
            int status = intent.getIntExtra(FaceAuthActivity.FACE_AUTH_STATUS_VALUE, IfaaCommon.AuthStatusCode.RESULT_COMPLETED.ordinal());
            if(status == IfaaCommon.AuthStatusCode.STATUS_WAITING_FOR_INPUT.ordinal())
            {
                // 设置显示等待输入状态
                    faceAuthActivity.mTvReasionTitle.setText("验证人脸");
            }
            else if(status == IfaaCommon.AuthStatusCode.STATUS_NO_MATCH.ordinal())
            {
                // 未匹配，请重试
                faceAuthActivity.mTvReasionTitle.setText("请再试一次");
            }
            else if(status == IfaaCommon.AuthStatusCode.RESULT_TIMEOUT.ordinal())
            {
                // 超时
                faceAuthActivity.mTvReasionTitle.setText("人脸认证超时");
                //设置图标
                faceAuthActivity.mFaceImage.setVisibility(View.VISIBLE);
                Animation FailScanAnim = AnimationUtils.loadAnimation(faceAuthActivity, R.anim.shake);
                faceAuthActivity.mFaceImage.startAnimation(FailScanAnim);
                faceAuthActivity.mLlFallback.setVisibility(View.VISIBLE);
                // 设置 fail 背景色
                faceAuthActivity.mLlFaceAuth.setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);
                //判断尝试次数
                if (authNum < 1) {
                    faceAuthActivity.mTvFallback.setText("再试一次");
                } else {
                    faceAuthActivity.mTvFallback.setText(mFallbackTitle);
                }
                authNum++;
            } else if (status == IfaaCommon.AuthStatusCode.RESULT_SYSTEMBLOCK.ordinal()) {
                faceAuthActivity.mTvReasionTitle.setText("人脸校验被暂时锁定");

                // Shows the locked message, then reports the lock-out through the callback and
                // finishes.
                systemBlock();
            } else if(status == IfaaCommon.AuthStatusCode.RESULT_FAIL.ordinal())
            {

                //人脸认证失败
                faceAuthActivity.mTvReasionTitle.setText("人脸认证失败");
                //设置图标
                faceAuthActivity.mFaceImage.setVisibility(View.VISIBLE);
                Animation FailScanAnim = AnimationUtils.loadAnimation(faceAuthActivity , R.anim.shake);
                faceAuthActivity.mFaceImage.startAnimation(FailScanAnim);
                faceAuthActivity.mLlFallback.setVisibility(View.VISIBLE);
                // 设置 fail 背景色
                faceAuthActivity.mLlFaceAuth.setBackgroundResource(R.mipmap.etas_fp_auth_backgroud_1);
                //判断尝试次数
                if (authNum < 1) {
                    faceAuthActivity.mTvFallback.setText("再试一次");
                } else {
                    faceAuthActivity.mTvFallback.setText(mFallbackTitle);
                }
                authNum++;
            } else if(status == IfaaCommon.AuthStatusCode.RESULT_SUCCESS.ordinal())
            {
                //人脸认证成功
                faceAuthActivity.mFaceImage.clearAnimation();
                faceAuthActivity.mFaceImage.setVisibility(View.GONE);
                isSuccess = true;
                // Disabling cancel and setting isSuccess stop a tap or the back key from reporting
                // a cancel after success.
                faceAuthActivity.mTvCancle.setEnabled(false);
                faceAuthActivity.mTvReasionTitle.setText("人脸认证成功");
               // Passes half of the measured smaller side: for a 300 by 400 view, radius1 is 300
               // and loadCircle gets 150.
               faceAuthActivity.mFaceAuthSuccessView.loadCircle(radius1 / 2);
                //回调成功结果
                faceAuthActivity.mFaceAuthSuccessView.addCircleAnimatorEndListner(new FaceAuthSuccessView.OnCircleFinishListener() {
                    @Override
                    public void onCircleDone() {
                        // 0xff00ff00 is opaque green in ARGB; the screen closes one second after
                        // the circle animation ends.
                        faceAuthActivity.mFaceAuthSuccessView.setPaintColor(0xff00ff00);
                        finishFaceAuthActivity();
                    }
                });
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key is always consumed. Before success it cancels like the cancel button; after
        // success it does nothing, so the closing delay can run out.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (!isSuccess) {
                cancle();
            }
            // 返回true，表示事件不传播了。
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
