/*
 * Only four int constants, 1 to 4, and no instance state.
 */
package com.alderel.umplus.model;

public class OperationLog {

    // 操作日志类型（log表type列）
    public static final int LOG_TYPE_LOGIN = 1;
    public static final int LOG_TYPE_SIGN = 2;
    public static final int LOG_TYPE_SIGNEX = 3;
    public static final int LOG_TYPE_ENVELOP_DECRYPT = 4;
}
