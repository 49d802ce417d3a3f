package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import com.alderel.umplus.util.CommonConst;
import com.alderel.umplus.util.WebUtil;

import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Each public call copies URL query parameters into a Bundle and starts MainActivity with it. It
 * then blocks the calling thread on sLock until woken, and returns whatever Result.getPayResult()
 * holds at that moment. Every rejected or failed request returns the same JSON shape:
 * {"returnCode":10001,"returnMsg":...}.
 */
public class UniTrust {
    /**
     * This lock is static, so all waiting calls from every instance share one monitor. notify
     * wakes just one waiter, chosen by the JVM, and notifyAll wakes them all. Each woken call then
     * reads the same Result.getPayResult().
     */
    public static final Object sLock = new Object();

    /**
     * Must be set before any call. Every method builds its Intent from it and starts the activity
     * through it.
     */
    private Activity mContext = null;
    private String mStrResValue = "";
    /**
     * Sent with every request as the "NeedTip" extra.
     */
    private boolean mBNeedTip = true;


    /**
     * 扫码接口（登录、签名、解密）
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -scanMode,Scan模式，explicit或者implicit（必填）
     *            -certID,证书ID（必填）
     *            -bizSN，业务流水号
     *            -scanType,Scan类型，login、sign或decrypt
     *            -message
     *            -encryptData
     *            -callbackURL
     *            -msgWrapper
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String Scan(String str) {
        try {
            // Keys are looked up in URL-encoded form. For these all-letter names, encoding changes
            // nothing: "tokenID" stays "tokenID".
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            // Required-field checks return before any activity starts, so a rejected call never
            // blocks.
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            // This global is the only value that is URL-decoded, for example "a%20b" or "a+b"
            // becomes "a b". The Bundle copies stay encoded. It is set before the QRContent,
            // scanMode and certID checks, so a request rejected by those checks still changes it.
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));


            // The receiver always gets a bizSN key. It is an empty string when the parameter is
            // missing or empty.
            if (mapRequest.get(URLEncoder.encode("bizSN")) != null && !"".equals(mapRequest.get(URLEncoder.encode("bizSN")))) {
                bundle.putString("bizSN", mapRequest.get(URLEncoder.encode("bizSN")));
            }else {
                bundle.putString("bizSN", "");
            }

            // Matching ignores case: "explicit" maps to "1" and "implicit" maps to "0". Any other
            // non-empty value passes the check but puts no scanMode key in the Bundle.
            if (mapRequest.get(URLEncoder.encode("scanMode")) != null && !"".equals(mapRequest.get(URLEncoder.encode("scanMode")))) {
                if ("explicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "1");
                }
                if ("implicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "0");
                }
            } else {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            // A missing message, encryptData or callbackURL becomes "", so these keys are always
            // present. An empty value passes through as it is.
            if (mapRequest.get(URLEncoder.encode("message")) != null) {
                bundle.putString("message", mapRequest.get(URLEncoder.encode("message")));
            }else {
                bundle.putString("message", "");
            }
            if (mapRequest.get(URLEncoder.encode("encryptData")) != null) {
                bundle.putString("encryptData", mapRequest.get(URLEncoder.encode("encryptData")));
            }else {
                bundle.putString("encryptData", "");
            }

            if (mapRequest.get(URLEncoder.encode("callbackURL")) != null) {
                bundle.putString("callbackURL", mapRequest.get(URLEncoder.encode("callbackURL")));
            }else {
                bundle.putString("callbackURL", "");
            }

            // Only login, sign or decrypt (any case) produce a key. A missing parameter gives "".
            // A present but unrecognised or empty value puts no scanType key at all.
            if (mapRequest.get(URLEncoder.encode("scanType")) != null) {
                if ("login".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "login");
                }
                if ("sign".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "sign");
                }
                if ("decrypt".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "decrypt");
                }
            }else {
                bundle.putString("scanType", "");
            }

            // Unlike message and the others, a missing msgWrapper leaves no key rather than "".
            if (mapRequest.get(URLEncoder.encode("msgWrapper")) != null) {
                bundle.putString("msgWrapper", mapRequest.get(URLEncoder.encode("msgWrapper")));
            }

            // certID is required here and checked last. By this point the Bundle is already filled
            // and the appID global already set, but a rejection still returns before anything
            // starts.
            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));

            // certPWD is forwarded only when non-empty; an empty password leaves no key.
            if (mapRequest.get(URLEncoder.encode("certPWD")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certPWD")))) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            // Each entry point sends its own OperateState value; Scan and ScanUI share "10".
            bundle.putString("OperateState", "10");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            // startActivity returns at once, before the user acts, so the result must be awaited
            // below.
            mContext.startActivity(activity);

            // 等待界面操作完成后被唤醒
            synchronized (sLock) {
                try {

                    // There is no timeout, so this returns only when another thread notifies sLock
                    // or interrupts this one. Calling it on the main thread would block that
                    // thread while the started activity needs it. After an interrupt the method
                    // still goes on to read the result.
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception, including one from parsing or from starting the activity, is reported
            // as the same parameter-format error.
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        // Read only after the wait ends; the value is also kept in mStrResValue.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码接口（登录、签名、解密），certID可不传入
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -scanMode,Scan模式，explicit或者implicit（必填）
     *            -certID,证书ID
     *            -bizSN，业务流水号
     *            -scanType,Scan类型，login、sign或decrypt
     *            -message
     *            -encryptData
     *            -callbackURL
     *            -msgWrapper
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String ScanUI(String str) {
        // Same flow as Scan, except that certID is optional and forwarded only when non-empty.
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            if (mapRequest.get(URLEncoder.encode("bizSN")) != null && !"".equals(mapRequest.get(URLEncoder.encode("bizSN")))) {
                bundle.putString("bizSN", mapRequest.get(URLEncoder.encode("bizSN")));
            }else {
                bundle.putString("bizSN", "");
            }

            if (mapRequest.get(URLEncoder.encode("scanMode")) != null && !"".equals(mapRequest.get(URLEncoder.encode("scanMode")))) {
                if ("explicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "1");
                }
                if ("implicit".equals(mapRequest.get(URLEncoder.encode("scanMode")).toLowerCase())) {
                    bundle.putString("scanMode", "0");
                }
            } else {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            if (mapRequest.get(URLEncoder.encode("message")) != null) {
                bundle.putString("message", mapRequest.get(URLEncoder.encode("message")));
            }else {
                bundle.putString("message", "");
            }
            if (mapRequest.get(URLEncoder.encode("encryptData")) != null) {
                bundle.putString("encryptData", mapRequest.get(URLEncoder.encode("encryptData")));
            }else {
                bundle.putString("encryptData", "");
            }

            if (mapRequest.get(URLEncoder.encode("callbackURL")) != null) {
                bundle.putString("callbackURL", mapRequest.get(URLEncoder.encode("callbackURL")));
            }else {
                bundle.putString("callbackURL", "");
            }

            if (mapRequest.get(URLEncoder.encode("scanType")) != null) {
                if ("login".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "login");
                }
                if ("sign".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "sign");
                }
                if ("decrypt".equals(mapRequest.get(URLEncoder.encode("scanType")).toLowerCase())) {
                    bundle.putString("scanType", "decrypt");
                }
            }else {
                bundle.putString("scanType", "");
            }

            if (mapRequest.get(URLEncoder.encode("msgWrapper")) != null) {
                bundle.putString("msgWrapper", mapRequest.get(URLEncoder.encode("msgWrapper")));
            }

            // A missing or empty certID does not reject the request here.
            if (mapRequest.get(URLEncoder.encode("certID")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null && !"".equals(mapRequest.get(URLEncoder.encode("certPWD")))) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "10");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            mContext.startActivity(activity);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码登录
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -certID,证书ID
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    private String QRLogin(String str) {
        // Unlike Scan, only tokenID, appID and QRContent are checked, and the request is sent with
        // OperateState "26".
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            // Here certID and certPWD are forwarded whenever the key exists, even when the value
            // is empty, unlike Scan and ScanUI.
            if (mapRequest.get(URLEncoder.encode("certID")) != null) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "26");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            mContext.startActivity(activity);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码签名
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -certID,证书ID
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */

