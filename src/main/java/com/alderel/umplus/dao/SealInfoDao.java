/*
 * Maps SealInfo objects to and from sealinfo rows. toValues turns an object plus its owning
 * account name into column values for insert and update, and fromCursor reads a row back by column
 * position. Each public method works through the one DBHelper and closes it before returning.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alderel.umplus.model.SealInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the sealinfo table: the seals of each account.
 */
public class SealInfoDao {
	private DBHelper db;

	public SealInfoDao(Context context) {
		db = new DBHelper(context);
	}

	private static ContentValues toValues(SealInfo seal, String accountName) {
		ContentValues values = new ContentValues();
		values.put("vid", seal.getVid());
		values.put("sealname", seal.getSealname());
		values.put("sealsn", seal.getSealsn());
		values.put("issuercert", seal.getIssuercert());
		values.put("cert", seal.getCert());
		values.put("picdata", seal.getPicdata());
		values.put("pictype", seal.getPictype());
		values.put("picwidth", seal.getPicwidth());
		values.put("picheight", seal.getPicheight());
		values.put("notbefore", seal.getNotbefore());
		values.put("notafter", seal.getNotafter());
		values.put("signal", seal.getSignal());
		values.put("extensions", seal.getExtensions());
		values.put("accountname", accountName);
		// A null certificate serial is written as an empty string, so rows saved here do not hold
		// null in certsn.
		values.put("certsn", seal.getCertsn() == null ? "" : seal.getCertsn());
		values.put("status", seal.getState());
		values.put("downloadstatus", seal.getDownloadstatus());
		return values;
	}

	/**
	 * Reads columns by position, so it depends on select * returning them in table order, from 0
	 * id to 17 downloadstatus; a schema change that moves a column shifts every field after it.
	 */
	private static SealInfo fromCursor(Cursor c) {
		SealInfo seal = new SealInfo();
		seal.setId(c.getInt(0));
		seal.setVid(c.getString(1));
		seal.setSealname(c.getString(2));
		seal.setSealsn(c.getString(3));
		seal.setIssuercert(c.getString(4));
		seal.setCert(c.getString(5));
		seal.setPicdata(c.getString(6));
		seal.setPictype(c.getString(7));
		seal.setPicwidth(c.getString(8));
		seal.setPicheight(c.getString(9));
		seal.setNotbefore(c.getString(10));
		seal.setNotafter(c.getString(11));
		seal.setSignal(c.getString(12));
		seal.setExtensions(c.getString(13));
		seal.setAccountname(c.getString(14));
		seal.setCertsn(c.getString(15));
		seal.setState(c.getInt(16));
		seal.setDownloadstatus(c.getInt(17));
		return seal;
	}

	private List<SealInfo> queryList(String sql, String[] args) {
		List<SealInfo> seals = new ArrayList<SealInfo>();
		Cursor result = db.rawQuery(sql, args);
		while (result.moveToNext()) {
			seals.add(fromCursor(result));
		}
		// Every row is copied into the list before the cursor and then the helper are closed, so
		// the returned objects do not depend on the cursor.
		result.close();
		db.close();
		return seals;
	}

	//添加印章，返回记录id
	public int addSeal(SealInfo seal, String accountName) {
		// The long row id from insert is narrowed to int and becomes the seal's record id, the one
		// UniTrustFunc hands out as the seal ID.
		int id = (int) db.insert(DBHelper.TBL_SEALINFO, toValues(seal, accountName));
		db.close();
		return id;
	}

	public void updateSeal(SealInfo seal, String accountName) {
		// All columns are rewritten from the object, account name included, so the object must be
		// complete; the row is chosen only by its id.
		db.update(DBHelper.TBL_SEALINFO, toValues(seal, accountName), "id=?",
				new String[]{String.valueOf(seal.getId())});
		db.close();
	}

	public List<SealInfo> getAllSeals(String accountName) {
		// Ordered by id descending, so rows with rising ids come newest first;
		// UniTrustFunc.findSeal returns the first match in this order.
		return queryList("select * from sealinfo where accountname=? order by id desc", new String[]{accountName});
	}
}
