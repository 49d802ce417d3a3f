/*
 * Stores and loads Account records in the account table through one DBHelper per instance.
 * toValues turns an Account into column values for insert and update, and fromCursor rebuilds an
 * Account from a row. Every public method calls close on the shared helper before it returns. The
 * logged-in account is found by status and recency, and logoutOthers marks every other row as -1
 * so that afterwards only the given row can be counted or returned as logged in.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alderel.umplus.model.Account;

/**
 * Access to the account table. status -1 marks an account that has logged out; the logged-in
 * account is the newest row with any other status (0 not activated, 1-4 real-name levels).
 */
public class AccountDao {
	private DBHelper db;

	public AccountDao(Context context) {
		db = new DBHelper(context);
	}

	/**
	 * Leaves out id, so insert lets the table assign it and update never changes it; the four
	 * optional strings are stored as "" in place of null.
	 */
	private static ContentValues toValues(Account act) {
		ContentValues values = new ContentValues();
		values.put("name", act.getName());
		values.put("password", act.getPassword());
		values.put("status", act.getStatus());
		values.put("active", act.getActive());
		values.put("identityname", act.getIdentityName());
		values.put("identitycode", act.getIdentityCode());
		values.put("copyidphoto", act.getCopyIDPhoto() == null ? "" : act.getCopyIDPhoto());
		values.put("accounttype", act.getType());
		values.put("appidinfo", act.getAppIDInfo());
		values.put("orgname", act.getOrgName() == null ? "" : act.getOrgName());
		values.put("savetype", act.getSaveType());
		values.put("certtype", act.getCertType());
		values.put("logintype", act.getLoginType());
		values.put("accountuid", act.getAccountuid() == null ? "" : act.getAccountuid());
		values.put("mobile", act.getMobile() == null ? "" : act.getMobile());
		return values;
	}

	/**
	 * Finds each column by name, so the column order of the table does not matter; the cursor must
	 * already sit on a row.
	 */
	private static Account fromCursor(Cursor c) {
		Account act = new Account();
		act.setId(c.getInt(c.getColumnIndex("id")));
		act.setName(c.getString(c.getColumnIndex("name")));
		act.setPassword(c.getString(c.getColumnIndex("password")));
		act.setStatus(c.getInt(c.getColumnIndex("status")));
		act.setActive(c.getInt(c.getColumnIndex("active")));
		act.setIdentityName(c.getString(c.getColumnIndex("identityname")));
		act.setIdentityCode(c.getString(c.getColumnIndex("identitycode")));
		act.setCopyIDPhoto(c.getString(c.getColumnIndex("copyidphoto")));
		act.setType(c.getInt(c.getColumnIndex("accounttype")));
		act.setAppIDInfo(c.getString(c.getColumnIndex("appidinfo")));
		act.setOrgName(c.getString(c.getColumnIndex("orgname")));
		act.setSaveType(c.getInt(c.getColumnIndex("savetype")));
		act.setCertType(c.getInt(c.getColumnIndex("certtype")));
		act.setLoginType(c.getInt(c.getColumnIndex("logintype")));
		act.setAccountuid(c.getString(c.getColumnIndex("accountuid")));
		act.setMobile(c.getString(c.getColumnIndex("mobile")));
		return act;
	}

	/**
	 * Returns only the first row, which with the callers' "order by id desc" is the newest match,
	 * or null when nothing matches; the cursor is closed before the helper.
	 */
	private Account queryOne(String sql, String[] args) {
		Account act = null;
		Cursor result = db.rawQuery(sql, args);
		if (result.moveToFirst()) {
			act = fromCursor(result);
		}
		result.close();
		db.close();
		return act;
	}

	//添加账户，返回记录id
	public int addAccount(Account act) {
		int id = (int) db.insert(DBHelper.TBL_ACCOUNT, toValues(act));
		db.close();
		return id;
	}

	//已登录账户数
	public int count() {
		int count = 0;
		// Counts every status except -1, so rows with status 1, -1 and 0 give 2.
		Cursor result = db.rawQuery("select count(*) from account where status<>?", new String[]{"-1"});
		if (result.moveToFirst()) {
			count = result.getInt(0);
		}
		result.close();
		db.close();
		return count;
	}

	//当前登录账户，没有时返回null
	public Account getLoginAccount() {
		return queryOne("select * from account where status<>? order by id desc", new String[]{"-1"});
	}

	/**
	 * Matches regardless of status, so an account marked -1 is still returned.
	 */
	public Account getAccountByName(String name) {
		return queryOne("select * from account where name=? order by id desc", new String[]{name});
	}

	//其他账户置为已退出
	public void logoutOthers(int id) {
		ContentValues values = new ContentValues();
		values.put("status", -1);
		db.update(DBHelper.TBL_ACCOUNT, values, "id<>?", new String[]{String.valueOf(id)});
		db.close();
	}

	//按id更新
	public void update(Account act) {
		// Writes every mapped column to the row whose id equals act's id, so act must carry the id
		// it got from addAccount or fromCursor, or no row changes.
		db.update(DBHelper.TBL_ACCOUNT, toValues(act), "id=?", new String[]{String.valueOf(act.getId())});
		db.close();
	}
}
