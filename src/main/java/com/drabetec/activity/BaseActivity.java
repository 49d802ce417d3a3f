package com.drabetec.activity;

import android.app.Activity;
import android.os.Bundle;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.SharedPrefCfgInstance;

/**
 * 界面基类：准备采集信息与配置实例。不设置内容视图，子类在 super.onCreate 之后再请求窗口特性。
 */
public class BaseActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CollectInfoInstance.getInstance(this);
		SharedPrefCfgInstance.getInstance(getApplicationContext());
	}
}
