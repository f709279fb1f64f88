/*
 * Keeps the download tasks in one SQLite table, opened through a single SQLiteOpenHelper that
 * creates the file and table the first time a database is asked for. Queries hand back open
 * cursors for the caller to read and close. Writes are keyed by sign_code and go straight to the
 * writable database.
 */
package pada.juidownloadmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The table of download tasks, one row a task, found by its signCode. DownloadTaskManager reads
 * the rows by column position, so the columns stay in this order.
 */
public class JuiDownloadManagerDbAdapter {
    /**
     * onUpgrade below leaves the table as it is, so a change to CREATE_TABLE only takes effect in
     * a database created from scratch.
     */
    private static final String DB_NAME = "juidownload.db";
    private static final int DB_VERSION = 1;
    private static final String TABLE = "download_task";
    /**
     * sign_code has no UNIQUE constraint, so two rows may share a sign code; update and delete
     * then affect every such row.
     */
    private static final String CREATE_TABLE = "CREATE TABLE IF NOT EXISTS " + TABLE
            + "(_id INTEGER PRIMARY KEY AUTOINCREMENT"
            + ",sign_code TEXT"
            + ",local_path TEXT"
            + ",app_url TEXT"
            + ",package_name TEXT"
            + ",app_name TEXT"
            + ",total_size INTEGER"
            + ",download_size INTEGER"
            + ",icon_url TEXT"
            + ",state INTEGER"
            + ",ext1 TEXT,ext2 TEXT,ext3 TEXT,ext4 TEXT,ext5 TEXT"
            + ",ver_code INTEGER"
            + ",ver_name TEXT"
            + ",install_type INTEGER"
            + ",download_type INTEGER"
            + ");";
    /**
     * The sign code is bound as an argument, so values containing quotes need no escaping.
     */
    private static final String WHERE_SIGN_CODE = "sign_code=?";

    // one helper for every thread: SQLite serialises the writes of one connection pool
    private final SQLiteOpenHelper mHelper;

    public JuiDownloadManagerDbAdapter(Context context) {
        // The helper opens nothing here; the database file is opened or created on the first
        // getReadableDatabase or getWritableDatabase call.
        mHelper = new SQLiteOpenHelper(context, DB_NAME, null, DB_VERSION) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                db.execSQL(CREATE_TABLE);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public Cursor queryAll() {
        // A null column list returns every column in table order, and sorting by the autoincrement
        // _id returns the rows in the order they were inserted.
        return mHelper.getReadableDatabase().query(TABLE, null, null, null, null, null, "_id");
    }

    public Cursor queryBySignCode(String signCode) {
        // Returns an empty cursor when no row has the sign code, and more than one row if it was
        // inserted twice.
        return mHelper.getReadableDatabase().query(TABLE, null, WHERE_SIGN_CODE, new String[] { signCode },
                null, null, null);
    }

    public long insert(ContentValues values) {
        // Returns the new row's _id, or -1 if the insert failed.
        return mHelper.getWritableDatabase().insert(TABLE, null, values);
    }

    public int update(String signCode, ContentValues values) {
        // Returns the number of rows changed; 0 means no row has that sign code, and no row is
        // created.
        return mHelper.getWritableDatabase().update(TABLE, values, WHERE_SIGN_CODE, new String[] { signCode });
    }

    public int delete(String signCode) {
        return mHelper.getWritableDatabase().delete(TABLE, WHERE_SIGN_CODE, new String[] { signCode });
    }
}
