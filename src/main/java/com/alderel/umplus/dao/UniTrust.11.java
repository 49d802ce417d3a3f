package com.alderel.umplus.dao;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.SealInfo;
import com.alderel.umplus.util.WebUtil;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import net.sf.json.JSONObject;

/**
 * Bridges SDK calls to MainActivity. Request methods pass their parameters as intent extras, start
 * the activity, then block until sLock is notified and read the outcome from Result.
 */
public class UniTrust {
    /**
     * One monitor shared by every request method and by whatever calls notify on it. A notify
     * issued before a caller reaches wait() is not remembered, so that caller keeps waiting.
     */
    public static final Object sLock = new Object();
    private Activity mContext = null;
    private String mStrResValue = "";
    /**
     * Sent as the "NeedTip" extra with every request. It starts out true.
     */
    private boolean mBNeedTip = true;

    /**
     * Returns null both for a missing or empty parameter and for any exception. Callers cannot
     * tell these cases apart from the return value.
     */
    public Cert getAccountCertByEnvSN(String info) {
        try {
            // info is parsed into key/value pairs. Keys are looked up with
            // URLEncoder.encode(name), which leaves plain ASCII letters unchanged, so "tokenID" is
            // looked up as "tokenID".
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            // Parameters are checked in order: tokenID, then envSN, then accountName. The first
            // one that is missing or empty ends the call before any activity is started.
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("envSN")) == null || "".equals(params.get(URLEncoder.encode("envSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("envSN", params.get(URLEncoder.encode("envSN")));
            // This check looks up the raw key and tests the encoded value. An empty value encodes
            // to "", so empty is rejected like the other parameters. The null test comes first, so
            // encode never receives null.
            if (params.get(URLEncoder.encode("accountName")) == null
                    || "".equals(URLEncoder.encode(params.get("accountName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("accountName", params.get(URLEncoder.encode("accountName")));
            // The OperateState value is the only extra that differs between the three certificate
            // lookups besides their own parameters.
            extras.putString("OperateState", "74");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            mContext.startActivity(intent);
            // block until the started activity posts its result and notifies sLock
            synchronized (sLock) {
                try {
                    sLock.wait();
                } catch (Exception e) {
                    e.printStackTrace();
                    // An InterruptedException from wait() is rethrown here and reaches the outer
                    // catch. The result is then null for Cert methods and code 10501 for String
                    // methods.
                    throw new Exception(e.getMessage());
                }
            }
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10501);
            // If the exception has no message, the concatenation appends the text "null", e.g.
            // "调用操作异常,null".
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return null;
        }
        // Result is read only after the wait returns, so it reflects whatever was stored before
        // the notify.
        return Result.getPayResultCert();
    }

    /**
     * Same flow as the envSN lookup, but requires certSN instead of envSN and sends OperateState
     * "75".
     */
    public Cert getAccountCertByCertSN(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("certSN")) == null || "".equals(params.get(URLEncoder.encode("certSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("certSN", params.get(URLEncoder.encode("certSN")));
            if (params.get(URLEncoder.encode("accountName")) == null
                    || "".equals(URLEncoder.encode(params.get("accountName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("accountName", params.get(URLEncoder.encode("accountName")));
            extras.putString("OperateState", "75");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            mContext.startActivity(intent);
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
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return null;
        }
        return Result.getPayResultCert();
    }

    /**
     * Requires four parameters in the order tokenID, deviceSN, certType, accountName, and sends
     * OperateState "76".
     */
    public Cert getAccountCertByDeviceSN(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("deviceSN")) == null
                    || "".equals(params.get(URLEncoder.encode("deviceSN")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("deviceSN", params.get(URLEncoder.encode("deviceSN")));
            if (params.get(URLEncoder.encode("certType")) == null
                    || "".equals(params.get(URLEncoder.encode("certType")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("certType", params.get(URLEncoder.encode("certType")));
            if (params.get(URLEncoder.encode("accountName")) == null
                    || "".equals(URLEncoder.encode(params.get("accountName")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return null;
            }
            extras.putString("accountName", params.get(URLEncoder.encode("accountName")));
            extras.putString("OperateState", "76");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            mContext.startActivity(intent);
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
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return null;
        }
        return Result.getPayResultCert();
    }

    /**
     * Unlike the Cert lookups, failures are reported as JSON text. Code 10001 means a missing or
     * empty parameter, and 10501 means an exception, carrying its message.
     */
    public String weChatPayUnifiedorder(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            // requestNumber is checked only after tokenID passes. A request missing both gets the
            // same 10001 reply.
            if (params.get(URLEncoder.encode("requestNumber")) == null
                    || "".equals(params.get(URLEncoder.encode("requestNumber")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("requestNumber", params.get(URLEncoder.encode("requestNumber")));
            extras.putString("OperateState", "66");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            mContext.startActivity(intent);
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
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return jo.toString();
        }
        // The reply from Result is kept in mStrResValue and returned as is.
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Requires tokenID and out_trade_no and sends OperateState "67". URLEncoder leaves the
     * underscores in "out_trade_no" unchanged.
     */
    public String weChatPayQueryOrder(String info) {
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            Intent intent = new Intent(mContext, MainActivity.class);
            Bundle extras = new Bundle();
            if (params.get(URLEncoder.encode("tokenID")) == null || "".equals(params.get(URLEncoder.encode("tokenID")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("tokenID", params.get(URLEncoder.encode("tokenID")));
            if (params.get(URLEncoder.encode("out_trade_no")) == null
                    || "".equals(params.get(URLEncoder.encode("out_trade_no")))) {
                JSONObject jo = new JSONObject();
                jo.put("returnCode", 10001);
                jo.put("returnMsg","请求参数格式错误");
                return jo.toString();
            }
            extras.putString("out_trade_no", params.get(URLEncoder.encode("out_trade_no")));
            extras.putString("OperateState", "67");
            extras.putBoolean("NeedTip", mBNeedTip);
            intent.putExtras(extras);
            mContext.startActivity(intent);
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
            jo.put("returnMsg","调用操作异常," + e.getMessage());
            return jo.toString();
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Copies each seal and stores it through SealInfoDao under the seal's own account name. A null
     * list stores nothing and still returns code 0.
     */
    public String setAllSealInfos(List<SealInfo> sealInfoList){
        JSONObject jo = new JSONObject();
        try {
            // With no context no DAO can be opened, so the call returns 10061 before touching
            // storage.
            if (mContext == null){
                jo.put("returnCode", 10061);
                jo.put("returnMsg","获取已登录账户信息失败");
                return jo.toString();
            }
            SealInfoDao mSealInfoDao = new SealInfoDao(mContext);
            if (sealInfoList !=null){
                for (SealInfo actSealInfo: sealInfoList){

                    SealInfo sWapResultSealInfo = new SealInfo();
                    sWapResultSealInfo.setAccountname(actSealInfo.getAccountname());
                    sWapResultSealInfo.setCert(actSealInfo.getCert());
                    sWapResultSealInfo.setCertsn(actSealInfo.getCertsn());
                    sWapResultSealInfo.setExtensions(actSealInfo.getExtensions());
                    sWapResultSealInfo.setIssuercert(actSealInfo.getIssuercert());
                    sWapResultSealInfo.setNotafter(actSealInfo.getNotafter());
                    sWapResultSealInfo.setNotbefore(actSealInfo.getNotbefore());
                    sWapResultSealInfo.setPicdata(actSealInfo.getPicdata());
                    sWapResultSealInfo.setPicheight(actSealInfo.getPicheight());
                    sWapResultSealInfo.setPictype(actSealInfo.getPictype());
                    sWapResultSealInfo.setPicwidth(actSealInfo.getPicwidth());
                    sWapResultSealInfo.setSealname(actSealInfo.getSealname());
                    sWapResultSealInfo.setSealsn(actSealInfo.getSealsn());
                    sWapResultSealInfo.setSignal(actSealInfo.getSignal());
                    sWapResultSealInfo.setVid(actSealInfo.getVid());
                    // Both id and sdkid take the source seal's id.
                    sWapResultSealInfo.setId(actSealInfo.getId());
                    sWapResultSealInfo.setSdkid(actSealInfo.getId());
                    // Seals are added one at a time. If an exception occurs partway, the seals
                    // already added stay stored and the reply is 10501.
                    mSealInfoDao.addSeal(sWapResultSealInfo,actSealInfo.getAccountname());
                }
            }
        } catch (Exception e) {
            // This reply carries no exception message, unlike the request methods.
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常,");
            return jo.toString();
        }
        jo.put("returnCode", 0);
        jo.put("returnMsg","获取所有印章成功");
        mStrResValue = jo.toString();
        return mStrResValue;
    }

    /**
     * Copies each certificate and stores it through CertDao under the certificate's own account
     * name. A null list stores nothing and returns code 0.
     */
    public String setAllCerts(List<Cert> certList){
        JSONObject jo = new JSONObject();
        try {
            if (mContext == null){
                jo.put("returnCode", 10061);
                jo.put("returnMsg","获取已登录账户信息失败");
                return jo.toString();
            }
            CertDao mCertDao = new CertDao(mContext);
            if (certList !=null){
                for (Cert actCert: certList){

                    // The copy does not set id. The source id is carried only in sdkid.
                    Cert sWapResultCert = new Cert();
                    sWapResultCert.setAccountname(actCert.getAccountname());
                    sWapResultCert.setAlgtype(actCert.getAlgtype());
                    sWapResultCert.setCertchain(actCert.getCertchain());
                    sWapResultCert.setCerthash(actCert.getCerthash());
                    sWapResultCert.setCertificate(actCert.getCertificate());
                    sWapResultCert.setCertname(actCert.getCertname());
                    sWapResultCert.setCertsn(actCert.getCertsn());
                    sWapResultCert.setCerttype(actCert.getCerttype());
                    sWapResultCert.setContainerid(actCert.getContainerid());
                    sWapResultCert.setDevicesn(actCert.getDevicesn());
                    sWapResultCert.setEnccertificate(actCert.getEnccertificate());
                    sWapResultCert.setEnckeystore(actCert.getEnckeystore());
                    sWapResultCert.setEnvsn(actCert.getEnvsn());
                    sWapResultCert.setFingertype(actCert.getFingertype());
                    sWapResultCert.setKeystore(actCert.getKeystore());
                    sWapResultCert.setNotbeforetime(actCert.getNotbeforetime());
                    sWapResultCert.setPrivatekey(actCert.getPrivatekey());
                    sWapResultCert.setSavetype(actCert.getSavetype());
                    sWapResultCert.setSealsn(actCert.getSealsn());
                    sWapResultCert.setSealstate(actCert.getSealstate());
                    sWapResultCert.setSignalg(actCert.getSignalg());
                    sWapResultCert.setStatus(actCert.getStatus());
                    sWapResultCert.setUploadstatus(actCert.getUploadstatus());
                    sWapResultCert.setValidtime(actCert.getValidtime());
                    sWapResultCert.setSdkid(actCert.getId());
                    // Certificates are added one by one. A failure partway keeps the earlier ones
                    // and returns 10501.
                    mCertDao.addCert(sWapResultCert,actCert.getAccountname());
                }
            }
        } catch (Exception e) {
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常,");
            return jo.toString();
        }
        jo.put("returnCode", 0);
        jo.put("returnMsg","获取所有证书成功");
        mStrResValue = jo.toString();
        return mStrResValue;
    }

    /**
     * Returns 10061 when there is no context and 10501 on an exception. Otherwise it returns code
     * 0, including for a null or empty list.
     */
    public String setAllAcounts(List<Account> accountList){
        JSONObject jo = new JSONObject();
        try {
            if (mContext == null){
                jo.put("returnCode", 10061);
                jo.put("returnMsg","获取已登录账户信息失败");
                return jo.toString();
            }
            new AccountDao(mContext);
            if (accountList !=null){
                for (Account act: accountList){
                    Account curAct = new Account();
                    curAct.setAppIDInfo(act.getAppIDInfo());
                    curAct.setCertType(act.getCertType());
                    curAct.setCopyIDPhoto(act.getCopyIDPhoto());
                    curAct.setCountryName(act.getCountryName());
                    curAct.setEmail(act.getEmail());
                    curAct.setIdentityCode(act.getIdentityCode());
                    curAct.setIdentityName(act.getIdentityName());
                    curAct.setIdentityType(act.getIdentityType());
                    curAct.setIsValid(act.getIsValid());
                    curAct.setLocalityName(act.getLocalityName());
                    curAct.setLoginType(act.getLoginType());
                    curAct.setMobile(act.getMobile());
                    curAct.setName(act.getName());
                    curAct.setNotifyMode(act.getNotifyMode());
                    curAct.setOrgName(act.getOrgName());
                    curAct.setOrgUnitName(act.getOrgUnitName());
                    curAct.setPassword(act.getPassword());
                    curAct.setPostalAddress(act.getPostalAddress());
                    curAct.setPostalCode(act.getPostalCode());
                    curAct.setProvinceName(act.getProvinceName());
                    curAct.setRegisterTime(act.getRegisterTime());
                    curAct.setSaveType(act.getSaveType());
                    curAct.setSource(act.getSource());
                    // Status is set to -1 for every copy, whatever the source account holds.
                    curAct.setStatus(-1);
                    curAct.setType(act.getType());
                    curAct.setWeChatNo(act.getWeChatNo());
                    // accountuid is taken from the account name, not from any uid field of the
                    // source.
                    curAct.setAccountuid(act.getName());
                }
            }
        } catch (Exception e) {
            jo.put("returnCode", 10501);
            jo.put("returnMsg","调用操作异常,");
            return jo.toString();
        }
        jo.put("returnCode", 0);
        jo.put("returnMsg","获取所有账户成功");
        mStrResValue = jo.toString();
        return mStrResValue;
    }
}
