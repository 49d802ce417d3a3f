package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Bridges a URL-style request string to MainActivity and hands back a JSON string. Each Apply call
 * starts the activity and then blocks its caller until sLock is notified.
 */
public class UniTrust {

    /**
     * Lock the caller blocks on until the started activity has produced a result.
     */
    public static final Object sLock = new Object();

    /**
     * Must be set before any Apply call. It builds the Intent and starts the activity, and a null
     * context ends in the catch-all reply with code 10001.
     */
    private Activity mContext = null;

    /**
     * Holds the reply of the most recent completed call. Every Apply call overwrites it.
     */
    private String mStrResValue = "";

    private boolean mBNeedTip = true;

    /**
     * Issues a certificate request. tokenID, commonName, paperType, paperNO and certType are
     * required, and a null or empty value returns code 10001 without starting the activity.
     * validity, certPWD, devType and extInfos are optional. The calling thread blocks until sLock
     * is notified.
     */
    public String ApplyCert(String strJsonReq) {
        try {
            // The request is parsed into key/value pairs. Plain ASCII keys encode to themselves,
            // so URLEncoder.encode("tokenID") looks up the same entry as "tokenID".
            Map<String, String> mapRes = WebUtil.getURLRequest(strJsonReq);

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // Required fields are checked in order and the first failure returns at once. Values
            // already put into the bundle are dropped along with it, and nothing is started.
            if (mapRes.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRes.get("tokenID")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("tokenID", mapRes.get(URLEncoder.encode("tokenID")));
            }

            if (mapRes.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRes.get("commonName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("commonName", mapRes.get(URLEncoder.encode("commonName")));
            }
            if (mapRes.get(URLEncoder.encode("paperType")) == null || "".equals(mapRes.get(URLEncoder.encode("paperType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperType", mapRes.get(URLEncoder.encode("paperType")));
            }
            if (mapRes.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRes.get(URLEncoder.encode("paperNO")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperNO", mapRes.get(URLEncoder.encode("paperNO")));
            }
            if (mapRes.get(URLEncoder.encode("certType")) == null || "".equals(mapRes.get(URLEncoder.encode("certType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certType", mapRes.get(URLEncoder.encode("certType")));
            }

            // An optional field is copied only when non-empty, so MainActivity sees the key as
            // absent rather than as "".
            if (mapRes.get(URLEncoder.encode("validity")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("validity")))) {
                    bundle.putString("validity", mapRes.get(URLEncoder.encode("validity")));
                }
            }

            if (mapRes.get(URLEncoder.encode("certPWD")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("certPWD")))) {
                    bundle.putString("certPWD", mapRes.get(URLEncoder.encode("certPWD")));
                }
            }

            if (mapRes.get(URLEncoder.encode("devType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("devType")))) {
                    bundle.putString("devType", mapRes.get(URLEncoder.encode("devType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("extInfos")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("extInfos")))) {
                    bundle.putString("extInfos", mapRes.get(URLEncoder.encode("extInfos")));
                }
            }

            // OperateState is the only extra that differs among the three Apply methods.
            bundle.putString("OperateState", "4");
            // NeedTip always carries mBNeedTip, which starts as true.
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);
            mContext.startActivity(intent);
            // The extras must be in the intent before startActivity. The wait must come after it,
            // because the result is read only once this thread is woken.
            synchronized (sLock) {
                try {
                    // sLock is static, so callers on every instance wait on the same monitor. A
                    // single notify wakes only one of them.
                    sLock.wait();
                } catch (InterruptedException e) {
                    // An interrupt also ends the wait. The method then still returns whatever
                    // Result holds at that moment.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception from parsing, building the intent or starting the activity gets the
            // same code-10001 reply as a missing parameter.
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", 10001);
            jsonObject.put("returnMsg", "请求参数格式错误");
            return jsonObject.toString();
        }

        // The reply comes from Result, not from the bundle, and is returned unchanged.
        mStrResValue = Result.getPayResult();

        return mStrResValue;
    }

    /**
     * Same flow and field rules as ApplyCert. The only difference in what is sent is OperateState
     * "95".
     */
    public String ApplyPersonCertLite(String strJsonReq) {
        try {
            Map<String, String> mapRes = WebUtil.getURLRequest(strJsonReq);

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRes.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRes.get("tokenID")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("tokenID", mapRes.get(URLEncoder.encode("tokenID")));
            }

            if (mapRes.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRes.get("commonName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("commonName", mapRes.get(URLEncoder.encode("commonName")));
            }
            if (mapRes.get(URLEncoder.encode("paperType")) == null || "".equals(mapRes.get(URLEncoder.encode("paperType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperType", mapRes.get(URLEncoder.encode("paperType")));
            }
            if (mapRes.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRes.get(URLEncoder.encode("paperNO")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperNO", mapRes.get(URLEncoder.encode("paperNO")));
            }
            if (mapRes.get(URLEncoder.encode("certType")) == null || "".equals(mapRes.get(URLEncoder.encode("certType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certType", mapRes.get(URLEncoder.encode("certType")));
            }

            if (mapRes.get(URLEncoder.encode("validity")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("validity")))) {
                    bundle.putString("validity", mapRes.get(URLEncoder.encode("validity")));
                }
            }

            if (mapRes.get(URLEncoder.encode("certPWD")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("certPWD")))) {
                    bundle.putString("certPWD", mapRes.get(URLEncoder.encode("certPWD")));
                }
            }

            if (mapRes.get(URLEncoder.encode("devType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("devType")))) {
                    bundle.putString("devType", mapRes.get(URLEncoder.encode("devType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("extInfos")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("extInfos")))) {
                    bundle.putString("extInfos", mapRes.get(URLEncoder.encode("extInfos")));
                }
            }

            // This value is the sole difference between this method and ApplyCert.
            bundle.putString("OperateState", "95");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);
            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", 10001);
            jsonObject.put("returnMsg", "请求参数格式错误");
            return jsonObject.toString();
        }

        // The reply is read only after the wait returns, which can also happen by interrupt.
        mStrResValue = Result.getPayResult();

        return mStrResValue;
    }

    /**
     * Issues an organisation certificate request. tokenID, commonName, paperType, paperNO,
     * certType, agentName, agentMobile and certLevel are required. The remaining fields, including
     * partnerReqNO and the identifiers from creditNumber to insuranceNumber, are copied only when
     * non-empty. The calling thread blocks until sLock is notified.
     */
    public String ApplyOrgCert(String strJsonReq) {
        try {
            Map<String, String> mapRes = WebUtil.getURLRequest(strJsonReq);

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRes.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRes.get("tokenID")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("tokenID", mapRes.get(URLEncoder.encode("tokenID")));
            }

            // partnerReqNO is optional even though it sits between required fields. A missing key
            // skips it without returning an error.
            if (mapRes.get(URLEncoder.encode("partnerReqNO")) != null) {
                if (!"".equals(URLEncoder.encode(mapRes.get("partnerReqNO")))) {
                    bundle.putString("partnerReqNO", mapRes.get(URLEncoder.encode("partnerReqNO")));
                }
            }

            if (mapRes.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRes.get("commonName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("commonName", mapRes.get(URLEncoder.encode("commonName")));
            }

            if (mapRes.get(URLEncoder.encode("paperType")) == null || "".equals(mapRes.get(URLEncoder.encode("paperType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperType", mapRes.get(URLEncoder.encode("paperType")));
            }

            if (mapRes.get(URLEncoder.encode("paperNO")) == null || "".equals(mapRes.get(URLEncoder.encode("paperNO")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("paperNO", mapRes.get(URLEncoder.encode("paperNO")));
            }
            if (mapRes.get(URLEncoder.encode("certType")) == null || "".equals(mapRes.get(URLEncoder.encode("certType")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certType", mapRes.get(URLEncoder.encode("certType")));
            }
            // None of the organisation identifiers is required here. A request with all of them
            // missing still passes this stage.
            if (mapRes.get(URLEncoder.encode("creditNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("creditNumber")))) {
                    bundle.putString("creditNumber", mapRes.get(URLEncoder.encode("creditNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("organizationCode")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("organizationCode")))) {
                    bundle.putString("organizationCode", mapRes.get(URLEncoder.encode("organizationCode")));
                }
            }
            if (mapRes.get(URLEncoder.encode("icRegistrationNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("icRegistrationNumber")))) {
                    bundle.putString("icRegistrationNumber", mapRes.get(URLEncoder.encode("icRegistrationNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("taxationNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("taxationNumber")))) {
                    bundle.putString("taxationNumber", mapRes.get(URLEncoder.encode("taxationNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("institutionsNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("institutionsNumber")))) {
                    bundle.putString("institutionsNumber", mapRes.get(URLEncoder.encode("institutionsNumber")));
                }
            }

            if (mapRes.get(URLEncoder.encode("insuranceNumber")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("insuranceNumber")))) {
                    bundle.putString("insuranceNumber", mapRes.get(URLEncoder.encode("insuranceNumber")));
                }
            }


            // The agent name and mobile are required. The other agent fields that follow are
            // optional.
            if (mapRes.get(URLEncoder.encode("agentName")) == null || "".equals(mapRes.get(URLEncoder.encode("agentName")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("agentName", mapRes.get(URLEncoder.encode("agentName")));
            }
            if (mapRes.get(URLEncoder.encode("agentMobile")) == null || "".equals(mapRes.get(URLEncoder.encode("agentMobile")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("agentMobile", mapRes.get(URLEncoder.encode("agentMobile")));
            }

            if (mapRes.get(URLEncoder.encode("agentPaperType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("agentPaperType")))) {
                    bundle.putString("agentPaperType", mapRes.get(URLEncoder.encode("agentPaperType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("agentPaperNO")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("agentPaperNO")))) {
                    bundle.putString("agentPaperNO", mapRes.get(URLEncoder.encode("agentPaperNO")));
                }
            }

            if (mapRes.get(URLEncoder.encode("agentEmail")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("agentEmail")))) {
                    bundle.putString("agentEmail", mapRes.get(URLEncoder.encode("agentEmail")));
                }
            }

            // certLevel is required only in this method. The two other Apply methods do not read
            // it.
            if (mapRes.get(URLEncoder.encode("certLevel")) == null || "".equals(mapRes.get(URLEncoder.encode("certLevel")))) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("returnCode", 10001);
                jsonObject.put("returnMsg", "请求参数格式错误");
                return jsonObject.toString();
            } else {
                bundle.putString("certLevel", mapRes.get(URLEncoder.encode("certLevel")));
            }

            if (mapRes.get(URLEncoder.encode("validity")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("validity")))) {
                    bundle.putString("validity", mapRes.get(URLEncoder.encode("validity")));
                }
            }

            if (mapRes.get(URLEncoder.encode("certPWD")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("certPWD")))) {
                    bundle.putString("certPWD", mapRes.get(URLEncoder.encode("certPWD")));
                }
            }

            if (mapRes.get(URLEncoder.encode("devType")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("devType")))) {
                    bundle.putString("devType", mapRes.get(URLEncoder.encode("devType")));
                }
            }

            if (mapRes.get(URLEncoder.encode("extInfos")) != null) {
                if (!"".equals(mapRes.get(URLEncoder.encode("extInfos")))) {
                    bundle.putString("extInfos", mapRes.get(URLEncoder.encode("extInfos")));
                }
            }

            // This is the only OperateState value used for organisation requests. The wait,
            // interrupt and error handling below match ApplyCert.
            bundle.putString("OperateState", "82");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);
            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("returnCode", 10001);
            jsonObject.put("returnMsg", "请求参数格式错误");
            return jsonObject.toString();
        }

        // The reply is read only after the wait returns, which can also happen by interrupt.
        mStrResValue = Result.getPayResult();

        return mStrResValue;
    }

}
