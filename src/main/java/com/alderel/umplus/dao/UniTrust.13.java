package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.model.CertAppInfo;
import com.alderel.umplus.model.OrgInfo;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Each public method parses a URL-format request, checks its required fields and copies them into
 * Intent extras for MainActivity. Each also sends its own OperateState value. It then blocks the
 * calling thread on sLock until woken, and reads the outcome from Result.
 */
public class UniTrust
{
    private Activity mContext = null;                   //调用该函数的Activity
    private String mStrResValue = "";                   //结果的返回值
    private boolean mBNeedTip = true;                   //是否需要显示提示框
    /**
     * One monitor is shared by every instance, so all pending calls in the process wait on the
     * same object. notify wakes a single waiter and notifyAll wakes all of them, whichever request
     * each belongs to.
     */
    public static final Object sLock = new Object();

    /**
     * 根据客户机构名称查询机构信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字           参数含义
     *               ***********      **************
     *               tokenID          用户令牌
     *               commonName       客户机构名称
     *               accountName      会员号
     * @return 机构信息, 参数错误或调用异常时返回null
     */
    public OrgInfo getOrgInfoByCommonName(String strReq) {
        // Null is the only failure signal here. A missing parameter and a caught exception both
        // return null, so callers cannot tell them apart.
        OrgInfo retObj = null;
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            // The Intent is built before validation; if any check fails, it is dropped without
            // being sent.
            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();
            // Keys are looked up in URL-encoded form. For plain ASCII names such as "tokenID"
            // encoding leaves the text unchanged, so the lookup key equals the name. A null or
            // empty value stops the call before anything is launched.
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("commonName")) == null || "".equals(mapParams.get(URLEncoder.encode("commonName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("commonName", mapParams.get(URLEncoder.encode("commonName")));
            }

            // This test encodes the value rather than the key. Encoding an empty string gives an
            // empty string, so an empty accountName is still rejected. A null value is caught by
            // the first clause before encode is reached.
            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            // Each public method sends its own OperateState value; two methods sharing one value
            // could not be told apart from the extras alone.
            bundle.putString("OperateState", "89");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            // startActivity returns at once; the wait below is what makes this method synchronous.
            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    // wait() must hold the sLock monitor, hence the synchronized block; without it
                    // Java throws IllegalMonitorStateException. The thread stays here until
                    // another thread calls notify or notifyAll on sLock.
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    // Rethrown so that the outer catch turns an interrupt into the same failure
                    // result as any other exception.
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            // Any exception from parsing, building the Intent, launching or waiting ends here.
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        // Reached only after the wait returned normally; the outcome comes from Result, not from
        // MainActivity directly.
        retObj = Result.getPayResultOrgInfo();
        return retObj;

    }

    /**
     * 根据客户机构名称删除机构信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字           参数含义
     *               ***********      **************
     *               tokenID          用户令牌
     *               commonName       客户机构名称
     *               accountName      会员号
     * @return JSON格式的结果字符串
     */
    public String deleteOrgInfoByCommonName(String strReq) {
        // Returns a JSON string. returnCode is 10001 when a required parameter is null or empty,
        // and 10501 with the exception message appended when the call fails. Otherwise it is the
        // string Result supplies.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);

            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("commonName")) == null || "".equals(mapParams.get(URLEncoder.encode("commonName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("commonName", mapParams.get(URLEncoder.encode("commonName")));
            }

            // An empty accountName is rejected because encoding an empty value yields an empty
            // string; a null value short-circuits in the first clause.
            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "90");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            // e.getMessage() may be null; string concatenation then appends the text "null".
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        // mStrResValue keeps the latest result on this instance until the next String-returning
        // call overwrites it.
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 根据证书序列号查询证书个人基本信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字         参数含义
     *               ***********    **************
     *               tokenID        用户令牌
     *               certSN         证书序列号
     *               accountName    会员号
     * @return 证书信息, 参数错误或调用异常时返回null
     */
    public CertAppInfo getCertAppInfoByCertSN(String strReq) {
        // Same flow as getOrgInfoByCommonName, with certSN required in place of commonName. Every
        // failure returns null.
        CertAppInfo retObj = null;
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("certSN")) == null || "".equals(mapParams.get(URLEncoder.encode("certSN")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("certSN", mapParams.get(URLEncoder.encode("certSN")));
            }

            // Same accountName rule as above: an empty value stays empty after encoding and is
            // rejected.
            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "91");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }


        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        // The same Result getter serves getCertAppInfoByID and getAllCertAppInfo; only the request
        // extras and OperateState differ.
        retObj = Result.getPayResultCertAppInfo();
        return retObj;

    }