    private String QRSign(String str) {
        // Same flow as QRLogin, but with OperateState "27".
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            if (mapRequest.get(URLEncoder.encode("certID")) != null) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "27");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            mContext.startActivity(activity);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 扫码数字信封解密
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（必填）
     *            -appID,应用标识（必填）
     *            -QRContent,扫码内容（必填）
     *            -certID,证书ID
     *            -certPWD,证书密码
     * @return String参数的json字符串，参数错误时returnCode为10001
     */

    private String QREnvelopeDecrypt(String str) {
        // Same flow as QRLogin, but with OperateState "28".
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();
            if (mapRequest.get(URLEncoder.encode("tokenID")) == null || "".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));

            if (mapRequest.get(URLEncoder.encode("appID")) == null || "".equals(mapRequest.get(URLEncoder.encode("appID")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("appID", mapRequest.get(URLEncoder.encode("appID")));
            CommonConst.JSHECACCISTD_SM2_APPID = URLDecoder.decode(mapRequest.get(URLEncoder.encode("appID")));

            if (mapRequest.get(URLEncoder.encode("QRContent")) == null || "".equals(mapRequest.get(URLEncoder.encode("QRContent")))) {

                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }
            bundle.putString("QRContent", mapRequest.get(URLEncoder.encode("QRContent")));

            if (mapRequest.get(URLEncoder.encode("certID")) != null) {
                bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));
            }

            if (mapRequest.get(URLEncoder.encode("certPWD")) != null) {
                bundle.putString("certPWD", mapRequest.get(URLEncoder.encode("certPWD")));
            }

            bundle.putString("OperateState", "28");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            mContext.startActivity(activity);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 枚举所有的证书
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -tokenID,请求时签发的token标识（可选）
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String EnumCerts(String str) {
        // No field is required, so 10001 can only come from an exception. tokenID is forwarded
        // only when non-empty.
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            if (mapRequest.get(URLEncoder.encode("tokenID")) != null && !"".equals(mapRequest.get(URLEncoder.encode("tokenID")))) {
                bundle.putString("tokenID", mapRequest.get(URLEncoder.encode("tokenID")));
            }

            bundle.putString("OperateState", "14");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            mContext.startActivity(activity);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * 获取指定证书
     *
     * @param str 包含参数的URL字符串，具体字段如下：
     *            -certID,用户证书ID（必填）
     * @return String参数的json字符串，参数错误时returnCode为10001
     */
    public String GetCertByID(String str) {
        try {
            Map<String, String> mapRequest = WebUtil.getURLRequest(str);
            Intent activity = new Intent(mContext, MainActivity.class);
            Bundle bundle = new Bundle();

            // certID is the only parameter read; a missing or empty value returns before the
            // activity starts.
            if (mapRequest.get(URLEncoder.encode("certID")) == null || "".equals(mapRequest.get(URLEncoder.encode("certID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg", "请求参数格式错误");
                return jo.toString();
            }

            bundle.putString("certID", mapRequest.get(URLEncoder.encode("certID")));

            bundle.putString("OperateState", "15");
            bundle.putBoolean("NeedTip", mBNeedTip);
            activity.putExtras(bundle);
            mContext.startActivity(activity);
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10001);
            jo.put("returnMsg", "请求参数格式错误");
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

}
