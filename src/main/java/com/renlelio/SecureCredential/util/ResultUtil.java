package com.renlelio.SecureCredential.util;

import java.util.Hashtable;

/**
 * Turns results of the crypto core and of the credential server into the SDK's result codes: 0
 * done, else one of the codes below (or the core's own code).
 */
public class ResultUtil {

    public static final int NET_ERROR = -50;
    public static final int RESPONSE_ERROR = -51;
    public static final int BUSINESS_ERROR = -52;

    private static final String TAG = "ResultUtil";

    public static int CoreComponentResultCheck(int result) {
        if (result != 0) {
            GetLog.ShowLog(TAG, "core component result:" + result, "E");
        }
        return result;
    }

    /** 0 when body is a Response whose ResultCode is 0. */
    public static int resultCheck(String body) {
        Hashtable<?, ?> fields = XmlUtil.parse(body);
        if (fields == null || !"0".equals(fields.get("ResultCode"))) {
            GetLog.ShowLog(TAG, "server result:" + (fields == null ? null : fields.get("ResultDesc")), "E");
            return RESPONSE_ERROR;
        }
        return 0;
    }

    public static int businessCheck(int businessCode) {
        return businessCode == 0 ? 0 : BUSINESS_ERROR;
    }

    public static int NetResultCheck(int httpStatus) {
        GetLog.ShowLog(TAG, "http status:" + httpStatus, "E");
        return httpStatus == 200 ? 0 : NET_ERROR;
    }
}
