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
	 * 只更新仍是 certHash 的记录，期间被改过的不动。
	 */
	public void fixCertPwd(int id, String newPwdHash, String certHash) {
		DBHelper db = new DBHelper(mContext);
		ContentValues values = new ContentValues();
		values.put("certhash", newPwdHash);
		db.update(DBHelper.TBL_CERT, values, "id=? and ifnull(certhash,'')=?",
				new String[] { String.valueOf(id), certHash == null ? "" : certHash });
		db.close();
	}
}
