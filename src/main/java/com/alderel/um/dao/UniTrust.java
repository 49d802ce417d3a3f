/*
 * Bridges a caller to a separate app. Login, Sign and Scan first check that the package
 * com.alderel.umandroid is installed. If it is, they turn the request string into a parameter map,
 * copy required and optional values into extras for MainActivity, start it, and block the calling
 * thread on the shared monitor sLock until it is notified, then return Result.getPayResult(). If
 * the package is missing, they show a download dialog, wait on the same monitor, and return an
 * empty string once a dialog or download step notifies. VerifySign checks a signature locally,
 * sending SM3withSM2 to an SM2 check and any other algorithm to a provider-based check, and sLock
 * is also notified from UpdateUtil.
 */
package com.alderel.um.dao;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.um.util.CommonConst;
import com.alderel.um.util.UpdateUtil;
import com.alderel.um.util.WebUtil;

import java.security.cert.Certificate;
import java.util.Map;

import org.spongycastle.util.encoders.Base64;

public class UniTrust {

    /**
     * Monitor for the wait/notify handshake, public and static so code outside this class, such as
     * UpdateUtil, can wake the waiting caller; notify wakes a single waiter, so with several
     * blocked calls only one returns per notify.
     */
    public final static Object sLock = new Object();
    public final static String APP_PACK_NAME = "com.alderel.umandroid";

    /**
     * Must be an Activity because the error paths need runOnUiThread, and it also starts
     * MainActivity and owns the dialogs.
     */
    private Activity mContext = null;
    /**
     * Holds the last result read after a wait; each call that gets past its wait overwrites it.
     */
    private String mStrResValue = "";

    public UniTrust(Activity context) {
        mContext = context;
    }

