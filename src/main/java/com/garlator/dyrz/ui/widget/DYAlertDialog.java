/*
 * Wraps AlertDialog.Builder in a chainable API. The setters forward to one builder made
 * non-cancelable in the constructor. show creates the AlertDialog and keeps it in mDialog. Button
 * clicks reach the caller's View.OnClickListener through clicked, which passes the matching dialog
 * button as the view.
 */
package com.garlator.dyrz.ui.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 确认对话框：标题（可为空）、内容、“否”与“是”两个按钮；按下按钮即关闭并调用其监听。
 */
public class DYAlertDialog {

    private final AlertDialog.Builder mBuilder;
    private AlertDialog mDialog;

    public DYAlertDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context).setCancelable(false);
    }

    /**
     * Returns the same object, because the builder already exists from the constructor.
     */
    public DYAlertDialog builder() {
        return this;
    }

    public DYAlertDialog setTitle(String title) {
        mBuilder.setTitle(title);
        return this;
    }

    public DYAlertDialog setMessage(String message) {
        mBuilder.setMessage(message);
        return this;
    }

    public DYAlertDialog setNegativeButton(String text, final View.OnClickListener listener) {
        mBuilder.setNegativeButton(text, clicked(DialogInterface.BUTTON_NEGATIVE, listener));
        return this;
    }

    public DYAlertDialog setPositiveButton(String text, final View.OnClickListener listener) {
        mBuilder.setPositiveButton(text, clicked(DialogInterface.BUTTON_POSITIVE, listener));
        return this;
    }

    public void show() {
        // Each call builds a new dialog and replaces mDialog, so click callbacks see the dialog
        // shown last.
        mDialog = mBuilder.create();
        mDialog.show();
    }

    private DialogInterface.OnClickListener clicked(final int which, final View.OnClickListener listener) {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int w) {
                if (listener != null) {
                    // mDialog is set in show before any button can be pressed, so getButton
                    // returns the dialog's own button for the stored which constant.
                    listener.onClick(mDialog.getButton(which));
                }
            }
        };
    }
}
