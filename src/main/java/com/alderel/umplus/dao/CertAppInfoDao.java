/*
 * Keeps per-certificate app information in the certappinfo table, keyed by account name, account
 * uid or certificate serial. Each getter reads the first matching row into a CertAppInfo by column
 * position, 0 to 4 (id, accountname, accountuid, certappinfos, certsn), and returns null when
 * nothing matches. Updates and deletes pick rows by the same keys, and every public method closes
 * the helper before it returns.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;

import com.alderel.umplus.model.CertAppInfo;

public class CertAppInfoDao {
	private DBHelper db;
	public CertAppInfoDao(Context context) {
		db = new DBHelper(context);
	}

	// 将值转义为SQL字符串字面量（含引号）
	private static String quote(String value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}
	
	/**
	 * certappinfos is stored as a single text value, exactly as the caller built it.
	 */
	public int addCertAppInfo(String certappinfos, String actName, String actUid, String certsn) {
		ContentValues values = new ContentValues();
		values.put("accountname", actName);
		values.put("accountuid", actUid);
        values.put("certappinfos", certappinfos);
        values.put("certsn", certsn);
         
        int id = (int) db.insert("certappinfo", values);
        db.close();
        return id;
	}
	
	public CertAppInfo getCertAppInfoByID(int ID) {
		CertAppInfo certappinfo = null;
        Cursor result = db.query("certappinfo", "id="+ID);
        result.moveToFirst();
        while (!result.isAfterLast()) {
        	certappinfo = new CertAppInfo();
        	certappinfo.setId(result.getInt(0));      
			certappinfo.setAccountName(result.getString(1));
			certappinfo.setAccountUid(result.getString(2));
			certappinfo.setCertAppInfos(result.getString(3));
			certappinfo.setCertSN(result.getString(4));
			break;
        }
        result.close();
        db.close();
        return certappinfo;
	}
	
	public CertAppInfo getCertAppInfoByActName(String actName) {
		CertAppInfo certappinfo = null;
        Cursor result = db.query("certappinfo", "accountname="+quote(actName));
        result.moveToFirst();
        // When several rows share one account name, only the first is returned, because the loop
        // never advances the cursor.
        while (!result.isAfterLast()) {
        	certappinfo = new CertAppInfo();
        	certappinfo.setId(result.getInt(0));      
			certappinfo.setAccountName(result.getString(1));
			certappinfo.setAccountUid(result.getString(2));
			certappinfo.setCertAppInfos(result.getString(3));
			certappinfo.setCertSN(result.getString(4));
			break;
        }
        result.close();
        db.close();
        return certappinfo;
	}
	
	public CertAppInfo getCertAppInfoByActUid(String actUid) {
		CertAppInfo certappinfo = null;
        Cursor result = db.query("certappinfo", "accountuid="+quote(actUid));
        result.moveToFirst();
        while (!result.isAfterLast()) {
        	certappinfo = new CertAppInfo();
        	certappinfo.setId(result.getInt(0));      
			certappinfo.setAccountName(result.getString(1));
			certappinfo.setAccountUid(result.getString(2));
			certappinfo.setCertAppInfos(result.getString(3));
			certappinfo.setCertSN(result.getString(4));
			break;
        }
        result.close();
        db.close();
        return certappinfo;
	}
	
	public CertAppInfo getCertAppInfoByCertSN(String certSN) {
		CertAppInfo certappinfo = null;
        Cursor result = db.query("certappinfo", "certsn="+quote(certSN));
        result.moveToFirst();
        while (!result.isAfterLast()) {
        	certappinfo = new CertAppInfo();
        	certappinfo.setId(result.getInt(0));      
			certappinfo.setAccountName(result.getString(1));
			certappinfo.setAccountUid(result.getString(2));
			certappinfo.setCertAppInfos(result.getString(3));
			certappinfo.setCertSN(result.getString(4));
			break;
        }
        result.close();
        db.close();
        return certappinfo;
	}
	
	/**
	 * The filter matches rows whose certsn is an empty string; only the first such row is
	 * returned, or null when there is none.
	 */
	public CertAppInfo getAllCertAppInfo() {
		CertAppInfo certappinfo = null;
        Cursor result = db.query("certappinfo", "certsn=''");
        result.moveToFirst();
        while (!result.isAfterLast()) {
        	certappinfo = new CertAppInfo();
        	certappinfo.setId(result.getInt(0));      
			certappinfo.setAccountName(result.getString(1));
			certappinfo.setAccountUid(result.getString(2));
			certappinfo.setCertAppInfos(result.getString(3));
			certappinfo.setCertSN(result.getString(4));
			break;
        }
        result.close();
        db.close();
        return certappinfo;
	}
	
	/**
	 * Writes accountname back with the value it matched on, so in effect only certappinfos
	 * changes, on every row with that name.
	 */
	public void updateCertAppInfoByActName(String certappinfos, String actName){
		ContentValues values = new ContentValues();
		values.put("accountname", actName);
        values.put("certappinfos", certappinfos);
		db.update("certappinfo", values, "accountname="+quote(actName));
		db.close();
	}
	public void updateCertAppInfoByActUid(String certappinfos, String actUid){
		ContentValues values = new ContentValues();
		values.put("accountuid", actUid);
        values.put("certappinfos", certappinfos);
		db.update("certappinfo", values, "accountuid="+quote(actUid));
		db.close();
	}
	
	/**
	 * Only certappinfos is written, and every row sharing the serial is updated.
	 */
	public void updateCertAppInfoByCertSN(String certappinfos, String certSN){
		ContentValues values = new ContentValues();
        values.put("certappinfos", certappinfos);
		db.update("certappinfo", values, "certsn="+quote(certSN));
		db.close();
	}
	
	/**
	 * The integer id is joined into the clause unquoted, as in getCertAppInfoByID.
	 */
	public void deleteCertAppInfo(int ID){
		db.delete("certappinfo", "id="+ID);
		db.close();
	}
	
	/**
	 * Removes every row with that serial, not only the first row a getter would return.
	 */
	public void deleteCertAppInfoByCertSN(String certSN){
		db.delete("certappinfo", "certsn="+quote(certSN));
		db.close();
	}
}
