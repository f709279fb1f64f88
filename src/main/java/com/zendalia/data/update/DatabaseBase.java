/*
 * Holds a per-instance SQLiteOpenHelper, while each construction overwrites the Context in a
 * static field shared by every subclass.
 */
package com.zendalia.data.update;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;

public abstract class DatabaseBase {
    protected static Context appContext = null;
    protected final SQLiteOpenHelper dbHelper;

    protected DatabaseBase(Context context, SQLiteOpenHelper helper) {
        appContext = context;
        dbHelper = helper;
    }
}
