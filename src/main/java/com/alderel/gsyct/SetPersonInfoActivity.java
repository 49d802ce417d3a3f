/*
 * Collects a person's name and ID number, checks them, runs a face authentication through DYRZSDK
 * and, when it reports success, records the identity and submits an account certification through
 * UniTrust off the main thread. A click on the submit button starts setPersonInfo, which validates
 * the fields and calls facialRecognition. The SDK then answers through dyrzResultCallBack on this
 * activity. The callback depends on mName and mID being set during validation, and on uniTrust
 * having been created in onCreate. After a successful certification the screen closes, first
 * opening PayActivity if the launching intent asked for payment.
 */
package com.alderel.gsyct;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.garlator.dyrz.DYRZResult;
import com.garlator.dyrz.DYRZResultBean;
import com.garlator.dyrz.DYRZSDK;
import com.alderel.gsyct.model.APPResponse;
import com.alderel.gsyct.util.AccountHelper;
import com.alderel.gsyct.util.DYRZConfigure;
import com.alderel.gsyct.util.MyAsycnTaks;
import com.alderel.gsyct.util.ParamGen;
import com.alderel.gsyct.util.SharePreferenceUtil;
import com.alderel.umplus.dao.UniTrust;

import java.util.UUID;

public class SetPersonInfoActivity extends Activity implements View.OnClickListener, DYRZResult
{
    public static final int auth_type_face = 3;
    private EditText mEtName;
    private EditText mEtID;
    private Button mSetInfo;
    private ImageButton btGoback;
    private UniTrust uniTrust;
    private String transaction_id;
    /**
     * Filled by setPersonInfo so the later SDK callback and the certification task use the same
     * name and ID that were authenticated.
     */
    private String mName = "";
    private String mID  = "";
    private boolean mNeedPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // One identifier per activity instance, for example "app" followed by a 36-character UUID;
        // every retry on this screen passes the same value to the SDK.
        transaction_id = "app"+ UUID.randomUUID().toString();
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        ((TextView)findViewById(R.id.header_text)).setText("信息填写");
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"fonts/font.ttf");
        ((TextView)findViewById(R.id.header_text)).setTypeface(typeFace);
        ((TextView)findViewById(R.id.header_text)).getPaint().setFakeBoldText(true);
        initView();
        // Created here because the background task in setAccountVal uses it to send the
        // certification.
        uniTrust = new UniTrust(this, false);
        uniTrust.setFaceAuth(true);
    }

    private void initView()
    {
        // Defaults to false when the launching intent has no needPay extra, in which case a
        // successful certification simply closes the screen.
        mNeedPay = getIntent().getBooleanExtra("needPay",false);
        mEtName = (EditText) findViewById(R.id.et_person_name);
        mEtID   = (EditText) findViewById(R.id.et_person_id);
        mSetInfo = (Button) findViewById(R.id.bt_setinfo);
        btGoback = (ImageButton) findViewById(R.id.btn_goback);
        mSetInfo.setOnClickListener(this);
        btGoback.setOnClickListener(this);
    }

    //设置本人的info
    private void setPersonInfo()
    {
        mName = mEtName.getText().toString().trim();
        // Unlike the name, the ID is not trimmed, so a trailing space makes the isIDCard check
        // below fail.
        mID = mEtID.getText().toString();
        // Checks run in order and only the first failing field gets an error; the SDK is called
        // only when all three pass.
        if(TextUtils.isEmpty(mName))
        {
            mEtName.setError(getString(R.string.prompt_personinfo_name));
        }
        else if(TextUtils.isEmpty(mID))
        {
            mEtID.setError(getString(R.string.prompt_personinfo_id));
        }
        else if(!isIDCard(mID))
        {
            mEtID.setError(getString(R.string.prompt_personinfo_id_erro));
        }
        else
        {
            facialRecognition(mName, mID);
        }
    }

    //人脸识别接口调用
    private void facialRecognition(String mName, String mID)
    {
        DYRZConfigure mConfigure = DYRZConfigure.getInstance();
        String mAppId = mConfigure.getAppID();
        String mAppKey = mConfigure.getPriKey();
        // Passing this activity as the result listener routes the outcome to dyrzResultCallBack.
        DYRZSDK.getInstance(mAppId,mAppKey,DYRZSDK.BUILD_RELEASE).faceWithAlipayAuth(this,mName,mID,transaction_id,this);
    }

    /**
     * 正则表达式判断用户身份证号合法性
     * @param IDCard 输入的身份证号
     * @return boolean 值
     */
    public boolean isIDCard(String IDCard)
    {
        if (IDCard != null)
        {
            // Accepts 15 digits, 18 digits, or 17 digits followed by a digit or X or x. Only
            // length and characters are checked.
            String IDCardRegex = "(^\\d{15}$)|(^\\d{18}$)|(^\\d{17}(\\d|X|x)$)";
            return IDCard.matches(IDCardRegex);
        }
        else
        {
            return false;
        }
    }

    @Override
    public void onClick(View v)
    {
        int id=v.getId();

        switch (id)
        {
            case R.id.bt_setinfo:
            {
                setPersonInfo();
                break;
            }
            case R.id.btn_goback:
            {
                finish();
                break;
            }
            default:
            {
                break;
            }
        }
    }

    @Override
    public void dyrzResultCallBack(DYRZResultBean dyrzResultBean)
    {
        // Only the string code "0" counts as success; any other code, including null, shows the
        // SDK's message and leaves the form open for another attempt.
        if("0".equals(dyrzResultBean.getCode()))
        {
            AccountHelper.setRealName(mName);
            AccountHelper.setIdcardno(mID);
            // The stored faceAuth value is the current username, recording which account passed
            // face authentication.
            String authMsg = AccountHelper.getUsername(getApplicationContext());
            SharePreferenceUtil.getInstance(this).setString("faceAuth",authMsg);
            SharePreferenceUtil.getInstance(this).setString("realname",mName);
            SharePreferenceUtil.getInstance(this).setString("idcard",mID);
            setAccountVal(mName, mID);
        }
        else
        {
            Toast.makeText(this, dyrzResultBean.getMsg(), Toast.LENGTH_SHORT).show();
        }

    }

    private void setAccountVal(final String name,final String id)
    {
        new MyAsycnTaks()
        {
                // Written by doinBack and read by postTask, so the response text passes from the
                // background step to the result step through this field.
                private String setRes = "";
                @Override
                public void preTask() {

                }

                @Override
                public void doinBack() {
                    String strInfo = ParamGen.getAccountVerification(AccountHelper.getToken(getApplicationContext()), name, id);
                    setRes = uniTrust.SetAccountCertification(strInfo);
                }

                @Override
                public void postTask()
                {
                    APPResponse setResp = new APPResponse(setRes);
                    int retCode = setResp.getReturnCode();
                    String retMsg = setResp.getReturnMsg();
                    // A non-zero return code shows the server message and closes the screen
                    // without marking the account; zero marks the account status before any
                    // navigation.
                    if (retCode != 0)
                    {
                        Toast.makeText(SetPersonInfoActivity.this,retMsg,Toast.LENGTH_SHORT).show();
                        finish();
                    }
                    else
                    {
                        AccountHelper.setAccountStatus();
                        if(mNeedPay)
                        {
                            Intent intent = new Intent();
                            intent.setClass(SetPersonInfoActivity.this,PayActivity.class);
                            intent.putExtra("loginAccount",AccountHelper.getRealName(SetPersonInfoActivity.this));
                            intent.putExtra("loginId",AccountHelper.getIdcardno(SetPersonInfoActivity.this));
                            startActivity(intent);
                            finish();
                        }
                        finish();
                    }
                }
            }.execute();
    }


}
