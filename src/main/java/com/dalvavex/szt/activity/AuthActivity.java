/*
 * Hosts an embedded camera screen inside an activity group and turns messages from the body-check
 * flow into on-screen prompts, counters and check-mark rows. onCreate reads certificate extras and
 * creates the shared sound, config and body-check singletons. onResume embeds the camera child
 * activity and initialises those singletons. It also hands mHandler to the flow, whose messages
 * arrive in OnMsg and are routed by their what code to the parse methods. Code 9 ends the flow and
 * forwards the starting intent, with the result and certificate extras, to ResultActivity. A
 * one-time overlay and an optional timer that posts frame statistics as code 10 run alongside, and
 * onDestroy releases everything.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetec.bean.CollectInfoInstance;
import com.dalvavex.szt.instance.BodyCheckFlowInstance;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.gCount;
import com.alderel.umplus.dao.MResource;

import java.util.Timer;
import java.util.TimerTask;

public class AuthActivity extends ActivityGroup {

	/**
	 * Id under which the camera child activity is registered with the LocalActivityManager, so it
	 * can be looked up again after starting it.
	 */
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";

	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager = null;
	private LinearLayout mFloatLayout;
	private ImageView mFloatView = null;
	private Timer mTimer;

	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;
	/**
	 * The three certificate strings default to empty so a missing extra is forwarded to
	 * ResultActivity as an empty value rather than null.
	 */
	private String strCertType = "";
	private String strValidity = "";
	private String strCertpwd = "";
	/**
	 * Set when the "isFaceAuth" extra is present with any value; only its presence matters, and a
	 * fixed value is sent on in parseFinishBodyCheck.
	 */
	private boolean isFaceAuth = false;
	/**
	 * Records in onPause whether sound was playing, so onResume restarts playback only in that
	 * case.
	 */
	private boolean bBeforePauseTickPlay = false;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			OnMsg(msg);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(MResource.getIdByName(this,"layout","activity_auth"));

		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			if (bundle.getString("certtype") != null) {
				strCertType = bundle.getString("certtype");
			}
			if (bundle.getString("validity") != null) {
				strValidity = bundle.getString("validity");
			}
			if (bundle.getString("certpwd") != null) {
				strCertpwd = bundle.getString("certpwd");
			}
			if (bundle.getString("isFaceAuth") != null) {
				isFaceAuth = true;
			}
		}

		stylePosition = 1;
		styleColor = 1;
		styleVoice = 1;

		// The overlay is built only while the stored flag is absent; see showFaceReg and
		// setGuided.
		if (showFaceReg()) {
			createFloatView();
		}

		// Each getInstance(this) call creates its singleton only when none exists yet, so an
		// instance left by an earlier screen is reused.
		if (PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}

		if (SharedPrefCfgInstance.getInstance()==null) {
			SharedPrefCfgInstance.getInstance(this);
		}

		if (BodyCheckFlowInstance.getInstance()==null) {
			BodyCheckFlowInstance.getInstance(this);
		}

		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (App.onKeyDown(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (App.dispatchKeyEvent(this, event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}

	@Override
	protected void onResume() {
		super.onResume();

		if (this.getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 设置固定竖屏
		}

		// A false result means the camera view could not be embedded, and the whole app exits.
		if (!CreateCameraView()) {
			App.ExitApp();
		}

		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Init();
		}

		// The person task from the starting intent is given to the flow before the handler is
		// attached and Init runs.
		BodyCheckFlowInstance.getInstance().setPerson((PersonTask) getIntent().getSerializableExtra("person"));
		if (BodyCheckFlowInstance.getInstance() != null) {
			// Attaching the handler routes the flow's progress messages into OnMsg.
			BodyCheckFlowInstance.getInstance().setHandler(mHandler);

			if (!BodyCheckFlowInstance.getInstance().IsInit()) {
				BodyCheckFlowInstance.getInstance().Init();
			}
		}
		// The config must be initialised before IsFrameShow is read just below.
		if (SharedPrefCfgInstance.getInstance() != null&&!SharedPrefCfgInstance.getInstance().IsInit()) {
			SharedPrefCfgInstance.getInstance().Init();
		}

		if ( SharedPrefCfgInstance.getInstance().IsFrameShow() ) {
			if(mTimer == null){
				mTimer = new Timer();
			}
			// Runs ShowFPSInfo every 3 seconds after a 3-second delay on the timer's own thread.
			mTimer.schedule(new ShowFPSInfo(), 3000, 3000);
		}

		if( bBeforePauseTickPlay ){
			PlaySoundInstance.getInstance().startMediaPlay();
		}
		// Paired with the false call in onPause, so the setting is active only while this screen
		// is in the foreground.
		App.setLockScreenAndPattern(this, true);
	}

	@Override
	protected void onPause() {
		super.onPause();
		App.setLockScreenAndPattern(this, false);
		// Read before pausing so the flag reflects whether playback was actually running.
		bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		if( bBeforePauseTickPlay ){
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// A view added straight to the WindowManager is not removed with the activity, so the
		// overlay is removed here if the user never dismissed it.
		if (mFloatLayout != null) {
			mWindowManager.removeView(mFloatLayout);
			mFloatLayout = null;
		}

		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}

		if (PlaySoundInstance.getInstance() != null) {
			PlaySoundInstance.getInstance().Release();
		}

		if (SharedPrefCfgInstance.getInstance() != null) {// release on final destory
			SharedPrefCfgInstance.getInstance().Release();
		}

		if( mTimer != null ){
			// Cancelling stops any scheduled ShowFPSInfo tasks from posting to the handler after
			// destruction.
			mTimer.cancel();
			mTimer = null;
		}
   	}

	/**
	 * 加载内嵌的视频界面
	 */
	@SuppressLint("ResourceAsColor")
	private boolean CreateCameraView() {
		// Starts CameraViewActivity as a child activity and puts its decor view into the
		// CameraActivity_TakeInfo frame; any false return makes onResume exit the app.
		LocalActivityManager Mgr = getLocalActivityManager();

		if (Mgr == null) {
			return false;
		}

		Intent CameraViewIntent = new Intent(this, CameraViewActivity.class);
		// With SINGLE_TOP and the fixed id, repeated calls from onResume reuse the existing child
		// instead of creating another.
		CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);

		if (SharedPrefCfgInstance.getInstance() != null) {
			CameraViewIntent.putExtra("SURFACE_SIZE_RATE_BFULL", false);
		}

		Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);

		FrameLayout fLayout = (FrameLayout) findViewById(MResource.getIdByName(this,"id","CameraActivity_TakeInfo"));
		if (fLayout == null) {
			return false;
		}

		// Clears the frame first because a view that already has a parent cannot be added again; a
		// second onResume would otherwise add the decor view twice.
		fLayout.removeAllViews();

		CameraViewActivity cCameraView = (CameraViewActivity) Mgr
				.getActivity(CAMERAACTIVITYNAME);
		if (cCameraView == null) {
			return false;
		}

		ImageView greenSurface = (ImageView) cCameraView
				.findViewById(MResource.getIdByName(this,"id","GreenSurface"));
		if( greenSurface != null ){
			greenSurface.setBackgroundResource(MResource.getIdByName(this,"drawable","shape_corner_line_green"));
		}

		// The child's whole decor view is moved into this layout, so the camera screen is drawn
		// inside this activity's content.
		View v = cCameraView.getWindow().getDecorView();

		fLayout.addView(v);

		return true;
	}

	/**
	 * Dispatches on msg.what: codes 0–9 carry an Integer in obj and are ignored when obj is null,
	 * while code 10 carries a String from ShowFPSInfo.
	 */
	private void OnMsg(Message msg) {
		Object oText = msg.obj;
		switch (msg.what) {
		case 0:
			if (null != oText) {
				parseHintMsg((Integer) oText);
			}
			break;

		case 1:
			if (null != oText) {
				parseTargetOperationAction((Integer) oText);
			}
			break;

		case 2:
			if (null != oText) {
				parseTargetOperationCount((Integer) oText);
				// Code 2 updates both the count label and the operation_count_range check row from
				// the same value.
				parseCheckImgView(MResource.getIdByName(this,"id","operation_count_range"),
						(Integer) oText);
			}
			break;

		case 3:
			if (null != oText) {
				parseOperationResult((Integer) oText);
			}
			break;

		case 4:
			if (null != oText) {
				parseTotalCount(MResource.getIdByName(this,"id","operation_success_count"),(Integer) oText);
			}
			break;

		case 5:
			if (null != oText) {
				parseTotalCount(MResource.getIdByName(this,"id","operation_fail_count"),(Integer) oText);
			}
			break;

		case 6:
			if (null != oText) {
				parseClockTimeCheckImgView(MResource.getIdByName(this,"id","operation_count_time"),(Integer) oText);
			}
			break;

		case 7:
			if (null != oText) {
				parseDoneOperationCount((Integer) oText);
			}
			break;

		case 8:
			if (null != oText) {
				parseCheckImgView(MResource.getIdByName(this,"id","operation_action_range"),
						(Integer) oText);
			}
			break;

		case 9:
			if (null != oText) {
				parseFinishBodyCheck((Integer) oText);
			}
			break;
		case 10: // for drop frame prt	
			String strText = (String) msg.obj;

			TextView tvWarning = (TextView) this
					.findViewById(MResource.getIdByName(this,"id","CountTime_Warning"));
			tvWarning.setText(strText);

			break;
		}
	}

	/**
	 * Maps hint codes to text: 0 clears the hint, 1–7 show a fixed string, and 3 and 4 also
	 * trigger a sound change in the flow. Negative codes return false, and codes above 7 leave the
	 * text as it was but still return true.
	 */
	private boolean parseHintMsg(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		TextView hintTV = (TextView) findViewById(MResource.getIdByName(this,"id","hint_msg"));
		if (hintTV == null) {
			return false;
		}

		if (iReturn == 0) {
			hintTV.setText("");
		} else if (iReturn == 1) {
			hintTV.setText(MResource.getIdByName(this,"string","hint_msg_nodo_warn"));
		} else if (iReturn == 2) {
			hintTV.setText(MResource.getIdByName(this,"string","hint_msg_nodo_fail"));
		} else if (iReturn == 3) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(4, 0);

			hintTV.setText(MResource.getIdByName(this,"string","hint_msg_straight_camera"));
		} else if (iReturn == 4) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(3, 0);

			hintTV.setText(MResource.getIdByName(this,"string","hint_msg_close_camera"));
		} else if (iReturn == 5) {
			hintTV.setText(MResource.getIdByName(this,"string","hint_msg_moreface"));
		} else if (iReturn == 6) {
			hintTV.setText(MResource.getIdByName(this,"string","hint_msg_nobody"));
		} else if (iReturn == 7) {
			hintTV.setText(MResource.getIdByName(this,"string","hint_msg_timeout"));
		}

		return true;
	}

	private boolean parseTargetOperationCount(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		TextView operationTV = (TextView) findViewById(MResource.getIdByName(this,"id","operation_count"));
		if (operationTV == null) {
			return false;
		}

		if (iReturn == 0) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_default"));
		} else if (iReturn == 1) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_count1"));
		} else if (iReturn == 2) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_count2"));
		} else if (iReturn == 3) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_count3"));
		}

		return true;
	}

	/**
	 * Codes 1–6 select an action prompt, with 3, 5 and 6 also asking the flow to change sound; 0
	 * shows the default text.
	 */
	private boolean parseTargetOperationAction(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		TextView operationTV = (TextView) findViewById(MResource.getIdByName(this,"id","operation_action"));
		if (operationTV == null) {
			return false;
		}

		if (iReturn == 0) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_default"));
		} else if (iReturn == 1) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_action_lefthead"));
		} else if (iReturn == 2) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_action_righthead"));
		} else if (iReturn == 3) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(7, 0);

			operationTV.setText(MResource.getIdByName(this,"string","operation_action_uphead"));
		} else if (iReturn == 4) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_action_downhead"));
		} else if (iReturn == 5) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(5, 0);

			operationTV.setText(MResource.getIdByName(this,"string","operation_action_openmouth"));
		} else if (iReturn == 6) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(6, 0);

			operationTV.setText(MResource.getIdByName(this,"string","operation_action_closeeye"));
		}

		return true;
	}

	/**
	 * Code 0 brightens the success label and dims the fail label, code 1 does the reverse, and any
	 * other non-negative code dims both.
	 */
	private boolean parseOperationResult(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		TextView operationFailTV = (TextView) findViewById(MResource.getIdByName(this,"id","operation_fail"));
		TextView operationSuccessTV = (TextView) findViewById(MResource.getIdByName(this,"id","operation_success"));
		if (operationFailTV == null || operationSuccessTV == null) {
			return false;
		}

		if (iReturn == 0) {
			operationSuccessTV.setTextColor(getResources().getColor(
					MResource.getIdByName(this,"color","white")));
			operationFailTV.setTextColor(getResources().getColor(
					MResource.getIdByName(this,"color","lowwhite")));
		} else if (iReturn == 1) {
			operationFailTV.setTextColor(getResources().getColor(
					MResource.getIdByName(this,"color","white")));
			operationSuccessTV.setTextColor(getResources().getColor(
					MResource.getIdByName(this,"color","lowwhite")));
		} else {
			operationFailTV.setTextColor(getResources().getColor(
					MResource.getIdByName(this,"color","lowwhite")));
			operationSuccessTV.setTextColor(getResources().getColor(
					MResource.getIdByName(this,"color","lowwhite")));
		}

		return true;
	}

	/**
	 * Shared by codes 4 and 5, which pass the success or fail counter view id; only values 0–3
	 * change the text.
	 */
	private boolean parseTotalCount(int id, int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		TextView operationTV = (TextView) findViewById(id);
		if (operationTV == null) {
			return false;
		}

		if (iReturn == 0) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_done_count0"));
		} else if (iReturn == 1) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_done_count1"));
		} else if (iReturn == 2) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_done_count2"));
		} else if (iReturn == 3) {
			operationTV.setText(MResource.getIdByName(this,"string","operation_done_count3"));
		}

		return true;
	}

	/**
	 * Marks the first iReturn children of operation_count_range as enabled; for example, 2 marks
	 * children 1 and 2. Children marked earlier are never reset, and values above 3 change
	 * nothing.
	 */
	private boolean parseDoneOperationCount(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		LinearLayout parentLinear = (LinearLayout) findViewById(MResource.getIdByName(this,"id",
				"operation_count_range"));
		if (parentLinear == null) {
			return false;
		}

		if (iReturn >= 0 && iReturn <= 3) {
			setCheckAbleImgViewChanged(parentLinear, iReturn);// 1~iReturn
		}

		return true;
	}

	/**
	 * Checks children 1 through iReturn and unchecks the rest; 0 leaves the whole row unchecked.
	 */
	private boolean parseCheckImgView(int checkParentId, int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		LinearLayout parentLinear = (LinearLayout) findViewById(checkParentId);
		if (parentLinear == null) {
			return false;
		}

		if (iReturn >= 0) {
			setCheckImgViewChanged(parentLinear, 1, iReturn);// 1~iReturn
		}

		return true;
	}

	/**
	 * Fills the row from the right end: iReturn 2 gives the range 4–5, so the last two children
	 * are checked, and 0 gives 6–5, which checks none. The fixed end of 5 assumes the row counts
	 * down over five positions.
	 */
	private boolean parseClockTimeCheckImgView(int checkParentId, int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		LinearLayout parentLinear = (LinearLayout) findViewById(checkParentId);
		if (parentLinear == null) {
			return false;
		}

		if (iReturn >= 0) {
			setCheckImgViewChanged(parentLinear, 6 - iReturn, 5);// 6-iReturn ~5
		}

		return true;
	}

	/**
	 * Code 0 counts as success and any other non-negative code as failure. The result is stored
	 * both in CollectInfoInstance and on the person task.
	 */
	private boolean parseFinishBodyCheck(int iReturn) {
		if (iReturn < 0) {
			return false;
		}

		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}

		// Reuses the intent that started this activity, so its original extras go on to
		// ResultActivity along with the ones overwritten below.
		Intent intent = getIntent();

		CollectInfoInstance infoInstance = CollectInfoInstance.getInstance();
		if (infoInstance != null) {
			if (iReturn == 0) {
				infoInstance.setBodySuccess(true);
			} else {
				infoInstance.setBodySuccess(false);
			}
		}

		PersonTask person = (PersonTask) getIntent().getSerializableExtra(
				"person");
		if(person!=null){
			if (iReturn == 0) {
				person.setbBodySuccess(true);
			} else {
				person.setbBodySuccess(false);
			}	
		}
		

		// Redirects the reused intent to ResultActivity; finish() then removes this screen so the
		// user cannot go back to it.
		intent.setClass(this, ResultActivity.class);
		intent.putExtra("person", person);
		intent.putExtra("certtype", strCertType);
		intent.putExtra("validity", strValidity);
		intent.putExtra("certpwd", strCertpwd);
		if (isFaceAuth) {
			intent.putExtra("isFaceAuth", "dao");
		}

		startActivity(intent);

		finish();

		return true;
	}

	/**
	 * Children are counted from 1: with five children, iStart 1 and iEnd 3 check children 1–3 and
	 * uncheck 4 and 5. Every child is assumed to be an ImageView.
	 */
	private boolean setCheckImgViewChanged(LinearLayout ParentLinear,
			int iStart, int iEnd) {
		if (ParentLinear == null) {
			return false;
		}

		for (int i = 1; i <= ParentLinear.getChildCount(); i++) {
			ImageView img = (ImageView) ParentLinear.getChildAt(i - 1);

			if ((iStart <= i) && (i <= iEnd)) {
				img.setImageResource(MResource.getIdByName(this,"drawable","check"));
			} else {
				img.setImageResource(MResource.getIdByName(this,"drawable","uncheck"));
			}
		}

		return true;
	}

	private boolean setCheckAbleImgViewChanged(LinearLayout ParentLinear,
			int iStart) {
		if (ParentLinear == null) {
			return false;
		}

		for (int i = 1; i <= ParentLinear.getChildCount(); i++) {
			ImageView img = (ImageView) ParentLinear.getChildAt(i - 1);

			// The lower bound is always true because i starts at 1, so only the upper bound
			// decides; children past iStart are left untouched rather than unchecked.
			if ((1 <= i) && (i <= iStart)) {
				img.setImageResource(MResource.getIdByName(this,"drawable","check2_enable"));
			}
		}

		return true;
	}

	class ShowFPSInfo extends TimerTask {

		@Override
		public void run() {
			// The count is divided by 1000 to get whole seconds, so any interval under one second
			// reads as 0.
			long time = gCount.getTimeCount() / 1000;// time cost, in second.

			// Skips reporting until at least one whole second has passed, avoiding a rate computed
			// over a zero interval.
			if( time == 0 ){
				return;
			}

			int iCameraFrame = gCount.getCameraFrameCount();
			// Gives frames per second scaled by 100: 250 frames over 10 seconds gives 250 × 100 /
			// 10 = 2500, meaning 25.00 fps.
			int fCamera = ((int) (iCameraFrame * 100.0 / time));

			int iProcessFrame = gCount.getProcessFrameCount();
			int fProcess = ((int) (iProcessFrame * 100.0 / time));

			long iNullCount = gCount.getNullCountTime()/1000;
			int iDropCount = gCount.getDropFrameCount();

			String str = "[" + time + ";" + iCameraFrame + "]" + "照"
					+ fCamera + ";" + "处理:" + fProcess + ";"+"空:"+iNullCount + ";"+"丢弃:"+iDropCount;

			// The text is posted as message 10 because this runs on the timer thread and must not
			// touch views directly.
			if (mHandler != null) {
				Message message = new Message();
				message.what = 10;
				message.obj = str;
				mHandler.sendMessage(message);
			}
		}
	}

	/**
	 * Returns true only while the "faceregauth" key is absent and the default of -1 comes back;
	 * once setGuided stores 1, the overlay is no longer shown.
	 */
	private boolean showFaceReg() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"alderel_settings", Activity.MODE_PRIVATE);
		int savedVersionCode = mySharedPreferences
				.getInt("faceregauth", -1);
		return (savedVersionCode == -1);
	}

	/**
	 * 创建悬浮窗口
	 */
	private void createFloatView() {
		// Builds a full-screen overlay at position 0,0 and adds it through this activity's
		// WindowManager; it stays over the content until reg_btn is tapped or onDestroy runs.
		wmParams = new WindowManager.LayoutParams();
		this.mWindowManager = this.getWindowManager();
		// UI属性窗口
		wmParams.x = 0;
		wmParams.y = 0;
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		// 初始化UI
		LayoutInflater inflater = getLayoutInflater();
		// 对窗口初始化
		this.mFloatLayout = (LinearLayout) inflater.inflate(
				MResource.getIdByName(this, "layout", "face_reg_auth"),
				null);
		// 添加悬浮窗口
		this.mWindowManager.addView(mFloatLayout, wmParams);
		this.mFloatView = (ImageView) this.mFloatLayout
				.findViewById(MResource.getIdByName(this, "id",
						"reg_btn"));
		this.mFloatView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mFloatLayout != null) {
					// The overlay is removed here or in onDestroy; the stored flag keeps it from
					// being created again.
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;
					setGuided();
				}
			}
		});
	}

	/**
	 * Stores 1 under "faceregauth" so showFaceReg returns false from then on; commit writes
	 * synchronously, and any exception only shows a toast.
	 */
	private void setGuided() {
		SharedPreferences mySharedPreferences = getSharedPreferences(
				"alderel_settings", Activity.MODE_PRIVATE);
		int presentVersionCode = 1;
		try {
			SharedPreferences.Editor editor = mySharedPreferences.edit();
			editor.putInt("faceregauth", presentVersionCode);
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT)
					.show();
		}
	}

}