    /**
     * Starts a login round with OperateState "1". It needs bizSN, randomNumber and appID
     * non-empty, otherwise it returns "resultStatus=1&result=参数错误" (parameter error) without
     * starting anything. The caller's thread blocks until sLock is notified, so it must not be the
     * main thread: the dialog and the started activity both need the main looper, which a waiting
     * main thread would stall.
     */
    public String Login(final String info) {
        if (!this.isAppInstalled(APP_PACK_NAME)) {
            // showUpdateDialog is called while holding sLock, so the dialog's listeners, which
            // must take the same lock to notify, cannot notify before wait releases it; a notify
            // arriving first would be lost and the wait would never end.
            synchronized (UniTrust.sLock) {
                showUpdateDialog();
                try {
                    sLock.wait();//等待APP
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            // Returns empty whether the user downloaded, cancelled or the download failed; this
            // call never goes on to use the newly installed app.
            return "";
        }

        try {
            String strErr;
            // A required key counts as missing when it is absent from the map or mapped to "".
            Map<String, String> params = WebUtil.getURLRequest(info);

            Intent intent = new Intent(mContext, MainActivity.class);
            //只是设置要传的数据
            Bundle extras = new Bundle();
            //设置要传递的参数
            if (params.get(CommonConst.PARAM_BIZSN) == null || "".equals(params.get(CommonConst.PARAM_BIZSN))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("ServiecNo", params.get(CommonConst.PARAM_BIZSN));

            // Example: with bizSN set and randomNumber empty, the first check passes and stores
            // ServiecNo, this one returns the error string, and appID is never checked.
            if (params.get(CommonConst.PARAM_RANDOM_NUMBER) == null || "".equals(params.get(CommonConst.PARAM_RANDOM_NUMBER))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("OriginInfo", params.get(CommonConst.PARAM_RANDOM_NUMBER));

            if (params.get(CommonConst.PARAM_APPID) == null || "".equals(params.get(CommonConst.PARAM_APPID))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("AppName", params.get(CommonConst.PARAM_APPID));

            // OperateState marks the operation for MainActivity: "1" here, "2" in Sign, "3" in
            // Scan.
            extras.putString("OperateState", "1");
            // Account name and password are optional and copied only when the key exists; an empty
            // value is passed through unchanged.
            if (params.get(CommonConst.PARAM_ACCOUNT_NAME)!=null)
                extras.putString("AccountName", params.get(CommonConst.PARAM_ACCOUNT_NAME));
            if (params.get(CommonConst.PARAM_ACCOUNT_PWD)!=null)
                extras.putString("AccountPwd", params.get(CommonConst.PARAM_ACCOUNT_PWD));
            intent.putExtras(extras);


            // startActivity runs inside the lock for the same reason as the dialog: any notifier
            // must hold sLock, which it cannot get until this thread is waiting.
            synchronized (UniTrust.sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();//等待APP
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // Any exception raised while building or starting the request ends the call with an
            // empty string and no message, unlike Sign and Scan, which also show a toast.
            return "";
        }
        // Reached after a wake-up or an interrupted wait; the result is whatever
        // Result.getPayResult() holds at that moment.
        mStrResValue = Result.getPayResult();
        return mStrResValue;

    }

    /**
     * Sign request with OperateState "2". It requires bizSN, message (sent as OriginInfo) and
     * appID, while certsn defaults to "" and msgWrapper to "0" when absent. Blocking and error
     * results match Login.
     */
    public String Sign(String info) {
        if (!this.isAppInstalled(APP_PACK_NAME)) {
            synchronized (UniTrust.sLock) {
                showUpdateDialog();
                try {
                    sLock.wait();//等待APP
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }
        try {
            String strErr;
            Map<String, String> params = WebUtil.getURLRequest(info);

            Intent intent = new Intent(mContext, MainActivity.class);
            //只是设置要传的数据
            Bundle extras = new Bundle();
            //设置要传递的参数
            if (params.get(CommonConst.PARAM_BIZSN) == null || "".equals(params.get(CommonConst.PARAM_BIZSN))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("ServiecNo", params.get(CommonConst.PARAM_BIZSN));

            if (params.get(CommonConst.PARAM_MESSAGE) == null || "".equals(params.get(CommonConst.PARAM_MESSAGE))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("OriginInfo", params.get(CommonConst.PARAM_MESSAGE));

            if (params.get(CommonConst.PARAM_APPID) == null || "".equals(params.get(CommonConst.PARAM_APPID))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("AppName", params.get(CommonConst.PARAM_APPID));

            if (params.get(CommonConst.PARAM_CERTSN) != null)
                extras.putString("CertSN", params.get(CommonConst.PARAM_CERTSN));
            else
                extras.putString("CertSN", "");

            if (params.get(CommonConst.PARAM_MSG_WRAPPER)!=null)
                extras.putString("MsgWrapper", params.get(CommonConst.PARAM_MSG_WRAPPER));
            else
                extras.putString("MsgWrapper", "0");
            extras.putString("OperateState", "2");
            if (params.get(CommonConst.PARAM_ACCOUNT_NAME)!=null)
                extras.putString("AccountName", params.get(CommonConst.PARAM_ACCOUNT_NAME));
            if (params.get(CommonConst.PARAM_ACCOUNT_PWD)!=null)
                extras.putString("AccountPwd", params.get(CommonConst.PARAM_ACCOUNT_PWD));
            intent.putExtras(extras);


            synchronized (UniTrust.sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();//等待APP
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            // The toast is posted to the UI thread because this method runs off the main thread;
            // the call still returns "" immediately.
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });

            return "";
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Returns true only when the signature verifies. A missing message or cert makes the helper
     * throw, and that or any other exception is caught and yields false. Example:
     * signatureAlgorithm "SM3withSM2" goes to verifySM2Sign, while "SHA1withRSA" goes to
     * verifySign with that name.
     */
    public boolean VerifySign(String info) {
        boolean flag = false;
        try {
            Map<String, String> params = WebUtil.getURLRequest(info);
            // The comparison is exact and case-sensitive, so "sm3withsm2" takes the non-SM2
            // branch.
            if (CommonConst.CERT_ALG_SM2.equals(params.get(CommonConst.PARAM_SIGNALG))) {
                flag = verifySM2Sign(params.get(CommonConst.PARAM_MESSAGE), params.get(CommonConst.PARAM_SIGNDATE), params.get(CommonConst.PARAM_CERT));
            } else
                flag = verifySign(params.get(CommonConst.PARAM_MESSAGE), params.get(CommonConst.PARAM_SIGNDATE), params.get(CommonConst.PARAM_CERT), params.get(CommonConst.PARAM_SIGNALG));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * The certificate string is first parsed from its raw bytes in the platform default charset,
     * and it is Base64-decoded and parsed again only when that yields null. The signature is
     * always Base64-decoded and the data UTF-8 encoded, and the algorithm name is used with the
     * "SunRsaSign" provider.
     */
    private boolean verifySign(String data, String sign, String certificate, String strSignatureAlgorithm) throws Exception {
        boolean result = false;
        javasafeengine jse = new javasafeengine();
        Certificate cert = jse.getCertFromBuffer(certificate.getBytes());
        if (cert == null)
            cert = jse.getCertFromBuffer(Base64.decode(certificate));
        //验证签名
        result = jse.verifySign(data.getBytes("UTF-8"), Base64.decode(sign), strSignatureAlgorithm, cert, "SunRsaSign");

        return result;//output the result of verify
    }

    /**
     * The engine returns an int code, and only 0 counts as a valid signature.
     */
    private boolean verifySM2Sign(String data, String sign, String certificate) throws Exception {
        javasafeengine jse = new javasafeengine();
        int result = jse.verifySM2Signature(certificate, data.getBytes("UTF-8"), Base64.decode(sign));
        return result == 0;
    }

    /**
     * Scan request with OperateState "3". It requires appID, bizSN and scanMode, and scanMode is
     * lowercased and mapped "explicit"→"1" and "implicit"→"0". Any other non-empty scanMode passes
     * the check but leaves ScanMode unset, and message and callbackURL default to "".
     */
    public String Scan(String info) {
        if (!this.isAppInstalled(APP_PACK_NAME)) {
            synchronized (UniTrust.sLock) {
                showUpdateDialog();
                try {
                    sLock.wait();//等待APP
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return "";
        }

        try {
            String strErr;
            Map<String, String> params = WebUtil.getURLRequest(info);

            Intent intent = new Intent(mContext, MainActivity.class);
            //只是设置要传的数据
            Bundle extras = new Bundle();
            //设置要传递的参数
            if (params.get(CommonConst.PARAM_APPID) == null || "".equals(params.get(CommonConst.PARAM_APPID))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("AppName", params.get(CommonConst.PARAM_APPID));

            if (params.get(CommonConst.PARAM_BIZSN) == null || "".equals(params.get(CommonConst.PARAM_BIZSN))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else
                extras.putString("ServiecNo", params.get(CommonConst.PARAM_BIZSN));

            if (params.get(CommonConst.PARAM_SCAN_MODE) == null || "".equals(params.get(CommonConst.PARAM_SCAN_MODE))) {
                strErr = String.format("resultStatus=%s&result=%s", "1", "参数错误");
                return strErr;
            } else {
                if (CommonConst.PARAM_EXPLICIT.equals(params.get(CommonConst.PARAM_SCAN_MODE).toLowerCase()))
                    extras.putString("ScanMode", "1");
                if (CommonConst.PARAM_IMPLICIT.equals(params.get(CommonConst.PARAM_SCAN_MODE).toLowerCase()))
                    extras.putString("ScanMode", "0");
            }
            extras.putString("OperateState", "3");
            if (params.get(CommonConst.PARAM_MESSAGE) != null) {
                extras.putString("OriginInfo", params.get(CommonConst.PARAM_MESSAGE));
            } else
                extras.putString("OriginInfo", "");
            if (params.get(CommonConst.PARAM_CALLBACK_URL) != null)
                extras.putString("CallbackURL", params.get(CommonConst.PARAM_CALLBACK_URL));
            else
                extras.putString("CallbackURL", "");

            // Same matching for scanType: "LOGIN" becomes "login", "Sign" becomes "sign", an
            // unmatched value sets nothing, and only an absent key gives "".
            if (params.get(CommonConst.PARAM_SCAN_TYPE) != null) {
                if (CommonConst.PARAM_LOGIN.equals(params.get(CommonConst.PARAM_SCAN_TYPE).toLowerCase()))
                    extras.putString("ScanType", "login");
                if (CommonConst.PARAM_SIGN.equals(params.get(CommonConst.PARAM_SCAN_TYPE).toLowerCase()))
                    extras.putString("ScanType", "sign");
            } else
                extras.putString("ScanType", "");

            if (params.get(CommonConst.PARAM_MSG_WRAPPER)!=null)
                extras.putString("MsgWrapper", params.get(CommonConst.PARAM_MSG_WRAPPER));
            else
                extras.putString("MsgWrapper", "0");
            if (params.get(CommonConst.PARAM_ACCOUNT_NAME)!=null)
                extras.putString("AccountName", params.get(CommonConst.PARAM_ACCOUNT_NAME));
            if (params.get(CommonConst.PARAM_ACCOUNT_PWD)!=null)
                extras.putString("AccountPwd", params.get(CommonConst.PARAM_ACCOUNT_PWD));
            intent.putExtras(extras);


            synchronized (UniTrust.sLock) {
                mContext.startActivity(intent);
                try {
                    sLock.wait();//等待APP
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            mContext.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            });
            return "";
        }
        mStrResValue = Result.getPayResult();
        return mStrResValue;
    }

    /**
     * Looks up the package by name, and NameNotFoundException means not installed; any other
     * exception propagates out of Login, Sign or Scan, since they call this outside their try
     * blocks.
     */
    private boolean isAppInstalled(String uri) {
        PackageManager pm = mContext.getPackageManager();
        boolean installed = false;
        try {
            pm.getPackageInfo(uri, PackageManager.GET_ACTIVITIES);
            installed = true;
        } catch (PackageManager.NameNotFoundException e) {
            installed = false;
        }
        return installed;
    }

    /**
     * True only when an active network exists and reports itself available; a missing service or
     * any exception gives false.
     */
    private boolean isNetworkAvailable(Context context) {
        boolean result = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if (netWorkInfo != null && netWorkInfo.isAvailable()) {
                result = true;
            } else {
                result = false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    /**
     * The new thread only posts to the main looper, so the dialog is built and shown on the main
     * thread while the caller waits. Cancel and back-out notify here, and so does download while
     * offline. Download while online leaves notification to UpdateUtil's failure, cancel or
     * install steps.
     */
    private void showUpdateDialog() {
        try {
            final Handler handler = new Handler(mContext.getMainLooper());

            new Thread() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            StringBuffer sb = new StringBuffer();
                            sb.append("您还未安装移证通,请立即下载。");
                            Dialog dialog = new AlertDialog.Builder(mContext)
                                    .setTitle("软件下载").setMessage(sb.toString())
                                    .setNegativeButton("下载", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // With a network the download starts and this listener
                                            // does not notify, so the caller stays blocked until
                                            // UpdateUtil does; without one, notify at once so the
                                            // caller returns "".
                                            if (isNetworkAvailable(mContext)) {
                                                UpdateUtil update = new UpdateUtil(mContext);
                                                update.showProgressBar();
                                            } else {
                                                synchronized (UniTrust.sLock) {
                                                    try {
                                                        sLock.notify();
                                                    } catch (Exception e) {
                                                        //释放锁的时候可能异常
                                                    }
                                                }
                                            }
                                        }
                                    }).setPositiveButton("取消", new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            synchronized (UniTrust.sLock) {
                                                try {
                                                    sLock.notify();
                                                } catch (Exception e) {
                                                    //释放锁的时候可能异常
                                                }
                                            }
                                            dialog.dismiss();
                                        }
                                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                                        @Override
                                        public void onCancel(DialogInterface dialog) {
                                            // Covers the back key or a touch outside, which
                                            // dismiss the dialog without a button and would
                                            // otherwise leave the caller waiting.
                                            synchronized (UniTrust.sLock) {
                                                try {
                                                    sLock.notify();
                                                } catch (Exception e) {
                                                    //释放锁的时候可能异常
                                                }
                                            }
                                        }
                                    }).create();
                            dialog.show();
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            // Only failures creating the handler or starting the thread land here; exceptions
            // inside the posted Runnable are not caught by this block.
            e.printStackTrace();
        }
    }
}
