package com.alderel.umplus.dao;

import android.app.Activity;
import android.os.Handler;
import com.alderel.umplus.func.UniTrustFunc;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Each show method runs one UniTrustFunc call on a worker thread. It wraps the outcome as JSON
 * with returnCode, returnMsg and sometimes result, stores it with Result.setPayResult, and shows
 * it with ShowResultDlg. All call inputs are read from the fields below.
 */
public class MainActivity extends Activity {
    private UniTrustFunc uniTrustFunc = null;
    /**
     * Passed unchanged to ShowResultDlg with every result.
     */
    private int operateState;
    private String strAccountName = "";
    private String strResult = "";
    private String strAppName = "";
    private String strMobile = "";
    private String strValiationCode = "";
    private String strPwd = "";
    private String strLoginRequest = "";
    private String strTokenID = "";
    private String strCertPwd = "";
    private String strCertID = "";
    private String strNewCertPwd = "";
    /**
     * Controls only the progress dialog; results are stored and shown either way.
     */
    private Boolean bNeedTip = true;
    private String strUserType = "";
    private String strUserName = "";
    private String strSealID = "";
    private String strSealName = "";
    private String strPicData = "";
    private String strPicType = "";
    //申请印章
    private void showApplySeal(){
        // The Handler is bound to the main looper, so dialog calls posted from the worker thread
        // run on the UI thread.
        final Handler handler = new Handler(getMainLooper());
        // The fields are read when run() executes, not when the method is called, so changes made
        // after start() may be picked up.
        Thread t = new Thread(){
            @Override
            public void run(){
                // When bNeedTip is false no progress dialog is shown, but closeProgDlg is still
                // posted on every path.
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("申请印章中...");
                        }
                    });
                }
                try {
                    String strApplySealID = uniTrustFunc.applySeal(strTokenID, strUserType, strUserName, strSealID, strSealName, strPicData, strPicType, strCertID, strCertPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // An empty reply is the failure signal; any non-empty string is taken as the
                    // new seal ID.
                    if (!"".equals(strApplySealID)) {
                        //region 显示提示对话框
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("sealID",strApplySealID);
                        // Wraps the ID as {"sealID":"<id>"} under result.
                        JSONObject json = JSONObject.fromObject(map);
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","申请印章成功");
                        jo.put("result",json);
                        // This local hides the strResult field of the same name; none of these
                        // methods update the field.
                        String strResult = jo.toString();
                        // Every path stores exactly one JSON reply before
                        // ShowResultDlg(operateState) displays it. returnCode is 0 on success and
                        // an error code otherwise.
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10038);
                        jo.put("returnMsg","申请印章失败");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Posted here as well because applySeal may throw before the first close was
                    // posted. If the exception comes later, while building the JSON, the close is
                    // posted a second time.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10038);
                    // getMessage can be null, which gives "申请印章失败:null"; the same holds for every
                    // catch block below.
                    jo.put("returnMsg","申请印章失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //枚举印章接口
    private void showEnumSealIDsActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("枚举印章中...");
                        }
                    });
                }
                try {
                    String strSealIDs = uniTrustFunc.enumSealIDs(strTokenID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strSealIDs)) {
                        //region 显示提示对话框
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","枚举印章成功");
                        ArrayList<String> arrayList = new ArrayList<>();
                        JSONArray arrayList1 = new JSONArray();
                        // The reply is a comma-separated ID list, so "s1,s2" gives two entries.
                        // split drops trailing empty entries, so "s1," gives one ID, but ",s1"
                        // keeps an empty first ID.
                        for (int i = 0; i < strSealIDs.split(",").length; i++) {
                            arrayList.add(i,strSealIDs.split(",")[i]);
                            JSONObject jo1 = new JSONObject();
                            jo1.put("certID",strSealIDs.split(",")[i]);
                            arrayList1.element(jo1);
                        }
                        JSONObject jsonObjectArray = new JSONObject();
                        // The IDs are stored as a JSON array of plain strings, e.g.
                        // {"sealInfos":["s1","s2"]}.
                        jsonObjectArray.element("sealInfos",arrayList);
                        jo.put("result", jsonObjectArray);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        // An empty reply uses 10039, distinct from 10040 for a thrown exception,
                        // so a caller can tell "no seals" apart from "call failed".
                        jo.put("returnCode",10039);
                        jo.put("returnMsg","印章不存在");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    // 10040 is used only for exceptions; an empty reply is reported as 10039
                    // above.
                    jo.put("returnCode",10040);
                    jo.put("returnMsg","枚举印章失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //获取用户是否存在接口
    private void showIsAccountExistedActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户是否存在中...");
                        }
                    });
                }
                try {
                    String strSealIDs = uniTrustFunc.getIsAccountExisted(strAccountName,strAppName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strSealIDs)) {
                        //region 显示提示对话框
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取账户是否存在成功");
                        // Boolean.valueOf gives true only for "true" in any letter case. Any other
                        // non-empty reply, such as "1" or "yes", is reported as result false with
                        // returnCode 0.
                        jo.put("result", Boolean.valueOf(strSealIDs));
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10047);
                        jo.put("returnMsg","获取账户是否存在失败");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    // The same code, 10047, covers both an empty reply and an exception; only
                    // returnMsg differs.
                    jo.put("returnCode",10047);
                    jo.put("returnMsg","获取账户是否存在失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

    //重置证书保护口令接口
    private void showResetCertPwdActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("重置证书口令中...");
                        }
                    });
                }
                try {
                    // This local hides the strUserType field, so the reply never overwrites the
                    // user type that the seal calls pass on.
                    String strUserType = uniTrustFunc.resetCertPwd(strTokenID,strCertID,strNewCertPwd);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strUserType)) {
                        // A reply of "2" means the certificate does not exist (10009). Any other
                        // non-empty reply counts as success, and an empty reply is reported as a
                        // wrong protection password (10008).
                        if ("2".equals(strUserType)) {
                            JSONObject jo = new JSONObject();
                            jo.put("returnCode",10009);
                            jo.put("returnMsg","证书不存在");
                            String strResult = jo.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        }
                        else {
                            JSONObject jo = new JSONObject();
                            jo.put("returnCode",0);
                            jo.put("returnMsg","重置证书保护口令成功");
                            String strResult = jo.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                        }
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10008);
                        jo.put("returnMsg","证书保护口令错误");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    // Exceptions use 10049, separate from the 10008 and 10009 reply outcomes.
                    jo.put("returnCode",10049);
                    jo.put("returnMsg","重置证书保护口令失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //重置账户手机号码接口
    private void showSetMobileActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在重置手机号中...");
                        }
                    });
                }
                try {
                    String strLoginRequest = uniTrustFunc.setMobile(strTokenID,strMobile);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // The reply content is not used; any non-empty string counts as success.
                    if (!"".equals(strLoginRequest)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","重置账户手机号码成功");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10050);
                        jo.put("returnMsg","重置账户手机号码失败");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10050);
                    jo.put("returnMsg","重置账户手机号码失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //查询电子印章状态接口
    private void showQuerySealStatusActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("查询电子印章状态中...");
                        }
                    });
                }
                try {
                    String strLoginRequest = uniTrustFunc.querySealStatus(strTokenID,strUserType,strSealID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strLoginRequest)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","查询电子印章状态成功");
                        Map<String, String> map = new HashMap<String, String>();
                        // The status reply is passed through as a string, e.g.
                        // {"sealStatus":"<reply>"}.
                        map.put("sealStatus",strLoginRequest);
                        JSONObject json = JSONObject.fromObject(map);
                        jo.put("result",json);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10052);
                        jo.put("returnMsg","查询电子印章状态失败");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10052);
                    jo.put("returnMsg","查询电子印章状态失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
    //获取电子印章数据接口
    private void showGetSealActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取电子印章中...");
                        }
                    });
                }
                try {
                    String strLoginRequest = uniTrustFunc.getSeal(strTokenID,strUserType,strSealID,strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strLoginRequest)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","获取电子印章成功");
                        // The reply must be a JSON object string. Anything else makes fromObject
                        // throw, which lands in the catch and reports 10053 with the parse
                        // message.
                        JSONObject json  = JSONObject.fromObject(strLoginRequest);
                        jo.put("result",json);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                    else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10053);
                        jo.put("returnMsg","获取电子印章失败");
                        String strResult  = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10053);
                    jo.put("returnMsg","获取电子印章失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

    //重置用户密码
    private void showResetUserPasswordActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("重置账户密码中...");
                        }
                    });
                }
                try {
                    // No reply is checked here; the reset counts as successful unless
                    // setAccountPassword throws.
                    uniTrustFunc.setAccountPassword(strTokenID,strAccountName,strPwd,strAppName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                            JSONObject jo = new JSONObject();
                            jo.put("returnCode",0);
                            jo.put("returnMsg","重置账户密码成功");
                            String strResult = jo.toString();
                            Result.setPayResult(strResult);
                            ShowResultDlg(operateState);
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10054);
                    jo.put("returnMsg","重置账户密码失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }

    //短信验证码注册个人账户
    private void showRegisterPersonalAccountActivity(){
        final Handler handler = new Handler(getMainLooper());
        Thread t = new Thread(){
            @Override
            public void run(){
                if(bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在账户短信验证码注册中...");
                        }
                    });
                }
                try {
                    String strAccountUid = uniTrustFunc.userRegisterPersonalAccount(strAccountName,strAppName,strValiationCode,strMobile);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (!"".equals(strAccountUid)) {
                        //region 显示提示对话框
                        Map<String,String> map = new HashMap<String, String>();
                        // The UID is returned under result as {"accountUID":"<uid>"}.
                        map.put("accountUID",strAccountUid);
                        JSONObject json = JSONObject.fromObject(map);
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "注册账户成功");
                        jo.put("result", json);
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                        //endregion
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10035);
                    jo.put("returnMsg", "注册账户失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        };
        t.start();
    }
}
