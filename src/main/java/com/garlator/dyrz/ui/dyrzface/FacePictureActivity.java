/*
 * Captures a best-face photo with CapturePicManager and then hands off to FaceAuthActivity.
 * onCreate builds the manager and registers this activity both as its callback and as an
 * ActivityManager entry. onResume attaches the capture view with the capture button hidden. When
 * the manager reports a best face, the photo's bytes go into the shared CollectInfoInstance as
 * selBuffer, FaceAuthActivity starts with the auth_type extra, and this activity finishes. Backing
 * out instead sends a cancel result to DYRZManager and closes all tracked activities.
 */
package com.garlator.dyrz.ui.dyrzface;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.R;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.drabetec.activity.FaceBaseActivity;
import com.drabetec.server.in.CollectInfoInstance;
import com.drabetec.server.out.CapturePicManager;
import com.drabetec.server.out.ManagerBaseInterface;
import com.drabetec.server.out.ServeOutCallBack;
import com.x.util.BmpUtil;

public class FacePictureActivity extends FaceBaseActivity implements
        ServeOutCallBack {

    /**
     * Held only while BestFaceNoticed converts it, then recycled and cleared.
     */
    private Bitmap mBestBmp;
    private ManagerBaseInterface mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_picture);
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        mManager = new CapturePicManager(this);
        mManager.setOutCallBack(this);
    }

    @Override
    public void BestFaceNoticed(int action) {
        mBestBmp = mManager.getFacePhoto();
        // A null photo skips storing selBuffer, but the flow still goes on to FaceAuthActivity.
        if (null != mBestBmp) {
            byte[] selBuffer = BmpUtil.Bitmap2Bytes(mBestBmp);
            CollectInfoInstance collectInfoInstance = CollectInfoInstance
                    .getInstance();
            if (collectInfoInstance != null) {
                collectInfoInstance.setSelBuffer(selBuffer);
            }
            // The bitmap is recycled after Bitmap2Bytes has produced selBuffer, so the bytes carry
            // the photo onward; the isRecycled check prevents a second recycle.
            if (!mBestBmp.isRecycled()) {
                mBestBmp.recycle();
                mBestBmp = null;
            }
        }

        Intent intent = new Intent(this, FaceAuthActivity.class);
        Bundle bundle = new Bundle();
        // Only auth_type is forwarded, defaulting to 3, so FaceAuthActivity receives no idCard
        // from here.
        bundle.putInt("auth_type", getIntent().getExtras().getInt("auth_type", 3));
        intent.putExtras(bundle);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        mManager.show((LinearLayout) findViewById(R.id.view_picture_parent));// 把控件添加到LinearLayout中
        // This runs after show on every resume, so each reattached view has the button hidden.
        mManager.setBtn(false);// 拍照按钮不显示
    }

    @Override
    protected void onPause() {
        super.onPause();
        mManager.pause();
        if (this.isFinishing()) {
            // The ActivityManager entry is dropped only when the activity is finishing.
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBack() {
        // Cancel reports code "1" with authType 3 and an empty token, then closes every tracked
        // activity.
        resultCallBack("1", "取消操作", "");
    }

    /**
     * 返回结果
     *
     * @param msg   返回说明
     * @param code  返回码
     * @param token
     */
    private void resultCallBack(String code, String msg, String token) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(3);
        bean.setToken(token);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
        ActivityManager.getInstance().closeAllActivity();
    }
}
