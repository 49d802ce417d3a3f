/*
 * Base for the SDK's screens. onCreate first calls setContentView, then finds the shared title
 * text and back button in that layout by name through MResource, and finally calls initializeViews
 * and then initializeData. Subclasses rely on this order: mTitleTV is null until the lookup runs,
 * so calling showTitle from setContentView would throw.
 */
package com.garlator.dyrz.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.garlator.dyrz.utils.MResource;

/**
 * SDK 页面基类：依次设置布局、初始化控件、初始化数据。每个布局都含标题栏（dyrz_title_bar：标题
 * dyrz_title_tv 与返回按钮 left_back_btn，返回按钮默认不显示）。
 */
public abstract class BaseActivity extends Activity {

    protected View left_back_btn;
    private TextView mTitleTV;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must come before the lookups below, or findViewById would search an empty window.
        setContentView();
        mTitleTV = (TextView) findViewById(MResource.getIdByName(this, "id", "dyrz_title_tv"));
        left_back_btn = findViewById(MResource.getIdByName(this, "id", "left_back_btn"));
        initializeViews();
        initializeData();
    }

    protected abstract void setContentView();

    protected abstract void initializeViews();

    protected abstract void initializeData();

    protected void showTitle(String title) {
        mTitleTV.setText(title);
    }

    protected void hideKeyBoard() {
        // With no focused view there is no window token to hide the keyboard from, so the call
        // does nothing.
        View focus = getCurrentFocus();
        if (focus != null) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
        }
    }
}
