package com.garlator.dyrz.model;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZSDK;

/**
 * 一次认证的共享状态：宿主回调、交易号、服务器环境，以及初始化时取得的商户信息。
 */
public class DYRZManager {

    private static volatile DYRZManager instance;

    private DYRZResult dyrzResult;
    private String transactionId;
    private Integer build = DYRZSDK.BUILD_RELEASE;
    private String appName;
    private String appLogo;
    private boolean appTrust;

    private DYRZManager() {
    }

    public static DYRZManager getInstance() {
        if (instance == null) {
            synchronized (DYRZManager.class) {
                if (instance == null) {
                    instance = new DYRZManager();
                }
            }
        }
        return instance;
    }

    public DYRZResult getDyrzResult() {
        return dyrzResult;
    }

    public void setDyrzResult(DYRZResult dyrzResult) {
        this.dyrzResult = dyrzResult;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public Integer getBuild() {
        return build;
    }

    public void setBuild(Integer build) {
        this.build = build;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppLogo(String appLogo) {
        this.appLogo = appLogo;
    }

    public boolean getAppTrust() {
        return appTrust;
    }

    public void setAppTrust(boolean appTrust) {
        this.appTrust = appTrust;
    }
}
