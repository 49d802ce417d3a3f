package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Turns URL-style request strings into MainActivity launches and blocks the caller until a result
 * is available. Each method checks its parameters, tags the Bundle with an OperateState value that
 * selects the operation, starts the activity, waits on sLock and then returns whatever
 * Result.getPayResult() holds.
 */
public class UniTrust {
    private Activity mContext;
    private String mStrResValue = "";
    private boolean mBNeedTip = true;
    private boolean mBFaceAuth = false;
    private String mBGColor = "#000000";
    private String mTextColor = "#ffffff";
    private int actionNumber = 3;
    private boolean mBPwdHash = false;

    /**
     * Static and public, so every instance shares it and the code that finishes an operation can
     * notify on it. That code must store the result before notifying, because a waiter reads the
     * result as soon as it wakes. There is one lock and one result slot, so only one operation
     * should be pending at a time.
     */
    public static final Object sLock = new Object();

    /**
     * Needs a non-empty cert and itemNo. Returns the stored result, or the 10001 error JSON if a
     * parameter is missing or any step throws.
     */
    public String GetCertItem(String getCertItemReq){
        try{
            // Any exception from parsing the request up to the wait ends in the same 10001 reply
            // as a missing parameter.
            Map<String,String> map = WebUtil.getURLRequest(getCertItemReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // Keys are looked up through URLEncoder.encode. For keys of plain ASCII letters, such
            // as "cert", the encoded form is the same as the key, so the lookup matches the raw
            // key. A null value and "" both count as missing.
            if (map.get(URLEncoder.encode("cert")) != null && !"".equals(map.get(URLEncoder.encode("cert")))){
                bundle.putString("cert",map.get(URLEncoder.encode("cert")));
            }else{
                // The error reply is {"returnCode":10001,"returnMsg":...}, and the message says
                // the request parameters are malformed. Every validation failure in this class
                // returns this same reply.
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("itemNo")) != null && !"".equals(map.get(URLEncoder.encode("itemNo")))){
                bundle.putString("itemNo",map.get(URLEncoder.encode("itemNo")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // Tells MainActivity which operation to run. Each method sends its own value, so these
            // values must stay in step with what MainActivity expects.
            bundle.putString("OperateState","16");
            bundle.putBoolean("NeedTip",mBNeedTip);
            intent.putExtras(bundle);
            // startActivity returns at once, so the wait below is what makes this call
            // synchronous. The activity needs the main thread to run, so this method must be
            // called from a worker thread.
            mContext.startActivity(intent);
            synchronized (sLock) {
                try {
                    // There is no timeout. The caller stays blocked until something notifies
                    // sLock.
                    sLock.wait();
                } catch (InterruptedException e) {
                    // On interrupt the trace is printed and the method still goes on to read
                    // whatever result is stored.
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        // Read only after waking. Each call overwrites the value left by the previous one.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty cert and oid. Otherwise it follows the same launch-and-wait flow as
     * GetCertItem.
     */
    public String GetCertExt(String getCertExtReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(getCertExtReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("cert")) != null && !"".equals(map.get(URLEncoder.encode("cert")))){
                bundle.putString("cert",map.get(URLEncoder.encode("cert")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("oid")) != null && !"".equals(map.get(URLEncoder.encode("oid")))){
                bundle.putString("oid",map.get(URLEncoder.encode("oid")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","17");
            bundle.putBoolean("NeedTip",mBNeedTip);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty certID.
     */
    public String VerifyCert(String verifyCertReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(verifyCertReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","18");
            bundle.putBoolean("NeedTip",mBNeedTip);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty message, sigAlg, signature and certID. msgWrapper is optional.
     */
    public String VerifySign(String verifySignReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(verifySignReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("message")) != null && !"".equals(map.get(URLEncoder.encode("message")))){
                bundle.putString("message",map.get(URLEncoder.encode("message")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("sigAlg")) != null && !"".equals(map.get(URLEncoder.encode("sigAlg")))){
                bundle.putString("sigAlg",map.get(URLEncoder.encode("sigAlg")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("signature")) != null && !"".equals(map.get(URLEncoder.encode("signature")))){
                bundle.putString("signature",map.get(URLEncoder.encode("signature")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // Only null is checked here, so an empty msgWrapper is passed through as "". An absent
            // one defaults to "0".
            if (map.get(URLEncoder.encode("msgWrapper")) != null){
                bundle.putString("msgWrapper",map.get(URLEncoder.encode("msgWrapper")));
            }else{
                bundle.putString("msgWrapper","0");
            }

            bundle.putString("OperateState","19");
            bundle.putBoolean("NeedTip",mBNeedTip);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty message and certID.
     */
    public String encrypt(String encryptReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(encryptReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("message")) != null && !"".equals(map.get(URLEncoder.encode("message")))){
                bundle.putString("message",map.get(URLEncoder.encode("message")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","21");
            bundle.putBoolean("NeedTip",mBNeedTip);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty encryptData, certID and certPWD. All three are required here, unlike in
     * DownloadCert, where certPWD is optional.
     */
    public String decrypt(String decryptReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(decryptReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("encryptData")) != null && !"".equals(map.get(URLEncoder.encode("encryptData")))){
                bundle.putString("encryptData",map.get(URLEncoder.encode("encryptData")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certID")) != null && !"".equals(map.get(URLEncoder.encode("certID")))){
                bundle.putString("certID",map.get(URLEncoder.encode("certID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certPWD")) != null && !"".equals(map.get(URLEncoder.encode("certPWD")))){
                bundle.putString("certPWD",map.get(URLEncoder.encode("certPWD")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","22");
            bundle.putBoolean("NeedTip",mBNeedTip);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Only OCRFlag is required. OCRKey, copyIDPhoto, personName, personID and authFlag are
     * optional and are left out of the Bundle when absent or empty.
     */
    public String FaceAuth(String faceAuthReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(faceAuthReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("OCRFlag")) != null && !"".equals(map.get(URLEncoder.encode("OCRFlag")))){
                bundle.putString("OCRFlag",map.get(URLEncoder.encode("OCRFlag")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // Optional: no error reply if it is missing.
            if (map.get(URLEncoder.encode("OCRKey")) != null && !"".equals(map.get(URLEncoder.encode("OCRKey")))){
                bundle.putString("OCRKey",map.get(URLEncoder.encode("OCRKey")));
            }

            if (map.get(URLEncoder.encode("copyIDPhoto")) != null && !"".equals(map.get(URLEncoder.encode("copyIDPhoto")))){
                bundle.putString("copyIDPhoto",map.get(URLEncoder.encode("copyIDPhoto")));
            }

            if (map.get(URLEncoder.encode("personName")) != null && !"".equals(map.get(URLEncoder.encode("personName")))){
                bundle.putString("personName",map.get(URLEncoder.encode("personName")));
            }

            if (map.get(URLEncoder.encode("personID")) != null && !"".equals(map.get(URLEncoder.encode("personID")))){
                bundle.putString("personID",map.get(URLEncoder.encode("personID")));
            }

            if (map.get(URLEncoder.encode("authFlag")) != null && !"".equals(map.get(URLEncoder.encode("authFlag")))){
                bundle.putString("authFlag",map.get(URLEncoder.encode("authFlag")));
            }

            bundle.putString("OperateState","23");
            bundle.putBoolean("NeedTip",mBNeedTip);
            // These display settings come from fields, not from the request. With the defaults,
            // the activity gets a "#000000" background, "#ffffff" text and an ActionNumber of 3.
            bundle.putBoolean("NeedFaceAuth",mBFaceAuth);
            bundle.putString("bgcolor",mBGColor);
            bundle.putString("textcolor",mTextColor);
            bundle.putInt("ActionNumber",actionNumber);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty tokenID.
     */
    public String GetCertInfoList(String getCertInfoListReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(getCertInfoListReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(map.get(URLEncoder.encode("tokenID")))){
                bundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","24");
            bundle.putBoolean("NeedTip",mBNeedTip);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty tokenID, requestNumber, commonName and certType. certLevel, validity,
     * certPWD and devType are optional.
     */
    public String DownloadCert(String downloadCertReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(downloadCertReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // Here the empty test encodes the value instead of the key. Encoding "" gives "", and
            // the raw key equals its encoded form, so this test rejects the same inputs as the
            // checks in the other methods.
            if (map.get(URLEncoder.encode("tokenID")) != null && !"".equals(URLEncoder.encode(map.get("tokenID")))){
                bundle.putString("tokenID",map.get(URLEncoder.encode("tokenID")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("requestNumber")) != null && !"".equals(URLEncoder.encode(map.get("requestNumber")))){
                bundle.putString("requestNumber",map.get(URLEncoder.encode("requestNumber")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("commonName")) != null && !"".equals(URLEncoder.encode(map.get("commonName")))){
                bundle.putString("commonName",map.get(URLEncoder.encode("commonName")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            if (map.get(URLEncoder.encode("certType")) != null && !"".equals(map.get(URLEncoder.encode("certType")))){
                bundle.putString("certType",map.get(URLEncoder.encode("certType")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            // From here on, parameters are optional and are added only when present and non-empty.
            if (map.get(URLEncoder.encode("certLevel")) != null && !"".equals(map.get(URLEncoder.encode("certLevel")))){
                bundle.putString("certLevel",map.get(URLEncoder.encode("certLevel")));
            }

            if (map.get(URLEncoder.encode("validity")) != null && !"".equals(map.get(URLEncoder.encode("validity")))){
                bundle.putString("validity",map.get(URLEncoder.encode("validity")));
            }

            if (map.get(URLEncoder.encode("certPWD")) != null && !"".equals(map.get(URLEncoder.encode("certPWD")))){
                bundle.putString("certPWD",map.get(URLEncoder.encode("certPWD")));
            }

            if (map.get(URLEncoder.encode("devType")) != null && !"".equals(map.get(URLEncoder.encode("devType")))){
                bundle.putString("devType",map.get(URLEncoder.encode("devType")));
            }

            bundle.putString("OperateState","25");
            bundle.putBoolean("NeedTip",mBNeedTip);
            // IsPwdHash comes from mBPwdHash, not from the request. certPWD above is forwarded
            // exactly as received.
            bundle.putBoolean("IsPwdHash",mBPwdHash);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Needs a non-empty mobile. It uses the same launch-and-wait flow as the public methods.
     */
    private String getLoginValidationCode(String getLoginValidationCodeReq){
        try{
            Map<String,String> map = WebUtil.getURLRequest(getLoginValidationCodeReq);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // As in DownloadCert, this encodes the value, which gives the same empty test, because
            // encoding "" gives "".
            if (map.get(URLEncoder.encode("mobile")) != null && !"".equals(URLEncoder.encode(map.get("mobile")))){
                bundle.putString("mobile",map.get(URLEncoder.encode("mobile")));
            }else{
                JSONObject json = new JSONObject();
                json.put("returnCode",10001);
                json.put("returnMsg","请求参数格式错误");
                String errResult = json.toString();
                return errResult;
            }

            bundle.putString("OperateState","29");
            bundle.putBoolean("NeedTip",mBNeedTip);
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
            JSONObject json = new JSONObject();
            json.put("returnCode",10001);
            json.put("returnMsg","请求参数格式错误");
            String errResult = json.toString();
            return errResult;
        }

        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }
}
