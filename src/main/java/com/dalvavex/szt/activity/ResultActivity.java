/*
 * A screen that takes a person task, starts UploadPhotoThread with mHandler when liveness passed,
 * and turns the code from mHandler, or a back press, into a JSON returnCode and returnMsg stored
 * with Result.setPayResult. mDone lets only the first of these outcomes be reported; later handler
 * messages are ignored and onDestroy drops any still queued.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.drabetec.activity.BaseActivity;
import com.dalvavex.szt.instance.UploadPhotoThread;
import com.dalvavex.szt.struct.PersonTask;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;

import net.sf.json.JSONObject;

/**
 * 人脸比对结果：活体检测通过时把照片上传 UMSP 比对，结果交回等待的调用方（Result 与 UniTrust.sLock）
 * 并显示。活体未通过时不上传。DaoActivity 的人脸识别：结果只存入 Result，本界面关闭后由 DaoActivity 读取。
 */
public class ResultActivity extends BaseActivity {
	/** Base64 照片数据包与比对签名，上传线程在结果送达前填入 */
	public static String strPhoto = null;
	public static String strSignature = null;

	private TextView mShowResult;
	private View mWaitingBar;
	private UploadPhotoThread mUploadThread;
	/**
	 * Set once the first result or cancel is reported; it is only touched on the main thread, so
	 * no locking is needed.
	 */
	private boolean mDone = false;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!mDone) {
				// msg.what carries the code onResult interprets and msg.obj, when present, the
				// message text.
				onResult(msg.what, msg.obj == null ? null : String.valueOf(msg.obj));
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "face_result"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(this, "layout", "alderel_title"));
		TextView title = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
		title.setText("比对结果");
		Bundle b = getIntent().getExtras();
		// A missing or empty bgcolor keeps the layout's color; an unparsable one makes
		// Color.parseColor throw.
		if (b != null && b.getString("bgcolor") != null && !"".equals(b.getString("bgcolor"))) {
			findViewById(MResource.getIdByName(this, "id", "topbg")).setBackgroundColor(Color.parseColor(b.getString("bgcolor")));
		}
		if (b != null && b.getString("textcolor") != null && !"".equals(b.getString("textcolor"))) {
			title.setTextColor(Color.parseColor(b.getString("textcolor")));
		}
		mShowResult = (TextView) findViewById(MResource.getIdByName(this, "id", "result"));
		mWaitingBar = findViewById(MResource.getIdByName(this, "id", "waitingBars"));

		// Reset so values left from an earlier run are not taken as this run's.
		strPhoto = null;
		strSignature = null;
		PersonTask person = (PersonTask) getIntent().getSerializableExtra("person");
		// A missing person task counts as a failed liveness check and reports -4 at once.
		if (person != null && person.isbBodySuccess()) {
			mShowResult.setText(MResource.getIdByName(this, "string", "label_comparing"));
			mUploadThread = new UploadPhotoThread(person, mHandler);
			mUploadThread.ThreadBegin();
		} else {
			onResult(-4, null);
		}
	}

	/**
	 * Hands the result to the waiting caller and shows it: 0 passed (returnCode 0); -4 the
	 * liveness check failed, -5 no answer, other codes the comparison failed (returnCode 10029).
	 */
	private void onResult(int iCode, String strMsg) {
		mDone = true;
		mWaitingBar.setVisibility(View.GONE);
		String text;
		if (iCode == 0) {
			text = getString(MResource.getIdByName(this, "string", "label_result_success"));
		} else if (iCode == -4) {
			text = getString(MResource.getIdByName(this, "string", "label_auth_body_fail"));
		} else if (iCode == -5) {
			text = getString(MResource.getIdByName(this, "string", "label_result_none"));
		} else {
			text = getString(MResource.getIdByName(this, "string", "label_result_fail"));
		}
		mShowResult.setText(text);
		mShowResult.setTextColor(getResources().getColor(MResource.getIdByName(this, "color",
				iCode == 0 ? "alert_success" : "alert_danger")));
		JSONObject jo = new JSONObject();
		// Only 0 keeps returnCode 0; e.g. -5 and 3 both give 10029.
		jo.put("returnCode", iCode == 0 ? 0 : 10029);
		// The caller's text is used only on success and when non-empty; otherwise the label shown
		// on screen is returned.
		jo.put("returnMsg", iCode == 0 && strMsg != null && !"".equals(strMsg) ? strMsg : text);
		Result.setPayResult(jo.toString());
		// In this mode nothing waits on UniTrust.sLock, so the screen just closes without
		// notifying.
		if (DaoActivity.bFaceAuth) {
			finish();
			return;
		}
		synchronized (UniTrust.sLock) {
			// Wakes threads waiting on sLock after the result has been stored, so they read this
			// run's Result.
			UniTrust.sLock.notifyAll();
		}
	}

	/**
	 * Back while the upload runs cancels it (10030); once the result is handed back it closes.
	 */
	@Override
	public void onBackPressed() {
		if (!mDone) {
			if (mUploadThread != null) {
				mUploadThread.ThreadEnd();
			}
			// Setting mDone here makes a result arriving after the cancel be dropped by mHandler.
			mDone = true;
			JSONObject jo = new JSONObject();
			jo.put("returnCode", 10030);
			jo.put("returnMsg", "操作取消");
			Result.setPayResult(jo.toString());
			if (!DaoActivity.bFaceAuth) {
				synchronized (UniTrust.sLock) {
					UniTrust.sLock.notifyAll();
				}
			}
		}
		finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so none reaches onResult after the views are gone.
		mHandler.removeCallbacksAndMessages(null);
	}
}
