package com.alderel.umplus.dao;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.CertAppInfo;
import com.alderel.umplus.model.OrgInfo;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * Every show...Activity method below follows one pattern. It starts a worker thread and optionally
 * shows a progress dialog. It makes one blocking uniTrustFunc call, closes the dialog, hands the
 * outcome to Result and then calls ShowResultDlg with operateState. Nothing stops two calls from
 * running at once, since each starts its own thread.
 */
public class MainActivity extends Activity {


    /**
     * Passed unchanged to ShowResultDlg at the end of every path, success or failure.
     */
    private int operateState;
    private String strAccountName ="";
    private String strResult="";

    private String strCertSN="",strTokenID="",strCommonName="",strCertID="";
    /**
     * When false, no progress dialog is shown, but closeProgDlg is still posted on every path.
     */
    private Boolean bNeedTip = true;

    private UniTrustFunc uniTrustFunc = null;


    /**
     * Reports whether the device supports IFAA. The code is 0 when isSupportIFAA returns true, and
     * 10079 when it returns false or throws.
     */
    private void showIsSupportIFAAActivity()
    {
        // The handler is bound to the main looper, so the posted dialog calls run on the UI thread
        // while the blocking call stays on the worker thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("检测设备是否支持ifaa中...");
                        }
                    });
                }

                try {
                    // This call blocks the worker thread. The show post above is queued first, so
                    // on the main queue the close posted next always runs after it.
                    final Boolean isAutoLogin = uniTrustFunc.isSupportIFAA();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Unboxing a null Boolean here throws NullPointerException. The catch below
                    // reports that as 10079, after posting a second close.
                    if(isAutoLogin) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "检测设备是否支持ifaa成功");
                        // This local shadows the field strResult, so these methods never write the
                        // field.
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10079);
                        jo.put("returnMsg", "检测设备是否支持ifaa失败");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // This may follow a close already posted in the try block, so closeProgDlg is
                    // expected to cope when no dialog is open.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10079);
                    // A null exception message is appended as the text "null", giving
                    // "检测设备是否支持ifaa失败:null".
                    jo.put("returnMsg", "检测设备是否支持ifaa失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    // ShowResultDlg is called directly on the worker thread, not posted through
                    // the handler.
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 获取账户所有单位信息
    private void showGetAccountAllOrgInfoActivity() {
        // Fetches every org for strAccountName using strTokenID. A null list or an exception gives
        // code 10055, and an empty list still counts as success.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户所有单位信息中...");
                        }
                    });
                }

                try {
                    // The fields are read when the worker thread reaches this line, not when the
                    // method was called, so changing them in between changes the request.
                    List<OrgInfo> curAccountOrgInfoList = uniTrustFunc.getAccountAllOrgInfo(strTokenID, strAccountName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    // Only null marks failure. The list itself, not the JSON built below, goes to
                    // Result together with the account name.
                    if(curAccountOrgInfoList != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "设置账户实名认证成功");
                        Log.d("umsdk", "GetAccountAllOrgInfo:证书个数" + curAccountOrgInfoList.size());
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfoList(curAccountOrgInfoList, strAccountName);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10055);
                        jo.put("returnMsg", "获取账户认证等级失败");
                        Log.d("umsdk", "GetAccountAllCert:无证书");
                        String strResult = jo.toString();
                        // A null list is passed so that Result sees the same value here as on the
                        // exception path.
                        Result.setPayResultOrgInfoList(null, strAccountName);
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
                    jo.put("returnCode", 10055);
                    jo.put("returnMsg", "获取账户认证等级失败:" + e.getMessage());
                    Log.d("umsdk", "GetAccountAllOrgInfo:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultOrgInfoList(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 获取账户所有授权单位信息
    private void showGetAccountAllAuthOrgInfoActivity() {
        // Same flow and codes as showGetAccountAllOrgInfoActivity, but goes through
        // getAccountAllAuthOrgInfo.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户所有单位信息中...");
                        }
                    });
                }

                try {
                    List<OrgInfo> curAccountOrgInfoList = uniTrustFunc.getAccountAllAuthOrgInfo(strTokenID, strAccountName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curAccountOrgInfoList != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "设置账户实名认证成功");
                        Log.d("umsdk", "GetAccountAllOrgInfo:证书个数" + curAccountOrgInfoList.size());
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfoList(curAccountOrgInfoList, strAccountName);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10055);
                        jo.put("returnMsg", "获取账户认证等级失败");
                        Log.d("umsdk", "GetAccountAllCert:无证书");
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfoList(null, strAccountName);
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
                    jo.put("returnCode", 10055);
                    jo.put("returnMsg", "获取账户认证等级失败:" + e.getMessage());
                    Log.d("umsdk", "GetAccountAllOrgInfo:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultOrgInfoList(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 获取账户指定单位信息
    private void showGetAccountOrgInfoByNameActivity()
    {
        // Looks up one org by strCommonName. A null result or an exception gives code 10058 and
        // passes null OrgInfo to Result.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取账户指定单位信息中...");
                        }
                    });
                }

                try {
                    final OrgInfo curAccountOrgInfo = uniTrustFunc.getAccountOrgInfoByCommonName(strTokenID,strCommonName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curAccountOrgInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfo(curAccountOrgInfo, strAccountName);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "批量数字签名失败");
                        String strResult = jo.toString();
                        Result.setPayResultOrgInfo(null, strAccountName);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "批量数字签名失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultOrgInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    // 删除账户指定单位信息
    private void showDeleteOrgInfoByNameActivity() {
        // Deletes the org named by strCommonName. Unlike the lookups, this path hands the JSON
        // string itself to Result, with code 0 on true and 10058 on false or an exception.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("删除账户指定单位信息中...");
                        }
                    });
                }

                try {
                    final boolean bOrgInfo = uniTrustFunc.deleteOrgInfoByCommonName(strTokenID,strCommonName);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(bOrgInfo) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "批量数字签名失败");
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "批量数字签名失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Looks up the opened apps for certificate strCertSN. A null result or an exception gives
     * 10058 and passes null CertAppInfo to Result, still with strCertSN.
     */
    private void showGetCertAppInfoByCertSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {

            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取证书对应的开通应用中...");
                        }
                    });
                }

                try {
                    final CertAppInfo curCertAppInfo = uniTrustFunc.getCertAppInfoByCertSN(strTokenID,strCertSN);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curCertAppInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(curCertAppInfo, strAccountName, strCertSN);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "批量数字签名失败");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "批量数字签名失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * The lookup is keyed by strCertID, while Result still receives strCertSN alongside the info,
     * as on the other certificate paths.
     */
    private void showGetCertAppInfoByCertIDActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {

            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取证书对应的开通应用中...");
                        }
                    });
                }

                try {
                    final CertAppInfo curCertAppInfo = uniTrustFunc.getCertAppInfoByCertID(strTokenID,strCertID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curCertAppInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(curCertAppInfo, strAccountName, strCertSN);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "批量数字签名失败");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "批量数字签名失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Fetches app info for all certificates with only strTokenID. A null result or an exception
     * gives 10058 and null CertAppInfo to Result.
     */
    private void showGetAllCertAppInfoActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {

            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showProgDlg("获取所有证书开通应用中...");
                        }
                    });
                }

                try {
                    final CertAppInfo curCertAppInfo = uniTrustFunc.getAllCertAppInfo(strTokenID);
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    if(curCertAppInfo != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 0);
                        jo.put("returnMsg", "设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(curCertAppInfo, strAccountName, strCertSN);
                        ShowResultDlg(operateState);
                    }else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode", 10058);
                        jo.put("returnMsg", "批量数字签名失败");
                        String strResult = jo.toString();
                        Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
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
                    jo.put("returnCode", 10058);
                    jo.put("returnMsg", "批量数字签名失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCertAppInfo(null, strAccountName, strCertSN);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }
}
