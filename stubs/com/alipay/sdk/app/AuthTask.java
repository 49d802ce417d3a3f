/*
 * Stand-in for the Alipay SDK's AuthTask (com.alipay.sdk.app), which no registry here serves. The
 * account authorisation it asks for runs in the Alipay app. The answer has the SDK's text form,
 * resultStatus={..};memo={..};result={..}: 4000 when no app on the device takes Alipay's link
 * (there is none here), else 6001, the user having left the app without authorising.
 */
package com.alipay.sdk.app;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

public class AuthTask {

	private final Activity activity;

	public AuthTask(Activity activity) {
		this.activity = activity;
	}

	public String auth(String authInfo, boolean isShowLoading) {
		if (authInfo == null || !authInfo.contains("sign=")) {
			return "resultStatus={4001};memo={参数错误};result={}";
		}
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("alipays://platformapi/startapp"));
		PackageManager pm = activity.getPackageManager();
		if (intent.resolveActivity(pm) == null) {
			return "resultStatus={4000};memo={支付宝未安装};result={}";
		}
		return "resultStatus={6001};memo={用户取消};result={}";
	}
}
