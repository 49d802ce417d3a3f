package com.garlator.dyrz.api;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;

import com.garlator.dyrz.ui.EShiMinResultActivity;
import com.garlator.dyrz.utils.ResultCallBack;

/**
 * e市民认证：交给 e市民 应用登录授权，其结果（data：{user, access_token}）回到 EShiMinResultActivity。
 * 设备上没有应用接手时返回 2000。
 */
public class AuthEShiMin {

    public static final String ACTION_AUTH = "com.garlator.dyrz.action.ESHIMIN_AUTH";

    private Integer auth_type = 7;

    public void authEShiMin(Activity activity) {
        Intent intent = new Intent(ACTION_AUTH);
        intent.putExtra("callback", new ComponentName(activity, EShiMinResultActivity.class));
        if (intent.resolveActivity(activity.getPackageManager()) == null) {
            ResultCallBack.resultCallBack("2000", "请确认e市民是否安装", auth_type);
            return;
        }
        activity.startActivity(intent);
    }
}
