/*
 * Extends the SDK certificate DAO with one direct update to the certhash column of a certificate
 * row. It builds its own DBHelper for that write and closes it afterwards.
 */
package com.alderel.gsyct.dao;

import android.content.ContentValues;
import android.content.Context;

import com.alderel.umplus.dao.DBHelper;

/**
 * 应用的证书表访问：SDK 的 CertDao，另加重置口令后的记录更新。
 */
public class CertDao extends com.alderel.umplus.dao.CertDao {
	private final Context mContext;

	public CertDao(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * 证书口令重置后，把证书记录中的口令摘要（certhash）换成新口令的摘要。
	 * SDK 的重置已先改写了这条记录（它把收到的摘要当口令再取摘要），所以按 id 更新；
	 * certHash 是重置前的摘要，私钥不随口令加密，用不到它。
	 */
	public void fixCertPwd(int id, String newPwdHash, String certHash) {
		DBHelper db = new DBHelper(mContext);
		ContentValues values = new ContentValues();
		values.put("certhash", newPwdHash);
		// Matches the row by id alone. If no row has that id, nothing changes.
		db.update(DBHelper.TBL_CERT, values, "id=?", new String[] { String.valueOf(id) });
		db.close();
	}
}
