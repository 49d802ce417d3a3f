package com.garlator.dyrz;

/**
 * 认证结果回调：宿主实现，每次认证结束时收到一个结果。
 */
public interface DYRZResult {

    void dyrzResultCallBack(DYRZResultBean dyrzResultBean);
}
