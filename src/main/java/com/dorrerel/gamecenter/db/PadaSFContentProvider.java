/*
 * Serves four SQLite tables (consume records, recharge records, user info and played games)
 * through one content provider authority, with one path URI per table. Every insert, query, update
 * and delete first runs the URI through the static matcher to pick a table, and throws
 * IllegalArgumentException for any other URI. All database access goes through the helper created
 * in onCreate. Queries can only return columns listed in a per-table projection map. Writes notify
 * observers of the table URI only when a row actually changed, and returned cursors listen on that
 * same URI.
 */
package com.dorrerel.gamecenter.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.dorrerel.gamecenter.db.PadaSFDatabaseHelper.ConsumerRecordsColumns;
import com.dorrerel.gamecenter.db.PadaSFDatabaseHelper.PlayedGamesColumns;
import com.dorrerel.gamecenter.db.PadaSFDatabaseHelper.RechargeRecordsColumns;
import com.dorrerel.gamecenter.db.PadaSFDatabaseHelper.Tables;
import com.dorrerel.gamecenter.db.PadaSFDatabaseHelper.UserInfoColumns;

import java.util.HashMap;

public class PadaSFContentProvider extends ContentProvider {
	/**
	 * Shared by the four public content URIs and by every matcher rule, so a change here moves all
	 * of them together.
	 */
	private static final String AUTHORITY = "com.dorrerel.sfdb";
	public static final Uri CONSUME_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + Tables.ConsumeRecords);
	public static final Uri RECHARGE_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + Tables.RechargeRecords);
	public static final Uri USERINFO_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + Tables.UserInfo);
	public static final Uri PLAYEDGAME_CONTENT_URI = Uri.parse("content://"
			+ AUTHORITY + "/" + Tables.PlayedGames);

	/**
	 * Starts as NO_MATCH (-1), so any URI not registered below yields -1 and lands in each
	 * method's default branch.
	 */
	private static final UriMatcher sURIMatcher = new UriMatcher(
			UriMatcher.NO_MATCH);

	/**
	 * Codes returned by the matcher; they only need to be distinct from each other and from
	 * NO_MATCH.
	 */
	private static final int CONSUME_RECORDS = 1;
	private static final int RECHARGE_RECORDS = 2;
	private static final int USER_INFO = 3;
	private static final int PLAYED_GAMES = 4;

	/**
	 * Identity maps from requested column to real column; with strict mode in query, a requested
	 * column missing from its map is rejected, which includes _id because no map lists it.
	 */
	private static final HashMap<String, String> consumeRecordsProjectionMap = new HashMap<String, String>();
	private static final HashMap<String, String> rechargeRecordsProjectionMap = new HashMap<String, String>();
	private static final HashMap<String, String> userinfoProjectionMap = new HashMap<String, String>();
	private static final HashMap<String, String> playedgameProjectionMap = new HashMap<String, String>();
	static {
		// Only bare table paths are registered, with no id pattern, so a URI with extra segments,
		// such as the one insert returns, does not match.
		sURIMatcher.addURI(AUTHORITY, Tables.ConsumeRecords, CONSUME_RECORDS);
		sURIMatcher
				.addURI(AUTHORITY, Tables.RechargeRecords, RECHARGE_RECORDS);
		sURIMatcher.addURI(AUTHORITY, Tables.UserInfo, USER_INFO);
		sURIMatcher.addURI(AUTHORITY, Tables.PlayedGames, PLAYED_GAMES);

		// consume_records
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.CONSUME_ID,
				ConsumerRecordsColumns.CONSUME_ID);
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.APP_ID,
				ConsumerRecordsColumns.APP_ID);
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.APP_NAME,
				ConsumerRecordsColumns.APP_NAME);
		consumeRecordsProjectionMap.put(
				ConsumerRecordsColumns.APP_PACKAGE_NAME,
				ConsumerRecordsColumns.APP_PACKAGE_NAME);
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.ROLE_ID,
				ConsumerRecordsColumns.ROLE_ID);
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.ROLE_NAME,
				ConsumerRecordsColumns.ROLE_NAME);
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.ITEM_NAME,
				ConsumerRecordsColumns.ITEM_NAME);
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.ITEM_VALUE,
				ConsumerRecordsColumns.ITEM_VALUE);
		consumeRecordsProjectionMap.put(ConsumerRecordsColumns.CONSUME_DATE,
				ConsumerRecordsColumns.CONSUME_DATE);

		// recharge_records
		rechargeRecordsProjectionMap.put(RechargeRecordsColumns.RECHARGE_ID,
				RechargeRecordsColumns.RECHARGE_ID);
		rechargeRecordsProjectionMap.put(RechargeRecordsColumns.RECHARGE_FLAG,
				RechargeRecordsColumns.RECHARGE_FLAG);
		rechargeRecordsProjectionMap.put(RechargeRecordsColumns.RECHARGE_VALUE,
				RechargeRecordsColumns.RECHARGE_VALUE);
		rechargeRecordsProjectionMap
				.put(RechargeRecordsColumns.RECHARGE_CARD_NUM,
						RechargeRecordsColumns.RECHARGE_CARD_NUM);
		rechargeRecordsProjectionMap.put(RechargeRecordsColumns.RECHARGE_DATE,
				RechargeRecordsColumns.RECHARGE_DATE);
		rechargeRecordsProjectionMap
				.put(RechargeRecordsColumns.RECHARGE_STATUS,
						RechargeRecordsColumns.RECHARGE_STATUS);

		// user_info
		userinfoProjectionMap.put(UserInfoColumns.UESR_ID,
				UserInfoColumns.UESR_ID);
		userinfoProjectionMap.put(UserInfoColumns.USER_NAME,
				UserInfoColumns.USER_NAME);
		userinfoProjectionMap.put(UserInfoColumns.USER_SEX,
				UserInfoColumns.USER_SEX);
		userinfoProjectionMap.put(UserInfoColumns.BIND_MAIL,
				UserInfoColumns.BIND_MAIL);
		userinfoProjectionMap.put(UserInfoColumns.BIND_MOBILE,
				UserInfoColumns.BIND_MOBILE);
		userinfoProjectionMap.put(UserInfoColumns.HEAD_PIC_URL,
				UserInfoColumns.HEAD_PIC_URL);
		userinfoProjectionMap.put(UserInfoColumns.LAST_LOG_TIME,
				UserInfoColumns.LAST_LOG_TIME);
		userinfoProjectionMap.put(UserInfoColumns.REGISTER_TIME,
				UserInfoColumns.REGISTER_TIME);
		userinfoProjectionMap.put(UserInfoColumns.USER_STATUS,
				UserInfoColumns.USER_STATUS);
		userinfoProjectionMap.put(UserInfoColumns.USER_ACCOUNT_STATUS,
				UserInfoColumns.USER_ACCOUNT_STATUS);
		userinfoProjectionMap.put(
				UserInfoColumns.USER_ACCOUNT_ACTIVATE_TIME,
				UserInfoColumns.USER_ACCOUNT_ACTIVATE_TIME);
		userinfoProjectionMap.put(UserInfoColumns.ACCOUNT_PACOIN,
				UserInfoColumns.ACCOUNT_PACOIN);
		userinfoProjectionMap.put(UserInfoColumns.UESR_TOKEN,
				UserInfoColumns.UESR_TOKEN);
		
		// played_game
		playedgameProjectionMap.put(PlayedGamesColumns.APP_ID,PlayedGamesColumns.APP_ID);
		playedgameProjectionMap.put(PlayedGamesColumns.APP_NAME,PlayedGamesColumns.APP_NAME);
		playedgameProjectionMap.put(PlayedGamesColumns.APP_PACKAGE_NAME,PlayedGamesColumns.APP_PACKAGE_NAME);
		playedgameProjectionMap.put(PlayedGamesColumns.APP_SUB_ACCOUNT,PlayedGamesColumns.APP_SUB_ACCOUNT);
		playedgameProjectionMap.put(PlayedGamesColumns.APP_LAST_OPENED,PlayedGamesColumns.APP_LAST_OPENED);
		playedgameProjectionMap.put(PlayedGamesColumns.APP_ICON,PlayedGamesColumns.APP_ICON);
	}

	/**
	 * Set in onCreate; every CRUD method dereferences it, so the provider must be created before
	 * any call.
	 */
	private PadaSFDatabaseHelper mDbHelper;

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		// The writable database is opened before the URI is checked, so an unknown URI still opens
		// the database before the exception is thrown.
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int res = 0;
		switch (sURIMatcher.match(uri)) {
		case CONSUME_RECORDS:
			// A null selection deletes every row of the table, and the returned count is the
			// number of rows removed.
			res = db.delete(Tables.ConsumeRecords, selection, selectionArgs);
			break;
		case RECHARGE_RECORDS:
			res = db.delete(Tables.RechargeRecords, selection, selectionArgs);
			break;
		case USER_INFO:
			res = db.delete(Tables.UserInfo, selection, selectionArgs);
			break;
		case PLAYED_GAMES:
			res = db.delete(Tables.PlayedGames, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Skipped when nothing was deleted, so observers of the table URI are only woken for real
		// changes.
		if (res > 0) getContext().getContentResolver().notifyChange(uri, null);
		return res;
	}

	@Override
	public String getType(Uri uri) {

		// No MIME type is reported for any URI, including the four registered tables.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {

		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		long rowId;
		Uri resultUri = null;
		switch (sURIMatcher.match(uri)) {
		case CONSUME_RECORDS:
			// Null or empty values skip the insert, leaving resultUri null, so the caller gets
			// null and no notification is sent.
			if (values != null) {
				if (values.size() > 0) {
					rowId = db.insert(Tables.ConsumeRecords, null, values);
					if (rowId > 0) {
						resultUri = ContentUris.withAppendedId(uri, rowId);
					}
				}
			}
			break;
		case RECHARGE_RECORDS:
			if (values != null) {
				if (values.size() > 0) {
					rowId = db.insert(Tables.RechargeRecords, null, values);
					if (rowId > 0) {
						resultUri = ContentUris.withAppendedId(uri, rowId);
					}
				}
			}
			break;
		case USER_INFO:
			if (values != null) {
				if (values.size() > 0) {
					rowId = db.insert(Tables.UserInfo, null, values);
					if (rowId > 0) {
						resultUri = ContentUris.withAppendedId(uri, rowId);
					}
				}
			}
			break;
		case PLAYED_GAMES:
			if (values != null) {
				if (values.size() > 0) {
					rowId = db.insert(Tables.PlayedGames, null, values);
					if (rowId > 0) {
						resultUri = ContentUris.withAppendedId(uri, rowId);
					}
				}
			}
			
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Observers are notified on the table URI passed in, not on the id-appended result.
		if (resultUri != null) getContext().getContentResolver().notifyChange(uri, null);
		return resultUri;
	}

	@Override
	public boolean onCreate() {
		// Building the helper does not open the file; it is opened lazily by the first
		// getWritableDatabase or getReadableDatabase call.
		mDbHelper = new PadaSFDatabaseHelper(getContext());
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {

		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		// Strict mode makes the builder validate the selection as well as the projection, so
		// malformed or unmapped column references fail instead of reaching SQLite.
		qb.setStrict(true);

		// With a null projection, the builder selects every column in the chosen map.
		switch (sURIMatcher.match(uri)) {
		case CONSUME_RECORDS:
			qb.setTables(Tables.ConsumeRecords);
			qb.setProjectionMap(consumeRecordsProjectionMap);
			break;
		case RECHARGE_RECORDS:
			qb.setTables(Tables.RechargeRecords);
			qb.setProjectionMap(rechargeRecordsProjectionMap);
			break;
		case USER_INFO:
			qb.setTables(Tables.UserInfo);
			qb.setProjectionMap(userinfoProjectionMap);
			break;
		case PLAYED_GAMES:
			qb.setTables(Tables.PlayedGames);
			qb.setProjectionMap(playedgameProjectionMap);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		// Unlike the write methods, the database is opened only after the URI has been validated.
		SQLiteDatabase db = mDbHelper.getReadableDatabase();

		// There is no grouping or having clause; the caller's sortOrder is passed straight
		// through.
		Cursor cursor = qb.query(db, projection, selection, selectionArgs,
				null, null, sortOrder);
		// Ties the cursor to the table URI, so the notifyChange calls in insert, update and delete
		// can refresh it.
		cursor.setNotificationUri(getContext().getContentResolver(), uri);
		return cursor;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		SQLiteDatabase db = mDbHelper.getWritableDatabase();
		int res = 0;
		switch (sURIMatcher.match(uri)) {
		case CONSUME_RECORDS:
			// A null selection updates every row; the count of changed rows decides whether
			// observers are notified.
			res = db.update(Tables.ConsumeRecords, values, selection,
					selectionArgs);
			break;
		case RECHARGE_RECORDS:
			res = db.update(Tables.RechargeRecords, values, selection,
					selectionArgs);
			break;
		case USER_INFO:
			res = db.update(Tables.UserInfo, values, selection, selectionArgs);
			break;
		case PLAYED_GAMES:
			res = db.update(Tables.PlayedGames, values, selection, selectionArgs);
			break;
		default:
			throw new IllegalArgumentException("Unknown URI: " + uri);
		}
		if (res > 0) getContext().getContentResolver().notifyChange(uri, null);
		return res;
	}

}
