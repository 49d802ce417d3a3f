package com.alderel.umplus.dao;
import android.app.Activity;
import android.os.Handler;
import com.alderel.umplus.func.UniTrustFunc;
import com.alderel.umplus.util.WebClientUtil;
import java.util.HashMap;
import java.util.Map;
import net.sf.json.JSONObject;
import org.spongycastle.util.encoders.Base64;

/**
 * Activity that keeps one request's parameters in fields. Each show...Activity method runs one
 * UniTrustFunc call and wraps the outcome as JSON {returnCode, returnMsg[, result]}. It hands that
 * JSON to Result.setPayResult and then calls ShowResultDlg(operateState). A returnCode of 0 means
 * success; every other code belongs to a single operation.
 */
public class MainActivity extends Activity  {

    private String	strResult = "";
    private String  strCertSN = "";
    private String  strCertType = "";
    private String  strCertAlias = "";
    private String  strAuthKeyID = "";
    private String  strTokenID = "";
    private String  strCommonName = "";
    private String  strPaperType = "";
    private String  strPaperNo = "";
    /**
     * Default value passed as the validity argument of getApplyCertReq.
     */
    private String  strValidity = "3";
    private String  strCertPwd = "";
    private String  strCertID = "";
    /**
     * Controls whether a progress dialog is posted before the call. It is also forwarded to
     * reissueCert.
     */
    private Boolean bNeedTip = true;
    private Boolean bIsDebug = false;
    private String strOutTradeNo = "";
    private String strIFAAReq = "";
    private UniTrustFunc uniTrustFunc = null;
    /**
     * Passed unchanged to every ShowResultDlg call.
     */
    private int operateState;

