package com.drabetec.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.alderel.umplus.dao.MResource;
import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.SharedPrefCfgInstance;

import java.io.IOException;
import java.io.InputStream;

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

	/** Decodes the drawable of that name from its raw stream, and closes the stream. */
	protected Bitmap decodeRaw(String name) {
		InputStream is = getResources().openRawResource(MResource.getIdByName(this, "drawable", name));
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/** Recycles a bitmap that has been replaced by cur, unless it is cur or already recycled. */
	protected void recycleOld(Bitmap old, Bitmap cur) {
		if (old != null && old != cur && !old.isRecycled()) {
			old.recycle();
		}
	}
}
