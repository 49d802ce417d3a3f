package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Bridges URL-style requests to MainActivity. Each public method checks its parameters, packs them
 * with an OperateState code into the launch Intent, starts the screen, and then blocks the calling
 * thread on sLock. It reads the outcome from Result once woken.
 */
public class UniTrust {
	/**
	 * One static lock is shared by every instance and every method, and Result is shared too. Only
	 * one operation should be in flight at a time, because a notify cannot tell which waiting call
	 * it is meant for.
	 */
	public static final Object sLock = new Object();
    /**
     * Used both to build the Intent and to call startActivity, so it must hold an Activity before
     * any public method runs.
     */
    private Activity mContext = null; // 上下文，作用于成员函数
    /**
     * Holds the last successful result. Error paths return their JSON directly and leave it
     * unchanged.
     */
    private String mStrResValue = ""; // 调用返回字符串
    /**
     * Passed to the screen as the NeedTip extra on every call. Defaults to true.
     */
    private boolean mBNeedTip = true; //是否需要结果提示

	//获取CN项对应的证书
	public List<Cert> getAcountCertsByCommonName(String strInputParams) {
        // Requires tokenID, accountName and commonName. Returns the certificate list from Result
        // once the screen finishes. Returns null for a missing or empty parameter or for any
        // exception, so null alone does not say which failure happened.
        try {
            // Keys are looked up by their URL-encoded names. The plain ASCII names used here
            // encode to themselves, e.g. "tokenID" stays "tokenID".
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            // The first required parameter found missing or empty ends the call before any screen
            // is launched.
            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return null;
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            // The null test runs first, so the encode call on the right only ever sees a non-null
            // value. An empty value encodes to an empty string and is rejected.
            if(params.get(URLEncoder.encode("accountName"))==null || "".equals(URLEncoder.encode(params.get("accountName")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return null;
            }
            mBundle.putString("accountName", params.get(URLEncoder.encode("accountName")));

            if(params.get(URLEncoder.encode("commonName"))==null || "".equals(URLEncoder.encode(params.get("commonName")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return null;
            }
            mBundle.putString("commonName", params.get(URLEncoder.encode("commonName")));
            // Each method here sets a different OperateState value on the extras it sends to
            // MainActivity.
            mBundle.putString("OperateState", "126");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            // startActivity returns at once. The wait below is what makes this method synchronous.
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    // wait() releases sLock and blocks until another thread calls notify or
                    // notifyAll on sLock. The caller must not be the main thread, because the
                    // launched screen needs that thread to run.
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An interrupt is rethrown so the outer catch reports it like any other
                    // failure.
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any exception, including a failed launch or an interrupt, ends this method with
            // null.
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return null;
        }
        // Read only after the wait returns. The screen side must store its result in Result before
        // notifying sLock, or a stale value is returned.
        return Result.getPayResultCertList();
	}

    /**
     * Requires tokenID, certID and sealState; OperateState is 127. Returns the JSON string from
     * Result, or a JSON error string.
     */
    public String setSealState(String strInputParams) {
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                // Validation failures are returned as a JSON string with returnCode 10001 rather
                // than thrown.
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("certID"))==null || "".equals(params.get(URLEncoder.encode("certID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("certID", params.get(URLEncoder.encode("certID")));

            if(params.get(URLEncoder.encode("sealState"))==null || "".equals(params.get(URLEncoder.encode("sealState")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("sealState", params.get(URLEncoder.encode("sealState")));
            mBundle.putString("OperateState", "127");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure becomes returnCode 10501 with the exception message appended. A
            // message-less exception appends the text "null" through string concatenation.
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        // Reached only when the wait returned normally.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and appID; OperateState is 128. The return rules match setSealState.
     */
    public String IsValidApplication(String strInputParams) {
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("appID"))==null || "".equals(params.get(URLEncoder.encode("appID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("appID", params.get(URLEncoder.encode("appID")));

            mBundle.putString("OperateState", "128");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, bizType and bizTime, with message and appID optional. OperateState is 129.
     */
    public String UploadRecord(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("bizType"))==null || "".equals(params.get(URLEncoder.encode("bizType")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            mBundle.putString("bizType", params.get(URLEncoder.encode("bizType")));

            if(params.get(URLEncoder.encode("bizTime"))==null || "".equals(params.get(URLEncoder.encode("bizTime")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("bizTime", params.get(URLEncoder.encode("bizTime")));

            // Optional values are put only when present and non-empty. Otherwise the key is absent
            // from the extras, not set to an empty string.
            if(params.get(URLEncoder.encode("message"))!=null && !"".equals(params.get(URLEncoder.encode("message")))){
                mBundle.putString("message", params.get(URLEncoder.encode("message")));
            }

            if(params.get(URLEncoder.encode("appID"))!=null && !"".equals(params.get(URLEncoder.encode("appID")))){
                mBundle.putString("appID", params.get(URLEncoder.encode("appID")));
            }

            mBundle.putString("OperateState", "129");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID, paperType and paperNO; OperateState is 130.
     */
    public String GetSealPics(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("paperType"))==null || "".equals(params.get(URLEncoder.encode("paperType")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("paperType", params.get(URLEncoder.encode("paperType")));

            if(params.get(URLEncoder.encode("paperNO"))==null || "".equals(params.get(URLEncoder.encode("paperNO")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("paperNO", params.get(URLEncoder.encode("paperNO")));

            mBundle.putString("OperateState", "130");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and issuerName; OperateState is 132.
     */
    public String GetCertChain(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("issuerName"))==null || "".equals(params.get(URLEncoder.encode("issuerName")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("issuerName", params.get(URLEncoder.encode("issuerName")));

            mBundle.putString("OperateState", "132");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and qrCodeSN; OperateState is 133.
     */
    public String GetQRCodeInfo(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("qrCodeSN"))==null || "".equals(params.get(URLEncoder.encode("qrCodeSN")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("qrCodeSN", params.get(URLEncoder.encode("qrCodeSN")));

            mBundle.putString("OperateState", "133");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and signBizNO; OperateState is 134.
     */
    public String GetSignBizData(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("signBizNO"))==null || "".equals(params.get(URLEncoder.encode("signBizNO")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("signBizNO", params.get(URLEncoder.encode("signBizNO")));

            mBundle.putString("OperateState", "134");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and signBizNO, with signValue and errMsg optional and each forwarded only
     * when non-empty. OperateState is 135.
     */
    public String UploadSignValue(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("signBizNO"))==null || "".equals(params.get(URLEncoder.encode("signBizNO")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("signBizNO", params.get(URLEncoder.encode("signBizNO")));

            if(params.get(URLEncoder.encode("signValue"))!=null && !"".equals(params.get(URLEncoder.encode("signValue")))){
                mBundle.putString("signValue", params.get(URLEncoder.encode("signValue")));
            }

            if(params.get(URLEncoder.encode("errMsg"))!=null && !"".equals(params.get(URLEncoder.encode("errMsg")))){
                mBundle.putString("errMsg", params.get(URLEncoder.encode("errMsg")));
            }

            mBundle.putString("OperateState", "135");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and bizType, with isBar, QRContent and creditNumber optional. OperateState
     * is 136.
     */
    public String EBLManage(String strInputParams){
        try {
            Map<String,String> params = WebUtil.getURLRequest(strInputParams) ;

            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            if(params.get(URLEncoder.encode("tokenID"))==null || "".equals(params.get(URLEncoder.encode("tokenID")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("tokenID", params.get(URLEncoder.encode("tokenID")));

            if(params.get(URLEncoder.encode("bizType"))==null || "".equals(params.get(URLEncoder.encode("bizType")))){
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            mBundle.putString("bizType", params.get(URLEncoder.encode("bizType")));

            if(params.get(URLEncoder.encode("isBar"))!=null && !"".equals(params.get(URLEncoder.encode("isBar")))){
                mBundle.putString("isBar", params.get(URLEncoder.encode("isBar")));
            }

            if(params.get(URLEncoder.encode("QRContent"))!=null && !"".equals(params.get(URLEncoder.encode("QRContent")))){
                mBundle.putString("QRContent", params.get(URLEncoder.encode("QRContent")));
            }

            if(params.get(URLEncoder.encode("creditNumber"))!=null && !"".equals(params.get(URLEncoder.encode("creditNumber")))){
                mBundle.putString("creditNumber", params.get(URLEncoder.encode("creditNumber")));
            }

            mBundle.putString("OperateState", "136");
            mBundle.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            //等待界面返回结果
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            jo.put("returnMsg", "调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 判断应用是否安装
     */
    private boolean isAppInstalled(String uri) {
        // The argument is a package name. Any package the PackageManager can resolve counts as
        // installed.
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            // The flag only widens the returned info. Success of the lookup is all that is
            // checked.
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * 检测网络是否可用
     */
    private boolean isNetworkAvailable(Context context) {
        // Returns false when the connectivity service is unavailable, when there is no active
        // network, or when any exception occurs.
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectivity != null) {
                NetworkInfo netWorkInfo = connectivity.getActiveNetworkInfo();
                // isAvailable reports that connectivity is possible, which is weaker than an
                // established connection.
                if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } catch (Exception e) {
            // A lookup failure is reported as no network rather than propagated.
            e.printStackTrace();
            return false;
        }
    }


}
