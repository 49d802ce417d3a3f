/*
 * Hosts an embedded camera preview in a portrait-locked screen, checks each captured selfie
 * through a native library and forwards an accepted frame, along with the incoming certificate
 * extras, to the next screen. onCreate reads the extras, sizes a centered 3:4 guide rectangle and
 * wires the two buttons. onResume rebuilds the embedded camera activity on every resume. After a
 * capture the camera view calls AfterTakePicture, which runs the quality check and then either
 * restarts preview or enables the next step, handing the frame's bytes to the native library and
 * opening the next screen. A first-use guide overlay stays up until tapped, and a
 * shared-preferences flag remembers that it was dismissed.
 */
package com.dalvavex.szt.activity;

import android.annotation.SuppressLint;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.drabetec.so.InvokeSoLib;
import com.dalvavex.szt.instance.AfterPictureInterfaceCallBack;
import com.dalvavex.szt.instance.SharedPrefCfgInstance;
import com.dalvavex.szt.util.App;
import com.dalvavex.szt.util.Base64ImgUtil;
import com.dalvavex.szt.util.BmpUtil;
import com.dalvavex.szt.util.DisplayUtil;
import com.dalvavex.szt.util.DrawImageView;
import com.dalvavex.szt.util.GrayBmpUtil;
import com.alderel.umplus.dao.MResource;

/**
 * @ClassName: PictureActivity
 * @Description: 拍照界面
 */
@SuppressLint({"ResourceAsColor", "NewApi"})
public class PictureActivity extends ActivityGroup implements AfterPictureInterfaceCallBack
{
	public static final String JPEGBUF_KEY = "jpgBuf";
	// Guide-rectangle size in pixels, recomputed on every onCreate and kept in statics so other
	// classes can read it.
	public static int DST_CENTER_RECT_WIDTH;
	public static int DST_CENTER_RECT_HEIGHT;
	
	// Same id is used to start and to look up the camera activity, so both calls in
	// _CreateCameraView refer to one hosted instance.
	private static final String CAMERAACTIVITYNAME = "CameraViewActivity_TakeInfo";
	
	// True means the camera button takes a new picture; false means a frame was accepted, and the
	// button then restarts preview instead.
	private boolean initPhoto = true;// 标记是否拍摄新的照片
	
	private String mAccount = "";
	
	// 活体检测-----------------------
	private String strCertType = "";
	private String strValidity = "";
	private String strCertpwd = "";
	private boolean isFaceAuth = false;
	// Counts consecutive failed quality checks; reset to 0 whenever the next step is enabled.
	private short iCheckPhotoCount = 0; // 当前检查次数
	// Once failures reach this count, AfterTakePicture accepts the current frame anyway.
	private short iTotalCheckCount = 20000; // 允许最大检查次数
	// 活体检测-----------------------
	
	private CameraViewActivity mCameraView = null;
	private Button mCameraBtn;// 拍照/重拍按钮
	private Button mNextBtn;// 下一步按钮
	private DrawImageView mGreenSurface;
	
	// 浮窗
	private LinearLayout mFloatLayout;
	private WindowManager.LayoutParams wmParams;
	private WindowManager mWindowManager = null;
	private ImageView mFloatView = null;
	
	// 设置
	private int stylePosition = 0;
	private int styleColor = 0;
	private int styleVoice = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		// Only non-null extras overwrite the empty defaults; isFaceAuth turns true when the key is
		// present, whatever its value.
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
		// Style values are fixed here and only passed on to the next screen.
		stylePosition = 1;
		styleColor = 1;
		styleVoice = 1;
		
		this.setContentView(MResource.getIdByName(this, "layout", "activity_picture"));
		
		// The overlay appears only while the preference flag has never been written.
		if (showFaceReg()) {
			createFloatView();
		}
		
