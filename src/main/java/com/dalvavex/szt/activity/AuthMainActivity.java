/*
 * Collects a person's name and ID-card number, checks them, and fetches a task GUID from a web
 * service. It then passes all three to PictureActivity for the next capture step. onCreate fills
 * and locks the two fields from the stored login account and the intent extras, and may submit
 * right away. The Next button, the permission callback and that auto-submit all go through
 * OnNextBtnClick, which runs the request on a worker thread and posts every dialog and toast back
 * through a main-looper Handler. Shared state lives in statics on CardScanActivity, the
 * CollectInfoInstance singleton, and UniTrust.sLock together with Result for the cancel outcome.
 */
package com.dalvavex.szt.activity;

import BASE64.BASE64Encoder;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.drabetec.activity.BaseActivity;
import com.drabetec.activity.PictureActivity;
import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.util.CheckPermServer;
import com.drabetec.util.DisplayUtil;
import com.intsig.idcardscancaller.CardScanActivity;
import com.dalvavex.szt.struct.PersonTask;
import com.dalvavex.szt.util.App;
import com.alderel.umplus.activity.DaoActivity;
import com.alderel.umplus.dao.AccountDao;
import com.alderel.umplus.dao.MResource;
import com.alderel.umplus.dao.Result;
import com.alderel.umplus.dao.UniTrust;
import com.alderel.umplus.model.Account;
import com.alderel.umplus.util.WebClientUtil;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.json.JSONObject;

