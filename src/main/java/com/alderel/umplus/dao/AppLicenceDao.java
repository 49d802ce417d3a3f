/*
 * Stores and reads app licence records in the applicence table through DBHelper. Reads map cursor
 * columns by position, 0 to 6, in the order id, appid, apppackagename, authkeyiD, licence,
 * notBefore, notAfter, so the table's column order must match. Every public method closes the
 * helper before it returns. Lookups by appid pass the value through quote, while lookups by id
 * splice the integer in directly.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.alderel.umplus.model.AppLicence;

import java.util.ArrayList;
import java.util.List;

public class AppLicenceDao {
	private DBHelper db;
	public AppLicenceDao(Context context) {
		db = new DBHelper(context);
	}

	// 将值转义为SQL字符串字面量（含引号）
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	public int addAPPLicence(AppLicence al) {
		ContentValues values = new ContentValues();
		values.put("appid", al.getAppid());
		values.put("apppackagename", al.getApppackagename());
        values.put("authkeyiD", al.getAuthkeyiD());
        values.put("licence", al.getLicence());
        values.put("notBefore", al.getNotBefore());
        values.put("notAfter", al.getNotAfter());
         
        int id = (int) db.insert("applicence", values);
        db.close();
        return id;
	}
	
	public AppLicence getAppLicenceByID(int ID) {
		AppLicence applicence = null;
        Cursor result = db.query("applicence", "id="+ID);
        result.moveToFirst();
        // The loop breaks after the first row, so it works as an if: it returns the first match,
        // or null when the cursor is empty.
        while (!result.isAfterLast()) {
        	applicence = new AppLicence();
        	applicence.setId(result.getInt(0));      
			applicence.setAppid(result.getString(1));
			applicence.setApppackagename(result.getString(2));
			applicence.setAuthkeyiD(result.getString(3));
			applicence.setLicence(result.getString(4));
			applicence.setNotBefore(result.getString(5));
			applicence.setNotAfter(result.getString(6));
			break;
        }
        result.close();
        db.close();
        return applicence;
	}
	
	public AppLicence getAppLicenceByAppID(String AppID) {
		AppLicence applicence = null;
        Cursor result = db.query("applicence", "appid="+quote(AppID));
        result.moveToFirst();
        while (!result.isAfterLast()) {
        	applicence = new AppLicence();
        	applicence.setId(result.getInt(0));      
			applicence.setAppid(result.getString(1));
			applicence.setApppackagename(result.getString(2));
			applicence.setAuthkeyiD(result.getString(3));
			applicence.setLicence(result.getString(4));
			applicence.setNotBefore(result.getString(5));
			applicence.setNotAfter(result.getString(6));
			break;
        }
        result.close();
        db.close();
        return applicence;
	}
	
	public void deleteAppLicenceByAppID(String AppID){
		db.delete("applicence", "appid="+quote(AppID));
		db.close();
	}
	
	public void updateAppLicence(AppLicence licence){
		ContentValues values = new ContentValues();
		values.put("appid", licence.getAppid());
		values.put("apppackagename", licence.getApppackagename());
        values.put("authkeyiD", licence.getAuthkeyiD());
        values.put("licence", licence.getLicence());
        values.put("notBefore", licence.getNotBefore());
        values.put("notAfter", licence.getNotAfter());
        
		// The row is picked by the licence's id, so the caller must pass an object that was read
		// from the table; appid can change along with the other fields.
		db.update("applicence", values, "id="+licence.getId());
		db.close();
	}
	
	/**
	 * Reads every row but returns only the first. With no rows it returns a new empty AppLicence
	 * rather than null, unlike the lookups above.
	 */
	public AppLicence queryAppLicence(){
		List<AppLicence> appliences = new ArrayList<AppLicence>();
		AppLicence applience = new AppLicence();
        Cursor result = db.query("applicence", "");
        result.moveToFirst();
        while (!result.isAfterLast()) {
        	applience = new AppLicence();
        	applience.setId(result.getInt(0));
        	applience.setAppid(result.getString(1));
			applience.setApppackagename(result.getString(2));
			applience.setAuthkeyiD(result.getString(3));
			applience.setLicence(result.getString(4));
			applience.setNotBefore(result.getString(5));
			applience.setNotAfter(result.getString(6));
			
			appliences.add(applience);
			
			result.moveToNext();
        }
        result.close();
        db.close();
        if(appliences.size()>0){
        	applience = appliences.get(0);
        }
        return applience;
	}
	
	public int getCount() {
        int count = 0;
        // count(*) yields one row with one column, so column 0 holds the row count, and the loop
        // reads it once.
        Cursor result = db.rawQuery("select count(*) from applicence", null);
        result.moveToFirst();
        while (!result.isAfterLast()) {
        	count = result.getInt(0);
        	break;
        }
        result.close();
        db.close();
        return count;
    }
}
