/*
 * Shows the result of uploading the collected data for comparison. onCreate either brings back a
 * saved return code and message, or, when the liveness step succeeded, starts UploadPhotoThread
 * with mHandler under a waiting animation; a failed liveness step is shown as code -4 at once. The
 * thread's message carries the return code in what and the text in obj; the handler stops both
 * threads and then stores and shows the result. mCanCheckBlackout marks an upload in progress:
 * while it is set, a tap on the result area offers to cancel it, and onDestroy breaks off the
 * network call.
 */
package com.drabetec.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.UploadPhotoThread;
import com.drabetec.util.DialogUtil;
import com.drabetec.util.Log;
import com.drabetec.view.WaitingBar;
import com.alderel.umplus.dao.MResource;

public class ResultActivity extends BaseActivity {

    /**
     * Bundle keys written in onSaveInstanceState and read back in onCreate, so a recreated
     * activity shows the result again without a new upload.
     */
    public static final String KEY_INFO = "strInfo";
    public static final String KEY_RETURN = "iReturn";

    // 用于展示网络比对的结果信息，成功、失败、出错等信息
    private TextView mShowResult;
    private LinearLayout mLinShowResult;
    private WaitingBar mWaitingBar; // 用于显示正在比对中的显示动画
    /**
     * Set to false on cancel or on destroy during an upload, so a message that still arrives from
     * the thread is neither shown nor stored.
     */
    private boolean mIsShowResult = true; // 是否展示结果，默认展示结果

    private UploadPhotoThread mUploadThread; // 上传图片网络比对子线程
    /**
     * True only from the start of an upload until its result arrives or it is cancelled.
     */
    private boolean mCanCheckBlackout;

    private Button mBtnCheckR;
    private Button mBtnReac;
    private CollectInfoInstance mInfoInstance;

