/*
 * Sends the typed QR content, together with the stored token, to UniTrust ScanUI on a worker
 * thread and shows the outcome as a toast. When no account is stored, it opens the login page
 * instead.
 */
package com.alderel.gsyct.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.alderel.gsyct.LoginActivity;
import com.alderel.gsyct.R;
import com.alderel.gsyct.model.APPResponse;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.UniTrust;

/**
 * 扫码：二维码登录、签名、解密、签章。填了二维码内容时直接处理，否则打开相机扫描。
 */
public class ScanFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.fragment_scan, container, false);
		Tabs.showTitle(getActivity(), "扫码");
		view.findViewById(R.id.bt_scan).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is trimmed but may be empty, and it is passed on either way.
				String content = ((EditText) view.findViewById(R.id.et_qr_content)).getText().toString().trim();
				scan(content);
			}
		});
		return view;
	}

	private void scan(String content) {
		final Activity activity = getActivity();
		// Any stored account is enough to continue. This checks the count of accounts, not whether
		// one is logged in.
		if (new AccountDao(activity).count() == 0) {
			startActivity(new Intent(activity, LoginActivity.class));
			return;
		}
		final String strInfo = ParamGen.scanUI(AccountHelper.getToken(activity), content);
		new Thread() {
			@Override
			public void run() {
				final APPResponse response = new APPResponse(new UniTrust(activity, true).ScanUI(strInfo));
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// A return code of 0 means success. Any other code shows the server's
						// message.
						Toast.makeText(activity, response.getReturnCode() == 0 ? "扫码操作成功"
								: "扫码操作失败:" + response.getReturnMsg(), Toast.LENGTH_SHORT).show();
					}
				});
			}
		}.start();
	}
}
