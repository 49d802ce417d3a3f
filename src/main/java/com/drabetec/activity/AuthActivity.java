/*
 * Runs the face liveness check screen: a camera preview feeds frames to a PictureBodyImpl
 * callback, while a progress gauge and text, sound and frame-animation prompts ask the user for
 * head or face actions. BodyCheckFlowInstance drives the check and posts integer-coded messages to
 * mHandler. OnMsg dispatches those messages by code to the parse methods, which update the views.
 * The flow and camera are set up in onResume and released in onPause, so a paused screen stops
 * checking. A finish message records success or failure and opens a result screen with the
 * caller's extras forwarded. The back key instead stores a cancel result, wakes a waiting caller
 * and closes the screen.
 */
package com.drabetec.activity;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.BodyCheckFlowInstance;
import com.drabetec.instance.PictureBodyImpl;
import com.drabetec.instance.SharedPrefCfgInstance;
import com.drabetec.so.InvokeSoLib;
import com.drabetec.util.App;
import com.drabetec.util.DisplayUtil;
import com.drabetec.util.Log;
import com.drabetec.util.MiniBitmap;
import com.drabetec.view.CameraView;
import com.dalvavex.szt.instance.PlaySoundInstance;
import com.dalvavex.szt.struct.PersonTask;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;

import net.sf.json.JSONObject;

@SuppressLint("NewApi")
public class AuthActivity extends BaseActivity {

	private CameraView mCameraView;
	/**
	 * Created once and kept across resumes, so onResume reattaches the same PictureBodyImpl
	 * whenever the camera view has no callback.
	 */
	private Camera.PreviewCallback mPreviewCallback;
	private ImageView mFaceFrame;
	private ImageView mProgressBar;
	private TextView mProgress;
	/**
	 * Pixel height of the progress bar image, read once the window gains focus because a view's
	 * height is zero until layout; a progress value of 150 maps to this full height.
	 */
	private float mProHeight;
	/**
	 * Last progress value shown, clamped to 0..150, used as the start point of the next slide.
	 */
	private int mCurindexT;
	/**
	 * Screen height in pixels that sizes the preview, face frame and progress bar; zero until
	 * setParams fills it.
	 */
	private int mScreenHeight;
	/**
	 * Whether the sound player's media was playing when the screen paused, so onResume can restart
	 * only what was interrupted.
	 */
	private boolean bBeforePauseTickPlay = false;
	private TextView mTxtOpAction;
	private TextView mTxthintMsg;
	private ImageView mActionTip;
	private AnimationDrawable mTipAnim;
	/**
	 * Pairs of tip frames: entries 2*i and 2*i+1 are the two frames runFrame loops for tip index
	 * i, where 0 is open mouth, 1 is raise head and 2 is close eyes.
	 */
	private int[] mImgIds = null;
	private Bitmap mBmpProgressBg;
	private Bitmap mBmpFace;
	/**
	 * True until the first progress message, whose slide starts from 0 rather than from
	 * mCurindexT.
	 */
	private boolean isFrist = true;
	private boolean mIsDao = false;
	private boolean mIsReset = false;
	private boolean mIsDownload = false;
	private String mAccount = "";
	private AccountDao mAccountDao = null;

	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;
	/**
	 * Number of actions requested, default 3; the caller's actionNum extra overrides it, and it
	 * reaches SharedPrefCfgInstance only when that config is first initialized in onResume.
	 */
	private int actionNum = 3;

	private String strCertType = "";
	private String strValidity = "";
	private String strCertpwd = "";