		// 根据屏幕实际高度让样式排版合理
		DST_CENTER_RECT_HEIGHT = DisplayUtil.getScreenMetrics(this).y / 2 ;
		// Half the screen height, floored at 320 dp; e.g. a 1920 px tall screen gives 960, kept if
		// 320 dp converts to fewer pixels.
		if (DST_CENTER_RECT_HEIGHT < DisplayUtil.dip2px(this, 320)) {
			DST_CENTER_RECT_HEIGHT = DisplayUtil.dip2px(this, 320);
		}
		
		// Width is three quarters of the height, so 960 gives 720.
		DST_CENTER_RECT_WIDTH = DST_CENTER_RECT_HEIGHT * 3 / 4;
		
		// Creates the preferences singleton with this context only when none exists yet.
		if (SharedPrefCfgInstance.getInstance() == null) {
			SharedPrefCfgInstance.getInstance(this);
		}
		// 拍照按钮
		mCameraBtn = (Button) this.findViewById(MResource.getIdByName(this, "id", "camera_btn"));
		mCameraBtn.setBackground(this.getBaseContext().getResources()
				.getDrawable(MResource.getIdByName(this, "drawable", "photonormal")));// 设置按钮背景
		mCameraBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_OnCameraBtnClick();
			}
		});
		// 添加下一步按钮
		mNextBtn = (Button) this.findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
		mNextBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_OnNextBtnClick();
			}
		});
		// 保持屏幕常亮
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
	}
	
	@Override
	protected void onResume()
	{
		super.onResume();
		if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT){  
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);// 强制为竖屏
		} 
		
		// Each resume starts over: next step disabled until a new frame passes.
		if (mCameraBtn != null) {
			initPhoto = true;
		}
		if (mNextBtn != null) {
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
		}
		// The camera view is rebuilt on every resume; the app exits if hosting it fails.
		if (!this._CreateCameraView()) {
			App.ExitApp();
		}
		if (SharedPrefCfgInstance.getInstance() != null && !SharedPrefCfgInstance.getInstance().IsInit()) {
			SharedPrefCfgInstance.getInstance().Init();
		}
		if (InvokeSoLib.getInstance() != null) {
			InvokeSoLib.getInstance().Init();
		}
		
		// Turned on here and off in onPause, so the setting only holds while this screen is in
		// front.
		App.setLockScreenAndPattern(PictureActivity.this, true);
	}
	
	@Override
	protected void onPause()
	{
		super.onPause();
		App.setLockScreenAndPattern(PictureActivity.this, false);
	}
	
	@Override
	protected void onDestroy()
	{
		// Removes the overlay if it was never dismissed, so the view does not stay attached to the
		// window manager after this activity is gone.
		if (mFloatLayout != null && mWindowManager != null) {
			mWindowManager.removeViewImmediate(mFloatLayout);
			mFloatLayout = null;
		}
		super.onDestroy();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// Returns true without adding any items.
		return true;
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// App's handlers get the first chance to consume keys; only unconsumed ones reach the
		// default handling.
		if (App.onKeyDown(this, keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event)
	{
		if (App.dispatchKeyEvent(this, event)) {
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		// Only logs the preview surface bounds; it relies on mCameraView having been set in
		// onResume.
		SurfaceView mSurfaceView = (SurfaceView) mCameraView.findViewById(MResource.getIdByName(this, "id", "SurfaceView1"));
		android.util.Log.i("CameraPreview", mSurfaceView.getLeft() + " " + mSurfaceView.getTop() + " " + mSurfaceView.getRight() + " "
				+ mSurfaceView.getBottom());
		android.util.Log.i("CameraPreview", mSurfaceView.getHeight() + " " + mSurfaceView.getWidth());
	}
	
	// 拍照完成回调函数
	@Override
	public boolean AfterTakePicture()
	{
		// Always returns true; the outcome is applied through _IsNextOperationAbled.
		if (!this._CheckSelfPhoto()) {
			// 拍的次数加一
			iCheckPhotoCount++;
			// E.g. the 20000th consecutive failure is accepted and moves on.
			if (iCheckPhotoCount >= iTotalCheckCount) {
				android.util.Log.i("CameraPreview", "自动重拍次数到达上限");
				this._IsNextOperationAbled(true);
				return true;
			}
			android.util.Log.i("CameraPreview", "自动重拍");
			// A failure restarts preview so another attempt can be made.
			_IsNextOperationAbled(false);
			return true;
		}
		_IsNextOperationAbled(true);
		return true;
	}
	
	private boolean _CreateCameraView()
	{
		LocalActivityManager Mgr = this.getLocalActivityManager();
		if (Mgr == null)
			return false;
		
		Intent CameraViewIntent = new Intent(this, CameraViewActivity.class);
		// Combined flags let repeated starts under the same id bring that activity forward instead
		// of stacking new ones.
		CameraViewIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
		Mgr.startActivity(CAMERAACTIVITYNAME, CameraViewIntent);
		
		FrameLayout fLayout = ((FrameLayout) this.findViewById(MResource.getIdByName(this, "id", "CameraActivity_TakeInfo")));
		if (fLayout == null)
			return false;
		// Cleared so that repeated resumes do not stack several camera decor views.
		fLayout.removeAllViews();
		
		mCameraView = (CameraViewActivity) Mgr.getActivity(CAMERAACTIVITYNAME);
		if (mCameraView == null)
			return false;
		
		// 设置参数
		mCameraView.setmCurFrame(null);
		// The callback is registered only once, on the first hosting.
		if (mCameraView.getAfterPictureCallback() == null)
			mCameraView.setAfterPictureCallback(this);
		
		// 设置遮罩层
		mGreenSurface = (DrawImageView) mCameraView.findViewById(MResource.getIdByName(this, "id", "GreenSurface"));
		
		// Passing no view centers the rectangle on the whole screen.
		Rect screenCenterRect = _createCenterScreenRect(DST_CENTER_RECT_WIDTH, DST_CENTER_RECT_HEIGHT, null);
		mGreenSurface.setCenterRect(screenCenterRect);
		if (mGreenSurface != null) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mGreenSurface.getLayoutParams();
			lp.setMargins(0, 0, 0, 0);
			mGreenSurface.setLayoutParams(lp);
			mGreenSurface.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
			mGreenSurface.setVisibility(View.VISIBLE);
		}
		
		// The embedded activity's decor view is placed in this layout, which makes the camera
		// appear inside this screen.
		View v = mCameraView.getWindow().getDecorView();
		fLayout.addView(v);
		
		return true;
	}
	
	// 相机点击事件
	private boolean _OnCameraBtnClick()
	{
		if (mCameraView == null)
			return false;
		if (mCameraBtn == null)
			return false;
		// Disabled until _IsNextOperationAbled re-enables it at the end of either branch.
		mCameraBtn.setClickable(false);
		if (!initPhoto) {// 重新预览
			Log.i("CameraPreview", "预览");
			_IsNextOperationAbled(false);
		} else {
			// 调用自定义拍照函数
			mCameraView.takeRectPicture();
			Log.i("CameraPreview", "拍照");
		}
		return true;
	}
	
	// 下一步点击事件
	private boolean _OnNextBtnClick()
	{
		if (mCameraView != null) {
			// A failed capture leaves the frame null, which shows a toast and stays on this
			// screen.
			Bitmap sCurFrame = mCameraView.getCurFrame();
			if (sCurFrame == null) {// 拍照失败时，sCurFrame为null
				Toast.makeText(this, getResources().getString(MResource.getIdByName(this, "string", "picture_none")), Toast.LENGTH_SHORT).show();
				return false;
			}
			if (InvokeSoLib.getInstance() != null) {
				// The frame is converted to bytes by BmpUtil and stored in the native library
				// before leaving.
				InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(BmpUtil.Bitmap2Bytes(sCurFrame));
			}
			showNextActivity();
		}
		return true;
	}
	
	// 改变预览，拍照按钮状态
	private void _IsNextOperationAbled(boolean isAbled)
	{
		if (mCameraView == null)
			return;
		// True accepts the frame: it resets the failure count, hides the guide and calls
		// _OnNextBtnClick at once, so an accepted photo moves straight to the next screen.
		if (isAbled) {// 如果为预览，则改变“下一步”状态
			iCheckPhotoCount = 0;
			mGreenSurface.setVisibility(View.INVISIBLE);
			mNextBtn.setAlpha(1.f);
			mNextBtn.setClickable(true);
			initPhoto = false;
			this._OnNextBtnClick();
		} else {
			// False restarts preview, clears the frame and disables the next step.
			mCameraView.startPreview();
			mCameraView.setmCurFrame(null);
			mGreenSurface.setVisibility(View.VISIBLE);
			// 改变“下一步”状态
			mNextBtn.setAlpha(0.5f);
			mNextBtn.setClickable(false);
			initPhoto = true;
		}
		// 改变拍照按钮状态
		mCameraBtn.setClickable(true);
	}
	
	// 检查自拍照是拍摄的质量是否合格
	private boolean _CheckSelfPhoto()
	{
		// Without the native library nothing is checked and false is returned, which counts as a
		// failed attempt.
		if (InvokeSoLib.getInstance() != null) {
			// 用灰度图像数据检查人脸
			GrayBmpUtil gray = new GrayBmpUtil();
			// The current frame is converted to grayscale pixels and dimensions for the native
			// check.
			gray.PutImg(mCameraView.getCurFrame());
			int iReturn = InvokeSoLib.getInstance().checkSelfPhotoGrayBuffer(gray.getGrayImg(), gray.getGrayWidth(), gray.getGrayHeight());
			Log.i("CameraPreview", "========" + iReturn);
			// 0 passes; 1 to 5 show a matching hint; negative shows a general error; any other
			// positive value fails silently.
			if (iReturn >= 0) {
				if (iReturn == 0)
					return true;
				else if (iReturn == 1)
					Toast.makeText(this, getResources().getString(MResource.getIdByName(this, "string", "picture_face_size")), Toast.LENGTH_SHORT)
							.show();
				else if (iReturn == 2)
					Toast.makeText(this, getResources().getString(MResource.getIdByName(this, "string", "picture_face_pose")), Toast.LENGTH_SHORT)
					.show();
				else if (iReturn == 3)
					Toast.makeText(this, getResources().getString(MResource.getIdByName(this, "string", "picture_face_position")), Toast.LENGTH_SHORT)
							.show();
				else if (iReturn == 4)
					Toast.makeText(this, getResources().getString(MResource.getIdByName(this, "string", "picture_face_more")), Toast.LENGTH_SHORT)
					.show();
				else if (iReturn == 5)
					Toast.makeText(this, getResources().getString(MResource.getIdByName(this, "string", "picture_face_none")), Toast.LENGTH_SHORT)
							.show();
			} else {
				Toast.makeText(this, getResources().getString(MResource.getIdByName(this, "string", "picture_error")), Toast.LENGTH_SHORT)
						.show();
			}
		}
		// Every outcome except 0 ends here as a failure.
		return false;
	}
	
	private Rect _createCenterScreenRect(int w, int h, View v)
	{
		int x1 = 0, y1 = 0;
		android.util.Log.i("CameraPreview", "目标矩形宽高 w：" + w + " h:" + h);
		// Falls back to the screen center when no view is given or it has no size yet; e.g.
		// 1080x1920 with w=720, h=960 gives (180,480)-(900,1440).
		if (v == null || v.getHeight() <= 0 || v.getWidth() <= 0) {
			x1 = DisplayUtil.getScreenMetrics(this).x / 2 - w / 2;
			y1 = DisplayUtil.getScreenMetrics(this).y / 2 - h / 2;
		} else {
			x1 = v.getWidth() / 2 + v.getLeft() - w / 2;
			y1 = v.getHeight() / 2 + v.getTop() - w / 2;
		}
		int x2 = x1 + w;
		int y2 = y1 + h;
		android.util.Log.i("CameraPreview", "目标矩形：" + x1 + ":" + y1 + ":" + x2 + ":" + y2);
		return new Rect(x1, y1, x2, y2);
	}
	
	// 是否首次使用
	private boolean showFaceReg()
	{
		// The -1 default means the flag was never saved.
		SharedPreferences sharedPreferences = this.getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);
		int savedVersionCode = sharedPreferences.getInt("faceregpicture", -1);
		if (savedVersionCode == -1)
			return true;
		else
			return false;
	}
	
	// 添加提醒
	private void createFloatView()
	{
		wmParams = new WindowManager.LayoutParams();
		// The overlay is added directly to the window manager, so it must be removed explicitly by
		// the button or in onDestroy.
		mWindowManager = (WindowManager) this.getWindowManager();
		// 设置窗口初始停靠位置
		wmParams.x = 0;
		wmParams.y = 0;
		// 设置悬浮窗口长宽数据
		wmParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The overlay fills the whole window until reg_btn is tapped or the screen is destroyed.
		wmParams.height = WindowManager.LayoutParams.MATCH_PARENT;
		
		LayoutInflater inflater = this.getLayoutInflater();
		// 获取浮动窗口视图所在布局
		mFloatLayout = (LinearLayout) inflater.inflate(MResource.getIdByName(this, "layout", "face_reg_picture"), null);
		// 添加mFloatLayout
		mWindowManager.addView(mFloatLayout, wmParams);
		mFloatView = (ImageView) mFloatLayout.findViewById(MResource.getIdByName(this, "id", "reg_btn"));
		// 浮动窗口按钮
		mFloatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// The null check keeps repeated taps from removing the view twice.
				if (mFloatLayout != null) {
					mWindowManager.removeView(mFloatLayout);
					mFloatLayout = null;
					setGuided();
				}
			}
		});
	}
	
	/**
	 * 保存已显示过提醒的标记
	 */
	private void setGuided()
	{
		SharedPreferences preferences = getSharedPreferences("alderel_settings", Context.MODE_PRIVATE);
		// showFaceReg only tests for -1, so any stored value hides the overlay afterwards.
		int presentVersionCode = 1;
		try {
			SharedPreferences.Editor editor = preferences.edit();
			editor.putInt("faceregpicture", presentVersionCode);
			// commit writes synchronously before the method returns.
			editor.commit();
		} catch (Exception e) {
			Toast.makeText(this, "获取应用程序版本号失败!", Toast.LENGTH_SHORT).show();
		}
	}
	
	// 存数据
	private void setSelfPhoto(String selfPhoto)
	{
		if (InvokeSoLib.getInstance() != null) {
			// The Base64 string is decoded to bytes before it is handed to the native library.
			InvokeSoLib.getInstance().setSelfPhotoJpgBuffer(Base64ImgUtil.GenerateImageByte(selfPhoto));
		}
		showNextActivity();
	}
	
	@SuppressWarnings("deprecation")
	private void showNextActivity()
	{
		// Reuses the incoming intent, so its original extras travel along, with same-named keys
		// replaced by this bundle.
		Intent intent = this.getIntent();
		intent.setClass(PictureActivity.this, AuthActivity.class);
		Bundle bundle = new Bundle();
		bundle.putInt("stylePosition", stylePosition);
		bundle.putInt("styleColor", styleColor);
		bundle.putInt("styleVoice", styleVoice);
		bundle.putString("certtype", strCertType);
		bundle.putString("validity", strValidity);
		bundle.putString("certpwd", strCertpwd);
		if (isFaceAuth)// 活体检测则选择活体认证界面
		{
			// This class only checks whether the key is present, so the value itself is not read
			// here.
			bundle.putString("isFaceAuth", "dao");
		}
		intent.putExtras(bundle);
		startActivity(intent);
		// Finishing removes this screen, so going back skips it.
		PictureActivity.this.finish();
	}
}
