/*
 * Lists the seals of the logged-in account. onCreateView inflates the layout, sets the shared
 * title bar through Tabs.showTitle and calls loadSeals. loadSeals fetches the list on a new thread
 * from UniTrust.getAcountAllSealInfos and falls back to the local SealInfoDao records when that
 * returns null. The list comes back on the UI thread to sealCallBackfoirList, which fills the
 * ListView and the empty-state text. The two certificate callbacks of CertCallBack do nothing
 * here.
 */
package com.alderel.gsyct.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alderel.gsyct.R;
import com.alderel.gsyct.interfaces.CertCallBack;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.SealInfoDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.SealInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 印章：当前账户的印章列表。
 */
public class SealFragmentNew extends Fragment implements CertCallBack {
	/**
	 * Root of the inflated layout; loadSeals and sealCallBackfoirList find their views through it,
	 * so it must be set before loadSeals runs.
	 */
	private View view;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_seal, container, false);
		Tabs.showTitle(getActivity(), "印章");
		loadSeals();
		return view;
	}

	// 印章列表来自 UniTrust；取不到时用本地数据库的记录
	private void loadSeals() {
		final Activity activity = getActivity();
		final Account account = new AccountDao(activity).getLoginAccount();
		// With no logged-in account no request is made and the list stays empty.
		if (account == null) {
			((TextView) view.findViewById(R.id.tv_seal_empty)).setText("请先登录");
			return;
		}
		// Built on the UI thread from the stored token and the account name, both URL-encoded by
		// ParamGen.
		final String strInfo = ParamGen.getAccountList(AccountHelper.getToken(activity), account.getName());
		new Thread() {
			@Override
			public void run() {
				List<SealInfo> seals = new UniTrust(activity, false).getAcountAllSealInfos(strInfo);
				// Only null switches to the local records; an empty remote list is shown as empty.
				if (seals == null) {
					seals = new SealInfoDao(activity).getAllSeals(account.getName());
				}
				final List<SealInfo> sealList = seals;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						sealCallBackfoirList(sealList);
					}
				});
			}
		}.start();
	}

	@Override
	public void sealCallBackfoirList(List<SealInfo> sealList) {
		// The thread can finish after the fragment has left its activity; then no view is touched.
		if (getActivity() == null) {
			return;
		}
		List<String> items = new ArrayList<String>();
		for (SealInfo seal : sealList) {
			// Each row has two lines: the seal name, then its serial number.
			items.add(seal.getSealname() + "\n" + seal.getSealsn());
		}
		((ListView) view.findViewById(R.id.lv_seal)).setAdapter(
				new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		((TextView) view.findViewById(R.id.tv_seal_empty)).setText(sealList.isEmpty() ? "没有印章" : "");
	}

	@Override
	public void certCallBackForCert(Cert cert) {
		// 证书在证书页
	}

	@Override
	public void certCallBackforList(List<Cert> certList) {
		// 证书在证书页
	}
}