    /**
     * 根据证书ID查询证书个人基本信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字         参数含义
     *               ***********    **************
     *               tokenID        用户令牌
     *               certID         证书ID
     *               accountName    会员号
     * @return 证书信息, 参数错误或调用异常时返回null
     */
    public CertAppInfo getCertAppInfoByID(String strReq) {
        // Identical to getCertAppInfoByCertSN except that certID is required instead of certSN.
        // Every failure returns null.
        CertAppInfo retObj = null;
        try {
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("certID")) == null || "".equals(mapParams.get(URLEncoder.encode("certID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("certID", mapParams.get(URLEncoder.encode("certID")));
            }

            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "92");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        retObj = Result.getPayResultCertAppInfo();
        return retObj;

    }

    /**
     * 查询所有证书个人基本信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字              参数含义
     *               ***********         **************
     *               tokenID             用户令牌
     *               accountName         会员号
     * @return 证书信息, 参数错误或调用异常时返回null
     */
    public CertAppInfo getAllCertAppInfo(String strReq) {
        // Only tokenID and accountName are required; no certificate key is put in the extras.
        CertAppInfo retObj = null;
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("accountName")) == null || "".equals(URLEncoder.encode(mapParams.get("accountName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return retObj;
            } else {
                bundle.putString("accountName", mapParams.get(URLEncoder.encode("accountName")));
            }

            bundle.putString("OperateState", "93");
            bundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(bundle);
            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return retObj;
        }
        retObj = Result.getPayResultCertAppInfo();
        return retObj;

    }

    /**
     * 提交机构数据进行机构认证
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                 参数含义
     *               ************           ****************
     *               tokenID                用户令牌
     *               orgName                机构名称
     *               paperType              证件类型
     *               paperNO                证件号
     *               LRName                 法人姓名
     *               LRPaperType            法人证件类型
     *               LRPaperNO              法人证件号
     * @return JSON格式的结果字符串
     */
    public String AuthOrg(String strReq){

        // All seven parameters are required, including the three LR fields that VerifyOrg treats
        // as optional. Checks run in the listed order, and the first null or empty one returns
        // 10001.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("orgName")) == null || "".equals(mapParams.get(URLEncoder.encode("orgName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("orgName", mapParams.get(URLEncoder.encode("orgName")));
            }

            if (mapParams.get(URLEncoder.encode("paperType")) == null || "".equals(mapParams.get(URLEncoder.encode("paperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperType", mapParams.get(URLEncoder.encode("paperType")));
            }

            if (mapParams.get(URLEncoder.encode("paperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("paperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperNO", mapParams.get(URLEncoder.encode("paperNO")));
            }

            if (mapParams.get(URLEncoder.encode("LRName")) == null || "".equals(mapParams.get(URLEncoder.encode("LRName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("LRName", mapParams.get(URLEncoder.encode("LRName")));
            }

            if (mapParams.get(URLEncoder.encode("LRPaperType")) == null || "".equals(mapParams.get(URLEncoder.encode("LRPaperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("LRPaperType", mapParams.get(URLEncoder.encode("LRPaperType")));
            }

            if (mapParams.get(URLEncoder.encode("LRPaperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("LRPaperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("LRPaperNO", mapParams.get(URLEncoder.encode("LRPaperNO")));
            }

            bundle.putString("OperateState", "94");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            // Unlike the object-returning methods, failures here come back as a JSON string, never
            // null.
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 校验机构信息
     *
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                  参数含义
     *               ************            ****************
     *               tokenID                用户令牌
     *               orgName                机构名称
     *               paperType              证件类型
     *               paperNO                证件号
     *               LRName                 法人姓名(可选)
     *               LRPaperType            法人证件类型(可选)
     *               LRPaperNO              法人证件号(可选)
     * @return JSON格式的结果字符串
     */
    public String VerifyOrg(String strReq){
        // orgName, paperType and paperNO are required as in AuthOrg. The LR fields are passed on
        // only when given.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            if (mapParams.get(URLEncoder.encode("orgName")) == null || "".equals(mapParams.get(URLEncoder.encode("orgName")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("orgName", mapParams.get(URLEncoder.encode("orgName")));
            }

            if (mapParams.get(URLEncoder.encode("paperType")) == null || "".equals(mapParams.get(URLEncoder.encode("paperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperType", mapParams.get(URLEncoder.encode("paperType")));
            }

            if (mapParams.get(URLEncoder.encode("paperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("paperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperNO", mapParams.get(URLEncoder.encode("paperNO")));
            }

            // Optional fields are put only when present and non-empty, so an empty value leaves
            // the key absent from the extras rather than set to "".
            if (!(mapParams.get(URLEncoder.encode("LRName")) == null) && !"".equals(mapParams.get(URLEncoder.encode("LRName")))){
                bundle.putString("LRName", mapParams.get(URLEncoder.encode("LRName")));
            }

            if (!(mapParams.get(URLEncoder.encode("LRPaperType")) == null) && !"".equals(mapParams.get(URLEncoder.encode("LRPaperType")))){
                bundle.putString("LRPaperType", mapParams.get(URLEncoder.encode("LRPaperType")));
            }

            if (!(mapParams.get(URLEncoder.encode("LRPaperNO")) == null) && !"".equals(mapParams.get(URLEncoder.encode("LRPaperNO")))){
                bundle.putString("LRPaperNO", mapParams.get(URLEncoder.encode("LRPaperNO")));
            }

            bundle.putString("OperateState", "109");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 根据证件类型和证件号获取机构信息
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                  参数含义
     *               ************            ****************
     *               tokenID                用户令牌
     *               paperType              证件类型
     *               paperNO                证件号
     * @return JSON格式的结果字符串
     */
    public String GetOrgInfo(String strReq) {
        // Requires tokenID, paperType and paperNO. The organisation is selected by paper type and
        // number, not by name.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }
            if (mapParams.get(URLEncoder.encode("paperType")) == null || "".equals(mapParams.get(URLEncoder.encode("paperType")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperType", mapParams.get(URLEncoder.encode("paperType")));
            }

            if (mapParams.get(URLEncoder.encode("paperNO")) == null || "".equals(mapParams.get(URLEncoder.encode("paperNO")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("paperNO", mapParams.get(URLEncoder.encode("paperNO")));
            }

            bundle.putString("OperateState", "131");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * 获取银行列表信息
     * @param strReq URL格式字符串,参数如下:
     *               参数名字                  参数含义
     *               ************            ****************
     *               tokenID                用户令牌
     * @return JSON格式的结果字符串
     */
    public String GetBankList(String strReq){
        // Only tokenID is checked and forwarded; any other parameters in strReq are ignored.
        try {
            //处理外部请求参数
            Map<String, String> mapParams = WebUtil.getURLRequest(strReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapParams.get(URLEncoder.encode("tokenID")) == null || "".equals(mapParams.get(URLEncoder.encode("tokenID")))) {
                JSONObject temp = new JSONObject();
                temp.put("returnCode", 10001);
                temp.put("returnMsg", "\u8bf7\u6c42\u53c2\u6570\u683c\u5f0f\u9519\u8bef");
                return temp.toString();
            } else {
                bundle.putString("tokenID", mapParams.get(URLEncoder.encode("tokenID")));
            }

            bundle.putString("OperateState", "113");
            bundle.putBoolean("NeedTip", mBNeedTip);

            intent.putExtras(bundle);

            mContext.startActivity(intent);
            // Blocks like the other methods, even though only a token is sent.
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        }
        catch (Exception e) {
            JSONObject temp = new JSONObject();
            temp.put("returnCode", 10501);
            temp.put("returnMsg", "\u8c03\u7528\u64cd\u4f5c\u5f02\u5e38," + e.getMessage());
            return temp.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }
}
