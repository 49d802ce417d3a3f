/*
 * Keeps device records in one SQLite table keyed by the "adress" column and hands them out as
 * DataWrapper maps under the same four column names. Every instance works through one shared
 * helper, so the table is created once, on the first open. Reads map cursor columns to names by
 * their position in COLUMNS. Writes replace any row that has the same address.
 */
package com.mividex.slotapi.ext;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The keys this phone has paired with, keyed by Bluetooth address, with the pairing data the key
 * accepts on the next connection.
 */
public class DeviceInfoDBService {
    private static final String DB_NAME = "es_device_info.db";
    private static final String TABLE = "device_info";
    /**
     * Order matters: read() maps cursor column i to COLUMNS[i], and every query passes COLUMNS as
     * its projection.
     */
    private static final String[] COLUMNS = {"adress", "alias", "auth_code", "media_id"};

    private static Helper sHelper = null;
    private final Helper helper;

    private static final class Helper extends SQLiteOpenHelper {
        Helper(Context context) {
            super(context, DB_NAME, null, 1);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            db.execSQL("CREATE TABLE " + TABLE + " (adress TEXT PRIMARY KEY, alias TEXT, auth_code TEXT, media_id TEXT)");
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        }
    }

    /**
     * All services share one open database.
     */
    public DeviceInfoDBService(Context context) {
        synchronized (DeviceInfoDBService.class) {
            if (sHelper == null) {
                // The shared helper keeps the application context rather than the caller's,
                // because it outlives any one service.
                sHelper = new Helper(context.getApplicationContext());
            }
            helper = sHelper;
        }
    }

    /**
     * Copies only the four columns, each as its string form or null, so any other key in wrapper
     * is dropped.
     */
    public static DataWrapper copyFrom(DataWrapper wrapper) {
        DataWrapper copy = new DataWrapper();
        for (String column : COLUMNS) {
            copy.setObject(column, wrapper.getString(column));
        }
        return copy;
    }

    public List<DataWrapper> listAll() {
        List<DataWrapper> list = new ArrayList<DataWrapper>();
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, null, null, null, null, null);
        try {
            while (cursor.moveToNext()) {
                list.add(read(cursor));
            }
        } finally {
            cursor.close();
        }
        return list;
    }

    /**
     * The record of this address, or null.
     */
    public DataWrapper getDeviceInfo(String address) {
        if (address == null) {
            return null;
        }
        Cursor cursor = helper.getReadableDatabase().query(TABLE, COLUMNS, "adress = ?",
                new String[]{address}, null, null, null);
        try {
            // Only the first row is read; address is the primary key, so at most one row matches.
            return cursor.moveToFirst() ? read(cursor) : null;
        } finally {
            cursor.close();
        }
    }

    public boolean deleteDeviceInfo(DataWrapper wrapper) {
        String address = wrapper.getString("adress");
        if (address == null) {
            return false;
        }
        // True only when a row was removed; an address with no row gives false.
        return helper.getWritableDatabase().delete(TABLE, "adress = ?", new String[]{address}) > 0;
    }

    public boolean insertOrUpdateDeviceInfo(DataWrapper wrapper) {
        // Without an address nothing is written, because the address is the primary key.
        if (wrapper.getString("adress") == null) {
            return false;
        }
        ContentValues values = new ContentValues();
        for (String column : COLUMNS) {
            values.put(column, wrapper.getString(column));
        }
        // On a clash REPLACE deletes the old row, so a column that is null in wrapper becomes null
        // instead of keeping its stored value; -1 means the write failed.
        return helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values,
                SQLiteDatabase.CONFLICT_REPLACE) != -1;
    }

    private static DataWrapper read(Cursor cursor) {
        DataWrapper wrapper = new DataWrapper();
        for (int i = 0; i < COLUMNS.length; i++) {
            wrapper.setObject(COLUMNS[i], cursor.getString(i));
        }
        return wrapper;
    }
}
