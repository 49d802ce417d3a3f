/*
 * Downloads UniTrust.apk from a URL built from a string resource into external storage on a worker
 * thread, showing a spinner whose message tracks progress, then offers to install it. Progress
 * updates and dialogs are posted through a main-looper handler. Failure, declining the install,
 * and starting the installer each notify UniTrust.sLock so the thread blocked in UniTrust can
 * return. showProgressBar must run first, because it creates the dialog that downAppFile and
 * haveDownLoad use.
 */
package com.alderel.um.util;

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

import com.alderel.um.dao.MResource;
import com.alderel.um.dao.UniTrust;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateUtil {
	/**
	 * A 102,400-byte read buffer; a single read may return fewer bytes.
	 */
	private static final int BYTE_LENGTH = 1024 * 100;// 每次从服务器读取100K内容
	private static final String APP_NAME = "UniTrust.apk";
	private Activity activity = null;
	private ProgressDialog pBar;
	private Handler handler = null;
	
	public UpdateUtil(Activity context) {
		try {
			activity = context;	
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void showProgressBar() {
		try {
			// Spinner style, so progress shows only as message text; not cancelable, so the user
			// cannot close it mid-download.
			pBar = new ProgressDialog(activity); // 进度条，在下载的时候实时更新进度，提高用户友好度
			pBar.setTitle("正在下载");
			pBar.setMessage("请稍后...");
			pBar.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        pBar.setCancelable(false);
	        
			//下载地址取自设置（字符串资源 UniTrust_Download_Path）
			downAppFile(activity.getString(MResource.getIdByName(activity, "string", "UniTrust_Download_Path")) + APP_NAME);//下拉
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void downAppFile(final String url) throws Exception {
		pBar.show();
		handler = new Handler(activity.getMainLooper());
		// The thread policy applies to the calling thread and only logs; the VM policy applies
		// process-wide, and its penaltyDeath ends the process when a closeable or SQLite object is
		// leaked.
		if (Build.VERSION.SDK_INT > 9) {  
	         StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()   
	                 .detectDiskReads()   
	                 .detectDiskWrites()   
	                 .detectNetwork()   // or .detectAll() for all detectable problems   
	                 .penaltyLog()   
	                 .build());   
	         StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder()   
	                 .detectLeakedSqlLiteObjects()   
	                 .detectLeakedClosableObjects()   
	                 .penaltyLog()   
	                 .penaltyDeath()   
	                 .build());   
	     }
		
		new Thread(){
			public void run(){
				final long length;
				int count = 0;
				HttpClient client = new DefaultHttpClient();
				HttpGet get = new HttpGet(url);
				InputStream is = null;
				FileOutputStream fileOutputStream = null;
				try
				{					
					HttpResponse response = client.execute(get);
					HttpEntity entity = response.getEntity();
					// This is -1 when the server sends no length, which switches the progress text
					// to kilobytes.
					length = entity.getContentLength();//文件长度=下拉内容长度
					is = entity.getContent();
					if (is == null) {
						throw new RuntimeException("isStream is null");
					}
					File file = new File( Environment.getExternalStorageDirectory(), APP_NAME);
					fileOutputStream = new FileOutputStream(file);
					//实则进行下拉下载内容
					byte[] buffer = new byte[BYTE_LENGTH];
				
					while(true)
					{
						int ch = is.read(buffer);
						// read returns -1 at end of stream, which ends the loop.
						if(ch <= 0)
							break;
						count += ch;
						// A per-chunk copy, since count keeps changing. Example: with length
						// 2,048,000 and 1,024,000 bytes read the text shows 50%; with no length
						// and 204,800 bytes it shows 200K.
						final int progress = count;
						handler.post(new Runnable() {
							@Override
							public void run() {
								pBar.setMessage("当前进度 :" + (length > 0 ? (int) ((progress / (float) length) * 100) + "%  " : progress / 1024 + "K  "));
							}
						});
						
						fileOutputStream.write(buffer, 0, ch);
					}
					is.close();
					fileOutputStream.close();
					
					// Reached only after the whole body is written and both streams are closed.
					haveDownLoad();//下载完毕后进行安装提示
				}
		        catch (Exception ex) {
		        	ex.printStackTrace();
		        	handler.post(new Runnable() {
		        		@Override
		        		public void run() {
		        			pBar.cancel();
		        		}
		        	});
		        	// Wakes the caller blocked in UniTrust so it returns "" instead of waiting
		        	// forever.
		        	synchronized (UniTrust.sLock) {
		        		try {
		        			UniTrust.sLock.notify();
		        		} catch (Exception e) {
		        			//释放锁的时候可能异常
		        		}
		        	}
		        }
		        finally {
		        	// Closes again on the success path too; errors from close are ignored.
		        	try {
		        		if (is != null) is.close();
		        	} catch (Exception e) {
		        	}
		        	try {
		        		if (fileOutputStream != null) fileOutputStream.close();
		        	} catch (Exception e) {
		        	}
		        }
			}
		}.start();
		
	}
	
	/**
	 * Posted to the main thread, replacing the spinner with an install prompt. Confirming starts
	 * the installer and finishes the activity, and cancelling wakes the waiting caller.
	 */
	protected void haveDownLoad() throws Exception {
		handler.post(new Runnable() {
			@Override
			public void run() {
				pBar.cancel();
				
				Dialog installDialog = new AlertDialog.Builder(activity).setTitle("下载完成").setMessage("请安装移证通。")
						.setNegativeButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								installNewApk();
								activity.finish();
							}
						}).setPositiveButton("取消", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								synchronized (UniTrust.sLock) {
									try {
										UniTrust.sLock.notify();
									} catch (Exception e) {
										//释放锁的时候可能异常
									}
				                }
								dialog.dismiss();
							}
						}).create();
				installDialog.show();
			}
		});
	}
	
	
	protected void installNewApk() {
		//安装新应用程序的Activity
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// Must match the path the download wrote to.
		intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), APP_NAME)),
		  				  "application/vnd.android.package-archive");
		activity.startActivity(intent);
		
		// Notifies right after launching the installer, so the waiting caller returns "" without
		// waiting for the install to finish.
		synchronized (UniTrust.sLock) {
			try {
				UniTrust.sLock.notify();
			} catch (Exception e) {
				//释放锁的时候可能异常
			}
        }
	}
}
