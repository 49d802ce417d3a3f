/*
 * Shows the about screen; tapping its back image calls finish(), which closes this screen and
 * returns to whatever activity launched it.
 */
package com.alderel.umplus.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.alderel.gsyct.R;

public class AboutActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alderel_about);
		ImageView backImg = (ImageView) findViewById(R.id.iv_about_back);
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
