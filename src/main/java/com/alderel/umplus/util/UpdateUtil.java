/*
 * Downloads an APK from a URL built from a string resource, saves it in the root of external
 * storage and offers to install it. showProgressBar builds the dialog and calls downAppFile. That
 * method shows the dialog, starts a worker thread that streams the file and posts progress to the
 * main looper, then calls haveDownLoad. haveDownLoad posts an install-or-cancel dialog. Failure,
 * the cancel-side button and the install launch each call notify on UniTrust.sLock, to wake one
 * thread that waits on that lock.
 */
package com.alderel.umplus.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;

import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.UniTrust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * 更新下载工具类
 */
public class UpdateUtil {

    /**
     * The same name is used to build the download URL, the saved file and the install Uri, so all
     * three point to one file.
     */
    private static final String APP_NAME = "UniTrust.apk";

    /**
     * 每次下载的长度
     */
    private static final int BYTE_LENGTH = 1024 * 100;

    private Activity activity = null;
    private ProgressDialog pBar;
    /**
     * Created in downAppFile on the main looper, so worker-thread runnables posted to it run on
     * the UI thread.
     */
    private Handler handler = null;


    public UpdateUtil(Activity context) {
        try {
            activity = context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开启下载等待框
     */
    public void showProgressBar() {
        try {
            pBar = new ProgressDialog(activity);
            pBar.setTitle("正在下载");
            pBar.setMessage("请稍后...");
            pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            pBar.setCancelable(false);

            // 下载地址取自设置（字符串资源 UniTrust_Download_Path）
            final String url = activity.getString(MResource.getIdByName(activity, "string", "UniTrust_Download_Path")) + APP_NAME;
            downAppFile(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 下载文件
     *
     * @param url
     * @throws Exception
     */
    private void downAppFile(final String url) throws Exception {
        // The dialog is shown before the worker starts, so it is visible from the first progress
        // update.
        pBar.show();
        handler = new Handler(activity.getMainLooper());

        if (Build.VERSION.SDK_INT > 9) {
            // The thread policy only logs. The VM policy uses penaltyDeath, so a leaked closeable
            // or SQLite object detected later ends the process.
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectDiskReads().detectDiskWrites().detectNetwork().penaltyLog().build());
            StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectLeakedSqlLiteObjects().detectLeakedClosableObjects().penaltyLog().penaltyDeath().build());
        }

        new Thread() {
            @Override
            public void run() {
                HttpClient client = new DefaultHttpClient();
                HttpGet get = new HttpGet(url);
                HttpResponse response;
                InputStream is = null;
                FileOutputStream fileOutputStream = null;

                try {
                    response = client.execute(get);
                    HttpEntity entity = response.getEntity();
                    // HttpEntity reports a negative length when the size is unknown; the progress
                    // text below falls back to kilobytes in that case.
                    final long length = entity.getContentLength();
                    is = entity.getContent();

                    if (is == null) {
                        throw new RuntimeException("isStream is null");
                    }
                    File file = new File(
                            Environment.getExternalStorageDirectory(),
                            APP_NAME);

                    // An existing file of the same name is overwritten.
                    fileOutputStream = new FileOutputStream(file);

                    byte[] buf = new byte[BYTE_LENGTH];
                    int ch = -1;
                    int progress = 0;

                    // The loop ends when read returns -1 at end of stream; a return of 0 would
                    // also end it.
                    while ((ch = is.read(buf)) > 0) {
                        fileOutputStream.write(buf, 0, ch);

                        progress += ch;

                        final int finalProgress = progress;
                        handler.post(
                                new Runnable() {
                                    @Override
                                    public void run() {
                                        // With a known length of 204800, after the first
                                        // 102400-byte chunk the text shows 50%. With an unknown
                                        // length, the same chunk shows 100K.
                                        pBar.setMessage("当前进度 :" + (length > 0 ? (int) (((float) finalProgress / (float) length) * 100) + "%  " : finalProgress / 1024 + "K  "));
                                    }
                                }
                        );

                    }
                    // The streams are closed before haveDownLoad so the file is complete before
                    // install can start; the second close in finally does nothing further.
                    is.close();
                    fileOutputStream.close();

                    haveDownLoad();
                } catch (Exception e) {
                    e.printStackTrace();
                    // The dialog is cancelled through the main-looper handler because the worker
                    // thread must not touch UI objects.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            pBar.cancel();
                        }
                    });
                    synchronized (UniTrust.sLock) {
                        try {
                            UniTrust.sLock.notify();
                        } catch (Exception ex) {
                        }
                    }
                } finally {
                    try {
                        if (fileOutputStream != null) fileOutputStream.close();
                    } catch (Exception ex) {
                    }
                    try {
                        if (is != null) is.close();
                    } catch (Exception ex) {
                    }
                    // Releases the HTTP connections on every path, success or failure.
                    client.getConnectionManager().shutdown();
                }
            }
        }.start();
    }

    /**
     * 下载完成提示，并安装应用
     *
     * @throws Exception
     */
    protected void haveDownLoad() throws Exception {
        // Runs on the main looper. The negative button starts the install and finishes the
        // Activity. The positive button only notifies sLock and dismisses the dialog.
        handler.post(new Runnable() {
            @Override
            public void run() {
                pBar.cancel();
                Dialog installDialog = new AlertDialog.Builder(activity)
                        .setTitle("下载完成").setMessage("请安装移证通。")
                        .setNegativeButton("确定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        installNewApk();
                                        activity.finish();
                                    }
                                })
                        .setPositiveButton("取消",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog,
                                                        int which) {
                                        synchronized (UniTrust.sLock)
                                        {
                                            try {
                                                UniTrust.sLock.notify();
                                            } catch (Exception e) {
                                            }
                                        }
                                        dialog.dismiss();
                                    }
                                }).create();
                installDialog.show();
            }
        });

    }


    /**
     * 安装应用
     */
    protected void installNewApk() {
        // ACTION_VIEW with the package-archive MIME type and a file Uri hands the saved file to
        // the system installer. sLock is notified as soon as the installer is launched, not when
        // the install ends.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(Environment
                        .getExternalStorageDirectory(), APP_NAME)),
                "application/vnd.android.package-archive");
        activity.startActivity(intent);
        synchronized (UniTrust.sLock) {
            try {
                UniTrust.sLock.notify();
            } catch (Exception e){}
        }
    }
}
