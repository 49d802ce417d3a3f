/*
 * Login screen that collects a name and ID number, validates them, can save them as login history,
 * copies them into CollectInfoInstance and, once runtime permissions are granted, opens
 * PictureUploadActivity. A popup list under the name field offers saved entries: a click shows
 * every entry, while typing filters them by prefix. Both paths post a Runnable that rebuilds
 * mSubData from the stored history and refreshes the adapter. Picking a row sends a Message whose
 * what is the row position through mHandler to handleMessage. The popup is rebuilt whenever the
 * window gains focus, since its width is read from the laid-out name field.
 */
package com.drabetec.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.drabetec.adapter.OptionsAdapter;
import com.drabetec.bean.CollectInfoInstance;
import com.drabetec.instance.SharedPrefCfgInstance;
import com.drabetec.util.Check;
import com.drabetec.util.CheckPermServer;
import com.drabetec.util.DialogUtil;
import com.drabetec.util.DisplayUtil;
import com.drabetec.util.ToastShow;
import com.alderel.umplus.dao.MResource;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 登录界面
 *
 */
@SuppressLint("Override")
public class MainActivity extends BaseActivity implements Handler.Callback, View.OnClickListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    private EditText mEditName, mEditIdCard;
    private Button mBtnNext;
    private ImageButton mBtnSetting;
    private Handler mHandler;
    private ListView mListView;
    private List<String> mDatas;
    /**
     * Shared by the adapter and the filtering Runnable: the Runnable refills this same list in
     * place so the adapter sees the change.
     */
    private List<String> mSubData = new ArrayList<String>();
    private OptionsAdapter mAdapter;
    private PopupWindow mPopupWindow;
    private ToastShow mToast;
    private CheckBox mIsRemLonginInfo;
    /**
     * true shows every saved entry; false keeps only entries whose text starts with the typed
     * name.
     */
    private boolean isShowAll = false;//是否展示全部用户信息 false 模糊匹配真实名字 true展示全部用户信息

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MResource.getIdByName(this, "layout", "jy_activity_main"));

        initView();
        // When permissions are missing, CheckPermServer is given this listener, which sets result
        // 1 and finishes the screen.
        mCheckPermServer = new CheckPermServer(this, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                MainActivity.this.setResult(1);
                MainActivity.this.finish();
            }
        });

        mToast = new ToastShow(this);
        // Created after initView because the adapter needs mHandler, which initView builds;
        // initPopupWindow in turn needs the adapter.
        mAdapter = new OptionsAdapter(this, mHandler, mSubData);
    }

    @Override
    protected void onResume() {
        super.onResume();

        if (CollectInfoInstance.getInstance() != null) {
            // Clears any front ID image from an earlier attempt so it is not reused.
            CollectInfoInstance.getInstance().setFrontId(null);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mToast != null) {
            mToast.cancel();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            // The old popup is dismissed before a new one is built, so only one popup is ever
            // attached.
            dismissPop();
            initPopupWindow();
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mLinLogoBg.getLayoutParams();
            // Logo area is one sixth of the root height plus 5, using integer division: a
            // 1920-pixel root gives 1920/3 = 640, 640/2 = 320, then 325.
            params.height = DisplayUtil.getRootView(this).getHeight() / 3 / 2 + 5;
            mLinLogoBg.setLayoutParams(params);

            if (CollectInfoInstance.getInstance() != null) {
                // Root view size is stored for later screens that read it from
                // CollectInfoInstance.
                CollectInfoInstance.getInstance().setsHeight(DisplayUtil.getRootView(this).getHeight());
                CollectInfoInstance.getInstance().setsWidth(DisplayUtil.getRootView(this).getWidth());
            }
        }
    }

    private void initView() {
        mHandler = new Handler(this);
        mEditName = (EditText) findViewById(MResource.getIdByName(this, "id",
                "edit_name"));
        mEditIdCard = (EditText) findViewById(MResource.getIdByName(this, "id", "edit_idcard"));
        // Saved name and ID number prefill the fields when present.
        if (Check.isNotNullOrEmpty(SharedPrefCfgInstance.getInstance().getUserName())) {
            mEditName.setText(SharedPrefCfgInstance.getInstance().getUserName());
            mEditName.clearFocus();
        }
        if (Check.isNotNullOrEmpty(SharedPrefCfgInstance.getInstance().getUserIdcard())) {
            mEditIdCard.setText(SharedPrefCfgInstance.getInstance().getUserIdcard());
            mEditIdCard.clearFocus();
        }
        mBtnNext = (Button) findViewById(MResource.getIdByName(this, "id",
                "login_btn_next"));
        mBtnSetting = (ImageButton) findViewById(MResource.getIdByName(this,
                "id", "setting"));

        mIsRemLonginInfo = (CheckBox) this.findViewById(MResource.getIdByName(this, "id", "checkBox"));
        //记住用户信息
        SharedPrefCfgInstance.getInstance().setRemLogin(true);
        mIsRemLonginInfo.setOnCheckedChangeListener(new CheckBox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    SharedPrefCfgInstance.getInstance().setRemLogin(true);
                } else {
                    SharedPrefCfgInstance.getInstance().setRemLogin(false);
                }
            }
        });

        mEditName.setOnClickListener(this);
        mEditName.addTextChangedListener(textWatcher);
        mBtnNext.setOnClickListener(this);
        mBtnSetting.setOnClickListener(this);
        // Must be bound here because onWindowFocusChanged resizes it.
        mLinLogoBg = (FrameLayout) findViewById(MResource.getIdByName(this, "id", "logo_bg"));
    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v) {

        int viewID = v.getId();

        if (viewID == MResource.getIdByName(this, "id", "edit_name")) {
            // Clicking the name field shows every history entry; the list is refilled on a later
            // pass of the handler, after the popup is shown.
            isShowAll = true;
            PopupWindowShowing();
            mHandler.post(runnable);
        } else if (viewID == MResource.getIdByName(this, "id",
                "login_btn_next")) {
            if (validate()) {
                // Without a project license, the dialog lets the user either continue to the next
                // step or open SettingActivity; the settings option does not continue the flow.
                if (Check.IsStringNULL(SharedPrefCfgInstance.getInstance()
                        .getProjectLicense())) {// 未填写项目ID，弹框重新设置，进而可以跳转至设置界面
                    Dialog dialog = DialogUtil
                            .createNormalDialog(
                                    this,
                                    "提示",
                                    "您未填写项目ID，无法联网检测。是否跳转并设置?",
                                    "继续检测",
                                    new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            dialog.dismiss();
                                            onNextOperation();
                                        }
                                    }, "去设置 ", new DialogInterface.OnClickListener() {

                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int which) {
                                            Intent intent = new Intent(
                                                    getApplicationContext(),
                                                    SettingActivity.class);
                                            MainActivity.this.startActivity(intent);
                                        }
                                    });

                    dialog.show();
                } else {
                    onNextOperation();
                }
            }
        } else if (viewID == MResource.getIdByName(this, "id", "setting")) {
            Intent intent = new Intent(this, SettingActivity.class);
            startActivity(intent);
        } else {
            onNextOperation();
        }
    }

    private boolean validate() {
        // Checks run in order and stop at the first failure, so only one toast appears.
        String username = mEditName.getText().toString().trim();
        if (Check.IsStringNULL(username)) {
            mToast.show(MResource.getIdByName(this, "string",
                    "toast_null_name"));
            return false;
        } else if (!Check.isPersonName(username)) {
            mToast.show(MResource.getIdByName(this, "string",
                    "toast_invalid_name"));
            return false;
        }

        String idcard = mEditIdCard.getText().toString().trim();
        // The ID number is trimmed first, so a value of only spaces counts as empty.
        if (idcard.equals("")) {
            mToast.show(MResource.getIdByName(this, "string",
                    "toast_null_idcard"));
            return false;
        } else if (!Check.isPersonNO(idcard)) {
            mToast.show(MResource.getIdByName(this, "string",
                    "toast_invalid_idcard"));
            return false;
        }

        return true;
    }

    /**
     * Initialization Tip Listview
     */
    @SuppressLint("InflateParams")
    private void initPopupWindow() {
        View loginwindow = getLayoutInflater().inflate(
                MResource.getIdByName(this, "layout", "options"), null);
        mListView = (ListView) loginwindow.findViewById(MResource.getIdByName(
                this, "id", "list"));
        mListView.setAdapter(mAdapter);
        // The popup is as wide as the name field; before layout this width is 0, which is why the
        // popup is built only once the window has focus.
        int mWidth = mEditName.getWidth();

        mPopupWindow = new PopupWindow(loginwindow, mWidth,
                RelativeLayout.LayoutParams.WRAP_CONTENT, true);
        // Not focusable, so typing stays in the name field while the list is open, and touches
        // outside close it.
        mPopupWindow.setFocusable(false);
        mPopupWindow.setOutsideTouchable(true);

        mPopupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        mPopupWindow.setBackgroundDrawable(getResources().getDrawable(MResource.getIdByName(this, "drawable", "login_input_bg")));
    }

    /**
     * Display PopupWindow
     */
    protected void PopupWindowShowing() {
        if (mPopupWindow != null) {
            // Shows the popup below the name field, raised by 3 pixels.
            mPopupWindow.showAsDropDown(mEditName, 0, -3);
        }
    }

    /**
     * Dismiss PopupWindow
     */
    private void dismissPop() {
        if (mPopupWindow != null) {
            mPopupWindow.dismiss();
        }
    }

    private FrameLayout mLinLogoBg;

    /**
     * Click the callback list
     */
    @Override
    public boolean handleMessage(Message msg) {
        int position = msg.what;
        // Each history entry must have the form name/idcard, as built in onNextOperation; index 0
        // is the name and index 1 the ID number.
        String[] loginInfo = mSubData.get(position).split("/");
        // setText runs the TextWatcher, which reopens the popup, so dismissPop below has to come
        // after both setText calls.
        mEditName.setText(loginInfo[0]);
        mEditIdCard.setText(loginInfo[1]);
        dismissPop();
        return false;
    }

    /**
     * Initialization data
     */
    private void initDatas() {
        String loginhis = SharedPrefCfgInstance.getInstance().getLoginHis();
        if (!Check.IsStringNULL(loginhis)) {
            // History is stored as one comma-separated string; each piece is one name/idcard
            // entry.
            mDatas = new ArrayList<String>(Arrays.asList(loginhis.split(",")));
        } else {
            mDatas = new ArrayList<String>();
        }
    }

    /**
     * Filtering qualified items
     */
    private void getmDataSub(List<String> mDataSubs, String data) {
        if (mDatas != null) {//clear history
            mDatas.clear();
        }
        initDatas();//reload data
        // Keeps entries whose trimmed text starts with data; an empty prefix matches every entry.
        // Example: with history "Li/123,Wang/456" and the prefix "L", only "Li/123" is kept.
        for (int i = 0; i < mDatas.size(); i++) {
            if (mDatas.get(i).trim().startsWith(data, 0))
                mDataSubs.add(mDatas.get(i));
        }
    }


    /**
     * Name changed listening
     */
    private TextWatcher textWatcher = new TextWatcher() {

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {
            s.length();
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Typing switches to prefix filtering and refreshes the list through the same Runnable
            // as a click.
            isShowAll = false;
            PopupWindowShowing();
            mHandler.post(runnable);
        }
    };

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Posted to mHandler so the list is rebuilt after the current event finishes; it reads
            // the name field at the moment it runs.
            String data = "";
            if (isShowAll) {
                data = "";
            } else {
                data = mEditName.getText().toString();
            }
            mSubData.clear();
            getmDataSub(mSubData, data);
            mAdapter.notifyDataSetChanged();
        }
    };

    private void onNextOperation() {

        //保存用户信息
        if (SharedPrefCfgInstance.getInstance().isRemLogin()) {
            SharedPrefCfgInstance.getInstance().setLoginInfo(mEditName.getText().toString(), mEditIdCard.getText().toString());
            SharedPrefCfgInstance.getInstance().setLoginHis(new StringBuilder(mEditName.getText().toString()).append("/")
                    .append(mEditIdCard.getText().toString()).toString());
        } else {
            SharedPrefCfgInstance.getInstance().setLoginInfo("", "");
        }


        // Values go into the shared CollectInfoInstance even when they are not remembered, for the
        // later screens.
        CollectInfoInstance.getInstance().setName(mEditName.getText().toString());
        CollectInfoInstance.getInstance().setIdcard(mEditIdCard.getText().toString());
        //动态请求权限
        if (!mCheckPermServer.permissionSet(MainActivity.this, CheckPermServer.PERMISSION_BODY)) {
            onNext();
        }
    }

    private void onNext() {
        Intent intent = new Intent();
        intent.setClass(getApplicationContext(), PictureUploadActivity.class);
        startActivity(intent);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that reaches the activity itself, outside any view that handles it, hides the
        // soft keyboard of the focused view.
        InputMethodManager im = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View focus = this.getCurrentFocus();
        if (focus != null) {
            im.hideSoftInputFromWindow(focus.getApplicationWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return super.onTouchEvent(event);
    }

    @SuppressLint("Override")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Continues only for request code 0 with every permission granted; any other result shows
        // the missing-permission dialog.
        if (requestCode == 0 && mCheckPermServer.hasAllPermissionGranted(grantResults)) {
            onNext();
        } else {
            mCheckPermServer.showMissingPermissionDialog();
        }
    }


    private CheckPermServer mCheckPermServer;//检测、提示权限类
}
