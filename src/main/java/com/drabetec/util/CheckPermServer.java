/*
 * Runtime permission helper. permissionSet requests only the missing permissions, under
 * REQUEST_CODE. The activity's result callback can test the grants with hasAllPermissionGranted.
 * showMissingPermissionDialog then offers either the app's settings page or the caller's quit
 * listener.
 */
package com.drabetec.util;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 检测、申请运行时权限；用户拒绝时提示缺少权限。
 */
public class CheckPermServer {
	/** 拨打电话 */
	public static final String[] PERMISSION_CALL = { Manifest.permission.CALL_PHONE };
	/** 活体检测：相机、录音 */
	public static final String[] PERMISSION_BODY = { Manifest.permission.CAMERA,
			Manifest.permission.RECORD_AUDIO };
	/** 启动认证：相机、存储 */
	public static final String[] PERMISSION_LAUNCH = { Manifest.permission.CAMERA,
			Manifest.permission.WRITE_EXTERNAL_STORAGE };

	/** 申请权限的请求码，回调 onRequestPermissionsResult 收到的就是它 */
	public static final int REQUEST_CODE = 0;

	private final Context mContext;
	/**
	 * Runs on the dialog's exit button; a null listener makes that button only close the dialog.
	 */
	private final DialogInterface.OnClickListener mQuitListener;

	public CheckPermServer(Context context, DialogInterface.OnClickListener quitListener) {
		mContext = context;
		mQuitListener = quitListener;
	}

	/**
	 * 缺少权限时向用户申请。
	 * @return true 需要等待申请结果；false 权限都已具备
	 */
	public boolean permissionSet(Activity activity, String... permissions) {
		List<String> lacks = new ArrayList<String>();
		for (String permission : permissions) {
			// Only permissions not yet granted are requested; with none missing, no request is
			// made and false tells the caller to go on.
			if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
				lacks.add(permission);
			}
		}
		if (lacks.isEmpty()) {
			return false;
		}
		ActivityCompat.requestPermissions(activity, lacks.toArray(new String[lacks.size()]), REQUEST_CODE);
		return true;
	}

	public boolean hasAllPermissionGranted(int[] grantResults) {
		// An empty array yields true, because no denial is found.
		for (int grantResult : grantResults) {
			if (grantResult != PackageManager.PERMISSION_GRANTED) {
				return false;
			}
		}
		return true;
	}

	public void showMissingPermissionDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("提示");
		builder.setMessage("当前应用缺少必要权限，请点击“设置”-“权限”打开所需权限。");
		builder.setNegativeButton("退出", mQuitListener);
		builder.setPositiveButton("设置", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
				// The package: URI opens this app's own details page, where the permissions can be
				// switched on.
				intent.setData(Uri.parse("package:" + mContext.getPackageName()));
				mContext.startActivity(intent);
			}
		});
		// The dialog is not cancelable, so back or an outside tap cannot dismiss it; one of the
		// buttons must be chosen.
		builder.setCancelable(false);
		builder.show();
	}
}