	/**
	 * Defaults forwarded to the result screen unless the caller supplies other colours.
	 */
	private String strBGColor = "#000000";
	private String strTextColor = "#ffffff";
	private boolean isFaceAuth = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The custom title feature must be requested before setContentView, and the title layout
		// is set right after it; Android throws if a window feature is requested once content
		// exists.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(MResource.getIdByName(this, "layout", "jy_activity_auth"));
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(this, "layout", "alderel_title"));
    	TextView f = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
    	f.setText("活体检测");

		mImgIds = new int[] { MResource.getIdByName(this, "drawable", "icon_mouse_normal"), MResource.getIdByName(this, "drawable", "icon_mouse_open"), MResource.getIdByName(this, "drawable", "icon_mouse_normal"),
				MResource.getIdByName(this, "drawable", "icon_up_head"), MResource.getIdByName(this, "drawable", "icon_mouse_normal"), MResource.getIdByName(this, "drawable", "icon_eyes_closed") };
		initView();
		// Singletons are created with this activity as context only if none exists yet, so an
		// instance left by an earlier screen is reused.
		if (PlaySoundInstance.getInstance() == null) {
			PlaySoundInstance.getInstance(this);
		}

		if (SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().Init();
		}
		mAccountDao = new AccountDao(this);

		// Each extra is applied only when present; colour strings go through Color.parseColor,
		// which throws IllegalArgumentException on text it cannot parse.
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
			// Any non-null string under this key, whatever its value, turns on isFaceAuth, which
			// later makes the result screen receive isFaceAuth=dao.
			if (bundle.getString("isFaceAuth") != null) {
				isFaceAuth = true;
			}
			if (bundle.getString("bgcolor") != null) {
				strBGColor = bundle.getString("bgcolor");
				View b = findViewById(MResource.getIdByName(this, "id", "topbg"));
				b.setBackgroundColor(Color.parseColor(bundle.getString("bgcolor")));
			}
			if (bundle.getString("textcolor") != null) {
				strTextColor = bundle.getString("textcolor");
		    	f = (TextView) findViewById(MResource.getIdByName(this, "id", "header_text"));
		    	f.setTextColor(Color.parseColor(bundle.getString("textcolor")));
			}
			if (bundle.containsKey("actionNum")) {
				actionNum = bundle.getInt("actionNum");
			}
		}
		// Runs after the extras are read, so the camera id and style flags are always 1 whatever
		// the caller sent.
		stylePosition = 1;
		styleColor = 1;
		styleVoice = 1;
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if (hasFocus) {
			// Re-read on every focus gain, so a layout change between focus changes is picked up
			// before the next slide.
			mProHeight = mProgressBar.getHeight();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Exits the whole app when the layout has no camera view, since no check can run without a
		// preview.
		if (!initCameraView()) {
			App.ExitApp();
		}
		if (PlaySoundInstance.getInstance() != null) {
			if (!PlaySoundInstance.getInstance().IsInit()) {
				PlaySoundInstance.getInstance().Init();
			}
		}
		// The flow is recreated or reinitialized here because onPause releases it; setHandler
		// points its messages at this screen's handler on every resume.
		if (BodyCheckFlowInstance.getInstance() == null) {
			BodyCheckFlowInstance.getInstance(this);
		}
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().setHandler(mHandler);
			if (!BodyCheckFlowInstance.getInstance().IsInit()) {
				BodyCheckFlowInstance.getInstance().Init();
			}
		}

		if (SharedPrefCfgInstance.getInstance() != null) {
			if (!SharedPrefCfgInstance.getInstance().IsInit()) {
				SharedPrefCfgInstance.getInstance().Init();
				SharedPrefCfgInstance.getInstance().setActionNum(actionNum);
			}
		}

		// Resumes only media that onPause itself paused.
		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().startMediaPlay();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();

		// The playing state is captured before pausing, since after pauseMediaPlay it would read
		// false.
		bBeforePauseTickPlay = PlaySoundInstance.getInstance().IsMediaPlaying();
		if (bBeforePauseTickPlay) {
			PlaySoundInstance.getInstance().pauseMediaPlay();
		}
		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}
		if (mCameraView != null) {
			mCameraView.releaseCamera();
		}
		// Drops any pending repeat prompt so no what=1 message fires while the flow is released.
		endCountDown();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Routes the back key to showExitFrame, so leaving this screen reports a cancel instead of
		// simply finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			onBackPressed();
			return true;
		}

		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onBackPressed() {
		showExitFrame();
	}

	/**
	 * Reports a cancelled operation, wakes the waiting caller and closes the screen.
	 */
	private void showExitFrame() {
		String payResult = String.format("resultStatus=%s&result=%s", "1", "操作取消");
		JSONObject json = new JSONObject();
		json.put("returnCode", 10030);
		json.put("returnMsg", "操作取消");
		// The cancel result must be stored before the waiting thread is woken, so that it reads
		// this result rather than an older one. DaoActivity's face check reads it itself.
		Result.setPayResult(json.toString());
		if (!DaoActivity.bFaceAuth) {
			// notifyAll must run while holding sLock's monitor, otherwise it throws
			// IllegalMonitorStateException.
			synchronized (UniTrust.sLock) {
				try {
					UniTrust.sLock.notifyAll();
				} catch (Exception e) {

				}
			}
		}
		finish();
	}

	private void initView() {
		mFaceFrame = (ImageView) findViewById(MResource.getIdByName(this, "id", "face_frame"));
		mProgressBar = (ImageView) findViewById(MResource.getIdByName(this, "id", "prograssbar"));
		mProgress = (TextView) findViewById(MResource.getIdByName(this, "id", "action_range"));
		mActionTip = (ImageView) findViewById(MResource.getIdByName(this, "id", "action_tip"));
		mTxtOpAction = (TextView) findViewById(MResource.getIdByName(this, "id", "operation_msg"));
		mTxthintMsg = (TextView) findViewById(MResource.getIdByName(this, "id", "hint_msg"));
	}

	private boolean initCameraView() {
		// Called on every resume after onPause released the camera; returns false only when the
		// layout lacks the preview view.
		mCameraView = (CameraView) findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
		if (mCameraView == null) {
			return false;
		}
		mCameraView.setFirstCameraId(stylePosition);
		mCameraView.setFullScreen(false);
		// Keeps a callback the view already has; otherwise reuses or lazily creates
		// mPreviewCallback.
		if (mCameraView.getPreviewCallback() == null) {
			if (mPreviewCallback == null) {
				mPreviewCallback = new PictureBodyImpl(this, mCameraView);
			}
			mCameraView.setPreviewCallback(mPreviewCallback);
		}
		setParams();
		return true;
	}

	private void setParams() {
		// Prefers a positive height recorded in CollectInfoInstance, falling back to the display
		// metrics.
		if (CollectInfoInstance.getInstance() != null) {
			if (CollectInfoInstance.getInstance().getsHeight() > 0) {
				mScreenHeight = CollectInfoInstance.getInstance().getsHeight();
			}
		}

		if (mScreenHeight <= 0) {
			Point point = DisplayUtil.getScreenMetrics(getApplicationContext());
			mScreenHeight = point.y;
		}

		FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) mCameraView.getLayoutParams();
		// The preview is half the screen height with a 3:4 width, halved by integer division
		// first, e.g. height 1921 gives 960 high by 720 wide.
		layoutParams.width = (int) ((double) (mScreenHeight / 2) * 0.75);
		layoutParams.height = mScreenHeight / 2;
		mCameraView.setLayoutParams(layoutParams);

		ViewGroup.LayoutParams layoutParams1 = mFaceFrame.getLayoutParams();
		layoutParams1.width = (int) ((double) (mScreenHeight / 2) * 0.75);
		mFaceFrame.setLayoutParams(layoutParams1);
		// The previous bitmap is kept aside so it can be handed to recycleOld together with its
		// replacement after the view has switched to the new one.
		Bitmap oldFace = mBmpFace;
		mBmpFace = decodeRaw("face_frame");

		mBmpFace = new MiniBitmap().resizeBitmap(mBmpFace, (int) ((double) (mScreenHeight / 2) * 0.75));
		mFaceFrame.setImageBitmap(mBmpFace);
		recycleOld(oldFace, mBmpFace);
		RelativeLayout.LayoutParams layoutParams2 = (RelativeLayout.LayoutParams) mProgressBar.getLayoutParams();
		// The progress bar is 80% of half the screen height, e.g. 768 px for a 1920 px screen, and
		// its image is resized to that height.
		layoutParams2.height = (int) ((double) (mScreenHeight / 2) * 0.8);
		mProgressBar.setLayoutParams(layoutParams2);

		Bitmap oldProgressBg = mBmpProgressBg;
		mBmpProgressBg = decodeRaw("icon_progress_bar");
		mBmpProgressBg = new MiniBitmap().resizeBitmapY(mBmpProgressBg, (int) ((double) (mScreenHeight / 2) * 0.8));
		mProgressBar.setImageBitmap(mBmpProgressBg);
		recycleOld(oldProgressBg, mBmpProgressBg);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the shared sound and config singletons; onResume of a later instance
		// reinitializes them when IsInit reports false.
		if (PlaySoundInstance.getInstance() != null) {

			PlaySoundInstance.getInstance().Release();
		}

		if (SharedPrefCfgInstance.getInstance() != null) {

			SharedPrefCfgInstance.getInstance().Release();
		}

		if (!mBmpProgressBg.isRecycled()) {
			mBmpProgressBg.recycle();
		}

		if (!mBmpFace.isRecycled()) {
			mBmpFace.recycle();
		}
	}

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			OnMsg(msg);
		}
	};

	private void OnMsg(Message msg) {
		// Every message carries its code as an Integer in obj; a null obj is ignored in each
		// handled case, and any other object type would throw ClassCastException.
		Integer oText = (Integer) msg.obj;
		switch (msg.what) {
		case 0: // hint_msg
			if (oText != null) {
				parseHintMsg(oText);
			}
			break;
		case 1: // operation_action
			if (oText != null) {
				parseTargetOperationAction(oText);
				// A positive action restarts the 5-second reminder; action 0 clears the prompt
				// without one.
				if (oText > 0) {
					endCountDown();
					startCountDown(oText);
				}
			}
			break;
		// Codes 0 and 1 in message 3 stop the reminder; other values are ignored.
		case 3:
			if (oText != null) {
				if (oText == 0 || oText == 1) {
					endCountDown();
				}
			}
			break;
		case 5:
			if (oText != null) {
				parseTotalCount(oText);
			}
			break;
		case 6:
			break;
		// Messages 6 and 7 are accepted but do nothing.
		case 7:
			break;
		case 8:
			if (oText != null) {
				psrRangeTxt(oText);
				Log.i("\ufffd\ufffd\ufffd\ufffd\ufffd\u0336\ufffd============" + oText);
			}
			break;
		case 9:
			if (oText != null) {
				// Finishing also cancels the reminder; parseFinishBodyCheck has already started
				// the result screen by then.
				parseFinishBodyCheck(oText);
				endCountDown();
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Shows the hint for a check state code. Every code above 1 hides the action tip, and codes 2,
	 * 5, 6 and 7 stop the reminder. Codes 4, 6 and 7 clear the action prompt and show their own
	 * hint, while any other code clears the hint. Returns false for negative codes or a missing
	 * hint view.
	 */
	@SuppressLint("NewApi")
	private boolean parseHintMsg(int iReturn) {
		if (iReturn < 0) {
			// 没有返回代表异常信息
			return false;
		}
		if (mTxthintMsg == null) {
			return false;
		}
		Resources resources = getResources();
		mTxthintMsg.setTextColor(resources.getColor(MResource.getIdByName(this, "color", "desc_erro")));
		if (iReturn > 1) {
			mActionTip.setVisibility(View.INVISIBLE);
		}
		if (iReturn == 2 || iReturn == 5 || iReturn == 6 || iReturn == 7) {
			endCountDown();
		}

		if (iReturn == 4 || iReturn == 6 || iReturn == 7) {
			mTxtOpAction.setText("");
			if (iReturn == 4) {
				// Alpha is restored because code 6 fades the hint to 0 and leaves it there.
				mTxthintMsg.setAlpha(1);
				mTxthintMsg.setText(MResource.getIdByName(this, "string", "hint_msg_close_camera"));
				BodyCheckFlowInstance.getInstance().PlaySoundChanged(3, 0);
			}
			if (iReturn == 6) {
				mTxthintMsg.setText(MResource.getIdByName(this, "string", "hint_msg_nobody"));
				// The no-face hint fades out over 400 ms instead of staying on screen.
				ObjectAnimator anim = ObjectAnimator.ofFloat(mTxthintMsg, "alpha", 1, 0);
				anim.setDuration(400);
				anim.start();
			}
			if (iReturn == 7) {
				mTxthintMsg.setAlpha(1);
				mTxthintMsg.setText(MResource.getIdByName(this, "string", "hint_msg_timeout"));
			}
		} else {
			mTxthintMsg.setText("");
		}
		// Codes 2, 3 and 4 each also trigger a sound through the check flow.
		if (iReturn == 2) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(1, 0);
		}
		if (iReturn == 3) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(4, 0);
		}
		return true;
	}

	/**
	 * Maps an action code to its prompt text in the success colour: 0 clears it and 1 to 7 each
	 * show one action. Codes 3, 5 and 6 also show a looping frame tip, and codes 3, 5, 6 and 7
	 * play a sound. Codes above 7 change only the colour. Each 5-second reminder calls this again,
	 * so sounds and tips repeat.
	 */
	private boolean parseTargetOperationAction(int iReturn) {
		if (iReturn < 0) {
			// 没有返回代表异常信息
			return false;
		}
		if (mTxtOpAction == null) {
			return false;
		}
		Resources resources = getResources();
		mTxtOpAction.setTextColor(resources.getColor(MResource.getIdByName(this, "color", "desc_right")));
		if (iReturn == 0) {
			mTxtOpAction.setText("");
		} else if (iReturn == 1) {
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "operation_action_lefthead"));
		} else if (iReturn == 2) {
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "operation_action_righthead"));

		} else if (iReturn == 3) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(7, 0);
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "operation_action_uphead"));
			mActionTip.setVisibility(View.VISIBLE);
			runFrame(mActionTip, 1);
		} else if (iReturn == 4) {
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "operation_action_downhead"));
		} else if (iReturn == 5) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(5, 0);
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "operation_action_openmouth"));
			mActionTip.setVisibility(View.VISIBLE);
			runFrame(mActionTip, 0);
		} else if (iReturn == 6) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(6, 0);
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "operation_action_closeeye"));
			mActionTip.setVisibility(View.VISIBLE);
			runFrame(mActionTip, 2);
		} else if (iReturn == 7) {
			BodyCheckFlowInstance.getInstance().PlaySoundChanged(8, 0);
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "operation_action_shakehead"));
		}
		return true;
	}

	/**
	 * Moves the progress label to match a value on a 0..150 scale, starting from the previous
	 * value. With mProHeight 300 and a first value of 60, it slides from 0 to -120 px and
	 * mCurindexT becomes 60. A later 200 slides from -120 to -300, the full height, and stores
	 * 150. A repeated value is skipped, so no zero-length animation runs.
	 */
	private void psrRangeTxt(Integer oText) {
		if (isFrist) {
			isFrist = false;
			if (oText > 150) {
				slide(mProgress, 0, -mProHeight, oText);

			} else {
				slide(mProgress, 0, -oText * (mProHeight / 150), oText);
			}

			if (oText > 150) {
				mCurindexT = 150;
			} else {
				mCurindexT = oText;
			}
		} else {
			if (oText == mCurindexT) {
				return;
			}
			if (oText > 150) {
				slide(mProgress, -mCurindexT * (mProHeight / 150), -mProHeight, oText);
			} else {
				slide(mProgress, -mCurindexT * (mProHeight / 150), -oText * (mProHeight / 150), oText);
			}

			if (oText > 150) {
				mCurindexT = 150;
			} else {
				mCurindexT = oText;
			}
		}
	}

	/**
	 * Animates translationY over 200 ms and, on every frame, converts the offset back to a 0..150
	 * value for the label: -120 px with mProHeight 300 reads 60. Values of 100 or more use the
	 * range_up_100 colour. For inputs above 150 the animation stops at 150, so the end listener
	 * writes the real input instead.
	 */
	private void slide(View view, float startY, float toY, final int oText) {
		Log.i("oText===" + oText);
		ObjectAnimator anim = ObjectAnimator.ofFloat(view, "translationY", startY, toY);
		anim.setDuration(200);
		anim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				float valueY = (Float) (animation.getAnimatedValue());
				int index = (int) (valueY / mProHeight * 150);
				if (-index >= 100) {
					mProgress.setTextColor(getResources().getColor(MResource.getIdByName(AuthActivity.this, "color", "range_up_100")));
				} else {
					mProgress.setTextColor(getResources().getColor(MResource.getIdByName(AuthActivity.this, "color", "range_down_100")));
				}

				mProgress.setText(-index + "");
			}
		});
		anim.addListener(new Animator.AnimatorListener() {
			@Override
			public void onAnimationStart(Animator animation) {

			}

			@Override
			public void onAnimationEnd(Animator animation) {
				if (oText > 150) {
					mProgress.setTextColor(getResources().getColor(MResource.getIdByName(AuthActivity.this, "color", "range_up_100")));
					mProgress.setText(oText + "");
				}

			}

			@Override
			public void onAnimationCancel(Animator animation) {

			}

			@Override
			public void onAnimationRepeat(Animator animation) {

			}
		});
		anim.start();
	}

	/**
	 * Only code 3 changes the view, showing the timeout text in the error colour on the action
	 * line; other non-negative codes just return true.
	 */
	private boolean parseTotalCount(int iReturn) {
		if (iReturn < 0) {
			// 没有返回代表异常信息
			return false;
		}
		// 等于3过期
		if (iReturn == 3) {
			Resources resources = getResources();
			mTxtOpAction.setTextColor(resources.getColor(MResource.getIdByName(this, "color", "desc_erro")));
			mTxtOpAction.setText(MResource.getIdByName(this, "string", "hint_msg_timeout"));
		}
		return true;
	}

	/**
	 * Ends the check: code 0 counts as success and any other non-negative code as failure. The
	 * outcome is recorded on CollectInfoInstance and on the person extra when present. The flow is
	 * released before leaving. The result screen then starts with the certificate and colour
	 * extras, and this screen finishes so back does not return here.
	 */
	private boolean parseFinishBodyCheck(int iReturn) {
		if (iReturn < 0) {
			// 没有返回代表异常信息
			return false;
		}

		if (BodyCheckFlowInstance.getInstance() != null) {
			BodyCheckFlowInstance.getInstance().Release();
		}
		mTipAnim = null;
		Intent intent = new Intent();
		CollectInfoInstance collectInfoInstance = CollectInfoInstance.getInstance();
		if (collectInfoInstance != null) {
			if (iReturn == 0) {
				collectInfoInstance.setBodySuccess(true);
			} else {
				collectInfoInstance.setBodySuccess(false);
			}
		}
		PersonTask person = (PersonTask) getIntent().getSerializableExtra("person");
		if (person != null) {
			if (iReturn == 0) {
				person.setbBodySuccess(true);
			} else {
				person.setbBodySuccess(false);
			}
		}
		// The UMSP flow (with a person) uploads through its own result screen, the demo through this package's.
		intent.setClass(this, person != null ? com.dalvavex.szt.activity.ResultActivity.class : ResultActivity.class);
		intent.putExtra("person", person);
		intent.putExtra("certtype", strCertType);
		intent.putExtra("validity", strValidity);
		intent.putExtra("certpwd", strCertpwd);
		// Colours are forwarded only when non-empty, so the defaults are sent when the caller gave
		// none.
		if (strBGColor != null && !"".equals(strBGColor)) {
			intent.putExtra("bgcolor", strBGColor);
		}
		if (strTextColor != null && !"".equals(strTextColor)) {
			intent.putExtra("textcolor", strTextColor);
		}
		if (isFaceAuth) {
			intent.putExtra("isFaceAuth", "dao");
		}

		startActivity(intent);

		finish();

		return true;

	}

	/**
	 * Builds a two-frame loop, 300 ms per frame, from the mImgIds pair at index; setOneShot(false)
	 * keeps it cycling, and a later call replaces it with a new drawable.
	 */
	private void runFrame(final View view, int index) {
		mTipAnim = new AnimationDrawable();
		mTipAnim.addFrame(getResources().getDrawable(mImgIds[2 * index]), 300);
		mTipAnim.addFrame(getResources().getDrawable(mImgIds[2 * index + 1]), 300);
		mTipAnim.setOneShot(false);
		view.setBackgroundDrawable(mTipAnim);
		mTipAnim.start();

	}

	/**
	 * Schedules a what=1 message carrying the same action code 5 s later; OnMsg treats it like a
	 * new action message, re-showing the prompt and scheduling again. An action 5 at 0 s thus
	 * repeats at 5 s, 10 s and so on until endCountDown.
	 */
	private void startCountDown(int oText) {
		Message message = new Message();
		message.what = 1;
		message.obj = oText;
		mHandler.sendMessageDelayed(message, 5000);
	}

	/**
	 * Removes every pending what=1 message from the handler queue, including one the check flow
	 * posted that has not been handled yet.
	 */
	private void endCountDown() {
		mHandler.removeMessages(1);
	}
}