public class AuthMainActivity extends BaseActivity
        implements ActivityCompat.OnRequestPermissionsResultCallback
{
    /**
     * Intent extra key under which the PersonTask is handed to PictureActivity.
     */
    public final static String PERSONTASK = "person";
	
    private CheckPermServer mCheckPermServer;
    private AccountDao mAccountDao = null;
    private ProgressDialog progDialog = null;
	
    /**
     * Portrait from a scanned card, taken from CardScanActivity.bmHeadPhoto in onCreate. When it
     * is null, the normal flow falls back to the account's stored ID photo.
     */
    private Bitmap bHeadPhoto = null;
	
    private String mAccount = "";
    
    private String strProviderName = "";
    private String strSelfPhoto = "";
    private int stylePosition = 0;
    private int styleColor = 0;
    private int styleVoice = 1;
    /**
     * Forwarded unchanged to PictureActivity as "actionNum". It keeps this default of 3 unless the
     * caller supplies an int extra.
     */
    private int actionNum = 3;//活体动作数目
    private String strLoginAccount = "";
    private String strLoginId = "";
    private String strTaskGuid = "";
    
    private String strCertType = "";
    private String strValidity = "";
    private String strCertpwd = "";
	/**
	 * Only the exact value "false" changes behaviour: it makes onCreate and the permission
	 * callback submit at once, whatever the account status.
	 */
	private String strAuthFlag = "";//是否激活后直接人脸登陆标志
    
	private String strBGColor = "#000000";
	private String strTextColor = "#ffffff";
	/**
	 * These three flags are compared with "true" by string equality, so any other value, including
	 * a different case, counts as false.
	 */
	private String strPersonNameEditFlag = "true";
	private String strPersonIDEditFlag = "true";
	private String strPersonIDDisplayFlag = "false";
	private boolean isDebug = false;
	private String msgLoginAccount = "";
	private String msgLoginId = "";
	/**
	 * Set when the "isFaceAuth" extra is present with any value. It picks the login-free GUID
	 * request, the scanned photo source and the reset flag on the task.
	 */
	private boolean isFaceAuth = false;//是否为人脸激活
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
    	// The stored login account may be null here; mAccount then stays empty.
    	super.onCreate(savedInstanceState);
        
        getIntent();
        strSelfPhoto = "";
        stylePosition = 1;
        styleColor = 1;
        styleVoice = 1;
    	mAccountDao = new AccountDao(this);
		
		Account ac = mAccountDao.getLoginAccount();
		if(ac != null)
			mAccount = ac.getName();
        // The custom title feature must be requested before setContentView, or Android throws when
        // the content is added.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(MResource.getIdByName(this, "layout", "activity_auth_main"));
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, MResource.getIdByName(this, "layout", "alderel_title"));
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);  
        ((TextView)findViewById(MResource.getIdByName(this, "id", "header_text"))).setText("身份审核");
        
        // The extras read here are the same keys that scanCard sends to CardScanActivity, so a
        // round trip through the scanner can restore them.
        Bundle b = getIntent().getExtras();
        if(b != null)
        {
	        if(b.getString("account") != null)
	        	strLoginAccount = b.getString("account");	        
	        
	        if(b.getString("certtype") != null)
	        {
	        	strCertType = b.getString("certtype");
	        }
	        if(b.getString("validity") != null)
	        {
	        	strValidity = b.getString("validity");
	        }
	        if(b.getString("certpwd") != null)
	        {
	        	strCertpwd = b.getString("certpwd");
	        }
	        if(b.getString("isFaceAuth") != null)
	        {
	        	isFaceAuth = true;
	        }
	        if(b.getString("authFlag") != null)
	        {
	        	strAuthFlag = b.getString("authFlag");
	        }
	        // An empty colour string is skipped, because Color.parseColor would throw on it. The
	        // stored value is later forwarded to PictureActivity.
	        if(b.getString("bgcolor") != null && !"".equals(b.getString("bgcolor")))
	        {
	        	strBGColor = b.getString("bgcolor");
	        	findViewById(MResource.getIdByName(this, "id", "topbg")).setBackgroundColor(Color.parseColor(b.getString("bgcolor")));
			}
			if(b.getString("textcolor") != null && !"".equals(b.getString("textcolor")))
			{
				strTextColor = b.getString("textcolor");
				((TextView)findViewById(MResource.getIdByName(this, "id", "header_text"))).setTextColor(Color.parseColor(b.getString("textcolor")));
			}
			if(b.getString("personNameEditFlag") != null)
			{
				strPersonNameEditFlag = b.getString("personNameEditFlag");
			}
			if(b.getString("personIDEditFlag") != null)
			{
				strPersonIDEditFlag = b.getString("personIDEditFlag");
			}
			if(b.getString("personIDDisplayFlag") != null)
			{
				strPersonIDDisplayFlag = b.getString("personIDDisplayFlag");
			}
			if(b.containsKey("isDebug"))
	        {
	        	isDebug = b.getBoolean("isDebug");
	        }
			if(b.containsKey("actionNum"))
			{
				actionNum = b.getInt("actionNum");
			}
		}
        
        // showActInfo runs before the loginAccount/loginId block below, so caller-supplied values
        // overwrite the account's stored name and ID.
        if(!isFaceAuth)//普通激活
        {
        	showActInfo();    
        }
        //获取浮动内容
        if(b != null)
        {
        	if(b.getString("loginAccount") != null)
        	{
        		msgLoginAccount = b.getString("loginAccount");	
        	}
	        if(b.getString("loginId") != null)
	        {
	        	msgLoginId = b.getString("loginId");
	        }
	        // Both values must be non-empty before either field is touched. Supplying only one
	        // leaves the fields as showActInfo set them.
	        if(!msgLoginAccount.equals("") && !msgLoginId.equals(""))
	        {
	        	EditText ed = (EditText)findViewById(MResource.getIdByName(this, "id", "person_name"));
	        	ed.setText(msgLoginAccount);
	        	String strActLoginId = msgLoginId;
	        	// The masked text keeps the first three and last four characters, so the length is
	        	// unchanged. For example, an 18-character ID becomes its first three characters,
	        	// eleven asterisks and its last four. OnNextBtnClick rebuilds this exact string to
	        	// recognise an unedited field.
	        	if(msgLoginId.length() == 15)
	        	{
	        		strActLoginId = msgLoginId.substring(0, 3) + "********";
	        		strActLoginId += msgLoginId.substring(11);
	        	}
	        	else if(msgLoginId.length() == 18)
	        	{
	        		strActLoginId = msgLoginId.substring(0, 3) + "***********";
	        		strActLoginId += msgLoginId.substring(14);
	        	}
	        	EditText ed2 = (EditText)findViewById(MResource.getIdByName(this, "id", "person_id"));
	        	if("true".equals(strPersonIDDisplayFlag))
	        	{
	        		ed2.setText(strActLoginId);
	        	}
	        	else
	        	{
	        		ed2.setText(msgLoginId);
	        	}
	        	if(!isFaceAuth)//普通激活
	        	{
		        	// Status 1 follows the edit flags. Statuses 2 to 4 lock both fields unless
		        	// isDebug is set. Any other status leaves the fields as they are.
		        	if(ac.getStatus() == 1)
					{
						if("true".equals(strPersonNameEditFlag))//姓名是否可编辑，默认可编辑
						{
							ed.setFocusable(true); 
							ed.setEnabled(true);
						}
						else
						{
							ed.setFocusable(false); 
							ed.setEnabled(false);
							ed.setFocusableInTouchMode(false);
						}
						if("true".equals(strPersonIDEditFlag))//身份证号是否可编辑，默认可编辑
						{
							ed2.setFocusable(true); 
							ed2.setEnabled(true);
						}
						else
						{
							// Even when ID editing is turned off, the field stays editable if no
							// ID was supplied, so the user can still type one.
							if(!msgLoginId.equals(""))
							{
								ed2.setFocusable(false); 
								ed2.setEnabled(false);
								ed2.setFocusableInTouchMode(false);
							}
							else
							{
								ed2.setFocusable(true); 
								ed2.setEnabled(true);
							}
						}
					}
					else if(ac.getStatus() == 2 || ac.getStatus() == 3 || ac.getStatus() == 4)			
					{	
						if(!isDebug)//非调试模式，则姓名和身份证号不可编辑
						{
							ed.setFocusable(false); 
							ed.setEnabled(false);	
							ed.setFocusableInTouchMode(false);
							ed2.setFocusable(false); 
							ed2.setEnabled(false);
							ed2.setFocusableInTouchMode(false);
						}
						else//调试模式，则姓名和身份证号可编辑性根据配置文件字段设置
						{
							if("true".equals(strPersonNameEditFlag))//姓名是否可编辑，默认可编辑
							{
								ed.setFocusable(true); 
								ed.setEnabled(true);
							}
							else
							{
								ed.setFocusable(false); 
								ed.setEnabled(false);
								ed.setFocusableInTouchMode(false);
							}
							if("true".equals(strPersonIDEditFlag))//身份证号是否可编辑，默认可编辑
							{
								ed2.setFocusable(true); 
								ed2.setEnabled(true);
							}
							else
							{
								if(!msgLoginId.equals(""))
								{
									ed2.setFocusable(false); 
									ed2.setEnabled(false);
									ed2.setFocusableInTouchMode(false);
								}
								else
								{
									ed2.setFocusable(true); 
									ed2.setEnabled(true);
								}
							}
						}
					}
	        	}
	        }     
        }
        // The scanner leaves its portrait in a static field, which is how a scan result reaches
        // this newly started instance.
        if(CardScanActivity.bmHeadPhoto != null)//在线识别身份证调用
		{
			bHeadPhoto = CardScanActivity.bmHeadPhoto;//人像
		}
        if(bHeadPhoto != null)//扫描身份证成功返回，将照片显示出来
		{
			findViewById(MResource.getIdByName(this, "id", "list_image")).setVisibility(View.VISIBLE);
			((ImageView)findViewById(MResource.getIdByName(this, "id", "list_image"))).setImageBitmap(bHeadPhoto);
			((ImageView)findViewById(MResource.getIdByName(this, "id", "list_image"))).invalidate();
			findViewById(MResource.getIdByName(this, "id", "imgViewPhoto")).setVisibility(View.VISIBLE);
		}
        else
		{
			findViewById(MResource.getIdByName(this, "id", "list_image")).setVisibility(View.GONE);
			findViewById(MResource.getIdByName(this, "id", "imgViewPhoto")).setVisibility(View.GONE);
		}
        // Tapping the photo starts a new scan and closes this screen.
        ImageView photoBack = (ImageView)findViewById(MResource.getIdByName(this, "id", "imgViewPhoto"));
        photoBack.setOnClickListener(new View.OnClickListener() 
        {
			@Override
			public void onClick(View v) 
			{
				scanCard();
			}
			
        });
	    
        
        
        // The dialog button sets result code 1 and closes the screen.
        mCheckPermServer = new CheckPermServer(this, new DialogInterface.OnClickListener() 
		{
			public void onClick(DialogInterface dialog, int which) 
			{
				setResult(1);
				finish();
			}
		});
	    // Auto-submit happens here only when permissionSet returns false; otherwise
	    // onRequestPermissionsResult decides. At most one of the two calls below fires, because
	    // the first requires authFlag other than "false" and the second requires exactly "false".
	    if (!mCheckPermServer.permissionSet(AuthMainActivity.this, CheckPermServer.PERMISSION_LAUNCH)) 
	    {  	
        	if(!isFaceAuth)
        	{
		    	// The account is read again from the DAO here; the local ac from above is not
		    	// reused.
		    	if(mAccountDao.getLoginAccount().getStatus() == 2
		    			|| mAccountDao.getLoginAccount().getStatus() == 3
		    			|| mAccountDao.getLoginAccount().getStatus() == 4)
		    	{
		    		if(!isDebug && !"false".equals(strAuthFlag))
		    		{
		    			OnNextBtnClick();
		    		}
		    	}
        	}
	    	if("false".equals(strAuthFlag))//激活后调用人脸
	    	{
	    		OnNextBtnClick();
	    	}
	    }

        ImageView btnNext = (ImageView)findViewById(MResource.getIdByName(this, "id", "login_btn_next"));
        btnNext.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View v) 
			{
				OnNextBtnClick();
			}
        });
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // The sizes are recorded only once focus arrives, when the root view has been laid out and
        // reports real dimensions.
        if (hasFocus && CollectInfoInstance.getInstance() !=null) {
            CollectInfoInstance.getInstance()
                    .setsHeight(DisplayUtil.getRootView(this).getHeight());
            CollectInfoInstance.getInstance()
                    .setsWidth(DisplayUtil.getRootView(this).getWidth());
        }
    }

    @Override
	public boolean onCreateOptionsMenu(Menu menu) 
	{
		// Returning true with no items shows an empty options menu.
		return true;
	}
	
    @Override
	public boolean onOptionsItemSelected(MenuItem item) 
	{
		switch (item.getItemId()) 
		{

		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) 
    {
	    // Back goes through showExitFrame so that the cancel result is published; other keys go to
	    // App first, then to the framework.
	    if((keyCode == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN))
	    {
	    	onBackPressed();
	    	
        	return true;
	    }
	    
        if (App.onKeyDown(this, keyCode, event)) {
            return true;
        }
	    
    	return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
	{
        // App gets first refusal on every key event; returning true stops the normal dispatch.
        if (App.dispatchKeyEvent(this, event)) {
            return true;
        }

        return super.dispatchKeyEvent(event);
	}
	
    @Override
    protected void onResume() 
    {   	
    	super.onResume();
    	
    	// The screen is pinned to portrait each time it resumes.
    	if(getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
    		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // Paired with the call in onPause, so the setting is on only while this screen is in the
        // foreground.
        App.setLockScreenAndPattern(this, true);
    }
	
    @Override
    protected void onPause() 
    {
        App.setLockScreenAndPattern(this, false);

    	super.onPause();
    }
	
	@Override
	protected void onStop()
	{	
	    super.onStop();
	}

	@Override
	public void onBackPressed()
	{
		showExitFrame();
	}
	
    private void showExitFrame()
    {
        // strFormat is built but not passed on; only the JSON put into Result reaches other code.
        String resultStatus = "1";
        String result = "操作取消";
        String strFormat = String.format("resultStatus=%s&result=%s", resultStatus, result);
        JSONObject jo = new JSONObject();
		jo.put("returnCode", 10030);
		jo.put("returnMsg", "操作取消");
        // This result is stored whether or not the notify below runs.
        Result.setPayResult(jo.toString());
	    
        // notifyAll must be called while holding UniTrust.sLock, or it throws
        // IllegalMonitorStateException. The cancel result (returnCode 10030) is stored before the
        // notify, so any thread waiting on the lock sees it when it wakes. DaoActivity's face
        // check reads the result itself once the screens have closed.
        if(!DaoActivity.bFaceAuth)
        {
	        synchronized (UniTrust.sLock)
	        {
		        try
		        {
		        	UniTrust.sLock.notifyAll();
		        }
		        catch(Exception e)
		        {
		        }
	        }
        }
        
        finish();
    }
    
    @Override
    protected void onDestroy() 
    {
    	super.onDestroy();
    }

    /**
     * Loads the stored identity name and code into the fields. Status 1 unlocks both and status 2
     * locks both. Other statuses leave the layout's defaults, which onCreate may still change.
     */
    private void showActInfo()
    {
    	EditText ed = (EditText)findViewById(MResource.getIdByName(this, "id", "person_name"));
    	EditText ed2 = (EditText)findViewById(MResource.getIdByName(this, "id", "person_id"));
    	
    	ed.setText(mAccountDao.getLoginAccount().getIdentityName());
		ed2.setText(mAccountDao.getLoginAccount().getIdentityCode());
		
		if(mAccountDao.getLoginAccount().getStatus() == 1)
		{
			ed.setFocusable(true);
			ed.setEnabled(true);
			ed2.setFocusable(true);
			ed2.setEnabled(true);
		}
		else if(mAccountDao.getLoginAccount().getStatus() == 2)			
		{
			ed.setFocusable(false);
			ed.setEnabled(false);
			ed2.setFocusable(false);
			ed2.setEnabled(false);
		}
    }
    
    private void OnNextBtnClick()
    {   
		EditText ed = (EditText)findViewById(MResource.getIdByName(this, "id", "person_name"));
		// The trimmed text is what gets checked and submitted; the null test cannot be true after
		// toString.
		String loginAccount = ed.getText().toString().trim();
		if(null == loginAccount || "".equals(loginAccount))
		{
	        Toast.makeText(this, "您尚未输入姓名，无法登录！", Toast.LENGTH_SHORT).show();	        
	        return;
		}
		
		// isPersonName accepts an empty string, so the empty check above is what rejects a blank
		// name.
		boolean nameResult = isPersonName(loginAccount);
        if(!nameResult)
        {
        	Toast.makeText(this, "姓名只能包含中文、字母和数字，请重新输入！", Toast.LENGTH_SHORT).show();
			
        	return;
        }
		
		
		EditText ed2 = (EditText)findViewById(MResource.getIdByName(this, "id", "person_id"));
		String edloginId = ed2.getText().toString().trim();
		//获取当前所显示的身份证号
		if("true".equals(strPersonIDDisplayFlag) && msgLoginId != null && !"".equals(msgLoginId))
		{
			String strActLoginId = msgLoginId;
        	if(msgLoginId.length() == 15)
        	{
        		strActLoginId = msgLoginId.substring(0, 3) + "********";
        		strActLoginId += msgLoginId.substring(11);
        	}
        	else if(msgLoginId.length() == 18)
        	{
        		strActLoginId = msgLoginId.substring(0, 3) + "***********";
        		strActLoginId += msgLoginId.substring(14);
        	}
        	if(strActLoginId.equals(edloginId))
        	{
        		edloginId = msgLoginId;
        	}
		}
		
		final String loginId = edloginId;
		
		if(null == loginId || "".equals(loginId))
        {
	        Toast.makeText(this, "您尚未输入身份证号码，无法登录！", Toast.LENGTH_SHORT).show();	        
	        return;
        }
        
        // Accepts 15 or 18 characters where all but the last are digits and the last is a digit or
        // X/x. For example, 17 digits followed by X pass, and 16 digits fail.
        boolean bValid = isPersonNO(loginId);
        if(!bValid)
        {
	        Toast.makeText(this, "身份证号码格式不正确，请重新输入！", Toast.LENGTH_SHORT).show();
            
            return;
        }
        
        // Focus is cleared and the keyboard hidden before the blocking progress dialog appears.
        ed.clearFocus();
		ed2.clearFocus();
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);   
        imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
        
		showProgDlg("数据提交中...");
        // The worker thread must not touch views, so every dialog and toast change is posted
        // through this main-looper Handler.
        final Handler handler = new Handler(getMainLooper());
        new Thread(new Runnable()
		{
			public void run() 
			{
				try
				{
					handler.post(new Runnable()
				    {
				        public void run()
				        {
				        	changeProgDlg("获取流水号中...");
				        }
				    });
					// Face activation uses the request that needs no login, and normal activation
					// uses the logged-in one. Both return a JSON string with returnCode, returnMsg
					// and result.
					String response = "";
					if(isFaceAuth)
					{
						response = GetTaskGUIDWithoutLogin();			    		
			    	}
			    	else
			    	{
			    		response = GetTaskGUID();			    			
			    	}
					JSONObject jb = JSONObject.fromObject(response);
					final String resultStr = jb.getString("returnCode");
					final String strResultMsg = jb.getString("returnMsg");	
					final String strErr = WebClientUtil.getUMSPRetMsg(resultStr, strResultMsg);
					// Only returnCode "0" proceeds. Any other code shows the message built by
					// getUMSPRetMsg from the code and its text.
					if(resultStr.equals("0"))
					{
						handler.post(new Runnable()
					    {
					        public void run()
					        {
								closeProgDlg();				
					        }
					    });
						String personHeadPhoto = "";
						// Normal flow: the scanned portrait as Base64 PNG if there is one,
						// otherwise the account's stored ID photo.
						if(!isFaceAuth)//普通激活
						{
							if(bHeadPhoto == null)//未传入证件照
							{
								Account curAct = mAccountDao.getLoginAccount();
								if(curAct != null)
									personHeadPhoto = curAct.getCopyIDPhoto();
							}
							else//传入证件照
							{
								personHeadPhoto = BASE64Encoder.encode(Bitmap2Bytes(bHeadPhoto));
							}
						}
						else	
						{
							// Face flow: a non-empty static string from the scanner wins. An empty
							// string falls back to the scanned portrait, and null gives an empty
							// photo.
							if(CardScanActivity.strCopyIDPhoto == null)
							{
								personHeadPhoto = "";
							}
							else if(!"".equals(CardScanActivity.strCopyIDPhoto))//激活成功
							{
								personHeadPhoto = CardScanActivity.strCopyIDPhoto;
							}
							else//激活失败
							{
								if(bHeadPhoto != null)
								{
									personHeadPhoto = BASE64Encoder.encode(Bitmap2Bytes(bHeadPhoto));
								}
							}
						}
						handler.post(new Runnable()
						{
							public void run()
							{
							}
						});
						
						// "result" is itself a JSON string that holds taskGUID.
						String data = jb.getString("result");
						JSONObject jbdata = JSONObject.fromObject(data);
						String taskGuid = jbdata.getString("taskGUID");
					   	// The same values go both into the PersonTask extra and into the
					   	// CollectInfoInstance singleton, so the next screen can read either one.
					   	PersonTask person = new PersonTask();
			        	person.setStrPersonName(loginAccount);
			        	person.setStrPersonId(loginId);
			        	person.setStrTaskGuid(taskGuid);
			        	person.setStrAccountName(strLoginAccount);
			        	person.setStrCopyIDPhoto(personHeadPhoto);
			        	// The reset flag is true only in face activation.
			        	if(isFaceAuth)//重置流水
			        	{
			        		person.setbReset(true);
			        	}
			        	else//不重置流水
	        			{
			        		person.setbReset(false);
			        	}
			        	CollectInfoInstance.getInstance().setName(loginAccount);
			        	CollectInfoInstance.getInstance().setIdcard(loginId);
			        	CollectInfoInstance.getInstance().setStrAccountName(strLoginAccount);
			        	CollectInfoInstance.getInstance().setStrCopyIDPhoto(personHeadPhoto);
			        	CollectInfoInstance.getInstance().setStrTaskGuid(taskGuid);
			        	if(isFaceAuth)//重置流水
			        	{
			        		CollectInfoInstance.getInstance().setbReset(true);
			        	}
			        	else//不重置流水
	        			{
			        		CollectInfoInstance.getInstance().setbReset(false);
			        	}
						
			        	// Certificate parameters, colours, the face marker and the action count
			        	// are passed on. Colours are added only when they are non-empty.
			        	Intent intent = new Intent();
			        	intent.setClass(AuthMainActivity.this, PictureActivity.class);
						intent.putExtra(PERSONTASK, person);
						//证书参数
						intent.putExtra("certtype", strCertType);
			        	intent.putExtra("validity", strValidity);
			        	intent.putExtra("certpwd", strCertpwd);
			        	//颜色参数
			        	if(strBGColor != null && !"".equals(strBGColor))
			        	{
			        		intent.putExtra("bgcolor", strBGColor);
						}
			        	if(strTextColor != null && !"".equals(strTextColor))
			        	{
			        		intent.putExtra("textcolor", strTextColor);
						}
			        	if(isFaceAuth)
			        	{
			        		intent.putExtra("isFaceAuth", "dao");
			        	}
			        	//动作个数
			        	intent.putExtra("actionNum", actionNum);
						startActivity(intent);
						// This screen closes once the next one is started, so Back from
						// PictureActivity does not return here.
						finish();
					}
					else
					{
						handler.post(new Runnable()
					    {
					        public void run()
					        {
								closeProgDlg();
						        Toast.makeText(AuthMainActivity.this, strErr, Toast.LENGTH_SHORT).show();
					        }
					    });
					}
				}
	            catch(final Exception exc)
	            {
			        handler.post(new Runnable()
				    {
				        public void run()
				        {
							closeProgDlg();
							if(exc.getMessage() != null && exc.getMessage().indexOf("peer") != -1)
							{
								Toast.makeText(AuthMainActivity.this, "无效的服务器请求", Toast.LENGTH_SHORT).show();
							}
							else
							{
								Toast.makeText(AuthMainActivity.this, "网络连接或访问服务异常", Toast.LENGTH_SHORT).show();
							}
				        }
				    });
	            }
			}
        }).start();
    }

    private String GetTaskGUID() throws Exception
    {
    	// The timeout comes from a string resource and is parsed as an int. A non-numeric value
    	// throws NumberFormatException, which the caller's catch turns into the network-error
    	// toast.
    	String timeout = getString(MResource.getIdByName(AuthMainActivity.this, "string", "WebService_Timeout"));
		String urlPath = getString(MResource.getIdByName(AuthMainActivity.this, "string", "UMSP_Service_GetTaskGUID"));
			
		new HashMap<String, String>();

		// The request is sent with an empty POST body.
		String postParam = "";
		String responseStr = WebClientUtil.getHttpClientPost(urlPath, postParam, Integer.parseInt(timeout));
        
        return responseStr;
    }
    private String GetTaskGUIDWithoutLogin() throws Exception
    {
    	String timeout = getString(MResource.getIdByName(AuthMainActivity.this, "string", "WebService_Timeout"));
		String urlPath = getString(MResource.getIdByName(AuthMainActivity.this, "string", "UMSP_Service_GetTaskGUIDWithoutLogin"));
			
		new HashMap<String, String>();

		String postParam = "";
		// Uses the WebClientUtil from the umsp subpackage, not the one imported for GetTaskGUID.
		String responseStr = com.alderel.umplus.util.umsp.WebClientUtil.getHttpClientPost(urlPath, postParam, Integer.parseInt(timeout));
        
        return responseStr;
    }
    
    @Override
    @SuppressLint("Override")
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions, final int[] grantResults)
	{
		// Only request code 0 with every permission granted continues. Here the auto-submit covers
		// statuses 2 to 4 without debug, or authFlag "false". Any other outcome shows the missing-permission
		// dialog and closes the screen.
		if (requestCode == 0 && mCheckPermServer.hasAllPermissionGranted(grantResults))
		{
	    	if(!isFaceAuth)
	    	{
		        if((mAccountDao.getLoginAccount().getStatus() == 2 || mAccountDao.getLoginAccount().getStatus() == 3
		        		|| mAccountDao.getLoginAccount().getStatus() == 4) && !isDebug && !"false".equals(strAuthFlag))
		        {
		        	OnNextBtnClick();
	        	}
	    	}
	    	if("false".equals(strAuthFlag))//激活后调用人脸
	    	{
	    		OnNextBtnClick();
	    	}
		}
		else
		{
	    	// After the dialog is shown, the screen is finished at once.
	    	mCheckPermServer.showMissingPermissionDialog();

		    finish();
		}
	}
    
    private void showProgDlg(String strMsg)
	{
		// A new non-cancelable dialog is created on each call, so the user cannot dismiss it while
		// the request runs.
		progDialog = new ProgressDialog(this);
		progDialog.setMessage(strMsg);
		progDialog.setCancelable(false);
		progDialog.show();
	}

	private void changeProgDlg(String strMsg)
	{
		// This assumes showProgDlg has already run; the worker thread calls it only after
		// showProgDlg set progDialog.
		if(progDialog.isShowing())
		{
			progDialog.setMessage(strMsg);
		}
	}

	private void closeProgDlg()
	{
		// Nulling the field after dismiss lets repeated close calls do nothing.
		if(progDialog != null && progDialog.isShowing())
		{
	    	progDialog.dismiss();
	    	progDialog = null;
		}
	}
    /**
     * Opens the card scanner with the current certificate, face, login and authFlag parameters,
     * then finishes this screen. The scanner is given what it needs to open this screen again with
     * the same setup.
     */
    private void scanCard()
	{
		Intent intent = new Intent();
		intent.setClass(this, CardScanActivity.class);
		
		Bundle extras = new Bundle();	        
		extras.putString("certtype", strCertType);
		extras.putString("validity", strValidity);
		extras.putString("certpwd", strCertpwd);
		if(isFaceAuth)
		{
			extras.putString("isFaceAuth", "dao");
		}
        extras.putString("loginAccount", msgLoginAccount);
        extras.putString("loginId", msgLoginId);
        extras.putString("authFlag", strAuthFlag);
        
        intent.putExtras(extras);					
        startActivity(intent);
        finish();
	}
    private boolean isPersonNO(String temp)
    {   	
    	// Used by OnNextBtnClick after the masked display has been swapped for the full ID.
    	Pattern p = Pattern.compile("^(\\d{14}|\\d{17})(X|x|\\d)$");	// 要求最后一位可以为X
        Matcher m = p.matcher(temp);
        
        return m.matches();
    }
    private boolean isPersonName(String temp) 
	{		
		// \w in Java also matches underscore, so underscores pass along with ASCII letters, digits
		// and the CJK range 4E00 to 9FA5. The * quantifier also lets an empty string match.
		Pattern p = Pattern.compile("^(\\w|[\\u4E00-\\u9FA5])*$");//包含中文、字母、数字
        Matcher m = p.matcher(temp);
        
        return m.matches();
	}
    private byte[] Bitmap2Bytes(Bitmap bm)
	{
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value of 100 is ignored. The bytes are the full-size
		// encoded bitmap, which the caller turns into Base64.
		bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
		
		return baos.toByteArray();
	}
}
