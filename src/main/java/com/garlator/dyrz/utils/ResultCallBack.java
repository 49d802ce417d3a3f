/*
 * Builds a DYRZResultBean from code, message, token, auth type and data, and hands it to the
 * result listener held by DYRZManager. It then closes the pages tracked by ActivityManager. The
 * three shorter overloads pass an empty string for a missing token or data.
 */
package com.garlator.dyrz.utils;

import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.model.DYRZManager;

/**
 * 把认证结果交给宿主的 DYRZResult，并关闭 SDK 打开的页面。
 */
public class ResultCallBack {

    public static void resultCallBack(String code, String msg, Integer authType) {
        resultCallBack(code, msg, "", authType, "");
    }

    public static void resultCallBack(String code, String msg, String token, Integer authType) {
        resultCallBack(code, msg, token, authType, "");
    }

    public static void resultCallBack(String code, String msg, Integer authType, String data) {
        resultCallBack(code, msg, "", authType, data);
    }

    public static void resultCallBack(String code, String msg, String token, Integer authType, String data) {
        DYRZResultBean bean = new DYRZResultBean();
        bean.setCode(code);
        bean.setMsg(msg);
        bean.setToken(token);
        bean.setAuthType(authType);
        bean.setData(data);
        DYRZManager.getInstance().getDyrzResult().dyrzResultCallBack(bean);
        // This runs after the callback, so the listener receives the result before the pages
        // close.
        ActivityManager.getInstance().closeAllActivity();
    }
}
