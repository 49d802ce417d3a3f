/*
 * Keeps one SQLite database named by DB_NAME at schema version 3. It creates eight tables on first
 * open and adds columns and tables when an older version-1 or version-2 file is opened. Callers
 * pass a table name constant plus ContentValues or a where clause. Each data method first asks
 * SQLiteOpenHelper for a writable or readable database and stores it in the db field, which
 * close() later acts on. Queries return live Cursors that the caller reads and closes.
 */
package com.alderel.umplus.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	public static final String DB_NAME = "umplusdb";
	public static final String TBL_CERT = "cert";
	public static final String TBL_LOG = "log";
	public static final String TBL_ACCOUNT = "account";
	public static final String TBL_APPINFO = "appinfo";
	public static final String TBL_APPLICENCE = "applicence";
	public static final String TBL_SEALINFO = "sealinfo";
	public static final String TBL_ORGINFO = "orginfo";
	public static final String TBL_CERTAPPINFO = "certappinfo";


	/**
	 * Raising this makes SQLiteOpenHelper call onUpgrade with the stored old version on the next
	 * open; a new install goes straight to onCreate and never runs onUpgrade.
	 */
	private static final int DB_VERSION = 3; // 数据库版本

	/**
	 * Last handle obtained, set by onCreate, onUpgrade and every data method; it stays null until
	 * one of them runs, so close() before any use does nothing.
	 */
	private SQLiteDatabase db;

	/**
	 * Columns that onUpgrade adds with ALTER are also listed here with the same defaults
	 * (certlevel 3), so a fresh install and an upgraded one end with the same cert columns.
	 */
	private static final String CREATE_TBL_CERT = " create table if not exists cert(" +
			"id integer primary key autoincrement," +
			"certsn text," +
			"envsn text," +
			"privatekey text," +
			"certificate text," +
			"keystore text," +
			"enccertificate text," +
			"enckeystore text," +
			"certchain text," +
			"status integer," +
			"accountname text," +
			"notbeforetime text," +
			"validtime text," +
			"uploadstatus integer," +
			"certtype text default ('个人移动证书_ALDEREL')," +
			"signalg integer default 1," +
			"containerid text default ('')," +
			"algtype integer default 1," +
			"savetype integer default 1," +
			"devicesn text default ('')," +
			"certname text default ('')," +
			"certhash text default ('')," +
			"fingertype integer default 0," +
			"sealsn text default ('')," +
			"sealstate integer default 0," +
			"certlevel integer default 3" +
			") ";

	/**
	 * Log rows point at a certificate and account by their certsn and accountname text, not by
	 * cert.id.
	 */
	private static final String CREATE_TBL_LOG = " create table if not exists log(" +
			"id integer primary key autoincrement," +
			"certsn text," +
			"type integer," +
			"sign text," +
			"message text," +
			"createtime text," +
			"accountname text," +
			"invoker text," +
			"signalg integer," +
			"isupload integer," +
			"invokerappid text default ('')" +
			") ";

	/**
	 * Includes mobile with default '', matching the column onUpgrade adds to older databases.
	 */
	private static final String CREATE_TBL_ACCOUNT = " create table if not exists account(" +
			"id integer primary key autoincrement, " +
			"name text, " +
			"password text, " +
			"status integer default 0," +
			"active integer," +
			"identityname text," +
			"identitycode text," +
			"copyidphoto text default ('')," +
			"accounttype integer default 1," +
			"appidinfo text default ('YOUR_APP_ID')," +
			"orgname text default ('')," +
			"savetype integer default 1," +
			"certtype integer default 2," +
			"logintype integer default 1," +
			"accountuid text default ('')," +
			"mobile text default ('')"+
			") ";
	private static final String CREATE_TBL_APPINFO = " create table if not exists appinfo(" +
			"id integer primary key autoincrement, " +
			"appidinfo text," +
			"name text, " +
			"description text, " +
			"contactperson text," +
			"contactphone text," +
			"contactemail text," +
			"assigntime text" +
			") ";
	/**
	 * Creates the table named by TBL_APPLICENCE ("applicence"), although the SQL constant itself
	 * is named with LICENCE.
	 */
	private static final String CREATE_TBL_LICENCE = " create table if not exists applicence(" +
			"id integer primary key autoincrement, " +
			"appid text," +
			"apppackagename text, " +
			"authkeyiD text," +
			"licence text," +
			"notBefore text," +
			"notAfter text" +
			") ";
	//签章信息
	private static final String CREATE_TBL_SEALINFO = " create table if not exists sealinfo("
			+ "id integer primary key autoincrement, " +
			"vid text," +
			"sealname text, " +
			"sealsn text, " +
			"issuercert text," +
			"cert text," +
			"picdata text," +
			"pictype text," +
			"picwidth text," +
			"picheight text," +
			"notbefore text," +
			"notafter text," +
			"signal text," +
			"extensions text," +
			"accountname text," +
			"certsn text default (\'\')," +
			"status integer default 6,"+
		    "downloadstatus integer default 0"+
			") ";

	/**
	 * Uses "if not exists", so running it again from onUpgrade does not fail when the table is
	 * already there.
	 */
	private static final String CREATE_TBL_ORGINFO = " create table if not exists orginfo("
			+ "id integer primary key autoincrement, " +
			"commonname text, " +
			"papertype integer default 1," +//证件类型
			"paperno text default ('')," +//证件号码
			"certification integer default 1," +
			"lrname text," +//法人姓名
			"lrpapertype integer default 1," +//法人证件类型
			"lrpaperno text default ('')," +//法人证件号
			"countryname text default ('')," +
			"provincename text default ('')," +
			"localityname text default ('')," +
			"creditnumber text default ('')," +
			"organizationcode text default ('')," +
			"icregistrationnumber text default ('')," +
			"taxationnumber text default ('')," +
			"institutionsnumber text default ('')," +
			"insurancenumber text default ('')," +
			"organizationuid text," +
			"accountname text," +
			"accountuid text," +
			"phoneno text default ('')," +
			"orgtype integer default 1" +
			") ";

	//对方通讯已验证的app
	private static final String CREATE_TBL_CERTAPPINFO = " create table if not exists certappinfo("
			+ "id integer primary key autoincrement, " +
			"accountname text," +
			"accountuid text," +
			"certappinfos text," +
			"certsn text default ('')"+
			")";


	//个人账户个人实名信息
	private static final String CREATE_TBL_USER = " create table if not exists umuser(" +
			"id integer primary key autoincrement, " +
			"useruid text, " +
			"name text default ('')," +
			"papernumber text default ('')," +
			"papertype integer default 1," +
			"mobile text default ('')" +
			") ";

	/**
	 * Keeps per-account fingerprint, face and gesture switches as integer flags that start at 0.
	 */
	private static final String CREATE_TBL_ACCOUNTEX = " create table if not exists umaccount(" +
			"id integer primary key autoincrement, " +
			"userid integer, " +
			"accountuid text," +
			"accountname text default ('')," +
			"accountpwdhash text default ('')," +
			"active integer default 0," +
			"authlevel integer default 0," +
			"touchidon integer default 0," +  //指纹开关
			"faceidon integer default 0," +
			"hassetguseture integer default 0," +//是否设置过手势
			"gusetureon integer default 0," +//手势开关
			"guseturepwdhash text default ('')" +
			") ";

	private static final String CREATE_TBL_LICENSEEX = " create table if not exists umlicense(" +
			"id integer primary key autoincrement, " +
			"appuid text," +
			"apppackagename text, " +
			"authkeyiD text," +
			"license text," +
			"licenseproperty integer default 0," +
			"authvaliditystart text default ('')," +
			"authvalidityend text default ('')" +
			") ";

	private static final String CREATE_TBL_CERTEX = " create table if not exists umcert(" +
			"id integer primary key autoincrement, " +
			"accountid integer, " +
			"signcertsn text default ('')," +
			"encryptcertsn text default ('')," +
			"certcontainerid text default ('')," +
			"certapplysn text default ('')," +
			"certapplysn text default ('')," +
			"certtype text default ('个人移动证书_ALDEREL')," +
			"mediumtype text default ('1')," +//存储介质类型
			"certalias text default ('')," +
			"signcert text default ('')," +
			"encryptcert text default ('')," +
			"certalg text default ('')," +
			"certpwdhash text default ('')," +
			"certvaliditystart text default ('')," +
			"certvalidityend text default ('')," +
			"certverifyid text default ('')," +
			"certstatus integer default 0," +
			"certchain text default ('')," +
			"hasapplyseal integer default 0," +
			"signkeystore text default ('')," +//签名密钥库
			"encryptkeystore text default ('')," +//加密密钥库
			"devicesn text default ('')";



	//印章信息
	private static final String CREATE_TBL_SEALEX = " create table if not exists umseal(" +
			"id integer primary key autoincrement, " +
			"certid integer, " +
			"sealsn text default ('')," +
			"sealalias text default ('')," +
			"sealsignpicture text default ('')," +
			"sealpicturetype text default ('PNG')," +
			"sealstatus integer default 0," +//状态
			"sealvaliditystart text default ('')," +
			"sealvalidityend text default ('')," +
			"sealdata text default ('')," +//印章数据
			"hasdownloadseal integer default 0" +//是否已经下载
			") ";
	/**
	 * Nothing is opened here; SQLiteOpenHelper opens the file lazily on the first
	 * getWritableDatabase or getReadableDatabase call, and that is when onCreate or onUpgrade
	 * runs.
	 */
	public DBHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Storing the handle here keeps db non-null for close() even if no data method has run
		// yet.
		this.db = db;
		// SQLiteOpenHelper runs onCreate inside a transaction, so if any of these statements
		// throws, none of the tables is kept.
		db.execSQL(CREATE_TBL_CERT);
		db.execSQL(CREATE_TBL_LOG);
		db.execSQL(CREATE_TBL_ACCOUNT);
		db.execSQL(CREATE_TBL_APPINFO);
		db.execSQL(CREATE_TBL_LICENCE);
		db.execSQL(CREATE_TBL_SEALINFO);
		db.execSQL(CREATE_TBL_ORGINFO);
		db.execSQL(CREATE_TBL_CERTAPPINFO);
	}

	/**
	 * 插入数据
	 * 返回插入记录的id
	 */
	public long insert(String tbl, ContentValues values) {
		// After the first open this returns the same cached database, so re-fetching it on every
		// call does not reopen the file.
		db = getWritableDatabase();
		// Returns the new row's autoincrement id, or -1 when SQLite reports a failure.
		long ret = db.insert(tbl, null, values);
		return ret;
	}

	/**
	 * 删除数据
	 * @param whereclause 条件
	 */
	public void delete(String tbl, String whereclause) {
		// A null whereclause deletes every row in the table.
		db = getWritableDatabase();
		db.delete(tbl, whereclause, null);
	}

	/**
	 * 删除数据，条件中的?依次取whereArgs的值
	 */
	public void delete(String tbl, String whereclause, String[] whereArgs) {
		// Each ? in whereclause is bound, in order, to the next element of whereArgs as text, e.g.
		// "certsn=?" with {"A1"} matches certsn A1.
		db = getWritableDatabase();
		db.delete(tbl, whereclause, whereArgs);
	}

	/**
	 * 更新数据
	 * @param whereclause 条件
	 */
	public void update(String tbl, ContentValues values, String whereclause) {
		// A null whereclause updates every row in the table with the given values.
		db = getWritableDatabase();
		db.update(tbl, values, whereclause, null);
	}

	/**
	 * 更新数据，条件中的?依次取whereArgs的值
	 */
	public void update(String tbl, ContentValues values, String whereclause, String[] whereArgs) {
		// The count of ? marks in whereclause must equal whereArgs.length, or SQLite throws.
		db = getWritableDatabase();
		db.update(tbl, values, whereclause, whereArgs);
	}

	/**
	 * 查询，结果按id倒序排序
	 */
	public Cursor query(String tbl, String whereclause) {
		// A null projection returns all columns, and a null whereclause returns all rows.
		db = getReadableDatabase();
		// Sorting by id descending puts the newest autoincrement row first, e.g. ids 1, 2, 3 come
		// back as 3, 2, 1.
		Cursor cursor = db.query(tbl, null, whereclause, null, null, null, "id desc");
		return cursor;
	}

	/**
	 * Unlike query, no ordering is added; the result order is whatever the given sql states.
	 */
	public Cursor rawQuery(String sql, String[] selectionArgs) {
		db = getReadableDatabase();
		Cursor cursor = db.rawQuery(sql, selectionArgs);
		return cursor;
	}
	
	@Override
	public void close() {
		// Only the handle stored most recently in db is closed.
		if(db!=null) 
			db.close();
	}
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		this.db = db;
		// oldVersion holds a single value, so at most one branch runs. A version-1 file gets the
		// same six statements as a version-2 file.
		if (oldVersion == 1){
			// ALTER TABLE ADD with a default fills mobile with '' in every existing account row,
			// so old rows do not read back null.
			db.execSQL("alter table account add mobile text default ('')");
			// These two CREATE statements add the orginfo and certappinfo tables to an older file;
			// "if not exists" skips a table that is already present.
			db.execSQL(CREATE_TBL_ORGINFO);
			db.execSQL(CREATE_TBL_CERTAPPINFO);
			// Existing cert rows get certlevel 3, and sealinfo rows get status 6 and
			// downloadstatus 0, matching the fresh-install defaults.
			db.execSQL("alter table cert add certlevel integer default 3");
			db.execSQL("alter table sealinfo add status integer default 6");
			db.execSQL("alter table sealinfo add downloadstatus integer default 0");
		}

		// Same steps as the version-1 branch: an upgrade from 2 to 3 adds mobile, creates orginfo
		// and certappinfo, and adds the cert and sealinfo columns.
		if (oldVersion == 2){
			db.execSQL("alter table account add mobile text default ('')");
			db.execSQL(CREATE_TBL_ORGINFO);
			db.execSQL(CREATE_TBL_CERTAPPINFO);

			// These ALTERs assume the column is absent; SQLite throws if it already exists, and
			// the upgrade then fails.
			db.execSQL("alter table cert add certlevel integer default 3");
			db.execSQL("alter table sealinfo add status integer default 6");
			db.execSQL("alter table sealinfo add downloadstatus integer default 0");
		}
	}
}
