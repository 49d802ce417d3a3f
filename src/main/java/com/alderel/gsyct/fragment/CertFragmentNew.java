/*
 * Shows the logged-in account's certificates and sends a tapped certificate to a password-reset
 * screen. loadCerts fetches the list on a worker thread, falling back to the local database, and
 * passes it to certCallBackforList on the UI thread. certCallBackforList replaces mCerts and the
 * adapter together, so list positions match mCerts entries. certCallBackForCert then chooses the
 * fingerprint screen or the SMS-code screen for the chosen certificate.
 */
package com.alderel.gsyct.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alderel.gsyct.CertMacCodeActivity;
import com.alderel.gsyct.ForgetPasswordCertActivity;
import com.alderel.gsyct.R;
import com.alderel.gsyct.interfaces.CertCallBack;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.CertDao;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.model.Cert;
import com.alderel.umplus.model.SealInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 证书：当前账户的证书列表，点选一张证书重置其口令（绑定了指纹的先验证指纹）。
 */
public class CertFragmentNew extends Fragment implements CertCallBack {
	private View view;
	/**
	 * Starts empty and is only replaced as a whole, so an item position always indexes the list
	 * the adapter was built from.
	 */
	private List<Cert> mCerts = new ArrayList<Cert>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_cert, container, false);
		Tabs.showTitle(getActivity(), "证书");
		ListView lvCert = (ListView) view.findViewById(R.id.lv_cert);
		lvCert.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				certCallBackForCert(mCerts.get(position));
			}
		});
		loadCerts();
		return view;
	}

	// 证书列表来自 UniTrust；取不到时用本地数据库的记录
	private void loadCerts() {
		final Activity activity = getActivity();
		// Nothing is fetched without a logged-in account. The empty-state text asks the user to
		// log in instead.
		final Account account = new AccountDao(activity).getLoginAccount();
		if (account == null) {
			((TextView) view.findViewById(R.id.tv_cert_empty)).setText("请先登录");
			return;
		}
		final String strInfo = ParamGen.getAccountList(AccountHelper.getToken(activity), account.getName());
		new Thread() {
			@Override
			public void run() {
				List<Cert> certs = new UniTrust(activity, false).getAcountAllCerts(strInfo);
				// A null reply means the fetch failed, so the local records for the same account
				// name are used instead. An empty list is kept as it is, without the fallback.
				if (certs == null) {
					certs = new CertDao(activity).getAllCerts(account.getName());
				}
				final List<Cert> certList = certs;
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						certCallBackforList(certList);
					}
				});
			}
		}.start();
	}

	@Override
	public void certCallBackforList(List<Cert> certList) {
		// The worker can finish after the fragment is detached. With no activity there is nothing
		// to update.
		if (getActivity() == null) {
			return;
		}
		mCerts = certList;
		List<String> items = new ArrayList<String>();
		for (Cert cert : certList) {
			// Each row shows the certificate type on one line and its serial number on the next.
			items.add(cert.getCerttype() + "\n" + cert.getCertsn());
		}
		((ListView) view.findViewById(R.id.lv_cert)).setAdapter(
				new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, items));
		((TextView) view.findViewById(R.id.tv_cert_empty)).setText(certList.isEmpty() ? "没有证书" : "点选证书重置口令");
	}

	@Override
	public void certCallBackForCert(Cert cert) {
		// The default is false, so with no setting saved every certificate goes to the SMS-code
		// screen.
		boolean fingerEnabled = getActivity().getSharedPreferences("settings", Context.MODE_PRIVATE)
				.getBoolean("SETTINGS_FINGER_ENABLED", false);
		Intent intent = new Intent(getActivity(),
				fingerEnabled && cert.getFingertype() == 1 ? ForgetPasswordCertActivity.class : CertMacCodeActivity.class);
		// The id is passed as a string.
		intent.putExtra("CertId", String.valueOf(cert.getId()));
		startActivity(intent);
	}

	@Override
	public void sealCallBackfoirList(List<SealInfo> sealList) {
		// 印章列表在印章页
	}
}
