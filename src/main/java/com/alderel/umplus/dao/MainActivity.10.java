package com.alderel.umplus.dao;
import android.app.Activity;
import android.os.Handler;
import android.util.Log;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.SealInfo;
import java.util.List;
import net.sf.json.JSONObject;

/**
 * Activity that runs account lookups and one payment-order call on worker threads, stores the
 * outcome in Result and then calls ShowResultDlg with operateState.
 */
public class MainActivity extends Activity {
    private String strAccountName = "";
    private String strResult = "";
    private String strCertType = "";
    private String strTokenID = "";
    private String strCertID = "";
    private String strRequestNumber = "";
    /**
     * When false, the progress dialog is never shown, but every path still posts closeProgDlg.
     */
    private Boolean bNeedTip = true;
    private String strSealID = "";
    /**
     * Every show...Activity method dereferences this on its worker thread, so it must be set
     * before any of them runs.
     */
    private UniTrustFunc uniTrustFunc = null;

    /**
     * Passed unchanged to ShowResultDlg on every success, failure and exception path.
     */
    private int operateState;

    /**
     * Fetches every seal of strAccountName using strTokenID. A non-null list, even an empty one,
     * is a success; null or an exception stores a null list.
     */
    private void showGetAccountAllSealActivity() {
        // Bound to the main looper, so the posted show and close calls run on the UI thread while
        // the lookup runs on the new thread.
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                // This if has no braces, so it guards only the post below; the rest of run()
                // always executes.
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户所有印章中...");
                    }
                });
                try {

                    // This call blocks, which is why it runs on the new Thread rather than on the
                    // UI thread.
                    final List<SealInfo> curAccountSealList = uniTrustFunc.getAccountAllSealInfo(strTokenID, strAccountName);
                    // The close is posted before the result is handled, so the dialog goes away on
                    // both the null and non-null branches.
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only null counts as failure here; a list of size 0 takes this branch and
                    // logs a count of 0.
                    if (curAccountSealList != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        Log.d("umsdk","GetAccountAllSeal:印章个数" + curAccountSealList.size());
                        String strResult = jo.toString();


                        // The list is stored together with strAccountName before ShowResultDlg is
                        // called, so the result is already in place when the dialog step runs.
                        Result.setPayResultSealInfoList(curAccountSealList, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10056);
                        jo.put("returnMsg","设置账户认证等级失败");
                        Log.d("umsdk","GetAccountAllSeal:无印章");
                        String strResult = jo.toString();

                        // A null fetch and an exception leave Result in the same state: a null
                        // list for this account.
                        Result.setPayResultSealInfoList(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10056);
                    jo.put("returnMsg","设置账户认证等级失败:"+e.getMessage());
                    Log.d("umsdk","GetAccountAllSeal:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultSealInfoList(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Looks up one certificate by strCertID. A null result and an exception both store a null
     * Cert; they differ only in the code-10057 message.
     */
    private void showGetAccountCertByIDActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // strCertID is the lookup key in all four certificate methods. Here it is
                    // passed as an ID; the other three pass it as an envelope, certificate or
                    // device serial number.
                    final Cert curAccountCert = uniTrustFunc.getAccountCert(strTokenID, strCertID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();

                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the ID lookup, but strCertID is sent as an envelope serial number.
     */
    private void showGetAccountCertByEnvSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // The caller must put the envelope serial number in strCertID; this method
                    // reads no other field for it.
                    final Cert curAccountCert = uniTrustFunc.getAccountCertByEnvSN(strTokenID, strCertID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();

                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the ID lookup, but strCertID is sent as a certificate serial number.
     */
    private void showGetAccountCertByCertSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // The caller must put the certificate serial number in strCertID.
                    final Cert curAccountCert = uniTrustFunc.getAccountCertByCertSN(strTokenID, strCertID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the ID lookup, but strCertType is also passed, so it must be set along with
     * strCertID.
     */
    private void showGetAccountCertByDeviceSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定证书中...");
                    }
                });
                try {
                    // The third argument is the only use of strCertType among the shown methods.
                    final Cert curAccountCert = uniTrustFunc.getAccountCertByDeviceSN(strTokenID, strCertID,strCertType);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountCert != null) {

                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultCert(curAccountCert, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10057);
                        jo.put("returnMsg","获取客户端最新信息失败");
                        String strResult = jo.toString();

                        Result.setPayResultCert(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10057);
                    jo.put("returnMsg","获取客户端最新信息失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultCert(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Looks up one seal by strSealID. A null result and an exception both store a null SealInfo
     * under strAccountName.
     */
    private void showGetAccountSealByIDActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定印章中...");
                    }
                });
                try {

                    // strSealID is the key in all three seal methods; only the called function
                    // decides whether it is read as an ID or a serial number.
                    final SealInfo curAccountSeal = uniTrustFunc.getAccountSealInfo(strTokenID, strSealID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountSeal != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();
                        Result.setPayResultSealInfo(curAccountSeal, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10058);
                        jo.put("returnMsg","批量数字签名失败");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10058);
                    jo.put("returnMsg","批量数字签名失败:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultSealInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the seal ID lookup, but strSealID is sent as a seal serial number.
     */
    private void showGetAccountSealBySealSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定印章中...");
                    }
                });
                try {

                    // The caller must put the seal serial number in strSealID.
                    final SealInfo curAccountSeal = uniTrustFunc.getAccountSealInfoBySealSN(strTokenID, strSealID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountSeal != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(curAccountSeal, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10058);
                        jo.put("returnMsg","批量数字签名失败");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });

                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10058);
                    jo.put("returnMsg","批量数字签名失败:"+e.getMessage());
                    String strResult = jo.toString();

                    Result.setPayResultSealInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Same flow as the seal ID lookup, but strSealID holds a certificate serial number.
     */
    private void showGetAccountSealByCertSNActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("获取账户指定印章中...");
                    }
                });
                try {

                    // The seal is found by a certificate serial number, yet the value is still
                    // read from strSealID, not strCertID.
                    final SealInfo curAccountSeal = uniTrustFunc.getAccountSealInfoByCertSN(strTokenID, strSealID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (curAccountSeal != null) {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","设置账户实名认证成功");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(curAccountSeal, strAccountName);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10058);
                        jo.put("returnMsg","批量数字签名失败");
                        String strResult = jo.toString();

                        Result.setPayResultSealInfo(null, strAccountName);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10058);
                    jo.put("returnMsg","批量数字签名失败:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResultSealInfo(null, strAccountName);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Places a WeChat Pay unified order for strRequestNumber. Unlike the lookups, it stores a JSON
     * string through Result.setPayResult, not a model object.
     */
    private void showWeChatPayUnifiedorderActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread(){
            public void run() {
                if(bNeedTip)
                handler.post(new Runnable() {
                    public void run() {
                        showProgDlg("微信支付统一下单中...");
                    }
                });
                try {
                    // Named strPersonalInfo, but it holds whatever weChatPayUnifiedorder returns;
                    // on success it is embedded in the JSON as-is.
                    String strPersonalInfo = uniTrustFunc.weChatPayUnifiedorder(strTokenID,strRequestNumber);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only an exactly empty string takes the failure branch; every other value is
                    // treated as a successful order.
                    if (!"".equals(strPersonalInfo)){
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","微信支付统一下单成功");
                        // Example of the stored string: returnCode 0, returnMsg, and result
                        // holding the returned text as a JSON string value.
                        jo.put("result",strPersonalInfo);
                        String strResult = jo.toString();
                        // Here strResult is the local JSON text, which is the value that reaches
                        // Result.
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }else{
                        JSONObject jo = new JSONObject();
                        jo.put("returnCode",10059);
                        jo.put("returnMsg","证书批量签名操作取消");
                        String strResult = jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Uses code 10059, the same code as the empty-string branch, with the
                    // exception message appended after a colon.
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode",10059);
                    jo.put("returnMsg","证书批量签名操作取消:"+e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

}
