/*
 * Stand-in for SQLite3.Database, the encrypted SQLite the SDK was built against (javasqlite's API
 * shape, with a native library of its own; not to be had here). It runs over Android's SQLite.
 * key() does NOT encrypt: the file is plain SQLite. It only remembers a digest of the first key
 * given for a file (in "<file>-key") and refuses any other key later, as an encrypted database
 * would refuse to open. An opened file stays open for the life of the process, as a handle of the
 * native library does (the SDK never closes one): each is kept in HANDLES.
 */
package SQLite3;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Database {

	/** Mode bits as javasqlite names them: 2 read/write, 4 create. */
	private static final int OPEN_READWRITE = 2;
	private static final int OPEN_CREATE = 4;

	private static final List<SQLiteDatabase> HANDLES = new ArrayList<>();

	private SQLiteDatabase db;
	private String path;

	public void open(String filename, int mode) throws Exception {
		int flags = (mode & OPEN_READWRITE) != 0 ? SQLiteDatabase.OPEN_READWRITE : SQLiteDatabase.OPEN_READONLY;
		if ((mode & OPEN_CREATE) != 0) {
			flags |= SQLiteDatabase.CREATE_IF_NECESSARY;
		}
		try {
			db = SQLiteDatabase.openDatabase(filename, null, flags);
			synchronized (HANDLES) {
				HANDLES.add(db);
			}
		} catch (RuntimeException e) {
			throw new Exception("unable to open database file: " + e.getMessage());
		}
		path = filename;
	}

	public void key(String key) throws Exception {
		checkOpen();
		File keyFile = new File(path + "-key");
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(key.getBytes(StandardCharsets.UTF_8));
			if (!keyFile.exists()) {
				Files.write(keyFile.toPath(), digest);
			} else if (!Arrays.equals(digest, Files.readAllBytes(keyFile.toPath()))) {
				throw new Exception("file is encrypted or is not a database");
			}
		} catch (IOException | NoSuchAlgorithmException e) {
			throw new Exception(e.getMessage());
		}
	}

	public void exec(String sql, Callback callback) throws Exception {
		checkOpen();
		try {
			if (callback == null) {
				db.execSQL(sql);
				return;
			}
			try (Cursor cursor = db.rawQuery(sql, null)) {
				while (cursor.moveToNext() && !callback.newrow(row(cursor))) {
					// newrow returns true to stop
				}
			}
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
	}

	/** Rows changed by the last INSERT, UPDATE or DELETE. */
	public long changes() {
		try (Cursor cursor = db.rawQuery("SELECT changes()", null)) {
			return cursor.moveToFirst() ? cursor.getLong(0) : 0;
		}
	}

	public TableResult get_table(String sql) throws Exception {
		checkOpen();
		TableResult result = new TableResult();
		try (Cursor cursor = db.rawQuery(sql, null)) {
			while (cursor.moveToNext()) {
				result.rows.add(row(cursor));
			}
		} catch (RuntimeException e) {
			throw new Exception(e.getMessage());
		}
		return result;
	}

	private void checkOpen() throws Exception {
		if (db == null) {
			throw new Exception("database not open");
		}
	}

	private static String[] row(Cursor cursor) {
		String[] values = new String[cursor.getColumnCount()];
		for (int i = 0; i < values.length; i++) {
			values[i] = cursor.getString(i);
		}
		return values;
	}
}
