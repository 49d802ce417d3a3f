package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Bridges URL-encoded request strings to MainActivity. Each public call validates its parameters,
 * starts the activity with an OperateState code, then blocks on sLock until woken, and returns
 * whatever Result holds at that point.
 */
public class UniTrust {

    /**
     * Static, so every instance and every operation waits on this one monitor. Concurrent calls
     * cannot be told apart by the lock alone, and each reads the same shared Result afterwards.
     */
    public static final Object sLock = new Object();
    private Activity mContext = null;
    /**
     * Holds only the last string result returned by a pay-style call. The list call does not
     * update it.
     */
    private String mStrResValue = "";
    /**
     * Sent to MainActivity as "NeedTip" on every call. It stays true unless changed elsewhere.
     */
    private boolean mBNeedTip = true;

    /**
     * Needs tokenID, certSN and certAPPInfo, each present and non-empty. Checks run in that order,
     * and the first failure returns 10001 without starting the activity.
     */
    public String setCertAppInfoByCertSN(String certSetCertAppInfoRequEncode){

        try {
            // Keys are looked up in URL-encoded form. URLEncoder leaves ASCII letters and digits
            // unchanged, so "tokenID" is looked up as "tokenID". A key name with spaces or symbols
            // would have to be stored encoded in the map.
            Map<String,String> map = WebUtil.getURLRequest(certSetCertAppInfoRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                // Returning here leaves the half-filled bundle unused, and no activity is started,
                // so nothing will ever notify sLock for this call.
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书序列号
            if(null == map.get(URLEncoder.encode("certSN")) || "".equals(map.get(URLEncoder.encode("certSN")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certSN",map.get(URLEncoder.encode("certSN")));
            }

            if(null == map.get(URLEncoder.encode("certAPPInfo")) || "".equals(map.get(URLEncoder.encode("certAPPInfo")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certAPPInfo",map.get(URLEncoder.encode("certAPPInfo")));
            }

            // MainActivity receives the code as a String, not an int. Each public method sends a
            // different code.
            mBundle.putString("OperateState", "108");//设置证书APP信息

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            // startActivity returns at once. The result arrives later on another path, so the call
            // must wait below.
            mContext.startActivity(intent);

            // wait() has no timeout, so the caller blocks until another thread notifies sLock.
            // Call this only off the Android main thread: the started activity runs there, and
            // blocking it would keep the wake-up from ever coming.
            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    // An interrupt or monitor error is rethrown with only its message. The outer
                    // catch turns it into a 10501 response.
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            // Any failure after parsing lands here, including a failing startActivity or
            // interrupted wait. The message is the prefix plus e.getMessage(), which reads "null"
            // when the exception has none.
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        // Read after the monitor is released. The value is whatever Result holds when this thread
        // resumes.
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * Needs tokenID, certID and appOIDs, checked in that order, and sends operation code "103".
     */
    public String ApplyCertAPP(String applyCertAPPRequEncode){

        try {
            Map<String,String> map = WebUtil.getURLRequest(applyCertAPPRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书ID
            if(null == map.get(URLEncoder.encode("certID")) || "".equals(map.get(URLEncoder.encode("certID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }

            //待申请证书应用OID
            if(null == map.get(URLEncoder.encode("appOIDs")) || "".equals(map.get(URLEncoder.encode("appOIDs")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("appOIDs",map.get(URLEncoder.encode("appOIDs")));
            }

            mBundle.putString("OperateState", "103");//申请证书应用
            mBundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    //重新申请证书应用
    public String RenewCertApp(String renewCertAppRequEncode){
        // Same parameters as ApplyCertAPP (tokenID, certID, appOIDs) but sends "104", so the
        // activity alone tells the two apart.
        try {
            Map<String,String> map = WebUtil.getURLRequest(renewCertAppRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书ID
            if(null == map.get(URLEncoder.encode("certID")) || "".equals(map.get(URLEncoder.encode("certID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }

            //待变更证书应用OID
            if(null == map.get(URLEncoder.encode("appOIDs")) || "".equals(map.get(URLEncoder.encode("appOIDs")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("appOIDs",map.get(URLEncoder.encode("appOIDs")));
            }

            mBundle.putString("OperateState", "104");//重新申请证书应用

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs tokenID, certID and appOIDs, like the apply and renew calls, and sends "105".
     */
    public String RevokeCertApp(String revokeCertAppRequEncode){

        try {
            Map<String,String> map = WebUtil.getURLRequest(revokeCertAppRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //证书ID
            if(null == map.get(URLEncoder.encode("certID")) || "".equals(map.get(URLEncoder.encode("certID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }

            //提交用于作废证书的应用OID
            if(null == map.get(URLEncoder.encode("appOIDs")) || "".equals(map.get(URLEncoder.encode("appOIDs")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("appOIDs",map.get(URLEncoder.encode("appOIDs")));
            }

            mBundle.putString("OperateState", "105");//作废证书应用

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    //返回证书列表
    public List<Cert> getAcountAllCertsByOrgName(String getAcountAllCertsByOrgNameRequEncode){

        // Unlike the other calls, this returns a List. Every failure, whether bad parameters or an
        // exception, comes back as null rather than an error string, so callers cannot tell the
        // two apart.
        try {
            Map<String,String> map = WebUtil.getURLRequest(getAcountAllCertsByOrgNameRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                // The JSON object built just above is never returned. A null here means a missing
                // or empty tokenID.
                return null;
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            // Here the value, not the key, is URL-encoded before the empty check. Encoding an
            // empty string yields an empty string, so this rejects the same inputs as the other
            // checks. The null check runs first, so encode never receives null.
            if(null == map.get(URLEncoder.encode("accountName")) || "".equals(URLEncoder.encode(map.get("accountName")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return null;
            }else{
                mBundle.putString("accountName",map.get(URLEncoder.encode("accountName")));
            }

            // Same value-encoding check as accountName. A missing or empty commonName returns
            // null.
            if(null == map.get(URLEncoder.encode("commonName")) || "".equals(URLEncoder.encode(map.get("commonName")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return null;
            }else{
                mBundle.putString("commonName",map.get(URLEncoder.encode("commonName")));
            }

            // "115" asks MainActivity for the certificate list. The result is read from a
            // different Result accessor than the string calls use.
            mBundle.putString("OperateState", "115");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            // Exceptions, including an interrupted wait, also yield null.
            return null;
        }
        // Read after waking, outside the lock, from the list-typed result, not getPayResult.
        return Result.getPayResultCertList();

    }



    /**
     * Needs tokenID, orderUID and amount, and sends "98". The amount is forwarded as the raw
     * string, not parsed or range-checked here, so "0" or "-1" pass this check.
     */
    public String AliPay(String aliPayRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(aliPayRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //订单号
            if(null == map.get(URLEncoder.encode("orderUID")) || "".equals(map.get(URLEncoder.encode("orderUID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("orderUID",map.get(URLEncoder.encode("orderUID")));
            }

            //金额
            if(null == map.get(URLEncoder.encode("amount")) || "".equals(map.get(URLEncoder.encode("amount")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("amount",map.get(URLEncoder.encode("amount")));
            }

            mBundle.putString("OperateState", "98");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Same three parameters and checks as AliPay but sends "99". The activity distinguishes the
     * two pay routes only by this code.
     */
    public String WXPay(String wxPayRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(wxPayRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //订单号
            if(null == map.get(URLEncoder.encode("orderUID")) || "".equals(map.get(URLEncoder.encode("orderUID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("orderUID",map.get(URLEncoder.encode("orderUID")));
            }

            //金额
            if(null == map.get(URLEncoder.encode("amount")) || "".equals(map.get(URLEncoder.encode("amount")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("amount",map.get(URLEncoder.encode("amount")));
            }

            mBundle.putString("OperateState", "99");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs only tokenID and orderUID. No amount is checked or sent, and the code is "100".
     */
    public String QueryPay(String queryPayRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(queryPayRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //订单号
            if(null == map.get(URLEncoder.encode("orderUID")) || "".equals(map.get(URLEncoder.encode("orderUID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("orderUID",map.get(URLEncoder.encode("orderUID")));
            }

            mBundle.putString("OperateState", "100");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }


    /**
     * Needs tokenID, MAC, paperType and paperNO, all non-empty, checked in that order. Sends
     * "116". None of the values are format-checked here.
     */
    public String AuthLRByMAC(String authLRByMACRequEncode){
        try {
            Map<String,String> map = WebUtil.getURLRequest(authLRByMACRequEncode);
            Intent intent=new Intent(mContext, MainActivity.class);
            Bundle mBundle = new Bundle();

            //tokenID
            if(null == map.get(URLEncoder.encode("tokenID")) || "".equals(map.get(URLEncoder.encode("tokenID")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }

            //MAC地址
            if(null == map.get(URLEncoder.encode("MAC")) || "".equals(map.get(URLEncoder.encode("MAC")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("MAC",map.get(URLEncoder.encode("MAC")));
            }

            //证件类型
            if(null == map.get(URLEncoder.encode("paperType")) || "".equals(map.get(URLEncoder.encode("paperType")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("paperType",map.get(URLEncoder.encode("paperType")));
            }

            //证件号码
            if(null == map.get(URLEncoder.encode("paperNO")) || "".equals(map.get(URLEncoder.encode("paperNO")))){
                JSONObject object=new JSONObject();
                object.put("returnCode",10001);
                object.put("returnMsg","请求参数格式错误");
                return object.toString();
            }else{
                mBundle.putString("paperNO",map.get(URLEncoder.encode("paperNO")));
            }

            mBundle.putString("OperateState", "116");

            mBundle.putBoolean("NeedTip",mBNeedTip);

            intent.putExtras(mBundle);
            mContext.startActivity(intent);

            synchronized(sLock) {
                try {
                    sLock.wait();
                } catch(Exception  e) {
                    e.printStackTrace();
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject object=new JSONObject();
            object.put("returnCode",10501);
            object.put("returnMsg","调用操作异常," + e.getMessage());
            return object.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }


}