    /**
     * 上传图片后的结果回调处理
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The teardown runs for every message, whatever its code.
            mWaitingBar.setVisibility(View.GONE); // 比对结果出来后，去掉滚动条
            ExitThread();
            CollectInfoInstance.getInstance().endHelperThread();
            
            if (mIsShowResult) {
                // 展示认证结果，一般成功和失败的情况
                showAuthResult(msg.what, String.valueOf(msg.obj));
                // 保存比对结果的返回码和信息
                mInfoInstance.setiCompareSucess(msg.what);
                mInfoInstance.setStrCompareResult(String.valueOf(msg.obj));
            }
            mCanCheckBlackout = false;
        }
    };

    /*
     * 函数说明 : void 逻辑接口 返回值 :
     * 初始化时调用，读取布局文件，初始化布局UI
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "jy_activity_result")); // 读取布局
        initView();

        onNextOperationAbled(false);// 下一步按钮不能点击
        mInfoInstance = CollectInfoInstance.getInstance();
        // Without the shared instance, the screen stays with both buttons hidden and no upload
        // starts.
        if (mInfoInstance == null) // 如果上一个步骤没有得到比对信息，直接返回
            return;

        if (savedInstanceState != null) {// 如果已经保存了状态
            // -123 stands for "no saved code". Any other saved value is shown straight away, and
            // the method returns before a new upload can start.
            int iReturnSave = savedInstanceState.getInt(KEY_RETURN, -123);
            Log.i("==savedInstanceState:" + iReturnSave + ":"
                    + savedInstanceState.getString(KEY_INFO));
            if (iReturnSave != -123) {
                // 显示
                mInfoInstance.setiCompareSucess(iReturnSave);
                mInfoInstance.setStrCompareResult(savedInstanceState.getString(KEY_INFO));
                mCanCheckBlackout = false;
                showAuthResult(mInfoInstance.getiCompareSucess(),
                        mInfoInstance.getStrCompareResult());
                return;
            }
        }

        // 发起网络访问进行比对
        mInfoInstance.clearResult();
        // Only a successful liveness step is uploaded; otherwise the failure is recorded as -4,
        // which showAuthResult turns into the liveness-failure text.
        if (mInfoInstance.isBodySuccess()) {// 活体检测成功再提交
            mShowResult.setText("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd");
            mShowResult.setTextSize(15);
            mShowResult.setTextColor(this.getResources().getColor(
                    MResource.getIdByName(this, "color", "desc_right")));
            mWaitingBar.setVisibility(View.VISIBLE);// 打开动画
            // Does nothing if an upload thread already exists.
            startThread();	// 开启线程
            mCanCheckBlackout = true;
        } else { // 活体不成功，认证失败
            mInfoInstance.setiCompareSucess(-4);
            showAuthResult(-4, null);
            mCanCheckBlackout = false;
            onNextOperationAbled(true);// 结束按钮可以点击
        }
    }
    
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (mInfoInstance != null) {
            outState.putInt(KEY_RETURN, mInfoInstance.getiCompareSucess());
            outState.putString(KEY_INFO, mInfoInstance.getStrCompareResult());
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onDestroy() {
        // If the activity is destroyed during an upload, the same teardown as a user cancel runs,
        // without showing anything.
        if (mCanCheckBlackout) {
            mIsShowResult = false; // 不再展示结果
            mCanCheckBlackout = false;
            if (mUploadThread != null) {
                mUploadThread.breakOff(); // 终止网络通讯
            }
            ExitThread(); // 结束线程
            CollectInfoInstance.getInstance().endHelperThread(); // 结束线程
        }
        // Removes any queued result message, so the handler does not touch this activity's views
        // after destroy.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * 函数说明 : void 逻辑接口 返回值 :
     * 初始化相关控件，绑定点击事件
     */
    private void initView() {
        mWaitingBar = (WaitingBar) findViewById(MResource.getIdByName(this, "id", "waitingBars"));
        mWaitingBar.setVisibility(View.GONE);

        mShowResult = (TextView) findViewById(MResource.getIdByName(this, "id", "result"));
        mBtnReac = (Button) findViewById(MResource.getIdByName(this, "id", "re_action"));
        mBtnCheckR = (Button) findViewById(MResource.getIdByName(this, "id", "check_result"));
        mLinShowResult = (LinearLayout) findViewById(MResource.getIdByName(this, "id",
                "lin_show_result"));
        mLinShowResult.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                // The cancel dialog is offered only while an upload is running. Confirming it
                // stops the network call and both threads, then records and shows -120 as
                // cancelled by the user. The second button has no listener.
                if (mCanCheckBlackout) {
                    Dialog dialog = DialogUtil.createNormalDialog(ResultActivity.this, "\ufffd\ufffd\u02be",
                            "\ufffd\u01f7\ufffd\ufffd\u0436\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd",
                            "\u0237\ufffd\ufffd", new DialogInterface.OnClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog,
                                        int which) {
                                    mIsShowResult = false; // 不再展示结果
                                    mCanCheckBlackout = false;
                                    if (mUploadThread != null) {
                                        mUploadThread.breakOff(); // 终止网络通讯
                                    }
                                    ExitThread(); // 结束线程
                                    CollectInfoInstance.getInstance().endHelperThread(); // 结束线程
                                    mWaitingBar.setVisibility(View.GONE); // 取消动画
                                    mInfoInstance.clearResult(); // 复位
                                    mInfoInstance.setiCompareSucess(-120);// 设置认证结果操作
                                    showAuthResult(-120, null); // 显示认证结果
                                }
                            }, "\u0221\ufffd\ufffd", null);
                    dialog.show();
                }
            }
        });
        mBtnReac.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) { // 重新来一次操作
                // Resets the shared collection data before returning. FLAG_ACTIVITY_CLEAR_TOP
                // brings back an existing MainActivity and removes the activities above it.
                if(mInfoInstance != null){
                	mInfoInstance.Init();
                }
                Intent i = new Intent(getApplicationContext(), MainActivity.class);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);// 清除上面的活动
                startActivity(i);	// 启动活动

            }
        });
        mBtnCheckR.setOnClickListener(new View.OnClickListener() {
            /**
             * 查看认证结果，进入查看详情页面
             */
            @Override
            public void onClick(View v) {
                // Reuses this activity's own intent, pointed at DetailActivity, so any extras
                // passed here are forwarded.
                Intent resultDeatil = getIntent();
                resultDeatil.setClass(getApplicationContext(), DetailActivity.class);
                startActivity(resultDeatil);
            }
        });
    }

    /**
     * Always enables the end buttons. Codes map to text: 0 means success, -1 means unsure (warning
     * colour), -2, -12, -13, -14, -26 and -27 mean failed, -4 means liveness failed, -120 means
     * cancelled (smaller neutral text), and any other code shows "no result". All codes except 0
     * and -1 start from the danger colour.
     */
    private void showAuthResult(int iReturnCode, String info) {
        onNextOperationAbled(true);// 结束按钮可以点击
        mShowResult.setTextSize(22);
        if (iReturnCode == 0) {
            mShowResult.setText(MResource.getIdByName(this, "string",
                    "label_result_success"));
            mShowResult.setTextColor(this.getResources().getColor(
                    MResource.getIdByName(this, "color", "alert_success")));
        } else if (iReturnCode == -1) { // 如果图片比对为N,按此处理
            mShowResult.setText(MResource.getIdByName(this, "string",
                    "label_result_notsure"));
            mShowResult.setTextColor(this.getResources().getColor(
                    MResource.getIdByName(this, "color", "alert_warn")));
        } else {
            mShowResult.setTextColor(this.getResources().getColor(
                    MResource.getIdByName(this, "color", "alert_danger")));
            if (iReturnCode == -2
                    || iReturnCode == -12
                    || iReturnCode == -13
                	|| iReturnCode == -14
                	|| iReturnCode == -26
                	|| iReturnCode == -27) {
                mShowResult.setText(MResource.getIdByName(this, "string",
                        "label_result_fail")); // 当认证失败
            } else if (iReturnCode == -4) {
                mShowResult.setText(MResource.getIdByName(this, "string",
                        "label_auth_body_fail")); // 当活体认证失败
            } else if (iReturnCode == -120) {
                mShowResult.setText(MResource.getIdByName(this, "string",
                        "label_cancel_net"));// 人为取消界面
                mShowResult.setTextSize(15);
                mShowResult.setTextColor(this.getResources().getColor(
                        MResource.getIdByName(this, "color", "desc_right")));
            } else {
                mShowResult.setText(MResource.getIdByName(this, "string",
                        "label_result_none")); // 当认证过程出现异常，显示没有结果
            }
        }
    }

    /**
     * 函数说明 : void 逻辑接口
     * 
     * @param isAbled
     *            : 是否可以触发结束按钮控件 返回值 : 设置结束按钮状态（下一步按钮可否执行）
     */
    public void onNextOperationAbled(boolean isAbled) {
        // INVISIBLE rather than GONE keeps the buttons' layout space while they are hidden.
        if (isAbled) {
            mBtnCheckR.setVisibility(View.VISIBLE);
            mBtnReac.setVisibility(View.VISIBLE);
            mBtnCheckR.setClickable(true);
            mBtnReac.setClickable(true);
        } else {
            mBtnCheckR.setVisibility(View.INVISIBLE);
            mBtnReac.setVisibility(View.INVISIBLE);
            mBtnCheckR.setClickable(false);
            mBtnReac.setClickable(false);
        }
    }

    /**
     * 启动上传照片子线程
     */
    private void startThread() {
        // Allows only one upload thread at a time; because ExitThread sets the field to null, a
        // later call can start a new one.
        if (mUploadThread == null) {
            mUploadThread = new UploadPhotoThread(mInfoInstance, mHandler);
            mUploadThread.ThreadBegin();
        }
    }

    /**
     * 退出上传照片子线程
     */
    private void ExitThread() {
        // Called from the handler, the cancel dialog and onDestroy; setting the field to null
        // makes a second call do nothing.
        if (mUploadThread != null) {
            mUploadThread.ThreadEnd(); // 退出线程
            mUploadThread = null;
        }
    }

}
