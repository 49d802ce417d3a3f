package com.garlator.dyrz.listener;

import android.view.View;

/**
 * 列表项点击。
 */
public interface MyItemClickListener {

    void onItemClick(View view, int position);
}
