/*
 * Shows the logged-in account and its real-name status on the home tab. onCreateView sets the
 * shared title bar and shows the account icon, which switches the bottom tabs to the settings tab.
 * onResume rebuilds the account text and the single action button each time the tab becomes
 * visible, so returning from login or verification shows the new state.
 */
package com.alderel.gsyct.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alderel.gsyct.LoginActivity;
import com.alderel.gsyct.R;
import com.alderel.gsyct.SetPersonInfoActivity;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.model.Account;

/**
 * 首页：当前账户及其实名状态；未实名的账户由此进入实名认证。
 */
public class HomeFragment extends Fragment {
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_home, container, false);
		final Activity activity = getActivity();
		Tabs.showTitle(activity, "首页");
		// These views belong to the host activity's title bar, not to this fragment's layout.
		activity.findViewById(R.id.iv_unitrust).setVisibility(View.VISIBLE);
		View ibAccount = activity.findViewById(R.id.ib_account);
		ibAccount.setVisibility(View.VISIBLE);
		// Checking rb_settings makes MainActivity swap in the settings tab through its check
		// listener.
		ibAccount.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				((RadioGroup) activity.findViewById(R.id.rg_tab)).check(R.id.rb_settings);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		TextView tvAccount = (TextView) view.findViewById(R.id.tv_home_account);
		TextView tvIdentity = (TextView) view.findViewById(R.id.tv_home_identity);
		Button btAction = (Button) view.findViewById(R.id.bt_home_action);
		// Read on every resume instead of being cached, so a login or logout on another screen
		// shows up here.
		final Account account = new AccountDao(getActivity()).getLoginAccount();
		if (account == null) {
			tvAccount.setText("未登录");
			tvIdentity.setText("");
			// One button serves both login and verification, so each branch resets its visibility,
			// text and listener.
			btAction.setVisibility(View.VISIBLE);
			btAction.setText("登录");
			btAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getActivity(), LoginActivity.class));
				}
			});
			return;
		}
		tvAccount.setText("账户：" + account.getName());
		// 实名等级 2-4 为已实名
		if (account.getStatus() >= 2) {
			tvIdentity.setText("已实名：" + account.getIdentityName());
			btAction.setVisibility(View.GONE);
		} else {
			tvIdentity.setText("未实名认证");
			btAction.setVisibility(View.VISIBLE);
			btAction.setText("实名认证");
			btAction.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(getActivity(), SetPersonInfoActivity.class);
					intent.putExtra("needPay", false);
					startActivity(intent);
				}
			});
		}
	}
}