    /**
     * Runs weChatPayQueryOrder on a worker thread. The failure branch and the exception branch
     * both report 10060.
     */
    private void showWeChatPayQueryOrderActivity() {
        // Runnables posted to this handler run on the UI thread in posting order. The "show" post
        // is therefore handled before the "close" post below.
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("微信支付查询订单中...");
                        }
                    });
                }
                try {
                    // If uniTrustFunc has not been set, the NullPointerException lands in the
                    // catch below and is reported as 10060.
                    String strPersonalInfo = uniTrustFunc.weChatPayQueryOrder(strTokenID, strOutTradeNo);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only the exact empty string counts as failure. A null return takes the
                    // success branch.
                    if (!"".equals(strPersonalInfo)) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","微信支付查询订单成功");
                        // Here "result" is the raw string returned by the call, not a nested
                        // object.
                        jo.put("result",strPersonalInfo);
                        // This local hides the field of the same name, so the field is not
                        // updated. The JSON string goes on through Result.setPayResult.
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10060);
                        jo.put("returnMsg","获取账户信息失败");
                        String strResult=jo.toString();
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
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10060);
                    // A null exception message is concatenated as text, e.g. "获取账户信息失败:null".
                    jo.put("returnMsg","获取账户信息失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Builds a certificate application request. The request number comes back as
     * {"returnCode":0,"returnMsg":"获取申请证书请求成功","result":{"requestNumber":"<req>"}}. Both the empty
     * result and an exception report 10064.
     */
    private void showGetApplyCertRequestActivity() {
        // The token decodes to "<user>&..."; the user part is split off here but not used further.
        byte[] bytesTokenID = Base64.decode(strTokenID);
        // Bytes are turned into text with the platform default charset.
        String strUserNameTmp = new String(bytesTokenID);
        int nLoc = strUserNameTmp.indexOf("&");
        // If the decoded token has no "&", indexOf gives -1 and substring(0, -1) throws here. That
        // happens on the calling thread, before any thread starts or any result is set.
        String strUserName = strUserNameTmp.substring(0, nLoc);
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                try {
                    // The certificate call runs inside the posted runnable, so it executes on the
                    // UI thread, not on this worker. Its exceptions are handled by the inner
                    // catch. The outer catch only sees failures of posting itself.
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                String applyCertReq=uniTrustFunc.getApplyCertReq(strTokenID,strCommonName,
                                        strPaperType,strPaperNo, strCertType,strAuthKeyID,strValidity,bIsDebug);
                                if (!"".equals(applyCertReq)) {
                                    Map<String,String> map=new HashMap<>();
                                    map.put("requestNumber",applyCertReq);
                                    JSONObject json = JSONObject.fromObject(map);
                                    JSONObject jo=new JSONObject();
                                    jo.put("returnCode",0);
                                    jo.put("returnMsg","获取申请证书请求成功");
                                    jo.put("result",json);
                                    String strResult=jo.toString();
                                    Result.setPayResult(strResult);
                                    ShowResultDlg(operateState);
                                } else {
                                    JSONObject jo=new JSONObject();
                                    jo.put("returnCode",10064);
                                    jo.put("returnMsg","获取账户指定证书失败,数据为空");
                                    String strResult=jo.toString();
                                    Result.setPayResult(strResult);
                                    ShowResultDlg(operateState);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                closeProgDlg();
                                JSONObject jo=new JSONObject();
                                jo.put("returnCode",10064);
                                jo.put("returnMsg","获取账户指定证书失败:"+e.getMessage());
                                String strResult=jo.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    closeProgDlg();
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10064);
                    jo.put("returnMsg","获取账户指定证书失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Renames a certificate for strCertID. On success the returned value is reported under the key
     * "MAC".
     */
    private void showChangeCertAliasActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("修改证书别名中中...");
                        }
                    });
                }
                try {
                    String strValidationCode=uniTrustFunc.changeCertAlias(strTokenID,strCertID,strCertAlias);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    // Only the exact empty string takes the 10072 branch. A null return is treated
                    // as success.
                    if (!"".equals(strValidationCode)) {
                        Map<String,String> map=new HashMap<>();
                        map.put("MAC",strValidationCode);
                        JSONObject json = JSONObject.fromObject(map);
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","修改证书别名成功");
                        jo.put("result",json);
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10072);
                        jo.put("returnMsg","修改证书别名失败");
                        String strResult=jo.toString();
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
                    JSONObject jo = new JSONObject();
                    jo.put("returnCode", 10033);
                    jo.put("returnMsg", "获取登录短信验证码失败:" + e.getMessage());
                    String strResult = jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Reissues the certificate identified by strCertSN. As with the apply request, the reissueCert
     * call runs on the UI thread inside the posted runnable.
     */
    private void showReissueCertActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("证书重签中...");
                        }
                    });
                }
                try {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // On failure, 10073 is set through the inner catch.
                                uniTrustFunc.reissueCert(strTokenID,strCertSN, strCommonName,
                                        strPaperType,strPaperNo,strCertType,strCertPwd,bNeedTip);
                                // This close is posted again rather than called directly, so it
                                // runs after the current runnable finishes.
                                handler.post(new Runnable() {
                                    public void run() {
                                        closeProgDlg();
                                    }
                                });
                            } catch (Exception e) {
                                e.printStackTrace();
                                handler.post(new Runnable() {
                                    public void run() {
                                        closeProgDlg();
                                    }
                                });
                                JSONObject jo=new JSONObject();
                                jo.put("returnCode",10073);
                                jo.put("returnMsg","证书重签失败:"+e.getMessage());
                                String strResult=jo.toString();
                                Result.setPayResult(strResult);
                                ShowResultDlg(operateState);
                            }

                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10073);
                    jo.put("returnMsg","证书重签失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Attempts an automatic login with strTokenID and reports 0 or 10074.
     */
    private void showUserAutoLoginActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("账户自动登录中...");
                        }
                    });
                }
                try {
                    // If the call yields null, unboxing in the if below throws
                    // NullPointerException. The catch then reports 10074.
                    Boolean isAutoLogin = uniTrustFunc.userAutoLogin(strTokenID);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","账户自动登录成功");
                        // WebClientUtil.mAuthToken is read after userAutoLogin returns, so the
                        // value reported is whatever that static field holds at that moment.
                        jo.put("result",WebClientUtil.mAuthToken);
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10074);
                        jo.put("returnMsg","账户自动登录失败");
                        String strResult=jo.toString();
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
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10074);
                    jo.put("returnMsg","账户自动登录失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Registers with strIFAAReq and reports 0 or 10075. The success JSON carries no "result"
     * entry.
     */
    private void showIFAARegisterActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("ifaa注册中...");
                        }
                    });
                }
                try {
                    // A null return throws NullPointerException at the if below when unboxed, and
                    // is reported through the catch as 10075.
                    Boolean isAutoLogin = uniTrustFunc.ifaaRegister(strTokenID,strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","ifaa注册成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10075);
                        jo.put("returnMsg","ifaa注册失败");
                        String strResult=jo.toString();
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
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10075);
                    jo.put("returnMsg","ifaa注册失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Authenticates with strIFAAReq and reports 0 or 10076. No "result" entry is added on success.
     */
    private void showIFAAAuthActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("ifaa认证中...");
                        }
                    });
                }
                try {
                    // A null return is unboxed at the if below and ends in the catch as 10076.
                    Boolean isAutoLogin = uniTrustFunc.ifaaAuth(strTokenID, strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","ifaa认证成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10076);
                        jo.put("returnMsg","ifaa认证失败");
                        String strResult=jo.toString();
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
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10076);
                    jo.put("returnMsg","ifaa认证失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Deregisters with strIFAAReq and reports 0 or 10077. No "result" entry is added on success.
     */
    private void showIFAADeRegisterActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("ifaa注销中...");
                        }
                    });
                }
                try {
                    // A null return is unboxed at the if below and ends in the catch as 10077.
                    Boolean isAutoLogin = uniTrustFunc.ifaaDeRegister(strTokenID, strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","ifaa注销成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10077);
                        jo.put("returnMsg","ifaa注销失败");
                        String strResult=jo.toString();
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
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10077);
                    jo.put("returnMsg","ifaa注销失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }

    /**
     * Queries registration status with strIFAAReq. Only the boolean outcome is reported, as 0 or
     * 10078; the status itself is not placed in the JSON.
     */
    private void showCheckIFAAStatusActivity() {
        final Handler handler = new Handler(getMainLooper());
        new Thread() {
            public void run() {
                if (bNeedTip) {
                    handler.post(new Runnable() {
                        public void run() {
                            showProgDlg("查询ifaa注册状态中...");
                        }
                    });
                }
                try {
                    // A null return is unboxed at the if below and ends in the catch as 10078.
                    Boolean isAutoLogin = uniTrustFunc.ifaaCheckStatus(strTokenID, strIFAAReq);
                    handler.post(new Runnable() {
                        public void run() {
                            closeProgDlg();
                        }
                    });
                    if (isAutoLogin) {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",0);
                        jo.put("returnMsg","查询ifaa注册状态成功");
                        String strResult=jo.toString();
                        Result.setPayResult(strResult);
                        ShowResultDlg(operateState);
                    } else {
                        JSONObject jo=new JSONObject();
                        jo.put("returnCode",10078);
                        jo.put("returnMsg","查询ifaa注册状态失败");
                        String strResult=jo.toString();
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
                    JSONObject jo=new JSONObject();
                    jo.put("returnCode",10078);
                    jo.put("returnMsg","查询ifaa注册状态失败:"+e.getMessage());
                    String strResult=jo.toString();
                    Result.setPayResult(strResult);
                    ShowResultDlg(operateState);
                }
            }
        }.start();
    }
}
