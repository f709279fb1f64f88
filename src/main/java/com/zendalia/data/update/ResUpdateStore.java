/*
 * Keeps one last-update time per package name in the gameresupdate table that UpdateDbHelper
 * creates. A single process-wide instance, created lazily by getInstance, wraps one helper. Reads
 * go through queryPackage, and each caller closes the returned cursor with Utils.closeCursor.
 * saveRecord inserts a row or updates an existing one, keyed on pkgname, and getLastTime and
 * exists read back the first matching row or whether one is present. Failures are printed or
 * swallowed rather than thrown, so callers see 0, false or no change instead of an exception.
 */
package com.zendalia.data.update;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteOpenHelper;

import com.zendalia.data.util.Utils;

public class ResUpdateStore extends DatabaseBase {
    private static ResUpdateStore instance = null;

    private ResUpdateStore(Context context, SQLiteOpenHelper helper) {
        super(context, helper);
    }

    /**
     * Double-checked lazy creation: the outer check skips locking once the instance is built, and
     * the inner check stops two threads that both saw null from building two helpers. Only the
     * Context of the first call is kept.
     */
    public static ResUpdateStore getInstance(Context context) {
        if (instance == null) {
            synchronized (ResUpdateStore.class) {
                if (instance == null) {
                    SQLiteOpenHelper helper = new UpdateDbHelper(context);
                    instance = new ResUpdateStore(context, helper);
                }
            }
        }
        return instance;
    }

    /**
     * Binds packageName as a parameter, so quotes in it need no escaping, and returns every column
     * of the matching rows, or null if the query throws SQLException. The caller owns the cursor
     * and must close it.
     */
    public synchronized Cursor queryPackage(String packageName) {
        Cursor cursor = null;
        try {
            String sql = "select * from gameresupdate" + " where "
                    + UpdateColumn.pkgname.name() + " = ?";
            cursor = dbHelper.getReadableDatabase().rawQuery(sql,
                    new String[] { packageName });
        } catch (SQLException ex) {
            ex.printStackTrace();
        }
        return cursor;
    }

    public synchronized void saveRecord(ResUpdateRecord record) {
        Cursor cursor = queryPackage(record.packageName);
        try {
            // No row yet, so a new one is inserted. A null cursor from a failed query skips both
            // branches, and nothing is written.
            if (cursor != null && cursor.getCount() == 0) {
                try {
                    ContentValues cv = new ContentValues();
                    cv.put(UpdateColumn.pkgname.name(), record.packageName);
                    cv.put(UpdateColumn.lasttime.name(), record.lastTime);
                    dbHelper.getWritableDatabase().insert("gameresupdate",
                            null, cv);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            } else if (cursor != null && cursor.getCount() > 0) {
                updateTime(record.packageName, record.lastTime);
            }
        } catch (Exception ex) {
        } finally {
            Utils.closeCursor(cursor);
        }
    }

    /**
     * Overwrites lasttime on every row matching packageName. When no row matches, nothing changes
     * and nothing is inserted.
     */
    public synchronized void updateTime(String packageName, long time) {
        try {
            ContentValues values = new ContentValues();
            values.put(UpdateColumn.lasttime.name(), time);
            dbHelper.getWritableDatabase().update(
                    "gameresupdate",
                    values,
                    UpdateColumn.pkgname.name() + " =?",
                    new String[] { packageName });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns lasttime of the first matching row, or 0 when there is no row, the column is missing
     * or any exception occurs. Example: after saveRecord with time 1500, this returns 1500.
     */
    public synchronized long getLastTime(String pkgName) {
        Cursor cursor = null;
        long time = 0;
        try {
            cursor = queryPackage(pkgName);
            int i = cursor.getColumnIndex(UpdateColumn.lasttime.name());
            if (i >= 0 && cursor != null && cursor.moveToFirst()) {
                time = cursor.getLong(i);
            }
        } catch (Exception ex) {
        } finally {
            Utils.closeCursor(cursor);
        }
        return time;
    }

    /**
     * True only when at least one row matches, and a failed query gives false. This method is not
     * synchronized itself, but queryPackage is.
     */
    public boolean exists(String pkgName) {
        Cursor cursor = null;
        boolean flag = false;
        try {
            cursor = queryPackage(pkgName);
            if (cursor != null && cursor.getCount() != 0) {
                flag = true;
            }
        } catch (Exception ex) {
        } finally {
            Utils.closeCursor(cursor);
        }
        return flag;
    }
}
