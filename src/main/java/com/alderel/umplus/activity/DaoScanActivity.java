/*
 * Runs one scan-driven certificate operation: login, sign, batch sign, envelope decrypt, or a
 * multi-round seal flow. onCreate reads the launch extras, checks the caller's app ID against a
 * stored list and makes sure an account is logged in. checkCert then either uses the intent
 * parameters directly (scanMode 0) or opens the QR capture screen, whose text is normalised into a
 * URL and routed by its action name. DaoActivity produces the signature, doScan posts it on a
 * worker thread, and the resulting message code reaches the handler, which sets the activity
 * result and finishes or starts the next seal round. Mutable fields such as operatorType,
 * strScanSealResult, scanSignCount and strScanErr are shared between the UI thread and these
 * worker threads, and the public static fields keep their values from one launch to the next.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.widget.TextView;
import android.widget.Toast;

import com.alderel.javasafeengine;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.DBHelper;
import com.alderel.umplus.dao.LogDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.CertApplyInfoLite;
import com.alderel.umplus.model.GeneralResponse;
import com.alderel.umplus.model.GetCertApplyListResponse;
import com.alderel.umplus.model.OperationLog;
import com.alderel.umplus.util.JsonUtil;
import com.alderel.umplus.util.PKIUtil;
import com.alderel.umplus.util.SealSignUtil;
import com.alderel.umplus.util.WebClientUtil;
import com.alderel.umplus.util.WebUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.Security;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TimeZone;
import java.util.UUID;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.spongycastle.jce.provider.BouncyCastleProvider;
import org.spongycastle.util.encoders.Base64;

/**
 * Every result this activity sets carries ServiecNo and an int Code: 0 when the operation
 * succeeded, 1 when it failed or was cancelled, and 2 when DaoActivity.bManualChecked was set on
 * resume. Failures also carry an errMsg string. Control passes through startActivityForResult with
 * CAPTURE_CODE for the scanner and SCAN_CODE for DaoActivity, and results come back in
 * onActivityResult.
 */
public class DaoScanActivity extends Activity {

    /**
     * Request code for CaptureActivity; its result carries the scanned text under the key
     * "result".
     */
    private static final int CAPTURE_CODE = 0;
    /**
     * Request code for DaoActivity; its result bundle carries the signature, certificate and
     * related fields that doScan posts to the server.
     */
    private static final int SCAN_CODE = 1;

    private SharedPreferences sharedPrefs;

    /**
     * 0 means the operation is fully described by the launch extras. Any other value means it is
     * read from a scanned QR code through showScanDlg.
     */
    private int scanMode = 0;

    /**
     * These public static fields outlive a single launch. The account and certificate fields below
     * are only overwritten when the matching extra is non-null, so a launch without them reuses
     * the previous launch's values.
     */
    public static String strAppName = "";
    public static String strServiecNo = "";
    public static String strAccountName = "";
    public static String strAccountPwd = "";
    public static String strAPPID = "";

    public static String strCertID = "";
    public static String strCertPwd = "";

    /**
     * Message wrapper flag forwarded to DaoActivity and the server. It defaults to "0" when the
     * extra is absent or empty.
     */
    public static String strMsgWrapper = "0";
    /**
     * When this holds "1", the overload showScanCert(int, ...) adds the IsJson marker for
     * DaoActivity.
     */
    public static String strIsJason = "0";

    public static String strQRContent = "";
    /**
     * Server address for scanMode 0. doScan posts to it, trimmed to its last '/' unless isJSONDate
     * is set. checkCert uses it unchanged as the seal endpoint.
     */
    private String strCallbackURL = "";
    private String strMessage = "";
    /**
     * Normalised scanned URL. doScan (when scanMode is not 0) and both seal submit methods derive
     * their post path from it.
     */
    private String strScanResult = "";
    /**
     * Certificate serial number of the operation. doScan overwrites it with the signing
     * certificate's serial number, and it is returned as CertSN in successful results.
     */
    private String strCertSN = "";

    /**
     * Only the value 3 leads on to checkCert. Every other value cancels the activity in onCreate.
     */
    public static int operateState = 0;
    public static int mCertCount = 0;
    /**
     * Default error text for a signing failure. It is used only when strScanErr is empty.
     */
    public static String strScanErrMsg = "";
    public static boolean bUploadRecord = true;

    /**
     * Set by the IsJson extra or by a successful parseJSONScanResult, and cleared for plain URL
     * scans. It decides whether the callback URL is used as is, whether logged messages are
     * URL/Base64-decoded, and whether RSA algorithm names are written "WithRSA" or "withRSA".
     */
    private boolean isJSONDate = false;
    /**
     * Batch-sign mode. When it is set, the QRSign branches in showScanCert and parseJSONScanResult
     * do nothing, because "qrsignex" also contains "qrsign".
     */
    private boolean isSignEx = false;
    /**
     * Seal-ex mode. showScanCert uses it to force MsgWrapper "1" on a QRSeal scan, and doScan's
     * fallback branch uses it to report seal success instead of signing success.
     */
    private boolean isSealEx = false;
    /**
     * App name sent on to DaoActivity. When it is empty, a built-in label for the operation is
     * used instead. A scanned JSON payload may replace it with its appID.
     */
    private String strScanAppName = "";
    /**
     * "0" means no algorithm was requested. parseJSONScanResult sets "1" for RSA and "2" for SM2.
     * Any value other than "0" is forwarded as AlgType.
     */
    private String strScanAlgType = "0";

    /**
     * Original message returned as SignMsg on success. doScan sets it from the origin info it
     * posted.
     */
    private String strSignMsg = "";
    private String strPrint = "";
    /**
     * Endpoint for the next seal request. It is taken from the JSON serviceUrl, from the callback
     * URL in scanMode 0, or from the SignUrl/signUrl the server returns, so each seal round posts
     * to the address the previous response named.
     */
    private String strScanSealResult = "";
    /**
     * Mostly an error text for the handler. On SEALINFO_SCAN_SUCCESS it holds instead the QR-style
     * URL built by doSealScan or doSealScanEx, which the handler passes to showScanCert.
     */
    private String strScanErr = "";

    /**
     * Seal round counter from the server: SignCount in doSealScan, index in doSealScanEx. doScan
     * sends it as "index" for operatorType 12, and for type 11 it bounds how many seal-sign rounds
     * run.
     */
    private int scanSignCount = 0;
    /**
     * Number of type-11 seal responses that carried a PdfHash. It is compared with scanSignCount
     * to decide whether another round runs. It is never reset, so it counts across the activity's
     * lifetime.
     */
    private int scanSealNum = 0;
    private boolean isSealSign = false;
    /**
     * Taken from the "complete" flag of a type-12 response. While it is false, each response with
     * a digest starts another seal-sign round.
     */
    private boolean isComplete = false;

    /**
     * Message codes sent to handler from the worker threads. LOGIN_SIGN_* covers login, sign,
     * batch sign and decrypt; SEALINFO_* covers the first seal request; SEAL_* covers the seal
     * signature post; SEAL_SIGN_SCAN_SUCCESS starts another round.
     */
    private static final int LOGIN_SIGN_FAILURE = 1;
    private static final int LOGIN_SIGN_SUCCESS = 2;
    private static final int SEALINFO_SCAN_FAILURE = 11;
    private static final int SEAL_SCAN_FAILURE = 12;
    private static final int SEALINFO_SCAN_SUCCESS = 13;
    private static final int SEAL_SCAN_SUCCESS = 14;
    private static final int SEAL_SIGN_SCAN_SUCCESS = 15;

    private javasafeengine jse = null;
    private List<Cert> mData = null;
    private CertDao certDao = null;

    private LogDao mLogDao = null;
    private AccountDao mAccountDao = null;
    private final int LOG_TYPE_SCAN = 3;
    /**
     * Operation code set from the scan type: 6 login, 7 sign, 9 batch sign, 10 envelope decrypt,
     * 11 seal, 12 seal-ex. It stays 0 when ScanType matches none of these. The worker threads read
     * it to choose the request format and the log type.
     */
    private int operatorType = 0;
    /**
     * Code placed in the result bundle: 0 success, 1 failure, 2 when DaoActivity.bManualChecked is
     * seen in onResume.
     */
    private int resState = 1;

    private boolean bChecked = false;
    private boolean bScanDao = false;

    /**
     * Screen-bright wake lock held while a request thread runs. Each do* method replaces it with a
     * new lock.
     */
    private PowerManager.WakeLock wakeLock = null;
    /**
     * Progress dialog for the current request. Each do* method creates a new one. The worker
     * thread or the handler dismisses it.
     */
    private ProgressDialog progDialog = null;

    static {
        // Puts the BouncyCastle provider (spongycastle package) at position 1, so it is preferred
        // over platform providers for every JCA lookup in the process. This runs once, when the
        // class loads.
        java.security.Security.insertProviderAt(new BouncyCastleProvider(), 1);
    }

