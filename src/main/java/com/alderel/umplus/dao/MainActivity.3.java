package com.alderel.umplus.dao;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.KeyEvent;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.service.GetAppLicenceService;
import java.util.HashMap;
import java.util.Map;
import net.sf.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Runs one UniTrust operation per show* method and reports its outcome as a JSON string through
 * Result.setPayResult followed by ShowResultDlg(operateState). Every report has "returnCode" and
 * "returnMsg". 0 means success. Failures use 10025 (init), 10035 (register), 10004 (login
 * request), 10005 (login), 10006 (logout), 10024 (apply cert) and 10030 (cancel).
 */
public class MainActivity extends Activity {

    private SharedPreferences sharedPrefs;

    /**
     * When set, the back button goes to DoResultActivity instead of the cancel path.
     */
    private boolean bLock;

    private int operateState;
    private String strAccountID = "";
    private String strAccountName = "";
    private String strAccountType = "1";
    private String strResult = "";

    private String strCertType = "";
    private String strAppName = "";
    private String strMobile = "";
    private String strPwd = "";
    private String strEmail = "";
    private String strOrgName = "";
    private String strLicence = "";
    private String strLoginRequest = "";

    private String strAuthKeyID = "";
    private String strSignAlg = "";
    private String strSignature = "";
    private String strTokenID = "";
    private String strCommonName = "";
    private String strPaperType = "";
    private String strPaperNo = "";
    private String strValidity = "3";
    private String strCertPwd = "";

    private String strDevType = "1";
    private String strPackageName = "";
    private String strExtInfos = "";

    /**
     * Controls whether progress dialogs are shown. closeProgDlg is posted either way.
     */
    private Boolean bNeedTip = true;
    private String strSignPri = "";
    private String strPubKey = "";
    private String strUMSPServerUrl = "";
    private String strUCMServerUrl = "";
    private String strUMSPServerUrlOld = "";
    private String strUCMServerUrlOld = "";
    private String strUserType = "";
    private UniTrustFunc uniTrustFunc = null;



