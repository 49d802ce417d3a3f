/*
 * Runs a liveness check through BodyCheckManager and passes its outcome on. onCreate builds the
 * manager and registers the activity with ActivityManager. Each onResume reconfigures the check,
 * taking difficulty from the birth year in an 18-character idCard extra, and attaches its view.
 * The manager then calls detectionOk or onBack. Success stores the captured bitmaps and packaged
 * photo data in the shared CollectInfoInstance and starts AuthFace or AuthFaceWithAlipay; failure
 * or cancel reports a DYRZResultBean to DYRZManager and calls closeAllActivity.
 */
package com.garlator.dyrz.ui.dyrzface;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.R;
import com.garlator.dyrz.api.AuthFace;
import com.garlator.dyrz.api.AuthFaceWithAlipay;
import com.garlator.dyrz.model.DYRZManager;
import com.garlator.dyrz.utils.ActivityManager;
import com.garlator.dyrz.utils.Utils;
import com.drabetec.activity.FaceBaseActivity;
import com.drabetec.server.in.CollectInfoInstance;
import com.drabetec.server.out.BodyCheckBaseInterface;
import com.drabetec.server.out.BodyCheckManager;
import com.drabetec.server.out.BodyServerOutCallBack;
import com.x.util.Check;

import java.util.List;

public class FaceAuthActivity extends FaceBaseActivity implements
        BodyServerOutCallBack {

    /**
     * Created in onCreate; onResume configures it, onPause pauses it and detectionOk reads its
     * captured results.
     */
    private BodyCheckBaseInterface mManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_face_auth);
        // Registered under its local class name so that onPause can remove it and resultCallBack's
        // closeAllActivity covers it.
        ActivityManager.getInstance().putActivity(getLocalClassName(), this);
        mManager = new BodyCheckManager(this);
    }

    @Override
    protected void onResume() {
        // All settings are reapplied on every resume, before show attaches the view again, so a
        // return from a pause repeats the same configuration.
        super.onResume();
        // 设置照片数量
        mManager.setPictureNum(3);
        // 设置动作类型
        mManager.setActType(7);
        // 设置动作次数
        mManager.setActCount(3);
        // 设置动作难度：55岁以上降低难度
        String idCardStr = getIntent().getExtras().getString("idCard");
        // The characters at indexes 6 to 9, from substring(6, 10), form the four-digit year string
        // given to Utils.getCurrentAge; a missing idCard or one of any other length keeps
        // difficulty 1.
        if (idCardStr != null && idCardStr.length() == 18) {
            int age = Utils.getCurrentAge(idCardStr.substring(6, 10));
            // The test is strictly greater than: an age of 55 still gets difficulty 1, while 56
            // gets 0.
            if (age > 55) {
                mManager.setActDifficult(0);
            } else {
                mManager.setActDifficult(1);
            }
        } else {
            mManager.setActDifficult(1);
        }

        mManager.isOpenTick(false);
        // 注册回调监听，并准备使用
        mManager.setOutCallBack(this);
        // 把控件添加到布局中
        mManager.show((LinearLayout) findViewById(R.id.view_bodycheck_parent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mManager != null) {
            mManager.pause();
        }
        // Only a finishing activity is removed from ActivityManager; an ordinary pause leaves it
        // registered.
        if (this.isFinishing()) {
            ActivityManager.getInstance().closeActivity(getLocalClassName());
        }
    }

    @Override
    public void detectionOk(boolean isSuccess) {
        if (isSuccess) {
            List<Bitmap> bmps = mManager.getBmpList();
            String strPhotoBase64 = mManager.getPackagedData();
            CollectInfoInstance collectInfoInstance = CollectInfoInstance
                    .getInstance();
            // If no shared instance is returned, these writes are skipped, but authentication
            // below still starts.
            if (collectInfoInstance != null) {
                collectInfoInstance.setBodyBmps(bmps);
                collectInfoInstance.setBodySuccess(isSuccess);
                // isgetData is true unless Check.IsStringNULL reports the packaged string as
                // empty.
                collectInfoInstance.setIsgetData(Check.IsStringNULL(strPhotoBase64) ? false : true);
                collectInfoInstance.setStrPhotoBase64(strPhotoBase64);
            }
            // auth_type defaults to 3 when absent; 3 selects AuthFace, and any other value selects
            // AuthFaceWithAlipay.
            int auth_type = getIntent().getExtras().getInt("auth_type", 3);
            if (auth_type == 3) {
                AuthFace.getInstance().authFace();
            } else {
                AuthFaceWithAlipay.getInstance().authFace();
            }
            // On success this class sends no DYRZResultBean; it finishes after starting
            // authentication.
            this.finish();
        } else {
            // A failed check reports code 1004 and then closes all tracked activities.
            resultCallBack("1004", "活体检测失败", "");
        }
    }

    @Override
    public void onBack() {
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
        // authType is fixed at 3 whatever the auth_type extra held; for example, onBack sends code
        // "1", authType 3 and an empty token.
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setAuthType(3);
        bean.setToken(token);
        // The result reaches the DYRZManager listener before closeAllActivity runs on the registry
        // this activity joined in onCreate.
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
        ActivityManager.getInstance().closeAllActivity();
    }
}