    /**
     * Validates the launch, loads the operation parameters into fields, then runs the account
     * checks before checkCert. Any early exit goes through onBackPressed, which cancels with Code
     * 1. The order matters: the app check and account checks must pass before any request is
     * built, and getExtras() must not be null, because every read goes through it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));

        // bCreated stops the first onResume from rerunning checkCert. ShowLogin clears it so that
        // coming back from the login screen triggers the check again. bManualChecked starts false
        // so that only a later change causes the Code 2 result.
        DaoActivity.bCreated = true;
        DaoActivity.bManualChecked = false;

        Intent intent = getIntent();
        sharedPrefs = this.getSharedPreferences("alderel_settings", MODE_PRIVATE);

        // OperateState is required. Without it the activity cancels at once.
        if (intent.getExtras().getString("OperateState") == null) {
            onBackPressed();
            return;
        }

        // OperateState and ScanMode must be decimal strings, because parseInt throws on anything
        // else. ScanMode must also be present, since it is parsed without a null check.
        operateState = Integer.parseInt(intent.getExtras().getString("OperateState"));
        strAppName = intent.getExtras().getString("AppName");
        strServiecNo = intent.getExtras().getString("ServiecNo");
        scanMode = Integer.parseInt(intent.getExtras().getString("ScanMode"));
        strSignMsg = "";
        ((TextView) findViewById(MResource.getIdByName(this, "id", "loading_txt"))).setText("");
        // AppName serves both as the app ID checked by getAppInfo and as the default name shown
        // for scanned operations.
        strAPPID = strAppName;
        strScanAppName = strAPPID;

        // Only scanMode 0 takes the callback URL, the message and the operation type from the
        // intent. In other modes these come from the scanned code in onActivityResult.
        if (scanMode == 0) {
            strCallbackURL = intent.getExtras().getString("CallbackURL");
            strMessage = intent.getExtras().getString("OriginInfo");
            strMsgWrapper = intent.getExtras().getString("MsgWrapper");

            // A null or empty MsgWrapper becomes "0", so later code can compare it with "1"
            // without a null check.
            if (strMsgWrapper == null) {
                strMsgWrapper = "0";
            }

            if ("".equals(strMsgWrapper)) {
                strMsgWrapper = "0";
            }

            strIsJason = intent.getExtras().getString("isjason");

            if (strIsJason == null) {
                strIsJason = "0";
            }

            // ScanType is matched case-insensitively and must be present in scanMode 0. For
            // example, "sealex" sets operatorType 12 and isSealEx. An unrecognised value leaves
            // operatorType at 0, which checkCert treats like a plain signing request.
            if ("Login".toLowerCase().equals(intent.getExtras().getString("ScanType").toLowerCase())) {
                operatorType = 0x6;
            } else if ("SignEx".toLowerCase().equals(intent.getExtras().getString("ScanType").toLowerCase())) {
                operatorType = 0x9;
                isSignEx = true;
            } else if ("EnvelopeDecrypt".toLowerCase().equals(intent.getExtras().getString("ScanType").toLowerCase())) {
                operatorType = 0xa;
                strCertSN = intent.getExtras().getString("CertSN");
            } else if ("Sign".toLowerCase().equals(intent.getExtras().getString("ScanType").toLowerCase())) {
                operatorType = 0x7;
                isSignEx = false;
            } else if ("Seal".toLowerCase().equals(intent.getExtras().getString("ScanType").toLowerCase())) {
                operatorType = 0xb;
                strCertSN = intent.getExtras().getString("CertSN");
                isSealEx = false;
            } else if ("SealEx".toLowerCase().equals(intent.getExtras().getString("ScanType").toLowerCase())) {
                operatorType = 0xc;
                strCertSN = intent.getExtras().getString("CertSN");
                isSealEx = true;
            }

            // Any IsJson value, even an empty string, switches on JSON handling.
            if (intent.getExtras().getString("IsJson") != null) {
                isJSONDate = true;
            }

            // A supplied AlgType replaces the "0" default and is later forwarded to DaoActivity.
            if (intent.getExtras().getString("AlgType") != null) {
                strScanAlgType = intent.getExtras().getString("AlgType");
            }
        }

        // The app ID has its dashes removed and must match an entry in the stored list. Otherwise
        // an invalid-application toast is shown and the activity cancels.
        if (!getAppInfo(strAPPID)) {
            Toast.makeText(DaoScanActivity.this, "非法应用", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        // An unavailable network only produces a toast. The flow continues, and the request
        // threads then report their own failures.
        if (!isNetworkAvailable(DaoScanActivity.this)) {
            Toast.makeText(DaoScanActivity.this, "网络连接或访问服务异常", Toast.LENGTH_SHORT).show();
        }

        // Each of these static fields changes only when its extra is present, so values from an
        // earlier launch stay in effect otherwise.
        if (intent.getExtras().getString("AccountName") != null) {
            strAccountName = intent.getExtras().getString("AccountName");
        }

        if (intent.getExtras().getString("AccountPwd") != null) {
            strAccountPwd = intent.getExtras().getString("AccountPwd");
        }

        if (intent.getExtras().getString("CertID") != null) {
            strCertID = intent.getExtras().getString("CertID");
        }

        if (intent.getExtras().getString("CertPwd") != null) {
            strCertPwd = intent.getExtras().getString("CertPwd");
        }

        jse = new javasafeengine();

        certDao = new CertDao(DaoScanActivity.this);
        mLogDao = new LogDao(DaoScanActivity.this);

        // The certificate chain list is static, so it is loaded from the assets only while it is
        // still empty.
        if (WebClientUtil.mCertChainList.size() == 0) {
            getCertChain();
        }

        mAccountDao = new AccountDao(DaoScanActivity.this);

        // With no stored account, the login prompt is shown and onCreate stops. onResume resumes
        // the flow after the login screen returns, because the prompt clears bCreated.
        if (mAccountDao.count() == 0) {
            ShowLogin();
            return;
        }

        // ckeckLogin returns true after logging out when the requested AccountName differs from
        // the logged-in account, so the user must log in as the requested account.
        if (ckeckLogin()) {
            ShowLogin();
            return;
        }

        // Repeats the app-ID check after the account checks. Any exception from it is treated as
        // an invalid application.
        try {
            if (!getAppInfo(strAPPID)) {
                Toast.makeText(DaoScanActivity.this, "非法应用", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }
        } catch (Exception e) {
            Toast.makeText(DaoScanActivity.this, "非法应用", Toast.LENGTH_SHORT).show();
            onBackPressed();
            return;
        }

        // Only operateState 3 continues to checkCert, which either submits directly or opens the
        // scanner. Any other state cancels with Code 1.
        if (operateState == 0x3) {
            setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
            checkCert();

        } else {
            onBackPressed();
        }
    }

    /**
     * On return from another screen, either reports the manual-check result or reruns the account
     * and certificate steps. onActivityResult sets bCreated to true before onResume runs, so
     * returning from the scanner or from DaoActivity does not restart the flow. Only a return from
     * the login screen, which ShowLogin reached after clearing bCreated, does.
     */
    @Override
    protected void onResume() {
        super.onResume();

        // A set DaoActivity.bManualChecked ends the activity with RESULT_OK and Code 2, before any
        // other check.
        if (DaoActivity.bManualChecked) {
            resState = 2;

            Intent resultIntent = new Intent();
            Bundle bundle = new Bundle();
            bundle.putString("ServiecNo", strServiecNo);
            bundle.putInt("Code", resState);

            resultIntent.putExtras(bundle);
            this.setResult(RESULT_OK, resultIntent);
            finish();

            return;
        }

        // Still no account after the login screen shows the prompt again. With an account, the
        // certificate list is refreshed and checkCert runs for operateState 3.
        if (!DaoActivity.bCreated) {
            if (mAccountDao.count() == 0) {
                ShowLogin();
                return;
            }

            try {
                // A failure here is only printed. checkCert calls getData again and catches its
                // own errors.
                mData = getData();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (operateState == 0x3) {
                checkCert();
            }
        }
    }

    /**
     * Back always cancels with Code 1 and an error message, so the caller gets a result instead of
     * a plain finish.
     */
    @Override
    public void onBackPressed() {
        showExitFrame();
    }

    /**
     * Sets RESULT_CANCELED with the service number, Code 1 and a fixed scan-error message, then
     * finishes.
     */
    private void showExitFrame() {
        Intent resultIntent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("ServiecNo", strServiecNo);
        bundle.putString("errMsg", "扫码操作异常");
        bundle.putInt("Code", 0x1);
        resultIntent.putExtras(bundle);
        DaoScanActivity.this.setResult(RESULT_CANCELED, resultIntent);

        finish();
    }

    //未登录或登录账户不符时，先登录账户
    private void ShowLogin() {
        // The dialog cannot be dismissed by tapping outside it. The positive button clears
        // DaoActivity.bCreated and opens the login activity by class name, so onResume rechecks
        // the account afterwards. The negative button cancels the whole operation.
        AlertDialog.Builder builder = new AlertDialog.Builder(DaoScanActivity.this);
        builder.setTitle("提示");
        builder.setMessage("请先登录账户");
        builder.setCancelable(false);
        builder.setPositiveButton("登录", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //返回时重新检查账户
                DaoActivity.bCreated = false;
                Intent intent = new Intent();
                intent.setClassName(DaoScanActivity.this, "com.alderel.gsyct.LoginActivity");
                startActivity(intent);
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                showExitFrame();
            }
        });
        builder.show();
    }

    /**
     * Opens the QR scanner, marking the request with scan=dao. The scanned text comes back to
     * onActivityResult under CAPTURE_CODE.
     */
    private void showScanDlg() {
        Intent i = new Intent(DaoScanActivity.this, CaptureActivity.class);
        i.putExtra("scan", "dao");
        DaoScanActivity.this.startActivityForResult(i, CAPTURE_CODE);
    }

    //获取数据库中的数据
    private List<Cert> getData() throws Exception {
        List<Cert> mData = new ArrayList<>();

        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        SimpleDateFormat sdfCst = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        TimeZone tzChina = TimeZone.getTimeZone("UTC+8");
        sdf.setTimeZone(tzChina);

        mData = certDao.getAllCerts(mAccountDao.getLoginAccount().getName());

        return mData;
    }

    /**
     * Handles two results. CAPTURE_CODE carries scanned text, which is normalised and routed by
     * action. SCAN_CODE carries DaoActivity's signature, which is posted by doScan, or a
     * cancellation, which is reported as a seal failure.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Marks the activity as already set up, so the onResume that follows does not rerun
        // checkCert.
        DaoActivity.bCreated = true;

        if (requestCode == CAPTURE_CODE) {
            if (resultCode == RESULT_OK) {
                String strReslut = data.getExtras().getString("result");

                // Text without '?' is treated as a JSON payload and rebuilt into a URL. If that
                // parsing fails, the braced text is returned unchanged. Text with '?' is taken as
                // a URL, and JSON mode is switched off.
                if (strReslut.indexOf("?") == -1) {
                    strReslut = parseJSONScanResult(strReslut);

                } else {
                    isJSONDate = false;
                }

                final String scanResult = strReslut;
                strScanResult = scanResult;

                try {
                    // An empty URL path means the text could not be read as a URL. The exception
                    // below shows it in an error dialog.
                    String strURL = WebUtil.getUrlPath(scanResult);
                    if ("".equals(strURL)) {
                        throw new Exception("二维码格式错误");
                    }

                    Map<String, String> params = WebUtil.getParamURLRequest(scanResult);
                    if (params.containsKey("type")) {
                        String strDigestType = params.get("type");
                    }

                    // The order of these checks matters, because the tests are substring tests on
                    // the lower-cased path. "qrsignex" also contains "qrsign", so QRSignEx must be
                    // tested before QRSign. QRSeal excludes paths containing "qrsealex"
                    // explicitly, so ".../QRSealEx" reaches showScanSealEx.
                    if (strURL.toLowerCase().indexOf("QRLogin".toLowerCase()) != -1) {
                        showScanCert(scanResult);

                    } else if (strURL.toLowerCase().indexOf("QRSignEx".toLowerCase()) != -1) {
                        showScanCert(scanResult);

                    } else if (strURL.toLowerCase().indexOf("QREnvelopeDecrypt".toLowerCase()) != -1) {
                        showScanCert(scanResult);

                    } else if (strURL.toLowerCase().indexOf("QRSign".toLowerCase()) != -1) {
                        showScanCert(scanResult);

                    } else if (strURL.toLowerCase().indexOf("QRSeal".toLowerCase()) != -1
                            && strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) == -1) {
                        showScanSeal(scanResult);

                    } else if (strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) != -1) {
                        showScanSealEx(scanResult);

                    } else {
                        throw new Exception("二维码内容错误");
                    }

                } catch (Exception e) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(DaoScanActivity.this);
                    builder.setMessage(e.getMessage());
                    builder.setIcon(MResource.getIdByName(DaoScanActivity.this, "drawable", "warning"));
                    builder.setTitle("异常");
                    builder.setNegativeButton("二维码内容", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            AlertDialog.Builder builder = new AlertDialog.Builder(DaoScanActivity.this);
                            builder.setMessage(scanResult);
                            builder.setIcon(MResource.getIdByName(DaoScanActivity.this, "drawable", "alert"));
                            builder.setTitle("二维码内容");
                            builder.setNegativeButton("复制", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    ClipboardManager cmb = (ClipboardManager) DaoScanActivity.this.getSystemService(Context.CLIPBOARD_SERVICE);
                                    cmb.setPrimaryClip(ClipData.newPlainText("scanResult", scanResult));
                                    return;
                                }
                            });
                            builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            builder.show();
                        }
                    });

                    builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });

                    builder.show();
                }
            }

        } else if (requestCode == SCAN_CODE) {
            if (resultCode == RESULT_OK) {
                Bundle bundle = data.getExtras();

                doScan(bundle.getString("ServiecNo"), bundle.getString("OriginInfo")
                        , bundle.getString("Sign"), bundle.getString("Cert")
                        , bundle.getString("CertSN"), bundle.getString("UniqueID")
                        , bundle.getString("CertType"), bundle.getString("AppID")
                        , bundle.getString("MsgWrapper"));
            }

            // Any cancellation from DaoActivity is reported as a seal failure. When the bundle has
            // Code 1, its errMsg, or a default seal message if errMsg is empty, becomes the error
            // text.
            if (resultCode == RESULT_CANCELED) {
                Bundle bundle = data.getExtras();

                if (bundle != null && bundle.getInt("Code") == 1) {
                    if (!"".equals(bundle.getString("errMsg"))) {
                        strScanErr = bundle.getString("errMsg");
                    } else {
                        strScanErr = "扫码签章异常";
                    }
                }

                handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Builds the DaoActivity request from a scanned URL's query parameters, setting OperateState
     * (1 login, 2 sign, 3 batch, 4 decrypt, 5 seal), the payload as OriginInfo and the app name.
     * It also updates operatorType, which doScan relies on when the signature returns. Both seal
     * branches are reached through the handler with URLs built by doSealScan or doSealScanEx.
     */
    private void showScanCert(String scanResult) {
        Map<String, String> params = WebUtil.getParamURLRequest(scanResult);
        String strURL = WebUtil.getUrlPath(scanResult);
        String strMQCertSN = "";
        if (params.get("certsn") != null) {
            strMQCertSN = params.get("certsn");
        }

        // When both spellings are present, "certSN" wins over "certsn".
        if (params.get("certSN") != null) {
            strMQCertSN = params.get("certSN");
        }

        Intent intent = new Intent(DaoScanActivity.this, DaoActivity.class);
        Bundle extras = new Bundle();

        extras.putString("ScanDao", "scan");
        // bizSN becomes the service number DaoActivity returns. That value then becomes doScan's
        // strServiecNo.
        extras.putString("ServiecNo", params.get("bizSN"));

        if (isJSONDate) {
            extras.putString("IsJson", "IsJson");
        }

        if (!"".equals(strCertID)) {
            extras.putString("CertID", strCertID);
        }

        if (!"".equals(strCertPwd)) {
            extras.putString("CertPwd", strCertPwd);
        }

        if (!"0".equals(strScanAlgType)) {
            extras.putString("AlgType", strScanAlgType);
        }

        // The branches use the same substring order as onActivityResult, so a QRSignEx path never
        // reaches the QRSign branch.
        if (strURL.toLowerCase().indexOf("QRLogin".toLowerCase()) != -1) {
            extras.putString("OriginInfo", params.get("randomNumber"));
            if ("".equals(strScanAppName)) {
                extras.putString("AppName", "扫码登录");
            } else {
                extras.putString("AppName", strScanAppName);
            }
            extras.putString("OperateState", "1");

            operatorType = 6;

        } else if (strURL.toLowerCase().indexOf("QRSignEx".toLowerCase()) != -1) {
            // OriginInfo, AppName, OperateState and MsgWrapper are only filled in batch mode.
            // Without isSignEx, this branch adds nothing but the operator type.
            if (isSignEx) {
                try {
                    extras.putString("OriginInfo", params.get("messages"));
                } catch (Exception e) {
                    extras.putString("OriginInfo", params.get("messages"));
                }

                if ("".equals(strScanAppName)) {
                    extras.putString("AppName", "批量签名");
                } else {
                    extras.putString("AppName", strScanAppName);
                }

                extras.putString("OperateState", "3");

                // A msgWrapper in the URL overrides the wrapper value from the launch extras.
                if (params.get("msgWrapper") != null) {
                    extras.putString("MsgWrapper", params.get("msgWrapper"));
                } else {
                    extras.putString("MsgWrapper", strMsgWrapper);
                }
            }

            if (isSignEx) {
                extras.putString("IsSignEx", "isSignEx");
            }

            operatorType = 9;

        } else if (strURL.toLowerCase().indexOf("QREnvelopeDecrypt".toLowerCase()) != -1) {
            try {
                extras.putString("OriginInfo", params.get("encryptData"));
            } catch (Exception e) {
                extras.putString("OriginInfo", params.get("encryptData"));
            }

            extras.putString("CertSN", strMQCertSN);

            if ("".equals(strScanAppName)) {
                extras.putString("AppName", "扫码解密");
            } else {
                extras.putString("AppName", strScanAppName);
            }

            extras.putString("OperateState", "4");

            operatorType = 10;

        } else if (strURL.toLowerCase().indexOf("QRSign".toLowerCase()) != -1) {
            // A QRSign scan is handled only outside batch mode.
            if (!isSignEx) {
                try {
                    extras.putString("OriginInfo", params.get("message"));
                } catch (Exception e) {
                    extras.putString("OriginInfo", params.get("message"));
                }

                extras.putString("CertSN", strMQCertSN);

                if ("".equals(strScanAppName)) {
                    extras.putString("AppName", "扫码签名");
                } else {
                    extras.putString("AppName", strScanAppName);
                }

                extras.putString("OperateState", "2");

                if (params.get("msgWrapper") != null) {
                    extras.putString("MsgWrapper", params.get("msgWrapper"));
                } else {
                    extras.putString("MsgWrapper", strMsgWrapper);
                }

                operatorType = 7;
            }

        } else if (strURL.toLowerCase().indexOf("QRSeal".toLowerCase()) != -1
                && strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) == -1) {
            extras.putString("OriginInfo", params.get("message"));

            if ("".equals(strScanAppName)) {
                extras.putString("AppName", "扫码签章");
            } else {
                extras.putString("AppName", strScanAppName);
            }

            extras.putString("OperateState", "5");
            extras.putString("CertSN", strMQCertSN);

            // A plain seal defaults MsgWrapper to "0". In seal-ex mode it is forced to "1" and the
            // operation becomes type 12, whatever the URL says.
            if (params.get("msgWrapper") != null) {
                extras.putString("MsgWrapper", params.get("msgWrapper"));
            } else {
                extras.putString("MsgWrapper", "0");
            }

            if (!isSealEx) {
                operatorType = 11;

            } else {
                extras.putString("MsgWrapper", "1");
                operatorType = 12;
            }

        } else if (strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) != -1) {
            extras.putString("OriginInfo", params.get("message"));

            if ("".equals(strScanAppName)) {
                extras.putString("AppName", "扫码签章");
            } else {
                extras.putString("AppName", strScanAppName);
            }

            extras.putString("OperateState", "5");
            extras.putString("CertSN", strMQCertSN);

            // The seal-ex URL defaults MsgWrapper to "1", the reverse of the plain seal branch.
            if (params.get("msgWrapper") != null) {
                extras.putString("MsgWrapper", params.get("msgWrapper"));
            } else {
                extras.putString("MsgWrapper", "1");
            }

            operatorType = 12;
        }

        intent.putExtras(extras);
        // Starts DaoActivity without a transition animation. Its result returns to
        // onActivityResult under SCAN_CODE.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        DaoScanActivity.this.startActivityForResult(intent, SCAN_CODE);
    }

    /**
     * Starts the first seal step for a scanned QRSeal or QRSealEx URL. It copies the query values
     * into the shared fields and looks up the seal serial number of the named certificate, then
     * calls doSealScan. The other action branches only set operatorType.
     */
    private void showScanSeal(String scanResult) {
        Map<String, String> params = WebUtil.getParamURLRequest(scanResult);
        String strURL = WebUtil.getUrlPath(scanResult);
        String strMQCertSN = "";
        if (params.get("certsn") != null) {
            strMQCertSN = params.get("certsn");
        }

        if (params.get("certSN") != null) {
            strMQCertSN = params.get("certSN");
        }

        if (strURL.toLowerCase().indexOf("QRLogin".toLowerCase()) != -1) {
            operatorType = 6;

        } else if (strURL.toLowerCase().indexOf("QRSignEx".toLowerCase()) != -1) {
            operatorType = 9;

        } else if (strURL.toLowerCase().indexOf("QREnvelopeDecrypt".toLowerCase()) != -1) {
            operatorType = 10;

        } else if (strURL.toLowerCase().indexOf("QRSign".toLowerCase()) != -1) {
            operatorType = 7;

        } else if (strURL.toLowerCase().indexOf("QRSeal".toLowerCase()) != -1
                && strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) == -1) {
            strServiecNo = params.get("bizSN");
            strMessage = params.get("message");

            if ("".equals(strScanAppName)) {
                strAPPID = "扫码签章";
            } else {
                strAPPID = strScanAppName;
            }

            if (params.get("msgWrapper") != null) {
                strMsgWrapper = params.get("msgWrapper");
            } else {
                strMsgWrapper = "0";
            }

            strCertSN = strMQCertSN;
            operatorType = 11;
            String strSealSN = "";
            // The certificate is looked up by lower-cased serial number for the logged-in account.
            // If it is not found, strSealSN stays "" and the request is still sent with an empty
            // seal number.
            Cert cert = certDao.getCertByCertsn(strCertSN.toLowerCase(), mAccountDao.getLoginAccount().getName());

            if (cert != null) {
                strSealSN = cert.getSealsn();
            }

            doSealScan(strServiecNo, strMessage, strCertSN, strSealSN, strAPPID, strMsgWrapper);

        } else if (strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) != -1) {
            strServiecNo = params.get("bizSN");
            strMessage = params.get("message");

            if ("".equals(strScanAppName)) {
                strAPPID = "扫码签章";
            } else {
                strAPPID = strScanAppName;
            }

            if (params.get("msgWrapper") != null) {
                strMsgWrapper = params.get("msgWrapper");
            } else {
                strMsgWrapper = "0";
            }

            strCertSN = strMQCertSN;
            operatorType = 12;
            String strSealSN = "";

            Cert cert = certDao.getCertByCertsn(strCertSN.toLowerCase(), mAccountDao.getLoginAccount().getName());

            if (cert != null) {
                strSealSN = cert.getSealsn();
            }

            doSealScan(strServiecNo, strMessage, strCertSN, strSealSN, strAPPID, strMsgWrapper);
        }
    }

    /**
     * Same routing as showScanSeal. A QRSealEx scan differs: the named certificate must exist for
     * the logged-in account, otherwise the activity cancels. When it exists, doSealScanEx runs,
     * which sends the scanned message as an access token rather than a seal serial number.
     */
    private void showScanSealEx(String scanResult) {
        Map<String, String> params = WebUtil.getParamURLRequest(scanResult);
        String strURL = WebUtil.getUrlPath(scanResult);
        String strMQCertSN = "";
        if (params.get("certsn") != null) {
            strMQCertSN = params.get("certsn");
        }

        if (params.get("certSN") != null) {
            strMQCertSN = params.get("certSN");
        }

        if (strURL.toLowerCase().indexOf("QRLogin".toLowerCase()) != -1) {
            operatorType = 6;

        } else if (strURL.toLowerCase().indexOf("QRSignEx".toLowerCase()) != -1) {
            operatorType = 9;

        } else if (strURL.toLowerCase().indexOf("QREnvelopeDecrypt".toLowerCase()) != -1) {
            operatorType = 10;

        } else if (strURL.toLowerCase().indexOf("QRSign".toLowerCase()) != -1) {
            operatorType = 7;

        } else if (strURL.toLowerCase().indexOf("QRSeal".toLowerCase()) != -1
                && strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) == -1) {
            strServiecNo = params.get("bizSN");
            strMessage = params.get("message");

            if ("".equals(strScanAppName)) {
                strAPPID = "扫码签章";
            } else {
                strAPPID = strScanAppName;
            }

            if (params.get("msgWrapper") != null) {
                strMsgWrapper = params.get("msgWrapper");
            } else {
                strMsgWrapper = "0";
            }

            strCertSN = strMQCertSN;
            operatorType = 11;
            String strSealSN = "";
            Cert cert = certDao.getCertByCertsn(strCertSN.toLowerCase(), mAccountDao.getLoginAccount().getName());

            if (cert != null) {
                strSealSN = cert.getSealsn();
            }

            doSealScan(strServiecNo, strMessage, strCertSN, strSealSN, strAPPID, strMsgWrapper);

        } else if (strURL.toLowerCase().indexOf("QRSealEx".toLowerCase()) != -1) {
            strServiecNo = params.get("bizSN");
            strMessage = params.get("message");

            if ("".equals(strScanAppName)) {
                strAPPID = "扫码签章";
            } else {
                strAPPID = strScanAppName;
            }

            if (params.get("msgWrapper") != null) {
                strMsgWrapper = params.get("msgWrapper");
            } else {
                strMsgWrapper = "0";
            }

            strCertSN = strMQCertSN;
            operatorType = 12;

            Cert cert = certDao.getCertByCertsn(strCertSN.toLowerCase()
                    , mAccountDao.getLoginAccount().getName());

            // A missing certificate shows a toast and cancels with Code 1 before any request is
            // made.
            if (cert == null) {
                Toast.makeText(DaoScanActivity.this, "指定证书不存在", Toast.LENGTH_SHORT).show();
                onBackPressed();
                return;
            }

            doSealScanEx(strServiecNo, strMessage, strCertSN, strAPPID, strMsgWrapper);
        }
    }

    /**
     * Builds the DaoActivity request for scanMode 0 from fields already set in onCreate.
     * OperateState comes from operatorType: 6 gives 1, 7 gives 2, 9 gives 3, 10 gives 4. Any other
     * type, including 0 from an unknown ScanType, adds no OperateState.
     */
    private void showScanCert(int scanType, String scanCallbackURL, String bizSN, String message) {
        Intent intent = new Intent(DaoScanActivity.this, DaoActivity.class);
        Bundle extras = new Bundle();

        // "ScanSDKDao" marks a request from launch extras, while the scanned path uses "ScanDao".
        extras.putString("ScanSDKDao", "scan");
        extras.putString("ServiecNo", bizSN);
        extras.putString("OriginInfo", message);
        extras.putString("AppName", strAppName);

        // Either strIsJason "1" or isJSONDate adds the same IsJson marker.
        if ("1".equals(strIsJason)) {
            extras.putString("IsJson", "IsJson");
        }

        if (isJSONDate) {
            extras.putString("IsJson", "IsJson");
        }

        if (!"".equals(strCertID)) {
            extras.putString("CertID", strCertID);
        }

        if (!"".equals(strCertPwd)) {
            extras.putString("CertPwd", strCertPwd);
        }

        if (!"0".equals(strScanAlgType)) {
            extras.putString("AlgType", strScanAlgType);
        }

        if (operatorType == 6) {
            extras.putString("OperateState", "1");

        } else if (operatorType == 7) {
            extras.putString("OperateState", "2");
            extras.putString("MsgWrapper", strMsgWrapper);

        } else if (operatorType == 9) {
            extras.putString("OperateState", "3");
            extras.putString("MsgWrapper", strMsgWrapper);

            if (isSignEx) {
                extras.putString("IsSignEx", "isSignEx");
            }

        } else if (operatorType == 10) {
            extras.putString("OperateState", "4");
            extras.putString("CertSN", strCertSN);
        }

        intent.putExtras(extras);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        DaoScanActivity.this.startActivityForResult(intent, SCAN_CODE);
    }

    /**
     * Posts DaoActivity's result to the server on a new thread, then reports through handler. It
     * holds a bright-screen wake lock and shows a non-cancellable progress dialog meanwhile. The
     * request body, endpoint, HTTP helper, log entry and success code all depend on operatorType.
     * Seal types may loop: their success response can start another sign round through
     * SEAL_SIGN_SCAN_SUCCESS.
     */
    private void doScan(String strServiecNo, String strOriginInfo, String strSign
            , String strCert, String strCertSN, String strUniID, String strCertType
            , String strAPPID, String strMsgWrapper) {

        wakeLock = ((PowerManager) DaoScanActivity.this.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Login");
        wakeLock.acquire();

        progDialog = new ProgressDialog(DaoScanActivity.this);
        if (operatorType == 7) {
            progDialog.setMessage("正在签名...");
        } else if (operatorType == 6) {
            progDialog.setMessage("正在登录...");
        } else if (operatorType == 10) {
            progDialog.setMessage("正在解密...");
        } else if (operatorType == 9) {
            progDialog.setMessage("正在批量签名...");
        } else if (operatorType == 11) {
            progDialog.setMessage("正在签章...");
        } else if (operatorType == 12) {
            progDialog.setMessage("正在签章...");
        }

        progDialog.setCancelable(false);
        progDialog.show();

        new Thread() {
            @Override
            public void run() {
                // A null signature skips the request. The thread then only dismisses the dialog
                // and releases the lock, and no message is sent to the handler.
                if (strSign != null) {

                    Map<String, String> postParams = new HashMap<String, String>();
                    JSONObject jo = null;
                    String postHttpParams = "";
                    String strPostUrlPath = "";

                    if (operatorType == 7) {
                        postParams.put("bizSN", strServiecNo);
                        postParams.put("appID", strAPPID);

                        try {
                            // When a PUBLIC_KEY is stored, the ID number is enveloped with it
                            // before sending. If it is empty or enveloping throws, the plain ID
                            // number is sent instead.
                            if (!"".equals(sharedPrefs.getString("PUBLIC_KEY", ""))) {
                                postParams.put("idNumber"
                                        , PKIUtil.envelopeByPublicKey(strUniID, sharedPrefs.getString("PUBLIC_KEY", "")));
                            } else {
                                postParams.put("idNumber", strUniID);
                            }
                        } catch (Exception e) {
                            postParams.put("idNumber", strUniID);
                        }

                        postParams.put("cert", strCert);
                        postParams.put("message", strOriginInfo);
                        postParams.put("signature", strSign);
                        // The same signature is sent under two keys, "signature" and
                        // "signatureValue".
                        postParams.put("signatureValue", strSign);
                        postParams.put("msgWrapper", strMsgWrapper);
                        postParams.put("certSN", strCertSN);

                        // The certificate type chooses the algorithm. The two SM2 type names give
                        // SM3WithSM2, and any other type gives SHA256 with RSA. The two enterprise
                        // types send certType "2", all others "1". The JSON branch differs only in
                        // capitalisation: "SHA256WithRSA" against "SHA256withRSA".
                        if (isJSONDate) {
                            if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "1");

                            } else if ("一证通企业身份证书_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "2");

                            } else if ("一证通企业身份证书".equals(strCertType)) {
                                postParams.put("sigAlg", "SHA256WithRSA");
                                postParams.put("signatureAlgorithm", "SHA256WithRSA");
                                postParams.put("certType", "2");

                            } else {
                                postParams.put("sigAlg", "SHA256WithRSA");
                                postParams.put("signatureAlgorithm", "SHA256WithRSA");
                                postParams.put("certType", "1");
                            }

                        } else {
                            if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "1");

                            } else if ("一证通企业身份证书_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "2");

                            } else if ("一证通企业身份证书".equals(strCertType)) {
                                postParams.put("sigAlg", "SHA256withRSA");
                                postParams.put("signatureAlgorithm", "SHA256withRSA");
                                postParams.put("certType", "2");

                            } else {
                                postParams.put("sigAlg", "SHA256withRSA");
                                postParams.put("signatureAlgorithm", "SHA256withRSA");
                                postParams.put("certType", "1");
                            }
                        }

                    } else if (operatorType == 6) {
                        postParams.put("bizSN", strServiecNo);
                        postParams.put("appID", strAPPID);

                        try {
                            if (!"".equals(sharedPrefs.getString("PUBLIC_KEY", ""))) {
                                postParams.put("idNumber"
                                        , PKIUtil.envelopeByPublicKey(strUniID, sharedPrefs.getString("PUBLIC_KEY", "")));
                            } else {
                                postParams.put("idNumber", strUniID);
                            }
                        } catch (Exception e) {
                            postParams.put("idNumber", strUniID);
                        }

                        postParams.put("randomNumber", strOriginInfo);
                        postParams.put("cert", strCert);
                        postParams.put("message", strOriginInfo);
                        postParams.put("signature", strSign);
                        postParams.put("signatureValue", strSign);
                        postParams.put("certSN", strCertSN);
                        postParams.put("accountUID", mAccountDao.getLoginAccount().getAccountuid());

                        if (isJSONDate) {
                            if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "1");

                            } else if ("一证通企业身份证书_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "2");

                            } else if ("一证通企业身份证书".equals(strCertType)) {
                                postParams.put("sigAlg", "SHA256WithRSA");
                                postParams.put("signatureAlgorithm", "SHA256WithRSA");
                                postParams.put("certType", "2");

                            } else {
                                postParams.put("sigAlg", "SHA256WithRSA");
                                postParams.put("signatureAlgorithm", "SHA256WithRSA");
                                postParams.put("certType", "1");
                            }

                        } else {
                            if ("个人移动证书_ALDEREL_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "1");

                            } else if ("一证通企业身份证书_SM2".equals(strCertType)) {
                                postParams.put("sigAlg", "SM3WithSM2");
                                postParams.put("signatureAlgorithm", "SM3WithSM2");
                                postParams.put("certType", "2");

                            } else if ("一证通企业身份证书".equals(strCertType)) {
                                postParams.put("sigAlg", "SHA256withRSA");
                                postParams.put("signatureAlgorithm", "SHA256withRSA");
                                postParams.put("certType", "2");

                            } else {
                                postParams.put("sigAlg", "SHA256withRSA");
                                postParams.put("signatureAlgorithm", "SHA256withRSA");
                                postParams.put("certType", "1");
                            }
                        }

                    } else if (operatorType == 9) {
                        // A batch request is a JSON object with every value URL-encoded. certType
                        // is fixed at "1".
                        try {
                            jo = new JSONObject();
                            jo.put("bizSN", URLEncoder.encode(strServiecNo, "UTF-8"));
                            jo.put("appID", URLEncoder.encode(strAPPID, "UTF-8"));

                            try {
                                if (!"".equals(sharedPrefs.getString("PUBLIC_KEY", ""))) {
                                    jo.put("idNumber"
                                            , URLEncoder.encode(PKIUtil.envelopeByPublicKey(strUniID, sharedPrefs.getString("PUBLIC_KEY", ""))));
                                } else {
                                    jo.put("idNumber", URLEncoder.encode(strUniID, "UTF-8"));
                                }
                            } catch (Exception e) {
                                jo.put("idNumber", URLEncoder.encode(strUniID, "UTF-8"));
                            }

                            jo.put("cert", URLEncoder.encode(strCert, "UTF-8"));
                            jo.put("certType", URLEncoder.encode("1", "UTF-8"));
                            jo.put("msgWrapper", URLEncoder.encode(strMsgWrapper, "UTF-8"));
                            jo.put("certSN", URLEncoder.encode(strCertSN, "UTF-8"));

                            // Only one trailing comma is dropped before splitting. For example,
                            // origin "a,b," becomes ["a","b"], and signatures "s1,s2" become
                            // ["s1","s2"]. Both lists are positional, so the n-th signature
                            // belongs to the n-th message.
                            String strOrigin = strOriginInfo;
                            if (strOrigin.endsWith(",")) {
                                strOrigin = strOrigin.substring(0, strOrigin.lastIndexOf(","));
                            }

                            ArrayList<String> list = new ArrayList<>();
                            for (int i = 0; i < strOrigin.split(",").length; i++) {
                                list.add(i, URLEncoder.encode(strOrigin.split(",")[i], "UTF-8"));
                            }
                            jo.element("messages", list);
                            strOrigin = strSign;

                            list = new ArrayList<>();
                            for (int i = 0; i < strOrigin.split(",").length; i++) {
                                list.add(i, URLEncoder.encode(strOrigin.split(",")[i], "UTF-8"));
                            }
                            jo.element("signature", list);
                            jo.element("signatureValues", list);

                            // Any certificate type whose upper-cased name contains "SM2" selects
                            // SM3WithSM2. Everything else selects SHA256 with RSA, again with
                            // capitalisation set by isJSONDate.
                            if (isJSONDate) {
                                if (strCertType.toUpperCase().contains("SM2")) {
                                    jo.put("sigAlg", URLEncoder.encode("SM3WithSM2", "UTF-8"));
                                    jo.put("signatureAlgorithm", URLEncoder.encode("SM3WithSM2", "UTF-8"));
                                } else {
                                    jo.put("sigAlg", URLEncoder.encode("SHA256WithRSA", "UTF-8"));
                                    jo.put("signatureAlgorithm", URLEncoder.encode("SHA256WithRSA", "UTF-8"));
                                }

                            } else {
                                if (strCertType.toUpperCase().contains("SM2")) {
                                    jo.put("sigAlg", URLEncoder.encode("SM3WithSM2", "UTF-8"));
                                    jo.put("signatureAlgorithm", URLEncoder.encode("SM3WithSM2", "UTF-8"));
                                } else {
                                    jo.put("sigAlg", URLEncoder.encode("SHA256withRSA", "UTF-8"));
                                    jo.put("signatureAlgorithm", URLEncoder.encode("SHA256withRSA", "UTF-8"));
                                }
                            }

                        } catch (Exception e) {
                            strScanErr = "请求数据格式错误";
                            handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                        }

                    } else if (operatorType == 10) {
                        // For decryption, the value returned by DaoActivity as Sign is sent as
                        // "message", and the original encrypted data as "encryptData", enveloped
                        // with PUBLIC_KEY when one is stored.
                        postParams.put("bizSN", strServiecNo);
                        postParams.put("appID", strAPPID);
                        postParams.put("message", strSign);
                        postParams.put("certSN", strCertSN);

                        try {
                            if (!"".equals(sharedPrefs.getString("PUBLIC_KEY", ""))) {
                                postParams.put("encryptData"
                                        , PKIUtil.envelopeByPublicKey(strOriginInfo, sharedPrefs.getString("PUBLIC_KEY", "")));
                            } else {
                                postParams.put("encryptData", strOriginInfo);
                            }
                        } catch (Exception e) {
                            postParams.put("encryptData", strOriginInfo);
                        }

                    } else if (operatorType == 11) {
                        // The request signature is the SHA-256 digest of app code, service number,
                        // hash signature, certificate serial number and salt, joined with '&'. The
                        // server can then check that the fields were not altered.
                        String strMsg = String.format("%s&%s&%s&%s&%s", "YOUR_APP_CODE", strServiecNo, strSign, strCertSN, "YOUR_SIGN_SALT");
                        try {
                            String strHashSign = strSign;
                            String strReqSignValue = PKIUtil.getSHADigest(strMsg, "SHA-256", "SUN");
                            // Only this form-encoded string is sent for type 11. The postParams
                            // map is filled too, but postHttpClientJson receives postHttpParams.
                            postHttpParams = "AppCode=" + URLEncoder.encode("YOUR_APP_CODE", "UTF-8");
                            postHttpParams += "&BizSN=" + URLEncoder.encode(strServiecNo, "UTF-8");
                            postHttpParams += "&HashSign=" + URLEncoder.encode(strHashSign, "UTF-8");
                            postHttpParams += "&CertSN=" + URLEncoder.encode(strCertSN, "UTF-8");
                            postHttpParams += "&SignatureValue=" + URLEncoder.encode(strReqSignValue, "UTF-8");

                            postParams.put("AppCode", "YOUR_APP_CODE");
                            postParams.put("BizSN", strServiecNo);
                            postParams.put("HashSign", strSign);
                            postParams.put("CertSN", strCertSN);
                            postParams.put("SignatureValue", strReqSignValue);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    } else if (operatorType == 12) {
                        // A seal-ex round sends the service key, the current round index from
                        // scanSignCount and the Base64 signed data.
                        jo = new JSONObject();
                        try {
                            jo.put("key", strServiecNo);
                            jo.put("index", String.valueOf(scanSignCount));
                            jo.put("base64SignedData", strSign);

                        } catch (Exception e) {
                            handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                        }
                    }

                    try {
                        String strURL = "";
                        if (scanMode == 0) {
                            if (isJSONDate) {
                                strPostUrlPath = strCallbackURL;
                            } else {
                                strPostUrlPath = strCallbackURL.substring(0, strCallbackURL.lastIndexOf("/"));
                            }
                        } else {
                            strURL = WebUtil.getUrlPath(strScanResult);
                            strPostUrlPath = strURL.substring(0, strURL.lastIndexOf("/"));
                        }

                        // Seal types ignore the derived path and post to the endpoint named by the
                        // previous seal response.
                        if (operatorType == 11) {
                            strPostUrlPath = strScanSealResult;
                        } else if (operatorType == 12) {
                            strPostUrlPath = strScanSealResult;
                        }

                        String strResp = "";
                        // Batch and seal-ex post a JSON body, seal posts form data, and the other
                        // types post the parameter map. mBScanPost is raised around some posts and
                        // cleared after each one.
                        if (operatorType == 9) {
                            WebClientUtil.mBScanPost = true;
                            strResp = WebClientUtil.postJsonArray(strPostUrlPath, jo.toString(), 5000, "");
                        } else if (operatorType == 11) {
                            strResp = WebClientUtil.postHttpClientJson(strPostUrlPath, postHttpParams, 5000, "");
                        } else if (operatorType == 12) {
                            strResp = WebClientUtil.postJsonArray(strPostUrlPath, jo.toString(), 5000, "");
                        } else {
                            WebClientUtil.mBScanPost = true;
                            strResp = WebClientUtil.postJson(strPostUrlPath, postParams, 5000);
                        }

                        strPrint = strResp;
                        WebClientUtil.mBScanPost = false;

                        // A type-11 response succeeds with RetCode "1". A non-empty PdfHash starts
                        // another sign round while scanSealNum, after increment, is at most
                        // scanSignCount. For example, with SignCount 2 the first two hashed
                        // responses loop, and the third gives 3 > 2, falls through and reports
                        // SEAL_SCAN_SUCCESS. An empty PdfHash also falls through to success.
                        if (operatorType == 11) {
                            if (!"".equals(strPrint) && (strPrint != null) && !"null".equals(strPrint)) {
                                JSONObject jb = JSONObject.fromObject(strPrint);
                                String strReturn = "";
                                String strRetCode = "";
                                String strReturnPdfHash = "";
                                String strReturnBizSN = "";
                                String strSignUrl = "";

                                if (jb.containsKey("RetCode")) {
                                    strRetCode = jb.getString("RetCode");
                                }
                                if (jb.containsKey("RetMsg")) {
                                    strReturn = jb.getString("RetMsg");
                                }

                                if ("1".equals(strRetCode)) {
                                    if (jb.containsKey("BizSN")) {
                                        strReturnBizSN = jb.getString("BizSN");
                                    }

                                    if (jb.containsKey("PdfHash")) {
                                        strReturnPdfHash = jb.getString("PdfHash");
                                    }

                                    if (jb.containsKey("CertSN")) {
                                        jb.getString("CertSN");
                                    }

                                    if (jb.containsKey("SignUrl")) {
                                        strSignUrl = jb.getString("SignUrl");
                                    }

                                    if ((strReturnPdfHash != null) && !"null".equals(strReturnPdfHash)) {
                                        if ("".equals(strReturnPdfHash)) {
                                            isSealSign = false;
                                        } else {
                                            if (scanSignCount < 0) {
                                                wakeLock.release();
                                                handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                                                return;
                                            } else {
                                                scanSealNum++;
                                                if (scanSealNum <= scanSignCount) {
                                                    isSealSign = true;

                                                    // The next round's inputs are parked in
                                                    // SealSignUtil's static fields. The handler's
                                                    // SEAL_SIGN_SCAN_SUCCESS case signs the hash with
                                                    // them and calls doScan again, posting to SignUrl.
                                                    SealSignUtil.context = DaoScanActivity.this;
                                                    if (isSealSign) {
                                                        strScanSealResult = strSignUrl;

                                                        SealSignUtil.strBizSN = strReturnBizSN;
                                                        SealSignUtil.strOrgDate = strReturnPdfHash;
                                                        SealSignUtil.strCertSN = strCertSN;
                                                        SealSignUtil.strUniID = strUniID;
                                                        SealSignUtil.strAccountName = mAccountDao.getLoginAccount().getName();
                                                        SealSignUtil.strAppID = strAPPID;
                                                        SealSignUtil.strMsgWrapper = strMsgWrapper;

                                                        // These early returns skip the cleanup at the end of
                                                        // run(), so the wake lock is released here and the
                                                        // handler dismisses the dialog.
                                                        wakeLock.release();
                                                        handler.sendEmptyMessage(SEAL_SIGN_SCAN_SUCCESS);
                                                        return;
                                                    }
                                                } else {
                                                    isSealSign = false;
                                                }
                                            }
                                        }
                                    } else {
                                        handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                                    }

                                } else {
                                    strScanErr = strReturn;
                                    handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                                }
                            } else {
                                handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                            }

                        } else if (operatorType == 12) {
                            // A type-12 response succeeds with code "0". Rounds continue while its
                            // "complete" flag is false and a digest is present. When complete is
                            // true, or the digest is empty, control falls through to
                            // SEAL_SCAN_SUCCESS.
                            if (!"".equals(strPrint) && (strPrint != null) && !"null".equals(strPrint)) {
                                JSONObject jb = new JSONObject();
                                try {
                                    jb = JSONObject.fromObject(strPrint);
                                } catch (Exception e) {
                                    strScanErr = "数据格式错误";
                                    handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                                }

                                String strReturn = "";
                                String strRetCode = "";
                                String strReturnPdfHash = "";
                                String strReturnBizSN = "";
                                String strSignUrl = "";

                                if (jb.containsKey("code")) {
                                    strRetCode = jb.getString("code");
                                }
                                if (jb.containsKey("message")) {
                                    strReturn = jb.getString("message");
                                }

                                if ("0".equals(strRetCode)) {
                                    if (jb.containsKey("key")) {
                                        strReturnBizSN = jb.getString("key");
                                    }

                                    if (jb.containsKey("complete")) {
                                        isComplete = jb.getBoolean("complete");
                                    }

                                    if (jb.containsKey("digest")) {
                                        strReturnPdfHash = jb.getString("digest");
                                    }

                                    if (jb.containsKey("certSn")) {
                                        jb.getString("certSn");
                                    }

                                    if (jb.containsKey("signUrl")) {
                                        strSignUrl = jb.getString("signUrl");
                                    }

                                    if ((strReturnPdfHash != null) && !"null".equals(strReturnPdfHash)) {
                                        if ("".equals(strReturnPdfHash)) {
                                            isSealSign = false;
                                        } else {
                                            if (scanSignCount < 0) {
                                                wakeLock.release();
                                                handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                                                return;
                                            } else {
                                                if (!isComplete) {
                                                    isSealSign = true;

                                                    SealSignUtil.context = DaoScanActivity.this;
                                                    if (isSealSign) {
                                                        strScanSealResult = strSignUrl;

                                                        SealSignUtil.strBizSN = strReturnBizSN;
                                                        SealSignUtil.strOrgDate = strReturnPdfHash;
                                                        SealSignUtil.strCertSN = strCertSN;
                                                        SealSignUtil.strUniID = strUniID;
                                                        SealSignUtil.strAccountName = mAccountDao.getLoginAccount().getName();
                                                        SealSignUtil.strAppID = strAPPID;
                                                        SealSignUtil.strMsgWrapper = strMsgWrapper;

                                                        wakeLock.release();
                                                        handler.sendEmptyMessage(SEAL_SIGN_SCAN_SUCCESS);
                                                        return;
                                                    }
                                                } else {
                                                    isSealSign = false;
                                                }
                                            }
                                        }
                                    } else {
                                        handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                                    }

                                } else {
                                    strScanErr = strReturn;
                                    handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                                }
                            } else {
                                handler.sendEmptyMessage(SEAL_SCAN_FAILURE);
                            }
                        }

                        // The inner assignment names the field because the parameter shadows it.
                        // The signing certificate and the posted origin info become CertSN and
                        // SignMsg in the success result.
                        DaoScanActivity.this.strCertSN = strCertSN;
                        strSignMsg = strOriginInfo;

                        // The sign log records the intent message in scanMode 0 and the posted
                        // origin otherwise. Outside JSON mode it is URL-decoded and then
                        // Base64-decoded first, so the log holds readable text. A decode error is
                        // caught below and reported as LOGIN_SIGN_FAILURE even after a successful
                        // post.
                        if (operatorType == 7) {
                            if (scanMode == 0) {
                                if (isJSONDate) {
                                    saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN
                                            , strMessage, strMessage, strSign);
                                } else {
                                    saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN
                                            , new String(Base64.decode(URLDecoder.decode(strMessage, "UTF-8")))
                                            , new String(Base64.decode(URLDecoder.decode(strMessage, "UTF-8")))
                                            , strSign);
                                }
                            } else {
                                if (isJSONDate) {
                                    saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN
                                            , strOriginInfo, strOriginInfo, strSign);
                                } else {
                                    saveLog(OperationLog.LOG_TYPE_SIGN, strCertSN
                                            , new String(Base64.decode(URLDecoder.decode(strOriginInfo, "UTF-8")))
                                            , new String(Base64.decode(URLDecoder.decode(strOriginInfo, "UTF-8")))
                                            , strSign);
                                }
                            }

                            handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);

                        } else if (operatorType == 6) {
                            if (scanMode == 0) {
                                saveLog(OperationLog.LOG_TYPE_LOGIN, strCertSN, strServiecNo, strCallbackURL, strSign);
                            } else {
                                saveLog(OperationLog.LOG_TYPE_LOGIN, strCertSN, strServiecNo, strURL, strSign);
                            }

                            handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);

                        } else if (operatorType == 9) {
                            if (scanMode == 0) {
                                if (isJSONDate) {
                                    saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN
                                            , trimLastComma(strMessage)
                                            , trimLastComma(strMessage)
                                            , strSign);
                                } else {
                                    saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN
                                            , decodeMessages(trimLastComma(strMessage))
                                            , decodeMessages(trimLastComma(strMessage))
                                            , strSign);
                                }
                            } else {
                                if (isJSONDate) {
                                    saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN
                                            , trimLastComma(strOriginInfo)
                                            , trimLastComma(strOriginInfo)
                                            , strSign);
                                } else {
                                    saveLog(OperationLog.LOG_TYPE_SIGNEX, strCertSN
                                            , decodeMessages(trimLastComma(strOriginInfo))
                                            , decodeMessages(trimLastComma(strOriginInfo))
                                            , strSign);
                                }
                            }

                            handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);

                        } else if (operatorType == 10) {
                            if (scanMode == 0) {
                                saveLog(OperationLog.LOG_TYPE_ENVELOP_DECRYPT, strCertSN, strOriginInfo, strOriginInfo, strSign);
                            } else {
                                saveLog(OperationLog.LOG_TYPE_ENVELOP_DECRYPT, strCertSN, strOriginInfo, strOriginInfo, strSign);
                            }

                            handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);

                        } else if (operatorType == 11) {
                            handler.sendEmptyMessage(SEAL_SCAN_SUCCESS);
                        } else if (operatorType == 12) {
                            handler.sendEmptyMessage(SEAL_SCAN_SUCCESS);

                        } else {
                            if (isSealEx) {
                                handler.sendEmptyMessage(SEAL_SCAN_SUCCESS);
                            } else {
                                handler.sendEmptyMessage(LOGIN_SIGN_SUCCESS);
                            }
                        }
                    } catch (Exception e) {
                        strScanErr = e.getMessage();
                        handler.sendEmptyMessage(LOGIN_SIGN_FAILURE);
                    }
                }

                // Normal-path cleanup runs on the worker thread. The seal loop returns early and
                // releases the lock itself.
                if (progDialog.isShowing()) {
                    progDialog.dismiss();
                }

                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        }.start();
    }

    /**
     * First seal step. It asks the seal service for the document hash and the number of signatures
     * needed, using the seal serial number of the user's certificate. A successful reply is turned
     * into a QRSeal URL and passed as strScanErr through SEALINFO_SCAN_SUCCESS to showScanCert.
     * DaoActivity then signs the hash, and the signature returns to doScan as operation type 11.
     */
    private void doSealScan(String strServiecNo, String strOriginInfo, String strCertSN, String strSealSN
            , String strAPPID, String strMsgWrapper) {
        wakeLock = ((PowerManager) DaoScanActivity.this.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Login");
        wakeLock.acquire();

        progDialog = new ProgressDialog(DaoScanActivity.this);
        if (operatorType == 7) {
            progDialog.setMessage("正在签名...");
        } else if (operatorType == 6) {
            progDialog.setMessage("正在登录...");
        } else if (operatorType == 10) {
            progDialog.setMessage("正在解密...");
        } else if (operatorType == 9) {
            progDialog.setMessage("正在批量签名...");
        } else if (operatorType == 11) {
            progDialog.setMessage("正在提交签章数据...");
        } else if (operatorType == 12) {
            progDialog.setMessage("正在提交签章数据...");
        }
        progDialog.setCancelable(false);
        progDialog.show();

        new Thread() {
            @Override
            public void run() {
                // A null seal serial number skips the request. Only the dialog and wake lock are
                // cleaned up, and the activity stays open.
                if (strSealSN != null) {
                    String postHttpParams = "";
                    JSONObject jo = null;
                    try {
                        if (operatorType == 11) {
                            // The request signature is the SHA-256 digest of app code, service
                            // number, seal serial number and salt, joined with '&'. Only type 11
                            // builds a body, so other types post an empty form.
                            String strMsg = String.format("%s&%s&%s&%s", "YOUR_APP_CODE", strServiecNo, strSealSN, "YOUR_SIGN_SALT");
                            String strReqSignValue = PKIUtil.getSHADigest(strMsg, "SHA-256", "SUN");
                            postHttpParams += "AppCode=" + URLEncoder.encode("YOUR_APP_CODE", "UTF-8");
                            postHttpParams += "&BizSN=" + URLEncoder.encode(strServiecNo, "UTF-8");
                            postHttpParams += "&SealSN=" + URLEncoder.encode(strSealSN, "UTF-8");
                            postHttpParams += "&SignatureValue=" + URLEncoder.encode(strReqSignValue, "UTF-8");
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                    }

                    try {
                        String strURL = WebUtil.getUrlPath(strScanResult);
                        String strPostUrlPath = "".equals(strScanSealResult) ? strURL : strScanSealResult;
                        int nSealIndex = strPostUrlPath.toLowerCase().indexOf("/" + "QRSeal".toLowerCase());
                        if (nSealIndex != -1) {
                            strPostUrlPath = strPostUrlPath.substring(0, nSealIndex) + strPostUrlPath.substring(nSealIndex + "/QRSeal".length());
                        }

                        String strResp = "";
                        if (operatorType == 9) {
                            WebClientUtil.mBScanPost = true;
                            strResp = WebClientUtil.postJsonArray(strPostUrlPath, jo.toString(), 5000, "");
                        } else {
                            WebClientUtil.mBScanPost = true;
                            strResp = WebClientUtil.postHttpClientJson(strPostUrlPath, postHttpParams, 5000, "");
                        }

                        strPrint = strResp;
                        WebClientUtil.mBScanPost = false;

                        if (!"".equals(strPrint) && (strPrint != null) && !"null".equals(strPrint)) {
                            JSONObject jb = JSONObject.fromObject(strPrint);
                            String strReturn = "";
                            String strRetCode = "";
                            String strReturnPdfHash = "";
                            String strReturnBizSN = "";
                            String strSignUrl = "";
                            String strMQInfo = "";

                            if (jb.containsKey("RetCode")) {
                                strRetCode = jb.getString("RetCode");
                            }
                            if (jb.containsKey("RetMsg")) {
                                strReturn = jb.getString("RetMsg");
                            }

                            if ("1".equals(strRetCode)) {
                                if (jb.containsKey("BizSN")) {
                                    strReturnBizSN = jb.getString("BizSN");
                                }

                                if (jb.containsKey("PdfHash")) {
                                    strReturnPdfHash = jb.getString("PdfHash");
                                }

                                if (jb.containsKey("CertSN")) {
                                    jb.getString("CertSN");
                                }

                                if (jb.containsKey("SignUrl")) {
                                    strSignUrl = jb.getString("SignUrl");
                                }

                                // SignCount bounds how many sign rounds doScan runs for type 11.
                                // When the key is missing, scanSignCount keeps its earlier value.
                                if (jb.containsKey("SignCount")) {
                                    scanSignCount = jb.getInt("SignCount");
                                }

                                // A returned SignUrl becomes the endpoint for the signature post
                                // in doScan.
                                if (!"".equals(strSignUrl)) {
                                    strScanSealResult = strSignUrl;
                                }

                                if ("1".equals(strMsgWrapper)) {
                                    strMQInfo = String.format("%s/%s?bizSN=%s&message=%s&msgWrapper=%s&certsn=%s"
                                            , strSignUrl, "QRSeal", strReturnBizSN, strReturnPdfHash, strMsgWrapper, strCertSN);
                                } else {
                                    strMQInfo = String.format("%s/%s?bizSN=%s&message=%s&certsn=%s"
                                            , strSignUrl, "QRSeal", strReturnBizSN, strReturnPdfHash, strCertSN);
                                }

                                strScanErr = strMQInfo;
                                handler.sendEmptyMessage(SEALINFO_SCAN_SUCCESS);
                            } else {
                                strScanErr = strReturn;
                                handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                            }
                        } else {
                            handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                        }

                    } catch (Exception e) {
                        handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                    }
                }

                if (progDialog.isShowing()) {
                    progDialog.dismiss();
                }

                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        }.start();
    }

    /**
     * First seal-ex step. For type 12 it sends the scanned message as a zwdt_access_token query
     * parameter through a GET helper, which also receives the token itself. It reads the digest,
     * certificate serial number, sign URL and round index from the reply. On success it builds a
     * QRSealEx URL for showScanCert, like doSealScan does with QRSeal.
     */
    private void doSealScanEx(String strServiecNo, String strOriginInfo, String strCertSN, String strAPPID
            , String strMsgWrapper) {
        wakeLock = ((PowerManager) DaoScanActivity.this.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "Login");
        wakeLock.acquire();

        progDialog = new ProgressDialog(DaoScanActivity.this);
        if (operatorType == 7) {
            progDialog.setMessage("正在签名...");
        } else if (operatorType == 6) {
            progDialog.setMessage("正在登录...");
        } else if (operatorType == 10) {
            progDialog.setMessage("正在解密...");
        } else if (operatorType == 9) {
            progDialog.setMessage("正在批量签名...");
        } else if (operatorType == 11) {
            progDialog.setMessage("正在提交签章数据...");
        } else if (operatorType == 12) {
            progDialog.setMessage("正在提交签章数据...");
        }
        progDialog.setCancelable(false);
        progDialog.show();

        new Thread() {
            @Override
            public void run() {
                if (strCertSN != null) {
                    String postHttpParams = "";
                    JSONObject jo = null;
                    try {
                        if (operatorType == 11) {
                            // In type 11 the certificate serial number is sent in the SealSN
                            // field, signed the same way as in doSealScan.
                            String strMsg = String.format("%s&%s&%s&%s", "YOUR_APP_CODE", strServiecNo, strCertSN, "YOUR_SIGN_SALT");
                            String strReqSignValue = PKIUtil.getSHADigest(strMsg, "SHA-256", "SUN");
                            postHttpParams += "AppCode=" + URLEncoder.encode("YOUR_APP_CODE", "UTF-8");
                            postHttpParams += "&BizSN=" + URLEncoder.encode(strServiecNo, "UTF-8");
                            postHttpParams += "&SealSN=" + URLEncoder.encode(strCertSN, "UTF-8");
                            postHttpParams += "&SignatureValue=" + URLEncoder.encode(strReqSignValue, "UTF-8");
                        } else if (operatorType == 12) {
                            String strMsg = strOriginInfo;
                            postHttpParams = "";
                            postHttpParams += "zwdt_access_token=" + URLEncoder.encode(strMsg, "UTF-8");
                        }
                    } catch (Exception e) {
                        handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                    }

                    try {
                        String strURL = WebUtil.getUrlPath(strScanResult);
                        // Without a stored seal endpoint, the scanned path is cut at its last '/',
                        // unlike doSealScan, which removes a "/qrseal" segment.
                        String strPostUrlPath = "".equals(strScanSealResult) ? strURL.substring(0, strURL.lastIndexOf("/")) : strScanSealResult;

                        String strResp = "";
                        if (operatorType == 9) {
                            WebClientUtil.mBScanPost = true;
                            strResp = WebClientUtil.postJsonArray(strPostUrlPath, jo.toString(), 5000, "");
                        } else if (operatorType == 12) {
                            strResp = WebClientUtil.getHttpClientJson(strPostUrlPath, postHttpParams, 5000, strOriginInfo);
                        } else {
                            WebClientUtil.mBScanPost = true;
                            strResp = WebClientUtil.postHttpClientJson(strPostUrlPath, postHttpParams, 5000, "");
                        }

                        strPrint = strResp;
                        WebClientUtil.mBScanPost = false;

                        if (!"".equals(strPrint) && (strPrint != null) && !"null".equals(strPrint)) {
                            JSONObject jb = new JSONObject();
                            try {
                                jb = JSONObject.fromObject(strPrint);
                            } catch (Exception e) {
                                strScanErr = "数据格式错误";
                                handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                            }

                            String strReturn = "";
                            String strRetCode = "";
                            String strReturnPdfHash = "";
                            String strReturnBizSN = "";
                            String strReturnCertSN = "";
                            String strSignUrl = "";
                            String strMQInfo = "";

                            if (jb.containsKey("code")) {
                                strRetCode = jb.getString("code");
                            }
                            if (jb.containsKey("message")) {
                                strReturn = jb.getString("message");
                            }

                            // Success is code "0". The certificate serial number in the built URL
                            // comes from the server's certSn, not from the scan, and index becomes
                            // the round number doScan sends back.
                            if ("0".equals(strRetCode)) {
                                if (jb.containsKey("key")) {
                                    strReturnBizSN = jb.getString("key");
                                }

                                if (jb.containsKey("digest")) {
                                    strReturnPdfHash = jb.getString("digest");
                                }

                                if (jb.containsKey("certSn")) {
                                    strReturnCertSN = jb.getString("certSn");
                                }

                                if (jb.containsKey("signUrl")) {
                                    strSignUrl = jb.getString("signUrl");
                                }

                                if (jb.containsKey("index")) {
                                    scanSignCount = jb.getInt("index");
                                }

                                if (!"".equals(strSignUrl)) {
                                    strScanSealResult = strSignUrl;
                                }

                                if ("1".equals(strMsgWrapper)) {
                                    strMQInfo = String.format("%s/%s?bizSN=%s&message=%s&msgWrapper=%s&certsn=%s"
                                            , strSignUrl, "QRSealEx", strReturnBizSN, strReturnPdfHash, strMsgWrapper, strReturnCertSN);
                                } else {
                                    strMQInfo = String.format("%s/%s?bizSN=%s&message=%s&certsn=%s"
                                            , strSignUrl, "QRSealEx", strReturnBizSN, strReturnPdfHash, strReturnCertSN);
                                }

                                // Marks seal-ex mode for the later steps that test isSealEx, such
                                // as doScan's fallback success branch.
                                isSealEx = true;
                                strScanErr = strMQInfo;
                                handler.sendEmptyMessage(SEALINFO_SCAN_SUCCESS);
                            } else {
                                strScanErr = strReturn;
                                handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                            }
                        } else {
                            handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                        }

                    } catch (Exception e) {
                        handler.sendEmptyMessage(SEALINFO_SCAN_FAILURE);
                    }
                }

                if (progDialog.isShowing()) {
                    progDialog.dismiss();
                }

                if (wakeLock != null) {
                    wakeLock.release();
                }
            }
        }.start();
    }

    //操作日志写入log表
    private void saveLog(int functionType, String certsn, String message, String invoker, String sign) {
        String strActName = mAccountDao.getLoginAccount().getName();
        Cert cert = certDao.getCertByCertsn(certsn, strActName);

        ContentValues values = new ContentValues();
        values.put("certsn", certsn);
        values.put("type", functionType);
        values.put("sign", sign);
        values.put("message", message);
        values.put("createtime", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        values.put("accountname", strActName);
        values.put("invoker", invoker);
        values.put("signalg", (cert != null && DaoActivity.isSM2(cert)) ? 2 : 1);
        values.put("isupload", 0);
        values.put("invokerappid", strAPPID);

        DBHelper db = new DBHelper(DaoScanActivity.this);
        db.insert(DBHelper.TBL_LOG, values);
        db.close();
    }

    /**
     * Starts the operation once the account is known. scanMode 0 with type 11 or 12 goes straight
     * to the seal request, using the callback URL as seal endpoint. Other scanMode 0 types go to
     * DaoActivity, and all other modes open the scanner. Exceptions are only printed, so a failure
     * here leaves the activity open without a result.
     */
    private void checkCert() {
        try {
            mData = getData();
            if (scanMode == 0) {
                if (operatorType == 11) {
                    strScanSealResult = strCallbackURL;
                    String strSealSN = "";

                    Cert cert = certDao.getCertByCertsn(strCertSN.toLowerCase(), mAccountDao.getLoginAccount().getName());

                    if (cert != null) {
                        strSealSN = cert.getSealsn();
                    }

                    doSealScan(strServiecNo, strMessage, strCertSN, strSealSN, strAPPID, strMsgWrapper);

                } else if (operatorType == 12) {
                    strScanSealResult = strCallbackURL;

                    Cert cert = certDao.getCertByCertsn(strCertSN.toLowerCase(), mAccountDao.getLoginAccount().getName());
                    // Seal-ex requires the named certificate to belong to the logged-in account.
                    // Plain seal, above, continues with an empty seal number instead.
                    if (cert == null) {
                        Toast.makeText(DaoScanActivity.this, "指定证书不存在", Toast.LENGTH_SHORT).show();
                        onBackPressed();
                        return;
                    }

                    doSealScanEx(strServiecNo, strMessage, strCertSN, strAPPID, strMsgWrapper);

                } else {
                    // Clears seal-ex mode so doScan's fallback branch reports signing success
                    // rather than seal success.
                    isSealEx = false;
                    showScanCert(operatorType, strCallbackURL, strServiecNo, strMessage);
                }

            } else {
                showScanDlg();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refills the static chain list from the CertChain.properties asset. The CertChainNum property
     * gives the count, and entries are read from keys CertChain0 up to count minus 1. For example,
     * count 2 reads CertChain0 and CertChain1. A missing key adds null. If reading fails, the list
     * keeps whatever was added before the error, and the stream is always closed in finally.
     */
    private void getCertChain() {
        int nIndex = 0;
        InputStream inCfg = null;
        Properties prop = new Properties();

        WebClientUtil.mCertChainList.clear();

        try {
            inCfg = getAssets().open("CertChain.properties");
            prop.load(inCfg);
            nIndex = Integer.parseInt(prop.getProperty("CertChainNum"));
            String strKey = "";
            String strValue = "";

            for (int i = 0; i < nIndex; i++) {
                strKey = String.format("CertChain%s", i);
                strValue = prop.getProperty(strKey);
                WebClientUtil.mCertChainList.add(strValue);
            }

        } catch (Exception e) {
            String mErrMsg = e.getMessage();

        } finally {
            try {
                if (inCfg != null) {
                    inCfg.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns true only when a non-empty requested account name differs from the logged-in
     * account's name, after logging that account out. An empty name means no requirement, so it
     * returns false.
     */
    private boolean ckeckLogin() {

        if (!"".equals(strAccountName)) {
            if (!strAccountName.equals(mAccountDao.getLoginAccount().getName())) {
                logoutAccount();
                return true;
            }
        } else {
            return false;
        }

        return false;
    }

    private int getCertListCount() {
        List<CertApplyInfoLite> applications = null;
        try {
            String certListStr = GetCertApplyListEx();

            GetCertApplyListResponse response = JsonUtil.parseJson(certListStr, GetCertApplyListResponse.class);
            String result = response.getResult();
            String error = response.getReturn();

            applications = response.getCertApplyInfoList();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (applications == null) {
            return 0;
        } else {
            return applications.size();
        }
    }

    private Boolean loginUMSPService(String strAPName) throws Exception {

        try {
            String timeOut = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
            String urlUMSPService = getString(MResource.getIdByName(this, "string", "UMSP_Service_LoginEx"));

            String strPass = new String();
            strPass = getPWDHash(mAccountDao.getLoginAccount().getPassword());

            Map<String, String> postParams = new HashMap<String, String>();
            postParams.put("AccountName", strAPName);
            postParams.put("PwdHash", strPass);

            String sResp2 = "";
            try {
                String postParam = "AccountName=" + URLEncoder.encode(strAPName, "UTF-8");
                postParam += "&PwdHash=" + URLEncoder.encode(strPass, "UTF-8");
                sResp2 = WebClientUtil.getHttpClientPost(urlUMSPService, postParam, Integer.parseInt(timeOut));
            } catch (Exception e) {
                if (e.getMessage() == null) {
                    throw new Exception("用户登录失败：连接服务异常,请重新点击登录");
                } else {
                    throw new Exception("用户登录失败：" + e.getMessage() + " 请重新点击登录");
                }
            }

            GeneralResponse rsp2 = JsonUtil.parseJson(sResp2, GeneralResponse.class);
            String res2 = rsp2.getResult();
            String error2 = rsp2.getReturn();
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Calls the logout service with an empty form body and the timeout from string resources.
     * Every outcome, including any exception, sets the local account's status to -1 and saves it,
     * so the account counts as logged out locally even when the service call fails.
     */
    private void logoutAccount() {
        String timeOut = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
        String urlUMSPService = getString(MResource.getIdByName(this, "string", "UMSP_Service_LogoutEx"));
        Map<String, String> postParams = new HashMap<String, String>();
        try {
            String postParam = "";

            String sResp = WebClientUtil.getHttpClientPost(urlUMSPService, postParam, Integer.parseInt(timeOut));
            GeneralResponse rsp = JsonUtil.parseJson(sResp, GeneralResponse.class);
            String res = rsp.getResult();
            String error = rsp.getReturn();

            if (res.equals("0")) {

                Account curAct = mAccountDao.getLoginAccount();
                curAct.setStatus(-1);
                mAccountDao.update(curAct);
            } else {
                if (res.equals("1016")) {
                    Account curAct = mAccountDao.getLoginAccount();
                    curAct.setStatus(-1);
                    mAccountDao.update(curAct);
                } else {
                    Account curAct = mAccountDao.getLoginAccount();
                    curAct.setStatus(-1);
                    mAccountDao.update(curAct);
                }
            }
        } catch (Exception e) {
            Account curAct = mAccountDao.getLoginAccount();
            curAct.setStatus(-1);
            mAccountDao.update(curAct);
        }

        return;
    }

    private String GetCertApplyListEx() throws Exception {

        String timeOut = getString(MResource.getIdByName(this, "string", "WebService_Timeout"));
        String urlUMSPService = getString(MResource.getIdByName(this, "string", "UMSP_Service_GetCertApplyListExEx1"));

        Map<String, String> postParams = new HashMap<String, String>();

        String postParam = "";

        String sResp = WebClientUtil.getHttpClientPost(urlUMSPService, postParam, Integer.parseInt(timeOut));

        return sResp;
    }

    /**
     * Removes dashes from the given ID and looks for an exact match in the stored dash-separated
     * list. It falls back to a built-in list when nothing is stored. For example, stored "A-B"
     * accepts "A" and "B", while an ID "A-B" becomes "AB" and matches neither. Only the parameter
     * is changed, not the field.
     */
    private Boolean getAppInfo(String strAPPID) {
        strAPPID = strAPPID.replace("-", "");

        String allAppInfo = sharedPrefs.getString("ALDEREL_SETTINGS_ALL_APP_INFO", "");
        String[] allAppList;

        if ("".equals(allAppInfo)) {
            allAppList = ("YOUR_APP_ID").split("-");
        } else {
            allAppList = sharedPrefs.getString("ALDEREL_SETTINGS_ALL_APP_INFO", "").split("-");
        }

        for (int i = 0; i < allAppList.length; i++) {
            if (strAPPID.equals(allAppList[i])) {
                return true;
            }
        }

        return false;
    }

    /**
     * Turns a scanned JSON payload into the URL form that onActivityResult routes. The result is
     * serviceUrl/action?query, with values inserted without URL encoding. On success it sets
     * isJSONDate and may set strScanAlgType, strScanAppName, isSignEx and strScanSealResult. On
     * any exception, such as a missing required key or a non-numeric msgWrapper, it returns the
     * brace-wrapped input instead.
     */
    private String parseJSONScanResult(String strScanResult) {
        String strReturnURL = "";

        // The scanner may drop the outer braces, so they are added back when missing before
        // parsing.
        if (!strScanResult.startsWith("{")) {
            strScanResult = "{" + strScanResult;
        }

        if (!strScanResult.endsWith("}")) {
            strScanResult += "}";
        }

        try {
            JSONObject jb = JSONObject.fromObject(strScanResult);

            String strURL = "";
            String strAction = "";
            String strBizSN = "";
            String strMessage = "";
            String strCertSN = "";
            boolean isWrapper = false;

            // A payload with a type field is a digest request only when the type is "DIGEST". It
            // becomes QRSealEx with infoUrl and a fresh random UUID as service number. Any other
            // type leaves URL and action empty, and the method returns "".
            if (jb.containsKey("type")) {
                if ("DIGEST".equals(jb.getString("type").toUpperCase())) {
                    strURL = jb.getString("infoUrl");
                    strAction = "QRSealEx";
                    strBizSN = UUID.randomUUID().toString().toLowerCase();
                }
            } else {
                // Underscores are removed from actionName, so "QR_Login" matches "QRLogin". appAlg
                // "SM2" maps to "2", "RSA" to "1", and anything else or nothing to "0".
                strURL = jb.getString("serviceUrl");
                strAction = jb.getString("actionName").replace("_", "");
                strBizSN = jb.getString("bizSN");

                if (jb.containsKey("appAlg")) {
                    if ("SM2".equals(jb.getString("appAlg").toUpperCase())) {
                        strScanAlgType = "2";
                    } else if ("RSA".equals(jb.getString("appAlg").toUpperCase())) {
                        strScanAlgType = "1";
                    } else {
                        strScanAlgType = "0";
                    }
                } else {
                    strScanAlgType = "0";
                }
            }

            // A present but empty appID keeps the previous app name. A missing appID selects the
            // built-in default.
            if (jb.containsKey("appID")) {
                if (!((jb.getString("appID") == null) || ("".equals(jb.getString("appID"))))) {
                    strScanAppName = jb.getString("appID");
                }
            } else {
                strScanAppName = "YOUR_APP_ID";
            }

            if (strAction.toLowerCase().equals("QRLogin".toLowerCase())) {
                strMessage = jb.getString("randomNumber");
            } else if (strAction.toLowerCase().equals("QRSignEx".toLowerCase())) {
                // Batch messages are joined with a comma after each item, trailing comma included.
                // Later steps drop it with trimLastComma or before splitting.
                JSONArray transitListArray = jb.getJSONArray("messages");
                for (int j = 0; j < transitListArray.size(); j++) {
                    strMessage += transitListArray.getString(j) + ",";
                }

                isSignEx = true;
            } else if (strAction.toLowerCase().equals("QREnvelopeDecrypt".toLowerCase())) {
                strMessage = jb.getString("encryptData");
                strCertSN = jb.getString("certSN");
            } else if (strAction.toLowerCase().equals("QRSign".toLowerCase())) {
                if (!isSignEx) {
                    strMessage = jb.getString("message");
                }
            } else if (strAction.toLowerCase().equals("QRSeal".toLowerCase())) {
                //QRSeal
                if (jb.containsKey("randomNumber")) {
                    strMessage = jb.getString("randomNumber");
                }

                if (jb.containsKey("msgWrapper")) {
                    String strMsgWrapper = jb.getString("msgWrapper");

                    if (Integer.parseInt(strMsgWrapper) == 1) {
                        isWrapper = true;
                    } else {
                        isWrapper = false;
                    }
                }

                if (jb.containsKey("certSN")) {
                    strCertSN = jb.getString("certSN");
                }

            } else if (strAction.toLowerCase().equals("QRSealEx".toLowerCase())) {
                //QRSealEx
                if (jb.containsKey("randomNumber")) {
                    strMessage = jb.getString("randomNumber");
                }

                // For seal-ex, zwdtAccessToken overrides randomNumber as the message. doSealScanEx
                // later sends it as the access token.
                if (jb.containsKey("zwdtAccessToken")) {
                    strMessage = jb.getString("zwdtAccessToken");
                }

                if (jb.containsKey("msgWrapper")) {
                    String strMsgWrapper = jb.getString("msgWrapper");

                    if (Integer.parseInt(strMsgWrapper) == 1) {
                        isWrapper = true;
                    } else {
                        isWrapper = false;
                    }
                } else {
                    isWrapper = false;
                }

                if (jb.containsKey("certSN")) {
                    strCertSN = jb.getString("certSN");
                }

                // "certSn" overrides "certSN" when both are present.
                if (jb.containsKey("certSn")) {
                    strCertSN = jb.getString("certSn");
                }
            }

            if (strAction.toLowerCase().equals("QRLogin".toLowerCase())) {
                strReturnURL = String.format("%s/%s?bizSN=%s&randomNumber=%s&appAlg=%s"
                        , strURL, "QRLogin", strBizSN, strMessage, strScanAlgType);

            } else if (strAction.toLowerCase().equals("QRSignEx".toLowerCase())) {
                strReturnURL = String.format("%s/%s?bizSN=%s&messages=%s&appAlg=%s"
                        , strURL, "QRSignEx", strBizSN, strMessage, strScanAlgType);

            } else if (strAction.toLowerCase().equals("QREnvelopeDecrypt".toLowerCase())) {
                strReturnURL = String.format("%s/%s?bizSN=%s&encryptData=%s&certSN=%s&appAlg=%s"
                        , strURL, "QREnvelopeDecrypt", strBizSN, strMessage, strCertSN, strScanAlgType);

            } else if (strAction.toLowerCase().equals("QRSign".toLowerCase())) {
                if (!isSignEx) {
                    strReturnURL = String.format("%s/%s?bizSN=%s&message=%s&appAlg=%s"
                            , strURL, "QRSign", strBizSN, strMessage, strScanAlgType);
                }

            } else if (strAction.toLowerCase().equals("QRSeal".toLowerCase())) {
                if (!isSignEx) {
                    if (isWrapper) {
                        strReturnURL = String.format("%s/%s?bizSN=%s&message=%s&msgWrapper=%s&certSN=%s&appAlg=%s"
                                , strURL, "QRSeal", strBizSN, strMessage, "1", strCertSN, strScanAlgType);
                    } else {
                        strReturnURL = String.format("%s/%s?bizSN=%s&message=%s&certSN=%s&appAlg=%s"
                                , strURL, "QRSeal", strBizSN, strMessage, strCertSN, strScanAlgType);
                    }
                }

                // Seal actions also store the bare service URL as the first seal endpoint, which
                // doSealScan and doSealScanEx use instead of the scanned path.
                strScanSealResult = strURL;

            } else if (strAction.toLowerCase().equals("QRSealEx".toLowerCase())) {
                strReturnURL = String.format("%s/%s?bizSN=%s&message=%s&certSN=%s&appAlg=%s"
                        , strURL, "QRSealEx", strBizSN, strMessage, strCertSN, strScanAlgType);

                strScanSealResult = strURL;
            }

            isJSONDate = true;
        } catch (Exception e) {
            strReturnURL = strScanResult;
        }

        return strReturnURL;
    }

    //批量签名原文：逗号分隔的各项分别Base64解码
    private String decodeMessages(String strMessages) throws Exception {
        String strRet = "";
        for (String strItem : URLDecoder.decode(strMessages, "UTF-8").split(",")) {
            strRet += ("".equals(strRet) ? "" : ",") + new String(Base64.decode(strItem));
        }
        return strRet;
    }

    /**
     * Removes at most one trailing comma, so "a,b,," becomes "a,b,".
     */
    private String trimLastComma(String str) {
        return str.endsWith(",") ? str.substring(0, str.length() - 1) : str;
    }

    private String getPWDHash(String strPWD) {
        javasafeengine oSE = new javasafeengine();
        byte[] bText = strPWD.getBytes();
        byte[] bDigest = oSE.digest(bText, "SHA-1", "SUN");
        String strPWDHash = new String(Base64.encode(bDigest));
        return strPWDHash;
    }

    /**
     * Returns false when there is no active network, when it is not available, or when the lookup
     * throws.
     */
    private boolean isNetworkAvailable(Context context) {
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netWorkInfo = cm.getActiveNetworkInfo();
            if ((netWorkInfo == null) || (!netWorkInfo.isAvailable())) {
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Created while the activity is constructed on the main thread, so messages from the worker
     * threads are handled on the UI thread. Each case except SEALINFO_SCAN_SUCCESS and
     * SEAL_SIGN_SCAN_SUCCESS sets the activity result and finishes. Those two continue the seal
     * flow.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Returns Code 1 with strScanErr when it is set, otherwise the default
                // signing-error text.
                case LOGIN_SIGN_FAILURE: {
                    resState = 1;

                    strScanErrMsg = "数字签名错误";
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ServiecNo", strServiecNo);
                    bundle.putInt("Code", resState);
                    if ("".equals(strScanErr)) {
                        bundle.putString("errMsg", strScanErrMsg);
                    } else {
                        bundle.putString("errMsg", strScanErr);
                    }
                    resultIntent.putExtras(bundle);
                    DaoScanActivity.this.setResult(RESULT_CANCELED, resultIntent);

                    finish();
                    break;
                }
                // Returns Code 0 with the service number, the signing certificate's serial number
                // and the signed message.
                case LOGIN_SIGN_SUCCESS: {
                    resState = 0;

                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ServiecNo", strServiecNo);
                    bundle.putString("CertSN", strCertSN);
                    bundle.putString("SignMsg", strSignMsg);
                    bundle.putInt("Code", resState);
                    resultIntent.putExtras(bundle);
                    DaoScanActivity.this.setResult(RESULT_OK, resultIntent);

                    finish();
                    break;
                }
                // strScanErr holds the QRSeal or QRSealEx URL built from the seal reply here, not
                // an error. showScanCert sends its hash to DaoActivity for signing.
                case SEALINFO_SCAN_SUCCESS: {
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }

                    showScanCert(strScanErr);
                    break;
                }
                // Prefixes the server's message, when there is one, to the seal-data error text
                // and cancels with Code 1.
                case SEALINFO_SCAN_FAILURE: {
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }

                    if (!"".equals(strScanErr)) {
                        strScanErrMsg = "提交印章数据错误," + strScanErr;
                    } else {
                        strScanErrMsg = "提交印章数据错误";
                    }

                    resState = 1;
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ServiecNo", strServiecNo);
                    bundle.putInt("Code", resState);
                    bundle.putString("errMsg", strScanErrMsg);

                    resultIntent.putExtras(bundle);
                    DaoScanActivity.this.setResult(RESULT_CANCELED, resultIntent);

                    finish();
                    break;
                }
                case SEAL_SCAN_SUCCESS: {
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }

                    resState = 0;

                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ServiecNo", strServiecNo);
                    bundle.putString("CertSN", strCertSN);
                    bundle.putString("SignMsg", strSignMsg);
                    bundle.putInt("Code", resState);
                    resultIntent.putExtras(bundle);
                    DaoScanActivity.this.setResult(RESULT_OK, resultIntent);

                    finish();
                    break;
                }
                // Prefixes the server's message, when there is one, to the seal-signing error text
                // and cancels with Code 1.
                case SEAL_SCAN_FAILURE: {
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }

                    if (!"".equals(strScanErr)) {
                        strScanErrMsg = "扫码签章错误," + strScanErr;
                    } else {
                        strScanErrMsg = "扫码签章数据提交错误";
                    }

                    resState = 1;
                    Intent resultIntent = new Intent();
                    Bundle bundle = new Bundle();
                    bundle.putString("ServiecNo", strServiecNo);
                    bundle.putInt("Code", resState);
                    bundle.putString("errMsg", strScanErrMsg);
                    resultIntent.putExtras(bundle);
                    DaoScanActivity.this.setResult(RESULT_CANCELED, resultIntent);

                    finish();
                    break;
                }
                // Signs the next seal hash with the values doScan stored in SealSignUtil, then
                // posts the new signature through doScan. That starts the next round of the seal
                // loop. SealSignUtil's bizSN, hash and signature fill doScan's service number,
                // origin and signature parameters.
                case SEAL_SIGN_SCAN_SUCCESS: {
                    if (progDialog != null) {
                        progDialog.dismiss();
                    }
                    SealSignUtil.sealPdfSign();

                    doScan(SealSignUtil.strBizSN, SealSignUtil.strOrgDate, SealSignUtil.strSignDate
                            , SealSignUtil.strCert, SealSignUtil.strCertSN, SealSignUtil.strUniID
                            , SealSignUtil.strCertType, SealSignUtil.strAppID, SealSignUtil.strMsgWrapper);
                    break;
                }
                default:
                    break;
            }
        }
    };

    private void showProgDlg(String strMsg) {
        progDialog = new ProgressDialog(this);
        progDialog.setMessage(strMsg);
        progDialog.setCancelable(false);
        progDialog.show();
    }

    private void closeProgDlg() {
        if ((progDialog != null) && (progDialog.isShowing() == true)) {
            progDialog.dismiss();
            progDialog = null;
        }

        if (wakeLock != null) {
            wakeLock.release();
        }
    }
}
