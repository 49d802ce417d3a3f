package com.alderel.umplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.garlator.dyrz.R;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.attr.actionBarTabBarStyle);
		ImageView backImg = (ImageView) findViewById(com.alderel.gsyct.R.drawable.abc_list_divider_material);
		backImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showMainActivity();
			}
		});
	}
	
	private void showMainActivity() {
		finish();
	}
}
