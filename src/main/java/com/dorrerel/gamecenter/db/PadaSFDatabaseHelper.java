/*
 * Defines the padasf.db schema: table and column name constants used by the content provider, plus
 * one CREATE TABLE statement per table. SQLiteOpenHelper runs onCreate once when the file does not
 * yet exist, creating all four tables. Each table has an autoincrement _id row key that the
 * provider appends to inserted URIs. The CREATE statements spell out table and column names as
 * literals instead of using the constants.
 */
package com.dorrerel.gamecenter.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class PadaSFDatabaseHelper extends SQLiteOpenHelper {
	/**
	 * Name of the database file in the app's private database directory, opened through
	 * SQLiteOpenHelper.
	 */
	private static final String DB_NAME = "padasf.db";
	/**
	 * Compared with the version stored in the file; a higher value makes the helper call onUpgrade
	 * before the database is handed out.
	 */
	private static final int DB_VERSION = 1;
	/**
	 * Values must equal the table names written literally in the CREATE statements below, so
	 * renaming a table means changing both places.
	 */
	public interface Tables{
		public static final String ConsumeRecords = "consume_records";
		public static final String RechargeRecords = "recharge_records";
		public static final String UserInfo = "user_info";
		public static final String PlayedGames = "played_game";
	}
	/**
	 * Column names for consume_records; the table's _id key is not listed, so provider queries
	 * cannot ask for it.
	 */
	public interface ConsumerRecordsColumns{
		public static final String CONSUME_ID = "consume_id";
		public static final String APP_ID = "app_id";
		public static final String APP_NAME = "app_name";
		public static final String APP_PACKAGE_NAME = "app_package_name";
		public static final String ROLE_ID = "role_id";
		public static final String ROLE_NAME = "role_name";
		public static final String ITEM_NAME = "item_name";
		public static final String ITEM_VALUE = "item_value";
		public static final String CONSUME_DATE="consume_date";
	}
	public interface RechargeRecordsColumns{
		public static final String RECHARGE_ID = "recharge_id";
		public static final String RECHARGE_FLAG = "recharge_flag";
		public static final String RECHARGE_VALUE ="recharge_value";
		public static final String RECHARGE_CARD_NUM = "recharge_card_num";
		public static final String RECHARGE_DATE = "recharge_date";
		public static final String RECHARGE_STATUS = "recharge_status";
	}
	/**
	 * Constant names and column strings differ, for example UESR_ID is the column uid and
	 * UESR_TOKEN is token; the strings are what SQL and ContentValues use.
	 */
	public interface UserInfoColumns{
		public static final String UESR_ID = "uid";
		public static final String USER_NAME = "name";
		public static final String USER_SEX = "sex";
		public static final String BIND_MAIL ="mail";
		public static final String BIND_MOBILE = "mobile";
		public static final String HEAD_PIC_URL = "head_pic_url";
		public static final String LAST_LOG_TIME = "last_log_time";
		public static final String REGISTER_TIME = "reg_time";
		public static final String USER_STATUS = "user_status";
		public static final String USER_ACCOUNT_STATUS = "user_account_status";
		public static final String USER_ACCOUNT_ACTIVATE_TIME = "user_account_activate_time";
		public static final String ACCOUNT_PACOIN = "account_pacoin";
		public static final String UESR_TOKEN = "token";
	}
	public interface PlayedGamesColumns{
		public static final String APP_ID = "app_id";
		public static final String APP_NAME = "app_name";
		public static final String APP_PACKAGE_NAME = "app_package_name";
		public static final String APP_SUB_ACCOUNT = "app_sub_account";
		public static final String APP_LAST_OPENED="app_last_opened";
		public static final String APP_ICON="app_icon";
	}
	/**
	 * NOT NULL DEFAULT 0 columns get 0 when an insert omits them, so app_id, item_value and
	 * consume_date always hold a number.
	 */
	private static final String CREATE_TABLE_CONSUMERECORDS="CREATE TABLE IF NOT EXISTS consume_records"+
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+",consume_id TEXT"
			+",app_id INTEGER NOT NULL DEFAULT 0"
			+",app_name TEXT"
			+",app_package_name TEXT"
			+",role_id TEXT"
			+",role_name TEXT"
			+",item_name TEXT"
			+",item_value INTEGER NOT NULL DEFAULT 0"
			+",consume_date INTEGER NOT NULL DEFAULT 0"
			+")"+";";
	private static final String CREATE_TABLE_RECHARGERECORDS="CREATE TABLE IF NOT EXISTS recharge_records"+
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+",recharge_id TEXT"
			+",recharge_flag  TEXT"
			+",recharge_value  INTEGER NOT NULL DEFAULT 0"
			+",recharge_card_num TEXT"
			+",recharge_date INTEGER NOT NULL DEFAULT 0"
			+",recharge_status INTEGER NOT NULL DEFAULT 0"
			+")"+";";
	/**
	 * uid is NOT NULL with no default, so an insert without it fails, db.insert returns -1, and
	 * the provider's insert returns null.
	 */
	private static final String CREATE_TABLE_USERINFO="CREATE TABLE IF NOT EXISTS user_info"+
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+",uid INTEGER NOT NULL"
			+",name TEXT"
			+",sex INTEGER NOT NULL DEFAULT 0"
			+",mail TEXT"
			+",mobile TEXT"
			+",head_pic_url TEXT"
			+",last_log_time INTEGER"
			+",reg_time INTEGER"
			+",user_status INTEGER"
			+",user_account_status INTEGER"
			+",user_account_activate_time INTEGER"
			+",account_pacoin INTEGER NOT NULL DEFAULT 0"
			+",token TEXT"
			+")"+";";
	/**
	 * app_sub_account defaults to 1 rather than 0, and app_icon holds raw bytes as a BLOB.
	 */
	private static final String CREATE_TABLE_PLAYEDGAMES="CREATE TABLE IF NOT EXISTS played_game"+
			"(_id INTEGER PRIMARY KEY AUTOINCREMENT"
			+",app_id INTEGER NOT NULL DEFAULT 0"
			+",app_name TEXT"
			+",app_package_name TEXT"
			+",app_sub_account  INTEGER NOT NULL DEFAULT 1"
			+",app_last_opened  INTEGER NOT NULL DEFAULT 0"
			+",app_icon BLOB"
			+")"+";";
	/**
	 * A null cursor factory makes SQLite use its default cursor; nothing is opened until a
	 * database is first requested.
	 */
	public PadaSFDatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/**
	 * Runs once, on the first open of a new file; tables do not reference each other, so creation
	 * order does not matter, and IF NOT EXISTS keeps a rerun from failing.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_CONSUMERECORDS);
		db.execSQL(CREATE_TABLE_RECHARGERECORDS);
		db.execSQL(CREATE_TABLE_PLAYEDGAMES);
		db.execSQL(CREATE_TABLE_USERINFO);
	}

	/**
	 * Called only when DB_VERSION is above the stored version; it changes nothing, so any schema
	 * change must add its own statements here.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
