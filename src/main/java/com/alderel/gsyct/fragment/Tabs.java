/*
 * Sets the main screen's title bar for a tab: showTitle writes and shows the title and hides the
 * logo, the account button and the logout text, so after the call only the title is visible.
 */
package com.alderel.gsyct.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.alderel.gsyct.R;

/**
 * 标签页共用：主页标题栏的设置。
 */
class Tabs {

	/** 标题栏只显示标题（首页另显示标志和账户按钮，“我”页另显示退出） */
	static void showTitle(Activity activity, String title) {
		TextView tvTitle = (TextView) activity.findViewById(R.id.tv_title);
		tvTitle.setText(title);
		tvTitle.setVisibility(View.VISIBLE);
		activity.findViewById(R.id.iv_unitrust).setVisibility(View.GONE);
		activity.findViewById(R.id.ib_account).setVisibility(View.GONE);
		activity.findViewById(R.id.logout_text).setVisibility(View.GONE);
	}
}