    /***
     * 返回键监听
     */
    @Override
    public void onBackPressed() {
        // Back press while locked hands off to DoResultActivity; otherwise it is treated as a user
        // cancel.
        if (bLock) {
            DoResultActivity();
        } else {
            showExitFrame();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes the back key-down, so the framework's default key handling does
        // not run for it.
        if ((keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /***
     * 用户退出
     */
    private void showExitFrame() {
        // Cancel result, e.g. {"returnCode":10030,"returnMsg":"操作取消"}.
        JSONObject jo = new JSONObject();
        jo.put("returnCode", 10030);
        jo.put("returnMsg", "操作取消");
        strResult = jo.toString();

        // The result must be stored before the notify below, so a thread waiting on UniTrust.sLock
        // reads this result once it wakes.
        Result.setPayResult(strResult);
        // notify() has to hold the monitor of sLock, hence the synchronized block.
        synchronized (UniTrust.sLock)
        {
            try {
                UniTrust.sLock.notify();
            }catch (Exception e)
            {

            }
        }

        // The activity finishes only after the waiter has been signalled.
        finish();
    }

    /**
     * 初始化应用
     */
    private void showGetAppLicenceActivity() {
        // Handler on the main looper, so dialog calls posted from the worker threads run on the UI
        // thread.
        final Handler handler = new Handler(getMainLooper());

        String strPkgName = "";
        try {
            ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            // Package of the top running task. If the lookup throws, _pkgName stays "".
            strPkgName = am.getRunningTasks(1).get(0).topActivity.getPackageName();
        } catch (Exception e) {
            JSONObject jo = new JSONObject();
            jo.put("returnCode", 10025);
            jo.put("returnMsg", "初始化应用失败:" + e.getMessage());
            String strResult = jo.toString();
            Result.setPayResult(strResult);
            // A 10025 result is reported here, and the worker below is still started.
            ShowResultDlg(operateState);
        }
        final String _pkgName = strPkgName;

        new Thread() {
            @Override
            public void run() {
                // No progress tip is shown when the top package equals this one package name, even
                // if bNeedTip is true.
                if (bNeedTip && !"com.garlator.credit".equals(_pkgName))
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在获取应用授权许可中...");
                        }
                    });
                try {
                    // commit() writes synchronously, which is acceptable here because this runs
                    // off the UI thread.
                    SharedPreferences.Editor editor = sharedPrefs.edit();
                    // Server URLs and public key are persisted before getAppLicence, whatever its
                    // outcome.
                    editor.putString("UMSP_SERVER_URL", strUMSPServerUrl);
                    editor.putString("UMSP_SERVER_URL_OLD", strUMSPServerUrlOld);
                    editor.putString("UCM_SERVER_URL", strUCMServerUrl);
                    editor.putString("UCM_SERVER_URL_OLD", strUCMServerUrlOld);
                    editor.putString("PUBLIC_KEY", strPubKey);

                    editor.commit();

                    // A state of 1 is the only value treated as success.
                    int state = uniTrustFunc.getAppLicence(strAppName,
                            strAuthKeyID,
                            strPackageName,
                            strSignAlg,
                            strSignature,
                            strSignPri);

                    // The dialog is closed before the result is built, whether or not it was
                    // shown.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if (1 == state) {
                        // This block runs only the first time success is recorded, while
                        // GET_APP_LICENCE is still empty. Later successes skip it.
                        if ("".equals(sharedPrefs.getString("GET_APP_LICENCE", ""))) {
                            GetAppLicenceService.mActivity = MainActivity.this;

                            editor = sharedPrefs.edit();
                            editor.putString("GET_APP_LICENCE", "1");

                            editor.putString("appID", strAppName);
                            editor.putString("authKeyID", strAuthKeyID);
                            editor.putString("appPackageName", strPackageName);
                            editor.putString("signAlg", strSignAlg);
                            editor.putString("signature", strSignature);

                            // Counts first-time records. A missing key starts at 0, so the first
                            // store is 1.
                            int upCount = sharedPrefs.getInt("GET_APP_LICENCE_COUNT", 0);
                            upCount++;
                            editor.putInt("GET_APP_LICENCE_COUNT", upCount);

                            editor.commit();

                            // Reloads the in-memory licence from the "licence" preference, which
                            // this method never writes itself.
                            UniTrustFunc.m_Licence = sharedPrefs.getString("licence", "");
                        }

                        Map<String, Boolean> map = new HashMap<>();
                        JSONObject jo;
                        // hasLicense reflects only whether m_Licence is non-empty. property comes
                        // from isLicenseProperty (default 0), or is 0 without a licence.
                        if (!"".equals(UniTrustFunc.m_Licence)) {
                            map.put("hasLicense", true);
                            jo = JSONObject.fromObject(map);
                            jo.put("property", sharedPrefs.getInt("isLicenseProperty", 0));
                        } else {
                            map.put("hasLicense", false);
                            jo = JSONObject.fromObject(map);
                            jo.put("property", 0);
                        }

                        // Success example:
                        // {"returnCode":0,"returnMsg":"获取应用授权许可成功","result":{"hasLicense":true,"property":0}}.
                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "获取应用授权许可成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10025);
                        jo.put("returnMsg", "初始化应用失败");
                        String strResult = jo.toString();

                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    // Any exception from prefs, the licence call or result building ends as 10025
                    // with the exception message appended.
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10025);
                    jo.put("returnMsg", "初始化应用失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 用户注册
     */
    private void showUserRegisterActivity() {
        // Registers an account through userRegisterFromTPA on a worker thread.
        final Handler handler = new Handler(getMainLooper());

        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在注册账户中...");
                        }
                    });
                try {
                    String strAccountUid = uniTrustFunc.userRegisterFromTPA(strAccountType, strAccountName,
                            strCommonName, strPaperType,
                            strPaperNo, strAppName,
                            strPwd, strAuthKeyID,
                            strSignAlg, strSignature,
                            strLicence, strMobile,
                            strEmail, strOrgName);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // An empty UID is not reported as success. Only a non-empty UID yields
                    // {"result":{"accountUID":...}}.
                    if (!"".equals(strAccountUid)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("accountUID", strAccountUid);
                        JSONObject jo = JSONObject.fromObject(map);

                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "注册账户成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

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
                    // Register failure, e.g. "注册账户失败:" followed by the exception message.
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10035);
                    jo.put("returnMsg", "注册账户失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 获取登录请求
     */
    private void showLoginRequestActivity() {
        // Fetches a login request for strAccountID on a worker thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在获取登录请求中...");
                        }
                    });

                try {
                    // This local is separate from the strLoginRequest field; the field, not this
                    // value, is what showUserLoginActivity sends.
                    String strLoginRequest = uniTrustFunc.getTPALoginRequest(strAccountID);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Only a non-empty request is reported, as {"result":{"loginRequest":...}}.
                    if (!"".equals(strLoginRequest)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("loginRequest", strLoginRequest);
                        JSONObject jo = JSONObject.fromObject(map);

                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "获取登录请求成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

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
                    jo.put("returnCode", 10004);
                    jo.put("returnMsg", "获取登录请求失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 用户登录
     */
    private void showUserLoginActivity() {
        // Logs in with the login request, signature and key fields already set on this activity.
        final Handler handler = new Handler(getMainLooper());

        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("正在登录中...");
                        }
                    });

                try {
                    // The final false is passed through to loginFromTPA unchanged.
                    String strUserToken = uniTrustFunc.loginFromTPA(strAccountID, strLoginRequest,
                            strSignAlg, strSignature, strAuthKeyID, strSignPri, false);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Only a non-empty token is reported, as {"result":{"tokenID":...}}.
                    if (!"".equals(strUserToken)) {
                        Map<String, String> map = new HashMap<>();
                        map.put("tokenID", strUserToken);
                        JSONObject jo = JSONObject.fromObject(map);

                        JSONObject jo2 = new JSONObject();
                        jo2.put("returnCode", 0);
                        jo2.put("returnMsg", "用户登录成功");
                        jo2.put("result", jo);
                        String strResult = jo2.toString();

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
                    jo.put("returnCode", 10005);
                    jo.put("returnMsg", "用户登录失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 用户退出
     */
    private void showUserLogoutActivity() {
        // Logs out the account identified by strTokenID.
        final Handler handler = new Handler(getMainLooper());

        new Thread() {
            @Override
            public void run() {
                if (bNeedTip)
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("账户正在退出中...");
                        }
                    });
                try {
                    // This local is separate from the strUserType field; it is only tested for
                    // emptiness.
                    String strUserType = uniTrustFunc.userLogout(strTokenID);

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Success carries no "result" object, only returnCode 0 and the message.
                    if (!"".equals(strUserType)) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "用户退出成功");
                        String strResult = jo.toString();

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
                    jo.put("returnCode", 10006);
                    jo.put("returnMsg", "用户退出失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 申请证书
     */
    private void showApplyCertActivity() {
        // Runs on the calling thread before any worker starts, so a token that is not valid Base64
        // throws to the caller instead of producing a 10024 result.
        String strToken = new String(Base64.decode(strTokenID));
        // throws if the decoded token holds no '&'
        strToken.substring(0, strToken.indexOf("&"));

        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    // The worker only posts; applyCert itself runs on the UI thread via the
                    // main-looper handler.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                uniTrustFunc.applyCert(strTokenID,
                                        strAuthKeyID,
                                        strCommonName,
                                        strPaperType,
                                        strPaperNo,
                                        strCertType,
                                        strSignAlg,
                                        strSignature,
                                        strValidity,
                                        strCertPwd,
                                        strDevType,
                                        bNeedTip,
                                        strExtInfos);
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Already on the UI thread here, so the dialog is closed directly
                                // rather than posted.
                                closeProgDlg();
                                JSONObject jo = new JSONObject();
                                jo.put("returnCode", 10024);
                                jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                                String strResult = jo.toString();

                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    // The outer catch covers only failures of the post itself, not of applyCert,
                    // which the inner catch handles.
                    e.printStackTrace();
                    closeProgDlg();
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10024);
                    jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /***
     * 申请证书 精简版
     */
    private void showApplyCertLiteActivity() {
        // A malformed Base64 token throws here on the calling thread, before the worker starts.
        String strToken = new String(Base64.decode(strTokenID));
        // throws if the decoded token holds no '&'
        strToken.substring(0, strToken.indexOf("&"));

        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            @Override
            public void run() {
                try {
                    // As in showApplyCertActivity, applyCertLite runs on the UI thread through
                    // this post.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                String strRet = uniTrustFunc.applyCertLite(strTokenID,
                                        strAuthKeyID,
                                        strCommonName,
                                        strPaperType,
                                        strPaperNo,
                                        strCertType,
                                        strSignAlg,
                                        strSignature,
                                        strValidity,
                                        strCertPwd,
                                        strDevType,
                                        bNeedTip,
                                        strExtInfos);
                                // Unlike the other operations, "result" holds the returned string
                                // as is, not a nested JSON object.
                                JSONObject jo = new JSONObject();
                                jo.put("returnCode", 0);
                                jo.put("returnMsg", "申请证书成功");
                                jo.put("result", strRet);
                                String strResult = jo.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            } catch (Exception e) {
                                e.printStackTrace();
                                closeProgDlg();
                                JSONObject jo = new JSONObject();
                                jo.put("returnCode", 10024);
                                jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                                String strResult = jo.toString();

                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Reached only if posting fails, and this runs on the worker thread.
                    closeProgDlg();
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10024);
                    jo.put("returnMsg", "申请证书失败:" + e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }
}
