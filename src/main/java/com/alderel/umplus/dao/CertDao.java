/*
 * Stores and loads the certificates of accounts in the cert table. toValues maps a Cert to column
 * values, with the owning account name passed separately, and fromCursor rebuilds a Cert by column
 * position. queryList collects every matching row in query order and queryOne keeps only the
 * first, so lookups sorted by id desc return the newest match. Every lookup except getCertByID is
 * limited to one account name, and each public method calls close on the shared helper before
 * returning.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.alderel.umplus.model.Cert;

import java.util.ArrayList;
import java.util.List;

/**
 * Access to the cert table: the certificates of each account, with the key store of those whose
 * key lives on the phone.
 */
public class CertDao {
	private DBHelper db;

	public CertDao(Context context) {
		db = new DBHelper(context);
	}

	/**
	 * accountName comes from the caller, so addCert sets the owner while updateCert reuses the
	 * name already stored on the cert.
	 */
	private static ContentValues toValues(Cert cert, String accountName) {
		ContentValues values = new ContentValues();
		values.put("certsn", cert.getCertsn());
		values.put("envsn", cert.getEnvsn());
		values.put("privatekey", cert.getPrivatekey());
		values.put("certificate", cert.getCertificate());
		values.put("keystore", cert.getKeystore());
		values.put("enccertificate", cert.getEnccertificate());
		values.put("enckeystore", cert.getEnckeystore());
		values.put("certchain", cert.getCertchain());
		values.put("status", cert.getStatus());
		values.put("accountname", accountName);
		values.put("notbeforetime", cert.getNotbeforetime());
		values.put("validtime", cert.getValidtime());
		values.put("uploadstatus", cert.getUploadstatus());
		// A null certtype is left out of the values, so an update keeps the stored value and an
		// insert leaves that column to the table.
		if (cert.getCerttype() != null) {
			values.put("certtype", cert.getCerttype());
		}
		values.put("signalg", cert.getSignalg());
		// These optional strings are stored as "" in place of null; id is never written, so it
		// stays the table's own.
		values.put("containerid", cert.getContainerid() == null ? "" : cert.getContainerid());
		values.put("algtype", cert.getAlgtype());
		values.put("savetype", cert.getSavetype());
		values.put("devicesn", cert.getDevicesn() == null ? "" : cert.getDevicesn());
		values.put("certname", cert.getCertname() == null ? "" : cert.getCertname());
		values.put("certhash", cert.getCerthash() == null ? "" : cert.getCerthash());
		values.put("fingertype", cert.getFingertype());
		values.put("sealsn", cert.getSealsn() == null ? "" : cert.getSealsn());
		values.put("sealstate", cert.getSealstate());
		values.put("certlevel", cert.getCertlevel());
		return values;
	}

	/**
	 * Reads by index 0 to 25, so it relies on "select *" returning id first and then the columns
	 * in exactly this order; adding or reordering table columns shifts every later field.
	 */
	private static Cert fromCursor(Cursor c) {
		Cert cert = new Cert();
		cert.setId(c.getInt(0));
		cert.setCertsn(c.getString(1));
		cert.setEnvsn(c.getString(2));
		cert.setPrivatekey(c.getString(3));
		cert.setCertificate(c.getString(4));
		cert.setKeystore(c.getString(5));
		cert.setEnccertificate(c.getString(6));
		cert.setEnckeystore(c.getString(7));
		cert.setCertchain(c.getString(8));
		cert.setStatus(c.getInt(9));
		cert.setAccountname(c.getString(10));
		cert.setNotbeforetime(c.getString(11));
		cert.setValidtime(c.getString(12));
		cert.setUploadstatus(c.getInt(13));
		cert.setCerttype(c.getString(14));
		cert.setSignalg(c.getInt(15));
		cert.setContainerid(c.getString(16));
		cert.setAlgtype(c.getInt(17));
		cert.setSavetype(c.getInt(18));
		cert.setDevicesn(c.getString(19));
		cert.setCertname(c.getString(20));
		cert.setCerthash(c.getString(21));
		cert.setFingertype(c.getInt(22));
		cert.setSealsn(c.getString(23));
		cert.setSealstate(c.getInt(24));
		cert.setCertlevel(c.getInt(25));
		return cert;
	}

	/**
	 * Returns an empty list, never null, when no row matches; the cursor is closed before the
	 * helper.
	 */
	private List<Cert> queryList(String sql, String[] args) {
		List<Cert> certs = new ArrayList<Cert>();
		Cursor result = db.rawQuery(sql, args);
		while (result.moveToNext()) {
			certs.add(fromCursor(result));
		}
		result.close();
		db.close();
		return certs;
	}

	private Cert queryOne(String sql, String[] args) {
		List<Cert> certs = queryList(sql, args);
		return certs.isEmpty() ? null : certs.get(0);
	}

	//添加证书，返回记录id
	public int addCert(Cert cert, String accountName) {
		int id = (int) db.insert(DBHelper.TBL_CERT, toValues(cert, accountName));
		db.close();
		return id;
	}

	public List<Cert> getAllCerts(String accountName) {
		return queryList("select * from cert where accountname=? order by id desc", new String[]{accountName});
	}

	public Cert getCertByID(int id) {
		return queryOne("select * from cert where id=?", new String[]{String.valueOf(id)});
	}

	public Cert getCertByCertsn(String certsn, String accountName) {
		// lower() on both sides makes the serial match case-insensitive, so "0A1B" finds a row
		// stored as "0a1b"; the other lookups compare exactly.
		return queryOne("select * from cert where lower(certsn)=lower(?) and accountname=? order by id desc",
				new String[]{certsn, accountName});
	}

	public Cert getCertByEnvsn(String envsn, String accountName) {
		return queryOne("select * from cert where envsn=? and accountname=? order by id desc",
				new String[]{envsn, accountName});
	}

	public Cert getCertByDevicesn(String devicesn, String accountName) {
		return queryOne("select * from cert where devicesn=? and accountname=? order by id desc",
				new String[]{devicesn, accountName});
	}

	//按id更新
	public void updateCert(Cert cert) {
		// Writes all mapped columns of the row with cert's id, so cert must come from a lookup or
		// carry the id that addCert returned.
		db.update(DBHelper.TBL_CERT, toValues(cert, cert.getAccountname()), "id=?",
				new String[]{String.valueOf(cert.getId())});
		db.close();
	}

	public void deleteCert(int id) {
		// Deletes by id only, with no account name check.
		db.delete(DBHelper.TBL_CERT, "id=?", new String[]{String.valueOf(id)});
		db.close();
	}
}
