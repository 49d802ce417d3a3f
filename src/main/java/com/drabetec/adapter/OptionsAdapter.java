/*
 * Shows a list of strings as padded TextViews; clicking a row posts an empty message to the given
 * Handler, with the row position as its what.
 */
package com.drabetec.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * 登录历史下拉列表；点击一项时向 Handler 发送 what = 位置
 */
public class OptionsAdapter extends BaseAdapter {
	private final Context mContext;
	private final Handler mHandler;
	/**
	 * Held by reference, not copied, so the adapter sees later changes to the caller's list.
	 */
	private final List<String> mList;

	public OptionsAdapter(Context context, Handler handler, List<String> list) {
		mContext = context;
		mHandler = handler;
		mList = list;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// Reuses convertView only when it is a TextView, then resets its padding, text and
		// listener, because a reused view still carries the previous row's values.
		TextView item = convertView instanceof TextView ? (TextView) convertView : new TextView(mContext);
		item.setPadding(20, 20, 20, 20);
		item.setText(mList.get(position));
		item.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mHandler.sendEmptyMessage(position);
			}
		});
		return item;
	}
}
