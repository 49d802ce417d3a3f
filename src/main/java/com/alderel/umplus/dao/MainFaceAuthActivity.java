/*
 * Runs one identity check per screen. onCreate URL-decodes the request's extras, makes a fresh
 * transaction id and calls startAuth, which either starts the DYRZ check with this screen as its
 * callback or fails at once. Whichever outcome comes first goes through doResult: the DYRZ
 * callback, a wrong authType or the back key. doResult writes the JSON reply to Result, wakes the
 * thread waiting on UniTrust.sLock and closes the screen.
 */
package com.alderel.umplus.dao;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.TextView;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;

import java.net.URLDecoder;
import java.util.UUID;

import net.sf.json.JSONObject;

/**
 * IDAuth when the host chose the multi-source identity check (UniTrust.setDYFaceAuth): the check
 * named by OperateState (the request's authType: 1 mobile, 2 bank card, 3 face, 4 Alipay, 8 face
 * with Alipay) runs through the DYRZ SDK the host has set up, and its outcome goes back to the
 * waiting UniTrust call.
 */
public class MainFaceAuthActivity extends Activity implements DYRZResult {
	protected int authType;
	protected String strTokenID = "";
	protected String strCommonName = "";
	protected String strIDNumber = "";
	/**
	 * Set by the first doResult, so any later callback, back press or error is dropped and the
	 * waiting call is woken only once.
	 */
	private boolean bDone = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "alderel_launch_activity"));
		((TextView) findViewById(MResource.getIdByName(this, "id", "loading_txt"))).setText("实名认证中,请耐心等待...");

		Bundle bd = getIntent().getExtras();
		strTokenID = URLDecoder.decode(bd.getString("tokenID"));
		strCommonName = URLDecoder.decode(bd.getString("commonName"));
		strIDNumber = URLDecoder.decode(bd.getString("IDNumber"));
		// A missing or non-numeric authType becomes 0, which startAuth answers with code 10029.
		try {
			authType = Integer.parseInt(URLDecoder.decode(bd.getString("authType")));
		} catch (Exception e) {
			authType = 0;
		}
		// A random UUID without its dashes gives a new 32-character hex transaction id for each
		// screen start.
		startAuth(UUID.randomUUID().toString().replace("-", ""));
	}

	// 按认证类型调用多源认证
	protected void startAuth(String strTransactionID) {
		DYRZSDK sdk = DYRZSDK.getInstance();
		if (authType == 1) {
			sdk.mobileAuth(this, strCommonName, strIDNumber, null, strTransactionID, this);
		} else if (authType == 2) {
			sdk.bankAuth(this, strCommonName, strIDNumber, null, null, strTransactionID, this);
		} else if (authType == 3) {
			sdk.faceAuth(this, strCommonName, strIDNumber, strTransactionID, this);
		} else if (authType == 4) {
			sdk.alipayAuth(this, strCommonName, strIDNumber, strTransactionID, this);
		} else if (authType == 8) {
			sdk.faceWithAlipayAuth(this, strCommonName, strIDNumber, strTransactionID, this);
		} else {
			doResult(10029, "实名认证失败:认证类型错误", null);
		}
	}

	@Override
	public void dyrzResultCallBack(DYRZResultBean bean) {
		if ("0".equals(bean.getCode())) {
			JSONObject jr = new JSONObject();
			jr.put("authType", bean.getAuthType());
			jr.put("token", bean.getToken());
			doResult(0, "实名认证成功", jr);
		} else {
			doResult(10029, "实名认证失败:" + bean.getMsg(), null);
		}
	}

	@Override
	public void onBackPressed() {
		doResult(10030, "操作取消", null);
	}

	// 结果交给等待的UniTrust调用
	protected void doResult(int code, String msg, JSONObject result) {
		if (bDone) {
			return;
		}
		bDone = true;
		JSONObject jo = new JSONObject();
		jo.put("returnCode", code);
		jo.put("returnMsg", msg);
		if (result != null) {
			jo.put("result", result);
		}
		Result.setPayResult(jo.toString());
		// notify is called while holding the lock's monitor, as Java requires, and only after the
		// reply is stored in Result, so the woken call can read it.
		synchronized (UniTrust.sLock) {
			UniTrust.sLock.notify();
		}
		finish();
	}
}
