/*
 * Hosts the bottom-tab home screen. A RadioGroup chooses which fragment fills fl_content,
 * FragmentFactory builds that fragment from the checked button id, and permission results are
 * forwarded to whichever fragment is showing.
 */
package com.alderel.gsyct;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.RadioGroup;

import com.alderel.gsyct.fragment.FragmentFactory;

/**
 * 主页：底部五个标签（首页、扫码、证书、印章、我），标题栏的视图由各标签页设置。
 */
public class MainActivity extends FragmentActivity implements RadioGroup.OnCheckedChangeListener {
	/**
	 * -1 matches no view id, so the first selection always replaces the content.
	 */
	private int mTabId = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		RadioGroup rgTab = (RadioGroup) findViewById(R.id.rg_tab);
		rgTab.setOnCheckedChangeListener(this);
		// On recreation the fragment manager restores the tab that was showing, so the default tab
		// is checked only on a fresh start.
		if (savedInstanceState == null) {
			rgTab.check(R.id.rb_home);
		}
	}

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// RadioGroup.check() 对同一按钮回调两次，标签页只换一次
		if (checkedId == mTabId) {
			return;
		}
		mTabId = checkedId;
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.fl_content, FragmentFactory.getInstanceByIndex(checkedId))
				.commit();
	}

	// 标签页经 CheckPermServer 以本页申请权限，结果交给当前标签页
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Each tab change replaces the fragment in fl_content, so the fragment found there is the
		// current tab.
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.fl_content);
		if (fragment != null) {
			fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
		}
	}
}
