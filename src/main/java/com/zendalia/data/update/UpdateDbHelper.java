/*
 * Opens the update database file and creates the gameresupdate table the first time the file is
 * opened; ResUpdateStore then reads and writes that table.
 */
package com.zendalia.data.update;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

public class UpdateDbHelper extends SQLiteOpenHelper {
    private static String tag = "DatabaseHelper";
    public static String databaseName = "testdata" + ".db";
    private static int databaseVersion = 1;

    public UpdateDbHelper(Context context) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Builds the DDL from UpdateColumn names so that the columns match the names used in queries.
     * _id is INTEGER PRIMARY KEY, so SQLite assigns it, and lasttime becomes 0 when an insert
     * leaves it out.
     */
    private String createTableSql() {
        StringBuilder sb = new StringBuilder();
        sb.append("CREATE TABLE IF NOT EXISTS gameresupdate( ");
        sb.append(UpdateColumn._id.name()).append(" INTEGER PRIMARY KEY,");
        sb.append(UpdateColumn.pkgname.name()).append(" TEXT,");
        sb.append(UpdateColumn.lasttime.name())
                .append(" LONG NOT NULL DEFAULT 0)");
        return sb.toString();
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createTableSql());
    }

    /**
     * Only logs. With the version fixed at 1 here, the stored schema is left unchanged.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        Log.d(tag, "database update.");
    }
}
