package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.model.OrgInfo;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Each public method turns a URL-style request into Bundle extras and starts MainActivity. It then
 * blocks the calling thread on the shared sLock until another thread notifies it, and returns what
 * Result holds. A missing or empty required parameter returns an error JSON with returnCode 10001
 * before anything is started. Any exception, including an interrupted wait, returns 10501 with the
 * exception message appended.
 */
public class UniTrust {
    //信号枚举对象
    public static final Object sLock = new Object();
    private Activity mContext = null;
    //返回值
    private String mStrResValue = "";
    //是否需要启用操作提示
    private boolean mBNeedTip = true;
    //是否为调试模式
    private boolean mBDebug = false;

    /**
     * Requires tokenID, authKeyID, commonName, paperType, paperNo and certType; validity is
     * optional. Returns the reply from Result, or an error JSON.
     */
    public String getApplyCertRequest(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            // URLEncoder.encode leaves a key made only of ASCII letters unchanged, so the lookup
            // still uses "tokenID". The value check encodes the value first, but encoding gives an
            // empty string only for an empty string, so this is still a null-or-empty test. The
            // null test runs first, so encode never receives null.
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(URLEncoder.encode(mapRequest.get("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }
            if (mapRequest.get(URLEncoder.encode("authKeyID")) == null || "".equals(mapRequest.get(URLEncoder.encode("authKeyID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("authKeyID", mapRequest.get(URLEncoder.encode("authKeyID")));
            }
            if (mapRequest.get(URLEncoder.encode("commonName")) == null || "".equals(URLEncoder.encode(mapRequest.get("commonName")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("commonName", mapRequest.get(URLEncoder.encode("commonName")));
            }

            if (mapRequest.get(URLEncoder.encode("paperType")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperType")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("paperType", mapRequest.get(URLEncoder.encode("paperType")));
            }
            if (mapRequest.get(URLEncoder.encode("paperNo")) == null || "".equals(mapRequest.get(URLEncoder.encode("paperNo")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("paperNo", mapRequest.get(URLEncoder.encode("paperNo")));
            }

            if (mapRequest.get(URLEncoder.encode("certType")) == null || "".equals(mapRequest.get(URLEncoder.encode("certType")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("certType", mapRequest.get(URLEncoder.encode("certType")));
            }

            // validity is optional
            if (mapRequest.get(URLEncoder.encode("validity")) != null && !"".equals(mapRequest.get(URLEncoder.encode("validity")))) {
                // An empty validity is treated like an absent one, so the key is left out of the
                // Bundle rather than stored empty.
                bd.putString("validity", mapRequest.get(URLEncoder.encode("validity")));
            }

            // Each method sends its own OperateState value to the same MainActivity. A new method
            // reusing an existing value would send a request indistinguishable by this key.
            bd.putString("OperateState", "71");
            bd.putBoolean("NeedTip", mBNeedTip);
            // Only this method passes IsDebug; the other methods send NeedTip alone.
            bd.putBoolean("IsDebug", mBDebug);
            call.putExtras(bd);
            // startActivity only queues the activity and returns at once, so nothing is ready
            // until the wait below ends. If this runs on the main thread, that thread is blocked
            // and cannot run the activity it just started.
            mContext.startActivity(call);

            // wait() must be called while holding sLock's monitor, otherwise it throws
            // IllegalMonitorStateException. Because sLock is static, every instance and every
            // method waits on the same object. A notify() wakes only one waiting thread, while
            // notifyAll() wakes all of them, and each then reads the same Result.
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    // The InterruptedException from wait() is rethrown as a plain Exception so the
                    // outer catch turns it into the 10501 reply. In that case Result is never
                    // read.
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            // ex.getMessage() may be null, which puts the text "null" after the comma.
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        // This is reached only after wait() returned normally. Whoever notifies sLock must have
        // stored the reply in Result first, since it is read immediately after waking.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, certID and newCertAlias, with no optional parameters.
     */
    public String ChangeCertAlias(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("newCertAlias")) == null || "".equals(mapRequest.get(URLEncoder.encode("newCertAlias")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("newCertAlias", mapRequest.get(URLEncoder.encode("newCertAlias")));
            }


            // Unlike getApplyCertRequest, no IsDebug extra is sent.
            bd.putString("OperateState", "78");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, certID and tbrCertSN; extensions and certPWD are forwarded only when
     * non-empty.
     */
    public String ModifyCert(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("tbrCertSN")) == null || "".equals(mapRequest.get(URLEncoder.encode("tbrCertSN")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tbrCertSN", mapRequest.get(URLEncoder.encode("tbrCertSN")));
            }

            // extensions and certPWD are optional
            if (mapRequest.get(URLEncoder.encode("extensions")) != null && !"".equals(mapRequest.get(URLEncoder.encode("extensions")))) {
                bd.putString("extensions", mapRequest.get(URLEncoder.encode("extensions")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certPWD")))) {
                bd.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bd.putString("OperateState", "80");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Only tokenID is required and forwarded.
     */
    public String userAutoLogin(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            bd.putString("OperateState", "81");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * tokenID is required; ifaaReq is forwarded only when present and non-empty, so tokenID alone
     * is enough to start the activity.
     */
    public String IFAARegister(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "83");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same parameter rules as IFAARegister: tokenID required, ifaaReq optional.
     */
    public String IFAAAuth(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "84");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same parameter rules as IFAARegister: tokenID required, ifaaReq optional.
     */
    public String IFAADeRegister(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "85");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same parameter rules as IFAARegister: tokenID required, ifaaReq optional.
     */
    public String IFAACheckStatus(final String strRequest) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return joError.toString();
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("ifaaReq")) != null && !"".equals(mapRequest.get(URLEncoder.encode("ifaaReq")))) {
                bd.putString("ifaaReq", mapRequest.get(URLEncoder.encode("ifaaReq")));
            }

            bd.putString("OperateState", "86");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    public String isSupportIFAA(final String strRequest) {
        try {
            WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();


            // No request parameter is forwarded; MainActivity receives only OperateState and
            // NeedTip.
            bd.putString("OperateState", "87");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return joError.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    //补充接口 获取账号所有组织
    public List<OrgInfo> getAcountAllOrgInfos(final String strRequest) {
        // Invalid input and any exception both return null, so callers cannot tell the two cases
        // apart from the result. The JSONObject built in each branch is not what the caller
        // receives.
        List<OrgInfo> lOrgInfo;
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            // An empty accountName is still rejected here, because encoding keeps an empty string
            // empty.
            if (mapRequest.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapRequest.get("accountName")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
            }

            bd.putString("OperateState", "88");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return null;
        }

        // The list is read only after wait() returned. It comes from
        // Result.getPayResultOrgInfoList, so mStrResValue is left as it was by this method.
        lOrgInfo = Result.getPayResultOrgInfoList();
        return lOrgInfo;
    }

    //补充接口 获取账号所有授权组织
    public List<OrgInfo> getAcountAllAuthOrgInfos(final String strRequest) {
        // Same parameter and null-return rules as getAcountAllOrgInfos; only the OperateState
        // value differs.
        List<OrgInfo> lOrgInfo;
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(strRequest);
            Intent call = new Intent(mContext, MainActivity.class);
            Bundle bd = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            if (mapRequest.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapRequest.get("accountName")))) {
                JSONObject joError = new JSONObject();
                joError.put("returnCode", 10001);
                joError.put("returnMsg", "请求参数格式错误");
                return null;
            } else {
                bd.putString("accountName", mapRequest.get(URLEncoder.encode("accountName")));
            }

            bd.putString("OperateState", "106");
            bd.putBoolean("NeedTip", mBNeedTip);
            call.putExtras(bd);
            mContext.startActivity(call);

            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {

                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        } catch (Exception ex) {
            JSONObject joError = new JSONObject();
            joError.put("returnCode", 10501);
            joError.put("returnMsg", "调用操作异常," + ex.getMessage());
            return null;
        }

        lOrgInfo = Result.getPayResultOrgInfoList();
        return lOrgInfo;
    }

}
