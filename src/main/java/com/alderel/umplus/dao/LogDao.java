package com.alderel.umplus.dao;

import android.content.Context;

/**
 * Access to the log table (operation logs).
 */
public class LogDao {
	private DBHelper db;

	public LogDao(Context context) {
		db = new DBHelper(context);
	}
}
